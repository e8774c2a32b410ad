/*
 * A two-text row for order totals, with a left text, a right text and a divider inflated from one
 * layout. Callers set each side's text and color directly, or use setPaymentAmount to put a
 * labeled red price on the right, and the getters return whatever each side currently shows.
 */
package com.quavario.partner.activity.order.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavario.partner.R;

/**
 * 订单详情--------总收款
 */
public class OrderDetailSumView extends RelativeLayout {

    private TextView rightText;
    private TextView leftText;
    /**
     * Kept from the constructor for inflating the layout.
     */
    private Context context;
    private View divideLine;


    public OrderDetailSumView(Context context) {
        super(context);
        this.context = context;
        initView(null);
    }

    private void initView(AttributeSet attrs) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mInflater.inflate(R.layout.layout_order_detail_sum, this);

        leftText = (TextView) findViewById(R.id.tv_left);
        rightText = (TextView) findViewById(R.id.tv_right);
        divideLine = findViewById(R.id.divide_line);

        if (attrs == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DetailOrderSumView);
        String right = typedArray.getString(1);
        String left = typedArray.getString(0);
        int rightTextColor = typedArray.getInt(3, Color.BLACK);
        int leftTextColor = typedArray.getInt(2, Color.BLACK);

        if (TextUtils.isEmpty(left)) {
            leftText.setVisibility(GONE);
        } else {
            leftText.setVisibility(VISIBLE);
            leftText.setText(left);
            leftText.setTextColor(leftTextColor);
        }
        rightText.setText(right);
        rightText.setTextColor(rightTextColor);

        typedArray.recycle();
    }

    public void hideDivideLine() {
        divideLine.setVisibility(GONE);
    }

    /**
     * The label comes from a string resource chosen by isServiceEnd, and the amount is wrapped in
     * a red font tag with a yen sign, so "120.00" becomes the label followed by a red ¥120.00.
     */
    public void setPaymentAmount(String paymentToBeCollected, boolean isServiceEnd) {
        String label;
        if (isServiceEnd) {
            label = getResources().getString(R.string.total_payment);
        } else {
            label = getResources().getString(R.string.should_pay);
        }

        String price = String.format("<font color='#C02240'>¥%s</font>", paymentToBeCollected);
        Spanned spanned = Html.fromHtml(label + price);
        // This replaces any text set by setRightText, and setRightTextColor does not recolor the
        // price, which keeps its own font color.
        rightText.setText(spanned);
    }


    public CharSequence getLeftText() {
        return leftText.getText();
    }

    public CharSequence getRightText() {
        return rightText.getText();
    }

    /**
     * Same effect as hideDivideLine when false, and the only method here that shows the divider
     * again.
     */
    public void setDivideLine(boolean isVisible) {
        if (isVisible) {
            divideLine.setVisibility(VISIBLE);
        } else {
            divideLine.setVisibility(GONE);
        }
    }

    /**
     * Null hides the left text; an empty string keeps it visible with no text.
     */
    public void setLeftText(String left) {
        if (left != null) {
            leftText.setText(left);
            leftText.setVisibility(VISIBLE);
        } else {
            leftText.setVisibility(GONE);
        }
    }

    public void setLeftTextColor(int color) {
        leftText.setTextColor(color);
    }

    public void setRightText(String right) {
        rightText.setText(right);
    }

    public void setRightTextColor(int color) {
        rightText.setTextColor(color);
    }
}
