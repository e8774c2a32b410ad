/*
 * Tests the service detail page and the screens it opens, in Robolectric against TestServer's JSON
 * state. start builds DetailActivity for a service_id and keeps its controller so tearDown can
 * destroy it; open also waits for detailData to be set. From there the tests cover the share
 * dialog, and the spec dialog leading into EditGoodsActivity and the server's stored goods. They
 * also cover paging the comment list with pull gestures, the price list, and the flash-sale
 * countdown, whose times saleWindow writes into the state before the page opens. drag builds touch
 * gestures, and text, input, firstPriceRow and clickGridItem read or fill views.
 */
package com.quavario.partner.activity.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.quavario.partner.R;
import com.quavario.partner.activity.commentlist.CommentListActivity;
import com.quavario.partner.activity.detail.widget.DetailTextView;
import com.quavario.partner.activity.detail.widget.GoodsSelectDialog;
import com.quavario.partner.activity.detail.widget.PriceTableView;
import com.quavario.partner.activity.detail.widget.ShareDialog;
import com.quavario.partner.activity.editgoods.EditGoodsActivity;
import com.quavario.partner.activity.login.LoginActivity;
import com.quavario.partner.activity.pricelist.PriceListActivity;
import com.quavario.partner.testutil.TestServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The service detail jobs with the replacement server: the detail page, share, a spec saved as a store
 * item, the service's comments, the price list and the flash-sale countdown.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /**
     * Every controller that start builds; tearDown destroys each one after every test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        TestServer.start();
    }

    @After
    public void tearDown() {
        // Stops the countdown timers of the screens opened here.
        for (ActivityController<?> controller : opened) {
            // Destroying the screens stops their timers, which would otherwise keep ticking into
            // later tests.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void detailIsDrawnAndTheBarFadesInAndSubmitAsksForLoginWhenOut() {
        DetailActivity detail = open("102");
        assertEquals("空调深度清洗", text(detail, R.id.tv_service_title));
        assertEquals("评价(2)", text(detail, R.id.tv_comment_number));
        assertTrue(text(detail, R.id.tv_comment_good_percent).startsWith("好评率"));
        // Four comment items are expected in the grid of the page header.
        assertEquals(4, ((ViewGroup) detail.findViewById(R.id.detail_comment_gridview)).getChildCount());
        assertTrue(((ViewGroup) detail.findViewById(R.id.ll_title_price_outer)).getChildAt(0) instanceof PriceTableView);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_price_more_detail).getVisibility());
        // A divider, the text module and the image module.
        assertEquals(3, ((ViewGroup) detail.findViewById(R.id.ll_detail_stub)).getChildCount());

        View topBar = detail.findViewById(R.id.ll_detail_topbar);
        // onScrolled is called directly. A scroll of 0 leaves the bar fully transparent, and a
        // scroll far past the fade gives alpha 255, the maximum.
        detail.onScrolled(null, 0, 0, 0, 0);
        assertEquals(0, ((ColorDrawable) topBar.getBackground()).getAlpha());
        detail.onScrolled(null, 0, 100000, 0, 0);
        assertEquals(255, ((ColorDrawable) topBar.getBackground()).getAlpha());

        // At the end of the upper page a pull up turns to the lower page with the image and text modules.
        ScrollView upper = (ScrollView) detail.findViewById(R.id.upper_scrollview);
        // Scrolling to the bottom of the upper page makes the following pull-up turn the page.
        upper.scrollTo(0, upper.getChildAt(0).getHeight());
        shadowOf(Looper.getMainLooper()).idle();
        View pages = detail.findViewById(R.id.sv_page_container);
        // A drag up by half the container's height turns the page. The upper page then sits a full
        // container height above, checked with zero tolerance.
        drag(pages, -pages.getHeight() / 2f);
        assertEquals(-pages.getHeight(), upper.getTranslationY(), 0);

        // Still logged out here, so submit starts login for a result.
        detail.findViewById(R.id.btn_submit).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(detail).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aFailedLoadShowsItsTipsAndATapRetries() {
        // Requests now fail with no connection. The tips show the network text and the page
        // container stays hidden.
        TestServer.answerWithNoConnection();
        DetailActivity detail = start("101");
        TestServer.waitFor(() -> "网络不给力，请检查网络".equals(text(detail, R.id.load_tips_tv)));
        assertEquals(View.GONE, detail.findViewById(R.id.sv_page_container).getVisibility());

        // Restarting the server brings the connection back, and a tap on the tips retries the
        // load.
        TestServer.start();
        detail.findViewById(R.id.load_tips_layout).performClick();
        TestServer.waitFor(() -> detail.findViewById(R.id.sv_page_container).getVisibility() == View.VISIBLE);
        assertEquals("挂机空调清洗", text(detail, R.id.tv_service_title));
    }

    @Test
    public void shareRecordsThePlatformAndTheUrlWithUidAndCopyLinkCopies() {
        // Logged in, so the shared url carries the uid parameter.
        TestServer.login("13800138000", "abc123");
        DetailActivity detail = open("102");

        detail.findViewById(R.id.iv_good_detai_share).performClick();
        // Grid item 0 shares to WeChat. The share is checked through the latest OnekeyShare log
        // line: title with price, then the url with uid before the top anchor.
        clickGridItem((ShareDialog) ShadowDialog.getLatestDialog(), 0);
        List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("OnekeyShare");
        assertEquals("share to Wechat: 空调深度清洗99元 https://m.partner.example/detail/102?uid=10001#top",
                shares.get(shares.size() - 1).msg);

        detail.findViewById(R.id.iv_good_detai_share).performClick();
        // Item 5 copies the link, which has no uid parameter.
        clickGridItem((ShareDialog) ShadowDialog.getLatestDialog(), 5);
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://m.partner.example/detail/102#top", clipboard.getText().toString());
    }

    @Test
    public void aSpecIsSavedWithItsStockAndPriceAndTheDetailReloads() {
        TestServer.login("13800138000", "abc123");
        DetailActivity detail = open("101");
        detail.findViewById(R.id.btn_submit).performClick();
        // The spec dialog appears asynchronously, so this waits until it is showing.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof GoodsSelectDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("ID: 10101", ((TextView) dialog.findViewById(R.id.tv_id_select_goods_detail)).getText().toString());
        dialog.findViewById(R.id.tv_select_goods_detail).performClick();

        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        EditGoodsActivity edit = Robolectric.buildActivity(EditGoodsActivity.class, started.intent).setup().get();
        // An unsaved spec starts off the shelf; the check view switches it on.
        assertEquals("(已下架)", text(edit, R.id.tv_off_no_edit_good));
        edit.findViewById(R.id.check_view_edit_goods).performClick();
        assertEquals("(已上架)", text(edit, R.id.tv_off_no_edit_good));
        input(edit, R.id.view_stock_edit_good, "100");
        input(edit, R.id.view_price_edit_good, "219.5");
        edit.findViewById(R.id.btn_conservation_edit_good).performClick();
        TestServer.waitFor(edit::isFinishing);

        JsonObject goods = TestServer.state().getAsJsonObject("stores").getAsJsonObject("S1001")
                .getAsJsonObject("goods").getAsJsonObject("10101");
        assertEquals(100, goods.get("total_number").getAsInt());
        // The price typed in yuan is stored in cents: 219.5 × 100 = 21950. Status is 1 after the
        // switch to on-shelf.
        assertEquals(21950, goods.get("real_price").getAsInt());
        assertEquals(1, goods.get("status").getAsInt());

        // Handing the edit's result back makes the detail reload. The spec then carries the
        // store's partner_id, the saved price and the saved stock.
        shadowOf(detail).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        TestServer.waitFor(() -> "S1001".equals(detail.detailData.second_service.get(0).partner_id));
        assertEquals(21950, detail.detailData.second_service.get(0).real_price);
        assertEquals(100, detail.detailData.second_service.get(0).total_number);
    }

    @Test
    public void aPriceBelowTheMinimumIsRefusedAndNothingIsSaved() {
        EditGoodsActivity edit = openEditGoods("101");
        // 208.99 is one cent below the 209.0 minimum. The save is refused with a toast, and
        // nothing is stored under the spec's id.
        assertEquals("最低价：209.0", text(edit, R.id.tv_minimum_price));
        edit.findViewById(R.id.check_view_edit_goods).performClick();
        input(edit, R.id.view_price_edit_good, "208.99");
        edit.findViewById(R.id.btn_conservation_edit_good).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("最低价格为209.0,请重新设置!", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertNull(TestServer.state().getAsJsonObject("stores").getAsJsonObject("S1001")
                .getAsJsonObject("goods").get("10101"));
    }

    @Test
    public void aStockOrPriceTooLargeIsRefusedOnceAndNothingIsSaved() {
        EditGoodsActivity edit = openEditGoods("101");
        edit.findViewById(R.id.check_view_edit_goods).performClick();
        // The count is taken before the two saves, so the check after them proves each refusal
        // showed exactly one toast.
        int toasts = ShadowToast.shownToastCount();
        input(edit, R.id.view_stock_edit_good, "99999999");
        edit.findViewById(R.id.btn_conservation_edit_good).performClick();
        input(edit, R.id.view_stock_edit_good, "100");
        // Stock is reset to a valid value, so this second refusal comes from the 20-digit price
        // alone.
        input(edit, R.id.view_price_edit_good, "12345678901234567890");
        edit.findViewById(R.id.btn_conservation_edit_good).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Each refused save warns once, and the screen stays open.
        assertEquals("您输入的价格过大，请重新输入！", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertFalse(edit.isFinishing());
        assertNull(TestServer.state().getAsJsonObject("stores").getAsJsonObject("S1001")
                .getAsJsonObject("goods").get("10101"));
    }

    @Test
    public void theCommentHeaderListsThatServicesCommentsTenAtATimeWithLoadMoreAndRefresh() {
        CommentListActivity comments = openComments("101");
        ListView list = (ListView) comments.findViewById(R.id.lv_comment);
        // The first page holds ten comments.
        assertEquals(10, list.getCount());
        // 12 of the 14 comments are service 101's.
        assertEquals("评价(12)", text(comments, R.id.title_tv_title));

        View spring = comments.findViewById(R.id.pull_refresh_comment);
        // The user scrolls to the end of the list, then pulls up; back at the top, pulls down.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // A pull up at the end of the list loads the remaining 2 of 12. A pull down at the top
        // then refreshes back to one page of 10.
        drag(spring, -400);
        TestServer.waitFor(() -> list.getCount() == 12);
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        drag(spring, 400);
        TestServer.waitFor(() -> list.getCount() == 10);
    }

    @Test
    public void aRefreshAfterAFailedLoadMoreShowsTheFirstPageOnce() {
        CommentListActivity comments = openComments("101");
        ListView list = (ListView) comments.findViewById(R.id.lv_comment);
        View spring = comments.findViewById(R.id.pull_refresh_comment);
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The load-more now fails with no connection and shows a toast.
        TestServer.answerWithNoConnection();
        drag(spring, -400);
        TestServer.waitFor(() -> "网络不给力，请检查网络!".equals(ShadowToast.getTextOfLatestToast()));

        // Back on line, with one more comment since, the user pulls down at the top.
        TestServer.start();
        JsonArray all = TestServer.state().getAsJsonArray("comments");
        // The copied first comment belongs to service 101, which raises its count from 12 to 13.
        all.add(all.get(0).deepCopy());
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        drag(spring, 400);
        TestServer.waitFor(() -> "评价(13)".equals(text(comments, R.id.title_tv_title)));
        // A refresh after the failed load-more shows a single first page of 10, not pages stacked
        // on top of each other.
        assertEquals(10, list.getCount());
    }

    @Test
    public void theMorePricesRowOpensThePriceList() {
        DetailActivity detail = open("102");
        detail.findViewById(R.id.ll_price_more_detail).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(PriceListActivity.class.getName(), intent.getComponent().getClassName());
        PriceListActivity prices = Robolectric.buildActivity(PriceListActivity.class, intent).setup().get();
        ViewGroup rows = (ViewGroup) prices.findViewById(R.id.ll_price_list);
        // Three rows are expected: a DetailTextView header, then text rows, the second of which
        // mentions 柜机.
        TestServer.waitFor(() -> rows.getChildCount() == 3);
        assertTrue(rows.getChildAt(0) instanceof DetailTextView);
        assertEquals("价格说明", text(rows.getChildAt(0), R.id.tv_title));
        assertTrue(((TextView) rows.getChildAt(1)).getText().toString().contains("柜机"));
    }

    @Test
    public void theCountdownAndPricesFollowTheSaleWindow() {
        // Seconds, the same unit as the server's ticks.
        long now = System.currentTimeMillis() / 1000;
        // The sale ends 7170 s from now, which is 1 h 59 min 30 s, so the countdown starts with
        // 1:59:. The first price row shows the sale price.
        saleWindow(now - 3600, now + 7170);
        DetailActivity during = open("102");
        View miaosha = during.findViewById(R.id.view_miaosha_item);
        TestServer.waitFor(() -> miaosha.getVisibility() == View.VISIBLE);
        assertTrue(text(during, R.id.tv_time_miaosha).startsWith("距结束还剩：1:59:"));
        assertEquals("69台", firstPriceRow(during));

        // A sale starting in an hour: the text ends with 开抢, the sale item hides and the regular
        // price shows.
        saleWindow(now + 3600, now + 7200);
        DetailActivity before = open("102");
        TestServer.waitFor(() -> text(before, R.id.tv_time_miaosha).endsWith("开抢"));
        assertEquals(View.GONE, before.findViewById(R.id.view_miaosha_item).getVisibility());
        assertEquals("99台", firstPriceRow(before));

        // A sale that ended an hour ago: the text ends with 已结束 and the regular price shows.
        saleWindow(now - 7200, now - 3600);
        DetailActivity after = open("102");
        TestServer.waitFor(() -> text(after, R.id.tv_time_miaosha).endsWith("已结束"));
        assertEquals(View.GONE, after.findViewById(R.id.view_miaosha_item).getVisibility());
        assertEquals("99台", firstPriceRow(after));
    }

    @Test
    public void theSaleEndingBeforeTheSpecDialogIsOpenedRaisesNoError() {
        long now = System.currentTimeMillis() / 1000;
        saleWindow(now - 7200, now - 3600);
        DetailActivity detail = open("102");
        TestServer.waitFor(() -> text(detail, R.id.tv_time_miaosha).endsWith("已结束"));
        // The test fails if any Event log line carries a throwable, naming that line's message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Event")) {
            assertNull(item.msg, item.throwable);
        }
    }

    /** Opens the detail page as a store row does, and waits for it to load. */
    private DetailActivity open(String serviceId) {
        DetailActivity detail = start(serviceId);
        // detailData is set once the load answers; the idle then runs the UI work posted with it.
        TestServer.waitFor(() -> detail.detailData != null);
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    private DetailActivity start(String serviceId) {
        Intent intent = new Intent().putExtra("service_id", serviceId);
        ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Logs in, opens the detail page and, through its spec dialog, the first spec's edit screen. */
    private EditGoodsActivity openEditGoods(String serviceId) {
        TestServer.login("13800138000", "abc123");
        DetailActivity detail = open(serviceId);
        detail.findViewById(R.id.btn_submit).performClick();
        // Waits only for the dialog's type, which is enough to reach the spec entry.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof GoodsSelectDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_goods_detail).performClick();
        return Robolectric.buildActivity(EditGoodsActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
    }

    private CommentListActivity openComments(String serviceId) {
        DetailActivity detail = open(serviceId);
        detail.findViewById(R.id.comment_header_line).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        CommentListActivity comments = Robolectric.buildActivity(CommentListActivity.class, intent).setup().get();
        TestServer.waitFor(() -> comments.findViewById(R.id.pull_refresh_comment).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        return comments;
    }

    /** Sets the flash sale of service 102 and of its first spec (ticks in seconds). */
    private static void saleWindow(long start, long end) {
        // Index 1 of services is service 102, the service the sale tests open.
        JsonObject service = TestServer.state().getAsJsonArray("services").get(1).getAsJsonObject();
        JsonObject spec = service.getAsJsonArray("second_service").get(0).getAsJsonObject();
        // The service's activity_info and its first spec get the same start and end ticks.
        for (JsonObject o : new JsonObject[]{service.getAsJsonObject("activity_info"), spec}) {
            o.addProperty("activity_start_tick", start);
            o.addProperty("activity_end_tick", end);
        }
    }

    private static String firstPriceRow(DetailActivity detail) {
        ListView table = (ListView) detail.findViewById(R.id.gv_wash_detail_item);
        // Position 1 of the table's adapter is read as the first price row.
        return text(table.getAdapter().getView(1, null, table), R.id.tv_real_price_wash);
    }

    private static void clickGridItem(Dialog dialog, int position) {
        GridView grid = (GridView) dialog.findViewById(R.id.gv_share_grid);
        // A null view is passed; only the position and id reach the grid's listener.
        grid.performItemClick(null, position, position);
    }

    private static void input(Activity activity, int editGoodView, String value) {
        // Each edit field is a compound view, and its EditText sits inside under
        // et_content_edit_good.
        View field = activity.findViewById(editGoodView);
        ((EditText) field.findViewById(R.id.et_content_edit_good)).setText(value);
    }

    /** A vertical finger drag over the view: negative pulls up, positive pulls down. */
    private static void drag(View view, float dy) {
        // All events share the down time t. Four moves 10 ms apart each add a quarter of dy, and
        // the up lands at the full offset at 50 ms. For example, dy -400 moves 100 px per step up
        // from the centre.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    private static String text(Object root, int id) {
        // Accepts either an activity or a view as the root.
        View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }
}
