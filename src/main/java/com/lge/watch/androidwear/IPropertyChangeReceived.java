/*
 * Callback reporting a changed property's key and whether it is local.
 */
package com.lge.watch.androidwear;

public abstract interface IPropertyChangeReceived
{
  public abstract void onPropertyChangeReceived(boolean isLocalProperty, String key);
}
