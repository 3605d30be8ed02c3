/*
 * Rewrites peer intents at both ends of the link. Before sending, processBeforeSending stamps the
 * intent and any success or error callback with an originating app id, the app's signing
 * signatures and its debuggable flag. The id is the caller's package, or the partner id extra when
 * the caller is this app. After receiving, processAfterReceiving wakes the screen for activity
 * starts and turns intents that carry a file into broadcasts. It then sends non-built-in
 * originators' intents to their own package. For built-in clients, it keeps this app's package and
 * adds the originating id to the end of the action. isSureToBeResolved and isSureToBeNotResolved
 * remove that built-in prefix again and check the rest against
 * BuiltInClientListModule.sApplicationIdList.
 */
package com.lge.wman.policy;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.PowerManager;
import android.os.RemoteException;

import com.lge.p2p.PeerIntentPolicy;
import com.lge.p2p.utils.Logging;
import com.lge.protocols.protobuffer.LocalIntent;
import com.lge.protocols.protobuffer.PeerIntent;
import com.lge.protocols.protobuffer.gen.PeerIntentProtocol;
import com.lge.wman.module.BuiltInClientListModule;

import java.util.List;

public class WmanPeerIntentPolicy implements PeerIntentPolicy {
    /**
     * Holds the lock only between acquireWakeLock and releaseWakeLock; both are synchronized on
     * this instance, which guards the field.
     */
    private PowerManager.WakeLock screenWakeLock;

    @Override
    public PeerIntent processBeforeSending(PeerIntent intent, Context context, String packageName) {
        PeerIntent result = intent;
        if (result != null) {
            // Computed once from the main intent and reused for both callbacks, so all three carry
            // the same originating id.
            String originatingAppId = getOriginatingAppId(context, result, packageName);

            result = processWmanExtras(context, result, packageName, originatingAppId);

            // Each callback is a separate PeerIntent, so it gets the same extras as the main
            // intent.
            if (result.hasSuccessCallbackIntent()) {
                PeerIntent successCallback = result.getSuccessCallbackIntent();
                successCallback = processWmanExtras(context, successCallback, packageName, originatingAppId);
                result.setSuccessCallbackIntent(successCallback);
            }

            if (result.hasErrorCallbackIntent()) {
                PeerIntent errorCallback = result.getErrorCallbackIntent();
                errorCallback = processWmanExtras(context, errorCallback, packageName, originatingAppId);
                result.setErrorCallbackIntent(errorCallback);
            }
        }
        return result;
    }

    /**
     * The originating id is put first. If a package lookup throws NameNotFoundException, the later
     * extras are skipped, but the intent is still returned with what was added so far.
     */
    public PeerIntent processWmanExtras(Context context, PeerIntent intent, String packageName, String originatingAppId) {
        try {
            intent.putStringExtra("com.lge.wman.KEY_ORIGINATING_APP_ID", originatingAppId);

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            Signature[] allSignatures = packageInfo.signatures;
            // Each Signature is stored as its toString form, one array element per signature.
            String[] allSignatureStrings = new String[allSignatures.length];
            for (int i = 0; i < allSignatures.length; i++) {
                allSignatureStrings[i] = allSignatures[i].toString();
            }
            intent.putStringArrayExtra("com.lge.wman.KEY_ORIGINATING_APP_SIGNATURES", allSignatureStrings);

            boolean isDebuggable = false;
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            // True when the FLAG_DEBUGGABLE bit is set in the application's flags.
            isDebuggable = (0 != (applicationInfo.flags &= ApplicationInfo.FLAG_DEBUGGABLE));
            Logging.d("isDebuggable=" + isDebuggable);
            intent.putBooleanExtra("com.lge.wman.KEY_ORIGINATING_APP_DEBUG_MODE", isDebuggable);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return intent;
    }

    public String getOriginatingAppId(Context context, PeerIntent peerIntent, String packageName) {
        Logging.d("client packageName=" + packageName);
        String originatingAppId = packageName;
        // The partner id is used only when the sending package is this app itself
        // (case-insensitive match); any other caller is identified by its own package name.
        if (true == context.getPackageName().equalsIgnoreCase(packageName)) {
            List<PeerIntentProtocol.PeerIntent.StringEntry> stringExtrasList = peerIntent.getBuilder()
                    .getStringExtrasList();
            // The first entry whose name matches wins, and its first value is taken; if none
            // matches, the package name stays.
            for (PeerIntentProtocol.PeerIntent.StringEntry stringEntry : stringExtrasList) {
                if (true == "com.lge.watch.KEY_PARTNER_APPLICATION_ID".equalsIgnoreCase(stringEntry.getName())) {
                    Logging.d("originatingAppId=" + stringEntry.getValue(0));
                    originatingAppId = stringEntry.getValue(0);
                    break;
                }
            }
        }

        return originatingAppId;
    }
    
    @Override
    public LocalIntent processAfterReceiving(Context context, LocalIntent intent) {
        LocalIntent result = intent;
        if (result != null) {
            // Activity starts wake the screen before the intent is delivered.
            if (LocalIntent.ComponentType.START_ACTIVITY == intent.getComponentType()) {
                Logging.i("WMAN qRelaySceenLockOn starting activity with " + intent);
                qRelaySceenLockOn(context, result);
            }
            
            // When a file URI extra is present, data and type are cleared and the intent is
            // changed to a broadcast.
            String fileUri = intent.getStringExtra("com.lge.watch.KEY_FILE_URI");
            if (fileUri != null) {
                result.setDataAndType(null, null);
                result.changeBroadCastComponentType();
                Logging.d("File LocalIntent : " + result);
            }

            String action = result.getAction();
            String originatingAppId = result.getStringExtra("com.lge.wman.KEY_ORIGINATING_APP_ID");
            // Without an originating id, the intent's package is left unchanged.
            if (null == originatingAppId) {
                Logging.d("receivedIntent.getPackage: " + result.getPackage());
            } else {
                // A non-built-in originator gets the intent aimed at its own package, so only that
                // app receives it.
                if (false == BuiltInClientListModule.sApplicationIdList.contains(originatingAppId)) {
                    result.setPackage(originatingAppId);
                    Logging.d("originatingAppId : " + originatingAppId);
                    Logging.d("WManApplication.sApplicationIdList.size() : "
                            + BuiltInClientListModule.sApplicationIdList.size());
                    Logging.d("WManApplication.sApplicationIdList.contains(originatingAppId) : "
                            + BuiltInClientListModule.sApplicationIdList.contains(originatingAppId));
                    Logging.d("this is not built-in client : " + originatingAppId);
                } else {
                    setDataForBuiltInClients(context, result, action, originatingAppId);
                }
            }
        }
        return result;
    }

    /**
     * Built-in clients are reached through this app's package, so the id is added to the end of
     * the action to tell them apart. For example, WATCH_COMMON_ACTION from id "com.example.app"
     * becomes "com.lge.watch.WATCH_COMMON_ACTION_BUILT_INcom.example.app". Other actions keep
     * their name but still get this package.
     */
    private void setDataForBuiltInClients(Context context, LocalIntent result, String action, String originatingAppId) {
        Logging.d();
        result.setPackage(context.getPackageName());
        Logging.d("action : " + action);
        if ("com.lge.watch.WATCH_RESULT_SUCCESS_CB_ACTION".equals(action)) {
            result.setAction("com.lge.watch.WATCH_RESULT_SUCCESS_CB_ACTION_BUILT_IN" + originatingAppId);
        } else if ("com.lge.watch.WATCH_RESULT_FAIL_CALLBACK_ACTION".equals(action)) {
            result.setAction("com.lge.watch.WATCH_RESULT_FAIL_CALLBACK_ACTION_BUILT_IN" + originatingAppId);
        }
        // The three compared actions are distinct strings, so at most one of these branches
        // rewrites the action.
        if ("com.lge.watch.WATCH_COMMON_ACTION".equals(action)) {
            result.setAction("com.lge.watch.WATCH_COMMON_ACTION_BUILT_IN" + originatingAppId);
        }
        Logging.d("built-in client setPackage : " + context.getPackageName());
        Logging.d("built-in client originatingAppId : " + originatingAppId);
    }
    

    /**
     * ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; it is released at once,
     * so no lock is held after return.
     */
    private synchronized void qRelaySceenLockOn(Context context, LocalIntent intent) {
        acquireWakeLock(context);
        releaseWakeLock();
    }

    private synchronized void disableKeyguard(Context context) {
        Logging.i("disableKeyguard");
        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("keyguard");
        keyguardLock.disableKeyguard();
    }

    private synchronized void acquireWakeLock(Context context) {
        Logging.i("acquireWakeLock");
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A bright screen lock with ACQUIRE_CAUSES_WAKEUP, tagged with the class name.
        screenWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP, getClass().getName());
        if (screenWakeLock != null) {
            screenWakeLock.acquire();
        }
    }

    private synchronized void releaseWakeLock() {
        Logging.i("releaseWakeLock");
        if (screenWakeLock != null) {
            screenWakeLock.release();
            // Cleared so a second release call finds null and does nothing.
            screenWakeLock = null;
        }
    }


    @Override
    public boolean isSureToBeResolved(LocalIntent intent) {
        // A null action leaves this false.
        boolean resolved = false;

        String action = intent.getAction();
        if (null != action) {
            // The common action sent as a service start counts as resolvable without any list
            // lookup.
            if ("com.lge.watch.WATCH_COMMON_ACTION".equals(action)
                    && LocalIntent.ComponentType.START_SERVICE == intent.getComponentType()) {
                resolved = true;
            } else {
                String originatingAppId = action;
                String[] builtInClientPrefix = { "com.lge.watch.WATCH_RESULT_SUCCESS_CB_ACTION_BUILT_IN",
                        "com.lge.watch.WATCH_RESULT_FAIL_CALLBACK_ACTION_BUILT_IN",
                        "com.lge.watch.WATCH_COMMON_ACTION_BUILT_IN" };

                // Removes the first match of each built-in prefix. For example,
                // "com.lge.watch.WATCH_COMMON_ACTION_BUILT_INcom.example.app" leaves
                // "com.example.app". An action with no prefix is left whole.
                for (String id : builtInClientPrefix) {
                    originatingAppId = originatingAppId.replaceFirst(id, "");
                }
                // The remaining id, or the whole action if no prefix was removed, must be in the
                // built-in list.
                resolved = BuiltInClientListModule.sApplicationIdList.contains(originatingAppId);
            }
        }

        return resolved;
    }

    @Override
    public boolean isSureToBeNotResolved(LocalIntent intent) {
        boolean result = false;

        String action = intent.getAction();
        if (null != action) {
            String originatingAppId = action;
            String[] builtInClientPrefix = { "com.lge.watch.WATCH_RESULT_SUCCESS_CB_ACTION_BUILT_IN",
                    "com.lge.watch.WATCH_RESULT_FAIL_CALLBACK_ACTION_BUILT_IN",
                    "com.lge.watch.WATCH_COMMON_ACTION_BUILT_IN" };
            for (String id : builtInClientPrefix) {
                originatingAppId = originatingAppId.replaceFirst(id, "");
            }

            // Unchanged text means no built-in prefix was found, so the result is false. A prefix
            // removed with a listed id also gives false. Only a removed prefix followed by an
            // unlisted id gives true.
            result = (action.equals(originatingAppId)
                    || BuiltInClientListModule.sApplicationIdList.contains(originatingAppId));

            result = !result;
        }
        // A null action gives false.
        return result;
    }
}
