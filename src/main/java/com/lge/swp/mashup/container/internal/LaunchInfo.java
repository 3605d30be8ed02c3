/*
 * Turns an app's JSON description, an optional extra launch point name, an entry point string and
 * a caller parameter string into a launch URL, a merged JSON parameter string, an escaped bundle
 * version and an optional container script built from a format template. All of the work happens
 * in the constructor, and the getters only return what it stored. Entry points ending in .html go
 * straight to toURL. Inline JSON objects, or keys that name JSON objects, go through init,
 * checking the matched additional launch point before appInfo. Any other entry point is resolved
 * one field at a time, falling back to appending ".html". JSON errors are logged, not rethrown.
 */
package com.lge.swp.mashup.container.internal;

import android.util.Log;

import com.lge.swp.mashup.container.AppInfo;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * There are no setters: the four fields are written only by the constructor and the init helpers
 * it calls.
 */
public class LaunchInfo {
    private static final String TAG = "LaunchInfo";

    /**
     * Each field stays null when its resolution path is skipped or throws. For example, an .html
     * entry point sets only mUrl and mParam.
     */
    private String mUrl = null;
    private String mParam = null;
    private String mEnyoBundleVersion = null;
    /**
     * Null when no template is given or the chosen entry lacks containerCSS or containerJS.
     */
    private String mContainerJS = null;

    public LaunchInfo(JSONObject appInfo, String extPoint, String entryPoint, String param,String containerJsFullTemplate) {
        // Splits at the first '#', except for an inline JSON object, and the anchor keeps the '#'.
        // For example, "main#top" gives entryPoint "main" and anchor "#top".
        int index = (entryPoint.startsWith("{") && entryPoint.endsWith("}")) ? -1 : entryPoint.indexOf('#');
        String anchor;
        if (index == -1) {
            anchor = "";
        } else {
            anchor = entryPoint.substring(index);
            entryPoint = entryPoint.substring(0, index);
        }
        // A null caller parameter becomes an empty JSON object string, so merging and formatting
        // always get parseable JSON.
        if (param == null) {
            param = "{}";
        }

        Log.d(TAG, "appInfo=" + appInfo.toString()  + ", entryPoint=" + entryPoint + ", anchor=" + anchor);
        // basePath is the prefix for relative html paths and is also stripped from entry points
        // that start with it.
        String basePath = AppInfo.getAppPath(appInfo);
        // Direct html targets skip every lookup: the caller parameter is kept as is, and no bundle
        // version or container script is set.
        if (entryPoint.endsWith(".html") || entryPoint.endsWith(".htm")) {
            mUrl = toURL(basePath, entryPoint, anchor);
            mParam = param;

        } else {
            // The app path prefix is removed so the rest can be matched as a key, and the
            // separator stays. For example, basePath "/a" and "/a/b" give "/b".
            if (entryPoint.startsWith(basePath)) {
                entryPoint = entryPoint.substring(basePath.length());
            }

            // Null when extPoint is null, "default" or unmatched, so later lookups use appInfo
            // alone.
            JSONObject additionalEntryPoints = findAdditionalLaunchPoint(appInfo, extPoint);
            String title = getAppTitle(appInfo, additionalEntryPoints);

            // An inline JSON entry is itself the entry description. If it fails to parse, the
            // error is logged and every field stays null.
            if (entryPoint.startsWith("{") && entryPoint.endsWith("}")) {
                try {
                    JSONObject ep = new JSONObject(entryPoint);
                    init(ep, basePath, anchor, param, title, containerJsFullTemplate);
                } catch (JSONException e) {
                    Log.e(TAG, "Invalid entryPoint " + entryPoint, e);
                }

            } else {
                // The additional launch point is checked before appInfo. init returns false for
                // values that are neither objects nor braced strings, such as a plain path, so
                // control falls through to the next source.
                if (additionalEntryPoints != null && additionalEntryPoints.has(entryPoint)) {
                    try {
                        Object ep = additionalEntryPoints.get(entryPoint);
                        if (init(ep, basePath, anchor, param, title, containerJsFullTemplate)) {
                            return;
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Invalid entryPoint " + entryPoint, e);
                    }
                }

                if (appInfo.has(entryPoint)) {
                    try {
                        Object ep = appInfo.get(entryPoint);
                        if (init(ep, basePath, anchor, param, title, containerJsFullTemplate)) {
                            return;
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "Invalid entryPoint " + entryPoint, e);
                    }
                }

                // The field-by-field fallback computes mUrl and mParam first because the container
                // script embeds both. If one step throws, the fields after it stay null.
                try {
                    mUrl = getLaunchURL(appInfo, additionalEntryPoints, entryPoint, basePath, anchor);
                    mParam = getLaunchParam(appInfo, additionalEntryPoints, entryPoint, param);
                    mEnyoBundleVersion = getEnyoBundleVersion(appInfo, additionalEntryPoints, entryPoint);
                    mContainerJS = getLaunchContainerScript(containerJsFullTemplate, appInfo, additionalEntryPoints, entryPoint, title, basePath, mParam, mUrl );
                } catch (JSONException e) {
                    Log.e(TAG, "Invalid appInfo " + appInfo.toString(), e);
                }
            }
        }
    }

    /**
     * Returns true only for a JSONObject or a string wrapped in braces. Any other value returns
     * false so the caller can try the next source, and parse errors propagate.
     */
    private boolean init(Object ep, String basePath, String anchor, String param, String title, String containerJsFullTemplate
    ) throws JSONException {
        boolean result;
        if (ep instanceof JSONObject) {
            init((JSONObject)ep, basePath, anchor, param, title, containerJsFullTemplate);
            result = true;
        } else if (ep instanceof String && ((String) ep).startsWith("{") && ((String) ep).endsWith("}")) {
            init(new JSONObject((String)ep), basePath, anchor, param, title, containerJsFullTemplate);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * "html" is required: getString throws before any field is set when it is missing. Declared
     * params are merged under the caller's values, and the script gets the merged params and the
     * final URL.
     */
    private void init(JSONObject ep, String basePath, String anchor, String param, String title, String containerJsFullTemplate
    ) throws JSONException {
        mUrl = toURL(basePath, ep.getString("html"), anchor);
        if (ep.has("params")) {
            mParam = mergeParameter(ep.getJSONObject("params"), param);
        } else {
            mParam = param;
        }
        mEnyoBundleVersion = getEnyoBundleVersion(ep);
        mContainerJS = getLaunchContainerScript(containerJsFullTemplate , ep, title, basePath, mParam, mUrl );
    }

    ///////////////////////////////////////////////////////////////////////////
    // Getter
    ///////////////////////////////////////////////////////////////////////////
    public String getUrl() {
        return mUrl;
    }

    public String getParam() {
        return mParam;
    }

    public String getEnyoBundleVersion() {
        return mEnyoBundleVersion;
    }

    public String getContainerJS() {
        return mContainerJS;
    }

    ///////////////////////////////////////////////////////////////////////////
    // override Object Methods
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public String toString() {
        // The container script is left out of the string form.
        return "LaunchInfo{" +
                "url='" + mUrl + '\'' +
                ", param='" + mParam + '\'' +
                ", enyoBundleVersion='" + mEnyoBundleVersion + '\'' +
                '}';
    }

    ///////////////////////////////////////////////////////////////////////////
    // Find Containers
    ///////////////////////////////////////////////////////////////////////////
    private String getEnyoBundleVersion(JSONObject appInfo, JSONObject additionalEntryPoints,
                                        String entryPoint) {
        // The source is the key in the additional launch point; otherwise the top level of appInfo
        // for "main", otherwise appInfo's value for the entry point. A key present in the launch
        // point but not an object logs a warning and gives null without trying appInfo.
        String version = null;
        if (additionalEntryPoints != null && additionalEntryPoints.has(entryPoint)) {
            Object h = additionalEntryPoints.opt(entryPoint);
            if (h instanceof JSONObject) {
                JSONObject containerInfo = (JSONObject) h;
                version = getEnyoBundleVersion(containerInfo);
            } else {
                Log.w(TAG, "Invalid json object " + additionalEntryPoints.toString());
            }
        } else if ("main".equals(entryPoint)) {
            version = getEnyoBundleVersion(appInfo);
        } else {
            Object h = appInfo.opt(entryPoint);
            if (h instanceof JSONObject) {
                JSONObject containerInfo = (JSONObject) h;
                version = getEnyoBundleVersion(containerInfo);
            } else {
                Log.w(TAG, "Invalid json object " + appInfo.toString());
            }
        }
        return version;
    }

    /**
     * Null when the key is absent or cannot be read as a string. Single quotes get a backslash, so
     * "1'0" becomes "1\'0".
     */
    private String getEnyoBundleVersion(final JSONObject json) {
        String version = null;
        if (json.has("enyoBundleVersion")) {
            try {
                version = json.getString("enyoBundleVersion").replace("'", "\\'");
            } catch (JSONException e) {
                Log.e(TAG, "Invalid json object " + json.toString(), e);
            }
        }
        return version;
    }

    /**
     * Picks the source the same way the bundle version lookup does. A null template returns null
     * without reading any JSON.
     */
    private String getLaunchContainerScript(String containerJsFullTemplate, JSONObject appInfo,
                                            JSONObject additionalEntryPoints, String entryPoint, String title,
                                            String basePath, String param, String url) {
        String js = null;
        if (containerJsFullTemplate != null) {
            if (additionalEntryPoints != null && additionalEntryPoints.has(entryPoint)) {
                try {
                    Object h = additionalEntryPoints.get(entryPoint);
                    if (h instanceof JSONObject) {
                        JSONObject containerInfo = (JSONObject) h;
                        js = getLaunchContainerScript(containerJsFullTemplate, containerInfo, title,
                                basePath, param, url);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Invalid json object " + additionalEntryPoints.toString(), e);
                }
            } else {
                try {
                    if ("main".equals(entryPoint)) {
                        js = getLaunchContainerScript(containerJsFullTemplate, appInfo, title,
                                basePath, param, url);
                    } else {
                        // get throws for an absent key. The exception is caught below and the
                        // script stays null.
                        Object h = appInfo.get(entryPoint);
                        if (h instanceof JSONObject) {
                            JSONObject containerInfo = (JSONObject) h;
                            js = getLaunchContainerScript(containerJsFullTemplate, containerInfo, title,
                                    basePath, param, url);
                        }
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Invalid json object " + appInfo.toString(), e);
                }
            }
        }
        return js;
    }

    private String getLaunchContainerScript(String containerJsFullTemplate, JSONObject json, String title,
                                            String basePath, String param, String url
    ) throws JSONException {
        String js = null;
        // Both containerCSS and containerJS must be present. A missing enyoBundleVersion is
        // replaced by "*".
        if (containerJsFullTemplate != null && json.has("containerCSS") && json.has("containerJS")) {
            String containerCSS = json.getString("containerCSS").replace("'", "\\'");
            String containerJS = json.getString("containerJS").replace("'", "\\'");
            String enyoBundleVersion;
            if (json.has("enyoBundleVersion")) {
                enyoBundleVersion = json.getString("enyoBundleVersion").replace("'", "\\'");
            } else {
                enyoBundleVersion = "*";
            }
            // The arguments go in a fixed order: param, title, basePath, css, js, version, url.
            // Only title, css, js and version get their quotes escaped. A template that needs more
            // than seven arguments throws an unchecked format exception, which nothing here
            // catches.
            js = String.format(
                    containerJsFullTemplate, param, title.replace("'", "\\'"), basePath,
                    containerCSS, containerJS, enyoBundleVersion, url
            );
        }
        return js;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Find html
    ///////////////////////////////////////////////////////////////////////////
    private String getLaunchURL(JSONObject appInfo, JSONObject additionalEntryPoints, String
            entryPoint, String basePath, String anchor) throws JSONException {
        String url = null;
        if (additionalEntryPoints != null) {
            url = getLaunchURL(additionalEntryPoints, entryPoint, basePath, anchor);
        }

        if (url == null && appInfo.has(entryPoint)) { // find from appInfo
            url = getLaunchURL(appInfo, entryPoint, basePath, anchor);
        }

        if (url == null) { // simply append html
            url = toURL(basePath, entryPoint + ".html", anchor);
        }

        return url;
    }

    private String getLaunchURL(JSONObject appInfo, String entryPoint, String basePath, String
            anchor) throws JSONException {
        String url = null;
        // A string value is used as the html path, and an object uses its "html" key. Anything
        // else, or an object without "html", gives null so the caller falls back.
        if (appInfo.has(entryPoint)) {
            Object h = appInfo.get(entryPoint);
            if (h instanceof String) {
                url = toURL(basePath, (String)h, anchor);
            } else if (h instanceof JSONObject) {
                JSONObject containerInfo = (JSONObject)h;
                if (containerInfo.has("html")) {
                    url = toURL(basePath, containerInfo.getString("html"), anchor);
                }
            }
        }
        return url;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Find param
    ///////////////////////////////////////////////////////////////////////////
    private String getLaunchParam(JSONObject appInfo, JSONObject additionalEntryPoints, String
            entryPoint, String param) throws JSONException {

        String tmpParam;
        // When an additional launch point exists, appInfo is not consulted for params at all,
        // unlike the URL lookup.
        if (additionalEntryPoints != null) {
            tmpParam = getLaunchParam(additionalEntryPoints, entryPoint, param);
        } else {
            tmpParam = getLaunchParam(appInfo, entryPoint, param);
        }

        if (tmpParam != null) {
            param = tmpParam;
        }
        return param;
    }

    private String getLaunchParam(JSONObject appInfo, String entryPoint, String param) throws JSONException {
        // For "main", the top-level params apply only when appInfo has no "main" key of its own.
        if (appInfo.has(entryPoint)) {
            Object h = appInfo.get(entryPoint);
            if (h instanceof JSONObject) {
                JSONObject containerInfo = (JSONObject) h;
                if (containerInfo.has("params")) {
                    param = mergeParameter(containerInfo.getJSONObject("params"), param);
                }
            }
        } else if ("main".equals(entryPoint)) {
            if (appInfo.has("params")) {
                param = mergeParameter(appInfo.getJSONObject("params"), param);
            }
        }
        return param;
    }

    /**
     * Caller keys override declared defaults. For example, defaults {"a":1,"b":2} and param
     * {"b":3} give {"a":1,"b":3}. A blank or unparseable param returns the defaults alone, and a
     * null defParam returns param unchanged.
     */
    private String mergeParameter(JSONObject defParam, String param) {
        if (defParam != null) {
            if (param != null && param.trim().length() > 0) {
                try {
                    JSONObject p = new JSONObject(param);
                    Iterator<String> keys = p.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // put writes into defParam itself, so the params object held in the app
                        // description takes on the caller's keys.
                        defParam.put(key, p.get(key));
                    }
                } catch (JSONException e) {
                    Log.w(TAG, "invalid param string " + param, e);
                }
            }
            param = defParam.toString();
        }
        return param;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Find Utils
    ///////////////////////////////////////////////////////////////////////////

    private JSONObject findAdditionalLaunchPoint(JSONObject appInfo, String extPoint) {
        JSONObject launchPoint = null;
        // Titles are compared case-insensitively and the first match wins. A non-object array
        // element throws, which ends the search and returns null.
        if (extPoint != null && !"default".equals(extPoint)) {
            if (appInfo.has("additionalLaunchPoints")) {
                try {
                    JSONArray additionalLaunchPoints = appInfo.getJSONArray("additionalLaunchPoints");
                    int len = additionalLaunchPoints.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject jsonObject = additionalLaunchPoints.getJSONObject(i);
                        if (jsonObject.has("title")) {
                            String title = jsonObject.getString("title");
                            if (extPoint.equalsIgnoreCase(title)) {
                                launchPoint = jsonObject;
                                break;
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.w(TAG, "unexpected JSONException while finding additional launch point for " + extPoint + "from " + appInfo.toString(), e);
                }
            }
        }
        return launchPoint;
    }


    private String getAppTitle(JSONObject appInfo, JSONObject additionalEntryPoints) {
        try {
            // The title comes from the launch point title first, then the app title, then the app
            // id.
            if (additionalEntryPoints != null && additionalEntryPoints.has("title")) {
                return additionalEntryPoints.getString("title");
            }
            if (appInfo.has("title")) {
                return  appInfo.getString("title");
            }
        } catch (JSONException e) {
            Log.w(TAG, "Unexpected JSONException while reading app title from: " + appInfo.toString(), e);
        }
        return AppInfo.getString(appInfo, "id");
    }

    ///////////////////////////////////////////////////////////////////////////
    // Static Utils
    ///////////////////////////////////////////////////////////////////////////
    public static String toURL(String basePath, String html, String anchor) {
        String url;
        // The prefix check is case-sensitive. Absolute http, https or file URLs only get the
        // anchor appended.
        if (html.startsWith("http://") || html.startsWith("https://") || html.startsWith("file://")) {
            url = html + anchor;
        } else {
            StringBuilder urlBuf = new StringBuilder();
            urlBuf.append("file://");
            if (!html.startsWith("/")) {
                urlBuf.append(basePath);
                urlBuf.append('/');
            }
            urlBuf.append(html);
            urlBuf.append(anchor);
            url = urlBuf.toString();
        }
        return url;
    }
}
