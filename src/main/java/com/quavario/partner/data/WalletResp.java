/*
 * Holds totals such as total_money and getcash_total, a status code and message, and a list of
 * DataBean records. Each record has an amount, type codes, insert_tick and text fields. Nothing
 * here computes or checks these values.
 */
package com.quavario.partner.data;

import java.util.List;

public class WalletResp {

    public int total_money;
    public int code;
    public int has_more;
    public String msg;
    public int check;
    public int getcash_total;
    public List<DataBean> data;

    public static class DataBean {

        public String bank;
        public String getcash_remark;
        public int detail_type;
        public String detail_code;
        public int money;
        public long insert_tick;
        public int getcash_type;
        public String account;
    }
}
