/*
 * Shows the ringing screen for finding the watch over the lock screen. It wakes the display and
 * stops on its own after 60 seconds. With the find-my-watch action it starts the frame animation
 * and the shared FmwPlayer and schedules a finish; with any other action it finishes at once. The
 * stop button, leaving the app, the timeout, a stop intent and audio-focus loss in the player all
 * lead to finish(). onDestroy then stops the player and reads sendCancelToPeer. It either sends a
 * dismiss message to the peer app over the watch link and exits the process from mMessageListener,
 * or exits at once.
 */
package com.lge.wmanClients.findMyWatch.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.watch.r1.PeerApp;
import com.lge.watch.r1.PeerLink;
import com.lge.wman.api.r1.PeerForWatchManagerClient;
import com.lge.wman.api.r1.Watch;
import com.lge.wmanClients.findMyWatch.FmwMessage;
import com.lge.wmanClients.findMyWatch.R;

public class FmwMainActivity extends Activity {
	private static final String T = "FmwMainActivity";

	/**
	 * Sixty seconds in milliseconds; after this the handler finishes the activity even if stop was
	 * never pressed.
	 */
	private static final int DURATION_TIME = 60000; // 60 S
	private static final int HANDLER_FINISH_RINGING = 124;
	/**
	 * Lets the screen show over the lock screen, wake the display and stay on; onDestroy clears
	 * the same set.
	 */
	private static final int FLAGS =
			WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
			WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
			WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | // keep screen on
			WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD; // Keyguard

	private FmwPlayer mPlayer = null;
	private PeerForWatchManagerClient mWatchManager = null;
	/**
	 * Cleared only by a stop intent from the peer; onDestroy reads it to decide whether the peer
	 * must be told that ringing was dismissed.
	 */
	private boolean sendCancelToPeer = true;
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == HANDLER_FINISH_RINGING) {
				finish();
			}
		}
	};

	/**
	 * Registered only after the link activates, so the process exits only once the dismiss send
	 * has succeeded or failed.
	 */
	private PeerApp.MessageListener mMessageListener = new PeerApp.MessageListener() {

		@Override
		public void onSendSuccess(Bundle message) {
			super.onSendSuccess(message);
			System.exit(0);
		}

		@Override
		public void onSendFailure(Bundle message, int error) {
			super.onSendFailure(message, error);
			System.exit(0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getWindow().addFlags(FLAGS);
		// Must run before setContentView, which follows.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fmw_activity_main);
		setStopBtn();

		// The player keeps this activity to load the ring resource and to finish it when audio
		// focus is lost.
		mPlayer = FmwPlayerImp.getInstance(this);
		sendCancelToPeer = true;

		Intent intent = getIntent();
		if (intent != null
				&& "com.lge.wman.action_find_my_watch".equals(intent.getAction())) {
			startAnimation();
			mPlayer.play();
			// onDestroy removes this pending message if the screen closes first.
			mHandler.sendEmptyMessageDelayed(HANDLER_FINISH_RINGING, DURATION_TIME);
		} else {
			Log.e(T, "Skip :: Not a correct action!!!");
			// finish still runs onDestroy, so a wrong action also stops the player and sends the
			// dismiss message to the peer.
			finish();
		}
	}

	private void setStopBtn() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.cmd_btn_layout);
		LinearLayout.OnClickListener cl = new LinearLayout.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.cmd_btn_layout:
					// Tapping anywhere on the button layout, not just its text, stops ringing.
					finish();
					break;
				}
			}
		};

		layout.setOnClickListener(cl);
		TextView button = (TextView) findViewById(R.id.cmd_btn_text);
		button.setText(R.string.wm_findmywatch_stop);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null
				&& "com.lge.wman.action_find_my_watch_stop".equals(intent.getAction())) {
			Log.d(T, "onNewIntent : " + intent.toString());
			// The peer asked for the stop itself, so onDestroy skips the dismiss message and exits
			// directly.
			sendCancelToPeer = false;
			finish();
		}
	}

	private void startAnimation() {
		final int state = View.VISIBLE;
		final ImageView imageView = (ImageView) findViewById(R.id.fmw_ring_animation);
		imageView.setVisibility(state);

		// The ring frames live in the view background; the foreground bitmap is recycled and
		// cleared below.
		AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground();
		if (frameAnimation != null) {
			frameAnimation.start();
		}

		Drawable d = imageView.getDrawable();
		if (d instanceof BitmapDrawable) {
			Bitmap bm = ((BitmapDrawable) d).getBitmap();
			if (bm != null) {
				bm.recycle();
			}
		}
		imageView.setImageDrawable(null);
	}

	private void sendToPeerDismiss() {
		// The send happens only in onActivated: it registers the exit listener, sends the message
		// FmwMessage builds from 3, then deactivates the link. If activation fails, nothing is
		// sent and nothing here exits.
		mWatchManager = Watch.Link.activateForWebOs(this, "com.lge.app.findmyphone",
				new PeerLink.ActivationListener() {
					@Override
					public void onActivationFailed() {
					}

					@Override
					public void onActivated() {
						mWatchManager.App.addMessageListener(mMessageListener);
						mWatchManager.App.sendMessage(FmwMessage.getInstance().makeFmwMessage(3));
						mWatchManager.Link.deactivate();
					}

					@Override
					public void onDeactivated() {
					}
				});
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		finish();
	}

	@Override
	protected void onDestroy() {
		Log.d(T, "onDestroy() is called");
		getWindow().clearFlags(FLAGS);
		mPlayer.stop();
		if (mHandler != null) {
			mHandler.removeMessages(HANDLER_FINISH_RINGING);
		}

		// Both branches end the process: at once here, or from mMessageListener after the send.
		if (sendCancelToPeer) {
			sendToPeerDismiss();
		} else {
			System.exit(0);
		}
		super.onDestroy();
	}
}
