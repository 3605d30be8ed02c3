/*
 * Holds the string keys shared with the SD service: its package and class names, broadcast actions
 * for connecting, initialising, disconnecting and messaging a watch, and the message field names
 * and sync option values. LauncherBcastRcvr combines the two SDSERVICE names into the component it
 * starts.
 */
package com.lge.bioitplatform.sdservice.sdservicelauncher;

public class Constant 
{
	public static final boolean D						= true;
	
	public static final String  SDSERVICE_CLASS_NAME		= "com.lge.bioitplatform.sdservice.service.SDService";
	/**
	 * LauncherBcastRcvr compares this with the package named in each install or update broadcast,
	 * so it must equal the package that owns SDSERVICE_CLASS_NAME.
	 */
	public static final String 	SDSERVICE_PACKAGE_NAME		= "com.lge.bioitplatform.sdservice.service";
	
	public static final String ACTION_WATCH_CONNECT			= "com.lge.bioitplatform.sdservice.WATCH_CONNECT";
	public static final String ACTION_WATCH_INIT			= "com.lge.bioitplatform.sdservice.WATCH_INIT";
	public static final String ACTION_WATCH_DISCONNECT		= "com.lge.bioitplatform.sdservice.WATCH_DISCONNECT";
	public static final String ACTION_WATCH_DEINIT 			= "com.lge.bioitplatform.sdservice.WATCH_DEINIT";
	public static final String ACTION_WATCH_SEND_MSG		= "com.lge.bioitplatform.sdservice.WATCH_SEND_MESSAGE";
	public static final String ACTION_WATCH_RECEIVE_MSG 	= "com.lge.bioitplatform.sdservice.WATCH_RECEIVE_MESSAGE";
	
	
	public static final String INTENT_PROCESS_RECEIVED_MESSAGE			= "com.lge.bioitplatform.sdservice.intent.PROCESS_RECEIVED_MESSAGE";
	public static final String INTENT_SERVICE_READY						= "com.lge.bioitplatform.sdservice.SERVICE_READY";
	public static final String INTENT_ON_CONNECTED						= "com.lge.bioitplatform.sdservice.intent.ON_CONNECTED";
	public static final String INTENT_ON_DISCONNECTED					= "com.lge.bioitplatform.sdservice.intent.ON_DISCONNECTED";
	
	public static final String INTENT_WATCH_SYNC_ON						= "com.lge.bioitplatform.sdservice.intent.WATCH_SYNC_ON";
	public static final String INTENT_WATCH_SYNC_OFF					= "com.lge.bioitplatform.sdservice.intent.WATCH_SYNC_OFF";
	
	public static final String MSG_TYPE									= "type";
	
	public static final String MSG_SYNC_OPTION							= "SyncOption";
	public static final String MSG_SYNC_OPTION_INTERVAL					= "interval";
	public static final String MSG_SYNC_OPTION_ERROR					= "errorCode";
    /**
     * Each _ACK value is the matching message name with the suffix _ACK added.
     */
    public static final String MSG_SYNC_OPTION_ACK                      = "SyncOption_ACK";

    public static final String MSG_SYNC_ON_LAUNCHER                     = "SyncOptionByUser";
    public static final String MSG_SYNC_ON_LAUNCHER_ACK                 = "SyncOptionByUser_ACK";
	
	public static final int SUCCESS										= 0;
	
	public static final String LAUNCHER_PACKAGE_NAME					= "com.lge.bioitplatform.sdservice.sdservicelauncher";
    /**
     * This class name lies inside LAUNCHER_PACKAGE_NAME, so the two together name a component in
     * this launcher package.
     */
    public static final String LAUNCHER_SERVICE_CLASS_NAME              = "com.lge.bioitplatform.sdservice.sdservicelauncher.LauncherSender";
	
	/**
	 * The id query parameter of this path is the same string as SDSERVICE_PACKAGE_NAME, so the two
	 * must change together.
	 */
	public static final String GOOGLE_PLAY_STORE_PATH					= "https://play.google.com/store/apps/details?id=com.lge.bioitplatform.sdservice.service";
	
	public static final String W2_SERVICE_APP_NAME						= "com.lge.bioservice.data";

}
