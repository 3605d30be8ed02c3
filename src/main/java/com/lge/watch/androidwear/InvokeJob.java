/*
 * Single-method unit of work; DataJobFactory returns one per data event.
 */
package com.lge.watch.androidwear;

public abstract interface InvokeJob
{
  public abstract void invoke();
}
