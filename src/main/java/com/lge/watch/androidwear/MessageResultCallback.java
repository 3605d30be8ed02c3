/*
 * Reports a sent message's outcome; failures also carry a result code.
 */
package com.lge.watch.androidwear;

import android.os.Bundle;

public abstract interface MessageResultCallback
{
  public abstract void onSendSuccess(Bundle message);

  public abstract void onSendFailure(Bundle message, int resultCode);
}
