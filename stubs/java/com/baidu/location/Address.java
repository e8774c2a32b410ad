/*
 * Stand-in for the Baidu location SDK's Address: the parts of a fix's address that the app reads.
 */
package com.baidu.location;

public class Address {
    public final String province;
    public final String city;

    Address(String province, String city) {
        this.province = province;
        this.city = city;
    }
}
