/*
 * Keeps an ordered record of open activities so callers can read the newest one, finish them or
 * stop tracking them. push appends to the end, which peek reads, and finishAll and removeAll keep
 * taking that last entry until none remain. Only the remove path checks the app lock mode when the
 * record empties, so finishing alone never flags a lock.
 */
package com.sms.nice.util;

import android.app.Activity;

import com.sms.nice.telephony.DebugLog;
import com.sms.nice.security.SecurityUtils;

import java.util.Stack;

/**
 * 活动管理器，添加Activity,管理活动
 */
public class ActivityStack {
    private Stack<Activity> activities;// 活动栈

    /**
     * 添加活动
     *
     * @param activity
     */
    public void push(Activity activity) {
        // The stack is created on the first push, so until then the other methods skip their work,
        // except peek, which throws.
        if (activities == null) {
            activities = new Stack<Activity>();
        }
        activities.add(activity);
    }

    /**
     * 获取最顶部的活动
     */
    public Activity peek() {
        return activities.lastElement();
    }

    /**
     * 结束指定的活动
     *
     * @param activity
     */
    public void finishActivity(Activity activity) {
        if (activities != null && activities.size() > 0 && activity != null) {
            activity.finish();
            // Stack.remove drops only the first equal entry, so an activity pushed twice stays
            // tracked once.
            activities.remove(activity);
        }
    }


    /**
     * 移除指定的活动
     */
    public void removeActivity(Activity activity) {
        if (activities != null && activities.size() > 0 && activity != null) {
            activities.remove(activity);
            if (activities.size() == 0) {
                if (SecurityUtils.getAppLockMode(activity).equals("every_time")) {
                    ActivityTracker.setLockRequired(true);
                }
            }
            DebugLog.info("ActivityManager: size--" + activities.size());
        }
    }

    /**
     * 结束所有活动
     */
    public void finishAll() {
        if (activities != null) {
            while (activities.size() > 0) {
                Activity activity = peek();
                // push accepts null, which finishActivity ignores, so without this break a null on
                // top would loop forever.
                if (activity == null) {
                    break;
                }
                finishActivity(activity);
            }
        }
    }

    /**
     * 移除所有活动
     */
    public void removeAll() {
        if (activities != null) {
            while (activities.size() > 0) {
                Activity activity = peek();
                if (activity == null) {
                    break;
                }
                removeActivity(activity);
            }
        }
    }

}
