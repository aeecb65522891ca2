/*
 * Horizontal strip of background thumbnails backed by a BgListAdapter built from either a
 * BgImageManager or a CollageBgManager. The layout and RecyclerView are set up at construction,
 * but the adapter and layout manager are attached only when setBgResourcesManager is called.
 * setSelectpos and dispose do nothing before that call, while updateIcon needs it to have
 * happened. A tap reads the BgImageRes stored as the clicked view's tag, reports it with its
 * position to the SelectedListener, and then moves the adapter's selection.
 */
package mobi.alriro.squarequick.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import club.magicphoto.squarequick.R;

import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.squarequick.resource.manager.BgImageManager;
import mobi.alriro.squarequick.resource.manager.CollageBgManager;
import mobi.alriro.squarequick.resource.res.BgImageRes;

public class BgListViewBar extends FrameLayout {

    private BgListAdapter bAdapter;
    private RecyclerView listView;
    private LinearLayoutManager layoutManager;

    public BgListViewBar(Context context) {
        this(context, null);
    }

    public BgListViewBar(Context context, AttributeSet attrs) {
        super(context,attrs);

        iniView();
    }

    private void iniView() {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_bg_list_view, this, true);

        // Created here but made horizontal and attached to the list only in setBgResourcesManager.
        layoutManager=new LinearLayoutManager(getContext());
        listView = (RecyclerView) findViewById(R.id.bg_list_view);
    }

    /**
     * Replaces any earlier adapter. The click handler casts the item view's tag to BgImageRes, so
     * the adapter must tag each item view with one.
     */
    public void setBgResourcesManager(BgImageManager bgManager) {
        bAdapter = new BgListAdapter(this.getContext(), bgManager);

        listView.setAdapter(bAdapter);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setLayoutManager(layoutManager);
        bAdapter.setOnItemClickListener(new BgListAdapter.OnItemClickListener() {
            @Override
            public void itemClick(View view, int position) {
                BgImageRes res= (BgImageRes) view.getTag();
                // The highlight moves only when a listener is registered, so without a listener a
                // tap changes nothing.
                if(selectedListener!=null){
                    selectedListener.onSelected(res,position);
                    bAdapter.setSelectpos(position);
                }
            }
        });
    }
    /**
     * Same wiring as the BgImageManager overload, with the adapter built from the collage
     * background manager.
     */
    public void setBgResourcesManager(CollageBgManager collageBgManager) {
        bAdapter = new BgListAdapter(this.getContext(), collageBgManager);

        listView.setAdapter(bAdapter);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setLayoutManager(layoutManager);
        bAdapter.setOnItemClickListener(new BgListAdapter.OnItemClickListener() {
            @Override
            public void itemClick(View view, int position) {
                BgImageRes res= (BgImageRes) view.getTag();
                if(selectedListener!=null){
                    selectedListener.onSelected(res,position);
                    bAdapter.setSelectpos(position);
                }
            }
        });
    }


    public void setSelectpos(int pos) {
        if (bAdapter != null)
            bAdapter.setSelectpos(pos);
    }

    public void dispose() {
        if (bAdapter != null)
            bAdapter.dispose();
    }

    /**
     * Positions above 3 are shifted back by two so the target is not pinned to the edge: pos 7
     * scrolls to 5, while 0 to 3 scroll to themselves. The jump is not animated.
     */
    public void scrollToPos(int pos) {
        int real_top=pos;
        if(pos>3){
            real_top=pos-2;
        }
	
        listView.scrollToPosition(real_top);
    }

    /**
     * Rebinds every item; bAdapter is dereferenced unchecked, so a manager must have been set
     * first.
     */
    public void updateIcon() {
        bAdapter.notifyDataSetChanged();
    }

    public interface SelectedListener{
         void onSelected(WBRes imageRes,int pos);
    }

    private SelectedListener selectedListener;

    public void setSelectedListener(SelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }
    /**
     * Animated scroll to the exact position, unlike scrollToPos, which offsets and jumps.
     */
    public void scrollToPosition(int position){
        listView.smoothScrollToPosition(position);
    }
}
