/*
 * Stand-in for the Baidu map SDK's PoiAddrInfo: an address-type search hit. The stand-in's place
 * table holds places only, so a search gives none.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiAddrInfo {
    public String address;
    public String name;
    public LatLng location;
}
