/*
 * Toolbar for editing one picture inside a collage. It inflates a layout with mirror, flip, rotate
 * and change buttons. It keeps no state of its own: each setter hands a click listener to one
 * button, and on Lollipop and later the four buttons get a ripple background.
 */
package mobi.alriro.squarequick.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import club.magicphoto.squarequick.R;

public class CollageSinglePicBar extends FrameLayout{


    private FrameLayout btn_mirror;//镜像
    private FrameLayout btn_flip;//翻转
    private FrameLayout btn_rotate;//旋转
    private FrameLayout btn_change;//更改
    /**
     * All constructors end in the three-argument one, so initView() runs once per instance.
     */
    public CollageSinglePicBar(Context context) {
        this(context,null);
    }

    public CollageSinglePicBar(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CollageSinglePicBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    private void initView(){

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to this view, so the buttons below are found among its own
        // children.
        inflater.inflate(R.layout.layout_single_collage,this,true);

        btn_mirror=(FrameLayout)findViewById(R.id.btn_collage_mirror);
        btn_flip=(FrameLayout)findViewById(R.id.btn_collage_flip);
        btn_rotate=(FrameLayout)findViewById(R.id.btn_collage_rotate);
        btn_change=(FrameLayout)findViewById(R.id.btn_collage_change);

        // Here the ripple applies from Lollipop upward, Lollipop included. Below that, the
        // layout's own backgrounds stay.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            btn_change.setBackgroundResource(com.asherjunk.cutoutlayout.R.drawable.ripple_bg);
            btn_rotate.setBackgroundResource(com.asherjunk.cutoutlayout.R.drawable.ripple_bg);
            btn_flip.setBackgroundResource(com.asherjunk.cutoutlayout.R.drawable.ripple_bg);
            btn_mirror.setBackgroundResource(com.asherjunk.cutoutlayout.R.drawable.ripple_bg);
        }
    }
    /**
     * The four setters only forward listeners. Each call replaces any listener previously set on
     * that button, since a View holds a single click listener.
     */
    public void setMirrorOncClickListener(OnClickListener onClcikListener) {
        btn_mirror.setOnClickListener(onClcikListener);
    }
    public void setFlipOncClickListener(OnClickListener onClcikListener) {
        btn_flip.setOnClickListener(onClcikListener);
    }
    public void setRotateOncClickListener(OnClickListener onClcikListener) {
        btn_rotate.setOnClickListener(onClcikListener);
    }
    public void setChangeOncClickListener(OnClickListener onClcikListener) {
        btn_change.setOnClickListener(onClcikListener);
    }
}
