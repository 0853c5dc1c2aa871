package com.jalnovo.app.hrxt.util;

public abstract interface OnLocationErrorListener
{
  public abstract void onLocationError(LocationAsync paramLocationAsync, Exception paramException);
}
