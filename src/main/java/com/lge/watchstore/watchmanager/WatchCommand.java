package com.lge.watchstore.watchmanager;

/**
 * What the watch asks the store starter to do; WatchRequestInfo carries it by name.
 */
public enum WatchCommand {
	INSTALL_APP,
	SYNC_PRELOAD_APP,
	DOWNLOAD_RINGTONE
}
