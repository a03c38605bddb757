/*
 * Forwards each scroll change reported by a ViewTreeObserver to hub.viewSync.onViewScrolled,
 * without passing any scroll position.
 */
package com.apptimize;

import android.view.ViewTreeObserver;

class ScrollListener implements ViewTreeObserver.OnScrollChangedListener
{
    final Hub hub;

    ScrollListener(Hub hub)
    {
        this.hub = hub;
    }

    @Override
    public void onScrollChanged()
    {
        hub.viewSync.onViewScrolled();
    }
}
