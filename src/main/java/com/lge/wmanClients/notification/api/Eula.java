/*
 * Contract for loading and reading agreement state, launching the agreement screen with an
 * acceptance callback, and cleanup.
 */
package com.lge.wmanClients.notification.api;

import android.content.Context;

public interface Eula {

	public interface EulaCallback {
		public void eulaAgreementAccepted();
	}

	public void initLinkerAndEulaAgreement(Context context);

	public boolean getEulaAgreement();

	public void startEulaApplication(EulaCallback eulaResult);

	public void finish();
}
