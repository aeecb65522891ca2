/*
 * Builds, once per process, a fixed ordered catalogue of background choices for the square editor
 * and serves it by index or by name. Entries are the named white, black, blur, mosaic and
 * double-blur options, a blue-to-red gradient, photo backgrounds P1 to P8, pattern tiles B1 to B8
 * and a final COLOR entry. Each entry carries a flag from 0 to 2. On small screens three photo
 * backgrounds switch to their "_2" asset variants. Names P1 to P3 occur twice, so lookup by name
 * always returns the earlier entry.
 */
package mobi.alriro.squarequick.resource.manager;

import android.content.Context;
import android.graphics.Color;

import club.magicphoto.squarequick.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.squarequick.activity.SysConfig;
import mobi.alriro.squarequick.resource.res.BgColorImageRes;
import mobi.alriro.squarequick.resource.res.BgGradImageRes;
import mobi.alriro.squarequick.resource.res.BgImageRes;

public class BgImageManager implements WBManager {
    /**
     * Created by the first getSingletManager call and kept with that call's context.
     */
    private static BgImageManager bManager;
    private List<WBRes> resList = new ArrayList<>();
    private Context context;

    private BgImageManager(Context context) {
        this.context = context;
        // List order is the public index used by getRes(int), so inserting or moving entries
        // shifts every later position.
        resList.add(initAssetItem(context, context.getResources().getString(R.string.white), "bg/icons/iconPattern01.png", "bg/Pattern01.jpg", 2));
        resList.add(initAssetItem(context, context.getResources().getString(R.string.black), "bg/icons/iconPattern02.png", "bg/Pattern02.jpg", 0));
        // An empty image file name marks entries with only an icon asset and no background image
        // of their own.
        resList.add(initAssetItem(context, context.getResources().getString(R.string.blur), "bg/icons/img_bg_blur.png", "", 1));
        resList.add(initAssetItem(context, context.getResources().getString(R.string.mosaic), "bg/icons/img_bg_mosaic.png", "", 1));
        resList.add(initAssetItem(context, context.getResources().getString(R.string.dblur), "bg/icons/img_bg_doubleblur.png", "", 0));
        // The only gradient entry: a BgGradImageRes from Color.BLUE to Color.RED, with an icon but
        // no image file.
        resList.add(initAssetItem(context, context.getResources().getString(R.string.gradient), "bg/icons/img_bg_gradient.png", Color.BLUE, Color.RED, 0));

        resList.add(initAssetItem(context, "P1", "bg/icons/bg_11.jpg", "bg/icons/bg_11.jpg", 0));
        resList.add(initAssetItem(context, "P2", "bg/icons/bg_12.jpg", "bg/icons/bg_12.jpg", 0));
        resList.add(initAssetItem(context, "P3", "bg/icons/bg_13.jpg", "bg/icons/bg_13.jpg", 0));
        // These repeat names P1 to P3 from the rows above; the same small-screen check picks one
        // file for both icon and image.
        resList.add(initAssetItem(context, "P1", SysConfig.isMinScreen() ? "bg/icons/bg_09_2.jpg" : "bg/icons/bg_09_1.jpg", SysConfig.isMinScreen() ? "bg/icons/bg_09_2.jpg" : "bg/icons/bg_09_1.jpg", 0));
        resList.add(initAssetItem(context, "P2", SysConfig.isMinScreen() ? "bg/icons/bg_03_2.jpg" : "bg/icons/bg_03_1.jpg", SysConfig.isMinScreen() ? "bg/icons/bg_03_2.jpg" : "bg/icons/bg_03_1.jpg", 0));
        resList.add(initAssetItem(context, "P3", SysConfig.isMinScreen() ? "bg/icons/bg_04_2.jpg" : "bg/icons/bg_04_1.jpg", SysConfig.isMinScreen() ? "bg/icons/bg_04_2.jpg" : "bg/icons/bg_04_1.jpg", 0));
        resList.add(initAssetItem(context, "P4", "bg/icons/bg_05.png", "bg/icons/bg_05.png", 0));
        resList.add(initAssetItem(context, "P5", "bg/icons/bg_06.jpg", "bg/icons/bg_06.jpg", 0));
        resList.add(initAssetItem(context, "P6", "bg/icons/bg_07.jpg", "bg/icons/bg_07.jpg", 0));
        resList.add(initAssetItem(context, "P7", "bg/icons/bg_08.jpg", "bg/icons/bg_08.jpg", 0));
        resList.add(initAssetItem(context, "P8", "bg/icons/bg_10.jpg", "bg/icons/bg_10.jpg", 0));

        resList.add(initAssetItem(context, "B1", "bg/icons/iconPattern06.png", "bg/Pattern06.jpg", 0));
        resList.add(initAssetItem(context, "B2", "bg/icons/iconPattern07.png", "bg/Pattern07.jpg", 0));
        resList.add(initAssetItem(context, "B3", "bg/icons/iconPattern12.png", "bg/Pattern12.jpg", 0));
        resList.add(initAssetItem(context, "B4", "bg/icons/iconPattern20.png", "bg/Pattern20.jpg", 0));
        resList.add(initAssetItem(context, "B5", "bg/icons/iconPattern22.png", "bg/Pattern22.jpg", 0));
        resList.add(initAssetItem(context, "B6", "bg/icons/iconPattern24.png", "bg/Pattern24.jpg", 0));
        resList.add(initAssetItem(context, "B7", "bg/icons/iconPattern25.png", "bg/Pattern25.jpg", 0));
        resList.add(initAssetItem(context, "B8", "bg/icons/iconPattern34.png", "bg/Pattern34.jpg", 0));


        // Last entry, so its index is always getCount() - 1.
        resList.add(initAssetItem(context, "COLOR", "bg/icons/img_bg_color.png", "", 0));


    }

    /**
     * Later calls return the existing instance and their context argument has no effect.
     */
    public static BgImageManager getSingletManager(Context context) {
        if (bManager == null) {
            bManager = new BgImageManager(context);
        }
        return bManager;
    }

    /**
     * 初始化一个指定asset目录下的文件的背景资源实例
     */
    protected BgImageRes initAssetItem(Context cotext, String name, String iconName, String imageName, int selectType) {
        // Both icon and image are located in assets, and selectType is stored as the entry's flag.
        BgImageRes item = new BgImageRes();
        item.setContext(context);
        item.setName(name);
        item.setIconFileName(iconName);
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setImageFileName(imageName);
        item.setImageType(WBRes.LocationType.ASSERT);
        item.setFlag(selectType);
        return item;
    }

    protected BgImageRes initAssetItem(Context cotext, String name, int color, int type) {
        // Builds a single-colour entry with no icon or image file name.
        BgColorImageRes item = new BgColorImageRes();
        item.setContext(context);
        item.setName(name);
        item.setColor(color);
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setImageType(WBRes.LocationType.ASSERT);
        item.setFlag(type);
        return item;
    }

    protected BgImageRes initAssetItem(Context cotext, String name, String iconPath, int color1, int color2, int type) {
        // Builds a two-colour gradient entry whose only file is its icon.
        BgGradImageRes item = new BgGradImageRes();
        item.setContext(context);
        item.setName(name);
        item.setColor1(color1);
        item.setColor2(color2);
        item.setIconFileName(iconPath);
        item.setIconType(WBRes.LocationType.ASSERT);
        item.setImageType(WBRes.LocationType.ASSERT);
        item.setFlag(type);
        return item;
    }

    @Override
    public int getCount() {
        return resList.size();
    }

    @Override
    public WBRes getRes(int pos) {
        // Throws IndexOutOfBoundsException for any pos outside 0 to getCount() - 1.
        return resList.get(pos);
    }

    @Override
    public WBRes getRes(String name) {
        WBRes res = null;
        for (int i = 0; i < resList.size(); i++) {
            WBRes r = resList.get(i);
            // Exact, case-sensitive match; the first hit wins, and no match returns null.
            if (r.getName().compareTo(name) == 0) {
                res = r;
                break;
            }
        }
        return res;
    }

    @Override
    public boolean isRes(String name) {
        // Reports false for every name, including names getRes(String) would find.
        return false;
    }

}
