/*
 * Tests the REST and OAuth layer under LGAccountAPI against the local account server, which starts
 * before each test and stops after it. One test checks OAuthHelper's signature with the net.oauth
 * validator. Two go through requestToken, the browser redirect and accessToken to see how status
 * and error codes come back. One feeds RestHandler an API description in XML and points it at a
 * one-off HTTP server to check how JSON is read.
 */
package com.lge.wlgaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.net.Uri;

import com.lge.cloudhub.agent.rest.ClassValue;
import com.lge.cloudhub.agent.rest.RestHandler;
import com.lge.cloudhub.oauth.OAuthHelper;
import com.lge.lib.lgaccount.LGAccountAPI;
import com.lge.lib.lgaccount.LGAccountResult;
import com.lge.wlgaccount.config.OAuthConfig;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthMessage;
import net.oauth.signature.OAuthSignatureMethod;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import stubs.account.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {
	private Context context;
	private AccountServer server;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		AccountHost.create();
		server = AccountHost.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Builds a client the way the app does, from OAuthConfig's app code, API key and OAuth host.
	 */
	private LGAccountAPI api() throws Exception {
		LGAccountAPI api = new LGAccountAPI(context);
		OAuthConfig config = OAuthConfig.create(context);
		api.initialize(config.appCode, config.apiKey, config.oauthHost);
		return api;
	}

	@Test
	public void signatureCoversParamsAndTokenSecret() throws Exception {
		// The key, secret and token values here must match the OAuthAccessor built below;
		// otherwise validation would fail for a reason other than the one tested.
		OAuthHelper helper = new OAuthHelper("key", "secret");
		helper.setOAuthToken("token");
		helper.setOAuthTokenSecret("token-secret");
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("service_id", "0");
		String url = "https://st.auth.example/users/emp_session";
		// The timestamp is fixed, while the nonce is generated and read back from the result so
		// that the message below can repeat exactly what was signed.
		OAuthHelper.OAuthSignatureParams signed = helper.generateSignature(OAuthHelper.HttpMethod.GET, url, null, params, "1700000000");
		// The rebuilt message lists the request parameter plus each oauth_ parameter the helper
		// signed; validate recomputes the HMAC-SHA1 signature from them and throws if it differs.
		OAuthMessage message = new OAuthMessage("GET", url, OAuth.newList("service_id", "0", "oauth_consumer_key", "key",
				"oauth_nonce", signed.nonce, "oauth_signature_method", "HMAC-SHA1", "oauth_timestamp", "1700000000",
				"oauth_version", "1.0", "oauth_token", "token", "oauth_signature", signed.signature));
		OAuthAccessor accessor = new OAuthAccessor(new OAuthConsumer(null, "key", "secret", null));
		accessor.tokenSecret = "token-secret";
		OAuthSignatureMethod.newSigner(message, accessor).validate(message);
		// Changing only the token secret must make validation throw, which shows that the secret
		// is part of the signing key.
		accessor.tokenSecret = "other";
		try {
			OAuthSignatureMethod.newSigner(message, accessor).validate(message);
			fail("signature valid under another token secret");
		} catch (net.oauth.OAuthProblemException expected) {
		}
	}

	@Test
	public void statusNotOneIsReportedWithItsErrorCode() throws Exception {
		// For ZZ the server answers with a status other than 1, which comes back as unsuccessful
		// with the server's error code; US succeeds in the same setup.
		LGAccountResult.RequestToken token = api().requestToken("ZZ", "signin", 0);
		assertFalse(token.isSuccessful());
		assertEquals("LG.OAUTH.EC.1006", token.lgOAuthErrorCode);
		assertTrue(api().requestToken("US", "signin", 0).isSuccessful());
	}

	@Test
	public void expiredTokenIsReportedByEmpSession() throws Exception {
		LGAccountAPI api = api();
		LGAccountResult.RequestToken request = api.requestToken("US", "signin", 0);
		// browse requests the authorize page without following redirects; the callback's query
		// carries the verifier and the endpoint host.
		Uri callback = AccountHost.browse(request.authorize_url);
		// Calls after the access token must go to the host that the callback names.
		api.setApiEndPoint(Uri.parse(callback.getQueryParameter("oauth_endpoint")).getHost());
		assertTrue(api.accessToken(callback.getQueryParameter("oauth_verifier")).isSuccessful());
		LGAccountResult.EmpSession session = api.getEmpSession(0);
		// Status 1 is the success value.
		assertEquals(1, session.status);
		assertNotNull(session.empSession);
		// After the server expires its tokens, the same call must return unsuccessful with
		// LG.OAUTH.EC.1002 and not throw.
		server.expireTokens();
		session = api.getEmpSession(0);
		assertFalse(session.isSuccessful());
		assertEquals("LG.OAUTH.EC.1002", session.lgOAuthErrorCode);
	}

	@Test
	public void nullObjectMemberKeepsTheRestOfTheReply() throws Exception {
		// Port 0 lets the system choose a free loopback port, which is read back below to build
		// the host entry.
		HttpServer reply = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		reply.createContext("/", exchange -> {
			// error_messages is null although its declared type is an object; the test checks that
			// the other members still come through.
			byte[] body = "{\"response\": {\"status\": 1, \"error_messages\": null, \"oauth_token\": \"t1\"}}".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		reply.start();
		try {
			// A minimal description: one server at the reply's port, an ErrorMessages type, a
			// Reply type with three fields, and api id 1 doing a plain GET on /get, whose JSON
			// body holds a Reply under response.
			String xml = "<cloud name=\"T\" id=\"t\" ver=\"1.0\"><serverInfo name=\"S\"><host>127.0.0.1:" + reply.getAddress().getPort() + "</host></serverInfo>"
					+ "<types><type name=\"ErrorMessages\"><field name=\"message\" type=\"String\" /></type>"
					+ "<type name=\"Reply\"><field name=\"status\" type=\"int\" /><field name=\"error_messages\" type=\"ErrorMessages\" />"
					+ "<field name=\"oauth_token\" type=\"String\" /></type></types>"
					+ "<api id=\"1\" name=\"get\" serverInfo=\"S\"><uri path=\"/get\" /><httpmethod>GET</httpmethod><ssl>false</ssl>"
					+ "<response><body format=\"json\"><param name=\"response\" type=\"Reply\" /></body></response></api></cloud>";
			RestHandler handler = new RestHandler();
			assertTrue(handler.loadXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
			HashMap<String, Object> out = new HashMap<String, Object>();
			// Results are put into out under the parameter name from the XML, here response.
			handler.executeRestApi(1, new HashMap<String, Object>(), out);
			ClassValue response = (ClassValue) out.get("response");
			assertNotNull(out.toString(), response);
			assertEquals("t1", response.getFieldValue("oauth_token"));
		} finally {
			// Stopped with no delay and inside finally, so the port is released even when an
			// assertion fails.
			reply.stop(0);
		}
	}
}
