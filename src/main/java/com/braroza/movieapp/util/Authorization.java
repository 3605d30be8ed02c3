/*
 * Gates decryption on the running app's package name. auth throws unless that name is in the fixed
 * list, and only then decrypts the given object in place with a CGVAES built from the key.
 */
package com.braroza.movieapp.util;

import android.content.Context;

public class Authorization {

	private static final String[] packages = { "com.braroza.android.movieapp", "kr.co.cgv.phototicket", "com.lge.wman", "com.lge.app.cgv", "com.lge.app.test",
			"com.braroza.movieapp.service.example" };

	private Context context;

	public Authorization(Context context) {
		this.context = context;
	}

	public void auth(String authKey, Decryption data) throws Exception {

		if (!isAuthorizeApp()) {
			throw new Exception("Failed Authorize Data");
		}
		CGVAES aes = new CGVAES(authKey);
		// The package check runs first, so even a null payload fails in an app that is not listed.
		if (data != null) {
			data.decrypte(aes);
		}
	}

	private boolean isAuthorizeApp() {
		boolean matched = false;
		String exeAppPacakge = context.getPackageName();

		for (String packageName : packages) {
			if (packageName.equals(exeAppPacakge)) {
				matched = true;
				break;
			}
		}

		return matched;
	}
}
