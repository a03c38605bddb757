package com.apptimize;

import android.app.Activity;

import java.lang.reflect.Method;

// handles a call whose first argument is an Activity
class ActivityHandler extends BaseHandler
{
    final ViewTracker tracker;

    ActivityHandler(ViewTracker tracker)
    {
        this.tracker = tracker;
    }

    @Override
    public void handle(Method method, Object target, Object[] args)
    {
        tracker.trackTarget(target);
        tracker.trackActivity(target, (Activity) args[0]);
    }
}
