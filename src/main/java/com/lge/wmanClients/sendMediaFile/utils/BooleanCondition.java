/*
 * Volatile flag that one thread sets and another polls, as in the CommonUtils wait loops.
 */
package com.lge.wmanClients.sendMediaFile.utils;

public class BooleanCondition {
	private volatile boolean mRes = false;

	public void setTrue()
	{
		mRes = true;
	}

	public void setFalse()
	{
		mRes = false;
	}

	public boolean getResult()
	{
		return mRes;
	}
}
