/*
 * Screen base that replaces the action bar with a custom title bar, tints the system bars and
 * routes title bar clicks to methods subclasses can override. onCreate runs the parent set-up
 * first, then initActionBar inflates the bar and keeps its views, and then applyTitleStyle styles
 * those views, so the style step depends on the views having been found. onStart pads the content
 * view down by the action bar height unless padding was turned off. The class also turns server
 * error codes into toasts, and it offers a back path that reopens the home screen when that screen
 * is not open.
 */
package com.quavario.partner.base2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.quavario.partner.HomeActivity;
import com.quavario.partner.R;
import com.quavario.partner.app.AppManager;
import com.quavario.partner.utils.common.ToastUtil;
import com.quavario.partner.utils.ui.DensityUtils;
import com.quavario.partner.utils.ui.StatusBarUtils;
import com.quavario.partner.utils.ui.UiUtils;

@SuppressLint("Registered")
public class BaseTitleActivity extends BaseActivity {



    private TextView leftText;

    /**
     * 返回按钮图标的View
     */
    private ImageView leftIcon;

    private ImageView rightIcon;

    private View titleLayout;
    /**
     * 标题文本对应的TextView
     */
    protected TextView titleText = null;
    /**
     * 标题右文本对应的TextView
     */
    protected TextView rightText = null;

    /**
     * 标题左点击区域(返回按钮等)
     */
    private View leftButton = null;

    private View rightLayout = null;

    /**
     * 从Theme中获取的ActionBar
     */
    protected ActionBar actionBar = null;

    /**
     * Read in onStart, so it must be changed before the page starts to affect the first padding
     * pass.
     */
    private boolean statusPaddingEnabled = true;

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start; applyStatusBarPadding skips the work when the padding is already
        // correct.
        if (statusPaddingEnabled) {
            this.applyStatusBarPadding();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The white status bar pairs with the dark text set by setStatusBarDarkMode below.
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintColor(getResources().getColor(R.color.white));
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setNavigationBarTintColor(getResources().getColor(android.R.color.transparent));
        // 初始化标题相关的
        this.initActionBar();

        //如需要自定义背景等，可参照下面的自定义标题样式
        this.applyTitleStyle();

        StatusBarUtils.setStatusBarDarkMode(getWindow(), true);//true 黑字
    }


    /**
     * Needs the views found by initActionBar, and it repeats the tint set-up with the status bar
     * alpha cleared. Subclasses can override it to change the look.
     */
    public void applyTitleStyle(){
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintColor(getResources().getColor(R.color.white));
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setNavigationBarTintColor(getResources().getColor(android.R.color.transparent));
        tintManager.setStatusBarAlpha(0.0F);
        //1.背景
        titleLayout.setBackgroundColor(getResources().getColor(R.color.white));
        //2.返回按钮图标(设置背景图片，可控制大小)
        leftIcon.setBackgroundResource(R.drawable.nav_back_icon);
        // The cast requires the icon's parent in view_normal_actionbar to be a LinearLayout. The
        // icon is then sized to 25 dp square.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) leftIcon.getLayoutParams();
        params.height = DensityUtils.dp2px(this, 25.0F);
        params.width = DensityUtils.dp2px(this, 25.0F);
        leftIcon.setLayoutParams(params);

        //3.标题颜色
        titleText.setTextColor(getResources().getColor(R.color.black_333333));
    }




    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Only the left button and the right area use this listener; any other id is ignored.
            switch (v.getId()) {
                case R.id.title_btn_left:
                    onLeftClicked(v);
                    break;
                case R.id.ll_right:
                    onRightButtonClicked(v);
                    break;
                default:
                    break;
            }

        }

    };

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressLint("InflateParams")
    private void initActionBar() {
        this.actionBar = this.getActionBar();
        // If the theme has no action bar, none of the title views are found and those fields stay
        // null.
        if (actionBar != null) {
            this.actionBar.setDisplayHomeAsUpEnabled(false);
            this.actionBar.setDisplayShowTitleEnabled(false);
            this.actionBar.setDisplayShowHomeEnabled(false);
            this.actionBar.setDisplayShowCustomEnabled(true);
            //去掉actionbar的分隔线,需要API 21+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0);
            }

            // The custom view fills the bar in both directions.
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
            View titleView = LayoutInflater.from(BaseTitleActivity.this).inflate(
                    R.layout.view_normal_actionbar, null);
            this.actionBar.setCustomView(titleView, lp);

            titleText = (TextView) titleView.findViewById(R.id.title_tv_title);
            titleLayout = titleView.findViewById(R.id.title_layout);
            leftIcon = (ImageView) titleView.findViewById(R.id.iv_left);
            rightIcon = (ImageView) titleView.findViewById(R.id.iv_right);
            leftText = (TextView)titleView.findViewById(R.id.tv_left);
            titleText.setSelected(true);

            leftButton = titleView.findViewById(R.id.title_btn_left);
            rightText = (TextView) titleView.findViewById(R.id.title_btn_right);
            rightLayout = titleView.findViewById(R.id.ll_right);
            // The listener is on the whole right area, not only its text, so a tap on the icon
            // also reaches onRightButtonClicked.
            leftButton.setOnClickListener(clickListener);
            rightLayout.setOnClickListener(clickListener);
            rightText.setSelected(true);

        }
    }

    /**
     * 首页不在栈中时先打开首页，再关闭本页
     */
    @Override
    public boolean handleBackToHome() {
        // hasActivity checks AppManager's list by component name.
        if (!AppManager.hasActivity(this, HomeActivity.class)) {
            Intent intent = new Intent(this, HomeActivity.class);
            // NEW_TASK together with CLEAR_TASK starts the home screen as the only activity of a
            // fresh task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
        // Always reports the back action as handled.
        return true;
    }

    public void setRightVisibility(int visibleState) {
        if (rightLayout != null) {
            rightLayout.setVisibility(visibleState);
        }
    }

    public void setRightVisibility(boolean visible) {
        // false maps to GONE, so the area stops taking space; passing View.INVISIBLE to the int
        // overload keeps the space.
        setRightVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setLeftVisibility(boolean visible) {
        setLeftVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Read in onStart, like disableStatusPadding().
     */
    protected void setStatusPaddingEnabled(boolean enabled) {
        this.statusPaddingEnabled = enabled;
    }


    @Override
    public void setTitle(CharSequence title) {
        // Before the custom bar exists, or when there is no action bar, the call goes to the
        // framework, which reaches BaseActivity.onTitleChanged.
        if (titleText == null) {
            super.setTitle(title);
        } else {
            this.titleText.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (titleText == null) {
            super.setTitle(titleId);
        } else {
            this.titleText.setText(titleId);
        }
    }

    /**
     * 设置标题左按钮的点击事件
     *
     * @param view 标题左按钮View
     */
    protected void onLeftClicked(View view) {
        // A subclass that overrides interceptLeftClick to return true keeps the page open.
        if (!interceptLeftClick()) {
            finish();
        }
    }

    /**
     * 返回true时左按钮点击不关闭页面
     */
    protected boolean interceptLeftClick() {
        return false;
    }

    /**
     * 获取标题右部区域View对象
     *
     * @return
     */
    public View getRightText() {
        // Returns the TextView only; the click target is the right area around it.
        return this.rightText;
    }

    /**
     * 设置标题右文本
     *
     * @param title
     */
    public void setRightText(String title) {
        rightText.setText(title);
        // Null or empty text hides the label with INVISIBLE, which keeps its space, and disables
        // it.
        if (TextUtils.isEmpty(title)) {
            rightText.setVisibility(View.INVISIBLE);
            rightText.setEnabled(false);
        } else {
            rightText.setVisibility(View.VISIBLE);
            rightText.setEnabled(true);
        }
    }

    /**
     * 标题右侧按钮的点击事件
     */
    public void onRightButtonClicked(View view) {

    }

    /**
     * 禁用状态栏padding
     */
    protected void disableStatusPadding() {
        // Has the same effect as setStatusPaddingEnabled(false).
        this.statusPaddingEnabled = false;
    }

    /**
     * 标题栏漏出状态栏
     */
    @SuppressLint("InlinedApi")
    protected void applyStatusBarPadding() {
        // 设置状态栏不侵入
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Sets the padding to the content view.
            int padding = DensityUtils.getActionBarHeight(this);
            // The content already starts below the status bar, so the padding is the action bar
            // height, for example 168 px. Comparing first avoids a new layout pass on every onStart.
            if (findViewById(android.R.id.content).getPaddingTop() != padding) {
                findViewById(android.R.id.content).setPadding(0, padding, 0, 0);
            }
        }
    }

    public boolean handleErrorCode(String errorCode) {
        // Returns true only for "0". "403001" shows a long toast about an expired user token, and
        // "403004" shows a short toast about a wrong system time. Any other code, null included,
        // returns false with no message.
        if ("0".equals(errorCode)) {
            return true;
        } else if ("403001".equals(errorCode)) {
            UiUtils.showToast(this, getResources().getString(R.string.user_token_failure), Toast.LENGTH_LONG);
        } else if ("403004".equals(errorCode)) {
            ToastUtil.showShort(getResources().getString(R.string.system_time_wrong));
        }
        return false;
    }

    public boolean isValidResponseCode(String errorCode) {
        // Only the two codes that handleErrorCode warns about are invalid; every other value, null
        // included, passes.
        if ("403001".equals(errorCode)) {
            return false;
        } else if ("403004".equals(errorCode)) {
            return false;
        }
        return true;
    }

    public void setLeftVisibility(int visibleState) {
        // Nothing changes when initActionBar found no action bar.
        if (leftButton != null) {
            leftButton.setVisibility(visibleState);
        }
    }

}
