/*
 * Shows a service's detail page. onCreate reads the service id, and initViews finds the views,
 * hides the content and starts loadData, which posts a signed request and parses the reply into
 * DetailResp with Gson. On a usable reply, showContent reveals the page and bindDetail fills the
 * banner, title, comment summary, description modules and price view, and creates the service
 * selection dialog. The submit button requires login and identification before that dialog opens,
 * and scrolling fades the top bar in over the banner's height. detailResp and serviceSelectDialog
 * stay null until a load succeeds, so the handlers check them before use.
 */
package com.quavario.partner.activity.detail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;
import com.quavario.partner.R;
import com.quavario.partner.activity.commentlist.CommentListActivity;
import com.quavario.partner.activity.detail.widget.CommentView;
import com.quavario.partner.activity.detail.widget.DetailBanner;
import com.quavario.partner.activity.detail.widget.DetailImageView;
import com.quavario.partner.activity.detail.widget.DetailTextView;
import com.quavario.partner.activity.detail.widget.FlowLayout;
import com.quavario.partner.activity.detail.widget.GoodsSelectDialog;
import com.quavario.partner.activity.detail.widget.GradationScrollView;
import com.quavario.partner.activity.detail.widget.MiaoshaItemView;
import com.quavario.partner.activity.detail.widget.NetCueDialog;
import com.quavario.partner.activity.detail.widget.PriceTableView;
import com.quavario.partner.activity.detail.widget.ScrollViewContainer;
import com.quavario.partner.activity.detail.widget.ShareDialog;
import com.quavario.partner.activity.detail.widget.SinglePriceView;
import com.quavario.partner.activity.login.LoginActivity;
import com.quavario.partner.activity.pricelist.PriceListActivity;
import com.quavario.partner.app.Logger;
import com.quavario.partner.base2.SwipeBackActivity;
import com.quavario.partner.data.DetailImageTextItem;
import com.quavario.partner.data.DetailResp;
import com.quavario.partner.http.ApiClient;
import com.quavario.partner.http.bean.user.UserInfo;
import com.quavario.partner.http.bean.user.UserInfoCenter;
import com.quavario.partner.http.request.IdentificationManager;
import com.quavario.partner.http.request.SignedRequestParams;
import com.quavario.partner.utils.common.ToastUtil;
import com.quavario.partner.utils.ui.DensityUtils;
import com.quavario.partner.utils.ui.StatusBarUtils;
import com.quavario.partner.utils.ui.UiUtils;
import com.quavario.partner.view.LoadTipsView;
import com.quavario.partner.view.NoScrollListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class DetailActivity extends SwipeBackActivity implements GradationScrollView.ScrollListener {

    private static final String TAG = "DetailActivity";

    /**
     * Request codes passed to startActivityForResult or to the identification check, and matched
     * again in onActivityResult.
     */
    private static final int REQUEST_CODE_LOGIN = 0;
    private static final int REQUEST_CODE_SERVICE_DIALOG = 11;
    private static final int REQUEST_CODE_COMMENT = 2;

    /**
     * Defaults to 1 and is replaced by the numeric "service_id" extra. It is sent with the detail
     * request and passed to the price, comment, price-list and flash-sale views.
     */
    private int serviceId = 1;

    private RelativeLayout topBar;
    private ImageView backButton;
    private ImageView shareButton;

    private ScrollViewContainer scrollContainer;

    private NetCueDialog netCueDialog;

    private GradationScrollView upperScrollView;
    private LinearLayout upperContainer;
    private View placeholderView;
    private DetailBanner banner;
    private FrameLayout priceContainer;
    private MiaoshaItemView miaoshaView;
    private TextView titleView;
    private LinearLayout priceMoreLayout;
    private TextView introductionView;
    private RelativeLayout commentHeader;
    private TextView commentCountView;
    private TextView goodPercentView;
    private TextView commentMoreView;
    private FlowLayout hotCommentTags;
    private CommentView firstCommentView;

    private LinearLayout descContainer;
    private NoScrollListView descImageList;

    private Button submitButton;
    /**
     * Set by bindDetail, and read by the price-list click handler to add the service type.
     */
    DetailResp.DetailData detailData;
    private LoadTipsView loadTipsView;

    private RelativeLayout bottomBar;

    private DetailResp detailResp;

    private GoodsSelectDialog serviceSelectDialog;

    /**
     * Read from the banner in the first layout callback after showContent, and 0 before that.
     * onScrolled uses it as the scroll distance over which the top bar turns opaque.
     */
    private int bannerHeight;

    private void bindMiaosha(DetailResp.DetailData data) {
        // bind is only called for activity type 1; for any other type the flash-sale view is left
        // untouched.
        if (data != null && data.activity_type == 1) {
            // 有秒杀活动
            miaoshaView.bind(data, serviceId);
        }
    }

    private void bindDetail(DetailResp resp) {
        // A reply with a non-zero code is rejected here even though loadData has already called
        // showContent, so the page switches back to the error state.
        if (resp == null || resp.code != 0 || resp.data == null) {
            showLoadError();
            return;
        }
        DetailResp.DetailData data = resp.data;
        detailData = data;
        showBanner(data.poster_list);

        titleView.setText(data.title);

        commentCountView.setText("评价(" + data.comment_count + ")");
        // The raw value is divided by 100 before the percent sign is appended.
        goodPercentView.setText("好评率" + data.comment_good_percent / 100 + "%");
        bindHotComments(data.comment_top_list);

        firstCommentView.setData(data.comment_first_item);

        showDescModules(data.service_detail_list);
        priceContainer.removeAllViews();
        // Service type 2 reveals the link to the full price list; for any other type its
        // visibility is left as it was.
        if (data.s_type == 2) {
            priceMoreLayout.setVisibility(View.VISIBLE);
        }
        // A new dialog is created on each successful bind. The submit handler, the flash-sale
        // finish callback and onDestroy all use whichever instance is current.
        serviceSelectDialog = new GoodsSelectDialog(this);

        if (!TextUtils.isEmpty(data.introduction)) {
            introductionView.setText(data.introduction);
            introductionView.setVisibility(View.VISIBLE);
        }

        // priceContainer was cleared above, so a reload replaces the price view instead of
        // stacking a second one.
        addServiceView(data);
        bindMiaosha(data);
    }

    // 绑定最热评价标签
    private void bindHotComments(List<String> comments) {
        // Clearing first keeps a reload from duplicating tags.
        hotCommentTags.removeAllViews();
        int hPadding = (int) getResources().getDimension(R.dimen.detail_hot_comment_horizontal_padding);
        int vPadding = (int) getResources().getDimension(R.dimen.detail_hot_comment_vertical_padding);
        // px2sp is needed because TextView.setTextSize(float) reads its argument in sp, so the
        // converted value keeps the dimension's pixel size.
        float textSize = DensityUtils.px2sp(this, getResources().getDimension(R.dimen.text_size_s13));
        int tagPadding = (int) getResources().getDimension(R.dimen.DIMEN_32PX);
        int height = (int) getResources().getDimension(R.dimen.detail_hot_comment_height);
        // The vertical padding value also serves as both the vertical and the horizontal gap
        // between tags.
        hotCommentTags.setPadding(hPadding, vPadding, hPadding, -vPadding);
        hotCommentTags.setVerticalSpace(vPadding);
        hotCommentTags.setHorizontalSpace(vPadding);
        for (int i = 0; i < comments.size(); i++) {
            addCommentTag(comments, textSize, tagPadding, height, i);
        }
    }

    private void addCommentTag(List<String> comments, float textSize, int tagPadding, int height, int i) {
        String comment = comments.get(i);
        // Tags that are empty or only whitespace are skipped, so blank entries leave no empty
        // chips.
        if (!TextUtils.isEmpty(comment.trim())) {
            TextView text = new TextView(this);
            text.setText(comment);
            text.setHeight(height);
            text.setBackgroundResource(R.drawable.bg_comment_shape);
            text.setTextColor(getResources().getColor(R.color.black_666666));
            text.setPadding(tagPadding, 0, tagPadding, 0);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(textSize);

            hotCommentTags.addView(text);
        }
    }

    /**
     * Chooses the price widget by the number of second-level services. None or one gives a
     * SinglePriceView, and two or more give a PriceTableView; e.g. three services produce a table.
     */
    private void addServiceView(DetailResp.DetailData data) {
        // 判断是显示单个价格还是阶梯价格
        if (null == data.second_service || data.second_service.size() <= 1) {
            // 单个价格
            SinglePriceView priceView = new SinglePriceView(this);
            priceView.bindData(data, serviceId);
            priceContainer.addView(priceView);
            return;
        }

        PriceTableView priceView = new PriceTableView(this);
        priceView.bindData(data, serviceId);
        priceContainer.addView(priceView);
    }

    private void showBanner(List<String> urls) {
        // Returns without change if the banner view is absent or the reply had no poster list, so
        // any earlier images stay in place.
        if (null == banner || null == urls) {
            return;
        }
        banner.setImages(urls);
    }

    private void showDescModules(List<DetailImageTextItem> features) {
        // Cleared first so that reloading does not append a second set of modules; a null list
        // leaves the container empty.
        descContainer.removeAllViews();
        if (null == features) {
            return;
        }
        for (int i = 0; i < features.size(); i++) {
            DetailImageTextItem feature = features.get(i);
            Logger.logDebug(TAG, "updateDetailDescModules,type:" + feature.type);
            // One divider is inserted before the first module, and only when the list has at least
            // one entry.
            if (i == 0) {
                View divide = LayoutInflater.from(this).inflate(R.layout.view_divide, null);
                descContainer.addView(divide);
            }
            // Type 1 becomes an image block and type 2 a text block; other types are only logged.
            // Only an image at the last index is marked as last, so a final text module gets no
            // marker.
            if (feature.type == 1) {
                DetailImageView img = new DetailImageView(this);
                img.setData(feature);
                if (i == features.size() - 1) {
                    img.markAsLast();
                }
                descContainer.addView(img);
            } else if (feature.type == 2) {
                DetailTextView text = new DetailTextView(this);
                text.setData(feature);
                descContainer.addView(text);
            }
        }
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailActivity.this.finish();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs loaded data. Before the first successful load, a short toast is
                // shown instead.
                if (detailResp != null) {
                    ShareDialog shareDialog = new ShareDialog(DetailActivity.this);
                    shareDialog.setDetailData(detailResp.data);
                    shareDialog.show();
                } else {
                    ToastUtil.showShort(DetailActivity.this, "数据未加载！");
                }
            }
        });
        priceMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service type extra is added only after a bind, so a tap before that opens
                // the price list with just the id.
                Intent intent = new Intent(DetailActivity.this, PriceListActivity.class);
                intent.putExtra("service_id", serviceId);
                if (detailData != null) {
                    intent.putExtra("service_type", detailData.s_type);
                }

                DetailActivity.this.startActivity(intent);
            }
        });
        commentHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DetailActivity.this, CommentListActivity.class);
                DetailResp.DetailData data = null;
                intent.putExtra("service_id", serviceId);
                if (detailResp != null && detailResp.data != null) {
                    data = detailResp.data;
                    intent.putExtra("s_type", "" + data.s_type);
                    intent.putExtra("p_category", data.p_category);
                    // The type and category are joined by string concatenation, e.g. type 2 with
                    // category "abc" gives "2abc". The same three values go into the analytics
                    // event below.
                    intent.putExtra("s_type_p_category", data.s_type + data.p_category);
                }
                // Navigation happens even without loaded data; only the extras and the analytics
                // event are skipped then.
                startActivity(intent);
                if (null != data) {
                    Map<String, String> hashMap = new HashMap<>();
                    hashMap.put("s_type", "" + data.s_type);
                    hashMap.put("p_category", data.p_category);
                    hashMap.put("s_type_p_category", data.s_type + data.p_category);
                    MobclickAgent.onEvent(DetailActivity.this, "click_detail_comment_detail", hashMap);
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查登陆和平台认证
                boolean isLogin = checkLogin();
                // When the user is not logged in, checkLogin has already opened the login screen
                // and the identification check is skipped.
                if (isLogin) {
                    // The identification check reports through the callback. The dialog opens only
                    // when identification is confirmed and the loaded detail has at least one
                    // second-level service.
                    IdentificationManager.getInstance().checkIdentification(
                            DetailActivity.this, REQUEST_CODE_SERVICE_DIALOG, new IdentificationManager.ResultListener() {
                                @Override
                                public void onResult(boolean isIdentification) {
                                    if (!isIdentification) {
                                        return;
                                    }
                                    if (null == detailResp || null == detailResp.data
                                            || null == detailResp.data.second_service || detailResp.data.second_service.size() <= 0) {
                                        // 无二级服务
                                        return;
                                    }
                                    if (null != serviceSelectDialog) {
                                        serviceSelectDialog.bindData(detailResp.data);
                                        serviceSelectDialog.show();
                                    }
                                }
                            }
                    );
                }
                // The analytics event is sent on every tap, whether or not the user is logged in.
                MobclickAgent.onEvent(DetailActivity.this, "click_detail_edit_good_pop");
            }
        });
        loadTipsView.setLoadTipsOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retrying from the tips view repeats the whole request with the current
                // serviceId.
                loadData();
            }
        });
        // 对上滑的动画进行监听
        scrollContainer.setOnSelectBottomViewListener(new ScrollViewContainer.SelectBottomViewListener() {
            @Override
            public void onSelectBottomView() {
                Logger.logError(TAG, "onSelectBottomView");
            }
        });
        miaoshaView.setOnMiaoshaFinishListener(new MiaoshaItemView.MiaoshaFinishListener() {
            @Override
            public void onFinish() {
                // 秒杀结束回调，禁用可能的秒杀
                if (serviceSelectDialog != null) {
                    // The current dialog is told when the flash sale ends; a dialog created by a
                    // later reload does not get this call.
                    serviceSelectDialog.disableActivity();
                }
            }
        });
    }

    /**
     * Returns true only for a logged-in user. Otherwise it starts the login screen under
     * REQUEST_CODE_LOGIN, whose result onActivityResult ignores, so the user has to tap submit
     * again.
     */
    private boolean checkLogin() {
        if (!UiUtils.isLoggedIn(UserInfoCenter.getInstance().getUserInfo())) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            this.startActivityForResult(loginIntent, REQUEST_CODE_LOGIN);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Error state: only the tips view is visible. This is also the starting state set by initViews
     * before the first load.
     */
    private void showLoadError() {
        loadTipsView.setVisibility(View.VISIBLE);
        scrollContainer.setVisibility(View.GONE);
        topBar.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
    }

    private void showContent() {
        loadTipsView.setVisibility(View.GONE);
        scrollContainer.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.VISIBLE);

        // Heights are only known after layout, so the measuring runs in a global-layout callback
        // after the views are made visible.
        banner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                topBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Sets the banner to two thirds of the screen width, then reads bannerHeight from
                // the banner's current layout for the fade in onScrolled.
                setBannerHeight();
                bannerHeight = banner.getHeight();
                upperScrollView.setScrollViewListener(DetailActivity.this);
                // 以下代码是为了让内层的scroll垫好，从而保证内外层滑动交互
                int scrollHeight = upperScrollView.getHeight();
                int containerHeight = upperContainer.getHeight();
                // Pads short content. With a scroll view 1920 px tall and content 1500 px tall,
                // the placeholder gets 420 px, so the content fills the scroll view; taller
                // content leaves the placeholder as it is.
                if (containerHeight < scrollHeight) {
                    ViewGroup.LayoutParams params =placeholderView.getLayoutParams();
                    params.height = scrollHeight - containerHeight;
                    placeholderView.setLayoutParams(params);
                }
            }
        });
    }

    private void setBannerHeight() {
        int width = ((WindowManager) DetailActivity.this.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
        // Integer math gives a 3:2 banner, e.g. a width of 1080 px gives a height of 720 px.
        int height = width * 2 / 3;
        ViewGroup.LayoutParams params = banner.getLayoutParams();
        params.height = height;
        banner.setLayoutParams(params);
    }

    @Override
    public void onScrolled(GradationScrollView scrollView, int x, int y, int oldx, int oldy) {
        // Maps the scroll offset to top-bar opacity. At or above the top it is transparent, within
        // the banner height its alpha grows linearly, and beyond that it is opaque white.
        if (y <= 0) {
            topBar.setBackgroundColor(Color.argb(0, 255, 255, 255));
        } else if (y > 0 && y <= bannerHeight) {
            // Example: with bannerHeight 600 and y 150, scale is 0.25 and alpha 63.75, which is
            // cast down to 63. While bannerHeight is still 0, any y above 0 falls to the opaque
            // branch.
            float scale = (float) y / bannerHeight;
            float alpha = (255 * scale);
            topBar.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
        } else {
            topBar.setBackgroundColor(Color.argb(255, 255, 255, 255));
        }
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        if (null != getActionBar()) {
            getActionBar().hide();
        }
        // The id arrives as a string extra. A missing or empty extra keeps the default of 1, and
        // non-numeric text makes Integer.valueOf throw NumberFormatException.
        String id = getIntent().getStringExtra("service_id");
        if (null != id && !id.isEmpty()) {
            Logger.logDebug(TAG, "onCreate,serviceId:" + id);
            serviceId = Integer.valueOf(id);
        }
        // init
        StatusBarUtils.setStatusBarDarkMode(getWindow(), true);
        // initViews also starts the first load, so the views are found and the request is sent
        // during onCreate.
        initViews();
        bindListeners();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog only exists after a successful bind, hence the null check.
        if (null != serviceSelectDialog) {
            serviceSelectDialog.unregisterEventBus();
        }
    }

    /**
     * 初始化组件
     */
    public void initViews() {
        topBar = (RelativeLayout) findViewById(R.id.ll_detail_topbar);
        backButton = (ImageView) findViewById(R.id.iv_good_detai_back);
        shareButton = (ImageView) findViewById(R.id.iv_good_detai_share);

        scrollContainer = (ScrollViewContainer) findViewById(R.id.sv_page_container);

        netCueDialog = new NetCueDialog(this);
        upperScrollView = (GradationScrollView) findViewById(R.id.upper_scrollview);
        banner = (DetailBanner) findViewById(R.id.detail_banner);
        priceContainer = (FrameLayout) findViewById(R.id.ll_title_price_outer);
        upperContainer = (LinearLayout) findViewById(R.id.upper_container);
        placeholderView = findViewById(R.id.placeholder);
        miaoshaView = (MiaoshaItemView) findViewById(R.id.view_miaosha_item);
        titleView = (TextView) findViewById(R.id.tv_service_title);
        priceMoreLayout = (LinearLayout) findViewById(R.id.ll_price_more_detail);
        introductionView = (TextView) findViewById(R.id.tv_subhead_name);

        commentHeader = (RelativeLayout) findViewById(R.id.comment_header_line);
        commentCountView = (TextView) findViewById(R.id.tv_comment_number);
        goodPercentView = (TextView) findViewById(R.id.tv_comment_good_percent);
        commentMoreView = (TextView) findViewById(R.id.tv_comment_more);
        hotCommentTags = (FlowLayout) findViewById(R.id.detail_comment_gridview);
        firstCommentView = (CommentView) findViewById(R.id.cv_first_comment);

        descContainer = (LinearLayout) findViewById(R.id.ll_detail_stub);
        descImageList = (NoScrollListView) findViewById(R.id.nlv_detail_desc_imgs);
        submitButton = (Button) findViewById(R.id.btn_submit);
        loadTipsView = (LoadTipsView) findViewById(R.id.load_tips_detail);
        bottomBar = (RelativeLayout) findViewById(R.id.ll_good_detail_bottom);
        // Content starts hidden behind the tips view until loadData gets a usable reply.
        showLoadError();
        bindListeners();
        loadData();
    }

    /**
     * 加载详情数据
     */
    public void loadData() {
        loadTipsView.setLoadTipsIV(0);
        SignedRequestParams params = new SignedRequestParams("https://service.app.example/v1/page/detail");
        // Request parameters: the service id, a fixed channel of 2 and the user's region code,
        // which is empty when there is no user info.
        params.addParam("service_id", serviceId);
        params.addParam("channel", 2); // 渠道
        UserInfo userInfo = UserInfoCenter.getInstance().getUserInfo();
        params.addParam("region_code", userInfo == null ? "" : userInfo.getRegionCode());//创建城市
        String url = params.buildUrl();
        ApiClient.postForm(url, new StringCallback() {
            @Override
            public void onResponse(String responseBody, int statusCode) {
                Logger.logDebug(TAG, "queryData.onSuccess,statusCode: " + statusCode + ",responseBody:" + responseBody);
                // Only a status of 0 with a non-null body is parsed. A parsed reply without data
                // falls through to the error tips below.
                if (statusCode == 0 && responseBody != null) {
                    try {
                        DetailResp result = new Gson().fromJson(responseBody, DetailResp.class);
                        if (null != result && null != result.data) {
                            showContent();
                            // detailResp is stored before binding, so the share and comment
                            // handlers see the new reply even if bindDetail throws partway.
                            detailResp = result;
                            bindDetail(result);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A bind that failed part way leaves no half-filled page on screen.
                        showLoadError();
                    }
                }
                // Reached for a bad status, a null body, missing data or an exception in parsing
                // or binding, since only the success path returns early.
                loadTipsView.showTips("亲，数据出错了！", 1);
            }

            @Override
            public void onError(Call call, Exception e, int statusCode) {
                Logger.logDebug(TAG, "onFailure,statusCode:" + statusCode);
                e.printStackTrace();
                // Network failures show their own message and tips code, separate from data
                // errors.
                loadTipsView.showTips("网络不给力，请检查网络", 2);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Login and identification results need no handling here; the user taps submit again.
        if (requestCode == REQUEST_CODE_SERVICE_DIALOG) {
            // do nothing
        } else if (requestCode == REQUEST_CODE_LOGIN) {
            // do nothing
        } else if (requestCode == REQUEST_CODE_COMMENT) {
            // 关闭对话框
            if (serviceSelectDialog != null && serviceSelectDialog.isShowing()) {
                // For request code 2, the selection dialog is closed, and the page reloads only
                // when the returned intent carries isSuccess set to true.
                serviceSelectDialog.dismiss();
            }
            // 刷新
            if (data != null && data.getBooleanExtra("isSuccess", false)) {
                loadData();
            }
        }
    }
}
