/*
 * A labelled input row: it inflates a title, a text field and a divider into this LinearLayout,
 * and takes the title, hint and divider visibility from XML attributes. Focus changes on the field
 * go to one optional listener. Every window visibility change schedules a soft-keyboard hide 200
 * ms later, unless suppressHideKeyboard was called first. That hide is posted through a handler
 * that is dropped on detach and rebuilt on attach. Callers read the trimmed text with getText, set
 * it with setText, and can lock the field with disable.
 */
package com.quavario.partner.activity.identification.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavario.partner.R;

public class IdentificationEditView extends LinearLayout {
    /**
     * Used for inflation, styled attributes and system services, and cast to Activity by the
     * delayed keyboard hide.
     */
    private Context context;
    private TextView titleView;
    private EditText contentEdit;
    private View divider;
    /**
     * Set only by suppressHideKeyboard and never cleared; while true, onWindowVisibilityChanged
     * posts nothing.
     */
    private boolean skipHideKeyboard;
    private OnEditFocusListener editFocusListener;
    /**
     * Bound to the looper of the thread that constructs the view.
     */
    private Handler handler = new Handler();

    public IdentificationEditView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public IdentificationEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
        // applyAttributes runs after initView because it writes into the views that initView looks
        // up.
        applyAttributes(attrs);
    }

    public IdentificationEditView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.IdentifyView);
        if (array != null) {
            // Empty or missing title and hint keep the layout's own text.
            String title = array.getString(R.styleable.IdentifyView_identifyTitle);
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }

            String hint = array.getString(R.styleable.IdentifyView_identifyHint);
            if (!TextUtils.isEmpty(hint)) {
                contentEdit.setHint(hint);
            }
            // The divider defaults to shown, so it is hidden only when the attribute is set to
            // false.
            boolean showDivider = array.getBoolean(R.styleable.IdentifyView_identifyDivider, true);
            if (!showDivider) {
                divider.setVisibility(GONE);
            }
        }
        array.recycle();
    }

    private void initView() {

        // Inflating with this as root adds the layout's children directly to this LinearLayout, so
        // the findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.layout_identification_edit, this);
        titleView = (TextView) findViewById(R.id.tv_title_identification_edit);
        contentEdit = (EditText) findViewById(R.id.et_content_identification_edit);
        divider = findViewById(R.id.divide_identify);
        // The listener field is read at each focus change, so setOnEditGetFocusListener works
        // whenever it is called, and a null listener just drops the event.
        contentEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (editFocusListener != null) {
                    editFocusListener.onFocusChanged(hasFocus);
                }
            }
        });
    }

    /**
     * disable input
     */
    public void disable() {
        contentEdit.setEnabled(false);
        // Grey text marks the field as read-only; nothing in this class enables it again.
        contentEdit.setTextColor(Color.parseColor("#cccccc"));
    }

    /**
     * 不再自动隐藏软键盘
     */
    public void suppressHideKeyboard() {
        skipHideKeyboard = true;
    }

    /**
     * 判断软键盘状态
     *
     * @return true:eidt获得焦点打开  false:软键盘关闭
     */
    public boolean getSoftStatus() {
        InputMethodManager manager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive(view) reports whether this field is the input method's current target, which is
        // not the same as the keyboard being on screen.
        return manager.isActive(contentEdit);

    }

    public String getText() {
        // Trimmed, so a field holding only spaces returns an empty string.
        return contentEdit.getText().toString().trim();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching drops the handler; a view attached again needs a new one.
        if (handler == null) {
            handler = new Handler();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending hide runnables are removed before the handler is dropped, so none fires after
        // detach.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Fires on every change, whether the window is shown or hidden, and each change schedules
        // its own hide after 200 ms.
        if (!skipHideKeyboard) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager manager = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The token comes from the activity's decor view, so the keyboard is hidden
                    // for the whole window, not only for this field.
                    manager.hideSoftInputFromWindow(((Activity)context)
                            .getWindow().peekDecorView().getWindowToken(), 0);
                }
            }, 200);
        }
    }

    public void setInputType(int type) {
        contentEdit.setInputType(type);
    }

    public void setOnEditGetFocusListener(OnEditFocusListener editFocusListener) {
        this.editFocusListener = editFocusListener;
    }

    /**
     * Receives true when the field gains focus and false when it loses it.
     */
    public interface OnEditFocusListener {
        void onFocusChanged(boolean hasFocus);
    }

    public void setText(String text){
        contentEdit.setText(text);
    }

}
