/*
 * Generic RecyclerView adapter base. Subclasses give the item layout through getLayoutResId and
 * fill each row in bindItem. onCreateViewHolder inflates that layout into a ViewHolder, and
 * onBindViewHolder hands it to bindItem with the position. The ViewHolder caches its findViewById
 * results per id.
 */
package com.quarator.android.target.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter<T>.ViewHolder> {
    /**
     * getItemCount calls size() on this list, so it has to be non-null once the adapter is
     * attached.
     */
    protected List<T> items;
    /**
     * Stored for subclasses to call from their rows. A null value means clicks do nothing.
     */
    protected OnItemClickListener itemClickListener;

    public BaseRecyclerAdapter(List<T> items, Context context) {
        this.items = items;
    }

    protected abstract void bindItem(ViewHolder viewHolder, int pos);

    public abstract int getLayoutResId();

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(getLayoutResId(), parent, false));
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    public void setItems(List<T> items) {
        this.items = items;
        // Rebinds every row, since no finer change information is kept.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * One map per holder, so cached views always belong to that holder's own itemView.
         */
        private Map<Integer, View> viewCache = new HashMap<>();


        public ViewHolder(View itemView) {
            super(itemView);
        }

        public View findViewCached(int id) {
            View cached = viewCache.get(id);
            // A lookup that found nothing stores null, which reads as a miss, so it is searched
            // again next time.
            if (cached == null) {
                cached = itemView.findViewById(id);
                viewCache.put(id, cached);
            }
            return cached;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
