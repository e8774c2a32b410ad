package com.quavario.partner.data;

import java.util.List;

/**
 * The 403001 code in the comment below equals OrderDetailConstant.CODE_INVALID_TOKEN.
 */
public class EBusinessResp {

  public int code; // 200, 错误码: 403001->token is invalid（token失效，需要重新登陆）
  public String msg; // "", 错误信息, 比如缺少参数
  public List<EBusinessOrderListData> data;
  public int has_more;// 1, 是否还有更多数据
  public int total_num;// 数量
}
