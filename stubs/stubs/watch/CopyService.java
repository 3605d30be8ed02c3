/*
 * Stand-in for the watch's copy service (luna://com.lge.service.copycontact), part of the stand-in
 * watch: it keeps the contacts and calendar events that the phone copies to the watch. A contact
 * copy is a start, the deletion of the watch's contacts (told back as a message), batches of
 * contact objects and a stop; an event copy is a start, which deletes the watch's events (told
 * back), and a vCalendar file whose events the watch imports (told back when done).
 */
package stubs.watch;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stubs.watch.webapps.WebAppServer;

public class CopyService implements WebAppServer.LunaService {
	static final String NAME = "com.lge.service.copycontact";
	private static final String ACTION = "com.lge.WatchManager.intent.action.";

	private final StandInWatch mWatch;
	private final List<JSONObject> mContacts = new ArrayList<JSONObject>();
	private final List<String> mEvents = new ArrayList<String>();

	CopyService(StandInWatch watch) {
		mWatch = watch;
	}

	/** The contact objects on the watch, as the phone sent them. */
	public synchronized List<JSONObject> getContacts() {
		return new ArrayList<JSONObject>(mContacts);
	}

	/** The summaries of the events on the watch. */
	public synchronized List<String> getEvents() {
		return new ArrayList<String>(mEvents);
	}

	@Override
	public synchronized Object call(String method, JSONObject param) throws JSONException {
		JSONObject answer = new JSONObject().put("returnValue", true);
		switch (method) {
			case "start":
				return answer.put("status", "STARTED");
			case "deleteAllContacts":
				mContacts.clear();
				tell("com.lge.copycontact", "DELETE_CONTACTS_COMPLETE");
				return answer;
			case "copyContact":
				JSONArray objects = param.getJSONArray("contactObjects");
				for (int i = 0; i < objects.length(); i++) {
					mContacts.add(objects.getJSONObject(i));
				}
				return answer.put("status", "Success");
			case "startCopyEvent":
				mEvents.clear();
				tell("com.lge.copyevents", "DELETE_EVENTS_COMPLETE");
				return answer;
			case "copyEvent":
				byte[] file = mWatch.getFile(param.optString("fileName"));
				if (file == null) {
					return new JSONObject().put("returnValue", false).put("errorCode", -1).put("errorText", "no file");
				}
				importEvents(new String(file, StandardCharsets.UTF_8));
				tell("com.lge.copyevents", "COPY_EVENTS_COMPLETE");
				return answer;
			case "stop":
			case "stopCopyEvent":
			case "notifyPeerServiceStatus":
				return answer;
			default:
				return new JSONObject().put("returnValue", false).put("errorCode", -1).put("errorText", "Unknown method " + method);
		}
	}

	private void importEvents(String vcs) {
		String summary = null;
		for (String line : vcs.split("\r\n")) {
			if (line.equals("BEGIN:VEVENT")) {
				summary = "";
			} else if (line.equals("END:VEVENT") && summary != null) {
				mEvents.add(summary);
				summary = null;
			} else if (summary != null && line.startsWith("SUMMARY")) {
				summary = line.substring(line.indexOf(':') + 1);
			}
		}
	}

	private void tell(String appId, String action) {
		mWatch.sendMessage(appId, Collections.singletonMap("action", ACTION + action));
	}
}
