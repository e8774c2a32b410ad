/*
 * Applies one shared typeface to a view, but only if the view is a TextView or a subclass of it.
 * Callers must assign defaultTypeface first.
 */
package com.quavario.partner.utils.ui;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

public class FontUtils {
    public static Typeface defaultTypeface = null;

    public static boolean applyTypeface(View view) {
        if (view == null) {
            return false;
        }
        // Returns false for a null view, for a view that is not a TextView, or while
        // defaultTypeface is still null.
        if (defaultTypeface != null && TextView.class.isAssignableFrom(view.getClass())) {
            TextView textView = (TextView) view;
            textView.setTypeface(defaultTypeface);
            return true;
        } else {
            return false;
        }
    }
}
