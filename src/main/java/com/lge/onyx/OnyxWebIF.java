/*
 * Bridges a web page to the app: methods marked with JavascriptInterface are called from page
 * script, cookie methods reach only cookies whose URL host equals the current page's host, and
 * call routes a kind string with JSON meta to a toast, a dialog or a Listener method. create
 * supplies the context and listener that call relies on, and setPageUrl must run before cookie
 * methods, since without a page URL every cookie request is refused. Results go back to the page
 * as script text, such as a callback name with its arguments, handed to Listener.onExecuteJScript.
 */
package com.lge.onyx;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.format.DateFormat;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.widget.DatePicker;
import android.widget.Toast;

import com.lge.lib.log.Logger;
import com.lge.lib.util.KVP;
import com.lge.lib.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class OnyxWebIF {

	//private data
	private Context context = null;
	/**
	 * Gets every forwarded request and every script sent back to the page; set by create.
	 */
	private Listener listener = null;
	//the page shown, the one host whose cookies the page may reach
	private volatile String pageUrl = null;

	//guards against the date picker reporting a date twice
	boolean fired = false;

	//create + destroy methods
	public void create(Context context, Listener listener) {

		this.context = context;
		this.listener = listener;

	}

	public void destroy() {

	}

	//the web view tells each page that starts
	public void setPageUrl(String url) {

		// Bridge methods run on a web view thread, so the volatile field lets them see the latest
		// value; while it is null every cookie request is refused.
		this.pageUrl = url;

	}

	//getter method
	public String getName() {

		return "onyx";

	}

	//getter method for js to call the SW or Web app version programatically.
	@JavascriptInterface
	public int getVersionCode() {

		return 105000;
	}

	@JavascriptInterface
	public String getVersionName() {

		return  "1.5.0";
	}

	//manage cookie method
	@JavascriptInterface
	public boolean setCookie(String url, String cookie) {

		boolean succeeded = false;

		// Refuses a null argument or a URL on another host, e.g. a page on host A may set cookies
		// for any path on A but not on host B; the cookie text itself is never logged.
		if (url == null || cookie == null || !isPageHost(url)) {

			Logger.E("Failed to set cookie (url=%s, cookie=%s)", url, cookie == null ? null : "<hidden>");

		}
		else {

			CookieManager cookieManager = CookieManager.getInstance();

			cookieManager.setCookie(url, cookie);

			// CookieSyncManager is deprecated on newer platforms, which the class-level
			// SuppressWarnings covers; its getInstance throws IllegalStateException unless
			// createInstance ran first.
			CookieSyncManager.getInstance().sync();

			Logger.D("Cookie set (url=%s)", url);

			succeeded = true;
		}

		return succeeded;

	}

	@JavascriptInterface
	public boolean hasCookie(String url, String name) {

		// Names match exactly, case included; queryCookies supplies the page-host check.
		Map<String, String> map = queryCookies(url);

		boolean result = map.containsKey(name);

		Logger.D("hasCookie="+result);

		return result;

	}

	@JavascriptInterface
	public String getCookie(String url, String name) {

		Map<String, String> map = queryCookies(url);

		String value = map.get(name);

		Logger.D("getCookie (url=%s, name=%s)", url, name);

		return value;

	}

	@JavascriptInterface
	public String getCookies(String url) {

		// Rebuilds a header-like string, e.g. a=1 and b=2 give "a=1;b=2;" with a trailing
		// semicolon; order follows the HashMap and is unspecified, and a null value is written as
		// empty.
		StringBuffer sb = new StringBuffer();

		Map<String, String> map = queryCookies(url);

		for (String name : map.keySet()) {

			sb.append(name);
			sb.append("=");
			sb.append((map.get(name) != null ? map.get(name) : ""));
			sb.append(";");

		}

		Logger.D("getCookies (url=%s): %d cookies", url, map.size());

		return sb.toString();

	}

	@JavascriptInterface
	public boolean removeCookie(String url, String name) {

		boolean succeeded = false;

		// hasCookie applies the page-host check, so removal for another host is refused here.
		if (!hasCookie(url, name)) {

			Logger.W("No cookie to remove (url=%s, name=%s)", url, name);

		}
		else {

			// Writing the name with an empty value and an expiry at the start of the epoch makes
			// the cookie expired; removeExpiredCookie then deletes it and sync stores the change.
			CookieManager.getInstance().setCookie(url, name + "=" + ";expires=Thu, 01-Jan-1970 00:00:01 GMT");
			CookieManager.getInstance().removeExpiredCookie();
			CookieSyncManager.getInstance().sync();

			Logger.D("Cookie removed (url=%s, name=%s)", url, name);

			succeeded =  true;

		}

		return succeeded;

	}

	@JavascriptInterface
	public int removeCookies(String url) {

		int removedCount = 0;

		Map<String, String> map = queryCookies(url);

		if (map.size() <= 0) {

			Logger.W("No cookies to remove (url=%s)", url);

		}
		else {

			// Each name is expired in turn before one purge and sync; the count returned is the
			// number of names found, not a number confirmed by the cookie manager.
			for (String name : map.keySet()) {

				CookieManager.getInstance().setCookie(url, name + "=" + ";expires=Thu, 01-Jan-1970 00:00:01 GMT");

			}

			CookieManager.getInstance().removeExpiredCookie();
			CookieSyncManager.getInstance().sync();

			Logger.D("%d cookies removed (url=%s)", map.size(), url);

			removedCount = map.size();

		}

		return removedCount;

	}

	/**
	 * Lacks the JavascriptInterface mark, so it is not offered to page script on platforms that
	 * require it. It syncs first so recent changes are read, then splits the cookie text on ";"
	 * and each part on "=", with a later duplicate name replacing an earlier one and unparsable
	 * parts logged and skipped.
	 */
	public Map<String, String> queryCookies(String url) {

		CookieSyncManager.getInstance().sync();

		Map<String, String> map = new HashMap<String, String>();

		// The null check comes first because isPageHost parses the URL; cookie text is read only
		// for the page's own host.
		String text = (url != null && isPageHost(url) ? CookieManager.getInstance().getCookie(url) : null);

		for (String each : StringUtil.split(text, ";")) {

			KVP<String, String> kvp = KVP.parseString(each, "=");

			if (kvp != null) {

				map.put(kvp.getKey(), kvp.getValue());

			}
			else {

				Logger.E("Invalid cookie: " + each);

			}

		}

		return map;

	}

	private boolean isPageHost(String url) {

		// Compares hosts only, ignoring case, scheme, port and path, e.g. an http URL on
		// Example.com with port 8080 matches an https page on example.com; a URL without a host,
		// such as about:blank, never matches.
		String host = Uri.parse(url).getHost();

		return host != null && pageUrl != null && host.equalsIgnoreCase(Uri.parse(pageUrl).getHost());

	}

	//js calling method
	@JavascriptInterface
	public void call(String kind, String meta) {

		// Entry point for page script: a null kind, meta text that is not a JSON object and any
		// handler failure are logged and dropped, so the page gets no error back.
		try {

			if (kind == null) {
				throw new Exception("Invalid kind");
			}

			call( kind, new OnyxMeta(meta) );

		}
		catch (Exception exception) {

			Logger.E(exception);

		}

	}

	private boolean call(String kind, OnyxMeta meta) throws Exception {

		// Kind must match exactly, case included; an unknown kind gives false, which the public
		// call ignores.
		return(( kind.equals("toast.show")        ? showToast(meta)
				: kind.equals("alert.show")       ? showAlert(meta)
				: kind.equals("navigation.show")  ? showNavigation(meta)
				: kind.equals("window.setback")   ? setBackPressed(meta)
				: kind.equals("window.close")     ? closeWindow(meta)
				: kind.equals("native.exec")      ? execNative(meta)
				: kind.equals("progress.show")    ? showProgress(meta)
				: kind.equals("datepicker.show")  ? showDatePicker(meta)
				: kind.equals("listview.show")    ? showListView(meta)
				: kind.equals("optionmenu.show")  ? showOptionMenu(meta)
				: false ) );

	}

	private boolean showToast(OnyxMeta meta) throws Exception {

		if(meta == null) {
			throw new Exception("Invalid meta");
		}

		// Any duration other than Toast.LENGTH_SHORT (0) shows LENGTH_LONG, e.g. 1 or 3500 both
		// give the long toast; a missing duration gives the short one.
		int duration = meta.getInt("duration", Toast.LENGTH_SHORT);
		String message = meta.getString("message");

		Logger.D("duration="+duration);
		Logger.D("message="+message);

		Toast.makeText(context, message, duration != Toast.LENGTH_SHORT ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();

		return true;

	}

	private boolean showAlert(OnyxMeta meta) throws Exception {

		if (meta == null) {
			throw new Exception("Invalid meta");
		}

		// data
		String title = meta.getString("title");
		String message = meta.getString("message");

		String[] listItems = meta.getStringArray("listItems");
		String listItemsCallback = meta.getString("listItemsCallback");

		String positiveButtonCaption = meta.getString("positiveButtonCaption");
		String positiveButtonCallback = meta.getString("positiveButtonCallback");

		String negativeButtonCaption = meta.getString("negativeButtonCaption");
		String negativeButtonCallback = meta.getString("negativeButtonCallback");

		String neutralButtonCaption = meta.getString("neutralButtonCaption");
		String neutralButtonCallback = meta.getString("neutralButtonCallback");

		boolean cancelable = meta.getBoolean("cancelable", false);
		String cancelCallback = meta.getString("cancelCallback");

		//create builder
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		//set property
		builder.setTitle(title == null ? context.getString(R.string.lgaccount_note) : title);
		builder.setMessage(message);

		// With the default false, back and outside touches do not close the dialog, so
		// cancelCallback is not reached that way.
		builder.setCancelable(cancelable);

		//set listener
		builder.setItems(listItems, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (listItemsCallback != null) {

					// The chosen item's 0-based index is passed to the page, e.g.
					// listItemsCallback "onPick" and the second item run "onPick(1)".
					listener.onExecuteJScript(listItemsCallback + "(" + which + ")", false);

				}

			}

		});

		// A button with a null caption is not shown; each button callback runs with no arguments,
		// e.g. "onOk()".
		builder.setPositiveButton(positiveButtonCaption, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (positiveButtonCallback != null) {

					listener.onExecuteJScript(positiveButtonCallback + "()", false);

				}

			}

		});

		builder.setNegativeButton(negativeButtonCaption, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (negativeButtonCallback != null) {

					listener.onExecuteJScript(negativeButtonCallback + "()", false);

				}
			}

		});

		builder.setNeutralButton(neutralButtonCaption, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (neutralButtonCallback != null) {

					listener.onExecuteJScript(neutralButtonCallback + "()", false);

				}

			}

		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				if (cancelCallback != null) {

					listener.onExecuteJScript(cancelCallback + "()", false);

				}

			}

		});

		//show dialog
		builder.show();

		return true;

	}

	private boolean showNavigation(OnyxMeta meta) throws Exception {

		if (meta == null) {
			throw new Exception("Invalid meta");
		}

		// data
		Button backButton = new Button();
		// Each enable flag defaults to true when absent, replacing Button's own false; captions
		// and callbacks stay null when absent.
		backButton.caption = meta.getString("backButtonCaption");
		backButton.callback = meta.getString("backButtonCallback");
		backButton.enable = meta.getBoolean("enableBackButton", true);

		Button nextButton = new Button();
		nextButton.caption = meta.getString("nextButtonCaption");
		nextButton.callback = meta.getString("nextButtonCallback");
		nextButton.enable = meta.getBoolean("enableNextButton", true);

		Button neutralButton = new Button();
		neutralButton.caption = meta.getString("neutralButtonCaption");
		neutralButton.callback = meta.getString("neutralButtonCallback");
		neutralButton.enable = meta.getBoolean("enableNeutralButton", true);

		//call method by listener
		listener.onShowNavigation(backButton, nextButton, neutralButton);

		return true;

	}

	/**
	 * Passes the backCallback value to the listener, null when meta has none.
	 */
	private boolean setBackPressed(OnyxMeta meta) throws Exception {

		if (meta == null) {
			throw new Exception("Invalid meta");
		}

		// data
		String backCallback = meta.getString("backCallback");

		//call method by listener
		listener.onSetBackPressed(backCallback);

		return true;

	}

	private boolean closeWindow(OnyxMeta meta) throws Exception {

		if (meta == null) {
			throw new Exception("Invalid meta");
		}

		// data
		int steps = meta.getInt("steps", 0);

		// steps defaults to 0 when absent; the listener decides what it means.
		Logger.D("steps="+steps);

		//call method by listener
		listener.onCloseWindow(steps);

		return true;

	}

	private boolean execNative(OnyxMeta meta) throws Exception {

		if( meta == null ) {
			throw new Exception("Invalid meta");
		}

		//TODO JavaScript -> Java type matching
		//private data
		String functionName = meta.getString("functionName");
		String functionCallback = meta.getString("functionCallback");
		// Read through OnyxMeta.getJSONArray, so a missing key means no arguments and an empty
		// list is passed.
		JSONArray functionArguments = meta.getJSONArray("functionArguments");

		List<Object> objList = new ArrayList<Object>();

		if (functionArguments != null) {
			for (int i = 0; i < functionArguments.length(); i++) {
				// Each argument must be an object with type and value; a non-object element or a
				// missing key throws, and the public call drops the whole request.
				JSONObject jObj = functionArguments.getJSONObject(i);
				String type = jObj.getString("type");

				if( "string".equals(type) ) {
					objList.add(jObj.getString("value"));

				} else if( "number".equals(type) ) {
					// getInt truncates a fraction, e.g. value 2.7 passes 2.
					objList.add(jObj.getInt("value"));

				}  else if( "boolean".equals(type) ) {
					objList.add(jObj.getBoolean("value"));

				} else {

					//default : generic case (maybe String in most)
					objList.add(jObj.get("value"));
				}

			}

		}

		//call method by listener
		this.listener.onExecuteNativeFunc(functionName, functionCallback, objList);

		return true;

	}

	private boolean showProgress(OnyxMeta meta) throws Exception {

		if( meta == null ) {
			throw new Exception("Invalid meta");
		}

		//private data
		boolean visible = meta.getBoolean("visible", false);
		String message = meta.getString("message");
		String callback = meta.getString("progressCallback");

		//call method by listener
		this.listener.onShowProgress(visible, message, callback);

		return true;

	}

	private boolean showDatePicker(OnyxMeta meta) throws Exception {

		if (meta == null) {
			throw new Exception("Invalid meta");
		}

		// data
		final String title = meta.getString("title");
		// Year, month and day come as text, with month 1-based, e.g. "3" for March; the dialog
		// below takes it 0-based.
		int year = StringUtil.toInteger(meta.getString("year"));
		int month = StringUtil.toInteger(meta.getString("month"));
		int day = StringUtil.toInteger(meta.getString("day"));
		final String dateSetCallback = meta.getString("dateSetCallback");

		//the date picker may report the date twice; only the first one counts
		fired=false;
		// fired is a field shared by every dialog this object opens, so it is reset before each
		// new one; the callbacks below read and set it.
		DatePickerDialog.OnDateSetListener dpl = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {

				if(fired){
					Logger.I("DataPicker Double fire occured. Silently-ish returning");
					return;
				}

				fired = true;

				// The deprecated Date constructor takes years since 1900 and a 0-based month, so
				// year - 1900 and the picker's month fit it. The device short date text then loses
				// a trailing dot, dots become slashes and spaces go, e.g. text shaped like yyyy.
				// M. d. comes out as yyyy/M/d.
				String translatedDate = DateFormat.getDateFormat(context).format(new Date(year - 1900, month, day)).toString().replaceAll("\\.$", "").replace(".", "/").replace(" ", "");

				if (dateSetCallback != null) 
				{
				//month is passed 1-based
					listener.onExecuteJScript(dateSetCallback + StringUtil.format("('%s', %d, %d, %d)", translatedDate, year, month+1, day), false);
					Logger.D("Date="+StringUtil.format("('%s', %d, %d, %d)",translatedDate, year, month+1, day));
				}

			}

		};

		//create DatePickerDlg
		DatePickerDialog dpd = new DatePickerDialog(context, dpl, (year >= 1900 ? year : Calendar.getInstance().get(Calendar.YEAR)), (month >= 1 && month <= 12 ? month - 1 : Calendar.getInstance().get(Calendar.MONTH)), (day >= 1 && day <= 31 ? day : Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));

		// Today is the latest selectable date. Out-of-range inputs fall back one by one to today's
		// values, e.g. year 1850 with month "5" opens on the current year in May.
		dpd.getDatePicker().setMaxDate((new Date().getTime()));
		dpd.setCancelable(true);
		dpd.setCanceledOnTouchOutside(true);

		dpd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

				// Cancelling sets fired, so a date reported after it is ignored.
				fired=true;

			}

		});

		//cancel button
		dpd.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.sp_cha_buttonCancel_NORMAL), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// The cancel button also sets fired, so the dialog closes with no date sent to the
				// page.
				fired=true;
			}
		});

		//set title
		if (title != null) {

			dpd.setTitle(title);

		}

		//show dialog
		dpd.show();

		return true;

	}

	private boolean showListView(OnyxMeta meta) throws Exception {

		if( meta == null ) {
			throw new Exception("Invalid meta");
		}

		//private data
		String[] items = meta.getStringArray("items");
		// items is null when absent; showing the list and running the callback are left to the
		// listener.
		String itemSelectCallback = meta.getString("itemSelectCallback");

		//call method by listener
		this.listener.onShowListView(items, itemSelectCallback);

		return true;

	}

	private boolean showOptionMenu(OnyxMeta meta) throws Exception {

		if( meta == null ) {
			throw new Exception("Invalid meta");
		}

		//private data
		String[] options = meta.getStringArray("options");
		// options is null when absent; the listener handles them and optionSelectCallback.
		String optionSelectCallback = meta.getString("optionSelectCallback");

		//call method by listener
		this.listener.onShowOptionMenu(options, optionSelectCallback);

		return true;

	}

	//listener
	public interface Listener {

		/**
		 * script is complete JavaScript text, e.g. "onPick(1)"; every call in this class passes
		 * makeDump false.
		 */
		void onExecuteJScript(String script, boolean makeDump);

		void onShowNavigation(Button backButton, Button nextButton, Button neutralButton);

		void onSetBackPressed(String backCallback);

		void onCloseWindow(int steps);

		/**
		 * objects hold a String, Integer, Boolean or raw JSON value per argument, in the page's
		 * order.
		 */
		void onExecuteNativeFunc(String functionName, String callback, List<Object> objects);

		void onShowProgress(boolean visible, String message, String callback);

		void onShowListView(String[] items, String itemSelectCallback);

		void onShowOptionMenu(String[] options, String optionSelectCallback);

	}

	//button data
	public static class Button {

		/**
		 * Filled by showNavigation, which sets all three fields, so the false default of enable is
		 * not what listeners see.
		 */
		public String caption		= null;
		public String callback		= null;
		public boolean enable		= false;

	}

}
