/*
 * Response holder for an address list: code, message, count and OrderAddress entries.
 */
package com.quavario.partner.data;

import java.util.List;

public class AddressListResp {
    public int code;
    public String msg;
    public int length;
    public List<OrderAddress> data;
}
