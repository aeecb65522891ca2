/*
 * Lists the PIP templates of a TemplateManager that this adapter creates itself, one icon per
 * template. Each icon is fetched from its resource on first bind and cached in icons by position,
 * so later binds reuse it. The item matching selectpos is marked through the view's selected
 * state.
 */
package mobi.alriro.squarequick.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import club.magicphoto.squarequick.R;

import mobi.alriro.squarequick.resource.manager.TemplateManager;

/**
 * The PIP template icons. Each item view carries its TemplateRes as its tag; the selected one is
 * highlighted.
 */
public class PIPTemplateAdapter extends RecyclerView.Adapter<PIPTemplateAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private final Context context;
    private final TemplateManager manager;
    private final Bitmap[] icons;
    private OnItemClickListener onItemClickListener;
    /**
     * Starts on the first template.
     */
    private int selectpos = 0;

    public PIPTemplateAdapter(Context context) {
        this.context = context;
        manager = new TemplateManager(context);
        // One slot per template, filled lazily in onBindViewHolder.
        icons = new Bitmap[manager.getCount()];
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setSelectpos(int selectpos) {
        // Rebinds every item, because the previously selected position is not kept.
        this.selectpos = selectpos;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.pip_template_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        TemplateManager.TemplateRes res = manager.getRes(position);
        // A null slot means the icon has not been fetched yet; once stored, the bitmap is shown
        // from here on each rebind.
        if (icons[position] == null) {
            icons[position] = res.getIconBitmap();
        }
        holder.icon.setImageBitmap(icons[position]);
        holder.itemView.setTag(res);
        holder.itemView.setSelected(position == selectpos);
        // A new listener is set on each bind. It reads the holder's position when tapped, so it
        // stays correct after items move, and it passes the tapped item view, whose tag is the
        // template.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return manager.getCount();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;

        Holder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.pip_template_icon);
        }
    }
}
