/*
 * Holds a status code, a message and a list of DataBean entries, each holding three public strings
 * and no logic.
 */
package com.quavario.partner.data;

import java.util.List;

public class ProductTypeBean {

    public int code;
    public String msg;
    public List<DataBean> data;

    public static class DataBean {
        public String product_type_id;
        public String product_type;
        public String product_brand_id;

    }
}
