/*
 * Checks phone and password text against fixed patterns. The result shows on the EditText as a 20
 * dp drawable on the right, with an optional toast on failure. Also masks phone numbers for
 * display and builds random digit strings.
 */
package com.quavario.partner.utils.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.EditText;

import com.quavario.partner.R;
import com.quavario.partner.utils.ui.DensityUtils;

import java.util.Random;
import java.util.regex.Pattern;

/**
 * 手机号、密码校验。
 */
public class ValidateUtil {

    /**
     * Exactly eleven digits starting with 1; a space inside or a country prefix fails.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /**
     * 6 到 16 位字母或数字。
     */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{6,16}$");

    private static final Random random = new Random();

    public static boolean isPhoneNumber(String text) {
        return text != null && PHONE.matcher(text.trim()).matches();
    }

    private static boolean isPassword(String text) {
        // Unlike isPhoneNumber the text is not trimmed, so a leading or trailing space makes a
        // password fail.
        return text != null && PASSWORD.matcher(text).matches();
    }

    /**
     * Marks the field right or wrong; a wrong password also gets a toast when showTip is true.
     */
    public static boolean validatePassword(Context context, EditText passwordEdit, boolean showTip) {
        boolean valid = isPassword(passwordEdit.getText().toString());
        showMark(context, passwordEdit, valid);
        if (!valid && showTip) {
            ToastUtil.showShort(context, context.getString(R.string.psw_error));
        }
        return valid;
    }

    /**
     * The confirmation must be a valid password equal to password.
     */
    public static boolean validateConfirmPassword(Context context, String password, EditText confirmEdit, boolean showTip) {
        String confirm = confirmEdit.getText().toString();
        // Both checks must pass; whichever one fails, the same mismatch toast is shown.
        boolean valid = isPassword(confirm) && confirm.equals(password);
        showMark(context, confirmEdit, valid);
        if (!valid && showTip) {
            ToastUtil.showShort(context, context.getString(R.string.shared_password_not_match));
        }
        return valid;
    }

    /**
     * 13800138000 becomes 138****8000; shorter text is returned as it is.
     */
    public static String maskPhone(String phone) {
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        // Keeps the first three and last four characters; a 13-character input still gets exactly
        // four stars, which replace its six middle characters.
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /**
     * A count of 0 gives an empty string; each digit is 0 to 9 from the one shared Random.
     */
    public static String randomDigits(int count) {
        StringBuilder digits = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            digits.append(random.nextInt(10));
        }
        return digits.toString();
    }

    private static void showMark(Context context, EditText edit, boolean valid) {
        Drawable mark = context.getResources().getDrawable(valid ? R.drawable.validate_succ : R.drawable.validate_err);
        // 20 dp in pixels, e.g. 60 px at density 3.0.
        int size = DensityUtils.dp2px(context, 20.0F);
        mark.setBounds(0, 0, size, size);
        Drawable[] drawables = edit.getCompoundDrawables();
        // Only the right-hand drawable is replaced; the left, top and bottom ones are kept from
        // the field.
        edit.setCompoundDrawables(drawables[0], drawables[1], mark, drawables[3]);
    }
}
