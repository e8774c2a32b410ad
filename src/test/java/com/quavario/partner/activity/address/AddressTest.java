/*
 * Exercises the address screens reached from the Me tab against TestServer. The tests both seed
 * its JSON state and read it back after a save. openList logs in an account and walks Home to
 * AddressListActivity. next and back stand in for the framework's result delivery: next builds
 * each child from the intent its parent started for a result, and back passes the child's result
 * code and intent to the parent's receiveResult. The requests map ties the two together. order
 * reads the form's private OrderAddress by reflection, while user and address index into the
 * server state's users and their addresses.
 */
package com.quavario.partner.activity.address;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quavario.partner.HomeActivity;
import com.quavario.partner.R;
import com.quavario.partner.StartTest;
import com.quavario.partner.activity.login.LoginActivity;
import com.quavario.partner.data.AddressBean;
import com.quavario.partner.data.OrderAddress;
import com.quavario.partner.prefs.PartnerPrefs;
import com.quavario.partner.testutil.TestServer;
import com.quavario.partner.utils.LocationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs from the Me tab's address entry, with the replacement server: the list and its
 * re-login dialog (none once the list is left), adding through a place search, a nearby pick made
 * without a network, adding through the region picker, editing, a refused form, and the picker's
 * rule for the generic cities 市辖区 and 县.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /**
     * Maps each child screen to the intent that built it. next fills it and back reads it, so back
     * only works for screens that next built.
     */
    private final Map<Activity, Intent> requests = new HashMap<>();

    @Before
    public void setUp() {
        // A fresh server for every test. Tests then edit its state directly, for example the first
        // user's address_status.
        TestServer.start();
    }

    @Test
    public void listShowsTheEmptyStateOrTheAddressesWithTheReviewHint() {
        // This account has no addresses, so the empty text and the add entry show and the list is
        // hidden.
        AddressListActivity empty = openList("13900139000");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_text).getVisibility());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_add_address).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.address_list).getVisibility());

        // This account has one address. Its row shows the contact, the place name with the house
        // number, and the full region-and-street line; the add entry hides and the hint reads
        // approved.
        AddressListActivity filled = openList("13800138000");
        View row = row(filled);
        assertEquals("13800138000", text(row, R.id.tv_tel));
        assertEquals("王强", text(row, R.id.tv_name));
        assertEquals("科兴科学园 A座1201", text(row, R.id.tv_address));
        assertEquals("广东省深圳市南山区粤海街道科技园科苑路15号", text(row, R.id.tv_address_detail));
        assertEquals(View.GONE, filled.findViewById(R.id.ll_add_address).getVisibility());
        assertEquals("审核通过", text(filled, R.id.identification_hint));
    }

    @Test
    public void anExpiredLoginAsksToLogInAgain() {
        // The stored token is replaced with "expired", so the list's load gets the expired-login
        // answer.
        TestServer.login("13800138000", "abc123").setAccessToken("expired");
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前登录已失效,请重新登录!", shadowOf(dialog).getMessage().toString());
        // Confirming the dialog starts login and finishes the list.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(list.isFinishing());
    }

    @Test
    public void anExpiredLoginAnsweredAfterTheListClosedShowsNoDialog() {
        TestServer.login("13800138000", "abc123").setAccessToken("expired");
        // Built step by step, so the test can leave and destroy the screen itself before the load
        // answers.
        ActivityController<AddressListActivity> list = Robolectric.buildActivity(AddressListActivity.class).create().start().resume();
        list.get().findViewById(R.id.title_btn_left).performClick();
        list.pause().stop().destroy();
        // Waits for the log line written when the answer is handled. That proves it arrived after
        // destroy, and no dialog may have been shown.
        TestServer.waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("loadAddressList.onResponse")));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aLoggedOutListIsReopenedByTheLoginBroadcast() {
        // Logged out and only created: creating the list already starts login.
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class).create().get();
        Intent login = shadowOf(list).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Logging in on that login intent makes the app start the list again. nextStarted waits
        // until it shows up among the started intents.
        TestServer.logInAt(login, "13800138000", "abc123");
        StartTest.nextStarted(AddressListActivity.class);
    }

    @Test
    public void addThroughAKeywordSearchInTheLocatedCity() {
        AddressListActivity list = openList("13900139000");
        // Without this locate the form has no located city; the region-picker test shows the
        // placeholder instead.
        LocationHelper.getInstance().startLocate(); // as the app's start does
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewById(R.id.ll_add_address).performClick();
        SetAddressActivity form = next(list, SetAddressActivity.class);
        // The nearby section becomes visible once the form has the location.
        TestServer.waitFor(() -> form.findViewById(R.id.ll_nearby_address).getVisibility() == View.VISIBLE);
        assertEquals("深圳市", text(form, R.id.tv_city));

        ((EditText) form.findViewById(R.id.et_address)).setText("海岸");
        // Typing a keyword searches places in the located city; exactly one result is expected.
        ListView results = (ListView) form.findViewById(R.id.lv_search_address);
        TestServer.waitFor(() -> results.getAdapter() != null && results.getCount() == 1);
        assertEquals("海岸城购物中心", ((PoiInfo) results.getItemAtPosition(0)).name);
        // Tapping the result resolves its region asynchronously. region_id is polled through the
        // form's private orderAddress, and the search panel closes.
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        TestServer.waitFor(() -> !TextUtils.isEmpty(order(form).region_id));
        assertEquals("440305", order(form).region_id);
        assertEquals(View.GONE, form.findViewById(R.id.ll_address_search).getVisibility());

        // save fills the house number and phone, taps save, and waits for the form to finish with
        // RESULT_OK.
        save(form, "8栋801", "13900139001");
        // Handing the form's result to the list makes it reload, so the new row appears.
        back(list, form);
        View row = waitForRow(list, "海岸城购物中心 8栋801");
        assertEquals("广东省深圳市南山区文心五路33号", text(row, R.id.tv_address_detail));
        // The new address is the first one of the users entry at index 1, the account that started
        // without addresses. Its address field holds only the street part.
        assertEquals("文心五路33号", address(1, 0).get("address").getAsString());
    }

    @Test
    public void aNearbyPickWithoutANetworkKeepsTheForm() {
        AddressListActivity list = openList("13900139000");
        LocationHelper.getInstance().startLocate();
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewById(R.id.ll_add_address).performClick();
        SetAddressActivity form = next(list, SetAddressActivity.class);
        TestServer.waitFor(() -> form.findViewById(R.id.ll_nearby_address).getVisibility() == View.VISIBLE);

        ConnectivityManager network = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network before the tap checks that a nearby pick still fills the
        // form and keeps it open without a connection.
        shadowOf(network).setActiveNetworkInfo(null);
        ListView nearby = (ListView) form.findViewById(R.id.lv_nearby_address);
        PoiInfo place = (PoiInfo) nearby.getItemAtPosition(0);
        nearby.performItemClick(nearby.getAdapter().getView(0, null, nearby), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(form.isFinishing());
        assertEquals(place.name, ((EditText) form.findViewById(R.id.et_address)).getText().toString());
        assertEquals(View.GONE, form.findViewById(R.id.ll_address_search).getVisibility());
    }

    @Test
    public void addThroughTheRegionPicker() {
        AddressListActivity list = openList("13900139000");
        list.findViewById(R.id.ll_add_address).performClick();
        SetAddressActivity form = next(list, SetAddressActivity.class);
        // No locate runs in this test, so the city shows the placeholder.
        assertEquals("请选择", text(form, R.id.tv_city));

        form.findViewById(R.id.ll_location).performClick();
        ProvinceListActivity provinces = next(form, ProvinceListActivity.class);
        // Each picker is started for a result: province, then city, then county. The results are
        // then passed back child to parent, in reverse order.
        pick(provinces, "北京市");
        CityListActivity cities = next(provinces, CityListActivity.class);
        pick(cities, "市辖区");
        CountyListActivity counties = next(cities, CountyListActivity.class);
        pick(counties, "海淀区");
        back(cities, counties);
        back(provinces, cities);
        back(form, provinces);
        // The generic city 市辖区 is left out of the form's region text, which shows the province
        // followed by the county.
        assertEquals("北京市海淀区", text(form, R.id.tv_city));

        ((EditText) form.findViewById(R.id.et_address)).setText("中关村软件园");
        save(form, "3号楼", "13900139002");
        back(list, form);
        View row = waitForRow(list, "中关村软件园 3号楼");
        // In the row's detail line the province appears twice: the second time it stands in for
        // the generic city, the rule the last test checks.
        assertEquals("北京市北京市海淀区", text(row, R.id.tv_address_detail));
        // The server stores the picked county's region id.
        assertEquals("110108", address(1, 0).get("region_id").getAsString());
    }

    @Test
    public void editFromARowTapWhenTheReviewFailed() {
        // Status 1 on the first user makes the hint read 审核失败 before the list loads.
        user(0).addProperty("address_status", 1);
        AddressListActivity list = openList("13800138000");
        assertEquals("审核失败", text(list, R.id.identification_hint));
        // Tapping a row opens the form prefilled from that address.
        row(list).findViewById(R.id.ll_address_item).performClick();
        SetAddressActivity form = next(list, SetAddressActivity.class);
        assertEquals("深圳市南山区", text(form, R.id.tv_city));
        assertEquals("科兴科学园", ((EditText) form.findViewById(R.id.et_address)).getText().toString());

        save(form, "B座808", "13800138000");
        back(list, form);
        waitForRow(list, "科兴科学园 B座808");
        // After the save the hint turns to pending, and the server still holds one address: it was
        // edited, not added. Its region id is unchanged.
        TestServer.waitFor(() -> "审核中".equals(text(list, R.id.identification_hint)));
        assertEquals(1, user(0).getAsJsonArray("addresses").size());
        assertEquals("440305", address(0, 0).get("region_id").getAsString());
    }

    @Test
    public void aShortPhoneIsRefusedOnTheForm() {
        user(0).addProperty("address_status", 1);
        AddressListActivity list = openList("13800138000");
        // The list's right title button also opens the form for the existing address.
        list.findViewById(R.id.ll_right).performClick(); // 编辑
        SetAddressActivity form = next(list, SetAddressActivity.class);
        EditText phone = (EditText) form.findViewById(R.id.et_telephone);
        // Seven digits are too short. Saving sets an error on the field and keeps the form open,
        // and the server keeps the old mobile.
        phone.setText("1380013");
        form.findViewById(R.id.ll_right).performClick(); // 保存
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("手机号码格式不正确!", phone.getError().toString());
        assertFalse(form.isFinishing());
        assertEquals("13800138000", address(0, 0).get("mobile").getAsString());
    }

    @Test
    public void pickerNamesTheProvinceForAGenericCityAndCanSaveItAsTheLocation() {
        // With KEY_LOCATION set, the picker saves the choice as the current location and finishes
        // itself.
        Intent locate = new Intent().putExtra("KEY_LOCATION", true);
        ProvinceListActivity provinces = Robolectric.buildActivity(ProvinceListActivity.class, locate).setup().get();
        pick(provinces, "重庆市");
        ShadowActivity.IntentForResult city = shadowOf(provinces).getNextStartedActivityForResult();
        // The city screen is never built; its result is handed over directly with the generic city
        // 县, a county and that county's id.
        shadowOf(provinces).receiveResult(city.intent, Activity.RESULT_OK, new Intent()
                .putExtra("cityName", "县").putExtra("countyName", "城口县").putExtra("countyID", "500229"));
        assertTrue(provinces.isFinishing());
        // For a generic city, the province name is saved as the city too.
        assertEquals("重庆市", PartnerPrefs.getInstance().getString("CURRENT_LOCATION_PROVINCE", ""));
        assertEquals("重庆市", PartnerPrefs.getInstance().getString("CURRENT_LOCATION_CITY", ""));
        assertEquals("城口县", PartnerPrefs.getInstance().getString("CURRENT_LOCATION_COUNTY", ""));
    }

    /** Logs in, opens the Me tab and taps its address entry; waits for the list to load. */
    private AddressListActivity openList(String mobile) {
        // Logging in before Home is built keeps Home on its tabs.
        TestServer.login(mobile, "abc123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rl_tab_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Location is granted already, so the entry opens the list at once.
        shadowOf(home.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        home.findViewById(R.id.iev_address_manager).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AddressListActivity.class.getName(), intent.getComponent().getClassName());
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class, intent).setup().get();
        // The load-tips view hides once the list has loaded. The next idle runs the UI updates
        // posted with it.
        TestServer.waitFor(() -> list.findViewById(R.id.load_tips_view).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private <T extends Activity> T next(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, started.intent).setup().get();
        // Records the intent so back can pass it to receiveResult as the original request.
        requests.put(activity, started.intent);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Hands a finished screen's result back to the screen that started it. */
    private void back(Activity parent, Activity child) {
        // Only a finished child has a final result. An assertion failure here means the child
        // never finished.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(requests.get(child), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pick(Activity picker, String name) {
        ListView rows = (ListView) picker.findViewById(R.id.list_view);
        // Rows may arrive asynchronously, so this waits for at least one.
        TestServer.waitFor(() -> rows.getCount() > 0);
        for (int i = 0; i < rows.getCount(); i++) {
            AddressBean bean = (AddressBean) rows.getItemAtPosition(i);
            // Matches any of the three name levels, so one helper serves the province, city and
            // county lists. The first matching row wins.
            if (name.equals(bean.getProvince()) || name.equals(bean.getCity()) || name.equals(bean.getCounty())) {
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private void save(SetAddressActivity form, String houseNumber, String phone) {
        ((EditText) form.findViewById(R.id.et_house_number)).setText(houseNumber);
        ((EditText) form.findViewById(R.id.et_telephone)).setText(phone);
        form.findViewById(R.id.ll_right).performClick();
        // Saving goes through the server, and the form finishes only once the save has gone
        // through.
        TestServer.waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
    }

    private View row(AddressListActivity list) {
        ListView rows = (ListView) list.findViewById(R.id.address_list);
        assertEquals(View.VISIBLE, rows.getVisibility());
        // Always the first row, built fresh from the adapter.
        return rows.getAdapter().getView(0, null, rows);
    }

    private View waitForRow(AddressListActivity list, String line) {
        ListView rows = (ListView) list.findViewById(R.id.address_list);
        // First waits on the data items, matching address_name plus a space plus house_number.
        // That is the same text tv_address shows.
        TestServer.waitFor(() -> {
            for (int i = 0; i < rows.getCount(); i++) {
                if (line.equals(((OrderAddress) rows.getItemAtPosition(i)).address_name + " "
                        + ((OrderAddress) rows.getItemAtPosition(i)).house_number)) {
                    return true;
                }
            }
            return false;
        });
        // Then looks for the view that shows that line. The loop has no bound and relies on the
        // waited-for item having a matching row.
        for (int i = 0; ; i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (line.equals(text(row, R.id.tv_address))) {
                return row;
            }
        }
    }

    private static String text(Object root, int id) {
        // Accepts either an activity or a view as the root.
        View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static OrderAddress order(SetAddressActivity form) {
        try {
            // orderAddress is private, so it is read by reflection. A renamed field fails here at
            // run time as an AssertionError.
            Field field = SetAddressActivity.class.getDeclaredField("orderAddress");
            field.setAccessible(true);
            return (OrderAddress) field.get(form);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static JsonObject user(int index) {
        // A live object in the server state; edits to it change what the server answers
        // afterwards.
        return TestServer.state().getAsJsonArray("users").get(index).getAsJsonObject();
    }

    private static JsonObject address(int user, int index) {
        // Throws if the user has no address at that index.
        JsonElement address = user(user).getAsJsonArray("addresses").get(index);
        return address.getAsJsonObject();
    }
}
