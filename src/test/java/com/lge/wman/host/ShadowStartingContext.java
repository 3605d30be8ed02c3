package com.lge.wman.host;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The system takes a copy of the intent a service is started with, so a caller may go on changing
 * its own intent (as the manager does when it starts each client's listener service in turn).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowStartingContext extends ShadowContextImpl {
	@Implementation
	@Override
	protected ComponentName startService(Intent service) {
		return super.startService(new Intent(service));
	}
}
