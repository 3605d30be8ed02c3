/*
 * Holds the shared constants, status state and helpers for copying phone contacts to a paired
 * watch. Broadcast helpers tell local components about progress and copy start or stop. The notify
 * and delete helpers send JSON requests to the watch's copy-contact service. Two static fields
 * hold the copy status and whether copyable contacts exist; callers set them, and
 * sendCopyServiceStatusToWatch broadcasts their current values. Every member is static, so this
 * state is shared by every caller in the process.
 */
package com.lge.copycontact;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lge.wman.api.r1.ServiceCallback;
import com.lge.wman.api.r1.Watch;

public class CopyContactUtils {
    private static final String TAG = CopyContactUtils.class.getSimpleName();

    public static final String APPLICATION_ID = "com.lge.copycontact";

    public static int sDEFAULT_BUNDLE_SIZE = 20;
    public static final boolean UNSUCCESS = false;
    public static final boolean COMPLETE_SUCCESS = true;

    /**
     * Intent action strings. CopyPopupActivity listens for the progress and stopped actions, and
     * its cancel button broadcasts the cancel action.
     */
    public static String sSEND_PROGRESS_ACTION = "com.lge.WatchManager.intent.action.SEND_PROGRESS";
    public static String sNOT_COMPLETED_NOTICE_ACTION = "com.lge.WatchManager.intent.action.NOT_COMPLETED_NOTICE";
    public static String sSEND_CANCEL_ACTION = "com.lge.WatchManager.intent.action.SEND_CANCEL";
    public static String sSTOP_COPY_CONTACT_ACTION = "com.lge.WatchManager.intent.action.STOP_COPY_CONTACTS";
    public static String sSEND_CANCEL_REQUESTED_ACTION = "com.lge.WatchManager.intent.action.SEND_CANCEL_REQUESTED";
    public static String sSTOP_BY_TIMEOUT = "com.lge.WatchManager.intent.action.STOP_BY_TIMEOUT";
    public static String sPROGRESS_EXTRA = "progress";

    public static String sCOPY_CONTACT_STARTED_ACTION = "com.lge.WatchManager.intent.action.COPY_CONTACTS_STARTED";
    public static String sCOPY_CONTACT_STOPPED_ACTION = "com.lge.WatchManager.intent.action.COPY_CONTACTS_STOPPED";
    public static String sGET_COPY_CONTACT_STATUS_ACTION = "com.lge.WatchManager.intent.action.GET_COPY_CONTACTS_STATUS";
    public static String sCOPY_CONTACT_STATUS_ACTION = "com.lge.WatchManager.intent.action.COPY_CONTACTS_STATUS";
    public static String sCOPY_CONTACT_AVAILABLE_ACTION = "com.lge.WatchManager.intent.action.COPY_CONTACT_AVAILABLE";
    public static String sDELETE_ALL_CONTACT_COMPLETE_ACTION = "com.lge.WatchManager.intent.action.DELETE_CONTACTS_COMPLETE";
    public static String sCOPY_STATUS_STARTED = "STARTED";
    public static String sCOPY_SERVICE_STATUS = "CopyServiceStatus";
    public static String sCONTACT_EXIST = "ContactExist";


    /**
     * Each status carries text that matches its constant name; getText supplies that text for the
     * status broadcast.
     */
    public enum ServiceStatus {
        NOT_STARTED("NOT_STARTED"), IN_PROGRESS("IN_PROGRESS"), STOPPED("STOPPED"), DONE("DONE");

        private String statusText;

        ServiceStatus(String arg) {
            statusText = arg;
        }

        String getText() {
            return statusText;
        }
    }

    /**
     * Process-wide state that starts as NOT_STARTED with contacts assumed to exist; it changes
     * only through the setters below.
     */
    private static ServiceStatus sCopyServiceStatus = ServiceStatus.NOT_STARTED;
    private static boolean sAvailableContactExist = true;

    public static boolean isEMailImIdValid(String mailId){
        int len = mailId.length();
        int idx_at1=0,idx_at2, idx_dot1, idx_dot2, idx_space;

        idx_at1 = mailId.indexOf('@');
        idx_at2 = mailId.lastIndexOf('@');

        // The dot search starts after the last '@', so only dots in the domain part count. With
        // "a@.c", idx_dot1 is 2, which is not greater than idx_at2+1 = 2, so it is rejected.
        idx_dot1 = mailId.indexOf('.', idx_at2+1);
        idx_dot2 = mailId.lastIndexOf('.');

        idx_space = mailId.indexOf(' ');    // if not contain 'space' --> idx_space : -1

        // Requires one '@' that is not the first character, at least one character between '@' and
        // the next '.', a final '.' that is not the last character, and no spaces. With no '@' at
        // all, idx_at1 is -1 and the first test fails.
        return ((idx_at1 > 0) && (idx_at1 == idx_at2) && (idx_at2+1 < idx_dot1) && (idx_dot1 <= idx_dot2)
        && (idx_dot2 < (len-1)) && (idx_space < 0));
    }

    /**
     * The percent goes in the int extra that CopyPopupActivity's receiver reads.
     */
    public static void sendProgressBroadCast(Context context, int progress){
        Log.i(TAG, "sendProgressBroadCast " + progress + "%");
        final Intent intent = new Intent(sSEND_PROGRESS_ACTION);
        intent.putExtra(sPROGRESS_EXTRA, progress);
        context.sendBroadcast(intent);
    }

    /**
     * Builds a selection clause that keeps rows not marked deleted whose account_type is non-null
     * and is none of the three literal types excluded below.
     */
    public static String getFindContactSelection(){
        String noDeletedSelection = "deleted <> 1";
        String accountExistSelection = "account_type NOT NULL and account_type != \"com.google\" and account_type != \"com.android.exchange\" and account_type != \"com.skt.prod\"";
        String findContactCondition = noDeletedSelection +" and " + accountExistSelection;
        return findContactCondition;
    }

    /**
     * Reads the peer's "device_name" property and passes "w2" as the default argument; the popup
     * dialog messages use the result.
     */
    public static String getWatchName(Context context){
        String defaultName = "w2";
        return com.lge.wman.api.r1.Watch.Properties.getPeerProperty(context, "device_name", defaultName);
    }

    /**
     * Builds the JSON by hand, with both numbers quoted as strings. For example, 12 contacts in 3
     * steps gives {"numberOfContacts": "12", "numberOfSteps": "3"}.
     */
    public static void notifyStartAddContactToWatch(Context context, int numberOfContacts, int numberOfSteps, ServiceCallback serviceCallback) {
        Log.d(TAG, "notifyStartAddContactToWatch");

        StringBuilder strb = new StringBuilder();
        strb.append("{\"numberOfContacts\": \"");
        strb.append(numberOfContacts);
        strb.append("\", ");
        strb.append("\"numberOfSteps\": \"");
        strb.append(numberOfSteps);
        strb.append("\"}");

        Log.e(TAG, "notifyStartAddContactToWatch :  strb.toString()=" + strb.toString());

        // The caller's callback receives the service reply, so the caller decides what to do on
        // success or failure.
        Watch.PalmServiceBridge.call(context, "luna://com.lge.service.copycontact/start", strb.toString(), serviceCallback);
    }

    /**
     * The payload also quotes every value. For example, step 2, incomplete, stopped by the watch
     * gives {"currentStep": "2", "complete": "false", "isStoppedByWatch": "true"}.
     */
    public static void notifyStopAddContactToWatch(Context context, int currentStep, boolean completed, boolean isStoppedByWatch) {
        Log.d(TAG, "notifyStopAddContactToWatch");

        StringBuilder strb = new StringBuilder();
        strb.append("{\"currentStep\": \"");
        strb.append(currentStep);
        strb.append("\", ");
        strb.append("\"complete\": \"");
        strb.append(completed);
        strb.append("\", ");
        strb.append("\"isStoppedByWatch\": \"");
        strb.append(isStoppedByWatch + "\"}");

        Log.e(TAG, "notifyStopAddContactToWatch :  strb.toString()=" + strb.toString());

        // The reply is only logged, so a failed stop request goes unnoticed by the caller.
        Watch.PalmServiceBridge.call(context, "luna://com.lge.service.copycontact/stop", strb.toString(), new ServiceCallback(){

            @Override
            public void onServiceCallback(boolean returnValue, String response, int errorCode, String errorText) {
                Log.d(TAG, "notifyStopAddContactToWatch:onServiceCallback returnValue = " + returnValue + ", response = " + response
                        + ", errorCode = " + errorCode + ", errorText=" + errorText);
            }
        });
    }

    public static void deleteAllContactsToWatch(Context context) {
        Log.d(TAG, "deleteAllContactsToWatch");

        // Sends an empty JSON object as the parameters; as with stop, the reply is only logged.
        Watch.PalmServiceBridge.call(context, "luna://com.lge.service.copycontact/deleteAllContacts", "{}", new ServiceCallback(){

            @Override
            public void onServiceCallback(boolean returnValue, String response, int errorCode, String errorText) {
                Log.d(TAG, "deleteAllContactsToWatch:onServiceCallback returnValue = " + returnValue + ", response = " + response
                        + ", errorCode = " + errorCode + ", errorText=" + errorText);
            }
        });
    }

    /**
     * Broadcasts a snapshot of both static fields, so values set after this call need another
     * broadcast.
     */
    public static void sendCopyServiceStatusToWatch(Context context) {
        Log.d(TAG, "sendCopyServiceStatusToWatch .. sAvailableContactExist=" + sAvailableContactExist + " ,  sCopyServiceStatus=" + sCopyServiceStatus);
        final Intent intent = new Intent(sCOPY_CONTACT_STATUS_ACTION);
        // The "STARTED" extra is true only while the status is IN_PROGRESS, and false for
        // NOT_STARTED, STOPPED and DONE.
        intent.putExtra(sCOPY_STATUS_STARTED,   (sCopyServiceStatus == ServiceStatus.IN_PROGRESS));
        intent.putExtra(sCOPY_SERVICE_STATUS, sCopyServiceStatus.getText());
        intent.putExtra(sCONTACT_EXIST, sAvailableContactExist);

        context.sendBroadcast(intent);
    }

    public static void sendCopyServiceStarted(Context context) {
        Log.i(TAG, "sendCopyServiceStarted");
        final Intent intent = new Intent(sCOPY_CONTACT_STARTED_ACTION);
        context.sendBroadcast(intent);
    }


    public static void sendCopyServiceStopped(Context context) {
        Log.i(TAG, "sendCopyServiceStopped");
        final Intent intent = new Intent(sCOPY_CONTACT_STOPPED_ACTION);
        context.sendBroadcast(intent);
    }

    /**
     * Unlike the getters below, this setter does not log and does not broadcast; call
     * sendCopyServiceStatusToWatch to publish the change.
     */
    public static void setCopyServiceStatus(ServiceStatus arg){
        sCopyServiceStatus = arg;
    }
    public static ServiceStatus getCopyServiceStatus(){
        Log.i(TAG, "getCopyServiceStatus:   " + sCopyServiceStatus);
        return  sCopyServiceStatus;
    }

    public static void setAvailableContactExist(boolean exist) {
        Log.i(TAG, "setAvailableContactExist:  " + exist);
        sAvailableContactExist = exist;
    }

    public static boolean  getAvailableContactExist() {
        Log.i(TAG, "getsAvailableContactExist:  " + sAvailableContactExist);
        return  sAvailableContactExist;
    }
}
