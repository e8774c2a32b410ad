/*
 * Shows a swipeable image banner for one module entry. bindData records the layout size string,
 * rebuilds the page dots and installs a new BannerPagerAdapter, then sizes and reveals the
 * container. The height is the screen width divided by the leading number of the size string, and
 * the loading mask fades out half a second after each non-empty bind. The dot array is handed to
 * the adapter, so dots are built first; the adapter is released when the view leaves the window.
 */
package com.quavario.partner.activity.module;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavario.partner.R;
import com.quavario.partner.data.ModuleListResp;
import com.quavario.partner.utils.ui.DensityUtils;

import java.util.List;

public class BannerView extends LinearLayout{

    private Context context;
    private View bannerContainer;

    private ImageView[] indicators;
    private ViewPager viewPager;
    private BannerPagerAdapter bannerAdapter;

    private View loadingMask;
    /**
     * Posted from updateVisibility with a 500 ms delay; it hides the mask and then plays the
     * platform fade-out on it.
     */
    private Runnable hideMaskTask = new Runnable() {
        @Override
        public void run() {
            loadingMask.setVisibility(GONE);
            loadingMask.startAnimation(
                    AnimationUtils.loadAnimation(loadingMask.getContext(), android.R.anim.fade_out));
        }
    };

    /**
     * Size string from the last bind that carried a layout, shaped like "2:1"; until then it stays
     * null, which parseAspectRatio treats as 2.
     */
    private String layoutType;

    public BannerView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Only the text before the first colon is read, as a whole number: "3:1" gives 3, while null
     * or empty gives 2.
     */
    private int parseAspectRatio(String layoutType) {
        if (TextUtils.isEmpty(layoutType)) {
            return 2;
        } else {
            String[] aspectRatioArray = (layoutType.trim()).split(":");
            return Integer.parseInt(aspectRatioArray[0]);
        }
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_partner_banner, this);

        bannerContainer = findViewById(R.id.fl_banner);

        loadingMask = findViewById(R.id.loadding_mask);
        viewPager = (ViewPager) findViewById(R.id.ad_banner_ViewPages);
    }

    /**
     * 根据图片的数量设定轮播图底部原点数量
     */
    private void createIndicators(int count) {
        // The dots of an earlier bind go first. With fewer than two images no dots are made, and
        // indicators is null.
        View indicatorView = bannerContainer.findViewById(R.id.indicator);
        ((ViewGroup) indicatorView).removeAllViews();
        indicators = null;
        if (count >= 2) {
            indicators = new ImageView[count];
            indicatorView.setVisibility(View.VISIBLE);

            for (int i = 0; i < count; i++) {
                ImageView iv = new ImageView(context);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        16, 16);
                layoutParams.setMargins(10, 16, 10, 16);
                iv.setLayoutParams(layoutParams);
                indicators[i] = iv;
                if (i == 0) {
                    indicators[i]
                            .setBackgroundResource(R.drawable.cb_indicate_selected_shape);
                } else {
                    indicators[i]
                            .setBackgroundResource(R.drawable.cb_indicate_unselected_shape);
                }
                ((ViewGroup) indicatorView).addView(indicators[i]);
            }
        }
    }

    private void updateVisibility(List<?> itemList) {
        if (itemList != null && itemList.size() > 0) {
            bannerContainer.setVisibility(VISIBLE);

            //根据Layout类型重置banner的高度
            ViewGroup.LayoutParams vl = bannerContainer.getLayoutParams();
            // Example: on a 1080 px wide screen, size "3:1" gives a height of 360, and an unset
            // size gives 540.
            vl.height = DensityUtils.getScreenWidth(context) / parseAspectRatio(layoutType);
            bannerContainer.setLayoutParams(vl);

            loadingMask.postDelayed(hideMaskTask, 500);
        } else {
            bannerContainer.setVisibility(GONE);
        }
    }

    /**
     * A null or empty item list leaves the previous adapter, dots and visibility untouched; a null
     * layout keeps the earlier size string.
     */
    public void bindData(ModuleListResp.ModuleItemData itemData) {
        if (itemData.layout != null) {
            // 更新layout类型
            layoutType = itemData.layout.size;
        }

        // 更新UI
        if (itemData.item != null && itemData.item.size() > 0) {
            // Dots are built before the adapter because the adapter receives the indicators array,
            // which is null for a single image.
            createIndicators(itemData.item.size());

            bannerAdapter =
                    new BannerPagerAdapter(context, viewPager, indicators, itemData);
            viewPager.setAdapter(bannerAdapter);
            viewPager.setCurrentItem(1);

            updateVisibility(itemData.item);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 释放轮播适配器
        if (bannerAdapter != null) {
            bannerAdapter.release();
        }
    }
}
