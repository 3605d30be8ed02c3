// Stand-in for the cloud push server that com.lge.cloudlink.CloudPeerListener posts to: an HTTP
// server on this machine's loopback that registers pairings (/p/reg), answers activation (/s/set),
// keeps messages for the paired watch (/m/put), returns them (messages) and deletes them
// (/m/del/<mid>). CloudPeerListener is pointed at url() through its "serverUrl" setting.
package stubs.pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushServer {

	private static final int SUCCESS = 0x00;
	private static final int INVALID_ARGUMENT = 0x10;
	private static final int SESSION_NOT_FOUND = 0x11;
	private static final int RID_NOT_FOUND = 0x12;

	private final HttpServer server;

	/** Session key -> the pairing it was issued for: {sid, ptok, key}. */
	private final Map<String, String[]> sessions = new HashMap<String, String[]>();

	/** Message id -> {session key, body}, oldest first. */
	private final Map<String, String[]> messages = new LinkedHashMap<String, String[]>();

	private int lastMessageId;

	/** What the server was asked, oldest first: the path and the error code it answered. */
	private final List<String> log = new ArrayList<String>();

	public PushServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized List<String> getLog() {
		return new ArrayList<String>(log);
	}

	/** The bodies kept for the watch with this peer token, oldest first. */
	public synchronized List<String> messages(String peerToken) {
		List<String> bodies = new ArrayList<String>();
		for (String[] message : messages.values()) {
			String[] pairing = sessions.get(message[0]);
			if (pairing != null && pairing[1].equals(peerToken)) {
				bodies.add(message[1]);
			}
		}
		return bodies;
	}

	private void handle(HttpExchange exchange) throws IOException {
		JSONArray body = new JSONArray();
		int code;
		try (InputStream in = exchange.getRequestBody()) {
			code = answer(exchange.getRequestURI().getPath(), new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)), body);
		}
		catch (JSONException e) {
			code = INVALID_ARGUMENT;
		}
		synchronized (this) {
			log.add(exchange.getRequestURI().getPath() + " -> " + code);
		}
		byte[] bytes = ("{\"header\":{\"err\":{\"code\":" + code + "}},\"body\":" + body + "}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private synchronized int answer(String path, JSONObject request, JSONArray body) throws JSONException {
		if (path.equals("/p/reg")) {
			String sid = request.optString("sid", null);
			String ptok = request.optString("ptok", null);
			String key = request.optString("key", null);
			if (sid == null || ptok == null || key == null) {
				return INVALID_ARGUMENT;
			}
			// A phone registers again with a new pairing: its old session ends
			for (Iterator<String[]> it = sessions.values().iterator(); it.hasNext();) {
				if (it.next()[0].equals(sid)) {
					it.remove();
				}
			}
			String session = UUID.randomUUID().toString();
			sessions.put(session, new String[] { sid, ptok, key });
			body.put(new JSONObject().put("sess", session));
			return SUCCESS;
		}
		String session = request.optString("sess", "");
		if (!path.equals("/s/set") && !path.equals("/m/put") && !path.startsWith("/m/del/")) {
			return INVALID_ARGUMENT;
		}
		if (!sessions.containsKey(session)) {
			return SESSION_NOT_FOUND;
		}
		if (path.equals("/m/put")) {
			if (!request.has("body")) {
				return INVALID_ARGUMENT;
			}
			String mid = String.valueOf(++lastMessageId);
			messages.put(mid, new String[] { session, request.getString("body") });
			body.put(new JSONObject().put("mid", mid));
		}
		else if (path.startsWith("/m/del/")) {
			String[] message = messages.get(path.substring("/m/del/".length()));
			if (message == null || !message[0].equals(session)) {
				return RID_NOT_FOUND;
			}
			messages.values().remove(message);
		}
		return SUCCESS;
	}
}
