/*
 * Callback that receives the result map when a location lookup finishes.
 */
package com.jalnovo.app.hrxt.util;

public interface OnLocationCompleteListener
{
  public void onLocationComplete(LocationAsync locationAsync, Object location);
}
