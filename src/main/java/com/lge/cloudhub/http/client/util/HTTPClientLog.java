/*
 * Sends HTTP client log output to Logger's V, D and E calls. Each method is static synchronized,
 * so calls from different threads are serialized on this class.
 */
package com.lge.cloudhub.http.client.util;

import com.lge.lib.log.Logger;

public class HTTPClientLog
{
    public static synchronized void print(String message, Object... args)
    {
        Logger.V(message, args);
    }

    public static synchronized void debug(String message, Object... args)
    {
        Logger.D(message, args);
    }

    public static synchronized void error(String message, Object... args)
    {
        Logger.E(message, args);
    }

    public static synchronized void error(Exception e)
    {
        Logger.E(e);
    }
}
