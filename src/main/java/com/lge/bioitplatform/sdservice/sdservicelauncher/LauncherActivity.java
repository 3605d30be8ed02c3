/*
 * An activity that only performs the platform's default creation.
 */
package com.lge.bioitplatform.sdservice.sdservicelauncher;

import android.app.Activity;
import android.os.Bundle;

public class LauncherActivity extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	}
}
