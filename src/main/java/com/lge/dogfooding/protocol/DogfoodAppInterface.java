package com.lge.dogfooding.protocol;

public interface DogfoodAppInterface {
	/**
	 * Senders and receivers match on this exact string, so changing it stops delivery to any
	 * filter using the old value.
	 */
	public static final String ACTION_DOGFOOD_FEEDBACK = "com.lge.dogfooding.ACTION_WEARABLE_DOGFOOD";
	/* data extra for feedback application */
	public static final String EXTRA_WEAR_PKG_LIST= "wearable_package_list";
	public static final String EXTRA_WEAR_APP_LIST ="wearable_appname_list";
	public static final String EXTRA_WEAR_VERSION_LIST = "wearable_version_list";
	public static final String EXTRA_WEAR_FG_APP_IDX = "wearable_foreground_app_idx";
	public static final String EXTRA_WEAR_ATTACHED_FILE = "attached_file";
	public static final String EXTRA_WEAR_ATTACHED_IMG = "attached_image";

	/*
	 * keys of the selected application's details
	 */
	public static final String SELECTED_PACKAGE = "sel_pack" ; // selected package
	public static final String SELECTED_NAME = "sel_name" ; // selected name
	public static final String SELECTED_TYPE = "sel_type" ; // selected feedback type
	public static final String SELECTED_ICON = "sel_drawable" ; // selected application icon
	public static final String SELECTED_ISSUE_DEVICE = "sel_issue_device" ; // selected device
	public static final String SELECTED_VERSION_NAME = "sel_ver_name" ; // selected version name
	public static final String SELECTED_VERSION_CODE = "sel_ver_code" ; // selected version code
	/**
	 * Same key string as EXTRA_WEAR_ATTACHED_FILE, so both names read and write one entry in any
	 * Bundle.
	 */
	public static final String SELECTED_ATTACHED_FILE = "attached_file";
	/**
	 * Likewise shares its key with EXTRA_WEAR_ATTACHED_IMG.
	 */
	public static final String SELECTED_ATTACHED_IMG = "attached_image";

}
