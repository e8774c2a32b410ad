/*
 * Robolectric tests that drive the Me tab of HomeActivity against the replacement server, which
 * setUp restores to its seed before each test. Most tests log in through TestServer, build
 * HomeActivity, switch to the Me tab and tap its entries. They then pump the main looper with
 * TestServer.waitFor until the server's answer shows on screen. Robolectric only records the
 * screens an activity starts, so each started screen is read from StartTest.nextStarted and, where
 * the flow goes on, built by hand from that intent. What the app sent is checked in the session's
 * UserInfo, in the started intents and in the server's own records, such as its list of feedbacks.
 */
package com.quavario.partner.fragment.main;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quavario.partner.HomeActivity;
import com.quavario.partner.R;
import com.quavario.partner.StartTest;
import com.quavario.partner.activity.address.AddressListActivity;
import com.quavario.partner.activity.identification.IdentificationActivity;
import com.quavario.partner.activity.identification.widget.IdentificationEditView;
import com.quavario.partner.activity.login.LoginActivity;
import com.quavario.partner.activity.user.UserInfoActivity;
import com.quavario.partner.dialog.InputDialog;
import com.quavario.partner.http.bean.user.UserInfo;
import com.quavario.partner.http.bean.user.UserInfoCenter;
import com.quavario.partner.http.request.IdentificationManager;
import com.quavario.partner.testutil.TestServer;
import com.quavario.partner.view.ItemEnterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Me tab jobs, from Home's 我的 page against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    /**
     * Each test starts logged out against freshly seeded data, so no test depends on another
     * test's submissions or feedback.
     */
    @Before
    public void setUp() {
        TestServer.start();
    }

    /** Home, logged in as mobile, showing the Me tab. */
    private static ActivityController<HomeActivity> meTab(String mobile) {
        // The login also runs the identification check, so the session already holds the server's
        // view of the partner before Home is built.
        TestServer.login(mobile, "abc123");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.rl_tab_my).performClick();
        // Idling runs the work the tab click posted before the caller reads the tab's views;
        // answers from the server still need waitFor.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /**
     * The status text an ItemEnterView shows beside its entry, taken from getExtraView; the cast
     * fails unless that extra view is a TextView.
     */
    private static TextView label(Activity activity, int itemId) {
        return (TextView) ((ItemEnterView) activity.findViewById(itemId)).getExtraView();
    }

    /**
     * Polls through TestServer.waitFor, which idles the main looper each round, so this fails with
     * an AssertionError after about five seconds if the label never shows the text.
     */
    private static void waitForText(TextView view, String text) {
        TestServer.waitFor(() -> text.equals(view.getText().toString()));
    }

    private static UserInfo user() {
        return UserInfoCenter.getInstance().getUserInfo();
    }

    /** Taps the entry, checks that it asks for two permissions under code, grants them and gives their names. */
    private static String[] grantAsked(HomeActivity home, int entry, int code) {
        home.findViewById(entry).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(code, request.requestCode);
        // The grant array always has two entries, so this helper fits only entries that request
        // exactly two permissions; the answer goes straight into Home's callback, as the system's
        // would after the user allows both.
        home.onRequestPermissionsResult(code, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        return request.requestedPermissions;
    }

    @Test
    public void statusLabelsComeFromTheServerAndLoggedOutShowsTheLoginPrompt() {
        TestServer.login("13800138000", "abc123");
        // The cached role status is set to 0, the value the unidentified account carries in the
        // next test, so the 已认证 awaited below can only come from the server's refreshed status.
        user().setRoleStatus(0);
        user().setAddressStatus(1);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        home.get().findViewById(R.id.rl_tab_my).performClick();
        // No idle after the tab click is needed here: waitForText idles the looper itself while
        // the status answers come in.
        waitForText(label(home.get(), R.id.identification_edit), "已认证");
        waitForText(label(home.get(), R.id.iev_address_manager), "审核通过");

        // After logout, pausing and resuming Home is expected to redraw the Me tab for a session
        // with no user.
        UserInfoCenter.getInstance().logout();
        home.pause().resume();
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.tv_login).getVisibility());
        assertEquals(View.GONE, home.get().findViewById(R.id.nick_name).getVisibility());
        // The login prompt first opens UserInfoActivity; building that screen from its intent with
        // no session is what leads on to LoginActivity, which the last line expects as the next
        // started screen.
        home.get().findViewById(R.id.tv_login).performClick();
        Robolectric.buildActivity(UserInfoActivity.class, StartTest.nextStarted(UserInfoActivity.class)).setup();
        StartTest.nextStarted(LoginActivity.class);
    }

    @Test
    public void identificationSubmitTurnsTheStatusToReviewing() {
        // This account is expected unidentified in the seed, so its label reads 未认证 and the intent
        // below carries role status 0.
        ActivityController<HomeActivity> home = meTab("13700137000");
        TextView status = label(home.get(), R.id.identification_edit);
        waitForText(status, "未认证");
        home.get().findViewById(R.id.identification_edit).performClick();
        Intent intent = StartTest.nextStarted(IdentificationActivity.class);
        // getIntExtra falls back to -1, so a missing extra fails here instead of passing as 0.
        assertEquals(0, intent.getIntExtra("role_status", -1));

        IdentificationActivity screen = Robolectric.buildActivity(IdentificationActivity.class, intent).setup().get();
        assertEquals("未认证", ((TextView) screen.findViewById(R.id.tv_identification_status)).getText().toString());
        ListView roles = (ListView) screen.findViewById(R.id.lv_role_identification);
        // The role list fills from a server answer, so the test waits until its adapter holds two
        // roles before tapping one.
        TestServer.waitFor(() -> roles.getAdapter().getCount() == 2);
        // Picks the first role; the list's item listener receives a null view and id 0.
        roles.performItemClick(null, 0, 0);
        ((IdentificationEditView) screen.findViewById(R.id.iev_store_name)).setText("西湖旗舰店");
        ((IdentificationEditView) screen.findViewById(R.id.iev_manager_name)).setText("陈明");
        ((IdentificationEditView) screen.findViewById(R.id.iev_id_card)).setText("330106199001010033");
        ((IdentificationEditView) screen.findViewById(R.id.iev_customer_mobile)).setText("13700137000");
        screen.findViewById(R.id.btn_submit_identification).performClick();
        // The test waits until the screen is finishing and then requires RESULT_OK, so a refused
        // submit shows up as a timeout or as a wrong result code.
        TestServer.waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The submit's flagship_store_id is now the partner_id the partner screens send.
        assertTrue(user().getFlagshipStoreId().length() > 0);

        // Home refreshes its labels on resume, and the server is expected to report the submitted
        // identification as under review.
        home.pause().resume();
        waitForText(status, "认证中");
    }

    @Test
    public void checkIdentificationPassesAnIdentifiedPartnerAndSendsOthersToIdentify() {
        // A bare activity is the host the check starts screens from; what it starts is read from
        // its own shadow.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-slot array lets the lambda store the callback's answer; null means no answer has
        // come yet.
        Boolean[] answer = new Boolean[1];
        TestServer.login("13800138000", "abc123");
        // The login above already ran the check and stored a store id, so it is cleared first;
        // S1001 afterwards can only come from this call.
        user().setFlagshipStoreId(null);
        IdentificationManager.getInstance().checkIdentification(activity, 7, ok -> answer[0] = ok);
        TestServer.waitFor(() -> answer[0] != null);
        assertTrue(answer[0]);
        assertEquals("S1001", user().getFlagshipStoreId());
        // An identified partner passes without any screen being started for a result.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Logging in again switches the session to the unidentified account; the slot is cleared
        // so the wait sees only the new call's answer.
        TestServer.login("13700137000", "abc123");
        answer[0] = null;
        IdentificationManager.getInstance().checkIdentification(activity, 7, ok -> answer[0] = ok);
        TestServer.waitFor(() -> answer[0] != null);
        assertEquals(Boolean.FALSE, answer[0]);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The check answers false and opens IdentificationActivity for a result under the caller's
        // request code, 7 here.
        assertEquals(7, started.requestCode);
        assertEquals(IdentificationActivity.class.getName(), started.intent.getComponent().getClassName());
    }

    @Test
    public void addressEntryAsksForLocationFirstThenOpensTheList() {
        // The address entry uses request code 3 and asks for fine, then coarse location; the
        // address list is expected as the next started screen once both are granted.
        String[] asked = grantAsked(meTab("13800138000").get(), R.id.iev_address_manager, 3);
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                Arrays.asList(asked));
        StartTest.nextStarted(AddressListActivity.class);
    }

    @Test
    public void feedbackAsksForPermissionsThenSendsTheText() {
        // Feedback uses request code 2; the names of its two permissions are not checked.
        grantAsked(meTab("13800138000").get(), R.id.feedback, 2);

        // ShadowDialog lists every dialog shown so far, so the loop keeps the last InputDialog
        // among them; if none was shown, form stays null and the test fails when its field is
        // read.
        InputDialog form = null;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof InputDialog) {
                form = (InputDialog) dialog;
            }
        }
        ((EditText) form.findViewById(R.id.et_content)).setText("希望增加订单导出");
        form.findViewById(R.id.button_yes).performClick();
        // The thank-you toast is the sign that the server has answered the feedback request.
        TestServer.waitFor(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps every feedback since its last reset, so exactly one entry means the
        // form sent one request.
        List<JsonObject> sent = TestServer.server().feedbacks();
        assertEquals(1, sent.size());
        assertEquals("希望增加订单导出", sent.get(0).get("content").getAsString());
        // contact and user_id come with the request from the session: the mobile logged in above
        // and the user id 10001 the server holds for it.
        assertEquals("13800138000", sent.get(0).get("contact").getAsString());
        assertEquals("10001", sent.get(0).get("user_id").getAsString());
    }
}
