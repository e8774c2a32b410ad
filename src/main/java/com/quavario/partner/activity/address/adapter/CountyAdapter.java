/*
 * Shows the county name of each AddressBean in a district-item row and tags the name view with its
 * bean, so the row's data can be read back from the view. addItems adds to what is already held
 * instead of replacing it, and leaves notifyDataSetChanged to the caller.
 */
package com.quavario.partner.activity.address.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavario.partner.R;
import com.quavario.partner.data.AddressBean;

import java.util.ArrayList;
import java.util.List;

public class CountyAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<AddressBean> items;

    public CountyAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<AddressBean>();
    }

    public void addItems(List<AddressBean> items) {
        this.items.addAll(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CountyViewHolder holder = null;
        // Inflation happens only without a recycled view; a recycled view brings its holder along
        // in its tag.
        if (convertView == null) {
            holder = new CountyViewHolder();
            convertView = inflater.inflate(R.layout.activity_address_district_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_address_name);
            convertView.setTag(holder);
        } else {
            holder = (CountyViewHolder) convertView.getTag();
        }
        AddressBean bean = items.get(position);
        holder.nameText.setText(bean.getCounty());
        // Set on each bind so a reused row points at the bean for its current position rather than
        // a stale one.
        holder.nameText.setTag(bean);
        return convertView;
    }

    private class CountyViewHolder {
        TextView nameText;
    }
}
