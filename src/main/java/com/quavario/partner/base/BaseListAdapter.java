/*
 * Generic list adapter that keeps its own copy of the items and lets subclasses supply one
 * ItemViewHolder per row view. getView creates a holder and its view on first use and stores the
 * holder in the view's tag. When the list recycles that view, the same holder is reused.
 */
package com.quavario.partner.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    private List<T> items;
    private Context context;

    public BaseListAdapter(Context context) {
        this.context = context;
        items = new ArrayList<T>();
    }

    public void setItems(List<T> newItems) {
        // Copies into the adapter's own list, so later changes to newItems are not seen. A null
        // list makes addAll throw NullPointerException after the clear.
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void addItems(List<T> newItems){
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted earlier in the
        // list.
        return position;
    }

    protected abstract ItemViewHolder createViewHolder();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            holder = createViewHolder();
            convertView = holder.createView(context);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        // Passes getCount() as total; for example, the last of five rows gets position 4 and total
        // 5.
        holder.bindView(position, items.get(position), getCount());
        return convertView;
    }

}
