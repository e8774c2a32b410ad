/*
 * Shows a spinning loading icon with an optional caption. show starts an endless rotation before
 * the dialog appears, and dismiss cancels it, so the animation runs only while the dialog is up.
 * setTitle changes or hides the caption.
 */
package com.quavario.partner.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavario.partner.R;

public class LoadingDialog extends Dialog {
    private ImageView loadingIcon;
    private TextView tipText;
    private RotateAnimation rotateAnimation;

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
        // This must come before setContentView in initView, because requesting a window feature
        // after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
    }

    private void initView() {
        setContentView(R.layout.common_dialog_loading_layout);
        loadingIcon = (ImageView) findViewById(R.id.iv_route);
        loadingIcon.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        tipText = (TextView) findViewById(R.id.detail_tv);
        tipText.setText("正在加载...");
        initAnimation();
    }

    private void initAnimation() {
        // Makes one full turn around the icon's center every 2000 ms and restarts forever; a
        // repeat count of -1 is Animation.INFINITE.
        rotateAnimation = new RotateAnimation(0,360, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setRepeatMode(Animation.RESTART);
    }

    @Override
    public void dismiss() {
        rotateAnimation.cancel();
        super.dismiss();
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }

    /**
     * A null or empty title hides the caption instead of leaving blank space. The int overload
     * resolves the string resource and ends up here.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (TextUtils.isEmpty(title)) {
            tipText.setVisibility(View.GONE);
        } else {
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(title);
        }
    }

    @Override
    public void show() {
        loadingIcon.startAnimation(rotateAnimation);
        super.show();
    }
}
