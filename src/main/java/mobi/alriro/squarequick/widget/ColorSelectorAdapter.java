/*
 * Supplies a horizontal list of background colour swatches from the shared ColorManager. Each bind
 * paints the entry's colour into a new bitmap and shows it, with a selection overlay on the chosen
 * row. A click reports the row to the listener and then moves the selection. All holders are kept
 * so dispose() can recycle the swatch bitmaps, and small screens get narrower items.
 */
package mobi.alriro.squarequick.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import club.magicphoto.squarequick.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.squarequick.activity.SysConfig;
import mobi.alriro.squarequick.resource.manager.ColorManager;
import mobi.alriro.squarequick.resource.res.BgColorImageRes;
import mobi.alriro.squarequick.utils.FOBitmapUtil;
import mobi.alriro.squarequick.view.XCRoundRectImageView;

/**
 *  颜色选择控件,从colorManger中获取颜色绘制图片，供使用
 */

public class ColorSelectorAdapter extends  RecyclerView.Adapter<ColorSelectorAdapter.ViewHolder> {

    private  ColorManager colorManager;
    private Context mContext;
    private ColorSelectedItemClickListener listener;
    private List<ViewHolder> holderList;
    /**
     * -1 means no swatch is selected yet, so every row starts without the overlay.
     */
    private int selectpos=-1;
    public ColorSelectorAdapter(Context context) {
        mContext=context;
        // The manager is a singleton, so the colour list and count come from the same instance
        // that other ColorManager users get.
        colorManager = ColorManager.getSingletonManager(context);
        holderList=new ArrayList<>();
    }

    @Override
    public ColorSelectorAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        View convertview = inflater.inflate(R.layout.color_list_item, null);
        // Normal screens get 60dp-wide items. Small screens get 40dp, with the same value as the
        // minimum width.
        if(!SysConfig.isMinScreen()) {
            convertview.setLayoutParams(new RecyclerView.LayoutParams(ScreenInfoUtil.dip2px(mContext, 60), RecyclerView.LayoutParams.MATCH_PARENT));
        }else {
            convertview.setLayoutParams(new RecyclerView.LayoutParams(ScreenInfoUtil.dip2px(mContext,40), RecyclerView.LayoutParams.MATCH_PARENT));
            convertview.setMinimumWidth(ScreenInfoUtil.dip2px(mContext,40));
        }
        ViewHolder holder=new ViewHolder(convertview);
        holderList.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        BgColorImageRes res= (BgColorImageRes) colorManager.getRes(position);
        // A fresh swatch bitmap is created on every bind, including the rebinds caused by
        // selectItem.
        holder.color_item.setImageBitmap(createBitmapFromColor(res.getColor()));
        holder.itemView.setTag(res);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection only moves when a listener is registered. With no listener, clicks
                // do nothing.
                if(listener != null){
                    listener.onItemClick(holder.itemView,position);
                    selectItem(position);
                }
            }
        });
        // On small screens the swatch and its overlay are sized 25x35dp, the same 5:7 proportion
        // as the 100x140 bitmap drawn below.
        if(SysConfig.isMinScreen()){
            FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(ScreenInfoUtil.dip2px(mContext,25),ScreenInfoUtil.dip2px(mContext,35));
            holder.color_item.setLayoutParams(lp);
            holder.color_item_selected.setLayoutParams(lp);
        }
        if(selectpos==position){
            holder.color_item_selected.setVisibility(View.VISIBLE);
        }else {
            holder.color_item_selected.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return colorManager.getCount();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private XCRoundRectImageView color_item,color_item_selected;
        public ViewHolder(View itemView) {
            super(itemView);
            color_item=(XCRoundRectImageView)itemView.findViewById(R.id.color_item);
            color_item_selected=(XCRoundRectImageView)itemView.findViewById(R.id.color_item_selected);
        }
        /**
         * Recycles only the swatch bitmap. The selection overlay view is left alone.
         */
        public void recycleBitmap(){
            FOBitmapUtil.recycleImageView(color_item);
        }
    }
    public void dispose(){
        for (ViewHolder holder:holderList){
            holder.recycleBitmap();
        }
    }
    private Bitmap createBitmapFromColor(int color) {

        // At 4 bytes per ARGB_8888 pixel, each swatch takes 100*140*4 = 56,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(100, 140, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // drawColor fills the whole bitmap, so the swatch is a solid block of the colour.
        canvas.drawColor(color);
       return bitmap;
    }

    public void setColorSelectedItemClickListener(ColorSelectedItemClickListener listener){
        this.listener = listener;
    }

    /**
     * Rebinds the new row and the previous row. For example, moving from 3 to 7 notifies 7 and
     * then 3.
     */
    public void selectItem(int pos){
        int lastPos=selectpos;
        selectpos=pos;
        notifyItemChanged(pos);
        notifyItemChanged(lastPos);
    }
    public interface ColorSelectedItemClickListener{
        void onItemClick(View itemView, int position);
    }
}
