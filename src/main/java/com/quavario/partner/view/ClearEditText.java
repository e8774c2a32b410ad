/*
 * An EditText that shows a clear icon in its right compound-drawable slot while it is focused and
 * not empty. A touch in that slot empties the text. The view is its own focus listener and text
 * watcher, so focus and text changes both route through setClearIconVisible. onTouchEvent clears
 * only while that slot holds a drawable.
 */
package com.quavario.partner.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.quavario.partner.R;

public class ClearEditText extends EditText implements TextWatcher, View.OnFocusChangeListener {
    private Drawable clearIcon;
    private boolean focused;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initClearIcon();
    }

    private void initClearIcon() {
        // Index 2 is the right drawable. A drawableRight given in XML is reused; otherwise the
        // bundled delete selector is used.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.delete_selector);
        }
        // setCompoundDrawables uses the bounds already on each drawable, so the bounds are set
        // once here.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        // A View holds a single focus listener, so a later setOnFocusChangeListener call would
        // replace this one and stop focus from updating the icon.
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        focused = hasFocus;
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // Text changes made while the field is unfocused leave the icon hidden.
        if (focused) {
            setClearIconVisible(text.length() > 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // The right slot is non-null only while the icon is shown, so touches do nothing extra
        // while it is hidden.
        if (getCompoundDrawables()[2] != null) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN ||
                    motionEvent.getAction() == MotionEvent.ACTION_UP) {
                boolean isInnerCleanRegion;
                // True when the touch falls inside the right padding band that contains the icon.
                // For example, width 600 with total right padding 80 clears for any x above 520.
                isInnerCleanRegion = motionEvent.getX() > getWidth() - getTotalPaddingRight();
                if (isInnerCleanRegion) {
                    setText("");
                }
            }
        }
        return super.onTouchEvent(motionEvent);
    }

    /**
     * Keeps the left, top and bottom drawables and swaps only the right one.
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }
}
