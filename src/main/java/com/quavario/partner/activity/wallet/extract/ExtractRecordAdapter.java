/*
 * Backs a list of wallet records from an owned list that replaceItems or appendItems fill, and
 * each of these tells the list to redraw. getView inflates a row only when no recycled view is
 * given. It caches the row's five text views in a ViewHolder tag and fills them from one DataBean.
 * It does this by formatting string resources with the record type, amount, code, time and payout
 * method, and it uses placeholders for empty or unknown values.
 */
package com.quavario.partner.activity.wallet.extract;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavario.partner.R;
import com.quavario.partner.data.WalletResp;
import com.quavario.partner.utils.common.DateUtils;
import com.quavario.partner.utils.common.PriceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现记录适配器
 */

public class ExtractRecordAdapter extends BaseAdapter {

    private Context context;
    /**
     * Created in the constructor and final, so it is never null. Incoming lists are copied in with
     * addAll, so the caller keeps its own list.
     */
    private final List<WalletResp.DataBean> items;

    public ExtractRecordAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    /**
     * An out-of-range position throws IndexOutOfBoundsException from the list.
     */
    public WalletResp.DataBean getBean(int position) {
        return items.get(position);
    }

    /**
     * Passing null throws NullPointerException from addAll after the list has already been
     * cleared.
     */
    public void replaceItems(List<WalletResp.DataBean> items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    public void appendItems(List<WalletResp.DataBean> items) {
        this.items.addAll(items);
        this.notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getBean(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.money_extract_result_item_layout, null);

            holder.typeText = (TextView) convertView.findViewById(R.id.wallet_extract_type_tv);
            holder.moneyText = (TextView) convertView.findViewById(R.id.extract_money_tv);
            holder.codeText = (TextView) convertView.findViewById(R.id.wallet_extract_code_tv);
            holder.timeText = (TextView) convertView.findViewById(R.id.wallet_extract_time_tv);
            holder.transferText = (TextView) convertView.findViewById(R.id.wallet_extract_transfer_type_tv);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, so no findViewById calls repeat.
            holder = (ViewHolder) convertView.getTag();
        }
        WalletResp.DataBean bean = getBean(position);
        //记录类型 1充值 2提现
        String type = "";
        int detailType = bean.detail_type;
        // Values other than 1 and 2 leave type empty, which shows the "暂无" placeholder.
        switch (detailType) {
            case 1:
                type = "充值";
                break;
            case 2:
                type = "提现";
                break;
        }
        holder.typeText.setText(
                String.format(context.getResources().getString(
                        R.string.wallet_extract_type), TextUtils.isEmpty(type) ? "暂无" : type));

        int money = bean.money;
        String moneys;
        // Zero or negative amounts show "0" directly and only positive amounts go through
        // PriceUtil.
        if (money <= 0) {
            moneys = "0";
        } else {
            moneys = PriceUtil.formatPrice(money);
        }
        holder.moneyText.setText(String.format(context.getResources().getString(
                R.string.wallet_extract_moneys_tv), TextUtils.isEmpty(moneys) ? "0" : moneys));

        String detailCode = bean.detail_code;
        holder.codeText.setText(String.format(context.getResources().getString(
                R.string.wallet_extract_code), TextUtils.isEmpty(detailCode) ? "0" : detailCode));

        // The tick is treated as seconds and scaled to milliseconds. The long literal keeps the
        // product from overflowing int, since for example 3,000,000 seconds gives 3,000,000,000
        // ms, which is above 2,147,483,647.
        long insertTick = bean.insert_tick * 1000L;
        String time = DateUtils.formatTime(insertTick,
                "yyyy-MM-dd HH:mm");
        holder.timeText.setText(String.format(context.getResources().getString(
                R.string.wallet_extract_time), TextUtils.isEmpty(time) ? "暂无" : time));

        // 1微信 2支付宝 3银行卡
        int getcashType = bean.getcash_type;
        String getcashTypeStr = "";
        // Case 3 shows the record's bank name when it has one and the generic bank card label
        // otherwise. Unlisted values show "暂无".
        switch (getcashType) {
            case 1:
                getcashTypeStr = "微信";
                break;
            case 2:
                getcashTypeStr = "支付宝";
                break;
            case 3:
                if (!TextUtils.isEmpty(bean.bank)) {
                    getcashTypeStr = bean.bank;
                } else {
                    getcashTypeStr = "银行卡";
                }
                break;
        }
        holder.transferText.setText(String.format(context.getResources().getString(
                R.string.wallet_extract_transfer_type), TextUtils.isEmpty(getcashTypeStr) ? "暂无" : getcashTypeStr));
        return convertView;
    }

    /**
     * Holds the row's five text views, so each recycled row skips the lookups.
     */
    static class ViewHolder {
        TextView typeText;
        TextView moneyText;
        TextView codeText;
        TextView timeText;
        TextView transferText;
    }
}
