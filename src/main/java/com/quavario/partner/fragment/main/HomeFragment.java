/*
 * Shows the home screen as a list of modules fetched from a signed POST request and rebuilt after
 * each successful load. onCreateView inflates the layout and calls initViews, which wires the
 * retry tap and the pull listener, starts loadData, and shows the tips view while hiding the
 * spring container. loadData parses the response with Gson. A code of 0 swaps the tips view for
 * the content and hands the response to updateViews, while any other outcome shows a tip. The tips
 * tap and the pull listener both lead back to loadData.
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
import com.liaoinstan.springview.widget.SpringView;
import com.quavario.partner.R;
import com.quavario.partner.activity.module.ModuleListUiHelper;
import com.quavario.partner.app.Logger;
import com.quavario.partner.base.BaseFragment;
import com.quavario.partner.data.ModuleListResp;
import com.quavario.partner.http.ApiClient;
import com.quavario.partner.http.request.SignedRequestParams;
import com.quavario.partner.view.LoadTipsView;

import okhttp3.Call;

public class HomeFragment extends BaseFragment {

    private static String TAG = "FragmentHome";

    private SpringView springView;
    private LinearLayout rootLayout;
    private LoadTipsView loadTipsView;

    private boolean viewCreated = false;
    private boolean refreshing = false;

    /**
     * Last response whose code was 0, stored just before updateViews renders it.
     */
    private ModuleListResp moduleList;
    /**
     * Replaced by a new ModuleListUiHelper, bound to rootLayout, on every successful render.
     */
    private ModuleListUiHelper moduleAdapter;

    private void initViews(View view) {
        springView = (SpringView) view.findViewById(R.id.spring_home);
        //add header
        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new com.liaoinstan.springview.a.d(getActivity()));

        rootLayout = (LinearLayout) view.findViewById(R.id.ll_root_home_fragment);
        loadTipsView = (LoadTipsView)view.findViewById(R.id.load_tips_home);

        // Must run after the three views are found, because both listeners dereference
        // loadTipsView and springView.
        initListeners();

        loadData();

        // Starts with the content hidden and the tips view shown; a code-0 response later reverses
        // both.
        springView.setVisibility(View.GONE);
        loadTipsView.setVisibility(View.VISIBLE);
    }


    private void updateViews(ModuleListResp module) {
        Logger.logDebug(TAG,"updateViews before,resp:" + module);

        // Renders only when the parsed data is present and the fragment is still attached, since
        // the helper needs the activity; otherwise the current views are left as they are.
        if(null != module && null != module.data && null != getActivity()) {
            loadTipsView.setVisibility(View.GONE);

            // Clearing first keeps repeated refreshes from stacking a second copy of the modules
            // under the first.
            rootLayout.removeAllViews();
            moduleAdapter = new ModuleListUiHelper(getActivity(),rootLayout);
            moduleAdapter.updateView(module);
        }

        Logger.logDebug(TAG,"updateViews after");
    }

    private void initListeners() {
        loadTipsView.setLoadTipsOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logDebug(TAG,"load tips view clicked");
                loadTipsView.setLoadTipsIV(0);
                loadData();
            }
        });

        // The overridden a() marks the load as a refresh and reloads; b() is left empty.
        springView.setListener(new SpringView.b() {
            @Override
            public void a() {
                refreshing = true;
                loadData();
            }

            @Override
            public void b() {

            }
        });
    }

    /*数据加载*/
    private void loadData() {
        loadTipsView.setLoadTipsIV(0);

        SignedRequestParams params = new SignedRequestParams("https://adop.app.example/homepage/v1/get/data");
        params.setSecret("credit.app.example");
        params.addParam("source",701);

        ApiClient.postForm(params.buildUrl(), new StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                Logger.logDebug(TAG, "onSuccess. response = " + response + " , id = " + id);

                // A non-zero id or an empty body skips both branches, so neither the content nor
                // the tips view changes, though springView.a() still runs below.
                if (id == 0 && !TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    ModuleListResp module = null;
                    // Malformed JSON is caught and treated as a null result, which falls into the
                    // same tip as a bad code.
                    try {
                        module = gson.fromJson(response, ModuleListResp.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        module = null;
                    }

                    // Only code 0 counts as success; a parsed body with any other code shows the
                    // same tip as unparsable JSON.
                    if (module != null && module.code == 0) {
                        loadTipsView.setVisibility(View.GONE);
                        springView.setVisibility(View.VISIBLE);

                        moduleList = module;
                        updateViews(module);

                    } else {
                        loadTipsView.showTips("服务器没给我数据嘞！", 2);
                        loadTipsView.setVisibility(View.VISIBLE);
                    }
                }
                springView.a();
            }

            @Override
            public void onError(Call call, Exception exception, int statusCode) {
                Logger.logDebug(TAG,"onFailure,statusCode:" + statusCode);
                springView.a();
                // The status code is embedded in the tip text, so for example a status of 500
                // appears between the parentheses.
                loadTipsView.showTips("网络有问题（" + statusCode + ")", 1);
                loadTipsView.setVisibility(View.VISIBLE);
            }
        });
    }
    /*数据加载end*/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.logDebug(TAG,"onCreateView");
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initViews(view);
        viewCreated = true;
        return view;
    }
}
