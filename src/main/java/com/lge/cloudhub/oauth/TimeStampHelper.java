/*
 * Supplies Unix-second timestamps, optionally aligned to a server's clock. On first use it sends
 * an HTTP HEAD to the domain, parses the Date response header, and stores that time together with
 * the boot-clock reading taken just after. Later calls add the boot seconds elapsed since then, so
 * changes to the device clock do not move the result. With no domain, or when the fetch fails,
 * local system time is used, and a failed fetch is tried again on the next call.
 */
package com.lge.cloudhub.oauth;

import android.os.SystemClock;

import com.lge.cloudhub.http.client.HTTPRequest;
import com.lge.cloudhub.http.client.header.HTTPMethod;
import com.lge.cloudhub.http.client.header.HTTPVersion;
import com.lge.cloudhub.http.client.iface.IHTTPRequest;
import com.lge.cloudhub.http.client.iface.IHTTPResponse;
import com.lge.lib.log.Logger;
import com.lge.lib.util.DateTimeUtil;
import com.lge.lib.util.StringUtil;

public class TimeStampHelper
{
	public static final String DOMAIN_NTP = "http://pool.ntp.org";
	public static final String DOMAIN_GOOGLE = "http://www.google.com";
	public static final String DOMAIN_LG_CLOUD = "https://api.vendorcloud.example";
	public static final String DOMAIN_LGACCOUNT_EMP = "https://emp-oauth.vendorcloud.example";
	public static final String DOMAIN_DROPBOX = "https://api.dropbox.com";
	public static final String DOMAIN_T_CLOUD = "https://apis.skplanetx.com";
	public static final String DOMAIN_BOX = "https://api.box.com";
	public static final String DOMAIN_AU_CLOUD = "https://au-cloud-api.auone.jp";
	
	/**
	 * -1 means no network base yet; createBaseTimeStamp sets both fields together, and setDomain
	 * resets both.
	 */
	private long baseTimeStamp = -1;
	private long initBootTime = -1;
	
	private String domain = null;

	public TimeStampHelper()
	{
	}
	
	public TimeStampHelper(String domain)
	{
		this.domain = domain;
	}
	
	/**				*
	 * set domain 	*
	 * @param domain
	 */
	public void setDomain(String domain)
	{
		if(domain != null)
		{
			this.domain = domain;
			if( !(domain != null && domain.startsWith("http")) ) {
				this.domain = "https://"+domain;
			}

			// Clearing the base makes the next getTimeStamp fetch from the new domain.
			this.baseTimeStamp = -1;
			this.initBootTime = -1;
		}
	}
	
	public String getTimeStamp() 
	{
		return getTimeStamp(domain);
	}

	/**
	 * The stored base is not tied to the domain argument, so once it is set, a call naming another
	 * domain still reuses it.
	 */
	public String getTimeStamp(String domain) 
	{
		String timeStamp = null;

		if (domain == null)
		{
			long sysTime = getSystemTimeSeconds();
			timeStamp = StringUtil.toString(sysTime);
		}
		else if (baseTimeStamp < 0 || initBootTime < 0)
		{
			if (createBaseTimeStamp(domain) < 0)
			{
				timeStamp = StringUtil.toString(getSystemTimeSeconds());
			}
			else 
			{
				timeStamp = StringUtil.toString(baseTimeStamp);
			}
		}

		else 
		{
			// network time plus the seconds elapsed since it was fetched
			long bootTime = getBootTimeSeconds();
			// Example: baseTimeStamp 1000, initBootTime 50 and a boot clock now at 80 give 1000 +
			// 30 = 1030.
			long diffTime = bootTime - initBootTime;
			long sysTime = baseTimeStamp + diffTime;
			timeStamp = StringUtil.toString(sysTime);
		}

		return timeStamp;
	}

	private long createBaseTimeStamp(String domain)
	{
		long result = -1;

		if (domain != null) 
		{
			long timeStamp = getNetworkTimeStamp(domain);
			// Read right after the fetch so the stored base and the boot reading describe nearly
			// the same moment.
			long bootTime  = getBootTimeSeconds();

			if (timeStamp >= 0 && bootTime >= 0)
			{
				baseTimeStamp = timeStamp;
				initBootTime = bootTime;
				result = baseTimeStamp;
			}
		}

		return result;
	}

	private long getSystemTimeSeconds()  
	{
		return System.currentTimeMillis() / 1000;
	}

	private long getBootTimeSeconds() 
	{
		return SystemClock.elapsedRealtime() / 1000;
	}

	private long getNetworkTimeStamp(String domain)
	{
		long timeStamp = -1;

		IHTTPRequest httpReq = null;
		if (domain != null) 
		{
			try
			{
				httpReq = new HTTPRequest();
				httpReq.setUri(domain);
				httpReq.setMethod(HTTPMethod.HEAD);
				httpReq.setVersion(HTTPVersion.V11);
				// The 10 s timeout bounds how long the first call can block; on failure the caller
				// gets system time instead.
				httpReq.setTimeout(10000);

				IHTTPResponse httpRes = httpReq.open();

				String date = httpRes.getHeader("date");
				if (date != null)
				{
					// Parses the HTTP-date pattern in GMT; a missing Date header leaves -1, which
					// makes callers fall back to system time.
					timeStamp = DateTimeUtil.toTimestamp(
						"EEE, dd MMM yyyy HH:mm:ss Z",
						date, DateTimeUtil.TIMEZONE_GMT, null
					);
				}
			}
			catch(Exception e)
			{
				Logger.E(e);
			}

			finally 
			{
				if (httpReq != null)
				{
					// Runs in finally, so the request is closed after a parse error or a network
					// exception as well.
					httpReq.close();
					httpReq = null;
				}
			}
		}

		return timeStamp;
	}
}
