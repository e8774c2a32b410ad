/*
 * Pages a module's banner items in a ViewPager, with indicator dots, optional titles, click
 * routing and timed auto-scroll. For more than one item, setupAutoScroll installs a slower
 * scroller and adds two copy pages, one at each end, so swiping wraps around. It registers the
 * adapter as the pager's page-change and touch listener and schedules AutoScrollTask on a
 * background thread. That task advances currentPosition and posts an empty message; BannerHandler,
 * on the looper of the thread that built the adapter, then moves the pager. A touch move pauses
 * the schedule, lifting the finger restarts it, and release() stops both.
 */
package com.quavario.partner.activity.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.quavario.partner.R;
import com.quavario.partner.app.Logger;
import com.quavario.partner.data.ModuleListResp;
import com.quavario.partner.utils.ui.UiUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class BannerPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener, View.OnTouchListener {

    private List<ModuleListResp.ItemData> items;
    private List<View> pageViews = new ArrayList<View>();
    private Context context;
    public ScheduledExecutorService scheduler;
    private ScheduledFuture<?> scheduledTask;
    private ViewPager viewPager;
    private ImageView[] indicators;
    /**
     * Pager position, shared by the background task (which advances it) and page selection (which
     * overwrites it).
     */
    private int currentPosition = 0;
    /**
     * Seconds between automatic page changes.
     */
    private int interval = 3;
    /**
     * Either 0 (single page, no wrapping) or 2 (one copy page at each end).
     */
    private int extraPages = 0;
    private int titleMode;
    private boolean pausedByTouch;
    private Handler handler = new BannerHandler(this);

    /**
     * Maps a pager position to an item index. With copy pages and n=3 items the count is 5:
     * position 0 gives (0-1)%3 = -1, corrected to 2, the last item; positions 1..3 give 0..2;
     * position 4 gives 0, the first item.
     */
    private int getRealPosition(int position) {
        if (extraPages != 0) {
            int realPos = (position - 1) % items.size();
            if (realPos < 0) {
                realPos += items.size();
            }
            return realPos;
        } else {
            return position;
        }
    }

    public BannerPagerAdapter(Context context, ViewPager viewPager, ImageView[] indicators, ModuleListResp.ModuleItemData data) {

        this.context = context;
        this.items = data.item;
        this.viewPager = viewPager;
        this.indicators = indicators;

        //初始化布局
        if (data.layout != null) {
            // A show_contain_name of 1 turns on per-page titles in instantiateItem.
            titleMode = data.layout.show_contain_name;
            // A layout without an interval (0) keeps the default.
            interval = data.layout.interval > 0 ? data.layout.interval : interval;
        }

        // 多于一页时启用循环与自动滚动
        if (items != null && items.size() > 1) {
            // Must follow the layout read, because scheduling uses interval. Must precede the
            // inflation loop, because it sets extraPages to 2.
            setupAutoScroll();
        }

        if (items != null) {
            // One page view is inflated per pager position, copy pages included, so
            // pageViews.size() equals getCount().
            for (int i = 0; i < items.size() + extraPages; i++) {
                //每一页的布局
                pageViews.add(LayoutInflater.from(context).inflate(R.layout.service_banner_img_item, null));
            }
        }
    }

    @SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
    private void onItemClicked(ModuleListResp.ItemData item) {
        if (item == null) {
            return;
        }
        // The page listener is attached only when clickable == 1, and isClickable() is checked
        // again here before routing and logging.
        if (item.isClickable()) {
            UiUtils.openRouter(context, item.routers);
            Map<String, String> map = new HashMap<String, String>();
            map.put("routers", item.routers);
            MobclickAgent.onEvent(context, "click_home_banner", map);
        }
    }

    private void setupAutoScroll() {
        FixedSpeedScroller scroller = new FixedSpeedScroller(context);
        // Every page change, automatic or user-driven, animates over 1000 ms.
        scroller.setDuration(1000);

        scroller.bindToViewPager(viewPager);
        extraPages = 2;
        viewPager.setOnPageChangeListener(this);
        viewPager.setOnTouchListener(this);
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // The first advance comes after one full interval, then one every interval.
        scheduledTask = scheduler.scheduleAtFixedRate(new AutoScrollTask(this), interval, interval, TimeUnit.SECONDS);
    }

    private static class AutoScrollTask implements Runnable {
        WeakReference<BannerPagerAdapter> ref;

        public AutoScrollTask(BannerPagerAdapter adapter) {
            ref = new WeakReference<BannerPagerAdapter>(adapter);
        }

        @Override
        public void run() {
            final BannerPagerAdapter adapter = ref.get();
            synchronized (adapter.viewPager) {
                // currentPosition从0开始
                adapter.currentPosition = (adapter.currentPosition + 1) % adapter.pageViews.size();
                if(adapter.handler != null) {
                    // The message carries nothing; the handler only reads currentPosition.
                    adapter.handler.obtainMessage().sendToTarget();
                }
            }
        }
    }

    static class BannerHandler extends Handler {
        WeakReference<BannerPagerAdapter> ref;

        public BannerHandler(BannerPagerAdapter adapter) {
            ref = new WeakReference<BannerPagerAdapter>(adapter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final BannerPagerAdapter adapter = ref.get();
            if(adapter != null) {
                adapter.viewPager.setCurrentItem(adapter.currentPosition, true);
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int realPosition = getRealPosition(position);
        ModuleListResp.ItemData item = items.get(realPosition);
        Logger.logError("loge ", "position = " + position + " , getCount() = " + getCount());
        // Each pager position owns one view. The item is stored as its tag, so the click listener
        // reads the item bound last.
        View view = pageViews.get(position % getCount());

        view.setTag(items.get(realPosition));
        TextView bannerTextView = (TextView) view.findViewById(R.id.tv_banner_title);
        if(titleMode == 1 && !TextUtils.isEmpty(item.title)) {
            bannerTextView.setVisibility(View.VISIBLE);
            bannerTextView.setText(item.title);
        }
        else {
            bannerTextView.setVisibility(View.GONE);
        }

        ImageView imgView = (ImageView) view.findViewById(R.id.iv_banner_ad_pic);
        if (!TextUtils.isEmpty(item.pic_url)) {
            // RGB_565 uses 2 bytes per pixel instead of 4. The placeholder shows while loading and
            // the error drawable on failure. An empty pic_url leaves the image untouched.
            Picasso.with(context).load(item.pic_url).config(Bitmap.Config.RGB_565).placeholder(R.drawable.img_bg_loading).error(R.drawable.img_bg_failed).into(imgView);
        }
        if(item.clickable == 1) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ModuleListResp.ItemData item = (ModuleListResp.ItemData) view.getTag();
                    onItemClicked(item);
                }
            });
        }
        container.addView(view);
        return view;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is only detached; it stays in pageViews and is re-added when its position comes
        // back.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void onPageSelected(int position) {
        // Storing the pager position makes auto-scroll continue from the page the user chose.
        this.currentPosition = position;
        int realPosition = getRealPosition(position);
        for (int i = 0; i < indicators.length; i++) {
            if (i == realPosition) {
                // Indicators follow the real item index. With n=3, position 4 lights indicator 0.
                indicators[realPosition].setBackgroundResource(R.drawable.cb_indicate_selected_shape);
            } else {
                indicators[i].setBackgroundResource(R.drawable.cb_indicate_unselected_shape);
            }
        }
    }

    @Override
    public int getCount() {
        // Counts the copy pages; a null item list gives 0 pages.
        return items != null ? items.size() + extraPages : 0;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_IDLE:
                int position = viewPager.getCurrentItem();
                // Once scrolling settles on a copy page, the pager jumps without animation to the
                // matching real page. With n=3, position 0 goes to 3 and position 4 goes to 1.
                if (position == 0 || position == viewPager.getAdapter().getCount() - 1) {
                    viewPager.setCurrentItem(getRealPosition(position) + 1, false);
                }
                break;
        }
    }


    /**
     * Nulling the handler stops AutoScrollTask from posting further messages; cancelling the task
     * stops the schedule.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (scheduledTask != null) {
            scheduledTask.cancel(true);
            scheduledTask = null;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pausedByTouch) {
                    scheduledTask = scheduler.scheduleAtFixedRate(new AutoScrollTask(this), interval, interval, TimeUnit.SECONDS);
                    pausedByTouch = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                pausedByTouch = true;
                if(handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                if (scheduledTask != null) {
                    scheduledTask.cancel(true);
                }
                break;
        }
        return false;
    }

}
