package com.quavario.partner.activity.detail.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quavario.partner.R;
import com.quavario.partner.data.ActivityInfo;
import com.quavario.partner.data.DetailResp.DetailData;
import com.quavario.partner.view.UnScrollableListView;

import de.greenrobot.event.EventBus;

/**
 * 价格表格控件
 */

public class PriceTableView extends LinearLayout{
	private PriceTableAdapter adapter;
	private Context context;
	private DetailData detailData;
	private LinearLayout tableLayout;
	private UnScrollableListView listView;
	private int serviceId;
	
	
	public PriceTableView(Context context){
		super(context);
		this.context=context;
		initViews();
	}
	
	private void initViews() {
		// Registered at creation and unregistered only in onDetachedFromWindow.
		EventBus.getDefault().register(this);
		LayoutInflater.from(context).inflate(R.layout.layout_tab_price_item, this);
		tableLayout=(LinearLayout) findViewById(R.id.ll_wash_table);
		listView=(UnScrollableListView) findViewById(R.id.gv_wash_detail_item);
		
	}
	
	private void refreshAdapter(boolean activityPrice){
		// the adapter only exists when there were services to show
		if(detailData!=null&&detailData.second_service!=null&&adapter!=null){
			adapter.setShowActivityPrice(activityPrice);
			adapter.notifyDataSetChanged();
		}
	}
	
	public void bindData(DetailData data,int serviceId){
		detailData=data;
		this.serviceId=serviceId;
		
		if(data!=null){
			// With no services the whole table is hidden and no adapter is created, so later
			// events skip the refresh. Each bind with services shows the table and builds a fresh
			// adapter.
			if(data.second_service==null||data.second_service.size()==0){
				tableLayout.setVisibility(View.GONE);
			}else{
				tableLayout.setVisibility(View.VISIBLE);
				adapter=new PriceTableAdapter(context);
				adapter.setData(data);
				listView.setAdapter(adapter);
			}
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		EventBus.getDefault().unregister(this);
	}
	
	public void onEventMainThread(ActivityInfo activity){
		// Only code 2 triggers a refresh. A msg equal to serviceId as text selects the activity
		// price; any other msg selects the normal price.
		if(activity.code==2){
			// 活动开启
			if(("" + serviceId).equals(activity.msg)){
				refreshAdapter(true);
			}else{
				refreshAdapter(false);
			}
		}
	}
	
	
}
