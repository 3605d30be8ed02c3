/*
 * Stand-in for the CGV movie app (package com.braroza.android.movieapp), another program: its
 * service provider answers content://com.braroza.android.movieapp.service.provider/AUTH_GET with
 * its auth key and the signed-in user, and it broadcasts CGVMOVIEAPP_ACTION_BROADCAST when the user
 * signs in (00), signs out (01), books (10) or cancels (11); only a signed-in user books or cancels.
 * The user's and the ticket's fields are encrypted by CGVAES under the auth key, which it makes
 * when it is installed.
 */
package stubs.movieapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.braroza.movieapp.domain.TicketInfo;
import com.braroza.movieapp.domain.UserInfo;
import com.braroza.movieapp.service.broadcast.CGVMovieAppActionBroadcastReceiver;
import com.braroza.movieapp.service.provider.AccountConstant;
import com.braroza.movieapp.util.CGVAES;

import java.util.UUID;

public class MovieApp extends ContentProvider {
	public static final String PACKAGE = "com.braroza.android.movieapp";
	public static final String VERSION = "4.3.1";

	private final String mAuthKey = UUID.randomUUID().toString();
	private final CGVAES mAes = new CGVAES(mAuthKey);
	private String mUserId;
	private String mUserIpin;
	private int mBookings;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (!AccountConstant.PATH_GET.equals(uri.getLastPathSegment())) {
			return null;
		}
		UserInfo user = user();
		MatrixCursor cursor = new MatrixCursor(AccountConstant.CGV_SERVICE_ACCOUNT_PROJECTION);
		cursor.addRow(new Object[] { mAuthKey, user.getUserId(), user.getUserIpin(), user.getUserAppVersion() });
		return cursor;
	}

	/** The signed-in user, encrypted; its id and ipin are null when no one is signed in. */
	private UserInfo user() {
		UserInfo user = new UserInfo();
		user.setUserId(mAes.encrypt(mUserId));
		user.setUserIpin(mAes.encrypt(mUserIpin));
		user.setUserAppVersion(mAes.encrypt(VERSION));
		return user;
	}

	public void signIn(String userId, String ipin) {
		mUserId = userId;
		mUserIpin = ipin;
		broadcast("00", null);
	}

	public void signOut() {
		mUserId = null;
		mUserIpin = null;
		broadcast("01", null);
	}

	/**
	 * Books a seat for the movie; returns the booking number, or null when no one is signed in (the app
	 * books for a signed-in user only).
	 */
	public String book(String movie, String theater, String seat) {
		if (mUserId == null) {
			return null;
		}
		String bookingNo = String.valueOf(++mBookings);
		broadcast("10", new TicketInfo(mAes.encrypt(bookingNo), mAes.encrypt("C" + bookingNo), mAes.encrypt(movie),
				mAes.encrypt(theater), mAes.encrypt("1"), mAes.encrypt(""), mAes.encrypt(""), mAes.encrypt(seat)));
		return bookingNo;
	}

	/** Cancels the booking; false when no one is signed in. */
	public boolean cancel(String bookingNo) {
		if (mUserId == null) {
			return false;
		}
		broadcast("11", new TicketInfo(mAes.encrypt(bookingNo), null, null, null, null, null, null, null));
		return true;
	}

	private void broadcast(String actionType, TicketInfo ticket) {
		Intent intent = new Intent(CGVMovieAppActionBroadcastReceiver.CGVMOVIEAPP_ACTION_BROADCAST).putExtra("AUTH_KEY", mAuthKey)
				.putExtra("ActionType", actionType).putExtra(UserInfo.class.getName(), user());
		if (ticket != null) {
			intent.putExtra(TicketInfo.class.getName(), ticket);
		}
		getContext().sendBroadcast(intent);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
