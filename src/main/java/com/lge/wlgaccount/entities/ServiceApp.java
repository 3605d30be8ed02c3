/*
 * Describes each installed app whose service answers a fixed binder intent action, reading its id,
 * service code, name, icon and display order from the service's manifest metadata.
 * queryInstalledApps asks the package manager for those services, drops entries that lack an id,
 * code or name, and sorts the rest by display order. getAppsById keys that list by app id, and the
 * find methods and getAvailableApps filter the map, with getAvailableApps keeping only the apps
 * SignInRecord reports as signed in. Nothing is cached, so each lookup queries the package manager
 * again.
 */
package com.lge.wlgaccount.entities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.lge.lib.log.Logger;
import com.lge.lib.util.StringUtil;
import com.lge.wlgaccount.database.db.SignInRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Natural ordering is by displayOrder, which is what Collections.sort uses below.
 */
public class ServiceApp implements Comparable
{
	public static final String WATCH_ID 			= "LGA.WATCH";
	public static final String SETTING_ID 			= "LGA.SETTING";
	public static final String SETTING_ID_ALT 		= "LGA.SETTING";
	public static final String SETTING_ID_LEGACY 	= "LGA.SETTING";
	
	public String 			appId 		   = null;
	public String 			serviceCode    = null;
	public String 			displayName    = null;	
	public String 			displayIcon    = null;
	public int    			displayOrder   = 0;
	public ComponentName 	binderService  = null;
	
	/**
	 * Maps a numeric service_id to a service code for metadata that carries no code; it is static
	 * and filled only on first need.
	 */
	private static HashMap 	serviceCodesById = new HashMap();
	
	public static ServiceApp create(String appId, String seviceCode, String displayName, String displayIcon, int displyOrder
									, ComponentName binderService)
	{
		ServiceApp app = new ServiceApp();
		app.appId 		 = appId;
		app.serviceCode  = seviceCode;
		app.displayName  = displayName;
		app.displayIcon  = displayIcon;
		// Non-positive orders become Integer.MAX_VALUE so they sort last; for example, 0, which
		// getInt returns when the key is missing, sorts after 10.
		app.displayOrder = (displyOrder > 0 ? displyOrder : Integer.MAX_VALUE);
		app.binderService= binderService;	
		
		return app;
	}
	
	public static Map getAvailableApps(Context context)
	{
		// LinkedHashMap keeps the display order established by queryInstalledApps.
		Map appsById = new LinkedHashMap();
		Collection apps = getAppsById(context).values();
		
		ServiceApp app = null;
		for (Iterator iterator = apps.iterator(); iterator.hasNext(); ) 
		{
			app = (ServiceApp)iterator.next();
			if (SignInRecord.isSignedIn(app.appId))
			{
				appsById.put(app.appId, app);
			}
		}
		
		return appsById;
	}
	
	public static Map getAppsById(Context context)
	{
		Map appsById = new LinkedHashMap();
		List apps = queryInstalledApps(context);
		for (Iterator iterator = apps.iterator(); iterator.hasNext();)
		{
			ServiceApp app = (ServiceApp)iterator.next();
			// With a duplicate appId, the later app replaces the value but the entry keeps the
			// position of the first insertion.
			appsById.put(app.appId, app);
		}
		
		return appsById;
	}
	
	/**
	 * Linear scan over the freshly queried apps; returns null and logs an error when nothing
	 * matches.
	 */
	public static ServiceApp findByAppId(Context context, String appId)
	{
		ServiceApp foundApp = null;
		Collection allApps = getAppsById(context).values();
		for (Iterator iterator = allApps.iterator(); iterator.hasNext(); ) 
		{
			ServiceApp app = (ServiceApp)iterator.next();
			// appId is never null here because queryInstalledApps skips entries without one.
			if (app.appId.equals(appId))
			{
				foundApp = app;
				break;
			}
		}
		
		if (foundApp == null)
			Logger.E("No matched app with [appId=%s]", appId);
		
		return foundApp;
	}
	
	/**
	 * Result follows display order, not the order of appIds; ids with no installed app are
	 * skipped, and an empty result is logged.
	 */
	public static List findByAppIds(Context context, List appIds)
	{
		List foundApps = new ArrayList();
		Collection allApps = getAppsById(context).values();
		for (Iterator iterator = allApps.iterator(); iterator.hasNext(); ) 
		{
			ServiceApp app = (ServiceApp)iterator.next();
			if (appIds.contains(app.appId))
			{
				foundApps.add(app);
			}
		}
		
		if (foundApps.size() == 0)
			Logger.E("No matched app with [appIds=%s]", StringUtil.toString(appIds, ","));
		
		return foundApps;
	}
	
	public static List findByServiceCode(Context context, String serviceCode)
	{
		List foundApps = new ArrayList();
		Collection allApps = getAppsById(context).values();
		for (Iterator iterator = allApps.iterator(); iterator.hasNext(); ) 
		{
			ServiceApp app = (ServiceApp)iterator.next();
			// serviceCode is non-null for every listed app, because entries without one are
			// dropped during the query.
			if (app.serviceCode.equals(serviceCode))
			{
				foundApps.add(app);
			}
		}
		
		if (foundApps.size() == 0)
			Logger.E("No matched app with [serviceCode=%s]", serviceCode);
		
		return foundApps;
	}
	
	private static void initServiceCodes()
	{
		serviceCodesById.put(2, "SVC302");
		serviceCodesById.put(4, "SVC404");
		serviceCodesById.put(8, "SVC708");
		serviceCodesById.put(16, "SVC711");
		serviceCodesById.put(32, "SVC712");
		serviceCodesById.put(64, "SVC401");
		serviceCodesById.put(128, "SVC407");
	}
	
	private static List queryInstalledApps(Context context) 
	{
		// A null context gives an empty list, so every lookup then finds nothing.
		List installedServices = (context == null ? new ArrayList() : context.getPackageManager().
									queryIntentServices(new Intent("com.lge.wlgaccount.action.IBINDER"), PackageManager.GET_META_DATA));
		List installedApps = new ArrayList();
		
		for (Iterator iterator = installedServices.iterator(); iterator.hasNext();) 
		{
			ResolveInfo 	serviceInfo 	 = (ResolveInfo)iterator.next();
			// Missing metadata is treated as an empty bundle, so its string reads return null and
			// the service is dropped as invalid.
			Bundle 			serviceMetadata = (serviceInfo.serviceInfo.metaData != null ? serviceInfo.serviceInfo.metaData
																						: new Bundle());
			String 			appId 		 = serviceMetadata.getString("com.lge.wlgaccount.meta.app_id");
			String 			serviceCode = serviceMetadata.getString("com.lge.wlgaccount.meta.service_code");
			String 			displayName = serviceMetadata.getString("com.lge.wlgaccount.meta.display_name");
			String 			displayIcon = serviceMetadata.getString("com.lge.wlgaccount.meta.display_icon");
			int 	 	displayOrder = serviceMetadata.getInt("com.lge.wlgaccount.meta.display_order");
			ComponentName binderService= new ComponentName(serviceInfo.serviceInfo.packageName
														   , serviceInfo.serviceInfo.name);
			
			/**
			 * If there is not serviceCode in metadata, 
			 * set serviceCode depending upon service_id
			 */
			serviceCode = ((serviceCode == null || serviceCode.isEmpty()) ? null : serviceCode);
			// An empty code string has been turned into null above, so it also takes this
			// fallback.
			if (serviceCode == null)
			{
				if (serviceCodesById.isEmpty())
					initServiceCodes();
				
				try 
				{
					// getInt gives 0 when the key is absent, and 0 has no table entry, so the code
					// stays null; service_id 8 maps to SVC708.
					int serviceId = serviceMetadata.getInt("com.lge.wlgaccount.meta.service_id");
					serviceCode = (String)serviceCodesById.get(serviceId);
				} 
				catch(NullPointerException e)
				{
				}
			}
				
			// The icon may be missing, but an entry without an id, code or name is skipped with a
			// debug log.
			if (appId == null || serviceCode == null || displayName == null)
			{
				Logger.D("Invalid metadata in [%s]", serviceInfo.serviceInfo.packageName);
				continue;
			}
			
			ServiceApp app = create(appId, serviceCode, displayName, displayIcon, displayOrder, binderService);
			installedApps.add(app);
		}
		
		Logger.D("Installed apps: found=" + installedApps.size());
		
		// Collections.sort is stable, so apps with equal display orders keep the package manager's
		// order.
		Collections.sort(installedApps);
		return installedApps;
	}
	
	/**
	 * Builds a fixed list from ServiceType codes and names, with orders 10 to 90 and no icon or
	 * binder component.
	 */
	private static List getTestApps(Context context)
	{
		List installedApps = new ArrayList();
		
		installedApps.add(create("LGA.hqlQORgTHKyg", ServiceType.LG_CLOUD.serviceCode, ServiceType.LG_CLOUD.displayName, null, 10, null));
		installedApps.add(create("LGA.qzXXJRxOG8Nq", ServiceType.HOME_CLOUD.serviceCode, ServiceType.HOME_CLOUD.displayName, null, 20, null));
		installedApps.add(create("LGA.heNMq1oG4eax", ServiceType.LG_HEALTH.serviceCode, ServiceType.LG_HEALTH.displayName, null, 30, null));
		installedApps.add(create("LGA.kKKSEyzklbdf", ServiceType.LG_HEALTH_W.serviceCode, ServiceType.LG_HEALTH_W.displayName, null, 40, null));
		installedApps.add(create("LGA.HHHrNBb5ZmLa", ServiceType.HOME_CHAT.serviceCode, ServiceType.HOME_CHAT.displayName, null, 50, null));
		installedApps.add(create("LGA.QGdrikxmNvN2", ServiceType.SMART_WORLD.serviceCode, ServiceType.SMART_WORLD.displayName, null, 60, null));
		installedApps.add(create("LGA.zyo6bbDApCyl", ServiceType.SMART_WORLD_W.serviceCode, ServiceType.SMART_WORLD_W.displayName, null, 70, null));
		installedApps.add(create("LGA.X80XZWfsUXhm", ServiceType.LG_BRIDGE.serviceCode, ServiceType.LG_BRIDGE.displayName, null, 80, null));
		installedApps.add(create("LGA.yGp4fx1xR2Jg", ServiceType.LG_ACCOUNT.serviceCode, ServiceType.LG_ACCOUNT.displayName, null, 90, null));
		
		Logger.D("Test apps: found=" + installedApps.size());
		Collections.sort(installedApps);
		
		return installedApps;
	}
	
	public static void checkServiceExists(Context context, String appId) throws Exception
	{
		// The setting and watch ids pass without any lookup; any other id must belong to an
		// installed app with valid metadata, otherwise the method throws with the id in the
		// message.
		if (SETTING_ID.equals(appId) || WATCH_ID.equals(appId))
			return;
		
		ServiceApp service = findByAppId(context, appId);
		if (service == null)
		{
			throw new Exception("No matched service found\n(" + appId + ")");
		}
	}
	
	/**
	 * Negative when this app sorts first; orders 10 and 20 give -10.
	 */
	public int compareByOrder(ServiceApp other)
	{
		return this.displayOrder - other.displayOrder;
	}
	
	@Override
	public int compareTo(Object arg0) 
	{
		ServiceApp other = (ServiceApp)arg0;
		return compareByOrder(other);
	}
	
	@Override
	public String toString()
	{
		// One field per line, each ending in a newline.
		StringBuffer buffer = new StringBuffer();
		buffer.append("appId=" + appId + "\n");
		buffer.append("serviceCode=" + serviceCode + "\n");
		buffer.append("displayName=" + displayName + "\n");
		buffer.append("displayIcon=" + displayIcon + "\n");
		buffer.append("displayOrder=" + displayOrder + "\n");
		buffer.append("binderService=" + binderService + "\n");
		
		return buffer.toString();
	}
}
