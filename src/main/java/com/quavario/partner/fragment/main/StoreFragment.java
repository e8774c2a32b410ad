/*
 * Shows the store screen as a channel tab view filled from the first module of a signed channel
 * request. initViews shows the tips view, hides the content, starts loadChannels and wires the
 * retry tap. loadChannels parses the response with Gson and passes it to showChannels, which
 * either reveals the content with the channel view added or shows a failure tip. Tapping the tips
 * view repeats the request.
 */
package com.quavario.partner.fragment.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zhy.http.okhttp.callback.StringCallback;
import com.google.gson.Gson;
import com.quavario.partner.R;
import com.quavario.partner.activity.store.widget.MallTabsView;
import com.quavario.partner.app.Logger;
import com.quavario.partner.base.BaseFragment;
import com.quavario.partner.data.ModuleListResp;
import com.quavario.partner.http.ApiClient;
import com.quavario.partner.http.request.SignedRequestParams;
import com.quavario.partner.view.LoadTipsView;

import okhttp3.Call;

public class StoreFragment extends BaseFragment {

    private LinearLayout contentLayout;
    private LoadTipsView loadTipsView;
    /**
     * Created once in initViews and added to contentLayout on each successful showChannels.
     */
    private MallTabsView channelView;

    private void initViews(View view) {
        contentLayout = (LinearLayout) view.findViewById(R.id.root_store);
        loadTipsView = (LoadTipsView) view.findViewById(R.id.load_tips_store);

        channelView = new MallTabsView(getActivity());

        // The content stays hidden until showChannels accepts a response.
        loadTipsView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);

        loadChannels();


        initListeners();
    }


    private void showChannels(ModuleListResp resp) {
        // Requires at least one module with a non-null item list and uses only the first module's
        // items. A response whose data is empty, or whose first module lacks items, gets the
        // failure tip.
        if (resp != null && resp.data != null && resp.data.size() > 0 && resp.data.get(0).item != null) {
            loadTipsView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);

            channelView.setModules(resp.data.get(0).item);
            contentLayout.addView(channelView);
        } else {
            loadTipsView.showTips("获取数据失败，请稍后重试！", 2);
        }
    }

    private void initListeners() {
        loadTipsView.setLoadTipsOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadChannels();
            }
        });
    }

    /* 数据加载 */
    private void loadChannels() {
        loadTipsView.setLoadTipsIV(0);

        SignedRequestParams params = new SignedRequestParams("https://adop.app.example/homepage/v1/page/channel");
        params.addParam("type",101);
        params.setSecret("credit.app.example");

        ApiClient.postForm(params.buildUrl(), new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                Logger.logDebug("FragmentStore", "onSuccess . id = " + id + " , response = " + response);

                // A non-zero id or an empty body calls nothing, so the tips view keeps the state
                // that setLoadTipsIV(0) gave it.
                if (id == 0 && !TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    ModuleListResp resp = null;
                    try {
                        // A parse exception becomes null, which showChannels turns into the
                        // failure tip.
                        resp = gson.fromJson(response, ModuleListResp.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        resp = null;
                    }

                    showChannels(resp);
                }
            }

            @Override
            public void onError(Call call, Exception exception, int statusCode) {
                Logger.logDebug("FragmentStore", " exception :" + exception.getMessage());
                // Network errors show a different tip from bad data, and the retry listener set in
                // initListeners stays in place for either.
                loadTipsView.showTips("网络出错了，请检查网络！", 1);
            }
        });
    }
    /* 数据加载end */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store, container, false);
        initViews(view);
        return view;
    }
}
