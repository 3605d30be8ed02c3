/*
 * Stand-in for the watch's web-app service, the far end of the five Bluetooth serial connections
 * that com.lge.swp.mashup.connectivity.socket.spp.SPPConnectionManager opens (SERVICE_UUIDS). It
 * speaks the same framing as SocketConnection: NUL-terminated JSON requests ("request", "get",
 * "collect", "ping", "cancel"), NUL-terminated JSON answers, and raw or gzip bodies of
 * "contentLength" bytes right after an answer. Its state is a small file tree, in which every
 * /usr/palm/applications/<id>/appinfo.json is an installed app; the application manager's
 * listApps (with subscriptions), getAppInfo, listLaunchPoints(ForLocale), launch, closeByAppId and
 * getForegroundAppInfo answer from
 * it; its system properties answer getAllSysProperties, and its mashup manager takes the phone's
 * onStatusChanged. Other luna services are added by the stand-in watch with addService.
 */
package stubs.watch.webapps;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebAppServer {

	/** The service UUIDs of the five serial connections, as SPPConnectionManager uses them. */
	public static final String[] SERVICE_UUIDS = {
		"aa03e6e0-beb4-11e3-b1b6-0800200c9a66",
		"631e1400-c902-11e3-9c1a-0800200c9a66",
		"1dfbb4f0-da54-11e3-9c1a-0800200c9a66",
		"2978d6a0-da54-11e3-9c1a-0800200c9a66",
		"2e527230-da54-11e3-9c1a-0800200c9a66",
	};

	public static final String APPS_ROOT = "/usr/palm/applications/";
	public static final String MASHUP_MANAGER = "/usr/palm/services/com.lge.service.mashupmanager/";
	static final String APP_MANAGER = "com.webos.applicationManager";
	/** The application manager's older name, which the call link uses. */
	static final String PALM_APP_MANAGER = "com.palm.applicationManager";
	static final String MASHUP_MANAGER_SERVICE = "com.lge.service.mashupmanager";
	static final String SYSTEM_PROPERTIES = "com.palm.preferences/systemProperties";
	static final String APP_INFO = "appinfo.json";
	/** Answered to "ping"; 1000 and above let the phone use its asynchronous mode. */
	static final int VERSION = 1000;

	/** A luna service of the watch: answers one call with the message to send back. */
	public interface LunaService {
		Object call(String method, JSONObject param) throws JSONException;
	}

	static class FileEntry {
		final byte[] mData;
		final long mLastModified;

		FileEntry(byte[] data, long lastModified) {
			mData = data;
			mLastModified = lastModified;
		}
	}

	/**
	 * One connection: its open listApps subscriptions, and the thread that writes all its answers
	 * in order.
	 */
	static class Connection extends Thread {
		private static final byte[] END = new byte[0];
		final OutputStream mOut;
		final List<String> mSubscriptions = new ArrayList<String>();
		final BlockingQueue<byte[]> mFrames = new LinkedBlockingQueue<byte[]>();
		final InputStream mIn;
		/** the thread that reads the phone's requests */
		final Thread mReader = Thread.currentThread();

		Connection(InputStream in, OutputStream out) {
			super("WebAppServer");
			setDaemon(true);
			mIn = in;
			mOut = out;
		}

		void send(JSONObject answer, byte[] body) {
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			byte[] header = answer.toString().getBytes(StandardCharsets.UTF_8);
			frame.write(header, 0, header.length);
			frame.write(0);
			if (body != null) {
				frame.write(body, 0, body.length);
			}
			mFrames.add(frame.toByteArray());
		}

		void finish() {
			mFrames.add(END);
		}

		/** The watch ends the connection: both its streams close, and the phone sees it end. */
		void end() {
			try {
				mIn.close();
				mOut.close();
			} catch (IOException e) {
				// already closed
			}
			mReader.interrupt();
		}

		@Override
		public void run() {
			try {
				byte[] frame;
				while ((frame = mFrames.take()) != END) {
					mOut.write(frame);
					mOut.flush();
				}
			} catch (IOException | InterruptedException e) {
				// the phone closed the connection
			}
		}
	}

	private final Map<String, FileEntry> mFiles = new TreeMap<String, FileEntry>();
	private final Map<String, LunaService> mServices = new HashMap<String, LunaService>();
	private final List<Connection> mConnections = new ArrayList<Connection>();
	private final List<String> mLaunched = new ArrayList<String>();
	/** The app in front on the watch, or null. */
	private String mForeground;
	private final Map<String, String> mSystemProperties = new TreeMap<String, String>();
	private volatile Consumer<String> mLog = line -> { };

	public static boolean isServiceUuid(UUID uuid) {
		for (String s : SERVICE_UUIDS) {
			if (s.equals(uuid.toString())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A watch with the container page, one framework library and the apps that the phone opens by
	 * itself: settings (run in the container from its main and setting entries, with a cache hint
	 * for prefetching), clock and EULA.
	 */
	public static WebAppServer withDefaultApps() {
		WebAppServer server = new WebAppServer();
		server.mSystemProperties.put("com.palm.properties.deviceName", "W150");
		server.mSystemProperties.put("com.palm.properties.modelName", "LG-W150");
		server.mSystemProperties.put("com.palm.properties.buildNumber", "w150_v10a");
		server.mSystemProperties.put("com.palm.properties.OSVersion", "1.0.0");
		String lib = "/usr/palm/frameworks/enyo-bundle/1.0";
		server.putFile(MASHUP_MANAGER + "sunstone.html", "<html><head><script src=\"lunaProxyService.js\"></script>"
				+ "<script src=\"file://" + lib + "/enyo.js\"></script></head><body></body></html>");
		server.putFile(MASHUP_MANAGER + "libinfo.json",
				"{\"version\":\"1.0\",\"basePath\":\"" + lib + "\",\"files\":[\"enyo.js\",\"enyo.css\"]}");
		server.putFile(lib + "/enyo.js", "var enyo = {};");
		server.putFile(lib + "/enyo.css", "body { margin: 0; }");
		String settings = APPS_ROOT + "com.lge.app.settings/";
		server.putFile(settings + "app.js", "document.body.className = 'settings';");
		server.putFile(settings + "app.css", ".settings { color: black; }");
		server.putFile(settings + "cacheinfo.json", "{\"app\":[\"index.html\",\"app.js\",\"app.css\"]}");
		String container = "\"containerJS\":\"app.js\",\"containerCSS\":\"app.css\"";
		server.putApp("com.lge.app.settings", "Settings", ",\"setting\":{\"html\":\"index.html\"," + container + "},"
				+ "\"cacheHint\":\"cacheinfo.json\"," + container);
		server.putApp("com.lge.app.clockmaker", "Clock", ",\"setting\":\"setting.html\"");
		server.putFile(APPS_ROOT + "com.lge.app.clockmaker/setting.html", "<html><body>Clock faces</body></html>");
		server.putApp("com.lge.app.eula", "EULA", ",\"setting\":\"index.html\"");
		return server;
	}

	private void putApp(String id, String title, String more) {
		putFile(APPS_ROOT + id + "/index.html", "<html><body>" + title + "</body></html>");
		putFile(APPS_ROOT + id + "/" + APP_INFO, "{\"id\":\"" + id + "\",\"version\":\"1.0.0\",\"type\":\"web\",\"title\":\""
				+ title + "\",\"main\":\"index.html\",\"visible\":true" + more + "}");
	}

	public void putFile(String path, String text) {
		putFile(path, text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Stores a file; an app's appinfo.json installs or updates the app, and subscribers of listApps
	 * hear of it.
	 */
	public void putFile(String path, byte[] data) {
		boolean updated;
		synchronized (mFiles) {
			// whole seconds, as file systems keep them, so that the phone's cache dates compare
			updated = mFiles.put(path, new FileEntry(data, System.currentTimeMillis() / 1000 * 1000)) != null;
		}
		String id = appIdOf(path);
		if (id != null) {
			notifyApps(updated ? "updated" : "added", getAppInfo(id));
		}
	}

	/** Uninstalls the app: its files go, and subscribers of listApps hear of it. */
	public void removeApp(String id) {
		JSONObject app = getAppInfo(id);
		synchronized (mFiles) {
			mFiles.keySet().removeIf(p -> p.startsWith(APPS_ROOT + id + "/"));
		}
		if (app != null) {
			notifyApps("removed", app);
		}
	}

	/** Adds a luna service, named by its URL without the scheme, e.g. "com.palm.systemservice". */
	public void addService(String service, LunaService handler) {
		synchronized (mServices) {
			mServices.put(service, handler);
		}
	}

	/** The app in front on the watch, or null. */
	public String getForeground() {
		synchronized (mLaunched) {
			return mForeground;
		}
	}

	/** Where each request from the phone is told, one line each. */
	public void setLog(Consumer<String> log) {
		mLog = log;
	}

	/** The ids of the apps that the phone has launched on the watch, oldest first. */
	public List<String> getLaunched() {
		synchronized (mLaunched) {
			return new ArrayList<String>(mLaunched);
		}
	}

	/** Serves one connection on its own thread until its input ends. */
	public Thread start(final InputStream in, final OutputStream out) {
		Thread thread = new Thread("WebAppServer") {
			@Override
			public void run() {
				serve(in, out);
			}
		};
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	/**
	 * Reads NUL-terminated requests from in and answers them on out, until in ends or fails. On
	 * Java's piped streams, which Robolectric's socket shadow uses, a read fails while the thread
	 * that wrote last has ended, although the phone writes from thread pools whose threads come
	 * and go; so such a failure only pauses the reading.
	 */
	public void serve(InputStream in, OutputStream out) {
		Connection conn = new Connection(in, out);
		conn.start();
		synchronized (mConnections) {
			mConnections.add(conn);
		}
		ByteArrayOutputStream message = new ByteArrayOutputStream();
		try {
			while (true) {
				int b;
				try {
					b = in.read();
				} catch (IOException e) {
					if ("Write end dead".equals(e.getMessage()) || "Pipe broken".equals(e.getMessage())) {
						Thread.sleep(20);
						continue;
					}
					break;
				}
				if (b == -1) {
					break;
				} else if (b != 0) {
					message.write(b);
				} else {
					JSONObject request = new JSONObject(message.toString("UTF-8"));
					message.reset();
					handle(conn, request);
				}
			}
		} catch (IOException | JSONException | InterruptedException e) {
			// a request that is not JSON ends the connection
		} finally {
			synchronized (mConnections) {
				mConnections.remove(conn);
			}
			conn.finish();
		}
	}

	/** The watch leaves reach: every connection that it serves ends. */
	public void endConnections() {
		synchronized (mConnections) {
			for (Connection conn : mConnections) {
				conn.end();
			}
		}
	}

	void handle(Connection conn, JSONObject request) throws IOException, JSONException {
		String id = request.optString("id", null);
		String command = request.getString("command");
		JSONObject param = request.optJSONObject("param");
		if (param == null) {
			param = new JSONObject();
		}
		JSONObject answer = new JSONObject();
		answer.put("id", id);
		if (!"ping".equals(command) && (id != null || !"cancel".equals(command))) {
			mLog.accept(("web " + command + " " + request.optString("url", "") + " " + request.optString("method", "") + " "
					+ (param.length() > 0 ? param : "") + ("cancel".equals(command) ? id : "")).replaceAll(" +", " ").trim());
		}
		if ("cancel".equals(command)) {
			synchronized (conn.mSubscriptions) {
				if (id == null) {
					conn.mSubscriptions.clear();
					return;
				}
				conn.mSubscriptions.remove(id);
			}
			conn.send(answer.put("status", 200), null);
		} else if ("ping".equals(command)) {
			conn.send(answer.put("status", 200).put("message", new JSONObject().put("version", VERSION)), null);
		} else if ("request".equals(command)) {
			String url = request.getString("url");
			String method = request.optString("method");
			if (APP_MANAGER.equals(serviceName(url)) && "listApps".equals(method) && param.optBoolean("subscribe")) {
				synchronized (conn.mSubscriptions) {
					conn.mSubscriptions.add(id);
				}
			}
			Object message = call(serviceName(url), method, param);
			if ("gzip".equals(request.optString("compress"))) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				GZIPOutputStream gzip = new GZIPOutputStream(zipped);
				gzip.write(message.toString().getBytes(StandardCharsets.UTF_8));
				gzip.close();
				byte[] body = zipped.toByteArray();
				conn.send(answer.put("status", 200).put("compress", "gzip").put("contentLength", body.length), body);
			} else {
				conn.send(answer.put("status", 200).put("message", message), null);
			}
		} else if ("get".equals(command)) {
			FileEntry file = getFile(filePath(request.getString("url")));
			long since = param.optLong("ifModifiedSince", 0);
			if (file == null) {
				conn.send(answer.put("status", 404), null);
			} else if (since > 0 && file.mLastModified <= since) {
				conn.send(answer.put("status", 304), null);
			} else {
				conn.send(answer.put("status", 200).put("contentLength", file.mData.length)
						.put("lastModified", file.mLastModified), file.mData);
			}
		} else if ("collect".equals(command)) {
			byte[] zip = collect(filePath(param.getString("basePath")), param.getJSONArray("files"));
			if (zip == null) {
				conn.send(answer.put("status", 404), null);
			} else {
				conn.send(answer.put("status", 200).put("contentLength", zip.length), zip);
			}
		} else {
			conn.send(answer.put("status", 400), null);
		}
	}

	/**
	 * A zip of the listed files under basePath, named as listed; null when none of them exists.
	 */
	private byte[] collect(String basePath, JSONArray files) throws IOException, JSONException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		int count = 0;
		for (int i = 0; i < files.length(); i++) {
			String name = files.getString(i);
			FileEntry file = getFile(basePath + "/" + name);
			if (file != null) {
				ZipEntry entry = new ZipEntry(name);
				entry.setTime(file.mLastModified);
				zip.putNextEntry(entry);
				zip.write(file.mData);
				zip.closeEntry();
				count++;
			}
		}
		zip.close();
		return count > 0 ? bytes.toByteArray() : null;
	}

	public Object call(String service, String method, JSONObject param) throws JSONException {
		LunaService handler;
		synchronized (mServices) {
			handler = mServices.get(service);
		}
		if (handler != null) {
			return handler.call(method, param);
		}
		if (MASHUP_MANAGER_SERVICE.equals(service) && "onStatusChanged".equals(method)) {
			return new JSONObject().put("returnValue", true);
		} else if (SYSTEM_PROPERTIES.equals(service) && "getAllSysProperties".equals(method)) {
			JSONArray properties = new JSONArray();
			for (Map.Entry<String, String> property : mSystemProperties.entrySet()) {
				properties.put(new JSONObject().put(property.getKey(), property.getValue()));
			}
			return properties;
		} else if (APP_MANAGER.equals(service) || PALM_APP_MANAGER.equals(service)) {
			if ("listApps".equals(method)) {
				return new JSONObject().put("returnValue", true).put("apps", listApps());
			} else if ("getAppInfo".equals(method)) {
				JSONObject app = getAppInfo(param.optString("id"));
				return app != null ? new JSONObject().put("returnValue", true).put("appId", param.optString("id")).put("appInfo", app)
						: error("Unknown app " + param.optString("id"));
			} else if ("listLaunchPoints".equals(method) || "listLaunchPointsForLocale".equals(method)) {
				return new JSONObject().put("returnValue", true).put("launchPoints", listLaunchPoints());
			} else if ("launch".equals(method)) {
				String id = param.optString("id");
				if (getAppInfo(id) == null) {
					return error("Unknown app " + id);
				}
				synchronized (mLaunched) {
					mLaunched.add(id);
					mForeground = id;
				}
				return new JSONObject().put("returnValue", true).put("id", id);
			} else if ("closeByAppId".equals(method)) {
				String id = param.optString("id");
				synchronized (mLaunched) {
					if (!id.equals(mForeground)) {
						return error("App not running " + id);
					}
					mForeground = null;
				}
				return new JSONObject().put("returnValue", true).put("id", id);
			} else if ("getForegroundAppInfo".equals(method)) {
				synchronized (mLaunched) {
					return new JSONObject().put("returnValue", true).put("appId", mForeground == null ? "" : mForeground);
				}
			}
		}
		return error("Unknown method " + service + "/" + method);
	}

	private static JSONObject error(String text) throws JSONException {
		return new JSONObject().put("returnValue", false).put("errorCode", -1).put("errorText", text);
	}

	private JSONArray listApps() {
		JSONArray apps = new JSONArray();
		List<String> paths;
		synchronized (mFiles) {
			paths = new ArrayList<String>(mFiles.keySet());
		}
		for (String path : paths) {
			String id = appIdOf(path);
			JSONObject app = id != null ? getAppInfo(id) : null;
			if (app != null) {
				apps.put(app);
			}
		}
		return apps;
	}

	/**
	 * Each app's default launch point "<id>_default" and one "<id>_<title>" for each of its
	 * additionalLaunchPoints, which the phone splits back into the app and its launch point.
	 */
	private JSONArray listLaunchPoints() throws JSONException {
		JSONArray points = new JSONArray();
		JSONArray apps = listApps();
		for (int i = 0; i < apps.length(); i++) {
			JSONObject app = apps.getJSONObject(i);
			String id = app.getString("id");
			points.put(launchPoint(app, id + "_default", app.optString("title", id)));
			JSONArray more = app.optJSONArray("additionalLaunchPoints");
			for (int j = 0; more != null && j < more.length(); j++) {
				String title = more.getJSONObject(j).getString("title");
				points.put(launchPoint(app, id + "_" + title, title));
			}
		}
		return points;
	}

	private static JSONObject launchPoint(JSONObject app, String launchPointId, String title) throws JSONException {
		JSONObject point = new JSONObject().put("id", app.getString("id")).put("launchPointId", launchPointId)
				.put("title", title).put("type", app.optString("type", "web")).put("visible", app.optBoolean("visible", true));
		if (app.has("icon")) {
			point.put("icon", app.getString("folderPath") + "/" + app.getString("icon"));
		}
		return point;
	}

	/** The app's appinfo.json with its folderPath, or null when it is not installed. */
	JSONObject getAppInfo(String id) {
		FileEntry file = getFile(APPS_ROOT + id + "/" + APP_INFO);
		if (file == null) {
			return null;
		}
		try {
			return new JSONObject(new String(file.mData, StandardCharsets.UTF_8)).put("folderPath", APPS_ROOT + id);
		} catch (JSONException e) {
			return null;
		}
	}

	private FileEntry getFile(String path) {
		synchronized (mFiles) {
			return mFiles.get(path);
		}
	}

	private void notifyApps(String change, JSONObject app) {
		List<Connection> connections;
		synchronized (mConnections) {
			connections = new ArrayList<Connection>(mConnections);
		}
		for (Connection conn : connections) {
			List<String> ids;
			synchronized (conn.mSubscriptions) {
				ids = new ArrayList<String>(conn.mSubscriptions);
			}
			for (String id : ids) {
				try {
					JSONObject message = new JSONObject().put("returnValue", true).put("change", change).put("app", app);
					conn.send(new JSONObject().put("id", id).put("status", 200).put("message", message), null);
				} catch (JSONException e) {
					// not reached: the values are plain
				}
			}
		}
	}

	private static String appIdOf(String path) {
		if (path.startsWith(APPS_ROOT) && path.endsWith("/" + APP_INFO)) {
			String id = path.substring(APPS_ROOT.length(), path.length() - APP_INFO.length() - 1);
			return id.indexOf('/') == -1 ? id : null;
		}
		return null;
	}

	/** "luna://com.webos.applicationManager" gives "com.webos.applicationManager". */
	private static String serviceName(String url) {
		int i = url.indexOf("://");
		return i != -1 ? url.substring(i + 3) : url;
	}

	/** "file:///usr/palm/x" gives "/usr/palm/x"; a path without the scheme is taken as it is. */
	private static String filePath(String url) {
		return url.startsWith("file://") ? url.substring("file://".length()) : url;
	}
}
