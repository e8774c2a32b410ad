/*
 * One service row on an e-commerce order detail page: it inflates a layout of icon, name,
 * provider, problem text, product count and divider, and registers itself as its own click
 * listener. A caller fills the row through the setters, reaches the icon view through
 * getServiceIcon, and calls setItemInfo to give the row its identifiers and callback. Until
 * setItemInfo supplies a listener, taps reach no one.
 */
package com.quavario.partner.activity.order.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavario.partner.R;

/**
 * 电商订单详情-------服务信息封装类
 * <p/>
 * 图标、服务名称、服务商、问题描述、产品数量
 */

public class EBusinessServiceView extends RelativeLayout implements View.OnClickListener {
    private TextView problemText;
    private ImageView serviceIcon;
    private TextView serviceName;
    private TextView serviceProvider;
    private View divideLine;
    private TextView productNumText;

    /**
     * serviceId, position and subPosition are set only by setItemInfo and stay 0 before it.
     */
    private int serviceId;
    private int position;
    private int subPosition;
    private Context context;

    private OnServiceClickListener clickListener;

    public EBusinessServiceView(Context context) {
        super(context);
        this.context = context;
        initView(0);
    }

    public EBusinessServiceView(Context context, int orderType) {
        super(context);
        this.context = context;
        initView(orderType);
    }

    private void initView(int orderType) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.layout_e_business_order_detail_service, this);
        bindViews();
        // The row listens to itself, so a tap on the row arrives in onClick with v equal to this.
        setOnClickListener(this);
    }

    private void bindViews() {
        serviceIcon = (ImageView) findViewById(R.id.iv_service_icon);

        serviceName = (TextView) findViewById(R.id.tv_service_name);
        serviceProvider = (TextView) findViewById(R.id.tv_service_provider);
        problemText = (TextView) findViewById(R.id.tv_problem);

        productNumText = (TextView) findViewById(R.id.tv_product_num);
        divideLine = findViewById(R.id.divide_line);
    }

    public void showServiceProvider() {
        serviceProvider.setVisibility(VISIBLE);
    }

    /**
     * Call this after building the row; the listener and ids replace any set before.
     */
    public void setItemInfo(int serviceId, int position, int subPosition, OnServiceClickListener listener) {
        this.serviceId = serviceId;
        this.position = position;

        this.subPosition = subPosition;
        clickListener = listener;
    }

    public void hideServiceProvider() {
        serviceProvider.setVisibility(GONE);
    }

    public void hideDivideLine() {
        divideLine.setVisibility(GONE);
    }


    public ImageView getServiceIcon() {
        return serviceIcon;
    }

    @Override
    public void onClick(View v) {
        if (v == this) {
            if (clickListener != null) {
                // Reports the stored serviceId and position fields; with no listener set, a
                // click does nothing.
                clickListener.onItemClick(serviceId, position);
            }
        }
    }

    /**
     * Callback for a tap on one service row, which is identified by its service id and position.
     */
    public interface OnServiceClickListener {
        public void onItemClick(int serviceId, int position);
    }

    // --------------------------        set
    public void setProblem(String problem) {
        // Null or empty input clears the text instead of leaving the old problem in place, unlike
        // setProductNum.
        if (TextUtils.isEmpty(problem)) {
            problemText.setText("");
        } else {
            problemText.setText(problem);
        }
    }

    /**
     * Zero or negative counts change nothing, so the count view keeps whatever visibility and text
     * it had; a count of 3 shows "X3" and makes the view visible.
     */
    public void setProductNum(int productNum) {
        if (productNum > 0) {
            productNumText.setText("X" + String.valueOf(productNum));
            productNumText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same clearing rule as setProblem: null or empty becomes empty text.
     */
    public void setServiceName(String name) {
        if (TextUtils.isEmpty(name)) {
            serviceName.setText("");
        } else {
            serviceName.setText(name);
        }
    }

    /**
     * Only the text changes; whether the provider shows is set separately by showServiceProvider
     * and hideServiceProvider.
     */
    public void setServiceProvider(String serviceProviderStr) {
        if (TextUtils.isEmpty(serviceProviderStr)) {
            serviceProvider.setText("");
        } else {
            serviceProvider.setText(serviceProviderStr);
        }
    }
}
