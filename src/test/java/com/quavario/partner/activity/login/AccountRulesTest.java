/*
 * Drives the sign-in, forgotten-password, second registration and bound-account screens with bad
 * or timed input, and checks the toast, button state or redirect that each one produces. Every
 * test starts TestServer in setUp and reads its expected text from the application's string
 * resources. The open, type and click helpers come from AccountTest, so both classes drive screens
 * the same way.
 */
package com.quavario.partner.activity.login;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import com.quavario.partner.R;
import com.quavario.partner.activity.regist.RegisterSecondActivity;
import com.quavario.partner.activity.user.BindAccountActivity;
import com.quavario.partner.testutil.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.quavario.partner.activity.login.AccountTest.click;
import static com.quavario.partner.activity.login.AccountTest.open;
import static com.quavario.partner.activity.login.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules the account jobs rest on: the captcha countdown, and the phone, captcha, password and
 * nickname checks with their toasts.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * Source of the resource strings the assertions compare against; it is set again before each
     * test.
     */
    private Application app;

    @Before
    public void setUp() {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Only the latest toast is read, so each call must come right after the click whose message it
     * checks.
     */
    private void assertToast(int resId) {
        assertEquals(app.getString(resId), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void captchaButtonCountsDownFromSixtyOnceSent() {
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, new Intent());
        Button button = forget.findViewById(R.id.btn_get_captcha);
        type(forget, R.id.phone_number, "13800138000");
        click(forget, R.id.btn_get_captcha);
        // The send is answered off the main thread, so the test waits for the button to disable
        // before reading its label, which then shows the count at 60.
        TestServer.waitFor(() -> !button.isEnabled());
        assertEquals(String.format(app.getString(R.string.request_captcha_after), 60), button.getText().toString());

        // Advancing the main looper by one second ticks the label from 60 to 59.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(String.format(app.getString(R.string.request_captcha_after), 59), button.getText().toString());
        // A second click during the countdown must not send a new code: after 58 more seconds (59
        // in all) the server still holds the first captcha and the button is still disabled.
        String sent = TestServer.captcha("13800138000");
        click(forget, R.id.btn_get_captcha);
        ShadowLooper.idleMainLooper(58, TimeUnit.SECONDS);
        assertEquals(sent, TestServer.captcha("13800138000"));
        assertFalse(button.isEnabled());
        // The sixtieth second ends the countdown, re-enabling the button and restoring its first
        // label.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(button.isEnabled());
        assertEquals(app.getString(R.string.request_captcha), button.getText().toString());
    }

    @Test
    public void loginChecksAccountThenPassword() {
        LoginActivity login = open(LoginActivity.class, null);
        // Each row is paired by index with the toast it must raise: empty account, a ten-digit
        // account, empty password, then the password "ab-12". The first two rows carry a valid
        // password, which shows the account is checked first.
        String[][] cases = {
                {"", "abc123"}, {"1380013800", "abc123"}, {"13800138000", ""}, {"13800138000", "ab-12"}};
        int[] toasts = {R.string.str_usr_empty, R.string.str_usr_error, R.string.str_pwd_empty, R.string.psw_error};
        for (int i = 0; i < cases.length; i++) {
            type(login, R.id.loginET, cases[i][0]);
            type(login, R.id.passwordET, cases[i][1]);
            click(login, R.id.item_login);
            assertToast(toasts[i]);
        }
    }

    @Test
    public void captchaScreensCheckPhoneThenCaptcha() {
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, new Intent());
        // This ten-digit number is refused before any request is made, both when asking for a
        // captcha and when moving on.
        type(forget, R.id.phone_number, "2380013800");
        click(forget, R.id.btn_get_captcha);
        assertToast(R.string.phone_num_error);
        click(forget, R.id.btn_next);
        assertToast(R.string.phone_num_error);
        // Once the phone is valid, the three-digit captcha is the next thing refused.
        type(forget, R.id.phone_number, "13800138000");
        type(forget, R.id.captcha, "123");
        click(forget, R.id.btn_next);
        assertToast(R.string.captcha_error);
    }

    @Test
    public void passwordsMustBeValidAndMatchAndTheNicknameSet() {
        // The screen takes the phone and captcha as extras from the first registration step.
        Intent intent = new Intent().putExtra("phoneNumber", "13600136000").putExtra("captcha", "123456");
        RegisterSecondActivity second = open(RegisterSecondActivity.class, intent);
        // The checks run in order: the password rule (five digits fail), then the match with the
        // confirmation, then a non-empty nickname. Each step corrects the earlier fault so that
        // the next toast can appear.
        type(second, R.id.psw, "12345");
        click(second, R.id.btn_register);
        assertToast(R.string.psw_error);
        type(second, R.id.psw, "pass123");
        type(second, R.id.verify_psw, "pass124");
        click(second, R.id.btn_register);
        assertToast(R.string.shared_password_not_match);
        type(second, R.id.verify_psw, "pass123");
        type(second, R.id.et_nick_name, "");
        click(second, R.id.btn_register);
        assertToast(R.string.str_usrname_error);
    }

    @Test
    public void boundAccountsWithoutASessionGoToLogin() {
        // No session is set up in this test, so the screen finishes during setup and starts the
        // sign-in screen instead.
        BindAccountActivity bind = open(BindAccountActivity.class, null);
        assertTrue(bind.isFinishing());
        Intent login = shadowOf(bind).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
