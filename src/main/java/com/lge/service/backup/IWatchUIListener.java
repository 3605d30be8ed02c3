package com.lge.service.backup;

import com.lge.service.backup.util.Constants.Type;

/**
 * The restore screen as the restore services see it.
 */
public interface IWatchUIListener {

	void setStatus(Type dataStatus, Type appStatus);

	Type getDataStatus();

	Type getAppStatus();

	void setToastPopup(String message);

	void startAppRestore();
}
