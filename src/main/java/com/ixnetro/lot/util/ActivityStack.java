/*
 * Keeps a process-wide record of activities in push order, holding only what push adds and remove
 * takes out. getTopActivity returns the activity pushed last, or null when none are held.
 */
package com.ixnetro.lot.util;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {

    private Stack<Activity> activities;

    public static ActivityStack getInstance() {
        return Holder.instance;
    }

    private ActivityStack() {
        activities = new Stack<>();
    }

    private static class Holder {
        /**
         * Created when getInstance first loads the holder class.
         */
        static ActivityStack instance = new ActivityStack();
    }

    public void push(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    public Activity getTopActivity() {
        if (activities == null || activities.empty()) {
            return null;
        }

        return activities.lastElement();
    }
}
