// Stand-in for MobTools' com.mob.tools.utils.R (ShareSDK's helper library, not served by any
// registry). Written from the app's calls alone: looks a string resource up by its name.
package com.mob.tools.utils;

import android.content.Context;

public class R {

    public static int getStringRes(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
