/*
 * Drives the app's start in Robolectric against TestServer. One test launches the splash while
 * logged out and follows each started intent through Home, the login screen and back to Home,
 * carrying the splash's targetUrl, and ends on the wallet screen. The other test logs in first and
 * switches Home's three tabs. Robolectric never runs a started intent by itself, so each step
 * takes the next matching intent with nextStarted and builds that screen from it by hand.
 */
package com.quavario.partner;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.quavario.partner.activity.login.LoginActivity;
import com.quavario.partner.activity.wallet.WalletActivity;
import com.quavario.partner.prefs.PartnerPrefs;
import com.quavario.partner.testutil.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: splash, then the login screen when logged out, or Home's tabs when logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * The Robolectric application of the running test, read again in every setUp.
     */
    private Application app;

    @Before
    public void setUp() {
        // Started before any screen is built in each test.
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void loggedOutStartGoesToLoginAndBackToHomeTabs() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // This extra must survive the whole chain. It is checked on the Home intent from the
        // splash and again on the Home intent sent after login.
        launch.putExtra("targetUrl", "router_wallet#{}");
        HelloActivity hello = (HelloActivity) Robolectric.buildActivity(HelloActivity.class, launch).setup().get();
        // Moves the main looper's clock 3 seconds ahead, so the splash's delayed work runs without
        // the test sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));

        Intent home = nextStarted(HomeActivity.class);
        assertEquals("router_wallet#{}", home.getStringExtra("targetUrl"));
        assertTrue(hello.isFinishing());
        // App init and the splash's locate: MapManager stored the first city of the device's fix.
        assertEquals("深圳市", PartnerPrefs.getInstance().getString("CURRENT_LOCATION_CITY", ""));

        // Built from the splash's intent while still logged out, Home starts the login screen and
        // finishes itself. It names itself as jumpClassName.
        HomeActivity blank = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        Intent login = nextStarted(LoginActivity.class);
        assertEquals(HomeActivity.class.getName(), login.getStringExtra("jumpClassName"));
        assertTrue(blank.isFinishing());

        // The login opens Home, and its broadcast reopens the screen jumpClassName names, with the
        // splash's targetUrl (Robolectric hands the later start out first). Home is singleTask, so
        // the one Home takes the broadcast's start as a new intent.
        TestServer.logInAt(login, "13800138000", "abc123");
        Intent reopened = nextStarted(HomeActivity.class);
        assertEquals("router_wallet#{}", reopened.getStringExtra("targetUrl"));
        // The second Home start in the queue is the one the login made itself. That is the screen
        // built and checked here; the broadcast's intent is then delivered to it through
        // newIntent.
        ActivityController<HomeActivity> again = Robolectric.buildActivity(HomeActivity.class, nextStarted(HomeActivity.class)).setup();
        assertEquals("指尖合伙人", title(again.get()));
        assertNotNull(again.get().findViewById(R.id.ll_tab_home));
        again.newIntent(reopened);

        // The router opens as a grid tap does, after the check that joins the partner's store.
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class, nextStarted(WalletActivity.class)).setup().get();
        TextView balance = wallet.findViewById(R.id.wallet_money_tv);
        // The balance arrives from the server asynchronously, so the text is polled rather than
        // asserted at once.
        TestServer.waitFor(() -> "123.45".equals(balance.getText().toString()));
    }

    @Test
    public void loggedInHomeShowsTabsAndSwitchesPages() {
        // Logging in before Home is built keeps Home on its tabs instead of sending it to login,
        // as the logged-out test shows.
        TestServer.login("13800138000", "abc123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        // Three pages, indexes 0 to 2; the tab clicks below move the pager to 1 and then 2.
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
        // Reads the title from Home's custom action bar view. The casts fail if there is no custom
        // view or no title TextView.
        return ((TextView) home.getActionBar().getCustomView().findViewById(R.id.title_tv_title)).getText().toString();
    }

    /**
     * Waits for the app to start that screen and gives its intent; other starts on the way are
     * skipped.
     */
    public static Intent nextStarted(Class<?> screen) {
        // A one-element array lets the lambda hand its match out, because a lambda may only
        // capture effectively final locals.
        final Intent[] found = new Intent[1];
        TestServer.waitFor(() -> {
            Intent intent;
            // Drains the application's queue of started intents. Intents without a component or
            // for other screens are removed for good, so a later call cannot find them.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            // The queue is empty and nothing matched, so the condition stays false for now.
            return false;
        });
        return found[0];
    }
}
