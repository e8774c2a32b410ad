/*
 * Screen for entering or editing a service address: the user sets a province, city and county,
 * types or picks a place, and fills house number, phone and, when needed, a contact name. The form
 * is posted to the address insert endpoint, and the saved OrderAddress goes back to the caller.
 * Place suggestions come from a city-scoped keyword POI search and from a reverse geocode of the
 * device location, whose POIs fill the nearby list. Picking a POI reverse-geocodes that POI to get
 * its administrative parts. Each region is turned into a region code by a separate request, and
 * the flags pickedFromList and regionLookupPending decide whether that code is stored on the order
 * or in the regionId field, which submitForm uses as a fallback. History addresses are loaded only
 * for a nonzero service type and shown three at a time, with an expand toggle.
 */
package com.quavario.partner.activity.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiAddrInfo;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.zhy.http.okhttp.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;
import com.quavario.partner.R;
import com.quavario.partner.activity.address.adapter.NearbyPoiAdapter;
import com.quavario.partner.activity.address.adapter.OrderAddressAdapter;
import com.quavario.partner.activity.address.adapter.OrderPoiAdapter;
import com.quavario.partner.activity.login.LoginActivity;
import com.quavario.partner.app.Logger;
import com.quavario.partner.base2.BaseTitleActivity;
import com.quavario.partner.data.AddressRegionResp;
import com.quavario.partner.data.OrderAddress;
import com.quavario.partner.data.OrderAdressListResp;
import com.quavario.partner.data.OrderDetailConstant;
import com.quavario.partner.http.ApiClient;
import com.quavario.partner.http.bean.user.UserInfoCenter;
import com.quavario.partner.http.request.SignedRequestParams;
import com.quavario.partner.prefs.PartnerPrefs;
import com.quavario.partner.utils.LocationHelper;
import com.quavario.partner.utils.common.StringPrefixUtil;
import com.quavario.partner.utils.common.ToastUtil;
import com.quavario.partner.utils.ui.UiUtils;
import com.quavario.partner.view.UnScrollableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description :设置服务地址界面
 */
public class SetAddressActivity extends BaseTitleActivity {

    private Context context;
    private EditText addressInput;// 服务地址
    private EditText houseNumberInput;// 门牌号
    private EditText telephoneInput;// 手机号码
    private PoiSearch poiSearch;
    private LinearLayout nearbyLayout;
    private UnScrollableListView nearbyList;
    private NearbyPoiAdapter nearbyAdapter;
    /**
     * Fix read once from LocationHelper in initLocation; currentLatLng stays null when there is no
     * fix, and then no startup reverse geocode is made.
     */
    private BDLocation currentLocation;
    private LatLng currentLatLng;
    private GeoCoder geoCoder;
    /**
     * Administrative parts of the latest non-null reverse-geocode result; after a POI pick they
     * describe that POI, not the device location.
     */
    private ReverseGeoCodeResult.AddressComponent addressComponent;
    /**
     * POIs around the device location from a mode-1 geocode result, shown in the nearby list.
     */
    private List<PoiInfo> poiList;

    // 历史记录
    private LinearLayout historyLayout;
    private UnScrollableListView historyList;
    private OrderAddressAdapter historyAdapter;
    /**
     * Last parsed history response; the expand toggle rebuilds the list from its data and does
     * nothing while it or its data is null.
     */
    private OrderAdressListResp historyResponse;
    private RelativeLayout moreLayout;
    private TextView moreText;
    private ImageView moreIcon;
    /**
     * True while the history list shows every address rather than the first maxHistoryCount.
     */
    private boolean moreExpanded = false;
    /**
     * Length of the collapsed history list; the expand row is shown only when the server returns
     * more addresses than this.
     */
    private final int maxHistoryCount = 3;
    /**
     * initLocation sets 1, a keyword-search pick sets 2 and a nearby pick sets 3; the geocode
     * listener reads it, and after the first pick it stays at 2 or 3.
     */
    private int searchMode = 1;// 1:normal,2:keyword,3:nearby pois
    /**
     * The record that is validated and posted; when an address is passed in it is that same
     * object, and a history pick replaces it with the picked record.
     */
    private OrderAddress orderAddress;// 服务地址对象
    private EditText userNameInput;// 用户名
    private RelativeLayout userNameLayout;
    private int serviceType;// 服务类型
    private OrderAddress initialAddress;// 传递进本界面的initialAddress数据
    /**
     * While true, the next parsed region-code response is written to orderAddress.region_id; the
     * two POI list clicks set it, and a parsed response or a request error clears it.
     */
    private boolean pickedFromList;// 是否从列表中选取了地址
    /** Set while a list pick writes its name into the address field, which then starts no search. */
    private boolean fillingFromList;
    private String screenTitle;// 接收启动当前页面的界面的名称
    /**
     * Kept because onCreate clears region_id on the shared object; submitForm restores it when the
     * county is unchanged.
     */
    private String initialRegionId;// 传递进本界面的region_id

    // 省市区
    private LinearLayout locationLayout;
    private TextView cityText;
    /**
     * Region code for the current province, city and county, filled by a response while
     * regionLookupPending is set; submitForm copies it into the order when the order has no code.
     */
    private String regionId = "";
    /**
     * Current region shown in the city label; city also scopes the keyword search and must be
     * non-empty before submit.
     */
    private String province = "";
    private String city = "";
    private String county = "";
    /**
     * Makes applyCurrentAddress act only on the first reverse-geocode result that has address
     * details.
     */
    private boolean locateOnce = true;
    private boolean resumeLocate = true;// 首次onResume时初始化城市显示

    LinearLayout normalBodyLayout;
    LinearLayout searchLayout;
    TextView searchCloseButton;
    ListView searchList;
    OrderPoiAdapter searchAdapter;
    /**
     * While true, the next parsed region-code response is stored in regionId; that response or a
     * request error clears it.
     */
    boolean regionLookupPending;

    /**
     * Handles the startup reverse geocode and the one after each POI pick; forward geocode results
     * are ignored.
     */
    OnGetGeoCoderResultListener geoCodeListener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {

        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if (result != null) {
                Logger.logDebug("SetAddressActivity", "onGetReverseGeoCodeResult,describeContents:" + result.describeContents()
                        + ",address:" + result.getAddress());
                addressComponent = result.getAddressDetail();
                // In mode 1 the result's POIs fill the nearby list. In modes 2 and 3 the picked
                // POI already set name, address and coordinates, so only the administrative parts
                // are copied into the order, when the result has them.
                if (searchMode == 1) {
                    poiList = result.getPoiList();
                    if (poiList != null) {
                        nearbyLayout.setVisibility(View.VISIBLE);
                        nearbyAdapter = new NearbyPoiAdapter(SetAddressActivity.this);
                        nearbyAdapter.setPois(poiList);
                        nearbyList.setAdapter(nearbyAdapter);
                    } else {
                        nearbyLayout.setVisibility(View.GONE);
                    }
                } else if (addressComponent != null) {
                    orderAddress.province = addressComponent.province;
                    orderAddress.city = addressComponent.city;
                    orderAddress.county = addressComponent.district;
                }
                // Only a result with address details updates LocationHelper and the current region
                // and requests a region code.
                if (addressComponent != null) {
                    LocationHelper.getInstance().setAddressComponent(addressComponent);
                    Logger.logDebug("SetAddressActivity", "province:" + addressComponent.province);
                    Logger.logDebug("SetAddressActivity", "city:" + addressComponent.city);
                    Logger.logDebug("SetAddressActivity", "distric:" + addressComponent.district);
                    Logger.logDebug("SetAddressActivity", "street:" + addressComponent.street);
                    Logger.logDebug("SetAddressActivity", "streetNumber:" + addressComponent.streetNumber);
                    // Runs before the fetch below, so a flag it sets makes that fetch's response
                    // fill regionId.
                    applyCurrentAddress(addressComponent);
                    // 有传入的地址且未从列表选取地址时，用当前保存的省市区请求regionId
                    if (initialAddress != null && !pickedFromList) {
                        fetchRegionId(province, city, county);
                    } else {
                        // After a POI pick pickedFromList is true, so the code for the POI's own
                        // province, city and district is written to the order.
                        fetchRegionId(addressComponent.province, addressComponent.city, addressComponent.district);
                    }
                }
            } else {
                Logger.logDebug("SetAddressActivity", "onGetReverseGeoCodeResult, null");
            }
        }
    };

    /**
     * Receives keyword-search results started in afterTextChanged; only the POI list is shown,
     * while address entries and detail results are just logged.
     */
    OnGetPoiSearchResultListener poiSearchListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiDetailResult(PoiDetailResult paramPoiDetailResult) {
            Logger.logDebug("SetAddressActivity", "onGetPoiDetailResult,result:" + paramPoiDetailResult);
        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult paramPoiIndoorResult) {
        }

        @Override
        public void onGetPoiResult(PoiResult result) {
            Logger.logDebug("SetAddressActivity", "onGetPoiResult,result:" + result.toString() + "");
            Logger.logDebug("SetAddressActivity", "onGetPoiResult,poiNumber:"
                    + result.getTotalPoiNum() + "");
            List<PoiAddrInfo> address = result.getAllAddr();
            if (address != null) {
                for (int i = 0; i < address.size(); i++) {
                    PoiAddrInfo addrInfo = address.get(i);
                    Logger.logDebug("SetAddressActivity", "address[" + i
                            + "]:address:" + addrInfo.address + ",name:"
                            + addrInfo.name + ",location:" + addrInfo.location);
                }
            }
            // A null POI list leaves the current view in place; any non-null list, even an empty
            // one, replaces the normal body with the result list.
            List<PoiInfo> poiList = result.getAllPoi();
            if (poiList != null) {
                for (int i = 0; i < poiList.size(); i++) {
                    PoiInfo poiInfo = poiList.get(i);
                    Logger.logDebug("SetAddressActivity", "poi,pid:" + poiInfo.uid + ",name:"
                            + poiInfo.name + ",address:" + poiInfo.address);
                }
                searchAdapter = new OrderPoiAdapter(SetAddressActivity.this);
                searchAdapter.setPois(poiList);
                searchList.setAdapter(searchAdapter);
                normalBodyLayout.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * 选取前size条地址，默认地址放在第一位；没有默认地址时，最后一条取列表中的第size条地址
     *
     * @param addresses    地址列表
     * @param size         最近地址数
     * @return 最近地址列表
     */
    private List<OrderAddress> selectRecentAddresses(List<OrderAddress> addresses, int size) {
        List<OrderAddress> recentOrderAddress = new ArrayList<>();
        // An empty list gives an empty result.
        if (!addresses.isEmpty()) {
            if (addresses.size() < size) {
                // Both callers pass 3 or the full list length, so size is at least 1 from here on.
                size = addresses.size();
            }
            OrderAddress defaultOrderAddress = null;
            // Example with size 3: for A, B, C, D with no default, A and B are kept and C is
            // appended, giving A, B, C; if C is the default, A and B are kept, D is skipped and C
            // goes first, giving C, A, B.
            for (int i = 0; i < addresses.size(); i++) {
                OrderAddress item = addresses.get(i);
                // If several entries are marked default, the last one wins and the others are
                // dropped.
                if (item.address_default == 1) {
                    defaultOrderAddress = item;
                } else {
                    // Non-default entries fill at most size - 1 slots, leaving one slot for the
                    // default or for entry size - 1.
                    if (recentOrderAddress.size() < size - 1) {
                        recentOrderAddress.add(item);
                    }
                }
            }
            if (defaultOrderAddress != null) {
                recentOrderAddress.add(0, defaultOrderAddress);
            } else {
                // Without a default the first size - 1 entries were all taken, so this completes
                // the first size entries in their order.
                recentOrderAddress.add(addresses.get(size - 1));
            }
        }
        return recentOrderAddress;
    }

    /**
     * Decides once whether the located city matches a reference city and, if so, adopts the
     * located province, city and district as the current region.
     */
    private void applyCurrentAddress(ReverseGeoCodeResult.AddressComponent addressComponent) {
        if (addressComponent != null && locateOnce) {
            locateOnce = false;
            String locatedCity = addressComponent.city;
            String referenceCity = "";
            // Without a passed address the reference is the city saved in preferences; with one it
            // is that address's city.
            if (initialAddress == null) {
                referenceCity = PartnerPrefs.getInstance().getString("CURRENT_LOCATION_CITY", "");
            } else {
                // 有传入的地址时，用其城市比较，并标记需获取regionID
                referenceCity = initialAddress.city;
                // With a passed address the region lookup is armed even when the cities differ.
                regionLookupPending = true;
            }
            // Example: if the reference and the located city are equal, the located district
            // becomes county; an empty reference or a different city leaves the current region
            // unchanged.
            if (!TextUtils.isEmpty(referenceCity) && referenceCity.equals(locatedCity)) {
                regionLookupPending = true;
                province = addressComponent.province;
                city = addressComponent.city;
                county = addressComponent.district;
            }
        }
    }

    /**
     * The only caller passes the orderAddress field, so the parameter and this.orderAddress, used
     * for coordinates and user name, are the same object.
     */
    private void saveAddress(OrderAddress orderAddress) {
        SignedRequestParams requestParams = new SignedRequestParams("https://service.app.partner.example/v1/address/insert");
        Map<String, Object> params = new HashMap<>();
        params.put("province", orderAddress.province);
        params.put("city", orderAddress.city);
        params.put("county", orderAddress.county);
        params.put("town", orderAddress.town);
        params.put("address", orderAddress.address);
        params.put("address_name", orderAddress.address_name);
        params.put("house_number", orderAddress.house_number);
        params.put("mobile", orderAddress.mobile);
        params.put("poi_id", orderAddress.poi_id);
        params.put("region_id", orderAddress.region_id);
        params.put("address_default", orderAddress.address_default);
        params.put("latitude", this.orderAddress.latitude);
        params.put("longitude", this.orderAddress.longitude);

        // A null or empty user name is sent as an empty string.
        if(!TextUtils.isEmpty(this.orderAddress.user_name)){
            params.put("user_name", this.orderAddress.user_name);
        } else {
            params.put("user_name", "");
        }

        // When an address was passed in, its address_id is sent with the request.
        if (initialAddress != null) {
            params.put("address_id", initialAddress.address_id);
        }
        params.put("channel", 2);
        ApiClient.postJson(requestParams.buildUrl(), params, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                Logger.logDebug("SetAddressActivity", "postInsertOrderAddress,response:" + response);
                // submitForm showed the loading view; each outcome dismisses it first.
                if(isLoading())
                    dismissLoading();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    switch (code) {
                        // Returns the saved order to the caller under order_address and closes the
                        // screen.
                        case 0:
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("order_address", SetAddressActivity.this.orderAddress);
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            MobclickAgent.onEvent(context, "click_address_save");
                            finish();
                            break;
                        // Clears the cached user and opens login; this screen stays open under it.
                        case OrderDetailConstant.CODE_INVALID_TOKEN:
                            UserInfoCenter.getInstance().setUserInfo(null);
                            Intent loginIntent = new Intent(SetAddressActivity.this, LoginActivity.class);
                            ToastUtil.showShort(SetAddressActivity.this, getResources().getString(R.string.user_token_failure));
                            startActivity(loginIntent);
                            break;
                        default:
                            ToastUtil.showShort(SetAddressActivity.this, "服务器繁忙，请稍后重试！");
                            break;
                    }
                } catch (Exception e) {
                    Logger.logDebug("SetAddressActivity", "postInsertOrderAddress,Exception:" + e.toString());
                    e.printStackTrace();
                    ToastUtil.showShort(SetAddressActivity.this, "网络异常！");
                }
            }

            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                if(isLoading())
                    dismissLoading();
                Logger.logDebug("SetAddressActivity", "postInsertOrderAddress,onFailure,error:" + e.toString());
                e.printStackTrace();
                ToastUtil.showShort(SetAddressActivity.this, "网络异常！");
            }
        });

    }

    /**
     * Views are bound first, then listeners; fillForm runs last, after the watcher and the POI
     * search exist, so its setText goes through the watcher and starts a keyword search with the
     * city value held before onResume fills it.
     */
    private void initViews() {

        addressInput = (EditText) findViewById(R.id.et_address);
        normalBodyLayout = (LinearLayout) findViewById(R.id.ll_normal_body);
        searchLayout = (LinearLayout) findViewById(R.id.ll_address_search);
        searchCloseButton = (TextView) findViewById(R.id.tv_search_address_close);
        searchList = (ListView) findViewById(R.id.lv_search_address);
        houseNumberInput = (EditText) findViewById(R.id.et_house_number);
        telephoneInput = (EditText) findViewById(R.id.et_telephone);
        nearbyLayout = (LinearLayout) findViewById(R.id.ll_nearby_address);
        // The nearby and history sections start hidden and appear only once their data arrives.
        nearbyLayout.setVisibility(View.GONE);
        nearbyList = (UnScrollableListView) findViewById(R.id.lv_nearby_address);
        historyLayout = (LinearLayout) findViewById(R.id.ll_history_address);
        historyLayout.setVisibility(View.GONE);
        historyList = (UnScrollableListView) findViewById(R.id.lv_history_address);
        moreLayout = (RelativeLayout) findViewById(R.id.rl_address_more);
        moreText = (TextView) findViewById(R.id.tv_address_more);
        moreIcon = (ImageView) findViewById(R.id.iv_address_more);
        userNameInput = (EditText) findViewById(R.id.et_user_name);
        userNameLayout = (RelativeLayout) findViewById(R.id.rl_user_name);

        locationLayout = (LinearLayout) findViewById(R.id.ll_location);
        cityText = (TextView) findViewById(R.id.tv_city);
        bindListeners();

        if (initialAddress != null) {
            fillForm();
        }
    }

    /**
     * DESC:从我的地址或者历史记录界面进入此界面，需要设置初值
     */
    private void fillForm() {
        // Only non-empty fields are copied, and the cursor is moved to the end of the address
        // name.
        if (initialAddress != null) {
            if (!TextUtils.isEmpty(initialAddress.address_name)) {
                addressInput.setText(initialAddress.address_name);
                addressInput.setSelection(initialAddress.address_name.length());
            }
            if (!TextUtils.isEmpty(initialAddress.house_number)) {
                houseNumberInput.setText(initialAddress.house_number);
            }
            if (!TextUtils.isEmpty(initialAddress.mobile)) {
                telephoneInput.setText(initialAddress.mobile);
            }

            if (!TextUtils.isEmpty(initialAddress.user_name)) {
                userNameInput.setText(initialAddress.user_name);
            }
        }
    }

    /**
     * DESC:监听用户输入相关地址后，给出联想搜索条目，弹出提示条目若用户点击了该条目，则进行反向地址解析
     */
    private void bindListeners() {
        // Each edit that does not come from a list pick starts a city-scoped POI search for the
        // whole field text.
        addressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The list click handlers set this text from code; that starts no new keyword
                // search.
                if (fillingFromList) {
                    return;
                }
                String keyWord = addressInput.getText().toString();
                Logger.logDebug("SetAddressActivity", "afterTextChanged:" + keyWord);
                // Clearing the field drops the order's region code and goes back to the normal
                // body.
                if (TextUtils.isEmpty(keyWord)) {
                    orderAddress.region_id = "";
                    searchLayout.setVisibility(View.GONE);
                    normalBodyLayout.setVisibility(View.VISIBLE);
                    return;
                } else {
                    if (addressComponent != null) {
                        Logger.logDebug("SetAddressActivity", "addressComponent.city:" + addressComponent.city);
                    }
                    // The search uses the current city field, not the city from the geocode.
                    String searchCity = city;
                    Logger.logDebug("SetAddressActivity",
                            "city:" + searchCity + " county:"
                                    + orderAddress.county);
                    // Results, at most ten per page, arrive in poiSearchListener.
                    PoiCitySearchOption option = new PoiCitySearchOption().city(
                            searchCity).keyword(keyWord).pageCapacity(10);
                    poiSearch.searchInCity(option);
                }
            }
        });
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // Marks the next region-code response as belonging to this POI.
                pickedFromList = true;
                PoiInfo poi = (PoiInfo) adapterView
                        .getItemAtPosition(position);
                searchLayout.setVisibility(View.GONE);
                normalBodyLayout.setVisibility(View.VISIBLE);
                // The guard covers only this setText, so the watcher skips just this change.
                fillingFromList = true;
                addressInput.setText(poi.name);
                fillingFromList = false;
                orderAddress.city = poi.city;
                orderAddress.address = poi.address;
                orderAddress.address_name = poi.name;
                orderAddress.poi_id = poi.uid;
                orderAddress.latitude = poi.location.latitude + "";
                orderAddress.longitude = poi.location.longitude + "";
                // Mode 2 makes the geocode listener copy province, city and district into the
                // order instead of rebuilding the nearby list.
                searchMode = 2;
                // This reverse geocode supplies the POI's administrative parts, and its listener
                // then requests the region code.
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(poi.location));
                MobclickAgent.onEvent(context, "click_address_baidu_recommand");
            }
        });
        searchCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                searchLayout.setVisibility(View.GONE);
                normalBodyLayout.setVisibility(View.VISIBLE);
            }
        });
        // Works like a keyword pick, except that no panel is switched and the mode is 3.
        nearbyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                pickedFromList = true;
                PoiInfo poi = (PoiInfo) adapterView
                        .getItemAtPosition(position);
                fillingFromList = true;
                addressInput.setText(poi.name);
                fillingFromList = false;
                orderAddress.city = poi.city;
                orderAddress.address = poi.address;
                orderAddress.address_name = poi.name;
                orderAddress.poi_id = poi.uid;
                orderAddress.latitude = poi.location.latitude + "";
                orderAddress.longitude = poi.location.longitude + "";
                searchMode = 3;
                geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(poi.location));
                MobclickAgent.onEvent(context, "click_address_nearby");
            }
        });
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // The picked record becomes the order, keeping its own region code; the edit
                // fields are not refilled, and submitForm takes name, house number, mobile and
                // user name from them.
                orderAddress = (OrderAddress) adapterView.getItemAtPosition(position);
                province = orderAddress.province;
                city = orderAddress.city;
                county = orderAddress.county;
                cityText.setText(orderAddress.city + orderAddress.county);
                cityText.setTextColor(getResources().getColor(R.color.black_333333));
                MobclickAgent.onEvent(context, "click_address_my_history");
            }

        });
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (historyResponse == null || historyResponse.data == null) {
                    return;
                }
                // Expanding passes the full length, so every address is shown with the default
                // first; collapsing goes back to maxHistoryCount.
                if (!moreExpanded) {
                    List<OrderAddress> recentOrderAddresses = selectRecentAddresses(historyResponse.data, historyResponse.data.size());
                    historyAdapter = new OrderAddressAdapter(SetAddressActivity.this);
                    historyAdapter.setItems(recentOrderAddresses);
                    historyList.setAdapter(historyAdapter);
                    moreText.setText("收起");
                    moreIcon.setBackgroundResource(R.drawable.ssdk_recomm_plats_less);
                    moreExpanded = true;
                } else {
                    List<OrderAddress> recentOrderAddresses = selectRecentAddresses(historyResponse.data, maxHistoryCount);
                    historyAdapter = new OrderAddressAdapter(SetAddressActivity.this);
                    historyAdapter.setItems(recentOrderAddresses);
                    historyList.setAdapter(historyAdapter);
                    moreText.setText("展开全部地址");
                    moreIcon.setBackgroundResource(R.drawable.ssdk_recomm_plats_more);
                    moreExpanded = false;
                }
            }
        });
        // 选择省市区
        locationLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("KEY_LOCATION", false);
                // Request code 0 is the one onActivityResult handles.
                UiUtils.startForResult(context, ProvinceListActivity.class, bundle, 0);
            }
        });
        // Created after the watcher is attached but before fillForm's setText starts a search.
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(poiSearchListener);
        initLocation();
        // A nonzero service type loads history and shows the contact name row, which makes the
        // name required in submitForm.
        if (serviceType != 0) {
            loadHistoryAddresses();
            userNameLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * DESC:初始化定位相关代码
     */
    private void initLocation() {
        // Without a fix no reverse geocode is started, and the nearby list stays hidden.
        currentLocation = LocationHelper.getInstance().getLocation();
        if (currentLocation != null) {
            Logger.logDebug("SetAddressActivity", "current location:" + currentLocation.toString());
            currentLatLng = new LatLng(currentLocation.getLatitude(),
                    currentLocation.getLongitude());
        }
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(geoCodeListener);
        // Mode 1 marks the startup geocode, whose POIs fill the nearby list.
        searchMode = 1;
        if (currentLatLng != null) {
            geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(currentLatLng));
        }
    }

    /**
     * DESC:从服务器获取历史地址
     */
    private void loadHistoryAddresses() {
        // An error, an unparseable response or null data hides the history section.
        SignedRequestParams requestParams = new SignedRequestParams("https://service.app.partner.example/v1/address/list");
        ApiClient.postForm(requestParams.buildUrl(), new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                Logger.logDebug("SetAddressActivity", "getHistroyAddress.onResponse: " + response);
                historyResponse = ApiClient.parseJson(response, OrderAdressListResp.class);
                if (historyResponse != null && historyResponse.data != null) {
                    // An empty list hides the section but still sets an empty adapter below.
                    if (historyResponse.data.size() == 0) {
                        historyLayout.setVisibility(View.GONE);
                    } else {
                        historyLayout.setVisibility(View.VISIBLE);
                        // The expand row is needed only when there are more addresses than the
                        // collapsed list shows.
                        if (historyResponse.data.size() > maxHistoryCount) {
                            moreLayout.setVisibility(View.VISIBLE);
                        } else {
                            moreLayout.setVisibility(View.GONE);
                        }
                    }
                    List<OrderAddress> recentOrderAddresses = selectRecentAddresses(historyResponse.data, maxHistoryCount);
                    historyAdapter = new OrderAddressAdapter(SetAddressActivity.this);
                    historyList.setAdapter(historyAdapter);
                    historyAdapter.setItems(recentOrderAddresses);
                } else {
                    historyLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                Logger.logDebug("SetAddressActivity", "getHistroyAddress onError:" + e.toString());
                e.printStackTrace();
                historyLayout.setVisibility(View.GONE);
            }

        });
    }

    /**
     * 确认填写好的地址
     */
    private void submitForm() {
        // Every field is checked before returning, so all missing fields turn red at once; only
        // the city check returns early.
        boolean checkResult = true;
        if (TextUtils.isEmpty(city)) {
            ToastUtil.showShort(SetAddressActivity.this, "请选择城市！");
            return;
        }
        String address = addressInput.getText().toString().trim();
        String houseNumber = houseNumberInput.getText().toString().trim();
        String telephone = telephoneInput.getText().toString().trim();
        String userName = userNameInput.getText().toString().trim();
        Logger.logDebug("SetAddressActivity", "checkData,address:" + address +
                ",houseNumber:" + houseNumber + ",telephone:" + telephone);
        if (address == null || address.isEmpty()) {
            checkResult = false;
            addressInput.setHintTextColor(getResources().getColor(R.color.red_c02240));
        } else {
            // When the address is edited without a county change, its original region code is
            // restored, since onCreate cleared it on the shared object.
            if (initialAddress != null && county.equals(initialAddress.county)
                    && initialRegionId != null
                    && TextUtils.isEmpty(orderAddress.region_id)) {
                orderAddress.region_id = initialRegionId;
            }
            // Otherwise the code for the current region fills the order; this also clears POI,
            // street address and coordinates, so the record keeps the region plus the typed name.
            if (TextUtils.isEmpty(orderAddress.region_id)
                    && !TextUtils.isEmpty(regionId)) {
                applyLocationToOrder();
            }
            orderAddress.address_name = address;
        }
        if (houseNumber == null || houseNumber.isEmpty()) {
            checkResult = false;
            houseNumberInput.setHintTextColor(getResources().getColor(R.color.red_c02240));
        } else {
            orderAddress.house_number = houseNumber;
        }
        if (telephone == null || telephone.isEmpty()) {
            checkResult = false;
            telephoneInput.setHintTextColor(getResources().getColor(R.color.red_c02240));
        } else if (telephone.length() != 11) {
            checkResult = false;
            telephoneInput.setError("手机号码格式不正确!");
        } else {
            orderAddress.mobile = telephone;
        }
        if (userName == null || userName.isEmpty()) {
            orderAddress.user_name = "";
            // isShown is true only when the row and all its parents are visible.
            if (serviceType != 0 && userNameLayout.isShown()) {
                checkResult = false;
                userNameInput.setHintTextColor(getResources().getColor(R.color.red_c02240));
            }
        } else {
            orderAddress.user_name = userName;
        }
        // This runs even when the address is empty, in which case the region fill steps above were
        // skipped.
        if (TextUtils.isEmpty(orderAddress.region_id)) {
            checkResult = false;
            ToastUtil.showLong(SetAddressActivity.this, "您的地区编码获取有误，请检查您的网络环境、是否选择所在城市、是否输入正确的地址、或者重新设置所在城市");
        }
        if (checkResult) {
            if(!isLoading())
                showLoading();
            orderAddress.address = StringPrefixUtil.stripPrefixes(orderAddress.province, orderAddress.city,
                    orderAddress.county, orderAddress.address);
            saveAddress(orderAddress);
        }
    }

    /**
     * DESC:初始城市显示界面
     */
    private void initCityDisplay() {
        // Runs from the first onResume; starts from the region saved in preferences and requests
        // its code.
        province = PartnerPrefs.getInstance().getString("CURRENT_LOCATION_PROVINCE", "");
        city = PartnerPrefs.getInstance().getString("CURRENT_LOCATION_CITY", "");
        county = PartnerPrefs.getInstance().getString("CURRENT_LOCATION_COUNTY", "");
        // fetch region id
        fetchRegionId(province, city, county);
        String cityAddress = city + county;
        // A passed address overrides the label, province and county; city is replaced only when
        // the passed city is non-empty.
        if (initialAddress != null) {
            String cities = "";
            if (!TextUtils.isEmpty(initialAddress.city)) {
                cities += initialAddress.city;
                city = initialAddress.city;
            }
            if (!TextUtils.isEmpty(initialAddress.county)) {
                cities += initialAddress.county;
            }
            province = initialAddress.province;
            county = initialAddress.county;
            cityText.setText(cities);
            cityText.setTextColor(getResources().getColor(R.color.black_333333));
        } else {
            if (!TextUtils.isEmpty(cityAddress)) {
                Logger.logError("SetAddressActivity", "CITY="+cityAddress);
                // Sets regionLookupPending, which decides that the code response for the saved
                // region is stored in regionId.
                regionLookupPending = true;
                cityText.setText(cityAddress);
                cityText.setTextColor(getResources().getColor(R.color.black_333333));
            } else {
                // With no known city the label asks for a choice in red, and submitForm refuses
                // until one is set.
                cityText.setText("请选择");
                cityText.setTextColor(getResources().getColor(R.color.red_c02240));
            }
        }
    }

    /**
     * 用当前的省市区和regionId填入服务地址，清空地址具体信息
     */
    private void applyLocationToOrder() {
        if (orderAddress == null)
            return;

        // POI, street and coordinates are cleared so the record does not pair this region with a
        // place picked earlier.
        orderAddress.town = "";
        orderAddress.address = "";
        orderAddress.poi_id = "";
        orderAddress.latitude = "";
        orderAddress.longitude = "";
        // Null or empty parts become empty strings, so no region field is sent as null.
        if (!TextUtils.isEmpty(province)) {
            orderAddress.province = province;
        } else {
            orderAddress.province = "";
        }
        if (!TextUtils.isEmpty(city)) {
            orderAddress.city = city;
        } else {
            orderAddress.city = "";
        }
        if (!TextUtils.isEmpty(county)) {
            orderAddress.county = county;
        } else {
            orderAddress.county = "";
        }
        if (!TextUtils.isEmpty(regionId)) {
            orderAddress.region_id = regionId;
        } else {
            orderAddress.region_id = "";
        }
    }

    /**
     * fetch region id from server
     *
     * @param province 省
     * @param city     市
     * @param county   县
     */
    public void fetchRegionId(String province, String city, String county) {
        // All three parts are needed; if one is missing nothing is sent and both flags keep their
        // values.
        if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || TextUtils.isEmpty(county)) {
            return;
        }

        SignedRequestParams requestParams = new SignedRequestParams(
                "https://openapi.partner.example/v1/cr/addrtoregion");
        Map<String, Object> map = new HashMap<>();
        map.put("province", province);
        map.put("city", city);
        map.put("county", county);
        ApiClient.postJson(requestParams.buildUrl(), map, new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                AddressRegionResp resp = ApiClient
                        .parseJson(response, AddressRegionResp.class);
                // An unparseable response is ignored and leaves both flags set.
                if(resp == null){
                    return;
                }

                // 从列表选取地址后，更新服务地址的regionId
                if (pickedFromList) {
                    pickedFromList = false;
                    orderAddress.region_id = resp.data;
                    Logger.logDebug("SetAddressActivity", "getCurRegionCode,onSuccess,regionCode:" + resp.data);
                }
                if (regionLookupPending) {
                    regionLookupPending = false;
                    regionId = resp.data;
                    Logger.logDebug("SetAddressActivity", "getCurRegionCode,onSuccess,regionCode:" + resp.data);
                }
            }

            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                Logger.logDebug("SetAddressActivity", "getCurRegionCode.onError:" + e.toString());
                // An error clears both flags, so a later response is not routed by a stale flag.
                regionLookupPending = false;
                pickedFromList = false;
                ToastUtil.showShort(SetAddressActivity.this, "网络异常");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logDebug("SetAddressActivity",
                "onActivityResult,requestCode:" + requestCode + ",resultCode:" + resultCode + ",data:" + data);
        // Handles the region picker started with request code 0; the picked county id becomes the
        // order's region code at once.
        if (resultCode == RESULT_OK && requestCode == 0 && data != null) {

            orderAddress.province = data.getStringExtra("provinceName");
            orderAddress.city = data.getStringExtra("cityName");
            orderAddress.county = data.getStringExtra("countyName");
            orderAddress.region_id = data.getStringExtra("countyID");

            province = orderAddress.province;
            city = orderAddress.city;
            county = orderAddress.county;

            orderAddress.address = "";// 清空之前的地址信息
            // 获取regionID
            regionLookupPending = true;
            // The code fetched for the same region is also stored in regionId, the fallback
            // submitForm uses.
            fetchRegionId(orderAddress.province, orderAddress.city, orderAddress.county);
            cityText.setText(orderAddress.city + orderAddress.county);
            cityText.setTextColor(getResources().getColor(R.color.black_333333));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logDebug("SetAddressActivity", "onCreate");
        setContentView(R.layout.activity_setaddress);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                serviceType = extras.getInt("ServiceType");
                // dataBean carries the address being edited; without it the screen fills a new
                // OrderAddress.
                initialAddress = (OrderAddress) extras.get("dataBean");
                screenTitle = extras.getString("title");
            }
        }

        if (!TextUtils.isEmpty(screenTitle)) {
            setTitle(screenTitle);
        } else {
            setTitle("服务地址");
        }
        setRightText("保存");
        applyTitleStyle();
        orderAddress = new OrderAddress();
        if (initialAddress != null) {
            initialRegionId = initialAddress.region_id;
            // The passed object itself becomes the order, so its region code is saved first and
            // then cleared, and submit needs a restored or freshly fetched code.
            orderAddress = initialAddress;
            orderAddress.region_id = "";
        }
        context = this;
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (city != null) {
            city = null;
        }
        // Releases the POI search and geocoder created in bindListeners and initLocation.
        if (poiSearch != null) {
            poiSearch.destroy();
        }
        if (geoCoder != null) {
            geoCoder.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Limits the city setup to the first resume, so coming back from the region picker does
        // not overwrite the region it returned.
        if (resumeLocate) {
            initCityDisplay();
            resumeLocate = false;
        }
    }

    @Override
    public void onRightButtonClicked(View v) {
        super.onRightButtonClicked(v);
        // The title bar's right button, labeled save, submits the form.
        submitForm();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
