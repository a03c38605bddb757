/*
 * Configures the inherited accessor with LinearLayout, the primitive int type and the property
 * name Orientation.
 */
package com.apptimize;

import android.widget.LinearLayout;

// The orientation of a linear layout.
class LayoutCallback extends MethodAccessor {
    LayoutCallback() {
        super(LinearLayout.class, Integer.TYPE, "Orientation");
    }
}
