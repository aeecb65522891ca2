/*
 * Feeds a horizontal RecyclerView of collage template thumbnails, each with an icon and a name
 * taken from CollageModelIconManager for the given picture count. Binding reads the resource by
 * position and shows the selection frame on the one selected row. A click updates the selection
 * and then tells the registered listener. Every created holder is kept so that dispose() can
 * recycle the icon bitmaps they still show.
 */
package mobi.alriro.squarequick.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import club.magicphoto.squarequick.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.resource.WBImageRes;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.squarequick.resource.manager.CollageModelIconManager;

/**
 * 模板的ListView适配器
 */
public class CollageModelAdapter extends RecyclerView.Adapter<CollageModelAdapter.Holder> {

    private Context mContext;
    private CollageModelIconManager iconManager;
    /**
     * Grows by one for each view holder created and is never trimmed, so dispose() reaches every
     * holder the RecyclerView made.
     */
    private List<Holder> holders=new ArrayList<>();
    private OnItemClickListener listener;
    /**
     * Starts at 0, so the first template is marked selected before any click.
     */
    private int selectpos;
    private int imgNumber;
    public CollageModelAdapter(Context context, int imgNumber){
        mContext=context;
        this.imgNumber=imgNumber;
        iconManager=new CollageModelIconManager(context,imgNumber);
    }
    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated without a parent, so the next line sets the 80dp-wide, full-height
        // RecyclerView params explicitly.
        View convertView= LayoutInflater.from(mContext).inflate(R.layout.view_list_item,null);
        convertView.setLayoutParams(new RecyclerView.LayoutParams(ScreenInfoUtil.dip2px(mContext,80), ViewGroup.LayoutParams.MATCH_PARENT));
        Holder holder=new Holder(convertView);
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final Holder holder, final int position) {

        WBImageRes res=iconManager.getRes(position);

        if(selectpos==position){
            holder.img_bg_selected.setVisibility(View.VISIBLE);
            // The last template gets a white selection frame. Every other item uses the adjust
            // frame.
            if(position==getItemCount()-1) {
                holder.img_bg_selected.setImageResource(R.drawable.img_slected_white);
            }else
                holder.img_bg_selected.setImageResource(R.drawable.img_slected_adjust);

        }else{
            holder.img_bg_selected.setVisibility(View.INVISIBLE);
        }
        // Hands the icon to the holder, which recycles the bitmap it showed before if it differs
        // from this one.
        holder.setImageIcon(res.getIconBitmap());
        holder.txt_bg_name.setText(res.getName());
        // The tag carries the WBImageRes, so a click listener can read the template from the view.
        holder.itemView.setTag(res);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured at bind time. setSelectpos rebinds the old and
                // new rows before the listener runs.
                setSelectpos(position);
                if(listener!=null){
                    listener.itemClick(holder.itemView,position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return iconManager.getCount();
    }
    public void setOnItemClickListener(OnItemClickListener listener){
        this.listener=listener;
    }
    public void dispose(){
        for (Holder holder:holders){
            holder.dispose();
        }
    }
    class Holder extends RecyclerView.ViewHolder {

        private Bitmap iconBitmap;
        public ImageView imageView;
        public ImageView img_bg_selected;
        public TextView txt_bg_name;
        private LinearLayout root_layout;

        public Holder(View itemView) {
            super(itemView);
            imageView=(ImageView)itemView.findViewById(R.id.list_item_image);
            img_bg_selected=(ImageView)itemView.findViewById(R.id.img_bg_selected);
            txt_bg_name=(TextView)itemView.findViewById(R.id.txt_bg_name);
            root_layout=(LinearLayout)itemView.findViewById(R.id.root_layout);
        }
        public void dispose(){
            setImageIcon(null);
        }
        //设置icon，并回收旧的图片
        public void setImageIcon(Bitmap bmp) {
            // The old bitmap is detached from the ImageView before recycle(), so the view never
            // draws a recycled bitmap. Passing the same bitmap again skips recycling and just sets
            // it again. Passing null, as dispose() does, recycles the current icon and clears the
            // view.
            if (iconBitmap != bmp) {
                if (iconBitmap != null && !iconBitmap.isRecycled()) {
                    imageView.setImageBitmap(null);
                    iconBitmap.recycle();
                    iconBitmap = null;
                }
            }
            imageView.setImageBitmap(bmp);
            iconBitmap = bmp;
        }
    }
    public interface OnItemClickListener{
        void itemClick(View view, int position);
    }
    /**
     * Rebinds both the new row and the previous row so the frame moves. For example, going from 2
     * to 5 notifies items 5 and 2. Choosing the row that is already selected notifies it twice.
     */
    public void setSelectpos(int pos) {
        int lastSelect=selectpos;
        selectpos = pos;
        notifyItemChanged(selectpos);
        notifyItemChanged(lastSelect);
    }
}
