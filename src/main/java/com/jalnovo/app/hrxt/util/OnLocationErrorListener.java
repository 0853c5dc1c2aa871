/*
 * Callback receiving the exception thrown during a location lookup.
 */
package com.jalnovo.app.hrxt.util;

public interface OnLocationErrorListener
{
  public void onLocationError(LocationAsync locationAsync, Exception e);
}
