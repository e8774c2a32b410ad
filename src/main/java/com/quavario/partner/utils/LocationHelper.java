/*
 * Holds two pieces of shared state, the latest BDLocation and an address component. Both are
 * written from outside, the fix by MapManager through onLocation and the address through
 * setAddressComponent. getLocation returns null until a fix arrives. A hand-picked place bypasses
 * this state and goes straight to PartnerPrefs.
 */
package com.quavario.partner.utils;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.quavario.partner.location.callback.LocationCallback;
import com.quavario.partner.location.config.MapManager;
import com.quavario.partner.prefs.PartnerPrefs;

/**
 * Process-wide keeper of the device location. startLocate asks MapManager for a fix; the last
 * accepted fix and the last reverse-geocoded address parts are kept here. A location chosen by
 * hand is saved to the CURRENT_LOCATION_* prefs that the address form reads.
 */
public class LocationHelper implements LocationCallback {

    private static LocationHelper instance;

    private BDLocation location;
    private ReverseGeoCodeResult.AddressComponent addressComponent;

    private LocationHelper() {
    }

    public static synchronized LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    /**
     * MapManager stops its client after the first fix with an address, so each call gives one
     * new fix.
     */
    public void startLocate() {
        MapManager mapManager = MapManager.getInstance();
        // Registered before the client starts, so the fix from this start is delivered to
        // onLocation.
        mapManager.setLocationCallback(this);
        mapManager.locationClient.start();
    }

    @Override
    public void onLocation(BDLocation location) {
        // Each fix overwrites the previous one; no history is kept.
        this.location = location;
    }

    /**
     * The last fix, or null before the first one arrives.
     */
    public BDLocation getLocation() {
        return location;
    }

    public void setAddressComponent(ReverseGeoCodeResult.AddressComponent addressComponent) {
        this.addressComponent = addressComponent;
    }

    /**
     * Saves a hand-picked province, city and county with its region id. The id goes under the
     * key that MapManager blanks when it stores a newly located city.
     */
    public void saveLocationInfo(String province, String city, String county, String countyID) {
        // Three names go under upper-case keys and the id under a lower-case key, so readers must
        // use these exact spellings.
        PartnerPrefs prefs = PartnerPrefs.getInstance();
        prefs.putString("CURRENT_LOCATION_PROVINCE", province);
        prefs.putString("CURRENT_LOCATION_CITY", city);
        prefs.putString("CURRENT_LOCATION_COUNTY", county);
        prefs.putString("current_location_cityid", countyID);
    }
}
