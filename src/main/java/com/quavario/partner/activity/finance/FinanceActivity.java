/*
 * Shows finance records behind a filter panel (date range, product type), three settlement tabs
 * and a paged pull-to-refresh list with a money and order-count summary. onCreate builds
 * everything only after the login check passes, then asks the presenter for product types; the
 * filter panel stays hidden until those types arrive. The query button, tab switches, pull
 * gestures and the retry tip all set pageIndex and isRefresh and then call loadList. loadList
 * reads the two date text fields into millisecond bounds and asks the presenter. Results come back
 * through the FinanceView callbacks, which use isRefresh to choose between replacing and appending
 * and which update hasMore to allow or stop further paging.
 */
package com.quavario.partner.activity.finance;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.liaoinstan.springview.a.c;
import com.liaoinstan.springview.a.d;
import com.liaoinstan.springview.widget.SpringView;
import com.umeng.analytics.MobclickAgent;
import com.quavario.partner.R;
import com.quavario.partner.activity.finance.adapter.FinanceResultAdapter;
import com.quavario.partner.activity.finance.callback.FinanceView;
import com.quavario.partner.activity.finance.presenter.FinancePresenter;
import com.quavario.partner.activity.order.OrderDetailActivity;
import com.quavario.partner.activity.store.widget.SkyTabsBar;
import com.quavario.partner.base2.BaseTitleActivity;
import com.quavario.partner.data.FinanceResp;
import com.quavario.partner.data.OrderDetailConstant;
import com.quavario.partner.data.ProductTypeBean;
import com.quavario.partner.dialog.LoadingDialog;
import com.quavario.partner.utils.common.DateUtils;
import com.quavario.partner.utils.common.PriceUtil;
import com.quavario.partner.utils.common.ToastUtil;
import com.quavario.partner.utils.ui.UiUtils;
import com.quavario.partner.view.LoadTipsView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * The two date text fields hold the query range: range labels and the date picker write into them,
 * and loadList reads them back at query time.
 */
public class FinanceActivity extends BaseTitleActivity implements CalendarDatePickerDialogFragment.OnDateSetListener, FinanceView {

    private SkyTabsBar tabsBar; //tab标签
    private TextView closeText; //时间筛选收起
    private TextView startDateText; //时间开始
    private TextView endDateText;   //时间结束
    private FinanceLableView timeRangeLabel;//筛选-日期
    private FinanceLableView typeLabel; //筛选-类型
    private Button selectButton;    //筛选-确认

    private LinearLayout sampleLayout;
    private TextView sampleMoneyText;   //区间入账
    private TextView sampleOrdersText;  //区间单量
    private SpringView springView;      //列表
    private LoadTipsView loadTips;      //加载提示
    private ListView listView;  //列表
    private LinearLayout filterContainer;

    private Context context;
    private CalendarDatePickerDialogFragment datePicker;

    /**
     * Starts true because the filter container is visible by default; only the close/expand text
     * flips it.
     */
    private boolean filterExpanded = true;
    /**
     * Value sent to the presenter, not the tab position: tab 0 sends 0, tab 1 sends 2 and tab 2
     * sends 1.
     */
    private int tabType = 0;
    /**
     * Recomputed from the text fields on every loadList; 0 is sent when a field is empty or fails
     * to parse.
     */
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Empty means no product-type filter; the type label's "-1" key is turned into this empty
     * value.
     */
    private String productTypeId = "";
    /**
     * Zero-based page sent to the presenter. Load more increments it before the request, and a
     * failed load more decrements it again.
     */
    private int pageIndex = 0;

    private FinancePresenter presenter;
    private FinanceResultAdapter adapter;
    private LoadingDialog loadingDialog2;

    /**
     * Set before every request. True makes the result replace the list and makes errors take over
     * the screen; false appends and reports errors with a toast.
     */
    private boolean isRefresh = true;
    private boolean hasMore = true;
    /**
     * Until the first query, switching tabs only records tabType and sends no request.
     */
    private boolean queryClicked = false;
    private List<String> tabTitles;

    private boolean pickingStart = true; //选择日期的时候判断是开始日还是结束日

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(R.layout.activity_finance);
        setTitle("财务状况");
        // When the login check fails no views, presenter or dialog are set up, which is why
        // onDestroy null-checks the presenter.
        if (checkLoginOrRedirect(FinanceActivity.class)) {
            initViews();
            initComponents();
            setListeners();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.onDestroy();
            presenter = null;
        }
        if (loadingDialog2 != null && loadingDialog2.isShowing()) {
            loadingDialog2.dismiss();
            this.loadingDialog2 = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A picker recreated by the fragment manager is looked up by the same tag that
        // showDatePicker uses, and this activity is attached again as its listener, so a date
        // chosen after recreation still reaches the text fields.
        CalendarDatePickerDialogFragment picker = (CalendarDatePickerDialogFragment) getSupportFragmentManager()
                .findFragmentByTag("fragment_date_picker_name");
        if (picker != null) {
            picker.setOnDateSetListener(this);
        }
    }

    private void initViews() {
        tabsBar = findViewById(R.id.finance_list_skyTabsBar);
        closeText = findViewById(R.id.finance_close_tv);
        startDateText = findViewById(R.id.finance_start_date_tv);
        endDateText = findViewById(R.id.finance_end_date_tv);
        timeRangeLabel = findViewById(R.id.fince_lable_layout);
        typeLabel = findViewById(R.id.fince_lable_type_layout);
        selectButton = findViewById(R.id.finance_select_btn);
        sampleLayout = findViewById(R.id.finance_result_sample_layout);
        sampleMoneyText = findViewById(R.id.finance_result_sample_money_tv);
        sampleOrdersText = findViewById(R.id.finance_result_sample_orders_tv);
        springView = findViewById(R.id.finance_result_springview);
        loadTips = findViewById(R.id.finance_request_result_tv);
        listView = findViewById(R.id.finance_result_listview);
        filterContainer = findViewById(R.id.finance_filter_container);
    }

    private void initComponents() {
        presenter = new FinancePresenter(this);
        loadingDialog2 = new LoadingDialog(this);
        // The tabs and list must exist before initDefaults, because it calls loadInitialData,
        // which uses the presenter created just above.
        initTabs();
        initList();
        initDefaults();
    }

    private void setListeners() {
        //点击开始显示日期
        startDateText.setOnClickListener(v -> {
            Map<String, String> map = new HashMap<>();
            map.put("page_type","Finance");
            MobclickAgent.onEvent(context,"page_start_time",map);
            showDatePicker(true);
        });

        //点击结束显示日期
        endDateText.setOnClickListener(v -> {
            Map<String, String> map = new HashMap<>();
            map.put("page_type","Finance");
            MobclickAgent.onEvent(context,"page_end_time",map);
            showDatePicker(false);
        });

        //点击日期区间
        timeRangeLabel.setTabClickListener((key, value) -> {
            try {
                // Index 0 is the start and index 1 the end; a start of -1 means no lower bound and
                // leaves the start field empty. This only fills the fields; nothing is queried
                // until the button is pressed.
                long[] dates = DateUtils.parseTimeRange(value, true);

                startDateText.setText(dates[0] == -1 ? "" : DateUtils.formatTime(dates[0], "yyyy-MM-dd"));
                endDateText.setText(DateUtils.formatTime(dates[1], "yyyy-MM-dd"));

                Map<String, String> map = new HashMap<>();
                map.put("page_type","Finance");
                map.put("time_range",value);
                MobclickAgent.onEvent(context,"page_time_range",map);

            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showShort("设置查询区间失败,请手动选择开始结束时间!");
            }
        });

        //点击产品类型
        typeLabel.setTabClickListener((key, value) -> {
            // "-1" is the label key that stands for all types, so it maps to the empty filter.
            productTypeId = key.equals("-1") ? "" : key;

            Map<String, String> map = new HashMap<>();
            map.put("page_type","Finance");
            map.put("category",value);
            MobclickAgent.onEvent(context,"page_category",map);
        });

        //点击查询
        selectButton.setOnClickListener(v -> {
            if (loadingDialog2 != null) {
                loadingDialog2.setTitle("拼命加载中.....");
                loadingDialog2.setCanceledOnTouchOutside(false);
                loadingDialog2.show();
            }

            // A query always restarts at page 0 and sets queryClicked, so later tab switches
            // reload with the new tab.
            pageIndex = 0;
            queryClicked = true;
            isRefresh = true;
            loadList(pageIndex);

            Map<String, String> map = new HashMap<>();
            map.put("page_type","Finance");
            MobclickAgent.onEvent(context,"page_query",map);
        });

        //点击切换tab
        tabsBar.setTabListener(new SkyTabsBar.TabListener() {
            @Override
            public void onTabSelected(int position) {
                // Position and tabType differ on purpose. For example, tapping position 1 sends
                // tabType 2 to the presenter.
                switch (position) {
                    case 0:
                        tabType = 0;
                        MobclickAgent.onEvent(context,"click_finance_list_all");
                        break;
                    case 1:
                        tabType = 2;
                        MobclickAgent.onEvent(context,"click_finance_list_unfinished");
                        break;
                    case 2:
                        tabType = 1;
                        MobclickAgent.onEvent(context,"click_finance_list_finished");
                        break;
                    default:
                        break;
                }

                // A tab switch after a query resets paging exactly like a fresh query.
                if (queryClicked) {
                    pageIndex = 0;
                    isRefresh = true;
                    hasMore = true;
                    if (null != loadingDialog2) {
                        loadingDialog2.setTitle("拼命加载中....");
                        loadingDialog2.setCanceledOnTouchOutside(false);
                        loadingDialog2.show();
                    }

                    loadList(pageIndex);
                }
            }

            @Override
            public void onFilterClicked() {

            }
        });

        //springview 上下刷新
        springView.setListener(new SpringView.b() {
            @Override
            public void a() {
                isRefresh = true;
                hasMore = true;
                pageIndex = 0;

                loadList(pageIndex);
            }

            @Override
            public void b() {
                // The next page is only requested while hasMore is true. Otherwise no request is
                // sent, springView.a() is called and a toast tells the user the list has ended.
                isRefresh = false;
                if (hasMore) {
                    pageIndex++;
                    loadList(pageIndex);
                } else {
                    springView.a();
                    ToastUtil.showShort("没有更多数据啦!");
                }
            }
        });

        //收起、展开
        closeText.setOnClickListener(v -> {
            // The views are set from the value before the flip, and filterExpanded is then
            // inverted. The analytics status therefore reports the new state.
            closeText.setSelected(filterExpanded);
            filterContainer.setVisibility(filterExpanded ?
                    View.GONE : View.VISIBLE);

            closeText.setText(filterExpanded ?
                    "点击展开" : "点击收起");

            filterExpanded = !filterExpanded;

            Map<String, String> map = new HashMap<>();
            map.put("page_type","Finance");
            map.put("status",filterExpanded ? "展开":"收起");
            MobclickAgent.onEvent(context,"page_query",map);
        });

        // The retry tip reloads the list from page 0 with the current filters, showing the loading
        // dialog.
        loadTips.setLoadTipsOnClickListener(v -> {
            isRefresh = true;
            hasMore = true;
            pageIndex = 0;

            if (loadingDialog2 != null) {
                loadingDialog2.setTitle("拼命加载中....");
                loadingDialog2.setCanceledOnTouchOutside(false);
                loadingDialog2.show();
            }

            loadList(pageIndex);
        });

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The position is resolved through the adapter, and the row's order code is passed to
            // the order detail screen.
            FinanceResp.DataBean dataBean =  adapter.getDataBean(position);
            Intent intent = new Intent(context, OrderDetailActivity.class);
            intent.putExtra("order_code",dataBean.order_code);
            startActivity(intent);
            MobclickAgent.onEvent(context,"finance_jump_to_order_detail");
        });
    }

    private void initList() {
        springView.setType(SpringView.Type.FOLLOW);
        springView.setHeader(new d(this));
        springView.setFooter(new c(this));
        adapter = new FinanceResultAdapter(this);
        listView.setAdapter(adapter);
    }

    private void initTabs() {
        tabTitles = new ArrayList<>();
        tabTitles.add("全部");
        tabTitles.add("未到账");
        tabTitles.add("已到账");
        tabsBar.setTabs(tabTitles);
        // Titles are added in the same order the tab switch maps positions to tabType.
        tabsBar.filterButton.setVisibility(View.GONE);
    }

    @SuppressLint("SimpleDateFormat")
    private void initDefaults() {
        // An empty start means no lower bound; the end defaults to today's date.
        startDateText.setText("");
        endDateText.setText(new SimpleDateFormat("yyyy-MM-dd")
                .format(new Date()));
        timeRangeLabel.setTabsFromResource(R.array.finance_date_table); //标签初始化

        loadInitialData();
    }

    /**
     * Hides the filters and shows a loading tip while product types load; onProductTypesLoaded
     * reveals the filters. No list request is made here, so the list first appears after a query.
     */
    private void loadInitialData() {
        setFilterHidden(true);
        loadTips.setVisibility(View.VISIBLE);
        loadTips.setLoadTipsIV(0);
        presenter.loadProductTypes();
    }

    private void loadList(int currentPageIndex) {
        // Both fields are parsed the same way: an empty or unparsable field becomes 0, so a bad
        // text never blocks the request.
        if (!TextUtils.isEmpty(startDateText.getText().toString().trim())) {
            try {
                startTime = DateUtils.parseStartTime(startDateText.getText().toString().trim(), "");
            } catch (ParseException e) {
                e.printStackTrace();
                startTime = 0;
            }
        } else
            startTime = 0;

        if (!TextUtils.isEmpty(endDateText.getText().toString().trim())) {
            try {
                endTime = DateUtils.parseEndTime(endDateText.getText().toString().trim());
            } catch (ParseException e) {
                e.printStackTrace();
                endTime = 0;
            }
        } else
            endTime = 0;

        presenter.loadFinanceStatistics(tabType, startTime, endTime, productTypeId, currentPageIndex);
    }

    private void showDatePicker(boolean canSelectStart) {
        //canSelectStart 标识是否可选择开始时间

        pickingStart = canSelectStart;
        datePicker = new CalendarDatePickerDialogFragment();
        datePicker.setOnDateSetListener(this);

        // For the start date, the picker preselects the current start, or else the end date (today
        // when the end field is empty). The end date is the latest selectable day, so the start
        // cannot pass the end, and there is no earliest day.
        if (pickingStart) {
            String start = startDateText.getText().toString().trim();
            String end = endDateText.getText().toString().trim();

            DateTime endDate = TextUtils.isEmpty(end) ? DateTime.now() :
                    DateTime.parse(end);

            if (!TextUtils.isEmpty(start)) {
                DateTime chosenDate = DateTime.parse(start);
                // Joda months run 1–12, while the picker takes 0–11, hence the minus one. For
                // example, month 3 is passed as 2.
                datePicker.setPreselectedDate(chosenDate.getYear(),
                        chosenDate.getMonthOfYear() - 1,
                        chosenDate.getDayOfMonth());

            } else {
                datePicker.setPreselectedDate(endDate.getYear(),
                        endDate.getMonthOfYear() - 1,
                        endDate.getDayOfMonth());

            }

            datePicker.setDateRange(null,
                    new MonthAdapter.CalendarDay(endDate.getYear(),
                            endDate.getMonthOfYear() - 1,
                            endDate.getDayOfMonth()));

        } else {
            String end = endDateText.getText().toString().trim();
            DateTime endDate = TextUtils.isEmpty(end) ? DateTime.now() :
                    DateTime.parse(end);

            String start = startDateText.getText().toString().trim();
            DateTime chosenDate = TextUtils.isEmpty(start) ? null :
                    DateTime.parse(start);

            // For the end date, the picker preselects the current end. The range runs from the
            // chosen start (or unbounded if the start is empty) up to today.
            datePicker.setPreselectedDate(endDate.getYear(),
                    endDate.getMonthOfYear() - 1,
                    endDate.getDayOfMonth());

            DateTime max = DateTime.now();
            datePicker.setDateRange(chosenDate == null ? null : new MonthAdapter.CalendarDay(chosenDate.getYear(),
                    chosenDate.getMonthOfYear() - 1,
                    chosenDate.getDayOfMonth()),
                    new MonthAdapter.CalendarDay(max.getYear(),
                            max.getMonthOfYear() - 1,
                            max.getDayOfMonth()));
        }

        // This tag must match the lookup in onResume.
        datePicker.show(getSupportFragmentManager(),
                "fragment_date_picker_name");
    }

    private void setFilterHidden(boolean collapsed) {
        // The dividers, filter layout, tabs and filter container are shown or hidden together.
        // filterExpanded is not touched here.
        findViewById(R.id.finance_line_1).setVisibility(collapsed ?
                View.GONE : View.VISIBLE);
        findViewById(R.id.finance_line_2).setVisibility(collapsed ?
                View.GONE : View.VISIBLE);
        findViewById(R.id.finance_line_3).setVisibility(collapsed ?
                View.GONE : View.VISIBLE);

        findViewById(R.id.finance_filter_layout).setVisibility(collapsed ?
                View.GONE : View.VISIBLE);
        findViewById(R.id.finance_list_skyTabsBar).setVisibility(collapsed ?
                View.GONE : View.VISIBLE);

        findViewById(R.id.finance_filter_container).setVisibility(collapsed ?
                View.GONE : View.VISIBLE);
    }

    /**
     * 日期控件回调
     */
    @SuppressLint("SimpleDateFormat")
    @Override
    public void a(CalendarDatePickerDialogFragment dialog, Date date) {
        // The chosen date goes into whichever field pickingStart marks, in the same yyyy-MM-dd
        // form that loadList and showDatePicker parse.
        if (pickingStart)
            startDateText.setText(new SimpleDateFormat("yyyy-MM-dd")
                    .format(date));
        else
            endDateText.setText(new SimpleDateFormat("yyyy-MM-dd")
                    .format(date));

        // A hand-picked date no longer matches a preset range, so the range label returns to its
        // first tab.
        timeRangeLabel.setCurTab(0);
    }

    @Override
    public void onLoadFailed(int errCode, String errMsg) {
        if (loadingDialog2 != null && loadingDialog2.isShowing()) {
            loadingDialog2.dismiss();
        }
        springView.a();
        // An expired token is passed to the login-expired handler, and the normal error display
        // below still runs.
        if (errCode == OrderDetailConstant.CODE_INVALID_TOKEN) {
            UiUtils.handleLoginExpired(context);
        }
        // A failed refresh replaces the list with an error view showing message and code. A failed
        // next page keeps the loaded list and only shows a toast; the next pull asks for it again.
        if (isRefresh) {
            sampleLayout.setVisibility(View.GONE);
            springView.setVisibility(View.GONE);
            loadTips.setVisibility(View.VISIBLE);
            loadTips.showTips(errMsg + "->" + errCode, 2);
        } else {
            // For example, if loading page 3 fails, pageIndex goes back to 2, and the next pull-up
            // asks for page 3 again.
            pageIndex--;
            sampleLayout.setVisibility(View.VISIBLE);
            springView.setVisibility(View.VISIBLE);
            loadTips.setVisibility(View.GONE);
            ToastUtil.showShort(errMsg);
        }
    }

    @Override
    public void onFinanceLoaded(FinanceResp financeResp) {

        if (loadingDialog2 != null && loadingDialog2.isShowing()) {
            loadingDialog2.dismiss();
        }
        springView.a();
        sampleLayout.setVisibility(View.VISIBLE);
        springView.setVisibility(View.VISIBLE);
        // Only a non-empty page updates the list and summary; the else branch handles an empty
        // result.
        if (financeResp.data != null && financeResp.data.size() != 0) {
            // The invalid-token code is checked only when data came back. In that case the relogin
            // dialog is shown and the loading tip is left as it is.
            if (financeResp.code == OrderDetailConstant.CODE_INVALID_TOKEN) {
                FinanceLoginHelper.getInstance().showReloginDialog(this, FinanceActivity.class);
            } else {
                loadTips.setVisibility(View.GONE);
            }
            // has_more 1 always keeps paging on. has_more 2, or a page of fewer than 10 items, ends
            // it. Any other value with 10 or more items leaves hasMore unchanged; for example
            // has_more 0 with a full page of 10 keeps the previous value.
            if (financeResp.has_more == 1) {
                hasMore = true;
            } else if (financeResp.has_more == 2 || financeResp.data.size() < 10) {
                hasMore = false;
            }
            // A refresh replaces the adapter contents, and a load more appends to them.
            if (isRefresh) {
                adapter.setData(financeResp.data);
            } else {
                adapter.addData(financeResp.data);
            }
            String price = PriceUtil.formatPrice(financeResp.total_money);
            // An empty formatted amount is shown as 未知 ("unknown") rather than a blank.
            String finPrice = TextUtils.isEmpty(price) ? "未知" : price;
            sampleMoneyText.setText(String.format(getResources().getString(R.string.finance_select_money), finPrice));
            int numbers = financeResp.order_num;
            // A zero or negative order count is shown as "0".
            String num = numbers <= 0 ? "0" : String.valueOf(numbers);
            sampleOrdersText.setText(String.format(getResources().getString(R.string.finance_select_orders), num));
        } else {
            // An empty load more keeps the current list and shows a toast. An empty refresh hides
            // the list and summary and shows the no-results tip. Either way paging stops.
            if (!isRefresh) {
                loadTips.setVisibility(View.GONE);
                ToastUtil.showShort("没有更多数据啦!");
            } else {
                sampleLayout.setVisibility(View.GONE);
                springView.setVisibility(View.GONE);
                loadTips.setVisibility(View.VISIBLE);
                loadTips.showTips("没有查询到结果!", 2);
            }
            hasMore = false;
        }
    }

    @Override
    public void onProductTypesLoaded(ProductTypeBean productTypeBean) {
        List<ProductTypeBean.DataBean> dataBeans = productTypeBean.data;
        // Product type ids become the keys and names the values, so a duplicate id keeps the last
        // name seen. HashMap iteration order is unspecified, so the server's order is not kept.
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < dataBeans.size(); i++) {
            ProductTypeBean.DataBean dataBean = dataBeans.get(i);
            map.put(dataBean.product_type_id, dataBean.product_type);
        }
        typeLabel.setTabsFromMap(map, true);
        loadTips.setVisibility(View.GONE);
        // Once the type tabs are filled, the filter panel and tabs are revealed.
        setFilterHidden(false);
    }

    @Override
    public void onLoadNetworkError(int errCode, String errMsg) {
        if (loadingDialog2 != null && loadingDialog2.isShowing()) {
            loadingDialog2.dismiss();
        }
        // Unlike onLoadFailed, a network error always replaces the list with the error tip (style
        // 1), even during load more. It does not touch pageIndex or springView.
        sampleLayout.setVisibility(View.GONE);
        springView.setVisibility(View.GONE);
        loadTips.setVisibility(View.VISIBLE);
        loadTips.showTips(errMsg + "->" +errCode, 1);
    }

    @Override
    public void onProductTypesFailed(int errCode, String errMsg) {
        // An expired token is handled first; the filters stay hidden with the error message shown
        // in the tip.
        if (errCode == OrderDetailConstant.CODE_INVALID_TOKEN) {
            UiUtils.handleLoginExpired(context);
        }
        loadTips.showTips(errMsg, 2);
        setFilterHidden(true);
    }

    @Override
    public void onProductTypesNetworkError(int errCode, String errMsg) {
        // A network failure while loading types shows the style 1 tip and keeps the filters
        // hidden.
        loadTips.showTips(errMsg, 1);
        setFilterHidden(true);
    }
}
