/*
 * Feeds one page of module entries to a grid, inflating an icon-and-title cell for each entry and
 * loading its picture from a URL with Picasso. Entries are copied into a list the adapter owns,
 * and cells are reused through a holder kept in each view's tag.
 */
package com.quavario.partner.activity.module;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.quavario.partner.R;
import com.quavario.partner.data.ModuleListResp;

import java.util.ArrayList;
import java.util.List;

public class ModuleGridAdapter extends BaseAdapter{

    private Context context;
    private List<ModuleListResp.ItemData> items;

    public ModuleGridAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Copies the given entries into the adapter's own list, replacing the earlier ones; null keeps
     * the current list.
     */
    public void setItems(List<ModuleListResp.ItemData> items) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated without a parent, so the layout root's own layout params are not applied
            // against the grid.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_home_multi_item, null);

            viewHolder.icon = (ImageView) convertView.findViewById(R.id.iv_service);
            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ModuleListResp.ItemData itemData = items.get(position);

        // Picasso shows the home_all_icon drawable while loading and on failure; entries with no
        // URL skip the load.
        if (!TextUtils.isEmpty(itemData.pic_url)) {
            Picasso.with(context)
                    .load(itemData.pic_url)
                    .placeholder(R.drawable.home_all_icon)
                    .error(R.drawable.home_all_icon)
                    .into(viewHolder.icon);
        }
        // p_category wins over title when both are set; when both are empty the text is left
        // unchanged.
        if (!TextUtils.isEmpty(itemData.p_category)) {
            viewHolder.title.setText(itemData.p_category);
        } else if (!TextUtils.isEmpty(itemData.title)) {
            viewHolder.title.setText(itemData.title);
        }
        return convertView;
    }

    private class ViewHolder{
        ImageView icon;
        TextView title;
    }
}
