package mobi.alriro.squarequick.adapter;

import android.view.View;

import java.util.List;

/**
 * The share screen's "funny things" pages. ShareActivity removes pages from the same list after
 * construction and then calls notifyDataSetChanged(), so the list is kept, not copied.
 */
public class ShareAdAdapter extends HomePagerAdapter {
    public ShareAdAdapter(List<View> list) {
        super(list);
    }
}
