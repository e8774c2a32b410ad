/*
 * Feeds a list view with customer rows. Callers load data through setCustomers or appendCustomers,
 * and each call refreshes the list. getView fills a recycled row layout from the customer at that
 * position. A missing name, phone or address shows the same placeholder text. Taps on the phone
 * field go to the listener registered with setPhoneListener, if one is set.
 */
package com.quavario.partner.activity.customer.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavario.partner.R;
import com.quavario.partner.data.CustomerResp;

import java.util.ArrayList;
import java.util.List;

public class CustomerListAdapter extends BaseAdapter {

    /**
     * Callback for taps on a row's phone text. It receives the text shown, which is the
     * placeholder when the customer has no mobile number.
     */
    public interface OnPhoneClickListener {
        public void onPhoneClick(String phone);
    }

    private Context context;
    private List<CustomerResp.DataBean> customers;
    private OnPhoneClickListener phoneListener;

    public CustomerListAdapter(Context context) {
        super();
        this.context = context;
        customers = new ArrayList<>();
    }

    public CustomerResp.DataBean getCustomer(int position) {
        return customers.get(position);
    }

    /**
     * A null argument is ignored, so once a listener is set it can be replaced but never cleared.
     */
    public void setPhoneListener(OnPhoneClickListener listener) {
        if (listener != null) {
            phoneListener = listener;
        }
    }

    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * do not show until this is called again.
     */
    public void setCustomers(List<CustomerResp.DataBean> list) {
        customers.clear();
        customers.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Adds after the current rows and keeps existing positions unchanged, unlike setCustomers,
     * which drops them first.
     */
    public void appendCustomers(List<CustomerResp.DataBean> list) {
        customers.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return customers == null ? 0 : customers.size();
    }

    @Override
    public Object getItem(int position) {
        return getCustomer(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so a row's id changes whenever the list is replaced or
        // reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // Holder pattern: a new row inflates the layout once and caches its five text views in the
        // view tag, and a recycled row reuses them without further lookups.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(context, R.layout.customer_manager_list_item_layout, null);
            viewHolder.name = (TextView) view.findViewById(R.id.customer_list_item_tv_name);
            viewHolder.phone = (TextView) view.findViewById(R.id.customer_list_item_tv_phone);
            viewHolder.address = (TextView) view.findViewById(R.id.customer_list_item_tv_address);
            viewHolder.tag = (TextView) view.findViewById(R.id.customer_list_item_tv_tag);
            viewHolder.integral = (TextView) view.findViewById(R.id.customer_list_item_tv_integral);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        CustomerResp.DataBean customer = getCustomer(position);
        viewHolder.name.setText(TextUtils.isEmpty(customer.client_name) ? "未知" : customer.client_name);

        String phoneStr = "未知";
        if (!TextUtils.isEmpty(customer.mobile)) {
            phoneStr = customer.mobile;
        }
        viewHolder.phone.setText(phoneStr);
        // Storing the shown number on the view lets the click handler read it at click time, so a
        // recycled row reports its current customer and not the one it first showed.
        viewHolder.phone.setTag(phoneStr);
        viewHolder.phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (phoneListener != null) {
                    phoneListener.onPhoneClick(String.valueOf(view.getTag()));
                }
            }
        });
        viewHolder.address.setText(TextUtils.isEmpty(customer.client_address) ? "未知" : customer.client_address);
        // 客户类型
        String tag = "未知";
        // Only type 1 has its own label; any other value keeps the placeholder.
        switch (customer.client_type) {
            case 1:
                tag = "普通客户";
                break;
            default:
                break;
        }
        viewHolder.tag.setText(tag);
        // 信用等级
        String grade = customer.credit_grade < 0 ? "0" : String.valueOf(customer.credit_grade);
        viewHolder.integral.setText(grade);
        return view;
    }

    static class ViewHolder {
        TextView name;
        TextView phone;
        TextView address;
        TextView tag;
        TextView integral;
    }
}
