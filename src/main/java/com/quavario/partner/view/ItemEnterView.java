/*
 * A settings-style row. It inflates a fixed layout with a title, an optional icon, an arrow, a
 * front indicator, a divider and an extra region, then configures them from custom XML attributes.
 * A layout named by itemExtraLayout is inflated into the extra region and exposed through
 * getExtraView. Callers can later show or hide that region and the divider.
 */
package com.quavario.partner.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavario.partner.R;

public class ItemEnterView extends RelativeLayout {

    // 标题
    private TextView titleView;
    // 辅助反馈区
    private RelativeLayout extraRegion;
    //分割线
    private View lineView;
    // 存放用户自定义的view
    private View extraView;

    /**
     * This constructor inflates nothing and leaves every child-view field null. Only the attribute
     * constructor builds the row.
     */
    public ItemEnterView(Context context) {
        super(context);
    }

    public ItemEnterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_more_viewbtn, this);
        titleView = (TextView) findViewById(R.id.more_itembtn_title);
        extraRegion = (RelativeLayout) findViewById(R.id.extra_region);
        lineView = findViewById(R.id.line);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemEnterView);
            // 获取标题文字
            String titleText = a.getString(R.styleable.ItemEnterView_itemTitle);
            titleView.setText(titleText);
            // 设置标题颜色
            int titleColor = a.getColor(R.styleable.ItemEnterView_itemTitleColor, -1);
            // hasValue is checked because -1 is also a real color (opaque white), so the default
            // value alone cannot show whether the attribute was set.
            if (a.hasValue(R.styleable.ItemEnterView_itemTitleColor))
                titleView.setTextColor(titleColor);
            // 设置标题图标
            int iconRes = a.getResourceId(R.styleable.ItemEnterView_itemTitleIcon, -1);
            // -1 means no icon attribute was given. In that case the icon view keeps the
            // visibility it has in the layout.
            if (iconRes != -1) {
                ImageView iconView = (ImageView) findViewById(R.id.title_icon);
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(iconRes);
            }
            // 设置箭头
            ImageView arrowView = (ImageView) findViewById(R.id.more_itembtn_imgskip);
            // The arrow is shown by default. When hidden it becomes INVISIBLE rather than GONE, so
            // it keeps its space and the row does not shift.
            boolean showArrow = a.getBoolean(R.styleable.ItemEnterView_itemShowArrow, true);
            if (showArrow) {
                arrowView.setVisibility(View.VISIBLE);
            } else {
                arrowView.setVisibility(View.INVISIBLE);
            }
            int arrowColor = a.getColor(R.styleable.ItemEnterView_itemArrowColor, -1);
            if (a.hasValue(R.styleable.ItemEnterView_itemArrowColor))
                arrowView.setColorFilter(arrowColor);
            // 设置标题前的指示器
            int indicatorColor = a.getColor(R.styleable.ItemEnterView_itemIndicatorColor, -1);
            if (a.hasValue(R.styleable.ItemEnterView_itemIndicatorColor)) {
                View view = findViewById(R.id.front_indicator);
                view.setVisibility(View.VISIBLE);
                view.setBackgroundColor(indicatorColor);
            }
            // 设置辅助反馈区
            int extraLayoutRes = a.getResourceId(R.styleable.ItemEnterView_itemExtraLayout, 0);
            if (extraLayoutRes != 0) {
                // With attachToRoot set to true, the inflated content is added to extraRegion.
                // extraView is then the region's first child, which is the inflated view only if
                // the region had no children before.
                inflater.inflate(extraLayoutRes, extraRegion, true);
                extraView = extraRegion.getChildAt(0);
            }
            // The TypedArray is recycled only after its last read. That happens only when attrs
            // was non-null, since only then was one obtained.
            a.recycle();
        }
        // 设置背景
        setBackgroundResource(R.drawable.item_enter_bg_sl);
    }

    public void showExtraRegion() {
        extraRegion.setVisibility(View.VISIBLE);
    }

    public void hideExtraRegion() {
        extraRegion.setVisibility(View.GONE);
    }

    public void hideLine() {
        if (lineView != null) {
            lineView.setVisibility(View.GONE);
        }
    }

    public View getExtraView() {
        return extraView;
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

}
