/*
 * Copies the phone's raw contacts to a paired watch as a background service driven by its own
 * worker looper. Each start request becomes a message on ServiceHandler, which runs a chain of
 * steps: read and bundle the contacts, announce the start to the watch, ask it to delete its
 * contacts, send one bundle per message, then finish, stop or fail. Watch replies arrive on
 * service and peer callbacks, which mostly just post the next message code back to the handler, so
 * the handler steps run in order on one thread. Cancel broadcasts, watch messages and link loss
 * set the flags mCancelRequested, mDisconnected and bIsStoppedByWatch. The shared copy status in
 * CopyContactUtils decides whether late replies and disconnects still count.
 */
package com.lge.copycontact;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import com.lge.watch.r1.PeerApp;
import com.lge.watch.r1.PeerLink;
import com.lge.wman.api.r1.PeerForWatchManagerClient;
import com.lge.wman.api.r1.ServiceCallback;
import com.lge.wman.api.r1.Watch;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends IntentService but bypasses its queue: onCreate builds its own HandlerThread and onStart
 * posts there, so onHandleIntent is reached from ServiceHandler's default case.
 */
public class CopyContactService extends IntentService {

	private static final String TAG = "CopyContactService";
	private static final String STATUS_KEY = "status";

	/**
	 * Application context set in onCreate, used for receiver registration, the contacts query,
	 * watch calls and toasts.
	 */
	private Context mContext;

	// the fields below are private to our looper
	private volatile Looper mServiceLooper;
	/**
	 * Worker looper and handler created in onCreate; start requests and every message code below
	 * are handled on this thread. Volatile so the write in onCreate is visible to the callback
	 * threads that post to mServiceHandler.
	 */
	private volatile ServiceHandler mServiceHandler;
	private String mName;

	// the fields below are used in the message for work thread
	private static final int MESSAGE_GET_CONTACT_DATA = 100;
	/**
	 * Together with GET_CONTACT_DATA these are the copy steps, in their usual order: SEND_START,
	 * DELETE_ALL, one SEND_CONTACT per bundle, then SEND_DONE, SEND_STOP or SEND_UNEXPECTCANCEL. A
	 * start request uses what 0, which falls to the default case.
	 */
	private static final int MESSAGE_SEND_START = 101;
	private static final int MESSAGE_DELETE_ALL = 102;
	private static final int MESSAGE_SEND_CONTACT = 103;
	private static final int MESSAGE_SEND_STOP = 104;
	private static final int MESSAGE_SEND_DONE = 105;
	private static final int MESSAGE_SEND_UNEXPECTCANCEL = 106;

	private CopyContactNotifyHelper mCopyNotiHelper;
	/**
	 * Delay in milliseconds before SEND_DONE is handled after the last bundle's reply.
	 */
	private static final int MESSAGE_DELAY_TIME = 1500;

	/**
	 * Start id stored from msg.arg1 in the default case and passed to stopSelf when a run ends;
	 * stopSelf(int) stops the service only if no later start has arrived. The onStart parameter of
	 * the same name shadows this field.
	 */
	private static int startId = 0;
	private Handler mMainHandler;

	/**
	 * One serialized string per bundle of raw contacts, built by getContactData; mIterator hands
	 * them out one SEND_CONTACT at a time.
	 */
	private ArrayList<String> mContactsObjectList = new ArrayList<String>();
	private Iterator<String> mIterator;
	/**
	 * Row count from the contacts query; mProgressCount counts bundles the watch acknowledged, and
	 * mNumberOfIterations is the bundle list size used as the percent denominator.
	 */
	private int mTotalNumberOfContact = 0;
	private int mProgressCount = 0;
	private int mNumberOfIterations = 0;
	/**
	 * Set by a cancel broadcast or a watch stop message; once set, bundle replies queue nothing
	 * more.
	 */
	private boolean mCancelRequested = false;
	/**
	 * Set when the link drops during a copy; it also stops further bundles.
	 */
	private boolean mDisconnected = false;
	/**
	 * Set only by the requested-cancel broadcast and passed to the watch in the stop notice by
	 * sendStop and sendFail.
	 */
	private boolean bIsStoppedByWatch = false;
	public CopyContactService() {
		super("CopyContactService");
		Log.e(TAG, "CopyContactService ----------------------------    construct");
		mName = "CopyContactService";
		// Makes onStartCommand return START_REDELIVER_INTENT, so the start intent is redelivered
		// if the process dies before the request ends.
		setIntentRedelivery(true);
		// Main-thread handler, used by showToast.
		mMainHandler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(TAG, "onCreate ----------------------------    Create worker thread");

		// Private worker thread; because onStart posts here, requests and copy steps share one
		// thread and run one at a time.
		HandlerThread thread = new HandlerThread("IntentService[" + mName + "]");
		thread.start();

		mServiceLooper = thread.getLooper();
		mServiceHandler = new ServiceHandler(mServiceLooper);

		mContext = getApplicationContext();

		mCopyNotiHelper = new CopyContactNotifyHelper(mContext);
		// onHandleIntent later moves this to IN_PROGRESS; canceledUnexpectedly sets STOPPED and
		// onDestroy sets DONE.
		CopyContactUtils.setCopyServiceStatus(CopyContactUtils.ServiceStatus.NOT_STARTED);

		mCancelRequested = false;
		mDisconnected = false;

		// Activation is asynchronous: the message and connection listeners are attached only in
		// onActivated, so if activation fails neither is added.
		mPeer = Watch.Link.activateForWebOs(getApplication().getApplicationContext(),
                "com.lge.copycontact",
                new PeerLink.ActivationListener() {
                    @Override
                    public void onActivated() {
                        Log.d(TAG, "onActivated()");
                        mPeer.App.addMessageListener(mMessageListener);
                        mPeer.Link.addConnectionChangeListener(mConnectionChangeListener);
                    }

                    @Override
                    public void onActivationFailed() {
                        Log.d(TAG, "onActivationFailed()");
                    }

                    @Override
                    public void onDeactivated() {
                        Log.d(TAG, "onDeactivated()");
                    }
                });
	}

	/**
	 * The request goes to ServiceHandler as a what-0 message with the start id in arg1 and the
	 * intent in obj. onStartCommand is not overridden, so it still calls this method.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		Log.e(TAG, "onStart ----------------------------    startId=" + startId);
		Message msg = mServiceHandler.obtainMessage();
		msg.arg1 = startId;
		msg.obj = intent;
		mServiceHandler.sendMessage(msg);
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy ----------------------------    mServiceLooper.quit()");
		// Quitting the looper drops messages still queued, such as a pending delayed SEND_DONE.
		mServiceLooper.quit();
		unregisterCancelReceiver();

		// The copy is marked DONE and the menu re-enabled however the run ended.
		CopyContactUtils.setCopyServiceStatus(CopyContactUtils.ServiceStatus.DONE);
		setEnableMenu();

		 // Each listener removal is caught separately so one failure does not skip the rest of
		 // teardown.
		 try {
			 Log.d(TAG, "onDestroy ----------------------------   removeConnectionChangeListener(mConnectionChangeListener)");
			 mPeer.Link.removeConnectionChangeListener(mConnectionChangeListener);
		 } catch (Exception e1) {
		 e1.printStackTrace();
		 }


		  try {
		   Log.d(TAG, "onDestroy ----------------------------   removeMessageListener(mMessageListener)");
		  mPeer.App.removeMessageListener(mMessageListener);
		  } catch (Exception e1) {
		  e1.printStackTrace();
		  }
        // mPeer is nulled after deactivation, so nothing may use it once the service is destroyed.
        mPeer.Link.deactivate();
        mPeer = null;

		super.onDestroy();
	}

	/**
	 * Runs on the worker thread from the default case. Resets the cancel and disconnect flags,
	 * registers the cancel receiver, marks the copy IN_PROGRESS and tells the watch, then queues
	 * GET_CONTACT_DATA as a separate step.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d(TAG, "onHandleIntent.....");
		Message msg;

		mCancelRequested = false;
		mDisconnected = false;
			Log.d(TAG, "onHandleIntent.....registerReceiver(mCancelReceiver)");
			// One receiver serves both the cancel action and the requested-cancel action;
			// onReceive tells them apart by action.
			IntentFilter filter = new IntentFilter(CopyContactUtils.sSEND_CANCEL_ACTION);
			mContext.registerReceiver(mCancelReceiver, filter);
			Log.d(TAG, "onHandleIntent.....registerReceiver(mCancelReceiver)");
			IntentFilter filter1 = new IntentFilter(CopyContactUtils.sSEND_CANCEL_REQUESTED_ACTION);
			mContext.registerReceiver(mCancelReceiver, filter1);

		// IN_PROGRESS must be set before any watch reply, since the bundle callback and
		// onDisconnected ignore events in any other status.
		CopyContactUtils.setCopyServiceStatus(CopyContactUtils.ServiceStatus.IN_PROGRESS);
		CopyContactUtils.sendCopyServiceStatusToWatch(mContext);
		setDisableMenu();

		msg = mServiceHandler.obtainMessage(MESSAGE_GET_CONTACT_DATA, intent);
		mServiceHandler.sendMessage(msg);
	}

	/**
	 * Reads raw contact ids matching CopyContactUtils' selection and converts each group of
	 * sDEFAULT_BUNDLE_SIZE ids into one string. With 25 rows and a bundle size of 10, two groups
	 * of 10 are converted in the loop and the last 5 in the finally block, giving three bundles.
	 * It then queues SEND_START, or SEND_STOP when no rows were found.
	 */
	protected void getContactData() {
		Log.d(TAG, "getContactData.....");
		Cursor rawContactCursor = null;
		ArrayList<Long> sourceContactList = new ArrayList<Long>();
		rawContactCursor = mContext.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
				new String[] { ContactsContract.RawContacts._ID },
				CopyContactUtils.getFindContactSelection(), null, null);

		if (rawContactCursor != null) {
			try {
				if (rawContactCursor.moveToFirst()) {
					mTotalNumberOfContact = rawContactCursor.getCount();
					// Group raw contact ids into bundles of sDEFAULT_BUNDLE_SIZE
					do {
						Long rawContactIDs = rawContactCursor.getLong(rawContactCursor.getColumnIndex(ContactsContract.RawContacts._ID));
						sourceContactList.add(rawContactIDs);
						if ((sourceContactList.size() == CopyContactUtils.sDEFAULT_BUNDLE_SIZE)) {
							mContactsObjectList.add(ReadContactHelper.getContactObjectsBundle(mContext,
									sourceContactList));
							sourceContactList.clear();
						}

					} while (rawContactCursor.moveToNext());
				}
			} finally {
				if (rawContactCursor != null)
					rawContactCursor.close();

				// Flushes the partial last group after the cursor is closed; being in finally,
				// this also runs if the loop throws.
				if (sourceContactList.size() > 0) {
					mContactsObjectList.add(ReadContactHelper.getContactObjectsBundle(mContext,
							sourceContactList));
				}
			}
		}

		// The iterator is built only after every bundle is added; adding to the list afterwards
		// would make next() throw ConcurrentModificationException.
		mIterator = mContactsObjectList.iterator();

		mNumberOfIterations = mContactsObjectList.size();
		Log.d(TAG, "getContactData:   mNumberOfIterations=" + mNumberOfIterations + ",  mTotalNumberOfContact="
				+ mTotalNumberOfContact);

		Message msg;

		// With zero contacts the run goes straight to SEND_STOP, which sends the watch a stop
		// notice and shows the canceled toast.
		if (mTotalNumberOfContact > 0) {
			msg = mServiceHandler.obtainMessage(MESSAGE_SEND_START);
		} else {
			msg = mServiceHandler.obtainMessage(MESSAGE_SEND_STOP);
		}

		mServiceHandler.sendMessage(msg);
	}

	/**
	 * Each case performs one step; steps that wait for the watch end there, and the reply callback
	 * posts the next code.
	 */
	private final class ServiceHandler extends Handler {
		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.e(TAG, "handleMessage:   msg.what=" + msg.what);
			switch (msg.what) {
			case MESSAGE_GET_CONTACT_DATA:
				Log.d(TAG, "handleMessage:   -------------  MESSAGE_GET_CONTACT_DATA");
				getContactData();
				break;
			case MESSAGE_SEND_START:
				Log.d(TAG, "handleMessage:   -------------  MESSAGE_SEND_START");
				PendingIntent pIntent = mCopyNotiHelper.getProgressPendingIntent(0);
				updateProgressNotification(pIntent, 0);
				sendStart();
				break;
			case MESSAGE_DELETE_ALL:
				Log.d(TAG, "handleMessage:   -------------  MESSAGE_DELETE_ALL");
				deleteAllContactData();
				break;
			case MESSAGE_SEND_CONTACT:
				Log.d(TAG, "handleMessage:   -------------  MESSAGE_SEND_CONTACT");
				sendContactData();
				break;
			case MESSAGE_SEND_STOP:
				Log.d(TAG, "handleMessage:   -------------  MESSAGE_SEND_STOP  startId=" + startId);
				sendStop();
				// stopSelf gets the start id saved in the default case, so the service stops only
				// if this was the latest request.
				stopSelf(startId);
				break;
			case MESSAGE_SEND_DONE:
				Log.d(TAG, "handleMessage:   -------------  MESSAGE_SEND_DONE   startId=" + startId);
				sendDone();
				stopSelf(startId);
				break;
			case MESSAGE_SEND_UNEXPECTCANCEL:
				Log.d(TAG, "handleMessage:   -------------  MESSAGE_SEND_DONE   startId=" + startId);
				sendFail();
				stopSelf(startId);
				break;
			default:
				Log.d(TAG, "handleMessage:   -------------  onHandleIntent");
				Log.d(TAG, "handleMessage:   -------------  msg.arg1=" + msg.arg1);
				// Any unlisted what, normally the 0 from onStart, is a new request; its start id
				// is saved for the later stopSelf.
				startId = msg.arg1;
				onHandleIntent((Intent) msg.obj);
				break;
			}
		}
	}

	/**
	 * Sends one bundle through the bridge call. On the reply, a failed call, unparsable JSON or a
	 * status other than Success calls canceledUnexpectedly; otherwise, unless cancelled or
	 * disconnected, progress advances and the next SEND_CONTACT or a delayed SEND_DONE is queued.
	 */
	private void sendContactDataToWatch(String strContactsData) {
		Log.d(TAG, "send luna call with contacts...");
		Watch.PalmServiceBridge.call(mContext,
				"palm://com.lge.service.copycontact/copyContact", strContactsData, new ServiceCallback() {

					Context context = getApplicationContext();

					@Override
					public void onServiceCallback(boolean returnValue, String response, int errorCode, String errorText) {
						Log.d(TAG, "onServiceCallback returnValue = " + returnValue + ", response = " + response
								+ ", errorCode = " + errorCode + ", errorText=" + errorText);

						JSONObject responseJSonObj = null;
						String status = null;

						// Replies arriving after the status left IN_PROGRESS, for example once
						// canceledUnexpectedly set STOPPED, are ignored entirely.
						if (CopyContactUtils.getCopyServiceStatus() == CopyContactUtils.ServiceStatus.IN_PROGRESS) {

							if (returnValue == true) {
								try {
									responseJSonObj = new JSONObject(response);
								} catch (JSONException e1) {
									Log.e(TAG, " Error making json object " + e1.toString());
									canceledUnexpectedly();
									return;
								}

								// A reply without a status key counts as success. If getString
								// throws, status stays null and the copy fails at the Success
								// check.
								if (!responseJSonObj.isNull(STATUS_KEY)) {
									try {
										status = responseJSonObj.getString(STATUS_KEY);
									} catch (JSONException e) {
										e.printStackTrace();
									}

									Log.e(TAG, "watch status : " + status);
									if (!"Success".equals(status)) {
										canceledUnexpectedly();
										return;
									}
								}

								// After a cancel or disconnect nothing is queued here; the stop or
								// failure step already queued by that event ends the run.
								if (!mCancelRequested && !mDisconnected) {
									updateProgressBar();

									if (mIterator.hasNext()) {
										Message msg = mServiceHandler.obtainMessage(MESSAGE_SEND_CONTACT);
										mServiceHandler.sendMessage(msg);
									} else {
										Message msg = mServiceHandler.obtainMessage(MESSAGE_SEND_DONE);
										mServiceHandler.sendMessageDelayed(msg, MESSAGE_DELAY_TIME);
									}
								} else {
									Log.e(TAG, "sendContactDataToWatch:: mCancelRequested= " + mCancelRequested
											+ ",  mDisconnected=" + mDisconnected
											+ " sendContactDataToWatch:: return !!!!");
								}

							} else {
								canceledUnexpectedly();
							}
						}
					}

					private void updateProgressBar() {

						// Counts the acknowledged bundle; the division is integer division, so
						// with 3 bundles the values are 33, 66 and 100. It runs only after a
						// bundle was sent, so the bundle count is at least one.
						int percent = (Math.round((++mProgressCount * 100) / (mNumberOfIterations)));
						PendingIntent pIntent = mCopyNotiHelper.getProgressPendingIntent(percent);
						updateProgressNotification(pIntent, percent);

						Log.d(TAG,"updateProgressBar:: percent=" + percent);
						CopyContactUtils.sendProgressBroadCast(context, percent);
					}
				});
	}

	/**
	 * Announces the copy with the contact and bundle counts; mSendStartCallback handles the reply.
	 */
	private void sendStart() {
		CopyContactUtils.notifyStartAddContactToWatch(mContext, mTotalNumberOfContact, mNumberOfIterations,
				mSendStartCallback);
	}

	/**
	 * The next step waits for the watch's delete-complete peer message, not for a callback here.
	 */
	private void deleteAllContactData() {
		CopyContactUtils.deleteAllContactsToWatch(mContext);
	}



	/**
	 * Handles user or watch cancellation and also an empty contact list. The stop notice carries
	 * the acknowledged bundle count, a false success flag and whether the watch asked for the
	 * stop.
	 */
	private void sendStop() {
        Log.d(TAG, "sendStop    isStoppedByWatch: " + bIsStoppedByWatch);
		CopyContactUtils.notifyStopAddContactToWatch(getApplicationContext(), mProgressCount, false, bIsStoppedByWatch);

		showToast(R.string.sending_canceled);
		clearNotify();
	}

	/**
	 * Queued for the first bundle by the delete-complete message and then by each reply while
	 * bundles remain.
	 */
	private void sendContactData() {
		sendContactDataToWatch(mIterator.next());
	}

	/**
	 * Shows the completion notification, sends the stop notice with success true and the
	 * acknowledged count, and shows the sent toast.
	 */
	private void sendDone() {
		Log.d(TAG, "sendDone    ---------------");
		Intent notifyIntent = new Intent();
		PendingIntent notifyPIntent = PendingIntent.getActivity(mContext, 0, notifyIntent, 0);
		updateNotificationComplete(notifyPIntent, true);
        CopyContactUtils.notifyStopAddContactToWatch(mContext, mProgressCount, true, false);
		showToast(R.string.wd_contact_contacts_sent);
	}

	/**
	 * Failure step queued by canceledUnexpectedly: sends a stop notice with success false and
	 * turns the notification into a failure one using the helper's send-fail popup PendingIntent.
	 */
	private void sendFail() {
	    Log.d(TAG, "sendFail    isStoppedByWatch: " + bIsStoppedByWatch);
		CopyContactUtils.notifyStopAddContactToWatch(getApplicationContext(), mProgressCount, false, bIsStoppedByWatch);

		PendingIntent pIntent = mCopyNotiHelper.getSendFailPopupPendingIntent();
		updateNotificationComplete(pIntent, false);
	}

	/**
	 * Runs on the main thread. It unregisters itself first so a repeated cancel broadcast queues
	 * no second stop, sets mCancelRequested so pending bundle replies queue nothing more, and
	 * queues SEND_STOP.
	 */
	private BroadcastReceiver mCancelReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "onReceive copy cancel..  sSEND_CANCEL_REQUESTED_ACTION ?? intent.getAction()="
					+ intent.getAction());
			try {
				mContext.unregisterReceiver(mCancelReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}

			clearNotify();

			mCancelRequested = true;

			if(CopyContactUtils.sSEND_CANCEL_REQUESTED_ACTION.equals(intent.getAction())) {
			    bIsStoppedByWatch = true;
			}

			Message msg = mServiceHandler.obtainMessage(MESSAGE_SEND_STOP);
			mServiceHandler.sendMessage(msg);
		}
	};

	/**
	 * Caught because onReceive may already have unregistered the receiver, and unregisterReceiver
	 * throws IllegalArgumentException for a receiver that is not registered.
	 */
	private void unregisterCancelReceiver() {
		try {
			Log.d(TAG, "unregisterReceiver(mCancelReceiver)");
			mContext.unregisterReceiver(mCancelReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reply to the start notice: only a successful call whose JSON status equals
	 * sCOPY_STATUS_STARTED moves on to DELETE_ALL; a failed call, bad JSON, missing status or any
	 * other status calls canceledUnexpectedly.
	 */
	ServiceCallback mSendStartCallback = new ServiceCallback() {
		@Override
		public void onServiceCallback(boolean returnValue, String response, int errorCode, String errorText) {
			Log.d(TAG, "mSendStartCallback:  returnValue = " + returnValue + ", response = " + response
					+ ", errorCode = " + errorCode + ", errorText=" + errorText);

			JSONObject responseJSonObj = null;
			String status = null;

			if (returnValue == true) {
				try {
					responseJSonObj = new JSONObject(response);
				} catch (JSONException e1) {
					Log.e(TAG, " Error making json object " + e1.toString());
					canceledUnexpectedly();
					return;
				}

				if (!responseJSonObj.isNull(STATUS_KEY)) {
					try {
						status = responseJSonObj.getString(STATUS_KEY);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					Log.e(TAG, "watch status : " + status);
					if (CopyContactUtils.sCOPY_STATUS_STARTED.equals(status)) {

						Log.e(TAG, "if  watch status is started,  call addContactToWatch() method ");
						Message msg = mServiceHandler.obtainMessage(MESSAGE_DELETE_ALL);
						mServiceHandler.sendMessage(msg);

					} else {
						Log.e(TAG, "if  watch status is not started,  stop copying !!!   1");
						canceledUnexpectedly();
					}
				} else {
					Log.e(TAG, "if  watch status is not started,  stop copying !!!  2");
					canceledUnexpectedly();
				}
			} else {
				Log.e(TAG, "if return value is not true,  stop copying !!!   3");
				canceledUnexpectedly();
			}
		}
	};


	/**
	 * Watch messages: a stop request cancels like the cancel broadcast, a timeout fails the copy,
	 * and delete-complete starts sending the first bundle. Other actions are ignored.
	 */
	PeerApp.MessageListener mMessageListener = new PeerApp.MessageListener() {
        @Override
        public void onSendFailure(Bundle message, int errorCode) {
            Log.d(TAG, "PeerApp.MessageListener.onSendFailure    statusCode : " + errorCode);
            super.onSendFailure(message, errorCode);
        }

        @Override
        public void onSendSuccess(Bundle message) {
            Log.d(TAG, "PeerApp.MessageListener.onSendSuccess");
            super.onSendSuccess(message);
        }

        @Override
        public void onReceiveMessage(Bundle message) {
        	Message msg;
            Log.d(TAG, "PeerApp.MessageListener.onReceiveMessage ");
            super.onReceiveMessage(message);

            if (CopyContactUtils.sSTOP_COPY_CONTACT_ACTION.equals(message.getString("action"))) {
                Log.d(TAG, "[mMessageListener] get message (STOP_COPY_CONTACTS)");
                mCancelRequested = true;
    			// Unlike the broadcast path, this leaves bIsStoppedByWatch unchanged.
    			msg = mServiceHandler.obtainMessage(MESSAGE_SEND_STOP);
    			mServiceHandler.sendMessage(msg);
            } else if (CopyContactUtils.sSTOP_BY_TIMEOUT.equals(message.getString("action"))) {
                Log.d(TAG, "[mMessageListener] get message (STOP_BY_TIMEOUT)");
                mCancelRequested = true;
                canceledUnexpectedly();
            } else if (CopyContactUtils.sDELETE_ALL_CONTACT_COMPLETE_ACTION.equals(message.getString("action"))) {
                Log.d(TAG, "[mMessageListener] get message (sDELETE_ALL_CONTACT_RESPONSE_ACTION)");
                msg = mServiceHandler.obtainMessage(MESSAGE_SEND_CONTACT);
                mServiceHandler.sendMessage(msg);
            }
        }
	};

	/**
	 * Only disconnection matters: during IN_PROGRESS it fails the copy, otherwise it is ignored.
	 */
	private PeerLink.ConnectionChangeListener mConnectionChangeListener = new PeerLink.ConnectionChangeListener() {

        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected() {
        	Log.d(TAG, "onDisconnected called..");
        	if(CopyContactUtils.getCopyServiceStatus() == CopyContactUtils.ServiceStatus.IN_PROGRESS) {
        		mDisconnected = true;
        		canceledUnexpectedly();
        	}
        }
    };

	/**
	 * Failure entry used by both callbacks, the timeout message and link loss. Setting STOPPED
	 * first makes later bundle replies and disconnects be ignored; cleanup runs as
	 * SEND_UNEXPECTCANCEL on the worker thread.
	 */
	public void canceledUnexpectedly() {
		Log.e(TAG, "canceledUnexpectedly ------------------------------------------- ");
		CopyContactUtils.setCopyServiceStatus(CopyContactUtils.ServiceStatus.STOPPED);
		Message msg = mServiceHandler.obtainMessage(MESSAGE_SEND_UNEXPECTCANCEL);
		mServiceHandler.sendMessage(msg);
	}

	private void updateNotificationComplete(PendingIntent pIntent, boolean bSuccess) {
		mCopyNotiHelper.updateNotificationComplete(pIntent, bSuccess);
	}

	private void updateProgressNotification(PendingIntent pIntent, int percent) {
		mCopyNotiHelper.updateProgressNotification(pIntent, percent);
	}

	private void clearNotify() {
		mCopyNotiHelper.clearNotify();
	}

	/**
	 * Callers run on the worker thread, so the toast is posted to the main looper; the argument is
	 * a string resource id.
	 */
	private void showToast(final int message) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Peer link client set by activation in onCreate and cleared in onDestroy.
	 */
	private PeerForWatchManagerClient mPeer;

	/**
	 * Announces that copying started and sends the status to the watch again, after onHandleIntent
	 * already sent it once.
	 */
	private void setDisableMenu() {
		CopyContactUtils.sendCopyServiceStarted(mContext);
		CopyContactUtils.sendCopyServiceStatusToWatch(mContext);
	}

	/**
	 * Called from onDestroy: announces the stop and sends the now DONE status to the watch.
	 */
	private void setEnableMenu() {
		CopyContactUtils.sendCopyServiceStopped(mContext);
		CopyContactUtils.sendCopyServiceStatusToWatch(mContext);
	}
}
