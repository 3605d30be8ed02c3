/*
 * Reads the stored account from the service provider's AUTH_GET path and returns it decrypted.
 * Only the first row is used. Its key column supplies the key that Authorization uses to decrypt
 * the other three fields in place.
 */
package com.braroza.movieapp.service.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.braroza.movieapp.domain.UserInfo;
import com.braroza.movieapp.util.Authorization;

public class CGVAccountContentsResolver {

	private static final String CONTENT_AUTHORITY = "content://" + AccountConstant.AUTHORITY_CGV_SERVICE;

	private static final String AUTHORITY = AccountConstant.AUTHORITY_CGV_SERVICE;
	private static final Uri CONTENT_URI_AUTH_GET = Uri.parse(CONTENT_AUTHORITY + "/" + AccountConstant.PATH_GET);

	private Context context;
	private ContentResolver contentResolver;

	public CGVAccountContentsResolver(Context context) {
		this.context = context;
		this.contentResolver = context.getContentResolver();
	}

	/**
	 * Returns null when the provider gives no cursor. If the cursor is empty the reads throw, and
	 * a failed app check in Authorization also throws. In either case the finally closes the
	 * cursor and the exception reaches the caller.
	 */
	public UserInfo get() throws Exception {
		UserInfo account = new UserInfo();
		Cursor cursor = contentResolver.query(CONTENT_URI_AUTH_GET, null, null, null, null);

		if (cursor != null) {
			try {
				cursor.moveToFirst();

				String authKey = cursor.getString(cursor.getColumnIndex(AccountConstant.ACCOUNT_KEY));
				account.setUserId(cursor.getString(cursor.getColumnIndex(AccountConstant.ACCOUNT_USERID)));
				account.setUserIpin(cursor.getString(cursor.getColumnIndex(AccountConstant.ACCOUNT_USERIPIN)));
				account.setUserAppVersion(cursor.getString(cursor.getColumnIndex(AccountConstant.ACCOUNT_USERAPPVERSION)));
				Authorization authorization = new Authorization(context);
				authorization.auth(authKey, account);
			} finally {
				cursor.close();
			}
		} else {
			account = null;
		}
		return account;
	}

}
