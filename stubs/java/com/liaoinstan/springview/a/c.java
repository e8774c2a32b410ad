// Stand-in for SpringView's footer (com.liaoinstan.springview.a.c; SpringView is not served by
// any registry). Written from the app's calls alone, under the short name its callers use: a
// line of text that SpringView shows below its content while it is pulled up.
package com.liaoinstan.springview.a;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class c extends TextView {

    public c(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setText("上拉加载");
    }
}
