/*
 * Keeps a process-wide, ordered list of live activities. push appends an activity, remove drops it
 * by equality, and top reports the most recently pushed one still present. getInstance creates the
 * single instance lazily under a class-level lock.
 */
package com.LorreLio.potobase.base;

import android.app.Activity;

import java.util.LinkedList;

/**
 *
 * 主要用于管理Activity栈
 */
public class ActivityStack {
    private LinkedList<Activity> activities = new LinkedList<>();

    private ActivityStack() {
    }

    private static ActivityStack instance = null;

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    public void push(Activity activity) {
        try {
            activities.addLast(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void remove(Activity activity) {
        try {
            activities.remove(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Activity top() {
        // Returns null for an empty list instead of letting getLast throw NoSuchElementException.
        return activities == null || activities.isEmpty() ? null : activities.getLast();
    }

    public LinkedList<Activity> getActivities() {
        return activities;
    }
}
