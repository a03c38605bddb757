/*
 * Static helpers for Android views. They find the root view of an activity, dialog or popup
 * window, read a root view's screen position and check whether a view is hidden.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.view.View;
import android.widget.PopupWindow;

public class ViewUtils {

    private static final String TAG = ViewUtils.class.getSimpleName();

    public static View getRootViewOf(Activity activity) {
        return activity.getWindow().getDecorView().getRootView();
    }

    public static View findRootView(Object container) {
        if (container instanceof Dialog) {
            return ((Dialog) container).getWindow().getDecorView().getRootView();
        }
        else if (container instanceof PopupWindow) {
            return ((PopupWindow) container).getContentView().getRootView();
        }
        else {
            // Any other container type is logged and yields null, so callers must handle a missing
            // root.
            Logger.log(TAG, "" + container);
            return null;
        }
    }

    public static Point getScreenLocation(View view) {
        // Only a root view gets its real screen position, and any other view gets (0, 0).
        if (view == view.getRootView()) {
            int[] location = new int[2];
            // getLocationOnScreen fills index 0 with x and index 1 with y.
            view.getLocationOnScreen(location);
            return new Point(location[0], location[1]);
        }
        else {
            return new Point(0, 0);
        }
    }

    public static boolean isHidden(View view) {
        // Both INVISIBLE and GONE count as hidden, so only VISIBLE views return false.
        return view.getVisibility() == View.INVISIBLE || view.getVisibility() == View.GONE;
    }

    public static int debugCounter = 0;

};
