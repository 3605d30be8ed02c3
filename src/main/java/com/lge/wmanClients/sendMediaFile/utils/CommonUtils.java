/*
 * Static helpers for the media-sending screens that format a Bundle for logs, block the calling
 * thread for fixed or polled waits, update an activity's selection count and send button, and read
 * the peer device name. The waitingFor overloads poll BooleanCondition flags that some other
 * thread sets, so they block their caller for up to the whole timeout. No state is kept between
 * calls.
 */
package com.lge.wmanClients.sendMediaFile.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.lge.wman.api.r1.Watch;
import com.lge.wmanClients.sendMediaFile.R;

public class CommonUtils {
	public static final String APPLICATION_ID = "com.lge.wmanClients.sendMediaFile";
	public static final String EMPTY_STRING = "";
	public static final int DUMMY_REQUEST_CODE = 0;
	
	public static String bundleToString(Bundle b)
	{
		String res;
		if( (b == null) || (b.keySet().size()==0) )
		{
			res = "[]";
		}
		else
		{
			StringBuilder strBuilder = new StringBuilder("[");
			for ( String key: b.keySet() ) 
			{
				strBuilder.append(key).append(":");
				strBuilder.append(b.get(key)).append(", ");
			}
			// Replaces the trailing ", " left by the last entry with the closing bracket, so keys
			// a=1 and b=2 give "[a:1, b:2]".
			strBuilder.replace(strBuilder.length()-2, strBuilder.length(), "]");
			
			res = strBuilder.toString(); 
		}
		return res;
	}
	
	public static void waitForSeconds(String TAG, int seconds) 
	{
		try {
			int mSecond = seconds*1000;
			
			Thread.sleep(mSecond);
		} catch (InterruptedException e) {
			Log.d(TAG, "Interrupted Exception occurred ="+e.getMessage());
		}
	}
	
	public static boolean waitingFor(String TAG, int maxTime, int checkInterval, BooleanCondition condForWait)
	{
		try {
			int wait=0;
			int maxWaitmSec = maxTime*1000;
			// maxTime is in seconds and checkInterval in milliseconds, so maxTime 5 with
			// checkInterval 500 gives 5000/500 = 10 polls, each made after one sleep;
			// checkInterval must be positive, since zero makes this division throw
			// ArithmeticException.
			while(wait < (maxWaitmSec/checkInterval))
			{
				Thread.sleep(checkInterval);
				wait+=1;
				
				if (condForWait.getResult()) 
				{
					Log.d(TAG, "wait = success");
					return true;
				}
			}
		} catch (InterruptedException e) {
			Log.d(TAG, "Interrupted Exception occurred ="+e.getMessage());
		}
		
		// A timeout and an interruption both report false.
		return false;
	}
	
	public static boolean waitingFor(String TAG, int maxTime, int checkInterval, BooleanCondition condForSuccess, BooleanCondition condForFailure)
	{
		boolean result=false;

		Log.d(TAG, "waitingFor() start~");
		try {
			int wait=0;
			int maxWaitmSec = maxTime*1000;
			while(wait < (maxWaitmSec/checkInterval))
			{
				Thread.sleep(checkInterval);
				wait+=1;


				// Success is tested before failure, so when both flags are set by the same poll
				// the result is true.
				if (condForSuccess.getResult()) 
				{
					Log.d(TAG, "wait = success received");
					result = true;
					break;
				}
				else if(condForFailure.getResult()) 
				{
					Log.d(TAG, "wait = failure received");
					result = false;
					break;
				}
			}
		} catch (InterruptedException e) {
			Log.d(TAG, "Interrupted Exception occurred ="+e.getMessage());
		}

		Log.d(TAG, "waitingFor() return="+result);
		return result;
	}

	public static void setSelectedTextView(Activity context, int selectedCount) 
	{
		// The activity's layout must contain this view and the bt_right button, or findViewById
		// returns null and the next call throws.
		TextView countView = (TextView) context.findViewById(R.id.smf_media_activity_selection_count);
		String selectedCountText = context.getString(R.string.smf_selected, selectedCount);
		countView.setText(selectedCountText);
	}

	public static void setStatusSendButton(Activity context, boolean isEnableOfSendBtn)
	{
		Button sendBtn = (Button) context.findViewById(R.id.bt_right);
		sendBtn.setEnabled(isEnableOfSendBtn);
		sendBtn.setFocusable(isEnableOfSendBtn);
	}
	
	public static String getWatchName(Context context)
	{
		String name = Watch.Properties.getPeerProperty(context, "device_name", "LG W");
		return name;
	}
}
