/*
 * Loads an image from a share intent's stream or from a "uri" extra, crops it asynchronously on
 * first resume, caches the crop under cacheFileName and hands it to the DissolveBrushView for
 * painting. Three brush managers (base, outer glow, shape) feed a BrushSelectBar, and the chosen
 * entry becomes the view's brush resource. nowManager and nowSeleted remember that choice, so
 * reopening the bar for the same manager restores it. Undo, reset and share all reread the cached
 * original written in onCropFinish. Sharing renders strokes over that original, saves a JPEG and
 * opens ShareActivity, while a native ad fills the ad_view frame, with a fallback ad loader on
 * error.
 */
package mobi.alriro.squarequick.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import club.magicphoto.squarequick.R;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import mobi.alriro.brushcanvas.BaseBrushManager;
import mobi.alriro.brushcanvas.BrushRes;
import mobi.alriro.brushcanvas.DissolveBrushView;
import mobi.alriro.brushcanvas.OuterGlowBrushManager;
import mobi.alriro.brushcanvas.ShapeBrushManager;
import mobi.alriro.brushcanvas.ShapeBrushRes;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.ad.AdLoader;
import mobi.alriro.lib.ad.AdLoaderFactory;
import mobi.alriro.lib.bitmap.AsyncBitmapCropExecute;
import mobi.alriro.lib.bitmap.OnBitmapCropListener;
import mobi.alriro.lib.io.BitmapIoCache;
import mobi.alriro.lib.rate.dialog.ExitDialog;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.squarequick.application.SquareQuickApplication;
import mobi.alriro.squarequick.share.SaveDIR;
import mobi.alriro.squarequick.share.SaveDoneListener;
import mobi.alriro.squarequick.share.SaveToSD;
import mobi.alriro.squarequick.share.ShareActivity;
import mobi.alriro.squarequick.widget.BrushSelectBar;
import mobi.alriro.squarequick.widget.BrushSizeAdjustBar;

public class BrushActivity extends FragmentActivityTemplate {
    /**
     * Key for the cropped source image in BitmapIoCache; onResume after the first crop, undo,
     * reset and share all read the image back by this name.
     */
    public static final String cacheFileName = "brush_cache_a.png";
    private BaseBrushManager baseBrushManager;
    private OuterGlowBrushManager outerGlowBrushManager;
    private ShapeBrushManager shapeBrushManager;
    /**
     * The manager of the last shown or chosen brush; showSecletColorBar compares against it to
     * decide whether the remembered index still applies.
     */
    private WBManager nowManager;
    /**
     * Index of the chosen brush within nowManager, reset to 0 whenever a different manager is
     * shown.
     */
    private int nowSeleted;
    private BrushSelectBar selectBar;
    private DissolveBrushView brushView;
    private BrushSizeAdjustBar sizeAdjustBar;
    private FrameLayout colorSelectTool;
    private Bitmap srcBitmap;
    private View btnBase, btnBaseImage;
    private View btnOuterGlow, btnOuterGlowImage;
    private View btnShape, btnShapeImage;
    private ImageView undoImage;
    /**
     * Set once the crop has finished, so later resumes, such as returning from ShareActivity,
     * reload from the cache instead of cropping the uri again.
     */
    private boolean isCropedImage;
    private ImageView deleteImage;
    private Uri imageUri;
    /**
     * Set when ShareActivity is started and cleared in onResume, so further share taps are ignored
     * until the user comes back to this screen.
     */
    private boolean isShareed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brush);
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // A share intent must carry the image as EXTRA_STREAM, and without it the activity warns
        // and finishes; any other intent may pass it as the string extra "uri". A share intent
        // whose type is not an image leaves imageUri null, so nothing is cropped.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (imageUri == null) {
                    Toast.makeText(BrushActivity.this, mobi.alriro.lib.rate.R.string.warning_no_image, Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        } else if (intent != null) {
            String uri = intent.getStringExtra("uri");
            if (uri != null) {
                imageUri = Uri.parse(uri);
            }
        }
        iniView();
        // Runs after iniView so the ad request starts once the layout, including the ad_view
        // frame, exists.
        loadNativeChart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a resume before the first crop, with a uri present, starts the async crop at the
        // configured image quality. Every other resume restores srcBitmap from the cache if it is
        // missing or recycled.
        if (!isCropedImage && imageUri != null) {
            showProcessDialog();
            int cfg_img_quailty = SysConfig.getImageQuality();
            AsyncBitmapCropExecute.asyncBitmapCrop(this, imageUri, cfg_img_quailty, new OnBitmapCropListener() {
                @Override
                public void onBitmapCropFinish(Bitmap bmp) {
                    BrushActivity.this.onCropFinish(bmp);
                }
            });
        } else {
            if (srcBitmap == null || srcBitmap.isRecycled()) {
                srcBitmap = BitmapIoCache.getBitmapFromRGB(cacheFileName);
            }
        }
        isShareed = false;
    }

    /**
     * Recycles any previous source, then writes the new bitmap to the cache on a worker thread,
     * which also dismisses the progress dialog when the write ends. Meanwhile the same bitmap is
     * stored as srcBitmap and given to the brush view, and isCropedImage blocks a second crop.
     */
    private void onCropFinish(Bitmap bmp) {
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            srcBitmap.recycle();
            srcBitmap = null;
        }
        final Bitmap bitmap = bmp;
        new Thread(new Runnable() {
            @Override
            public void run() {
                BitmapIoCache.putRGB(cacheFileName, bitmap);
                dismissProcessDialog();
            }
        }).start();
        srcBitmap = bmp;
        isCropedImage = true;
        brushView.setBitmap(srcBitmap);
    }

    /**
     * Created while the activity is constructed, so it posts to that thread's looper; used to
     * delay recycling in sharing and to run save callbacks' UI work there.
     */
    private Handler handler = new Handler();

    private void iniView() {

        brushView = (DissolveBrushView) findViewById(R.id.dissolve_brush);
        colorSelectTool = (FrameLayout) findViewById(R.id.color_select_tool);
        sizeAdjustBar = (BrushSizeAdjustBar) findViewById(R.id.brush_size_adjust);
        sizeAdjustBar.setListener(new BrushSizeAdjustBar.BrushSizeChangeListener() {
            @Override
            public void onChangeSize(int brushSize) {
                brushView.setBrushSize(brushSize);
            }
        });
        baseBrushManager = BaseBrushManager.getSingletManager(this);
        outerGlowBrushManager = OuterGlowBrushManager.getSingletManager(this);
        shapeBrushManager = ShapeBrushManager.getSingletManager(this);
        // Index 0 of the base manager is only a starting brush: the
        // showSecletColorBar(shapeBrushManager) call near the end of this method replaces it,
        // because nowManager is still null then.
        BrushRes res = baseBrushManager.getRes(0);
        brushView.setSelectBrushRes(res);

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCancel();
            }
        });

        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isShareed) {
                    toShareFolderImage();
                }
            }
        });

        TextView appLogoTxt = (TextView) findViewById(R.id.app_logo_txt);
        appLogoTxt.setTypeface(SquareQuickApplication.TextFont);
        appLogoTxt.setVisibility(View.VISIBLE);
        appLogoTxt.setText(R.string.applog);

        // One map shared by all three brush buttons; each click overwrites the "brush" key before
        // logging, so every event carries only the brush just chosen.
        final Map<String, String> brushTag = new HashMap<String, String>();
        btnBase = findViewById(R.id.base_brush_btn);
        btnBaseImage = findViewById(R.id.base_brush_img);
        btnBase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selecetBrushBtn(btnBase, btnBaseImage);
                showSecletColorBar(baseBrushManager);

                brushTag.put("brush","baseImage");
                FlurryAgent.logEvent(BrushActivity.class.getSimpleName(),brushTag);
            }
        });

        btnOuterGlow = findViewById(R.id.outer_glow_brush_btn);
        btnOuterGlowImage = findViewById(R.id.outer_glow_brush_img);
        btnOuterGlow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selecetBrushBtn(btnOuterGlow, btnOuterGlowImage);
                showSecletColorBar(outerGlowBrushManager);

                brushTag.put("brush","outerGlow");
                FlurryAgent.logEvent(BrushActivity.class.getSimpleName(),brushTag);
            }
        });

        btnShape = findViewById(R.id.shape_brush_btn);
        btnShapeImage = findViewById(R.id.shape_brush_img);
        btnShape.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selecetBrushBtn(btnShape, btnShapeImage);
                showSecletColorBar(shapeBrushManager);

                brushTag.put("brush","shape");
                FlurryAgent.logEvent(BrushActivity.class.getSimpleName(),brushTag);
            }
        });


        findViewById(R.id.undo_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undo needs the untouched cached source; if it cannot be read nothing is removed,
                // but the undo and delete icons are still refreshed.
                Bitmap bitmap = BitmapIoCache.getBitmapFromRGB(cacheFileName);
                if (bitmap != null && !bitmap.isRecycled()) {
                    brushView.removeHistory(bitmap);
                }
                checkCanvasData();
            }
        });
        undoImage = (ImageView) findViewById(R.id.undo_image);

        findViewById(R.id.resetting_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset replaces the view's bitmap with the cached original and redraws, so all
                // strokes go away; the icons then show the empty state through checkCanvasData.
                Bitmap bitmap = BitmapIoCache.getBitmapFromRGB(cacheFileName);
                brushView.setBitmap(bitmap);
                brushView.invalidate();
                checkCanvasData();
            }
        });
        deleteImage = (ImageView) findViewById(R.id.delete_image);

        // The shape button starts selected. Only its selected flag is set, so the button images
        // keep the top margins from the layout until a brush button is tapped.
        btnShape.setSelected(true);
        showSecletColorBar(shapeBrushManager);
        brushTag.put("brush","shape");
        FlurryAgent.logEvent(BrushActivity.class.getSimpleName(),brushTag);

        // Initial brush size is 10dp converted to pixels, the size sizeAdjustBar starts at.
        brushView.setBrushSize(ScreenInfoUtil.dip2px(this, 10));
        brushView.setClickListener(new DissolveBrushView.ClickListener() {

            @Override
            public void onDown() {
                if (brushView.isFillShowImage()) {
                    if (sizeAdjustBar != null) {
                        sizeAdjustBar.setVisibility(View.GONE);
                    }
                    if (selectBar != null) {
                        colorSelectTool.removeAllViews();
                        colorSelectTool.setVisibility(View.GONE);
                        selectBar = null;
                    }
                }
            }

            @Override
            public void onUp() {
                // Each finished stroke refreshes the undo and delete icons.
                checkCanvasData();
            }
        });
        brushView.setBottomEmployHeight(ScreenInfoUtil.dip2px(this, 130));

    }

    /**
     * With no strokes on the view, fixed pressed drawables mark undo and delete as having nothing
     * to act on; otherwise the normal state selectors return.
     */
    private void checkCanvasData() {
        if (brushView.isNoBrush()) {
            undoImage.setImageResource(R.drawable.img_brush_return_pressed);
            deleteImage.setImageResource(R.drawable.img_brush_delete_pressed);
        } else {
            undoImage.setImageResource(R.drawable.btn_brush_back_selector);
            deleteImage.setImageResource(R.drawable.btn_brush_delete_selector);
        }
    }

    /**
     * Compares by reference against the three known buttons: the chosen button's image gets a 12dp
     * top margin and is selected, and each of the other two drops to 20dp and is deselected.
     */
    private void selecetBrushBtn(View btnView, View imgView) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imgView.getLayoutParams();
        layoutParams.topMargin = ScreenInfoUtil.dip2px(this, 12);
        imgView.setLayoutParams(layoutParams);
        btnView.setSelected(true);
        if (btnView != btnBase) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) btnBaseImage.getLayoutParams();
            lp.topMargin = ScreenInfoUtil.dip2px(this, 20);
            btnBaseImage.setLayoutParams(lp);
            btnBase.setSelected(false);
        }

        if (btnView != btnOuterGlow) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) btnOuterGlowImage.getLayoutParams();
            lp.topMargin = ScreenInfoUtil.dip2px(this, 20);
            btnOuterGlowImage.setLayoutParams(lp);
            btnOuterGlow.setSelected(false);
        }
        if (btnView != btnShape) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) btnShapeImage.getLayoutParams();
            lp.topMargin = ScreenInfoUtil.dip2px(this, 20);
            btnShapeImage.setLayoutParams(lp);
            btnShape.setSelected(false);
        }


    }

    /**
     * Always builds a new bar for the given manager. Switching managers resets the index and
     * applies that manager's first brush at once. Example: choose shape entry 3, tap outer glow
     * (nowSeleted becomes 0), tap shape again, and since the manager changed the shape bar opens
     * at entry 0, not 3.
     */
    private void showSecletColorBar(final WBManager manager) {
        colorSelectTool.removeAllViews();
        selectBar = new BrushSelectBar(this, manager);
        if (manager != nowManager) {
            nowManager = manager;
            nowSeleted = 0;
            brushView.setSelectBrushRes((BrushRes) nowManager.getRes(0));
        }

        // A pick updates the view and both remembered fields, so the next showing of this manager
        // reselects the same index.
        selectBar.setSelectedListener(new BrushSelectBar.SelectedListener() {
            @Override
            public void onSelected(int pos) {
                brushView.setSelectBrushRes((BrushRes) manager.getRes(pos));
                nowSeleted = pos;
                nowManager = manager;
            }
        });
        colorSelectTool.addView(selectBar);
        colorSelectTool.setVisibility(View.VISIBLE);
        selectBar.setSelected(nowSeleted);

        // Shape brushes hide the size bar; base and outer glow brushes show it.
        if (manager == shapeBrushManager) {
            sizeAdjustBar.setVisibility(View.GONE);
        } else {
            sizeAdjustBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 输出合成图片到文件夹并开启一个分享页面
     */
    private void toShareFolderImage() {
        // Nothing happens, and isShareed stays false, if the cached original cannot be read or no
        // result bitmap is produced.
        final Bitmap bitmap = BitmapIoCache.getBitmapFromRGB(cacheFileName);

        if (bitmap != null && !bitmap.isRecycled()) {
            // The strokes are rendered over a fresh copy of the cached original at the configured
            // quality. The source copy is recycled 800ms later through the handler, not at once.
            final Bitmap rBitmap = brushView.getResultBitmap(bitmap, SysConfig.getImageQuality());

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }, 800);

            if (rBitmap != null) {
                // Both save callbacks recycle the rendered bitmap and post their UI work,
                // dismissing the dialog and then warning or opening the share screen, to the
                // handler.
                SaveToSD.saveImage(this, rBitmap, SaveDIR.PICTURESAPPDIR, Bitmap.CompressFormat.JPEG, new SaveDoneListener() {
                    @Override
                    public void onSavingException(Exception e) {
                        if (rBitmap != null && !rBitmap.isRecycled()) {
                            rBitmap.recycle();
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissProcessDialog();
                                Toast.makeText(BrushActivity.this, mobi.alriro.lib.rate.R.string.warning_failed_save, Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                    @Override
                    public void onSaveDone(String filePath, final Uri fileUri) {
                        if (rBitmap != null && !rBitmap.isRecycled()) {
                            rBitmap.recycle();
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissProcessDialog();
                                showShareFragment(fileUri, true);
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialogCancel();
        }
        return false;
    }

    /**
     * A null uri only dismisses the progress dialog. Otherwise ShareActivity gets the uri as data,
     * the path flag, "brush" as the caller tag and this activity as its static lastActivity, and
     * isShareed blocks further shares.
     */
    public void showShareFragment(final Uri uri, boolean isPath) {
        if (uri != null) {
            Intent intent = new Intent(this, ShareActivity.class);
            intent.setData(uri);
            intent.putExtra("save_poolen_flag", isPath);
            intent.putExtra("Activity", "brush");
            ShareActivity.lastActivity = this;
            startActivity(intent);
            isShareed = true;
        }
        dismissProcessDialog();
    }

    /**
     * OK sets result code 3 before finishing; cancel only closes the dialog.
     */
    protected void dialogCancel() {
        final ExitDialog exitDialog = new ExitDialog(this);
        exitDialog.show();
        exitDialog.setExitTitle(R.string.dialog_message, SquareQuickApplication.TextFont);
        exitDialog.setBtnOkListener(R.string.dialog_ok, SquareQuickApplication.TextFont, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrushActivity.this.setResult(3);
                finish();
                exitDialog.dismiss();
            }
        });
        exitDialog.setBtnCancelListener(R.string.dialog_cancel, SquareQuickApplication.TextFont, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });
    }

    private FrameLayout nativeView;
    private NativeAd nativeAdFacebook;
    private View facebookNativeView;

    /**
     * A native ad is requested first; on its error the fallback loader fills the same ad_view
     * frame. Exceptions thrown by loadAd are swallowed, so a failed request leaves the frame as it
     * was.
     */
    private void loadNativeChart() {

        nativeAdFacebook = new NativeAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
        nativeAdFacebook.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                loadAdmobNormalAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                addNativeAd((NativeAd) ad);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }


        });

        try {
            nativeAdFacebook.loadAd();
        } catch (Exception ex) {

        }
    }

    /**
     * Returns early when nativeAdFacebook is null. Otherwise it unregisters the current ad, clears
     * the frame and installs the loaded ad in a newly inflated banner view. In the listener the
     * loaded ad is the same object as the field, so it is unregistered and then registered again
     * through inflateAd.
     */
    public synchronized void addNativeAd(NativeAd nativeAd) {
        if (nativeAdFacebook == null) {
            return;
        }

        if (nativeAdFacebook != null) {
            nativeAdFacebook.unregisterView();
            nativeAdFacebook = null;
        }
        nativeView = (FrameLayout) findViewById(R.id.ad_view);
        nativeView.removeAllViews();
        nativeAdFacebook = nativeAd;

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        facebookNativeView = inflater.inflate(R.layout.facebook_banner, null);

        inflateAd(nativeAd, facebookNativeView);
        nativeView.addView(facebookNativeView);
    }

    /**
     * Fills the title, body and call-to-action text from the ad, sets a fixed call-to-action
     * drawable, downloads the icon, then registers the whole view so taps reach the ad.
     */
    public void inflateAd(NativeAd nativeAd, View adView) {

        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
        ImageView nativeAdCallToAction = (ImageView) adView.findViewById(R.id.nativeAdCallToAction);
        TextView nativeAdCallToActionString = (TextView) adView.findViewById(R.id.nativeAdCallToActionString);

        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());
        nativeAdCallToActionString.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setImageResource(R.drawable.native_action_brush);

        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
        nativeAd.registerViewForInteraction(adView);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (brushView != null) {
            brushView.dispose();
        }
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            srcBitmap.recycle();
        }
        if (shapeBrushManager != null) {
            for (int i = 0; i < shapeBrushManager.getCount(); i++) {
                BrushRes res = shapeBrushManager.getRes(i);
                if (res instanceof ShapeBrushRes) {
                    ((ShapeBrushRes) res).releaseBitmap();
                }
            }
        }
        srcBitmap = null;
    }

    /**
     * Shows the ad frame and asks the default AdLoader to load into it; any exception is ignored,
     * leaving the frame visible but possibly empty.
     */
    protected void loadAdmobNormalAd() {
        try {
            FrameLayout layout = (FrameLayout) findViewById(R.id.ad_view);
            layout.setVisibility(View.VISIBLE);
            AdLoader adLoader = AdLoaderFactory.getDefaultAdLoader();
            adLoader.loadAdView(this, layout, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        } catch (Exception ex) {

        }
    }
}
