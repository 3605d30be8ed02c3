/*
 * Sends the receiver a broadcast whose user and ticket values are encrypted with one key, while
 * AUTH_KEY carries another. A callback captures the intent the receiver passes on. The tests
 * compare the decrypted extras when the two keys match, and check that nothing decrypted is passed
 * on when they differ.
 */
package com.braroza.movieapp.service.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.braroza.movieapp.domain.TicketInfo;
import com.braroza.movieapp.domain.UserInfo;
import com.braroza.movieapp.util.CGVAES;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CGVMovieAppActionBroadcastReceiverTest {

	private Intent received;

	private Intent receive(String authKey, String encryptKey) {
		// The payload is encrypted with encryptKey, not with authKey. Only the first test uses the
		// same value for both.
		CGVAES aes = new CGVAES(encryptKey);
		UserInfo user = new UserInfo();
		user.setUserId(aes.encrypt("mia"));
		user.setUserIpin(aes.encrypt("ipin-7"));
		user.setUserAppVersion(aes.encrypt("4.2"));
		Intent intent = new Intent(CGVMovieAppActionBroadcastReceiver.CGVMOVIEAPP_ACTION_BROADCAST)
				.putExtra("AUTH_KEY", authKey).putExtra("ActionType", "10").putExtra(UserInfo.class.getName(), user)
				.putExtra(TicketInfo.class.getName(), new TicketInfo(aes.encrypt("B1"), aes.encrypt("C1"), aes.encrypt("Dune"),
						aes.encrypt("Yongsan"), aes.encrypt("IMAX"), aes.encrypt("20240301"), aes.encrypt("1930"), aes.encrypt("F12")));
		// The lambda stores whatever the receiver forwards in the field, and the field is returned
		// after onReceive returns.
		new CGVMovieAppActionBroadcastReceiver(intent1 -> received = intent1).onReceive(RuntimeEnvironment.getApplication(), intent);
		return received;
	}

	@Test
	public void reservationIsDecryptedWithTheAuthKey() {
		Intent intent = receive("k3y-of-the-movie-app", "k3y-of-the-movie-app");
		assertEquals("mia", intent.getStringExtra("Id"));
		assertEquals("ipin-7", intent.getStringExtra("Ipin"));
		assertEquals("4.2", intent.getStringExtra("AppVersion"));
		assertEquals("B1", intent.getStringExtra("BookingNo"));
		assertEquals("Dune", intent.getStringExtra("MovieName"));
		assertEquals("F12", intent.getStringExtra("SeatInfo"));
		// The key used to decrypt is not copied into the forwarded intent.
		assertFalse(intent.hasExtra("AUTH_KEY"));
	}

	@Test
	public void dataUnderAnotherKeyIsNotPassedOn() {
		// An intent is still forwarded here, since hasExtra is called on it, but it carries none
		// of the decrypted fields.
		Intent intent = receive("k3y-of-the-movie-app", "another-key-0000");
		assertFalse(intent.hasExtra("Id"));
		assertFalse(intent.hasExtra("BookingNo"));
	}
}
