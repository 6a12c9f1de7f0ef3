/*
 * Keeps a process-wide stack of open activities: BaseActivity pushes each one on create and
 * removes it on destroy, so the last element is the screen in front. Callers use it to find an
 * activity by exact class and to finish the current one, all of one class, all but one class, or
 * all of them.
 */
package com.evlador.user.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 页面栈：BaseActivity创建时入栈、销毁时出栈，栈顶为当前页面
 */
public class AppManager {

    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 当前页面（栈顶），栈空时为null
     */
    public Activity currentActivity() {
        // Stack extends Vector, so lastElement is the most recently added activity still on the
        // stack.
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * 栈中该类的页面，没有时为null
     */
    public Activity findActivity(Class<?> cls) {
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * 关闭当前页面
     */
    public void finishActivity() {
        Activity activity = currentActivity();
        if (activity != null) {
            finishActivity(activity);
        }
    }

    public void finishActivity(Activity activity) {
        // Removed before finish, so the stack is correct at once; the later removal in onDestroy
        // finds nothing and changes nothing.
        activityStack.remove(activity);
        activity.finish();
    }

    /**
     * 关闭该类的所有页面
     */
    public void finishActivity(Class<?> cls) {
        // Iterates over a copy because finishActivity removes entries from the stack, which would
        // make a live iterator fail. Class matching is exact, so subclasses do not match.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /**
     * 关闭该类以外的所有页面
     */
    public void finishOthersActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (!activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activityStack)) {
            // finish is called directly on each activity, and the stack is cleared once at the end
            // instead of removing entries one by one.
            activity.finish();
        }
        activityStack.clear();
    }
}
