package com.lge.cloudhub.http.client.content.entity;

import com.lge.cloudhub.http.client.util.HTTPClientLog;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class InputStreamEntity extends  HttpEntity{
    /** OutputBuffer 사이즈 */
    protected int OUTPUT_BUFFER_SIZE = 1024 * 10;

    /** Content의 length */
    private long length = -1L;

	/** HttpContent으로 사용할 InputStream */
    private InputStream mip;

	/**
	 * Creates an InputStreamEntity with a specified InputStream and the length.
	 * 
	 * @param inStream the stream to be sent
	 * @param length the length of the stream
	 * @param contentType the content-type that will be assigned to this HTTP Entity request header
	 * @throws IllegalArgumentException if InputStream inStream is null
	 */
	public InputStreamEntity(final InputStream inStream, final long length, final String contentType) throws IllegalArgumentException
	{
		super();
		if (inStream == null)
			throw new IllegalArgumentException("Invalid InputStream");
		mip = inStream;
		this.length = length;
		if (contentType != null)
			setContentType(contentType);
	}
	
	/**
	 * Creates an InputStreamEntity with an unknown length.
	 * 
	 * @param inStream the stream to be sent. the content-type is defaulted to "application/octet-stream"
	 * @throws IllegalArgumentException if InputStream inStream is null
	 */
	public InputStreamEntity(final InputStream inStream) throws IllegalArgumentException
	{
		// A length of -1 means the stream is copied until it ends.
		this(inStream, -1l);
	}
	
	/**
	 * Creates an InputStreamEntity with an InputStream and the length.
	 * 
	 * @param inStream the stream to be sent. the content-type is defaulted to "application/octet-stream"
	 * @param length if content length is unknown then the actual length should be set to -1. 
	 * Indicates the size of the inputstream which will write to the HttpOutputStream.
	 * @throws IllegalArgumentException if InputStream inStream is null
	 */
	public InputStreamEntity(final InputStream inStream, long length) throws IllegalArgumentException
	{
		this(inStream, length, "application/octet-stream");
	}
	

	public long getContentLength()
	{
		return length;
	}

	public InputStream getContent() 
	{
		return mip;
	}

	public void writeTo(OutputStream outStream) throws IOException {
		if (outStream == null)
			throw new IllegalArgumentException("Invalid OutputStream");
		
		// Chooses the copy buffer from the declared length. Lengths from 1 up to 100 KB keep 10
		// KB. Lengths from 100 KB up to 10 MB use 100 KB. Zero, unknown or 10 MB and above use 1
		// MB, so 5 MB gets 100 KB. The field keeps the new size afterwards.
		if (length <= 0  || length >= 100 *1024) {
			if (length > 0 && length < 10 * 1024 * 1024) {
				OUTPUT_BUFFER_SIZE = 1024 * 100;
			}else {
				OUTPUT_BUFFER_SIZE = 1024 * 1024;        				
			}
		}
		
		BufferedInputStream input = new BufferedInputStream(mip);
		byte[] buffer = new byte[OUTPUT_BUFFER_SIZE];
		int readBytes = 0;
		try {
			if (length < 0) {
				while((readBytes = input.read(buffer)) != -1)
					outStream.write(buffer, 0, readBytes);
			}else {
				// With a known length, at most that many bytes are written, even if the stream
				// holds more. The loop stops early if the stream ends first. A length of zero
				// writes nothing.
				for (long remaining = length; remaining > 0;) {
					if ((readBytes = input.read(buffer, 0, (int)Math.min(OUTPUT_BUFFER_SIZE, remaining))) != -1) {
						outStream.write(buffer, 0, readBytes);
						remaining -= readBytes;
					} else {
						// stream ended before the declared length
						break;
					}
				}
			}
		}
		finally {
			// Closing the wrapper also closes the source stream, so the content can be written
			// only once.
			input.close();
		}
		
	    // 여기에 도달하였다면Content를 작성하는데 성공한것이다.
	    if (mip != null) {
	    	HTTPClientLog.debug("\n<<<<<Http Request Body>>>>>\n====InputStreamContent====");
	    }
		
	}


}
