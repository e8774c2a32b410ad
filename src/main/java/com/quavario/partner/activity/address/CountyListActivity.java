/*
 * Last step of the region picker: lists the counties of the city named by the "cityID" extra,
 * fetched via ProvinceListActivity.buildRegionRequest at level 3. Tapping a county returns its
 * name and id to the caller with RESULT_OK and finishes this screen.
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
import com.quavario.partner.activity.address.adapter.CountyAdapter;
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

public class CountyListActivity extends BaseTitleActivity {

    private String cityId;
    private ListView countyListView;
    private CountyAdapter countyAdapter;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = CountyListActivity.this;
        setContentView(R.layout.activity_address_select_list);
        applyTitleStyle();

        // Parsed with Integer.parseInt in loadCounties, so it must be a decimal integer string.
        cityId = getIntent().getStringExtra("cityID");

        setTitle(getIntent().getStringExtra("cityName"));
        applyStatusBarPadding();

        initListView();
        loadCounties();
    }

    private void initListView() {
        countyAdapter = new CountyAdapter(CountyListActivity.this);
        countyListView = (ListView) findViewById(R.id.list_view);

        countyListView.setDivider(null);
        countyListView.setCacheColorHint(0);
        countyListView.setFadingEdgeLength(0);
        countyListView.setSelector(android.R.color.transparent);
        countyListView.setVerticalScrollBarEnabled(false);

        countyListView.setAdapter(countyAdapter);
        countyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Items carry only county id and name, as set by loadCounties; the result uses
                // just those two.
                AddressBean item = (AddressBean) parent.getItemAtPosition(position);
                String countyName = item.getCounty();
                String countyID = item.getCountyID();
                Intent intent = new Intent();
                intent.putExtra("countyName", countyName);
                intent.putExtra("countyID", countyID);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void loadCounties() {

        int cityID = Integer.parseInt(cityId);
        // Level 3 selects the county path and sends the city id as the regionid parameter.
        SignedRequestParams paramsUtil = ProvinceListActivity.buildRegionRequest(3, cityID);
        ApiClient.postForm(paramsUtil.buildUrl(), new StringCallback() {

            @Override
            public void onError(Call call, Exception e, int id) {
                // Errors are only logged; the list stays empty.
                Logger.logDebug(tag, "onError: " + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {

                Logger.logDebug(tag, "onResponse: " + response);
                try {
                    JSONObject object = new JSONObject(response);
                    // The code may arrive as a number or a string, since getString returns either
                    // one as text.
                    if ("0".equals(object.getString("code"))) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        List<AddressBean> items = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            AddressBean item = new AddressBean();
                            JSONObject regionObject = (JSONObject) jsonArray.get(i);
                            String itemId = regionObject.getString("region_id");
                            String name = regionObject.getString("region_name");
                            item.setCountyID(itemId);
                            item.setCounty(name);
                            items.add(item);
                        }
                        countyAdapter.addItems(items);
                        countyAdapter.notifyDataSetChanged();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
