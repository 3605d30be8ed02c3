/*
 * Receives a broadcast that carries an auth key and serialized account and ticket objects, and
 * strips those extras from the intent. Authorization then checks the running app and decrypts both
 * objects with the key. The decrypted fields go back onto the same intent as plain extras, and the
 * intent is passed to the listener given at construction.
 */
package com.braroza.movieapp.service.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.braroza.movieapp.domain.TicketInfo;
import com.braroza.movieapp.domain.UserInfo;
import com.braroza.movieapp.util.Authorization;

public class CGVMovieAppActionBroadcastReceiver extends BroadcastReceiver {

	public static final String CGVMOVIEAPP_ACTION_BROADCAST = "CGVMOVIEAPP_ACTION_BROADCAST";

	/**
	 * May be null. The intent is then still processed but not delivered anywhere.
	 */
	private OnReceiveListener onReceiveListener;

	public CGVMovieAppActionBroadcastReceiver(OnReceiveListener onReceiveListener) {
		this.onReceiveListener = onReceiveListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String authKey = "";
		UserInfo account = null;
		TicketInfo ticket = null;

		// Each payload extra is removed after it is read, so the listener never sees the
		// serialized objects, only the flattened fields added below.
		if (intent.hasExtra("AUTH_KEY")) {
			authKey = intent.getStringExtra("AUTH_KEY");
			intent.removeExtra("AUTH_KEY");
		}
		if (intent.hasExtra(UserInfo.class.getName())) {
			account = (UserInfo) intent.getSerializableExtra(UserInfo.class.getName());
			intent.removeExtra(UserInfo.class.getName());
		}
		if (intent.hasExtra(TicketInfo.class.getName())) {
			ticket = (TicketInfo) intent.getSerializableExtra(TicketInfo.class.getName());
			intent.removeExtra(TicketInfo.class.getName());
		}

		Authorization authorization = new Authorization(context);
		// If the first auth call throws, the ticket is not decrypted and no fields are written,
		// but the listener below still gets the stripped intent.
		try {
			authorization.auth(authKey, account);
			authorization.auth(authKey, ticket);

			setData(intent, account);
			setData(intent, ticket);

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (onReceiveListener != null) {
			onReceiveListener.onReceive(intent);
		}

	}

	private void setData(Intent intent, UserInfo account) {
		if (account != null) {
			intent.putExtra("Id", account.getUserId());
			intent.putExtra("Ipin", account.getUserIpin());
			intent.putExtra("AppVersion", account.getUserAppVersion());
		}
	}

	/**
	 * BookingNo is added for any ActionType, and only the value "10" adds the seven descriptive
	 * fields, so ActionType "3" yields just BookingNo. With no ActionType extra, nothing is added.
	 */
	private void setData(Intent intent, TicketInfo ticket) {
		if (intent.hasExtra("ActionType") && ticket != null) {
			intent.putExtra("BookingNo", ticket.getBookingNo());
			if (intent.getStringExtra("ActionType").equals("10")) {
				intent.putExtra("CustBookingNo", ticket.getCustBookingNo());
				intent.putExtra("MovieName", ticket.getMovieName());
				intent.putExtra("TheaterName", ticket.getTheaterName());
				intent.putExtra("ScreenName", ticket.getScreenName());
				intent.putExtra("PlayDate", ticket.getPlayDate());
				intent.putExtra("PlayTime", ticket.getPlayTime());
				intent.putExtra("SeatInfo", ticket.getSeatInfo());
			}
		}
	}

	public interface OnReceiveListener {
		void onReceive(Intent intent);
	}

}
