package com.quavario.partner.utils.common;

import android.app.Application;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ValidateUtilTest {

    private final Application context = RuntimeEnvironment.getApplication();

    private EditText edit(String text) {
        EditText edit = new EditText(context);
        edit.setText(text);
        return edit;
    }

    @Test
    public void phoneNumbersAreElevenDigitsStartingWithOne() {
        assertTrue(ValidateUtil.isPhoneNumber("13800138000"));
        assertFalse(ValidateUtil.isPhoneNumber("23800138000"));
        assertFalse(ValidateUtil.isPhoneNumber(null));
        assertEquals("138****8000", ValidateUtil.maskPhone("13800138000"));
    }

    @Test
    public void passwordsAreSixToSixteenLettersOrDigitsAndMarkTheirField() {
        EditText good = edit("abc123");
        assertTrue(ValidateUtil.validatePassword(context, good, true));
        assertNotNull(good.getCompoundDrawables()[2]);
        assertNull(ShadowToast.getLatestToast());

        assertFalse(ValidateUtil.validatePassword(context, edit("abc12"), false));
        assertNull(ShadowToast.getLatestToast());
        assertFalse(ValidateUtil.validatePassword(context, edit("abc 123"), true));
        assertEquals("密码为6-16位字母或数字", ShadowToast.getTextOfLatestToast());
    }
}
