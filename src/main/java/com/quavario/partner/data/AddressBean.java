/*
 * Plain holder for one choice in the province, city and county picker, read and written only
 * through its getters and setters.
 */
package com.quavario.partner.data;

/**
 * One entry of the province, city and county picker. Each level fills only its own id and name.
 */
public class AddressBean {

    /**
     * The ids are kept as strings, as given, not as numbers. In an entry for one level, the id and
     * name pairs of the other two levels stay null.
     */
    private String provinceID;
    private String province;
    private String cityID;
    private String city;
    private String countyID;
    private String county;

    public String getProvinceID() {
        return provinceID;
    }

    public void setProvinceID(String provinceID) {
        this.provinceID = provinceID;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountyID() {
        return countyID;
    }

    public void setCountyID(String countyID) {
        this.countyID = countyID;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }
}
