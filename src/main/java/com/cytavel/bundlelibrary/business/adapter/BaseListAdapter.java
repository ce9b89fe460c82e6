/*
 * getView reuses a recycled row's holder when the row's tag holds one; otherwise it asks
 * createItemView for a new holder and stores that holder on the row. Either way, bindViewHolder
 * then fills the holder for the position. items is never null after construction, so the count and
 * item lookups need no null checks.
 */
package com.cytavel.bundlelibrary.business.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of items with a view holder per row: subclasses create the row's holder
 * in createItemView and fill it in bindViewHolder; a recycled row keeps its holder as its tag.
 */
public abstract class BaseListAdapter<T, VH extends BaseListAdapter.ItemViewHolder> extends BaseAdapter {

    /**
     * getItems returns this same list, so changes made through either reference change what the
     * adapter shows; setItems does not call notifyDataSetChanged, so callers must.
     */
    protected List<T> items;

    public BaseListAdapter() {
        this(null);
    }

    public BaseListAdapter(List<T> items) {
        setItems(items);
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * A null list stands for no items.
     */
    public void setItems(List<T> items) {
        this.items = items != null ? items : new ArrayList<T>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when items move.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        // A recycled row whose tag is not an ItemViewHolder is treated as absent and replaced by a
        // new row.
        if (convertView == null || !(convertView.getTag() instanceof ItemViewHolder)) {
            // BaseAdapter's getItemViewType returns 0 unless overridden, so viewType is 0 for
            // single-type lists.
            holder = createItemView(getItemViewType(position), parent);
            holder.itemView.setTag(holder);
        } else {
            holder = (VH) convertView.getTag();
        }
        bindViewHolder(holder, position);
        return holder.itemView;
    }

    protected abstract VH createItemView(int viewType, ViewGroup parent);

    protected abstract void bindViewHolder(VH holder, int position);

    /**
     * Holds a row's view.
     */
    public static class ItemViewHolder {
        protected final View itemView;

        public ItemViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
