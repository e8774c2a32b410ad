/*
 * Shows a paged list of mall services for one title id in a ListView inside a SpringView, loading
 * each page from a service-list endpoint. loadData posts the page index, title id, a fixed service
 * type, a page size of 10 and, when user info exists, the region code; the Gson-parsed response
 * passes through onDataReceived, which records whether more pages exist, lets refreshList replace
 * or append adapter items, and notifies the optional loaded listener. pageIndex and titleId are
 * static, so every instance shares and overwrites them. refreshList does nothing until
 * onCreateView has found the views, and the SpringView callbacks, the tips view and the item
 * clicks all reload or navigate through the same fields.
 */
package com.quavario.partner.activity.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.liaoinstan.springview.a.c;
import com.liaoinstan.springview.a.d;
import com.liaoinstan.springview.widget.SpringView;
import com.quavario.partner.R;
import com.quavario.partner.activity.detail.DetailActivity;
import com.quavario.partner.activity.store.widget.MallListAdapter;
import com.quavario.partner.app.Logger;
import com.quavario.partner.data.MallListBean;
import com.quavario.partner.http.ApiClient;
import com.quavario.partner.http.bean.user.UserInfo;
import com.quavario.partner.http.bean.user.UserInfoCenter;
import com.quavario.partner.http.request.SignedRequestParams;
import com.quavario.partner.utils.common.ToastUtil;
import com.quavario.partner.utils.ui.UiUtils;
import com.quavario.partner.view.LoadTipsView;

public class MallListFragment extends Fragment {


    /**
     * Static and so shared by all instances of this fragment; loadData overwrites both on every
     * call.
     */
    public static int pageIndex = 0;
    public static int titleId;
    protected String logTag = "MallListFragment";
    private View rootView, loadingView;
    private SpringView springView;
    private ListView listView;
    private MallListAdapter adapter;
    /**
     * Starts true so the first request for a further page is allowed before any response has
     * arrived.
     */
    private boolean hasMore = true;
    private Handler handler = new Handler();
    private Context context;
    private LoadTipsView loadTipsView;
    private TextView emptyView;

    public interface OnLoadedListener {
        void onLoaded();
    }

    private OnLoadedListener loadedListener;

    /**
     * Strips dividers, selector highlight, fading edge and scrollbar, then attaches the adapter
     * created in onCreateView.
     */
    private void setupListView() {
        listView.setDivider(null);
        listView.setCacheColorHint(0);
        listView.setFadingEdgeLength(0);
        listView.setSelector(android.R.color.transparent);
        listView.setVerticalScrollBarEnabled(false);
        springView.setType(SpringView.Type.FOLLOW);
        listView.setAdapter(adapter);
    }


    private void onDataReceived(MallListBean response) {
        // Only has_more equal to 1 means more pages exist; 0 or any other value stops further page
        // requests.
        hasMore = response.has_more == 1 ? true : false;
        refreshList(response);
        if (loadedListener != null) {
            loadedListener.onLoaded();
        }
    }

    private void bindListeners() {
        // One callback resets to page 0 and reloads; the other asks for the next page only while
        // hasMore is true, and otherwise shows a toast and reloads nothing.
        springView.setListener(new SpringView.b() {
            @Override
            public void a() {
                pageIndex = 0;
                loadData(titleId, pageIndex);
                springView.a();
            }

            @Override
            public void b() {
                if (hasMore) {
                    // The index is increased before loading, so after pages 0 and 1 the next
                    // request asks for page 2.
                    pageIndex++;
                    loadData(titleId, pageIndex);
                    springView.a();
                } else {
                    ToastUtil.showShort("没有更多内容");
                    springView.a();
                }

            }
        });
        springView.setHeader(new d(context));
        springView.setFooter(new c(context));
        loadTipsView.setLoadTipsOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.logError(logTag, "click loadTips");
                // Retrying from the tips view always starts again from the first page.
                pageIndex = 0;
                loadData(titleId, pageIndex);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // An item with a non-empty routers value opens through UiUtils.openRouter; any
                // other item opens DetailActivity with service_id passed as a string, for example
                // 42 becomes "42".
                MallListBean.MallItem item = (MallListBean.MallItem) parent.getAdapter().getItem(position);
                if (item != null && !TextUtils.isEmpty(item.routers)) {
                    UiUtils.openRouter(context, item.routers);
                } else {
                    Intent intent = new Intent(context, DetailActivity.class);
                    intent.putExtra("service_id", "" + item.service_id);
                    context.startActivity(intent);
                }
            }
        });

    }

    private void refreshList(MallListBean mallList) {
        if (loadTipsView != null) {
            // Page 0 clears the adapter so a refresh replaces the list, while later pages append;
            // two pages of 10 items leave 20 rows.
            if (pageIndex == 0 && adapter != null)
                adapter.clearItems();
            if (mallList != null && mallList.data != null && mallList.data.size() >= 1) {
                loadTipsView.setVisibility(View.GONE);
                springView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                adapter.addItems(mallList.data);
                adapter.notifyDataSetChanged();

                springView.a();
            } else {
                Logger.logError(logTag, "data error");
                // An empty page shows the empty view only when the adapter holds no rows; after
                // earlier pages the existing rows stay visible.
                if (adapter.getCount() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    springView.setVisibility(View.GONE);
                    loadTipsView.setVisibility(View.GONE);
                }else {
                    springView.a();
                }
            }
        }
    }

    public void loadData(int titleId, final int pageIndex) {

        if (loadTipsView != null) {
            loadTipsView.setLoadTipsIV(0);

        }

        // This runs before the static titleId is overwritten below, so it compares against the
        // previous title; switching to a new title at page 0 hides the list, shows the tips view
        // and clears old rows.
        if (MallListFragment.titleId != titleId) {
            if (pageIndex == 0) {
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                    springView.setVisibility(View.GONE);
                    loadTipsView.setLoadTipsIV(0);
                    loadTipsView.setVisibility(View.VISIBLE);
                    adapter.clearItems();
                }
            }
        }


        // Assigns the static fields through this, so the new title and page apply to every
        // instance.
        this.titleId = titleId;
        this.pageIndex = pageIndex;
        SignedRequestParams params = new SignedRequestParams("https://service.app.backend.example/v1/service/list");
        params.addParam("page_index", pageIndex);
        params.addParam("title_id", titleId);
        params.addParam("service_type", 101);
        params.addParam("page_size", 10);
        UserInfo userInfo = UserInfoCenter.getInstance().getUserInfo();
        String regionCode = "";
        // region_code is added only when user info exists, and is an empty string when that user
        // has no region.
        if (userInfo != null) {
            regionCode = TextUtils.isEmpty(userInfo.getRegionCode()) ? "" : userInfo.getRegionCode();
            params.addParam("region_code", regionCode);
        }
        ApiClient.postForm(params.buildUrl(), new com.zhy.http.okhttp.callback.StringCallback() {
            @Override
            public void onResponse(String response, int id) {
                Logger.logDebug(MallListFragment.this.logTag, "queryData.onSuccess,id: " + id + ",response:" + response);
                // Only callbacks with id 0 and a non-empty body are processed; anything else is
                // dropped silently.
                if (id == 0 && !TextUtils.isEmpty(response)) {
                    MallListBean bean = null;
                    try {
                        // A Gson parse failure leaves bean null, which falls through to the
                        // data-error tips below.
                        bean = new Gson().fromJson(response, MallListBean.class);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        bean = null;
                    }
                    if (bean != null && bean.data != null) {
                        onDataReceived(bean);
                    } else {
                        loadTipsView.showTips("亲，数据出错了！", 1);
                    }
                }

            }

            @Override
            public void onError(okhttp3.Call call, Exception e, int id) {
                Logger.logDebug(MallListFragment.this.logTag, "onFailure,id:" + id);
                e.printStackTrace();
                springView.a();
                // The toast appears only when the tips view is not already visible; the tips text
                // is shown in either case.
                if (loadTipsView.getVisibility() != View.VISIBLE) {
                    ToastUtil.showShort("网络异常，请检查网络！");
                }
                loadTipsView.showTips("网络有问题，请检查网络！", 1);

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container no view is created, so refreshList and the guarded parts of loadData
        // skip all view updates.
        if (container == null) {
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_mall_list, container, false);
        context = rootView.getContext();
        adapter = new MallListAdapter(context);
        emptyView = (TextView) rootView.findViewById(R.id.tv_no_data);
        loadingView = rootView.findViewById(R.id.loadding_mask);
        springView = (SpringView) rootView.findViewById(R.id.spring_skyorth_mall);
        listView = (ListView) rootView.findViewById(R.id.lv_skyworth_mall);
        loadTipsView = (LoadTipsView) rootView.findViewById(R.id.load_tips_mall_view);
        // Both calls need the views found above, so they must stay after the findViewById lookups.
        bindListeners();
        setupListView();
        return rootView;
    }


}
