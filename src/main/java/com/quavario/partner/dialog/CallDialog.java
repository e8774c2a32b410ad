/*
 * Shows a full-width dialog pinned to the bottom of the screen that offers to dial or text one
 * phone number, then records the chosen action as a Umeng analytics event. The constructor
 * inflates the layout and sizes the window, then wires the three buttons. setPhoneNumber supplies
 * the number and the title and should be called before the user taps. pageType tags each analytics
 * event with the calling screen's value.
 */
package com.quavario.partner.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.quavario.partner.R;

import java.util.HashMap;
import java.util.Map;

public class CallDialog extends Dialog {


    private Context context;
    private TextView titleView;
    private View callButton;
    private View messageButton;
    private View cancelButton;

    /**
     * Starts empty, so tapping call before setPhoneNumber opens the dialer with the bare URI
     * "tel:".
     */
    private String phoneNumber = "";
    /**
     * Sent as the page_type value of both analytics events. It stays empty unless the String
     * constructor receives a non-empty value.
     */
    String pageType = "";


    public CallDialog(Context context) {
        this(context, R.style.DialogStyle);
    }

    /**
     * initView must run before bindListeners because it assigns the button fields that the
     * listeners are set on.
     */
    public CallDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        initView();
        bindListeners();
    }

    /**
     * Chains to the one-argument constructor, so it always uses R.style.DialogStyle. A null or
     * empty pageType keeps the empty default. The listeners read pageType only when tapped, so
     * assigning it after they are bound still takes effect.
     */
    public CallDialog(Context context, String pageType) {
        this(context);
        if (!TextUtils.isEmpty(pageType)) {
            this.pageType = pageType;
        }
    }

    private void bindListeners() {
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                Intent intent =
                        new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + phoneNumber));
                context.startActivity(intent);
                // The event is sent after startActivity returns, and the dialog dismisses itself
                // last.
                Map<String, String> map = new HashMap<>();
                map.put("page_type",pageType);
                MobclickAgent.onEvent(context, "page_call", map);
                dismiss();
            }
        });
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the number.
                Uri smsToUri = Uri.parse("smsto:" + phoneNumber);
                Intent intent =
                        new Intent(Intent.ACTION_SENDTO, smsToUri);
                context.startActivity(intent);
                Map<String, String> map = new HashMap<>();
                map.put("page_type",pageType);
                MobclickAgent.onEvent(context, "page_send_messages", map);
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void initView() {
        View root = View.inflate(context, R.layout.layout_call_window, null);
        titleView = (TextView) root.findViewById(R.id.title);
        callButton = root.findViewById(R.id.call);
        messageButton = root.findViewById(R.id.message);
        cancelButton = root.findViewById(R.id.cancel);
        setContentView(root);
        WindowManager windowManager = (WindowManager)
                context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Window dialogWindow = getWindow();
        // The width becomes the full display width and the gravity the bottom, so the dialog spans
        // the screen edge to edge at its foot.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = display.getWidth(); //设置dialog宽度为屏幕宽度
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.BOTTOM);
    }

    /**
     * Ignores a null number and returns unchanged. Otherwise it stores the number for both intents
     * and fills it into the call_dialog_title format string. Returns this so the call can be
     * chained after construction.
     */
    public CallDialog setPhoneNumber(String phoneNumber) {
        if (phoneNumber == null || titleView == null) {
            return this;
        }
        this.phoneNumber = phoneNumber;
        String title = context.getResources().getString(R.string.call_dialog_title);
        titleView.setText(String.format(title, phoneNumber));
        return this;
    }
}
