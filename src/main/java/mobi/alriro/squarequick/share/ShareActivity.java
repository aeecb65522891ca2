/*
 * Final screen after an edited image is saved: it shows the image, runs save and share actions,
 * hosts ads, and routes back into the editors. onCreate reads the image URI from the intent,
 * either as intent data or as a "save_uri" string depending on "save_poolen_flag", plus an
 * "Activity" tag naming the editor it came from. Each action button sets shareType and calls
 * toShare, which switches on it, calls the matching helper and logs analytics. A ViewPager shows
 * an ad page and, only when the tag is "square", two preview pages that are filled after a 3 s
 * delay and open the PIP or Brush editor. The static lastActivity lets this screen finish the
 * screen behind it, and onDestroy clears all pending handler posts, releases ads and bitmaps, and
 * saves clip history.
 */
package mobi.alriro.squarequick.share;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import club.magicphoto.squarequick.R;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.ShareEvent;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.ad.AdLoader;
import mobi.alriro.lib.ad.AdLoaderFactory;
import mobi.alriro.lib.bitmap.AsyncBitmapCropExecute;
import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.bitmap.OnBitmapCropListener;
import mobi.alriro.lib.bitmap.output.share.ShareTag;
import mobi.alriro.lib.bitmap.output.share.ShareToFacebook;
import mobi.alriro.lib.rate.Feedback;
import mobi.alriro.lib.rate.RateAgent;
import mobi.alriro.lib.sysutillib.PreferencesUtil;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.lib.sysutillib.SysInfoUtil;
import mobi.alriro.squarequick.activity.BrushActivity;
import mobi.alriro.squarequick.activity.GalleryActivity;
import mobi.alriro.squarequick.activity.HomeActivity;
import mobi.alriro.squarequick.activity.PIPActivity;
import mobi.alriro.squarequick.activity.SetingActivity;
import mobi.alriro.squarequick.activity.SysConfig;
import mobi.alriro.squarequick.activity.TemplateSquareActivity;
import mobi.alriro.squarequick.adapter.ShareAdAdapter;
import mobi.alriro.squarequick.application.SquareQuickApplication;
import mobi.alriro.squarequick.utils.FOBitmapUtil;
import mobi.alriro.squarequick.utils.Strategy.PIPTemplate;
import mobi.alriro.squarequick.widget.ClipHistoryLayout;
import mobi.alriro.squarequick.widget.ClipListAdapter;
import mobi.alriro.squarequick.widget.PagerContainer;
import mobi.alriro.squarequick.widget.PipView;

/**
 * 最后分享的页面 Activity
 */

public class ShareActivity extends FragmentActivityTemplate {
    /**
     * Built during activity construction, so its runnables run on the UI thread; it carries the
     * delayed rate prompt, the 3 s preview fill, the Other panel slide-in and the clip panel
     * removal, and all of them are dropped in onDestroy.
     */
    private Handler handler = new Handler();
    private PipView pipView;
    private ImageView brush_item, brush_tag;
    private RelativeLayout rootView;
    /**
     * Set once in onCreate and read by every share helper, the preview pages, the full-size viewer
     * and the editor launches.
     */
    private Uri shareUri;
    private LinearLayout pager_selected;
    /**
     * True when the URI came as intent data; toSaveImage then shows the URI path itself instead of
     * querying MediaStore for a file path.
     */
    private boolean pathFlag;//保存图片的位置
    private View shareAd, facebookNativeView;
    /**
     * Kept only so the loop in onCreate can give every label the application font.
     */
    private TextView[] views;
    /**
     * Static, so it outlives this instance; this class only finishes it and sets it to null, and
     * onDestroy clears it so a destroyed screen's reference is not held.
     */
    public static Activity lastActivity;
    /**
     * Counts Save clicks on this screen: on the first, toSaveImage shows its toast; on the second,
     * toShare loads an interstitial; later clicks do neither.
     */
    private int loadSum = 0;
    private NativeAd nativeAdFacebook;
    private InterstitialAd interstitialAd;
    /**
     * Reused for every "FunnyThings" event; the single key share_ad is overwritten each time, so
     * the map never holds more than one entry.
     */
    private Map<String, String> shareTag = new HashMap<String, String>();
    private FrameLayout otherBg;//点击“other”后view
    private RelativeLayout otherLayout;//点击“other”后页面的布局
    private PagerContainer pagerContainer;
    private FrameLayout layout_txt;
    /**
     * Compared against square, pip, collage and brush; it decides whether the preview pages stay
     * in the pager and which picker Next opens.
     */
    private String fromActivity;
    private LinearLayout nativeView;
    private FrameLayout admobLayout;//admob广告模块
    /**
     * Marker written by addFirstRate; isFirstRate treats any other stored value, including none,
     * as not yet rated.
     */
    private static final String RATEFIRST = "first";
    private static final String RATE = "rateFirst";//rateFirst
    private ShareCopyDialog copyDialog;
    private ClipHistoryLayout clipHistoryLayout;

    /**
     * Selects the branch in toShare; every button handler in onCreate assigns shareType right
     * before calling toShare.
     */
    public enum ShareType {
        SAVE, INS, FACEBOOK, TWITTER, MAIL, MORE, WHATSAPP, MESSAGE, BRUSH, OTHER, NEXT;
    }

    private ShareType shareType;
    private ShareAdAdapter adAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_view);

        pager_selected = (LinearLayout) findViewById(R.id.viewpager_tips);
        pagerContainer = (PagerContainer) findViewById(R.id.layout_ad);
        layout_txt = (FrameLayout) findViewById(R.id.layout_txt);
        rootView = (RelativeLayout) findViewById(R.id.root_layout);
        Intent intent = getIntent();
        // The flag picks the source of the image: with it, the URI is the intent data; without it,
        // the "save_uri" string extra is parsed.
        pathFlag = intent.getBooleanExtra("save_poolen_flag", false);
        if (pathFlag) {
            shareUri = intent.getData();
        } else {
            shareUri = Uri.parse(intent.getStringExtra("save_uri"));
        }
        fromActivity = intent.getStringExtra("Activity");//从哪个页面来到shareActivity

        otherBg = (FrameLayout) findViewById(R.id.other_bg);
        // Tapping the dim background while it is visible fades it over 300 ms and hides it at
        // once, which also hides the Other panel inside it.
        otherBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otherBg.getVisibility() == View.VISIBLE) {
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
                    alphaAnimation.setDuration(300);
                    otherBg.startAnimation(alphaAnimation);
                    otherBg.setVisibility(View.GONE);
                }
            }
        });
        otherLayout = (RelativeLayout) findViewById(R.id.other_layout);


        // loadSum is increased before toShare so that toShare and toSaveImage see the new count;
        // the home button and the tap mask over the image appear only after a first save.
        findViewById(R.id.btn_share_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareType = ShareType.SAVE;
                loadSum = loadSum + 1;
                findViewById(R.id.btn_save_home).setVisibility(View.VISIBLE);
                findViewById(R.id.save_image_mask).setVisibility(View.VISIBLE);
                toShare();
                // After 100 ms the RateAgent prompt is shown with a limit of 1 and a feedback
                // callback that opens the mail feedback screen from the settings activity.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RateAgent.setLimit(1);
                        RateAgent.active(ShareActivity.this, new Feedback() {
                            @Override
                            public void startFeedback() {
                                SetingActivity.toMailFeedback(ShareActivity.this);
                            }
                        });
                    }
                }, 100);
            }
        });
        // Each remaining button only records its ShareType; toShare performs the action and the
        // logging for all of them.
        findViewById(R.id.btn_share_ins).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareType = ShareType.INS;
                toShare();
            }
        });
        findViewById(R.id.btn_share_whatsapptop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareType = ShareType.WHATSAPP;
                toShare();
            }
        });
        findViewById(R.id.btn_share_twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareType = ShareType.TWITTER;
                toShare();
            }
        });
        findViewById(R.id.btn_share_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareType = ShareType.FACEBOOK;
                toShare();
            }
        });
        findViewById(R.id.btn_share_messenger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareType = ShareType.MESSAGE;
                toShare();
            }
        });
        findViewById(R.id.btn_share_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareType = ShareType.MORE;
                toShare();
            }
        });
        findViewById(R.id.btn_share_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareType = ShareType.MAIL;
                toShare();
            }
        });
        findViewById(R.id.btn_share_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareType = ShareType.OTHER;
                toShare();
            }
        });
        findViewById(R.id.btn_edit_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareType = ShareType.NEXT;
                toShare();

            }
        });
        View back = findViewById(R.id.save_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Finishes the screen behind this one and drops the static reference, then opens the home
        // screen and closes this one.
        findViewById(R.id.btn_save_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastActivity != null) {
                    lastActivity.finish();
                    lastActivity = null;
                }
                Intent intent = new Intent(ShareActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        });
        ImageView saveImage = (ImageView) findViewById(R.id.save_image);
        // A load failure is only printed, leaving the preview empty while the buttons keep working
        // on shareUri.
        try {
            saveImage.setImageURI(shareUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        findViewById(R.id.save_image_mask).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareUri != null) {
                    Intent mIntent = new Intent(Intent.ACTION_VIEW);
                    mIntent.setDataAndType(shareUri, "image/*");
                    startActivity(mIntent);
                }
            }
        });
        views = new TextView[]{(TextView) findViewById(R.id.txt_share_email),
                (TextView) findViewById(R.id.txt_share_instagram), (TextView) findViewById(R.id.txt_share_facebook),
                (TextView) findViewById(R.id.txt_share_twitter), (TextView) findViewById(R.id.txt_share_messenger),
                (TextView) findViewById(R.id.txt_share_whatsapp), (TextView) findViewById(R.id.txt_share_other),
                (TextView) findViewById(R.id.txt_editnext), (TextView) findViewById(R.id.txt_moreapps), (TextView) findViewById(R.id.txt_funny),
                (TextView) findViewById(R.id.txt_share_save)};
        for (TextView view : views) {
            view.setTypeface(SquareQuickApplication.TextFont);
        }
        // Logs a content view to Answers once per creation of this screen.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentType("Share Activity"));

        // The ad page must be inflated before loadNativeChart, because both ad callbacks write
        // into views inside shareAd.
        shareAd = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_share_ad, null, true);
        nativeView = (LinearLayout) shareAd.findViewById(R.id.layout_ad);
        // Must run after shareUri and fromActivity are set, since the pager setup reads both.
        loadNativeChart();
        initShareAdLayout();//funny页面的布局


        // On small screens the page dots and label strip are hidden, the pager is pinned to the
        // bottom with 5 px vertical margins, and the inner ViewPager loses its margins and is
        // centered.
        if (SysConfig.isMinScreen()) {
            pager_selected.setVisibility(View.GONE);
            //GoogleNative中线的边距加宽
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pagerContainer.getLayoutParams();
            lp.setMargins(0, 5, 0, 5);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            pagerContainer.setLayoutParams(lp);

            layout_txt.setVisibility(View.GONE);
            //GoogleNative中图片大小调整
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pagerContainer.getmViewPager().getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            layoutParams.gravity = Gravity.CENTER;
            pagerContainer.getmViewPager().setLayoutParams(layoutParams);
        }
    }

    /**
     * Builds the three pager pages, wires their clicks and dots, schedules the preview fill after
     * 3 s, and trims the pager to the ad page when not coming from the square editor.
     */
    private void initShareAdLayout() {
        ArrayList<String> strings = new ArrayList<String>();
        strings.add(shareUri.toString());
        List<View> viewList = new ArrayList<View>();

        // The PIP preview page stays disabled until the delayed runnable fills it, so early taps
        // do nothing; a tap logs _PIP and opens PIPActivity with fixed template extras 11 and 4
        // and the current image.
        final View pipItemView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_share_pip, null, true);
        pipView = (PipView) pipItemView.findViewById(R.id.share_pip);
        pipItemView.findViewById(R.id.frame_content).setEnabled(false);
        pipItemView.findViewById(R.id.frame_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTag.put("share_ad", "_PIP");
                FlurryAgent.logEvent("FunnyThings", shareTag);
                Intent intent = new Intent(ShareActivity.this, PIPActivity.class);
                intent.putExtra("TempalteType", 11);
                intent.putExtra("templateSelectpos", 4);
                intent.putExtra("uri", shareUri.toString());
                startActivity(intent);
                // This screen and the screen behind it are both finished, but lastActivity is left
                // set here; onDestroy clears it.
                finish();
                if (lastActivity != null) {
                    lastActivity.finish();
                }
            }
        });
        //加载collage的布局
        final View collageItemView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_share_collage, null, true);
        final RelativeLayout collage_parent = (RelativeLayout) collageItemView.findViewById(R.id.collage_parent);
        brush_item = (ImageView) collageItemView.findViewById(R.id.brush_item);
        brush_tag = (ImageView) collageItemView.findViewById(R.id.brush_tag);
        collageItemView.findViewById(R.id.frame_content).setEnabled(false);
        // Same pattern as the PIP page: disabled until filled, then a tap logs _Brush and opens
        // BrushActivity on the current image.
        collageItemView.findViewById(R.id.frame_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTag.put("share_ad", "_Brush");
                FlurryAgent.logEvent("FunnyThings", shareTag);
                Intent intent = new Intent(ShareActivity.this, BrushActivity.class);
                intent.putExtra("uri", shareUri.toString());
                startActivity(intent);
                finish();
                if (lastActivity != null) {
                    lastActivity.finish();
                }
            }
        });
        // Page order is ad 0, PIP 1, brush 2; the removal at the end of this method and the dot
        // indexes rely on it.
        viewList.add(shareAd);
        viewList.add(pipItemView);
        viewList.add(collageItemView);
        adAdapter = new ShareAdAdapter(viewList);
        // With three pages, a limit of 2 keeps pages 1 and 2 instantiated while page 0 shows, so
        // the delayed runnable can read their heights.
        pagerContainer.getmViewPager().setOffscreenPageLimit(2);
        pagerContainer.getmViewPager().setAdapter(adAdapter);

        //给viewpager添加圈圈
        int count = pager_selected.getChildCount();

        // Starts with dot 0 highlighted to match the first page; the dots are matched to pages
        // purely by index.
        for (int i = 0; i < count; i++) {
            View view = pager_selected.getChildAt(i);
            if (i == 0) {
                view.setBackgroundResource(R.drawable.img_round);
            } else {
                view.setBackgroundResource(R.drawable.img_round_no);
            }
        }

        //viewpager选中时切换圆点
        pagerContainer.getmViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Resets every dot and then highlights the selected one, so selecting page 1
                // leaves dot 1 filled and dots 0 and 2 empty.
                int count = pager_selected.getChildCount();
                for (int i = 0; i < count; i++) {
                    View view = pager_selected.getChildAt(i);
                    view.setBackgroundResource(R.drawable.img_round_no);
                    if (position == i) {
                        view.setBackgroundResource(R.drawable.img_round);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Waits 3000 ms before filling the previews; the spinners are hidden first, then the PIP
        // page gets an asynchronously cropped bitmap and the brush page gets the image directly.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pipItemView.findViewById(R.id.progressBar_pip).setVisibility(View.GONE);
                collageItemView.findViewById(R.id.progressBar_collage).setVisibility(View.GONE);
                //显示pip不规则图片
                if (shareUri != null) {
                    // The crop runs asynchronously with a size argument of 300; the callback sets
                    // up the PIP view only after the bitmap is ready.
                    AsyncBitmapCropExecute.asyncBitmapCrop(ShareActivity.this, shareUri, 300, new OnBitmapCropListener() {
                        @Override
                        public void onBitmapCropFinish(Bitmap bmp) {
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pipView.getLayoutParams();
                            // The PIP view is made square with the page height as its side, so a
                            // page 400 px tall gives a 400 x 400 view centered in its parent.
                            lp.width = lp.height = pipItemView.getHeight();
                            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                            pipView.setLayoutParams(lp);
                            pipView.setBlurBgBitmap(bmp, "1", 16);

                            // The frame bitmap comes from the assets path template/19/frame.png
                            // and is set before setPipview, which receives the cropped bitmap and
                            // the page height.
                            Bitmap frameBitmap = BitmapUtil.getImageFromAssetsFile(getResources(), "template/19/frame.png", 3);
                            pipView.setFrameViewBitmap(frameBitmap);
                            pipView.setPipview(bmp, pipItemView.getHeight(), PIPTemplate.TempalteType.SELFIEFRAME);

                        }
                    });

                }

                //显示collage不规则图片
                RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) collage_parent.getLayoutParams();
                // The brush preview is squared the same way, using its own page height as width
                // and height.
                lp1.width = lp1.height = collageItemView.getHeight();
                lp1.addRule(RelativeLayout.CENTER_IN_PARENT);
                collage_parent.setLayoutParams(lp1);
                brush_item.setImageURI(shareUri);
                brush_tag.setVisibility(View.VISIBLE);
                //布局设置
                pipItemView.findViewById(R.id.frame_content).setEnabled(true);
                collageItemView.findViewById(R.id.frame_content).setEnabled(true);
            }
        }, 3000);

        if (adAdapter != null) {
            // Index 2 is removed before index 1 so each index still points at its page; removing 1
            // first would shrink the list to two and make index 2 out of range. The dots are
            // trimmed in the same order.
            if (!fromActivity.equals("square")) {
                viewList.remove(2);
                viewList.remove(1);
                pager_selected.removeView(pager_selected.getChildAt(2));
                pager_selected.removeView(pager_selected.getChildAt(1));
                adAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Writes the whole application clip list before teardown, even when the clip panel was
        // never opened.
        saveClipHistoryToNative();//保存历史粘贴
        super.onDestroy();
        // The 3 s preview runnable and any other pending post die with the screen.
        handler.removeCallbacksAndMessages(null);
        // Releases the interstitial, if Save was tapped twice, and the native ad, which may be the
        // loaded ad stored by addNativeAd.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (nativeAdFacebook != null) {
            nativeAdFacebook.destroy();
        }
        lastActivity = null;
        // The preview views may hold the cropped and frame bitmaps; they are disposed or recycled
        // here since the activity is going away.
        if (pipView != null) {
            pipView.dispose();
        }
        if (brush_item != null) {
            FOBitmapUtil.recycleImageView(brush_item);
        }
        if (brush_tag != null) {
            FOBitmapUtil.recycleImageView(brush_tag);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //Facebook Native Ad
    private void loadNativeChart() {
        nativeAdFacebook = new NativeAd(ShareActivity.this, "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID");
        nativeAdFacebook.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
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
            ex.printStackTrace();
        }
    }

    //Facebook Interstitial Ad
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(ShareActivity.this, "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID");
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                shareTag.put("share_ad", "_Ad");
                FlurryAgent.logEvent("FunnyThings", shareTag);
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }
        });
        interstitialAd.loadAd();
    }

    /**
     * Returns without change when the field is null; otherwise it unregisters the current ad view,
     * clears the container and binds a freshly inflated layout to the loaded ad.
     */
    public synchronized void addNativeAd(NativeAd ad) {
        if (nativeAdFacebook == null) {
            return;
        }
        if (nativeAdFacebook != null) {
            // In the usual path the loaded ad is the same object as the field, so it is
            // unregistered here and registered again by inflateAd on the new view.
            nativeAdFacebook.unregisterView();
            nativeAdFacebook = null;
        }
        nativeView.removeAllViews();
        nativeAdFacebook = ad;
        facebookNativeView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.facebook_native, null);
        inflateAd(ad, facebookNativeView);
        nativeView.addView(facebookNativeView);
    }

    /**
     * Fills the native layout with the ad's text and images and registers the whole view for the
     * ad's own click handling.
     */
    public void inflateAd(NativeAd nativeAd, View view) {
        ImageView nativeAdIcon = (ImageView) view.findViewById(R.id.nativeAdIcon);
        TextView nativeAdTitle = (TextView) view.findViewById(R.id.nativeAdTitle);
        TextView nativeAdBody = (TextView) view.findViewById(R.id.nativeAdBody);
        ImageView nativeAdImage = (ImageView) view.findViewById(R.id.nativeAdImage);
        Button nativeAdCallToAction = (Button) view.findViewById(R.id.nativeAdCallToAction);
        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
        NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
        int bannerWidth = adCoverImage.getWidth();
        int bannerHeight = adCoverImage.getHeight();
        int pagerWidth = ScreenInfoUtil.screenWidth(this) - ScreenInfoUtil.dip2px(this, 50);
        // The cover keeps its aspect ratio at a width of screen width minus 50 dp. With a 1080 px
        // screen at density 3, the width is 930, and a 1200 x 628 cover gives 930 / 1200 * 628 =
        // 486.7, cast to 486. The double division keeps 930 / 1200 from truncating to 0.
        nativeAdImage.setLayoutParams(new LinearLayout.LayoutParams(pagerWidth, (int) ((double) pagerWidth / bannerWidth * bannerHeight)));
        NativeAd.downloadAndDisplayImage(adCoverImage, nativeAdImage);
        nativeAd.registerViewForInteraction(view);
    }

    /**
     * Fallback when the native ad fails: skipped when SysInfoUtil.isWebViewMayNotOpen reports
     * true, and any exception while loading leaves only the now-visible empty container.
     */
    protected void loadAdmobNormalAd() {
        if (!SysInfoUtil.isWebViewMayNotOpen(this)) {
            try {
                admobLayout = (FrameLayout) shareAd.findViewById(R.id.admob_ad);
                admobLayout.setVisibility(View.VISIBLE);
                AdLoader adLoader = AdLoaderFactory.get300_250AdLoader();
                adLoader.loadAdView(this, admobLayout, "YOUR_ADMOB_AD_UNIT_ID");
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs the action chosen by shareType and always logs a "ShareActivity" event; the map gets a
     * share value in every branch except BRUSH and OTHER, which send it empty.
     */
    public void toShare() {
        Map<String, String> maps = new HashMap<String, String>();
        switch (shareType) {
            case SAVE:
                toSaveImage();
                Answers.getInstance().logShare(new ShareEvent()
                        .putMethod("Save"));
                maps.put("share", "_Save");
                // Equals 2 only on the second Save click, so the interstitial is requested at most
                // once per screen.
                if (loadSum == 2) {
                    loadInterstitialAd();//加载Ad
                }
                break;
            case INS:
                // With no stored hashtag setting, or the value y, the copy dialog opens first; any
                // other value goes straight to the Instagram share.
                String hashTag = PreferencesUtil.get(this, "sysconfig", "hashtag");
                if (hashTag == null || "y".equals(hashTag)) {
                    showCopyDialog(null);//copydialog
                } else {
                    toInsImage();
                }
                maps.put("share", "_Ins");
                break;
            case FACEBOOK:
                toFaceBookImage();
                Answers.getInstance().logShare(new ShareEvent()
                        .putMethod("Facebook"));
                maps.put("share", "_Facebook");
                break;
            case MESSAGE:
                toMessageImage();
                Answers.getInstance().logShare(new ShareEvent()
                        .putMethod("Messenger"));
                maps.put("share", "_Messenger");
                break;
            case TWITTER:
                toTwitterImage();
                Answers.getInstance().logShare(new ShareEvent()
                        .putMethod("Twitter"));
                maps.put("share", "_Twitter");
                break;
            case MAIL:
                toMailImage();
                Answers.getInstance().logShare(new ShareEvent()
                        .putMethod("Mail"));
                maps.put("share", "_Mail");
                break;
            case MORE:
                toMoreImage();
                Answers.getInstance().logShare(new ShareEvent()
                        .putMethod("More"));
                maps.put("share", "_More");
                break;
            case WHATSAPP:
                toWhatsApp();
                Answers.getInstance().logShare(new ShareEvent()
                        .putMethod("Whatsapp"));
                maps.put("share", "_WhatsApp");
                break;
            case BRUSH:
                if (shareUri != null) {
                    Intent intent = new Intent(ShareActivity.this, BrushActivity.class);
                    intent.putExtra("uri", shareUri.toString());
                    startActivity(intent);
                    finish();
                    if (lastActivity != null) {
                        lastActivity.finish();
                    }
                }
                break;
            case OTHER:
                clickOther();
                break;
            case NEXT:
                clickNext();
                maps.put("share", "_Next");
                break;
        }
        FlurryAgent.logEvent("ShareActivity", maps);
    }


    /**
     * Reopens the editor that matches the picker started by clickNext, using the picked image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful picks are handled; a cancelled picker leaves this screen as it is.
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            // These request codes match the pickers opened in clickNext, the same ones Home uses.
            // Each reopens the matching editor with the picked image.
            switch (requestCode) {
                case HomeActivity.SIZE_BRUSH_IMAGE:
                    uri = data.getData();
                    if (uri != null) {
                        Intent intent = new Intent(ShareActivity.this, BrushActivity.class);
                        intent.putExtra("uri", uri.toString());
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(SquareQuickApplication.context, "The image does not exist!", Toast.LENGTH_LONG).show();
                    }
                    break;
                case HomeActivity.SIZE_PICK_IMAGE:
                    uri = data.getData();
                    if (uri != null) {
                        Intent intent = new Intent(ShareActivity.this, TemplateSquareActivity.class);
                        intent.putExtra("uri", uri.toString());
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(SquareQuickApplication.context, "The image does not exist!", Toast.LENGTH_LONG).show();
                    }
                    break;
                case HomeActivity.SIZE_PIP_IMAGE:
                    uri = data.getData();
                    if (uri != null) {
                        Intent intent = new Intent(ShareActivity.this, PIPActivity.class);
                        intent.putExtra("uri", uri.toString());
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(SquareQuickApplication.context, "The image does not exist!", Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the Other panel only when it is fully hidden, so repeated taps while it shows do
     * nothing.
     */
    private void clickOther() {
        //点击other,弹出other模块
        if (otherBg.getVisibility() == View.GONE) {
            otherBg.setVisibility(View.VISIBLE);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
            alphaAnimation.setDuration(300);
            otherBg.startAnimation(alphaAnimation);

            // INVISIBLE still takes part in layout, so by the time the 300 ms delay ends the panel
            // has a measured height to slide up from over 500 ms.
            otherLayout.setVisibility(View.INVISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    otherLayout.setVisibility(View.VISIBLE);
                    TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, otherLayout.getHeight(), 0);
                    translateAnimation.setDuration(500);
                    translateAnimation.setInterpolator(new
                            FastOutSlowInInterpolator());
                    otherLayout.startAnimation(translateAnimation);
                }
            }, 300);
        }
    }

    /**
     * Starts a new edit of the same kind: square, pip and brush open the system image picker with
     * the request code that onActivityResult maps back to the editor, and collage opens the
     * gallery in multi-select with up to 9 images. Any other tag does nothing.
     */
    private void clickNext() {
        // The editor behind this screen is finished and its reference cleared before any picker
        // starts.
        if (lastActivity != null) {
            lastActivity.finish();
            lastActivity = null;
        }

        if (fromActivity.equals("square")) {
            try {
                Intent intent = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent,
                        HomeActivity.SIZE_PICK_IMAGE);
                if (lastActivity != null) {
                    lastActivity.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (fromActivity.equals("pip")) {
            try {
                Intent intent = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent,
                        HomeActivity.SIZE_PIP_IMAGE);
                if (lastActivity != null) {
                    lastActivity.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (fromActivity.equals("collage")) {
            // The gallery is started without a request code, so its result never reaches
            // onActivityResult here.
            Intent intent = new Intent(ShareActivity.this, GalleryActivity.class);
            intent.putExtra("start_activity_key", GalleryActivity.MODE_MULTI);
            intent.putExtra("max_select_pic_key", 9);
            startActivity(intent);
            if (lastActivity != null) {
                lastActivity.finish();
            }
        } else if (fromActivity.equals("brush")) {
            try {
                Intent intent = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent,
                        HomeActivity.SIZE_BRUSH_IMAGE);
                if (lastActivity != null) {
                    lastActivity.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes no file itself; it only reports where the saved image is. The toast appears on the
     * first Save click only.
     */
    public void toSaveImage() {
        if (shareUri != null) {
            String img_path = null;
            try {
                if (pathFlag) {
                    // With the flag set, the path shown is taken straight from the URI.
                    if (loadSum == 1) {
                        Toast.makeText(ShareActivity.this, getResources().getString(R.string.save_completed) + "\n" + shareUri.getPath(), Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    // The file path is looked up through the DATA column only for the toast. If
                    // the query returns no row or no cursor, the exception is caught and no toast
                    // is shown. The cursor is closed either way.
                    String[] proj = {MediaStore.Images.Media.DATA};
                    ContentResolver cr = getContentResolver();
                    Cursor actualimagecursor = cr.query(shareUri, proj, null, null, null);
                    try {
                        int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        actualimagecursor.moveToFirst();
                        img_path = actualimagecursor.getString(actual_image_column_index);
                    } finally {
                        actualimagecursor.close();
                    }
                    if (loadSum == 1) {
                        Toast.makeText(ShareActivity.this, getResources().getString(R.string.save_completed) + "\n" + img_path, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Builds a new dialog on every call; the tag is null from the Instagram branch and a
     * clip-history entry's text from clickClip.
     */
    public void showCopyDialog(String tag) {
        copyDialog = new ShareCopyDialog(this, R.style.MyDialog, tag);
        copyDialog.setShareActivity(this);
        copyDialog.show();
    }

    /**
     * Used when the hashtag setting is neither absent nor y, skipping the copy dialog.
     */
    public void toInsImage() {
        ShareToInstagram.shareImageFromUri(this, shareUri, true);
    }

    /**
     * The More button hands the image to ShareToNoTagApp with no package or tag.
     */
    public void toMoreImage() {
        ShareToNoTagApp.shareImageFromUri(this, shareUri);
    }


    public void toFaceBookImage() {
        ShareToFacebook.shareImageFromUri(ShareActivity.this, shareUri);
    }

    public void toMessageImage() {
        ShareToFacebook.shareImageToMessageFromUri(ShareActivity.this, shareUri);
    }

    public void toTwitterImage() {
        // Twitter and WhatsApp both go through ShareToApp with the same sharetw key and default
        // tag; only the package constant differs.
        ShareToApp.shareImageFromUri(ShareActivity.this, OtherAppPackages.twitterPackage,
                "sharetw", ShareTag.getDefaultTag(ShareActivity.this), shareUri);
    }

    /**
     * Sends the single image as a one-item EXTRA_STREAM list, with empty recipient strings and
     * fixed subject and body, through a chooser.
     */
    public void toMailImage() {
        final Intent emailIntent = new Intent(
                android.content.Intent.ACTION_SEND_MULTIPLE);
        String aEmailList[] = {"", ""};
        String aEmailCCList[] = {};
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList);
        emailIntent.putExtra(android.content.Intent.EXTRA_CC, aEmailCCList);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "body");
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "subject");
        ArrayList<Uri> uris = new ArrayList<Uri>();
        uris.add(shareUri);
        emailIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
        emailIntent.setType("image/*");
        emailIntent.setType("message/rfc822");
        startActivity(Intent.createChooser(emailIntent, "Choose Email Client"));
    }

    public void toWhatsApp() {
        ShareToApp.shareImageFromUri(ShareActivity.this, OtherAppPackages.whatsappPackage,
                "sharetw", ShareTag.getDefaultTag(ShareActivity.this), shareUri);
    }

    /**
     * Adds the clip history overlay over the whole root layout once; while it exists, further
     * calls do nothing.
     */
    public void clickClip() {
        if (clipHistoryLayout == null) {
            clipHistoryLayout = new ClipHistoryLayout(this);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            rootView.addView(clipHistoryLayout, lp);
            clipHistoryLayout.setBtnClipBckClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
                    alpha.setDuration(200);
                    clipHistoryLayout.startAnimation(alpha);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rootView.removeView(clipHistoryLayout);
                            clipHistoryLayout = null;
                        }
                    }, 200);
                    // Closing through the back button persists the list at once; closing by
                    // picking an item does not.
                    saveClipHistoryToNative();//保存数据
                }
            });
            clipHistoryLayout.setClipListViewOnItemClcikListener(new ClipListAdapter.OnItemClickListener() {
                @Override
                public void itemClick(View view, int position) {
                    // The entry's text is read from the tag of the tapped row and passed to the
                    // copy dialog before the overlay is faded out.
                    String itemContent = (String) view.getTag();
                    showCopyDialog(itemContent);
                    AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
                    alpha.setDuration(200);
                    clipHistoryLayout.startAnimation(alpha);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rootView.removeView(clipHistoryLayout);
                            clipHistoryLayout = null;
                        }
                    }, 200);
                }
            });
        }
    }

    /**
     * Flattens the shared clip list into index keys, so ["a", "b"] is saved as {"0": "a", "1":
     * "b"} under the clip preference set; an empty list saves an empty map.
     */
    private void saveClipHistoryToNative() {
        HashMap<String, String> clipMap = new HashMap<String, String>();
        for (int i = 0; i < SquareQuickApplication.stringList.size(); i++) {
            clipMap.put(String.valueOf(i), SquareQuickApplication.stringList.get(i));
        }
        PreferencesUtil.save(this, "clip", clipMap);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the topmost layer first: the clip overlay, then the Other panel, and only
        // then the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (clipHistoryLayout != null) {
                AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
                alpha.setDuration(200);
                clipHistoryLayout.startAnimation(alpha);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rootView.removeView(clipHistoryLayout);
                        clipHistoryLayout = null;
                    }
                }, 200);
                saveClipHistoryToNative();//保存数据
            } else if (otherBg.getVisibility() == View.VISIBLE) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
                alphaAnimation.setDuration(300);
                otherBg.startAnimation(alphaAnimation);
                otherBg.setVisibility(View.GONE);
            } else {
                finish();
            }
        }
        // Every key, back included, returns false.
        return false;
    }

    private void addFirstRate(String key) {
        PreferencesUtil.save(this, "rate", key, RATEFIRST);
    }

    /**
     * True when the stored value under key in the rate preferences is anything but the marker,
     * including when nothing was stored.
     */
    private boolean isFirstRate(String key) {
        String value = PreferencesUtil.get(this, "rate", key);
        if (!RATEFIRST.equals(value)) {
            return true;
        } else {
            return false;
        }
    }
}
