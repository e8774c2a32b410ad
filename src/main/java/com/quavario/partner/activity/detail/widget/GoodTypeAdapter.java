/*
 * Lists product variants as tags whose look reflects stock and selection. setItems swaps the
 * backing list and refreshes any attached list view. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag. The holder restyles the row on every bind, so a recycled row
 * never keeps the previous item's state.
 */
package com.quavario.partner.activity.detail.widget;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavario.partner.R;
import com.quavario.partner.data.WashSecondItem;

import java.util.List;

public class GoodTypeAdapter extends BaseAdapter {

	private List<WashSecondItem> items;

	public void setItems(List<WashSecondItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (items != null) ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {

		ViewHolder holder;
		// Inflated against the parent but not attached, so the row gets layout params suited to
		// that parent.
		if (view == null) {
			view = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.item_good_type, viewGroup, false);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Called only for positions below getCount, so items is non-null here.
		holder.bind(items.get(position));
		return view;
	}

	static class ViewHolder {
		View itemView;
		TextView nameView;

		public ViewHolder(View view) {
			itemView = view;
			nameView = (TextView) view.findViewById(R.id.tv_good_type);
		}

		private void applyStyle(int res, String color) {
			itemView.setBackgroundResource(res);
			nameView.setTextColor(Color.parseColor(color));
		}

		public void bind(WashSecondItem secondNameItem) {
			nameView.setText(secondNameItem.sd_name);
			// Stock outranks selection: an item with total_number 0 and isSelect true still gets
			// the grey no-stock style; only stocked, selected items get the highlight colour.
			if (secondNameItem.total_number < 1) {
				applyStyle(R.drawable.bg_no_stock_good_detail_shape, "#666666");
			} else if (secondNameItem.isSelect) {
				applyStyle(R.drawable.bg_select_good_detail_shape, "#c02240");
			} else {
				applyStyle(R.drawable.bg_unselect_good_detail_shape, "#666666");
			}
		}
	}
}
