/*
 * Stand-in for the Baidu map SDK's PoiSearch, which asks Baidu's server. Here the place table in
 * com.baidu.places.PlaceTable is the server: a city search finds the places of that city whose name
 * or address holds the keyword, and hands back the first page on the main thread.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.places.PlaceTable;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption option) {
        if (destroyed || option == null) {
            return false;
        }
        // Unlike the GeoCoder stub, this search checks for no network, so offline it still finds
        // places, where Baidu's search would answer with a network error.
        List<PlaceTable.Place> found = PlaceTable.search(option.city, option.keyword);
        final PoiResult result = new PoiResult();
        result.totalPoiNum = found.size();
        List<PoiInfo> page = new ArrayList<>();
        for (int i = 0; i < found.size() && i < option.pageCapacity; i++) {
            page.add(PoiInfo.of(found.get(i)));
        }
        result.allPoi = page.isEmpty() ? null : page;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
