/*
 * Image banner for a detail screen, made of a ViewPager of images, a row of page indicator dots
 * and a loading mask laid over them. setImages runs the steps in order: it builds the dots for the
 * image count, hands the pager, the dot array and the URLs to a BannerAdapter, then shows or hides
 * the whole banner. When there are images, the mask is removed 500 ms later with a fade-out, by a
 * task posted on the mask view.
 */
package com.quavario.partner.activity.detail.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavario.partner.R;

import java.util.List;

public class DetailBanner extends LinearLayout {

	private Context context;

	private View loadingMask;
	private View bannerContainer;

	private ViewPager viewPager;
	private ImageView[] indicators;

	public DetailBanner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		initView();
	}

	public DetailBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public DetailBanner(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	private void initView() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_detail_banner, this);

		bannerContainer = findViewById(R.id.fl_banner);
		loadingMask = findViewById(R.id.loadding_mask);

		viewPager = (ViewPager) findViewById(R.id.ad_banner_ViewPages);
		viewPager.setCurrentItem(0, true);
	}

	/**
	 * Posted by updateVisibility and run on the UI thread after the delay.
	 */
	private Runnable hideMaskTask = new Runnable() {

		@Override
		public void run() {
			loadingMask.setVisibility(View.GONE);
			loadingMask.startAnimation(AnimationUtils.loadAnimation(
					loadingMask.getContext(), android.R.anim.fade_out));
		}
	};

	/**
	 * Indicators are built only for two or more images. With zero or one, the indicators array is
	 * null and the indicator container is hidden.
	 */
	private void createIndicators(int size) {
		if (size >= 2) {
			indicators = new ImageView[size];
			ViewGroup indicatorGroup = (ViewGroup) bannerContainer
					.findViewById(R.id.indicator);
			// Clearing first keeps dots from an earlier setImages call from piling up.
			indicatorGroup.removeAllViews();
			indicatorGroup.setVisibility(View.VISIBLE);
			for (int i = 0; i < size; i++) {
				ImageView indicatorView = new ImageView(context);
				// Sizes and margins are raw pixels: each dot is 16 by 16 with 10 px on each side,
				// so five dots take 5 × 36 = 180 px of width.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						16, 16);
				lp.setMargins(10, 16, 10, 16);
				indicatorView.setLayoutParams(lp);
				indicators[i] = indicatorView;

				// The first dot starts selected, matching the pager's first page.
				if (i == 0) {
					indicators[i]
							.setBackgroundResource(R.drawable.cb_indicate_selected_shape);
				} else {

					indicators[i]
							.setBackgroundResource(R.drawable.cb_indicate_unselected_shape);
				}
				indicatorGroup.addView(indicators[i]);
			}
		} else {
			indicators = null;
			bannerContainer.findViewById(R.id.indicator).setVisibility(View.GONE);
		}
	}

	private void updateVisibility(List<?> imgUrls) {
		// A null or empty list hides the banner container, and the mask task is then never posted.
		if (imgUrls != null && imgUrls.size() > 0) {
			bannerContainer.setVisibility(View.VISIBLE);
			loadingMask.postDelayed(hideMaskTask, 500);
		} else {
			bannerContainer.setVisibility(View.GONE);
		}
	}

	public void setImages(List<String> urls) {
		createIndicators(urls.size());
		// indicators is null here when there are fewer than two images.
		BannerAdapter bAdapter = new BannerAdapter(context, viewPager,
				indicators, urls);
		viewPager.setAdapter(bAdapter);
		updateVisibility(urls);
	}
}
