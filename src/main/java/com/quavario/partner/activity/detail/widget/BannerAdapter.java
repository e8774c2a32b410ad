/*
 * Drives an image banner in a ViewPager that moves itself forward every three seconds. The
 * constructor pre-inflates one page view per URL, registers itself as the pager's page listener,
 * and starts a single-thread scheduler. The scheduled task advances currentPosition off the main
 * thread and posts a message to PageHandler, which moves the pager on the handler's looper thread.
 * onPageSelected writes the same position when the user swipes and repaints the indicator dots, so
 * both writers lock on the pager.
 */
package com.quavario.partner.activity.detail.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.quavario.partner.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BannerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

	/**
	 * One pre-inflated page per URL, indexed by pager position; instantiateItem and destroyItem
	 * attach and detach these same objects rather than creating new ones.
	 */
	private List<View> views = new ArrayList<View>();
	private List<String> imageUrls;
	private ViewPager viewPager;
	private ImageView[] indicators;
	/**
	 * Written by onPageSelected and by AutoScrollTask on the scheduler thread, and read by
	 * PageHandler.
	 */
	private int currentPosition = 0;

	private Context context;
	public BannerAdapter(Context context, ViewPager viewPager,ImageView[] indicators,List<String> imageUrls) {
		this.context = context;
		this.imageUrls = imageUrls;
		this.viewPager = viewPager;
		this.indicators = indicators;
		this.viewPager.setOnPageChangeListener(this);
		if (this.imageUrls != null) {
			for (int i = 0; i < imageUrls.size(); i++) {
				View item = LayoutInflater.from(context).inflate(R.layout.item_detail_activity_banner, null);
				views.add(item);
			}
		}

		scheduler = Executors.newSingleThreadScheduledExecutor();
		// First tick comes after three seconds, then one every three seconds; the task holds only
		// a weak reference to this adapter.
		scheduler.scheduleAtFixedRate(new AutoScrollTask(this), 3, 3, TimeUnit.SECONDS);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		String imageUrl = imageUrls.get(position);
		
		View view = views.get(position);
		
		view.setTag(imageUrls.get(position));
		
		ImageView iv = (ImageView) view.findViewById(R.id.iv_banner_ad_pic);
		// A null or empty URL leaves the image view as inflated, with neither placeholder nor
		// error drawable.
		if (!TextUtils.isEmpty(imageUrl)) {
			// RGB_565 stores two bytes per pixel with no alpha, half the memory of the default
			// ARGB_8888.
			Picasso.with(context)
					.load(imageUrl)
					.placeholder(R.drawable.img_bg_loading)
					.config(Bitmap.Config.RGB_565)
					.error(R.drawable.img_bg_failed)
					.into(iv);
		}
		
		container.addView(view, 0);
		
		return view;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Looks the page up by position; it is the same view as object, since instantiateItem
		// returned views.get(position).
		View view = views.get(position);
		container.removeView(view);
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Holds because instantiateItem returns the page view itself as the key object.
		return view == object;
	}

	@Override
	public void onPageSelected(int position) {
		// The auto-scroll task advances the position under the same lock.
		synchronized (viewPager) {
			currentPosition = position;
		}
		// Example: with four dots and position 2, dot 2 gets the selected shape and dots 0, 1 and
		// 3 the unselected one.
		for (int i = 0; i < indicators.length; i++) {
			if (i == position) {
				indicators[position].setBackgroundResource(R.drawable.cb_indicate_selected_shape);
			} else {
				indicators[i].setBackgroundResource(R.drawable.cb_indicate_unselected_shape);
			}
		}
	}

	@Override
	public int getCount() {
		// A null URL list gives an empty pager.
		return (imageUrls != null) ? imageUrls.size() : 0;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	static class PageHandler extends Handler {
		WeakReference<BannerAdapter> adapterRef;

		public PageHandler(BannerAdapter adapter) {
			adapterRef = new WeakReference<BannerAdapter>(adapter);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BannerAdapter adapter = adapterRef.get();
			if (adapter != null) {
				// Passing false jumps to the page without the smooth-scroll animation; if the page
				// changes, onPageSelected runs and updates the dots.
				adapter.viewPager.setCurrentItem(adapter.currentPosition, false);
			}
		}
	}

	public ScheduledExecutorService scheduler;
	/**
	 * Built with the no-argument Handler constructor during construction, so messages run on the
	 * looper of the thread that created the adapter.
	 */
	private Handler pageHandler = new PageHandler(this);

	private static class AutoScrollTask implements Runnable {
		WeakReference<BannerAdapter> adapterRef;

		public AutoScrollTask(BannerAdapter adapter) {
			adapterRef = new WeakReference<BannerAdapter>(adapter);
		}

		@Override
		public void run() {
			// Same monitor as onPageSelected, so a swipe and a tick cannot interleave their writes
			// to currentPosition.
			synchronized (adapterRef.get().viewPager) {
				// Wraps by modulo: with 3 pages and currentPosition 2, the next value is (2 + 1) %
				// 3 = 0, the first page.
				adapterRef.get().currentPosition = (adapterRef.get().currentPosition + 1)
						% adapterRef.get().views.size();
				if (adapterRef.get().pageHandler != null) {
					// Only posts a message; the pager itself is moved later by PageHandler.
					adapterRef.get().pageHandler.obtainMessage().sendToTarget();
				}
			}
		}
	}

}
