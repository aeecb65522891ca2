/*
 * Wraps a horizontal RecyclerView of collage templates backed by CollageModelAdapter. Only the
 * (Context, int) constructor creates the adapter and inflates the list. The AttributeSet
 * constructors leave both unset, which is why the adapter calls below check for null.
 */
package mobi.alriro.squarequick.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import club.magicphoto.squarequick.R;

public class CollageModelBar extends FrameLayout{

    private CollageModelAdapter modelAdapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView listView;
    private int imgNumber;

    public CollageModelBar(Context context,int imgNumber) {
        // Chains to the base constructors first, which do no inflation here. The picture count and
        // adapter are then set before initView() attaches the adapter.
        this(context,null);
        this.imgNumber=imgNumber;
        modelAdapter=new CollageModelAdapter(context,imgNumber);
        initView();
    }

    public CollageModelBar(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CollageModelBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    private void initView(){

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.view_bg_list_view,this,true);

        layoutManager=new LinearLayoutManager(getContext());
        listView=(RecyclerView)findViewById(R.id.bg_list_view);
        listView.setAdapter(modelAdapter);
        // The orientation is set before the manager is attached to the list, giving a
        // left-to-right strip.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setLayoutManager(layoutManager);
    }
    public void setOnItemClickListener(CollageModelAdapter.OnItemClickListener onItemClickListener){
        if(modelAdapter!=null)
            modelAdapter.setOnItemClickListener(onItemClickListener);
    }
    public void setModelSelected(int pos){
        if(modelAdapter!=null)
            modelAdapter.setSelectpos(pos);
    }
    /**
     * Returns the adapter's item count, and 0 when there is no adapter.
     */
    public int getModelCount(){
        return modelAdapter!=null?modelAdapter.getItemCount():0;
    }
    /**
     * Only scrolls the strip. It does not change which template is marked selected;
     * setModelSelected does that.
     */
    public void scrollToPos(int pos){
        listView.scrollToPosition(pos);
    }
    /**
     * Recycles the icon bitmaps held by every holder the adapter created.
     */
    public void dispose(){
        if(modelAdapter!=null)
        modelAdapter.dispose();
    }
}
