/*
 * Builds the collage screen's bottom editing toolbar by inflating a layout and holding its four
 * tab buttons: template, background, sticker and filter. The host registers a listener for each
 * tab through the four setters and calls setSelected(View) to move the highlight. The template tab
 * starts selected.
 */
package mobi.alriro.squarequick.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import club.magicphoto.squarequick.R;

/**
 * 处理换模板、换背景、贴纸和滤镜的界面
 */
public class CollageEditBar extends FrameLayout{

    /**
     * These fields are public, so callers can pass one of these buttons to setSelected(View) or
     * change it directly.
     */
    public FrameLayout btn_collage_model;//换模板
    public FrameLayout btn_collage_background;//换背景
    public FrameLayout btn_collage_sticker;//贴纸
    public FrameLayout btn_collage_filter;//滤镜
    /**
     * The one- and two-argument constructors chain down to the three-argument one, so the layout
     * is inflated once whichever way the view is created.
     */
    public CollageEditBar(Context context) {
        this(context,null);
    }

    public CollageEditBar(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CollageEditBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    private void initView(){
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the layout's views become children of this FrameLayout and the
        // findViewById calls below can reach them.
        inflater.inflate(R.layout.layout_collage_edit,this,true);

        btn_collage_model=(FrameLayout)findViewById(R.id.btn_collage_model);
        btn_collage_background=(FrameLayout)findViewById(R.id.btn_collage_background);
        btn_collage_sticker=(FrameLayout)findViewById(R.id.btn_collage_sticker);
        btn_collage_filter=(FrameLayout)findViewById(R.id.btn_collage_filter);

        // The template tab is highlighted before any click.
        btn_collage_model.setSelected(true);
        // The ripple drawable replaces the layout's background only on API levels strictly above
        // Lollipop. Older devices keep whatever background the layout set.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP){
            btn_collage_model.setBackgroundResource(com.asherjunk.cutoutlayout.R.drawable.ripple_bg);
            btn_collage_filter.setBackgroundResource(com.asherjunk.cutoutlayout.R.drawable.ripple_bg);
            btn_collage_sticker.setBackgroundResource(com.asherjunk.cutoutlayout.R.drawable.ripple_bg);
            btn_collage_background.setBackgroundResource(com.asherjunk.cutoutlayout.R.drawable.ripple_bg);
        }
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    /**
     * Each setter only forwards the listener. The bar does not change the selection on click, so
     * the listener must call setSelected(View) if the highlight should follow.
     */
    public void setModelOnClcikListener(OnClickListener modelOnClcikListener) {
        btn_collage_model.setOnClickListener(modelOnClcikListener);
    }
    public void setBackgroudOnClcikListener(OnClickListener backgroudOnClcikListener) {
        btn_collage_background.setOnClickListener(backgroudOnClcikListener);
    }
    public void setStickerOnClcikListener(OnClickListener stickerOnClcikListener) {
        btn_collage_sticker.setOnClickListener(stickerOnClcikListener);
    }
    public void setFilterOnClcikListener(OnClickListener filterOnClcikListener) {
        btn_collage_filter.setOnClickListener(filterOnClcikListener);
    }
    /**
     * Overloads View.setSelected(boolean). It clears all four tabs first and then selects the
     * given view, so at most one tab stays highlighted. If the view passed in is not one of the
     * four tabs, it is selected and every tab ends up cleared.
     */
    public void setSelected(View view){
        btn_collage_background.setSelected(false);
        btn_collage_model.setSelected(false);
        btn_collage_sticker.setSelected(false);
        btn_collage_filter.setSelected(false);
        view.setSelected(true);
    }
}
