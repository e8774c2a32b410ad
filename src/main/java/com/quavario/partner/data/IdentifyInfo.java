package com.quavario.partner.data;

public class IdentifyInfo {

  public int code;
  public IdentifyStatus data;
  public String msg;

  /**
   * Non-static inner class; creating it by hand needs an enclosing IdentifyInfo.
   */
  public class IdentifyStatus {

    public int role_id; // 0-用户 1-合伙人 2-服务人员
    public String region_code;
    public int address_status;//0-不在安装范围  1-在安装范围
    public int role_status;// 1-审核中 2-审核通过 3-审核未通过 4-未申请
  }
}
