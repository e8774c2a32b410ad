/*
 * Paged finance response with a total money figure, an order count and one DataBean per record,
 * each holding an amount, remark, order code, withdrawal status and id, and a finish tick.
 */
package com.quavario.partner.data;

import java.util.List;

public class FinanceResp {

  public int code;
  public String msg;
  public int has_more;
  public int total_money;
  public int order_num;
  public List<DataBean> data;

  public static class DataBean {

    public int money;
    public String remark;
    public String order_code;
    public int transfer_status;//提现状态 0-未提现 1-已提现
    public String transfer_id;//提现id
    public long transfer_finish_tick;
  }
}
