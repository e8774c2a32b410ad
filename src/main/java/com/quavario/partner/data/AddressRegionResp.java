/*
 * Response holder whose data string is a region id, plus code and message.
 */
package com.quavario.partner.data;

public class AddressRegionResp {
    public int code;
    public String msg;
    public String data;// region_id

}
