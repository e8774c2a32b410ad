/*
 * Renders one order as a row in an order list. createView inflates the row layout and caches its
 * child views. bindView, called per position, sets the edge separators, fills the row from the
 * order data and attaches the ship-button click handler. How the row is filled depends on the
 * product count: one product shows its name, description and thumbnail, while several show a
 * horizontal strip of thumbnails. The order status decides whether the ship button area appears
 * and which price label is used, and each click goes to an optional ShipListener and logs an
 * analytics event.
 */
package com.quavario.partner.activity.order.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.quavario.partner.R;
import com.quavario.partner.app.Logger;
import com.quavario.partner.base.ItemViewHolder;
import com.quavario.partner.data.EBusinessOrderListData;
import com.quavario.partner.data.OrderDetailConstant;
import com.quavario.partner.data.OrderDetailResp;
import com.quavario.partner.utils.common.OrderStatusUtil;
import com.quavario.partner.utils.common.PriceUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListHolder extends ItemViewHolder<EBusinessOrderListData> {
    private TextView statusText, nameText, descText, priceText, actionText;
    private LinearLayout showContainer, descContainer, iconContainer;
    private ImageView iconView;
    /**
     * Kept from createView because bindOrderData needs it for resources, Picasso loads and new
     * ImageViews, and the click handler needs it for analytics; bindView therefore relies on
     * createView having run first.
     */
    private Context context;
    private HorizontalScrollView scrollView;
    private RelativeLayout buttonContainer;
    /**
     * Optional; it is read at click time and checked for null, so a click without a listener only
     * logs analytics.
     */
    private ShipListener listener;
    private View dividerView, topView;

    @Override
    public View createView(Context context) {
        this.context = context;
        // Inflated with no parent, so the root's XML layout parameters are not applied here; the
        // caller places the returned view.
        View view = LayoutInflater.from(context).inflate(R.layout.item_ebusiness_order_list, null);
        dividerView = view.findViewById(R.id.bottom_divider);
        topView = view.findViewById(R.id.top_view);
        statusText = view.findViewById(R.id.tv_status);
        nameText = view.findViewById(R.id.tv_name);
        descText = view.findViewById(R.id.tv_desc);
        priceText = view.findViewById(R.id.tv_price);
        iconView = view.findViewById(R.id.iv_icon);
        showContainer = view.findViewById(R.id.ll_show_good_container);
        iconContainer = view.findViewById(R.id.ll_good_icon_container);
        scrollView = view.findViewById(R.id.horizontal_scroll_view);
        descContainer = view.findViewById(R.id.ll_desc_container);
        buttonContainer = view.findViewById(R.id.rl_btn_container);
        actionText = view.findViewById(R.id.tv_right);
        return view;
    }


    private void bindOrderData(EBusinessOrderListData data) {
        if (data != null) {
            // Two lookups from the same raw status: the numeric value drives the button and
            // price-label choices, and the text is what is displayed.
            int orderStatusValue = OrderDetailResp.getOrderStatus(data.order_status);
            String orderStatusLabel = OrderStatusUtil.getOrderStatusText(data.order_status);
            // An empty label clears the text so a value from an earlier bind does not stay on
            // screen.
            if (!TextUtils.isEmpty(orderStatusLabel)) {
                statusText.setText(orderStatusLabel);
            } else {
                statusText.setText("");
            }

            // The ship button area shows only for STATE_PAY_COMPLETED; every other status hides
            // it.
            if (orderStatusValue == OrderDetailConstant.STATE_PAY_COMPLETED) {
                buttonContainer.setVisibility(View.VISIBLE);
            } else {
                buttonContainer.setVisibility(View.GONE);
            }

            List<EBusinessOrderListData.ProductMsgBean> productMsg = data.product_msg;
            // With a null or empty product list nothing below runs, so the name, thumbnails and
            // price keep whatever they showed before.
            if (productMsg != null && productMsg.size() > 0) {
                int totalNumber = 0;

                if (productMsg.size() == 1) {
                    Logger.logDebug("OrderListHolder", "只有一种商品---productMsg.size()=" + productMsg.size());
                    showContainer.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                    String model = productMsg.get(0).model;
                    String serviceName = productMsg.get(0).service_name;
                    String sdName = productMsg.get(0).sd_name;
                    totalNumber += productMsg.get(0).service_num;
                    // The name is service_name followed directly by model with no separator, so
                    // "Wash" and "X2" give "WashX2". A null part is skipped, and if both are null
                    // the name is empty.
                    String showName = "";
                    if (serviceName != null) {
                        showName += serviceName;
                    }
                    if (model != null) {
                        showName += model;
                    }
                    Logger.logDebug("OrderListHolder", "showName=" + showName);
                    nameText.setText(showName);

                    if (sdName != null) {
                        Logger.logDebug("OrderListHolder", "sdName=" + sdName);
                        descText.setText(sdName);
                    } else {
                        descText.setText("");
                    }

                    String serviceThumbnail = productMsg.get(0).service_thumbnail;
                    // The logo drawable is shown while loading and on a failed load.
                    if (!TextUtils.isEmpty(serviceThumbnail)) {
                        Picasso.with(context).load(productMsg.get(0).service_thumbnail).placeholder(R.drawable.icon_logo_bg).error(R.drawable.icon_logo_bg).into(iconView);
                    } else {
                        // Cancelling first stops an earlier pending load into this same ImageView
                        // from replacing the logo set next.
                        Picasso.with(context).cancelRequest(iconView);
                        iconView.setImageResource(R.drawable.icon_logo_bg);
                    }
                } else if (productMsg.size() > 1) {
                    // One params object is shared by every thumbnail; its WRAP_CONTENT size is
                    // overwritten by the fixed dimension values below.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.left_margin);
                    params.height = context.getResources().getDimensionPixelSize(R.dimen.order_list_iv_height);
                    params.width = context.getResources().getDimensionPixelSize(R.dimen.order_list_iv_width);
                    // Clearing first keeps thumbnails from a previous bind from piling up in the
                    // strip.
                    iconContainer.removeAllViews();
                    for (EBusinessOrderListData.ProductMsgBean bean : productMsg) {
                        totalNumber += bean.service_num;
                        // The running total is clamped to zero whenever it goes negative.
                        // Quantities 2 then -5 give 0, and a further 3 then gives 3. The
                        // single-product branch has no such clamp.
                        if (totalNumber < 0) {
                            totalNumber = 0;
                        }
                        Logger.logDebug("OrderListHolder", "不止一种商品---productMsg.size()=" + productMsg.size());
                        // Visibility is set on every pass, though only the first pass changes
                        // anything.
                        showContainer.setVisibility(View.GONE);
                        scrollView.setVisibility(View.VISIBLE);
                        ImageView imageView = new ImageView(context);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        imageView.setLayoutParams(params);
                        imageView.setClickable(false);
                        String serviceThumbnail = bean.service_thumbnail;
                        // A product without a thumbnail still gets an ImageView added, just with
                        // no image loaded.
                        if (!TextUtils.isEmpty(serviceThumbnail)) {
                            Picasso.with(context).load(serviceThumbnail).placeholder(R.drawable.icon_logo_bg).error(R.drawable.icon_logo_bg).into(imageView);
                        }
                        iconContainer.addView(imageView);
                    }
                }

                // A zero or negative order_money shows "0" instead of a formatted amount.
                String price = "0";
                if (data.order_money > 0) {
                    price = PriceUtil.formatPrice(data.order_money);
                }

                String priceFormat = context.getResources().getString(R.string.ebusiness_price_desc);
                // The format takes the total quantity and a labelled amount. Unpaid or closed
                // orders use the amount-to-pay label (需支付), and all others use the amount-paid
                // label (实付款). For example, 3 items and formatted price p fill the placeholders
                // with "3" and "实付款 ¥p".
                if (orderStatusValue == OrderDetailConstant.STATE_NO_PAY || orderStatusValue == OrderDetailConstant.STATE_CLOSE) {
                    priceText.setText(String.format(priceFormat, totalNumber + "", "需支付 ¥" + price));
                } else {
                    priceText.setText(String.format(priceFormat, totalNumber + "", "实付款 ¥" + price));
                }
            }
        }

    }

    /**
     * Null data does nothing, leaving the row as it was last bound.
     */
    @Override
    public void bindView(int position, EBusinessOrderListData data, int count) {
        if (data != null) {
            // The bottom divider shows only on the last row (count - 1), and the top spacer is
            // hidden only on the first. With count 3, row 0 has no spacer and row 2 has the
            // divider.
            if (position == count - 1) {
                dividerView.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.GONE);
            }
            if (position == 0) {
                topView.setVisibility(View.GONE);
            } else {
                topView.setVisibility(View.VISIBLE);
            }
            bindOrderData(data);
            // Captured per bind, and each bind replaces the click listener, so a click reports
            // this row's order code and position.
            final String orderCode = data.order_code;
            actionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Always requests the shipments state, along with this row's order code
                        // and position.
                        listener.onShipClick(OrderDetailConstant.SERVICE_STATE_SHIPMENTS, orderCode, position);
                    }

                    // The analytics event is logged on every click, whether or not a listener is
                    // set.
                    Map<String, String> map = new HashMap<>();
                    map.put("page_type", "OrderList");
                    MobclickAgent.onEvent(context, "page_order_manager_shipments", map);
                }
            });
        }
    }

    /**
     * Can be called before or after binding, since the field is only read when a click happens.
     */
    public void setListener(ShipListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the requested state, the order code and the list position of the clicked row.
     */
    public interface ShipListener {
        void onShipClick(int shipType, String orderCode, int position);
    }
}
