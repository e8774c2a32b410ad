/*
 * A row with an icon, a title, an explanatory text and a WiperSwitch, inflated from a fixed
 * layout. Each change the switch reports is passed to a single OnToggleListener as the new checked
 * state.
 */
package com.quavario.partner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavario.partner.R;

public class MoreItemViewImageToggle extends RelativeLayout {

    private ImageView icon;
    private TextView title;
    private TextView titleExp;
    private WiperSwitch toggleSwitch;

    /**
     * The forwarding callback calls this without a null check, so it must be set before the switch
     * can report a change.
     */
    private OnToggleListener listener;

    public void setOnToggleListener(OnToggleListener listener) {
        this.listener = listener;
    }

    /**
     * This constructor inflates nothing, so every child-view field stays null. Only the attribute
     * constructor builds the row.
     */
    public MoreItemViewImageToggle(Context context) {

        super(context);

    }

    public MoreItemViewImageToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.item_more_view_image, this);

        icon = (ImageView) findViewById(R.id.more_itemimage_image);
        title = (TextView) findViewById(R.id.more_itemimage_title);
        titleExp = (TextView) findViewById(R.id.more_itemimage_title_exp);
        toggleSwitch = (WiperSwitch) findViewById(R.id.more_itemimage_switch);

        toggleSwitch.setOnChangedListener(new WiperSwitch.OnChangedListener() {
            @Override
            public void onChanged(WiperSwitch wiperSwitch, boolean checked) {
                // Passes on only the checked state and drops the WiperSwitch reference.
                listener.onCheckedChanged(checked);
            }
        });

        // Set after inflation, so this background replaces any background given in XML.
        setBackgroundResource(R.drawable.item_enter_bg_sl);
    }

    public void setIcoImageResource(int resid) {
        icon.setImageResource(resid);
    }

    public void setSwitchChecked(boolean isChecked) {
        toggleSwitch.setChecked(isChecked);
    }

    public void setTitleExpText(String exp) {
        titleExp.setText(exp);
    }

    public void setTitleExpTextColor(int color) {
        titleExp.setTextColor(color);
    }

    public void setTitleText(String text) {
        title.setText(text);
    }

    /**
     * Receives the switch's new checked state each time the switch reports a change.
     */
    public interface OnToggleListener {
        void onCheckedChanged(boolean checked);
    }
}
