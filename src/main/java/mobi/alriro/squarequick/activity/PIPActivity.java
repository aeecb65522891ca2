/*
 * Runs the picture-in-picture editing screen. It takes an image Uri from a share intent or a "uri"
 * extra and crops it into bitmaps sized for the device. It then shows the image inside a PipView
 * with a blurred background, a frame and a template. Template picks, filter-bar taps and the
 * adjust slider all lead to one of the two setFilter overloads. These filter filterOri
 * asynchronously and hand the result to pipView and to the static SwapBitmap.swapIn. Bitmaps held
 * in fields are recycled before being replaced and again in onDestroy. Sharing renders the
 * PipView, saves a JPEG and opens ShareActivity, stickers come back through onActivityResult, and
 * banner or native ads fill the ad_view container.
 */
package mobi.alriro.squarequick.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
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
import mobi.alriro.lib.filter.gpu.GPUFilterFactory;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.gpu.blend.GPUImageLightLeakBlendFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilter;
import mobi.alriro.lib.filter.gpu.father.GPUImageFilterGroup;
import mobi.alriro.lib.filter.gpu.normal.GPUImageLookupFilter;
import mobi.alriro.lib.filter.gpu.normal.GPUImageToneCurveMapFilter;
import mobi.alriro.lib.filter.listener.BackgroundPutPNGListener;
import mobi.alriro.lib.rate.dialog.ExitDialog;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.swap.SwapBitmap;
import mobi.alriro.lib.sysutillib.PreferencesUtil;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.lib.sysutillib.SysInfoUtil;
import mobi.alriro.squarequick.application.SquareQuickApplication;
import mobi.alriro.squarequick.resource.manager.TemplateManager;
import mobi.alriro.squarequick.resource.res.BgImageRes;
import mobi.alriro.squarequick.share.SaveDIR;
import mobi.alriro.squarequick.share.SaveDoneListener;
import mobi.alriro.squarequick.share.SaveToSD;
import mobi.alriro.squarequick.share.ShareActivity;
import mobi.alriro.squarequick.utils.Strategy.PIPTemplate;
import mobi.alriro.squarequick.widget.AdjustBarLayout;
import mobi.alriro.squarequick.widget.PipFilterBarView;
import mobi.alriro.squarequick.widget.PipFilterListAdapter;
import mobi.alriro.squarequick.widget.PipTouchView;
import mobi.alriro.squarequick.widget.PipView;
import mobi.alriro.squarequick.widget.TemplateListViewBar;
import mobi.alriro.stickeremoji.activity.StickerActivity;
import mobi.alriro.stickeremoji.resources.StickerHistory;
import mobi.alriro.stickeremoji.resources.StickerImageRes;
import mobi.alriro.stickeremoji.resources.StickerSwap;

/**
 * Implements GetCurrentItemPositionListener so the filter list adapter reports each tapped
 * position. getCurrentItemPosition uses that position to decide whether the next filter choice
 * opens the adjust slider or applies the filter at full strength.
 */
public class PIPActivity extends FragmentActivityTemplate implements
		PipFilterListAdapter.GetCurrentItemPositionListener {

	/**
	 * Message code that the setFilter(GPUImageFilter) callback sends to handler, so asyncBg
	 * applies the new bgBitmap on the handler's thread.
	 */
	private static final int COMPLETE = 0;
	/**
	 * Passed together with 16 to every setBlurBgBitmap call in this class.
	 */
	private static final String BLUR = "1";
	private Uri imageUri;
	private String uri;
	
	/**
	 * Starts as NOFRAME. onCreate replaces it through initTempalteType, and each template
	 * selection replaces it again. Every setPipview call reads it.
	 */
	private PIPTemplate.TempalteType tempalteType = PIPTemplate.TempalteType.NOFRAME;
	private PipView pipView;
	private PipTouchView pipTouchView;
	private PipFilterBarView filterBarView;
	private View sizeToorLayout;
	private TemplateListViewBar templateListViewBar;
	private FrameLayout toolLayout;
	/**
	 * Holds the bitmap from the filter's putBitmapToPNG callback or from a background resource.
	 * asyncBg applies it as the blurred background.
	 */
	private Bitmap bgBitmap;
	/**
	 * Cropped source image shown in the PipView. It is recycled before each replacement.
	 */
	private Bitmap srcBitmap;
	/**
	 * Input to both setFilter overloads and the preview image for the filter bar.
	 * setFilter(GPUFilterType) recycles it after use, so the next user crops it again from
	 * imageUri.
	 */
	private Bitmap filterOri;
	/**
	 * Blur bitmap returned by the first setBlurBgBitmap call in onSetPipView. It is kept for later
	 * template changes and freed in onDestroy.
	 */
	private Bitmap blurBitmap;
	private ImageView img_moban, img_fliter;
	private FrameLayout pipTool;
	private LinearLayout pipToolbar;
	private TextView app_log_txt;
	private AdView adView;
	/**
	 * Layout params of pipView, captured after initialUI has sized it. Its pixel width is passed
	 * to every setPipview call.
	 */
	private RelativeLayout.LayoutParams lp;
	private boolean selFlag;
	/**
	 * Template position from the intent. Position 4 selects the template/19 frame asset in
	 * onCropFinish.
	 */
	private int templateSelectpos;
	private NativeAd nativeAdFacebook;
	private FrameLayout nativeView;
	private View facebookNativeView;
	/**
	 * True only when the same non-zero filter item was reported twice in a row. In that case the
	 * filter listener opens the adjust slider instead of applying the filter directly.
	 */
	private boolean isAdjustFilter = false;
	/**
	 * Last selected filter position. A template's filterFlag or the adapter callback sets it, and
	 * a newly built filter bar is restored to it.
	 */
	private int filterPos;
	private AdjustBarLayout adjustBarLayout;
	/**
	 * Slider value from 0 to 100, mapped to a 0..1 filter strength through range.
	 */
	private int filterProgress;
	/**
	 * Set once onCropFinish has run. After that, initialPipView skips the async crop and only
	 * re-crops srcBitmap when it is missing or recycled.
	 */
	private boolean isCropedImage = false;
	private int bgFlag = 1;
	/**
	 * Records the last tool tapped under the single key "template". The whole map is sent with the
	 * Flurry event when the user shares.
	 */
	private Map<String, String> clickLog = new HashMap<String, String>();


	/**
	 * setContentView must run before initialUI, which looks up every view. initTempalteType must
	 * also run before it, because the crop callback started there reads tempalteType.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pip);
		// 获取用户选择图片
		Intent it = getIntent();
		String action = it.getAction();
		String type = it.getType();
		// The default of 1 maps to NOFRAME in initTempalteType.
		int template = it.getIntExtra("TempalteType", 1);
		initTempalteType(template);

		templateSelectpos = it.getIntExtra("templateSelectpos", 0);

		// For a shared image, the Uri comes from EXTRA_STREAM. If the stream is missing, a warning
		// toast is shown and the activity is finished.
		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				imageUri = (Uri) it.getParcelableExtra(Intent.EXTRA_STREAM);
				if (imageUri == null) {
					Toast.makeText(this, mobi.alriro.lib.rate.R.string.warning_no_image,
							Toast.LENGTH_LONG).show();
					finish();
				}
			}
		} else {
			// In every other case the image location arrives as a string extra and is parsed into
			// imageUri.
			uri = it.getStringExtra("uri");
			imageUri = Uri.parse(uri);
		}
		initialUI();
		loadNativeChart();

	}

	/**
	 * Stays 0 until the first onSetPipView re-crops srcBitmap, then becomes 1. Later template
	 * changes then reuse that srcBitmap.
	 */
	private int isCreate = 0;
	/**
	 * On the first call it shows the progress dialog and crops asynchronously at the SysConfig
	 * image quality. onCropFinish installs the result and the dialog is then dismissed. On later
	 * calls, such as from onRestart, it crops synchronously and only when srcBitmap is null or
	 * recycled. Low-memory devices use 640; other devices try 800 and fall back to 640 if that
	 * returns null.
	 */
	protected void initialPipView() {
		if (!isCropedImage && imageUri != null) {
			showProcessDialog();
			int cfg_img_quailty = SysConfig.getImageQuality();
			AsyncBitmapCropExecute.asyncBitmapCrop(this, imageUri, cfg_img_quailty, new OnBitmapCropListener() {

				@Override
				public void onBitmapCropFinish(Bitmap bmp) {
					onCropFinish(bmp);
					dismissProcessDialog();
				}
				
			});
		} else {
			if (srcBitmap == null
					|| srcBitmap.isRecycled()) {
				if (SquareQuickApplication.isLowMemoryDevice) {
					srcBitmap = BitmapCrop.CropItemImage(
							getApplicationContext(), imageUri, 640);
				} else {
					srcBitmap = BitmapCrop.CropItemImage(
							getApplicationContext(), imageUri, 800);
					if (srcBitmap == null) {
						srcBitmap = BitmapCrop.CropItemImage(
								getApplicationContext(), imageUri, 640);
					}
				}
			}
		}
	}

	/**
	 * Replaces srcBitmap and recycles the previous one first. It then feeds the new bitmap to the
	 * blurred background and to the pip content at lp.width, and loads the frame image from
	 * assets.
	 */
	public void onCropFinish(Bitmap bmp) {
		if (srcBitmap != null && !srcBitmap.isRecycled()) {
			srcBitmap.recycle();
			srcBitmap = null;
		}
		srcBitmap = bmp;
		pipView.setBlurBgBitmap(srcBitmap, BLUR, 16);
		pipView.setPipview(srcBitmap, lp.width, tempalteType);
		// Template position 4 uses the template/19 frame and every other position uses
		// template/01. Low-memory devices pass 2 instead of 1 as the last argument.
		Bitmap frameBitmap = BitmapUtil
				.getImageFromAssetsFile(
						getResources(),
						templateSelectpos == 4 ? "template/19/frame.png"
								: "template/01/frame.png",
						SquareQuickApplication.isLowMemoryDevice ? 2 : 1);
		pipView.setFrameViewBitmap(frameBitmap);
		// Marks the crop as done, so later initialPipView calls take the synchronous re-crop path.
		isCropedImage = true;
	}

	/**
	 * Asks the user to confirm leaving. OK sets result code 3, finishes the activity and closes
	 * the dialog; Cancel only closes the dialog.
	 */
	protected void dialogCancel() {
		final ExitDialog exitDialog = new ExitDialog(this);
		exitDialog.show();

		
		exitDialog.setExitTitle(R.string.dialog_message,SquareQuickApplication.TextFont);
		exitDialog.setBtnOkListener(R.string.dialog_ok,SquareQuickApplication.TextFont, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(3);
				finish();
				exitDialog.dismiss();
			}
		});
		exitDialog.setBtnCancelListener(R.string.dialog_cancel,SquareQuickApplication.TextFont, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
			}
		});
	}

	/**
	 * Looks up the views, sizes pipView as a square for the screen, starts the first crop through
	 * initialPipView and wires the toolbar buttons and template callbacks.
	 */
	public void initialUI() {
		
		pipTool = (FrameLayout) findViewById(R.id.pip_list);
		pipToolbar = (LinearLayout) findViewById(R.id.square_tool_bar_pip);
		pipView = (PipView) findViewById(R.id.pip_view);
		pipTouchView = (PipTouchView) findViewById(R.id.pip_image_view);
		img_moban = (ImageView) findViewById(R.id.img_moban);
		img_fliter = (ImageView) findViewById(R.id.img_fliter);
		sizeToorLayout = findViewById(R.id.size_root_tool_layout_pip);
		toolLayout = (FrameLayout) findViewById(R.id.select_list_layout_pip);
		templateListViewBar = (TemplateListViewBar) findViewById(R.id.template_list_view_bar_pip);
		templateListViewBar.setSelectpos(templateSelectpos);
		app_log_txt = (TextView) findViewById(R.id.pip_logo_txt);
		app_log_txt.setTypeface(SquareQuickApplication.TextFont);
		pipView.setActivity(this);

		findViewById(R.id.pip_tips).setVisibility(View.VISIBLE);
		//根据屏幕尺寸设置比较小的图标和控件的高度
		int minSizedp = 0;
		// Screens under 450 dp high get a 40 dp tool bar and a side of height minus 200. For
		// example, a 420 dp screen gets a 220 dp square.
		if (isMinScreen()) {
			FrameLayout.LayoutParams toolLp = (FrameLayout.LayoutParams) sizeToorLayout
					.getLayoutParams();
			toolLp.height = ScreenInfoUtil.dip2px(this, 40);
			sizeToorLayout.setLayoutParams(toolLp);
			minSizedp=screenHeightDp()-200;
		}else if (ScreenInfoUtil.screenHeightDp(this)==533){
			FrameLayout.LayoutParams toolLp = (FrameLayout.LayoutParams) sizeToorLayout.getLayoutParams();
			toolLp.height = ScreenInfoUtil.dip2px(this, 45);
			sizeToorLayout.setLayoutParams(toolLp);
		}else {
			// On other screens the side is height minus 275. For example, a 640 dp high screen
			// gets a 365 dp square.
			minSizedp=screenHeightDp()-275;
		}
		
		// The top margin is 50 dp plus another 50 dp on screens narrower than 500 dp, or 90 dp
		// otherwise. For example, a 360 dp wide screen gets 100 dp, converted to pixels.
		int topMargin= ScreenInfoUtil.dip2px(this, 50)+(ScreenInfoUtil.screenWidthDp(this)<500?ScreenInfoUtil.dip2px(this, 50):ScreenInfoUtil.dip2px(this, 90));
		// If the computed side is wider than the screen, the full screen width in pixels is used
		// instead. For example, an 800 dp by 360 dp screen gives 525 dp, which exceeds 360, so the
		// square becomes the screen width.
		if (minSizedp>screenWidthDp()) {//小屏幕与宽小于高处理
			RelativeLayout.LayoutParams pip_view_lp = new RelativeLayout.LayoutParams(
					ScreenInfoUtil.screenWidth(this),
					ScreenInfoUtil.screenWidth(this));
			pip_view_lp.topMargin =topMargin;
			pip_view_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			pipView.setLayoutParams(pip_view_lp);
		}else {
			RelativeLayout.LayoutParams pip_view_lp = new RelativeLayout.LayoutParams(
					ScreenInfoUtil.dip2px(this, minSizedp),
					ScreenInfoUtil.dip2px(this, minSizedp));
			pip_view_lp.topMargin =topMargin;
			pip_view_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			pipView.setLayoutParams(pip_view_lp);
		}
		
		// Overrides the size with a fixed 310 dp square. This is needed because minSizedp is still
		// 0 on these screens, and the branch above would have given a zero-sized view.
		if (ScreenInfoUtil.screenHeightDp(this)==533) {
			RelativeLayout.LayoutParams pip_view_lp = new RelativeLayout.LayoutParams(
					ScreenInfoUtil.dip2px(this, 310),
					ScreenInfoUtil.dip2px(this, 310));
			pip_view_lp.topMargin =topMargin;
			pip_view_lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			pipView.setLayoutParams(pip_view_lp);
		}

		// Read only after the final setLayoutParams, so lp.width is the applied pixel size. It
		// must be assigned before initialPipView, whose crop callback reads lp.width.
		lp = (RelativeLayout.LayoutParams) pipView.getLayoutParams();

		initialPipView();

		findViewById(R.id.btn_back_pip).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialogCancel();
					}
				});

		findViewById(R.id.btn_share_pip).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sends the tools recorded in clickLog with the share event.
						FlurryAgent.logEvent("PIPActivity", clickLog);

						callSizeShareImage();
					}
				});
		// Closes any filter bar and shows the tool layout. If the template bar is hidden, it
		// slides up over 300 ms from its own height and the icons switch to the template-pressed
		// state.
		findViewById(R.id.btn_template).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					clickLog.put("template", "template");
						hideBar();
						sizeToorLayout.setVisibility(View.VISIBLE);
						if (templateListViewBar.getVisibility() != View.VISIBLE) {
							templateListViewBar.setVisibility(View.VISIBLE);
							TranslateAnimation m = new TranslateAnimation(0, 0,
									templateListViewBar.getHeight(), 0);
							m.setDuration(300);
							templateListViewBar.startAnimation(m);
							
							img_moban.setImageResource(R.drawable.img_moban_pressed);
							img_fliter.setImageResource(R.drawable.img_fliter_pip);
						
						}
				
					}
				});
		templateListViewBar
				.setSelectedListener(new TemplateListViewBar.SelectedListener() {
					@Override
					public void onSelected(TemplateManager.TemplateRes res, int pos) {
						// Stores the chosen template's type and background flag and passes the
						// resource to pipView.
						tempalteType = res.getTempalteType();
						bgFlag = res.getBgFlag();
						pipView.setTemplateName(res);
						Answers.getInstance().logCustom(
								new CustomEvent("Click event")
										.putCustomAttribute(
												"Square",
												"click moban"
														+ res.getName()));
					}

					@Override
					public void onSetPipView(Bitmap bgBitmap,
							Bitmap frameBitmap, Bitmap maskBitmap, String bg,
							PIPTemplate.TempalteType tempalteType, int filterFlag) {
						showProcessDialog();
						selFlag = false;
						if (PIPActivity.this.bgBitmap != null
								&& !PIPActivity.this.bgBitmap.isRecycled()) {
							PIPActivity.this.bgBitmap.recycle();
							PIPActivity.this.bgBitmap = null;
						}
						pipView.recycleBitmap();
						pipTouchView.recycleBitmap();
						// srcBitmap is re-cropped only on the first template application. Later
						// ones reuse it.
						if (isCreate != 1) {
							if (srcBitmap != null
									&& !srcBitmap.isRecycled()) {
								srcBitmap.recycle();
								srcBitmap = null;
							}
							if (SquareQuickApplication.isLowMemoryDevice) {
								srcBitmap = BitmapCrop.CropItemImage(getApplicationContext(),
										imageUri, 640);
							} else {
								srcBitmap = BitmapCrop.CropItemImage(getApplicationContext(),
										imageUri, 800);
								if (srcBitmap == null) {
									srcBitmap = BitmapCrop.CropItemImage(getApplicationContext(),
											imageUri, 640);
								}
							}
							isCreate = 1;
						}
						// The blur is built from the first srcBitmap only and is reused for every
						// later template.
						if (blurBitmap == null) {
							blurBitmap = pipView.setBlurBgBitmap(srcBitmap,
									BLUR, 16);
						}

						pipView.setPipview(srcBitmap, lp.width, tempalteType);
						pipView.setFrameViewBitmap(frameBitmap);

						GPUFilterType filterType;
						// filterFlag values 2, 3, 9, 14 and 18 select LOOKUP_02, 03, 10, 15 and
						// 19, and filterPos keeps the flag so the filter bar opens on that
						// position. For example, flag 9 gives LOOKUP_10 with filterPos 9. Any
						// other flag resets the filter to NOFILTER at position 0.
						switch (filterFlag) {
						case 2:
							filterPos = filterFlag;
							filterType = GPUFilterType.LOOKUP_02;
							break;

						case 3:
							filterPos = filterFlag;
							filterType = GPUFilterType.LOOKUP_03;

							break;
						case 9:
							filterPos = filterFlag;
							filterType = GPUFilterType.LOOKUP_10;

							break;
						case 14:
							filterPos = filterFlag;
							filterType = GPUFilterType.LOOKUP_15;

							break;
						case 18:
							filterPos = filterFlag;
							filterType = GPUFilterType.LOOKUP_19;

							break;

						default:
							filterPos = 0;
							filterType = GPUFilterType.NOFILTER;
							break;
						}
						// The progress dialog shown at the start of this callback is dismissed
						// when setFilter posts its filtered result.
						setFilter(filterType);
					}

				});

		findViewById(R.id.btn_fliter_pip).setOnClickListener(
				new BtnOverlayClickListener());

		findViewById(R.id.btn_tag_pip).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The first tap only saves the "emoji" flag. From the second tap on, the tip
					// is hidden.
					if (isFirst("emoji")) {
						addFirst("emoji");
					}else {
						findViewById(R.id.pip_tips).setVisibility(View.INVISIBLE);
					}
				clickLog.put("template", "sticker");
					Intent it = new Intent(PIPActivity.this,
							StickerActivity.class);
					it.putExtra("remove", true);
					// The chosen stickers come back in onActivityResult under STICKER_RESULT.
					PIPActivity.this.startActivityForResult(it,
							TemplateSquareActivity.STICKER_RESULT);
				
					Answers.getInstance().logCustom(
							new CustomEvent("Click event").putCustomAttribute(
									"Square", "click emoji"));
				}
			});
	}

	/**
	 * Acts only while no adjust bar is open. It swaps the toolbar content for an AdjustBarLayout
	 * set to 100, hides the back and share buttons and shows the filter's name. Releasing the
	 * slider reapplies the filter at the chosen strength. Enter keeps the current result, and
	 * Cancel restores full strength.
	 */
	private void adjustFilter(final GPUFilterRes res) {
		if (adjustBarLayout == null) {
			adjustBarLayout = new AdjustBarLayout(this);
			adjustBarLayout.setVisibility(View.INVISIBLE);
			pipToolbar.removeAllViews();
			pipToolbar.addView(adjustBarLayout);
			
			// Posted 10 ms later so the bar has been laid out and getHeight gives the slide
			// distance. The null check covers the bar being closed before the post runs.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (adjustBarLayout != null) {
						adjustBarLayout.setVisibility(View.VISIBLE);
						adjustBarLayout.clearAnimation();
						TranslateAnimation m = new TranslateAnimation(
								0,
								0,
								adjustBarLayout.getHeight(),
								0);
						m.setDuration(300);
						adjustBarLayout
								.startAnimation(m);
					}			
				}
			}, 10);
			adjustBarLayout.setAdjust_seek_barProgress(100);
			adjustBarLayout.initTextProgress(100);
			app_log_txt.setText(res.getShowText());

			findViewById(R.id.btn_back_pip).setVisibility(View.INVISIBLE);
			findViewById(R.id.btn_share_pip).setVisibility(View.INVISIBLE);

			adjustBarLayout.setAdjust_seek_bar(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Builds a fresh filter group from the factory on each release. The cast
					// requires that this filter type produces a GPUImageFilterGroup. Lookup and
					// tone-curve filters get their mix set, and light-leak filters get their hue
					// set, to filterProgress mapped to 0..1, so 40 becomes 0.4. Other filters are
					// added unchanged.
					GPUImageFilterGroup filters = (GPUImageFilterGroup) GPUFilterFactory
							.createFilterForType(PIPActivity.this,
									res.getFilterType());
					GPUImageFilterGroup group = new GPUImageFilterGroup();
					List<GPUImageFilter> mFilters = filters.getFilters();
					for (GPUImageFilter filter : mFilters) {
						if (filter instanceof GPUImageLookupFilter) {

							((GPUImageLookupFilter) filter)
									.setMix(range(filterProgress, 0.0f, 1.0f));
							((GPUImageLookupFilter) filter).onInitialized();

						} else if (filter instanceof GPUImageLightLeakBlendFilter) {
							((GPUImageLightLeakBlendFilter) filter).setHue(range(
											filterProgress, 0.0f, 1.0f));
							((GPUImageLightLeakBlendFilter) filter).onInitialized();
						}
						else if (filter instanceof GPUImageToneCurveMapFilter) {
							((GPUImageToneCurveMapFilter) filter).setMix(range(
											filterProgress, 0.0f, 1.0f));
							((GPUImageToneCurveMapFilter) filter).onInitialized();
						}

						group.addFilter(filter);
					}
					setFilter(group);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar sb, int progress,
						boolean fromUser) {
					// Only records the value and updates the label. The filter is reapplied in
					// onStopTrackingTouch.
					filterProgress = progress;
					adjustBarLayout.initTextProgress(progress);
				}
			});

			// Restores the normal toolbar (pipTool and toolLayout) and keeps whatever strength was
			// last applied. Clearing adjustBarLayout lets the next adjustFilter call build a new
			// bar.
			adjustBarLayout.setBtn_adjust_enter(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					app_log_txt.setText(R.string.applog);
					findViewById(R.id.btn_back_pip).setVisibility(
							View.VISIBLE);
					findViewById(R.id.btn_share_pip).setVisibility(
							View.VISIBLE);
					pipToolbar.removeAllViews();
					adjustBarLayout = null;
					pipToolbar.addView(pipTool);
					pipToolbar.addView(toolLayout);
				}
			});
			adjustBarLayout.setBtn_adjust_cancel(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					app_log_txt.setText(R.string.applog);
					findViewById(R.id.btn_back_pip).setVisibility(
							View.VISIBLE);
					findViewById(R.id.btn_share_pip).setVisibility(
							View.VISIBLE);
					pipToolbar.removeAllViews();
					adjustBarLayout = null;
					pipToolbar.addView(pipTool);
					pipToolbar.addView(toolLayout);
					// Resetting to 100 maps to a strength of 1.0, so the rebuilt group reapplies
					// the filter at full strength.
					filterProgress = 100;
					GPUImageFilterGroup filters = (GPUImageFilterGroup) GPUFilterFactory
							.createFilterForType(PIPActivity.this,
									res.getFilterType());
					GPUImageFilterGroup group = new GPUImageFilterGroup();
					List<GPUImageFilter> mFilters = filters.getFilters();
					for (GPUImageFilter filter : mFilters) {
						if (filter instanceof GPUImageLookupFilter) {

							((GPUImageLookupFilter) filter)
									.setMix(range(filterProgress, 0.0f, 1.0f));
							((GPUImageLookupFilter) filter).onInitialized();

						} else if (filter instanceof GPUImageLightLeakBlendFilter) {
							((GPUImageLightLeakBlendFilter) filter).setHue(range(
											filterProgress, 0.0f, 1.0f));
							((GPUImageLightLeakBlendFilter) filter).onInitialized();
						}
						else if (filter instanceof GPUImageToneCurveMapFilter) {
							((GPUImageToneCurveMapFilter) filter).setMix(range(
											filterProgress, 0.0f, 1.0f));
							((GPUImageToneCurveMapFilter) filter).onInitialized();
						}
						
						group.addFilter(filter);
					}
					setFilter(group);
				}
			});

		}
	}

	/**
	 * Maps a percentage linearly onto start..end. For example, range(50, 0, 1) gives 0.5 and
	 * range(100, 0, 1) gives 1.0. Values outside 0..100 fall outside the range.
	 */
	protected float range(int percentage, float start, float end) {
		return (end - start) * percentage / 100.0f + start;
	}

	/**
	 * Routes filter-bar choices using isAdjustFilter as last set by getCurrentItemPosition. When
	 * it is true, the adjust slider opens for the chosen filter; otherwise a new filter of that
	 * type is applied at full strength.
	 */
	protected class OnFilterListener implements PipFilterBarView.OnFilterBarViewListener {

		@Override
		public void resourceFilterChanged(WBRes res, String name, int position,
				int id) {
			GPUFilterRes filterRes = (GPUFilterRes) res;
			if (isAdjustFilter) {
				adjustFilter(filterRes);
			} else {
				GPUImageFilter filter = GPUFilterFactory
						.createFilterForType(PIPActivity.this,
								filterRes.getFilterType());
				setFilter(filter);
			}
		}

		@Override
		public void onFilterBarDisappear() {
		}
	}

	/**
	 * Acts only while no filter bar is open. It crops filterOri if needed, which uses the 800/640
	 * sizes like srcBitmap. It then builds a PipFilterBarView with filterOri as the preview,
	 * slides it in after layout, and restores the bar to filterPos.
	 */
	protected class BtnOverlayClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (filterBarView == null) {
				clickLog.put("template", "filter");
				hideBar();
				
				img_moban.setImageResource(R.drawable.img_moban);
				img_fliter.setImageResource(R.drawable.img_fliter_pressed_pip);
				
				if (filterOri == null || filterOri.isRecycled()) {
					if (SquareQuickApplication.isLowMemoryDevice) {
						filterOri = BitmapCrop.CropItemImage(
								getApplicationContext(), imageUri, 640);
					} else {
						filterOri = BitmapCrop.CropItemImage(
								getApplicationContext(), imageUri, 800);
						if (filterOri == null) {
							filterOri = BitmapCrop.CropItemImage(
									getApplicationContext(), imageUri, 640);
						}
					}
				}
				if (filterBarView == null) {
					filterBarView = new PipFilterBarView(PIPActivity.this, filterOri);

					FrameLayout.LayoutParams toolLp = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT);
					toolLp.gravity = Gravity.TOP;
					filterBarView.setVisibility(View.INVISIBLE);
					toolLayout.addView(filterBarView, toolLp);
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							
							if (filterBarView != null) {
								filterBarView.setVisibility(View.VISIBLE);
								TranslateAnimation m = new TranslateAnimation(
										0,
										0,
										filterBarView.getHeight(),
										0);
								m.setDuration(300);
								filterBarView
										.startAnimation(m);
							}
							
						}
					}, 10);
					
					// The bar is updated before setPosition, so the restored position applies to
					// the loaded items.
					filterBarView.update();
					
					filterBarView.setPosition(filterPos);
					filterBarView.setmListener(new OnFilterListener());
					filterBarView.setGetCurrentItemPositionListener(PIPActivity.this);
				} else {
					if (srcBitmap != filterOri
							&& filterOri != null && !filterOri.isRecycled()) {
						filterOri.recycle();
						filterOri = null;
					}
				}
				Answers.getInstance().logCustom(
						new CustomEvent("Click event").putCustomAttribute(
								"Square", "click filter"));
			}

		}
	}

	/**
	 * Like hideBar, but it also hides the tool layout. The filter bar is removed and disposed
	 * rather than hidden, so the next open builds a new one.
	 */
	public void hideAllBar() {
		sizeToorLayout.setVisibility(View.INVISIBLE);
		templateListViewBar.setVisibility(View.INVISIBLE);
		if (filterBarView != null) {
			toolLayout.removeView(filterBarView);
			filterBarView.dispose();
			filterBarView = null;
		}
	}

	/**
	 * The filter bar is disposed and cleared, which lets BtnOverlayClickListener pass its null
	 * check and rebuild the bar.
	 */
	public void hideBar() {
		templateListViewBar.setVisibility(View.INVISIBLE);
		if (filterBarView != null) {
			toolLayout.removeView(filterBarView);
			filterBarView.dispose();
			filterBarView = null;
		}
	}

	// 根据屏幕分辨率作的处理 高
	public int screenHeightDp() {
		// Converts the display height in pixels to dp through px2dip.
		int heightPixels = this.getResources().getDisplayMetrics().heightPixels;
		return px2dip(heightPixels);
	}

	// 宽
	public int screenWidthDp() {
		int widthPixels = this.getResources().getDisplayMetrics().widthPixels;
		return px2dip(widthPixels);
	}

	/**
	 * Rounds to the nearest dp. For example, 1080 px at density 3.0 gives 360, and 1081 px gives
	 * 360.83, which rounds to 361.
	 */
	public int px2dip(float pxValue) {
		final float scale = this.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Screens under 450 dp high count as small and get the reduced tool bar in initialUI.
	 */
	public boolean isMinScreen() {
		return screenHeightDp() < 450;
	}

	/**
	 * Uses the same BLUR, 16 arguments as the other setBlurBgBitmap calls. It runs from handler on
	 * COMPLETE and from setBgFromRes.
	 */
	public void asyncBg() {
		pipView.setBlurBgBitmap(bgBitmap, BLUR, 16);
	}

	/**
	 * Created during field initialization while the activity is being constructed. It is therefore
	 * bound to the main looper, and messages from the filter callback run asyncBg there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case COMPLETE:
				asyncBg();
				break;
			}
		}
	};

	public void toShareFolderImage() {
		// Renders the final image at the configured quality and saves it as a JPEG in the app's
		// pictures folder. The rendered bitmap is recycled on both success and failure.
		Bitmap rBitmap = pipView.getResultBitmap(SysConfig.getImageQuality());
		final Bitmap finalBitmap = rBitmap;

		SaveToSD.saveImage(this, rBitmap, SaveDIR.PICTURESAPPDIR,
				Bitmap.CompressFormat.JPEG, new SaveDoneListener() {

					@Override
					public void onSavingException(Exception e) {
						if (finalBitmap != null
								&& !finalBitmap.isRecycled()) {
							finalBitmap.recycle();
						}

						// Dismissing the dialog and showing the toast are posted through handler
						// so they run on the main looper.
						handler.post(new Runnable() {
							@Override
							public void run() {
								dismissProcessDialog();
								Toast.makeText(PIPActivity.this, mobi.alriro.lib.rate.R.string.warning_failed_save,
										Toast.LENGTH_SHORT).show();
							}
						});
					}

					@Override
					public void onSaveDone(String filePath, final Uri fileUri) {
						if (finalBitmap != null
								&& !finalBitmap.isRecycled()) {
							finalBitmap.recycle();
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								showShareFragment(fileUri, true);
							}
						});

					}
				});
	}

	/**
	 * A null uri skips ShareActivity and only dismisses the progress dialog. Before starting
	 * ShareActivity, the static ShareActivity.lastActivity is set to this activity.
	 */
	public void showShareFragment(Uri uri, boolean isPath) {
		if (uri != null) {
			Intent intent = new Intent(PIPActivity.this, ShareActivity.class);
			intent.setData(uri);
			 intent.putExtra("save_poolen_flag", isPath);
			intent.putExtra("Activity",
					"pip");
			ShareActivity.lastActivity = PIPActivity.this;
			startActivity(intent);
		}
		dismissProcessDialog();

	}

	@Override
	public void getCurrentItemPosition(int position) {
		int oldPos = filterPos;
		filterPos = position;
		if (oldPos == filterPos && filterPos != 0) {
			isAdjustFilter = true;
		} else {
			isAdjustFilter = false;
		}
	}

	/**
	 * Recycles the old background before loading the resource image. If loading throws, the trace
	 * is printed, nothing is applied and bgBitmap stays null.
	 */
	public void setBgFromRes(BgImageRes bgRes) {
		if (bgBitmap != null && !bgBitmap.isRecycled()) {
			bgBitmap.recycle();
			bgBitmap = null;
		}
		try {
			bgBitmap = bgRes.getLocalImageBitmap();
			asyncBg();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Filters filterOri with a prepared filter object and leaves filterOri in place, so the slider
	 * can reapply filters to the same input. The PNG callback stores the background bitmap and
	 * signals handler. The result callback shows the image, replaces SwapBitmap.swapIn (recycling
	 * the old one) and dismisses the dialog.
	 */
	private void setFilter(GPUImageFilter filter) {
		showProcessDialog();
		GPUFilter.asyncFilterForFilter(filterOri, filter,
				new BackgroundPutPNGListener() {
					@Override
					public void putBitmapToPNG(Bitmap bitmap) {
						if (bgBitmap != null && !bgBitmap.isRecycled()) {
							bgBitmap.recycle();
						}
						bgBitmap = bitmap;
						handler.sendEmptyMessage(COMPLETE);
					}

					@Override
					public void postFiltered(Bitmap result) {
						pipView.setPipview(result, lp.width, tempalteType);
						if (SwapBitmap.swapIn != null
								&& !SwapBitmap.swapIn.isRecycled()) {
							SwapBitmap.swapIn.recycle();
							SwapBitmap.swapIn = null;
						}
						SwapBitmap.swapIn = result;
						dismissProcessDialog();
					}
				});
	}

	/**
	 * Shows the progress dialog first. Screens wider than 240 px go through
	 * pipView.callFilterBitmap, and narrower ones save directly through toShareFolderImage.
	 */
	public void callSizeShareImage() {
		showProcessDialog();
		if (ScreenInfoUtil.screenWidth(this) > 240) {
			pipView.callFilterBitmap();
		} else {
			toShareFolderImage();
		}
	}

	/**
	 * Loads the Facebook banner only when SysInfoUtil.isWebViewMayNotOpen returns false.
	 */
	public void loadAdView() {
		if (!SysInfoUtil.isWebViewMayNotOpen(this)) {
			loadFacebookAD();
		}
	}

	/**
	 * Fallback used when a Facebook ad fails. Any exception here is caught and ignored, so an ad
	 * failure does not reach the screen.
	 */
	protected void loadAdmobNormalAd() {
		try {
			FrameLayout layout = (FrameLayout) findViewById(R.id.ad_view);
			layout.setVisibility(View.VISIBLE);
			AdLoader adLoader = AdLoaderFactory.getDefaultAdLoader();
			adLoader.loadAdView(this, layout, "YOUR_ADMOB_BANNER_UNIT_ID");
		} catch (Exception e) {
		}
	}

	/**
	 * Picks the 90 dp banner when R.dimen.ad_height is larger than 50 dp in pixels, and the 50 dp
	 * banner otherwise. If loading fails, it falls back to loadAdmobNormalAd.
	 */
	private void loadFacebookAD() {
		FrameLayout layout = (FrameLayout) findViewById(R.id.ad_view);
		float adHeight = getResources().getDimension(
				R.dimen.ad_height);
		AdSize adSize = ((adHeight > ScreenInfoUtil
				.dip2px(this, 50)) ? AdSize.BANNER_HEIGHT_90 : AdSize.BANNER_HEIGHT_50);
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
	 * Request code STICKER_RESULT comes from the sticker button. Stickers arrive through the static
	 * StickerSwap.StickerList, which is cleared after use so they are not added twice. A null data
	 * intent is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null && (requestCode == TemplateSquareActivity.STICKER_RESULT)) {
			List<StickerImageRes> list = StickerSwap.StickerList;
			Map<String, String> stickerLog = new HashMap<String, String>();
			if (list != null) {
				for (StickerImageRes res : list) {
					addSticker(res);
					StickerHistory.getInstance(
							getApplicationContext()).addSticker(res);
				}
				StickerSwap.StickerList = null;
			}
			// The StickerMode extra is logged even when no sticker list was handed over.
			stickerLog.put("mode", data.getStringExtra("StickerMode"));
			FlurryAgent.logEvent("StickerMode", stickerLog);
		}
	}

	@Override
	protected void onStart() {
		System.runFinalization();
		super.onStart();
	}

	@Override
	protected void onRestart() {
		// Reapplies the background bitmap that another screen left in SwapBitmap.swapOut. It then
		// re-crops srcBitmap if needed, trying 800 and then 640, before initialPipView runs.
		if (SwapBitmap.swapOut != null) {
			pipView.setBlurBgBitmap(SwapBitmap.swapOut, BLUR, 16);
		}
		if (srcBitmap == null) {
			srcBitmap = BitmapCrop.CropItemImage(this, imageUri, 800);
			if (srcBitmap == null) {
				srcBitmap = BitmapCrop.CropItemImage(this, imageUri, 640);
			}
		}
		initialPipView();

		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Recycles every bitmap this screen owns, plus the static SwapBitmap.swapIn and swapOut.
		// Each is checked for null and recycled state first. The filter bar is removed from
		// toolLayout before it is disposed, and the ad view is destroyed.
		if (srcBitmap != null && !srcBitmap.isRecycled()) {
			srcBitmap.recycle();
			srcBitmap = null;
		}
		if (bgBitmap != null && !bgBitmap.isRecycled()) {
			bgBitmap.recycle();
			bgBitmap = null;
		}
		if (filterOri != null && !filterOri.isRecycled()) {
			filterOri.recycle();
			filterOri = null;
		}
		if (filterBarView != null) {
			toolLayout.removeView(filterBarView);
			filterBarView.dispose();
			filterBarView = null;
		}
		if (pipView != null) {
			pipView.dispose();
			pipView = null;
		}
		if (blurBitmap != null && !blurBitmap.isRecycled()) {
			blurBitmap.recycle();
			blurBitmap = null;
		}

		if (SwapBitmap.swapIn != null && !SwapBitmap.swapIn.isRecycled()) {
			SwapBitmap.swapIn.recycle();
			SwapBitmap.swapIn = null;
		}
		if (SwapBitmap.swapOut != null
				&& !SwapBitmap.swapOut.isRecycled()) {
			SwapBitmap.swapOut.recycle();
			SwapBitmap.swapOut = null;
		}
		if (adView != null) {
			adView.destroy();
		}

		System.gc();

		super.onDestroy();
	}

	private void addSticker(StickerImageRes res) {
		// Hands the sticker's locally stored bitmap to pipView.
		pipView.addSticker(res.getLocalImageBitmap());
	}

	/**
	 * Pairs each blur mode with its icon asset path under bg/icons.
	 */
	public enum BlurMode {
		Blur_0("bg/icons/img_blur0.png"), Blur_1("bg/icons/img_blur1.png"), Blur_2(
				"bg/icons/img_blur2.png"), Blur_3("bg/icons/img_blur3.png");

		private String path;

		BlurMode(String path) {
			this.path = path;
		}

		public String getPath() {
			return path;
		}

	}

	/**
	 * Filters filterOri by type and re-crops it first if it is missing. Low-memory devices crop at
	 * 640 and others at 800, with no fallback. It does not show a progress dialog itself; it
	 * dismisses the one its caller showed. After the result arrives, filterOri is recycled, so the
	 * next filter use crops it again.
	 */
	public void setFilter(GPUFilterType type) {

		if (filterOri == null || filterOri.isRecycled()) {
			if (SquareQuickApplication.isLowMemoryDevice) {
				filterOri = BitmapCrop.CropItemImage(getApplicationContext(),
						imageUri, 640);
			} else {
				filterOri = BitmapCrop.CropItemImage(getApplicationContext(),
						imageUri, 800);
			}
		}
		GPUFilter.asyncFilterForType(this, filterOri, type,
				new BackgroundPutPNGListener() {

					@Override
					public void putBitmapToPNG(Bitmap bitmap) {
					}

					@Override
					public void postFiltered(Bitmap result) {
						if (filterOri != null && !filterOri.isRecycled()) {
							filterOri.recycle();
							filterOri = null;
						}
						// The filtered result is shown and also kept in SwapBitmap.swapIn,
						// replacing and recycling the previous one.
						pipView.setPipview(result, lp.width, tempalteType);

						if (SwapBitmap.swapIn != null
								&& !SwapBitmap.swapIn.isRecycled()) {
							SwapBitmap.swapIn.recycle();
							SwapBitmap.swapIn = null;
						}
						SwapBitmap.swapIn = result;
						dismissProcessDialog();
					}
				});
	}

	/**
	 * 加载Facebook广告
	 */
	private void loadNativeChart() {
		// A loaded native ad replaces the ad_view content through addNativeAd. An error falls back
		// to the AdMob banner, and an exception thrown by loadAd is ignored.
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
	 * 加载Facebook广告
	 */
	public synchronized void addNativeAd(NativeAd ad) {
		// Runs only while the field still holds an ad. It unregisters the old ad's view, adopts
		// the loaded ad, inflates facebook_banner, fills it and replaces whatever ad_view held.
		if (nativeAdFacebook != null) {
			if (nativeAdFacebook != null) {
				nativeAdFacebook.unregisterView();
				nativeAdFacebook = null;
			}
			nativeView = (FrameLayout) findViewById(R.id.ad_view);
			nativeView.removeAllViews();
			this.nativeAdFacebook = ad;
			facebookNativeView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.facebook_banner, null);
			inflateAd(ad, facebookNativeView);
			nativeView.addView(facebookNativeView);
		}
	}

	/**
	 * Fills the banner's title, body and call-to-action text, sets a fixed action image and starts
	 * downloading the icon. The whole banner view is then registered so taps anywhere on it count
	 * for the ad.
	 */
	public void inflateAd(NativeAd nativeAd, View adView) {

		ImageView nativeAdIcon = (ImageView) adView
				.findViewById(R.id.nativeAdIcon);
		TextView nativeAdTitle = (TextView) adView
				.findViewById(R.id.nativeAdTitle);
		TextView nativeAdBody = (TextView) adView.findViewById(R.id.nativeAdBody);
		ImageView nativeAdCallToAction = (ImageView) adView
				.findViewById(R.id.nativeAdCallToAction);
		TextView nativeAdCallToActionString = (TextView) adView
				.findViewById(R.id.nativeAdCallToActionString);

		nativeAdTitle.setText(nativeAd.getAdTitle());
		nativeAdBody.setText(nativeAd.getAdBody());
		nativeAdCallToActionString.setText(nativeAd.getAdCallToAction());
		nativeAdCallToAction.setImageResource(R.drawable.native_action_square);
		NativeAd.Image adIcon = nativeAd.getAdIcon();

		NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
		nativeAd.registerViewForInteraction(adView);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open adjust bar the same way Enter does, keeping the current filter
		// strength; otherwise it shows the exit dialog. The method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (adjustBarLayout != null) {
				app_log_txt.setText(R.string.applog);
				findViewById(R.id.btn_back_pip).setVisibility(
						View.VISIBLE);
				findViewById(R.id.btn_share_pip).setVisibility(
						View.VISIBLE);
				pipToolbar.removeAllViews();
				adjustBarLayout = null;
				pipToolbar.addView(pipTool);
				pipToolbar.addView(toolLayout);
			} else {
				dialogCancel();
			}
		}
		return false;
	}

	/**
	 * Maps the intent's template number from 1 to 14 onto a TempalteType. Any other number leaves
	 * the current value, which is NOFRAME unless something has changed it.
	 */
	private void initTempalteType(int i) {
		switch (i) {
		case 1:
			tempalteType = PIPTemplate.TempalteType.NOFRAME;
			break;
		case 2:
			tempalteType = PIPTemplate.TempalteType.FRAME;
			break;
		case 3:
			tempalteType = PIPTemplate.TempalteType.POLAROID;
			break;
		case 4:
			tempalteType = PIPTemplate.TempalteType.HANDSUP;
			break;
		case 5:
			tempalteType = PIPTemplate.TempalteType.HANDSDOWN;
			break;
		case 6:
			tempalteType = PIPTemplate.TempalteType.LEFTHANDSUP;
			break;
		case 7:
			tempalteType = PIPTemplate.TempalteType.LEFTHANDSDOWN;
			break;
		case 8:
			tempalteType = PIPTemplate.TempalteType.RIGHTHANDSUP;
			break;
		case 9:
			tempalteType = PIPTemplate.TempalteType.INSFRAME;
			break;

		case 10:
			tempalteType = PIPTemplate.TempalteType.PHONEFRAME;
			break;
		case 11:
			tempalteType = PIPTemplate.TempalteType.SELFIEFRAME;
			break;
		case 12:
			tempalteType = PIPTemplate.TempalteType.HEARTFRAME;
			break;
		case 13:
			tempalteType = PIPTemplate.TempalteType.MIRRORFRAME;
			break;
		case 14:
			tempalteType = PIPTemplate.TempalteType.LIKEINS;
			break;

		default:
			break;
		}
	}
	private void addFirst(String key) {
		// Stores "1" under the key in the "first" preferences, so isFirst returns false for that
		// key from then on.
		PreferencesUtil.save(this,"first", key, "1");
	}

	private boolean isFirst(String key) {
		String s = PreferencesUtil.get(this, "first", key);
		// Returns true until addFirst has saved "1" for the key, including when nothing is stored
		// yet.
		return !"1".equals(s);
	}


}
