/*
 * Feeds a two-column price table in which row 0 is a fixed header and rows 1 to n are the service
 * items. setData copies the items and records the activity stock. For each item row, getView shows
 * the activity price when the current time falls inside the item's activity window and the stock
 * is positive, and the real price otherwise. A struck-through original price is added when one
 * exists.
 */
package com.quavario.partner.activity.detail.widget;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavario.partner.R;
import com.quavario.partner.data.DetailResp.DetailData;
import com.quavario.partner.data.WashSecondItem;
import com.quavario.partner.utils.common.PriceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 表格适配器
 */

public class PriceTableAdapter extends BaseAdapter {

	private Context context;
	private List<WashSecondItem> items;
	private String[] headers = { "类型", "价格" };
	private boolean showActivityPrice;
	/**
	 * Copied from total_number only when activity_info is present; otherwise it keeps its earlier
	 * value, 0 at first, and activity prices stay hidden.
	 */
	private long activityTotal;

	public PriceTableAdapter(Context context) {
		this.context = context;
		items=new ArrayList<WashSecondItem>();
	}

	@Override
	public int getCount() {
		// Adds one row for the header, but an empty list gives 0 so the header never shows alone.
		// Example: three items give four rows.
		return items == null || items.size() == 0 ? 0 : items.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Item rows are shifted by one for the header, so position 1 returns items[0].
		return position == 0 ? headers : items.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Returns 1 before start, 2 from start to end with both ends included, and 3 after. Example:
	 * start 1000, end 2000, now 2000 gives 2.
	 */
	private int activityStatus(long start,long end,long now){
		return now<start ? 1 : (now >=start && now<=end) ? 2 : 3;
	}
	
	/**
	 * Replaces the list contents in place, so the same list object stays in use.
	 */
	public void setData(DetailData detailData){
		items.clear();
		items.addAll(detailData.second_service);
		if(detailData.activity_info!=null){
			activityTotal=detailData.total_number;
		}
		notifyDataSetChanged();
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PriceTableHolder holder = null;
		if (convertView == null) {
			holder = new PriceTableHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_table_price_detail, parent, false);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			holder.separatorView = convertView.findViewById(R.id.separator);
			holder.realPriceView = (TextView) convertView.findViewById(R.id.tv_real_price_wash);
			holder.originPriceView = (TextView) convertView.findViewById(R.id.tv_origin_price_wash);
			holder.dividerView = convertView.findViewById(R.id.view_divide_table_price);
			convertView.setTag(holder);
		} else {
			holder = (PriceTableHolder) convertView.getTag();
		}
		// Position items.size() is the last row, because the header takes row 0.
		if (position == 0 || position == items.size()) {
			holder.separatorView.setVisibility(View.GONE);
		} else {
			holder.separatorView.setVisibility(View.VISIBLE);
		}
		if (position == 0) {
			String[] item = (String[]) getItem(position);
			holder.dividerView.setVisibility(View.GONE);
			convertView.setBackgroundResource(R.drawable.bg_price_table_top_shape);
			holder.titleView.setText(item[0]);
			holder.realPriceView.setText(item[1]);
			holder.originPriceView.setVisibility(View.GONE);
		} else {
			WashSecondItem item = (WashSecondItem) getItem(position);
			holder.dividerView.setVisibility(View.VISIBLE);
			holder.titleView.setText(item.sd_name);
			int priceDisplay=item.real_price;
			// Ticks are scaled by 1000 to compare with System.currentTimeMillis; only status 2
			// with positive stock switches the price.
			if(activityStatus(item.activity_start_tick*1000L, item.activity_end_tick*1000L, System.currentTimeMillis())==2
			&&activityTotal>0){
				priceDisplay=item.activity_price;
			}
			holder.realPriceView.setText(PriceUtil.formatPrice(priceDisplay)
					+ item.unit);
			// The struck-through original price is set and shown only when it is positive, and
			// hidden otherwise.
			if (item.origin_price > 0) {
				holder.originPriceView.setText(PriceUtil.formatPrice(item.origin_price)
						+ item.unit);
				// setFlags replaces all paint flags, which is why anti-aliasing is turned back on
				// right after.
				holder.originPriceView.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				holder.originPriceView.getPaint().setAntiAlias(true);
				holder.originPriceView.setVisibility(View.VISIBLE);
			} else {
				holder.originPriceView.setVisibility(View.GONE);
			}
			convertView.setBackgroundResource(R.drawable.bg_price_table_bottom_shape);
		}
		return convertView;
	}
	
	/**
	 * Caches the row's views in the tag so recycled rows skip findViewById.
	 */
	private class PriceTableHolder {
		TextView titleView;
		View separatorView;
		TextView realPriceView;
		TextView originPriceView;
		View dividerView;
	}

	public void setShowActivityPrice(boolean show) {
		showActivityPrice = show;
	}

}
