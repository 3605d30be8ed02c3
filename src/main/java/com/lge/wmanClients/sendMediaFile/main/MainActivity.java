/*
 * Hosts the send-media screen. onCreate activates the peer link, registers a disconnection
 * listener, shows SelectFileTypeFragment and starts the UMS free-space check. The fragment
 * launches the file picker through this activity, so the picked list comes back to
 * onActivityResult, which hands it to a SendFileTask along with the peer and the shared activation
 * flag. Activation callbacks write that flag. Disconnection, home and back set mKillProcess, so
 * onDestroy deactivates the link and then exits the process.
 */
package com.lge.wmanClients.sendMediaFile.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import com.lge.watch.r1.PeerLink;
import com.lge.wman.api.r1.PeerForWatchManagerClient;
import com.lge.wman.api.r1.Watch;
import com.lge.wmanClients.sendMediaFile.R;
import com.lge.wmanClients.sendMediaFile.utils.BooleanCondition;

import java.util.ArrayList;

public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";
    public static final String EXTRA_KEY_FILE_LIST = "fileList";
    
    private PeerForWatchManagerClient mPeer;
    /**
     * Set only on exits caused by the user or by disconnection. A destroy for any other reason,
     * such as a configuration change, leaves it false and the process keeps running.
     */
    private boolean mKillProcess = false;
    /**
     * Shared with SendFileTask, which reads it on a background thread; only the activation
     * callbacks below write it.
     */
    private BooleanCondition mOnActivated = new BooleanCondition();
    
    private PeerLink.ConnectionChangeListener mListener = new PeerLink.ConnectionChangeListener() {
        @Override
        public void onConnected() {
        }
        
        @Override
        public void onDisconnected() {
            Log.d(TAG, "onDisconnected() called");
            mKillProcess = true;
            // Request code 0 is the one SelectFileTypeFragment uses, so this closes any open
            // picker before finishing this activity.
            MainActivity.this.finishActivity(0);
            MainActivity.this.finish();
        }
    };
    
    private PeerLink.ActivationListener mActivationListener = new PeerLink.ActivationListener() {
        @Override
        public void onActivated() {
            Log.d(TAG, "onActivated() called");
            mOnActivated.setTrue();
        }
        
        @Override
        public void onActivationFailed() {
            Log.d(TAG, "onActivationFailed() called");
            mOnActivated.setFalse();
        }
        
        @Override
        public void onDeactivated() {
            Log.d(TAG, "onDeactivated() called");
            mOnActivated.setFalse();
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smf_select_media_type_layout);
                
        mPeer = Watch.Link.activateForWebOs(this, "com.lge.wmanClients.sendMediaFile", mActivationListener);
        mPeer.Link.addConnectionChangeListener(mListener);
        getFragmentManager().beginTransaction()
                .replace(R.id.select_file_type_root, new SelectFileTypeFragment()).commit();

        // check free space of UMS
        UmsStorage ums = new UmsStorage(this);
        ums.checkFreeSpace();
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
        case android.R.id.home:
            mKillProcess = true;
            this.finish();
            break;
        }
        return super.onOptionsItemSelected(menuItem);
    }
    @Override
    public void onBackPressed() {
        mKillProcess = true;
        super.onBackPressed();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed and the link deactivated before mPeer is cleared, because
        // System.exit below ends the process without any later cleanup.
        mPeer.Link.removeConnectionChangeListener(mListener);
        mPeer.Link.deactivate();
        mPeer = null;
        if (mKillProcess) {
            Log.d(TAG, "kill process");
            System.exit(0);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked. A result counts only if it carries the file-list extra, so a
        // picker that returns no intent sends nothing.
        boolean hasFileList = (data != null) && data.hasExtra(EXTRA_KEY_FILE_LIST);
        Log.d(TAG, "onActivityResult() called: has file list=" + hasFileList);
        
        if (hasFileList) {
            ArrayList<String> list = data.getStringArrayListExtra(EXTRA_KEY_FILE_LIST);
            new SendFileTask(mPeer, list, mOnActivated).execute();
        }
    }
}
