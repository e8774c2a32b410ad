/*
 * Finds a process name by pid in the list of running app processes that the activity manager
 * reports.
 */
package com.quavario.partner.utils.common;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ProcessUtils {

    /**
     * The name of the process with that pid, or null when the system does not list it.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Linear scan where the first entry with the pid wins. A missing service, a null
                // list or no match all end in null.
                if (process.pid == pid) {
                    return process.processName;
                }
            }
        }
        return null;
    }
}
