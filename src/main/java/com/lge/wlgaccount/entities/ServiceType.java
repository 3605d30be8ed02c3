/*
 * Fixed set of service codes with display names. fromServiceCode maps a code back to its constant,
 * falling back to UNKNOWN, and fromName looks a constant up by its declared name.
 */
package com.lge.wlgaccount.entities;

import com.lge.lib.log.Logger;

public enum ServiceType 
{
	UNKNOWN	 ("UNKNOWN"	, "Unknown"), 
	LG_ACCOUNT("SVC709", 	 "LG Account"), 
	LG_CLOUD ("SVC302", 	 "LG Cloud"), 
	HOME_CLOUD  ("SVC404", 	 "Home Cloud"), 
	LG_HEALTH   ("SVC708", 	 "LG Health"), 
	LG_HEALTH_W ("SVC408",	 "LG Health for watch"), 
	HOME_CHAT	("SVC712", 	 "HomeChat"), 
	SMART_WORLD	("SVC401", 	 "SmartWorld"), 
	SMART_WORLD_W("SVC711", "SmartWorld (watch)"), 
	LG_BRIDGE   ("SVC407", 	 "LG Bridge");
	
	public String serviceCode 	= null;
	public String displayName	= null;
	
	private ServiceType(String serviceCode, String displayName)
	{
		this.serviceCode= serviceCode;
		this.displayName= displayName;
	}
	
	public static ServiceType fromName(String name)
	{
		// Enum.valueOf throws IllegalArgumentException for a name that matches no constant, and
		// NullPointerException for null.
		return Enum.valueOf(ServiceType.class, name);
	}
	
	public static ServiceType[] copyValues()
	{
		// Returns a copy of the constants in declaration order.
		return values().clone();
	}
	
	/**
	 * Scans in declaration order. A null or unmatched code logs an error and yields UNKNOWN, and
	 * passing "UNKNOWN" matches UNKNOWN's own code.
	 */
	public static ServiceType fromServiceCode(String serviceCode)
	{
		ServiceType serviceType = null;
		
		for (ServiceType type : copyValues())
		{
			if (type.serviceCode.equals(serviceCode))
			{
				serviceType = type;
				break;
			}
		}
		
		if (serviceType == null)
		{
			Logger.E("No matched service with [serviceCode=%s]", serviceCode);
			serviceType	= ServiceType.UNKNOWN;
		}
			
		return serviceType;
	}
}
