/*
 * Robolectric tests of UiUtils.openRouter, the splash image pick when every weight is 0, and
 * OperationPosition.isTimeAvailable with its -1 bounds. The splash test drives HelloActivity
 * against TestServer and records image loads through HomeStoreTest.recordPicasso.
 */
package com.quavario.partner;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavario.partner.activity.detail.DetailActivity;
import com.quavario.partner.activity.wallet.WalletActivity;
import com.quavario.partner.data.OperationPositionResp;
import com.quavario.partner.testutil.TestServer;
import com.quavario.partner.utils.ui.UiUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules Home, the store and the splash rest on: routers, the splash's weighted pick and the
 * operation positions' time window.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    @Test
    public void routerOpensItsScreenWithItsArguments() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The empty cate is passed on as an empty string, and s_id is copied to service_id, which
        // is the extra the assertion reads.
        UiUtils.openRouter(activity, "router_goods#{\"cate\":\"\",\"s_id\":\"101\"}");
        Intent detail = StartTest.nextStarted(DetailActivity.class);
        assertEquals("101", detail.getStringExtra("service_id"));

        // An empty JSON object still opens the wallet screen.
        UiUtils.openRouter(activity, "router_wallet#{}");
        StartTest.nextStarted(WalletActivity.class);

        // Broken arguments still open the named screen, without them; an unknown name opens nothing.
        UiUtils.openRouter(activity, "router_goods#{\"s_id\":");
        // The truncated JSON fails to parse, so the detail intent has no service_id.
        assertNull(StartTest.nextStarted(DetailActivity.class).getStringExtra("service_id"));
        UiUtils.openRouter(activity, "router_nowhere#{}");
        UiUtils.openRouter(activity, "");
        // Neither the unknown name nor the empty string starts anything, so no started activity is
        // left.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void splashPickWithTotalWeightZeroStillShowsAnInWindowImage() throws Exception {
        TestServer.start();
        for (JsonElement op : TestServer.state().getAsJsonArray("op_positions")) {
            ((JsonObject) op).addProperty("weight", 0);
        }
        // Installed before the activity starts so that its first image load is recorded.
        List<String> loaded = HomeStoreTest.recordPicasso();
        Robolectric.buildActivity(HelloActivity.class).setup();
        TestServer.waitFor(() -> !loaded.isEmpty());
        assertTrue(loaded.get(0), loaded.get(0).contains("/img/op_a") || loaded.get(0).contains("/img/op_b"));
    }

    @Test
    public void timeWindowIsHalfOpenAndMinusOneIsOpenEnded() {
        // Ticks are in seconds, hence the division.
        long now = System.currentTimeMillis() / 1000;
        // A -1 at either end leaves that side unbounded.
        assertTrue(window(-1, -1).isTimeAvailable());
        assertTrue(window(now - 10, now + 60).isTimeAvailable());
        assertFalse(window(now + 60, -1).isTimeAvailable());
        // An end equal to now is already closed, because the upper bound is exclusive.
        assertFalse(window(-1, now).isTimeAvailable());
    }

    private static OperationPositionResp.OperationPosition window(long start, long end) {
        OperationPositionResp.OperationPosition op = new OperationPositionResp.OperationPosition();
        op.start_tick = start;
        op.end_tick = end;
        return op;
    }
}
