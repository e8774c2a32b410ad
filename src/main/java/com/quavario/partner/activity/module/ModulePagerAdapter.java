/*
 * Splits a flat list of module entries into swipeable pages of up to eight icons, four per row,
 * and each page is a grid with its own ModuleGridAdapter. The caller supplies the page count, and
 * when the list does not divide evenly the last page holds the remainder. A tap is resolved
 * against the page last reported through setSelectedPosition. The tapped entry's routers open only
 * after the IdentificationManager check passes, and a click event goes to Umeng analytics.
 */
package com.quavario.partner.activity.module;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.umeng.analytics.MobclickAgent;
import com.quavario.partner.R;
import com.quavario.partner.data.ModuleListResp;
import com.quavario.partner.http.request.IdentificationManager;
import com.quavario.partner.utils.ui.UiUtils;
import com.quavario.partner.view.UnScrollableGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModulePagerAdapter extends PagerAdapter implements AdapterView.OnItemClickListener{

    // 每页最多显示的图标数，每行4个
    public static final int MAX_ICONS_PER_PAGE = 8;

    private Context context;

    /**
     * Page index pushed in by ModulePagerView.onPageSelected; it starts at 0, so taps before any
     * swipe map to the first page.
     */
    private int selectedPosition;

    private int pageCount;
    private List<ModuleListResp.ItemData> items;

    /**
     * These three fields hold only the most recently instantiated page, and the ViewPager builds
     * neighbouring pages ahead of time, so onItemClick recomputes its page instead of reading
     * them.
     */
    private UnScrollableGridView gridView;
    private ModuleGridAdapter gridAdapter;
    private List<ModuleListResp.ItemData> currentPageItems;

    public ModulePagerAdapter(Context context, List<ModuleListResp.ItemData> items,
                              int pageCount) {
        this.context = context;
        this.pageCount = pageCount < 0 ? 0 : pageCount;
        this.items = items;
    }

    /**
     * 根据当前的页数计算出当前页需要显示的图标列表
     */
    private List<ModuleListResp.ItemData> getPageItems(int position) {
        // Example: 19 entries over 3 pages give page 0 entries 0-7 and page 1 entries 8-15, and
        // the last page gets 19 % 8 = 3 entries, 16-18.
        List<ModuleListResp.ItemData> itemDatas = new ArrayList<>();

        int count = MAX_ICONS_PER_PAGE;//当前传过来的页数可能是峰值也可能不是
        if (position == getCount() - 1
                && items.size() % ModulePagerAdapter.MAX_ICONS_PER_PAGE != 0) {
            count = items.size() % ModulePagerAdapter.MAX_ICONS_PER_PAGE;
        }

        for (int i = 0; i < count; i++) {
            itemDatas.add(items.get(position *  ModulePagerAdapter.MAX_ICONS_PER_PAGE + i));
        }

        return itemDatas;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_home_multi, container, false);

        gridView = (UnScrollableGridView) view.findViewById(R.id.gird_view);
        // 8 / 2 gives four columns, so a full page fills two rows.
        gridView.setNumColumns(ModulePagerAdapter.MAX_ICONS_PER_PAGE / 2);

        // 取当前页的数据，交给新的gridAdapter显示
        currentPageItems = getPageItems(position);
        gridAdapter = new ModuleGridAdapter(context);
        gridAdapter.setItems(currentPageItems);

        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);

        container.addView(view);
        return view;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ModuleListResp.ItemData item = getPageItems(selectedPosition).get(position);
        // The Umeng event below is sent whether or not the identification check passes; only the
        // router opening waits on its result.
        if (item != null && item.isClickable()) {
            IdentificationManager.getInstance().checkIdentification(context, position, new IdentificationManager.ResultListener() {
                @Override
                public void onResult(boolean status) {
                    if (status) {
                        UiUtils.openRouter(context, item.routers);
                    }
                }
            });

            // 模块点击的友盟统计
            Map<String, String> values = new HashMap<String, String>();
            values.put("p_category", item.p_category);
            MobclickAgent.onEvent(context, "click_server_module_item", values);
        }
    }
}
