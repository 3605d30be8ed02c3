/*
 * Runs as a sticky background service that relays the movie app's state to a paired watch and
 * carries out commands the watch sends. Commands arrive as a "mode" string extra on start intents
 * and are dispatched to helpers. These helpers read the account provider, check whether the movie
 * app package is installed, open the app or a store listing, or change the ringer mode. Results
 * are written to the watch as local properties on the peer obtained in onCreate, so every helper
 * that writes properties depends on onCreate having run first. Broadcasts from the movie app reach
 * onReceive, which re-reads the account and stores or clears the session.
 */
package com.lge.app.cgv;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.braroza.movieapp.domain.UserInfo;
import com.braroza.movieapp.service.broadcast.CGVMovieAppActionBroadcastReceiver;
import com.braroza.movieapp.service.provider.CGVAccountContentsResolver;
import com.lge.watch.r1.PeerLink;
import com.lge.wman.api.r1.PeerForWatchManagerClient;
import com.lge.wman.api.r1.Watch;

public class CGVServiceClient extends Service implements PeerLink.ActivationListener, CGVMovieAppActionBroadcastReceiver.OnReceiveListener{
    /**
     * Package queried by checkAppExist, opened by launchCGVApp and used to build the store link in
     * launchStore.
     */
    private static String CHECK_PACKAGE_NAME ="com.braroza.android.movieapp";
    private static String MANAGER_PACKAGE_NAME = "com.lge.wman";
    /**
     * Reported to the watch as "managerversion" by getAccountInfo.
     */
    private static int MANAGER_CLIENT_VERSION = 1;
    /**
     * Assigned once in onCreate; each property write in this class goes through its App member.
     */
    private PeerForWatchManagerClient mPeer;

    public CGVServiceClient() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Stays null when the intent is null, which happens when a sticky service is restarted, so
        // nothing is dispatched in that case.
        String mode = null;
        try{

            //get commands from watch
            if(intent != null)
            {
                mode = intent.getStringExtra("mode");
            }

            if(mode != null)
            {
                //get cgv account info if exist
                if(mode.equals("appstatus"))
                {
                    getAccountInfo();
                    checkAppExist();
                }

                //launch cgv app
                else if(mode.equals("launchapp"))
                {
                    launchCGVApp();
                }

                //launch play store to install cgv app
                else if(mode.equals("launchstore"))
                {
                    launchStore();
                }

                //launch play store to update manager
                else if(mode.equals("launchmangerstore"))
                {
                    launchManagerStore();
                }

                else if(mode.equals("setslient"))
                {
                    setToSilentMode();
                }

                else if(mode.equals("setnormal"))
                {
                    setToNormalMode();
                }
            }
        }
        catch(NullPointerException e){}

        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and reactivates the peer.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }

    @Override
    public void onCreate() {
        Log.d("CGVServiceBroadcastReceiver","create");

        // Get a peer for the target application.

        mPeer = Watch.Link.activateForWebOs(
                this,				// your Service
                "com.lge.app.cgv",	// your package name
                this);				// optional 'ActivationListener' instance

        // Broadcasts with this action are routed to onReceive through the listener passed to the
        // receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("CGVMOVIEAPP_ACTION_BROADCAST");

        registerReceiver(new CGVMovieAppActionBroadcastReceiver(this), filter);
    }

    @Override
    public void onReceive(Intent intent) {
        // the session is the one that the movie app's provider gives, not the broadcast's, which any app can send
        String id = "";
        String ipin = "";
        try {
            // Any failure reading the provider, including a null UserInfo, leaves id and ipin as
            // empty strings, which is then handled as logged out.
            UserInfo userinfo = new CGVAccountContentsResolver(this).get();
            id = userinfo.getUserId() == null ? "" : userinfo.getUserId();
            ipin = userinfo.getUserIpin() == null ? "" : userinfo.getUserIpin();
        } catch (Exception e) {}
        String actionType = intent.getStringExtra("ActionType");

        Log.d("CGVServiceBroadcastReceiver", "onReceive : " + actionType);

        // Action "01" forces both values empty, whatever the provider still holds.
        if (actionType.equals("01")) {
            id = "";
            ipin = "";
        }

        // Both values must be non-empty to be forwarded; for example, id "abc" with an empty ipin
        // stores two empty strings.
        if (id.equals("") || ipin.equals("")) {
            Log.d("CGVServiceBroadcastReceiver", "Receive session : null");

            setSessionKey("", "", actionType);
        } else {
            Log.d("CGVServiceBroadcastReceiver", "Receive session : not null");

            setSessionKey(id, ipin, actionType);
        }
    }

    @Override
    public void onActivated() {

    }

    @Override
    public void onActivationFailed() {

    }

    @Override
    public void onDeactivated() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Reservation "10" and cancel "11" also pulse a list refresh first. Every action code, listed
     * or not, then writes id and ipin to the watch.
     */
    public void setSessionKey(String id, String ipin, String actionType) {

        //Login
        if (actionType.equals("00")) {
            Log.d("CGVServiceBroadcastReceiver", "Login");
        }
        //Logout
        else if (actionType.equals("01")) {
            Log.d("CGVServiceBroadcastReceiver", "Logout");
        }
        //Reservation
        else if (actionType.equals("10")) {
            callRefreshList();
            Log.d("CGVServiceBroadcastReceiver", "Reservation");
        }
        //Cancel
        else if (actionType.equals("11")) {
            callRefreshList();
            Log.d("CGVServiceBroadcastReceiver", "Cancel");
        }

        // Failures writing to the peer are swallowed, so the log below still prints.
        try {
            //Set to local storage
            mPeer.App.setLocalProperty("userid", id);
            mPeer.App.setLocalProperty("useripin", ipin);
        } catch (Exception e) {
        }
        Log.d("CGVServiceClient", "Session saved");
    }
    /**
     * Writes 1 and then 0 to "refresh", so the property ends at 0 and each call is a pulse rather
     * than a lasting flag.
     */
    public void callRefreshList(){
        try{
            //Set to local storage
            mPeer.App.setLocalProperty("refresh", 1);
            mPeer.App.setLocalProperty("refresh", 0);
            Log.d("CGVServiceClient","Refresh list : ");
        } catch (Exception e) {}
    }

    public void setVersions(int managerversion, String cgvversion)
    {
        try{
            //Set to local storage
            mPeer.App.setLocalProperty("managerversion", managerversion);

            // A null app version is stored as an empty string, so the property always holds a
            // string.
            if(cgvversion == null)
                mPeer.App.setLocalProperty("cgvappversion", "");
            else
                mPeer.App.setLocalProperty("cgvappversion", cgvversion);

            Log.d("CGVServiceClient","WatchManager built-in CGV client version : "+managerversion+", CGV App Version : "+cgvversion);
        }
        catch(Exception e){}
    }

    /**
     * Each getter is guarded on its own, so a null UserInfo yields null for all three values and
     * the method still goes on. The session is always stored with code "00", so an app-status
     * request is logged as a login.
     */
    public void getAccountInfo()
    {
        String id, ipin, cgvversion;
        int managerversion;
        try{

            CGVAccountContentsResolver provider = new CGVAccountContentsResolver(this);
            UserInfo userinfo = provider.get();

            try {
                id = userinfo.getUserId();
            } catch (NullPointerException e) {
                id = null;
            }

            try {
                ipin = userinfo.getUserIpin();
            } catch (NullPointerException e) {
                ipin = null;
            }

            try {
                cgvversion =  userinfo.getUserAppVersion();
            } catch (NullPointerException e) {
                cgvversion = null;
            }

            managerversion = MANAGER_CLIENT_VERSION;

            // Unlike onReceive, id and ipin reach setSessionKey here without being turned into
            // empty strings.
            setSessionKey(id, ipin, "00");//case Login
            setVersions(managerversion, cgvversion);

        } catch (Exception e) {}
    }

    /**
     * Installation is detected by whether getPackageInfo throws NameNotFoundException.
     */
    public void checkAppExist()
    {
        try{
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(CHECK_PACKAGE_NAME.trim(), PackageManager.GET_META_DATA);
            ApplicationInfo applicationInfo = pi.applicationInfo;

            //Set to local storage
            mPeer.App.setLocalProperty("isexist", "exist");

            Log.d("CGVServiceClient","App exist saved");

        } catch (PackageManager.NameNotFoundException e) {
            // When the app is absent, the stored credentials are cleared as well, so no session
            // stays stored for an app that is not installed.
            mPeer.App.setLocalProperty("isexist", "none");
            mPeer.App.setLocalProperty("userid", "");
            mPeer.App.setLocalProperty("useripin", "");
            Log.d("CGVServiceClient","App exist saved");
        } catch (Exception e) {}
    }

    public void launchCGVApp()
    {
        try{
            // getLaunchIntentForPackage returns null when the package is absent or has no launcher
            // activity; the resulting exception from startActivity is swallowed.
            Intent i = getPackageManager().getLaunchIntentForPackage(CHECK_PACKAGE_NAME);
            startActivity(i);

        }catch(Exception e){}
    }

    public void launchStore()
    {
        String strUri ="market://details?id=" + CHECK_PACKAGE_NAME;
        Intent i = new Intent(Intent.ACTION_VIEW);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setData(Uri.parse(strUri));
        startActivity(i);
    }

    public void launchManagerStore()
    {
        // Same store link as launchStore, but for the watch manager package.
        String strUri ="market://details?id=" + MANAGER_PACKAGE_NAME;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setData(Uri.parse(strUri));
        startActivity(i);
    }

    public void setToSilentMode()
    {
        Log.d("CGVServiceClient","Set to slient mode");
        try
        {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Sets the device ringer to silent; setToNormalMode reverses this with
            // RINGER_MODE_NORMAL.
            am.setRingerMode(AudioManager.RINGER_MODE_SILENT);

        }catch(Exception e){}
    }

    public void setToNormalMode()
    {
        Log.d("CGVServiceClient","Set to normal mode");
        try{
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        }catch(Exception e){}
    }

}
