package mobi.alriro.squarequick.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages over a list of ready-made views: page i is list.get(i). The list is kept, not copied, so
 * a change to it shows after notifyDataSetChanged().
 */
public class HomePagerAdapter extends PagerAdapter {
    protected final List<View> list;

    public HomePagerAdapter(List<View> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = list.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** A page no longer in the list is dropped by the pager; the others keep their place. */
    @Override
    public int getItemPosition(Object object) {
        int i = list.indexOf(object);
        return i < 0 ? POSITION_NONE : i;
    }
}
