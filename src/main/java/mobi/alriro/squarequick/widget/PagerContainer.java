package mobi.alriro.squarequick.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A FrameLayout holding a ViewPager narrower than itself, so the neighbouring pages peek in at the
 * sides (25 dp each). Swipes on the sides are passed on to the pager.
 */
public class PagerContainer extends FrameLayout {
    private ViewPager mViewPager;

    public PagerContainer(Context context) {
        this(context, null);
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipChildren(false);
        mViewPager = new ViewPager(context);
        mViewPager.setClipChildren(false);
        int side = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25,
                getResources().getDisplayMetrics());
        mViewPager.setPageMargin(side / 3);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.setMargins(side, 0, side, 0);
        addView(mViewPager, lp);
    }

    public ViewPager getmViewPager() {
        return mViewPager;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mViewPager.dispatchTouchEvent(ev);
    }
}
