/*
 * Keeps one shared list of open activities so the app can find them or close them together.
 * SwipeBackActivity adds each activity in onCreate and removes it in finish. BaseActivity's
 * double-back exit calls finishAll, and BaseTitleActivity asks hasActivity whether the home screen
 * is still open. The list is static, so getInstance callers and the static check all see the same
 * entries.
 */
package com.quavario.partner.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity管理类（单例模式）
 *
 */
public class AppManager {

    private static AppManager sInstance;

    /**
     * Holds activities in the order they were added. An activity added twice stays in the list
     * twice, and remove drops only the first match.
     */
    private static List<Activity> activities = new ArrayList<Activity>();

    private AppManager() {
    }

    public static AppManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppManager();
        }

        return sInstance;
    }

    /**
     * 判断是否有缓存的activity
     *
     * @param context
     * @param activityClass
     * @return
     */
    @Deprecated
    public static boolean hasActivity(Context context, Class<? extends Activity> activityClass) {

        // Resolving the intent gives the ComponentName the system would launch for this class. If
        // nothing matches, cn is null and the result is false.
        Intent intent = new Intent(context, activityClass);
        ComponentName cn = intent.resolveActivity(context.getPackageManager());
        if (cn != null) {
            for (Activity activity : activities) {
                if (activity.getComponentName().equals(cn)) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * 添加activity
     *
     * @param activity
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 关闭所有activity
     */
    public void finishAll() {
        Log.d("AppManager", "closeAllActivity");
        // finish() 会把activity从列表中移除，所以遍历副本
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        // Clearing after the loop also drops any entry whose finish() did not remove itself.
        activities.clear();
    }

    public void removeActivity(Activity mActivity) {
        Log.d("AppManager", "closeActivity");
        activities.remove(mActivity);
    }
}
