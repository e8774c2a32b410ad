/*
 * Stand-in for the Baidu map SDK's GeoCoder, which asks Baidu's server. Here the place table in
 * com.baidu.places.PlaceTable is the server: a reverse geocode gives the address parts of the
 * nearest place and the places near the point. Without a network the answer has neither, like
 * Baidu's answer with its network error. The answer comes on the main thread.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.places.PlaceTable;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (destroyed || option == null || option.location == null) {
            return false;
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        // Offline, this result carries no error code, while Baidu's reverse geocode result sets
        // its error field to a network error; this stub's result type has no such field.
        boolean online = SDKInitializer.isNetworkConnected();
        PlaceTable.Place nearest = online ? PlaceTable.nearest(option.location.latitude, option.location.longitude) : null;
        if (nearest != null) {
            ReverseGeoCodeResult.AddressComponent parts = new ReverseGeoCodeResult.AddressComponent();
            parts.province = nearest.province;
            parts.city = nearest.city;
            parts.district = nearest.district;
            parts.street = nearest.street;
            parts.streetNumber = nearest.streetNumber;
            result.addressDetail = parts;
            result.address = nearest.province + nearest.city + nearest.district + nearest.street + nearest.streetNumber;
        }
        List<PoiInfo> pois = new ArrayList<>();
        if (online) {
            for (PlaceTable.Place p : PlaceTable.near(option.location.latitude, option.location.longitude)) {
                pois.add(PoiInfo.of(p));
            }
        }
        result.poiList = pois.isEmpty() ? null : pois;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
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
