/*
 * Binds one product line of an e-commerce order to an EBusinessServiceView: quantity, name,
 * optional provider, price and thumbnail. It also opens DetailActivity for the service when the
 * view reports a click. createView must run before bindView, since bindView uses the view and
 * context that createView stores.
 */
package com.quavario.partner.activity.order.holder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.quavario.partner.R;
import com.quavario.partner.activity.detail.DetailActivity;
import com.quavario.partner.app.Logger;
import com.quavario.partner.activity.order.view.EBusinessServiceView;
import com.quavario.partner.base.ItemViewHolder;
import com.quavario.partner.data.OrderData;
import com.quavario.partner.data.OrderDetailConstant;
import com.quavario.partner.data.OrderServiceItem;
import com.quavario.partner.utils.common.PriceUtil;

public class ServiceHolder extends ItemViewHolder<OrderServiceItem> implements EBusinessServiceView.OnServiceClickListener {

    private EBusinessServiceView productView;
    private OrderData orderData;
    private Context context;


    public ServiceHolder(OrderData orderData) {
        this.orderData = orderData;
    }

    @Override
    public View createView(Context context) {
        Logger.logDebug("EBusinessProductHolder", "inflate");
        this.context = context;
        // Built with the e-commerce order type passed to the view.
        productView = new EBusinessServiceView(context, OrderDetailConstant.ORDER_TYPE_E_BUSINESS);
        return productView;
    }

    @Override
    public void onItemClick(int serviceId, int position) {
        // The service id goes as a string extra, so 12 becomes "12".
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("service_id", serviceId + "");
        context.startActivity(intent);
    }

    @Override
    public void bindView(int position, OrderServiceItem data, int count) {
        Logger.logDebug("EBusinessProductHolder", "setData");
        if (data != null) {
            if (position == 0) {
                productView.hideDivideLine();
            }
            //商品数量
            if (data.service_num <= 0) {
                // A quantity of zero or less hides the whole row, yet the fields below are still
                // filled in.
                productView.setVisibility(View.GONE);
            } else {
                productView.setVisibility(View.VISIBLE);
                productView.setProductNum(data.service_num);
            }
            //商品名字
            productView.setServiceName(data.service_name);
            //服务商
            if (!TextUtils.isEmpty(data.sd_name)) {
                // The provider row appears only when sd_name is non-empty. Otherwise it is hidden,
                // so an earlier provider does not linger.
                productView.showServiceProvider();
                productView.setServiceProvider(data.sd_name);
            } else {
                productView.hideServiceProvider();
            }
            //价格
            if (data.standard_price > 0) {
                // The price goes into the view's problem text slot; a zero or negative price shows
                // as ¥0.
                productView.setProblem("¥" + PriceUtil.formatPrice(data.standard_price));
            } else {
                productView.setProblem("¥0");
            }
            //商品图标
            String service_thumbnail = data.service_thumbnail;
            ImageView serviceIcon = productView.getServiceIcon();
            // With no thumbnail no load starts, so the icon keeps whatever it showed before.
            if (!TextUtils.isEmpty(service_thumbnail)) {
                Picasso.with(context).load(service_thumbnail).placeholder(R.drawable.icon_logo_bg).error(R.drawable.icon_logo_bg).into(serviceIcon);
            }
            // Routes the view's clicks back to onItemClick with this service id and position.
            productView.setItemInfo(data.service_id, position, 1, this);
        }
    }

}
