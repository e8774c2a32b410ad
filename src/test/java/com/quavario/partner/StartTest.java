package com.quavario.partner;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.quavario.partner.activity.login.LoginActivity;
import com.quavario.partner.activity.wallet.WalletActivity;
import com.quavario.partner.http.bean.user.UserInfoCenter;
import com.quavario.partner.prefs.PartnerPrefs;
import com.quavario.partner.testutil.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: splash, then the login screen when logged out, or Home's tabs when logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Application app;

    @Before
    public void setUp() {
        TestServer.start();
        UserInfoCenter.getInstance().setUserInfo(null);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void loggedOutStartGoesToLoginAndBackToHomeTabs() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.putExtra("targetUrl", "router_wallet#{}");
        HelloActivity hello = (HelloActivity) Robolectric.buildActivity(HelloActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));

        Intent home = nextStarted(HomeActivity.class);
        assertEquals("router_wallet#{}", home.getStringExtra("targetUrl"));
        assertTrue(hello.isFinishing());
        // App init and the splash's locate: MapManager stored the first city of the device's fix.
        assertEquals("深圳市", PartnerPrefs.getInstance().getString("CURRENT_LOCATION_CITY", ""));

        HomeActivity blank = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        Intent login = nextStarted(LoginActivity.class);
        assertEquals(HomeActivity.class.getName(), login.getStringExtra("jumpClassName"));
        assertTrue(blank.isFinishing());

        // LoginActivity's broadcast after a login: the manifest resolves it to the receiver, which is
        // called as the system would (Robolectric hands implicit broadcasts to no manifest receiver).
        TestServer.login("13800138000", "abc123");
        Intent done = new Intent(loginSuccessAction()).putExtras(login.getExtras());
        assertEquals(HomeActivity.LoginSuccessBroadcastReceiver.class.getName(),
                app.getPackageManager().queryBroadcastReceivers(done, 0).get(0).activityInfo.name);
        new HomeActivity.LoginSuccessBroadcastReceiver().onReceive(app, done);

        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, nextStarted(HomeActivity.class)).setup().get();
        assertEquals("指尖合伙人", title(again));
        assertNotNull(again.findViewById(R.id.ll_tab_home));
        // The splash's targetUrl came along through the login: Home opens it.
        nextStarted(WalletActivity.class);
    }

    @Test
    public void loggedInHomeShowsTabsAndSwitchesPages() {
        TestServer.login("13800138000", "abc123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("指尖合伙人", title(home));
        assertTrue(home.findViewById(R.id.ll_tab_home).isSelected());

        home.findViewById(R.id.rl_tab_store).performClick();
        assertEquals("移动商城", title(home));
        assertEquals(1, pager.getCurrentItem());

        home.findViewById(R.id.rl_tab_my).performClick();
        assertEquals("我的", title(home));
        assertEquals(2, pager.getCurrentItem());
        assertTrue(home.findViewById(R.id.rl_tab_my).isSelected());
    }

    static String title(HomeActivity home) {
        return ((TextView) home.getActionBar().getCustomView().findViewById(R.id.title_tv_title)).getText().toString();
    }

    /**
     * Waits for the app to start that screen and gives its intent; other starts on the way are
     * skipped.
     */
    static Intent nextStarted(Class<?> screen) {
        final Intent[] found = new Intent[1];
        TestServer.waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** The action the manifest registers LoginSuccessBroadcastReceiver for. */
    private String loginSuccessAction() {
        List<IntentFilter> filters = shadowOf(app.getPackageManager()).getIntentFiltersForReceiver(
                new ComponentName(app, HomeActivity.LoginSuccessBroadcastReceiver.class));
        return filters.get(0).getAction(0);
    }
}
