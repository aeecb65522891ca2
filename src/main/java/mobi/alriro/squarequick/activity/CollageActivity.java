/*
 * Builds and edits a photo collage from the image URIs passed in the launching intent, then saves
 * it and hands it to the share screen. onCreate reads the URIs and wires the views; onStart opens
 * the template bar on first start; onResume builds the first layout and default background, then
 * clears isCreate so later resumes keep the user's edits. The bottom tool panels share two
 * containers, tempBar and toolLayout inside collageToolBar. hideAllBar tears the panels down
 * before another is opened, while the adjust and color panels temporarily replace both containers
 * and put them back on close. Filters are applied to the images one at a time through a posted
 * chain. A native ad is requested, with a banner as the fallback.
 */
package mobi.alriro.squarequick.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import club.magicphoto.squarequick.R;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.alriro.instafilter.GPUFilter;
import mobi.alriro.instafilter.resource.GPUFilterRes;
import mobi.alriro.lib.activity.FragmentActivityTemplate;
import mobi.alriro.lib.ad.AdLoader;
import mobi.alriro.lib.ad.AdLoaderFactory;
import mobi.alriro.lib.bitmap.AsyncBitmapCrop23;
import mobi.alriro.lib.bitmap.AsyncBitmapCropExecute;
import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.bitmap.OnBitmapCropListener;
import mobi.alriro.lib.collage.CollageView;
import mobi.alriro.lib.collage.core.ImageLayout;
import mobi.alriro.lib.collage.create.DefaultLayoutBuilder;
import mobi.alriro.lib.collage.create.LayoutFactory;
import mobi.alriro.lib.collage.create.LayoutPuzzle;
import mobi.alriro.lib.filter.gpu.GPUFilterType;
import mobi.alriro.lib.filter.listener.OnPostFilteredListener;
import mobi.alriro.lib.otherapp.OtherApp;
import mobi.alriro.lib.rate.dialog.ExitDialog;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.squarequick.application.SquareQuickApplication;
import mobi.alriro.squarequick.resource.manager.CollageBgManager;
import mobi.alriro.squarequick.resource.manager.LayoutPuzzleManage;
import mobi.alriro.squarequick.resource.res.BgColorImageRes;
import mobi.alriro.squarequick.resource.res.BgImageRes;
import mobi.alriro.squarequick.resource.res.PuzzleRes;
import mobi.alriro.squarequick.share.SaveDIR;
import mobi.alriro.squarequick.share.SaveDoneListener;
import mobi.alriro.squarequick.share.SaveToSD;
import mobi.alriro.squarequick.share.ShareActivity;
import mobi.alriro.squarequick.view.CollageOperationView;
import mobi.alriro.squarequick.widget.AdjustBarLayout;
import mobi.alriro.squarequick.widget.BgListViewBar;
import mobi.alriro.squarequick.widget.CollageEditBar;
import mobi.alriro.squarequick.widget.CollageModelAdapter;
import mobi.alriro.squarequick.widget.CollageModelBar;
import mobi.alriro.squarequick.widget.CollageSinglePicBar;
import mobi.alriro.squarequick.widget.ColorSelectorAdapter;
import mobi.alriro.squarequick.widget.ColorSelectorLayout;
import mobi.alriro.squarequick.widget.FilterBarView;
import mobi.alriro.squarequick.widget.FilterListAdapter;
import mobi.alriro.stickeremoji.activity.StickerActivity;
import mobi.alriro.stickeremoji.resources.StickerHistory;
import mobi.alriro.stickeremoji.resources.StickerImageRes;
import mobi.alriro.stickeremoji.resources.StickerSwap;

/**
 * collage 启动的时候 直接使用 gallery 的上个activity 传过来的集合去做操作就好
 */
public class CollageActivity extends FragmentActivityTemplate {
    /**
     * Non-null only while the spacing panel is attached; hideAllBar removes it from collageToolBar
     * and nulls it, so the next adjust click builds a fresh one.
     */
    private AdjustBarLayout adjustBarLayout;
    private CollageOperationView collageOperationView;
    private BgListViewBar bgBar;
    private CollageModelBar modelBar;
    private FrameLayout toolLayout;
    /**
     * Selects which list of templates iniPuzzle reads; defaults to 1 when the "image_Number" extra
     * is missing.
     */
    private int imageNumber;
    private FilterBarView filterBarView;
    /**
     * Owned background bitmap: recycled before each replacement in setBgFromRes and again in
     * onDestroy.
     */
    private Bitmap bgBitmap;
    private Bitmap srcBitmap;
    // 用来存储排版的集合
    private ArrayList<LayoutPuzzle> puzzles;
    // 默认颜色
    private int selectedColor = -1;
    // 默认背景
    private int selectedBg = 2;
    // 默认滤镜
    private int selectedFilter = 0;

    /**
     * Parent row holding tempBar and toolLayout; the adjust and color panels take their place
     * while open.
     */
    private LinearLayout collageToolBar;
    /**
     * Holds either editBar or singlePicBar, never both, depending on whether a collage cell is
     * selected.
     */
    private FrameLayout tempBar;
    /**
     * Index into the template list for imageNumber; also the entry highlighted when the template
     * bar opens.
     */
    private int templateNumber = 0;

    private ColorSelectorLayout colorSelectorLayout;
    private CollageEditBar editBar;
    private CollageSinglePicBar singlePicBar;
    /**
     * Background captured when the color panel opens for the background, so Cancel can put it
     * back.
     */
    private Bitmap lastBimap;
    // 在UI初始化过后再去初始化
    private boolean isCreate = true;
    /**
     * Spacing slider value; the collage padding is always half of it, so the default 10 gives 5f.
     */
    private int adjustProgress = 10;
    // 记录滤镜的滤镜类型
    private GPUFilterType allSeletType = GPUFilterType.NOFILTER;
    /**
     * Preview image handed to the filter bar; loaded again on every onStart.
     */
    private Bitmap filterOri;

    private FrameLayout rootLayout;
    private int sys_img_quality;//图片质量
	/**
	 * Created during construction on the main thread, so runnables posted from loading, saving and
	 * cropping callbacks run on the UI thread.
	 */
	private Handler mHandler = new Handler();

    private AdView adView;
    private View facebookNativeView;
    private FrameLayout nativeView;
    private NativeAd nativeAdFacebook;
    private int minSizedp;

    /**
     * Replaced in onCreate by the intent extra, which can be null.
     */
    private ArrayList<String> uriStrings = new ArrayList<String> ();
    /**
     * Parsed from uriStrings in the same order, and handed to the collage view as its image list.
     */
    private ArrayList<Uri> uriList = new ArrayList<Uri> ();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collage);
        Intent intent = getIntent();
        // getStringArrayListExtra yields null when the extra is absent, which the check below
        // handles.
        uriStrings = intent.getStringArrayListExtra("uris");
        imageNumber = intent.getIntExtra("image_Number", 1);

        // With no "uris" extra or an empty list, neither the views nor the ad are set up, and
        // the first start builds no bars or puzzle. imageNumber falls back to 1 when its extra
        // is missing.
        if (uriStrings != null && uriStrings.size() > 0) {
            for (int i = 0; i < uriStrings.size(); i++) {
                uriList.add(Uri.parse(uriStrings.get(i)));
            }
            Log.d("tag", "imageNumber: " + uriList.size());
            initUI();
            loadNativeChart();
        } else {
            isCreate = false;
        }
	}


    /**
     * Finds the shared views, sizes tempBar for small screens, connects collage callbacks to the
     * bars and the progress dialog, and puts the edit bar in tempBar as the starting bottom bar.
     */
    private void initUI() {
        TextView appLog = (TextView) findViewById(R.id.app_logo_txt);
        appLog.setTypeface(SquareQuickApplication.TextFont);
        appLog.setVisibility(View.VISIBLE);

        rootLayout = (FrameLayout) findViewById(R.id.root_layout);
        collageToolBar = (LinearLayout) findViewById(R.id.collage_tool_bar);
        tempBar = (FrameLayout) findViewById(R.id.temp_bar);
        collageOperationView = (CollageOperationView) findViewById(R.id.collageview);
        sys_img_quality = SysConfig.getCollageImageQuality();

        //低屏幕适配
        if (SysConfig.isMinScreen()) {
            // On a small screen tempBar is fixed at 40 dp, converted to pixels; for example, at a
            // density of 2 this becomes 80 px.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tempBar.getLayoutParams();
            lp.height = ScreenInfoUtil.dip2px(this, 40);
            tempBar.setLayoutParams(lp);
        } else if (ScreenInfoUtil.screenHeightDp(this) == 533) {
            // A screen exactly 533 dp tall gets a 60 dp tempBar; any other height keeps the
            // layout's own value.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tempBar.getLayoutParams();
            lp.height = ScreenInfoUtil.dip2px(this, 60);
            tempBar.setLayoutParams(lp);
        }

        // Selecting a cell swaps the edit bar for the single-picture bar, and deselecting swaps it
        // back.
        collageOperationView.setSelectedEditListener(new CollageView.SelectedEditListener() {
            @Override
            public void onSelectEdit(boolean selected) {
                if (selected) {
                    showSinglePicBar();
                } else {
                    hideSinglePicBar();
                }
            }
        });
        collageOperationView.setCollageLoadingListener(new CollageOperationView.CollageLoadingListener() {
            @Override
            public void startLoading() {
                // Posting through mHandler lets the loading callbacks arrive from any thread while
                // the dialog is still shown and dismissed on the UI thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showProcessDialog();
                    }
                });
            }

            @Override
            public void endLoading() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProcessDialog();
                    }
                });

            }
        });
        //初始化工具栏
		toolLayout = (FrameLayout) findViewById(R.id.select_list_layout);
        //设置顶部栏点击事件

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCancel();
            }
        });

        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toShareResult();
            }
        });
        // 首次进入显示一个 底部的工具栏
        addEditBar();
	}

	@Override
	protected void onStart() {
        // 加载滤镜预览用的图片
        if (SquareQuickApplication.isLowMemoryDevice) {
            filterOri = BitmapUtil.getImageFromAssetsFile(getResources(), "another/filter.jpg", 2);
        } else {
            filterOri = BitmapUtil.getImageFromAssetsFile(getResources(), "another/filter.jpg");
        }
        // Only the first start after a successful onCreate opens the template bar; returning from
        // the sticker or gallery screens does not reopen it.
        if (isCreate) {
            clickModel();
        }
		super.onStart();
	}

    /**
     * 获取Collage要截取的图片大小
     * @param sys_img_quality 系统设置的图片质量
     * @param imageNum 当前的拼图数量
     */
    public int getIconCollageCropSize(int sys_img_quality, int imageNum) {
        return sys_img_quality / imageNum;
    }



    @Override
    public void onResume() {
        super.onResume();
        //初始化
        if (isCreate && uriList != null) {
            iniPuzzle();
            CollageBgManager bgManager = CollageBgManager.getSingletManager(this);
            collageOperationView.setBackground((BgImageRes) bgManager.getRes(2));
            isCreate = false;
        }
    }
   //分享图片
    private void toShareResult() {
        // Renders the collage at the view's current on-screen size; a null result means nothing is
        // saved and no screen opens.
        final Bitmap rBitmap = collageOperationView.getResultBitmap(collageOperationView.getWidth(), collageOperationView.getHeight());
        if (rBitmap != null) {
            SaveToSD.saveImage(this,rBitmap, SaveDIR.PICTURESAPPDIR, Bitmap.CompressFormat.JPEG, new SaveDoneListener() {

                @Override
                public void onSavingException(Exception e) {
                    // Both save outcomes recycle the rendered bitmap first, since it is not needed
                    // after writing, then switch to the UI thread for the dialog and the toast or
                    // share screen.
                    if (rBitmap != null && !rBitmap.isRecycled()) {
                        rBitmap.recycle();
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProcessDialog();
                            Toast.makeText(CollageActivity.this, mobi.alriro.lib.rate.R.string.warning_failed_save, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onSaveDone(String filePath,final Uri uri) {
                    if (rBitmap != null && !rBitmap.isRecycled()) {
                        rBitmap.recycle();
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProcessDialog();
                            showShareFragment(uri,true);
                        }
                    });
                }
            });
        }
    }
    /**
     * Opens the share screen with the saved URI as the intent data plus the flag and source
     * marker, and stores this activity in ShareActivity's static field before starting it. A null
     * URI only dismisses the dialog.
     */
    public void showShareFragment(Uri uri, boolean isPath) {
        if (uri!=null){
            Intent intent=new Intent(CollageActivity.this, ShareActivity.class);
            intent.setData(uri);
            intent.putExtra("save_poolen_flag",isPath);
            intent.putExtra("Activity","collage");
            ShareActivity.lastActivity = this;
            startActivity(intent);
        }
        dismissProcessDialog();
    }
	private void showSelectPhotoFragment() {
		Intent intent = new Intent(this, GalleryActivity.class);
		intent.putExtra("start_activity_key", GalleryActivity.MODE_SINGLE);
		// Request code 3 is the one onActivityResult treats as a single replacement photo.
		startActivityForResult(intent, 3);
	}

    /**
     * Creates the single-picture bar only when none exists, putting it in the edit bar's place in
     * tempBar. It starts invisible and fades in 10 ms later over 300 ms. The four button listeners
     * are set again on every call, including when the bar already exists.
     */
    private void showSinglePicBar() {
        if (singlePicBar == null) {
            singlePicBar = new CollageSinglePicBar(this);

            // 将行编辑删除
            tempBar.removeView(editBar);
            singlePicBar.setVisibility(View.INVISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    singlePicBar.setVisibility(View.VISIBLE);
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1f);
                    alphaAnimation.setDuration(300);
                    singlePicBar.startAnimation(alphaAnimation);
                }
            }, 10);

            tempBar.addView(singlePicBar);
        }
        singlePicBar.setMirrorOncClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collageOperationView.flipHorizontal();
            }
        });
        singlePicBar.setFlipOncClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collageOperationView.flipVertical();
            }
        });
        singlePicBar.setRotateOncClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collageOperationView.rotationSelectLayout();
            }
        });
        singlePicBar.setChangeOncClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectPhotoFragment();
            }
        });
    }

    /**
     * Fades the single-picture bar out over 300 ms; with no bar it does nothing.
     */
    private void hideSinglePicBar() {
        if (singlePicBar != null) {
            AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.1f);
            alphaAnimation.setDuration(300);
            singlePicBar.startAnimation(alphaAnimation);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Removal waits the 300 ms of the fade-out. Afterwards the edit bar takes the
                    // slot back, and singlePicBar is nulled so the next selection builds a new
                    // bar. A second hide within the fade finds it gone and does nothing.
                    if (singlePicBar != null) {
                        tempBar.removeView(singlePicBar);
                        tempBar.addView(editBar);
                        singlePicBar = null;
                    }
                }
            }, 300);
        }
    }


	/**
	 * 进入动画
	 */
	private void initShowAnim(View item) {
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
				toolLayout.getHeight(), 0);
		translateAnimation.setDuration(200);
		item.startAnimation(translateAnimation);
	}

	/**
	 * Only sets the view to GONE at once; each caller removes the view right after.
	 */
	private void initHideAnim(View item) {
		item.setVisibility(View.GONE);

	}

    /**
     * Opens the template bar if it is not already shown, closing any other panel first. The entry
     * count comes from the number of URIs, and the current template is highlighted and scrolled
     * to. The click listener is set again on every call.
     */
    private void clickModel() {
        if (modelBar == null) {
            hideAllBar();
            modelBar = new CollageModelBar(this, uriList.size());
            modelBar.setModelSelected(templateNumber);
            modelBar.scrollToPos(templateNumber);
            modelBar.setVisibility(View.INVISIBLE);
            toolLayout.addView(modelBar);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The bar may have been removed by hideAllBar within the 10 ms delay, so the
                    // null check prevents showing a discarded view.
                    if (modelBar != null) {
                        modelBar.setVisibility(View.VISIBLE);
                        initShowAnim(modelBar);
                    }
                }
            }, 10);
        }
        modelBar.setOnItemClickListener(new CollageModelAdapter.OnItemClickListener() {
            @Override
            public void itemClick(View view, int position) {
                // A click on the last entry opens the promotion overlay instead of changing the
                // template.
                if (position != (modelBar.getModelCount() - 1)) {
                    hideSinglePicBar();
                    // Choosing the current template again opens the spacing panel. Choosing
                    // another one reapplies the spacing and rebuilds the layout; for example,
                    // going from 0 to 2 makes iniPuzzle read entry 2 of the list for imageNumber.
                    int oldPos = templateNumber;
                    templateNumber = position;
                    if (oldPos == templateNumber) {
                        clickAdjust();
                    } else {
                        collageOperationView.setAllpadding(adjustProgress * 0.5f);
                        modelBar.setModelSelected(position);
                        iniPuzzle();
                    }
                } else {
                    showCollageAd();
                }
            }
        });
    }

    /**
     * Shows a full-screen promotional image over a mask. Tapping the mask hides both, and tapping
     * the image opens the promoted app, or its store page, and then hides both. The image is
     * loaded again from assets on every call.
     */
    private void showCollageAd() {
        final ImageView imgAd = (ImageView) findViewById(R.id.img_ad);
        final View maskAd = findViewById(R.id.mask_ad);
        maskAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgAd.setVisibility(View.GONE);
                maskAd.setVisibility(View.GONE);
            }
        });
        Bitmap  bitmap = null;
        if (SquareQuickApplication.isLowMemoryDevice) {
            bitmap = BitmapUtil.getImageFromAssetsFile(getResources(), "model/ad/img_sale_grid.jpg", 2);
        } else {
            bitmap = BitmapUtil.getImageFromAssetsFile(getResources(), "model/ad/img_sale_grid.jpg");
        }
        imgAd.setImageBitmap(bitmap);
        showAd(imgAd);
        showAd(maskAd);
        imgAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OtherApp.openIntentOrInMarket(CollageActivity.this, "mobi.alriro.collagequick", "mobi.alriro.collagequick.activity.HomeActivity");
                hideAd(maskAd);
                hideAd(imgAd);
            }
        });
    }
    private void showAd(View item) {
        item.setVisibility(View.VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1f);
        alphaAnimation.setDuration(300);
        item.startAnimation(alphaAnimation);
    }
    /**
     * Visibility is set to GONE before the 300 ms fade starts, unlike showAd, which makes the view
     * visible first.
     */
    private void hideAd(View item) {
        item.setVisibility(View.GONE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.1f);
        alphaAnimation.setDuration(300);
        item.startAnimation(alphaAnimation);
    }

    /**
	 * 调整间距选项
	 */
	private void clickAdjust() {
		// The value is captured before anything changes so Cancel can restore it. If the panel is
		// already open, this is the current value rather than the one from when the panel was
		// first opened.
		final int oldProgress = adjustProgress;
		if (adjustBarLayout == null) {
			hideAllBar();
			adjustBarLayout = new AdjustBarLayout(this);
            adjustBarLayout.setVisibility(View.INVISIBLE);
			adjustBarLayout.setAdjust_seek_barProgress(adjustProgress);
			// 将上面栏和下面栏移除
			collageToolBar.removeView(tempBar);
			collageToolBar.removeView(toolLayout);
			collageToolBar.addView(adjustBarLayout);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    adjustBarLayout.setVisibility(View.VISIBLE);
                    initShowAnim(adjustBarLayout);
                }
            }, 10);
		}
		adjustBarLayout.setAdjust_seek_bar(new Adjust_seek_bar());
		adjustBarLayout.setBtn_adjust_cancel(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// hideAllBar detaches and nulls the spacing panel before the two containers are
				// restored, then padding returns to the saved value (for example 10 gives 5f) and
				// the template bar is reopened.
				hideAllBar();
				collageToolBar.addView(tempBar);
                collageToolBar.addView(toolLayout);
				adjustProgress = oldProgress;
				collageOperationView.setAllpadding(adjustProgress * 0.5f);
                clickModel();
			}
		});
		adjustBarLayout.setBtn_adjust_enter(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// OK keeps whatever the slider last applied and returns to the template bar.
				hideAllBar();
                collageToolBar.addView(tempBar);
                collageToolBar.addView(toolLayout);
                clickModel();
			}
		});
	}



	/**
	 * 背景按钮
	 */
	private void clickBackground() {
		if (bgBar == null) {
			hideAllBar();
			bgBar = new BgListViewBar(this);
            bgBar.setVisibility(View.INVISIBLE);
			bgBar.setBgResourcesManager(CollageBgManager
					.getSingletManager(this));
			bgBar.setSelectpos(selectedBg);
			bgBar.scrollToPosition(selectedBg);
			toolLayout.addView(bgBar);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bgBar != null) {
                        bgBar.setVisibility(View.VISIBLE);
                        initShowAnim(bgBar);
                    }
                }
            }, 10);
		}
		bgBar.setSelectedListener(new BgListViewBar.SelectedListener() {
			@Override
			public void onSelected(WBRes res, int position) {
				// The position is stored before branching, so the list reopens on this entry
				// whichever kind it is.
				selectedBg = position;
				BgImageRes bgImageRes = (BgImageRes) res;
				// An entry named like the blur string goes to the collage view as a resource,
				// "COLOR" opens the color panel for the background, and every other entry is
				// decoded into bgBitmap by setBgFromRes.
				if (bgImageRes.getName().equals(getResources().getString(R.string.blur))) {
					collageOperationView.setBackground(bgImageRes);
				} else if (bgImageRes.getName().equals("COLOR")) {
					clickColor(0);
				} else {
					setBgFromRes(bgImageRes);
				}
			}
		});
	}

	private void clickSticker() {
		// 启动表情面板
		Intent intent = new Intent(this, StickerActivity.class);
		intent.putExtra("remove", true);
		// Stickers come back through the static StickerSwap list, not through the result intent;
		// see onActivityResult.
		startActivityForResult(intent, TemplateSquareActivity.STICKER_RESULT);
	}

	private void clickFilter() {

		// Builds the filter bar around the preview bitmap from onStart and restores the last
		// highlighted position. Position changes are written back to selectedFilter so a reopened
		// bar matches.
		if (filterBarView == null) {
			hideAllBar();
			filterBarView = new FilterBarView(this, filterOri, false);
			filterBarView.setPosition(selectedFilter);
            filterBarView.setVisibility(View.INVISIBLE);
			toolLayout.addView(filterBarView);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    filterBarView.setVisibility(View.VISIBLE);
                    initShowAnim(filterBarView);
                }
            }, 10);
		}
		filterBarView.setmListener(new OnFilterAllListener());
		filterBarView.setGetCurrentItemPositionListener(new FilterListAdapter.GetCurrentItemPositionListener() {
			@Override
			public void getCurrentItemPosition(int position) {
				selectedFilter = position;

			}
		});
	}


	/**
	 * Filter bar callbacks: a new filter choice starts the one-by-one filter chain over every cell
	 * of the current layout.
	 */
	protected class OnFilterAllListener implements
			FilterBarView.OnFilterBarViewListener {

		@Override
		public void onFilterBarDisappear() {
		}

		@Override
		public void resourceFilterChanged(WBRes res, String filterName,
				int typePos, int pos) {
			List<ImageLayout> list = collageOperationView.getPuzzle()
					.getImageLayouts();
			if (list != null && res != null) {
				// The dialog shown here is dismissed by recursionFilter once its index passes the
				// last layout.
				showProcessDialog();
				recursionFilter(list, 0, (GPUFilterRes) res);
			}
			if (res instanceof GPUFilterRes) {
				allSeletType = ((GPUFilterRes) res).getFilterType();
			}
		}
	}

	/**
	 * Opens the color panel; type 0 means the chosen color becomes the background. The panel is
	 * built only when none exists, so a second call while it is open only retakes the background
	 * snapshot.
	 */
	private void clickColor(final int type) {

		if (type == 0) {
			// 如果这次是背景设置颜色，或判断一下 如果现在的bitmap 不为空则回收一下
			if (lastBimap != null && lastBimap.isRecycled()) {
				lastBimap.recycle();
				lastBimap = null;
			}
			// 获取当前的背景图
			lastBimap = collageOperationView.getBgBitmap();
		}
		if (colorSelectorLayout == null) {
			colorSelectorLayout = new ColorSelectorLayout(this);
			colorSelectorLayout.setSelected(selectedColor);
            colorSelectorLayout.setVisibility(View.INVISIBLE);
			collageToolBar.removeView(tempBar);
			collageToolBar.removeView(toolLayout);

            // Added to collageToolBar with full size and bottom gravity, in place of the detached
            // tempBar and toolLayout.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                );
            lp.gravity = Gravity.BOTTOM;

			collageToolBar.addView(colorSelectorLayout, lp);
            // After 10 ms the panel is made visible and slides up from its own height over 300 ms;
            // the null check covers a panel closed within that delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
				// 显示动画
                    if (colorSelectorLayout != null) {
                        colorSelectorLayout.setVisibility(View.VISIBLE);
                        colorSelectorLayout.clearAnimation();
                        TranslateAnimation animation = new TranslateAnimation(0, 0,
                                colorSelectorLayout.getHeight(), 0);
                        animation.setDuration(300);
                        colorSelectorLayout.startAnimation(animation);
                    }
                }
            }, 10);

			colorSelectorLayout.setBtn_color_cancle(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel discards the panel, restores the two containers, clears the color
					// highlight to -1 and, for a background edit, puts back the snapshot if it was
					// not recycled.
					collageToolBar.removeView(colorSelectorLayout);
					colorSelectorLayout.dispose();
					colorSelectorLayout = null;
					collageToolBar.addView(tempBar);
					collageToolBar.addView(toolLayout);
					selectedColor = -1;
					switch (type) {
					case 0:
						if (lastBimap != null && !lastBimap.isRecycled()) {
							collageOperationView.setBgBitmap(lastBimap);
						}
						break;
					default:
						break;
					}

				}
			});

			colorSelectorLayout
					.setBgFromColor(new ColorSelectorAdapter.ColorSelectedItemClickListener() {

						@Override
						public void onItemClick(View item, int position) {
							// Each color tap applies at once; the color resource is read from the
							// tapped view's tag.
							selectedColor = position;
							BgColorImageRes res = (BgColorImageRes) item
									.getTag();
							switch (type) {
							case 0:
								collageOperationView.setBgBitmap(res
										.getLocalImageBitmap());
								break;
							default:
								break;
							}
						}
					});
			colorSelectorLayout.setBtn_color_enter(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// OK keeps the applied color and the highlighted index.
					collageToolBar.removeView(colorSelectorLayout);
					colorSelectorLayout.dispose();
					colorSelectorLayout = null;
					collageToolBar.addView(tempBar);
					collageToolBar.addView(toolLayout);
				}
			});
		}
	}

	/**
	 * 依次对所有图片应用滤镜
	 */
	private void recursionFilter(final List<ImageLayout> imageLayoutList,
			final int index, final GPUFilterRes filterRes) {

		if (imageLayoutList == null || index >= imageLayoutList.size()) {
			dismissProcessDialog();
		} else {
			final ImageLayout layout = imageLayoutList.get(index);
			if (layout != null) {

				final int size = layout.getImageSize();
				AsyncBitmapCropExecute.asyncBitmapCrop(this,
						layout.getOriImageUri(), size,
						new OnBitmapCropListener() {

							@Override
							public void onBitmapCropFinish(Bitmap bmp) {
								// 等到截取的结果
								GPUFilter.asyncFilterForType(
										CollageActivity.this, bmp,
										filterRes.getFilterType(),
										new OnPostFilteredListener() {

											@Override
											public void postFiltered(
													Bitmap result) {
												Bitmap bitmap = layout
														.getmBitmap();
												// Clearing the layout's bitmap before recycling it
												// keeps the layout from holding a recycled bitmap.
												layout.setImageBitmap(null);
												if (bitmap != null
														&& !bitmap
																.isRecycled()) {
													bitmap.recycle();
												}
												layout.setImageBitmap(result,
														layout.getDisplayMatrix(),
														1f, 4f);
												layout.setGpuFilterType(filterRes.getFilterType());
												mHandler.postDelayed(
														new Runnable() {
															@Override
															public void run() {
																recursionFilter(
																		imageLayoutList,
																		index + 1,
																		filterRes);
															}
														}, 4);
											}
										});
							}
						});
			}
		}
	}

	/**
	 * Picks the template at templateNumber from the list for imageNumber, builds the layout from
	 * its JSON through the factory and builder, and installs it before handing over the images. An
	 * index past the end of the list throws IndexOutOfBoundsException from List.get.
	 */
	private void iniPuzzle() {
		LayoutFactory factory = new LayoutFactory();
		LayoutPuzzleManage manage = LayoutPuzzleManage
				.getSingletManager(getApplication());
		PuzzleRes puzzleRes = manage.getPuzzleRess(imageNumber).get(
				templateNumber);
		DefaultLayoutBuilder builder = new DefaultLayoutBuilder(
				getApplication());
		factory.buildLayouts(puzzleRes.getJsonObject(), builder);
		LayoutPuzzle puzzle = builder.getResult();
		// 设置排为集合 去对应 状态
		collageOperationView.setPuzzle(puzzle);
		collageOperationView.setImages(uriList);

	}

	/**
	 * Sets the collage background from a resource. Names starting with "P" are tiled to the view's
	 * current size through BitmapUtil.createRepeater; others use the resource's bitmap as it is.
	 * Any exception, such as charAt(0) on an empty name, is printed and the new background is not
	 * applied.
	 */
	public void setBgFromRes(final BgImageRes bgRes) {
		if (bgBitmap != null && !bgBitmap.isRecycled()) {
			bgBitmap.recycle();
			bgBitmap = null;
		}
		try {
			if ("P".equals(String.valueOf(bgRes.getName().charAt(0)))) {
				bgBitmap = BitmapUtil.createRepeater(
						collageOperationView.getWidth(),
						collageOperationView.getHeight(),
						bgRes.getLocalImageBitmap(), true);
			} else {
				bgBitmap = bgRes.getLocalImageBitmap();
			}
			collageOperationView.setBgBitmap(bgBitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 将所有的追加的自栏都移除屏幕
	 */
	private void hideAllBar() {
		if (bgBar != null) {
			initHideAnim(bgBar);
			toolLayout.removeView(bgBar);
			bgBar.dispose();
			bgBar = null;
		}
		if (filterBarView != null) {
			initHideAnim(filterBarView);
			toolLayout.removeView(filterBarView);
            filterBarView.dispose();
			filterBarView = null;
		}

		if (modelBar != null) {
			initHideAnim(modelBar);
			toolLayout.removeView(modelBar);
			modelBar.dispose();
			modelBar = null;
		}
		if (adjustBarLayout != null) {
			initHideAnim(adjustBarLayout);
			collageToolBar.removeView(adjustBarLayout);
			adjustBarLayout = null;
		}
	}



	/**
	 * Live spacing: each slider move updates the label, stores the progress and sets padding to
	 * half of it; for example, progress 20 gives 10f.
	 */
	class Adjust_seek_bar implements SeekBar.OnSeekBarChangeListener {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			adjustBarLayout.initTextProgress(progress);
			adjustProgress = progress;
			collageOperationView.setAllpadding(adjustProgress * 0.5f);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
        // Sticker results: each sticker in the shared static list is added to the collage and to
        // history, then the list is set to null so a later result cannot add them again. The mode
        // extra is logged as an analytics event.
        if (data != null && requestCode == TemplateSquareActivity.STICKER_RESULT) {
			List<StickerImageRes> list = StickerSwap.StickerList;
			Map<String, String> map = new HashMap<String, String>();
			if (list != null) {
				for (StickerImageRes stickerImageRes : list) {
					addSticker(stickerImageRes);
					StickerHistory.getInstance(getApplicationContext())
							.addSticker(stickerImageRes);
				}
				StickerSwap.StickerList = null;
			}
			map.put("mode", data.getStringExtra("StickerMode"));
			FlurryAgent.logEvent("StickerMode", map);

		} else if (data != null && requestCode == 3) {
            // Request 3 comes from the single-photo picker; the chosen URI string replaces the
            // image in the selected cell.
            String uriStr = data.getStringExtra("select_single_result_key");
            Uri uri = Uri.parse(uriStr);
			onHasSelected(uri);

		}

	}



    /**
     * Replaces the selected cell's image: the new photo is cropped off the UI thread to that
     * cell's image size, and a null or recycled result is ignored. Nothing happens when no layout
     * or cell is selected or the URI is null.
     */
    public void onHasSelected(final Uri uri) {
        final AsyncBitmapCrop23 asyncBitmapCrop23 = new AsyncBitmapCrop23();

        if (collageOperationView!=null){
            if (collageOperationView.getSelectedLayout()!=null){
                if (collageOperationView.getSelectedLayout().getSelectedImageLayout()!=null){
                    final ImageLayout imageLayout = collageOperationView.getSelectedLayout().getSelectedImageLayout();
                    if (uri!=null&&imageLayout!=null){
                        asyncBitmapCrop23.setData(this,uri,imageLayout.getImageSize());
                        asyncBitmapCrop23.setOnBitmapCropListener(new OnBitmapCropListener() {
                            @Override
                            public void onBitmapCropFinish(Bitmap bmp) {
                                if (bmp==null||bmp.isRecycled()){ return; }
                                collageOperationView.setSelectedLayoutImage(bmp, uri);
                            }
                        });
                        asyncBitmapCrop23.execute();
                    }
                }
            }
        }
    }
	private void addSticker(StickerImageRes stickerImageRes) {
		collageOperationView.addSticker(stickerImageRes.getLocalImageBitmap());
	}

	/**
	 * The edit bar is created once and reused; every call adds it to tempBar. The background,
	 * filter and template buttons highlight themselves before opening their panel, while the
	 * sticker button leaves the highlight unchanged and opens the sticker screen.
	 */
	private void addEditBar() {
		if (editBar == null) {
			editBar = new CollageEditBar(this);
		}
		tempBar.addView(editBar);
		editBar.setStickerOnClcikListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickSticker();
			}
		});

		editBar.setBackgroudOnClcikListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                editBar.setSelected(editBar.btn_collage_background);
				clickBackground();
			}

		});


		editBar.setFilterOnClcikListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                editBar.setSelected(editBar.btn_collage_filter);
				clickFilter();
			}
		});

		editBar.setModelOnClcikListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                editBar.setSelected(editBar.btn_collage_model);
				clickModel();
			}
		});
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always goes through the exit confirmation; false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialogCancel();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bgBitmap != null && !bgBitmap.isRecycled()) {
			bgBitmap.recycle();
			bgBitmap = null;
		}
		if (srcBitmap != null && !srcBitmap.isRecycled()) {
			srcBitmap.recycle();
			srcBitmap = null;
		}
		if (lastBimap != null && !lastBimap.isRecycled()) {
			lastBimap.recycle();
			lastBimap = null;
		}
		if (filterOri != null && !filterOri.isRecycled()) {
			filterOri.recycle();
			filterOri = null;
		}

		if (collageOperationView != null) {
			collageOperationView.onDestroy();
		}
		hideAllBar();
	}

    // 退出提示
	protected void dialogCancel() {
		// The dialog is shown before its title and buttons are set. OK sets result code 3 and
		// finishes the activity.
		final ExitDialog exitDialog = new ExitDialog(this);

		exitDialog.show();
		exitDialog.setExitTitle(R.string.dialog_message,SquareQuickApplication.TextFont);
        exitDialog.setBtnOkListener(R.string.dialog_ok,SquareQuickApplication.TextFont, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(3);
				CollageActivity.this.finish();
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
	/**
	 * Builds a send intent with one recipient, an empty CC list and a fixed subject as a mail
	 * message, and starts it directly. Any failure, including no app to handle it, is printed and
	 * swallowed.
	 */
	private void toMailFeedback(Activity activity) {
		Intent intent;
		try {

			intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);

			String emailto[] = { "feedback@mail.example" };

			String email_cc[] = {};

			intent.putExtra(android.content.Intent.EXTRA_EMAIL, emailto);
			intent.putExtra(android.content.Intent.EXTRA_CC, email_cc);
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Feedback");

			intent.setType("message/rfc822");
			Intent.createChooser(intent, "Choose Email Client");
			activity.startActivity(intent);

		} catch (Throwable t) {

			t.printStackTrace();

		}
	}

	/**
	 * Requests a native ad. Load errors fall back to the banner in the same container, and
	 * exceptions thrown by the request itself are swallowed.
	 */
	private void loadNativeChart()
	{
		nativeAdFacebook = new NativeAd(this, "YOUR_FACEBOOK_NATIVE_AD_ID");
		nativeAdFacebook.setAdListener(new AdListener()
		{
			@Override
			public void onError(Ad ad, AdError adError)
			{
				loadAdmobNormalAd();
			}

			@Override
			public void onAdLoaded(Ad ad)
			{
				addNativeAd((NativeAd)ad);
			}

			@Override
			public void onAdClicked(Ad ad) {}
		});
		try
		{
			nativeAdFacebook.loadAd();
		}
		catch (Exception e)
		{
		}
	}

	// 创建 ad
	public synchronized void addNativeAd(NativeAd ad)
	{
		if (this.nativeAdFacebook == null) {
			return;
		}
		if (this.nativeAdFacebook != null)
		{
			this.nativeAdFacebook.unregisterView();
			this.nativeAdFacebook = null;
		}
		this.nativeView = ((FrameLayout)findViewById(R.id.admob_ad));
		this.nativeView.removeAllViews();
		this.nativeAdFacebook = ad;
		LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		// 此处对ad 栏目进行处理
		this.facebookNativeView = layoutInflater.inflate(R.layout.facebook_banner, null);
		inflateAd(ad, this.facebookNativeView);
		this.nativeView.addView(this.facebookNativeView);
	}

	/**
	 * Fills the banner's title, body and call-to-action text, uses a fixed call-to-action image,
	 * downloads the icon into its view and registers the whole banner for clicks.
	 */
	public void inflateAd(NativeAd nativeAd, View adView)
	{
		ImageView nativeAdIcon = (ImageView)adView.findViewById(R.id.nativeAdIcon);
		TextView nativeAdTitle = (TextView)adView.findViewById(R.id.nativeAdTitle);
		TextView nativeAdBody = (TextView)adView.findViewById(R.id.nativeAdBody);
		ImageView nativeAdCallToAction = (ImageView)adView.findViewById(R.id.nativeAdCallToAction);
		TextView nativeAdCallToActionString = (TextView)adView.findViewById(R.id.nativeAdCallToActionString);
		nativeAdTitle.setText(nativeAd.getAdTitle());
		nativeAdBody.setText(nativeAd.getAdBody());
		nativeAdCallToActionString.setText(nativeAd.getAdCallToAction());
		nativeAdCallToAction.setImageResource(R.drawable.native_action_square);
		NativeAd.Image adIcon = nativeAd.getAdIcon();
		NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);
		nativeAd.registerViewForInteraction(adView);
	}

	/**
	 * Fallback banner: makes the shared ad container visible and loads through the default loader.
	 * Any exception leaves the container empty.
	 */
	protected void loadAdmobNormalAd()
	{
		try
		{
			FrameLayout admob_ad = (FrameLayout) findViewById(R.id.admob_ad);
			admob_ad.setVisibility(View.VISIBLE);
			AdLoader adLoader = AdLoaderFactory.getDefaultAdLoader();
			adLoader.loadAdView(CollageActivity.this, admob_ad, "YOUR_ADMOB_AD_UNIT_ID");
		}
		catch (Exception e)
		{
		}
	}

}
