/*
 * Drives the finance query screen, the order list and the order detail through Robolectric against
 * TestServer, checking views, toasts, started intents and the server's stored order state. Each
 * test starts the server and logs in first. It then opens a screen through a helper that waits for
 * that screen's first network load, so later checks see loaded data. Answers arrive
 * asynchronously, so every check that depends on one goes through TestServer.waitFor with a
 * condition rather than a fixed delay. The tap, tab, text and day helpers reach into label groups,
 * tab bars and text views by id, and order reads the server's JSON state to confirm what a ship
 * request changed.
 */
package com.quavario.partner.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavario.partner.R;
import com.quavario.partner.activity.detail.DetailActivity;
import com.quavario.partner.activity.finance.FinanceActivity;
import com.quavario.partner.activity.wallet.WalletCustomersTest;
import com.quavario.partner.data.EBusinessOrderListData;
import com.quavario.partner.dialog.CallDialog;
import com.quavario.partner.testutil.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Finance and orders against the replacement server: the finance query (dates, tabs, product types, sums),
 * the order detail and shipping, the order list with its filter, and a failed next page asked for again.
 */
@RunWith(RobolectricTestRunner.class)
public class FinanceOrdersTest {

    @Before
    public void setUp() {
        // The server must be started before login, since the login goes through it; every test
        // here assumes a logged-in account.
        TestServer.start();
        TestServer.login("13800138000", "abc123");
    }

    @Test
    public void financeIsFilteredByDateAndTabWithTheSums() {
        FinanceActivity finance = openFinance();
        // Tapping the label only fills the start date field; no query is sent until the select
        // button is clicked, so the date is checked before that click.
        tap(finance.findViewById(R.id.fince_lable_layout), "近一周");
        // day(-7) gives the date seven days back as yyyy-MM-dd, the form the label writes into the
        // start field.
        assertEquals(day(-7), text(finance, R.id.finance_start_date_tv));
        finance.findViewById(R.id.finance_select_btn).performClick();
        ListView list = finance.findViewById(R.id.finance_result_listview);
        // The sum and order count come from the same answer as the rows, so they are read only
        // after the adapter holds both rows.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("¥277.6", text(finance, R.id.finance_result_sample_money_tv));
        assertEquals("2单", text(finance, R.id.finance_result_sample_orders_tv));

        // Switching tab queries again with the same dates, so the count and sum drop to the single
        // transferred record.
        tab(finance.findViewById(R.id.finance_list_skyTabsBar), 2); // 已到账
        TestServer.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("¥71.2", text(finance, R.id.finance_result_sample_money_tv));
        // getView with a null convertView inflates a fresh row, so the transfer-state text can be
        // read without laying out the list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("打款状态：已到账", ((TextView) row.findViewById(R.id.finance_transfer_state_tv)).getText().toString());

        // a start date from the picker, all tabs
        tab(finance.findViewById(R.id.finance_list_skyTabsBar), 0);
        // Clicking the start field shows the date picker fragment; idling the main looper commits
        // the fragment transaction so findFragmentByTag can find it.
        finance.findViewById(R.id.finance_start_date_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CalendarDatePickerDialogFragment picker = (CalendarDatePickerDialogFragment) finance.getSupportFragmentManager()
                .findFragmentByTag("fragment_date_picker_name");
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -12);
        // Calendar.MONTH is zero-based and is passed unchanged, and the view argument is null
        // because the callback is called directly; the next assertion checks that the field shows
        // the day twelve days back.
        picker.onDateSet(null, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        assertEquals(day(-12), text(finance, R.id.finance_start_date_tv));
        finance.findViewById(R.id.finance_select_btn).performClick();
        // Twelve days back covers one more record than the week: three rows, with the sum up from
        // ¥277.6 to ¥348.8, a difference of ¥71.2.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("¥348.8", text(finance, R.id.finance_result_sample_money_tv));
        assertEquals("3单", text(finance, R.id.finance_result_sample_orders_tv));

        // row comes from the earlier transferred tab and only fills the click's view argument; the
        // expected code is that of the order at position 0 in the current three-row list.
        list.performItemClick(row, 0, 0);
        Intent detail = shadowOf(finance).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("E20240001", detail.getStringExtra("order_code"));
    }

    @Test
    public void productTypesLoadAndFilterTheQuery() {
        FinanceActivity finance = openFinance();
        // openFinance already waited for these product-type labels; the names go into a set so the
        // check does not depend on their order.
        ViewGroup types = finance.findViewById(R.id.fince_lable_type_layout).findViewById(R.id.finance_rootview);
        Set<String> names = new HashSet<>();
        for (int i = 0; i < types.getChildCount(); i++) {
            names.add(((TextView) types.getChildAt(i)).getText().toString());
        }
        assertEquals(Set.of("全部", "空调", "洗衣机", "冰箱"), names);
        assertEquals(View.VISIBLE, finance.findViewById(R.id.finance_filter_container).getVisibility());

        // Only the product type changes here and the dates stay as the screen started, which with
        // this type yields four orders summing to ¥611.2.
        tap(finance.findViewById(R.id.fince_lable_type_layout), "洗衣机");
        finance.findViewById(R.id.finance_select_btn).performClick();
        ListView list = finance.findViewById(R.id.finance_result_listview);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("¥611.2", text(finance, R.id.finance_result_sample_money_tv));
        assertEquals("4单", text(finance, R.id.finance_result_sample_orders_tv));
    }

    @Test
    public void aFailedNextPageOfFinanceOrOrdersIsAskedForAgain() {
        FinanceActivity finance = openFinance();
        finance.findViewById(R.id.finance_select_btn).performClick();
        ListView records = finance.findViewById(R.id.finance_result_listview);
        // The first page holds ten records; the pulls below ask for the next one.
        TestServer.waitFor(() -> records.getAdapter().getCount() == 10);
        // From here the server answers with a page that is not JSON until answerAgain, so this
        // pull fails with the parse-failure toast and adds no rows.
        TestServer.answerWithAnErrorPage();
        WalletCustomersTest.pullUp(finance.findViewById(R.id.finance_result_springview));
        TestServer.waitFor(() -> "数据解析失败!".equals(ShadowToast.getTextOfLatestToast()));
        // After answerAgain the same next page is asked for again and brings two more records, 10
        // + 2 = 12, so the failed page was not skipped.
        TestServer.answerAgain();
        WalletCustomersTest.pullUp(finance.findViewById(R.id.finance_result_springview));
        TestServer.waitFor(() -> records.getAdapter().getCount() == 12);

        OrderManagerActivity orders = openOrders();
        ListView list = orders.findViewById(R.id.order_listview);
        // The order list's next page fails with no connection instead; the retry again takes the
        // total from ten to twelve.
        TestServer.answerWithNoConnection();
        WalletCustomersTest.pullUp(orders.findViewById(R.id.order_springview));
        TestServer.waitFor(() -> "网络异常,请检查后重试!".equals(ShadowToast.getTextOfLatestToast()));
        TestServer.answerAgain();
        WalletCustomersTest.pullUp(orders.findViewById(R.id.order_springview));
        TestServer.waitFor(() -> list.getAdapter().getCount() == 12);
    }

    @Test
    public void aCategoryRetryTappedWhileLoadingLeavesOneSetOfLabels() {
        // Built without openOrders, so the retry tap lands while the first category request is
        // still in flight.
        OrderManagerActivity orders = Robolectric.buildActivity(OrderManagerActivity.class).setup().get();
        orders.findViewById(R.id.load_progress_container).performClick();
        // The retry makes a second request, so the test waits until FinanceRemoteDataSource has
        // logged two requests carrying product_type_id.
        TestServer.waitFor(() -> ShadowLog.getLogsForTag("FinanceRemoteDataSource").stream()
                .filter(log -> log.msg.contains("product_type_id")).count() == 2);
        ViewGroup categories = orders.findViewById(R.id.category_label).findViewById(R.id.finance_rootview);
        // Four labels, not eight, shows that both answers together left one set, and the first
        // label is still selected.
        assertEquals(4, categories.getChildCount());
        assertTrue(categories.getChildAt(0).isSelected());
    }

    @Test
    public void orderDetailIsDrawn() {
        // The order_code extra picks the order; openDetail waits for the loading view to go before
        // any text is read.
        OrderDetailActivity detail = openDetail(new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class)
                .putExtra("order_code", "E20240001"));
        assertEquals("已付款", text(detail, R.id.tv_order_status));
        assertEquals("姓名：张伟", text(detail, R.id.tv_name));
        assertEquals("手机：13512345600", text(detail, R.id.tv_phone));
        assertEquals("深圳市南山区科苑路10号", text(detail, R.id.tv_address));
        assertEquals("订单编号：E20240001", text(detail, R.id.tv_order_number));
        ViewGroup items = detail.findViewById(R.id.ll_service_container);
        assertEquals(1, items.getChildCount());
        assertEquals("空调清洗", ((TextView) items.getChildAt(0).findViewById(R.id.tv_service_name)).getText().toString());
        assertEquals("X1", ((TextView) items.getChildAt(0).findViewById(R.id.tv_product_num)).getText().toString());
        ViewGroup prices = detail.findViewById(R.id.ll_price_container);
        // Three price rows: goods total ¥99, a discount of -¥10 and the paid amount ¥89, which is
        // 99 − 10.
        assertEquals(3, prices.getChildCount());
        assertEquals("商品总额", ((TextView) prices.getChildAt(0).findViewById(R.id.tv_left)).getText().toString());
        assertEquals("¥99", ((TextView) prices.getChildAt(0).findViewById(R.id.tv_right)).getText().toString());
        assertEquals("-¥10", ((TextView) prices.getChildAt(1).findViewById(R.id.tv_right)).getText().toString());
        assertEquals("实付款：¥89", ((TextView) prices.getChildAt(2).findViewById(R.id.tv_right)).getText().toString());
        // The ship button is visible for this paid order; later tests check that it is hidden
        // after shipping.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_shipment).getVisibility());

        // Tapping the phone opens a CallDialog, and tapping the service row starts DetailActivity
        // with that service's id.
        detail.findViewById(R.id.tv_phone).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CallDialog);
        items.getChildAt(0).performClick();
        Intent goods = shadowOf(detail).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("102", goods.getStringExtra("service_id"));
    }

    @Test
    public void orderListIsFilteredByAStatusTab() {
        OrderManagerActivity orders = openOrders();
        ListView list = orders.findViewById(R.id.order_listview);
        // openOrders already waited for the first page, so ten rows are there without another
        // wait.
        assertEquals(10, list.getAdapter().getCount());

        // This tab queries again and leaves two refund orders; their status texts are compared as
        // a set, since their order is not fixed.
        tab(orders.findViewById(R.id.skyTabsBar), 3); // 退款单
        TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
        Set<String> statuses = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            statuses.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_status)).getText().toString());
        }
        assertEquals(Set.of("退款申请", "退款成功"), statuses);
    }

    @Test
    public void aShipFromTheDetailShowsInTheList() {
        OrderManagerActivity orders = openOrders();
        ListView list = orders.findViewById(R.id.order_listview);
        // paidRow picks an order with status 181, for which shipping applies; its code is kept to
        // look the order up in the server state later.
        int paid = paidRow(list);
        String code = ((EBusinessOrderListData) list.getAdapter().getItem(paid)).order_code;
        // A row click starts the detail for a result, so the list can refresh when the detail
        // returns.
        list.performItemClick(list.getAdapter().getView(paid, null, list), paid, 0);
        ShadowActivity.IntentForResult request = shadowOf(orders).getNextStartedActivityForResult();
        assertEquals(code, request.intent.getStringExtra("order_code"));

        // The detail is built from the very intent the list sent, as the system would do.
        OrderDetailActivity detail = openDetail(request.intent);
        assertEquals("已付款", text(detail, R.id.tv_order_status));
        detail.findViewById(R.id.btn_shipment).performClick();
        // Shipping is asynchronous: the status text becomes shipped, the stored status becomes
        // 182, and the ship button is hidden.
        TestServer.waitFor(() -> "已发货".equals(text(detail, R.id.tv_order_status)));
        assertEquals(182, order(code).get("order_status").getAsInt());
        assertEquals(View.GONE, detail.findViewById(R.id.btn_shipment).getVisibility());

        // The detail's result code and intent are handed back to the list by hand; receiving them
        // is what makes the list show the row as shipped.
        shadowOf(orders).receiveResult(request.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        TestServer.waitFor(() -> "已发货".equals(((TextView) list.getAdapter().getView(paid, null, list)
                .findViewById(R.id.tv_status)).getText().toString()));
    }

    @Test
    public void aPaidRowsShipActionShips() {
        OrderManagerActivity orders = openOrders();
        ListView list = orders.findViewById(R.id.order_listview);
        int paid = paidRow(list);
        String code = ((EBusinessOrderListData) list.getAdapter().getItem(paid)).order_code;
        View row = list.getAdapter().getView(paid, null, list);
        // Paid rows show an action area whose right button ships the order straight from the list.
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_btn_container).getVisibility());
        row.findViewById(R.id.tv_right).performClick();
        TestServer.waitFor(() -> "发货成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(182, order(code).get("order_status").getAsInt());
        // Beyond the server state, the list's own item at the same position must come to read 182,
        // so the list refreshed its data too.
        TestServer.waitFor(() -> ((EBusinessOrderListData) list.getAdapter().getItem(paid)).order_status == 182);
    }

    /** The first row with a paid (181) order. */
    private static int paidRow(ListView list) {
        // Scans from the top, so the first paid row is used; a list with no paid order fails the
        // test instead of returning an index.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((EBusinessOrderListData) list.getAdapter().getItem(i)).order_status == 181) {
                return i;
            }
        }
        throw new AssertionError("no paid order");
    }

    private static FinanceActivity openFinance() {
        FinanceActivity finance = Robolectric.buildActivity(FinanceActivity.class).setup().get();
        ViewGroup types = finance.findViewById(R.id.fince_lable_type_layout).findViewById(R.id.finance_rootview);
        // Waits for the product-type labels, the screen's first load, so tests can tap a type
        // label at once.
        TestServer.waitFor(() -> types.getChildCount() > 0);
        return finance;
    }

    private static OrderDetailActivity openDetail(Intent intent) {
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        // load_tips_view is gone once the detail has loaded; texts read before that would still be
        // empty.
        TestServer.waitFor(() -> detail.findViewById(R.id.load_tips_view).getVisibility() == View.GONE);
        return detail;
    }

    private static OrderManagerActivity openOrders() {
        OrderManagerActivity orders = Robolectric.buildActivity(OrderManagerActivity.class).setup().get();
        ListView list = orders.findViewById(R.id.order_listview);
        // Returns only once the first page of orders is in the adapter.
        TestServer.waitFor(() -> list.getAdapter().getCount() > 0);
        return orders;
    }

    private static JsonObject order(String code) {
        // Reads the server's own JSON state, store S1001's orders, to check what a request
        // changed; an unknown code fails with that code as the message.
        for (JsonElement e : TestServer.state().getAsJsonObject("stores").getAsJsonObject("S1001").getAsJsonArray("orders")) {
            if (code.equals(e.getAsJsonObject().get("order_code").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError(code);
    }

    /** Taps the label tab with this text. */
    private static void tap(View labelView, String label) {
        // Label groups hold TextViews under finance_rootview; the first one whose text is equal
        // gets clicked, and a missing label fails the test.
        ViewGroup tabs = labelView.findViewById(R.id.finance_rootview);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (label.equals(((TextView) tabs.getChildAt(i)).getText().toString())) {
                tabs.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(label);
    }

    /**
     * Clicks the child at this index in the tab bar's layoutTabs row, where index 0 is the first
     * tab.
     */
    private static void tab(View tabsBar, int position) {
        ((ViewGroup) tabsBar.findViewById(R.id.layoutTabs)).getChildAt(position).performClick();
    }

    /**
     * Calendar.add rolls over month and year ends, so an offset of -12 early in a month gives a
     * date in the previous month, formatted by %tF as yyyy-MM-dd.
     */
    private static String day(int offset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, offset);
        return String.format("%tF", day);
    }

    /**
     * Reads a TextView's current text by id; a view of any other type would throw
     * ClassCastException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
