package com.apptimize;

import android.view.View;

public interface ViewEventListener
{
  public void bindView(ViewHandle handle, View view);
  public void release(ViewHandle handle);
}
