/*
 * Shows one price block. bindData sets the real price and shows the original-price row only when
 * that price is positive and differs. ActivityInfo events with code 2 switch the text to the
 * activity price when msg matches serviceId and stock remains, and back to the real price
 * otherwise. The view registers with EventBus on inflation and unregisters when detached.
 */
package com.quavario.partner.activity.detail.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavario.partner.R;
import com.quavario.partner.data.ActivityInfo;
import com.quavario.partner.data.DetailResp.DetailData;
import com.quavario.partner.utils.common.PriceUtil;

import de.greenrobot.event.EventBus;

/**
 * 单一价格显示控件
 */
public class SinglePriceView extends LinearLayout{

	private TextView realPriceView;
	private TextView originPriceView;
	private RelativeLayout originPriceLayout;
	private View originLine;
	/**
	 * Stays 1 until bindData supplies the real id.
	 */
	private int serviceId=1;
	private Context context;
	private DetailData detailData;
	
	public SinglePriceView(Context context) {
		super(context);
		this.context=context;
		initViews();
	}
	
	private void initViews() {
		EventBus.getDefault().register(this);
		LayoutInflater.from(context).inflate(R.layout.layou_single_price_item, this);
		realPriceView=(TextView) findViewById(R.id.tv_real_price);
		originPriceLayout=(RelativeLayout) findViewById(R.id.rl_origin_price);
		originPriceView=(TextView) findViewById(R.id.tv_origin_price);
		originLine=findViewById(R.id.v_origin_line);
	}
	
	/**
	 * Does nothing before bindData or without activity_info. Example: activityPrice true with
	 * total_number 0 still shows the real price.
	 */
	private void refreshPrice(boolean activityPrice) {
		if (detailData != null && detailData.activity_info != null) {
			if (activityPrice && detailData.total_number > 0) {
				realPriceView.setText(PriceUtil.formatPrice(detailData.activity_info.activity_price) + detailData.unit);
			} else {
				// 显示原来价格
				realPriceView.setText(PriceUtil.formatPrice(detailData.real_price) + detailData.unit);
			}
		}
	}
	
	public void bindData(DetailData data,int serviceId){
		this.serviceId=serviceId;
		detailData=data;
		realPriceView.setText(PriceUtil.formatPrice(data.real_price)+data.unit);
		// Example: real 80 and origin 100 show the row, while origin 100 and real 100 hide it.
		if(data.origin_price>0 && data.real_price != data.origin_price){
			originPriceLayout.setVisibility(View.VISIBLE);
			originPriceView.setText(PriceUtil.formatPrice(data.origin_price)+data.unit);
		}else{
			originPriceLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pairs with the registration in initViews, so the view stops receiving events once it
		// leaves the window.
		EventBus.getDefault().unregister(this);
	}
	
	public void onEventMainThread(ActivityInfo activity) {
		// Only code 2 changes the price. A msg equal to serviceId as text picks the activity
		// price; for example, serviceId 1 matches "1". Any other msg reverts to the real price.
		if (activity.code == 2) {
			// 活动开启
			if (("" + serviceId).equals(activity.msg)) {
				refreshPrice(true);
			} else {
				refreshPrice(false);
			}
		}
	}
}
