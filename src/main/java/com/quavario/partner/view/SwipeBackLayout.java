/*
 * A FrameLayout that takes over an activity's decor content and lets the user drag it rightward
 * from the left edge to close the activity. attachToActivity must run before the first layout,
 * because onLayout reads the activity's edge width. A touch is intercepted only for a mostly
 * horizontal rightward drag that starts in the edge band, and not over a ViewPager past its first
 * page. On release, a Scroller animates the content either off screen, then calls closeSelf, or
 * back to rest.
 */
package com.quavario.partner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.quavario.partner.R;
import com.quavario.partner.base2.SwipeBackActivity;

import java.util.LinkedList;
import java.util.List;

public class SwipeBackLayout extends FrameLayout {

    private final static String tag = SwipeBackLayout.class.getSimpleName();
    /**
     * Every ViewPager in the subtree, rebuilt on each layout whose bounds changed.
     */
    private List<ViewPager> viewPagers = new LinkedList<ViewPager>();
    /**
     * Width in pixels of the left band where a swipe may start. Set in onLayout.
     */
    private int edgeThreshold;
    /**
     * Raw screen x of the previous event, used to scroll by the distance moved in each event.
     */
    private int lastX;
    /**
     * downX and downY are the raw coordinates of ACTION_DOWN. onTouchEvent measures the total drag
     * from them.
     */
    private int downX;
    private int downY;
    /**
     * The parent of the moved decor child, which after addView is this layout. Scrolling it shifts
     * every child, and a negative scrollX moves them right.
     */
    private View contentView;
    private Scroller scroller;
    private int touchSlop;
    private int screenWidth;
    private Drawable shadowDrawable;
    private SwipeBackActivity activity;
    private boolean dragging;
    /**
     * Set on release. It tells computeScroll to close the activity once the settle animation ends.
     */
    private boolean shouldFinish;

    public SwipeBackLayout(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeBackLayout(final Context context, final AttributeSet attrs,
                           final int defStyle) {
        super(context, attrs, defStyle);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.scroller = new Scroller(context);
        shadowDrawable = getResources().getDrawable(R.drawable.shadow_left);
    }

    /**
     * While false, the drag, both settle animations and the per-frame scroll step are all skipped.
     */
    private boolean scrollEnabled = true;

    /**
     * getHitRect gives bounds in the pager's own parent's coordinates. The first pager containing
     * the point is returned; null is returned if none does or the list is empty.
     */
    private ViewPager findViewPagerAt(List<ViewPager> viewPagers,
                                      MotionEvent ev) {
        if (viewPagers == null || viewPagers.size() == 0) {
            return null;
        }
        Rect rect = new Rect();
        for (ViewPager viewPager : viewPagers) {
            viewPager.getHitRect(rect);
            if (rect.contains((int) ev.getX(), (int) ev.getY())) {
                return viewPager;
            }
        }
        return null;
    }


    private void scrollToFinish() {
        if (scrollEnabled) {
            // Ends 10 px past one full width to the left of zero, so the content leaves the right
            // edge completely. Duration in ms equals dx. For example, scrollX -200 at width 1080
            // gives dx 880, a delta of -890 and an end scrollX of -1090.
            final int dx = contentView.getScrollX() + screenWidth;
            scroller.startScroll(contentView.getScrollX(), 0, -dx - 10, 0,
                    Math.abs(dx));
            postInvalidate();
        }
    }


    /**
     * Depth-first. It does not look inside a ViewPager it finds, so pagers nested in another pager
     * are not collected.
     */
    private void collectViewPagers(List<ViewPager> result, ViewGroup parent) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ViewPager) {
                result.add((ViewPager) child);
            } else if (child instanceof ViewGroup) {
                collectViewPagers(result, (ViewGroup) child);
            }
        }
    }

    private void scrollBack() {
        if (scrollEnabled) {
            // Returns scrollX to 0 over |scrollX| ms; for example, from -150 it takes 150 ms.
            final int dx = contentView.getScrollX();
            scroller.startScroll(contentView.getScrollX(), 0, -dx, 0,
                    Math.abs(dx));
            postInvalidate();
        }
    }


    private void setContentView(View view) {
        this.contentView = (View) view.getParent();
    }

    /**
     * 附加到Activity
     *
     * @param activity
     */
    public void attachToActivity(SwipeBackActivity activity) {
        this.activity = activity;
        final ViewGroup decor = (ViewGroup) activity.getWindow()
                .getDecorView();
        // The decor's first child holds the activity's content. It must leave the decor before
        // addView, because a view can have only one parent.
        final ViewGroup decorChild = (ViewGroup) decor.getChildAt(0);
        decorChild.setBackgroundResource(R.color.white);
        decor.removeView(decorChild);
        addView(decorChild);
        setContentView(decorChild);
        decor.addView(this);
    }

    @Override
    public void computeScroll() {
        if (scrollEnabled) {
            // Advances one frame and invalidates again until the Scroller finishes. closeSelf then
            // runs only if the finish animation was the one playing.
            if (scroller.computeScrollOffset()) {
                contentView.scrollTo(scroller.getCurrX(), scroller.getCurrY());
                postInvalidate();
                if (scroller.isFinished()) {
                    if (shouldFinish) {
                        activity.closeSelf();
                    }
                }
            }
        }

    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        super.dispatchDraw(canvas);
        if (shadowDrawable != null && contentView != null) {
            // The shadow sits one shadow width to the left of contentView's left edge and spans
            // its full height. It is drawn after the children, on the same canvas.
            final int left = contentView.getLeft()
                    - shadowDrawable.getIntrinsicWidth();
            final int right = left + shadowDrawable.getIntrinsicWidth();
            final int top = contentView.getTop();
            final int bottom = contentView.getBottom();
            shadowDrawable.setBounds(left, top, right, bottom);
            shadowDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        ViewPager touchedPager = findViewPagerAt(viewPagers, ev);
        Log.i(tag, "touchedPager = " + touchedPager);
        // A pager past its first page keeps the gesture, so a rightward swipe pages back instead
        // of closing. On the first page, the edge swipe can still take over.
        if (touchedPager != null && touchedPager.getCurrentItem() != 0) {
            return super.onInterceptTouchEvent(ev);
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates keep the starting point fixed while the content
                    // scrolls under the finger.
                    downX = lastX = (int) ev.getRawX();
                    downY = (int) ev.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    final int xDiff = (int) ev.getRawX() - downX;
                    final int yDiff = (int) ev.getRawY() - downY;
                    // For example, with slop 24 and band 77, a down at x 40 followed by a move to
                    // x 70 with dy 5 is intercepted, because 30 > 24, 5 < 24 and 40 ≤ 77.
                    if (xDiff > touchSlop && Math.abs(yDiff) < touchSlop
                            && downX <= edgeThreshold) {
                        return true;
                    }
                    break;
            }
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * 子view摆放完毕之后
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            screenWidth = getWidth();
            // A negative swipeEdgeWidth means 1/14 of the width is used (77px at width 1080).
            // Otherwise swipeEdgeWidth is the edge width in pixels.
            if (activity.swipeEdgeWidth < 0) {
                edgeThreshold = screenWidth / 14;
            } else {
                edgeThreshold = activity.swipeEdgeWidth;
            }
            // Pagers are collected again only when the bounds change, so a pager added later is
            // found only after such a layout.
            viewPagers.clear();
            collectViewPagers(viewPagers, this);
            Log.i(tag, "ViewPager size = " + viewPagers.size());
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                final int x = (int) event.getRawX();
                // Positive when the finger moves left. For example, moving from 300 to 320 gives
                // -20, so scrollBy lowers scrollX and the content follows right.
                final int deltaXInOnce = lastX - x;
                lastX = x;
                // While a transition is pending, any rightward move past slop starts a drag,
                // whatever the vertical drift.
                if (activity.isTransitionPending()) {
                    if (x - downX > touchSlop) {
                        dragging = true;
                    }
                } else {
                    final int xDiff = x - downX;
                    final int yDiff = (int) event.getRawY() - downY;
                    if (xDiff > touchSlop && Math.abs(yDiff) < touchSlop) {
                        dragging = true;
                    }
                }
                // The content moves only when the finger is right of the down point and this step
                // is not a leftward jump of more than five slops. It must also be dragging with
                // scrollX ≤ 0 before the step, and the drag must have started in the edge band.
                if ((x - downX) >= 0 && deltaXInOnce > (-5 * touchSlop)) {
                    if (dragging && contentView.getScrollX() <= 0) {
                        if (downX <= edgeThreshold && scrollEnabled)
                            contentView.scrollBy(deltaXInOnce, 0);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                // Releasing past one sixth of the width closes the activity. For example, at width
                // 1080 a scrollX of -180 or less finishes, while -150 springs back.
                if (contentView.getScrollX() <= -screenWidth / 6) {
                    shouldFinish = true;
                    scrollToFinish();
                } else {
                    scrollBack();
                    shouldFinish = false;
                }
                break;
        }
        // Returns true for every action, so the rest of the gesture keeps arriving here.
        return true;
    }

    public void setScrollEnable(boolean enable) {
        this.scrollEnabled = enable;
    }
}
