/*
 * Stand-in for the Baidu location SDK's LocationClient. The device is a plain stand-in that stands
 * at one fixed point (DEVICE_LATITUDE, DEVICE_LONGITUDE). After start() it hands the registered
 * listeners one fix on the main thread, with the address of the nearest place in
 * com.baidu.places.PlaceTable and, when asked for, the places near it. stop() ends it.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.places.PlaceTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private static final double DEVICE_LATITUDE = 22.5285;
    private static final double DEVICE_LONGITUDE = 113.9455;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    /**
     * Ignores the context, which the Baidu client needs for its location service.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * Posts one fix per call; the Baidu client keeps locating at the option's scan span when one
     * is set.
     */
    public void start() {
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation fix = makeFix();
                for (BDLocationListener l : new ArrayList<>(listeners)) {
                    l.onReceiveLocation(fix);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private BDLocation makeFix() {
        BDLocation fix = new BDLocation();
        fix.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // The type follows openGps alone; the Baidu client reports the real source of its fix,
        // errors included.
        fix.locType = option.openGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        fix.latitude = DEVICE_LATITUDE;
        fix.longitude = DEVICE_LONGITUDE;
        fix.radius = 30f;
        PlaceTable.Place nearest = PlaceTable.nearest(DEVICE_LATITUDE, DEVICE_LONGITUDE);
        if (option.needAddress && nearest != null) {
            fix.address = new Address(nearest.province, nearest.city);
            fix.addrStr = nearest.province + nearest.city + nearest.district + nearest.street + nearest.streetNumber;
        }
        if (option.needLocationDescribe && nearest != null) {
            fix.locationDescribe = "在" + nearest.name + "附近";
        }
        if (option.needPoiList) {
            List<Poi> pois = new ArrayList<>();
            for (PlaceTable.Place p : PlaceTable.near(DEVICE_LATITUDE, DEVICE_LONGITUDE)) {
                double d = PlaceTable.distance(DEVICE_LATITUDE, DEVICE_LONGITUDE, p.latitude, p.longitude);
                pois.add(new Poi(p.uid, p.name, 1 - d / PlaceTable.NEAR_METRES));
            }
            fix.poiList = pois;
        }
        return fix;
    }
}
