/*
 * Contract for binding a view to a handle and later releasing it.
 */
package com.apptimize;

import android.view.View;

public interface ViewEventListener
{
  public void bindView(ViewBinding handle, View view);
  public void release(ViewBinding handle);
}
