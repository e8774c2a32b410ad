/*
 * Feeds a list of roles to choose from. setRoles replaces the whole list and refreshes the view,
 * and getView draws each role's label with a selected or unselected icon taken from its isSelect
 * flag. selectedPosition is public and written only while rows are drawn, so it holds the last
 * drawn selected row and stays 0 until such a row is drawn.
 */
package com.quavario.partner.activity.identification.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavario.partner.R;
import com.quavario.partner.data.RoleTypeResp;

import java.util.ArrayList;
import java.util.List;

public class RoleTypeAdapter extends BaseAdapter {
    private List<RoleTypeResp.RoleTypeInfo> roles = new ArrayList<>();
    private Context context;
    /**
     * Not reset by setRoles; if no drawn row is selected, the old value remains.
     */
    public int selectedPosition;

    public RoleTypeAdapter(Context context) {
        this.context = context;
    }

    public void setRoles(List<RoleTypeResp.RoleTypeInfo> datas) {
        roles.clear();
        // Copies the items into the adapter's own list, so later changes to datas don't reach the
        // view without another setRoles.
        roles.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return roles.size();
    }

    @Override
    public Object getItem(int i) {
        return roles.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0, so ids carry no meaning here.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled row already holds its ViewHolder in its tag, so inflation and view lookups
        // happen only for new rows.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout
                    .item_select_role_lv, viewGroup, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        RoleTypeResp.RoleTypeInfo data = (RoleTypeResp.RoleTypeInfo) getItem(position);
        if (data.isSelect) {
            selectedPosition = position;
            holder.icon.setImageResource(R.drawable.select_selected_icon);
        } else {
            holder.icon.setImageResource(R.drawable.select_nor_icon);
        }
        holder.label.setText(data.role);

        return view;
    }

    static class ViewHolder {
        ImageView icon;
        TextView label;

        public ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.iv_select_select_role_item);
            label = (TextView) view.findViewById(R.id.tv_role_select_role_item);
        }
    }

}
