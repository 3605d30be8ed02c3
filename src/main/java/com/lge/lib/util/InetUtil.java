/*
 * Answers connectivity questions through ConnectivityManager and lists local addresses through
 * NetworkInterface. The address methods skip any address whose text contains ':', which drops IPv6
 * forms, and report failure by logging and returning an empty list or null. getWiFiAddresses
 * resolves an interface name and passes it to getInetAddress(String), which returns the first
 * non-loopback IPv4 address of that interface.
 */
package com.lge.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lge.lib.log.Logger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InetUtil
{
	/**
	 * Checks only the active network, and counts a connecting network as connected. A null context
	 * or no active network gives false.
	 */
	public static boolean isNetworkConnected(Context context) 
	{
		boolean connected = false;
		
		ConnectivityManager cm = (context != null) ? (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
		NetworkInfo info = (cm != null) ? cm.getActiveNetworkInfo() : null;
		
		connected = (info != null) ? info.isConnectedOrConnecting() : false;
		
		return connected;
	}
	
	/**
	 * Reads the Wi-Fi network's state whether or not Wi-Fi is the active network.
	 */
	public static boolean isWiFiConnected(Context context) 
	{
		boolean connected = false;
		
		ConnectivityManager cm = (context != null) ? (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE) : null;
		NetworkInfo info = (cm != null) ? cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null;
		
		connected = (info != null) ? info.isConnectedOrConnecting() : false;
		
		return connected;
	}

	/**
	 * Keeps loopback addresses, unlike getInetAddress(NetworkInterface). Any exception returns
	 * what was gathered so far.
	 */
	public static List<String> getInetAddresses() 
	{
		List<String> inet = new ArrayList<String>();

		try 
		{
			for (NetworkInterface i : Collections.list(NetworkInterface.getNetworkInterfaces())) 
			{
				for (InetAddress a : Collections.list(i.getInetAddresses())) 
				{
					if (a.getHostAddress().contains(":"))
					{
						continue;
					}
					
					inet.add(a.getHostAddress());
				}
			}
		}
		catch (Exception e) 
		{
			Logger.E(e);
		}

		return inet;
	}
	
	/**
	 * Returns the first address that is neither loopback nor IPv6, or null.
	 */
	public static String getInetAddress(NetworkInterface ni) 
	{
		String address = null;
		
		if (ni != null) 
		{
			for (InetAddress a : Collections.list(ni.getInetAddresses())) 
			{
				if (a.isLoopbackAddress() || a.getHostAddress().contains(":"))
				{
					continue;
				}
				
				address = a.getHostAddress();
				
				break;
			}
		}
		
		return address;
	}
	
	public static String getInetAddress(String name) 
	{
		String address = null;
		
		try 
		{
			// NetworkInterface.getByName returns null for an unknown name, which
			// getInetAddress(NetworkInterface) turns into a null result.
			address = getInetAddress(NetworkInterface.getByName(name));
		}
		catch (Exception e) 
		{
			Logger.E(e);
		}
		
		return address;
	}
	
	public static String getWiFiAddresses() 
	{
		String name = PropertyUtil.getAsString("wifi.interface");
		
		// Uses the interface name PropertyUtil returns for wifi.interface when there is one, and
		// otherwise wlan0.
		return (name != null) ? getInetAddress(name) : getInetAddress("wlan0");
	}	
	
	public static List<String> getNetworkInterfaces() 
	{
		List<String> inet = new ArrayList<String>();

		try 
		{
			for (NetworkInterface i : Collections.list(NetworkInterface.getNetworkInterfaces())) 
			{
				for (InetAddress a : Collections.list(i.getInetAddresses())) 
				{
					if (a.getHostAddress().contains(":"))
					{
						continue;
					}
					
					inet.add(a.getHostAddress() + " (" + i.getName() + ")");
				}
			}
		}
		catch (Exception e) 
		{
			Logger.E(e);
		}

		return inet;
	}
	
	/**
	 * Returns raw network-order bytes, 4 for IPv4 or 16 for IPv6. InetAddress.getByName may do a
	 * DNS lookup and can block; a null host or failed lookup gives null.
	 */
	public static byte[] getAddress(String host)
	{
		byte address[] = null;
		
		try
		{
			if (host != null)
			{
				address = InetAddress.getByName(host).getAddress();
			}
		}
		catch (Exception e)
		{
			Logger.E(e);
		}
		
		return address;
	}
}
