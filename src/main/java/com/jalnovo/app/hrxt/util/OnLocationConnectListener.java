package com.jalnovo.app.hrxt.util;

public abstract interface OnLocationConnectListener
{
  public abstract void onLocationConnect(LocationAsync paramLocationAsync);
}
