/*
 * Holds one selectable service entry as public fields for Java serialization, with no logic.
 */
package com.quavario.partner.data;

import java.io.Serializable;

public class WashSecondItem implements Serializable {

    /**
     * A fixed UID keeps previously serialized instances readable after compatible field changes.
     * Without it the JVM derives the UID from the class shape, and most edits would change it and
     * break deserialization.
     */
    private static final long serialVersionUID = -3992874893101676153L;

    public int activity_type;//活动类型(0:原价销售，1限时特惠，2每日特惠,3二次清洗原价)
    public int real_price;
    public int activity_price;
    public long sell_number;
    public long sd_id;  //服务项编号
    public int origin_price;
    public String service_thumbnail;
    public long total_number;
    public String partner_id;
    public int partner_type;
    public int service_id;
    public String region_code;
    public String sd_name;
    public int minimum_price;
    public long activity_end_tick;
    public String unit;
    public long activity_start_tick;
    public int selectCount;
    public boolean isSelect;
    public int user_upper_service;//是否享受清洗优惠（0：不享受， 1：享受）
}
