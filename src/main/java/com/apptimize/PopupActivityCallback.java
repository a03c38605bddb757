/*
 * When run for an activity that the hub matches, it creates a popup for that activity, posts the
 * popup's task on the hub's UI handler and shows it at root. Otherwise it posts the hub's callback
 * for the popup and calls showPopup with no popup.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

class PopupActivityCallback extends ActivityAction {
    final Hub hub;
    final PopupInfo popup;

    final View root;

    PopupActivityCallback(Hub hub, PopupInfo popup, View root) {
        super();
        this.hub = hub;
        this.popup = popup;
        this.root = root;
    }

    @Override
    public void perform(Activity activity) {
        if (Hub.matchesActivity(hub, activity)) {
            PopupInfo shown = Hub.createPopupFor(hub, activity, popup, root);
            hub.uiHandler.post(shown.getTask());
            Hub.showPopup(hub, shown, root);

            if (!Hub.guard) return;
        }

        hub.uiHandler.post(Hub.createCallbackFor(hub, activity, popup));
        Hub.showPopup(hub, null, root);
    }
}
