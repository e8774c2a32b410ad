/*
 * Address list response with code, message, a length count and the OrderAddress entries. Its
 * fields have the same names and types as AddressListResp.
 */
package com.quavario.partner.data;

import java.util.List;

public class OrderAdressListResp {

  /**
   * code : 200
   * msg : string
   * length : 3
   * data : [{"user_id":"string","user_name":"string","mobile":"string","address":"string","province":"string","city":"string","county":"string","address_id":0,"latitude":"string","longitude":"string","address_default":0,"town":"string"}]
   */

  public int code;
  public String msg;
  public int length; // 地址长度
  public List<OrderAddress> data;


}
