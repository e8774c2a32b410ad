/*
 * Lays out module entries as a paged icon grid with a row of page dots below it. setModules works
 * out how many pages of eight the entries fill, draws one dot per page when there are at least
 * two, and installs a new ModulePagerAdapter. Page changes then move the selected dot and tell the
 * adapter which page taps belong to. With fewer than five entries, which fit in one row of four,
 * the pager height is halved.
 */
package com.quavario.partner.activity.module;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavario.partner.R;
import com.quavario.partner.app.Logger;
import com.quavario.partner.data.ModuleListResp;

import java.util.List;

public class ModulePagerView extends LinearLayout implements ViewPager.OnPageChangeListener {

    private Context context;

    private int pageCount = 0;

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private ModulePagerAdapter pagerAdapter;

    public ModulePagerView(Context context) {
        super(context);
        this.context = context;

        initView();
    }

    private void initView() {
        Logger.logDebug("GonggeViewPager", " initView");
        LayoutInflater.from(context).inflate(R.layout.layout_home_multi_viewpager, this);

        viewPager = (ViewPager) findViewById(R.id.multi_ViewPager);
        indicatorLayout = (LinearLayout) findViewById(R.id.multi_indicator);
    }

    /**
     * Ceiling division: 19 entries give 19 / 8 = 2, plus 1 for the remainder, so 3 pages; a count
     * of 0 leaves pageCount as it was.
     */
    private void computePageCount(int itemCount) {
        if (itemCount > 0) {
            pageCount = itemCount / ModulePagerAdapter.MAX_ICONS_PER_PAGE;
            if (itemCount % ModulePagerAdapter.MAX_ICONS_PER_PAGE != 0) {
                pageCount ++;
            }
        }
    }

    /**
     * 根据页数设定底部指示点数量
     */
    private void updateIndicator() {
        // A single page gets no dots, so the selection loop in onPageSelected has nothing to update.
        if (pageCount < 2) {
            indicatorLayout.setVisibility(GONE);
        } else {
            addIndicatorDots();
        }
    }

    private void addIndicatorDots() {
        // Dots are 16 px squares with 7 px side margins; the first starts selected to match page
        // 0.
        for (int i = 0; i < pageCount; i++) {
            ImageView iv = new ImageView(context);
            LayoutParams params = new LayoutParams(16, 16);
            params.setMargins(7, 0, 7, 0);
            iv.setLayoutParams(params);
            if (i == 0) {
                iv.setBackgroundResource(R.drawable.cb_indicate_selected_shape);
            } else {
                iv.setBackgroundResource(R.drawable.cb_indicate_unselected_shape);
            }
            indicatorLayout.addView(iv);
            indicatorLayout.setVisibility(VISIBLE);

        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public void setModules(List<ModuleListResp.ItemData> items) {
        computePageCount(items.size());

        updateIndicator();

        pagerAdapter = new ModulePagerAdapter(context, items, pageCount);

        viewPager.setAdapter(pagerAdapter);
        // Registering this view lets onPageSelected keep the adapter's selected page and the dots
        // in step.
        viewPager.setOnPageChangeListener(this);

        //重新设置ViewPager的高度
        if (items.size() < 5) {
            // The halving starts from the height the pager currently has, which comes from the
            // inflated layout on the first call.
            ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
            layoutParams.height /= 2;
            viewPager.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // 记录当前页，点击时按此页取数据
        pagerAdapter.setSelectedPosition(position);

        int childCount = indicatorLayout.getChildCount();
        // Dots are matched to pages by child index; with no dots the loop does nothing.
        for (int i = 0; i < childCount; i++) {
            indicatorLayout.getChildAt(i).setBackgroundResource(
                    i == position ? R.drawable.cb_indicate_selected_shape : R.drawable.cb_indicate_unselected_shape);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
