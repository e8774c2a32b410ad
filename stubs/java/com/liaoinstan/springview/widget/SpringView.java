// Stand-in for com.liaoinstan.springview.widget.SpringView (not served by any registry), written
// from the app's calls alone and keeping the short names its callers use. A container that
// wraps one child: a vertical drag past a threshold, where the child cannot scroll further,
// calls the listener's a() on a pull down and b() on a pull up. a() on the view ends the
// refresh and puts the child back.
package com.liaoinstan.springview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.liaoinstan.springview.a.c;
import com.liaoinstan.springview.a.d;

public class SpringView extends FrameLayout {

    public enum Type {
        FOLLOW
    }

    /** The pull listener: a() on a pull down (refresh), b() on a pull up (load more). */
    public interface b {
        void a();

        void b();
    }

    private b listener;
    private View header;
    private View footer;
    private final int touchSlop;
    private final int threshold;
    private float downY;
    private boolean dragging;
    private boolean pullingDown;
    private boolean refreshing;

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = (int) (48 * context.getResources().getDisplayMetrics().density);
    }

    /** FOLLOW, the one type callers ask for, is how this container always moves. */
    public void setType(Type type) {
    }

    public void setListener(b listener) {
        this.listener = listener;
    }

    public void setHeader(d header) {
        this.header = replace(this.header, header, Gravity.TOP);
    }

    public void setFooter(c footer) {
        this.footer = replace(this.footer, footer, Gravity.BOTTOM);
    }

    /** Ends a refresh or load: the child goes back in place and the header and footer hide. */
    public void a() {
        refreshing = false;
        dragging = false;
        move(0);
    }

    private View replace(View old, View view, int gravity) {
        if (old != null) {
            removeView(old);
        }
        view.setVisibility(INVISIBLE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, threshold, gravity));
        return view;
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && !content.canScrollVertically(-1)) {
                    dragging = true;
                    pullingDown = true;
                } else if (dy < -touchSlop && !content.canScrollVertically(1)) {
                    dragging = true;
                    pullingDown = false;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (content() == null || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Nothing below took the touch (an empty child): the drag is followed from here.
                downY = ev.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                    pullingDown = dy > 0;
                }
                if (dragging) {
                    // The child follows the finger at half its speed, only in the pulled direction.
                    move(pullingDown ? Math.max(0, dy / 2) : Math.min(0, dy / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float offset = content().getTranslationY();
                boolean fire = ev.getActionMasked() == MotionEvent.ACTION_UP && dragging
                        && Math.abs(offset) >= threshold;
                dragging = false;
                if (!fire || listener == null) {
                    move(0);
                    return true;
                }
                refreshing = true;
                move(pullingDown ? threshold : -threshold);
                if (pullingDown) {
                    listener.a();
                } else {
                    listener.b();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * The offset is applied in one step with no animation, whereas SpringView scrolls its content
     * back smoothly.
     */
    private void move(float offset) {
        View content = content();
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (header != null) {
            header.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
            header.setTranslationY(offset - threshold);
        }
        if (footer != null) {
            footer.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
            footer.setTranslationY(offset + threshold);
        }
    }
}
