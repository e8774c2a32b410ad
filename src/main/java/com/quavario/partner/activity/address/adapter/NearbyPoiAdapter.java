/*
 * Lists nearby points of interest from a Baidu map search, one row per PoiInfo showing only its
 * name. setPois replaces the whole list with the given one but does not call notifyDataSetChanged
 * itself.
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

public class NearbyPoiAdapter extends BaseAdapter implements View.OnClickListener {
        private Context context;
        /**
         * Owned by the adapter; setPois copies entries in, so later changes to the caller's list
         * do not affect it.
         */
        private List<PoiInfo> pois;

        public NearbyPoiAdapter(Context context) {
            this.context = context;
            this.pois = new ArrayList<>();
        }

        public void setPois(List<PoiInfo> pois) {
            this.pois.clear();
            // The argument must be non-null because addAll rejects null.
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
            // Position doubles as the id, so ids change whenever setPois replaces the list.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            NearbyPoiViewHolder viewHolder;
            // Inflates with a null parent and caches the holder in the view's tag; recycled views
            // reuse that holder.
            if (view == null) {
                viewHolder = new NearbyPoiViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_nearby_address_list, null);
                viewHolder.nameText = (TextView) view.findViewById(R.id.tv_first);
                view.setTag(viewHolder);
            } else {
                viewHolder = (NearbyPoiViewHolder) view.getTag();
            }
            PoiInfo poiInfo = pois.get(position);
            viewHolder.nameText.setText(poiInfo.name);
            return view;
        }

        @Override
        public void onClick(View view) {

        }

        private class NearbyPoiViewHolder {
            TextView nameText;
        }
    }
