/*
 * Turns a list of name/value entries into an application/x-www-form-urlencoded string and passes
 * it to StringEntity, which stores its bytes. The same charset is used both for percent-encoding
 * and for the byte conversion, and it defaults to UTF-8.
 */
package com.lge.cloudhub.http.client.content.entity;

import com.lge.cloudhub.http.client.constant.HTTP;
import com.lge.cloudhub.http.client.util.HTTPClientLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

public class UrlEncodedFormEntity extends StringEntity{
	
	public UrlEncodedFormEntity(final List<? extends Map.Entry> encodedForm) throws UnsupportedEncodingException {
		super(getUrlEncodedFormat(encodedForm, HTTP.CharSets.UTF_8), HTTP.CharSets.UTF_8, "application/x-www-form-urlencoded");
	}

	public UrlEncodedFormEntity(final List<? extends Map.Entry> encodedForm, final Charset charset) throws UnsupportedEncodingException {
		super(getUrlEncodedFormat(encodedForm, charset), charset, "application/x-www-form-urlencoded");
	}
	
	/**
	 * The content type is passed through unchanged; null leaves it unset.
	 */
	public UrlEncodedFormEntity(final List<? extends Map.Entry> encodedForm, final Charset charset, final String contentType) throws UnsupportedEncodingException  {
		super(getUrlEncodedFormat(encodedForm, charset), charset, contentType);
	}
	
	private static String getUrlEncodedFormat(final List<? extends Map.Entry> encodedForm, final Charset charset) throws UnsupportedEncodingException {
		if (encodedForm == null)
			throw new IllegalArgumentException("Invalid encodedForm");
			
		final StringBuffer urlEncodedForm = new StringBuffer();
		final String cSet = charset == null ? HTTP.CharSets.UTF_8.name() : charset.name();
		
		// Entries are written in list order. Keys and values are cast to String, so any other type
		// fails with ClassCastException.
		for (final Map.Entry entrySet : encodedForm)
		{
			String name = URLEncoder.encode((String) entrySet.getKey(), cSet) ;
			String value = URLEncoder.encode((String) entrySet.getValue(), cSet) ;
			if (name != null&& value != null) {
				// A separator goes only between pairs. For example, entries ("a b","1&2") and
				// ("c","") yield "a+b=1%262&c=", and an empty list yields an empty body.
				if (urlEncodedForm.length() > 0) {
					urlEncodedForm.append("&");
				}
				urlEncodedForm.append(name);
				urlEncodedForm.append("=");
				urlEncodedForm.append(value);
			}
		}

		HTTPClientLog.debug("urlEncodedForm = "+urlEncodedForm.toString());
		return  urlEncodedForm.toString();
	}
}
