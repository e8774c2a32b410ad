/*
 * Backs a list view of mall items with a list the adapter owns, filling one recycled row layout
 * per item. Callers change the contents with clearItems and addItems, which do not call
 * notifyDataSetChanged, so the list view shows the change only after the caller notifies it.
 * getView fills each row from the item at its position, loads the thumbnail through Picasso and
 * hides the separator on the last row.
 */
package com.quavario.partner.activity.store.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.quavario.partner.R;
import com.quavario.partner.data.MallListBean;
import com.quavario.partner.utils.common.PriceUtil;

import java.util.ArrayList;
import java.util.List;

public class MallListAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * Created empty in the constructor, so getCount is zero before any addItems call. List
     * positions map directly to row positions.
     */
    private List<MallListBean.MallItem> items;
    private Context context;
    
    public MallListAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<MallListBean.MallItem>();
    }
    
    public MallListBean.MallItem getMallItem(int position){
        return items.get(position);
    }
    public void clearItems() {
        items.clear();
    }
    /**
     * Appends to what is already held rather than replacing it, so a refresh needs clearItems
     * first or the earlier items stay ahead of the new ones.
     */
    public void addItems(List<MallListBean.MallItem> mallItems) {
        items.addAll(mallItems);
    }
    
    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return getMallItem(position);
    }

    /**
     * The id is just the position, so ids follow list order and change whenever items shift.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a fresh row runs the findViewById lookups. A recycled row gets its views back from
        // the tag set below, so setTag must stay paired with the inflate.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_zj_good_list_single, null);
            holder.logo = (ImageView) convertView.findViewById(R.id.iv_logo);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.postPrice = (TextView) convertView.findViewById(R.id.tv_price_post);
            holder.priceUnit = (TextView) convertView.findViewById(R.id.tv_price_unit);
            
            holder.subName = (TextView) convertView.findViewById(R.id.tv_sub_name);
            holder.sellCount = (TextView) convertView.findViewById(R.id.tv_sell);
            
            holder.separator = convertView.findViewById(R.id.seperator);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        MallListBean.MallItem item = items.get(position);
        //load logo
        if(!TextUtils.isEmpty(item.service_thumbnail)){
            // RGB_565 stores two bytes per pixel instead of four, with no alpha channel. The
            // placeholder shows while loading and the error image shows if the load fails.
            Picasso.with(context).load(item.service_thumbnail).config(Bitmap.Config.RGB_565).placeholder(R.drawable.img_bg_loading).error(R.drawable.img_bg_failed).into(holder.logo);
        } else {
            // A recycled row drops the earlier item's logo and shows the layout's own image.
            Picasso.with(context).cancelRequest(holder.logo);
            holder.logo.setImageResource(R.drawable.img_bg_loading);
        }
        //load title
        holder.title.setText(item.title);
        //load price
        String[] prices = PriceUtil.splitPrice(item.real_price);
        holder.priceUnit.setText(item.unit);
        // The price text is split in two, with the first part in the main price view and the
        // second in the view after it, so splitPrice must return at least two elements.
        holder.price.setText(prices[0]);
        holder.postPrice.setText(prices[1]);
        //load subname
        holder.subName.setText(item.introduction);
        // The sold count follows a fixed label and a space, through string concatenation, so a
        // null sell_number shows as the text null.
        holder.sellCount.setText("已售 "+item.sell_number);
        //分隔线
        if(position == items.size()-1)
            holder.separator.setVisibility(View.GONE);
        else {
            // Visibility is set in both branches because a recycled row may come from the last
            // position with its separator already gone.
            holder.separator.setVisibility(View.VISIBLE);
        }
        
        return convertView;
    }

    public void onClick(View v) {
        
    }
    
    /**
     * Holds a row's child views in the row's tag so getView does not look them up again.
     */
    private class ViewHolder {
        ImageView logo;
        TextView title;
        TextView price;
        TextView postPrice;
        TextView priceUnit;
        TextView subName;
        TextView sellCount;
        View separator;

    }

}
