/*
 * Each constant names one account event and announces it in three separate ways. One is a
 * broadcast whose extras carry the result, the description and the app ids. Another binds to the
 * binder service of each matching app and calls that event's method on IWLGAccountService. The
 * third starts WMListenerService with a message name. The constants differ only in the action
 * string, the service method and the message name, and they pass these to the shared private
 * helpers as small listener objects. The broadcast and bind helpers log failures instead of
 * throwing them to the caller.
 */
package com.lge.wlgaccount.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.lge.lib.log.Logger;
import com.lge.lib.util.AppUtil;
import com.lge.wlgaccount.entities.ServiceApp;
import com.lge.wlgaccount.iface.IWLGAccountService;
import com.lge.wlgaccount.watch.WMListenerService;

import java.util.List;

public enum LGAccountNotify {
	ACCOUNT_ADDED {
		@Override
		public Intent broadcast(Context context, boolean result, String description, List<String> appIds) {
			Logger.V("Broadcast ACCOUNT_ADDED");
			// Returns the intent that was actually sent, or null when an argument was null or
			// sending failed.
			return sendBroadcast(context, result, description, appIds, new BroadcastListener() {
				@Override
				public String getBroadcastAction() {
					return "com.lge.wlgaccount.action.ACCOUNT_ADDED";
				}
			});
		}

		@Override
		public void invokeServices(Context context, List<String> appIds) {
			Logger.V("Invoke ACCOUNT_ADDED");
			// One listener is built per call and shared by every binding in the loop below; each
			// connection runs it once, when that connection is established.
			ServiceListener serviceListener = new ServiceListener() {
				@Override
				public boolean invoke(IWLGAccountService service) throws RemoteException {
					return service.accountAdded();
				}
			};
			// Each matching app is bound separately and asynchronously, so this method returns
			// before any service has been called. An app with a null binderService is only logged
			// in bindAndInvoke.
			List<ServiceApp> serviceApps = ServiceApp.findByAppIds(context, appIds);
			for (ServiceApp serviceApp : serviceApps) {
				bindAndInvoke(context, serviceApp.binderService, serviceListener);
			}
		}

		@Override
		public void sendMessage(Context context, boolean result, String description, List<String> appIds) {
			Logger.I("Send Message ACCOUNT_ADDED");
			// Nothing is sent unless result is true. Note that the helper takes appIds before
			// description, unlike this method.
			sendMessageService(context, result, appIds, description, new MessageListener() {
				@Override
				public String getMessageAction() {
					return "accountAdded";
				}
			});
		}
	},
	ACCOUNT_REMOVED {
		@Override
		public Intent broadcast(Context context, boolean result, String description, List<String> appIds) {
			Logger.V("Broadcast ACCOUNT_REMOVED");
			return sendBroadcast(context, result, description, appIds, new BroadcastListener() {
				@Override
				public String getBroadcastAction() {
					return "com.lge.wlgaccount.action.ACCOUNT_REMOVED";
				}
			});
		}

		@Override
		public void invokeServices(Context context, List<String> appIds) {
			Logger.V("Invoke ACCOUNT_REMOVED");
			ServiceListener serviceListener = new ServiceListener() {
				@Override
				public boolean invoke(IWLGAccountService service) throws RemoteException {
					return service.accountRemoved();
				}
			};
			List<ServiceApp> serviceApps = ServiceApp.findByAppIds(context, appIds);
			for (ServiceApp serviceApp : serviceApps) {
				bindAndInvoke(context, serviceApp.binderService, serviceListener);
			}
		}

		@Override
		public void sendMessage(Context context, boolean result, String description, List<String> appIds) {
			Logger.I("Send Message ACCOUNT_REMOVED");
			sendMessageService(context, result, appIds, description, new MessageListener() {
				@Override
				public String getMessageAction() {
					return "accountRemoved";
				}
			});
		}
	},
	TOKEN_UPDATED {
		@Override
		public Intent broadcast(Context context, boolean result, String description, List<String> appIds) {
			Logger.V("Broadcast TOKEN_UPDATED");
			return sendBroadcast(context, result, description, appIds, new BroadcastListener() {
				@Override
				public String getBroadcastAction() {
					return "com.lge.wlgaccount.action.TOKEN_UPDATED";
				}
			});
		}

		@Override
		public void invokeServices(Context context, List<String> appIds) {
			Logger.V("Invoke TOKEN_UPDATED");
			ServiceListener serviceListener = new ServiceListener() {
				@Override
				public boolean invoke(IWLGAccountService service) throws RemoteException {
					return service.tokenUpdated();
				}
			};
			List<ServiceApp> serviceApps = ServiceApp.findByAppIds(context, appIds);
			for (ServiceApp serviceApp : serviceApps) {
				bindAndInvoke(context, serviceApp.binderService, serviceListener);
			}
		}

		@Override
		public void sendMessage(Context context, boolean result, String description, List<String> appIds) {
			Logger.I("Send Message TOKEN_UPDATED");
			sendMessageService(context, result, appIds, description, new MessageListener() {
				@Override
				public String getMessageAction() {
					return "tokenUpdated";
				}
			});
		}
	},
	TOS_UPDATED {
		@Override
		public Intent broadcast(Context context, boolean result, String description, List<String> appIds) {
			Logger.I("Broadcast TOS_UPDATED");
			return sendBroadcast(context, result, description, appIds, new BroadcastListener() {
				@Override
				public String getBroadcastAction() {
					return "com.lge.wlgaccount.action.TOS_UPDATED";
				}
			});
		}

		@Override
		public void invokeServices(Context context, List<String> appIds) {
			Logger.V("Invoke TOS_UPDATED");
			ServiceListener serviceListener = new ServiceListener() {
				@Override
				public boolean invoke(IWLGAccountService service) throws RemoteException {
					return service.tosUpdated();
				}
			};
			List<ServiceApp> serviceApps = ServiceApp.findByAppIds(context, appIds);
			for (ServiceApp serviceApp : serviceApps) {
				bindAndInvoke(context, serviceApp.binderService, serviceListener);
			}
		}

		@Override
		public void sendMessage(Context context, boolean result, String description, List<String> appIds) {
			Logger.I("Send Message TOS_UPDATED");
			sendMessageService(context, result, appIds, description, new MessageListener() {
				@Override
				public String getMessageAction() {
					// The capitalised spelling differs from the other message names; the exact
					// string is what goes into the message extra.
					return "TOSUpdated";
				}
			});
		}
	},
	USERINFO_CHANGED {
		@Override
		public Intent broadcast(Context context, boolean result, String description, List<String> appIds) {
			Logger.V("Broadcast USERINFO_CHANGED");
			return sendBroadcast(context, result, description, appIds, new BroadcastListener() {
				@Override
				public String getBroadcastAction() {
					return "com.lge.wlgaccount.action.USERINFO_CHANGED";
				}
			});
		}

		@Override
		public void invokeServices(Context context, List<String> appIds) {
			Logger.V("Invoke USERINFO_CHANGED");
			ServiceListener serviceListener = new ServiceListener() {
				@Override
				public boolean invoke(IWLGAccountService service) throws RemoteException {
					return service.userInfoChanged();
				}
			};
			List<ServiceApp> serviceApps = ServiceApp.findByAppIds(context, appIds);
			for (ServiceApp serviceApp : serviceApps) {
				bindAndInvoke(context, serviceApp.binderService, serviceListener);
			}
		}

		@Override
		public void sendMessage(Context context, boolean result, String description, List<String> appIds) {
			Logger.I("Send Message USERINFO_CHANGED");
			sendMessageService(context, result, appIds, description, new MessageListener() {
				@Override
				public String getMessageAction() {
					// This message name is not derived from the constant's name; USERINFO_CHANGED
					// is sent as "accountUpdated".
					return "accountUpdated";
				}
			});
		}
	};

	/**
	 * Implementations delegate to sendBroadcast and return its result, which is null on failure.
	 */
	public abstract Intent broadcast(Context context, boolean result, String description, List<String> appIds);

	/**
	 * Binding is asynchronous, so each matching service is called later on its connection
	 * callback.
	 */
	public abstract void invokeServices(Context context, List<String> appIds);

	/**
	 * Implementations start WMListenerService only for a true result.
	 */
	public abstract void sendMessage(Context context, boolean result, String description, List<String> appIds);

	/**
	 * Find LGAccountNotify by name.
	 * 
	 * @param name
	 *            constant name
	 * 
	 * @return LGAccountNotify according to {@code name}
	 * @throws IllegalArgumentException
	 *             if no constant has that name
	 * 
	 * @see Enum#valueOf(Class, String)
	 */
	public static LGAccountNotify fromName(String name) {
		return Enum.valueOf(LGAccountNotify.class, name);
	}

	/**
	 * Get all {@code LGAccountNotify} objects.
	 * 
	 * @return {@code LGAccountNotify} array. (Never {@code null})
	 * 
	 * @see Enum#values()
	 */
	public static LGAccountNotify[] getAll() {
		return values().clone();
	}

	/**
	 * Supplies the action string of the broadcast intent, so one helper serves every constant.
	 */
	public interface BroadcastListener {
		public String getBroadcastAction();
	}

	private static Intent sendBroadcast(Context context, boolean result, String description, List<String> appIds,
			BroadcastListener listener) {
		Intent intent = null;
		try {
			// The exception is thrown inside the try so that invalid arguments end in the catch
			// below and give a null return. A null description is allowed and is stored as is.
			if ((context == null) || (appIds == null) || (listener == null)) {
				throw new Exception("Invalid arguments");
			}

			intent = new Intent(listener.getBroadcastAction());
			intent.putExtra("com.lge.wlgaccount.extra.result", result);
			intent.putExtra("com.lge.wlgaccount.extra.description", description);
			// The extra is a String array, so the list is copied into one. An empty list gives an
			// empty array, not a missing extra.
			String[] appIdArray = appIds.toArray(new String[appIds.size()]);
			intent.putExtra("com.lge.wlgaccount.extra.app_ids", appIdArray);

			// wake up every receiver of the action before the actual broadcast
			List<ResolveInfo> listOfReceiver = AppUtil.getReceivers(context, intent.getAction());
			for (ResolveInfo receiver : listOfReceiver) {
				Intent wakeupIntent = new Intent("com.lge.wlgaccount.action.WAKEUP");
				// Setting the class name makes each wakeup intent explicit, so it reaches only
				// that one receiver component. All wakeups are sent before the main broadcast on
				// the next step.
				wakeupIntent.setClassName(receiver.activityInfo.packageName, receiver.activityInfo.name);
				context.sendBroadcast(wakeupIntent);
			}

			context.sendBroadcast(intent);
		} catch (Exception e) {
			Logger.E(e);
			// Resetting to null keeps a partly built intent from being returned, for example when
			// the receiver lookup throws after the intent was created.
			intent = null;
		}

		return intent;
	}

	public interface ServiceListener {
		public boolean invoke(IWLGAccountService service) throws RemoteException;
	}

	private static void bindAndInvoke(final Context context, final ComponentName binderService, final ServiceListener listener) {
		// The connection is one-shot. It calls the listener once and then unbinds itself, so one
		// binding per app carries exactly one event call.
		ServiceConnection serviceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				try {
					IWLGAccountService service = IWLGAccountService.Stub.asInterface(binder);
					Logger.V("Connected to [%s]", name.getPackageName());
					// A RemoteException or any other failure from the call is only logged. The
					// unbind below still runs either way.
					boolean returnValue = listener.invoke(service);
					Logger.V("Returned [%s] from [%s]", returnValue, name.getPackageName());
				} catch (Exception e) {
					Logger.E(e);
				}

				Logger.I("Unbind [%s]", name.getPackageName());
				ServiceConnection self = this;
				// The unbind uses the application context because the bind was made on it; binding
				// and unbinding must use the same context.
				context.getApplicationContext().unbindService(self);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// This only logs; nothing rebinds, and the event call is not repeated.
				Logger.E("Unbinded unexpectedly");
			}
		};

		try {
			// The connection object above was created before this check and goes unused when the
			// arguments are invalid.
			if ((context == null) || (listener == null)) {
				throw new Exception("Invalid arguments");
			}

			if (binderService != null) {
				Logger.I("Bind [%s]", binderService.getPackageName());
				Intent intent = new Intent("com.lge.wlgaccount.action.IBINDER").setComponent(binderService);
				// When the bind returns false, the connection is still unbound before throwing,
				// and the throw is caught and logged below.
				if (!context.getApplicationContext().bindService(intent, serviceConn, Context.BIND_AUTO_CREATE)) {
					context.getApplicationContext().unbindService(serviceConn);
					throw new Exception("Failed to bind [" + binderService.getPackageName() + "]");
				}
			} else {
				Logger.E("No binder service found");
			}
		} catch (Exception e) {
			Logger.E(e);
		}
	}

	public interface MessageListener {
		public String getMessageAction();
	}

	private static void sendMessageService(Context context, boolean result, List<String> appIds, String description,
			MessageListener listener) {
		// send message
		if (result) {
			Intent myIntent = new Intent("com.lge.wlgaccount.action.SEND_MESSAGE");
			// Setting the class makes the intent explicit, so it starts only WMListenerService.
			myIntent.setClass(context, WMListenerService.class);
			myIntent.putExtra("com.lge.wlgaccount.extra.result", result);

			// The app id extra is omitted for a null or empty list. By contrast, sendBroadcast
			// rejects a null list outright.
			if (appIds != null && appIds.size() > 0) {
				String[] appIdArray = appIds.toArray(new String[appIds.size()]);
				myIntent.putExtra("com.lge.wlgaccount.extra.app_ids", appIdArray);
			}

			myIntent.putExtra("com.lge.wlgaccount.extra.message", listener.getMessageAction());
			if (description != null) {
				// The description is carried under the request id key, and only when it is
				// non-null.
				myIntent.putExtra("com.lge.wlgaccount.extra.request_id", description);
			}

			context.startService(myIntent);
		}
	}

}
