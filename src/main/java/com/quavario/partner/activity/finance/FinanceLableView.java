/*
 * Builds a horizontally scrolling row of text tabs inside an inflated HorizontalScrollView and
 * keeps one tab highlighted. Tabs can come from a resource array, a list or a map, and the map
 * path adds a leading "-1" entry. All three paths end in setTabView, which rebuilds the children
 * and selects index 0 without notifying anyone. A click goes through selectTab, which restyles the
 * tabs through setTabBg and then reports either the map key or the position as a string.
 * selectedIndex is the state shared by clicks, setCurTab and rebuilds, and the content width
 * recorded in onMeasure decides in onSizeChanged whether tabs are spread evenly.
 */
package com.quavario.partner.activity.finance;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavario.partner.R;
import com.quavario.partner.utils.common.ToastUtil;
import com.quavario.partner.utils.ui.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 标签选择器
 */

public class FinanceLableView extends LinearLayout {

    private Context context;
    /**
     * keys and values are parallel lists filled only by setTabsFromMap; in keyMode, keys.get(i) is
     * the callback key for tab i.
     */
    private List<String> keys;
    private List<String> values;
    private HorizontalScrollView scrollView;

    /**
     * container
     */
    private LinearLayout tabContainer;
    /**
     * right content width
     */
    private int contentWidth;
    /**
     * right item width
     */
    private int itemWidth;
    /**
     * Number of tab children counted at the last size change that spread the tabs evenly.
     */
    private int tabCount;
    /**
     * right item default text color
     */
    private int textColor;
    /**
     * item text size
     */
    private float textSize;

    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    private int itemMinWidth;
    /**
     * item height
     */
    private int tabHeight;
    /**
     * 回调时是否传递key(否则传递位置)
     */
    private boolean keyMode;
    private String selectedKey = "";
    /**
     * Index of the highlighted child, or -1 before any tab is selected; setTabBg ignores a request
     * for this same index.
     */
    private int selectedIndex = -1;
    /**
     * Stays null until a non-null listener is set, and clicks do nothing while it is null.
     */
    private OnTabClickListener tabClickListener = null;

    public FinanceLableView(Context context) {
        this(context, null);
    }

    public FinanceLableView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FinanceLableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        // Attributes are read by index within the FinanceLableView styleable, so each index must
        // match that styleable's declared order.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FinanceLableView);
        textColor = array.getColor(0,
                context.getResources().getColor(R.color.black_666666));
        // getDimension returns pixels, so the fallback 12 means 12 px; setTabView later converts
        // it to sp.
        textSize = array.getDimension(1, 12);
        paddingLeft = array.getDimensionPixelSize(2, 0);
        paddingRight = array.getDimensionPixelSize(3, 0);
        paddingTop = array.getDimensionPixelSize(5, 0);
        paddingBottom = array.getDimensionPixelSize(4, 0);
        itemMinWidth = array.getDimensionPixelSize(6, 0);
        tabHeight = array.getDimensionPixelSize(7, 0);
        array.recycle();
        keys = new ArrayList<>();
        values = new ArrayList<>();
        initView();
    }

    private void initView() {
        // Inflated with attachToRoot false and then added by hand, so the scroll view is this
        // layout's child and tabContainer holds the tabs.
        scrollView = (HorizontalScrollView) LayoutInflater.from(context).inflate(R.layout.finace_lableview_layout, this, false);
        tabContainer = (LinearLayout) scrollView.findViewById(R.id.finance_rootview);
        addView(scrollView);
    }

    /*****
     * 选中时要做的事情
     * ****/
    private void selectTab(int tabPosition, String tabText) {
        // A negative index or blank tab text ends the click with no restyling and no callback.
        if (tabPosition < 0 || TextUtils.isEmpty(tabText)) {
            return;
        }
        setTabBg(tabPosition);
        // The click handler has already checked that tabClickListener is set. In keyMode the key
        // comes from keys, so tab positions must line up with the list built by setTabsFromMap;
        // otherwise position 2 is sent as "2".
        tabClickListener.onTabClick(keyMode ? keys.get(tabPosition) : String.valueOf(tabPosition), tabText);
    }

    private void setTabBg(int position) {
        // Reselecting the current tab, or passing a negative position, changes nothing.
        if (selectedIndex == position || position < 0) {
            return;
        }
        tabContainer.getChildAt(position).setSelected(true);
        ((TextView) tabContainer.getChildAt(position)).setTextColor(context.getResources().getColor(R.color.order_item_state));
        tabContainer.getChildAt(position).setBackgroundResource(R.drawable.bg_finace_lableview_tv_selector);
        // Restores the old tab: if it is the last tab it goes back to plain white, and the tab to
        // its left gets the selector background again.
        if (selectedIndex >= 0) {
            tabContainer.getChildAt(selectedIndex).setSelected(false);
            ((TextView) tabContainer.getChildAt(selectedIndex)).setTextColor(context.getResources().getColor(R.color.black_666666));
            if (selectedIndex == tabContainer.getChildCount() - 1) {//最后至白色
                tabContainer.getChildAt(selectedIndex).setBackgroundColor(Color.WHITE);
            }
            if (selectedIndex - 1 >= 0) {
                tabContainer.getChildAt(selectedIndex - 1).setBackgroundResource(R.drawable.bg_finace_lableview_tv_selector);
            }
        }
        // This runs after the old neighbour is restored, so with old 1 and new 2, tab 1 ends up
        // white rather than with the selector background.
        if (position - 1 >= 0) {
            tabContainer.getChildAt(position - 1).setBackgroundColor(Color.WHITE);
        }
        selectedIndex = position;
    }

    /**
     * New tabs replace whatever the container already holds.
     */
    private void setTabView(String[] titles) {
        if (titles != null && titles.length > 0) {
            // Clearing the children and resetting selectedIndex to -1 lets the setTabBg(0) below
            // run even if tab 0 was selected before.
            tabContainer.removeAllViews();
            selectedIndex = -1;
            for (int i = 0; i < titles.length; i++) {
                final TextView tab = new TextView(context);
                LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.gravity = Gravity.CENTER;
                // tabHeight from the attributes replaces the MATCH_PARENT height set just above.
                lp.height = tabHeight;
                tab.setLayoutParams(lp);
                tab.setTextColor(textColor);
                tab.setGravity(Gravity.CENTER);
                tab.setText(titles[i]);
                // setTextSize expects sp, so the pixel size from the attributes is converted back.
                tab.setTextSize(DensityUtils.px2sp(context, textSize));
                // Only the last tab starts with a plain white background; every other tab uses the
                // selector drawable.
                if (i == titles.length - 1) {
                    tab.setBackgroundColor(Color.WHITE);
                } else {
                    tab.setBackgroundResource(R.drawable.bg_finace_lableview_tv_selector);
                }
                // The tag carries the tab index that onClick reads back.
                tab.setTag(i);
                tab.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                tab.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = (int) v.getTag();
                        if (tabClickListener != null) {
                            selectTab(index, tab.getText().toString().trim());
                        }
                    }
                });
                tabContainer.addView(tab);
            }
            // Highlights the first tab without firing the listener.
            setTabBg(0);
        }
    }

    /**
     * 设置本地数据
     *
     * @param tabArrays 本地选项
     */
    public void setTabsFromResource(int tabArrays) {
        setTabView(context.getResources().getStringArray(tabArrays));
    }

    /**
     * 设置选项数据(Map)
     *
     * @param kv 选项
     */
    public void setTabsFromMap(HashMap<String, String> kv, boolean keyMode) {
        // A null map leaves the tabs and keyMode unchanged.
        if (kv != null) {
            this.keyMode = keyMode;
            keys.clear();
            values.clear();
            // Tab 0 is always this added "-1" entry, and the map entries follow in HashMap
            // iteration order, which is not insertion order.
            keys.add("-1");
            values.add("全部");
            for (Map.Entry<String, String> entry : kv.entrySet()) {
                keys.add(entry.getKey());
                values.add(entry.getValue());
            }
            setTabsFromList(values);
        }
    }

    /**
     * 设置选项数据
     *
     * @param tabLists 数据
     */
    public void setTabsFromList(List<String> tabLists) {
        // A null or empty list leaves the existing tabs in place.
        if (tabLists != null && tabLists.size() > 0) {
            String[] titles = new String[tabLists.size()];
            for (int i = 0; i < tabLists.size(); i++) {
                titles[i] = tabLists.get(i);
            }
            setTabView(titles);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured first, so tabContainer's measured width can be stored as
        // contentWidth before the regular measure pass.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        contentWidth = tabContainer.getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //内容宽度未明显超出控件宽度时,平分各项宽度
        if (contentWidth - w < 10) {
            tabCount = tabContainer.getChildCount();
            if (tabCount > 0) {
                // itemWidth is the mean width of the measured content; for example, 900 px over 3
                // tabs gives 300.
                itemWidth = contentWidth / tabCount;
            }
            for (int i = 0; i < tabCount; i++) {
                TextView view = (TextView) tabContainer.getChildAt(i);
                // Each tab is forced to an equal share of the view width, so 1080 px over 4 tabs
                // gives 270 px each, and any remainder from the integer division goes unused.
                view.setWidth(w / tabCount);
                view.setGravity(Gravity.CENTER);
            }
        }
    }

    /**
     * 设置当前选中
     *
     * @param position 范围(0..)
     */
    public void setCurTab(int position) {
        // Highlights the tab without calling the listener; a negative index or the current index
        // is ignored.
        setTabBg(position);
    }

    /**
     * 设置当前选中
     *
     * @param content 文字内容
     */
    public void setCurTab(String content) {
        // Compares against trimmed tab text and selects the first tab that matches; if none
        // matches, nothing changes.
        if (!TextUtils.isEmpty(content)) {
            for (int i = 0; i < tabContainer.getChildCount(); i++) {
                if (((TextView) tabContainer.getChildAt(i)).getText().toString().trim().equals(content)) {
                    setTabBg(i);
                    return;
                }
            }
        } else {
            // Empty text shows a short toast instead of changing the selection.
            ToastUtil.showShort("区间设置错误,请手动选择!");
        }
    }

    /**
     * 选中回调
     */
    public interface OnTabClickListener {
        /**
         * key is the map key in keyMode, otherwise the tab position as a string; value is the
         * trimmed tab text.
         */
        void onTabClick(String key, String value);
    }

    /**
     * 选中监听
     *
     * @param listener 回调
     */

    public void setTabClickListener(OnTabClickListener listener) {
        // A null listener is ignored, so once a listener is set it cannot be cleared through this
        // method.
        if (listener != null) {
            tabClickListener = listener;
        }
    }
}
