/*
 * A loading overlay that inflates a layout holding a progress bar and a tips block (an icon and a
 * text). It switches between them by an integer state. showTips sets the text and then the state.
 * The root layout swallows clicks, while a caller's listener is attached to the tips block only.
 */
package com.quavario.partner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavario.partner.R;

public class LoadTipsView extends LinearLayout {
    private LinearLayout loadTipsLayout;
    private ImageView iconView;
    private TextView tipsView;
    private ProgressBar progressBar;

    /**
     * Stored before initView runs in each of the three constructors, because initView inflates
     * with it.
     */
    private Context context;

    public LoadTipsView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public LoadTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public LoadTipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.load_tips_layout,
                this);

        loadTipsLayout = (LinearLayout) findViewById(R.id.load_tips_layout);
        iconView = (ImageView) findViewById(R.id.load_tips_iv);
        tipsView = (TextView) findViewById(R.id.load_tips_tv);
        progressBar = (ProgressBar) findViewById(R.id.load_tips_progressbar);

        // 拦截根布局的点击事件
        findViewById(R.id.load_tips_root_layout).setOnClickListener(
                new OnClickListener() {
                    // Having any click listener makes the root clickable, so it consumes taps
                    // instead of passing them to views behind the overlay.
                    @Override
                    public void onClick(View v) {
                    }
                });
    }

    /**
     * The text is set even for state 0, where the tips block is hidden. For an unknown state, only
     * the text changes.
     */
    public void showTips(String tipsText, int loadTipsState) {

        setTipsText(tipsText);

        setLoadTipsIV(loadTipsState);

    }

    public LinearLayout getLoadTipsLayout() {
        return loadTipsLayout;
    }

    // 0: 加载中, 1: 加载失败, 2: 无数据
    public void setLoadTipsIV(int state) {
        switch (state) {
            // Hides the whole tips block, text included, and shows only the spinner.
            case 0:
                if (loadTipsLayout != null) {
                    loadTipsLayout.setVisibility(View.GONE);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                break;

            case 1:
                // If either view is missing from the inflated layout, the block is left as it was,
                // but the spinner below is still hidden.
                if (iconView != null && loadTipsLayout != null) {
                    loadTipsLayout.setVisibility(View.VISIBLE);
                    // The state icon is set as the background, not as the image source. States 1
                    // and 2 differ only in this drawable.
                    iconView.setBackgroundResource(R.drawable.load_tips_failed);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                break;

            case 2:
                if (iconView != null && loadTipsLayout != null) {
                    loadTipsLayout.setVisibility(View.VISIBLE);
                    iconView.setBackgroundResource(R.drawable.load_tips_no_data);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                break;


            // Any other state leaves every view unchanged.
            default:
                break;
        }
    }

    /**
     * Clicks register on the tips block only, so this listener can fire in the failed and no-data
     * states, when the block is visible. It cannot fire in the loading state, where the block is
     * GONE.
     */
    public void setLoadTipsOnClickListener(OnClickListener listener) {
        if (loadTipsLayout != null) {
            loadTipsLayout.setOnClickListener(listener);
        }
    }

    public void setTipsText(String tips) {
        if (tipsView != null) {
            tipsView.setText(tips);
        }
    }

}
