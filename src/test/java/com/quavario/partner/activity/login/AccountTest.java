/*
 * Walks each account flow end to end through the real activities against TestServer: password and
 * SMS login, the external sign-ins, registration, password reset, the profile, and binding
 * accounts or a mobile. Screens that start others for a result are driven by hand. The test reads
 * the recorded request, opens the target activity with its intent and acts on it. It then passes
 * the finished screen's result code and data back through returnResult. Server answers arrive
 * asynchronously, so every check on their effects waits through TestServer.waitFor.
 */
package com.quavario.partner.activity.login;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quavario.partner.HomeActivity;
import com.quavario.partner.R;
import com.quavario.partner.activity.login.threelogin.CoocaaLoginActivity;
import com.quavario.partner.activity.regist.RegisterActivity;
import com.quavario.partner.activity.regist.RegisterSecondActivity;
import com.quavario.partner.activity.user.BindAccountActivity;
import com.quavario.partner.activity.user.BindMobileActivity;
import com.quavario.partner.activity.user.BindMobileSetPasswordActivity;
import com.quavario.partner.activity.user.UserInfoActivity;
import com.quavario.partner.dialog.TipsDialog;
import com.quavario.partner.http.bean.user.UserInfo;
import com.quavario.partner.http.bean.user.UserInfoCenter;
import com.quavario.partner.testutil.TestServer;
import com.quavario.partner.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs, each through the real screens against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private Application app;

    @Before
    public void setUp() {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * setup runs the activity through creation, start and resume, so its views are ready to find
     * as soon as this returns.
     */
    static <T extends Activity> T open(Class<T> clazz, Intent intent) {
        return Robolectric.buildActivity(clazz, intent).setup().get();
    }

    /**
     * The id must name an EditText on this screen, or the cast fails.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * performClick runs the view's click listener at once on the calling thread.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The activity's next start for a result, once it has happened; the answer comes from the server. */
    static ShadowActivity.IntentForResult started(Activity activity) {
        // Peeking leaves the record in place, so only the get call below consumes it, once it
        // exists.
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Sends a captcha from the screen and types the one the server made. */
    static void typeSentCaptcha(Activity activity, String mobile) {
        click(activity, R.id.btn_get_captcha);
        // The code exists only after the server has handled the send, so this waits until the
        // server holds one for this number and then types exactly that code.
        TestServer.waitFor(() -> TestServer.captcha(mobile) != null);
        type(activity, R.id.captcha, TestServer.captcha(mobile));
    }

    /** Hands a finished screen's result back to the screen that started it. */
    static void returnResult(Activity caller, ShadowActivity.IntentForResult request, Activity done) {
        // Waiting for finish ensures the result code and data are set before they are delivered
        // under the original request's intent.
        TestServer.waitFor(done::isFinishing);
        shadowOf(caller).receiveResult(request.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /**
     * Null when nobody is signed in, as the logout and failed-login tests check.
     */
    static UserInfo user() {
        return UserInfoCenter.getInstance().getUserInfo();
    }

    /** Whether the account preferences hold this value under any key. */
    static boolean kept(String value) {
        // Every value in the "userInfo" preferences is scanned, so a password can be shown to be
        // absent whatever key might have held it.
        return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).getAll().containsValue(value);
    }

    @Test
    public void mobileLoginOpensHomeAndRemembersTheAccount() {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.loginET, "13800138000");
        type(login, R.id.passwordET, "abc123");
        click(login, R.id.item_login);
        // A successful login starts home and finishes the login screen.
        TestServer.waitFor(login::isFinishing);

        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        HomeActivity tabs = open(HomeActivity.class, home);
        click(tabs, R.id.rl_tab_my);
        // The "my" tab masks the mobile to its first three and last four digits, so 13800138000
        // shows as 138****8000.
        TestServer.waitFor(() -> text(tabs, R.id.tv_mobile).contains("138****8000"));
        assertEquals("合伙人小王", text(tabs, R.id.nick_name));
        // A fresh login screen pre-fills the last account, while the password is never stored.
        assertEquals("13800138000", text(open(LoginActivity.class, null), R.id.loginET));
        assertFalse(kept("abc123"));
    }

    @Test
    public void mobileLoginWrongPasswordShowsTheServerMessageAndUnregisteredOffersRegister() {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.loginET, "13800138000");
        type(login, R.id.passwordET, "abc999");
        click(login, R.id.item_login);
        // A wrong password brings the server's message as a toast and leaves no user signed in.
        TestServer.waitFor(() -> app.getString(R.string.error_password_wrong).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(user());

        type(login, R.id.loginET, "13600136000");
        type(login, R.id.passwordET, "abc123");
        click(login, R.id.item_login);
        // An unregistered number gets a TipsDialog, and its button_no starts registration for a
        // result with the typed number as "mobile".
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TipsDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_no).performClick();
        Intent register = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("13600136000", register.getStringExtra("mobile"));
    }

    @Test
    public void smsLoginReturnsTheSessionAndLoginFetchesTheProfile() {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.loginET, "13900139000");
        click(login, R.id.tv_smsLogin);
        // The number typed on the login screen travels to the SMS screen, which shows it, and the
        // request goes out with code 1005.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(1005, request.requestCode);

        SmsLoginActivity sms = open(SmsLoginActivity.class, request.intent);
        assertEquals(app.getString(R.string.account_sms_login), text(sms, R.id.account_title));
        assertEquals("13900139000", text(sms, R.id.phone_number));
        typeSentCaptcha(sms, "13900139000");
        click(sms, R.id.btn_login);
        // The SMS screen returns RESULT_OK, and login then fetches the profile and finishes with
        // user 10002 for this number.
        returnResult(login, request, sms);
        assertEquals(Activity.RESULT_OK, shadowOf(sms).getResultCode());

        TestServer.waitFor(login::isFinishing);
        assertEquals("10002", user().getUserId());
        assertEquals("13900139000", user().getMobile());
    }

    @Test
    public void tvAccountSignInLogsInAndOpensHome() {
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.iv_coocaa_login);
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        CoocaaLoginActivity account = open(CoocaaLoginActivity.class, request.intent);
        // Authorizing returns an open id and nickname to the login screen, which then signs in and
        // opens home.
        click(account, R.id.btn_authorize);
        returnResult(login, request, account);

        TestServer.waitFor(login::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        Intent signedIn = shadowOf(account).getResultIntent();
        assertEquals(signedIn.getStringExtra("nickName"), user().nick_name);
        // The server's user id has replaced the account's open id.
        assertNotEquals(signedIn.getStringExtra("openId"), user().getUserId());
    }

    @Test
    public void registerTakesCaptchaThenPasswordAndLogsIn() {
        LoginActivity login = open(LoginActivity.class, null);
        type(login, R.id.loginET, "13600136000");
        click(login, R.id.tv_toregister);
        ShadowActivity.IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
        // Registration is started with request code 1000 and carries the typed number.
        assertEquals(1000, toRegister.requestCode);

        RegisterActivity register = open(RegisterActivity.class, toRegister.intent);
        typeSentCaptcha(register, "13600136000");
        type(register, R.id.et_invitation_code, "INV01");
        click(register, R.id.btn_next);
        // Moving on waits on the server, so started polls until the second step is requested; the
        // invitation code travels to it as an extra.
        ShadowActivity.IntentForResult toSecond = started(register);
        assertEquals("INV01", toSecond.intent.getStringExtra("invitationCode"));

        RegisterSecondActivity second = open(RegisterSecondActivity.class, toSecond.intent);
        type(second, R.id.psw, "pass123");
        type(second, R.id.verify_psw, "pass123");
        type(second, R.id.et_nick_name, "小张");
        click(second, R.id.btn_register);
        // Results are handed back innermost first: the second step to the first, then the first to
        // login.
        returnResult(register, toSecond, second);
        returnResult(login, toRegister, register);

        TestServer.waitFor(login::isFinishing);
        assertEquals("小张", user().nick_name);
        assertEquals("13600136000", user().getMobile());
        assertFalse(kept("pass123"));
    }

    @Test
    public void forgotPasswordResetsItAndTheNewOneLogsIn() {
        LoginActivity login = open(LoginActivity.class, null);
        // The login field is left empty, so the phone is typed on the reset screen itself.
        type(login, R.id.loginET, "");
        click(login, R.id.forget);
        ShadowActivity.IntentForResult toForget = shadowOf(login).getNextStartedActivityForResult();

        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, toForget.intent);
        type(forget, R.id.phone_number, "13800138000");
        typeSentCaptcha(forget, "13800138000");
        click(forget, R.id.btn_next);
        ShadowActivity.IntentForResult toSet = started(forget);

        ForgetPasswordSetPasswordActivity set = open(ForgetPasswordSetPasswordActivity.class, toSet.intent);
        type(set, R.id.psw, "new456");
        type(set, R.id.verify_psw, "new456");
        click(set, R.id.btn_bind_mobile);
        returnResult(forget, toSet, set);
        returnResult(login, toForget, forget);

        // Once reset finishes, the login screen shows the phone and a success toast.
        assertEquals("13800138000", text(login, R.id.loginET));
        assertEquals(app.getString(R.string.reset_password_success), ShadowToast.getTextOfLatestToast());
        // Only the new password logs in now; for the old one, TestServer.login throws
        // AssertionError.
        assertEquals("10001", TestServer.login("13800138000", "new456").getUserId());
        assertThrows(AssertionError.class, () -> TestServer.login("13800138000", "abc123"));
    }

    @Test
    public void weChatSignInLogsInTheBoundUser() {
        // With the package installed and an account name saved, the sign-in click starts
        // WXEntryActivity directly, and opening that screen completes the sign-in.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        app.getSharedPreferences("wechat_standin", 0).edit().putString("account", "wang").commit();

        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.iv_wechat_login);
        Intent answer = shadowOf(login).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        open(WXEntryActivity.class, answer);

        TestServer.waitFor(login::isFinishing);
        assertEquals("10001", user().getUserId());
        assertEquals("13800138000", user().getMobile());
    }

    @Test
    public void profileShowsTheUserOpensResetAndLogsOut() {
        // Signing in through the server alone is enough for the profile screen to show the user.
        TestServer.login("13800138000", "abc123");
        UserInfoActivity info = open(UserInfoActivity.class, null);
        assertEquals(user().nick_name, text(info, R.id.tv_nick_name));
        assertEquals("138****8000", text(info, R.id.tv_mobile));

        click(info, R.id.tv_reset_password);
        Intent reset = shadowOf(info).getNextStartedActivity();
        assertEquals(ForgetPasswordActivity.class.getName(), reset.getComponent().getClassName());
        // Reset reuses ForgetPasswordActivity, with a title and the mobile passed as extras.
        assertEquals(app.getString(R.string.reset_password_tip), reset.getStringExtra("title"));
        assertEquals("13800138000", reset.getStringExtra("mobile"));
        click(info, R.id.tv_bind_account);
        assertEquals(BindAccountActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

        // Logout finishes the screen and clears the signed-in user.
        click(info, R.id.btn_logout);
        assertTrue(info.isFinishing());
        assertNull(user());
    }

    @Test
    public void bindAccountsShowsBindsAndUnbinds() {
        TestServer.login("13800138000", "abc123");
        BindAccountActivity bind = open(BindAccountActivity.class, null);
        View weChat = bind.findViewById(R.id.bind_wechat);
        View qq = bind.findViewById(R.id.bind_qq);
        // Each row's tag holds the bound id, or null when unbound; this user is expected to start
        // with "wx-wang" bound.
        TestServer.waitFor(() -> "wx-wang".equals(weChat.getTag()));

        weChat.findViewById(R.id.more_itemimage_switch).performClick();
        TestServer.waitFor(() -> weChat.getTag() == null);
        assertEquals(app.getString(R.string.unbind_success), ShadowToast.getTextOfLatestToast());

        qq.findViewById(R.id.more_itemimage_switch).performClick();
        TestServer.waitFor(() -> qq.getTag() != null);
        assertEquals(app.getString(R.string.bind_success), ShadowToast.getTextOfLatestToast());
        // A newly opened screen must load the same QQ tag, which shows the bind reached the
        // server.
        View qqAgain = open(BindAccountActivity.class, null).findViewById(R.id.bind_qq);
        TestServer.waitFor(() -> qq.getTag().equals(qqAgain.getTag()));
    }

    @Test
    public void bindMobileSetsAPasswordAndTheRowShowsIt() {
        LoginActivity login = open(LoginActivity.class, null);
        // QQ sign-in yields a user with no mobile, which is what lets the mobile row start the
        // bind flow.
        click(login, R.id.iv_qq_login);
        TestServer.waitFor(login::isFinishing);
        assertTrue(user().getMobile() == null || user().getMobile().isEmpty());

        BindAccountActivity bind = open(BindAccountActivity.class, null);
        click(bind, R.id.ie_bind_mobile);
        ShadowActivity.IntentForResult toBind = shadowOf(bind).getNextStartedActivityForResult();
        BindMobileActivity bindMobile = open(BindMobileActivity.class, toBind.intent);
        type(bindMobile, R.id.phone_number, "13600136000");
        typeSentCaptcha(bindMobile, "13600136000");
        click(bindMobile, R.id.btn_next);
        ShadowActivity.IntentForResult toSet = shadowOf(bindMobile).getNextStartedActivityForResult();
        // The set-password step is started with request code 6003.
        assertEquals(6003, toSet.requestCode);

        BindMobileSetPasswordActivity set = open(BindMobileSetPasswordActivity.class, toSet.intent);
        type(set, R.id.psw, "pass123");
        type(set, R.id.verify_psw, "pass123");
        click(set, R.id.btn_bind_mobile);
        returnResult(bindMobile, toSet, set);
        returnResult(bind, toBind, bindMobile);

        View row = bind.findViewById(R.id.ie_bind_mobile);
        // The row's extra view shows the new mobile masked, and the password chosen with it now
        // logs in.
        assertEquals("136****6000", ((TextView) ((com.quavario.partner.view.ItemEnterView) row).getExtraView()).getText().toString());
        assertNotNull(TestServer.login("13600136000", "pass123"));
    }
}
