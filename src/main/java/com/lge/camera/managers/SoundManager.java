/*
 * Plays camera feedback sounds (shutter, autofocus success or failure, and self-timer ticks)
 * through an Android SoundPool that is filled on a background thread. init starts the loader,
 * which first tries system audio files and falls back to bundled resources when the system shutter
 * load fails. Load progress is tracked in bitmasks keyed by sample ID: each registered load call
 * sets a bit, and each load-complete callback sets the matching bit. A play that fails before its
 * sample is ready is remembered and replayed when the load completes. onPauseAfter and onDestroy
 * join the loader thread, and onDestroy then unloads and releases both pools.
 */
package com.lge.camera.managers;

import android.media.AudioManager;
import android.media.SoundPool;

import com.lge.app.remoteshutter.R;
import com.lge.camera.util.CamLog;
import com.lge.camera.util.TelephonyUtil;

public class SoundManager {
    private static final String AF_FAILURE = "system/media/audio/ui/af_failure.ogg";
    private static final String AF_SUCCESS = "system/media/audio/ui/af_success.ogg";
    private static final String SHUTTER_SOUND = "system/media/audio/ui/cam_snap_0.ogg";
    public static final int SHUTTER_SOUND_COUNT = 1;
    private static final String SOUND_RESOURCE_PATH = "system/media/audio/ui/";
    private static final String TIMER_COUNT = "system/media/audio/ui/cam_timer_1sec.ogg";
    private static final String TIMER_LAST = "system/media/audio/ui/cam_timer_last.ogg";
    public static int MAX_CONTINUOUS_SHOT_SOUND = 5;
    private SoundPool mSound_pool = null;
    private SoundPool mSound_pool_music = null;
    private Thread mSoundBuildThread = null;
    private AudioManager mAudioManager = null;
    /**
     * Ringer mode last read in soundPlay; starts at 2, which is AudioManager.RINGER_MODE_NORMAL.
     */
    private int mAudioMode = 2;
    /**
     * Sample IDs returned by SoundPool.load; 0 means no load was made or it failed, for example
     * while the pool was still null.
     */
    private int mSound_shutter = 0;
    /**
     * One-slot table kept equal to mSound_shutter; playShutterSoundIndex and unloadSoundPool index
     * into it, so only index 0 is valid.
     */
    private int[] mShutter = new int[1];
    private int mSound_afSuccess = 0;
    private int mSound_afFail = 0;
    private int mSound_Timer1sec = 0;
    private int mSound_TimerLast = 0;
    /**
     * Latched true once the shutter's completion bit is set; reset whenever a new pool is built.
     */
    private boolean mShutterSoundLoaded = false;
    /**
     * Sample ID whose play returned 0 before it had loaded, replayed by the load listener; 0 means
     * none is pending, and only the latest failure is kept.
     */
    private int mSoundSampleIDBeforeLoaded = 0;
    /**
     * Bit n is set for each sample ID n passed to a registered load; -1 means nothing is
     * registered yet, so it cannot equal the loaded mask of 0 before the first load. Java shifts
     * use the count modulo 32, so IDs above 31 share bits with lower IDs.
     */
    private int mSoundSampleIDRegisteredMaskID = -1;
    /**
     * Bit n is set when the main pool reports completion for sample n, whatever the status, so a
     * set bit means the load finished, not that it succeeded.
     */
    private int mSoundSampleIDLoadedMaskID = 0;
    /**
     * Same completion bits for mSound_pool_music; unloadSoundPool reads them when is_shutter_sound
     * is set.
     */
    private int mMusicSoundSampleIDLoadedMaskID = 0;
    /**
     * Set by init once loading has started; onResumeAfter retries loading only after this.
     */
    protected boolean mInit = false;
    private SoundManagerInterface mGet = null;
    private final SoundPool.OnLoadCompleteListener loadCompleteListener = new SoundPool.OnLoadCompleteListener() {
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            CamLog.v("CameraApp", "onLoadComplete() id:" + sampleId + ",status:" + status);
            SoundManager.this.setLoadedSoundMaskID(sampleId);
            // The shutter is the first load in both loading paths, so sample 1 is taken to be it.
            // If that load failed, it is retried from the system file under a new ID, which
            // becomes the shutter ID.
            if (!(status == 0 || sampleId != 1)) {
                SoundManager.this.mSound_shutter = SoundManager.this.loadSound(SHUTTER_SOUND, true);
                SoundManager.this.mShutter[0] = SoundManager.this.mSound_shutter;
                CamLog.v("CameraApp", "onLoadComplete() reload path : system/media/audio/ui/cam_snap_0.ogg");
            }
            // Replays a sound whose earlier soundPlay call returned 0, then clears the pending ID
            // so that it plays only once.
            if (SoundManager.this.getSoundIDPlayedBeforeLoaded() == sampleId) {
                SoundManager.this.mSound_pool.play(sampleId, 1.0f, 1.0f, 0, 0, 1.0f);
                SoundManager.this.setSoundSampleIDBeforeLoaded(0);
            }
            // Checks the current shutter ID, so after a reload the flag waits for the new ID's
            // callback.
            if (!(SoundManager.this.mShutterSoundLoaded || !SoundManager.this.checkShutterSoundLoaded())) {
                SoundManager.this.mShutterSoundLoaded = true;
            }
            // Only logs. Example: five loads with IDs 1 to 5 register mask 62, which the loaded
            // mask reaches after the fifth callback.
            if (SoundManager.this.checkAllSoundLoaded()) {
                CamLog.w("CameraApp", "All Sound Loaded");
            }
        }
    };
    private final SoundPool.OnLoadCompleteListener completeListener_music = new SoundPool.OnLoadCompleteListener() {
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            CamLog.v("CameraApp", "completeListener_music() id:" + sampleId + ",status:" + status);
            // Status is ignored here, as it is for the completion bit in the main listener.
            SoundManager.this.setLoadedMusicSoundMaskID(sampleId);
        }
    };

    /**
     * Builds both pools on the loader thread and fills the main one; startLoadingSound starts it
     * only when no pool exists.
     */
    class SoundLoadRunnable implements Runnable {
        SoundLoadRunnable() {
        }

        public void run() {
            // Six simultaneous streams per pool; each listener is attached before any load is
            // issued, so no completion is missed.
            SoundManager.this.mSound_pool = new SoundPool(6, 7, 0);
            SoundManager.this.mSound_pool.setOnLoadCompleteListener(SoundManager.this.loadCompleteListener);
            SoundManager.this.mSound_pool_music = new SoundPool(6, 3, 0);
            SoundManager.this.mSound_pool_music.setOnLoadCompleteListener(SoundManager.this.completeListener_music);
            // Masks and the shutter flag are reset so that bits left from a released pool cannot
            // count as loaded in the new one.
            SoundManager.this.mSoundSampleIDRegisteredMaskID = -1;
            SoundManager.this.mSoundSampleIDLoadedMaskID = 0;
            SoundManager.this.mMusicSoundSampleIDLoadedMaskID = 0;
            SoundManager.this.mShutterSoundLoaded = false;
            CamLog.d("CameraApp", "Sound Load - START : [loadingCameraSoundSource]");
            // Bundled resources are loaded only when the system shutter load returns 0.
            if (!SoundManager.this.loadingCameraSoundSourceFromSystem()) {
                SoundManager.this.loadingCameraSoundSource();
            }
            CamLog.d("CameraApp", "Sound Load - END : [loadingCameraSoundSource]");
        }
    }

    public SoundManager(SoundManagerInterface getInterface) {
        this.mGet = getInterface;
    }

    /**
     * mInit is set as soon as the thread starts, not when loading ends.
     */
    public void init() {
        startLoadingSound();
        this.mInit = true;
    }

    /**
     * Joins any running loader first so two threads never build pools at once; an existing pool is
     * kept as it is.
     */
    private void startLoadingSound() {
        waitSoundBuildThreadDone();
        if (this.mSound_pool == null) {
            this.mSoundBuildThread = new Thread(new SoundLoadRunnable());
            this.mSoundBuildThread.start();
        }
    }

    private boolean checkShutterSoundLoaded() {
        return checkSoundLoaded(this.mSound_shutter, false);
    }

    /**
     * Example: ID 3 gives mask 8; with a loaded mask of 10 (bits 1 and 3) the result is true.
     */
    private boolean checkSoundLoaded(int soundID, boolean ismusic) {
        boolean ret = false;
        int soundLoadedIDMaskBit = ismusic ? this.mMusicSoundSampleIDLoadedMaskID : this.mSoundSampleIDLoadedMaskID;
        int soundMaskID = 1 << soundID;
        if ((soundLoadedIDMaskBit & soundMaskID) == soundMaskID) {
            ret = true;
        }
        return ret;
    }

    private boolean checkAllSoundLoaded() {
        if (this.mSoundSampleIDRegisteredMaskID == this.mSoundSampleIDLoadedMaskID) {
            return true;
        }
        return false;
    }

    private void setLoadedSoundMaskID(int soundID) {
        this.mSoundSampleIDLoadedMaskID |= 1 << soundID;
    }

    private int getSoundIDPlayedBeforeLoaded() {
        return this.mSoundSampleIDBeforeLoaded;
    }

    private void setSoundSampleIDBeforeLoaded(int SoundID) {
        this.mSoundSampleIDBeforeLoaded = SoundID;
    }

    private void setRegisteredSoundMaskID(int soundID) {
        if (this.mSoundSampleIDRegisteredMaskID == -1) {
            this.mSoundSampleIDRegisteredMaskID = 1 << soundID;
        } else {
            this.mSoundSampleIDRegisteredMaskID |= 1 << soundID;
        }
    }

    private void setLoadedMusicSoundMaskID(int soundID) {
        this.mMusicSoundSampleIDLoadedMaskID |= 1 << soundID;
    }

    /**
     * Fallback loader from raw resources; a failed shutter load is only logged, and the other four
     * sounds are still loaded.
     */
    public void loadingCameraSoundSource() {
        CamLog.d("CameraApp", "Load default camera sound sources from application");
        this.mSound_shutter = loadSound(R.raw.cam_snap_0, true);
        this.mShutter[0] = this.mSound_shutter;
        if (this.mSound_shutter == 0) {
            CamLog.d("CameraApp", "Shutter Sound Load Failed");
        }
        this.mSound_afSuccess = loadSound(R.raw.af_success, true);
        this.mSound_afFail = loadSound(R.raw.af_failure, true);
        this.mSound_Timer1sec = loadSound(R.raw.cam_timer_1sec, true);
        this.mSound_TimerLast = loadSound(R.raw.cam_timer_last, true);
    }

    /**
     * Returns false when the system shutter load returns 0, and in that case loads none of the
     * other four, so the fallback loads everything.
     */
    public boolean loadingCameraSoundSourceFromSystem() {
        boolean loaded = false;
        CamLog.d("CameraApp", "Load camera sound sources from system");
        this.mSound_shutter = loadSound(SHUTTER_SOUND, true);
        this.mShutter[0] = this.mSound_shutter;
        if (this.mSound_shutter == 0) {
            CamLog.d("CameraApp", "Shutter Sound Load Failed");
        } else {
            loaded = true;
            this.mSound_afSuccess = loadSound(AF_SUCCESS, true);
            this.mSound_afFail = loadSound(AF_FAILURE, true);
            this.mSound_Timer1sec = loadSound(TIMER_COUNT, true);
            this.mSound_TimerLast = loadSound(TIMER_LAST, true);
        }
        return loaded;
    }

    /**
     * Blocks the caller until the loader finishes. The field is cleared only when the thread was
     * still alive at the check, and an interrupt is logged with no further waiting.
     */
    private void waitSoundBuildThreadDone() {
        try {
            if (this.mSoundBuildThread != null && this.mSoundBuildThread.isAlive()) {
                CamLog.d("CameraApp", String.format("Wait for sound_pool load.."));
                this.mSoundBuildThread.join();
                this.mSoundBuildThread = null;
                CamLog.d("CameraApp", String.format("sound_pool loaded.."));
            }
        } catch (InterruptedException e) {
            CamLog.e("CameraApp", String.format("Failed to join sound_pool load thread!"));
            e.printStackTrace();
        }
    }

    public void changeShutterSound(int shutterSoundSet) {
    }

    /**
     * Each public overload accepts only its own kinds: 2 here, 1 with a result, and 3 or 4 with an
     * int; any other kind is logged and ignored.
     */
    public void playSound(int soundKind) {
        if (soundKind != 2) {
            CamLog.d("CameraApp", "Use other overload playSound() for the type : " + soundKind);
        } else {
            playSound(soundKind, false, 0);
        }
    }

    public void playSound(int soundKind, boolean result) {
        if (soundKind != 1) {
            CamLog.d("CameraApp", "Use other overload playSound() for the type : " + soundKind);
        } else {
            playSound(soundKind, result, 0);
        }
    }

    public void playSound(int soundKind, int time) {
        if (soundKind == 3 || soundKind == 4) {
            playSound(soundKind, false, time);
        } else {
            CamLog.d("CameraApp", "Use other overload playSound() for the type : " + soundKind);
        }
    }

    /**
     * Kind 1 plays the AF result, 2 the shutter, 3 a timer tick for the given seconds, and 4 the
     * shutter at slot time.
     */
    private void playSound(int soundKind, boolean result, int time) {
        switch (soundKind) {
            case 1:
                playAFSound(result);
                return;
            case 2:
                playShutterSound();
                return;
            case 3:
                playTimerSound(time);
                return;
            case 4:
                playShutterSoundIndex(time);
                return;
            default:
                return;
        }
    }

    /**
     * AF sounds play only after their completion bit is set, so they are not attempted while still
     * loading.
     */
    private void playAFSound(boolean success) {
        CamLog.d("CameraApp", "playAFSound : seccess=" + success);
        if (success) {
            if (checkSoundLoaded(this.mSound_afSuccess, false)) {
                soundPlay(this.mSound_afSuccess);
            }
        } else if (checkSoundLoaded(this.mSound_afFail, false)) {
            soundPlay(this.mSound_afFail);
        }
    }

    private void playShutterSound() {
        soundPlay(this.mSound_shutter);
    }

    /**
     * index must be 0; any other value throws ArrayIndexOutOfBoundsException.
     */
    private void playShutterSoundIndex(int index) {
        soundPlay(this.mShutter[index]);
    }

    /**
     * Skipped when TelephonyUtil.phoneInCall returns true. Example: time 5 plays the one-second
     * tick, while time 3 or less plays the last-count sound.
     */
    private void playTimerSound(int time) {
        CamLog.d("CameraApp", "playTimerSound : time = " + time);
        if (!TelephonyUtil.phoneInCall(this.mGet.getAppContext())) {
            if (time <= 3) {
                soundPlay(this.mSound_TimerLast);
            } else {
                soundPlay(this.mSound_Timer1sec);
            }
        }
    }

    /**
     * Reads the ringer mode on every call and does nothing while the pool is null. SoundPool.play
     * returns stream ID 0 on failure, and that case stores the sample for replay by the load
     * listener.
     */
    private void soundPlay(int soundSource) {
        this.mAudioManager = (AudioManager) this.mGet.getAppContext().getSystemService("audio");
        this.mAudioMode = this.mAudioManager.getRingerMode();
        // AF sounds stay silent in silent and vibrate ringer modes
        if (!((this.mAudioMode == 0 || this.mAudioMode == 1) && (soundSource == this.mSound_afSuccess || soundSource == this.mSound_afFail)) && this.mSound_pool != null) {
            int result = this.mSound_pool.play(soundSource, 1.0f, 1.0f, 0, 0, 1.0f);
            CamLog.i("CameraApp", "mSound_pool.play :" + soundSource + "result :" + result);
            if (result == 0) {
                setSoundSampleIDBeforeLoaded(soundSource);
            }
        }
    }

    /**
     * Restarts loading when init has run but neither a loader thread nor a pool exists.
     */
    public void onResumeAfter() {
        CamLog.d("CameraApp", "onResume-start");
        if (this.mInit) {
            if (this.mSoundBuildThread == null && this.mSound_pool == null) {
                CamLog.v("CameraApp", "retry buildSoundPoolSoundSource");
                startLoadingSound();
            }
            CamLog.d("CameraApp", "onResume-end");
        }
    }

    /**
     * Only waits for the loader thread; the pools stay loaded across a pause.
     */
    public void onPauseAfter() {
        CamLog.d("CameraApp", "onPause-start");
        waitSoundBuildThreadDone();
        CamLog.d("CameraApp", "onPause-end");
    }

    /**
     * Joins the loader before reading mSound_pool, because that thread assigns it. The shutter is
     * unloaded through its mShutter slot, which also zeroes that slot.
     */
    public void onDestroy() {
        waitSoundBuildThreadDone();
        CamLog.d("CameraApp", "onDestroy-start, sound_pool release 1/2");
        if (this.mSound_pool != null) {
            unloadSoundPool(0, true, false);
            unloadSoundPool(this.mSound_afSuccess, false, false);
            unloadSoundPool(this.mSound_afFail, false, false);
            unloadSoundPool(this.mSound_Timer1sec, false, false);
            unloadSoundPool(this.mSound_TimerLast, false, false);
            // Listeners are detached before release and both fields are nulled, so a later
            // soundPlay does nothing and loadSound returns 0.
            this.mSound_pool.setOnLoadCompleteListener(null);
            this.mSound_pool.release();
            this.mSound_pool = null;
            // The music pool is created right after the main pool on the same thread, which has
            // been joined above.
            this.mSound_pool_music.setOnLoadCompleteListener(null);
            this.mSound_pool_music.release();
            this.mSound_pool_music = null;
        }
        CamLog.d("CameraApp", "onDestroy-end, sound_pool release 2/2");
    }

    /**
     * Returns 0 without loading when the pool is not built yet. With the flag set, the returned ID
     * is registered, so checkAllSoundLoaded also waits for its callback.
     */
    private int loadSound(int resId, boolean registerSoundLoadComplete) {
        if (this.mSound_pool == null) {
            return 0;
        }
        int result = this.mSound_pool.load(this.mGet.getAppContext(), resId, 1);
        if (registerSoundLoadComplete) {
            setRegisteredSoundMaskID(result);
        }
        return result;
    }

    /**
     * Same as the resource overload, but loads from a file path.
     */
    private int loadSound(String path, boolean registerSoundLoadComplete) {
        if (this.mSound_pool == null) {
            return 0;
        }
        int result = this.mSound_pool.load(path, 1);
        if (registerSoundLoadComplete) {
            setRegisteredSoundMaskID(result);
        }
        return result;
    }

    /**
     * is_change treats index as a slot in mShutter and zeroes that slot; is_shutter_sound unloads
     * an ID from the music pool; otherwise index is a main-pool ID. In every case only a positive
     * ID whose completion bit is set is unloaded.
     */
    private void unloadSoundPool(int index, boolean is_change, boolean is_shutter_sound) {
        CamLog.d("CameraApp", "unloadSoundPool, start " + index);
        if (is_change) {
            if (this.mShutter != null && this.mShutter[index] > 0 && checkSoundLoaded(this.mShutter[index], false)) {
                CamLog.d("CameraApp", "unloadSoundPool, mShutter[index] = " + this.mShutter[index]);
                this.mSound_pool.unload(this.mShutter[index]);
                this.mShutter[index] = 0;
            }
        } else if (is_shutter_sound) {
            if (index > 0 && checkSoundLoaded(index, true)) {
                CamLog.d("CameraApp", "unloadSoundPool_music, index = " + index);
                this.mSound_pool_music.unload(index);
            }
        } else if (index > 0 && checkSoundLoaded(index, false)) {
            CamLog.d("CameraApp", "unloadSoundPool, index = " + index);
            this.mSound_pool.unload(index);
        }
        CamLog.d("CameraApp", "unloadSoundPool, end ");
    }
}
