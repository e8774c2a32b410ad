/*
 * Lists Baidu map search results for an order address, each row showing a PoiInfo's name above its
 * address. It reuses the order address row layout but fills only its first two text views. setPois
 * replaces the content without calling notifyDataSetChanged itself.
 */
package com.quavario.partner.activity.address.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.quavario.partner.R;

import java.util.ArrayList;
import java.util.List;

public class OrderPoiAdapter extends BaseAdapter implements View.OnClickListener {
        private Context context;
        private List<PoiInfo> pois;
        public OrderPoiAdapter(Context context) {
            this.context = context;
            this.pois = new ArrayList<>();

        }

        public void setPois(List<PoiInfo> pois) {
            this.pois.clear();
            // The argument must be non-null because addAll rejects null; the entries are copied
            // into the adapter's own list.
            this.pois.addAll(pois);
        }

        @Override
        public int getCount() {
            return pois.size();
        }

        @Override
        public Object getItem(int position) {
            return pois.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position is the id, so ids shift whenever setPois replaces the list.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            OrderPoiViewHolder viewHolder;
            // Inflates with a null parent only when no recycled view is given, keeping the holder
            // in the view's tag for reuse.
            if (view == null) {
                viewHolder = new OrderPoiViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_order_address_list, null);
                viewHolder.first = (TextView) view.findViewById(R.id.tv_first);
                viewHolder.second = (TextView) view.findViewById(R.id.tv_second);
                view.setTag(viewHolder);
            } else {
                viewHolder = (OrderPoiViewHolder) view.getTag();
            }
            PoiInfo poiInfo = pois.get(position);
            viewHolder.first.setText(poiInfo.name);
            viewHolder.second.setText(poiInfo.address);
            return view;
        }

        @Override
        public void onClick(View view) {

        }

        private class OrderPoiViewHolder {
            TextView first;
            TextView second;
        }
    }
