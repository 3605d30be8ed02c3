/*
 * Base class for the command services. onCreate activates a link to the watch under MY_APP_ID.
 * Subclasses call sendMessage to return a result Bundle, which is dropped with an error log when
 * the link is not connected. onDestroy deactivates the link, so each service instance opens and
 * closes its own link.
 */
package com.lge.wmanClients.supplyOnRequest;

import android.app.IntentService;
import android.os.Bundle;
import android.util.Log;

import com.lge.watch.r1.PeerLink;
import com.lge.wman.api.r1.PeerForWatchManagerClient;
import com.lge.wman.api.r1.Watch;

public abstract class SorIntentService extends IntentService{
    public static final String T = "SorIntentService";
    
    public static final String MY_APP_ID = "com.lge.app.supplyOnRequest";
    
    protected PeerForWatchManagerClient mWatchManager;
    protected static final int sSleepTime = 500;
    
    public SorIntentService(String name) {
        super(name);
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        mWatchManager = Watch.Link.activateForWebOs(this, MY_APP_ID,
                new PeerLink.ActivationListener() {
                    @Override
                    public void onActivated() {
                        Log.i(T, "onActivated() : now can send result to watch...");
                    }

                    @Override
                    public void onActivationFailed() {
                    }

                    @Override
                    public void onDeactivated() {
                    }
                });

    }

    @Override
    public void onDestroy() {
        // mWatchManager is assigned in onCreate, which the framework runs before onDestroy.
        mWatchManager.Link.deactivate();
        super.onDestroy();
    }
    
    public void sendMessage(Bundle message){
        Log.i(T, "sendMessage : " + message.toString());
        try {
            // Blocks the calling thread for sSleepTime, 500 ms, on every send and not only the
            // first, before the link is checked.
            Thread.sleep(sSleepTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        if (mWatchManager.Link.isConnected()) {
            mWatchManager.App.sendMessage(message);
        } else {
            Log.e(T, "WatchManager is not connected send an result to watch");
        }
    }

}
