/*
 * Backs a ListView with an in-memory list of comment items, and each row is a CommentView bound to
 * the item at its position. The activity calls replaceItems for a fresh page and appendItems for a
 * further page. Both copy the given elements into the adapter's own list and notify the view, so
 * getCount reflects every row received so far.
 */
package com.quavario.partner.activity.commentlist.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quavario.partner.R;
import com.quavario.partner.activity.detail.widget.CommentView;
import com.quavario.partner.data.DetailResp;

import java.util.ArrayList;
import java.util.List;

public class CommentListAdapter extends BaseAdapter implements View.OnClickListener{

    private Context context;

    public CommentListAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Created empty in the constructor, so getCount is 0 until the first replace or append.
     */
    private List<DetailResp.CommentItem> items;

    /**
     * Clears the old rows before copying, so a refresh never keeps rows from earlier pages. A null
     * list throws from addAll after the old rows are already gone.
     */
    public void replaceItems(List<DetailResp.CommentItem> list){
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void appendItems(List<DetailResp.CommentItem> list){
        items.addAll(list);
        notifyDataSetChanged();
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
        // Row ids are just positions, so the same id names a different item after a replace.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A reused row keeps its holder in the view tag, so only new rows inflate the layout and
        // look up the CommentView.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_list, null);
            holder.commentView = (CommentView) convertView.findViewById(R.id.cv_comment);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        controlViewData(position, holder);

        return convertView;
    }

    private void controlViewData(int position, ViewHolder holder) {
        DetailResp.CommentItem commentItem = items.get(position);

        holder.commentView.setData(commentItem);

    }

    @Override
    public void onClick(View view) {

    }

    // item view holder
    private class ViewHolder{
        CommentView commentView;

    }
}
