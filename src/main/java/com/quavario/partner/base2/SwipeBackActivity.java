/*
 * Root activity for the app's screens that registers each screen with AppManager, attaches a
 * swipe-back layout and filters rapid repeated taps. onCreate adds the activity to AppManager's
 * list and finish removes it, so the list follows the open screens. dispatchTouchEvent normally
 * records the time of each event. When a one-shot consume flag or the touch lock is set, it drops
 * a down event that arrives within 500 ms of the last one. The class also reports page resume and
 * pause to analytics, and it can send a logged-out user to the login screen.
 */
package com.quavario.partner.base2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.quavario.partner.R;
import com.quavario.partner.activity.login.LoginActivity;
import com.quavario.partner.app.AppManager;
import com.quavario.partner.app.MyApplication;
import com.quavario.partner.http.bean.user.UserInfoCenter;
import com.quavario.partner.utils.ui.UiUtils;
import com.quavario.partner.view.SwipeBackLayout;

public class SwipeBackActivity extends FragmentActivity {

    public int swipeEdgeWidth;

    /**
     * Read in onCreate and finish; it must be set before super.onCreate to decide whether the
     * layout is attached.
     */
    private boolean swipeBackEnabled = true;
    protected SwipeBackLayout swipeBackLayout;
    /**
     * 是否正在进行Activity窗口转化
     */
    private boolean transitionPending = false;
    private long lastTouchTime;
    /**
     * 下一次触摸需过滤快速连续点击
     */
    private boolean consumeNextTouch;
    /**
     * 触摸锁
     */
    private boolean touchLocked;

    /**
     * 过滤快速连续点击的按下事件
     *
     */
    private boolean filterTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (isRapidDoubleTap()) {
                // 如果两次点击很快发生,则忽略事件
                return false;
            }
        }

        // Returning false drops the event; otherwise normal dispatch goes on.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        if (consumeNextTouch || touchLocked) {
            // consumeNextTouch is cleared on the first event that arrives, so it filters only that
            // one event. touchLocked keeps filtering for as long as it stays true.
            consumeNextTouch = false;
            return filterTouchEvent(ev);
        }
        // Every event, including moves and ups, updates the time, so the 500 ms window runs from
        // the latest event.
        lastTouchTime = System.currentTimeMillis();
        return super.dispatchTouchEvent(ev);
    }

    /** 是否快速连续点击 */
    private boolean isRapidDoubleTap() {
        //点击的时候
        if (lastTouchTime <= 0) {
            lastTouchTime = System.currentTimeMillis();
        } else {
            long curTime = System.currentTimeMillis();
            //500毫秒内再次点击，是连续
            if ((curTime - lastTouchTime) < 500) {
                lastTouchTime = curTime;
                return true;
            } else {
                //不是连续点击，记录点击时间
                lastTouchTime = curTime;
            }
        }
        return false;
    }

    protected boolean checkLoginOrRedirect(Class<? extends  Activity> jumpClass){

        boolean isLogin = false;
        // When the user is not logged in, this starts LoginActivity and closes the page. It passes
        // the target class name as "jumpClassName" when one is given, and the caller gets false.
        if(!UiUtils.isLoggedIn(UserInfoCenter.getInstance().getUserInfo())){
            Intent intent = new Intent();
            intent.setClass(SwipeBackActivity.this,LoginActivity.class);
            if(jumpClass != null){
                intent.putExtra("jumpClassName",jumpClass.getName());
            }

            startActivity(intent);
            finish();
        }else {
            isLogin = true;
        }

        return isLogin;
    }

    public void setConsumeNextTouch(boolean consumeNextTouch) {
        this.consumeNextTouch = consumeNextTouch;
    }

    protected void setSwipeScrollEnabled(boolean enabled) {
        if (swipeBackLayout != null) {
            swipeBackLayout.setScrollEnable(enabled);
        }
    }

    public void setSwipeBackEnabled(boolean swipeBackEnabled) {
        this.swipeBackEnabled = swipeBackEnabled;
    }

    @Override
    public void finish() {
        super.finish();
        // This removal is why AppManager.finishAll loops over a copy of its list.
        AppManager.getInstance().removeActivity(this);
        if (this.swipeBackEnabled) {
            // The slide-out animation runs only for pages with swipe-back on.
            this.overridePendingTransition(0, R.anim.base_slide_right_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.swipeEdgeWidth = -1;

        // 挂上滑动返回布局，并把activity加入栈里
        if (this.swipeBackEnabled) {
            this.swipeBackLayout = (SwipeBackLayout) LayoutInflater.from(SwipeBackActivity.this).inflate(R.layout.base_swipeback_layout, null);
            this.swipeBackLayout.attachToActivity(this);
        }
        // Every activity is tracked, whether or not it has the swipe layout.
        AppManager.getInstance().addActivity(this);

        // Reports an app start to the push SDK from every screen's onCreate.
        PushAgent.getInstance(MyApplication.getContext()).onAppStart();
    }

    /**
     * 是否正在进行Activity 窗口转化(EXIT/ENTER ANIMATION)
     * @return
     */
    public boolean isTransitionPending(){
            return  transitionPending;
    }

    public void closeSelf() {
        finish();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume below so analytics can record time spent on the page.
        MobclickAgent.onPause(this);//友盟统计
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);//友盟统计
    }
}
