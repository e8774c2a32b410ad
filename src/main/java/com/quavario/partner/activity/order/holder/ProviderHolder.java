/*
 * Binds one service item of an order to an EBusinessServiceView showing its provider, description
 * and name, and opens DetailActivity for that service when the view reports a click. The holder
 * registers itself with the view in bindView, so clicks arrive through onItemClick with the
 * service id.
 */
package com.quavario.partner.activity.order.holder;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.quavario.partner.activity.detail.DetailActivity;
import com.quavario.partner.activity.order.view.EBusinessServiceView;
import com.quavario.partner.base.ItemViewHolder;
import com.quavario.partner.data.OrderData;
import com.quavario.partner.data.OrderServiceItem;

public class ProviderHolder extends ItemViewHolder<OrderServiceItem> implements EBusinessServiceView.OnServiceClickListener {

    private EBusinessServiceView providerView;
    private OrderData orderData;
    private Context context;


    public ProviderHolder(OrderData orderData) {
        this.orderData = orderData;
    }

    @Override
    public View createView(Context context) {
        this.context = context;
        providerView = new EBusinessServiceView(context);
        return providerView;
    }

    @Override
    public void onItemClick(int serviceId, int position) {
        // The id is passed as a string extra, so 57 becomes "57"; the context is the one stored by
        // createView.
        Intent intent = new Intent(context, DetailActivity.class);
        intent.putExtra("service_id", serviceId + "");
        context.startActivity(intent);
    }

    @Override
    public void bindView(int position, OrderServiceItem data, int count) {
        if (data != null) {
            // Only the first row hides the divider; other positions leave it unchanged.
            if (position == 0) {
                providerView.hideDivideLine();
            }
            // The provider name gets a fixed 服务商： label in front; a null name shows as "null"
            // through string concatenation.
            providerView.setServiceProvider("服务商：" + data.provider_name);
            providerView.setProblem(data.product_description);
            //商品标题
            providerView.setServiceName(data.service_name);
            //商品图标
            String service_thumbnail = data.service_thumbnail;
            ImageView providerIcon = providerView.getServiceIcon();
            if (!TextUtils.isEmpty(service_thumbnail)) {
            }
            // Registering this holder routes the view's clicks to onItemClick with this item's
            // service id and position.
            providerView.setItemInfo(data.service_id, position, 1, this);
        }
    }

}
