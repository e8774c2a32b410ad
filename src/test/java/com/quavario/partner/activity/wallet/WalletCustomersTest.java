/*
 * Drives the wallet, the withdrawal screen, the WeChat bind screen, the withdrawal history and the
 * customer list through Robolectric against TestServer. setUp only starts the server, and each
 * test logs in itself. The chosen account decides whether the wallet's submit leads to a
 * withdrawal or to binding. Answers arrive asynchronously, so checks wait on TestServer.waitFor
 * conditions. Failures are provoked by switching the server's answers before a request and
 * restoring them with answerAgain. pullUp is public so the finance and order tests can trigger a
 * list's load-more the same way.
 */
package com.quavario.partner.activity.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.liaoinstan.springview.widget.SpringView;
import com.quavario.partner.R;
import com.quavario.partner.activity.customer.CustomerManagerActivity;
import com.quavario.partner.activity.login.LoginActivity;
import com.quavario.partner.data.CustomerResp;
import com.quavario.partner.data.WalletResp;
import com.quavario.partner.dialog.CallDialog;
import com.quavario.partner.http.bean.user.UserInfoCenter;
import com.quavario.partner.testutil.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wallet and customers against the replacement server: the wallet balance, a withdrawal, the amount rules, the
 * WeChat bind path, the withdrawal history, the customer list, failed next pages, answers that are not JSON
 * and an expired token.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletCustomersTest {

    @Before
    public void setUp() {
        // No login here, since tests use different accounts and one replaces the token after
        // logging in.
        TestServer.start();
    }

    @Test
    public void withdrawingLowersTheBalanceExactlyAndTopsTheHistory() {
        WalletActivity wallet = openWallet("13800138000");
        // For this account submit starts ExtractMoneyActivity for a result with request code 1,
        // passing the balance in hundredths: 12345 means 123.45.
        wallet.findViewById(R.id.wallet_submit_btn).performClick();
        ShadowActivity.IntentForResult request = nextForResult(wallet);
        assertEquals(ExtractMoneyActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(1, request.requestCode);
        assertEquals(12345, request.intent.getIntExtra("total_money", -1));

        // The withdrawal screen is built from the intent the wallet sent.
        ExtractMoneyActivity extract = Robolectric.buildActivity(ExtractMoneyActivity.class, request.intent).setup().get();
        ((EditText) extract.findViewById(R.id.wallet_extract_input_edit)).setText("1.05");
        View submit = extract.findViewById(R.id.wallet_extract_submit_btn);
        // 1.05 is within the limits and below the 123.45 balance, so submit is enabled.
        assertTrue(submit.isEnabled());
        submit.performClick();
        TestServer.waitFor(() -> extract.findViewById(R.id.extract_success_layout_tv).getVisibility() == View.VISIBLE);
        // The success view shows first; advancing the main looper clock by 1.5 seconds lets the
        // screen's delayed finish run, which sets RESULT_OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(extract.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(extract).getResultCode());

        // RESULT_OK makes the wallet reload: 123.45 − 1.05 = 122.40, shown as 122.4, and the total
        // withdrawn rises by 1.05 to 501.05.
        shadowOf(wallet).receiveResult(request.intent, Activity.RESULT_OK, null);
        TestServer.waitFor(() -> "122.4".equals(text(wallet, R.id.wallet_money_tv)));
        assertEquals("累计提现：501.05元", text(wallet, R.id.wallet_total_extract_tv));

        // The title's right text opens the history, whose first row is the new withdrawal, stored
        // as 105 hundredths and shown as ¥1.05.
        wallet.getRightText().performClick();
        Intent history = shadowOf(wallet).getNextStartedActivity();
        assertEquals(ExtractDetailActivity.class.getName(), history.getComponent().getClassName());
        ExtractDetailActivity detail = Robolectric.buildActivity(ExtractDetailActivity.class, history).setup().get();
        ListView list = detail.findViewById(R.id.extract_detail_result_listview);
        TestServer.waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals(105, ((WalletResp.DataBean) list.getAdapter().getItem(0)).money);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("¥1.05", ((TextView) row.findViewById(R.id.extract_money_tv)).getText().toString());
    }

    @Test
    public void eachAmountRuleRejectsWithItsMessage() {
        TestServer.login("13800138000", "abc123");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExtractMoneyActivity.class).putExtra("total_money", 12345);
        ExtractMoneyActivity extract = Robolectric.buildActivity(ExtractMoneyActivity.class, intent).setup().get();
        EditText input = extract.findViewById(R.id.wallet_extract_input_edit);
        View submit = extract.findViewById(R.id.wallet_extract_submit_btn);
        // Each case pairs an input with the message the label must show while submit stays
        // disabled. The cases are below 1, above 20000, three decimals, above the 123.45 balance
        // and a malformed number. 0200 is read as 200, so it fails on balance rather than format.
        String[][] cases = {
                {"0.5", "(提现金额不能小于1元~)"},
                {"20000.01", "(提现金额不能大于20000元~)"},
                {"1.234", "(最多支持两位小数!)"},
                {"123.46", "(可用余额不足~)"},
                {"00.5", "(请输入正确的金额!)"},
                {"0200", "(可用余额不足~)"},
        };
        for (String[] c : cases) {
            input.setText(c[0]);
            // The input text is the assertion message, so a failing case names itself.
            assertEquals(c[0], "提现金额" + c[1], text(extract, R.id.wallet_extract_moeny_tv));
            assertFalse(c[0], submit.isEnabled());
        }
        // 123.45 is the whole balance and is allowed.
        input.setText("123.45");
        assertTrue(submit.isEnabled());

        // typed key by key, the filter keeps a third decimal and a second point out
        input.setText("");
        // Appending one key at a time runs the input filter on each: the second point is dropped,
        // and so is the 4 as a third decimal, leaving 1.23.
        for (char key : "1.2.34".toCharArray()) {
            input.getText().append(String.valueOf(key));
        }
        assertEquals("1.23", input.getText().toString());
    }

    @Test
    public void answersThatAreNotJsonShowTheirFailureMessages() {
        TestServer.login("13800138000", "abc123");
        // Nothing restores the answers in this test, so the error page stays in force and the
        // wallet, the withdrawal and the customer list each fail.
        TestServer.answerWithAnErrorPage();
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        TestServer.waitFor(() -> "查询余额失败,请点击重试!".equals(text(wallet, R.id.load_tips_tv)));
        // With the balance failed, submit shows a toast and starts no activity.
        wallet.findViewById(R.id.wallet_submit_btn).performClick();
        TestServer.waitFor(() -> "跳转页面失败,请稍后重试!".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(wallet).getNextStartedActivity());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExtractMoneyActivity.class).putExtra("total_money", 12345);
        ExtractMoneyActivity extract = Robolectric.buildActivity(ExtractMoneyActivity.class, intent).setup().get();
        ((EditText) extract.findViewById(R.id.wallet_extract_input_edit)).setText("1.05");
        extract.findViewById(R.id.wallet_extract_submit_btn).performClick();
        TestServer.waitFor(() -> "系统繁忙,请稍后再试!".equals(ShadowToast.getTextOfLatestToast()));
        // A failed withdrawal leaves the screen open.
        assertFalse(extract.isFinishing());

        CustomerManagerActivity customers = Robolectric.buildActivity(CustomerManagerActivity.class).setup().get();
        // The customer list shows the parse failure followed by a code, and its result text is
        // visible.
        TestServer.waitFor(() -> "数据解析失败!1002".equals(text(customers, R.id.load_tips_tv)));
        assertEquals(View.VISIBLE, customers.findViewById(R.id.request_result_tv).getVisibility());
    }

    @Test
    public void withoutWeChatTheBindScreenOpensAndHandsOnToWeChat() {
        // This account leads submit to WalletBindingActivity with request code 2.
        WalletActivity wallet = openWallet("13900139000");
        wallet.findViewById(R.id.wallet_submit_btn).performClick();
        ShadowActivity.IntentForResult request = nextForResult(wallet);
        assertEquals(WalletBindingActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(2, request.requestCode);

        WalletBindingActivity binding = Robolectric.buildActivity(WalletBindingActivity.class, request.intent).setup().get();
        // The bind screen shows a code image; a long press on it saves it and confirms with a
        // toast.
        assertNotNull(((android.widget.ImageView) binding.findViewById(R.id.wallet_binding_wx_code_img)).getDrawable());
        binding.findViewById(R.id.wallet_binding_wx_code_img).performLongClick();
        assertEquals("保存图片成功", ShadowToast.getTextOfLatestToast());

        // Before installWeChat nothing resolves the WeChat launcher, so submit shows a failure
        // toast; afterwards it starts an activity in that package.
        binding.findViewById(R.id.wallet_binding_submit_btn).performClick();
        assertEquals("跳转微信失败,请手动打开微信!", ShadowToast.getTextOfLatestToast());
        installWeChat();
        binding.findViewById(R.id.wallet_binding_submit_btn).performClick();
        assertEquals("com.tencent.mm", shadowOf(binding).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void withdrawalHistoryLoadsASecondPage() {
        TestServer.login("13800138000", "abc123");
        ExtractDetailActivity history = Robolectric.buildActivity(ExtractDetailActivity.class).setup().get();
        ListView list = history.findViewById(R.id.extract_detail_result_listview);
        // First page of ten; the error page makes the next pull fail with a toast, and after
        // answerAgain the same page brings two more, 12 in total.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 10);
        // a next page that fails is asked for again by the next pull
        TestServer.answerWithAnErrorPage();
        pullUp(history.findViewById(R.id.extract_detail_result_springview));
        TestServer.waitFor(() -> "加载失败,点击重试!".equals(ShadowToast.getTextOfLatestToast()));
        TestServer.answerAgain();
        pullUp(history.findViewById(R.id.extract_detail_result_springview));
        TestServer.waitFor(() -> list.getAdapter().getCount() == 12);
    }

    @Test
    public void customersComeTenAPageAndAPhoneTapOpensTheCallDialog() {
        TestServer.login("13800138000", "abc123");
        CustomerManagerActivity customers = Robolectric.buildActivity(CustomerManagerActivity.class).setup().get();
        ListView list = customers.findViewById(R.id.customer_listview);
        TestServer.waitFor(() -> list.getAdapter().getCount() > 0);
        // Ten rows fill the first page, and the empty-result text stays hidden.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals(View.GONE, customers.findViewById(R.id.request_result_tv).getVisibility());

        // a next page that fails is asked for again by the next pull
        TestServer.answerWithNoConnection();
        pullUp(customers.findViewById(R.id.springview));
        TestServer.waitFor(() -> "网络异常,请检查后重试!".equals(ShadowToast.getTextOfLatestToast()));
        TestServer.answerAgain();
        pullUp(customers.findViewById(R.id.springview));
        // The retried page brings three more customers, 10 + 3 = 13.
        TestServer.waitFor(() -> list.getAdapter().getCount() > 10);
        assertEquals(13, list.getAdapter().getCount());
        // This pull after the last, short page is checked with no wait, so the no-more-data toast
        // is shown straight from the pull.
        pullUp(customers.findViewById(R.id.springview));
        assertEquals("没有更多数据啦!", ShadowToast.getTextOfLatestToast());

        CustomerResp.DataBean first = (CustomerResp.DataBean) list.getAdapter().getItem(0);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.customer_list_item_tv_phone).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof CallDialog);
        // The dialog's call button starts an intent whose data is tel: followed by the first
        // customer's mobile.
        ShadowDialog.getLatestDialog().findViewById(R.id.call).performClick();
        assertEquals("tel:" + first.mobile, shadowOf(customers).getNextStartedActivity().getDataString());
    }

    @Test
    public void anExpiredTokenAsksToLogInAgain() {
        TestServer.login("13800138000", "abc123");
        // Replacing the saved token after login makes the balance request come back expired, which
        // shows the relogin dialog.
        UserInfoCenter.getInstance().getUserInfo().setAccessToken("expired-token");
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前登录已失效,请重新登录!", shadowOf(dialog).getMessage().toString());
        // The positive button starts LoginActivity with jumpClassName naming the wallet and
        // finishes the wallet; idling runs the posted work before the checks.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(wallet).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(WalletActivity.class.getName(), login.getStringExtra("jumpClassName"));
        assertTrue(wallet.isFinishing());
    }

    @Test
    public void anExpiredTokenAnsweredAfterTheWalletClosedShowsNoDialog() {
        TestServer.login("13800138000", "abc123");
        UserInfoCenter.getInstance().getUserInfo().setAccessToken("expired-token");
        // Only created, started and resumed, so the lifecycle can be torn down by hand before the
        // answer arrives.
        ActivityController<WalletActivity> wallet = Robolectric.buildActivity(WalletActivity.class).create().start().resume();
        // The back button is clicked and the activity destroyed while the expired answer is still
        // pending.
        wallet.get().findViewById(R.id.title_btn_left).performClick();
        wallet.pause().stop().destroy();
        // WalletActivity logs the answer's code once the answer has been handled after destroy,
        // and no dialog may appear at that point.
        TestServer.waitFor(() -> ShadowLog.getLogsForTag("WalletActivity").stream().anyMatch(log -> log.msg.contains("403001")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static WalletActivity openWallet(String mobile) {
        TestServer.login(mobile, "abc123");
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        // The balance text is empty until the first answer, so a non-empty text means the wallet
        // has loaded.
        TestServer.waitFor(() -> text(wallet, R.id.wallet_money_tv).length() > 0);
        return wallet;
    }

    private static ShadowActivity.IntentForResult nextForResult(Activity activity) {
        // The next screen is started only after a network answer, so this waits until a for-result
        // start is recorded and then takes it off the queue.
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A drag upwards past the threshold: the pull view's load-more. */
    public static void pullUp(View springView) {
        // All three events share downTime t and are 10 ms apart, as in a real gesture.
        long t = SystemClock.uptimeMillis();
        SpringView view = (SpringView) springView;
        // Down at y 400 and up at y 0 is a 400-pixel drag upwards, sent to onTouchEvent directly,
        // so no parent interception is involved.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 0, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 0, 0));
    }

    private static void installWeChat() {
        // Registers a launcher activity for the WeChat package in Robolectric's package manager,
        // both as the resolve result for its launch intent and as a known component, so the bind
        // screen finds it.
        ActivityInfo info = new ActivityInfo();
        info.packageName = "com.tencent.mm";
        info.name = "com.tencent.mm.ui.LauncherUI";
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = info;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.tencent.mm");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, resolve);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
    }
}
