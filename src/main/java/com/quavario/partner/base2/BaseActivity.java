/*
 * Base screen that adds back-key exit handling, a lazily created loading dialog and keyboard
 * helpers on top of SwipeBackActivity. The started flag is set in onStart and cleared in onStop,
 * and it decides whether showLoading may display the dialog. onDestroy dismisses the dialog. A
 * back press either finishes the page or, with double-back exit enabled, closes every tracked
 * activity through AppManager. Subclasses change this behaviour through hooks such as
 * onBackAction, isCancelBlocked and handleBackToHome.
 */
package com.quavario.partner.base2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quavario.partner.R;
import com.quavario.partner.app.AppManager;
import com.quavario.partner.dialog.LoadingDialog;

public class BaseActivity extends SwipeBackActivity {

    /** 打印Log 使用的tag */
    protected String tag = "BaseActivity";

    /** loading框 */
    protected LoadingDialog loadingDialog;

    /**
     * Hook for the loading dialog's cancel: returning true keeps the dialog on screen after a back
     * press.
     */
    public boolean isCancelBlocked(DialogInterface dialog) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            {
                Log.d(tag, "onKeyUp.KEYCODE_BACK");
                // With double-back exit off, a back press only finishes this page.
                if (!exitOnDoubleBack) {
                    finish();
                } else if (System.currentTimeMillis() - lastBackTime > 2000) {
                    Toast.makeText(this, R.string.exit_prompt_hint,
                            Toast.LENGTH_SHORT).show();
                    lastBackTime = System.currentTimeMillis();
                }
                else {
                    this.finish();
                    // Finishing this page and then every tracked activity closes the whole app.
                    AppManager.getInstance().finishAll();
                }
            }
            break;

            default: {
                // Keys other than back keep the default handling and return its result.
                ret = super.onKeyDown(keyCode, event);
            }
            break;
        }
        return ret;
    }

    /**
     * 隐藏键盘
     *
     * @param windowToken
     */
    protected void hideKeyboard(IBinder windowToken) {
        // A null token is ignored.
        if (windowToken != null) {
            InputMethodManager imm = (InputMethodManager) this.
                    getSystemService(INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 2秒内按两次退出应用
     */
    private boolean exitOnDoubleBack = false;

    private long lastBackTime;

    /**
     * 设置2秒内按两次退出应用
     *
     * @param enabled
     */
    public void setExitOnDoubleBack(boolean enabled) {
        exitOnDoubleBack = enabled;
    }

    protected boolean isTouchOutsideEditText(View v, MotionEvent event) {
        boolean touchOutside = false;
        // Any view that is not an EditText gives false.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = { 0, 0 };
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The edges count as outside: with left at 10 and width 100, an x of 10 or 110 is
            // outside.
            if (!((event.getX() > left && event.getX() < right) &&
                    (event.getY() > top && event.getY() < bottom))) {
                // 点击的是EditText区域外部
                touchOutside = true;
            }
        }

        return touchOutside;
    }

    /**
     * Returns false here; BaseTitleActivity overrides it to reopen the home screen.
     */
    public boolean handleBackToHome() {
        return false;
    }

    /**
     * Hook for subclasses: returning true means the back action was handled and the page stays.
     */
    public boolean onBackAction() {
        return false;
    }

    /**
     * Options read in onCreate, so these are called before super.onCreate. false leaves the page
     * without the swipe-back layout.
     */
    public void setPreCreateOption(boolean swipeBack) {
        setSwipeBackEnabled(swipeBack);
    }

    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     *
     * @param title
     */
    public void showLoadingWithTitle(String title){
        // showLoading guarantees the dialog exists before its title is set, even while the page is
        // stopped and the dialog stays hidden.
        showLoading();
        loadingDialog.setTitle(title);
    }

    public void showLoading() {
        Log.d(tag, "showLoading");
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            // Back can cancel the dialog, but a touch outside it cannot.
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Log.d(tag, "showLoading.onCancel");
                    if (!isCancelBlocked(dialog)) {
                        dialog.dismiss();
                    }
                }
            });
        }

        // The dialog only shows between onStart and onStop; while the page is stopped it is
        // created but not shown.
        if (started && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoading() {
        // A dialog that exists but is not showing is kept for the next showLoading.
        if ((loadingDialog != null) && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public boolean isLoading() {
        return (loadingDialog != null) && loadingDialog.isShowing();
    }

    /**
     * The account screens' own bar (layout_account_title) shows the activity's title.
     */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        View titleView = findViewById(R.id.account_title);
        if (titleView instanceof TextView) {
            ((TextView) titleView).setText(title);
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(tag, "onBackPressed.....");
        if (!onBackAction()) super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(tag, "onDestroy");
        // Dismisses any remaining dialog so it is not left attached to a destroyed activity.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(tag, "onPause");

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(tag, "onResume");
    }

    /**
     * True between onStart and onStop; read by showLoading.
     */
    private boolean started = false;

    @Override
    protected void onStart() {

        Log.d(tag, "onStart BaseActivity");
        super.onStart();
        started = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(tag, "onStop");
        started = false;
    }
}
