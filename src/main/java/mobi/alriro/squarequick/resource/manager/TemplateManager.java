package mobi.alriro.squarequick.resource.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.squarequick.utils.Strategy.PIPTemplate.TempalteType;

/**
 * The picture-in-picture templates, in list order. Each lives in assets/template/NN/ as icon.png,
 * frame.png (transparent where PIPTemplate puts the photo) and bg.jpg. Index 0 (template 01,
 * NOFRAME) is the default and index 4 (template 19, SELFIEFRAME) is the one the share screen opens.
 */
public class TemplateManager {
    private List<TemplateRes> resList = new ArrayList<>();

    public TemplateManager(Context context) {
        // The filter flag is a position in the PIP filter bar: 0 none, 2, 3, 9, 14 or 18 a lookup.
        add(context, "01", TempalteType.NOFRAME, 0);
        add(context, "02", TempalteType.FRAME, 2);
        add(context, "03", TempalteType.POLAROID, 3);
        add(context, "04", TempalteType.HANDSUP, 9);
        add(context, "19", TempalteType.SELFIEFRAME, 14);
        add(context, "05", TempalteType.HANDSDOWN, 18);
        add(context, "06", TempalteType.LEFTHANDSUP, 0);
        add(context, "07", TempalteType.LEFTHANDSDOWN, 2);
        add(context, "08", TempalteType.RIGHTHANDSUP, 3);
        add(context, "09", TempalteType.INSFRAME, 9);
        add(context, "10", TempalteType.PHONEFRAME, 14);
        add(context, "12", TempalteType.HEARTFRAME, 18);
        add(context, "13", TempalteType.MIRRORFRAME, 2);
        add(context, "14", TempalteType.LIKEINS, 3);
    }

    private void add(Context context, String number, TempalteType type, int filterFlag) {
        TemplateRes res = new TemplateRes();
        String dir = "template/" + number + "/";
        res.setContext(context);
        res.setName("template_" + number);
        res.setIconFileName(dir + "icon.png");
        res.setIconType(WBRes.LocationType.ASSERT);
        res.type = type;
        res.framePath = dir + "frame.png";
        res.bgPath = dir + "bg.jpg";
        res.filterFlag = filterFlag;
        resList.add(res);
    }

    public int getCount() {
        return resList.size();
    }

    public TemplateRes getRes(int index) {
        return resList.get(index);
    }

    /** One template: its photo window type, its frame and background assets and its filter. */
    public static class TemplateRes extends WBRes {
        private TempalteType type;
        private String framePath;
        private String bgPath;
        private int filterFlag;

        public TempalteType getTempalteType() {
            return type;
        }

        /** Every template uses background flag 1, the screen's default. */
        public int getBgFlag() {
            return 1;
        }

        public String getBgPath() {
            return bgPath;
        }

        public String getFramePath() {
            return framePath;
        }

        public int getFilterFlag() {
            return filterFlag;
        }
    }
}
