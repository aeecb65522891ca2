/*
 * Horizontal brush picker: a RecyclerView driven by a BrushSelectAdapter over the WBManager passed
 * to the constructor. Selection, listener registration and dispose are passed straight through to
 * the adapter.
 */
package mobi.alriro.squarequick.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import club.magicphoto.squarequick.R;

import mobi.alriro.lib.resource.manager.WBManager;

public class BrushSelectBar extends FrameLayout {
    private BrushSelectAdapter adapter;
    private WBManager manager;
    private RecyclerView listView;

    public BrushSelectBar(Context context,WBManager manager) {
        super(context);
        // Must be stored before iniView runs, because iniView builds the adapter from it.
        this.manager=manager;
        iniView();
    }

    private void iniView(){

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_brush_select_bar,this,true);

        adapter=new BrushSelectAdapter(getContext(),manager);
        listView= (RecyclerView) findViewById(R.id.brush_list_view);
        listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false));
        listView.setAdapter(adapter);

    }

    public void dispose(){
       if(adapter!=null){
           adapter.dispose();
       }
    }
    /**
     * Moves the highlight without calling the listener, which fires only when an item is tapped.
     */
    public void setSelected(int pos){
        adapter.setSelectpos(pos);
    }
    public interface SelectedListener{
        void onSelected(int pos);
    }
    /**
     * The listener is kept by the adapter, not by this bar.
     */
    public void setSelectedListener(BrushSelectBar.SelectedListener selectedListener) {
        adapter.setSelectedListener(selectedListener);
    }
}
