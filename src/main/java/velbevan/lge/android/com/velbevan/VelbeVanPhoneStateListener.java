/*
 * Relays phone call state to the watch. When a call is ringing, onCallStateChanged looks the
 * incoming number up in the contacts and sends a launch request through Watch.PalmServiceBridge.
 * When the call then goes off-hook or idle, it sends a close request. A single shared instance
 * keeps the previous state between callbacks. Because getInstance always hands back that same
 * object, VelbeVanService can later unregister exactly the listener it registered.
 */
package velbevan.lge.android.com.velbevan;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lge.wman.api.r1.ServiceCallback;
import com.lge.wman.api.r1.Watch;

import java.util.HashMap;

public class VelbeVanPhoneStateListener extends PhoneStateListener {
    private static final String LOG_TAG = "VelbeVan_PhoneStateListener";
    private Context mContext;
    private static VelbeVanPhoneStateListener velbeVanPhoneStateListener = null;

    private static final String RINGING = "palm://com.palm.applicationManager/launch";
    private static final String STOP = "palm://com.palm.applicationManager/closeByAppId";
    /**
     * Starts at -1 so the first callback matches no earlier state, and an initial IDLE sends
     * nothing.
     */
    private int mPreState = -1;

    private static final String[] PROJECTIONS = {
        ContactsContract.Data.DISPLAY_NAME
    };

    private VelbeVanPhoneStateListener(Context context) {
        mContext = context;
    }

    public static VelbeVanPhoneStateListener getInstance(Context context) {
        // Only the first context passed is kept; later calls ignore their argument and return the
        // existing instance.
        if (velbeVanPhoneStateListener == null) velbeVanPhoneStateListener = new VelbeVanPhoneStateListener(context);
        return velbeVanPhoneStateListener;
    }

    public void onCallStateChanged(int state, String number) {
        super.onCallStateChanged(state, number);

        switch (state) {
            // IDLE has no break and falls through into the OFFHOOK case, so both states run the
            // close check below.
            case TelephonyManager.CALL_STATE_IDLE:
                Log.d(LOG_TAG, "IDLE");
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.d(LOG_TAG, "OFFHOOK");
                // For example, RINGING then OFFHOOK (answered) or RINGING then IDLE (missed or
                // rejected) sends STOP, while OFFHOOK then IDLE does not.
                if (mPreState == TelephonyManager.CALL_STATE_RINGING) lunaCall(STOP, null, null);
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                Log.d(LOG_TAG, "RINGING");
                sendStateToW2(number);
                break;
            default:
                break;
        }
        // Stored after the switch, so the next callback compares against this state.
        mPreState = state;
    }

    private void sendStateToW2(String number) {
        HashMap<String, String> queryResult = new HashMap<String, String>();

        // URI를 작성(전화번호가 폰북에 등록되어 있는지 확인용)
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));

        // 쿼리 실행
        Cursor c = mContext.getContentResolver().query(uri, PROJECTIONS, null, null, null);

        // 쿼리 결과 확인
        if (c != null) {
            // On an unknown number the cursor is empty; the following getString then throws, the
            // catch prints it, and no name is recorded.
            c.moveToFirst();

            // 결과값을 하나씩 돌면서
            for (String projection : PROJECTIONS) {
                try {
                    String value = c.getString(c.getColumnIndex(projection));
                    if (null != value) {
                        queryResult.put(projection, value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // 커서 닫기
            c.close();
        }

        // "display_name" is the value of DISPLAY_NAME; with no contact match the name passed is
        // null.
        lunaCall(RINGING, number, queryResult.get("display_name"));
    }

    private void lunaCall(String sendTo, String number, String name) {
        Log.d(LOG_TAG, "Luna Call Send Start..." + sendTo + " , " +number + ", " +name);
        // The payload is a fixed app id; number and name appear only in the log line above, and
        // the callback only logs the outcome.
        Watch.PalmServiceBridge.call(mContext, sendTo, "{'id': 'com.lge.app.calllink'}", new ServiceCallback() {
            public void onServiceCallback(boolean rv, String response, int errCode, String errText) {
                Log.d(LOG_TAG, "Returned." + rv + ", " + response + ", " + errCode + "," + errText);
            }
        });
        Log.d(LOG_TAG, "Luna Call Send end");
    }

}
