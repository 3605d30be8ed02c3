/*
 * Measures elapsed wall-clock milliseconds from the last start or reset. peek and stop both return
 * that span, or 0 if the watch was never started, and neither one changes the state.
 */
package com.lge.lib.util;

public class StopWatch
{
    private long started = 0;
    
    public void start()
    {
    	started = System.currentTimeMillis();
    }
    
    public void reset()
    {
    	started = System.currentTimeMillis();
    }
    
    public long peek()
    {
    	return (started != 0) ? (System.currentTimeMillis() - started) : 0;
    }
    
    public long stop()
    {
    	return (started != 0) ? (System.currentTimeMillis() - started) : 0;
    }
}
