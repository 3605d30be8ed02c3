/*
 * Checked exception carrying a numeric REST result code. getMessage maps known codes to fixed text
 * through a table filled once in the static initializer, and falls back to "Unknown" for any other
 * code. RestHandler throws it with 105 when required parameters are missing, and with the result
 * code whenever a request finishes with a code other than 101.
 */
package com.lge.cloudhub.agent.rest;

import java.util.Hashtable;

public class RestException extends Exception {
    private static final long serialVersionUID = -8425124005012767076L;
    /**
     * Only read after class initialization; Hashtable is synchronized, so lookups from several
     * threads need no extra locking.
     */
    private static final Hashtable<Integer, String> messages = new Hashtable();
    private int code = 0;

    static {
        messages.put(Integer.valueOf(102), "Execution failed");
        messages.put(Integer.valueOf(103), "API execution was canceled");
        messages.put(Integer.valueOf(104), "Invalid API ID");
        messages.put(Integer.valueOf(105), "Passed invalid parameters");
        messages.put(Integer.valueOf(106), "Mandatory argument missing");
        messages.put(Integer.valueOf(301), "Timed out while connection");
        messages.put(Integer.valueOf(302), "Timed out while retrieving");
        messages.put(Integer.valueOf(303), "Connection failure");
        messages.put(Integer.valueOf(304), "Connection closed");
        messages.put(Integer.valueOf(305), "No response from peer");
        messages.put(Integer.valueOf(306), "HTTP protocol is not correct");
        messages.put(Integer.valueOf(307), "HTTP generic failure");
        messages.put(Integer.valueOf(308), "HTTP response error caused by client");
        messages.put(Integer.valueOf(309), "HTTP response error caused by server");
        messages.put(Integer.valueOf(310), "HTTP generic response error");
    }

    public RestException(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Overrides Exception's message, so the text always comes from the code. For example, 303
     * gives "Connection failure", while 101 gives "Unknown" because it has no entry.
     */
    public String getMessage() {
        return messages.containsKey(Integer.valueOf(this.code)) ? messages.get(Integer.valueOf(this.code)) : "Unknown";
    }

    public static RestException newException(int code) {
        return new RestException(code);
    }
}
