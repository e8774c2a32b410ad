// Stand-in for SpringView's header (com.liaoinstan.springview.a.d; SpringView is not served by
// any registry). Written from the app's calls alone, under the short name its callers use: a
// line of text that SpringView shows above its content while it is pulled down.
package com.liaoinstan.springview.a;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class d extends TextView {

    public d(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText("下拉刷新");
    }
}
