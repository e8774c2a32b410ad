// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (not served by any registry). Written
// from the app's calls alone: init keeps the application context; nothing goes over the network.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private static Context context;

    public static void initSDK(Context context) {
        ShareSDK.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The platform of that name (a platform class's NAME), signed in on the app's context. */
    public static Platform getPlatform(String name) {
        return new Platform(context, name);
    }
}
