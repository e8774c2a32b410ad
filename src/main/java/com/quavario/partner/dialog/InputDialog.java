/*
 * Provides a reusable, centered text-entry dialog whose yes and no buttons call the abstract
 * onConfirm and onCancel. The buttons do nothing else, so subclasses decide what happens,
 * including whether to dismiss. The constructor inflates the layout and binds the views, so the
 * setters work any time after construction. show focuses the input and raises the soft keyboard,
 * and getContent reads back what was typed.
 */
package com.quavario.partner.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavario.partner.R;

public abstract class InputDialog extends Dialog implements View.OnClickListener {

    public InputDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }
    private TextView titleView;
    private EditText inputText;
    private Button yesButton;
    private Button noButton;
    private LinearLayout buttonLayout;
    /**
     * Runs from the constructor. The fields it assigns have no initializers, so these assignments
     * stand. The dialog itself is the click listener for both buttons.
     */
    private void initView() {
        setContentView(R.layout.dialog_text);
        titleView = (TextView) findViewById(R.id.textView_title);
        inputText = (EditText) findViewById(R.id.et_content);
        inputText.setMovementMethod(ScrollingMovementMethod.getInstance());
        yesButton = (Button) findViewById(R.id.button_yes);
        noButton = (Button) findViewById(R.id.button_no);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        buttonLayout = (LinearLayout) findViewById(R.id.linearlayout_button);
    }

    public abstract void onConfirm();

    public void setTitleTextSize(float textSize) {
        titleView.setTextSize(textSize);
    }

    /**
     * Replaces any existing input filters with a single length limit. Text beyond maxLength
     * characters is cut off whether it is typed or set.
     */
    public void setMaxLength(int maxLength) {
        inputText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
    }



    /**
     * width is the window width, in pixels or a LayoutParams constant such as MATCH_PARENT. alpha
     * is the window alpha from 0 to 1. The height always wraps the content.
     */
    public void setWindowParams(int width, float alpha) {
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        wl.width = width;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.alpha = alpha;
        window.setAttributes(wl);
    }

    public void setTitleText(String string) {
        titleView.setText(string);
    }

    public abstract void onCancel();

    public void setYesTextSize(float textSize) {
        yesButton.setTextSize(textSize);
    }

    /**
     * Replaces the text, then moves the cursor to its end so the user keeps typing after the
     * existing content. The length is read back from the field, so it reflects any truncation by
     * the filter from setMaxLength.
     */
    public void setContent(String content) {
        inputText.setText(content);
        inputText.setSelection(inputText.getText().length());
    }

    public View getTitleView() {
        return titleView;
    }

    public void setNoTextSize(float textSize) {
        noButton.setTextSize(textSize);
    }

    public String getContent() {
        return inputText.getText().toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_no:
                onCancel();
                break;
            case R.id.button_yes:
                onConfirm();
                break;
            default:
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        inputText.requestFocus();
        inputText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(inputText, 0);
            }
        });
    }
}
