/*
 * Slider for choosing a brush size. A white round thumb is dragged along seekRoot, and a
 * translucent showSize circle follows it. The circle's inner size, set through padding, grows from
 * minShowSize (2dp) at the left end to maxShowSize (26dp) at the right. A drag counts only if it
 * starts within 10dp of the thumb. Each move places the thumb from its margin at the press, and
 * changeShowSize then places the preview and reports the new size to the BrushSizeChangeListener.
 * Every size change of the view resets both parts to the default size through a posted task.
 */
package mobi.alriro.squarequick.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import club.magicphoto.squarequick.R;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class BrushSizeAdjustBar extends FrameLayout {
    private ImageView thumb;
    private View seekRoot;
    private View seekBarBg;
    private ImageView showSize;
    /**
     * Finger x at the press, in seekRoot's coordinates.
     */
    private float startCoords;
    /**
     * Thumb left margin at the press. Moves are computed from it plus the total travel instead of
     * being added up step by step, so rounding does not drift.
     */
    private float lastThumbCoords;
    private float lastshowSizeCoords;
    /**
     * True only between a press near the thumb and the next ACTION_UP.
     */
    private boolean capture;
    public BrushSizeAdjustBar(Context context,AttributeSet attrs) {
        super(context,attrs);
        iniView();
    }
    private void iniView(){
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_brush_size_adjust, this, true);
        thumb= (ImageView) findViewById(R.id.thumb);
        seekRoot=findViewById(R.id.seekbar_root);
        seekBarBg=findViewById(R.id.brush_seekbar_bg);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.WHITE);
        gd.setCornerRadius(ScreenInfoUtil.dip2px(getContext(),24));
        thumb.setImageDrawable(gd);
        showSize= (ImageView) findViewById(R.id.show_size);
        // Converts defaultSize from 10dp to pixels in place, so the field holds dp before this
        // line and px after it.
        defaultSize=ScreenInfoUtil.dip2px(getContext(),defaultSize);
        GradientDrawable gd2 = new GradientDrawable();
        // Alpha 0x99 of 0xff makes the preview circle about 60% opaque white.
        gd2.setColor(Color.argb(0x99,0xff,0xff,0xff));
        gd2.setCornerRadius(ScreenInfoUtil.dip2px(getContext(),50));
        showSize.setImageDrawable(gd2);
        seekRoot.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if(event.getAction()== MotionEvent.ACTION_DOWN){
                    // The event x and y are relative to seekRoot, which receives the touch.
                    if(inRangeOfView(thumb,event)){
                        startCoords=event.getX();
                        RelativeLayout.LayoutParams lp= (RelativeLayout.LayoutParams) thumb.getLayoutParams();
                        lastThumbCoords=lp.leftMargin;

                        RelativeLayout.LayoutParams lp2= (RelativeLayout.LayoutParams) showSize.getLayoutParams();
                        lastshowSizeCoords=lp2.leftMargin;

                        capture=true;
                    }else
                        capture=false;
                }else if(event.getAction()== MotionEvent.ACTION_MOVE){
                    if(capture){
                        RelativeLayout.LayoutParams lp= (RelativeLayout.LayoutParams) thumb.getLayoutParams();
                        // Thumb margin = margin at press + finger travel, clamped to the ends.
                        // changeShowSize still runs with the raw travel and clamps in turn.
                        float leftCoords=lastThumbCoords+event.getX()-startCoords;
                        // Margin range that keeps the thumb centred over the preview at both ends.
                        // For example, a 60px preview, a 40px thumb and a 500px root give min 10
                        // and max 500 - 50 = 450.
                        int minCoords=(showSize.getWidth()-thumb.getWidth())/2;
                        int maxCoords=seekRoot.getWidth()-((showSize.getWidth()+thumb.getWidth())/2);
                        leftCoords=Math.max(minCoords,Math.min(leftCoords,maxCoords));
                        if(leftCoords<=maxCoords&&leftCoords>=minCoords){
                            lp.leftMargin=Math.round(leftCoords);
                            thumb.setLayoutParams(lp);
                        }
                        // Gets the raw, unclamped travel and does its own clamping.
                        changeShowSize(event.getX()-startCoords);
                    }

                }else if(event.getAction()== MotionEvent.ACTION_UP){
                    capture=false;
                }
                // Every event is consumed, including ones that did not start on the thumb, so
                // seekRoot keeps receiving the whole gesture.
                return true;
            }
        });
        minShowSize=ScreenInfoUtil.dip2px(getContext(),2);

        maxShowSize=ScreenInfoUtil.dip2px(getContext(),26);
    }
    /**
     * Preview margin is the thumb's margin at the press plus the travel, minus the centring
     * offset, clamped to [0, total]; left/total maps linearly onto the size range. Example: min
     * 4px, max 52px, total 440, left 220 gives a fraction of 0.5, so padding = round(48 - 24) / 2
     * = 12 and nowShowSize = 52 - 24 = 28. Because the halving is integer division, nowShowSize is
     * always max minus an even number.
     */
    private void changeShowSize(float chanage){
        RelativeLayout.LayoutParams lp= (RelativeLayout.LayoutParams) showSize.getLayoutParams();
        int left=Math.round(lastThumbCoords+chanage-((showSize.getWidth()-thumb.getWidth())/2f));
        int total=seekRoot.getWidth()-showSize.getWidth();
        left=Math.max(0,Math.min(left,total));
        if(left<=total&&left>=0){
            float percentageSize=left/(float)total;
            int padding=Math.round(maxShowSize-minShowSize-(maxShowSize-minShowSize)*percentageSize)/2;

            nowShowSize=maxShowSize-padding*2;
            if(listener!=null) listener.onChangeSize(nowShowSize);
            showSize.setPadding(padding,padding,padding,padding);
            lp.leftMargin=left;

        }
    }
    /**
     * Grows the thumb's bounds by 10dp on every side so it is easier to grab.
     */
    private boolean inRangeOfView(View view, MotionEvent ev){
        int x = view.getLeft();
        int y = view.getTop();
        int oddSize=ScreenInfoUtil.dip2px(getContext(),10);
        RectF rect=new RectF(x-oddSize, y-oddSize, x+thumb.getWidth()+oddSize, y+thumb.getHeight()+oddSize);
        return rect.contains(ev.getX(), ev.getY());
    }


    private int minShowSize;
    private int maxShowSize;
    private int nowShowSize;

    /**
     * Starts in dp; iniView turns it into pixels.
     */
    private int defaultSize =10;

    /**
     * Bound to the thread that creates the view, so posted tasks run there.
     */
    private Handler handler=new Handler();
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The reset runs as a later message, so the children's widths from this layout pass are
        // available. It runs on every size change and puts a dragged size back to the default
        // without calling the listener.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Fraction of the default size between min and max. With 10dp in a 2 to 26dp range
                // that is 8/24 = 1/3, so both parts are centred one third of the way along
                // seekRoot.
                float percentageSize=(defaultSize-minShowSize)/(float)(maxShowSize-minShowSize);
                float distance=seekRoot.getWidth()*percentageSize;
                RelativeLayout.LayoutParams lp= (RelativeLayout.LayoutParams) showSize.getLayoutParams();
                lp.leftMargin=Math.round(distance-(showSize.getWidth()/2));
                showSize.setLayoutParams(lp);

                RelativeLayout.LayoutParams lp2= (RelativeLayout.LayoutParams) thumb.getLayoutParams();
                lp2.leftMargin=Math.round(distance-(thumb.getWidth()/2));
                thumb.setLayoutParams(lp2);

                // For example, (26dp - 10dp) / 2 leaves an 8dp inset on each side, so the
                // preview's inner size equals the default.
                int padding=(maxShowSize- defaultSize)/2;
                showSize.setPadding(padding,padding,padding,padding);
            }
        });
    }

    public interface BrushSizeChangeListener{
        void onChangeSize(int size);
    }

    private BrushSizeChangeListener listener;

    public void setListener(BrushSizeChangeListener listener) {
        this.listener = listener;
    }
}
