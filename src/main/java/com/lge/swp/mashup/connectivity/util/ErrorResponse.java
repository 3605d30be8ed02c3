/*
 * Builds JSON bodies that report failed requests. Each error factory puts result false, a
 * responseCode and usually a message into a new JSONObject. If a put fails, it logs the
 * JSONException and returns the object anyway rather than throwing. createTimeoutMessage uses a
 * different shape, keyed by id, status, message and contentLength.
 */
package com.lge.swp.mashup.connectivity.util;

import android.util.Log;

import com.lge.util.collection.IntKeyModMap;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class ErrorResponse
{
    public static final String TAG = "ErrorResponse";

    /**
     * Only the codes put below have texts; createErrorResponse(int) omits the message for any
     * other code.
     */
    public static final IntKeyModMap<String> STATUS_MESSAGE = new IntKeyModMap<>();
    static
    {
        STATUS_MESSAGE.put(HttpURLConnection.HTTP_OK, "OK");
        STATUS_MESSAGE.put(HttpURLConnection.HTTP_NOT_MODIFIED, "Not Modified.");
        STATUS_MESSAGE.put(HttpURLConnection.HTTP_BAD_REQUEST, "Bad Request");
        STATUS_MESSAGE.put(HttpURLConnection.HTTP_FORBIDDEN, "Forbidden.");
        STATUS_MESSAGE.put(HttpURLConnection.HTTP_NOT_FOUND, "Not Found.");
        STATUS_MESSAGE.put(HttpURLConnection.HTTP_NOT_ACCEPTABLE, "Not Acceptable");
        STATUS_MESSAGE.put(HttpURLConnection.HTTP_CLIENT_TIMEOUT, "Request Timeout.");
        STATUS_MESSAGE.put(HttpURLConnection.HTTP_INTERNAL_ERROR, "Internal Server Error.");
    }

    public static final String UNKNOWN_COMPRESSION_ALGORITHM = "Unknown Compression algorithm";

    /**
     * Example: timeout 3000 gives status 408 and message "Request timeout 3000ms", with
     * contentLength 0.
     */
    public static JSONObject createTimeoutMessage(String id, long timeout)
    {
        JSONObject jo = new JSONObject();
        try
        {
            jo.put("id", id);
            jo.put("status", HttpURLConnection.HTTP_CLIENT_TIMEOUT);
            jo.put("message", "Request timeout " + timeout + "ms");
            jo.put("contentLength", 0);
        }
        catch(JSONException e)
        {
            Log.w(TAG, "Unexpected JSONException while creating TimeoutMessage for " + id, e);
        }

        return jo;
    }

    /**
     * Always reports 500. A null exception, or one whose getMessage is null, leaves message out,
     * since JSONObject.put with a null value removes the key.
     */
    public static JSONObject createErrorResponse(Exception ex)
    {
        JSONObject jo = new JSONObject();
        try
        {
            jo.put("result", false);
            jo.put("responseCode", HttpURLConnection.HTTP_INTERNAL_ERROR);
            if(ex != null)
            {
                jo.put("message", ex.getMessage());
            }
        }
        catch(JSONException je)
        {
            Log.e(TAG, "JSONException", je);
        }
        return jo;
    }

    /**
     * Same shape as the Exception form of createErrorResponse, but with responseCode 400.
     */
    public static JSONObject createClientErrorResponse(Exception ex)
    {
        JSONObject jo = new JSONObject();
        try
        {
            jo.put("result", false);
            jo.put("responseCode", HttpURLConnection.HTTP_BAD_REQUEST);
            if(ex != null)
            {
                jo.put("message", ex.getMessage());
            }
        }
        catch(JSONException je)
        {
            Log.e(TAG, "JSONException", je);
        }
        return jo;
    }

    public static JSONObject createErrorResponse(int resCode)
    {
        JSONObject jo = new JSONObject();
        try
        {
            jo.put("result", false);
            jo.put("responseCode", resCode);

            String message = STATUS_MESSAGE.get(resCode);
            if(message != null)
            {
                jo.put("message", message);
            }
        }
        catch(JSONException je)
        {
            Log.e(TAG, "JSONException", je);
        }
        return jo;
    }

    /**
     * The message is stored as given; a null errMessage leaves the key out.
     */
    public static JSONObject createErrorResponse(int resCode, String errMessage)
    {
        JSONObject jo = new JSONObject();
        try
        {
            jo.put("result", false);
            jo.put("responseCode", resCode);

            jo.put("message", errMessage);
        }
        catch(JSONException je)
        {
            Log.e(TAG, "JSONException", je);
        }
        return jo;
    }
}
