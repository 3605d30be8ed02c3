/*
 * Helpers for whole-stream work: reading text lines into a string, copying bytes between streams
 * and closing without throwing. Neither toString nor copy closes the streams it uses, so callers
 * pass them to close when done.
 */
package com.lge.lib.util;

import com.lge.lib.log.Logger;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class IOUtil
{
	/**
	 * Appends "\n" after every line, including the last, so "a\r\nb" becomes "a\nb\n". Decoding
	 * uses the platform default charset, and a null or failing stream gives null.
	 */
	public static String toString(InputStream is)
	{
		String str = null;

		try
		{
			if (is == null)
			{
				throw new Exception("Invalid stream");
			}

			StringBuffer sb = new StringBuffer();
			BufferedReader r = new BufferedReader(new InputStreamReader(is));

			for (String line; (line = r.readLine()) != null;)
			{
				sb.append(line).append("\n");
			}
			
			str = sb.toString();
		}
		catch (Exception e)
		{
			Logger.E(e);
		}

		return str;
	}

	/**
	 * Copies in 4 KiB chunks until read reports no more data, then flushes. After a logged error,
	 * the returned count is the partial total moved so far.
	 */
	public static int copy(InputStream input, OutputStream output) 
	{
		int bytesTransfered = 0;

		try
		{
			final int BUFFER_LENGTH = 4 * 1024;//bytes
			byte[] buffer = new byte[BUFFER_LENGTH];
			
			int readLength = 0;

			if (input == null || output == null)
			{
				throw new Exception("Invalid stream");
			}

			while (true)
			{
				if ((readLength = input.read(buffer, 0, buffer.length)) <= 0)
				{
					break;
				}

				output.write(buffer, 0, readLength);

				bytesTransfered += readLength;
			}

			output.flush();
		}
		catch (Exception e)
		{
			Logger.E(e);
		}

		return bytesTransfered;
	}
	
	/**
	 * Ignores null and swallows failures from close, so it can run in cleanup paths without
	 * throwing.
	 */
	public static void close(Closeable stream)
	{
		try
		{
			if (stream != null)
			{
				stream.close();
			}
		}
		catch (Exception e)
		{
			
		}
	}
}
