/*
 * Second step of the region picker: lists the cities of the province named by the "provinceID"
 * extra, fetched via ProvinceListActivity.buildRegionRequest at level 2. Tapping a city opens
 * CountyListActivity. When that screen returns RESULT_OK with data, this one passes the county
 * name and id, together with the city name it remembered, back to its caller and finishes.
 */
package com.quavario.partner.activity.address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zhy.http.okhttp.callback.StringCallback;
import com.quavario.partner.R;
import com.quavario.partner.activity.address.adapter.CityAdapter;
import com.quavario.partner.app.Logger;
import com.quavario.partner.base2.BaseTitleActivity;
import com.quavario.partner.data.AddressBean;
import com.quavario.partner.http.ApiClient;
import com.quavario.partner.http.request.SignedRequestParams;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class CityListActivity extends BaseTitleActivity {

    /**
     * Saved when a city is tapped, because the county screen's result carries only county fields.
     */
    private String selectedCityName;
    private String provinceId;
    private ListView cityListView;
    private CityAdapter cityAdapter;
    private Context context;

    private boolean isLocationMode = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = CityListActivity.this;
        setContentView(R.layout.activity_address_select_list);
        applyTitleStyle();

        // Must hold a decimal integer string, since loadCities passes it to Integer.parseInt,
        // which throws on anything else.
        provinceId = getIntent().getStringExtra("provinceID");

        setTitle(getIntent().getStringExtra("provinceName"));
        applyStatusBarPadding();

        isLocationMode = getIntent().getBooleanExtra("KEY_LOCATION", false);
        initListView();
        loadCities();
    }

    private void initListView() {

        cityListView = (ListView) findViewById(R.id.list_view);

        cityListView.setDivider(null);
        cityListView.setCacheColorHint(0);
        cityListView.setFadingEdgeLength(0);
        cityListView.setSelector(android.R.color.transparent);
        cityListView.setVerticalScrollBarEnabled(false);

        cityAdapter = new CityAdapter(CityListActivity.this);
        cityListView.setAdapter(cityAdapter);
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Only the city id and name are filled in these items, by loadCities.
                AddressBean item = (AddressBean) parent.getItemAtPosition(position);

                selectedCityName = item.getCity();
                Intent intent = new Intent(context, CountyListActivity.class);
                intent.putExtra("cityID", item.getCityID());
                intent.putExtra("cityName", selectedCityName);
                // The request code is not checked in onActivityResult; any RESULT_OK result that
                // has data is forwarded.
                startActivityForResult(intent, 2);
            }
        });
    }

    private void loadCities() {
        int regionId = Integer.parseInt(provinceId);
        SignedRequestParams paramsUtil = ProvinceListActivity.buildRegionRequest(2, regionId);
        ApiClient.postForm(paramsUtil.buildUrl(), new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed request only logs, so the list stays empty and this screen offers no
                // retry.
                Logger.logDebug(tag, "onError: " + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                Logger.logDebug(tag, "onResponse: " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    // getString also returns a numeric code as text, so a code of 0 sent as a
                    // number or as a string both match "0".
                    if ("0".equals(object.getString("code"))) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        List<AddressBean> items = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            AddressBean item = new AddressBean();
                            JSONObject cityObject = (JSONObject) jsonArray.get(i);
                            String itemId = cityObject.getString("region_id");
                            String name = cityObject.getString("region_name");
                            item.setCityID(itemId);
                            item.setCity(name);
                            items.add(item);
                        }
                        cityAdapter.addItems(items);
                        cityAdapter.notifyDataSetChanged();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled county screen returns without RESULT_OK, so the user stays on this list and
        // can pick another city.
        if (resultCode == RESULT_OK && data != null) {
            String countyName = data.getStringExtra("countyName");
            String countyID = data.getStringExtra("countyID");
            returnCountyResult(countyName, countyID);

        }

    }

    private void returnCountyResult(String countyName, String countyID) {
        Intent intent = new Intent();
        intent.putExtra("cityName", selectedCityName);
        intent.putExtra("countyName", countyName);
        intent.putExtra("countyID", countyID);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }
}
