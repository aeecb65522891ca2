/*
 * Loads one picture into a square editing view (SizeView) and lets the user change its background
 * (blur, mosaic, double blur, colour or pattern images), border style, filter, flips, corner mark,
 * stickers, text and snap captions, then renders, saves and shares the result. The picture arrives
 * as a URI in the launching intent and is decoded off the UI thread in onResume. It is then stored
 * in BitmapIoCache under two keys: cacheOriFileName keeps the unfiltered picture, and
 * cacheFileName keeps the filtered working copy that borders and blur backgrounds are rebuilt
 * from. Filters run on filterOri and write back to cacheFileName, then post COMPLETE to the
 * main-thread handler so the blur background follows the new image. Bottom panels take turns in
 * toolLayout through hideALLBar, while the adjust and colour bars replace temp_bar and toolLayout
 * in square_tool_bar until hideAllToolBar or their own buttons put them back. srcBitmap and
 * bgBitmap are owned here and recycled each time they are replaced.
 */
package mobi.alriro.squarequick.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import club.magicphoto.squarequick.R;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.alriro.instafilter.GPUFilter;
import mobi.alriro.instafilter.resource.GPUFilterRes;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.ad.AdLoader;
import mobi.alriro.lib.ad.AdLoaderFactory;
import mobi.alriro.lib.bitmap.AsyncBitmapCropExecute;
import mobi.alriro.lib.bitmap.BitmapCrop;
import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.bitmap.OnBitmapCropListener;
import mobi.alriro.lib.filter.cpu.normal.FastBlurFilter;
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.blend.GPUImageLightLeakBlendFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.normal.GPUImageLookupFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageToneCurveMapFilter;
import mobi.alriro.lib.filter.listener.BackgroundPutPNGListener;
import mobi.alriro.lib.instatextview.text.TextDrawer;
import mobi.alriro.lib.instatextview.textview.AndroidBug5497Workaround;
import mobi.alriro.lib.instatextview.textview.InstaTextView;
import mobi.alriro.lib.io.BitmapIoCache;
import mobi.alriro.lib.rate.dialog.ExitDialog;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.PreferencesUtil;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.lib.sysutillib.SysInfoUtil;
import mobi.alriro.squarequick.application.SquareQuickApplication;
import mobi.alriro.squarequick.resource.manager.BgImageManager;
import mobi.alriro.squarequick.resource.manager.CornerMarkShapeManager;
import mobi.alriro.squarequick.resource.res.BgColorImageRes;
import mobi.alriro.squarequick.resource.res.BgGradImageRes;
import mobi.alriro.squarequick.resource.res.BgImageRes;
import mobi.alriro.squarequick.resource.res.CornerMarkRes;
import mobi.alriro.squarequick.share.SaveDIR;
import mobi.alriro.squarequick.share.SaveDoneListener;
import mobi.alriro.squarequick.share.SaveToSD;
import mobi.alriro.squarequick.share.ShareActivity;
import mobi.alriro.squarequick.view.DragSnapView;
import mobi.alriro.squarequick.view.PicViewTouch;
import mobi.alriro.squarequick.view.SizeView;
import mobi.alriro.squarequick.widget.AdjustBarLayout;
import mobi.alriro.squarequick.widget.BgListViewBar;
import mobi.alriro.squarequick.widget.ColorSelectorAdapter;
import mobi.alriro.squarequick.widget.ColorSelectorLayout;
import mobi.alriro.squarequick.widget.CornerMarkShapeBar;
import mobi.alriro.squarequick.widget.CornerMarkToorBar;
import mobi.alriro.squarequick.widget.FilpLayout;
import mobi.alriro.squarequick.widget.FilterBarView;
import mobi.alriro.squarequick.widget.FilterListAdapter;
import mobi.alriro.squarequick.widget.LeakListViewBar;
import mobi.alriro.squarequick.widget.LightToorBar;
import mobi.alriro.squarequick.widget.SnapEditView;
import mobi.alriro.squarequick.widget.SquareToolBar;
import mobi.alriro.stickeremoji.activity.StickerActivity;
import mobi.alriro.stickeremoji.resources.StickerHistory;
import mobi.alriro.stickeremoji.resources.StickerImageRes;
import mobi.alriro.stickeremoji.resources.StickerSwap;

/**
 * Implements the filter list's position callback so that a second tap on an already selected
 * filter opens a strength slider instead of reapplying it.
 */
public class TemplateSquareActivity extends FragmentActivityTemplate implements FilterListAdapter.GetCurrentItemPositionListener{
	/**
	 * Cache key of the working image, the cropped picture after the current filter. Borders, blur
	 * and mosaic backgrounds are always rebuilt from this entry.
	 */
	public static final String cacheFileName = "square_quick.jpg";
	/**
	 * Cache key of the unfiltered cropped picture. Filters always start from this entry, so
	 * choosing a second filter replaces the first instead of stacking on it.
	 */
	public static final String cacheOriFileName = "ori_square_quick.jpg";
	/**
	 * Live blur slider value from 0 to 100, turned into a radius of 55 * value / 100, so the
	 * default 50 gives a radius of 27. oldProgress holds the last committed value that Cancel
	 * returns to.
	 */
	private int blurProgress = 50;
	private int oldProgress = 50;
	/**
	 * Set together with blurCount by the double-blur slider: 20 for the lowest band and 100 for
	 * the others.
	 */
	private int blurcountProgress;
	/**
	 * Filter strength from 0 to 100, mapped by range() to a 0..1 mix; 100 is full strength.
	 */
	private int filterProgress = 100;
	/**
	 * Mosaic cell offset handed to sizeView. It is 1 whenever the mosaic background is not chosen,
	 * and 28 when mosaic is first picked.
	 */
	private int mosaicProgress = 1;
	private SizeView sizeView;
	private Uri imageUri;
	private Bitmap bgBitmap;
	private Bitmap srcBitmap;
	/**
	 * Becomes true once the first asynchronous decode has finished, so that later onResume calls
	 * (after crop, stickers or sharing) reuse the cache instead of decoding the URI again.
	 */
	private boolean isCropedImage = false;
	/**
	 * Set when the share screen is started; the next onResume clears it and undoes the brush
	 * preview that was released for rendering.
	 */
	private boolean isShareed;
	private FrameLayout rootLayout;
	private LinearLayout square_tool_bar;
	private FrameLayout temp_bar;
	private FrameLayout toolLayout;
	private SquareToolBar toolBar;
	/**
	 * Either 0 or 180, toggled by setMirrorImg. When it is 180, clickStyle mirrors each fresh copy
	 * read from the cache, so the mirror survives border changes.
	 */
	private int rotate;
	private LightToorBar lightToorBar;

	private FilpLayout filpLayout;
	private CornerMarkToorBar cornerMarkToorBar; //角标
	private BgListViewBar bgBar;
	private LeakListViewBar leakListViewBar;
	private CornerMarkShapeBar cornerMarkShapeBar; //角标形状列表条
	private FilterBarView filterBarView;
	private AdjustBarLayout adjustBarLayout;
	private SnapEditView snapEditView;
	private BgImageRes bgRes;
	private CornerMarkRes wRes;
	private ImageView imageView;
	private ColorSelectorLayout colorSelectorLayout;
	/**
	 * Last committed mosaic offset, restored by the adjust bar's Cancel button.
	 */
	private int oldMProgress;
	/**
	 * List position of the last pick, compared with the new pick to detect a second tap on the
	 * same entry. The background list and the corner mark list both write this field, and
	 * clickCornerMark resets it to 1.
	 */
	private int selectedBg = 2;
	private int selectedLight = 0;
	private int selectedBrush = 0;
	/**
	 * Colour index preselected in the colour picker; set to -1 whenever a non-colour background is
	 * chosen.
	 */
	private int selectedColor = 0;
	private int lightProgress = 20;
	private View btnShare;
	private TextView appLogoTxt;

	/**
	 * Number chosen by the double-blur slider, from 2 to 6 in bands of 20; Cancel resets it to 2.
	 */
	private int blurCount=2;
	private InstaTextView instaTextView;
	/**
	 * Filter list position of the previous pick, used to detect a repeat tap and to restore the
	 * list position when the filter bar reopens.
	 */
	private int filterPos;
	/**
	 * Current border style; the style button advances it by ordinal and wraps to noneBorder after
	 * the last value.
	 */
	private StyleMode styleMode = StyleMode.noneBorder;
	private BlurMode blurMode = BlurMode.Blur_0;

	private AdView adView;
	private NativeAd nativeAdFacebook;
	private FrameLayout nativeView;
	private View facebookNativeView;
	
	/**
	 * Analytics maps sent to Flurry when the user shares. Each holds one value per key, so only
	 * the latest click of each kind is reported.
	 */
	private Map<String, String> clickLog = new HashMap<String, String>();
	private Map<String, String> bgClickLog = new HashMap<String, String>();
	private Map<String, String> filterLog = new HashMap<String, String>();
	/**
	 * True when the latest filter tap repeated the previous non-zero position; OnFilterListener
	 * then opens the strength slider.
	 */
	private boolean isAdjustFilter=false;
	/**
	 * Request codes for the crop and sticker screens, matched in onActivityResult.
	 */
	public static final int CROP_RESULT = 0x1000;
	public static final int STICKER_RESULT = 0x1001;
	/**
	 * Message codes for the main-thread handler: COMPLETE after a filter has written the working
	 * cache, FIRST_COMPLETE after the first decode.
	 */
	private static final int COMPLETE = 0x0000;
	private static final int FIRST_COMPLETE = 0x0001;
	private View sizeToorLayout;
	/**
	 * Background that was showing when the colour picker opened for backgrounds; the picker's
	 * Cancel button puts it back.
	 */
	private Bitmap lastBimap;
	/**
	 * Last chosen filter type, reapplied to the new original after a crop.
	 */
	private GPUFilterType filterType = GPUFilterType.NOFILTER;
	@Override
	public void getCurrentItemPosition(int position) {
		// Compares the new position with the stored one before overwriting it. For example, taps
		// on 3 then 3 set isAdjustFilter to true, taps on 3 then 5 set it to false, and repeated
		// taps on 0 never open the slider.
		int pos=filterPos;
		filterPos=position;
		if(pos==filterPos&&filterPos!=0){
			isAdjustFilter=true;
		}else{
			isAdjustFilter=false;
		}
	}
	/**
	 * The order of these constants is the order in which the style button cycles through them.
	 */
	public enum StyleMode {
		noneBorder, shadowBorder, blackBorder, whiteBorder, gradientBorder;
	}

	/**
	 * The name is compared with a background resource's name to recognise the plain colour entry
	 * in the background list.
	 */
	public enum BgMode {
		Color("COLOR"), 
		;
		private String name;

		private BgMode(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * The path is written back as the icon file of the background resource at index 2 when a
	 * pattern background is chosen.
	 */
	public enum BlurMode {
		Blur_0("bg/icons/img_bg_blur.png"), 
		;

		private String path;

		BlurMode(String path) {
			this.path = path;
		}

		public String getPath() {
			return path;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.color.main_color);
		
		setContentView(R.layout.activity_template_square);

		Intent it = getIntent();
		String action = it.getAction();
		String type = it.getType();
		// A share intent carrying an image type takes the picture from EXTRA_STREAM and closes
		// with a warning if no stream is attached. Any other intent reads a "uri" string extra
		// instead.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				imageUri = it.getParcelableExtra(Intent.EXTRA_STREAM);
				if (imageUri == null) {
					Toast.makeText(this, mobi.alriro.lib.rate.R.string.warning_no_image,
							Toast.LENGTH_LONG).show();
					finish();
				}
			}
		} else if (it != null) {
			String uri = it.getStringExtra("uri");
			if (uri != null) {
				imageUri = Uri.parse(uri);
			}
		}

		iniView();
		loadAdView();

		// Analytics failures of any kind, including errors, are caught so they cannot stop the
		// editor from opening.
		try {
			Answers.getInstance().logContentView(new ContentViewEvent()
			.putContentType("Square Activity"));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void iniView() {

		rootLayout = (FrameLayout) findViewById(R.id.root_layout);

		sizeView = (SizeView) findViewById(R.id.size_view);
		AndroidBug5497Workaround.assistActivity(this);
		temp_bar = (FrameLayout) findViewById(R.id.temp_bar);
		square_tool_bar=(LinearLayout)findViewById(R.id.square_tool_bar);
		toolLayout = (FrameLayout) findViewById(R.id.select_list_layout);
		// The tool bar is built in code and placed in temp_bar; temp_bar and toolLayout are the
		// pair of views that the adjust and colour bars later swap out.
		toolBar = new SquareToolBar(this);
		temp_bar.addView(toolBar);
		// First-run flags live in preferences and are written at once, so each tip shows on one
		// launch only.
		if(isFirst("cutout")){
			addFirst("cutout");
			toolBar.setTipsVisible(View.VISIBLE);
		}else{
			toolBar.setTipsVisible(View.INVISIBLE);
		}

		// On the first launch, a translucent blue strip covers temp_bar and a gesture picture sits
		// at 40.3 % of the screen width and 74 % of its height. Tapping either view removes both
		// of them.
		if(isFirst("square")){
			addFirst("square");
			final ImageView image=new ImageView(getApplicationContext());
			image.setMaxWidth(ScreenInfoUtil.screenWidth(getApplicationContext()));
			image.setMaxHeight(temp_bar.getHeight());
			image.setBackgroundColor(Color.parseColor("#4285f4"));
			image.setAlpha(0.6f);

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					ScreenInfoUtil.dip2px(getApplicationContext(),62.0f), ScreenInfoUtil.dip2px(getApplicationContext(),84.0f));
			lp.leftMargin = (int)(ScreenInfoUtil.screenWidth(getApplicationContext())*0.403f);
			lp.topMargin = (int)(ScreenInfoUtil.screenHeight(getApplicationContext())*0.74f);

			final ImageView imageGuester=new ImageView(getApplicationContext());
			imageGuester.setImageResource(R.drawable.img_gesture);
			imageGuester.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rootLayout.removeView(imageGuester);
					temp_bar.removeView(image);
				}
			});

			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					rootLayout.removeView(imageGuester);
					temp_bar.removeView(image);
				}
			});

			rootLayout.addView(imageGuester,lp);
			temp_bar.addView(image);
		}

		// The background list comes from the layout and is only shown or hidden; every other panel
		// is removed by hideALLBar before it is shown.
		toolBar.setAdjustBgButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toolBar.setAllSelectedFalse();
				toolBar.setBgSelected(true);
				hideALLBar();
				bgBar.setVisibility(View.VISIBLE);
				clickLog.put("homeClickEvent", "bg");
			}
		});

		// Cycles the border style. For example, gradientBorder has ordinal 4, which equals
		// values().length - 1, so the next tap goes back to noneBorder.
		toolBar.setAdjustStyleButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickLog.put("homeClickEvent", "style");
				try{

					int index=styleMode.ordinal();
					if(index<StyleMode.values().length-1){
						styleMode = StyleMode.values()[index+1];
					}else{
						styleMode = StyleMode.noneBorder;
					}
					clickStyle();

				} catch (Exception e){
					e.printStackTrace();
				}
			}
		});

		// Opens the sticker picker. The chosen stickers come back through StickerSwap in
		// onActivityResult rather than through the result intent.
		toolBar.setAdjustStickerButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {

					}
				},200);
				clickLog.put("homeClickEvent", "sticker");
				toolBar.setTipsVisible(View.INVISIBLE);

				Intent intent = new Intent(TemplateSquareActivity.this, StickerActivity.class);
				intent.putExtra("remove",true);
				startActivityForResult(intent, STICKER_RESULT);
			}
		});
		
		toolBar.setAdjustSnapButtonCliclListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickLog.put("homeClickEvent", "snap");
				clickSnap(null);
			}
		});
		
		toolBar.setAdjustTextButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickLog.put("homeClickEvent", "text");
				clickWatermark();
			}
		});

		toolBar.setAdjustFilterButtonClickListener(new BtnOverlayClickListener());
		
		toolBar.setAdjustMatchButtonCliclListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sizeView.changeDisplayType();
			}
		});

		// Removes the separate overlay image view, if there is one, before the corner mark panel
		// is shown.
		toolBar.setAdjustCornerButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toolBar.setAllSelectedFalse();
				toolBar.setCornerSelected(true);
				clickLog.put("homeClickEvent", "cornerMark");
				if (imageView!= null) {
					sizeView.removeView(imageView);
					imageView.setImageBitmap(null);
					imageView = null;
				}
				clickCornerMark(); //角标
			}
		});
		
		// The crop result is handled in onActivityResult, which reloads the original from
		// cacheOriFileName and applies the current filter again.
		toolBar.setAdjustCropButtonCliclListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickLog.put("homeClickEvent", "crop");
				Intent intent = new Intent(TemplateSquareActivity.this,CropActivity.class);
				startActivityForResult(intent, CROP_RESULT);
			}
		});
		
		toolBar.setAdjustFlipButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toolBar.setAllSelectedFalse();
				toolBar.setMirrorSelected(true);
				clickFlip();
				clickLog.put("homeClickEvent", "flip");
			}
		});

		// When the picture snaps to the centre, the mask is shown for 500 ms as feedback.
		sizeView.setOnCenterListener(new PicViewTouch.OnCenterListener() {
			@Override
			public void centerListener() {
				if(sizeView!=null){
					sizeView.showMaskView();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							sizeView.hideMaskView();
						}
					},500);
				}
			}
		});

		// A double tap on a snap caption reopens the caption editor with that text selected.
		sizeView.setSnapListener(new DragSnapView.SnapListener() {
			@Override
			public void removeSnap() {
				
			}
			
			@Override
			public void doubleClick(TextView textView) {
				clickSnap(textView);
			}
		});
		
		// The side of the square preview in dp. Small screens use screen height minus 200, a 533 dp
		// screen uses 310, and other screens use screen height minus 275.
		int squareSideDp;
		if(SysConfig.isMinScreen()){
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)temp_bar.getLayoutParams();
			lp.height = ScreenInfoUtil.dip2px(this,40);
			temp_bar.setLayoutParams(lp);
			squareSideDp = ScreenInfoUtil.screenHeightDp(this)-200;
		}else if(ScreenInfoUtil.screenHeightDp(this)==533){
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)temp_bar.getLayoutParams();
			lp.height = ScreenInfoUtil.dip2px(this,50);
			temp_bar.setLayoutParams(lp);
			squareSideDp = 310;
		}else{
			squareSideDp = ScreenInfoUtil.screenHeightDp(this)-275;
		}
		// The top margin is a 45 dp header plus 50 dp on screens narrower than 500 dp, or 90 dp on
		// wider ones; a 360 dp wide screen therefore gets 95 dp.
		int headHeight=ScreenInfoUtil.dip2px(this, 45);
		int topDiv;
		if(ScreenInfoUtil.screenWidthDp(this)<500){
			topDiv=ScreenInfoUtil.dip2px(this, 50);
		}else{
			topDiv=ScreenInfoUtil.dip2px(this, 90);
		}
		headHeight=topDiv+headHeight;

		// The square never exceeds the screen width. For example, a 640x360 dp screen gives a side
		// of 365, so the square is the full 360 dp width.
		if(squareSideDp>ScreenInfoUtil.screenWidthDp(this)){
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ScreenInfoUtil.screenWidth(this),
					ScreenInfoUtil.screenWidth(this));
			lp.topMargin = headHeight;
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			sizeView.setLayoutParams(lp);
		}else{
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ScreenInfoUtil.dip2px(this, squareSideDp),
					ScreenInfoUtil.dip2px(this, squareSideDp));
			lp.topMargin = headHeight;
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			sizeView.setLayoutParams(lp);
		}

		// Screens exactly 533 dp high always get a 310 dp square, which replaces the layout params
		// set just above.
		if(ScreenInfoUtil.screenHeightDp(this)==533){
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ScreenInfoUtil.dip2px(this,310),
					ScreenInfoUtil.dip2px(this,310)
			);
			lp.topMargin = headHeight;
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			sizeView.setLayoutParams(lp);
		}

		bgBar = (BgListViewBar) findViewById(R.id.bg_list_view_bar);
		bgBar.setBgResourcesManager(BgImageManager.getSingletManager(this));
		// Applies the chosen background. Blur and mosaic apply their current strength on the first
		// tap and open the strength bar on a repeat tap. Double blur applies directly, the colour
		// entry opens the colour picker, and anything else is treated as a pattern or image
		// resource.
		bgBar.setSelectedListener(new BgListViewBar.SelectedListener() {

			@Override
			public void onSelected(WBRes res,int position) {
				int old = selectedBg;
				bgClickLog.put("squarebg", res.getName());
				selectedBg = position;
				bgRes = (BgImageRes) res;
				if (bgRes.getName().equals(
						getResources().getString(R.string.blur))
						|| bgRes.getName().equals(getResources().getString(R.string.mosaic))) {
					selectedColor = -1;
					if (selectedBg == old) {
						clickAdjust(bgRes.getName());
					} else if(bgRes.getName().equals(getResources().getString(R.string.blur))) {
						mosaicProgress = 1;
						setBlurBackground(blurProgress / 100.0f);
					}else if(bgRes.getName().equals(getResources().getString(R.string.mosaic))) {
						
						// Mosaic is built from a 200 x 200 centre crop of the working image and
						// starts at offset 28, which also becomes the committed value.
						Bitmap mBgBmp = BitmapIoCache.getBitmapFromRGB(cacheFileName);
						
						mBgBmp =BitmapCrop.cropCenterScaleBitmap(mBgBmp, 200, 200);
						sizeView.setMosaicBg(mBgBmp);
						mosaicProgress = 28;
						oldMProgress = mosaicProgress;
					}
				} else if (bgRes.getName().equals(getResources().getString(R.string.dblur))) {
					mosaicProgress = 1;
					selectedColor = -1;
					doubleBlurBackground(blurCount);
				} else if (bgRes.getName().equals(BgMode.Color.getName())) {
					mosaicProgress = 1;
					clickColor(0);
				} else {
					selectedColor = -1;
					mosaicProgress = 1;
					// Choosing a pattern sets the icon of the blur entry (index 2) back to the
					// Blur_0 picture and resets blurMode to match.
					BgImageRes blurRes = (BgImageRes) BgImageManager
							.getSingletManager(getApplicationContext())
							.getRes(2);
					if (!blurRes.getIconFileName().equals(
							BlurMode.Blur_0.getPath())) {
						blurRes.setIconFileName(BlurMode.Blur_0.getPath());
						blurMode = BlurMode.Blur_0;
					}
					setBgFromRes(bgRes);

				}
			}
		});

		// Back asks for confirmation through the exit dialog instead of closing the screen at
		// once.
		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialogCancel();

					}
				});

		btnShare = findViewById(R.id.btn_share);

		// Sharing starts the render first and then sends the three analytics maps collected during
		// editing.
		btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callSizeShareImage();
				FlurryAgent.logEvent("TemplateSquareActivity", clickLog);
				FlurryAgent.logEvent("TemplateSquareActivityBG", bgClickLog);
				FlurryAgent.logEvent("TemplateSquareActivityFilter", filterLog);
			}
		});

		appLogoTxt = (TextView) findViewById(R.id.app_logo_txt);
		appLogoTxt.setTypeface(SquareQuickApplication.TextFont);
		appLogoTxt.setVisibility(View.VISIBLE);
		appLogoTxt.setText(R.string.applog);
		
		sizeView.setActivity(this);
		// Ripple backgrounds are applied only above API level 21.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
			findViewById(R.id.btn_back).setBackgroundResource(com.asherjunk.cutoutlayout.R.drawable.ripple_bg);
			findViewById(R.id.btn_share).setBackgroundResource(com.asherjunk.cutoutlayout.R.drawable.ripple_bg);
		}
	}
	
	/**
	 * Builds the flip panel only if none is open, so a second tap while it is open does nothing.
	 * The panel is added invisible and revealed 10 ms later, once layout has given it a height for
	 * the slide-up animation.
	 */
	private void clickFlip() {
		if(filpLayout == null) {
			hideALLBar();
			filpLayout = new FilpLayout(this);
			filpLayout.setVisibility(View.INVISIBLE);
			toolLayout.addView(filpLayout);
			
			handler.postDelayed(new Runnable() {
				public void run() {
					filpLayout.setVisibility(View.VISIBLE);
					TranslateAnimation translateAnimation =new TranslateAnimation(0, 0, filpLayout.getHeight(), 0);
	                translateAnimation.setDuration(300);
	                filpLayout.startAnimation(translateAnimation);
				}
			}, 10);
			// Each button acts on sizeView at once and toggles its own selected state, so two taps
			// on flip return the picture to how it was.
			filpLayout.setFlipOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sizeView.flipVer();
					filpLayout.setFlipSelected(!filpLayout.getFlipSelected());
				}
			});
			filpLayout.setMirrorOnClcikListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sizeView.flipHor();
					filpLayout.setMirrorSelected(!filpLayout.getMirrorSelected());
				}
			});
			filpLayout.setRotateOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sizeView.setRotate();
				}
			});
		}
	}

	/****
	 * 点击样式
	 */
	private void clickStyle() {

		// Every case reads a fresh copy of the working image from the cache, so borders never
		// stack on earlier borders. The previous srcBitmap is recycled and the styled bitmap
		// becomes the new srcBitmap.
		switch (styleMode) {
		case noneBorder:
			Bitmap cBmp1 = BitmapIoCache.getBitmapFromRGB(cacheFileName);
			if(rotate==180){
				cBmp1=getMirror(cBmp1);
			}
			sizeView.setImageBitmap(cBmp1);
			if (srcBitmap != null && !srcBitmap.isRecycled()) {
				srcBitmap.recycle();
			}
			srcBitmap = cBmp1;
			toolBar.setStyleIcon(R.drawable.img_yangshi);
			break;
		case shadowBorder:
			Bitmap cBmp2 = BitmapIoCache.getBitmapFromRGB(cacheFileName);
			if(rotate==180){
				cBmp2=getMirror(cBmp2);
			}
			// The bordered styles hand the plain image to sizeView and keep the bitmap it returns
			// as srcBitmap.
			Bitmap newBmp2 = sizeView.getShadowBitmap(cBmp2);
			if (srcBitmap != null && !srcBitmap.isRecycled()) {
				srcBitmap.recycle();
			}
			srcBitmap = newBmp2;
			toolBar.setStyleIcon(R.drawable.img_yangshi01);
			break;
		case blackBorder:
			Bitmap cBmp3 = BitmapIoCache.getBitmapFromRGB(cacheFileName);
			if(rotate==180){
				cBmp3=getMirror(cBmp3);
			}
			Bitmap newBmp3 = sizeView.setBorder(cBmp3, Color.BLACK);
			if (srcBitmap != null && !srcBitmap.isRecycled()) {
				srcBitmap.recycle();
			}
			srcBitmap = newBmp3;
			toolBar.setStyleIcon(R.drawable.img_yangshi02);
			break;
		case whiteBorder:
			Bitmap cBmp4 = BitmapIoCache.getBitmapFromRGB(cacheFileName);
			if(rotate==180){
				cBmp4=getMirror(cBmp4);
			}
			Bitmap newBmp4 = sizeView.setBorder(cBmp4, Color.WHITE);
			if (srcBitmap != null && !srcBitmap.isRecycled()) {
				srcBitmap.recycle();
			}
			srcBitmap = newBmp4;
			toolBar.setStyleIcon(R.drawable.img_yangshi03);

			break;
		case gradientBorder:
			Bitmap cBmp5 = BitmapIoCache.getBitmapFromRGB(cacheFileName);
			if(rotate==180){
				cBmp5=getMirror(cBmp5);
			}
			// The gradient border uses four fixed colour stops.
			Bitmap newBmp5 = sizeView.setGradientBorder(cBmp5,new int[]{Color.parseColor("#f93522"),Color.parseColor("#f7f03e"),Color.parseColor("#43ef78"),Color.parseColor("#3288f9")});
			if (srcBitmap != null && !srcBitmap.isRecycled()) {
				srcBitmap.recycle();
			}
			srcBitmap = newBmp5;
			toolBar.setStyleIcon(R.drawable.img_yangshi04);

			break;
		}
	}

	/**
	 * Opens the corner mark shape list once and adds a mark straight away. selectedBg is set to 1,
	 * so a first tap on position 1 counts as a repeat tap and opens the colour picker, while
	 * position 0 deletes the mark and any other position adds it with the resource's colour and
	 * shape.
	 */
	private void clickCornerMark() {
		if (cornerMarkShapeBar == null) {
			hideALLBar();
			sizeView.addCornerMark();
			selectedBg = 1;
			cornerMarkShapeBar = new CornerMarkShapeBar(TemplateSquareActivity.this);
			CornerMarkShapeManager manager = CornerMarkShapeManager
					.getSingletManager(TemplateSquareActivity.this);
			// Preselects the list entry that matches the shape sizeView currently uses.
			cornerMarkShapeBar.iniSelectpos(manager.getResIndex(
					sizeView.getCornerMarkRes()));
			cornerMarkShapeBar.setVisibility(View.INVISIBLE);
			FrameLayout.LayoutParams lp =new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			lp.gravity=Gravity.TOP;	
			toolLayout.addView(cornerMarkShapeBar, lp);
			
			// This local Handler, created on the main thread, hides the field of the same name;
			// the delay lets the bar be measured before it slides in.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					if (cornerMarkShapeBar != null) {
						cornerMarkShapeBar.setVisibility(View.VISIBLE);
		                TranslateAnimation translateAnimation =new TranslateAnimation(0, 0, cornerMarkShapeBar.getHeight(), 0);
		                translateAnimation.setDuration(300);
		                cornerMarkShapeBar.startAnimation(translateAnimation);
					}	
				}
			}, 10);
			
			cornerMarkShapeBar.setSelectedListener(new BgListViewBar.SelectedListener() {
						
				@Override
				public void onSelected(WBRes res,int position) {
					int old=selectedBg;
					
					selectedBg = position;
					wRes = (CornerMarkRes)res;
					
					if (position == 0) {
						sizeView.delCornerMark();
					} else if (selectedBg == old) {
						clickColor(1);
					} else {
						sizeView.addCornerMark();
						sizeView.setCornerMarkColor(Color.parseColor(wRes.getColor()));
						sizeView.setCornerMarkShape(wRes);
					} 
				}
			});
		}
	}
	
	/**
	 * Shows the strength slider for blur or mosaic in place of temp_bar and toolLayout, and hides
	 * Back and Share until it closes. It does nothing while a slider is already open. The slider
	 * starts from the last committed value for that type.
	 */
	private void clickAdjust(final String type) {
		if (adjustBarLayout == null) {

			adjustBarLayout = new AdjustBarLayout(TemplateSquareActivity.this);
			adjustBarLayout.setVisibility(View.INVISIBLE);
			square_tool_bar.removeView(temp_bar);
			square_tool_bar.removeView(toolLayout);
			square_tool_bar.addView(adjustBarLayout);
			
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					if (adjustBarLayout != null) {
						adjustBarLayout.setVisibility(View.VISIBLE);
						adjustBarLayout.clearAnimation();
		                TranslateAnimation translateAnimation =new TranslateAnimation(0, 0, adjustBarLayout.getHeight(), 0);
		                translateAnimation.setDuration(300);
		                adjustBarLayout.startAnimation(translateAnimation);
					}
				}
			}, 10);

			findViewById(R.id.btn_back).setVisibility(View.INVISIBLE);
			findViewById(R.id.btn_share).setVisibility(View.INVISIBLE);

			if (type.equals(getResources().getString(R.string.blur))) {
				appLogoTxt.setText("Blur");
				adjustBarLayout.setAdjust_seek_barProgress(oldProgress);
				adjustBarLayout.initTextProgress(oldProgress);
			} else if (type.equals(getResources().getString(R.string.mosaic))) {
				appLogoTxt.setText("Mosaic");
				adjustBarLayout.setAdjust_seek_barProgress(oldMProgress);
				adjustBarLayout.initTextProgress(oldMProgress);
			}
			
			// Cancel restores the tool rows and returns the chosen effect to its committed state:
			// blur to oldProgress, mosaic to oldMProgress, and double blur to a count of 2.
			adjustBarLayout.setBtn_adjust_cancel(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					appLogoTxt.setText(R.string.applog);
					findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
					square_tool_bar.removeView(adjustBarLayout);
					adjustBarLayout = null;
					if(type.equals(getResources().getString(R.string.mosaic))){
						mosaicProgress=oldMProgress;
					}
					lightProgress = 20;
					square_tool_bar.addView(temp_bar);
					square_tool_bar.addView(toolLayout);
					if (type.equals(getResources().getString(R.string.blur))) {
						blurProgress = oldProgress;
						setBlurBackground(oldProgress / 100.0f);
					} else if (type.equals(getResources().getString(R.string.mosaic))) {
						sizeView.setMosaicOffset(mosaicProgress);
					} else if(type.equals(getResources().getString(R.string.dblur))) {
						blurCount=2;
						doubleBlurBackground(blurCount);
					}
				}
			});

			// Enter keeps what the slider shows and records blur or mosaic strength as the new
			// committed value.
			adjustBarLayout.setBtn_adjust_enter(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					appLogoTxt.setText(R.string.applog);
					findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
					if (type.equals(getResources().getString(R.string.blur))) {
						oldProgress = blurProgress;
					} else if (type.equals(getResources().getString(R.string.mosaic))) {
						oldMProgress = mosaicProgress;
					}

					square_tool_bar.removeView(adjustBarLayout);
					adjustBarLayout = null;
					square_tool_bar.addView(temp_bar);
					square_tool_bar.addView(toolLayout);
				}
			});

			// Blur is rebuilt only when the finger lifts, because each rebuild crops and blurs a
			// bitmap. Mosaic and double blur update on every change.
			adjustBarLayout.setAdjust_seek_bar(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if (type.equals(getResources().getString(R.string.blur))) {
						setBlurBackground(blurProgress / 100.0f);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					adjustBarLayout.initTextProgress(progress);
					if (type.equals(getResources().getString(R.string.blur))) {
						blurProgress = progress;
					} else if (type.equals(getResources().getString(R.string.mosaic))) {
						// An offset of 0 is ignored, so the mosaic keeps its last value of at
						// least 1.
						if (progress >= 1) {
							mosaicProgress = progress;
							sizeView.setMosaicOffset(progress);
						}
					} else if (type.equals(getResources().getString(R.string.dblur))) {
						// Maps the slider to a count in bands of 20: for example 15 gives 2, 45
						// gives 4 and 100 gives 6.
						if(progress<=20){
							blurCount=2;
							blurcountProgress=20;
						}else if(progress>20&&progress<=40){
							blurCount=3;
							blurcountProgress=100;
						}else if(progress>40&&progress<=60){
							blurCount=4;
							blurcountProgress=100;
						}else if(progress>60&&progress<=80){
							blurCount=5;
							blurcountProgress=100;
						}else if(progress>80&&progress<=100){
							blurCount=6;
							blurcountProgress=100;
						}
						doubleBlurBackground(blurCount);
					}
				}
			});

		}

	}
	/**
	 * Opens the colour picker for a background (type 0) or for the corner mark (type 1), replacing
	 * the tool rows. Each pick previews at once, Enter keeps the preview, and Cancel restores the
	 * earlier background or the resource colour.
	 */
	private void clickColor(final int type){

		if(type==0) {
			if(lastBimap != null && lastBimap.isRecycled()) {
				lastBimap.recycle();
				lastBimap = null;
			}
			// Keeps the background shown now so that Cancel on the picker can put it back.
			lastBimap = sizeView.getBgBitmap();
		}
		if(colorSelectorLayout == null){
			colorSelectorLayout = new ColorSelectorLayout(this);
			colorSelectorLayout.setSelected(selectedColor);
			colorSelectorLayout.setVisibility(View.INVISIBLE);
			square_tool_bar.removeView(temp_bar);
			square_tool_bar.removeView(toolLayout);

			FrameLayout.LayoutParams lp =new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			lp.gravity=Gravity.BOTTOM;
			square_tool_bar.addView(colorSelectorLayout, lp);

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					if (colorSelectorLayout != null) {
						colorSelectorLayout.setVisibility(View.VISIBLE);
						colorSelectorLayout.clearAnimation();
						TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,colorSelectorLayout.getHeight(), 0);
						translateAnimation.setDuration(300);
						colorSelectorLayout.startAnimation(translateAnimation);
					}
				}
			}, 10);

			colorSelectorLayout.setBtn_color_cancle(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					square_tool_bar.removeView(colorSelectorLayout);
					colorSelectorLayout.dispose();
					colorSelectorLayout = null;
					square_tool_bar.addView(temp_bar);
					square_tool_bar.addView(toolLayout);

					switch (type){
						case 0:
							if(lastBimap != null && !lastBimap.isRecycled())sizeView.setBgImageBitmap(lastBimap);
							break;
						case 1:
							// Position 0 in the corner list means the mark was removed, so no
							// colour is applied to it.
							if(selectedBg!=0){
								sizeView.setCornerMarkColor(Color.parseColor(wRes.getColor()));
							}
							break;
						default:break;
					}
				}
			});

			colorSelectorLayout.setBgFromColor(new ColorSelectorAdapter.ColorSelectedItemClickListener() {
				@Override
				public void onItemClick(View item, int position) {
					selectedColor=position;
					BgColorImageRes res = (BgColorImageRes) item.getTag();
					switch (type){
						case 0:
							sizeView.setBgImageBitmap(res.getLocalImageBitmap());
							break;
						case 1:
							if(selectedBg!=0){
								sizeView.setCornerMarkColor(res.getColor());
							}
							break;
						default:break;
					}
				}
			});

			colorSelectorLayout.setBtn_color_enter(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					square_tool_bar.removeView(colorSelectorLayout);
					colorSelectorLayout.dispose();
					colorSelectorLayout = null;
					square_tool_bar.addView(temp_bar);
					square_tool_bar.addView(toolLayout);
				}
			});
		}
	}

		
		
	/**
	 * Drops a pending first-background message so the initial blur is not built while the screen
	 * is paused; COMPLETE messages stay queued.
	 */
	protected void onPause() {
		super.onPause();
		handler.removeMessages(FIRST_COMPLETE);
	}

	/**
	 * Created on the main thread, so these messages run on the UI thread even when they are sent
	 * from decoding or filter threads.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case COMPLETE:
				// After a filter, the blur background is rebuilt from the new working image only
				// if blur is the chosen background or no background has been picked yet.
				if (bgRes != null) {
					if(getResources().getString(R.string.blur).equals(bgRes.getName()))
					setBlurBackground(blurProgress / 100.0f);
				} else {
					setBlurBackground(blurProgress / 100.0f);
				}
				
				if(sizeView.getPicTouchVisible()==View.INVISIBLE){
					sizeView.setPicTouchVisible(View.VISIBLE);
				}
				break;

			case FIRST_COMPLETE:
				iniBg();
			}
		};
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent it) {
		super.onActivityResult(requestCode, resultCode, it);
		Map<String, String> stickerLog = new HashMap<String, String>();
		// After a crop, the picture is hidden, the new original is read from the cache, and the
		// current filter type is applied again through the centring variant.
		if (it != null && requestCode == CROP_RESULT) {
			sizeView.setPicTouchVisible(View.INVISIBLE);
			filterOri = BitmapIoCache.getBitmapFromRGB(cacheOriFileName);
			setFilterUnderCrop(GPUFilterFactory.createFilterForType(this, filterType));
		} else if (it != null && requestCode == STICKER_RESULT) {
			// Adds every sticker handed back through StickerSwap, records it in the history, then
			// clears the list so the same stickers are not added twice.
			List<StickerImageRes> list = StickerSwap.StickerList;
			if(list != null){
				for (StickerImageRes res : list) {
					addSticker(res);
					StickerHistory.getInstance(getApplicationContext()).addSticker(res);
				}
				StickerSwap.StickerList = null;
			}
			stickerLog.put("mode", it.getStringExtra("StickerMode"));
			FlurryAgent.logEvent("StickerMode", stickerLog);
		} 
		
	}


	/**
	 * Builds the default background: blur at the current strength, 50 by default, giving radius
	 * 27.
	 */
	private void iniBg() {

		setBlurBackground(blurProgress / 100.0f);
	}

	/**
	 * Removes and disposes each panel built in code inside toolLayout. The background list is only
	 * hidden because it belongs to the layout and is reused.
	 */
	private void hideALLBar() {
		
		bgBar.setVisibility(View.INVISIBLE);
		if (leakListViewBar != null) {
			toolLayout.removeView(leakListViewBar);
			leakListViewBar.dispose();
			leakListViewBar = null;
		}
		
		if (cornerMarkShapeBar != null) {
			toolLayout.removeView(cornerMarkShapeBar);
			cornerMarkShapeBar.dispose();
			cornerMarkShapeBar = null;
		}
		if (filterBarView != null) {
			toolLayout.removeView(filterBarView);
			filterBarView.dispose();
			filterBarView = null;
		}

		if (filpLayout != null) {
			toolLayout.removeView(filpLayout);
			filpLayout = null;
		}
	}

	/**
	 * Closes the colour picker or adjust bar without applying that panel's Cancel logic for
	 * colours, then returns temp_bar and toolLayout to square_tool_bar.
	 */
	public void hideAllToolBar() {
		if (colorSelectorLayout != null) {
			square_tool_bar.removeView(colorSelectorLayout);
			colorSelectorLayout.dispose();
			colorSelectorLayout = null;
			square_tool_bar.addView(temp_bar);
			square_tool_bar.addView(toolLayout);
		}
		if (adjustBarLayout != null) {
			square_tool_bar.removeView(adjustBarLayout);
			adjustBarLayout = null;
			square_tool_bar.addView(temp_bar);
			square_tool_bar.addView(toolLayout);
			// Closing the adjust bar this way also reverts blur to the last committed strength,
			// when blur is the chosen background.
			blurProgress = oldProgress;
			if (bgRes == null || getResources().getString(R.string.blur).equals(bgRes.getName()))
				setBlurBackground(oldProgress / 100.0f);
			appLogoTxt.setText(R.string.applog);
			findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The first resume decodes the URI at the configured quality behind a progress dialog.
		// Later resumes reload srcBitmap from the working cache if it was recycled.
		if (!isCropedImage && imageUri != null) {

			showProcessDialog();

			int cfg_img_quailty = SysConfig.getImageQuality();
			AsyncBitmapCropExecute.asyncBitmapCrop(this, imageUri,
					cfg_img_quailty, new OnBitmapCropListener() {

						@Override
						public void onBitmapCropFinish(Bitmap bmp) {

							onCropFinish(bmp);

						}
					});

		} else {
			if( srcBitmap == null || srcBitmap.isRecycled()){
				srcBitmap = BitmapIoCache.getBitmapFromRGB(cacheFileName);
			}
		}

		// Returning from the share screen undoes the brush preview that callSizeShareImage
		// released before rendering.
		if (isShareed) {
			
			if (sizeView.isBrush()) {
				sizeView.undoPreview();
			}
			isShareed = false;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// Back first closes an open adjust or colour bar and shows the background list again.
			// Otherwise an open text editor may consume it, and if not, the exit dialog is shown.
			if (adjustBarLayout != null || colorSelectorLayout != null) {
				hideALLBar();
				hideAllToolBar();
				bgBar.setVisibility(View.VISIBLE);
			} else {
				if (instaTextView != null) {
					if (!instaTextView.backKey()) {
						dialogCancel();
					} else {
						instaTextView = null;
					}
				} else {
					dialogCancel();
				}
			}
		}
		return false;
	}


	/**
	 * Releases the bitmaps, views and ad owned here and removes both cache entries, so a new
	 * session never sees this session's images.
	 */
	@Override
	protected void onDestroy() {

		if (srcBitmap != null && !srcBitmap.isRecycled()) {
			srcBitmap.recycle();
		}
		if (bgBitmap != null && !bgBitmap.isRecycled()) {
			bgBitmap.recycle();
		}
		if (bgBar != null) {
			bgBar.dispose();
		}
		if (sizeView != null) {
			sizeView.dispose();
		}
		
		if (filterBarView != null) {
			toolLayout.removeView(filterBarView);
			filterBarView.dispose();
			filterBarView = null;
		}

		if (leakListViewBar != null) {
			toolLayout.removeView(leakListViewBar);
			leakListViewBar.dispose();
		}

		if (cornerMarkShapeBar != null) {
			toolLayout.removeView(cornerMarkShapeBar);
			cornerMarkShapeBar.dispose();
		}
		
		if (adView != null) {
			adView.destroy();
		}
        if(instaTextView != null) {
            instaTextView.dispose();
        }

		if(lastBimap != null && lastBimap.isRecycled()) {
			lastBimap.recycle();
			lastBimap = null;
		}

		BitmapIoCache.remove(cacheFileName);
		BitmapIoCache.remove(cacheOriFileName);
		super.onDestroy();
	}

	/**
	 * Shows the decoded picture at once, while a background thread stores it under both cache
	 * keys, then posts FIRST_COMPLETE to build the blurred background and closes the progress
	 * dialog.
	 */
	private void onCropFinish(final Bitmap bmp) {
		if (srcBitmap != null && !srcBitmap.isRecycled()) {
			srcBitmap.recycle();
			srcBitmap = null;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				BitmapIoCache.putRGB(cacheFileName, bmp);
				BitmapIoCache.putRGB(cacheOriFileName, bmp);
				handler.sendEmptyMessage(FIRST_COMPLETE);
				dismissProcessDialog();
			}
		}).start();
		srcBitmap = bmp;
		sizeView.setImageCenterBitmap(bmp);
		
		isCropedImage = true;

		// The gradient background takes its two colours from near opposite corners of a reduced
		// copy, at (1,1) and (width-2,height-2); in a 16 x 12 copy those are (1,1) and (14,10).
		Bitmap src =BitmapUtil.sampeMinZoomFromBitmap(srcBitmap, 16);
		if (src != null && !src.isRecycled()) {
			BgImageManager manager = BgImageManager.getSingletManager(SquareQuickApplication.context);
			BgGradImageRes bgGradImageRes = (BgGradImageRes) manager
					.getRes(getResources().getString(R.string.gradient));
			bgGradImageRes.setColor1(src.getPixel(1, 1));
			bgGradImageRes.setColor2(src.getPixel(src.getWidth() - 2,
					src.getHeight() - 2));
		}
	}

	/**
	 * The old background is detached from the view before it is recycled, so the view never draws
	 * a recycled bitmap. Resources whose name starts with "P" are tiled to the view's size; others
	 * are used as they are.
	 */
	public void setBgFromRes(BgImageRes bgRes) {
		if (bgBitmap != null && !bgBitmap.isRecycled()) {
			sizeView.setBgImageBitmap(null);
			bgBitmap.recycle();
			bgBitmap = null;
		}
		try {

			if ("P".equals(String.valueOf(bgRes.getName().charAt(0)))) {
				bgBitmap = BitmapUtil.createRepeater(sizeView.getWidth(),
						sizeView.getHeight(), bgRes.getLocalImageBitmap(), true);
			} else {
				bgBitmap = bgRes.getLocalImageBitmap();
			}
			
			sizeView.setBgImageBitmap(bgBitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ratio runs from 0 to 1. The blur works on a 200 x 200 centre crop of the working image, or
	 * of srcBitmap when the cache has no entry. The radius is 55 * ratio, so 0.5 gives 27, and 0
	 * leaves the crop unblurred.
	 */
	private void setBlurBackground(float ratio) {

		if (bgBitmap != null && !bgBitmap.isRecycled()) {
			bgBitmap.recycle();
		}

		bgBitmap = BitmapIoCache.getBitmapFromRGB(cacheFileName);
		Bitmap blurBitmap = null;
		if (bgBitmap == null || bgBitmap.isRecycled()) {
			try {
				blurBitmap = BitmapCrop.cropCenterScaleBitmap(srcBitmap, 200, 200);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			// Each crop is tried a second time when the first attempt fails or gives no usable
			// bitmap.
			if (blurBitmap == null || blurBitmap.isRecycled()) {
				try {
					blurBitmap = BitmapCrop.cropCenterScaleBitmap(srcBitmap, 200, 200);
				} catch (Exception e) {

				}
			}
		} else {
			try {
				blurBitmap = BitmapCrop.cropCenterScaleBitmap(bgBitmap, 200, 200);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			if (blurBitmap == null || blurBitmap.isRecycled()) {
				try {
					blurBitmap = BitmapCrop.cropCenterScaleBitmap(bgBitmap, 200, 200);
				} catch (Exception e) {

				}
			}
		}

		if (ratio != 0 && blurBitmap != null) {
			int radius = (int) (55 * ratio);
			try {
				blurBitmap = FastBlurFilter.blur(blurBitmap, radius, true);
			} catch (OutOfMemoryError e) {
				// If blurring runs out of memory, the crop is only scaled down to half its width,
				// so the background shows unblurred at a lower resolution.
				try {
					blurBitmap = BitmapUtil.sampeMinZoomFromBitmap(blurBitmap, blurBitmap.getWidth() / 2);
				} catch (OutOfMemoryError e1) {
					try {
						blurBitmap = BitmapUtil.sampeMinZoomFromBitmap(blurBitmap, blurBitmap.getWidth() / 2);
					} catch (OutOfMemoryError e2) {
						e2.printStackTrace();
					}
				}
			}
		}
		// The cache copy read above is recycled and the blurred crop becomes bgBitmap, which the
		// next call recycles in turn.
		if (blurBitmap != null && !blurBitmap.isRecycled()) {
			sizeView.setBgImageBitmap(blurBitmap);
			if (bgBitmap != null && !bgBitmap.isRecycled()) {
				bgBitmap.recycle();
			}
			bgBitmap = blurBitmap;
		}
	}

	/**
	 * Builds a framed blur: a 400 x 400 centre crop is blurred with a fixed radius of (int)(55 *
	 * 0.3) = 16. The blurred image is then drawn over a copy of itself at 90 % size, offset by 5
	 * %; for 400 px that is a 360 px inner image at 20 px on both axes. Finally sizeView is told
	 * to scale by 0.9.
	 */
	public void doubleBlurBackground(int times) {
		
		if (bgBitmap != null && !bgBitmap.isRecycled()) {
			bgBitmap.recycle();
		}
		bgBitmap = BitmapIoCache.getBitmapFromRGB(cacheFileName);
		if (bgBitmap != null && !bgBitmap.isRecycled()) {
			
			Bitmap blurBitmap = null;
			try {
				blurBitmap = BitmapCrop.cropCenterScaleBitmap(bgBitmap, 400, 400);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
			if (blurBitmap == null || blurBitmap.isRecycled()) {
				try {
					blurBitmap = BitmapCrop.cropCenterScaleBitmap(bgBitmap, 400, 400);
				} catch (Exception e) {

				}
			}
			
			float ratio = 0.3f;
			if (ratio != 0 && blurBitmap != null) {
				int radius = (int) (55 * ratio);
				try {
					blurBitmap = FastBlurFilter.blur(blurBitmap, radius, true);
				} catch (Exception e) {
					try {
						blurBitmap = BitmapUtil.sampeMinZoomFromBitmap(blurBitmap, blurBitmap.getWidth() / 2);
					} catch (Exception e1) {
						try {
							blurBitmap = BitmapUtil.sampeMinZoomFromBitmap(blurBitmap, blurBitmap.getWidth() / 2);
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				}
			}
			
			if (blurBitmap != null && !blurBitmap.isRecycled()) {
				
				// A mutable copy is needed because the Canvas draws into it while the original is
				// the source of the drawing.
				Bitmap newBlurBitmap = blurBitmap.copy(Config.ARGB_8888, true);
			    Canvas canvas = new Canvas(newBlurBitmap);   
			    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
				Paint paint = new Paint();   
		        paint.setAntiAlias(true);
		        Matrix matrix =new Matrix();
		        matrix.postScale(0.9f, 0.9f);
		        matrix.postTranslate(blurBitmap.getWidth()*0.05f, blurBitmap.getWidth()*0.05f);
		        canvas.drawBitmap(blurBitmap, matrix, paint); 
				blurBitmap.recycle();
				sizeView.setBgImageBitmap(newBlurBitmap);
				if (bgBitmap != null && !bgBitmap.isRecycled()) {
					bgBitmap.recycle();
				}
				bgBitmap = newBlurBitmap;
				sizeView.setScreenScale(0.9f);
			}
		}
		
	}

	/**
	 * Renders the final image and saves it as a JPEG in the pictures folder. Both callbacks
	 * recycle the render and post to the main thread, which either opens the share screen with the
	 * saved URI or shows a save-failure toast.
	 */
	private void toShareFolderImage() {

		
		final Bitmap rBitmap = getResultBitmap();

		if (rBitmap != null) {
			SaveToSD.saveImage(TemplateSquareActivity.this, rBitmap, SaveDIR.PICTURESAPPDIR,
					CompressFormat.JPEG, new SaveDoneListener() {

				@Override
				public void onSavingException(Exception e) {
					if (rBitmap != null && !rBitmap.isRecycled()) {
						rBitmap.recycle();
					}
					
					handler.post(new Runnable() {
						public void run() {

							dismissProcessDialog();
							Toast.makeText(TemplateSquareActivity.this,
									mobi.alriro.lib.rate.R.string.warning_failed_save,
									Toast.LENGTH_SHORT).show();
						}
					});

				}

				@Override
				public void onSaveDone(String filePath, final Uri fileUri) {

					if (rBitmap != null && !rBitmap.isRecycled()) {
						rBitmap.recycle();
					}

					handler.post(new Runnable() {
						public void run() {

							dismissProcessDialog();
							showShareFragment(fileUri, true);
						}
					});

				}
			});
		}
	}

	/**
	 * Releases the brush preview before rendering; onResume undoes it after sharing. Screens wider
	 * than 240 px go through sizeView.callFilterBitmap, and smaller ones save directly.
	 */
	public void callSizeShareImage() {
		showProcessDialog();
		if (sizeView.isBrush()) {
			sizeView.releaseBrushPreview();
		}
		if (ScreenInfoUtil.screenWidth(this) > 240) {
			sizeView.callFilterBitmap();
		} else {
			toShareImage();
		}
	}

	/**
	 * Passes the location as a string extra; the progress dialog is dismissed even when the string
	 * is null or empty.
	 */
	public void showShareFragment(String uri, boolean isPath) {
		if (uri != null && !uri.isEmpty()) {
			Intent intent = new Intent(this, ShareActivity.class);
			intent.putExtra("save_uri", uri);
			intent.putExtra("save_poolen_flag", isPath);
			startActivity(intent);
		}
        dismissProcessDialog();
	}

	/**
	 * Passes the saved image as the intent data, registers this activity with ShareActivity, and
	 * sets isShareed so onResume can restore the brush preview.
	 */
	public void showShareFragment(Uri uri, boolean isPath) {
		if (uri != null) {
			Intent intent = new Intent(this, ShareActivity.class);
			intent.setData(uri);
			intent.putExtra("save_poolen_flag", isPath);
			intent.putExtra("Activity", "square");
			ShareActivity.lastActivity = this;
			startActivity(intent);
			isShareed = true;
		}
        dismissProcessDialog();
	}

	/**
	 * Returns null when there is no usable source picture or when sizeView's render fails; the
	 * output size comes from the configured image quality.
	 */
	public Bitmap getResultBitmap() {
		Bitmap rBitmap = null;
		if (srcBitmap != null && !srcBitmap.isRecycled()) {
			int imgSize = SysConfig.getImageQuality();
			rBitmap = sizeView.getResultBitmap(imgSize);
			if (rBitmap == null || rBitmap.isRecycled()) {
				rBitmap = null;
			}
		}
		return rBitmap;
	}

	public void addSticker(StickerImageRes res) {
		sizeView.addSticker(res.getLocalImageBitmap());
	}

	/**
	 * OK sets result code 3 and closes the screen; Cancel only dismisses the dialog.
	 */
	protected void dialogCancel() {

		final ExitDialog exitDialog = new ExitDialog(this);
		exitDialog.show();
		exitDialog.setExitTitle(R.string.dialog_message,
				SquareQuickApplication.TextFont);

		exitDialog.setBtnOkListener(R.string.dialog_ok,
				SquareQuickApplication.TextFont, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						setResult(3);
						finish();
						exitDialog.dismiss();
					}
				});

		exitDialog.setBtnCancelListener(R.string.dialog_cancel,
				SquareQuickApplication.TextFont, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						exitDialog.dismiss();
					}
				});
	}

	/**
	 * A vertical flip followed by a 180° turn about the centre maps (x, y) to (-x, y), which is a
	 * left-right mirror. The input is recycled when a new bitmap is created, so callers must use
	 * only the returned one.
	 */
	private Bitmap getMirror(Bitmap src) {
		if (src == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(1f, -1f, src.getWidth() / 2, src.getHeight() / 2);

		matrix.postRotate(180, src.getWidth() / 2, src.getHeight() / 2);

		int width = src.getWidth();
		int height = src.getHeight();
		Bitmap bmptmp = Bitmap.createBitmap(src, 0, 0, width, height, matrix,
				true);
		if (src != bmptmp && src != null && !src.isRecycled()) {
			src.recycle();
		}
		return bmptmp;
	}

	

	/**
	 * Mirrors srcBitmap left to right and toggles rotate between 0 and 180 so that later style
	 * rebuilds apply the same mirror.
	 */
	public void setMirrorImg() {
		if (srcBitmap != null) {
			Matrix matrix = new Matrix();
			matrix.postScale(1f, -1f, srcBitmap.getWidth() / 2,
					srcBitmap.getHeight() / 2);
			rotate = rotate + 180;
			if (rotate == 360) {
				rotate = 0;
			}

			matrix.postRotate(180, srcBitmap.getWidth() / 2,
					srcBitmap.getHeight() / 2);

			int width = srcBitmap.getWidth();
			int height = srcBitmap.getHeight();
			Bitmap bmptmp = Bitmap.createBitmap(srcBitmap, 0, 0, width, height,
					matrix, true);
			if (srcBitmap != bmptmp && srcBitmap != null
					&& !srcBitmap.isRecycled()) {
				sizeView.setImageBitmap(null);
				srcBitmap.recycle();
				srcBitmap = null;
			}

			srcBitmap = bmptmp;
			sizeView.setImageBitmap(bmptmp);
		}
	}

	/**
	 * Posts to the main thread to open the text editor overlay on the root layout. The sticker
	 * surface stays hidden while editing, the overlay is removed when editing ends, and onFinish
	 * makes sizeView copy the stickers.
	 */
	public void clickWatermark() {
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				 instaTextView = new InstaTextView(getApplicationContext());
				 instaTextView.setFinishEditTextCall(new InstaTextView.FinishEditTextCall() {
					 @Override
					 public void startEditing() {

					 }

					 @Override
					 public void findshEditing() {
						 rootLayout.removeView(instaTextView);
						 instaTextView = null;
					 }
				 });
				 rootLayout.addView(instaTextView);
				 instaTextView.addText();
				 instaTextView.getShowTextView().setStickerCanvasView(sizeView.getSurfaceView());
				 sizeView.getSurfaceView().setVisibility(View.INVISIBLE);
				 instaTextView.setOnFinishListener(new InstaTextView.OnFinishListener() {
					 @Override
					 public void onFinish() {
						 sizeView.setStickerCopy();
					 }
				 });
			}
		});

	}

    /**
     * Reopens an existing text sticker in the editor; finishing removes the overlay and refreshes
     * that sticker in sizeView.
     */
    public void editTextSticker(final TextDrawer textDrawer){
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                instaTextView = new InstaTextView(getApplicationContext());
                instaTextView.setFinishEditTextCall(new InstaTextView.FinishEditTextCall() {
                    @Override
                    public void startEditing() {

                    }

                    @Override
                    public void findshEditing() {
                        rootLayout.removeView(instaTextView);
                        sizeView.updateWatermarkSticker();
                        instaTextView = null;
                    }
                });
                rootLayout.addView(instaTextView);
                instaTextView.editText(textDrawer);
                instaTextView.getShowTextView().setStickerCanvasView(sizeView.getSurfaceView());
                sizeView.getSurfaceView().setVisibility(View.INVISIBLE);
            }
        });
    }

	/**
	 * Only one caption editor is open at a time. A null textView starts a new caption, otherwise
	 * the given caption is edited. The snap view stays hidden until the editor reports done, a
	 * change or a removal.
	 */
	public void clickSnap(TextView textView){
		if(snapEditView == null) {
			snapEditView = new SnapEditView(TemplateSquareActivity.this);
			snapEditView.setListener(new SnapEditView.SnapEditListener() {
				@Override
				public void doneEdit(CharSequence chars,int alpha) {
					sizeView.addSnapText(chars);
					sizeView.showSnapView();
					sizeView.setSnapAlpha(alpha);
					removeSnapEditView();
				}

				@Override
				public void changeText(int alpha){
					sizeView.showSnapView();
					sizeView.setSnapAlpha(alpha);
					removeSnapEditView();
				}

				@Override
				public void remove() {
					sizeView.showSnapView();
					sizeView.removeSelectSnap();
					removeSnapEditView();
					// An open adjust bar closes as Back closes it. The colour picker can't be open
					// beside it, as both take the place of temp_bar and toolLayout.
					if (adjustBarLayout != null) {
						hideAllToolBar();
					}
				}
			});
			if(textView != null) {
				snapEditView.setSelectText(textView);
			}
			snapEditView.showEditView();
			sizeView.hideSnapView();
			rootLayout.addView(snapEditView);
		}
	}
	/**
	 * Safe to call when no editor is open; it only removes one that exists.
	 */
	public void removeSnapEditView(){
		if(snapEditView != null) {
			rootLayout.removeView(snapEditView);
			snapEditView = null;
		}
	}

	/**
	 * Ads are requested only when the device reports that a WebView can open.
	 */
	public void loadAdView() {
		if (!SysInfoUtil.isWebViewMayNotOpen(this)) {
			loadNativeChart();
		}
	}

	public void toShareImage() {
		toShareFolderImage();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
    }

	/**
	 * Requests a native ad and falls back to the banner loader on error; exceptions thrown by
	 * loadAd are ignored.
	 */
	private void loadNativeChart() {
		nativeAdFacebook = new NativeAd(this, "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID");
		nativeAdFacebook.setAdListener(new AdListener() {

			@Override
			public void onAdClicked(Ad ad) {
			}

			@Override
			public void onAdLoaded(Ad ad) {
				addNativeAd((NativeAd) ad);
			}

			@Override
			public void onError(Ad ad, AdError error) {
				loadAdmobNormalAd();
			}
		});
		try {
			nativeAdFacebook.loadAd();
		} catch (Exception e) {
		}
	}

	/**
	 * Synchronized because ad callbacks may overlap. It returns early when no request is pending;
	 * otherwise it unregisters the pending ad, replaces the content of the ad container with a
	 * banner inflated for the loaded ad, and keeps that ad.
	 */
	public synchronized void addNativeAd(NativeAd nad) {
		if (nativeAdFacebook == null) {
			return;
		}

		if (nativeAdFacebook != null) {
			nativeAdFacebook.unregisterView();
			nativeAdFacebook = null;
		}

		nativeView = (FrameLayout) findViewById(R.id.admob_ad);
		nativeView.removeAllViews();

		nativeAdFacebook = nad;
		facebookNativeView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.facebook_banner,
				null);

		inflateAd(nad, facebookNativeView);
		nativeView.addView(facebookNativeView);
	}

	/**
	 * Fills the banner's title, body, call-to-action text and icon from the ad, then registers the
	 * whole banner view for clicks.
	 */
	public void inflateAd(NativeAd nativeAd, View adView) {
		ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.nativeAdIcon);
		TextView nativeAdTitle = (TextView) adView.findViewById(R.id.nativeAdTitle);
		TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
		ImageView nativeAdCallToAction = (ImageView) adView
				.findViewById(R.id.nativeAdCallToAction);
		TextView nativeAdCallToActionString = (TextView) adView
				.findViewById(R.id.nativeAdCallToActionString);

		// Setting the Text
		nativeAdTitle.setText(nativeAd.getAdTitle());
		nativeAdBody.setText(nativeAd.getAdBody());
		nativeAdCallToActionString.setText(nativeAd
				.getAdCallToAction());
		nativeAdCallToAction.setImageResource(R.drawable.native_action_square);

		// Downloading and setting the ad icon.
		NativeAd.Image adIcon = nativeAd.getAdIcon();
		NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

		// Wire up the View with the native ad, the whole nativeAdContainer will
		// be clickable
		nativeAd.registerViewForInteraction(adView);
	}

	/**
	 * Shows the ad container and loads a banner through the default AdLoader; any exception leaves
	 * the container as it is.
	 */
	protected void loadAdmobNormalAd() {
		try {
			FrameLayout layout = (FrameLayout) findViewById(R.id.admob_ad);
			layout.setVisibility(View.VISIBLE);
			AdLoader adLoader = AdLoaderFactory.getDefaultAdLoader();
			adLoader.loadAdView(this, layout, "ca-app-pub-0000000000000000/0000000000");
		} catch (Exception e) {
		}

	}

	/**
	 * Chooses the 90-high banner when the ad_height dimension exceeds 50 dp in pixels and the
	 * 50-high one otherwise, then falls back to the default loader on error.
	 */
	private void loadFacebookAD() {
		FrameLayout layout = (FrameLayout) findViewById(R.id.admob_ad);
		float hi = getResources().getDimension(R.dimen.ad_height);
		AdSize adSize = null;
		if(hi > ScreenInfoUtil.dip2px(this,50)){
			adSize = AdSize.BANNER_HEIGHT_90;
		}else{
			adSize = AdSize.BANNER_HEIGHT_50;
		}
		adView = new AdView(this, "YOUR_FACEBOOK_BANNER_PLACEMENT_ID", adSize);
		layout.addView(adView);
		adView.setAdListener(new AdListener() {

			@Override
			public void onError(Ad ad, AdError error) {
				loadAdmobNormalAd();
			}

			@Override
			public void onAdLoaded(Ad ad) {
			}

			@Override
			public void onAdClicked(Ad ad) {
			}
		});
		adView.loadAd();
	}

		/**
		 * Marks the key as seen in the "first" preferences file.
		 */
		private void addFirst(String key){
			PreferencesUtil.save(this, "first", key, "1");
		}
		
		/**
		 * 获取各位状况 返回是否为第一次
		 * @param key
		 */
		private boolean isFirst(String key){
			// Only the stored value "1" counts as seen; a missing or different value means this is
			// the first time.
			String str = PreferencesUtil.get(this, "first", key);
			if ("1".equals(str) ) {
				return false;
			}else{
				return true;
			}
		}

	/**
	 * Linear map from a percentage to a range: 75 over 0..1 gives 0.75, and 40 over 10..20 gives
	 * 14.
	 */
	protected float range(int percentage, float start, float end) {

		return (end - start) * percentage / 100.0f + start;

	}
	/**
	 * Unfiltered picture that every filter starts from, read from cacheOriFileName when the filter
	 * bar opens or after a crop.
	 */
	private Bitmap filterOri;
	/**
	 * Runs the filter on filterOri off the UI thread. putBitmapToPNG stores the result as the
	 * working image and posts COMPLETE to rebuild the blur background. postFiltered swaps
	 * srcBitmap, redraws the border with clickStyle and closes the progress dialog.
	 */
	private void setFilter(GPUImageFilter filter) {
		showProcessDialog();
		GPUFilter.asyncFilterForFilter(filterOri, filter, new BackgroundPutPNGListener() {
			
			@Override
			public void putBitmapToPNG(Bitmap bitmap) {
				BitmapIoCache.putRGB(cacheFileName, bitmap);
				handler.sendEmptyMessage(COMPLETE);
			}

			@Override
			public void postFiltered(Bitmap result) {
				if (srcBitmap != null && !srcBitmap.isRecycled()) {
					srcBitmap.recycle();
				}
				srcBitmap = result;
				sizeView.setImageBitmap(srcBitmap);
				clickStyle();
				if(sizeView.getPicTouchVisible()==View.INVISIBLE){
					sizeView.setPicTouchVisible(View.VISIBLE);
				}
				dismissProcessDialog();
			}
		});
	}
	/**
	 * Same as setFilter, but the result is shown centred, because the crop may have changed the
	 * picture's size.
	 */
	private void setFilterUnderCrop(GPUImageFilter filter) {
		showProcessDialog();
		GPUFilter.asyncFilterForFilter(filterOri, filter, new BackgroundPutPNGListener() {
			
			@Override
			public void putBitmapToPNG(Bitmap bitmap) {
				BitmapIoCache.putRGB(cacheFileName, bitmap);
				handler.sendEmptyMessage(COMPLETE);
			}

			@Override
			public void postFiltered(Bitmap result) {
				if (srcBitmap != null && !srcBitmap.isRecycled()) {
					srcBitmap.recycle();
				}
				srcBitmap = result;
				sizeView.setImageCenterBitmap(srcBitmap);
				clickStyle();
				if(sizeView.getPicTouchVisible()==View.INVISIBLE){
					sizeView.setPicTouchVisible(View.VISIBLE);
				}
				dismissProcessDialog();
			}
		});
	}
	/**
	 * Opens a strength slider for the chosen filter, starting at 100. When the finger lifts, a new
	 * group is built with its mix set to range(progress, 0, 1), so 60 gives 0.6. Cancel reapplies
	 * the filter at full strength, and Enter keeps the current result. The factory must return a
	 * GPUImageFilterGroup for this type, or the cast fails.
	 */
	private void adjustFilter(final GPUFilterRes res) {

		if (adjustBarLayout == null) {
			adjustBarLayout = new AdjustBarLayout(TemplateSquareActivity.this);
			adjustBarLayout.setVisibility(View.INVISIBLE);
			square_tool_bar.removeView(temp_bar);
			square_tool_bar.removeView(toolLayout);
			square_tool_bar.addView(adjustBarLayout);
			Handler handler=new Handler();
			handler.postDelayed(new Runnable() {
				public void run() {
					if (adjustBarLayout != null) {
						adjustBarLayout.setVisibility(View.VISIBLE);
						adjustBarLayout.clearAnimation();
		                TranslateAnimation translateAnimation =new TranslateAnimation(0, 0, adjustBarLayout.getHeight(), 0);
		                translateAnimation.setDuration(300);
		                adjustBarLayout.startAnimation(translateAnimation);
		                
					}
					
				}
			}, 10);

			
			adjustBarLayout.setAdjust_seek_barProgress(100);
			adjustBarLayout.initTextProgress(100);
			appLogoTxt.setText(res.getShowText());
			findViewById(R.id.btn_back).setVisibility(View.INVISIBLE);
			findViewById(R.id.btn_share).setVisibility(View.INVISIBLE);

			adjustBarLayout.setAdjust_seek_bar(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					GPUImageFilterGroup filters = (GPUImageFilterGroup) GPUFilterFactory.createFilterForType(TemplateSquareActivity.this,res.getFilterType());
					GPUImageFilterGroup group = new GPUImageFilterGroup();
					List<GPUImageFilter> mFilters = filters.getFilters();
					for (GPUImageFilter filter : mFilters) {
						// Only lookup, light-leak and tone-curve filters get a strength setting;
						// the rest are added to the group unchanged.
						if(filter instanceof GPUImageLookupFilter) {
							((GPUImageLookupFilter)filter).setMix(range(filterProgress, 0.0f, 1.0f));
							((GPUImageLookupFilter)filter).onInitialized();
						} else if(filter instanceof GPUImageLightLeakBlendFilter) {
							((GPUImageLightLeakBlendFilter)filter).setHue(range(filterProgress, 0.0f, 1.0f));
							((GPUImageLightLeakBlendFilter)filter).onInitialized();
						} else if(filter instanceof GPUImageToneCurveMapFilter) {
							((GPUImageToneCurveMapFilter)filter).setMix(range(filterProgress, 0.0f, 1.0f));
							((GPUImageToneCurveMapFilter)filter).onInitialized();
						}
						group.addFilter(filter);
					}
					setFilter(group);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
					filterProgress = progress;
					adjustBarLayout.initTextProgress(progress);
				}


			});
			
			adjustBarLayout.setBtn_adjust_enter(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					appLogoTxt.setText(R.string.applog);
					findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
					square_tool_bar.removeView(adjustBarLayout);
					adjustBarLayout = null;
					square_tool_bar.addView(temp_bar);
					square_tool_bar.addView(toolLayout);
				}
			});
			
			adjustBarLayout.setBtn_adjust_cancel(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					appLogoTxt.setText(R.string.applog);
					findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
					findViewById(R.id.btn_share).setVisibility(View.VISIBLE);
					square_tool_bar.removeView(adjustBarLayout);
					adjustBarLayout = null;
					square_tool_bar.addView(temp_bar);
					square_tool_bar.addView(toolLayout);
					
					filterProgress = 100;
					
					GPUImageFilterGroup filters = (GPUImageFilterGroup) GPUFilterFactory.createFilterForType(TemplateSquareActivity.this,res.getFilterType());
					GPUImageFilterGroup group = new GPUImageFilterGroup();
					List<GPUImageFilter> mFilters = filters.getFilters();
					for (GPUImageFilter filter : mFilters) {
						if(filter instanceof GPUImageLookupFilter) {
							((GPUImageLookupFilter)filter).setMix(range(filterProgress, 0.0f, 1.0f));
							((GPUImageLookupFilter)filter).onInitialized();
						} else if(filter instanceof GPUImageLightLeakBlendFilter) {
							((GPUImageLightLeakBlendFilter)filter).setHue(range(filterProgress, 0.0f, 1.0f));
							((GPUImageLightLeakBlendFilter)filter).onInitialized();
						} else if(filter instanceof GPUImageToneCurveMapFilter) {
							((GPUImageToneCurveMapFilter)filter).setMix(range(filterProgress, 0.0f, 1.0f));
							((GPUImageToneCurveMapFilter)filter).onInitialized();
						}
						group.addFilter(filter);
					}
					setFilter(group);
				}
			});
		}
	}
	/**
	 * Records the chosen filter type, then either opens the strength slider on a repeat tap or
	 * applies the filter at full strength and logs its name.
	 */
	protected class OnFilterListener implements
	FilterBarView.OnFilterBarViewListener {
		@Override
		public void resourceFilterChanged(WBRes res, String name,
				int position, int pos) {
			GPUFilterRes filterRes = (GPUFilterRes) res;
			filterType = filterRes.getFilterType();
			if (isAdjustFilter) {
				adjustFilter(filterRes);
			}else {
				filterLog.put("filterName", res.getName());
				setFilter(GPUFilterFactory.createFilterForType(TemplateSquareActivity.this,filterType));
			}
		}

		@Override
		public void onFilterBarDisappear() {

		}
	}
	/**
	 * Opens the filter bar only when it is not already shown. The previous filterOri is recycled
	 * unless it is the picture on screen, then the original is read again from the cache so the
	 * bar's previews and the filters use the unfiltered picture.
	 */
	protected class BtnOverlayClickListener implements
	View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (filterBarView == null) {
				clickLog.put("homeClickEvent", "filter");
				if(toolBar != null) {
					toolBar.setAllSelectedFalse();
					toolBar.setFilterSelected(true);
				}
				hideALLBar();
				if(srcBitmap != filterOri&&filterOri!=null&&!filterOri.isRecycled()){
					filterOri.recycle();
					filterOri=null;
				}
				filterOri= BitmapIoCache.getBitmapFromRGB(cacheOriFileName);
				if(filterBarView == null){
					filterBarView = new FilterBarView(TemplateSquareActivity.this, filterOri, true);
					filterBarView.setGetCurrentItemPositionListener(TemplateSquareActivity.this);
					filterBarView.setVisibility(View.INVISIBLE);

					FrameLayout.LayoutParams lp =new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
					lp.gravity=Gravity.TOP;
					toolLayout.addView(filterBarView, lp);
					try {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								if (filterBarView != null) {
									filterBarView.setVisibility(View.VISIBLE);
									TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, filterBarView.getHeight(), 0);
									translateAnimation.setDuration(300);
									filterBarView.startAnimation(translateAnimation);
								}
							}
						},10);
					} catch (Exception e) {
						e.printStackTrace();
					}

					filterBarView.update();
					// Restores the list to the last chosen filter and attaches the listener after
					// the bar's content is updated.
					filterBarView.setPosition(filterPos);
					filterBarView.setmListener(new OnFilterListener());
				}else {
					if(srcBitmap != filterOri&&filterOri!=null&&!filterOri.isRecycled()){
						filterOri.recycle();
						filterOri=null;
					}
				}

				Answers.getInstance().logCustom(new CustomEvent("Click event")
				.putCustomAttribute("Square", "click filter"));
			}
		}
	}
}
