/*
 * A detail-page block that inflates one address layout and fills its text views through setters,
 * most of which put a fixed Chinese label before the value. Setters skip empty input, so a value
 * already shown stays until a non-empty one arrives. setEBusinessTel both shows the number and
 * makes the phone row open a call dialog, and getTvPhone gives callers that row.
 */
package com.quavario.partner.activity.order.view;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.quavario.partner.R;
import com.quavario.partner.dialog.CallDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单详情--------地址列表
 * 支持设置地址、姓名、手机号、订单、创建时间、服务时间、拨打电话等
 */

public class DetailAddressListView extends LinearLayout {

    private TextView tvPhone;
    private TextView tvName;
    private TextView addressText;
    private TextView tvOrder;
    private TextView createTimeText;
    private TextView tvAddressType;
    private String tel = "";
    /**
     * Kept from the constructor for inflating the layout and for building the call dialog on
     * click.
     */
    private Context context;

    public DetailAddressListView(Context context) {
        super(context);
        this.context = context;
        initView();
    }


    public DetailAddressListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * Both constructors run this, so bindViews finds the child views only after the layout has
     * been added to this view.
     */
    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.layout_order_detail_address, this);
        bindViews();
    }

    private void bindViews() {
        addressText = (TextView) findViewById(R.id.tv_address);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvOrder = (TextView) findViewById(R.id.tv_order_number);
        createTimeText = (TextView) findViewById(R.id.tv_creation_time);
        tvAddressType = (TextView) findViewById(R.id.tv_address_type);
    }

    public void hideOrderCode() {
        tvOrder.setVisibility(GONE);
    }

    public void showOrderCode() {
        tvOrder.setVisibility(VISIBLE);
    }

    public TextView getTvPhone() {
        return tvPhone;
    }

    public void setAddress(String address) {
        if (!TextUtils.isEmpty(address))
            addressText.setText(address);
    }

    public void setAddressType(String addressType) {
        if (!TextUtils.isEmpty(addressType))
            tvAddressType.setText(addressType);
    }

    public void setCreateTime(String createTime) {
        if (!TextUtils.isEmpty(createTime))
            createTimeText.setText("创建时间：" + createTime);
    }

    /**
     * The number is wrapped in a font tag and turned into a Spanned, so only the digits take the
     * blue color while the label keeps the default.
     */
    public void setEBusinessTel(String tel) {
        if (!TextUtils.isEmpty(tel)) {
            String label = "手机：";
            String callTel = String.format("<font color='#2C95DE'>%s</font>", tel);

            Spanned spanned = Html.fromHtml(label + callTel);
            tvPhone.setText(spanned);
            // The click handler reads this field when tapped rather than capturing the argument,
            // so a later call with a new number takes effect even though each call also sets a
            // fresh listener.
            this.tel = tel;
            tvPhone.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new CallDialog(context, "OrderDetail").setPhoneNumber(DetailAddressListView.this.tel).show();

                    // Each tap also logs a page_tel analytics event tagged with page type
                    // OrderDetail.
                    Map<String, String> event = new HashMap<>();
                    event.put("page_type", "OrderDetail");
                    MobclickAgent.onEvent(context, "page_tel", event);
                }
            });
        }
    }

    /**
     * Only null is skipped here, so an empty name still replaces the text with the bare label.
     */
    public void setName(String realName) {
        if (realName != null)
            tvName.setText("姓名：" + realName);
    }

    public void setOrderCode(String orderCode) {
        if (!TextUtils.isEmpty(orderCode))
            tvOrder.setText("订单编号：" + orderCode);
    }

    public void setServiceTime(String time) {
        if (!TextUtils.isEmpty(time))
            tvName.setText("服务时间：" + time);
    }

    public void setTel(String tel) {
        if (!TextUtils.isEmpty(tel))
            tvName.setText("手机：" + tel);
    }
}
