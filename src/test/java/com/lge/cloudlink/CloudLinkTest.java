/*
 * Checks the cloud link across boot, pairing and notifications. boot writes the notification
 * switch and broadcasts BOOT_COMPLETED, and startedOnBoot looks for the listener's start among the
 * host events. pairAndPublishToken links a watch and publishes JSON with a token, a passkey and
 * the Base64 AES key. The push server from the host logs registrations and keeps messages per
 * token. decrypt opens those messages with the same AES_KEY, so the cases can read exactly what
 * was stored for the watch.
 */
package com.lge.cloudlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.lge.wman.host.Host;
import com.lge.wman.host.ShadowLinkAdapter;
import com.lge.wman.host.ShadowLinkDevice;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import stubs.pushserver.PushServer;
import stubs.watch.StandInWatch;

/**
 * The cloud link: the watch's push token registered with the push server, and the phone's
 * notifications kept there for the watch while it is away.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowLinkAdapter.class, ShadowLinkDevice.class })
public class CloudLinkTest {
	// Sixteen ASCII bytes make an AES-128 key. The watch publishes it in Base64, and decrypt uses
	// the same bytes.
	private static final byte[] AES_KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
	private Host host;
	private PushServer server;
	private SharedPreferences pairing;

	@Before
	public void setUp() {
		// Each case gets a new Host, logging to standard output; the server and the pairing
		// preferences are taken from it.
		host = new Host(System.out);
		server = host.pushServer();
		pairing = host.app().getSharedPreferences("CMSPairingInfo", Context.MODE_PRIVATE);
		// Seeds an old session key, so the registration case can show that pairing replaces it.
		// commit writes synchronously, so the value is in place before any command runs.
		pairing.edit().putString("sessionKey", "from-an-earlier-pairing").commit();
	}

	private void boot(boolean notificationsToPhone) {
		// The switch is written before the broadcast: boot(false) must not start the listener,
		// while boot(true) must.
		host.app().getSharedPreferences("notification_pref", Context.MODE_PRIVATE).edit()
				.putBoolean("notification_action_switch", notificationsToPhone).commit();
		host.command(Arrays.asList("am", "broadcast", "-a", Intent.ACTION_BOOT_COMPLETED));
	}

	/**
	 * Whether the boot receiver started the listener (by its component alone: other starts, such as
	 * on a link's change, name their action).
	 */
	private boolean startedOnBoot() {
		return host.events().contains("service started:  com.lge.wman/" + CloudPeerListener.class.getName());
	}

	/** The watch, once linked, publishes its push token and keys for the cloud link. */
	private StandInWatch pairAndPublishToken() {
		StandInWatch watch = host.connectWatch();
		// NO_WRAP keeps the Base64 key on one line inside the JSON string value.
		watch.setProperty("com.lge.cloudlink", "push_token_key", "{\"token\":\"watch-token\",\"passkey\":\"watch-passkey\","
				+ "\"aeskey\":\"" + Base64.encodeToString(AES_KEY, Base64.NO_WRAP) + "\"}");
		// Lets the published property reach the phone and the registration with the push server
		// run.
		host.settle();
		return watch;
	}

	@Test
	public void startsAfterBootOnlyWithItsSwitchesOnAndRegistersTheWatch() {
		boot(false);
		assertFalse(startedOnBoot());
		boot(true);
		assertTrue(startedOnBoot());

		pairAndPublishToken();
		// The registration must be logged with result 0; on failure the message shows the whole
		// server log.
		assertTrue(server.getLog().toString(), server.getLog().contains("/p/reg -> 0"));
		assertNotEquals("from-an-earlier-pairing", pairing.getString("sessionKey", null));
		// Nothing is stored for the watch until a notification is posted.
		assertTrue(server.messages("watch-token").isEmpty());
	}

	@Test
	public void keepsAPhoneNotificationEncryptedForTheWatchAwayAndRemovesIt() throws Exception {
		boot(true);
		StandInWatch watch = pairAndPublishToken();
		// Both the cloud checkbox and the per-app switch for com.example.chat are turned on before
		// the post.
		host.app().getSharedPreferences("notification_pref", Context.MODE_PRIVATE).edit()
				.putBoolean("notification_cloud_checkbox", true).putBoolean("com.example.chat", true).commit();
		// The watch is made absent, so the notification has to be kept on the push server.
		watch.setPresent(false);
		host.settle();

		host.run("notification-access");
		// The post gives the package, id 8, then title and text; only the text is expected in the
		// message field.
		host.run("post com.example.chat 8 Mia Or at one?");
		host.settle();
		List<String> kept = server.messages("watch-token");
		JSONObject posted = new JSONObject(decrypt(kept.get(kept.size() - 1)));
		assertEquals("Or at one?", posted.getString("message"));
		assertEquals("com.lge.p2pclients.notification.launch", posted.getString("com.lge.wman.CALLBACK_KEY_ACTION"));

		host.run("remove com.example.chat 8");
		host.settle();
		kept = server.messages("watch-token");
		// Every stored body is checked, not only the last, so the launch message for id 8 must be
		// gone from the server rather than merely followed by a removal.
		for (String body : kept) {
			JSONObject message = new JSONObject(decrypt(body));
			assertFalse(message.toString(), message.optString("com.lge.wman.CALLBACK_KEY_ACTION").endsWith("launch")
					&& message.optInt("notificationId") == 8);
		}
		JSONObject removal = new JSONObject(decrypt(kept.get(kept.size() - 1)));
		assertEquals("com.lge.p2pclients.notification.remove", removal.getString("com.lge.wman.CALLBACK_KEY_ACTION"));
		assertEquals(8, removal.getInt("notificationId"));
	}

	// Base64-decodes without wrapping, decrypts with AES in ECB mode with PKCS5 padding under
	// AES_KEY, and reads the result as UTF-8.
	private static String decrypt(String body) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY, "AES"));
		return new String(cipher.doFinal(Base64.decode(body, Base64.NO_WRAP)), StandardCharsets.UTF_8);
	}
}
