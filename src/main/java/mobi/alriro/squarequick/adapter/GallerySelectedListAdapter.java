/*
 * Shows each URI of a caller-owned list as a thumbnail with a delete button in a RecyclerView.
 * Thumbnails load asynchronously through the shared IconBitmapPool. Every holder created is
 * remembered so dispose can release images even on views the RecyclerView no longer shows. The
 * caller edits the URI list itself and then calls addData or removeData so the view is notified. A
 * tap on delete reports only the row position to the item click listener.
 */
package mobi.alriro.squarequick.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import club.magicphoto.squarequick.R;

import java.util.ArrayList;
import java.util.List;

import mobi.alriro.lib.bitmap.BitmapUtil;
import mobi.alriro.lib.bitmap.OnBitmapCropListener;
import mobi.alriro.lib.sysutillib.ScreenInfoUtil;
import mobi.alriro.lib.view.image.IgnoreRecycleImageView;
import mobi.alriro.squarequick.activity.SysConfig;
import mobi.alriro.squarequick.utils.IconBitmapPool;

public class GallerySelectedListAdapter extends RecyclerView.Adapter<GallerySelectedListAdapter.SelectedListHolder> {

    private Context mContext;
    private AdapterView.OnItemClickListener itemClickListener;
    private List<Uri> uris;

    private IconBitmapPool iconBitmapPool;

    /**
     * Grows by one on each onCreateViewHolder call; no shown code removes entries, so dispose also
     * reaches holders that are off screen.
     */
    private List<SelectedListHolder>holders;

    public GallerySelectedListAdapter(Context mContext, List<Uri> uris) {
        this.mContext = mContext;
        iconBitmapPool = IconBitmapPool.getSingleton();
        holders=new ArrayList<>();
        // The list is kept by reference, so getItemCount and onBindViewHolder always see the
        // caller's latest edits.
        this.uris = uris;
    }


    @Override
    public SelectedListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating without a parent drops the root's XML layout params, which is why they are set
        // explicitly on the next line.
        View convertView = vi.inflate(R.layout.view_gallery_selected_item,null);
        convertView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));
        // On small screens the row is fixed at 70dp wide, its background box at 65dp square pinned
        // right and vertically centred, and the icon at 55dp square.
        if(SysConfig.isMinScreen()) {
            View root_layout = convertView.findViewById(R.id.root_layout);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ScreenInfoUtil.dip2px(mContext, 70), FrameLayout.LayoutParams.MATCH_PARENT);
            root_layout.setLayoutParams(lp);
            root_layout.setMinimumWidth(ScreenInfoUtil.dip2px(mContext, 70));

            int size = ScreenInfoUtil.dip2px(mContext, 65);
            int size2 = ScreenInfoUtil.dip2px(mContext, 55);
            View bg_item_layout = convertView.findViewById(R.id.bg_item_layout);
            FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(size, size);
            lp2.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            bg_item_layout.setLayoutParams(lp2);

            View bg_icon_image = convertView.findViewById(R.id.bg_icon_image);
            // The existing params are cast and edited in place, so the icon's parent must be a
            // FrameLayout.
            FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) bg_icon_image.getLayoutParams();
            lp3.width = size2;
            lp3.height = size2;
            bg_icon_image.setLayoutParams(lp3);
        }
        SelectedListHolder holder=new SelectedListHolder(convertView);
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(final SelectedListHolder holder, final int position) {
        // A null URI skips the whole bind, so the holder keeps whatever image and delete listener
        // it last had.
        if (uris.get(position) != null) {

            // With a caching pool the old bitmap may still be held by the pool, so it is only
            // detached; otherwise it is recycled before the new load.
            if (iconBitmapPool.isCache()) {
                holder.icon.setImageBitmap(null);
            } else {
                BitmapUtil.RecycleImageView(holder.icon);
            }
            // The pool gets the URI and 80; the callback shows only a live bitmap, so a null or
            // recycled result leaves the icon cleared from the step above.
            iconBitmapPool.getBitmap(mContext, uris.get(position), new OnBitmapCropListener() {
                @Override
                public void onBitmapCropFinish(Bitmap bmp) {
                    if (bmp != null && !bmp.isRecycled()) {
                        holder.icon.setImageBitmap(bmp);
                    }
                }
            },80);

            // The position is captured at bind time; removeData rebinds the following rows so
            // their captured positions shift down with the list.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener!=null){
                        itemClickListener.onItemClick(null,null,position,0);
                    }
                }
            });
        }
    }

    /**
     * Nothing is released here; a holder's image is replaced on its next bind or freed by dispose.
     */
    @Override
    public void onViewRecycled(SelectedListHolder holder) {
    }

    @Override
    public int getItemCount() {
        return uris.size();
    }


    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Runs over every holder this adapter created, not only the visible ones. Icons from a caching
     * pool are only detached, as in onBindViewHolder.
     */
    public void dispose() {
        for (SelectedListHolder holder : holders) {
            if (iconBitmapPool.isCache()) {
                holder.icon.setImageBitmap(null);
            } else {
                BitmapUtil.RecycleImageView(holder.icon);
            }
            // The delete button's image goes through RecycleImageView whatever the pool mode.
            BitmapUtil.RecycleImageView(holder.delete);
        }
    }


    /**
     * The URI must already be inserted into the shared list at this position.
     */
    public void addData(int position) {
        notifyItemInserted(position);
    }

    /**
     * Call after removing the URI from the list. Rebinding from the removed position on refreshes
     * each later row's delete listener; e.g. removing 1 of 4 makes old row 2 report 1.
     */
    public void removeData(int position) {
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, uris.size());
    }


    /**
     * The item layout must contain bg_icon_image as an IgnoreRecycleImageView and item_delete as
     * an ImageView, or the casts fail.
     */
    public class SelectedListHolder extends RecyclerView.ViewHolder {
        private IgnoreRecycleImageView icon;
        private ImageView delete;

        public SelectedListHolder(View itemView) {
            super(itemView);
            icon = (IgnoreRecycleImageView) itemView.findViewById(R.id.bg_icon_image);
            delete=(ImageView)itemView.findViewById(R.id.item_delete);
        }
    }

}
