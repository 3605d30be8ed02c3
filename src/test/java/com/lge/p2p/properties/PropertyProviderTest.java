/*
 * Checks the property provider through the application's ContentResolver, the way another module
 * would use it. An update on a key path must store the value, notify observers of exactly that
 * URI, and post a PropertyChanged event on the default EventBus. An update on a path the provider
 * does not accept must return zero and store nothing.
 */
package com.lge.p2p.properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The property provider's rules, as other modules reach it.
 */
@RunWith(RobolectricTestRunner.class)
public class PropertyProviderTest {
	/**
	 * Update calls made through this resolver reach the provider registered for the URI's
	 * authority.
	 */
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	@Test
	public void updateStoresNotifiesAndPostsPropertyChanged() {
		final List<Uri> notified = new ArrayList<>();
		Uri uri = Uri.parse("content://com.lge.wman.property/local/wm/notification_cloud_checkbox");
		// notifyForDescendants is false, so only a notification for exactly this URI is recorded.
		// With a null Handler, onChange is called directly on the thread that dispatches the
		// change.
		resolver.registerContentObserver(uri, false, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange, Uri changed) {
				notified.add(changed);
			}
		});
		Recorder recorder = new Recorder();
		// Registered before the update so the PropertyChanged event it posts is caught. EventBus
		// finds the subscriber's method by its name, onEvent, and by the event type.
		EventBus.getDefault().register(recorder);

		ContentValues values = new ContentValues();
		values.put("wm/notification_cloud_checkbox", true);
		// The ContentValues key repeats the URI's path after the local segment, and the update
		// reports one row changed.
		assertEquals(1, resolver.update(uri, values, null, null));
		EventBus.getDefault().unregister(recorder);
		// Runs work queued on the main looper, so anything the update deferred has happened before
		// the checks.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();

		// The value is read back through the local notification client's Properties view, under
		// the key without its wm/ prefix.
		assertTrue(Properties.fromLocalNotiClient(RuntimeEnvironment.getApplication()).getBoolean("notification_cloud_checkbox", false));
		assertEquals(1, notified.size());
		assertEquals("wm/notification_cloud_checkbox", recorder.changed.propertiesKey);
		assertTrue(recorder.changed.isLocal);
	}

	@Test
	public void updateOfABadPathChangesNothing() {
		ContentValues values = new ContentValues();
		values.put("key", "value");
		// Here the path has only one segment after local, unlike
		// local/wm/notification_cloud_checkbox above, and the provider reports zero rows.
		assertEquals(0, resolver.update(Uri.parse("content://com.lge.wman.property/local/key"), values, null, null));
		assertFalse(Properties.fromLocal(RuntimeEnvironment.getApplication()).contains("key"));
	}

	/**
	 * Keeps the last PropertyChanged it received. It is public and static so EventBus can reach
	 * onEvent by reflection.
	 */
	public static class Recorder {
		PropertiesEvent.PropertyChanged changed;

		public void onEvent(PropertiesEvent.PropertyChanged event) {
			changed = event;
		}
	}
}
