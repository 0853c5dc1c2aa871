/*
 * Callback fired when a location lookup thread begins its work.
 */
package com.jalnovo.app.hrxt.util;

public interface OnLocationConnectListener
{
  public void onLocationConnect(LocationAsync locationAsync);
}
