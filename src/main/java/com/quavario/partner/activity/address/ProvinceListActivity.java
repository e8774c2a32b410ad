/*
 * Entry step of the region picker: loads provinces, then opens CityListActivity for the one
 * tapped. buildRegionRequest builds the region request shared with the city and county screens.
 * The chosen county comes back up through the city screen. In normal mode this screen returns
 * province, city and county to its caller. In location mode it records an analytics event, saves
 * the choice through LocationHelper and finishes without a result.
 */
package com.quavario.partner.activity.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.callback.StringCallback;
import com.quavario.partner.R;
import com.quavario.partner.activity.address.adapter.ProvinceAdapter;
import com.quavario.partner.app.Logger;
import com.quavario.partner.base2.BaseTitleActivity;
import com.quavario.partner.data.AddressBean;
import com.quavario.partner.http.ApiClient;
import com.quavario.partner.http.request.SignedRequestParams;
import com.quavario.partner.utils.LocationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProvinceListActivity extends BaseTitleActivity {

    private ListView provinceListView;
    private ProvinceAdapter provinceAdapter;
    private String provinceName;
    private Context context;

    private boolean isLocationMode = false;

    /**
     * Levels 1 to 4 each append their own path segment to the base region endpoint. Levels 2 to 4
     * also send parentId as "regionid", while level 1 ignores parentId. Any other level keeps the
     * bare base path and adds no parameter. For example, (3, 42) asks for the county path with
     * regionid 42.
     */
    public static SignedRequestParams buildRegionRequest(int regionLevel,
                                                         int parentId) {
        String url;
        url = "http://openapi.example/region/china";
        if (regionLevel == 1) {
            url += "/province";
        } else if (regionLevel == 2) {
            url += "/city";
        } else if (regionLevel == 3) {
            url += "/county";
        } else if (regionLevel == 4) {
            url += "/town";
        }
        SignedRequestParams paramsUtil = new SignedRequestParams(url);
        if (regionLevel == 2) {
            paramsUtil.addParam("regionid", parentId);
        } else if (regionLevel == 3) {
            paramsUtil.addParam("regionid", parentId);
        } else if (regionLevel == 4) {
            paramsUtil.addParam("regionid", parentId);
        }

        return paramsUtil;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = ProvinceListActivity.this;
        setContentView(R.layout.activity_address_select_list);
        setTitle("选择省份");
        applyStatusBarPadding();
        applyTitleStyle();

        // Forwarded to the city screen and used here to choose between returning a result and
        // saving a location.
        isLocationMode = getIntent().getBooleanExtra("KEY_LOCATION", false);
        initListView();
        loadProvinces();
    }

    private void initListView() {
        provinceListView = (ListView) findViewById(R.id.list_view);
        provinceListView.setDivider(null);
        provinceListView.setCacheColorHint(0);
        provinceListView.setFadingEdgeLength(0);
        provinceListView.setSelector(android.R.color.transparent);
        provinceListView.setVerticalScrollBarEnabled(false);

        provinceAdapter = new ProvinceAdapter(context);
        provinceListView.setAdapter(provinceAdapter);
        provinceListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        AddressBean item = (AddressBean) parent
                                .getItemAtPosition(position);
                        // Kept for the result and for the location save, because the city screen's
                        // result does not include the province.
                        provinceName = item.getProvince();

                        Intent intent = new Intent(context,
                                CityListActivity.class);
                        intent.putExtra("provinceID", item.getProvinceID());
                        intent.putExtra("provinceName", provinceName);
                        intent.putExtra("KEY_LOCATION", isLocationMode);
                        startActivityForResult(intent, 1);
                    }
                });
    }

    private void loadProvinces() {

        // Level 1 ignores the parent id, so this 1 has no effect on the request.
        SignedRequestParams paramsUtil = buildRegionRequest(1, 1);
        ApiClient.postForm(paramsUtil.buildUrl(), new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {

                Logger.logDebug("ProvinceListActivity", "onError: " + e.toString());
                // In location mode a failed load closes the screen; in normal mode it stays open
                // with an empty list.
                if (isLocationMode) {
                    closeActivity();
                }
            }

            @Override
            public void onResponse(String response, int id) {
                Logger.logDebug("ProvinceListActivity", "onResponse: " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    // A code sent as a number also matches, because getString returns numbers as
                    // text.
                    if ("0".equals(object.getString("code"))) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        List<AddressBean> items = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            AddressBean item = new AddressBean();
                            JSONObject regionObject = (JSONObject) jsonArray.get(i);
                            String itemId = regionObject.getString("region_id");
                            String name = regionObject.getString("region_name");
                            item.setProvinceID(itemId);
                            item.setProvince(name);
                            items.add(item);
                        }
                        provinceAdapter.addItems(items);
                        provinceAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void closeActivity() {

        this.finish();
    }

    /**
     * Sends the full choice to the caller with RESULT_OK; the province comes from the field set
     * when a province was tapped.
     */
    void returnAddressResult(String cityName, String countyName, String countyID) {

        Intent intent = new Intent();
        intent.putExtra("provinceName", provinceName);
        intent.putExtra("cityName", cityName);
        intent.putExtra("countyName", countyName);
        intent.putExtra("countyID", countyID);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            String cityName = data.getStringExtra("cityName");
            String countyName = data.getStringExtra("countyName");
            String countyID = data.getStringExtra("countyID");

            // An empty city name, or one of the two generic names checked here, is replaced by the
            // province name. For example, a returned city name of "县" becomes provinceName before
            // it is returned or saved.
            if (TextUtils.isEmpty(cityName) || cityName.equals("市辖区") || cityName.equals("县")) {
                cityName = provinceName;
            }

            // In location mode no result is set, so the caller gets the default cancelled result;
            // the choice goes to LocationHelper instead.
            if (!isLocationMode) {
                returnAddressResult(cityName, countyName, countyID);
            } else {
                Map<String, String> stringMap = new HashMap<>();
                stringMap.put("province", provinceName);
                stringMap.put("city", cityName);
                MobclickAgent.onEvent(context, "click_address_complete", stringMap);
                LocationHelper locationHelper = LocationHelper.getInstance();
                locationHelper.saveLocationInfo(provinceName, cityName, countyName, countyID);
                finish();
            }

        }

    }
}
