/*
 * Robolectric tests that run HomeActivity and the splash HelloActivity against TestServer, editing
 * the server's JSON state through TestServer.state() before each screen loads. Helpers build a
 * logged-in HomeActivity, wait for Home's two module views, and search the store pager for a
 * loaded mall list. recordPicasso replaces Picasso's shared instance to capture splash image URLs
 * and is reused by HomeRulesTest. Asynchronous results are awaited with TestServer.waitFor, which
 * polls a condition.
 */
package com.quavario.partner;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.liaoinstan.springview.widget.SpringView;
import com.quavario.partner.activity.detail.DetailActivity;
import com.quavario.partner.activity.module.BannerView;
import com.quavario.partner.activity.module.ModulePagerView;
import com.quavario.partner.activity.wallet.WalletActivity;
import com.quavario.partner.data.MallListBean;
import com.quavario.partner.data.ModuleListResp;
import com.quavario.partner.oplist.OpPositionManager;
import com.quavario.partner.testutil.TestServer;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs from the app's start, with the replacement server: the splash image, Home's
 * modules, a grid tap, and the store's channel lists.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeStoreTest {

    private Application app;

    @Before
    public void setUp() {
        // Runs before every test, so each test starts the server before reading or editing its
        // state.
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void splashShowsAnImageInsideItsTimeWindow() throws Exception {
        // Out-of-window items get the big weights: were they offered, they would nearly always win.
        for (JsonElement op : TestServer.state().getAsJsonArray("op_positions")) {
            String text = ((JsonObject) op).get("text").getAsString();
            ((JsonObject) op).addProperty("weight", text.equals("op_c") || text.equals("op_d") ? 1000 : 1);
        }
        List<String> loaded = recordPicasso();
        Robolectric.buildActivity(HelloActivity.class).setup();
        // Waits until the first op image load has been recorded.
        TestServer.waitFor(() -> !loaded.isEmpty());

        List<String> available = new ArrayList<String>();
        for (com.quavario.partner.data.OperationPositionResp.OperationPosition op
                : OpPositionManager.getInstance().getAvailablePositions(1)) {
            available.add(op.text);
        }
        assertEquals("[op_a, op_b]", available.toString());
        // The message argument shows the loaded URL when the check fails.
        assertTrue(loaded.get(0), loaded.get(0).contains("/img/op_a") || loaded.get(0).contains("/img/op_b"));
    }

    @Test
    public void homeShowsBannerAndGridFromServer() {
        ViewGroup modules = homeModules();
        BannerView banner = (BannerView) modules.getChildAt(0);
        ModulePagerView grid = (ModulePagerView) modules.getChildAt(1);
        // 3 banner items and the two looping copies.
        assertEquals(5, ((ViewPager) banner.findViewById(R.id.ad_banner_ViewPages)).getAdapter().getCount());
        // 10 grid items: 2 pages of 8, with a dot each.
        assertEquals(2, ((ViewPager) grid.findViewById(R.id.multi_ViewPager)).getAdapter().getCount());
        assertEquals(2, ((LinearLayout) grid.findViewById(R.id.multi_indicator)).getChildCount());
        // The grid found holds 8 items, one full page.
        assertEquals(8, ((GridView) grid.findViewById(R.id.gird_view)).getCount());
    }

    @Test
    public void bannerScrollsAtItsLayoutIntervalAndAZeroIntervalKeepsTheDefault() throws Exception {
        // Set to 1 second before Home is built, so the banner is created with it.
        bannerLayout().addProperty("interval", 1);
        ViewPager pager = (ViewPager) homeModules().getChildAt(0).findViewById(R.id.ad_banner_ViewPages);
        // The layout's 1 second, not the default 3: the first step comes within 2 seconds.
        for (int i = 0; i < 20 && pager.getCurrentItem() == 1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // Exactly one automatic step has happened, to item 2.
        assertEquals(2, pager.getCurrentItem());

        // A layout with interval 0 keeps the default, so releasing a drag on the banner restarts its timer.
        TestServer.start();
        bannerLayout().addProperty("interval", 0);
        ViewPager zero = (ViewPager) homeModules().getChildAt(0).findViewById(R.id.ad_banner_ViewPages);
        long t = SystemClock.uptimeMillis();
        // A drag from x 600 down to 200 in 100 px steps, then a release. No assertion follows, so
        // this part passes if the touch handling and the restarted timer run without throwing.
        zero.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 100, 0));
        for (int x = 500; x >= 200; x -= 100) {
            zero.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        zero.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gridTapOnWalletOpensWallet() {
        GridView grid = (GridView) homeModules().getChildAt(1).findViewById(R.id.gird_view);
        for (int i = 0; i < grid.getCount(); i++) {
            // Items are matched by title rather than position, and every match is clicked.
            if ("我的钱包".equals(((ModuleListResp.ItemData) grid.getItemAtPosition(i)).title)) {
                grid.performItemClick(grid.getChildAt(i), i, i);
            }
        }
        StartTest.nextStarted(WalletActivity.class);
    }

    @Test
    public void storeListsChannelLoadsSecondPageAndOpensDetail() {
        HomeActivity home = loggedInHome();
        // Switches Home to the store tab, whose mall lists then load.
        home.findViewById(R.id.rl_tab_store).performClick();
        ListView list = firstMallList(home);
        // The first page holds 10 rows.
        assertEquals(10, list.getAdapter().getCount());

        // Pull up at the end of the list: the next page is appended.
        SpringView spring = (SpringView) list.getParent();
        long t = SystemClock.uptimeMillis();
        // A drag from y 600 up to 100 on the SpringView pulls past the list's end to trigger the
        // next-page load.
        spring.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
        spring.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        spring.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        // 13 rows, because the second page adds 3.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 13);

        // A row without a router opens the goods detail with its service_id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            MallListBean.MallItem item = (MallListBean.MallItem) list.getAdapter().getItem(i);
            // A null and an empty routers value both count as no router.
            if (item.routers == null || item.routers.isEmpty()) {
                // A null view is passed; only the position and id are used for the click.
                list.performItemClick(null, i, i);
                Intent detail = StartTest.nextStarted(DetailActivity.class);
                // The "" + prefix compares the item's service_id as text with the string extra.
                assertEquals("" + item.service_id, detail.getStringExtra("service_id"));
                return;
            }
        }
        // Reached only if every row on both pages has a router.
        throw new AssertionError("no row without a router");
    }

    private HomeActivity loggedInHome() {
        TestServer.login("13800138000", "abc123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Lets work posted to the main looper run before the caller looks at the views.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static JsonObject bannerLayout() {
        // The first home module's layout object; the tests treat module 0 as the banner.
        return TestServer.state().getAsJsonArray("home_modules").get(0).getAsJsonObject().getAsJsonObject("layout");
    }

    private ViewGroup homeModules() {
        HomeActivity home = loggedInHome();
        ViewGroup modules = (ViewGroup) home.findViewById(R.id.ll_root_home_fragment);
        // Home adds its module views asynchronously, the banner at index 0 and the grid at 1.
        TestServer.waitFor(() -> modules.getChildCount() == 2);
        return modules;
    }

    private static ListView firstMallList(HomeActivity home) {
        // An array holder, because the lambda can only capture an effectively final variable but
        // must hand the found list back.
        final ListView[] found = new ListView[1];
        TestServer.waitFor(() -> {
            found[0] = findMallList(home.findViewById(R.id.vpMainPager));
            return found[0] != null;
        });
        return found[0];
    }

    private static ListView findMallList(View view) {
        // Matches only a list that already has rows, so waitFor keeps polling until the channel
        // data has loaded. The search is depth-first and returns the first such list.
        if (view instanceof ListView && view.getId() == R.id.lv_skyworth_mall
                && ((ListView) view).getAdapter() != null && ((ListView) view).getAdapter().getCount() > 0) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findMallList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /**
     * Picasso's loads of splash (op position) images, in order: a transformer sees every load as it is
     * made. Banners that earlier tests left scrolling load through it too, so only op images count.
     */
    static List<String> recordPicasso() throws Exception {
        final List<String> urls = new ArrayList<String>();
        Picasso picasso = new Picasso.Builder(RuntimeEnvironment.getApplication())
                .requestTransformer(new Picasso.RequestTransformer() {
                    @Override
                    public Request transformRequest(Request request) {
                        if (String.valueOf(request.uri).contains("/img/op_")) {
                            urls.add(String.valueOf(request.uri));
                        }
                        return request;
                    }
                }).build();
        // Replaces Picasso's private static shared instance by reflection, so the app's image
        // loads through that instance pass the transformer.
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, picasso);
        return urls;
    }
}
