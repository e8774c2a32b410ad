// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb (not served by any registry). Written
// from the app's calls alone: the signed-in account of one platform, kept in the app's preferences.
package cn.sharesdk.framework;

import android.content.SharedPreferences;

public class PlatformDb {
    private final SharedPreferences prefs;
    private final String platform;

    PlatformDb(SharedPreferences prefs, String platform) {
        this.prefs = prefs;
        this.platform = platform;
    }

    void put(String key, String value) {
        prefs.edit().putString(platform + "." + key, value).commit();
    }

    private String get(String key) {
        return prefs.getString(platform + "." + key, "");
    }

    public String getUserId() {
        return get("userId");
    }

    public String getUserName() {
        return get("userName");
    }

    public String getUserIcon() {
        return get("userIcon");
    }

    public String getToken() {
        return get("token");
    }
}
