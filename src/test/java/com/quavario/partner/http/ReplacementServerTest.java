package com.quavario.partner.http;

import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.liaoinstan.springview.widget.SpringView;
import com.quavario.partner.R;
import com.quavario.partner.activity.login.LoginActivity;
import com.quavario.partner.activity.wallet.ExtractDetailActivity;
import com.quavario.partner.http.bean.user.UserInfo;
import com.quavario.partner.http.bean.user.UserInfoCenter;
import com.quavario.partner.testutil.TestServer;
import com.quavario.partner.utils.ui.UiUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The app against the replacement server: the mobile login and a list that pages. */
@RunWith(RobolectricTestRunner.class)
public class ReplacementServerTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    private LoginActivity login(String mobile, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.loginET)).setText(mobile);
        ((EditText) activity.findViewById(R.id.passwordET)).setText(password);
        activity.findViewById(R.id.item_login).performClick();
        return activity;
    }

    @Test
    public void rightPasswordLogsInAndFetchesTheProfile() {
        login("13800138000", "abc123");
        TestServer.waitFor(() -> {
            UserInfo user = UserInfoCenter.getInstance().getUserInfo();
            return user != null && user.getMobile() != null;
        });
        UserInfo user = UserInfoCenter.getInstance().getUserInfo();
        assertEquals("10001", user.getUserId());
        assertEquals("合伙人小王", user.nick_name);
    }

    @Test
    public void wrongPasswordShowsTheServersError() {
        LoginActivity activity = login("13800138000", "abc999");
        String expected = UiUtils.getErrorMessage(activity, "205002");
        TestServer.waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(UserInfoCenter.getInstance().getUserInfo());
    }

    @Test
    public void withdrawalHistoryLoadsASecondPage() {
        TestServer.login("13800138000", "abc123");
        ExtractDetailActivity activity = Robolectric.buildActivity(ExtractDetailActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.extract_detail_result_listview);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 10);

        // Pull up past the footer: the load-more of page 1.
        SpringView spring = activity.findViewById(R.id.extract_detail_result_springview);
        spring.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
        spring.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 0, 0));
        spring.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 0, 0));
        TestServer.waitFor(() -> list.getAdapter().getCount() == 12);
    }
}
