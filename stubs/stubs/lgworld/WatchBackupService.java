/*
 * Stand-in for the watch store app's backup service (com.lge.lgworld/.fc.backup.WatchBackupService): asked
 * to restore a watch's apps, it reinstalls those that its catalogue offers and reports how many it
 * restored and which it could not.
 */
package stubs.lgworld;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WatchBackupService extends Service {
	static final String REQUEST_APP_RESTORE = "com.lge.service.backup.intent.action.REQUEST_APP_RESTORE";
	static final String COMPLETED_APP_RESTORE = "com.lge.service.backup.intent.action.COMPLETED_APP_RESTORE";

	/** the watch apps that the store offers */
	public static final List<String> CATALOGUE = Arrays.asList("com.lge.app.voicememo", "com.lge.app.stopwatch",
			"com.lge.app.weather");

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && REQUEST_APP_RESTORE.equals(intent.getAction())) {
			List<String> apps = intent.getStringArrayListExtra("BACKUP_APP_LIST");
			ArrayList<String> failed = new ArrayList<String>();
			int restored = 0;
			for (String app : apps == null ? new ArrayList<String>() : apps) {
				if (CATALOGUE.contains(app)) {
					restored++;
				} else {
					failed.add(app);
				}
			}
			Intent result = new Intent(COMPLETED_APP_RESTORE).putExtra("key_restore_app_complete_count", restored);
			if (!failed.isEmpty()) {
				result.putStringArrayListExtra("key_failed_app_list", failed);
			}
			sendBroadcast(result);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
