/*
 * Lists launchable web apps and starts the selected one through the container's launch action.
 * onCreate sends a list request on a worker thread over the shared connection. The response
 * callback keeps only entries typed "web" or with no type that are not hidden, and installs an
 * adapter on the UI thread. The adapter loads each icon through the resource loader and caches the
 * bitmaps. A disconnect finishes the activity, and onDestroy cancels a request still outstanding
 * and shuts the connection manager down.
 */
package com.lge.swp.mashup.container.incubating;

import android.app.ListActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.swp.mashup.connectivity.IConnectionManager;
import com.lge.swp.mashup.connectivity.IResourceLoader;
import com.lge.swp.mashup.connectivity.IServiceRequest;
import com.lge.swp.mashup.container.R;
import com.lge.swp.mashup.container.WebOSConnectionManager;
import com.lge.swp.mashup.container.activity.WebAppContainerFragment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class W2AppListActivity extends ListActivity implements
		IServiceRequest.ResponseCallback, IConnectionManager.ConnectionStatusListener {
	private static final String TAG = "W2AppListActivity";

	public static final String LUNA_URL_AM = "luna://com.webos.applicationManager";
	public static final String AM_METHOD_LIST_APPS = "listLaunchPoints";

	public static final String KEY_LAUNCH_POINT = "launchPoints";
	public static final String KEY_LAUNCH_POINT_TITLE = "title";
	public static final String KEY_LAUNCH_POINT_ID = "launchPointId";
	public static final String KEY_LAUNCH_POINT_ICON = "icon";

	private WebOSConnectionManager mConnectionManager;
	/**
	 * Written by the worker thread when the request is sent and read in onDestroy to cancel it; it
	 * stays null if sending failed or never happened.
	 */
	private String mMessageId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.activity_list);

		this.mConnectionManager = WebOSConnectionManager.getInstance(this.getApplicationContext());
		this.mConnectionManager.addConnectionStatusListener(this);

		// The request can throw IOException, so it runs on its own thread to keep it off the UI
		// thread.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				IServiceRequest serviceRequest = mConnectionManager.getServiceRequest();

				if (serviceRequest != null) {
					try {
						mMessageId = serviceRequest.serviceRequest(
								LUNA_URL_AM, AM_METHOD_LIST_APPS, null, W2AppListActivity.this);
					} catch (JSONException e) {
						Log.w(TAG, "Unexpected JSONException while invoking "
								+ LUNA_URL_AM + "/" + AM_METHOD_LIST_APPS, e);
					} catch (IOException e) {
						Log.w(TAG, "Unexpected IOException while invoking "
								+ LUNA_URL_AM + "/" + AM_METHOD_LIST_APPS, e);
					} finally {
						// Released after every attempt, whether it succeeded or threw.
						serviceRequest.release();
					}
				}
			}
		});

		thread.start();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		JSONObject launchPointInfo = (JSONObject) this.getListAdapter().getItem(position);

		if (launchPointInfo != null) {
			try {
				String appId = launchPointInfo.getString(KEY_LAUNCH_POINT_ID);
				String entryPoint = "main";

				// The receiving container reads the appId and entryPoint extras; the entry point
				// here is always "main".
				Intent intent = new Intent(WebAppContainerFragment.ACTION_LAUNCH_WEBAPP);
				intent.addCategory("android.intent.category.DEFAULT");
				intent.putExtra(WebAppContainerFragment.EXTRA_APP_ID, appId);
				intent.putExtra(WebAppContainerFragment.EXTRA_ENTRY_POINT, entryPoint);

				Log.i(TAG, "Launch " + appId);

				super.startActivity(intent);
			} catch (JSONException e) {
				Log.w(TAG, "Invalid Launch Point Info " + launchPointInfo.toString(), e);
			} catch (ActivityNotFoundException e) {
				Log.w(TAG, "Unable to find activity for " + WebAppContainerFragment.ACTION_LAUNCH_WEBAPP, e);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Only a request that got a message id can be cancelled; in either case the manager is
		// shut down below.
		if (this.mMessageId != null) {
			IServiceRequest serviceRequest = this.mConnectionManager.getServiceRequest();

			if (serviceRequest != null) {
				try {
					serviceRequest.cancel(this.mMessageId);
				} catch (JSONException e) {
					Log.w(TAG, "Unexpected JSONException while canceling "
							+ LUNA_URL_AM + "/" + AM_METHOD_LIST_APPS, e);
				} catch (IOException e) {
					Log.w(TAG, "Unexpected JSONException while canceling "
							+ LUNA_URL_AM + "/" + AM_METHOD_LIST_APPS, e);
				} finally {
					serviceRequest.release();
				}
			}
		}

		this.mConnectionManager.shutdown();

		super.onDestroy();
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public void onResponse(String messageId, Object response, boolean subscription) {
		if (response instanceof JSONObject) {
			final JSONObject json = (JSONObject) response;
			try {
				// The adapter is built on the callback thread, but setListAdapter touches the list
				// view, so it is posted to the UI thread.
				final AppListAdapter adapter = new AppListAdapter(W2AppListActivity.this,
						this.getLaunchPoints(json.getJSONArray(KEY_LAUNCH_POINT)));

				this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						W2AppListActivity.this.setListAdapter(adapter);
					}
				});
			} catch (JSONException e) {
				Log.w(TAG, "Invalid Response " + json.toString(), e);
			}
		} else {
			Log.w(TAG, "Invalid Response " + response.toString());
		}
	}

	/**
	 * An entry is kept if it has no "type" or its type is "web", and also if it has no "visible"
	 * or visible is true. So {} is kept, while {"type":"native"} and {"visible":false} are
	 * dropped. An element that is not an object throws, and no list is shown.
	 */
	private ArrayList<JSONObject> getLaunchPoints(JSONArray launchPoints) throws JSONException {
		ArrayList<JSONObject> items = new ArrayList<JSONObject>();

		int length = launchPoints.length();
		for (int i = 0; i < length; i++) {
			JSONObject launchPoint = launchPoints.getJSONObject(i);
			if (!launchPoint.has("type") || "web".equals(launchPoint.getString("type"))) {
				if (!launchPoint.has("visible") || launchPoint.getBoolean("visible")) {
					items.add(launchPoint);
				}
			}
		}

		return items;
	}

	/**
	 * Holder stored as the row's tag so that recycled rows skip the findViewById lookups.
	 */
	static class AdapterViews {
		ImageView mImage;
		TextView mTextView;
	}

	class AppListAdapter extends BaseAdapter {
		/**
		 * Keyed by icon path; written only on the UI thread and grows with each distinct path.
		 */
		private final HashMap<String, Bitmap> mBitmapCache = new HashMap<String, Bitmap>();
		private final ArrayList<JSONObject> mLaunchPoints;
		private final LayoutInflater mLayoutInflater;

		public AppListAdapter(Context ctx, ArrayList<JSONObject> launchPoints) {
			this.mLaunchPoints = launchPoints;
			this.mLayoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return this.mLaunchPoints.size();
		}

		@Override
		public Object getItem(int position) {
			return this.mLaunchPoints.get(position);
		}

		@Override
		public long getItemId(int position) {
			// A row's id is its position in the filtered list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final JSONObject launchPoint = (JSONObject) this.getItem(position);
			final AdapterViews views;

			// A new row is inflated only when no recycled one is offered; otherwise its holder is
			// taken back from the tag.
			if (convertView == null) {
				convertView = this.mLayoutInflater.inflate(R.layout.launch_point_item, parent, false);

				views = new AdapterViews();
				views.mImage = convertView.findViewById(R.id.imageView);
				views.mTextView = convertView.findViewById(R.id.textView);

				convertView.setTag(views);
			} else {
				views = (AdapterViews) convertView.getTag();
			}

			if (launchPoint != null) {
				try {
					// A missing title shows "Unknown" but the icon is still tried.
					views.mTextView.setText(launchPoint.getString(KEY_LAUNCH_POINT_TITLE));
				} catch (JSONException e) {
					Log.w(TAG, "Unexpected JSONException while loading title from " +
							launchPoint.toString(), e);
					views.mTextView.setText("Unknown");
				}

				try {
					this.loadIcon(views.mImage, launchPoint.getString(KEY_LAUNCH_POINT_ICON));
				} catch (JSONException e) {
					Log.w(TAG, "Unexpected JSONException while loading icon from " +
							launchPoint.toString(), e);
				} catch (IOException e) {
					Log.w(TAG, "Unexpected IOException while loading icon from " +
							launchPoint.toString(), e);
				}
			} else {
				views.mTextView.setText("Unknown");
			}

			return convertView;
		}

		/**
		 * Tagging the image view with the path lets a late result check that the row still wants
		 * this icon; a recycled row that now shows another path ignores it.
		 */
		private void loadIcon(final ImageView view, final String path) throws IOException, JSONException {
			Bitmap bm = this.mBitmapCache.get(path);
			view.setTag(path);

			if (bm != null) {
				view.setImageBitmap(bm);
			} else {
				// Clears any image left from the row's previous use while the new icon loads.
				view.setImageDrawable(null);
				IResourceLoader resourceLoader = W2AppListActivity.this.mConnectionManager.getResourceLoader();
				try {
					resourceLoader.getResource("file://" + path, new IResourceLoader.ResourceCallback() {
						@Override
						public void onReady(JSONObject status, InputStream resource) {
							// A null stream leaves the image empty. An undecodable stream gives a
							// null bitmap, which is stored but reads back as a miss, so it is
							// fetched again next time.
							if(resource != null) {
								final Bitmap bm = BitmapFactory.decodeStream(resource);

								W2AppListActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										AppListAdapter.this.mBitmapCache.put(path, bm);
										if (path.equals(view.getTag())) {
											view.setImageBitmap(bm);
										}
									}
								});
							}
						}
					});
				} finally {
					// The loader is released as soon as getResource returns, whether or not the
					// callback has run yet.
					resourceLoader.release();
				}
			}
		}
	}

	@Override
	public void onConnected(IConnectionManager from) {

	}

	@Override
	public void onDisconnected(IConnectionManager from) {
		// Posted to the UI thread because the status callback may come from another thread.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		});
	}

	@Override
	public String getName() {
		// Returns the name this activity gives as a connection listener.
		return "W2Apps";
	}
}
