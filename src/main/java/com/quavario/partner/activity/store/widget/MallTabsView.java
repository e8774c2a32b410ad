/*
 * Hosts a tab strip above a ViewPager, with one MallListFragment page per module item. setModules
 * is the entry point: it builds titles and fragments from the modules, attaches the pager adapter
 * and the page listener, then wires the tab bar. The tab bar and the pager drive each other. A tab
 * tap sets the pager's page, and a page change marks the tab, moves the cursor and makes that
 * page's fragment load its module's data. The first tab loads from a layout callback once the
 * pager has been stretched to the screen bottom, and tab choices are reported as analytics events
 * carrying the tab title.
 */
package com.quavario.partner.activity.store.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.quavario.partner.R;
import com.quavario.partner.activity.store.MallListFragment;
import com.quavario.partner.app.Logger;
import com.quavario.partner.data.ModuleListResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MallTabsView extends LinearLayout {

    protected String                TAG              = "SkyworthMallViewPager";
    private ViewPager               viewPager;
    private TabPagerAdapter         pagerAdapter;
    private SkyTabsBar              skyTabsBar;
    private List<ModuleListResp.ItemData> moduleItems;
    private List<String>            tabTitles       = new ArrayList<String>();
    /**
     * Shares indexes with moduleItems and tabTitles. createFragments fills them, and the listeners
     * rely on that alignment when they look up title_id or a title by position.
     */
    List<MallListFragment>          fragments       = new ArrayList<MallListFragment>();
    private Context context;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            skyTabsBar.setCurTab(position);
            MallListFragment loadingFragment = pagerAdapter.getFragment(position);
            // Data loads only on selection, using the module's title_id at the same index, so this
            // view loads nothing for a page until it is selected, apart from the first tab's load
            // after layout.
            loadingFragment.loadData(moduleItems.get(position).title_id, 0);
            trackTabClick(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The cursor sits at the page index times the tab width, plus the scrolled fraction of
            // one tab. For example, width 120, position 1 and offset 0.5 give 120 + 60 = 180
            // pixels.
            float transX = skyTabsBar.getTabWidth() * position + skyTabsBar.getTabWidth() * positionOffset;
            skyTabsBar.moveCursor((int)transX);
        }

    };
    private SkyTabsBar.TabListener  tabListener = new SkyTabsBar.TabListener() {
        @Override
        public void onTabSelected(int index) {
            // When the page actually changes, setCurrentItem triggers onPageSelected above, which
            // marks the tab and loads the data.
            viewPager.setCurrentItem(index);
            trackTabClick(index);
        }

        @Override
        public void onFilterClicked() {
        }
    };

    public MallTabsView(Context context) {
        this(context, null);
    }

    public MallTabsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MallTabsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.fragment_skytabsbar_list, this, true);
        skyTabsBar = (SkyTabsBar) findViewById(R.id.skyTabsBar);
        viewPager = (ViewPager) findViewById(R.id.vpMainPager);
    }

    /**
     * Sends a click_store_type event with the tab's title. Any exception, such as an index outside
     * tabTitles, is caught and printed, so it never reaches the caller.
     */
    private void trackTabClick(int index){
        try {
            Map<String , String> params = new HashMap<String, String>();
            params.put("title", tabTitles.get(index));
            MobclickAgent.onEvent(context, "click_store_type", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * The lists are not cleared here, so the explicit-index adds land in order at the end only
     * when the lists start empty.
     */
    private void createFragments() {
        for (int i = 0; i < moduleItems.size(); i++) {
            tabTitles.add(i, moduleItems.get(i).title);
            MallListFragment loadingFragment = new MallListFragment();
            fragments.add(i, loadingFragment);
        }
    }

    private void setupTabs() {
        skyTabsBar = (SkyTabsBar) findViewById(R.id.skyTabsBar);
        skyTabsBar.setTabListener(tabListener);
        // setTabs shows the filter button whenever there are tabs, so hiding it must come after
        // this call.
        skyTabsBar.setTabs(tabTitles);
        skyTabsBar.filterButton.setVisibility(View.GONE);
        // Runs after every layout pass until it is removed. Only a pass where the pager's top sits
        // above 500 pixels in the window sizes the pager, removes the listener and loads the first
        // tab.
        skyTabsBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int[] location = new int[2];
                viewPager.getLocationInWindow(location);
                // Stretch the pager down to the bottom of the screen, then load the first tab
                if (location[1] < 500) {
                    Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                    int screenHeight = display.getHeight();
                    ViewGroup.LayoutParams params = viewPager.getLayoutParams();
                    // Height is the screen height less the pager's top. For example, a screen 1920
                    // pixels tall with the pager top at 300 gives 1620.
                    params.height = screenHeight - location[1];
                    viewPager.setLayoutParams(params);
                    skyTabsBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    pagerAdapter.getFragment(0).loadData(moduleItems.get(0).title_id, 0);
                    // Clears the tab bar's guard so that later cursor moves may scroll the tab
                    // strip. Until this point it stays true.
                    skyTabsBar.scrollGuard = false;
                }
            }
        });
    }

    /**
     * Needs a non-empty list, because the first-tab load reads moduleItems.get(0), and a single
     * call, because the lists are not reset.
     */
    public void setModules(List<ModuleListResp.ItemData> items){
        this.moduleItems = items;
        createFragments();
        Logger.logError(TAG , " createView");
        viewPager.setOnPageChangeListener(pageChangeListener);
        pagerAdapter = new TabPagerAdapter(context, fragments);
        viewPager.setAdapter(pagerAdapter);
        setupTabs();
    }
    
    public class TabPagerAdapter extends FragmentPagerAdapter {

        private List<MallListFragment> fragments;

        public TabPagerAdapter(Context context, List<MallListFragment> fragments) {
            // The context must be a FragmentActivity, or the cast throws. The adapter keeps the
            // same list object that MallTabsView filled, so no fragment is created per request.
            super(((FragmentActivity) context).getSupportFragmentManager());
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int index) {
            // Returns the prebuilt instance, so the pager and the listeners above work with the
            // same fragment object.
            return getFragment(index);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        public MallListFragment getFragment(int index) {
            return fragments.get(index);
        }
    }
}
