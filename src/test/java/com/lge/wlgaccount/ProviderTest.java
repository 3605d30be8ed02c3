/*
 * Checks what another app reads through WLGAccountIF once records are written straight into the
 * account database: status, user and token for a registered app id. AccountHost.create() clears
 * the database statics and registers LGAccountProvider, so the queries start from an empty store.
 */
package com.lge.wlgaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.lge.wlgaccount.database.db.AccountRecord;
import com.lge.wlgaccount.database.db.SignInRecord;
import com.lge.wlgaccount.database.db.TokenRecord;
import com.lge.wlgaccount.iface.WLGAccountIF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
	@Test
	public void otherAppReadsStatusUserAndToken() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String app = "LGA.hqlQORgTHKyg";
		AccountHost.create();
		assertEquals(WLGAccountIF.Status.NOT_SIGNED_IN, WLGAccountIF.getStatus(context, app));
		// An unknown app id gets NOT_AUTHORIZED, while the id above, which has no entry yet
		// either, gets NOT_SIGNED_IN.
		assertEquals(WLGAccountIF.Status.NOT_AUTHORIZED, WLGAccountIF.getStatus(context, "LGA.unknown"));
		// SIGNED_IN is expected only after all three records are stored: the app's sign-in entry,
		// a user id and a token.
		SignInRecord signIn = SignInRecord.read();
		signIn.putEntry(app, "Cloud");
		signIn.store();
		AccountRecord account = AccountRecord.read();
		account.userId = "user@mail.example";
		account.store();
		TokenRecord token = TokenRecord.read();
		token.token = "T";
		token.store();
		assertEquals(WLGAccountIF.Status.SIGNED_IN, WLGAccountIF.getStatus(context, app));
		assertEquals("user@mail.example", WLGAccountIF.getUser(context, app).userId);
		assertEquals("T", WLGAccountIF.getToken(context, app, null).token);
	}
}
