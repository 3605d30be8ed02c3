/*
 * Forwards every read to the wrapped stream, then calls the afterRead hook with the result so
 * subclasses can react, for example by closing at end of stream. The hook does nothing in this
 * class.
 */
package com.lge.cloudhub.http.client.content.io;

import com.lge.cloudhub.http.client.util.HTTPClientLog;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class ProxyInputStream extends FilterInputStream{

    public ProxyInputStream(InputStream inputStream)
    {
        super(inputStream);
    }
    
    public int read() throws IOException
    {
        int n = -1;
        try
        {
	        n = in.read();
	        // Single-byte reads report 1 when a byte is read and -1 at end of stream, so the hook
	        // gets a count or -1, never the byte value.
	        afterRead(n != -1 ? 1 : -1);
        }
        catch(IOException ioException)
        {
        	// Read failures are logged and passed on, with no afterRead call.
        	n = -1;
        	HTTPClientLog.error(ioException);
        	throw ioException;
        }
        	
        return n;
    }

    public int read(byte[] inputStream) throws IOException
    {
        int n = -1;
        try
        {
	        n = in.read(inputStream);
	        // The hook receives the raw count, which can be 0 for an empty buffer.
	        afterRead(n);
        }
        catch(IOException ioException)
        {
        	n = -1;
        	HTTPClientLog.error(ioException);
        	throw ioException;
        }
        return n;        
    }

    public int read(byte[] inputStream, int byteOffset, int byteCount) throws IOException
    {
        int n = -1;
        try
        {
	        n = in.read(inputStream, byteOffset, byteCount);
	        afterRead(n);
        }
        catch(IOException ioException)
        {
        	n = -1;
        	HTTPClientLog.error(ioException);
        	throw ioException;
        }
        
        return n;
    }

    protected void afterRead(int n) throws IOException
    {
    }
}
