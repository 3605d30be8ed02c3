/*
 * Callback through which a received message bundle reaches a listener.
 */
package com.lge.watch.androidwear;

import android.os.Bundle;

public abstract interface IMessageReceived
{
  public abstract void onMessageReceived(Bundle message);
}
