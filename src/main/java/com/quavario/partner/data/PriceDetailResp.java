/*
 * Plain holder of a status code, a message and a price_detail list, with no behavior.
 */
package com.quavario.partner.data;

import java.util.List;

public class PriceDetailResp {
    public int code;
    public String msg;
    public List<DetailImageTextItem> price_detail;
}
