/*
 * Condition that holds while a non-null object is stored; setFalse clears it.
 */
package com.lge.wmanClients.sendMediaFile.utils;

public class NotNullCondition {
	private Object mObject = null;

	public void setTrue(Object object)
	{
		mObject = object;
	}

	public void setFalse()
	{
		mObject = null;
	}

	public boolean getResult()
	{
		return (mObject!=null);
	}
}
