/*
 * Wraps a Baidu LocationClient in a lazily created singleton set for high-accuracy fixes with
 * address, description and POI data. The inner listener drops fixes without a readable address and
 * keeps the rest. It forwards each kept fix to the single registered LocationCallback, logs it and
 * updates the stored city in PartnerPrefs. It then stops the client, so one fix is handled per
 * start. The first city seen becomes the current city, and a later different city is stored
 * separately as JSON with its coordinates, leaving the current one in place.
 */
package com.quavario.partner.location.config;

import android.content.Context;
import android.location.LocationManager;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.umeng.analytics.MobclickAgent;
import com.quavario.partner.app.Logger;
import com.quavario.partner.app.MyApplication;
import com.quavario.partner.location.callback.LocationCallback;
import com.quavario.partner.prefs.PartnerPrefs;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MapManager {
    private static MapManager instance = null;

    private LocationManager locationManager;

    private GeoCoder geoCoder = null;

    public LocationClient locationClient = null;
    public BDLocationListener locationListener = null;
    private LocationCallback locationCallback;

    private BDLocation lastLocation;

    private MapManager() {
        locationManager = (LocationManager) MyApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        geoCoder = GeoCoder.newInstance();
        locationListener = new MapLocationListener();
        locationClient = new LocationClient(MyApplication.getContext());
        locationClient.registerLocationListener(locationListener);
        configureLocationClient();
    }

    /**
     * Double-checked creation: the outer null check skips the lock once the instance exists, and
     * the check inside the lock keeps two racing threads from each building a client.
     */
    public static MapManager getInstance() {
        if (instance == null) {
            synchronized (MapManager.class) {
                if (instance == null) {
                    instance = new MapManager();
                }
            }
        }
        return instance;
    }

    private class MapLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            Logger.logDebug("MapManager", "MyLocationListener,onReceiveLocation,lt:" + location);
            // isEmpty treats a blank address as missing, so such a fix is dropped and the client
            // keeps running.
            if (location != null && !isEmpty(location.getAddrStr())) {
                MapManager.this.lastLocation = location;
                if (locationCallback != null) {
                    locationCallback.onLocation(location);
                }
                // The callback runs before the fix is logged and its city saved, so an exception
                // thrown from the callback skips both.
                logLocation(location);
                saveCityFromLocation(location);

                if (locationClient != null) {
                    // Stopping after the first usable fix means another fix needs the client to be
                    // started again.
                    locationClient.stop();
                }
            }
        }

        @Override
        public void onConnectHotSpotMessage(String s, int i) {
        }
    }

    private void saveCityFromLocation(BDLocation location) {
        Logger.logDebug("MapManager", "setBDCity,lt:" + location.getAddress().city);
        // An empty stored city means none was saved yet; that is the only case that writes
        // CURRENT_LOCATION_CITY.
        String savedCity = PartnerPrefs.getInstance().getString("CURRENT_LOCATION_CITY", "");

        if (TextUtils.isEmpty(savedCity)) {
            Logger.logError("MapManager", "CURRENT_LOCATION_CITY=" + location.getAddress().city);
            PartnerPrefs.getInstance().putString("CURRENT_LOCATION_CITY", location.getAddress().city);
            // The stored city id is reset to empty whenever a first city is written.
            PartnerPrefs.getInstance().putString("current_location_cityid", "");

            HashMap<String, String> locationMap = new HashMap<>();
            locationMap.put("province", location.getAddress().province);
            locationMap.put("city", location.getAddress().city);
            MobclickAgent.onEvent(MyApplication.getContext(), "locate_address_complete", locationMap);
        } else if (!savedCity.equals(location.getAddress().city)) {
            Logger.logDebug("MapManager", "city:" + location.getAddress().city + "\nlatitude:" + location.getLatitude() + "\nlongitude:" + location.getLongitude());
            JSONObject json = new JSONObject();
            try {
                json.put("CURRENT_LOCATION_CITY_NEW", location.getAddress().city);
                json.put("CURRENT_LOCATION_NEW_CITY_LATITUDE", location.getLatitude());
                json.put("CURRENT_LOCATION_NEW_CITY_LONGITUDE", location.getLongitude());
                PartnerPrefs.getInstance().putString("CURRENT_LOCATION_CITY_NEW", json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //判断对象是否为空：null、空白字符串或空集合
    public static boolean isEmpty(Object value) {
        // Anything that is neither a String nor a Collection counts as non-empty, so an empty Map
        // or array returns false; a string of only spaces returns true after trim.
        if (value == null) {
            return true;
        }
        if (value instanceof String) {
            if (value.toString().trim().length() == 0) {
                return true;
            } else {
                return false;
            }
        }
        if (value instanceof Collection<?>) {
            if (((Collection<?>) value).size() == 0) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Builds a multi-line report of the fix for the log. GPS and network fixes add their own
     * fields, the offline and three error types add only a description, and any other type gets
     * only the common fields, description and POIs.
     */
    private void logLocation(BDLocation location) {
        StringBuffer sb = new StringBuffer(256);
        sb.append("time : ");
        sb.append(location.getTime());
        sb.append("\nerror code : ");
        sb.append(location.getLocType());
        sb.append("\nlatitude : ");
        sb.append(location.getLatitude());
        sb.append("\nlontitude : ");
        sb.append(location.getLongitude());
        sb.append("\nradius : ");
        sb.append(location.getRadius());
        if (location.getLocType() == BDLocation.TypeGpsLocation) {// GPS定位结果
            sb.append("\nspeed : ");
            sb.append(location.getSpeed());// 单位：公里每小时
            sb.append("\nsatellite : ");
            sb.append(location.getSatelliteNumber());
            sb.append("\nheight : ");
            sb.append(location.getAltitude());// 单位：米
            sb.append("\ndirection : ");
            sb.append(location.getDirection());
            sb.append("\naddr : ");
            sb.append(location.getAddrStr());
            sb.append("\ndescribe : ");
            sb.append("gps定位成功");

        } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {// 网络定位结果
            // 运营商信息
            sb.append("\naddr : ");
            sb.append(location.getAddrStr());
            sb.append("\noperationers : ");
            sb.append(location.getOperators());
            sb.append("\ndescribe : ");
            sb.append("网络定位成功");
        } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {// 离线定位结果
            sb.append("\ndescribe : ");
            sb.append("离线定位成功，离线定位结果也是有效的");
        } else if (location.getLocType() == BDLocation.TypeServerError) {
            sb.append("\ndescribe : ");
            sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
        } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
            sb.append("\ndescribe : ");
            sb.append("网络不同导致定位失败，请检查网络是否通畅");
        } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
            sb.append("\ndescribe : ");
            sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
        }
        sb.append("\nlocationdescribe : ");
        sb.append(location.getLocationDescribe());// 位置语义化信息
        List<Poi> list = location.getPoiList();// POI信息
        if (list != null) {
            sb.append("\npoilist size = : ");
            sb.append(list.size());
            for (Poi p : list) {
                sb.append("\npoi= : ");
                sb.append(p.getId() + " " + p.getName() + " " + p.getRank());
            }
        }
        Log.i("BaiduLocationApiDem", sb.toString());
    }

    /**
     * 配置定位参数
     */
    private void configureLocationClient() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
        option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
        // Address data is needed here because the listener drops fixes without an address string
        // and saveCityFromLocation reads the city from it.
        option.setIsNeedAddress(true);
        option.setOpenGps(true);//可选，默认false，设置是否使用gps
        option.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
        option.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
        option.setIgnoreKillProcess(false);//可选，默认true，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认（建议）不杀死，即setIgnoreKillProcess(true)
        locationClient.setLocOption(option);
    }


    /**
     * Holds one callback: a new call replaces the old one, and null stops forwarding while fixes
     * are still logged and saved.
     */
    public void setLocationCallback(LocationCallback locationCallback) {
        this.locationCallback = locationCallback;
    }

    public boolean isGpsEnabled() {
        // Asks the Android system location service about the GPS provider, separately from the
        // Baidu client's state.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
