/*
 * RecyclerView adapter that shows one item per brush, binding position i from manager.getRes(i).
 * Colour brushes (BaseBrushRes, OuterGlowBrushRes) are drawn as a rounded shape filled with the
 * brush colour, and shape and fireworks brushes show their icon bitmap. The item at selectpos is
 * drawn at 20dp instead of 30dp. Tapping an item moves the selection and then calls the
 * BrushSelectBar.SelectedListener. Every created holder is remembered so dispose can recycle the
 * icon bitmaps.
 */
package mobi.alriro.squarequick.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import club.magicphoto.squarequick.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.brushcanvas.BaseBrushRes;
import mobi.alriro.brushcanvas.FireworksBrushRes;
import mobi.alriro.brushcanvas.OuterGlowBrushRes;
import mobi.alriro.brushcanvas.ShapeBrushRes;
import mobi.alriro.lib.resource.WBRes;
import mobi.alriro.lib.resource.manager.WBManager;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

public class BrushSelectAdapter extends RecyclerView.Adapter<BrushSelectAdapter.Holder> {
    private Context context;
    private WBManager manager;
    /**
     * Every holder created so far. It grows with each onCreateViewHolder call and is emptied only
     * by dispose.
     */
    private List<Holder> holders;

    public BrushSelectAdapter(Context context,WBManager manager) {
        this.context=context;
        this.manager=manager;
        holders=new ArrayList<>();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent, so the root view's layout params come from the item layout
        // alone.
        View convertView =  inflater.inflate(R.layout.brush_adapter_item, null);
        Holder holder=new Holder(convertView);
        // The image id belongs to the brushcanvas library's R class, not this app's.
        holder.imageView= (ImageView) convertView.findViewById(mobi.alriro.brushcanvas.R.id.item_image);
        holders.add(holder);
        return holder;

    }

    @Override
    public void onBindViewHolder(final BrushSelectAdapter.Holder holder, final int position) {

        WBRes res=manager.getRes(position);

        // 30dp in pixels, used as the corner radius of unselected colour swatches, which equals
        // their 30dp side.
        final int viesize= ScreenInfoUtil.dip2px(context,30);

        // Colour brushes show a filled shape as the background. The image is cleared first so a
        // reused holder does not keep an earlier icon, and icon brushes clear the background.
        if(res instanceof BaseBrushRes || res instanceof OuterGlowBrushRes){
            int color;
            if(res instanceof BaseBrushRes){
                BaseBrushRes baseBrushRes= (BaseBrushRes) res;
                color=baseBrushRes.getColor();
            }else{
                OuterGlowBrushRes outerGlowBrushRes= (OuterGlowBrushRes) res;
                color=outerGlowBrushRes.getColor();
            }
            holder.imageView.setImageBitmap(null);
            int roundRadius=viesize;
            // The selected swatch is 20dp wide, so it gets a 20dp radius to match its smaller
            // size.
            if(position==selectpos)
                roundRadius=ScreenInfoUtil.dip2px(context,20);

            GradientDrawable gd = new GradientDrawable();
            gd.setColor(color);
            gd.setCornerRadius(roundRadius);
            // setBackground exists only from API 16; older devices fall back to
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.imageView.setBackground(gd);
            } else {
                holder.imageView.setBackgroundDrawable(gd);
            }
        }else if(res instanceof ShapeBrushRes || res instanceof FireworksBrushRes){
            Bitmap icon=res.getIconBitmap();
            holder.imageView.setBackgroundDrawable(null);
            holder.imageView.setImageBitmap(icon);
        }

        // Size is set on both branches because holders are reused, so a shrunken holder must grow
        // back to 30dp. The cast needs the image's parent in brush_adapter_item to be a
        // RelativeLayout.
        if(position==selectpos) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
            lp.width = ScreenInfoUtil.dip2px(context, 20);
            lp.height = ScreenInfoUtil.dip2px(context, 20);
            holder.imageView.setLayoutParams(lp);
        }else{
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.imageView.getLayoutParams();
            lp.width = ScreenInfoUtil.dip2px(context, 30);
            lp.height = ScreenInfoUtil.dip2px(context, 30);
            holder.imageView.setLayoutParams(lp);
        }

        // The listener is replaced on each bind and captures the position it was bound with.
        holder.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The selection is updated before the listener runs, so a listener that reads
                // getSelectpos sees the new position.
                setSelectpos(position);

                if(selectedListener!=null)
                    selectedListener.onSelected(position);
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return manager.getCount();
    }
    /**
     * -1 means nothing is selected, which is the starting state.
     */
    private int selectpos = -1;

    public int getSelectpos() {
        return selectpos;
    }

    /**
     * Both the old and the new rows are rebound, so the old row goes back to 30dp and the new one
     * shrinks to 20dp.
     */
    public void setSelectpos(int selectpos) {
        int lastPos=this.selectpos;
        this.selectpos = selectpos;
        notifyItemChanged(lastPos);
        notifyItemChanged(selectpos);
    }

    private BrushSelectBar.SelectedListener selectedListener;
    public void setSelectedListener(BrushSelectBar.SelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    /**
     * Recycles the bitmaps of every tracked holder and forgets them. Holders created later are
     * tracked again.
     */
    public void dispose(){
        for (Holder item:holders){
            item.dispose();
        }
        holders.clear();
    }

    public static class Holder extends RecyclerView.ViewHolder{
        public ImageView imageView;
        public Holder(View itemView) {
            super(itemView);
        }

        public void dispose(){
            recycleImageView(imageView);
        }

        /**
         * Detaches the drawable, then recycles its bitmap unless it is already recycled. Colour
         * swatches clear their image when bound, so only icon bitmaps reach the BitmapDrawable
         * cast.
         */
        private void recycleImageView(ImageView iamgeView) {

            if (iamgeView != null) {
                Drawable drawable = iamgeView.getDrawable();
                iamgeView.setImageBitmap(null);
                if (drawable != null) {
                    BitmapDrawable db = (BitmapDrawable) drawable;
                    db.setCallback(null);
                    Bitmap bitmapLogo = db.getBitmap();
                    if (bitmapLogo != null && !bitmapLogo.isRecycled()) {
                        bitmapLogo.recycle();
                    }

                }
            }

        }
    }
}
