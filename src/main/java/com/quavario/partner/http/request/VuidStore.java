/*
 * Gives every caller the same install id: the first call makes a random UUID and saves it, and
 * later calls return the saved one.
 */
package com.quavario.partner.http.request;

import android.text.TextUtils;

import com.quavario.partner.prefs.PartnerPrefs;

import java.util.UUID;

/**
 * The install's own id (vuid): made once, then kept in the app's preferences.
 */
public class VuidStore {

    private static final String KEY_VUID = "vuid";

    /**
     * Synchronized so that two first calls cannot each create and save a different id.
     */
    public static synchronized String getVuid() {
        String vuid = PartnerPrefs.getInstance().getString(KEY_VUID, "");
        if (TextUtils.isEmpty(vuid)) {
            vuid = UUID.randomUUID().toString();
            PartnerPrefs.getInstance().putString(KEY_VUID, vuid);
        }
        return vuid;
    }
}
