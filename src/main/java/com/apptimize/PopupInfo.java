/*
 * Two-step popup: attach picks an anchor and builds a wrap-content PopupWindow, then the returned
 * Runnables show it centred over the anchor or dismiss it.
 */
package com.apptimize;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A popup to show over an activity: its content view and, once attached, its window.
 */
class PopupInfo {
    final View content;
    private PopupWindow window;
    private View anchor;

    PopupInfo(View content) {
        this.content = content;
    }

    void attach(Activity activity, View root) {
        this.anchor = root != null ? root : activity.getWindow().getDecorView();
        this.window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    Runnable getTask() {
        // attach must run before this Runnable executes; otherwise window is null and showing it
        // throws.
        return () -> window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    Runnable getDismissTask() {
        return () -> {
            if (window != null) {
                window.dismiss();
            }
        };
    }
}
