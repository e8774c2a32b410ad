/*
 * Scroller that ignores every requested duration and always uses its own (2000 ms unless
 * setDuration changes it). bindToViewPager installs it as a ViewPager's internal scroller through
 * reflection, so the pager's own page animations take that fixed time.
 */
package com.quavario.partner.activity.module;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class FixedSpeedScroller extends Scroller {
    private int duration = 2000;

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public FixedSpeedScroller(Context context) {
        super(context);
    }

    public void bindToViewPager(ViewPager viewPager) {
        try {
            // 通过反射替换 ViewPager 内部的滚动器（字段名为 mScroller）
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            // If the field is missing or cannot be set, the stack trace is printed and the pager
            // keeps its own scroller.
            field.set(viewPager, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration argument is discarded in favour of the configured one.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }


}
