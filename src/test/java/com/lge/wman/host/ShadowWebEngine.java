package com.lge.wman.host;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The host's web engine: a web view loads a page by asking its client for it on a thread of its
 * own, as the platform's engine does (assets and http pages it reads itself, handing an http
 * page's redirect to the client), and tells the client when the page has started and finished
 * (and the chrome client that its progress is full). It runs no scripts; the pages it loaded and
 * the scripts the app handed to it are told as events.
 */
@Implements(WebView.class)
public class ShadowWebEngine extends ShadowWebView {
	private static final String ASSETS = "file:///android_asset/";
	private static final List<String> sEvents = new ArrayList<>();
	private static final AtomicInteger sLoading = new AtomicInteger();

	@RealObject
	private WebView mView;

	/** A page, with the headers given (ShadowWebView's loadUrl(String) comes here too). */
	@Implementation
	@Override
	protected void loadUrl(final String url, final Map<String, String> headers) {
		super.loadUrl(url, headers);
		final WebViewClient client = getWebViewClient();
		if (client == null || "about:blank".equals(url)) {
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(() -> client.onPageStarted(mView, url, null));
		sLoading.incrementAndGet();
		new Thread(() -> {
			String[] location = new String[1];
			String page = read(client, url, headers, location);
			main.post(() -> {
				event("web page " + url + ": " + page);
				if (location[0] != null) {
					client.shouldOverrideUrlLoading(mView, location[0]);
				}
				if (getWebChromeClient() != null) {
					getWebChromeClient().onProgressChanged(mView, 100);
				}
				client.onPageFinished(mView, url);
			});
			sLoading.decrementAndGet();
		}, "WebEngine").start();
	}

	/** The page's text; an http page is fetched with the headers, and its redirect, not followed, goes to location[0]. */
	private String read(WebViewClient client, String url, Map<String, String> headers, String[] location) {
		try {
			WebResourceResponse response = client.shouldInterceptRequest(mView, url);
			InputStream in = response != null ? response.getData() : url.startsWith(ASSETS)
					? RuntimeEnvironment.getApplication().getAssets().open(url.substring(ASSETS.length()))
					: url.startsWith("http") ? fetch(url, headers, location) : null;
			if (in == null) {
				return "(none)";
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			in.close();
			return bytes.toString(StandardCharsets.UTF_8).replaceAll("(?s)<script.*?</script>|<[^>]*>", " ").replaceAll("\\s+", " ").trim();
		} catch (IOException e) {
			return "(failed: " + e.getMessage() + ")";
		}
	}

	private static InputStream fetch(String url, Map<String, String> headers, String[] location) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setInstanceFollowRedirects(false);
		if (headers != null) {
			headers.forEach(connection::setRequestProperty);
		}
		location[0] = connection.getHeaderField("Location");
		return connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
	}

	@Implementation
	@Override
	protected void evaluateJavascript(String script, ValueCallback<String> callback) {
		super.evaluateJavascript(script, callback);
		String text = script.replaceAll("\\s+", " ").trim();
		event("web script: " + (text.length() > 300 ? text.substring(0, 100) + " ... " + text.substring(text.length() - 200) : text));
	}

	private static void event(String line) {
		synchronized (sEvents) {
			sEvents.add(line);
		}
	}

	/** The pages loaded and the scripts handed to web views since the last call. */
	public static List<String> takeEvents() {
		synchronized (sEvents) {
			List<String> events = new ArrayList<>(sEvents);
			sEvents.clear();
			return events;
		}
	}

	/** Whether a page is still being fetched. */
	public static boolean isLoading() {
		return sLoading.get() > 0;
	}

	@Resetter
	public static void reset() {
		takeEvents();
		sLoading.set(0);
	}
}
