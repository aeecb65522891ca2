/*
 * Shows PIP templates in a horizontal RecyclerView and, on a tap, tells a listener which template
 * was chosen. The constructor inflates the layout and wires up the adapter. A tap calls
 * onSelected, highlights the row and recycles the previous bitmaps. It then loads the background
 * and frame images from assets and passes them to onSetPipView. The bar keeps the two bitmaps and
 * recycles them on the next tap.
 */
package mobi.alriro.squarequick.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import club.magicphoto.squarequick.R;

import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.squarequick.resource.manager.TemplateManager;
import mobi.alriro.squarequick.utils.Strategy.PIPTemplate;

public class TemplateListViewBar extends FrameLayout {

    private RecyclerView listView;
    private LinearLayoutManager layoutManager;
    private PIPTemplateAdapter adapter;
    private SelectedListener selectedListener;
    /**
     * Bitmaps from the last tap, kept so they can be recycled when the next template is chosen.
     */
    private Bitmap bgBitmap = null;
    private Bitmap frameBitmap = null;

    public TemplateListViewBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_bg_list_view, this, true);

        layoutManager = new LinearLayoutManager(getContext());
        listView = (RecyclerView) findViewById(R.id.bg_list_view);
        adapter = new PIPTemplateAdapter(getContext());
        listView.setAdapter(adapter);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setLayoutManager(layoutManager);

        adapter.setOnItemClickListener(new PIPTemplateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Expects the tapped item view's tag to hold the TemplateRes for that row.
                TemplateManager.TemplateRes res = (TemplateManager.TemplateRes) view.getTag();
                // Without a listener, a tap does nothing, not even the highlight.
                if (selectedListener != null) {

                    selectedListener.onSelected(res, position);
                    adapter.setSelectpos(position);

                    // The old bitmaps are recycled before the new ones load, so a listener must
                    // stop using the pair from the previous onSetPipView call once another
                    // template is tapped.
                    if (bgBitmap != null && !bgBitmap.isRecycled()) {
                        bgBitmap.recycle();
                        bgBitmap = null;
                    }
                    if (frameBitmap != null && !frameBitmap.isRecycled()) {
                        frameBitmap.recycle();
                        frameBitmap = null;
                    }

                    bgBitmap = BitmapUtil.getImageFromAssetsFile(getResources(), res.getBgPath());
                    frameBitmap = BitmapUtil.getImageFromAssetsFile(getResources(), res.getFramePath());

                    // The preview argument is always null here.
                    selectedListener.onSetPipView(bgBitmap, frameBitmap, null ,res.getBgPath(),res.getTempalteType(),res.getFilterFlag());
                }
            }
        });

    }

    public interface SelectedListener {
        void onSelected(TemplateManager.TemplateRes template, int position);

        void onSetPipView(Bitmap bgBitmap, Bitmap frameBitmap, Bitmap previewBitmap, String bgPath, PIPTemplate.TempalteType templateType,int filterFlag);
    }

    public SelectedListener getSelectedListener() {
        return selectedListener;
    }

    public void setSelectedListener(SelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    /**
     * Moves the highlight without calling the listener or loading any bitmaps.
     */
    public void setSelectpos(int selectpos) {
        if (adapter != null) {
            adapter.setSelectpos(selectpos);
        }
    }
}
