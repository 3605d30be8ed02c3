package com.lge.swp.mashup.container.incubating;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lge.swp.mashup.connectivity.IConnectionManager;
import com.lge.swp.mashup.connectivity.IResourceLoader;
import com.lge.swp.mashup.container.R;
import com.lge.util.IOUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class W2WebViewClient extends WebViewClient {
	private static final String TAG = "W2WebViewClient";
	private static final String MIME_TYPE_HTML = "text/html";
	private static final String ENCODING = "UTF-8";
	private static final String PREFIX_FILE = "file:///";
	private static final String EXTENSION_HTML = "html";
	private static final String EXTENSION_HTM = "htm";
	private final IConnectionManager mConnectionManager;
	private final View mProgressBar;
	private final String mAppKey;
	/**
	 * Each tag name is matched letter by letter in either case, so "<HTML", "<Html" and "<html"
	 * all match; the match ends right after the tag name.
	 */
	private static final Pattern PATTERN_HTML = Pattern.compile("<[H|h][T|t][M|m][L|l]");
	/**
	 * Matches the opening head tag up to its first '>', so text inserted at the match end lands
	 * just inside the head element.
	 */
	private static final Pattern PATTERN_HEAD = Pattern.compile("<[H|h][E|e][A|a][D|d].*?>");
	private static final Pattern PATTERN_BODY = Pattern.compile("<[B|b][O|o][D|d][Y|y]");
	private static final String HTML_STYLE = "";
	private static final String BODY_STYLE = "";
	
	/**
	 * Extension-to-MIME overrides checked before the platform MimeTypeMap; keys must be lower case
	 * because getMimeType lowercases before the lookup.
	 */
	private static final HashMap<String, String> sCustomMimeMap = new HashMap<String, String>();
	
	static {
		sCustomMimeMap.put("js", "application/javascript");
		sCustomMimeMap.put("woff", "application/x-font-woff");
		sCustomMimeMap.put("ttf", "application/x-font-ttf");
		sCustomMimeMap.put("less", "text/css");
	}
	public W2WebViewClient(IConnectionManager connectionManager, String appKey) {
		this(connectionManager, appKey, null);
	}
	
	public W2WebViewClient(IConnectionManager connectionManager, String appKey, View progressBar) {
		mConnectionManager = connectionManager;
		mProgressBar = progressBar;
		mAppKey = appKey;
	}
	
	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
		Log.d(TAG, "shouldInterceptRequest:" + url);
		
		if(!url.startsWith(PREFIX_FILE)) {
			return super.shouldInterceptRequest(view, url);
		}
		
		Log.d(TAG, "Intercept:" + url);
		
		WebResourceResponse response = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if(EXTENSION_HTML.equalsIgnoreCase(extension) || EXTENSION_HTM.equalsIgnoreCase(extension)) {
			// HTML is handled apart from other files because its text must be rewritten before it
			// is returned.
			response = loadHTML(url, view.getResources());
		} else {
			String mimeType = getMimeType(extension);
			response = loadResource(url, mimeType);
		}
		return response;
	}
	
	/**
	 * Returns null when the loader gives no stream or throws, which leaves the request to the
	 * WebView's own loading.
	 */
	private WebResourceResponse loadHTML(String url, Resources res) {
		String filePath = extractFilePath(url);
		IResourceLoader loader = mConnectionManager.getResourceLoader(mAppKey);
		try {
			Log.i(TAG, "Loading " + filePath + " from remote");
			InputStream is = loader.getResource(filePath);
			if(is != null) {
				// The whole page is read into a string while the loader is still held, so
				// releasing it in finally does not cut the stream off.
				String html = IOUtil.loadString(is, ENCODING);
				is = modifyHTML(html, res);
				return new WebResourceResponse(MIME_TYPE_HTML, ENCODING, is);
			} else {
				Log.w(TAG, "fail to get InputStream for " + url);
			}
		} catch(Exception ex) {
			Log.w(TAG, "fail to get InputStream for " + url, ex);
		} finally {
			loader.release();
		}
		return null;
	}
	
	/**
	 * The three slices rely on the html, head and body matches appearing in that order in the
	 * page; if any of them is missing, the page bytes are returned unchanged.
	 */
	private InputStream modifyHTML(String html, Resources res) throws IOException {
		InputStream is;
		
		final int pHtml = findInsertPoint(PATTERN_HTML, html);
		final int pHead = findInsertPoint(PATTERN_HEAD, html);
		final int pBody = findInsertPoint(PATTERN_BODY, html);
		if((pHtml != -1 && pHead != -1 && pBody != -1)) {
			// The bundled raw script is read on every HTML load and wrapped in a script element
			// placed just after the head opening tag.
			byte[] scripts = IOUtil.loadBytes(res.openRawResource(R.raw.luna_service_proxy_min));
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			bytes.write(html.substring(0, pHtml).getBytes(ENCODING));
			bytes.write(HTML_STYLE.getBytes(ENCODING));
			bytes.write(html.substring(pHtml, pHead).getBytes(ENCODING));
			
			bytes.write("<script>".getBytes(ENCODING));
			bytes.write(scripts);
			bytes.write("</script>".getBytes(ENCODING));
			
			bytes.write(html.substring(pHead, pBody).getBytes(ENCODING));
			bytes.write(BODY_STYLE.getBytes(ENCODING));
			bytes.write(html.substring(pBody).getBytes(ENCODING));
			
			is = new ByteArrayInputStream(bytes.toByteArray());
		} else {
			is = new ByteArrayInputStream(html.getBytes(ENCODING));
		}
		return is;
	}
	
	private int findInsertPoint(Pattern pattern, String html) {
		Matcher m = pattern.matcher(html);
		if(m.find()) {
			// The end offset, not the start, is returned so that inserted text follows the matched
			// tag name.
			return m.end();
		}
		return -1;
	}
	
	private WebResourceResponse loadResource(String url, String mimeType) {
		String filePath = extractFilePath(url);
		IResourceLoader loader = mConnectionManager.getResourceLoader(mAppKey);
		try {
			Log.i(TAG, "Loading " + filePath + " from remote");
			InputStream is = loader.getResource(filePath);
			if(is != null) {
				return new WebResourceResponse(mimeType, ENCODING, is);
			} else {
				Log.w(TAG, "fail to get InputStream for " + url);
			}
		} catch(Exception ex) {
			Log.w(TAG, "fail to get InputStream for " + url, ex);
		} finally {
			loader.release();
		}
		return null;
	}
	
	private String extractFilePath(String url) {
		int divider = url.indexOf('#');
		if(divider != -1) {
			return url.substring(0, divider);
		}
		return url;
	}
	
	/**
	 * A null extension gives "application/octet-stream"; otherwise "JS" becomes
	 * "application/javascript" through the custom table, and an extension unknown to both the
	 * table and the platform map gives null.
	 */
	public String getMimeType(String extension) {
		String mimeType = "application/octet-stream";
		if(extension != null) {
			mimeType = sCustomMimeMap.get(extension.toLowerCase());
			if(mimeType == null) {
				mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			}
		}
		return mimeType;
	}
}
