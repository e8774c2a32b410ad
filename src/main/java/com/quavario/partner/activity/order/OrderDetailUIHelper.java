/*
 * Inflates the order detail layout into a given root once, keeps its views, and fills them on
 * demand from OrderData. The host calls setOrderData before the item methods, since each item
 * holder is built from that stored order. The header, address, item, price and button methods can
 * then be called in any order. The item and price methods clear their containers first, so calling
 * them again redraws instead of appending. Taps on the ship button go to the OnShipmentListener
 * given at construction.
 */
package com.quavario.partner.activity.order;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavario.partner.R;
import com.quavario.partner.activity.order.holder.ProviderHolder;
import com.quavario.partner.activity.order.holder.ServiceHolder;
import com.quavario.partner.activity.order.view.DetailAddressListView;
import com.quavario.partner.activity.order.view.OrderDetailSumView;
import com.quavario.partner.base.ItemViewHolder;
import com.quavario.partner.data.OrderData;
import com.quavario.partner.data.OrderDetailConstant;
import com.quavario.partner.data.OrderServiceItem;
import com.quavario.partner.utils.common.DateUtils;
import com.quavario.partner.utils.common.OrderStatusUtil;
import com.quavario.partner.utils.common.PriceUtil;

import java.util.List;

/**
 * 订单详情界面: 状态头、地址联系人、商品列表、价格行和发货按钮, drawn into the activity's root view.
 */
public class OrderDetailUIHelper {

    private Context context;
    private OnShipmentListener shipmentListener;
    /**
     * Used only by the item holders; null until setOrderData is called.
     */
    private OrderData orderData;

    private TextView statusText;
    private DetailAddressListView addressView;
    private LinearLayout serviceContainer;
    private LinearLayout priceContainer;
    private Button shipmentButton;

    public OrderDetailUIHelper(Context context, LinearLayout rootView, OnShipmentListener listener) {
        this.context = context;
        this.shipmentListener = listener;
        // Inflated with the root as parent but attachToRoot false, so the root's layout params
        // apply and addView below attaches it exactly once.
        View content = LayoutInflater.from(context).inflate(R.layout.layout_order_detail_content, rootView, false);
        rootView.addView(content);
        statusText = (TextView) content.findViewById(R.id.tv_order_status);
        addressView = (DetailAddressListView) content.findViewById(R.id.detail_address_view);
        serviceContainer = (LinearLayout) content.findViewById(R.id.ll_service_container);
        priceContainer = (LinearLayout) content.findViewById(R.id.ll_price_container);
        shipmentButton = (Button) content.findViewById(R.id.btn_shipment);
    }

    public void setOrderData(OrderData orderData) {
        this.orderData = orderData;
    }

    /**
     * The status text comes from the server's code; a paid order waiting to ship stands out in red.
     */
    public void showOrderHeader(OrderData data, int orderStatus) {
        // The text comes from data.order_status while the colour comes from the orderStatus
        // argument; with null data the text is empty but the colour is still set.
        statusText.setText(data == null ? "" : OrderStatusUtil.getOrderStatusText(data.order_status));
        statusText.setBackgroundColor(context.getResources().getColor(
                orderStatus == OrderDetailConstant.STATE_PAY_COMPLETED ? R.color.money_red : R.color.text_black_333333));
    }

    public void bindAddressDetail(OrderData data, int serviceType) {
        addressView.setAddressType(context.getString(serviceType == OrderDetailConstant.ORDER_TYPE_E_BUSINESS
                ? R.string.order_address_type : R.string.order_service_address_type));
        addressView.setName(data.user_name);
        addressView.setEBusinessTel(data.user_tel);
        addressView.setAddress(data.address);
        addressView.setOrderCode(data.order_code);
        // An insert_tick of 0 or less leaves the create time unset. Multiplying by 1000L makes the
        // product a long, so a tick of 1,700,000,000 becomes 1,700,000,000,000 without int
        // overflow.
        if (data.insert_tick > 0) {
            addressView.setCreateTime(DateUtils.formatTime(data.insert_tick * 1000L, "yyyy-MM-dd HH:mm"));
        }
    }

    public void bindAddressInfo(OrderData data) {
        // Always draws with the service-address label, since only ORDER_TYPE_E_BUSINESS picks the
        // goods-address one.
        bindAddressDetail(data, OrderDetailConstant.ORDER_TYPE_O2O);
    }

    /**
     * 电商订单的商品行
     */
    public void showServiceItems(List<OrderServiceItem> items) {
        serviceContainer.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            addItem(new ServiceHolder(orderData), i, items);
        }
    }

    /**
     * 服务订单的服务商行
     */
    public void setServiceItems(List<OrderServiceItem> items) {
        serviceContainer.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            addItem(new ProviderHolder(orderData), i, items);
        }
    }

    private void addItem(ItemViewHolder<OrderServiceItem> holder, int position, List<OrderServiceItem> items) {
        // createView comes before bindView, and each row is bound knowing the list size as well as
        // its own position.
        View view = holder.createView(context);
        holder.bindView(position, items.get(position), items.size());
        serviceContainer.addView(view);
    }

    /**
     * One row for each label (商品总额, 优惠金额, and 首付金额 for a service order), then the sum:
     * 需付款 while unpaid or closed, else 实付款.
     */
    public void showPriceRows(OrderData data, int serviceType, String[] labels, int orderStatus) {
        priceContainer.removeAllViews();
        // The discount is negated so its row prints with a minus. Total 12000 and del_price 2000
        // give "¥" + format(12000) and "-¥" + format(2000), while a del_price of 0 prints "¥". The
        // sign is removed before formatting, so PriceUtil only sees non-negative values.
        int[] prices = {data.total_standard_price, -data.del_price, data.first_pay_price};
        int rows = serviceType == OrderDetailConstant.ORDER_TYPE_E_BUSINESS ? 2 : 3;
        // Stops at whichever is shorter, the type's row count or labels, so a short labels array
        // drops rows rather than failing.
        for (int i = 0; i < rows && i < labels.length; i++) {
            OrderDetailSumView row = new OrderDetailSumView(context);
            row.setLeftText(labels[i]);
            row.setRightText((prices[i] < 0 ? "-¥" : "¥") + PriceUtil.formatPrice(Math.abs(prices[i])));
            if (i == 0) {
                row.hideDivideLine();
            }
            priceContainer.addView(row);
        }
        OrderDetailSumView sum = new OrderDetailSumView(context);
        sum.setLeftText(null);
        // Counts as paid unless the status is unpaid or closed; setPaymentAmount gets this flag to
        // pick between the two sum labels.
        boolean paid = orderStatus != OrderDetailConstant.STATE_NO_PAY && orderStatus != OrderDetailConstant.STATE_CLOSE;
        sum.setPaymentAmount(PriceUtil.formatPrice(data.total_pay_price), paid);
        priceContainer.addView(sum);
    }

    /**
     * 已付款的订单可以发货: the button moves it to 182 (已发货).
     */
    public void setBottomButtonVisible(int orderStatus, String orderCode) {
        // An empty order code hides the button even for a paid order.
        if (orderStatus == OrderDetailConstant.STATE_PAY_COMPLETED && !TextUtils.isEmpty(orderCode)) {
            shipmentButton.setVisibility(View.VISIBLE);
            // The listener is replaced on every call, so repeated calls do not stack handlers;
            // with no shipment listener a tap does nothing.
            shipmentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (shipmentListener != null) {
                        shipmentListener.onShipmentClick(OrderDetailConstant.SERVICE_STATE_SHIPMENTS);
                    }
                }
            });
        } else {
            shipmentButton.setVisibility(View.GONE);
        }
    }
}
