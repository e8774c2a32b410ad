/*
 * An order-list filter panel with a status tab bar, a preset time-range label, start and end date
 * fields with pickers, a product category label, a collapse toggle and a submit button. Date text
 * lives in the two fields; query() turns it into millisecond bounds and passes them, with the
 * chosen category and tab, to the OnQueryListener set by the host. Tab clicks query at once with
 * the bounds from the last query, while date and category changes wait for submit. Categories come
 * from the host: a tap on the retry area asks OnLoadProductTypeListener to load, and the host
 * answers with setProductTypeLabel or showProductTypeError.
 */
package com.quavario.partner.activity.order.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.umeng.analytics.MobclickAgent;
import com.quavario.partner.R;
import com.quavario.partner.activity.finance.FinanceLableView;
import com.quavario.partner.activity.store.widget.SkyTabsBar;
import com.quavario.partner.app.Logger;
import com.quavario.partner.data.ProductTypeBean;
import com.quavario.partner.utils.common.DateUtils;
import com.quavario.partner.utils.common.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class FiltrateView extends FrameLayout implements View.OnClickListener, CalendarDatePickerDialogFragment.OnDateSetListener {

    /**
     * Default status titles added in initDefaults; the tab index, not the title, is what reaches
     * the query listener.
     */
    List<String> tabTitles = new ArrayList<>();
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView toggleText;

    private FinanceLableView timeLabel;
    private FinanceLableView categoryLabel;
    private Button submitButton;
    private LinearLayout filterContainer;
    /**
     * Set only by query(); they stay 0 until the first submit, and tab clicks reuse whatever
     * values they hold.
     */
    private long startTime;
    private long endTime;
    private OnQueryListener queryListener;
    private SkyTabsBar tabsBar;
    private int tabPosition;
    private View loadProgressContainer;
    private View progressBar;
    private TextView productTypeDesc;
    private OnLoadProductTypeListener loadProductTypeListener;
    /**
     * Null until a category tab is clicked, then either the tab key or an empty string for an
     * empty or "-1" key.
     */
    private String categoryId;//产品类型
    private CalendarDatePickerDialogFragment datePicker;

    private FragmentActivity activity;
    /**
     * Tells the shared date callback which field the chosen date belongs to; set by showDatePicker
     * before the dialog appears.
     */
    private boolean pickingStart = true;

    public FiltrateView(Context context) {
        this(context, null);
    }

    /**
     * The context must be a FragmentActivity; any other context is refused with an
     * IllegalArgumentException.
     */
    public FiltrateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(context instanceof FragmentActivity){
            this.activity= (FragmentActivity) context;
        }else{
            throw new IllegalArgumentException("context 必须为FragmentActivity的context!");
        }

        // Order matters: initView finds the child views that initDefaults and bindListeners then
        // use.
        initView();
        initDefaults();
        bindListeners();
    }

    /**
     * Builds a new picker each time, with an allowed range that keeps start no later than end: a
     * start pick is capped at the end date, and an end pick is bounded below by the start date and
     * above by today.
     */
    private void showDatePicker(boolean isStart) {
        pickingStart = isStart;
        datePicker = new CalendarDatePickerDialogFragment();
        datePicker.setOnDateSetListener(this);
        if (pickingStart) {
            String endTimeStr = endTimeText.getText().toString().trim();
            DateTime endDate;
            if (TextUtils.isEmpty(endTimeStr)) {
                // An empty end field counts as today, both for the preselected day and as the
                // upper limit.
                endDate = DateTime.now();
            } else {
                endDate = DateTime.parse(endTimeStr);
            }
            String startTimeStr = startTimeText.getText().toString().trim();
            if (TextUtils.isEmpty(startTimeStr)) {
                // Joda months run 1 to 12 and each is reduced by one before reaching the picker,
                // so a month of 3 is passed as 2.
                datePicker.setPreselectedDate(endDate.getYear(), endDate.getMonthOfYear() - 1, endDate.getDayOfMonth());
                datePicker.setDateRange(null, new MonthAdapter.CalendarDay(endDate.getYear(), endDate.getMonthOfYear() - 1, endDate.getDayOfMonth()));
            } else {
                DateTime startTime = DateTime.parse(startTimeStr);
                datePicker.setPreselectedDate(startTime.getYear(), startTime.getMonthOfYear() - 1, startTime.getDayOfMonth());
                datePicker.setDateRange(null, new MonthAdapter.CalendarDay(endDate.getYear(), endDate.getMonthOfYear() - 1, endDate.getDayOfMonth()));
            }
        } else {
            String endTimeStr = endTimeText.getText().toString().trim();
            DateTime endDate;
            if (TextUtils.isEmpty(endTimeStr)) {
                endDate = DateTime.now();
            } else {
                endDate = DateTime.parse(endTimeStr);
            }
            String startTimeStr = startTimeText.getText().toString().trim();
            DateTime startTime;
            if (TextUtils.isEmpty(startTimeStr)) {
                // With no start date the end picker has no lower limit.
                startTime = null;
            } else {
                startTime = DateTime.parse(startTimeStr);
            }

            datePicker.setPreselectedDate(endDate.getYear(), endDate.getMonthOfYear() - 1, endDate.getDayOfMonth());
            DateTime now = DateTime.now();
            datePicker.setDateRange(startTime != null ? new MonthAdapter.CalendarDay(startTime.getYear(), startTime.getMonthOfYear() - 1, startTime.getDayOfMonth()) : null,
                    new MonthAdapter.CalendarDay(now.getYear(), now.getMonthOfYear() - 1, now.getDayOfMonth()));
        }
        // Shown under a fixed tag so initDefaults can find it again later.
        datePicker.show(activity.getSupportFragmentManager(), "fragment_date_picker_name");
    }

    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.layout_filtrate_view, this);

        tabsBar = (SkyTabsBar) findViewById(R.id.skyTabsBar);
        toggleText = (TextView) findViewById(R.id.tv_show);
        startTimeText = (TextView) findViewById(R.id.tv_time_start);
        endTimeText = (TextView) findViewById(R.id.tv_time_end);

        timeLabel = (FinanceLableView) findViewById(R.id.time_label);
        categoryLabel = (FinanceLableView) findViewById(R.id.category_label);
        submitButton = (Button) findViewById(R.id.btn_submit);
        filterContainer = (LinearLayout) findViewById(R.id.filter_container);
        loadProgressContainer = findViewById(R.id.load_progress_container);
        progressBar = findViewById(R.id.progress_bar);
        productTypeDesc = (TextView) findViewById(R.id.tv_product_type_des);

    }


    private void initDefaults() {
        timeLabel.setTabsFromResource(R.array.time_label);
        startTimeText.setText("");
        startTimeText.setHint("选择开始日期");
        // The end field starts filled while the start field starts empty, so a first submit has
        // only an upper bound and a start of 0.
        endTimeText.setText(DateUtils.getDateString(null));

        tabTitles.add("全部");
        tabTitles.add("未完成");
        tabTitles.add("已完成");
        tabTitles.add("退款单");

        tabsBar.setTabs(tabTitles);
        tabsBar.filterButton.setVisibility(GONE);
        // A picker still attached under the same tag when this view is built gets this view as its
        // listener again, so its chosen date still reaches these fields.
        CalendarDatePickerDialogFragment calendarDatePickerDialogFragment = (CalendarDatePickerDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_date_picker_name");
        if (calendarDatePickerDialogFragment != null) {
            calendarDatePickerDialogFragment.setOnDateSetListener(this);
        }
    }

    private void bindListeners() {
        toggleText.setOnClickListener(this);
        startTimeText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Retry area for categories: shows the spinner and loading text, then leaves the loading
        // itself to the host listener.
        loadProgressContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);
                productTypeDesc.setText("正在加载品类...");
                if (loadProductTypeListener != null) {
                    loadProductTypeListener.onLoadProductType();
                }
            }
        });

        tabsBar.setTabListener(new SkyTabsBar.TabListener() {
            @Override
            public void onTabSelected(int pos) {
                Log.e("FiltrateView", "clickTab: pos==" + pos);
                // The tab is stored before querying so later submits keep it; the query itself
                // uses the bounds from the last query() call, not the current field text.
                tabPosition = pos;
                if (queryListener != null) {
                    queryListener.onQuery(startTime, endTime, categoryId, tabPosition);
                }

                // Each of the four default tabs logs its own analytics event; positions beyond 3
                // log none.
                switch (pos) {
                    case 0:
                        MobclickAgent.onEvent(activity, "click_order_manager_all");
                        break;
                    case 1:
                        MobclickAgent.onEvent(activity, "click_order_manager_unfinished");
                        break;
                    case 2:
                        MobclickAgent.onEvent(activity, "click_order_manager_finished");
                        break;
                    case 3:
                        MobclickAgent.onEvent(activity, "click_order_manager_refund");
                        break;
                }
            }

            @Override
            public void onFilterClicked() {

            }

        });

        timeLabel.setTabClickListener(new FinanceLableView.OnTabClickListener() {
            @Override
            public void onTabClick(String key, String value) {
                Logger.logDebug("FiltrateView", "TIME_LABEL:" + value + "---TIME_LABEL_TAG:" + key);
                try {
                    // The preset label text is turned into a start/end pair in milliseconds, and
                    // -1 in either slot leaves that field empty. Any exception shows a toast
                    // asking for manual dates, and the analytics event below is still sent.
                    long[] times = DateUtils.parseTimeRange(value, true);
                    startTimeText.setText(times[0] == -1 ? "" : DateUtils.formatTime(times[0],"yyyy-MM-dd"));
                    endTimeText.setText(times[1] == -1 ? "" : DateUtils.formatTime(times[1],"yyyy-MM-dd"));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showShort("设置查询区间失败,请手动选择开始结束时间!");
                }

                Map<String, String> event = new HashMap<>();
                event.put("page_type", "OrderList");
                event.put("time_range", value);
                MobclickAgent.onEvent(activity, "page_time_range", event);
            }
        });

        categoryLabel.setTabClickListener(new FinanceLableView.OnTabClickListener() {
            @Override
            public void onTabClick(String key, String value) {
                // An empty key or "-1" clears the filter to an empty string; any other key is kept
                // as the category id.
                if (!TextUtils.isEmpty(key) && !key.equals("-1")) {
                    categoryId = key;
                } else {
                    categoryId = "";
                }

                Map<String, String> event = new HashMap<>();
                event.put("page_type", "OrderList");
                event.put("category", value);
                MobclickAgent.onEvent(activity, "page_category", event);
            }
        });
    }


    /**
     * Recomputes both bounds from the field text at submit time.
     */
    private void query() {
        String start = startTimeText.getText().toString().trim();
        // parseTime gives 0 for an empty field or unparsable text.
        startTime = parseTime(start, null);
        String end = endTimeText.getText().toString().trim();

        try {
            // If the end text cannot be parsed, endTime keeps its earlier value.
            endTime = DateUtils.parseEndTime(end);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (queryListener != null) {
            queryListener.onQuery(startTime, endTime, categoryId, tabPosition);
        }
    }

    /**
     * Returns 0 when s is empty or when DateUtils.parseStartTime throws ParseException, and logs
     * the failure; format is passed through as given, and query() passes null.
     */
    public long parseTime(String s, String format) {
        long t = 0;
        if (!TextUtils.isEmpty(s)) {
            try {
                t = DateUtils.parseStartTime(s,format);
            } catch (ParseException e) {
                e.printStackTrace();
                Log.e("FiltrateView", "getTime: 时间转换失败!");
            }
        }
        return t;
    }

    public interface OnQueryListener {
        public void onQuery(long startTime, long endTime, String categoryId, int tabPosition);
    }

    public interface OnLoadProductTypeListener {
        public void onLoadProductType();
    }


    /**
     * Hides the category row and turns the loading area into a retry prompt by hiding the spinner.
     */
    public void showProductTypeError() {
        if (null != categoryLabel) {
            categoryLabel.setVisibility(View.GONE);
        }
        if (null != loadProgressContainer) {
            loadProgressContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            productTypeDesc.setText("品类加载失败，点击重试！");
        }
    }

    @Override
    public void a(CalendarDatePickerDialogFragment dialog, Date date) {
        // Writes the chosen date as yyyy-MM-dd into whichever field showDatePicker marked, a form
        // that DateTime.parse in showDatePicker reads back the next time.
        if (pickingStart) {
            startTimeText.setText(new SimpleDateFormat("yyyy-MM-dd").format(date));
        } else {
            endTimeText.setText(new SimpleDateFormat("yyyy-MM-dd").format(date));
        }
        // A manual pick moves the preset time label back to its first tab.
        timeLabel.setCurTab(0);
    }

    public SkyTabsBar getTabView() {
        return tabsBar;
    }

    @Override
    public void onClick(View view) {
        Map<String, String> event = new HashMap<>();
        event.put("page_type", "OrderList");

        // Every listed branch sends an analytics event carrying page_type OrderList; ids not
        // listed do nothing and send none.
        switch (view.getId()) {
            case R.id.btn_submit:
                query();
                MobclickAgent.onEvent(activity, "page_query", event);
                break;
            case R.id.tv_time_start:
                showDatePicker(true);
                MobclickAgent.onEvent(activity, "page_start_time",event);
                break;
            case R.id.tv_time_end:
                showDatePicker(false);
                MobclickAgent.onEvent(activity, "page_end_time",event);
                break;
            case R.id.tv_show:
                // isShown also needs every ancestor to be visible, so a container hidden by a
                // parent is treated as collapsed and gets expanded.
                if (filterContainer.isShown()) {
                    event.put("status","展开");
                    toggleText.setText("点击展开");
                    toggleText.setSelected(true);
                    filterContainer.setVisibility(View.GONE);
                } else {
                    event.put("status","收起");
                    toggleText.setText("点击收起");
                    toggleText.setSelected(false);
                    filterContainer.setVisibility(View.VISIBLE);
                }
                MobclickAgent.onEvent(activity, "page_show",event);
                break;
        }
    }

    public void setOnCilickLoadProductType(OnLoadProductTypeListener listener) {
        loadProductTypeListener = listener;
    }

    public void setOnCilickQueryListener(OnQueryListener listener) {
        queryListener = listener;
    }

    /**
     * Null data changes nothing. Entries are keyed by product_type_id, so two entries with the
     * same id keep only the last name. The category row is shown and the loading area hidden only
     * when categoryLabel exists.
     */
    public void setProductTypeLabel(List<ProductTypeBean.DataBean> data) {
        if (data != null) {
            HashMap<String, String> categoryMap = new HashMap<String, String>();
            for (ProductTypeBean.DataBean bean : data) {
                categoryMap.put(bean.product_type_id, bean.product_type);
            }

            if (categoryLabel != null) {
                categoryLabel.setVisibility(View.VISIBLE);
                categoryLabel.setTabsFromMap(categoryMap, true);
                if (null != loadProgressContainer) {
                    loadProgressContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Replaces the titles shown; the tabTitles field is not updated by this.
     */
    public void setTab(List<String> tabTitles) {
        if (tabsBar != null) {
            tabsBar.setTabs(tabTitles);
        }
    }

    public void setTimeLabel(int resId) {
        if (timeLabel != null) {
            timeLabel.setTabsFromResource(resId);
        }
    }
}
