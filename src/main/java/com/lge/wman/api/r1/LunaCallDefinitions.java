/*
 * Holds the shared string constants for the Luna service-call protocol. These are the action of
 * the outgoing call intent, the action of the result broadcast that CallbackReceiver filters on,
 * and the extra keys. The keys carry the service, parameters, files, originating app details,
 * return value, response, error code and error text. Sender and receiver must use identical
 * strings, so changing one breaks matching at the other end.
 */
package com.lge.wman.api.r1;

public class LunaCallDefinitions {

	public static final String WATCH_LUNA_CALL_ACTION = "com.lge.wman.ACTION_LSCALL";
	public static final String WATCH_LUNA_KEY_ACTION = "com.lge.wman.KEY_ACTION";
	public static final String WATCH_LUNA_KEY_SERVICE = "com.lge.wman.KEY_SERVICE";
	public static final String WATCH_LUNA_KEY_PARAMETERS = "com.lge.wman.KEY_PARAMETERS";
	/**
	 * This key, the file destination key and the callback action start with com.lge.watch rather
	 * than com.lge.wman, so they cannot be built from one shared prefix.
	 */
	public static final String WATCH_LUNA_KEY_FILE_URI = "com.lge.watch.KEY_FILE_URI";
	public static final String WATCH_LUNA_KEY_JSON_FILE_URI = "com.lge.wman.KEY_JSON_FILE_URI";
	public static final String WATCH_LUNA_KEY_FILE_DESTINATION = "com.lge.watch.KEY_FILE_DESTINATION";
	public static final String WATCH_LUNA_KEY_APP_ID = "com.lge.wman.KEY_ORIGINATING_APP_ID";
	public static final String WATCH_LUNA_KEY_APP_SIGNATURES = "com.lge.wman.KEY_ORIGINATING_APP_SIGNATURES";
	public static final String WATCH_LUNA_KEY_APP_DEBUG_MODE = "com.lge.wman.KEY_ORIGINATING_APP_DEBUG_MODE";
	public static final String WATCH_RESULT_LUNA_CALLBACK_ACTION = "com.lge.watch.WATCH_RESULT_LUNA_CALLBACK_ACTION";
	public static final String WATCH_LUNA_KEY_RETURN = "com.lge.wman.KEY_RETURN";
	public static final String WATCH_LUNA_KEY_RESPONSE = "com.lge.wman.KEY_RESPONSE";
	public static final String WATCH_LUNA_KEY_ERROR_CODE = "com.lge.wman.KEY_ERROR_CODE";
	public static final String WATCH_LUNA_KEY_ERROR_TEXT = "com.lge.wman.KEY_ERROR_TEXT";
	public static final String KEY_COMPONENT_TYPE = "com.lge.wman.KEY_COMPONENT_TYPE";
	public static final String WATCH_LUNA_KEY_ID = "com.lge.wman.KEY_ID";
	public static final String WATCH_LUNA_SEND_FILE = "com.lge.watch.luna.send.file";
	public static final String WATCH_LUNA_SEND_MESSAGE = "com.lge.watch.luna.send.message";

}
