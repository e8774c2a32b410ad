/*
 * Draws a horizontal strip of text tabs inside a scroll view, with a cursor view, a filter button
 * and callbacks through TabListener. setTabs rebuilds one tab view per title and selects the
 * first. setCurTab marks a tab with its selected state and a bottom drawable, then moves the
 * cursor. Tab width is the tab row's width divided by the tab count, set in onMeasure and
 * recomputed by getTabWidth, so it stays zero until the row has been laid out. Once scrollGuard is
 * cleared, moveCursor also scrolls the strip to bring the cursor back when it runs off either
 * edge.
 */
package com.quavario.partner.activity.store.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavario.partner.R;
import com.quavario.partner.utils.ui.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class SkyTabsBar extends RelativeLayout implements View.OnClickListener {

    private Context          context;
    private List<String>     tabTitles;

    public HorizontalScrollView tabScroll;
    LinearLayout             tabsLayout;
    public View        tabsContainer;
    public View        filterButton;
    View                     cursor;
    private View             rootView;
    // While true, moving the cursor does not scroll the tab strip
    public boolean           scrollGuard = true;

    private TabListener      tabListener = null;

    /**
     * onMeasure and onLayout refresh these values, and setTabs also sets tabCount. Before the
     * first layout, tabWidth, contentWidth and scrollViewWidth remain 0.
     */
    private int              tabCount    = 0;
    private int              tabWidth    = 0;
    private int              contentWidth = 0;
    private int              scrollViewWidth = 0;

    public SkyTabsBar(Context context) {
        this(context, null);
    }

    public SkyTabsBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkyTabsBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        tabTitles = new ArrayList<String>();
        initView();
    }

    private void initView() {
        // Inflated without being attached and then added by addView below, so the layout's root
        // becomes a child of this view.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_sky_tabs,
                this, false);
        tabScroll = (HorizontalScrollView) rootView.findViewById(R.id.hsvTab);
        tabsLayout = (LinearLayout) rootView.findViewById(R.id.layoutTabs);
        tabsContainer = rootView.findViewById(R.id.rl_tabs);
        cursor = rootView.findViewById(R.id.vCursor);
        filterButton = rootView.findViewById(R.id.layoutFilterBtn);
        filterButton.setOnClickListener(this);

        addView(rootView);
    }

    private void populateTabs() {
        int posIndex = 0;
        for (String title : tabTitles) {
            TextView tabView = (TextView) LayoutInflater.from(context).inflate(
                    R.layout.item_voole_tab, tabsLayout, false);
            tabView.setText(title);
            // The tag holds the tab's index, which the click handler reads back. A missing tag
            // falls back to tab 0.
            tabView.setTag(posIndex);
            tabView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Integer index = (Integer) v.getTag();
                    index = index != null ? index : 0;
                    // The tab marks itself first and only then tells the listener.
                    setCurTab(index);
                    notifyTabSelected(index);
                }
            });
            tabsLayout.addView(tabView);
            posIndex++;
        }
        // Tab 0 is marked after the loop. With no titles, setCurTab clamps the index to -1, finds
        // no child and returns.
        setCurTab(0);
    }

    private void notifyTabSelected(int index) {
        if (tabListener != null) {
            tabListener.onTabSelected(index);
        }
    }

    private void resetTabStyles() {
        // Stops at the first missing child, since tabCount can run ahead of the children actually
        // added.
        for (int i = 0; i < tabCount; i++) {
            View view = tabsLayout.getChildAt(i);
            if (view == null) {
                break;
            }
            view.setSelected(false);
            ((TextView) tabsLayout.getChildAt(i)).setCompoundDrawables(null,null,null,null);
        }
    }

    private void notifyFilterClicked() {
        if (tabListener != null) {
            tabListener.onFilterClicked();
        }
    }

    public void moveCursor(int posX) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From Honeycomb on, translation moves the cursor without changing its layout
            // parameters. Earlier releases use leftMargin, which needs setLayoutParams to take
            // effect.
            cursor.setTranslationX(posX);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cursor.getLayoutParams();
            lp.leftMargin = posX;
            cursor.setLayoutParams(lp);
        }
        int[] position = new int[2];
        // The cursor's screen x after the move decides the scroll. Left of 0 scrolls left past it
        // by one more tab width. Past the right edge scrolls right so that a tab width stays
        // clear. For example, tabWidth 100, scrollViewWidth 720 and x 680 give 780 - 720 + 100 =
        // 160.
        cursor.getLocationOnScreen(position);
        if (!scrollGuard) {
            if (position[0] < 0) {
                tabScroll.smoothScrollBy(position[0] - tabWidth, 0);
            } else if (position[0] + tabWidth > scrollViewWidth) {
                tabScroll.smoothScrollBy((position[0] + tabWidth) - scrollViewWidth + tabWidth, 0);
            }
        }
    }

    public void setTabs(List<String> tabTitles) {
        this.tabTitles.clear();
        this.tabTitles.addAll(tabTitles);
        // tabCount is set from the list here, so populateTabs can select tab 0 before onLayout
        // updates the count from the children.
        this.tabCount = tabTitles.size();
        // The tabs of an earlier call go, so populateTabs builds the strip anew.
        tabsLayout.removeAllViews();
        if (tabCount > 0) {
            // With tabs present, the cursor is hidden and the filter button is shown. With none,
            // both keep their previous visibility.
            cursor.setVisibility(View.GONE);
            filterButton.setVisibility(View.VISIBLE);
        }
        populateTabs();
    }

    public int getTabWidth() {
        // Integer division of contentWidth by tabCount, which is also stored in tabWidth. For
        // example, 700 / 3 gives 233. With no tabs it returns 0, so nothing is divided by zero.
        int tabWidth = 0;
        if (tabCount == 0) {
            tabWidth = 0;
        } else {
            this.tabWidth = this.contentWidth / tabCount;
            tabWidth = this.tabWidth;
        }
        return tabWidth;
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.layoutFilterBtn:
            notifyFilterClicked();
            break;
        default:
            break;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        tabCount = tabsLayout.getChildCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes first, then reads widths that the children got in their previous
        // layout, so these values lag the current pass by one layout.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
        contentWidth = tabsLayout.getWidth();
        tabCount = tabsLayout.getChildCount();
        if (tabCount != 0) {
            tabWidth = contentWidth / tabCount;
        }
        scrollViewWidth = tabScroll.getWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setCurTab(int index) {
        // Indexes past the end are clamped to the last tab. Negative indexes find no child and
        // return without changing anything.
        if (index >= tabCount) {
            index = tabCount - 1;
        }
        View view = tabsLayout.getChildAt(index);
        if (view == null) {
            return;
        }
        resetTabStyles();
        view.setSelected(true);
        // setCompoundDrawables uses the drawable's own bounds, so they are set to 48dp wide and
        // 1dp tall before it is placed under the selected tab's text.
        Drawable drawable= context.getResources().getDrawable(R.drawable.edit_icon );
        drawable.setBounds(0, 0, DensityUtils.dp2px(context,48), DensityUtils.dp2px(context,1));
        ((TextView) view).setCompoundDrawables(null,null,null, drawable);
        
        // The cursor goes to this tab's width times its index, which matches the tab's position
        // only while all tabs share one width.
        moveCursor(view.getWidth() * index);
    }
    
    
    /**
     * Holds a single listener, so a later call replaces it, and null stops both callbacks.
     */
    public void setTabListener(TabListener listener) {
        this.tabListener = listener;
    }

    public interface TabListener {
        public void onTabSelected(int index);

        public void onFilterClicked();
    }

}
