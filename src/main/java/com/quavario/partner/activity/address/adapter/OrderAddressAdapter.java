/*
 * Lists saved order addresses, each row showing the recipient name, the address name with house
 * number, and the mobile number. setItems replaces the content without calling
 * notifyDataSetChanged itself. getView hides the divider under the last row only.
 */
package com.quavario.partner.activity.address.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavario.partner.R;
import com.quavario.partner.data.OrderAddress;

import java.util.ArrayList;
import java.util.List;

public class OrderAddressAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<OrderAddress> items;

    public OrderAddressAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    public void setItems(List<OrderAddress> addresses) {
        this.items.clear();
        // The argument must be non-null because addAll rejects null; entries are copied into the
        // adapter's own list.
        items.addAll(addresses);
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
    public View getView(int position, View view, ViewGroup parent) {

        OrderAddressViewHolder viewHolder;
        if (view == null) {
            viewHolder = new OrderAddressViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_order_address_list, null);
            viewHolder.addressText = (TextView) view.findViewById(R.id.tv_first);
            viewHolder.mobileText = (TextView) view.findViewById(R.id.tv_second);
            viewHolder.userNameText = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.divider = view.findViewById(R.id.divider_line);
            view.setTag(viewHolder);
        } else {
            viewHolder = (OrderAddressViewHolder) view.getTag();
        }
        OrderAddress address = items.get(position);
        // An empty name is written as an empty string rather than skipped, so a reused row never
        // keeps the previous recipient's name.
        if (TextUtils.isEmpty(address.user_name)) {
            viewHolder.userNameText.setText("" );
        } else {
            viewHolder.userNameText.setText(address.user_name);
        }
        // Plain concatenation with one space: "Block A" and "12" give "Block A 12"; a null field
        // appears as the text "null".
        viewHolder.addressText.setText(address.address_name + " " + address.house_number);
        viewHolder.mobileText.setText(address.mobile);
        // Both branches set visibility because recycled rows move position; with three items only
        // position 2 loses its divider.
        if (position == items.size() - 1) {
            viewHolder.divider.setVisibility(View.GONE);
        }else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onClick(View v) {

    }

    private class OrderAddressViewHolder {
        TextView addressText;
        TextView mobileText;
        TextView userNameText;
        View divider;
    }

}
