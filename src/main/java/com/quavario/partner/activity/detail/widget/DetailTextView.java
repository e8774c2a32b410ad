/*
 * Shows the title and body text of one product description entry: the constructor inflates the
 * layout into this LinearLayout and caches both text views, and setData copies the item's title
 * and content into them.
 */
package com.quavario.partner.activity.detail.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavario.partner.R;
import com.quavario.partner.app.Logger;
import com.quavario.partner.data.DetailImageTextItem;

/**
 * 商品详情的文本
 */
public class DetailTextView extends LinearLayout{

	private TextView titleView,contentView;
	private DetailImageTextItem data;
	private Context context;
	
	public DetailTextView(Context context) {
		super(context);
		this.context = context;
		initView();
	}
	
	private void initView(){
		Logger.logDebug("DetailTextModuleView", "initView");
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as root attaches the inflated views as children of this layout.
		layoutInflater.inflate(R.layout.layout_detail_desc_text_item, this);
		titleView = (TextView) findViewById(R.id.tv_title);
		contentView = (TextView) findViewById(R.id.tv_content);
	}
	
	private void bindData(){
		// A null item leaves whatever text was shown before.
		if(this.data != null){
			titleView.setText(data.title);
			contentView.setText(data.content);
		}
	}
	
	public void setData(DetailImageTextItem data){
		this.data = data;
		bindData();
	}
}
