/*
 * Plays a looping ring sound at maximum stream volume on a background daemon thread, through a
 * process-wide singleton bound to the activity that created it. play sets mIsPlay and starts run.
 * run picks the stream, plays nothing during a call, takes transient audio focus, raises the
 * volume, starts the MediaPlayer and spins until mIsPlay clears. stop abandons focus, restores the
 * saved volume if it was raised and releases the player. It also clears both statics, so the next
 * getInstance builds a fresh player for the new activity. Any loss of audio focus finishes that
 * activity.
 */
package com.lge.wmanClients.findMyWatch.ui;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.lge.wmanClients.findMyWatch.R;
import com.lge.wmanClients.findMyWatch.utils.FmwUtils;

import java.io.IOException;

public class FmwPlayerImp implements FmwPlayer, Runnable {

	private static String T = "FmwPlayer";
	private static FmwPlayerImp sPlayer = null;
	private static Activity sFmwMainActivity = null;
	/**
	 * Volume saved by setMaxVolume and restored by setBackupVolume during stop.
	 */
	private static int sBackupVolume = 0;

	private MediaPlayer mMediaPlayer = null;
	private AudioManager mAudioManager = null;
	private int mStreamType = AudioManager.STREAM_MUSIC;
	/**
	 * volatile because run reads these flags on the worker thread while play and stop write them
	 * on the caller's thread.
	 */
	private volatile boolean mIsPlay = false;
	private volatile boolean mIsVolumeRaised = false;
	
	/**
	 * Any focus loss, even transient or duckable, finishes the activity, whose onDestroy then
	 * calls stop.
	 */
	AudioManager.OnAudioFocusChangeListener mAfChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
        	Log.d(T, "onAudioFocusChange() : " + focusChange);
        	switch (focusChange) {
        	case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        	case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        	case AudioManager.AUDIOFOCUS_LOSS:
        		sFmwMainActivity.finish();
        		break;
        	case AudioManager.AUDIOFOCUS_GAIN:
        	default:
        	}
        }
    };
	
	/**
	 * The activity is stored only when a new instance is made; later calls with another activity
	 * get the old one until stop clears both statics.
	 */
	public static FmwPlayerImp getInstance(Activity fmwMainActivity) {
		if (sPlayer == null) {
			sFmwMainActivity = fmwMainActivity;
			sPlayer = new FmwPlayerImp();
		}
		return sPlayer;
	}

	@Override
	public synchronized void play() {
		Log.i(T, "play() is called");
		mIsPlay = true;
		Thread t = new Thread(this, "FmwPlayer");
		t.setDaemon(true);
		t.start();
	}

	@Override
	public synchronized void stop() {
		mIsPlay = false;
		Log.i(T, "stop() is called");
		// Focus is restored only if run() got as far as fetching the AudioManager, and volume
		// only if setMaxVolume ran.
		if (mAudioManager != null) {
			mAudioManager.abandonAudioFocus(mAfChangeListener);
			if (mIsVolumeRaised) {
				setBackupVolume();
			}
			mAudioManager = null;
		}
		stopRinging();
		sFmwMainActivity = null;
		sPlayer = null;
	}

	private boolean requestAudioFocus() {
		boolean restul = true;

		Log.d(T, "requestAudioFocus()");
		// Transient gain: other players are asked to pause only while this sound plays.
		int durationHint = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT;
		int ret = mAudioManager.requestAudioFocus(mAfChangeListener, mStreamType, durationHint);
        if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
        	Log.d(T, "AudioManager.AUDIOFOCUS_REQUEST_GRANTED");
        } else {
        	Log.e(T, "ERROR : " + ret);
        	restul = false;
        }
		return restul;
	}

	private void startRinging() {
		try {
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
			} else {
				// A reused player must return to the idle state before setDataSource.
				mMediaPlayer.reset();
			}

			Resources res = sFmwMainActivity.getResources();
			AssetFileDescriptor afd = res
					.openRawResourceFd(R.raw.fmw_ring_my_phone);

			mMediaPlayer.setAudioStreamType(mStreamType);
			// Looping, so the sound lasts until stop releases the player.
			mMediaPlayer.setLooping(true);
			mMediaPlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			// The descriptor can be closed once setDataSource has taken it.
			afd.close();
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IllegalStateException e) {
			Log.e(T, "startRinging() exception: " + e.getMessage());
		} catch (IOException e) {
			Log.e(T, "startRinging() exception: " + e.getMessage());
		}

	}

	private void stopRinging() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void setBackupVolume() {
		mAudioManager.setStreamVolume(mStreamType, sBackupVolume, 0);
	}

	private void setMaxVolume() {
		sBackupVolume = mAudioManager.getStreamVolume(mStreamType);
		int max = mAudioManager.getStreamMaxVolume(mStreamType);
		mAudioManager.setStreamVolume(mStreamType, max, 0);
		mIsVolumeRaised = true;
	}

	@Override
	public void run() {
		try {
			mAudioManager = (AudioManager) sFmwMainActivity
					.getSystemService(Activity.AUDIO_SERVICE);

			setStreamType();
			int audiomode = mAudioManager.getMode();
			// During a call nothing plays and the thread ends; stop then finds mIsVolumeRaised
			// false and leaves the volume alone.
			if (audiomode == AudioManager.MODE_IN_CALL) {
				Log.e(T, "do not play while calling & recording!!!");
			} else if (requestAudioFocus()) {
				setMaxVolume();
				startRinging();
				// Keeps this daemon thread spinning until stop clears mIsPlay; MediaPlayer plays
				// on its own threads.
				while (mIsPlay) {

				}
			}
		} catch (Exception e) {
			// Any exception, for example a null activity after stop, ends the thread with only
			// this log.
			Log.e(T, "Stop playing...");
		}
	}

	private void setStreamType() {
		boolean isPlugged = mAudioManager.isWiredHeadsetOn()
				|| mAudioManager.isBluetoothA2dpOn();
		boolean isSilent = false;

		if (FmwUtils.isLollipopAndOver()
				&& mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			isSilent = true;
		}

		// E.g. a wired headset with the normal ringer gives STREAM_ALARM; the same headset on
		// Lollipop or later in silent mode gives STREAM_MUSIC; no headset gives STREAM_MUSIC.
		mStreamType = isPlugged ? AudioManager.STREAM_ALARM
				: AudioManager.STREAM_MUSIC;
		mStreamType = isSilent ? AudioManager.STREAM_MUSIC : mStreamType;
		Log.d(T, "isPlugged:" + isPlugged + ", isSilentOverL:" + isSilent
				+ ", mStreamType:" + mStreamType);
	}

}
