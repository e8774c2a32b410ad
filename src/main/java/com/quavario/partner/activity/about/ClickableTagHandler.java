/*
 * Html.TagHandler that turns text inside a custom clickable tag into a ClickableSpan that forwards
 * taps to the listener it was built with.
 */
package com.quavario.partner.activity.about;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;

import org.xml.sax.XMLReader;

public class ClickableTagHandler implements Html.TagHandler {

    private View.OnClickListener listener;
    /**
     * Output offsets recorded at the opening and closing tag; only one start is kept, so a span
     * runs from the most recent opening tag.
     */
    private int clickStart = 0, clickEnd = 0;

    public ClickableTagHandler(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Tag names are compared in lower case, so <Clickable> matches too.
        if (tag.toLowerCase().equals("clickable")) {
            if (opening) {
                // Example: for "Join <clickable>group</clickable>" the opening tag records 5 and
                // the closing tag records 10, so the span covers "group".
                clickStart = output.length();
            } else {
                clickEnd = output.length();
                //setSpan to clickStart and clickEnd when closing the tags
                output.setSpan(new ClickableLinkSpan(), clickStart, clickEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private class ClickableLinkSpan extends ClickableSpan {
        @Override
        public void onClick(View view) {
            listener.onClick(view);
        }
    }
}
