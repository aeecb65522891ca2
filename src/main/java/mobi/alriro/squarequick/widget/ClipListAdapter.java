/*
 * Adapter that binds each string of a list to a text row. Row i shows stringList.get(i), tags the
 * TextView with that same string so click handlers can read it, applies the shared application
 * typeface, and hides the divider on the last row. A tap reports the TextView and the position it
 * was bound with to the OnItemClickListener.
 */
package mobi.alriro.squarequick.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import club.magicphoto.squarequick.R;

import java.util.List;

import mobi.alriro.squarequick.application.SquareQuickApplication;

public class ClipListAdapter extends RecyclerView.Adapter<ClipListAdapter.ViewHolder> {
    private Context mContext;
    private List<String> stringList;
    public ClipListAdapter(Context context, List<String> list){
        this.mContext = context;
        this.stringList = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root the attach flag has no effect, so the item's root params are replaced
        // on the next line with full width and wrapped height.
        View converView = LayoutInflater.from(mContext).inflate(R.layout.item_clip_list, null, true);
        converView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        ViewHolder holder = new ViewHolder(converView);
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The list is the caller's object, so rows show its contents as they were at bind time.
        final String clipContent = stringList.get(position);
        holder.txtClipItem.setText(clipContent);
        holder.txtClipItem.setTag(clipContent);
        holder.txtClipItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
		            // Reports the position captured when this row was last bound.
		            listener.itemClick(holder.txtClipItem, position);
            }
        });
        holder.txtClipItem.setTypeface(SquareQuickApplication.TextFont);

        // only the last item hides its divider; recycled views must show it again
        if(position == stringList.size()-1){
            holder.boundary.setVisibility(View.INVISIBLE);
        }else{
            holder.boundary.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return stringList.size();
    }

    /**
     * Looks up the text and divider views once per holder, so binding does not search the view
     * tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView txtClipItem;
        private View boundary;

        public ViewHolder(View itemView) {
            super(itemView);
            txtClipItem = (TextView) itemView.findViewById(R.id.txt_clip_item);
            boundary = itemView.findViewById(R.id.boundary);

        }
    }

    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void itemClick(View view, int position);
    }
}
