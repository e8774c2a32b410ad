/*
 * Loads one service's price detail by service id and type and draws it as a vertical list of
 * images, texts and size entries. loadData hides the content behind the load tips and posts a
 * signed request. On a good answer, showPriceDetail swaps the tips for the filled container. Any
 * failure leaves the tips showing an error, and tapping them runs loadData again.
 */
package com.quavario.partner.activity.pricelist;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;
import com.quavario.partner.R;
import com.quavario.partner.activity.detail.widget.DetailImageView;
import com.quavario.partner.activity.detail.widget.DetailTextView;
import com.quavario.partner.app.Logger;
import com.quavario.partner.base2.BaseTitleActivity;
import com.quavario.partner.data.DetailImageTextItem;
import com.quavario.partner.data.PriceDetailResp;
import com.quavario.partner.http.ApiClient;
import com.quavario.partner.http.request.SignedRequestParams;
import com.quavario.partner.view.LoadTipsView;

import java.util.List;

import okhttp3.Call;

/**
 * 价格详情: the price details (images, texts and size tables) of one service, opened from the
 * detail page's "more prices" row with "service_id" and "service_type".
 */
public class PriceListActivity extends BaseTitleActivity {

    private static final String TAG = "PriceListActivity";

    private int serviceId;
    private int serviceType;

    private LoadTipsView loadTips;
    private View contentView;
    private LinearLayout priceContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_list);
        // Missing extras default to 0 and are still sent.
        serviceId = getIntent().getIntExtra("service_id", 0);
        serviceType = getIntent().getIntExtra("service_type", 0);
        setTitle("价格详情");
        applyTitleStyle();

        loadTips = (LoadTipsView) findViewById(R.id.load_tips_price_list);
        contentView = findViewById(R.id.sv_price_list);
        priceContainer = (LinearLayout) findViewById(R.id.ll_price_list);
        loadTips.setLoadTipsOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        loadData();
    }

    private void loadData() {
        // Each attempt, including a retry from the tips, hides any earlier content until the new
        // answer arrives.
        loadTips.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        loadTips.setLoadTipsIV(0);
        SignedRequestParams params = new SignedRequestParams("https://service.app.example/v1/page/price-detail");
        params.addParam("service_id", serviceId);
        params.addParam("service_type", serviceType);
        ApiClient.postForm(params.buildUrl(), new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Logger.logDebug(TAG, "onError: " + e);
                // Transport errors use tips state 2 and bad data state 1, so the two failures show
                // different tips.
                loadTips.showTips("网络不给力，请检查网络", 2);
            }

            @Override
            public void onResponse(String response, int id) {
                Logger.logDebug(TAG, "onResponse: " + response);
                PriceDetailResp resp = null;
                // Parsing happens only when the callback id is 0 and the body is non-empty;
                // anything else, or a Gson exception, leaves resp null.
                if (id == 0 && !TextUtils.isEmpty(response)) {
                    try {
                        resp = new Gson().fromJson(response, PriceDetailResp.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A null result, a non-zero code or a missing price_detail all show the same
                // data-error tip and keep the content hidden.
                if (resp == null || resp.code != 0 || resp.price_detail == null) {
                    loadTips.showTips("亲，数据出错了！", 1);
                    return;
                }
                showPriceDetail(resp.price_detail);
            }
        });
    }

    /**
     * Type 1 is an image and type 2 a text, drawn as on the detail page; type 3 is a size table,
     * shown as its text.
     */
    private void showPriceDetail(List<DetailImageTextItem> items) {
        loadTips.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        // Cleared first so a second successful load replaces the rows instead of adding to them.
        priceContainer.removeAllViews();
        // Items are drawn in the server's order; a type other than 1, 2 or 3 is skipped without a
        // view.
        for (DetailImageTextItem item : items) {
            if (item.type == 1) {
                DetailImageView img = new DetailImageView(this);
                img.setData(item);
                priceContainer.addView(img);
            } else if (item.type == 2) {
                DetailTextView text = new DetailTextView(this);
                text.setData(item);
                priceContainer.addView(text);
            } else if (item.type == 3) {
                // Inflated with the container as parent but not attached, so the layout's params
                // apply before addView.
                TextView size = (TextView) getLayoutInflater().inflate(R.layout.item_price_list_size, priceContainer, false);
                size.setText(item.size);
                priceContainer.addView(size);
            }
        }
    }
}
