/*
 * Drives one image button that starts or stops ringing on the watch, through a shared singleton
 * that a screen attaches with makeFmwButton and detaches with destroyFmwButton. The ringing state
 * lives in default shared preferences under BUTTON_STATUS. The button's selected state and content
 * description are redrawn from that stored flag rather than kept in memory. A click sends a
 * package-scoped play or stop broadcast, sometimes after a confirmation dialog, blocks further
 * clicks for one second and, for play, schedules an automatic stop after sixty seconds. A local
 * dismiss broadcast from FmwButtonReceiver cancels that pending stop and redraws the button.
 */
package com.lge.wman.ui.fmw;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageButton;

import com.lge.p2p.utils.Logging;
import com.lge.wman.main.R;
import com.lge.wman.ui.utils.DialogActivity;
import com.lge.wman.ui.utils.ICallbackDialog;

import de.greenrobot.event.EventBus;

public class FmwButton {

    /**
     * Preference key for the ringing flag; FmwButtonReceiver writes the same key, so both sides
     * must agree on it.
     */
    static final String BUTTON_STATUS = "fmw_button_status";
    /**
     * Preference key holding a string; it counts as set only when the value equals "checked".
     */
    static final String CHKBOX_DONT_SHOW_MSG = "fmw_dont_show_message";

    static final String ACTION_PLAY = "com.lge.wman.r.fmw.play";
    static final String ACTION_STOP = "com.lge.wman.r.fmw.stop";
    
    /**
     * What codes for mHandler: one ends ringing automatically, the other re-enables clicks.
     */
    static final int HANDLER_FINISH_RINGING = 124;
    static final int HANDLER_BLOCK_RING = 125;
    
    // ringing is stopped automatically after this time (ms)
    static final int DURATION_TIME = 60000; 
    /**
     * Milliseconds the button stays unclickable after each play or stop request.
     */
    static final int BLOCKING_TIME = 1000;
    
    static final boolean PLAY_RING = true;
    static final boolean STOP_RING = false;
    
    /**
     * Eagerly created singleton; its context and button are bound per screen and cleared on
     * destroy, which is why members check them for null.
     */
    private static FmwButton sFmwButton = new FmwButton();
    private Context mContext = null;
    private ImageButton mButton = null;
    
    /**
     * The dismiss receiver has already stored "not ringing". This drops the pending 60 s
     * auto-stop and redraws from the stored flag.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (mHandler != null) {
                mHandler.removeMessages(HANDLER_FINISH_RINGING);
            }

            updateButton();
        }
    };
    
    /**
     * Bound to the looper of the thread that first initializes this class, since the singleton is
     * built during class initialization.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            Logging.i("handle message : " + msg.what);
            // A message that fires after destroyFmwButton finds no button and is dropped, so a
            // late auto-stop neither writes the preference nor redraws.
            if (mButton == null) {
                return;
            }
            
            if (msg.what == HANDLER_FINISH_RINGING) {
                setRingingStatus(STOP_RING);
            } else if (msg.what == HANDLER_BLOCK_RING) {
                mButton.setClickable(true);
            }
        };
    };
        
    
    public static FmwButton getInstance() {
        return sFmwButton;
    }
    
    /**
     * Must run before clicks or dismiss broadcasts can be handled: it binds the context used for
     * preferences and broadcasts, wires the click listener, draws the stored state and starts
     * listening for dismiss.
     */
    public void makeFmwButton(Context context, ImageButton imgBtn) {
        Logging.i("makeFmwButton() !!!");
        
        mContext = context;
        mButton = imgBtn;
        mButton.setOnClickListener(mListener);
        updateButton();
        
        registerIntentReceiver();
    }

    public void destroyFmwButton() {
        Logging.i("destroyFmwButton() !!!");
        
        // Order matters: the receiver is unregistered while mContext is still set, because
        // LocalBroadcastManager is looked up from it.
        unregisterIntentReceiver();
        
        mContext = null;
        mButton = null;
               
    }
    
    private void registerIntentReceiver() {        
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver, 
                new IntentFilter(FmwButtonReceiver.ACTION_R_DISMISS));        
    }
    
    private void unregisterIntentReceiver() {        
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver( mReceiver );
    }
        
    public void updateButton() {
        if (mButton != null) {
            // With no context the flag reads as false, so the button shows as not ringing.
            boolean isRinging = getRingingStatus();
            mButton.setSelected(isRinging);
            setRingButtonContentDescription(isRinging);
        } else {
            Logging.e("mButton is null");
        }
    }
    
    private void makePopup() {
        // Only the OK path is handled here: it stores whatever string the dialog returns under the
        // don't-show key, then starts ringing.
        DialogActivity.showDialog(new ICallbackDialog() {
            @Override
            public void onClickOk(String objectData) {
                updatePreference(CHKBOX_DONT_SHOW_MSG, objectData);
                sendToFindMyWatch(PLAY_RING);
            }
        }, EventBus.getDefault(), 
          mContext,
          mContext.getString(R.string.note_SHORT),
          R.string.fmw_ring_from_phone,
          R.string.fmw_do_not_show_again,
          "dialog_cause_ringing",
          R.string.ok_SHORT, R.string.cancel, 5
        );
    }
    
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The current state comes from the view's selected flag, which updateButton keeps in
            // step with the stored preference. Example: not ringing with the box unchecked opens
            // the dialog; ringing with it unchecked stops at once; with it checked a click simply
            // toggles.
            boolean isRinging = v.isSelected();
            boolean isCheckedDonotShowMessage = isCheckedDonotShowMessage();
            Logging.e("onClick() :: isRinging : "+isRinging+", isCheckedDonotShowMessage : "+isCheckedDonotShowMessage);

            if (!isCheckedDonotShowMessage) {
                if (isRinging) {
                    sendToFindMyWatch(STOP_RING);
                } else {
                    makePopup();
                }
            } else {
                sendToFindMyWatch(!isRinging);
            }
        }
    };
    
    private void setRingButtonContentDescription(boolean isPlay) {
        int txtRes = isPlay? R.string.fmw_btn_stop : R.string.fmw_btn_play;
        if (mButton != null) {
            mButton.setContentDescription(mContext.getString(txtRes));
        }
    }
    
    private boolean isCheckedDonotShowMessage() {
        String result = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getString(CHKBOX_DONT_SHOW_MSG, null);
        // A missing key yields null, which counts as unchecked.
        return ("checked".equals(result)) ? true : false;
    }  
    
    private void setBlockRingButton() {
        if (mButton != null) {
            mButton.setClickable(false);
        }
        // HANDLER_BLOCK_RING restores clickability after BLOCKING_TIME, so repeated taps within
        // one second are ignored.
        mHandler.sendEmptyMessageDelayed(HANDLER_BLOCK_RING, BLOCKING_TIME);
    }
    
    private void sendToFindMyWatch(boolean isPlay) {
        Intent fmwIntent = new Intent();
        // Limiting the intent to this package keeps the play and stop broadcast inside the app.
        fmwIntent.setPackage(mContext.getPackageName());
        fmwIntent.setAction(isPlay?ACTION_PLAY:ACTION_STOP);
        
        // Any earlier auto-stop is cancelled first, so a new play restarts the full sixty-second
        // window and a stop leaves none pending.
        mHandler.removeMessages(HANDLER_FINISH_RINGING);
        if ( isPlay) {
            mHandler.sendEmptyMessageDelayed(HANDLER_FINISH_RINGING, DURATION_TIME);
        } 
        
        setBlockRingButton();
        mContext.sendBroadcast(fmwIntent);
        // The flag is stored after the broadcast is sent, and setRingingStatus then redraws the
        // button from it.
        setRingingStatus(isPlay);
    }
    
    private void setRingingStatus(boolean isRinging) {
        // Without a context the flag is neither stored nor redrawn, only logged.
        if (mContext == null) {
            Logging.e("mContext is null");
        } else {
            updatePreference(BUTTON_STATUS, isRinging);
            updateButton();
        }
    }

    private boolean getRingingStatus() {
        boolean isRinging = false;
        if (mContext == null) {
            Logging.e("mContext is null");
        } else {
            isRinging = PreferenceManager.getDefaultSharedPreferences(mContext)
                    .getBoolean(BUTTON_STATUS, false);
        }
        return isRinging;
    }
    
    private void updatePreference(String targetName, Object val) {
        
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences( mContext );
        SharedPreferences.Editor editor = null;
        
        // Only String and Boolean values are written; any other type, including null, leaves
        // preferences unchanged. commit writes synchronously.
        if ( val instanceof String ) {
            editor = sp.edit().putString( targetName, (String)val );
        } else if ( val instanceof Boolean ) {
            editor = sp.edit().putBoolean( targetName, (Boolean)val );
        }
        
        if (editor != null) {
            editor.commit();
        }
    }

}
