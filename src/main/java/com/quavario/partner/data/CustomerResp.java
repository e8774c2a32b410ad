/*
 * Paged customer list response: a has_more flag and DataBean entries, each with a client's name,
 * address, type, mobile and credit grade.
 */
package com.quavario.partner.data;

import java.util.List;

public class CustomerResp {

  public int code;
  public String msg;
  public int has_more;
  public List<DataBean> data;

  public static class DataBean {

    public String client_name;
    public String client_address;
    public int client_type;
    public String mobile;
    public int credit_grade;
  }
}
