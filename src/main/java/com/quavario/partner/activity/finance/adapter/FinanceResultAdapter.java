/*
 * Backs a list of finance transfer records and turns each DataBean into six labelled text lines.
 * setData replaces the held list and addData appends to it, and both refresh the list. getView
 * reuses rows through a ViewHolder stored as the row tag. Each field is put into a string resource
 * template, and an empty or unknown value shows the placeholder "暂无".
 */
package com.quavario.partner.activity.finance.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavario.partner.R;
import com.quavario.partner.data.FinanceResp;
import com.quavario.partner.utils.common.DateUtils;
import com.quavario.partner.utils.common.PriceUtil;

import java.util.ArrayList;
import java.util.List;

public class FinanceResultAdapter extends BaseAdapter {
    private Context context;
    /**
     * Owned by the adapter: incoming lists are copied into it, not kept by reference.
     */
    private List<FinanceResp.DataBean> data;

    public FinanceResultAdapter(Context context) {
        this.context = context;
        data = new ArrayList<>();
    }

    public FinanceResp.DataBean getDataBean(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return data.get(position);
    }

    public void setData(List<FinanceResp.DataBean> data) {
        // The argument must be non-null, because addAll throws on null; an empty list clears all
        // rows.
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(List<FinanceResp.DataBean> data) {
        this.data.addAll(data);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return getDataBean(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id, so ids change whenever setData replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Row views are inflated once and their TextViews cached in the holder; a recycled row
        // reuses the holder from its tag.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.finance_select_result_item_layout, null);
            holder.orderTv = (TextView) convertView.findViewById(R.id.finance_orders_tv);//订单号
            holder.transferCodeTv = (TextView) convertView.findViewById(R.id.finance_transfer_code_tv);//打款编码
            holder.transferStateTv = (TextView) convertView.findViewById(R.id.finance_transfer_state_tv);//打款状态
            holder.transferTimeTv = (TextView) convertView.findViewById(R.id.finance_transfer_time_tv);//打款时间
            holder.moneyTv = (TextView) convertView.findViewById(R.id.finance_money_tv);//打款金额
            holder.remarksTv = (TextView) convertView.findViewById(R.id.finance_remarks);//备注
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FinanceResp.DataBean bean = getDataBean(position);
        //订单号
        String order_code = bean.order_code;
        holder.orderTv.setText(String.format(context.getResources().getString(R.string.finance_select_order_code), TextUtils.isEmpty(order_code) ? "暂无" : order_code));

        //打款编码
        String transfer_id = bean.transfer_id;
        holder.transferCodeTv.setText(String.format(context.getResources().getString(R.string.finance_select_transfer_code), TextUtils.isEmpty(transfer_id) ? "暂无" : transfer_id));

        //打款状态
        String transferState = "";
        // Only statuses 1 and 2 have labels; any other value leaves transferState empty, so the
        // placeholder is shown.
        switch (bean.transfer_status) {
            case 1:
                transferState = "已到账";
                break;
            case 2:
                transferState = "未到账";
                break;
        }
        holder.transferStateTv.setText(String.format(context.getResources().getString(R.string.finance_select_transfer_state), TextUtils.isEmpty(transferState) ? "暂无" : transferState));

        //打款时间
        long transfer_finish_tick = bean.transfer_finish_tick;
        String transferTime = "";
        // A tick of zero or less means there is no finish time.
        if (transfer_finish_tick <= 0) {
            transferTime = "暂无";
        } else {
            // The tick is in seconds, and multiplying by 1000L as a long gives milliseconds; for
            // example, 60 becomes 60000 before formatting.
            transferTime = DateUtils.formatTime(transfer_finish_tick * 1000L, "yyyy-MM-dd HH:mm");
        }
        holder.transferTimeTv.setText(String.format(context.getResources().getString(R.string.finance_select_transfer_time), TextUtils.isEmpty(transferTime) ? "暂无" : transferTime));

        //转账金额
        String formatPrice = PriceUtil.formatPrice(bean.money);
        // An empty result from PriceUtil.formatPrice falls back to the placeholder.
        holder.moneyTv.setText(String.format(context.getResources().getString(R.string.finance_select_money), TextUtils.isEmpty(formatPrice) ? "暂无" : formatPrice));

        //备注
        String remark = bean.remark;
        holder.remarksTv.setText(String.format(context.getResources().getString(R.string.wallet_remarks), TextUtils.isEmpty(remark) ? "暂无" : remark));
        return convertView;
    }

    /**
     * Holds the six TextViews of one row.
     */
    static class ViewHolder {
        TextView orderTv;
        TextView transferCodeTv;
        TextView transferStateTv;
        TextView transferTimeTv;
        TextView moneyTv;
        TextView remarksTv;
    }
}
