/*
 * Stand-in for the Baidu map SDK's PoiInfo: one place found by the PoiSearch or GeoCoder
 * stand-ins, always with its location.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.places.PlaceTable;

public class PoiInfo {
    public String uid;
    public String name;
    public String address;
    public String city;
    public LatLng location;

    /** Builds the entry for one row of the stand-in's place table. */
    public static PoiInfo of(PlaceTable.Place p) {
        PoiInfo info = new PoiInfo();
        info.uid = p.uid;
        info.name = p.name;
        info.address = p.address;
        info.city = p.city;
        info.location = new LatLng(p.latitude, p.longitude);
        return info;
    }
}
