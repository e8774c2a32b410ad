/*
 * Serializable address record. It holds contact name and mobile, the full address and its
 * administrative parts, the house number, the latitude and longitude as strings, a POI id, a
 * display name, a region id and a default flag.
 */
package com.quavario.partner.data;

import java.io.Serializable;

/**
 * 地址实体
 *
 */

public class OrderAddress implements Serializable{

    public int address_id;
    public String user_id;
    public String user_name;
    public String mobile;

    public String address;//用户地址
    public String province;
    public String city;
    public String county;
    public String town;
    public String house_number;

    public String latitude;
    public String longitude;
    public String poi_id;
    
    public String address_name; // 对外展示的名字
    public String region_id; // 通过经纬度向服务器查询的结果
    public int address_default; // 默认地址

    /**
     * region_id starts as an empty string rather than null. A newly created address therefore
     * never has a null region_id until a lookup sets one.
     */
    public OrderAddress() {
        region_id="";
    }
}
