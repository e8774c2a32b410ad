/*
 * Limits an edit field to digits and decimal points, with at most two digits after an existing
 * point and at most eight characters while no point is present. Android calls filter for each
 * edit, and the returned text replaces what was typed, so an empty result drops a plain insertion.
 */
package com.quavario.partner.activity.wallet;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 小数输入过滤器，小数点位数限制为2
 */

public class DecimalInputFilter implements InputFilter {

    /**
     * Matches a whole text made only of digits and points, including the empty text.
     */
    Pattern pattern = Pattern.compile("([0-9]|\\.)*");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String sourceText = source.toString();
        String destText = dest.toString();
        //验证删除等按键
        if (TextUtils.isEmpty(sourceText)) {
            // Empty source means a deletion, so the deletion is let through.
            return "";
        }
        //验证非数字或者小数点的情况
        Matcher matcher = pattern.matcher(source);
        if (destText.contains(".")) { //已经输入了小数点的情况
            if (!matcher.matches()) {
                return "";
            } else {
                if (".".equals(source)) { //只能输入一个小数点
                    return "";
                }
                //小数点后面最多输入两位
                if (dend - destText.indexOf(".") > 2) {
                    return dest.subSequence(dstart, dend);
                }
            }
        } else { //没有输入小数点的情况下，只能输入小数点和数字，最多8位
            if (!matcher.matches()) {
                return "";
            } else {
                if (".".equals(source) && TextUtils.isEmpty(destText)) {
                    return "";
                }
                //最多输入8位数字
                if ((destText + sourceText).length() > 8) {
                    return "";
                }
            }
        }
        // For a plain insertion the replaced range is empty, so this returns just the typed text.
        return dest.subSequence(dstart, dend) + sourceText;
    }
}
