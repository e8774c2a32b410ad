/*
 * A dialog that lets the user pick one of a product's second-level service items from a
 * three-column grid, shows the picked item's thumbnail, price and ID, and on confirm opens
 * EditGoodsActivity with that item. bindData stores the detail data, chooses a starting index,
 * fills the header through updatePriceView and hands the list to the grid adapter. Grid taps go
 * through selectItem, which moves the isSelect flag and refreshes the header. ActivityInfo events
 * from EventBus switch the header between the real price and the activity price. The dialog
 * registers with EventBus when built and stays registered until unregisterEventBus is called; the
 * one-argument constructor also pins the window to the bottom at full width.
 */
package com.quavario.partner.activity.detail.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.quavario.partner.R;
import com.quavario.partner.activity.editgoods.EditGoodsActivity;
import com.quavario.partner.data.ActivityInfo;
import com.quavario.partner.data.DetailResp.DetailData;
import com.quavario.partner.data.WashSecondItem;
import com.quavario.partner.utils.common.ElapsedTimeUtil;
import com.quavario.partner.utils.common.PriceUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsSelectDialog extends Dialog{
	public String productBrandId;
	public String productTypeId;
	protected String tag="GoodsDetailDialog";
	
	private int serviceType;
	private int serviceId;
	private List<WashSecondItem> secondServices;
	private String title;
	private int activityType;
	private GoodTypeAdapter adapter;
	private ActivityInfo activityInfo;
	
	private ImageView iconView;
	private TextView priceView;
	private TextView idView;
	private ImageView closeButton;
	private GridView gridView;
	private TextView selectButton;
	private NetCueDialog netCueDialog;
	
	/**
	 * Index into secondServices shared by selection, header, confirm button and events; bindData
	 * only replaces it while it is still 0.
	 */
	private int selectedIndex=0;
	private Context context;
	/**
	 * Set by disableActivity and cleared by any ActivityInfo event whose msg is not "3".
	 */
	private boolean activityDisabled=false;

	/**
	 * setupWindow runs after the two-argument constructor, so the content view is already set when
	 * the window attributes change.
	 */
	public GoodsSelectDialog(Context context){
		this(context,R.style.ShareStyleDialog);
		setupWindow();
	}
	public GoodsSelectDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
		initViews();
	}
	
	/**
	 * Ignores taps on the current item and on items with total_number below 1. Example: with 0
	 * selected, tapping 2 (total 5) clears item 0's flag, sets item 2's, stores 2 and logs index
	 * "2".
	 */
	private void selectItem(int position){
		
		if(position!=selectedIndex){
			WashSecondItem item = secondServices.get(position);
			if(item.total_number<1){
				return;
			}
			// Read the old item before selectedIndex is overwritten below, or its flag would never
			// be cleared.
			WashSecondItem selectedItem=secondServices.get(selectedIndex);
			selectedItem.isSelect=false;
			item.isSelect=true;
			adapter.notifyDataSetChanged();
			selectedIndex=position;
			updatePriceView();
			Map<String,String> map=new HashMap<String, String>();
			map.put("index", "" + selectedIndex);
			MobclickAgent.onEvent(context, "click_detail_edit_good_pop_choose", map);
		}
	}
	
	/**
	 * True only when activity is not disabled, activityInfo and the item both have stock,
	 * user_upper_service is positive, and the elapsed time lies in [start, end). The tick values
	 * are multiplied by 1000 in long arithmetic before comparing. Example: ticks 100 and 200 give
	 * the window 100000 to 199999, so 200000 is already outside.
	 */
	private boolean isActivityActive(WashSecondItem item){
		boolean ret=false;
		if(activityDisabled||activityInfo==null||activityInfo.total_number<=0||item.total_number<=0
				||item.user_upper_service<=0){
			return false;
		}
		long start=item.activity_start_tick*1000L;
		long end=item.activity_end_tick*1000L;
		
		long current=ElapsedTimeUtil.getElapsedTime();
		if(current>=start&&current<end){
			ret=true;
		}
		return ret;
	}
	
	/**
	 * Returns the first index with total_number above 0, and 0 when the list is null or nothing is
	 * in stock. Example: totals [0, 0, 3] give 2.
	 */
	private int findFirstAvailableIndex(DetailData detailData){
		List<WashSecondItem> services = detailData.second_service;
		if(services!=null){
			for(int i=0;i<services.size();i++){
				WashSecondItem item = services.get(i);
				if(item.total_number>0){
					return i;
				}
			}
		}
		return 0;
	}
	private void setupWindow() {
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
	}
	private void initViews() {
		
		bindViews();
		bindListeners();
		
	}
	private void bindViews() {
		setContentView(R.layout.dialog_goods_detail_select);
		iconView = (ImageView) findViewById(R.id.iv_icon_goods_select_detail);
		priceView = (TextView) findViewById(R.id.tv_price_goods_select_detail);
		idView = (TextView) findViewById(R.id.tv_id_select_goods_detail);
		closeButton = (ImageView) findViewById(R.id.iv_exit_goods_select_detail);
		gridView = (GridView) findViewById(R.id.gv_goods_detail_dialog);
		selectButton = (TextView) findViewById(R.id.tv_select_goods_detail);
		
		netCueDialog = new NetCueDialog(context);
		adapter=new GoodTypeAdapter();
		gridView.setAdapter(adapter);
		
		// Waits for the first layout so the grid has a measured width, splits the space left by
		// three item widths into four equal gaps, then removes itself so it runs once. Example:
		// width 600 and item 150 give (600 - 450) / 4 = 37.
		idView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				int width=gridView.getMeasuredWidth();
				float itemWidth=context.getResources().getDimension(R.dimen.DIMEN_150PX);
				gridView.setHorizontalSpacing((int) ((width-itemWidth*3)/4));
				idView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		
		EventBus.getDefault().register(this);
	}
	private void bindListeners() {
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				MobclickAgent.onEvent(context,
						"click_detail_edit_good_pop_close");
			}
		});
		selectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EditGoodsActivity.class);

				// Sends the item at selectedIndex and the service type. The context must be an
				// Activity for the cast below, and request code 2 identifies the result in that
				// activity.
				intent.putExtra("wash_second", secondServices.get(selectedIndex));
				intent.putExtra("s_type", serviceType);

				((Activity) context).startActivityForResult(intent,
						2);

				
				GoodsSelectDialog.this.dismiss();
				MobclickAgent.onEvent(context,
						"click_detail_edit_good_pop_confirm");
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectItem(position);
			}
		});
	}
	
	/**
	 * Uses activity_price when isActivityActive accepts the item, and real_price otherwise. It
	 * appends the unit and also marks the item selected so the grid highlights it.
	 */
	private void updatePriceView() {
		if (secondServices != null && secondServices.size()>0 && secondServices.get(selectedIndex) != null) {
			WashSecondItem item = secondServices.get(selectedIndex);
			Picasso.with(context).load(item.service_thumbnail).into(iconView);
			int priceDisplay=item.real_price;
			if(isActivityActive(item)){
				priceDisplay=item.activity_price;
			}
			priceView.setText(PriceUtil.formatPrice(priceDisplay)+item.unit);
			idView.setText("ID: " + item.sd_id);
			item.isSelect=true;
		}
	}
	
	public void disableActivity(){
		activityDisabled=true;
	}
	
	/**
	 * A nonzero selection survives rebinding because only index 0 is recomputed. updatePriceView
	 * runs before setItems, so the selected flag is already set when the grid gets the list.
	 */
	public void bindData(DetailData data){
		productBrandId = data.product_brand_id;
		productTypeId = data.product_type_id;
		secondServices = data.second_service;
		activityInfo=data.activity_info;
		serviceType=data.s_type;
		title=data.title;
		serviceId=data.service_id;
		if(selectedIndex==0){
			selectedIndex=findFirstAvailableIndex(data);
		}
		activityType = data.activity_type;
		updatePriceView();
		adapter.setItems(secondServices);
	}

	public void unregisterEventBus() {
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Msg "3" forces the real price without touching activityDisabled. Any other event, null
	 * included, clears activityDisabled and recomputes the price through isActivityActive.
	 */
	public void onEventMainThread(ActivityInfo activity){
		if(activity!=null&&"3".equals(activity.msg)){
			// Before bindData there is no item to show yet.
			if(secondServices!=null&&secondServices.size()>0){
				WashSecondItem item = secondServices.get(selectedIndex);
				priceView.setText(PriceUtil.formatPrice(item.real_price)+item.unit);
			}
		}else{
			activityDisabled=false;	
			updatePriceView();
		}
	}
}
