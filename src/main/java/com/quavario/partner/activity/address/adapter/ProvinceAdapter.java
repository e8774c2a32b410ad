/*
 * Shows the province name of each AddressBean in a district-item row and tags the name view with
 * its bean, so the bean can be recovered from the view. addItems appends to the current entries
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

public class ProvinceAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<AddressBean> items;


    public ProvinceAdapter(Context context) {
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
        ProvinceViewHolder holder = null;
        // A row is inflated only when the list passes no recycled view; otherwise its tag supplies
        // the existing holder.
        if (convertView == null) {
            holder = new ProvinceViewHolder();
            convertView = inflater.inflate(R.layout.activity_address_district_item, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_address_name);
            convertView.setTag(holder);
        } else {
            holder = (ProvinceViewHolder) convertView.getTag();
        }
        AddressBean bean = items.get(position);
        holder.nameText.setText(bean.getProvince());
        // Refreshed on every bind so a recycled row holds the bean of the position it now shows.
        holder.nameText.setTag(bean);
        return convertView;
    }

    private class ProvinceViewHolder {
        TextView nameText;
    }

}
