// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (not served by any registry). Written from
// the app's calls alone. There is no QQ or Weibo client: each platform's account on this device is
// an id made at its first sign-in and kept in the app's preferences; each sign-in gives it a fresh
// token. The listener hears the result on the main thread, as the app's screens expect.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

public class Platform {
    private static final int ACTION_USER_INFOR = 8;

    private final String name;
    private final PlatformDb db;
    private PlatformActionListener listener;

    Platform(Context context, String name) {
        this.name = name;
        this.db = new PlatformDb(context.getSharedPreferences("sharesdk_standin", Context.MODE_PRIVATE), name);
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Signs in this platform's account and hands its profile to the listener. */
    public void showUser(String account) {
        // The account argument is ignored here; ShareSDK's showUser fetches the named account's
        // profile, or the signed-in user's for null.
        if (db.getUserId().isEmpty()) {
            String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            db.put("userId", id);
            db.put("userName", name + "_" + id.substring(0, 6));
        }
        db.put("token", UUID.randomUUID().toString());
        final HashMap<String, Object> result = new HashMap<>();
        result.put("id", db.getUserId());
        result.put("nickname", db.getUserName());
        // Never calls onError, which ShareSDK uses for failures.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_USER_INFOR, result);
                }
            }
        });
    }
}
