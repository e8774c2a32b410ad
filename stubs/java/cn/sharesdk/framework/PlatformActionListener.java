// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformActionListener (not served by any
// registry). Written from the app's calls alone: how a platform reports the end of a sign-in.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Lacks ShareSDK's onCancel callback.
 */
public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable error);
}
