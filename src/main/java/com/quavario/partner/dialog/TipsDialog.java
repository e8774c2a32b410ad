/*
 * Provides a reusable, centered message dialog with a title, a scrollable info text, and yes and
 * no buttons. The buttons only call the abstract onConfirm and onCancel, leaving dismissal to
 * subclasses. The constructor inflates the layout and binds all views, so the setters can change
 * texts, sizes and visibility right after construction.
 */
package com.quavario.partner.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavario.partner.R;

public abstract class TipsDialog extends Dialog implements android.view.View.OnClickListener {

    public TipsDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }
    private TextView titleView;
    private TextView infoView;
    private Button yesButton;
    private Button noButton;
    private LinearLayout buttonLayout;
    /**
     * Called from the constructor. The dialog itself handles clicks for both buttons.
     */
    private void initView() {
        setContentView(R.layout.dialog_tips);
        titleView = (TextView) findViewById(R.id.textView_title);
        infoView = (TextView) findViewById(R.id.textView_info);
        // Lets the info text be scrolled by touch when it overflows its view.
        infoView.setMovementMethod(ScrollingMovementMethod.getInstance());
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
     * Takes a View visibility constant. View.GONE also removes the space the info view takes up.
     */
    public void setInfoVisibility(int visibility) {
        infoView.setVisibility(visibility);
    }



    /**
     * width is the window width, in pixels or a LayoutParams constant. alpha is the window alpha
     * from 0 to 1. The height always wraps the content.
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
     * With View.GONE the no button takes no space, leaving yes as the only visible button.
     */
    public void setNoVisibility(int visibility) {
        noButton.setVisibility(visibility);
    }

    public void setNoText(String textString) {
        noButton.setText(textString);
    }

    public void setNoTextSize(float textSize) {
        noButton.setTextSize(textSize);
    }

    public void setYesText(String string) {
        yesButton.setText(string);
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
}
