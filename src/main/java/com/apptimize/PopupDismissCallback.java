/*
 * Removes its popup from the hub's queue before refreshing the hub's popups, so the refresh no
 * longer sees it. The activity argument is not used.
 */
package com.apptimize;

import android.app.Activity;

class PopupDismissCallback extends ActivityAction {
    final Hub hub;
    final PopupInfo popup;

    PopupDismissCallback(Hub hub, PopupInfo popup) {
        super();
        this.hub = hub;
        this.popup = popup;
    }

    @Override
    public void perform(Activity activity) {
        hub.popupQueue.remove(popup);
        hub.refreshPopups();
    }
}
