package com.lge.service.backup;

import com.lge.service.backup.util.Constants.Type;

public class BackupItem {

	/**
	 * One row of the restore list: what it restores, its state, how much, and whether it is
	 * restored at all.
	 */
	public static class WatchBackupItem {
		public String dataType;
		public Type status = Type.DEFAULT;
		public int count;
		public boolean isChecked;
		public String countType;
	}
}
