/*
 * Builds a two-page tool bar in a ViewPager: the left page holds the background, style, sticker,
 * text and match buttons, and the right page holds the filter, corner, crop, flip and snap
 * buttons. The constructor inflates the frame, builds both pages and hands them to
 * HomePagerAdapter. It then shows the right page briefly before sliding back to the left one.
 * Arrow buttons switch between the pages, and they shrink away while the user drags and grow back
 * when the pager is at rest. Outside code attaches click listeners through the setters and reads
 * or writes selection state, which is kept only in each button's selected flag.
 */
package mobi.alriro.squarequick.widget;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import club.magicphoto.squarequick.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.squarequick.activity.SysConfig;
import mobi.alriro.squarequick.adapter.HomePagerAdapter;

/**
 * 素材内容切换
 *
 */
public class SquareToolBar extends FrameLayout {
    //模式切换按钮
    private FrameLayout adjustBgButton;
    private FrameLayout adjustStyleButton;
    private FrameLayout adjustSnapButton;
    private FrameLayout adjustStickerButton;
    private FrameLayout adjustTextButton;
    private FrameLayout adjustMatchButton;

    //滤镜模式切换按钮
    private FrameLayout adjustFilterButton;
    private FrameLayout adjustCornerButton;
    private FrameLayout adjustCropButton;
    private FrameLayout adjustFlipButton;

    private ImageView styleImg;    //模版图标
    private ImageView bgImg;      //背景图标
    private ImageView stickerImg; //贴纸图标
    private ImageView textImg;   //文字图标
    private ImageView snapImg;   //快照图标
    private ImageView matchImg;   //背景匹配图标

    private ImageView filterImg;    //滤镜
    private ImageView cornerImg;    //圆角
    private ImageView cropImg;    //剪裁
    private ImageView flipImg;    //翻转

    /**
     * Pager that slides between the left and right button pages; the arrow click handlers also use
     * it.
     */
    private ViewPager toolPager;
    private LinearLayout squareTool;

    private HomePagerAdapter pagerAdapter;
    /**
     * Holds the two pages in left-then-right order, so index 0 is the left page and index 1 the
     * right, as the setCurrentItem calls expect.
     */
    private List<View> list = new ArrayList<View>();
    /**
     * Root views of the two pages, inflated without a parent and then added to list.
     */
    private View left,right;

    //跳转按钮
    private FrameLayout jumpToRightButton;
    private FrameLayout backToLeftButton;

    /**
     * Tip image on the left page; outside code sets its visibility through setTipsVisible.
     */
    private ImageView img_tips;

    /**
     * All constructors funnel here, so the UI is built once per instance whether the view is made
     * in code or from XML.
     */
    public SquareToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        intiUI();
    }

    public SquareToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareToolBar(Context context) {
        this(context, null);
    }

    /**
     * Both pages must be built before list is filled and the adapter is created, because otherwise
     * list would receive null views.
     */
    private void intiUI() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_square_tool_bar, this, true);
        toolPager = (ViewPager) findViewById(R.id.tool_pager);
        squareTool = (LinearLayout) findViewById(R.id.square_tool);
        initLeftView();
        initRightView();

        list.add(left);
        list.add(right);

        pagerAdapter = new HomePagerAdapter(list);
        toolPager.setAdapter(pagerAdapter);
        // Opens on the right page and slides back to page 0 after 1500 ms, so the user sees the
        // second page once at start.
        toolPager.setCurrentItem(1);
        // The Handler binds to the looper of the thread running the constructor, normally the UI
        // thread, so the page change runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toolPager.setCurrentItem(0);
            }
        },1500);

        toolPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Only the idle and dragging states are handled; while the pager settles, the
                // arrows stay hidden from the drag until it comes to rest.
                switch (state){
                    case ViewPager.SCROLL_STATE_IDLE:
                        jumpToRightButton.setVisibility(View.VISIBLE);
                        backToLeftButton.setVisibility(View.VISIBLE);
                        // Grows from zero to full size around the view's centre in 200 ms; the
                        // same animation object drives both arrows.
                        ScaleAnimation scaleAnimation1 = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation
                                .RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleAnimation1.setDuration(200);
                        jumpToRightButton.startAnimation(scaleAnimation1);
                        backToLeftButton.startAnimation(scaleAnimation1);
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, Animation
                                .RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        scaleAnimation.setDuration(200);
                        jumpToRightButton.startAnimation(scaleAnimation);
                        backToLeftButton.startAnimation(scaleAnimation);
                        // Visibility is set after the shrink starts, so the arrows stay hidden
                        // once it finishes and take no clicks while the user drags.
                        jumpToRightButton.setVisibility(View.INVISIBLE);
                        backToLeftButton.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        });

    }

    /**
     * Looks up the left page's buttons and icons, resizes them for small screens, sets ripple
     * backgrounds and wires the arrow that moves to page 1.
     */
    private void initLeftView(){
        left = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_left_adjust, null, true);
        adjustBgButton = (FrameLayout) left.findViewById(R.id.btn_adjust_bg);
        adjustStyleButton = (FrameLayout) left.findViewById(R.id.btn_adjust_style);
        adjustStickerButton = (FrameLayout) left.findViewById(R.id.btn_adjust_sticker);
        adjustMatchButton = (FrameLayout) left.findViewById(R.id.btn_right_adjust_match);
        adjustTextButton = (FrameLayout) left.findViewById(R.id.btn_adjust_text);
        jumpToRightButton = (FrameLayout) left.findViewById(R.id.jump_to_right);
        styleImg = (ImageView) left.findViewById(R.id.img_adjust_style);
        bgImg = (ImageView) left.findViewById(R.id.img_adjust_bg);
        stickerImg = (ImageView) left.findViewById(R.id.img_adjust_sticker);
        textImg = (ImageView) left.findViewById(R.id.img_adjust_text);
        matchImg = (ImageView) left.findViewById(R.id.img_right_adjust_match);
        img_tips = (ImageView) left.findViewById(R.id.img_tips);

        // When SysConfig.isMinScreen() is true, each button gets a full-width, 40 dp tall slot
        // with weight 1; one params object is shared by all of them.
        if(SysConfig.isMinScreen()){
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ScreenInfoUtil.dip2px(getContext(),40));
            lp.weight = 1;
            adjustBgButton.setLayoutParams(lp);
            adjustStyleButton.setLayoutParams(lp);
            adjustStickerButton.setLayoutParams(lp);
            adjustTextButton.setLayoutParams(lp);
            jumpToRightButton.setLayoutParams(lp);
            adjustMatchButton.setLayoutParams(lp);
        }

        // Ripple backgrounds are applied only on API 21 and up; older devices keep whatever
        // background the layout gives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            adjustBgButton.setBackgroundResource(R.drawable.ripple_bg);
            adjustStyleButton.setBackgroundResource(R.drawable.ripple_bg);
            adjustStickerButton.setBackgroundResource(R.drawable.ripple_bg);
            adjustTextButton.setBackgroundResource(R.drawable.ripple_bg);
            adjustMatchButton.setBackgroundResource(R.drawable.ripple_bg);
        }

        // These params replace the linear ones given to jumpToRightButton just above, so on small
        // screens it ends wrap-width, 40 dp tall and pinned right.
        if(SysConfig.isMinScreen()){
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenInfoUtil.dip2px(getContext(),40));
            lp.gravity = Gravity.RIGHT;
            jumpToRightButton.setLayoutParams(lp);
        }

        // The background button starts out selected, before any listener has run.
        adjustBgButton .setSelected(true);
        jumpToRightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // toolPager is assigned in intiUI before this page is built, so a click normally
                // finds it set.
                if(toolPager != null){
                    toolPager.setCurrentItem(1);
                }
            }
        });
    }

    /**
     * Builds the right page the same way as the left one; its arrow returns to page 0 and is
     * pinned left on small screens.
     */
    private void initRightView(){
        right = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_right_adjust, null, true);

        adjustFilterButton = (FrameLayout) right.findViewById(R.id.btn_right_adjust_filter);
        adjustCornerButton = (FrameLayout) right.findViewById(R.id.btn_right_adjust_corner);
        adjustCropButton = (FrameLayout) right.findViewById(R.id.btn_right_adjust_crop);
        adjustFlipButton = (FrameLayout) right.findViewById(R.id.btn_right_adjust_flip);
        // The snap button sits on this right page even though its field is grouped with the
        // left-page buttons.
        adjustSnapButton = (FrameLayout) right.findViewById(R.id.btn_adjust_snap);
        backToLeftButton = (FrameLayout) right.findViewById(R.id.back_to_left);


        filterImg = (ImageView) right.findViewById(R.id.img_right_adjust_filter);
        cornerImg = (ImageView) right.findViewById(R.id.img_right_adjust_corner);
        cropImg = (ImageView) right.findViewById(R.id.img_right_adjust_crop);
        flipImg = (ImageView) right.findViewById(R.id.img_right_adjust_flip);
        snapImg = (ImageView) right.findViewById(R.id.img_adjust_snap);

        if(SysConfig.isMinScreen()){
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ScreenInfoUtil.dip2px(getContext(),40));
            lp.weight = 1;
            adjustSnapButton.setLayoutParams(lp);
            adjustCornerButton.setLayoutParams(lp);
            adjustCropButton.setLayoutParams(lp);
            adjustFlipButton.setLayoutParams(lp);
            adjustFilterButton.setLayoutParams(lp);

        }

        // On small screens the back arrow gets its own wrap-width, 40 dp tall params, pinned left.
        if(SysConfig.isMinScreen()){
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ScreenInfoUtil.dip2px(getContext(),40));
            lp.gravity = Gravity.LEFT;
            backToLeftButton.setLayoutParams(lp);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            adjustFilterButton.setBackgroundResource(R.drawable.ripple_bg);
            adjustCornerButton.setBackgroundResource(R.drawable.ripple_bg);
            adjustCropButton.setBackgroundResource(R.drawable.ripple_bg);
            adjustFlipButton.setBackgroundResource(R.drawable.ripple_bg);
            adjustSnapButton.setBackgroundResource(R.drawable.ripple_bg);
        }

        backToLeftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(toolPager != null){
                    toolPager.setCurrentItem(0);
                }
            }
        });


    }

    /**
     * Each setter replaces any earlier listener on its button; all buttons exist once construction
     * finishes, so the setters can be called at any time after that.
     */
    public void setAdjustBgButtonClickListener(OnClickListener listener) {
        adjustBgButton.setOnClickListener(listener);
    }

    public void setAdjustStyleButtonClickListener(OnClickListener listener) {
        adjustStyleButton.setOnClickListener(listener);
    }

    public void setAdjustStickerButtonClickListener(OnClickListener listener) {
        adjustStickerButton.setOnClickListener(listener);
    }

    /**
     * Sets the listener for the snap button, which sits on the right page.
     */
    public void setAdjustSnapButtonCliclListener(OnClickListener listener){
        adjustSnapButton.setOnClickListener(listener);
    }

    public void setAdjustTextButtonClickListener(OnClickListener listener) {
        adjustTextButton.setOnClickListener(listener);
    }

    public void setAdjustFilterButtonClickListener(OnClickListener listener) {
        adjustFilterButton.setOnClickListener(listener);
    }

    /**
     * Wraps the caller's listener: each click first flips the match button's selected state and
     * then calls listener, which must not be null.
     */
    public void setAdjustMatchButtonCliclListener(final OnClickListener listener){
        adjustMatchButton.setOnClickListener(new OnClickListener() {
            // Toggle kept per wrapper and starting at true, so successive clicks select, deselect,
            // select and so on. setBrushSelected does not update it, so after an outside change
            // the next click still applies the value flag holds.
            boolean flag = true;
            @Override
            public void onClick(View v) {
                adjustMatchButton.setSelected(flag);
                flag = !flag;
                listener.onClick(v);
            }
        });
    }

    public void setAdjustCornerButtonClickListener(OnClickListener listener) {
        adjustCornerButton.setOnClickListener(listener);
    }

    public void setAdjustCropButtonCliclListener(OnClickListener listener){
        adjustCropButton.setOnClickListener(listener);
    }

    public void setAdjustFlipButtonClickListener(OnClickListener listener) {
        adjustFlipButton.setOnClickListener(listener);
    }

    /**
     * An id of 0 is ignored and the current icon stays.
     */
    public void setStyleIcon(int id){
        if(id != 0){
            styleImg.setImageResource(id);
        }
    }

    /**
     * Selection state lives only in each button's selected flag; these setters and the getters
     * below read and write it directly.
     */
    public void setBgSelected(boolean b){
        adjustBgButton.setSelected(b);
    }
    public void setFilterSelected(boolean b){
        adjustFilterButton.setSelected(b);
    }
    public void setCornerSelected(boolean b){
        adjustCornerButton.setSelected(b);
    }
    /**
     * The brush setter and getter act on the match button.
     */
    public void setBrushSelected(boolean b){ adjustMatchButton.setSelected(b);}
    public void setMirrorSelected(boolean b){
        adjustFlipButton.setSelected(b);
    }

    public boolean getBgSelected(){return adjustBgButton.isSelected();}
    public boolean getFilterSelected(){return adjustFilterButton.isSelected();}
    public boolean getCornerSelected(){return adjustCornerButton.isSelected();}
    public boolean getBrushSelected(){return adjustMatchButton.isSelected();}
    public boolean getMirrorSelected(){return adjustFlipButton.isSelected();}

    /**
     * Clears the background, filter, corner and flip buttons; the match button keeps its state.
     */
    public void setAllSelectedFalse(){
        adjustBgButton.setSelected(false);
        adjustFilterButton.setSelected(false);
        adjustCornerButton.setSelected(false);
        adjustFlipButton.setSelected(false);
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setTipsVisible(int visible){
        img_tips.setVisibility(visible);
    }
}
