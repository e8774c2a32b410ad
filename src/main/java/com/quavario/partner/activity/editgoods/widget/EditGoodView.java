/*
 * Labelled numeric input used for both price and stock: a title plus an EditText whose watcher
 * keeps the text a tidy number. getNum converts that text to a whole value scaled by 100.
 * setNumType picks price behaviour (decimal) or stock behaviour (integer, at most 9 characters).
 * setMinNum supplies the lower bound, which checkNum enforces only while setContentStatus has made
 * the field editable. While editable, the view also asks for the soft keyboard, immediately in
 * setContentStatus and 200 ms after a window visibility change, through a handler that is cleared
 * on detach and recreated on attach.
 */
package com.quavario.partner.activity.editgoods.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavario.partner.R;
import com.quavario.partner.utils.common.ToastUtil;

/**
 * 修改商品的自定义edittext
 */
public class EditGoodView extends LinearLayout {

    private TextView titleView;
    private EditText contentEdit;
    private Handler handler = new Handler();
    private float maxNum = -1;
    private float minNum = -1;
    private boolean isNum;
    /**
     * 代表输入框现在是主动或者被动代表上下架两种形式
     */
    private boolean editable;
    private Context context;

    /**
     * Returns -1 after a toast when the parsed value is below minNum, otherwise 0. For example,
     * with minNum 12.5 a price of 10 fails with 最低价格为12.5.
     */
    private int checkNum(String str) {
        float num = -1;
        String tip = "";
        float trueNum = -1;
        // 为最低售价
        if (isNum) {
            trueNum = Float.parseFloat(str);
            tip = "最低价格为" + minNum + "," + "请重新设置!";
        } else {
            // 为库存
            trueNum = Integer.parseInt(str);
            tip = "最小库存为" + (int) minNum + "," + "请重新设置!";
        }
        // 违反规则
        if (trueNum < minNum) {
            showError(tip);
        } else {
            num = 0;
        }
        return (int) num;
    }

    public EditGoodView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public EditGoodView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public EditGoodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.layout_edit_good, this);
        titleView = (TextView) findViewById(R.id.tv_title_edit_good);
        contentEdit = (EditText) findViewById(R.id.et_content_edit_good);
        addNumberTextWatcher();
    }

    private void addNumberTextWatcher() {
        contentEdit.addTextChangedListener(new TextWatcher() {
            // Marks that the field holds a lone 0, so the next typed digit replaces it instead of
            // leaving a leading zero.
            private boolean zero = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString().trim();
                if (TextUtils.isEmpty(temp)) {// 默认值为0
                    zero = true;
                    // Appending re-enters afterTextChanged with the text 0, and that branch leaves
                    // the text as it is.
                    s.append("0");
                } else if ("0".equals(temp)) {
                    zero = true;
                } else if (".".equals(temp)) {
                    // A lone dot becomes 0., which the next pass leaves unchanged.
                    s.insert(0, "0");
                } else if (zero && temp.length() > 1) {
                    zero = !zero;
                    s.delete(0, 1);
                } else {
                    // 最多保留两位小数
                    int index = temp.indexOf(".");
                    // Example: 12.345 has its dot at index 2 and length 6, and 6 - 2 = 4 > 3.
                    // Everything from index 5 on is deleted, leaving 12.34. The index > 0 test
                    // skips a text that starts with the dot.
                    if (index > 0 && temp.length() - index > 3) {
                        index = index + 3;
                        s.delete(index, temp.length());
                    }
                }
            }
        });
    }

    private void showError(String tip) {
        // The cursor moves to the end of the text before the toast shows.
        contentEdit.setSelection(contentEdit.getText().length());
        ToastUtil.showShort(tip);
    }

    /**
     * 获取输入的数值乘以 100 后的结果，校验不通过或数值过大时返回 -1
     */
    public long getNum() {
        long itemPrice = -1;
        String input = contentEdit.getText().toString().trim();

        // 检测此商品控件是否有效
        if (editable && checkNum(input) == -1) {
            return itemPrice;
        }

        // 计算价格，修改规则
        StringBuffer sb = new StringBuffer(input);
        // The text becomes hundredths without floating point. 12.5 is padded to 12.50 and the dot
        // removed, giving 1250. 7 gets 00 appended, giving 700.
        if (sb.indexOf(".") != -1) {// 包含小数点类型上传
            while (sb.length() - sb.indexOf(".") - 1 < 2) {// 小数不足两位
                sb.append("0");// 补齐
            }
            int dotIndex = sb.indexOf(".");
            sb.replace(dotIndex, dotIndex + 1, "");
        } else {// 不包含小数点类型上传
            sb.append("00");
        }

        long value;
        try {
            value = Long.parseLong(sb.toString());
        } catch (NumberFormatException e) {
            // More digits than a long holds: too large as well.
            value = Long.MAX_VALUE;
        }
        // Values above Integer.MAX_VALUE get a toast and return -1. For example, 30000000 scales
        // to 3000000000, which is too large.
        if (value > Integer.MAX_VALUE) {
            ToastUtil.showShort(context, "您输入的价格过大，请重新输入！");
        } else {
            itemPrice = value;
        }

        return itemPrice;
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
        // Drops any pending keyboard request so it cannot run after the view leaves the window.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (editable) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // 打开软键盘
                    InputMethodManager inputManager =
                            (InputMethodManager) context
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(contentEdit, 0);
                }
            }, 200);
        }
    }

    /**
     * 设置内容可以被编辑
     *
     * @param editable 内容是否可以被编辑
     */
    public void setContentStatus(boolean editable) {
        this.editable = editable;
        contentEdit.setEnabled(editable);
        if (editable) {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is requested only when the input method manager reports that it is
            // active.
            if (inputMethodManager.isActive()) {
                inputMethodManager.showSoftInput(contentEdit, 0);
            }
            contentEdit.setTextColor(Color.parseColor("#333333"));
        } else {
            contentEdit.setTextColor(Color.parseColor("#cccccc"));
        }
    }

    public void setInputType(int inputType) {
        contentEdit.setInputType(inputType);
    }

    public void setMaxNum(float maxNum) {
        this.maxNum = maxNum;
    }

    public void setMinNum(float minNum) {
        this.minNum = minNum;
    }

    public void setNumType(boolean isNum) {
        this.isNum = isNum;
        if (!isNum) {
            // Stock is capped at 9 characters. A later call with true does not remove this filter.
            contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        }
    }

    public void setText(String text) {
        contentEdit.setText(text);
        // Puts the cursor at the end of the new text.
        contentEdit.setSelection(contentEdit.getText().length());
    }

    public void setTitle(String title) {
        // An empty title falls back to 商品.
        titleView.setText(TextUtils.isEmpty(title) ? "商品" : title);
    }
}
