/*
 * Reports whether any of up to 100 running tasks has its base activity in the given package; an
 * empty task list gives false.
 */
package com.evlador.user.keeping.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class SystemUtils {
    public static boolean isAPPALive(Context mContext, String packageName) {
        ActivityManager activityManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(100);
        boolean isAPPRunning = false;
        // 判断程序是否有任务在运行
        if (list.size() > 0) {
            for (ActivityManager.RunningTaskInfo appInfo : list) {
                // Only the base activity is compared, unlike ReceiverHelper's check, which also
                // accepts the top activity.
                if (packageName.equals(appInfo.baseActivity.getPackageName())) {
                    isAPPRunning = true;
                    break;
                }
            }
            return isAPPRunning;
        } else {
            return false;
        }
    }
}
