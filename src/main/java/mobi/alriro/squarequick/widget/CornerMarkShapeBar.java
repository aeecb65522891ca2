/*
 * Horizontal list of corner-mark shapes, shown in a HorizontalListView backed by ShapeListAdapter.
 * A tap passes the shape resource and its position to the registered
 * BgListViewBar.SelectedListener and then marks that item selected. iniSelectpos sets the mark
 * without notifying anyone.
 */
package mobi.alriro.squarequick.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import club.magicphoto.squarequick.R;

import mobi.alriro.lib.ui.HorizontalListView;

public class CornerMarkShapeBar extends FrameLayout {

    private HorizontalListView listView;
    private ShapeListAdapter shapeListAdapter;
    private BgListViewBar.SelectedListener selectedListener;

    public CornerMarkShapeBar(Context context) {
        super(context);
        iniView();
    }

    public CornerMarkShapeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniView();
    }

    private void iniView() {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_corner_mark_shape_bar, this, true);

        listView = (HorizontalListView)findViewById(R.id.shape_list_view);

        shapeListAdapter = new ShapeListAdapter(getContext());

        listView.setAdapter(shapeListAdapter);

        // While no listener is set, taps are ignored entirely, including the selection mark.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(selectedListener != null){
                    // The resource is read from the adapter's manager at the tapped position
                    // before the selection changes.
                    selectedListener.onSelected(shapeListAdapter.getcManager().getRes(position),position);

                    shapeListAdapter.setSelectpos(position);

                }

            }
        });
    }
    public void iniSelectpos(int pos){
        shapeListAdapter.setSelectpos(pos);
    }

    /**
     * Releases the adapter's resources through its dispose().
     */
    public void dispose() {
        if(shapeListAdapter != null)
            shapeListAdapter.dispose();

    }

    /**
     * Rebinds every item in the list, so changed shape icons show up.
     */
    public void updateIcon() {
        shapeListAdapter.notifyDataSetChanged();
    }

    public BgListViewBar.SelectedListener getSelectedListener() {
        return selectedListener;
    }

    public void setSelectedListener(BgListViewBar.SelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }
}
