/*
 * Shows the city name of each AddressBean in a district-item row and tags the name view with its
 * bean, so the row's data can be read back from the view. addItems appends to the existing entries
 * rather than replacing them, and does not call notifyDataSetChanged itself.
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

public class CityAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<AddressBean> items;

    public CityAdapter(Context context) {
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
        CityViewHolder holder = null;
        // A new row is inflated only when no recycled view is given; otherwise the holder kept in
        // the view's tag is reused.
        if (convertView == null) {
            holder = new CityViewHolder();
            convertView = inflater.inflate(R.layout.activity_address_district_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_address_name);
            convertView.setTag(holder);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }
        AddressBean bean = items.get(position);
        holder.nameText.setText(bean.getCity());
        // Reset on every bind so a recycled row carries the bean of its current position, not an
        // earlier one.
        holder.nameText.setTag(bean);
        return convertView;
    }

    private class CityViewHolder {
        TextView nameText;
    }
}
