/*
 * Shows a paged list of reviews for one service, taken from the launching intent's extras, and
 * puts the review count in the screen title. onCreate reads the extras, builds the title, wires
 * the views and starts the first load. loadComments posts a signed form request. Its callback
 * parses the JSON into commentResp and hands it to applyResponse, which updates hasMore, fills the
 * adapter and rebuilds the title. The pull listener sets the refreshing and loadingMore flags
 * before a load, and the callback reads them to decide on toasts and on whether new rows replace
 * or extend the list.
 */
package com.quavario.partner.activity.commentlist;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;
import com.liaoinstan.springview.a.c;
import com.liaoinstan.springview.a.d;
import com.liaoinstan.springview.widget.SpringView;
import com.quavario.partner.R;
import com.quavario.partner.activity.commentlist.widget.CommentListAdapter;
import com.quavario.partner.base2.BaseTitleActivity;
import com.quavario.partner.app.Logger;
import com.quavario.partner.data.ServiceCommentListResp;
import com.quavario.partner.http.ApiClient;
import com.quavario.partner.http.request.SignedRequestParams;
import com.quavario.partner.utils.common.ToastUtil;
import com.quavario.partner.view.LoadTipsView;

import okhttp3.Call;

public class CommentListActivity extends BaseTitleActivity {

    private ListView commentListView;
    private LoadTipsView loadTips;
    private SpringView springView;
    private CommentListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);
        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                // A missing service_id falls back to 1. The string extras stay null when absent,
                // and a null s_type later selects the "zjservice" source.
                serviceId = bundle.getInt("service_id", 1);
                sourceType = bundle.getString("s_type");
                pCategory = bundle.getString("p_category");
                sTypePCategory = bundle.getString("s_type_p_category");
                Logger.logDebug("CommentListActivity", "onCrete,id:" + serviceId);
            }
        }
        applyTitleStyle();
        // initActionBar runs before any response exists, so commentResp is null and the title
        // first shows a count of 0.
        initActionBar();
        initViews();
        setListeners();

    }

    private int serviceId;
    private String sourceType;
    private String pCategory;
    private String sTypePCategory;
    /**
     * Assigned only here, so pull-to-refresh and the retry tip always ask for page 0. Load-more
     * works out its own page from the adapter size instead.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    /**
     * True while a load started by a pull gesture is in flight. The response callbacks clear it
     * and use it to decide whether to show a toast.
     */
    private boolean refreshing = false;
    /**
     * Makes applyResponse append rather than replace. It is cleared once used, and the retry tip
     * also clears it.
     */
    private boolean loadingMore = false;
    private ServiceCommentListResp commentResp;
    /**
     * Starts true so the first load-more is allowed. applyResponse then sets it from has_more,
     * where only the value 1 counts as more.
     */
    private boolean hasMore = true;

    private void setPageIndex(int pageIndex) {
    }

    private void initActionBar() {
        String total = "0";
        // A missing response or a count of 0 or less shows 0.
        if (null != commentResp && commentResp.total_num > 0) {
            total = "" + commentResp.total_num;
        }
        setTitle(buildTitleSpan("评价(" + total + ")"));
    }

    /**
     * The first two characters are drawn at 72 px and the rest at 42 px, so comment needs at least
     * two characters. For "评价(12)", of length 6, indexes 0 to 2 get 72 and indexes 2 to 6 get 42.
     */
    private CharSequence buildTitleSpan(String comment) {
        Spannable span = new SpannableString(comment);
        span.setSpan(new AbsoluteSizeSpan(72), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(42), 2, comment.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }


    private void initViews() {
        commentListView = (ListView) findViewById(R.id.lv_comment);
        loadTips = (LoadTipsView) findViewById(R.id.load_tips_comment);
        springView = (SpringView) findViewById(R.id.pull_refresh_comment);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new d(this));
        springView.setFooter(new c(this));
        adapter = new CommentListAdapter(this);
        commentListView.setAdapter(adapter);
        // The list stays hidden behind the tip until a parsed response calls showList.
        showInitialLoading();
        loadComments(pageIndex, pageSize);
    }

    private void setListeners() {
        springView.setListener(new SpringView.b() {
            @Override
            public void a() {
                refreshing = true;
                loadingMore = false;
                loadComments(pageIndex, pageSize);
            }

            @Override
            public void b() {
                // When the last response reported no further pages, no request is sent and only a
                // toast is shown.
                if (!hasMore){
                    springView.a();
                    ToastUtil.showShort("没有更多内容！");
                }else{
                    refreshing = true;
                    loadingMore = true;
                    // Integer division turns the rows already shown into the next zero-based page.
                    // For example, 20 rows with a page size of 10 ask for page 2, and 25 rows also
                    // give page 2.
                    int nextPageIndex = adapter.getCount() / pageSize;
                    setPageIndex(nextPageIndex);
                    loadComments(nextPageIndex, pageSize);
                }

            }
        });
        loadTips.setLoadTipsOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry always reloads page 0 as a replacement, so a pending append is cancelled.
                // The refreshing flag is left as it was.
                loadingMore = false;
                loadComments(pageIndex, pageSize);
            }
        });
    }

    private void showInitialLoading() {
        showLoadTips();
    }

    private void showLoadTips() {
        loadTips.setVisibility(View.VISIBLE);
        springView.setVisibility(View.GONE);
    }

    private void showList() {
        loadTips.setVisibility(View.GONE);
        springView.setVisibility(View.VISIBLE);
    }

    private void applyResponse() {
        if (null != commentResp) {
            hasMore = (commentResp.has_more == 1);
        }
        if (null != commentResp && null != commentResp.data) {
            if (loadingMore) {
                loadingMore = false;
                adapter.appendItems(commentResp.data);
            } else {
                adapter.replaceItems(commentResp.data);
            }
            initActionBar();
        }
    }

    public void loadComments(int pageIndex, int pageSize) {

        loadTips.setLoadTipsIV(0);

        SignedRequestParams params = new SignedRequestParams("https://order.shop.example/comment/v1/list");
        params.addParam("page_index", pageIndex);
        params.addParam("page_size", pageSize);
        // "101" selects "zjmall". Any other s_type, including null, selects "zjservice".
        String source = "101".equals(sourceType) ? "zjmall" : "zjservice";
        params.addParam("source", source);
        params.addParam("service_id", serviceId);

        ApiClient.postForm(params.buildUrl(), new StringCallback(){

            @Override
            public void onError(Call call, Exception e, int id) {
                // Only a load started by a pull gesture gets a toast, but the tip message is set
                // in every case.
                if (refreshing){
                    refreshing = false;
                    springView.a();
                    ToastUtil.showShort(CommentListActivity.this,"网络不给力，请检查网络!");
                }
                Logger.logDebug("CommentListActivity", "onFailure,id:" + id);
                loadTips.showTips("网络不给力，请检查网络!", 2);
            }

            @Override
            public void onResponse(String response, int id) {
                // Captured before the flag is cleared, so the data-error branch below can still
                // tell whether a toast is due.
                boolean wasRefreshing = refreshing;
                if (refreshing) {
                    refreshing = false;
                   springView.a();
                }
                Logger.logDebug("CommentListActivity", "queryData,.onSuccess,id: " + id + ",response:" + response);
                // Only callback id 0 with a non-empty body is parsed. Any other case, or JSON that
                // parses to null, falls through to the error tip.
                if (id == 0 && !TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    commentResp = gson.fromJson(response, ServiceCommentListResp.class);
                    if (null != commentResp) {
                        // showList runs before applyResponse, so the list becomes visible even
                        // when the response carries no data array. In that case the title and rows
                        // are left unchanged.
                        showList();
                        applyResponse();
                        return;
                    }
                }
                loadTips.showTips("亲，数据出错了！", 1);
                if (wasRefreshing){
                    ToastUtil.showShort(CommentListActivity.this,"亲，数据出错了！");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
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
