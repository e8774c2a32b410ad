/*
 * Backs a list of order addresses, one row per OrderAddress showing the phone number, a line of
 * name and house number, a detail line built from the region fields and street address, and the
 * recipient name when present. setAddresses replaces the data and refreshes the list. getView
 * inflates or reuses a row, sizes its divider, tags the clickable item with its position and binds
 * the fields. onClick reads that tag and calls one of three listener methods, picked by the
 * current user's address status from UserInfoCenter, so setListener must have supplied a listener
 * before rows are tapped.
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
import com.quavario.partner.app.Logger;
import com.quavario.partner.data.OrderAddress;
import com.quavario.partner.http.bean.user.UserInfoCenter;

import java.util.ArrayList;
import java.util.List;

public class AddressListAdapter extends BaseAdapter implements View.OnClickListener {
    private AddressListener listener;
    private Context context;
    private final List<OrderAddress> addresses;

    public AddressListAdapter(Context context) {
        this.context = context;
        this.addresses = new ArrayList<>();
    }

    private void onBindItem(AddressViewHolder viewHolder, int position, OrderAddress address) {
    }

    /**
     * Returns early if either argument is null. Empty fields are skipped: name "Block A" with
     * house number "12" gives "Block A 12", and a house number alone gives " 12". The detail line
     * joins province, city, county, town and address with no separator, so "P", "C" and "Road 5"
     * give "PCRoad 5".
     */
    private void bindAddress(AddressViewHolder viewHolder, OrderAddress address) {
        if (address == null || viewHolder == null) return;

        if (address.address_default == 1) {

        }
        viewHolder.tel.setText(address.mobile);
        String addressLine = "";
        if (!TextUtils.isEmpty(address.address_name)) {
            addressLine += address.address_name;
        }
        if (!TextUtils.isEmpty(address.house_number)) {
            addressLine += " " + address.house_number;
        }
        viewHolder.addressLine.setText(addressLine);
        String normalizedAddress = "";
        if (!TextUtils.isEmpty(address.province)) {
            normalizedAddress += address.province;
        }
        if (!TextUtils.isEmpty(address.city)) {
            normalizedAddress += address.city;
        }
        if (!TextUtils.isEmpty(address.county)) {
            normalizedAddress += address.county;
        }
        if (!TextUtils.isEmpty(address.town)) {
            normalizedAddress += address.town;
        }
        if (!TextUtils.isEmpty(address.address)) {
            normalizedAddress += address.address;
        }

        viewHolder.addressDetail.setText(normalizedAddress);
        // Visibility is set in both branches because a reused row may still show the previous
        // address's name.
        if (!TextUtils.isEmpty(address.user_name)) {
            viewHolder.userName.setVisibility(View.VISIBLE);
            viewHolder.userName.setText(address.user_name);
        } else {
            viewHolder.userName.setVisibility(View.GONE);
        }
    }


    public OrderAddress getAddress(int position) {
        return addresses.get(position);
    }

    /**
     * A null argument is ignored, so the previous listener stays in place.
     */
    public void setListener(AddressListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    /**
     * Clears before adding, so the list is replaced rather than appended to; the argument must be
     * non-null because addAll rejects null.
     */
    public void setAddresses(List<OrderAddress> addresses) {
        Logger.logDebug("AddressAdapter", "addAll");
        this.addresses.clear();
        this.addresses.addAll(addresses);
        Logger.logDebug("AddressAdapter", "mData.size=" + this.addresses.size());
        notifyDataSetChanged();
    }

    /**
     * At most one of these runs per row tap: status 1, 2 or 3 picks the matching method, and any
     * other status triggers none.
     */
    public interface AddressListener {
        void onStatus1ItemClick(OrderAddress address, int position);

        void onStatus2ItemClick(OrderAddress address, int position);

        void onStatus3ItemClick(OrderAddress address, int position);
    }

    @Override
    public int getCount() {
        return addresses == null ? 0 : addresses.size();
    }

    @Override
    public Object getItem(int position) {
        return getAddress(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AddressViewHolder viewHolder;
        Logger.logDebug("AddressAdapter", "getView-------");
        // Only a fresh row gets its click listener; the adapter is the single listener for all
        // rows and tells them apart by the position tag set on each bind.
        if (convertView == null) {
            viewHolder = new AddressViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_address_list, null);
            viewHolder.addressDetail = (TextView) convertView.findViewById(R.id.tv_address_detail);
            viewHolder.tel = (TextView) convertView.findViewById(R.id.tv_tel);
            viewHolder.addressLine = (TextView) convertView.findViewById(R.id.tv_address);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.divider = convertView.findViewById(R.id.divider);
            viewHolder.item = convertView.findViewById(R.id.ll_address_item);
            viewHolder.item.setOnClickListener(this);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AddressViewHolder) convertView.getTag();
        }
        // the last item gets the bottom divider height
        if (position == getCount() - 1) {
            viewHolder.divider.setMinimumHeight(context.getResources().getDimensionPixelSize(R.dimen.line_height_bottom));
        } else {
            // Other rows are reset to the normal height because a recycled view may have been the
            // last row earlier.
            viewHolder.divider.setMinimumHeight(context.getResources().getDimensionPixelSize(R.dimen.line_height));
        }
        OrderAddress address = addresses.get(position);
        // Re-tagged on every bind because a reused row now stands for a different position;
        // onClick reads this tag.
        viewHolder.item.setTag(position);
        bindAddress(viewHolder, address);
        onBindItem(viewHolder, position, address);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        Integer position = (Integer) v.getTag();
        // An untagged view falls back to the first address.
        if (position == null) position = 0;
        // The row tap goes to the method for the user's current address status.
        int status = UserInfoCenter.getInstance().getUserInfo().getAddressStatus();
        if (status == 1) listener.onStatus1ItemClick(getAddress(position), position);
        else if (status == 2) listener.onStatus2ItemClick(getAddress(position), position);
        else if (status == 3) listener.onStatus3ItemClick(getAddress(position), position);

    }

    static class AddressViewHolder {
        TextView addressDetail;
        TextView tel;
        TextView addressLine;
        TextView userName;
        View divider;
        View item;
    }
}
