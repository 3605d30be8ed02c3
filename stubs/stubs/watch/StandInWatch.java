/*
 * Stand-in for the watch, a device these machines lack. It speaks the phone's link protocol from the
 * watch's end of the RFCOMM stream (length-delimited PeerMessages): it answers the handshake, keeps
 * and reports its own properties, stores what it receives, answers the luna service calls that the
 * phone makes from its own state (its storage's space and system settings among them), and sends
 * intents to the phone on command. Its web apps and their serial connections are served by its
 * WebAppServer.
 */
package stubs.watch;

import com.google.protobuf.ByteString;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerIntent.StringEntry;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol.PeerMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubs.watch.webapps.WebAppServer;

public class StandInWatch {
	public static final String NAME = "W150 - LGWATCH";
	public static final String ADDRESS = "00:11:22:33:44:55";
	/** The watch's own phone line. */
	public static final String PHONE_NUMBER = "01055500150";
	static final String QPAIR = "qpair";
	static final String LUNA_SEND_MESSAGE = "com.lge.watch.luna.send.message";
	static final String LUNA_SEND_FILE = "com.lge.watch.luna.send.file";

	private final WebAppServer mWebApps = WebAppServer.withDefaultApps();
	private final CopyService mCopies = new CopyService(this);
	/** its own properties, by app id; the phone sees them as peer properties */
	private final Map<String, Map<String, String>> mProperties = new LinkedHashMap<String, Map<String, String>>();
	/** the phone's local properties as the phone reported them */
	private final Map<String, String> mPhoneProperties = new LinkedHashMap<String, String>();
	private final List<PeerIntentProtocol.PeerIntent> mReceived = new ArrayList<PeerIntentProtocol.PeerIntent>();
	private final Map<String, byte[]> mFiles = new LinkedHashMap<String, byte[]>();
	private final Map<Integer, ByteArrayOutputStream> mReceiving = new LinkedHashMap<Integer, ByteArrayOutputStream>();
	/** the intents that came with the files being received, by request id */
	private final Map<Integer, PeerIntentProtocol.PeerIntent> mFileIntents = new LinkedHashMap<Integer, PeerIntentProtocol.PeerIntent>();
	private final List<String> mLog = new ArrayList<String>();
	private volatile boolean mPresent = true;
	private volatile String mCriticalUpdateVersion = "1";
	private volatile boolean mRefuse = false;
	private volatile boolean mConnected = false;
	private volatile int mPauseAfterSegments = -1;
	private final java.util.concurrent.Semaphore mResume = new java.util.concurrent.Semaphore(0);
	private volatile int mStorageKb = 4 * 1024 * 1024;
	private volatile boolean mUsbMassStorage = false;
	/** while held, the phone's luna calls wait here, in order; the link goes on being read */
	private final java.util.Queue<Runnable> mWaiting = new java.util.ArrayDeque<Runnable>();
	private boolean mHeld = false;
	/** its system settings, e.g. eulaAccepted */
	private final JSONObject mSettings = new JSONObject();
	private InputStream mIn;
	private OutputStream mOut;
	private ExecutorService mWriter;

	public StandInWatch() {
		setProperty(QPAIR, "device_name", "W150");
		setProperty(QPAIR, "device_model_name", "W150");
		setProperty(QPAIR, "bluetooth_address", ADDRESS);
		setProperty(QPAIR, "battery_charger_connected", "0");
		mWebApps.setLog(this::log);
		mWebApps.addService(CopyService.NAME, mCopies);
		mWebApps.addService("com.palm.filenotifyd", new WebAppServer.LunaService() {
			@Override
			public Object call(String method, JSONObject param) throws JSONException {
				return storage(param);
			}
		});
		// its telephony: its call app, its own number, and no call of its own
		mWebApps.putFile(WebAppServer.APPS_ROOT + "com.lge.app.calllink/appinfo.json", "{\"id\":\"com.lge.app.calllink\",\"title\":\"Call\"}");
		// its camera remote shutter, which the phone's camera launches
		mWebApps.putFile(WebAppServer.APPS_ROOT + "com.lge.app.remoteshutter/appinfo.json",
				"{\"id\":\"com.lge.app.remoteshutter\",\"title\":\"Remote shutter\"}");
		mWebApps.addService("com.palm.telephony", new WebAppServer.LunaService() {
			@Override
			public Object call(String method, JSONObject param) throws JSONException {
				return new JSONObject().put("returnValue", "phoneNumberQuery".equals(method) || "callStateQuery".equals(method))
						.putOpt("number", "phoneNumberQuery".equals(method) ? PHONE_NUMBER : null);
			}
		});
		mWebApps.addService("com.webos.settingsservice", new WebAppServer.LunaService() {
			@Override
			public Object call(String method, JSONObject param) throws JSONException {
				JSONObject settings = new JSONObject();
				synchronized (mSettings) {
					JSONArray keys = param.optJSONArray("keys");
					for (int i = 0; "getSystemSettings".equals(method) && keys != null && i < keys.length(); i++) {
						settings.putOpt(keys.getString(i), mSettings.opt(keys.getString(i)));
					}
				}
				return new JSONObject().put("returnValue", "getSystemSettings".equals(method)).put("settings", settings);
			}
		});
	}

	/** The contacts and calendar events copied to the watch. */
	public CopyService getCopies() {
		return mCopies;
	}

	/**
	 * While held, the watch's user has not got to the phone's service calls yet: they wait, in
	 * order, until it is released.
	 */
	public void setHeld(boolean held) {
		synchronized (mWaiting) {
			mHeld = held;
		}
		Runnable call;
		while (!held && (call = nextWaiting()) != null) {
			call.run();
		}
	}

	private Runnable nextWaiting() {
		synchronized (mWaiting) {
			return mWaiting.poll();
		}
	}

	/** One of its system settings, as its settings service answers them. */
	public void setSystemSetting(String key, Object value) {
		synchronized (mSettings) {
			try {
				mSettings.put(key, value);
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}

	/** The size of its user storage (UMS), in KB; what it holds is the files that it received. */
	public void setStorageSize(int kb) {
		mStorageKb = kb;
	}

	/** The watch is plugged into a computer as a USB drive: its user storage cannot be used. */
	public void setUsbMassStorage(boolean on) {
		mUsbMassStorage = on;
	}

	/** filenotifyd's storage: the space of each partition asked for, in KB. */
	private JSONObject storage(JSONObject param) throws JSONException {
		long used = 0;
		synchronized (this) {
			for (byte[] file : mFiles.values()) {
				used += file.length;
			}
		}
		JSONArray partitions = new JSONArray();
		JSONArray asked = param.optJSONArray("partition");
		for (int i = 0; asked != null && i < asked.length(); i++) {
			JSONObject partition = new JSONObject().put("partition", asked.getString(i));
			if ("system".equals(asked.getString(i))) {
				partition.put("totalSpace", 1024 * 1024).put("freeSpace", 256 * 1024);
			} else if (!mUsbMassStorage) {
				partition.put("totalSpace", mStorageKb).put("freeSpace", Math.max(0, mStorageKb - used / 1024));
			}
			partitions.put(partition);
		}
		return new JSONObject().put("returnValue", true).put("partitions", partitions);
	}

	public WebAppServer getWebApps() {
		return mWebApps;
	}

	/** Whether the watch is in reach: discovery finds it and the phone can connect. */
	public boolean isPresent() {
		return mPresent;
	}

	public void setPresent(boolean present) {
		mPresent = present;
		if (!present) {
			disconnect();
			mWebApps.endConnections();
		}
	}

	public boolean isConnected() {
		return mConnected;
	}

	/** The version the watch sends in its handshake; the phone refuses a link to an older one. */
	public void setCriticalUpdateVersion(String version) {
		mCriticalUpdateVersion = version;
	}

	/** The watch refuses the phone's handshake. */
	public void setRefuse(boolean refuse) {
		mRefuse = refuse;
	}

	/** What happened on the watch, oldest first. */
	public synchronized List<String> getLog() {
		return new ArrayList<String>(mLog);
	}

	public synchronized List<PeerIntentProtocol.PeerIntent> getReceived() {
		return new ArrayList<PeerIntentProtocol.PeerIntent>(mReceived);
	}

	public synchronized byte[] getFile(String path) {
		return mFiles.get(path);
	}

	public synchronized String getPhoneProperty(String appId, String key) {
		return mPhoneProperties.get(appId + "/" + key);
	}

	private synchronized void log(String line) {
		mLog.add(line);
	}

	/** Serves one link from the phone until it ends; returns at once, the link runs on its own threads. */
	public void accept(final InputStream in, final OutputStream out) {
		synchronized (this) {
			mIn = in;
			mOut = out;
			mWriter = Executors.newSingleThreadExecutor();
		}
		Thread reader = new Thread("StandInWatch") {
			@Override
			public void run() {
				serve(in);
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	private void serve(InputStream in) {
		try {
			PeerMessage handshake = PeerMessage.parseDelimitedFrom(in);
			if (handshake == null || handshake.getType() != PeerMessage.Type.HANDSHAKE) {
				return;
			}
			log("handshake from phone: " + handshake.getHandshake().getAppInfoList().size() + " infos");
			send(PeerMessage.newBuilder().setType(PeerMessage.Type.HANDSHAKE).setHandshake(PeerIntentProtocol.Handshake
					.newBuilder().addAppInfo(PeerIntentProtocol.Handshake.AppInfo.newBuilder()
							.setKey("critical_update_version").setValue(mCriticalUpdateVersion))).build());
			PeerMessage phoneResult = PeerMessage.parseDelimitedFrom(in);
			send(PeerMessage.newBuilder().setType(PeerMessage.Type.HANDSHAKE_RESULT).setHandshakeResult(
					PeerIntentProtocol.HandshakeResult.newBuilder().setReturnValue(mRefuse ? 1 : 0)).build());
			if (phoneResult == null || phoneResult.getHandshakeResult().getReturnValue() != 0 || mRefuse) {
				log("handshake refused");
				return;
			}
			mConnected = true;
			log("connected");
			synchronized (this) {
				for (Map.Entry<String, Map<String, String>> app : mProperties.entrySet()) {
					for (Map.Entry<String, String> property : app.getValue().entrySet()) {
						sendProperty(app.getKey(), property.getKey(), property.getValue());
					}
				}
			}
			PeerMessage message;
			while ((message = PeerMessage.parseDelimitedFrom(in)) != null) {
				receive(message);
			}
		} catch (IOException e) {
			log("link broken: " + e.getMessage());
		} finally {
			close();
		}
	}

	private void close() {
		boolean wasConnected = mConnected;
		mConnected = false;
		synchronized (this) {
			try {
				if (mOut != null) {
					mOut.close();
				}
				if (mIn != null) {
					mIn.close();
				}
			} catch (IOException e) {
				// already closed
			}
			mOut = null;
			mIn = null;
			if (mWriter != null) {
				mWriter.shutdown();
			}
		}
		if (wasConnected) {
			log("disconnected");
		}
	}

	/** The watch drops the link. */
	public void disconnect() {
		close();
	}

	private void receive(PeerMessage message) throws IOException {
		switch (message.getType()) {
			case INTENT:
				receiveIntent(message.getIntent());
				break;
			case FILE_SEGMENT:
				receiveSegment(message.getFileSegment());
				break;
			case FILE_CANCEL:
				synchronized (this) {
					mReceiving.remove(message.getFileResult().getReqId());
				}
				log("file cancelled: " + message.getFileResult().getFileUrl());
				break;
			case PROPERTY:
				PeerIntentProtocol.Property property = message.getProperty();
				synchronized (this) {
					mPhoneProperties.put(property.getAppId() + "/" + property.getKey(), property.getValue());
				}
				log("phone property " + property.getAppId() + "/" + property.getKey() + "=" + property.getValue());
				break;
			default:
				log("unexpected " + message.getType());
		}
	}

	private void receiveIntent(PeerIntentProtocol.PeerIntent intent) throws IOException {
		synchronized (this) {
			mReceived.add(intent);
		}
		log("intent " + intent.getAction() + " " + extras(intent));
		handle(intent, null);
	}

	/**
	 * Carries out an intent from the phone, with the file it came with, if any: a luna call is
	 * answered, and its sender hears of it.
	 */
	private void handle(final PeerIntentProtocol.PeerIntent intent, final String file) {
		boolean luna = LUNA_SEND_MESSAGE.equals(intent.getAction()) || LUNA_SEND_FILE.equals(intent.getAction());
		synchronized (mWaiting) {
			if (luna && (mHeld || !mWaiting.isEmpty())) {
				mWaiting.add(() -> carryOut(intent, file, luna));
				return;
			}
		}
		carryOut(intent, file, luna);
	}

	private void carryOut(PeerIntentProtocol.PeerIntent intent, String file, boolean luna) {
		PeerIntentProtocol.PeerIntent.Builder callback = intent.hasSuccessCallbackIntent()
				? intent.getSuccessCallbackIntent().toBuilder() : null;
		if (luna) {
			answerLuna(intent, callback, file);
		}
		if (callback != null) {
			sendIntent(callback.build());
		}
	}

	private void answerLuna(PeerIntentProtocol.PeerIntent intent, PeerIntentProtocol.PeerIntent.Builder callback, String file) {
		String service = string(intent, "com.lge.wman.KEY_SERVICE");
		JSONObject response;
		try {
			String uri = service.replaceFirst("^(palm|luna)://", "");
			int slash = uri.indexOf('/');
			String params = string(intent, "com.lge.wman.KEY_PARAMETERS");
			JSONObject param = params == null || params.isEmpty() ? new JSONObject() : new JSONObject(params);
			// the watch names the file that came with the call under the key the phone gave
			String fileKey = string(intent, "com.lge.wman.KEY_JSON_FILE_URI");
			if (file != null && fileKey != null) {
				param.put(fileKey, file);
			}
			Object answer = mWebApps.call(slash < 0 ? uri : uri.substring(0, slash), slash < 0 ? "" : uri.substring(slash + 1), param);
			response = answer instanceof JSONObject ? (JSONObject) answer : new JSONObject().put("returnValue", true)
					.put("result", answer);
		} catch (JSONException | RuntimeException e) {
			response = new JSONObject();
			try {
				response.put("returnValue", false).put("errorCode", -1).put("errorText", String.valueOf(e.getMessage()));
			} catch (JSONException impossible) {
				throw new IllegalStateException(impossible);
			}
		}
		log("luna " + service + " -> " + response);
		if (callback != null) {
			boolean ok = response.optBoolean("returnValue", false);
			callback.addBooleanExtras(PeerIntentProtocol.PeerIntent.BooleanEntry.newBuilder()
					.setName("com.lge.wman.KEY_RETURN").addValue(ok));
			callback.addStringExtras(StringEntry.newBuilder().setName("com.lge.wman.KEY_RESPONSE").addValue(response.toString()));
			callback.addIntExtras(PeerIntentProtocol.PeerIntent.IntEntry.newBuilder().setName("com.lge.wman.KEY_ERROR_CODE")
					.addValue(response.optInt("errorCode", 0)));
			if (!ok) {
				callback.addStringExtras(StringEntry.newBuilder().setName("com.lge.wman.KEY_ERROR_TEXT")
						.addValue(response.optString("errorText")));
			}
		}
	}

	/** The watch stops reading after that many more file segments, until resume(). */
	public void pauseAfterSegments(int segments) {
		mPauseAfterSegments = segments;
	}

	public void resume() {
		if (isPaused()) {
			mResume.release();
		}
		mPauseAfterSegments = -1;
	}

	public boolean isPaused() {
		return mPauseAfterSegments == 0;
	}

	private void receiveSegment(PeerIntentProtocol.FileSegment segment) throws IOException {
		if (mPauseAfterSegments > 0 && --mPauseAfterSegments == 0) {
			log("paused");
			mResume.acquireUninterruptibly();
		}
		ByteArrayOutputStream data;
		synchronized (this) {
			if (segment.getCurSegmentNum() == 1) {
				mReceiving.put(segment.getReqId(), new ByteArrayOutputStream());
			}
			data = mReceiving.get(segment.getReqId());
		}
		if (data == null) {
			return;
		}
		segment.getData().writeTo(data);
		if (segment.hasIntent()) {
			synchronized (this) {
				mReceived.add(segment.getIntent());
				mFileIntents.put(segment.getReqId(), segment.getIntent());
			}
		}
		if (segment.getCurSegmentNum() < segment.getMaxSegmentNum()) {
			return;
		}
		PeerIntentProtocol.PeerIntent intent;
		synchronized (this) {
			mReceiving.remove(segment.getReqId());
			mFiles.put(segment.getFileUrl(), data.toByteArray());
			intent = mFileIntents.remove(segment.getReqId());
		}
		log("file " + segment.getFileUrl() + " " + data.size() + " bytes");
		send(PeerMessage.newBuilder().setType(PeerMessage.Type.FILE_RESULT).setFileResult(PeerIntentProtocol.FileResult
				.newBuilder().setReqId(segment.getReqId()).setFileUrl(segment.getFileUrl()).setSuccess(true)).build());
		// the file's intent is carried out
		if (intent != null) {
			handle(intent, segment.getFileUrl());
		}
	}

	/** Sets one of the watch's own properties, and reports it when the phone is linked. */
	public void setProperty(String appId, String key, String value) {
		synchronized (this) {
			Map<String, String> app = mProperties.get(appId);
			if (app == null) {
				app = new LinkedHashMap<String, String>();
				mProperties.put(appId, app);
			}
			app.put(key, value);
		}
		if (mConnected) {
			sendProperty(appId, key, value);
		}
	}

	private void sendProperty(String appId, String key, String value) {
		PeerIntentProtocol.Property.Builder property = PeerIntentProtocol.Property.newBuilder().setFromLocal(true)
				.setAppId(appId).setKey(key);
		if (value != null) {
			property.setValue(value);
		}
		send(PeerMessage.newBuilder().setType(PeerMessage.Type.PROPERTY).setProperty(property).build());
	}

	/** Sends an intent for the phone to deliver. */
	public void sendIntent(PeerIntentProtocol.PeerIntent intent) {
		log("sends " + intent.getAction());
		send(PeerMessage.newBuilder().setType(PeerMessage.Type.INTENT).setIntent(intent).build());
	}

	/**
	 * A message from the watch's side of a partner app, as the phone's clients receive it; Integer,
	 * Long and Boolean values go as such, others as strings. A key that ends in "[]" carries the
	 * comma-separated values as a string array.
	 */
	public void sendMessage(String appId, Map<String, ?> extras) {
		PeerIntentProtocol.PeerIntent.Builder intent = PeerIntentProtocol.PeerIntent.newBuilder()
				.setAction("com.lge.watch.WATCH_COMMON_ACTION")
				.setComponentType(PeerIntentProtocol.PeerIntent.ComponentType.SEND_BROADCAST);
		intent.addStringExtras(StringEntry.newBuilder().setName("com.lge.wman.KEY_ORIGINATING_APP_ID").addValue(appId));
		for (Map.Entry<String, ?> extra : extras.entrySet()) {
			String key = extra.getKey();
			Object value = extra.getValue();
			if (key.endsWith("[]")) {
				intent.addStringExtras(StringEntry.newBuilder().setName(key.substring(0, key.length() - 2)).setArray(true)
						.addAllValue(java.util.Arrays.asList(String.valueOf(value).split(","))));
			} else if (value instanceof Integer) {
				intent.addIntExtras(PeerIntentProtocol.PeerIntent.IntEntry.newBuilder().setName(key).addValue((Integer) value));
			} else if (value instanceof Long) {
				intent.addLongExtras(PeerIntentProtocol.PeerIntent.LongEntry.newBuilder().setName(key).addValue((Long) value));
			} else if (value instanceof Boolean) {
				intent.addBooleanExtras(PeerIntentProtocol.PeerIntent.BooleanEntry.newBuilder().setName(key).addValue((Boolean) value));
			} else {
				intent.addStringExtras(StringEntry.newBuilder().setName(key).addValue(String.valueOf(value)));
			}
		}
		sendIntent(intent.build());
	}

	/**
	 * The user acts on the last phone notification that the watch shows: "open" it, "action N" runs
	 * its action N (from 0), "reply TEXT" answers it by voice, "dismiss" clears it on the phone;
	 * "unread" asks the phone for all its notifications again.
	 */
	public void answerNotification(String command, String text) {
		PeerIntentProtocol.PeerIntent shown = null;
		for (PeerIntentProtocol.PeerIntent intent : getReceived()) {
			if ("com.lge.p2pclients.notification.launch".equals(string(intent, "com.lge.wman.CALLBACK_KEY_ACTION"))) {
				shown = intent;
			}
		}
		Map<String, Object> message = new LinkedHashMap<String, Object>();
		if ("unread".equals(command) || shown == null) {
			message.put("com.lge.wman.CALLBACK_KEY_ACTION", "com.lge.p2pclients.notification.send.unread");
			sendMessage("com.lge.app.remotenotification", message);
			return;
		}
		boolean dismiss = "dismiss".equals(command);
		message.put("com.lge.wman.CALLBACK_KEY_ACTION", dismiss ? "com.lge.p2pclients.notification.remove"
				: "com.lge.p2pclients.notification.launch");
		for (PeerIntentProtocol.PeerIntent.IntEntry entry : shown.getIntExtrasList()) {
			if ("notificationId".equals(entry.getName())) {
				message.put("notificationId", entry.getValue(0));
			}
		}
		for (String key : dismiss ? new String[] { "packageName", "tag", "cancelKey" } : new String[] { "packageName", "resultKey" }) {
			if (string(shown, key) != null) {
				message.put(key, string(shown, key));
			}
		}
		if ("action".equals(command)) {
			message.put("com.lge.wman.CALLBACK_KEY", text);
		} else if ("reply".equals(command)) {
			message.put("voiceReply", text);
		}
		sendMessage("com.lge.app.remotenotification", message);
	}

	/** The watch asks the phone to turn its side of the link off, and with reset to forget the watch. */
	public void requestDisconnect(boolean reset) {
		sendIntent(PeerIntentProtocol.PeerIntent.newBuilder().setAction("com.lge.wman.request_disconnect")
				.setComponentType(PeerIntentProtocol.PeerIntent.ComponentType.SEND_BROADCAST)
				.addBooleanExtras(PeerIntentProtocol.PeerIntent.BooleanEntry.newBuilder().setName("com.lge.wman.reset").addValue(reset))
				.addBooleanExtras(PeerIntentProtocol.PeerIntent.BooleanEntry.newBuilder().setName("com.lge.wman.off_from_peer").addValue(true))
				.build());
	}

	/** Sends a file with its intent, as the phone sends files to the watch. */
	public void sendFile(int reqId, String fileUrl, byte[] data, PeerIntentProtocol.PeerIntent intent) {
		send(PeerMessage.newBuilder().setType(PeerMessage.Type.FILE_SEGMENT).setFileSegment(PeerIntentProtocol.FileSegment
				.newBuilder().setReqId(reqId).setFileUrl(fileUrl).setCurSegmentNum(1).setMaxSegmentNum(1)
				.setData(ByteString.copyFrom(data)).setIntent(intent)).build());
	}

	private void send(final PeerMessage message) {
		final OutputStream out;
		final ExecutorService writer;
		synchronized (this) {
			out = mOut;
			writer = mWriter;
		}
		if (out == null || writer == null || writer.isShutdown()) {
			log("not linked, dropped " + message.getType());
			return;
		}
		writer.execute(new Runnable() {
			@Override
			public void run() {
				try {
					message.writeDelimitedTo(out);
					out.flush();
				} catch (IOException e) {
					log("send failed: " + e.getMessage());
				}
			}
		});
	}

	static String string(PeerIntentProtocol.PeerIntent intent, String name) {
		for (StringEntry entry : intent.getStringExtrasList()) {
			if (entry.getName().equals(name) && entry.getValueCount() > 0) {
				return entry.getValue(0);
			}
		}
		return null;
	}

	static String extras(PeerIntentProtocol.PeerIntent intent) {
		StringBuilder text = new StringBuilder();
		for (StringEntry entry : intent.getStringExtrasList()) {
			text.append(entry.getName()).append('=').append(entry.getValueList()).append(' ');
		}
		for (PeerIntentProtocol.PeerIntent.BooleanEntry entry : intent.getBooleanExtrasList()) {
			text.append(entry.getName()).append('=').append(entry.getValueList()).append(' ');
		}
		for (PeerIntentProtocol.PeerIntent.IntEntry entry : intent.getIntExtrasList()) {
			text.append(entry.getName()).append('=').append(entry.getValueList()).append(' ');
		}
		for (PeerIntentProtocol.PeerIntent.LongEntry entry : intent.getLongExtrasList()) {
			text.append(entry.getName()).append('=').append(entry.getValueList()).append(' ');
		}
		return text.toString().trim();
	}
}
