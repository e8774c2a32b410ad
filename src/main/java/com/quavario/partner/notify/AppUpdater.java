/*
 * Binds one activity and a force flag to the check, download and dialogs inherited from
 * UpdateChecker. checkUpdate optionally clears the stored hold date in PartnerPrefs, then starts
 * the inherited flow with that activity.
 */
package com.quavario.partner.notify;

import android.app.Activity;

import com.quavario.partner.prefs.PartnerPrefs;

/**
 * The update check that MyApplication.checkUpdate starts for one activity: UpdateChecker's check,
 * dialogs and download, bound to that activity.
 */
public class AppUpdater extends UpdateChecker {
    private Activity activity;
    private boolean force;

    public AppUpdater(Activity activity, boolean force) {
        this.activity = activity;
        this.force = force;
    }

    /**
     * Without force, a "No" to the offer holds further checks for the rest of that day; force
     * drops the hold first.
     */
    public void checkUpdate() {
        if (force) {
            PartnerPrefs.getInstance().putString("soft_update_date", "");
        }
        // Comes after the blanking so the hold is already gone when the inherited check runs.
        init(activity);
    }
}
