/*
 * Acts as a launch gate for the watch store app, deciding from the incoming intent's action what
 * to do. A VIEW intent is parsed into extras and forwarded to the store; the app-market action
 * launches the store plainly; the not-use-service action only shows a notice. If the store package
 * is absent, an install dialog can start AppInstallService, which for VIEW intents receives the
 * original action and URI. intentVarMap is filled by runWithURI and read by startWatchStore, so
 * parsing must happen before launching. Every path ends by finishing the activity, either directly
 * or from a dialog callback.
 */
package com.lge.watchstore.lgwsstarter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.lge.watchstore.lib.util.WsLogs;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This class is for
 * - check whether watch store is installed
 * - check network status
 * - check a type of intent comes
 * - launch watch store
 */

public class StartLGWSActivity extends Activity {
    private static final String TAG = StartLGWSActivity.class.getSimpleName();
    /**
     * Package name matched against installed apps, and used for the fallback launch intent when
     * the action-based launch fails.
     */
    private static final String PACKAGE_NAME_WATCH_STORE = "com.lge.lgworld";

    private static final String ACTION_NOT_USE_SERVICE = "com.lge.watchstore.action_not_use_service";
    private static final String ACTION_START_APP_INSTALL_SERVICE = "com.lge.watchstore.app_install_service";
    private static final String DATA_COMMON_URL = "lgworld.com";
    private static final String ACTION_START_LGWS = "com.lge.wman.action_app_market";
    private static final String DATA_CUSTOM_URI = "com.lge.watchstore";
    /**
     * Extra key under which the install service receives the action of the intent this activity
     * was started with.
     */
    private static final String ORIGINAL_ACTION = "originalAction";
    private static final String SEND_PACKAGE_NAME = "pName";

    private static final String URI_PATH_SEGMENT_DETAIL = "detail";
    private static final String URI_PATH_SEGMENT_CATEGORY = "category";
    private static final String URI_PATH_SEGMENT_PRELOAD = "preload";
    /**
     * Extras to forward to the store, keyed by the names the store intent carries; values may be
     * null here and are filtered in startWatchStore.
     */
    private HashMap<String, String> intentVarMap = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent receiveIntent = getIntent();
        if (receiveIntent != null) {
            // Reads the action from getIntent() again; it is the same intent as receiveIntent,
            // which has already been checked for null.
            String action = getIntent().getAction();
            if (TextUtils.equals(action, Intent.ACTION_VIEW)) {
                if (isWatchStoreInstalled()) {
                    runWithURI(receiveIntent);
                    // This closes the activity when runWithURI returns early because the
                    // intent has no data URI.
                    if (receiveIntent.getData() == null)
                        finish();
                } else {
                    // true asks the install dialog to pass this VIEW intent's action and URI along
                    // to the install service.
                    showInstallWSPopup(true);
                }
            } else if (TextUtils.equals(action, ACTION_START_LGWS)) {
                // Unlike the VIEW branch, no URI is parsed here, so the store starts with no
                // extras.
                if (isWatchStoreInstalled())
                    startWatchStore();
                else
                    showInstallWSPopup(false);
            } else if (TextUtils.equals(action, ACTION_NOT_USE_SERVICE)) {
                // Any other action matches none of these branches and shows nothing.
                showNotServiceSPopup();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the whole process that hosts this activity, not only the activity, once it has been
        // destroyed.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * check whether Watch Store is installed.
     * 
     * @return true if watch store is installed, else false.
     */
    private boolean isWatchStoreInstalled() {
        boolean isWatchStoreInstalled = false;
        PackageManager packageManager = getPackageManager();
        // Flags of 0 request no extra application details; only the package name of each entry is
        // compared.
        List<ApplicationInfo> aInfoList = packageManager.getInstalledApplications(0);
        // The loop does not stop at a match; the result is true if any installed package equals
        // the store package.
        for (ApplicationInfo aInfo : aInfoList) {
            if (TextUtils.equals(aInfo.packageName, PACKAGE_NAME_WATCH_STORE)) {
                isWatchStoreInstalled = true;
            }
        }
        return isWatchStoreInstalled;
    }

    /**
     * case1)
     * Execute Watch Store with URI
     */
    private void runWithURI(Intent receiveIntent) {
        Uri data = receiveIntent.getData();
        String PackageName = null;
        String AppId = null;
        String categoryId = null;
        String preloadType = null;
        String languageCode = null;
        String countryCode = null;

        if (data == null) {
            return;
        }

        String hostName = data.getHost();
        if (hostName.contains(DATA_COMMON_URL)) {
            // case.1 internet url (deep link)
            AppId = data.getQueryParameter("appId");
            countryCode = data.getQueryParameter("countryCode");
            languageCode = data.getQueryParameter("languageCode");
            intentVarMap.put("Detail_AppId", AppId);
            intentVarMap.put("countryCode", countryCode);
            intentVarMap.put("languageCode", languageCode);
        } else if (TextUtils.equals(DATA_CUSTOM_URI, hostName)) {
            // case.2 custom url ( com.lge.watchstore://${options} )
            WsLogs.i(TAG, "uri path = " + data.getPath());
            String lastPathSegment = data.getLastPathSegment();
            if (lastPathSegment != null) {
                if (URI_PATH_SEGMENT_DETAIL.equals(lastPathSegment)) {
                    AppId = data.getQueryParameter("appId");
                    PackageName = data.getQueryParameter(SEND_PACKAGE_NAME);
                    intentVarMap.put("Detail_AppId", AppId);
                    intentVarMap.put("Detail_PackageName", PackageName);
                } else if (URI_PATH_SEGMENT_CATEGORY.equals(lastPathSegment)) {
                    categoryId = data.getQueryParameter("id");
                    // The key name is kept exactly as written, because the receiving side looks
                    // the extra up under this spelling.
                    intentVarMap.put("CATEGOTY_ID", categoryId);
                } else if (URI_PATH_SEGMENT_PRELOAD.equals(lastPathSegment)) {
                    preloadType = data.getQueryParameter("type");
                    intentVarMap.put("PreloadType", preloadType);
                }
            }
        }
        // Parameters that were not read stay null and are logged as "null".
        WsLogs.e(TAG, "AppId = " + AppId
                + ", PackageName = " + PackageName
                + ", id = " + categoryId
                + ", type = " + preloadType
                + ", language code = " + languageCode
                + ", country code = " + countryCode);
        // go to Watch Store
        startWatchStore();
    }

    /**
     * case1-1.)
     * Show not available service popup
     */
    private void showNotServiceSPopup() {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
        // Cancelling the dialog or pressing OK both finish the activity, so this notice always
        // ends the launch.
        alert_confirm.setTitle(getString(R.string.dialog_note)).setMessage(getString(R.string.network_errmsg_service_isnot_available)).setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        finish();
                    }
                })
                .setPositiveButton(getString(R.string.button_string_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        AlertDialog alert = alert_confirm.create();
        alert.show();
    }

    /**
     * case2.) Show download popup
     * 1. YES : execute AppInstallService
     * 2. No : Finish Activity
     */
    private void showInstallWSPopup(final boolean isRedeliverIntent) {
        // Fills the store's app name into the download prompt's format string.
        String message = String.format(getString(R.string.index_download), getString(R.string.watchstore_app_name));
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
        alert_confirm.setTitle(getString(R.string.dialog_note)).setMessage(message).setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        finish();
                    }
                })
                .setPositiveButton(getString(R.string.button_string_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // check NetworkState, if available execute service
                        if (!isNetworkAvailable(StartLGWSActivity.this)) {
                            // show service is not available popup
                            showNotServiceSPopup();
                        } else {
                            // Explicit intent to AppInstallService; the custom action is set as
                            // well and is visible to the service.
                            Intent appDownloadService = new Intent(ACTION_START_APP_INSTALL_SERVICE);
                            appDownloadService.setClass(StartLGWSActivity.this, AppInstallService.class);

                            // the following process is for redelivering the original intent
                            Intent reDeliverIntent = getIntent();
                            // Only set for the VIEW path. The URI is attached only when present,
                            // so the service can act on the original deep link after installing.
                            if (isRedeliverIntent && reDeliverIntent != null) {
                                appDownloadService.putExtra(ORIGINAL_ACTION, reDeliverIntent.getAction());
                                Uri uri = reDeliverIntent.getData();
                                if (uri != null)
                                    appDownloadService.setData(uri);
                            }
                            startService(appDownloadService);
                            // Finishes right after starting the service; the service runs on
                            // without this activity.
                            finish();
                        }
                    }
                })
                .setNegativeButton(getString(R.string.button_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining the install simply closes the activity.
                        finish();
                    }
                });
        AlertDialog alert = alert_confirm.create();
        alert.show();
    }

    /**
     * case3.)
     * start Watch Store
     */
    private void startWatchStore() {
        Intent runWatchStoreIntent = new Intent();
        runWatchStoreIntent.setAction("com.lge.lgworld.action.watchstore");
        // CLEAR_TOP and SINGLE_TOP reuse an existing store activity instead of stacking a new one.
        // NEW_TASK lets the store open in its own task.
        runWatchStoreIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        runWatchStoreIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        runWatchStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Iterator<String> iterator = intentVarMap.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            String value = intentVarMap.get(key);
            // Null and empty values are skipped. With {Detail_AppId=12, countryCode=null}, only
            // Detail_AppId travels as an extra.
            if (!TextUtils.isEmpty(value)) {
                runWatchStoreIntent.putExtra(key, value);
            }
        }

        try {
            startActivity(runWatchStoreIntent);
        } catch (ActivityNotFoundException e) {
            WsLogs.e(TAG, e.getMessage(), e.getCause());

            // fall back to the launch intent from "PackageManager.getLaunchIntentForPackage"
            runWatchStoreIntent = getPackageManager().getLaunchIntentForPackage(PACKAGE_NAME_WATCH_STORE);
            // This fallback intent carries none of the intentVarMap extras, so a deep link opens
            // the store without its target.
            if (runWatchStoreIntent == null) {
                // if fail to get runnable intent, stop process & show popup.
                WsLogs.e(TAG, "watch store is not installed or disabled.");
                // Returns without finishing; the disabled-app dialog finishes the activity when it
                // is confirmed or cancelled.
                showAppDisabledPopup();
                return;
            } else {
                // runnableIntent must have CLEAR/SINGLE/NEW flag.
                runWatchStoreIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                runWatchStoreIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                runWatchStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            // start activity
            try {
                startActivity(runWatchStoreIntent);
            } catch (ActivityNotFoundException anfe) {
                WsLogs.e(TAG, anfe.getMessage(), anfe.getCause());
            }
        }

        // Reached after a launch attempt, even one that failed twice, so the activity closes
        // either way.
        finish();
    }

    /**
     * case4.)
     * show popup for the case that watch store is disabled or uninstalled
     */
    private void showAppDisabledPopup() {
        String message = getString(R.string.app_is_disabled_or_uninstalled);
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
        // Shown only when no launch intent exists for the store package; OK and cancel both finish
        // the activity.
        alert_confirm.setTitle(getString(R.string.dialog_note)).setMessage(message).setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        finish();
                    }
                })
                .setPositiveButton(getString(R.string.button_string_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        AlertDialog alert = alert_confirm.create();
        alert.show();
    }

    /**
     * check network state
     * 
     * @return false if network is not available. otherwise true.
     */
    private boolean isNetworkAvailable(Context context) {
        boolean result = false;
        ConnectivityManager connect = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A null active network means no connection, and the result stays false.
        NetworkInfo activeNetwork = connect.getActiveNetworkInfo();
        if (activeNetwork != null) {
            result = isConnect(activeNetwork);
        } else {
            WsLogs.e(TAG, "network is not available");
        }

        return result;
    }

    /**
     * check whether the active network is of a supported type and connected
     * 
     * @param activeNetwork
     * @return isConnected
     */
    private boolean isConnect(NetworkInfo activeNetwork) {
        boolean isConnected = false;
        int type = activeNetwork.getType();
        WsLogs.e(TAG, "network type=" + type + " isConnected=" + activeNetwork.isConnected());

        // Only these listed transport types count; any other type returns false even when it is
        // connected.
        switch (type) {
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_MOBILE_MMS:
            case ConnectivityManager.TYPE_MOBILE_SUPL:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
            case ConnectivityManager.TYPE_WIMAX:
            case ConnectivityManager.TYPE_BLUETOOTH:
                // if wifi, mobile, ... is connected, set true;
                isConnected = activeNetwork.isConnected();
                break;
            default:
                break;
        }
        return isConnected;
    }
}
