/*
 * An activity that shows a CopyPopupFragment dialog chosen by the launching intent's action. While
 * resumed, it listens through CopyPopupReceiver for the calendar finish, copy-and-sync and fail
 * broadcasts. onCreate shows the dialog, and onResume and onPause pair the receiver's
 * registration. Pausing dismisses the dialog, finishes the activity and ends the whole process, so
 * the popup never outlives losing the foreground.
 */
package com.lge.copyevents;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

public class CopyPopupActivity extends Activity {


    private BroadcastReceiver resultReceiver = new CopyPopupReceiver(this);
    private String dialogAction;
    CopyPopupFragment dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both branches only log whether a saved state exists; setup below is the same either way.
        if (savedInstanceState != null) {
            Log.d("CopyPopupActivity", "onCreate():");
        } else {
            Log.d("CopyPopupActivity", "onCreate(): null");
        }



        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            dialogAction = intent.getAction();
            Log.d("CopyPopupActivity", "dialog init:" + dialogAction);
        }
        showDialog();
    }


    /**
     * Removes any fragment tagged "dialog", shows the new one on the back stack and dismisses the
     * previously held dialog. It then keeps the new one and passes it the action.
     */
    private void showDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment = CopyPopupFragment.newInstance(dialogAction);
        newFragment.show(ft, "dialog");

        //clear and update ui during open dialog
        if (dialog != null) {
            dialog.dismiss();
        }

        dialog = (CopyPopupFragment) newFragment;
        dialog.setAction(dialogAction);
    }

    static void finishAndExit(Activity activity) {
        activity.finish();
        // System.exit(0) ends the whole process after finish, taking down every component running
        // in it.
        System.exit(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Registered in onResume, so every pause has a matching registration to remove.
        unregisterReceiver(resultReceiver);
        Log.d("CopyPopupActivity", "pause");
        if (dialog != null) {
            dialog.dismiss();
        }
        CopyPopupActivity.finishAndExit(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filterFromService = new IntentFilter();
        filterFromService.addAction("com.lge.WatchManager.intent.action.CALENDAR_FINISH");
        filterFromService.addAction("com.lge.WatchManager.intent.action.CALENDAR_COPY_AND_SYNC");
        filterFromService.addAction("com.lge.WatchManager.intent.action.CALENDAR_FAIL");
        registerReceiver(resultReceiver, filterFromService);
        Log.d("CopyPopupActivity", "resume");
    }
}
