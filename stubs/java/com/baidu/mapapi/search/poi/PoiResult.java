/*
 * Stand-in for the Baidu map SDK's PoiResult: one page of a city search. With no hit on the page
 * the lists are null, as the app's null checks expect.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;

import java.util.List;

public class PoiResult {
    int totalPoiNum;
    List<PoiInfo> allPoi;

    public int getTotalPoiNum() {
        return totalPoiNum;
    }

    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }

    public List<PoiAddrInfo> getAllAddr() {
        // Always null here; Baidu's result lists the address-type hits of the search.
        return null;
    }

    @Override
    public String toString() {
        return "PoiResult{total=" + totalPoiNum + ", onPage=" + (allPoi == null ? 0 : allPoi.size()) + "}";
    }
}
