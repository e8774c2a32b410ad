/*
 * A custom-drawn toggle: checked picks the track colour and the thumb's side in onDraw.
 * performClick is the only path that flips it and calls the OnChangedListener.
 */
package com.quavario.partner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 两态开关。点击切换并通知监听器；setChecked 只改状态，不通知。
 */
public class WiperSwitch extends View {

    private static final int COLOR_ON = Color.parseColor("#4CAF50");
    private static final int COLOR_OFF = Color.parseColor("#CCCCCC");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;
    private OnChangedListener listener;

    public WiperSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, taps would not reach performClick.
        setClickable(true);
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Changes the state without calling the listener.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    public boolean performClick() {
        // The state flips before the listener runs, so the listener receives the new value.
        checked = !checked;
        invalidate();
        if (listener != null) {
            listener.onChanged(this, checked);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Defaults to 48 × 28 dp, which resolveSize keeps unless the parent's spec says otherwise;
        // at density 2 that is 96 × 56 px.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float radius = height / 2;
        track.set(0, 0, width, height);
        paint.setColor(checked ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // radius is half the height, so the track ends are full semicircles. The thumb centre sits
        // one radius in from the chosen end, and its radius is 3 px smaller, leaving a 3 px rim; a
        // 56 px height gives a 28 px radius and a 25 px thumb.
        float thumbX = checked ? width - radius : radius;
        canvas.drawCircle(thumbX, radius, radius - 3, paint);
    }

    public interface OnChangedListener {
        void onChanged(WiperSwitch wiperSwitch, boolean checked);
    }
}
