/*
 * Custom-drawn on/off switch for the listed state. It keeps CheckBox's checked state and change
 * listener but paints its own rounded track and white knob. onDraw paints drawChecked rather than
 * the real state. setChecked keeps drawChecked in step with the real state, and dispatchTouchEvent
 * sets it to the opposite of the current state before the CheckBox handles the touch, so the new
 * position is drawn at once. On the first size change with a measured height, the view derives its
 * corner radius from the width and sets the layout height to half the width.
 */
package com.quavario.partner.activity.editgoods.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;

/**
 * 上下架切换按钮
 */
public class CheckView extends CheckBox {
    /**
     * Static, so a radius computed by one instance is shared by every CheckView.
     */
    private static int cornerRadiusX = 50;
    private static int cornerRadiusY = 45;
    private Context context;
    private Paint paint;
    private boolean isTheLayoutDone = false;

    /**
     * 绘制时使用的选中状态
     */
    private boolean drawChecked;

    public CheckView(Context context) {
        super(context);
        this.context = context;
        initPaint();
    }

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    public CheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);// 充满
        paint.setAntiAlias(true);// 设置画笔的锯齿效果
        drawChecked = isChecked();
    }

    private void drawSwitch(Canvas canvas, String color, boolean rightCircle) {
        // 创建RectF对象
        RectF oval = new RectF(0, 0, getWidth(), getHeight());
        // 背景圆角矩形
        paint.setColor(Color.parseColor(color));
        canvas.drawRoundRect(oval, cornerRadiusX, cornerRadiusY, paint);
        // 白色圆点，选中时在右侧，否则在左侧
        paint.setColor(Color.parseColor("#ffffff"));
        // The knob centre sits a quarter of the width in from the chosen edge. For width 100 and
        // height 50, x is 75 when on and 25 when off, y is 25, and the radius is 19.
        canvas.drawCircle(rightCircle ? getWidth() - (getWidth() / 2 / 2) : getWidth() / 2 / 2,
                getHeight() / 2, (getHeight() / 2) - 6, paint);
    }

    private void adjustHeight() {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Half the width as height matches the knob layout, since a knob a quarter in from each
        // edge then fills the height.
        params.height = getWidth() / 2;
    }

    private void computeCornerRadius() {
        // A quarter of the width, slightly enlarged: a width of 100 gives 101 / 4 = 25.25,
        // truncated to 25.
        cornerRadiusY = cornerRadiusX = (int) (getMeasuredWidth() * 1.01f / 4);
    }

    // 点击时取反绘制状态
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        drawChecked = !isChecked();
        invalidate();
        return super.dispatchTouchEvent(event);
    }

    // 绘制内容
    @Override
    protected void onDraw(Canvas canvas) {
        if (drawChecked) {
            drawSwitch(canvas, "#4ad85e", true);// 开
        } else {
            drawSwitch(canvas, "#cccccc", false);// 关
        }
    }

    // 首次有尺寸时调整圆角和高度
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!isTheLayoutDone && getMeasuredHeight() > 0) {
            // The flag flips only once, so later size changes keep the first radius and height.
            isTheLayoutDone = !isTheLayoutDone;
            computeCornerRadius();
            adjustHeight();// 调整高度
        }
    }

    // 设置内容是否选中
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        drawChecked = checked;
    }
}
