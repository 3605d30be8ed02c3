/*
 * Wraps a caller-supplied Android WebView: it configures the view's settings, installs a chrome
 * client and a view client, and forwards page events to a single Listener. create must run first,
 * because it sets the listener, the activity and the success flag that every callback
 * dereferences, and it resets cookie state. The success flag turns true when a page starts or a
 * redirect goes to the listener. It turns false on load errors, on SSL errors and in stopLoading,
 * and it is reported to the listener when progress reaches 100. Navigation, JavaScript injection
 * and cookie sync pass straight through to the wrapped view and the global cookie managers.
 */
package com.lge.onyx.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lge.lib.log.Logger;
import com.lge.lib.util.StringUtil;
import com.lge.onyx.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class OnyxWebView {

	/**
	 * @brief Event handling interface
	 */
	public interface Listener {
		public void onTitleReceived(String title);
		public void onPageStarted(String url);
		/**
		 * The view client returns the negation of this, so returning true lets the view load the
		 * URL and false makes it skip the URL.
		 */
		public boolean onPageRedirected(String url);
		/**
		 * successful carries the shared flag at progress 100, so a load that hit onReceivedError
		 * or an SSL error reports false.
		 */
		public void onPageFinished(String url, boolean successful);
		/**
		 * Returning null lets the view fetch the resource normally; the WebViewClient contract
		 * calls this off the UI thread.
		 */
		public WebResourceResponse onResourceRequested(String url);
		public void onErrorReceived(String desc, String url);
	}
	
	/**
	 * loadUrl loads this in place of an empty URL, and the touch listener set in onPageStarted
	 * swallows touches while it is the started URL.
	 */
	private static final String URL_ERROR = ":LG Account";
	/**
	 * When a page start reports this URL, the view stops loading and steps back one history entry.
	 */
	private static final String URL_INVALID = "data:text/html,chromewebdata";
	
	private WebView webview = null;
	/**
	 * Null until create; written by the client callbacks and stopLoading, read by
	 * onProgressChanged and successful().
	 */
	private AtomicBoolean successful = null;
	private Listener listener = null;
	private Activity activity = null;
	
	private boolean logging = false;
	/**
	 * Advanced only inside the logging branches, so it counts logged start and finish events, and
	 * it is never reset.
	 */
	private int startStop = 0;
	
	private WebChromeClient chromeClient = new WebChromeClient() {
		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
			// Each popup gets a fresh WebView that shares this chrome client; handing it back
			// through the transport message and sending it completes window creation, and
			// returning true confirms it.
			WebView childView = new WebView(view.getContext());
			childView.getSettings().setJavaScriptEnabled(true);
			childView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			childView.setWebChromeClient(this);
			
			WebView.WebViewTransport transport = (WebView.WebViewTransport)resultMsg.obj;
			transport.setWebView(childView);
			resultMsg.sendToTarget();
			
			return true;
		}
		
		@Override
		public void onCloseWindow(WebView view) {
			super.onCloseWindow(view);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			listener.onTitleReceived(title);
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (logging) {
				Logger.I("### PROGRESS: %d ###", newProgress);
			}
			// The finish report comes from progress, not from the view client's onPageFinished,
			// which only syncs cookies.
			if (newProgress==100) {
				listener.onPageFinished(getUrl(), successful.get());
			}
		}
		
		/**
		 * @brief We need to override this method to support javascript alert.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			
			// Handle ok button click
			DialogInterface.OnClickListener onClickOkListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			};

			// Handle cancel select by back key
			DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			};	
			
			// Create alert message
			if (!activity.isFinishing()) {		
				AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
				builder.setTitle(R.string.lgaccount_note);
				builder.setMessage(message);
				builder.setPositiveButton(R.string.sp_cha_buttonOK_NORMAL, onClickOkListener);
				builder.setOnCancelListener(onCancelListener);
										
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				Logger.W("Trying to alert while activity is finishing!! -> ignore");
				result.cancel();
			}
			
			// Returning true tells the view this client shows the dialog and completes the
			// JsResult itself.
			return true;
		}
		
		/**
		 * @brief We need to override this method to support javascript confirm.
		 */
		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) { 
			
			// Handle ok button click
			DialogInterface.OnClickListener onClickOkListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			};

			// Handle cancel button click
			DialogInterface.OnClickListener onClickCancelListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			};		
			
			// Handle cancel select by back key
			DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					result.cancel();
				}
			};			

			// Create confirm message
			if (!activity.isFinishing()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
				builder.setTitle(R.string.lgaccount_note);
				builder.setMessage(message);
				builder.setPositiveButton(R.string.sp_cha_buttonOK_NORMAL, onClickOkListener);
				builder.setNegativeButton(R.string.sp_cha_buttonCancel_NORMAL, onClickCancelListener);
				builder.setOnCancelListener(onCancelListener);

				AlertDialog alert = builder.create();
				alert.show();
			} else {
				Logger.W("Trying to alert while activity is finishing!! -> ignore");
				result.cancel();
			}
			
			return true;
		}
		
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			Logger.console("EMP", consoleMessage);
			// Returning true marks the message handled, so the view does not log it a second time.
			return true;
		}
	};
	
	private WebViewClient viewClient = new WebViewClient() {
		@Override
		public void onPageStarted(WebView view, final String url, Bitmap favicon) {
			if (logging) {
				Logger.I("### START (startStop=%d, url=%s) ###", ++startStop, url);
			}
			
			// Disable touch on the error page
			View.OnTouchListener touchListener = new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (URL_ERROR.equals(url)) {
						Logger.W("Touch is not allowed (url=%s)", url);
					}
					return URL_ERROR.equals(url);
				}
			};
			
			if (URL_INVALID.equals(url)) {
				Logger.W("Invalid URL (%s)", url);
				Logger.W("Stop loading and go back");
				webview.stopLoading();
				webview.goBack();
			}
			
			// Reset at each page start, so an error in one load does not stick to the next.
			successful.set(true);
			webview.setOnTouchListener(touchListener);
			webview.setBackgroundColor(Color.LTGRAY);
			listener.onPageStarted(url);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			if (logging) {
				Logger.I("### FINISH (startStop=%d, url=%s) ###", ++startStop, url);
			}
			// Flushes cookies to storage after each finished page.
			CookieSyncManager.getInstance().sync();
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			boolean result = false;
			
			if (logging) {
				Logger.I("### REDIRECT (url=%s) ###", url);
			}
			
			// These three schemes go to other apps and return true, so the view never loads them;
			// for example, a tel: link opens the dialer through ACTION_DIAL.
			if (url != null && url.startsWith("market://")) {
				startExternal(view.getContext(), new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	            result = true;
			}
			
			else if (url != null && url.startsWith("tel:")) {
				startExternal(view.getContext(), new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
				result = true;
			}
			
			else if (url != null && url.startsWith("sms:")) {
				startExternal(view.getContext(), new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
				result = true;
			}
			
			else {
				successful.set(true);
				// Any other URL, null included, goes to the listener; if the listener returns
				// true, result is false and the view loads the URL itself.
				result = !listener.onPageRedirected(url);
			}
			
			return result;
		}
		
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return listener.onResourceRequested(url);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			Logger.E("HTTP error: [%s (%d)] on [%s]", description, errorCode, failingUrl);
			successful.set(false);
			webview.setBackgroundColor(Color.WHITE);
			listener.onErrorReceived(description, failingUrl);
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			Logger.E("SSL error: "+error);
			// Cancelling aborts the load instead of proceeding; the white background marks the
			// error state against the light gray set at page start.
			handler.cancel();
			successful.set(false);
			webview.setBackgroundColor(Color.WHITE);
			listener.onErrorReceived("SSL error", error.getUrl());
		}
	};
	
	@SuppressLint("NewApi")
	public void create(Context context, WebView baseWebView, Activity activity, Listener listener) {
		this.webview = setWebView(baseWebView);
		// Starts false, so successful() reports false before any page has started.
		this.successful = new AtomicBoolean(false);
		this.listener = listener;
		this.activity = activity;
		
		// createInstance must precede every later getInstance call. Removing session cookies means
		// each create starts without cookies that carry no expiry.
		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().sync();
		final CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeExpiredCookie();
		cookieManager.removeSessionCookie();
		
		// setAcceptThirdPartyCookies exists only from API 21.
		if (Build.VERSION.SDK_INT >= 21) {
			cookieManager.setAcceptThirdPartyCookies(this.webview, true);
		}
	}
	
	public void destroy() {
		
	}
	
	/**
	 * Used for the market, tel and sms schemes; a missing handler is only logged, and the URL
	 * still counts as handled.
	 */
	private void startExternal(Context context, Intent intent) {
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logger.W("No activity to handle %s", intent.getData());
		}
	}
	
	public void clearCache() {
		this.webview.clearHistory();
		this.webview.clearCache(true);
	}
	
	public void startCookieSync() {
		CookieSyncManager.getInstance().startSync();
	}
	
	public void stopCookieSync() {
		CookieSyncManager.getInstance().stopSync();
	}
	
	public void startLogging() {
		this.logging = true;
	}
	
	public void stopLogging() {
		this.logging = false;
	}
	
	/**
	 * The only getter here that returns null instead of failing when called before create.
	 */
	public String getUrl() {
		return this.webview != null ? this.webview.getUrl() : null;
	}
	
	public String getTitle() {
		// Both the title and the URL pass through StringUtil.after with "://"; if the title result
		// is null or equals the URL result ignoring case, null is returned, otherwise the raw
		// title.
		String title = StringUtil.after(this.webview.getTitle(), "://");
		String url = StringUtil.after(this.webview.getUrl(), "://");
		
		return (title != null && !title.equalsIgnoreCase(url)) ? this.webview.getTitle() : null;
	}
	
	public WebSettings getSettings() {
		return this.webview.getSettings();
	}
	
	public void loadUrl(String url) {
		loadUrl(url, null);
	}
	
	public void loadUrl(String url, Map<String, String> header) {
		// An empty URL becomes URL_ERROR and a null header becomes an empty map, and any current
		// load is stopped before the new one starts.
		url = StringUtil.empty(url)?URL_ERROR:url;
		header = header != null ? header : new HashMap<String, String>();
		
		this.webview.stopLoading();
		this.webview.loadUrl(url, header);
	}
	
	public void loadData(String data, String mimeType, String encoding) {
		this.webview.loadData(data, mimeType, encoding);
	}
	
	public void stopLoading() {
		// Clearing the flag first makes successful() and any later finish report treat the stopped
		// load as failed until the next page start.
		this.successful.set(false);
		this.webview.stopLoading();
	}
	
	public boolean successful() {
		return this.successful.get();
	}
	
	public boolean goBack() {
		boolean result = false;
		
		// Returns true only when a history step was actually taken.
		if (this.webview.canGoBack()) {
			this.webview.goBack();
			result = true;
		} else {
			result = false;
		}
		
		return result;
	}
	
	public void goBackOrFinish() {
		if (!goBack()) {
			// With no history left, the activity passed to create is finished.
			this.activity.finish();
		}
	}
	
	public void addJScriptInterface(Object obj, String interfaceName) {
		this.webview.addJavascriptInterface(obj, interfaceName);
	}
	
	public void executeJScript(String js, boolean load) {
		// Runs the script by navigating to a javascript: URL through loadUrl, so any current load
		// is stopped first.
		this.loadUrl("javascript:"+js);
	}
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private WebView setWebView(WebView webview) {
		// Applies the settings once; the clients are installed last so that they see the
		// configured view.
		webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setSupportMultipleWindows(false);
		// Keeps the default user agent and appends a fixed suffix.
		webview.getSettings().setUserAgentString(webview.getSettings().getUserAgentString()+" LGE/MC/LGACCOUNT/1.0 Mobile");
		webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		
		if (Build.VERSION.SDK_INT >= 21) {
			// Blocks plain HTTP subresources on HTTPS pages; this mode exists only from API 21.
			webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}
		
		// Light gray is the normal page background, and the error callbacks switch it to white.
		webview.setBackgroundColor(Color.LTGRAY);
		webview.setWebChromeClient(this.chromeClient);
		webview.setWebViewClient(this.viewClient);
		return webview;
	}
}
