/*
 * Emptiness check that also treats whitespace-only text, and "null" in any casing such as "NULL",
 * as empty.
 */
package com.quavario.partner.utils.common;

public class StringUtils {

    /**
     * True for null, blank text and the text "null" (what JSONObject.optString gives for a null
     * value). Other objects are judged by their toString().
     */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        String text = value.toString().trim();
        return text.length() == 0 || "null".equalsIgnoreCase(text);
    }
}
