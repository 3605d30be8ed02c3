/*
 * Holds the content type and content encoding shared by the entity subclasses. Both setters reject
 * null with NullPointerException, but subclasses such as StringEntity can write the protected
 * fields directly.
 */
package com.lge.cloudhub.http.client.content.entity;

public  abstract class HttpEntity  implements IHttpEntity{
	protected  String mContentType;
	protected String mCotentEncoding;
	public void setContentType(String contentType) {
		if (contentType == null) {
			throw new NullPointerException("Invalid contentType");
		}
		mContentType = contentType;
	}
	
	public String getContentType()
	{
		return mContentType;
	}
	
	public void setContentEncoding(String contentEncoding) {
		if (contentEncoding == null) {
			throw new NullPointerException("Invalid contentEncoding");
		}
		mCotentEncoding = contentEncoding;
	}
	
	public String getContentEncoding()
	{
		return mCotentEncoding;
	}
}
