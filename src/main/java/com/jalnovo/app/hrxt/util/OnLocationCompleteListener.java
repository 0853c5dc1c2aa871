package com.jalnovo.app.hrxt.util;

public abstract interface OnLocationCompleteListener
{
  public abstract void onLocationComplete(LocationAsync paramLocationAsync, Object paramObject);
}
