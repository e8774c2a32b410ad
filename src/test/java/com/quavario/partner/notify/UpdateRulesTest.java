/*
 * Robolectric tests of UpdateChecker with its network call cut out: checkVersion is overridden to
 * count calls, and answers are handed straight to the checker's private checkCallback. Each test
 * calls init, which decides whether to check at all. It then feeds one or more /check answers and
 * reads what the checker left behind: the versionNew preference, the offer dialog, the stored
 * decline date and the red points kept in PartnerPrefs under RED_POINT. Idling the main looper
 * after each answer runs whatever the checker posted there, such as showing the dialog.
 */
package com.quavario.partner.notify;

import android.app.Activity;
import android.app.AlertDialog;

import com.quavario.partner.R;
import com.quavario.partner.prefs.PartnerPrefs;
import com.quavario.partner.utils.common.DateUtils;
import com.quavario.partner.utils.common.PreferenceUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the update check rests on: the server's vc against the installed version code (1),
 * a "No" holding the check for the rest of the day, and the red point a newer version raises.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateRulesTest {

    private Activity activity;
    /**
     * Counts checkVersion calls; this is how the tests see whether init went ahead with a check.
     */
    private int checks;
    private UpdateChecker checker;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With checkVersion overridden, init sends no request, so the only answers the checker
        // sees are those answer() hands it.
        checker = new UpdateChecker() {
            @Override
            public void checkVersion() {
                checks++;
            }
        };
    }

    /** Hands the checker an answer of the /check endpoint naming version code vc. */
    private void answer(int vc) {
        // Read by reflection from the private field checkCallback, so renaming that field breaks
        // every test here.
        StringCallback callback = ReflectionHelpers.getField(checker, "checkCallback");
        // Against installed version code 1, vc 2 is a newer version and vc 1 an equal one; the url
        // is loopback port 1, where nothing listens.
        callback.onResponse("{\"code\":0,\"msg\":\"\",\"data\":[{\"vc\":" + vc
                + ",\"version\":\"1.1.0\",\"content\":\"a#b\",\"url\":\"http://127.0.0.1:1/p.apk\"}]}", 0);
        // Runs what the callback posted to the main looper before the test reads dialogs or
        // preferences.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aVersionCodeNotHigherIsNotOffered() {
        checker.init(activity);
        answer(1);
        // An equal code is stored as the string false under versionNew, and no offer dialog is
        // shown.
        assertEquals("false", PreferenceUtil.getValue(activity, "versionNew", ""));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noHoldsTheCheckUntilTheNextDay() {
        checker.init(activity);
        // init checked once, since no decline date is stored yet.
        assertEquals(1, checks);
        answer(2);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // The offer's buttons are reached through the dialog's window; No stores today's date as
        // the decline date.
        offer.getWindow().findViewById(R.id.button_no).performClick();
        assertEquals(DateUtils.today(), PartnerPrefs.getInstance().getString("soft_update_date", ""));

        // Same day: init skips the check, so the count stays at 1.
        checker.init(activity);
        assertEquals(1, checks);

        // A time 24 hours back formats as yesterday's day, so the hold has lapsed and the next
        // init checks again.
        PartnerPrefs.getInstance().putString("soft_update_date",
                DateUtils.formatDay(new Date(System.currentTimeMillis() - 24L * 3600 * 1000)));
        checker.init(activity);
        assertEquals(2, checks);
    }

    /** The stored red point of this item or tab. */
    private static JSONObject redPoint(String type) throws JSONException {
        // RED_POINT holds a JSON array of point objects; the default [] gives an empty loop and a
        // null result when nothing is stored yet.
        JSONArray points = new JSONArray(PartnerPrefs.getInstance().getString("RED_POINT", "[]"));
        for (int i = 0; i < points.length(); i++) {
            if (type.equals(points.getJSONObject(i).optString("pountType"))) {
                return points.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void aLaterNewVersionRaisesTheCheckedRedPointAgain() throws JSONException, InterruptedException {
        checker.init(activity);
        answer(2);
        answer(1);
        // After a newer and then an equal version, both the version item and its tab read isChick
        // true.
        assertTrue(redPoint(RedPointManager.SECOND_ITEM_1000).getBoolean("isChick"));
        assertTrue(redPoint(RedPointManager.SECOND_FRAGMENT_TYPE).getBoolean("isChick"));
        // The stored times count whole seconds of the wall clock.
        Thread.sleep(1000);
        // With the clock now past the earlier answers' second, this newer-version answer counts as
        // a new arrival and sets isChick back to false on both.
        answer(2);
        assertFalse(redPoint(RedPointManager.SECOND_ITEM_1000).getBoolean("isChick"));
        assertFalse(redPoint(RedPointManager.SECOND_FRAGMENT_TYPE).getBoolean("isChick"));
    }
}
