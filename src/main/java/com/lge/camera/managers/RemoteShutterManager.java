/*
 * Connects the camera app to a paired watch over a peer link so the watch can act as a remote
 * shutter with a live viewfinder. onStart activates the link, and an anonymous message listener
 * dispatches the watch's commands: launch, finish, start and stop preview, and start and stop
 * capture. Preview frames from onPreviewFrame are thinned by a skip factor, converted on a worker
 * thread into small rotated WebP images and sent as Base64 strings with a timestamp. When the peer
 * reports a successful send, the elapsed time sets a new skip factor. Captured photos are reduced
 * to a JPEG file and sent to the watch, and onPause and onStop tell the watch the activity is
 * finishing, delete the sent files and deactivate the link.
 */
package com.lge.camera.managers;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.lge.camera.constants.FunctionProperties;
import com.lge.camera.device.CameraDeviceUtils;
import com.lge.camera.file.Exif;
import com.lge.camera.util.BitmapManagingUtil;
import com.lge.camera.util.CamLog;
import com.lge.camera.util.HandlerRunnable;
import com.lge.camera.util.RemoteShutterUtil;
import com.lge.camera.util.Utils;
import com.lge.camera.util.YuvToBitmapJNI;
import com.lge.watch.r1.PeerApp;
import com.lge.watch.r1.PeerLink;
import com.lge.wman.api.r1.PeerForWatchManagerClient;
import com.lge.wman.api.r1.ServiceCallback;
import com.lge.wman.api.r1.Watch;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * Receives link connection callbacks through PeerLink.ConnectionChangeListener. A disconnect
 * finishes the camera activity.
 */
public class RemoteShutterManager
      implements PeerLink.ConnectionChangeListener
{
   /**
    * Set when the watch sends start-capture and cleared on stop-capture, on finish commands, in
    * stopCapture and after a postview is processed. While set, preview start requests are ignored,
    * countdown values and capture_complete are forwarded, and sendCapturedImage does its work.
    */
   private boolean mIsCaptureRequestedByPeer;
   private boolean mIsFinishDoneByPeer;
   /**
    * Set when the watch asks the phone to finish, so that onPause answers with
    * finish-activity-done instead of starting its own finish handshake.
    */
   private boolean mIsFinishRequestedByPeer;
   /**
    * Set by sendPreview; onPreviewFrame and sendImgData do nothing while it is false.
    */
   private boolean mIsPreviewStarted;
   /**
    * Raised in onPause and cleared in initialize on resume; while raised, no preview image or file
    * is sent.
    */
   private boolean mIsFinishing;
   /**
    * Raised between onCameraSwitchingStart and onCameraSwitchingEnd; onPreviewFrame drops frames
    * in that window, both before starting its worker thread and after conversion.
    */
   private boolean mIsSwitchingCamera;
   private Uri mLastPreviewUri;
   private Uri mLastCapturedImageUri;
   private CountDownLatch mLatch;
   /**
    * Holds the watch's countdown only for the duration of the doTimerShotByRemoteShutter call in
    * the start-capture handler; -1 at all other times.
    */
   private int mTimerValueFromWatch;
   /**
    * Counts every preview frame that passes the early checks in onPreviewFrame; its remainder
    * modulo the skip factor picks which frames get converted.
    */
   private int mNumPreviewFrame;
   private PeerForWatchManagerClient mPeer;
   /**
    * Host callbacks for the activity, context, preview callback and dialogs; null before
    * construction finishes and after onDestroy, and most methods check it first.
    */
   private RemoteShutterInterface mGet;
   
   private boolean mIsSentNoMediaFileForPreview;
   private boolean mIsSentNoMediaFileForPostview;
   private String mEncodedImageString;
   private int mReducedPreviewWidth;
   private int mReducedPreviewHeight;
   private int mNewReducedPreviewWidth;
   private int mNewReducedPreviewHeight;
   private int mPreviewWidth;
   private int mPreviewHeight;
   /**
    * Divisor used by onPreviewFrame: only frames whose running count is a multiple of it are
    * processed. It is derived from the watch frame rate in setSkippedFrame.
    */
   private int mPreviewSkippedFrame;
   private int mPreviewImageNum;
   /**
    * When set, the Base64 preview path withholds frames until an acknowledgment, a start-preview
    * command or a camera switch clears it again.
    */
   private boolean mSuccessToSendPrevFrame;
   
   // Camera parameters read for the latest preview frame.
   private Camera.Parameters mParameters = null;
   
   /**
    * variable to show log in FPS.
    * 
    */
   private static final boolean FPS_LOG_ENABLED = false;
   
   /**
    * Preview images are sent as Base64 strings, not as files.
    * 
    */
   private static final boolean SEND_IMG_BY_FILE = false;
   private static final boolean USE_ACK_FROM_WATCH = false;
   
   /**
    * String variables for exclusive key/value pairs of Message and Image
    * 
    */
   public final String KEY_COUNT_DATA = "remote-shutter-count";
   
   /**
    * String constants for Activity
    * 
    */
   public final String START_ACTIVITY_DONE_REQUEST = "start-activity-done";
   public static final String START_ACTIVITY_REQUEST = "start-activity";
   public static final String FINISH_ACTIVITY_REQUEST = "finish-activity";
   public static final String FINISH_ACTIVITY_DONE_REQUEST = "finish-activity-done";
   
   /**
    * String constants for exclusive key/value pairs of Message and Image
    * 
    */
   public static final String KEY_REMOTE_SHUTTER = "remote-shutter";
   public static final String KEY_REMOTE_SHUTTER_ERROR = "remote-shutter-error";
   public final String START_PREVIEW_REQUEST = "start-preview";
   public final String STOP_PREVIEW_REQUEST = "stop-preview";
   public final String START_CAPTURE_REQUEST = "start-capture";
   public final String STOP_CAPTURE_REQUEST = "stop-capture";
   public final String POSTVIEW_DATA_VALUE = "capture-image";
   public final String PREVIEW_DATA_VALUE = "preview-image";
   public final String PREVIEW_DESTINATION = "remote-shutter-preview";
   public final String POSTVIEW_DESTINATION = "download://";
   public final String CAPTURE_COMPLETE = "capture_complete";
   public static final int PREVIEW_IMG_QUALITY = 30;
   public static final int CAPTURE_IMG_QUALITY = 100;
   public final String IMAGE_DATA = "image_data";
   /**
    * Value of image size was considered to LCD_SIZE of Watch
    * 
    */
   public static final int LCD_WIDTH_WATCH = 320;
   public static final int LCD_HEIGHT_WATCH = 320;
   public static final int IMG_WIDTH_WATCH = 320;
   public static final int IMG_HEIGHT_WATCH = 320;
   /**
    * Round-trip time in milliseconds that corresponds to one frame per second in
    * checkAckAndSendImgData; shorter delays yield proportionally higher rates.
    */
   public static final int MAXIMUM_DELAY = 1500;
   public static final float MAX_FPS = 10;
   public static final float MIN_FPS = 1;
   /**
    * The phone's preview rate and the watch's target rate; their ratio gives how many phone frames
    * pass per frame sent.
    */
   public static final float sPREVIEW_FPS_ON_PHONE = 30;
   public static final float sPREVIEW_FPS_ON_WATCH = 10;
   
   /**
    * Sign key of Time stamp of the image data was sent
    * 
    */
   public final String IMAGE_TIME_STAMP = "image_time_stamp";
   
   /**
    * Directory for the images sent to the watch
    * 
    */
   private final String DIR_NAME = "/CameraRemoteShutter/";
   /**
    * External storage folder holding the postview JPEG, optional preview JPEGs and the .nomedia
    * file; onPause empties it.
    */
   private final String DIR_PATH = Environment.getExternalStorageDirectory()
         .getPath() + DIR_NAME;
   
   /**
    * Starts with no peer link, no timer value (-1) and preview stopped; the link is only created
    * later in onStart.
    */
   public RemoteShutterManager(RemoteShutterInterface moduleInterface) {
      mNumPreviewFrame = 0;
      mTimerValueFromWatch = -1;
      mPreviewImageNum = 0;
      mIsCaptureRequestedByPeer = false;
      mIsFinishRequestedByPeer = false;
      mIsFinishDoneByPeer = false;
      mIsPreviewStarted = false;
      mIsFinishing = false;
      mIsSwitchingCamera = false;
      mLastPreviewUri = null;
      mLastCapturedImageUri = null;
      mGet = null;
      mIsSentNoMediaFileForPreview = false;
      mIsSentNoMediaFileForPostview = false;
      mReducedPreviewWidth = 0;
      mReducedPreviewHeight = 0;
      mNewReducedPreviewWidth = 0;
      mNewReducedPreviewHeight = 0;
      mPreviewWidth = 0;
      mPreviewHeight = 0;
      mSuccessToSendPrevFrame = false;
      
      CamLog.d("CameraApp", "RemoteShutterManager moduleInterface");
      mGet = moduleInterface;
   }
   
   /**
    * Called from onSendSuccess with the bundle echoed back for a preview-image send, and turns the
    * time since the image's stamp into a watch frame rate for the skip factor.
    */
   public void checkAckAndSendImgData(Bundle message, String key) {
      
      String data = message.getString(IMAGE_DATA, "null");
      
      // A missing stamp reads as 0, which makes the delay the whole epoch time, so the rate falls
      // to the minimum below.
      long imgTimeStamp = message.getLong(IMAGE_TIME_STAMP, 0);
      long curTime = System.currentTimeMillis();
      long timeDelay = curTime - imgTimeStamp;
      float fps = 0;
      CamLog.d("CameraApp", "-fps- timeDelay = " + timeDelay);
      
      // FPS is determined by time delay
      // If time delay is less than 150, FPS will be over 10
      if (timeDelay > 0) {
         // Long integer division, e.g. a 300 ms delay gives 1500 / 300 = 5, a 100 ms delay gives
         // 15 and a 2000 ms delay gives 0; a zero or negative delay from clock skew also lands at
         // 0.
         fps = MAXIMUM_DELAY / timeDelay;
      } else {
         fps = 0;
      }
      
      // Set FPS between 1 and 10.
      if (fps > MAX_FPS) {
         fps = MAX_FPS;
      } else if (fps < MIN_FPS) {
         fps = MIN_FPS;
      }
      
      // E.g. a rate of 5 makes every sixth phone preview frame eligible for sending.
      setSkippedFrame(fps);
      
      // matching for ACK and resetting flag
      mSuccessToSendPrevFrame = false;
   }
   
   /**
    * File-based counterpart of checkAckAndSendImgData: any acknowledged preview file except the
    * .nomedia marker resets the skip factor to the fixed watch rate instead of measuring delay.
    */
   public void checkAckAndSendImgFile(Bundle message, String key) {
      
      String data = message.getString("com.lge.watch.KEY_FILE_URI", "null");
      String destination = message
            .getString("com.lge.watch.KEY_FILE_DESTINATION", "null");
      
      // The .nomedia marker is sent through the same preview path but is not a frame, so it must
      // not change the rate.
      if (data.contains("nomedia")) {
         CamLog.d("CameraApp", "-fps- nomedia received");
         
      } else {
         // Call when preview and postview is saved
         Uri uri = mLastPreviewUri; // for setSkippedFrame
         
         // 1 / (10 / 30) gives a skip factor of about 3.
         setSkippedFrame(sPREVIEW_FPS_ON_WATCH);
         
         // matching for ACK and resetting flag
         mSuccessToSendPrevFrame = false;
      }
   }
   
   /**
    * Only file URIs are meaningful here, since the check uses the URI path as a local file path; a
    * null URI reads as missing.
    */
   public boolean existUri(Uri uri) {
      if (uri != null) {
         File f = new File(uri.getPath());
         return f.exists();
      }
      return false;
   }
   
   public void onStart() {
      CamLog.d("CameraApp", "onStart");
      
      if (FunctionProperties.isSupportedRemoteShutter()) {
         // Created before activation starts so that onActivated always has a latch to count down.
         mLatch = new CountDownLatch(1);
         startConnection();
      }
   }
   
   public void onResume() {
      CamLog.d("CameraApp", "onResume");
      
      // Starts at one watch frame per second (about 30 phone frames skipped per sent frame) until
      // the first acknowledgment measures the real rate.
      setSkippedFrame(1);
      
      // When the camera was opened by the user instead of from the watch, the watch app is
      // launched first through the platform service bridge.
      if (!RemoteShutterUtil.isStartedByRemoteShutter()) {
         sendLunaCall_StartActivity();
      }
      
      // Clears per-session flags so a resumed activity can send preview again after a pause raised
      // mIsFinishing.
      initialize();
   }
   
   public void onPause() {
      CamLog.d("CameraApp", "onPause");
      
      // mIsFinishing is raised before the finish messages go out, so preview frames still being
      // converted are not sent after this point.
      RemoteShutterUtil.setStartedByRemoteShutter(false);
      mIsFinishing = true;
      
      if (FunctionProperties.isSupportedRemoteShutter()) {
         // Picks one of three replies: confirm a finish the watch asked for, stay silent if the
         // watch already confirmed, or ask the watch to finish itself.
         if (mPeer.Link.isConnected()) {
            if (mIsFinishRequestedByPeer) {
               sendMessage(KEY_REMOTE_SHUTTER, FINISH_ACTIVITY_DONE_REQUEST);
            } else if (mIsFinishDoneByPeer) {
               // do nothing
            } else {
               sendMessage(KEY_REMOTE_SHUTTER, FINISH_ACTIVITY_REQUEST);
            }
            
            // Marks the remote shutter as off so onPreviewFrame stops at its first check.
            RemoteShutterUtil.setRemoteShutterState(false);
         }
         
         // Deletes the postview first, then every other file in the folder, and resets the
         // no-media flags and reduced sizes so the next session starts fresh.
         deleteFileByUri(mLastCapturedImageUri);
         deleteAllFile();
         mIsSentNoMediaFileForPostview = false;
         mIsSentNoMediaFileForPreview = false;
         mNewReducedPreviewWidth = 0;
         mNewReducedPreviewHeight = 0;
         mReducedPreviewWidth = 0;
         mReducedPreviewHeight = 0;
      }
   }
   
   public void onStop() {
      CamLog.d("CameraApp", "onStop");
      // Must follow onStart, since it uses the link created there to remove both listeners and
      // deactivate.
      finishConnection();
   }
   
   public void onDestroy() {
      CamLog.d("CameraApp", "onDestroy");
      // After this, the message listener, sendPreview and sendCapturedImage return early, because
      // each checks for a null host.
      mGet = null;
   }
   
   private void initialize() {
      mSuccessToSendPrevFrame = false;
      mIsFinishRequestedByPeer = false;
      mIsCaptureRequestedByPeer = false;
      mIsFinishing = false;
      mPreviewImageNum = 0;
   }
   
   /**
    * Activation is asynchronous: listeners are only attached in onActivated, so commands that
    * arrive before that callback are not delivered here.
    */
   private void startConnection() {
      CamLog.d("CameraApp", "startConnection()");
      if (mGet == null) {
         CamLog.d("CameraApp", "mGet is null");
      } else {
         mPeer = Watch.Link.activateForWebOs(mGet.getAppContext(),
               RemoteShutterUtil.PEER_APP_ID,
               new PeerLink.ActivationListener() {
                  
                  @Override
                  public void onActivated() {
                     CamLog.d("CameraApp", "onActivated() Callback");
                     // Signals that activation finished before the listeners are registered.
                     mLatch.countDown();
                     
                     mPeer.App.addMessageListener(mMessageListener);
                     // Registers this manager so onConnected and onDisconnected fire while the
                     // link is active.
                     mPeer.Link.addConnectionChangeListener(RemoteShutterManager.this);
                     
                     
                     CamLog.d("CameraApp", "Connection with Peer: " + mPeer.Link.isConnected());
                  }
                  
                  @Override
                  public void onActivationFailed() {
                     CamLog.d("CameraApp", "onActivationFailed() Callback");
                  }
                  
                  @Override
                  public void onDeactivated() {
                     CamLog.d("CameraApp", "onDeactivated() Callback");
                  }
               });
      }
   }
   
   private void finishConnection() {
      CamLog.d("CameraApp", "finishConnection() - START");
      
      if (FunctionProperties.isSupportedRemoteShutter()) {
         // Removes listeners before deactivating so no callbacks reach this manager during
         // teardown.
         mPeer.App.removeMessageListener(mMessageListener);
         mPeer.Link.removeConnectionChangeListener(this);
         mPeer.Link.deactivate();
         
         CamLog.d("CameraApp", "finishConnection() - END");
      } else {
         CamLog.d("CameraApp", "Remote Shutter is not supported; do nothing");
      }
   }
   
   /**
    * Dispatches the watch's commands, found under KEY_REMOTE_SHUTTER, and reacts to delivery
    * results of messages this manager sent.
    */
   private PeerApp.MessageListener mMessageListener = new PeerApp.MessageListener() {
      public void onReceiveMessage(Bundle message) {
         super.onReceiveMessage(message);
         CamLog.d("CameraApp", "onReceiveMessage: " + message);
         
         // Messages without the command key, or arriving after onDestroy, are ignored.
         if (message != null && mGet != null) {
            if (message.containsKey(KEY_REMOTE_SHUTTER)) {
               String commandMsg = message.getString(KEY_REMOTE_SHUTTER);
               CamLog.d("CameraApp", "command message is received: "
                     + commandMsg);
               
               if (START_ACTIVITY_REQUEST.equals(commandMsg)) {
                  // The watch launched this activity, so it only needs the start-activity-done
                  // confirmation.
                  sendCameraLaunchDoneMessage();
               } else if (FINISH_ACTIVITY_REQUEST.equals(commandMsg)) {
                  // The watch started the finish, so onPause will reply with finish-activity-done.
                  mIsFinishRequestedByPeer = true;
                  mIsCaptureRequestedByPeer = false;
                  
                  mGet.getActivity().finish();
               } else if (FINISH_ACTIVITY_DONE_REQUEST.equals(commandMsg)) {
                  // The watch confirmed a finish the phone started, so onPause sends nothing more.
                  mIsFinishRequestedByPeer = false;
                  mIsFinishDoneByPeer = true;
                  mIsCaptureRequestedByPeer = false;
                  
                  mGet.getActivity().finish();
               } else if (START_PREVIEW_REQUEST.equals(commandMsg)) {
                  // Clears any pending acknowledgment wait so the first frame of the new preview
                  // is sent.
                  mSuccessToSendPrevFrame = false;
                  sendPreview(true);
               } else if (STOP_PREVIEW_REQUEST.equals(commandMsg)) {
                  sendPreview(false);
               } else if (PREVIEW_DATA_VALUE.equals(commandMsg)) {
                  // Do Nothing
               } else if (START_CAPTURE_REQUEST.equals(commandMsg)) {
                  mIsCaptureRequestedByPeer = true;
                  // A visible rotate dialog is removed on the UI thread before the timer shot
                  // starts.
                  if (mGet.isRotateDialogVisible()) {
                     CamLog.d("CameraApp", "dialog is showing");
                     mGet.runOnUiThread(new HandlerRunnable() {
                        @Override
                        public void handleRun() {
                           mGet.removeRotateDialog();
                        }

                        @Override
                        public void removeRunnable() {
                           mGet.removePostRunnable(this);
                        }
                     });
                  }
                  // timer value requested by the watch
                  if(message.containsKey(KEY_COUNT_DATA)){
                     // A missing count means no countdown (0).
                     mTimerValueFromWatch = message.getInt(KEY_COUNT_DATA,0);
                  } else {
                     mTimerValueFromWatch = Integer.parseInt("0");
                  }
                  CamLog.d("CameraApp", "count from watch: "+mTimerValueFromWatch);
                  
                  // If the host refuses the timer shot, the watch is told capture stopped so it
                  // does not wait for a picture.
                  if (!mGet.doTimerShotByRemoteShutter()) {
                     stopCapture();
                  }
                  // Reset right after the call, so getTimerValueFromWatch returns the watch's
                  // count only while the host handles this request.
                  mTimerValueFromWatch = -1;
               } else if (STOP_CAPTURE_REQUEST.equals(commandMsg)) {
                  mIsCaptureRequestedByPeer = false;
                  
                  // The host's back-key handling is what stops the capture in progress.
                  mGet.doBackKey();
               }
            }
         }
      }
      
      @Override
      public void onSendSuccess(Bundle message) {
         super.onSendSuccess(message);
         CamLog.d("CameraApp", "onSendSuccess: " + message);
         String key = message.getString(RemoteShutterManager.KEY_REMOTE_SHUTTER,
               "null");
         // Control messages only get logged when delivered; only preview-image deliveries feed the
         // frame-rate logic.
         if (key.equals(START_ACTIVITY_DONE_REQUEST)
               || key.equals(START_ACTIVITY_REQUEST)
               || key.equals(FINISH_ACTIVITY_REQUEST)
               || key.equals(FINISH_ACTIVITY_DONE_REQUEST)
               || key.equals(STOP_CAPTURE_REQUEST)) {
            CamLog.d("CameraApp", "key: " + key);
         } else if (key.equals(PREVIEW_DATA_VALUE)) {
            // With file sending, acknowledgments arrive through checkAckAndSendImgFile instead, so
            // this path is skipped.
            if (!RemoteShutterManager.SEND_IMG_BY_FILE) {
               checkAckAndSendImgData(message, key);
            }
         }
      }
      
      @Override
      public void onSendFailure(Bundle message, int errorCode) {
         super.onSendFailure(message, errorCode);
         CamLog.d("CameraApp", "onSendFailure, " + "errorCode" + " : "
               + errorCode);
         // Only failure code 101 is forwarded to the watch, as error code 2; other failures are
         // logged only.
         if (errorCode == 101) {
            sendErrorCode(2);
         }
      }
   };
   
   public void onConnected() {
      CamLog.d("CameraApp", "onConnected: devices are connected");
   }
   
   /**
    * Losing the watch ends the camera activity, which leads through onPause and onStop to cleanup.
    */
   public void onDisconnected() {
      if (mGet == null) {
         CamLog.d("CameraApp", "mGet is null");
      } else {
         CamLog.d("CameraApp", "onDisconnected");
         mGet.getActivity().finish();
      }
   }
   
   /**
    * Clears the capture flag before telling the watch, so later countdown or capture_complete
    * messages are no longer forwarded.
    */
   public void stopCapture() {
      CamLog.d("CameraApp", "stopCapture");
      mIsCaptureRequestedByPeer = false;
      sendMessage(KEY_REMOTE_SHUTTER, STOP_CAPTURE_REQUEST);
   }
   
   /**
    * Sends one preview frame as a Base64 string, stamped with the send time so the acknowledgment
    * can measure delay.
    */
   private void sendImgData(String key, String value, String imgStr) {
      if (!FunctionProperties.isSupportedRemoteShutter() || value == null || imgStr == null) {
         return;
      }
      
      long timeStamp = System.currentTimeMillis();
      
      Bundle message = new Bundle();
      message.putLong(IMAGE_TIME_STAMP, timeStamp);
      message.putString(key, value);
      message.putString(IMAGE_DATA, imgStr);
      // Frames are dropped silently while finishing, when preview is stopped, or once either side
      // has started finishing.
      if (mIsFinishing == false && mIsPreviewStarted && !mIsFinishRequestedByPeer && !mIsFinishDoneByPeer) {
         mPeer.App.sendMessage(message);
      } else {
         CamLog.d("CameraApp", "Do not send Img mIsFinishing = "
               + mIsFinishing);
      }
   }
   
   private void sendLunaCall_StartActivity() {
      if (mGet == null) {
         CamLog.d("CameraApp", "mGet is null");
      } else {
         CamLog.d("CameraApp", "sendLunaCall_StartActivity");
         
         // The launch payload starts the watch app with a start-activity peer message, which the
         // watch answers as if it had started the camera.
         final String serviceUri = "luna://com.webos.applicationManager/launch";
         
         final String payload = "{"
               + "\"id\": \"com.lge.app.remoteshutter\", "
               + "\"params\": {" + "\"peerMessage\": {"
               + "\"remote-shutter\": {\"type\": \"string\", \"value\": \""
               + START_ACTIVITY_REQUEST + "\"}" + "}" + "}" + "}";
         
         Watch.PalmServiceBridge.call(mGet.getAppContext(), serviceUri,
               payload, new ServiceCallback() {
                  @Override
                  public void onServiceCallback(boolean returnValue,
                        String response, int errorCode, String errorText) {
                     CamLog.d("CameraApp",
                           "onServiceCallback received : " + "returnValue="
                                 + returnValue + " response=" + response
                                 + " errorCode=" + errorCode + " errorText="
                                 + errorText);
                  }
               });
      }
   }
   
   /**
    * Wraps one key and value in a bundle; only String, Integer, byte[] and Long values are stored,
    * and other types log an error and the bundle is still sent without that key.
    */
   private void sendMessage(String key, Object value) {
      if (!FunctionProperties.isSupportedRemoteShutter() || value == null) {
         return;
      }
      
      Bundle message = new Bundle();
      if (value instanceof String) {
         message.putString(key, value.toString());
      } else if (value instanceof Integer) {
         message.putInt(key, (Integer) value);
      } else if (value instanceof byte[]) {
         message.putByteArray(key, (byte[]) value);
      } else if (value instanceof Long) {
         message.putLong(key, (Long) value);
      } else {
         CamLog.e("CameraApp", "invalid value type");
      }
      
      CamLog.d("CameraApp", "sendMessage: key = " + key + ", value = "
            + value + ", link activation status = "
            + mPeer.Link.isConnected());
      CamLog.d("CameraApp", "sendMessage: bundle = " + message);
      // Sent regardless of the connection state, which is only logged.
      mPeer.App.sendMessage(message);
   }
   
   public void sendCameraLaunchDoneMessage() {
      CamLog.d("CameraApp", "sendCameraLaunchDoneMessage");
      if (FunctionProperties.isSupportedRemoteShutter()) {
         sendMessage(KEY_REMOTE_SHUTTER, START_ACTIVITY_DONE_REQUEST);
      } else {
         CamLog.d("CameraApp", "Remote Shutter is not supported; do nothing");
      }
   }
   
   /**
    * Sends an existing local file to the watch with the command key and value plus the file URI
    * and destination the watch should use.
    */
   private void sendFile(String key, String value, Uri uri, String destination) {
      // Nothing is sent while finishing, even if the file exists.
      if (mIsFinishing) {
         return;
      }
      File file = new File(uri.getPath());
      if (file.exists()) {
         Bundle data = new Bundle();
         data.putString(key, value);
         data.putString("com.lge.watch.KEY_FILE_URI", uri.toString());
         data.putString("com.lge.watch.KEY_FILE_DESTINATION", destination);
         CamLog.d("CameraApp", "sendFile: key = " + key + ", value = "
               + value + ", URI = " + uri.toString() + ", destination = "
               + destination);
         mPeer.App.sendFile(data);
      } else {
         CamLog.d("CameraApp", "sendFile: cannot send file. File is missing");
      }
   }
   
   /**
    * Decodes a file downsampled so its longer side comes close to the watch image width.
    */
   public Bitmap makeScaledImgFromFile(String fullPath, int width, int height) {
      CamLog.d("CameraApp", "makeScaledImgFromFile" + " path ="
            + fullPath + " width=" + width + " height=" + height);
      
      int originWidth = 0;
      
      // The longer side decides the sample size, so portrait and landscape images are treated
      // alike.
      if (width > height) {
         originWidth = width;
      } else {
         originWidth = height;
      }
      
      // create the options
      BitmapFactory.Options opts = new BitmapFactory.Options();
      // E.g. a 4160 x 3120 photo gives 4160 / 320 = 13, which BitmapFactory rounds down to a power
      // of two, 8, yielding 520 x 390; sides under 320 give 0, decoded at full size.
      opts.inSampleSize = originWidth / IMG_WIDTH_WATCH;
      CamLog.d("CameraApp", "inSampleSize =" + opts.inSampleSize);
      
      // decode a downsampled bitmap
      Bitmap picture = BitmapFactory.decodeFile(fullPath, opts);
      
      return picture;
   }
   
   /**
    * Runs after a capture saved to uri and turns it into a postview on the watch: decode
    * downsampled, resize and rotate, save as JPEG, then send the file.
    */
   public void sendCapturedImage(Uri uri) {
      CamLog.d("CameraApp", "sendCapturedImage - start");
      
      // Sends error code 4 if the host is gone; a capture the watch did not request is not
      // forwarded.
      if (mGet == null) {
         CamLog.d("CameraApp", "mGet is null");
         sendErrorCode(4);
         return;
      } else if (!mIsCaptureRequestedByPeer) {
         return;
      }
      // Only one postview file is kept, so the previous one is deleted before the new one is made.
      deleteFileByUri(mLastCapturedImageUri);
      mLastCapturedImageUri = null;
      
      int degree = getDegreeFromExif(uri);
      
      String realPath = Utils.getRealPathFromURI(mGet.getActivity(), uri);
      // The EXIF width and height feed the downsampling; without them error code 4 is sent and the
      // capture flag stays set.
      int[] imageSize = Exif.getExifSize(realPath);
      if (imageSize == null) {
         sendErrorCode(4);
      } else {
         CamLog.d("CameraApp", "original image size : " + imageSize[0]
               + " x " + imageSize[1]);
         
         Log.i("CameraApp",
               "[Time Info] makeScaledImgFromFile Start" + Utils.interimCheckTime(false) + " ms");
         
         Bitmap bitmap = makeScaledImgFromFile(realPath, imageSize[0],
               imageSize[1]);
         
         CamLog.d("CameraApp",
               "[Time Info] makeScaledImgFromFile End" + Utils.interimCheckTime(true) + " ms");
         
         if (bitmap != null) {
            // Resizes to fit 320 x 320 and applies the EXIF rotation so the watch shows the photo
            // upright.
            bitmap = transformBitmap(bitmap, degree,
                  IMG_WIDTH_WATCH, IMG_HEIGHT_WATCH);
            
            String fullPath = null;
            
            if (mGet != null) {
               fullPath = Utils.getRealPathFromURI(mGet.getAppContext(), uri);
            }
            
            if (fullPath != null) {
               // The postview keeps the captured photo's file name but is written in DIR_PATH.
               int index = fullPath.lastIndexOf('/');
               String fileName = fullPath.substring(index + 1);
               
               // Quality 100 for the postview, against 30 for preview frames.
               Uri imgUri = createUriFromBitmap(bitmap, fileName, CAPTURE_IMG_QUALITY);
               mLastCapturedImageUri = imgUri;
               
               // createUriFromBitmap returns a URI even when writing failed, so existence decides
               // between sending and error code 4.
               if (existUri(imgUri)) {
                  sendFile(KEY_REMOTE_SHUTTER, POSTVIEW_DATA_VALUE, imgUri, POSTVIEW_DESTINATION);
               } else {
                  sendErrorCode(4);
               }
            }
         }
         
         if (bitmap != null) {
            bitmap.recycle();
         }
         // Clears the request once the postview has been handled, so a later local capture is not
         // sent.
         mIsCaptureRequestedByPeer = false;
      }
   }
   
   /**
    * Converts a watch frame rate into how many phone frames make one sent frame; rates of zero or
    * below keep the previous value.
    */
   public void setSkippedFrame(float fpsOnWatch) {
      if (fpsOnWatch > 0) {
         CamLog.d("CameraApp", "-fps- setSkippedFrame fpsOnWatch=" + fpsOnWatch);
         // 1 / (fps / 30): a rate of 5 gives about 6 and a rate of 1 gives about 30.
         mPreviewSkippedFrame = (int) (1 / (fpsOnWatch / sPREVIEW_FPS_ON_PHONE));
      }
   }
   
   public int getSkippedFrame() {
      return mPreviewSkippedFrame;
   }
   
   /**
    * Preview callback: filters frames, then converts and sends them on a new worker thread so the
    * camera thread is not blocked.
    */
   public void onPreviewFrame(byte[] data, Camera camera) {
      
      // Returns early while preview is off, the remote shutter state is off, or the arguments are
      // missing.
      if (mIsPreviewStarted == false || RemoteShutterUtil.getRemoteShutterState() == false || data == null || camera == null) {
         return;
      }
      
      // skip frame
      if (mNumPreviewFrame++ % getSkippedFrame() != 0) {
         // The counter advances for every frame reaching the check, so e.g. with a factor of 3
         // frames numbered 0, 3, 6 go on and the rest stop here.
         return;
      }
      
      // Frames during a camera switch are dropped, and the acknowledgment wait is cleared so
      // sending resumes right after the switch.
      if (mIsSwitchingCamera) {
         CamLog.d("CameraApp", "-fps- switching camera");
         mSuccessToSendPrevFrame = false;
         return;
      }

      // make bitmap and send bitmap as file or String type
      new Thread(new Runnable() {
         public void run() {
            
            // The copy keeps the frame's bytes stable while the camera may reuse its buffer for
            // the next frame.
            byte[] realData = data.clone();
            // Parameters are read per frame, so a preview size change after a camera switch is
            // picked up.
            mParameters = camera.getParameters();
            
            if (mParameters != null) {
               mPreviewWidth = mParameters.getPreviewSize().width;
               mPreviewHeight = mParameters.getPreviewSize().height;
               
               int previewSize = mPreviewWidth * mPreviewHeight;
               // A YUV420 semi-planar frame holds width x height luma bytes plus half as many
               // chroma bytes, e.g. 1280 x 720 gives 921600 x 1.5 = 1382400 bytes; any other
               // length means the buffer does not match the current size.
               int check = (int) (previewSize * 3 / 2d);
               
               if (check != realData.length) {
                  CamLog.d("CameraApp", "-fps- real data size error");
                  return;
               }
               
               // Halves large previews, e.g. 1280 x 720 becomes 640 x 360, while 640 x 480 stays
               // as is because 320 is not above the watch width.
               if (mPreviewWidth / 2 > IMG_WIDTH_WATCH) {
                  mNewReducedPreviewWidth = mPreviewWidth / 2;
                  mNewReducedPreviewHeight = mPreviewHeight / 2;
               } else {
                  mNewReducedPreviewWidth = mPreviewWidth;
                  mNewReducedPreviewHeight = mPreviewHeight;
               }
               
               Bitmap bitmap = Bitmap
                     .createBitmap(mNewReducedPreviewWidth,
                           mNewReducedPreviewHeight,
                           Bitmap.Config.ARGB_8888);
               // Converts the full-size YUV frame into the reduced bitmap, then rotates and fits
               // it to the watch size.
               Bitmap bitmapFinal = makeBitmapFromYUV(realData, bitmap);
               
               if (bitmapFinal != null) {
                  // Checked again because conversion takes time and a camera switch may have
                  // started meanwhile.
                  if (mIsSwitchingCamera) {
                     CamLog.d("CameraApp",
                           "-fps- switching camera");
                     mSuccessToSendPrevFrame = false;
                     return;
                  }
                  Uri uri = null;
                  String fileName = null;
                  String encodedImageString = null;
                  // Only one of the two formats is produced, matching the send branch below.
                  if (SEND_IMG_BY_FILE) {
                     fileName = getPreviewFileName(mPreviewImageNum);
                     uri = createUriFromBitmap(bitmapFinal, fileName,
                           PREVIEW_IMG_QUALITY);
                     mLastPreviewUri = uri;
                  } else {
                     ByteArrayOutputStream baos = new ByteArrayOutputStream();
                     
                     // WebP at quality 30 keeps each Base64 message small.
                     bitmapFinal.compress(Bitmap.CompressFormat.WEBP,
                           PREVIEW_IMG_QUALITY, baos);
                     
                     byte[] imgByte = baos.toByteArray();
                     
                     encodedImageString = Base64.encodeToString(imgByte,
                           Base64.NO_WRAP);
                  }
                  
                  // if sending file or transporting base64 string
                  if (SEND_IMG_BY_FILE) {
                     if (USE_ACK_FROM_WATCH) {
                        if (!mSuccessToSendPrevFrame) {
                           sendFile(KEY_REMOTE_SHUTTER, PREVIEW_DATA_VALUE, uri, PREVIEW_DESTINATION);
                           mSuccessToSendPrevFrame = true;
                        }
                     } else {
                        sendFile(KEY_REMOTE_SHUTTER, PREVIEW_DATA_VALUE, uri, PREVIEW_DESTINATION);
                     }
                  } else {
                     // With acknowledgment mode off, every frame reaching this point is sent.
                     if (!mSuccessToSendPrevFrame) {
                        sendImgData(KEY_REMOTE_SHUTTER, PREVIEW_DATA_VALUE, encodedImageString);
                     }
                     
                     if (USE_ACK_FROM_WATCH) {
                        mSuccessToSendPrevFrame = true;
                     }
                  }
                  
                  if (FPS_LOG_ENABLED == true) {
                     if (mNumPreviewFrame % 10 == 0) {
                        CamLog.d("CameraApp", "send preview frame"
                              + mNumPreviewFrame);
                     }
                  }
                  
                  if (bitmapFinal != null) {
                     bitmapFinal.recycle();
                  }
               }
            }
         }
      }).start();
   }
   
   /**
    * Sends a .nomedia marker into the watch's preview destination.
    */
   private void sendNoMediaFile() {
      Uri uri = createUriForNoMediaFile();
      if (uri != null) {
         sendFile(KEY_REMOTE_SHUTTER, PREVIEW_DATA_VALUE, uri, PREVIEW_DESTINATION);
         CamLog.d("CameraApp", "-fps-send .nomedia for preview");
      }
   }
   
   /**
    * Cycles through ten names, e.g. image 23 becomes previewFrame3.jpg, so older preview files get
    * overwritten and the folder stays bounded.
    */
   private String getPreviewFileName(int num) {
      String fileName = "previewFrame" + num % 10 + ".jpg";
      return fileName;
   }
   
   /**
    * Fills temp from the YUV bytes, then rotates it to the JPEG orientation of the current camera
    * and fits it to 320 x 320; returns null if the host is gone or a step fails.
    */
   private Bitmap makeBitmapFromYUV(final byte[] yuvByte, Bitmap temp) {
      Bitmap bitmapFinal = null;
      
      if(mGet == null){
    	  return null;
      }
      
      if (temp != null) {
         Bitmap originBitmap = temp;
         YuvToBitmapJNI.yuv420spToBitmap(originBitmap, yuvByte, mPreviewWidth,
               mPreviewHeight);
         
         // Turns the device orientation into the rotation a JPEG from the current camera would
         // get, so the watch sees the frame the way a saved photo would look.
         int degree = Utils.restoreDegree(mGet.getAppContext().getResources(),
               mGet.getOrientationDegree());
         degree = CameraDeviceUtils.getJpegOrientation(mGet.getActivity(),
               degree, mGet.getSharedPreferenceCameraId());
         bitmapFinal = transformBitmap(originBitmap, degree, IMG_WIDTH_WATCH,
               IMG_HEIGHT_WATCH);
         if (bitmapFinal == null) {
            return bitmapFinal;
         }
         
         // flip frames of camera id 1
         if (bitmapFinal != null && (mGet.getSharedPreferenceCameraId() == 1)) {
            // The preview of camera id 1 is mirrored, so it is flipped back to match the captured
            // photo.
            bitmapFinal = BitmapManagingUtil.makeFlipBitmap(bitmapFinal, 0);
         }
      } else {
         return null;
      }
      return bitmapFinal;
   }
   
   /**
    * Writes the bitmap as a JPEG into DIR_PATH under fileName, replacing any earlier file of that
    * name.
    */
   private Uri createUriFromBitmap(Bitmap bitmap, String fileName, int quality) {
      
      File bitmapFile = createNewFile(DIR_PATH, fileName);

      FileOutputStream out = null;
      boolean written = false;
      try {
         out = new FileOutputStream(bitmapFile);
         // compress reports false when encoding fails; a failed close also counts as not written.
         written = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);

      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if (out != null) {
            try {
               out.close();
            } catch (IOException e) {
               written = false;
               e.printStackTrace();
            }
         }
      }
      // The URI is returned even when compressing or writing failed; the incomplete file is
      // deleted in that case.
      if (!written) {
         bitmapFile.delete();
      }
      Uri uri = Uri.fromFile(bitmapFile);
      return uri;
   }

   /**
    * Creates or reuses DIR_PATH/.nomedia with a few bytes in it and returns its file URI.
    */
   private Uri createUriForNoMediaFile() {
      File noMediaFile = createNewFile(DIR_PATH, ".nomedia");
      FileOutputStream fis = null;

      try {
         fis = new FileOutputStream(noMediaFile);
      } catch (FileNotFoundException e) {
         e.printStackTrace();
      }

      String dummyData = "dummyData";
      
      try {
         fis.write(dummyData.getBytes());
      } catch (IOException e) {
         e.printStackTrace();
      }
      
      try {
         fis.close();
      } catch (IOException e) {
         e.printStackTrace();
      }

      Uri uri = null;
      
      if (noMediaFile != null) {
         uri = Uri.fromFile(noMediaFile);
      }
      
      CamLog.d("CameraApp", ".nomedia URI: " + uri.toString());
      return uri;
   }

   /**
    * Creates the folder and then the file if missing and returns the File; failures are only
    * logged, so the returned file may not exist.
    */
   private File createNewFile(String path, String fileName) {
      String filePath = path + fileName;
      File nFile = new File(path);
      if (!nFile.exists()) {
         nFile.mkdirs();
      }
      File file = new File(filePath);
      if (!file.exists()) {
         try {
            file.createNewFile();
         } catch (IOException e) {
            e.printStackTrace();
         }
      } else {
         CamLog.d("CameraApp", "file exists: " + filePath);
      }
      return file;
   }
   
   /**
    * Forwards each countdown tick to the watch only during a capture the watch requested.
    */
   public void sendCountDown(int count) {
      CamLog.d("CameraApp", "sendCountDown");
      
      if (!FunctionProperties.isSupportedRemoteShutter()) {
         CamLog.d("CameraApp", "Remote Shutter is not supported; do nothing");
      } else {
         if (mIsCaptureRequestedByPeer) {
            sendMessage(KEY_COUNT_DATA, count);
         }
      }
   }
   
   /**
    * Resizes to fit the limits first, then rotates; a null input or a failed resize gives null.
    */
   private Bitmap transformBitmap(Bitmap bitmap, int degree, int maxWidth,
         int maxHeight) {
      Bitmap resizedBitmap = null;
      
      if (bitmap != null) {
         resizedBitmap = BitmapManagingUtil.resizeBitmapImage(bitmap, maxWidth,
               maxHeight);
      }
      
      if (resizedBitmap != null) {
         resizedBitmap = BitmapManagingUtil.getRotatedImage(resizedBitmap,
               degree, false);
      }
      
      return resizedBitmap;
   }
   
   /**
    * Reads rotation from EXIF only for image MIME types; other content, an unknown type or a
    * missing host gives 0.
    */
   private int getDegreeFromExif(Uri uri) {
      CamLog.d("CameraApp", "getDegreeFromExif");
      
      if (mGet == null) {
         return 0;
      }
      
      int degree = 0;
      
      String realPath = Utils.getRealPathFromURI(mGet.getActivity(), uri);
      if (uri != null) {
         ContentResolver cr = mGet.getAppContext().getContentResolver();
         String mimeType = cr.getType(uri);
         
         if (mimeType != null) {
            if (mimeType.startsWith("image/")) {
               degree = Exif.getOrientation(realPath);
            }
         }
      }
      
      return degree;
   }
   
   public int getTimerValueFromWatch() {
      CamLog.d("CameraApp", "getTimerValueFromWatch: " + mTimerValueFromWatch);
      
      return mTimerValueFromWatch;
   }
   
   /**
    * Deletes the file behind a file URI; a null URI does nothing.
    */
   private void deleteFileByUri(Uri uri) {
      if (uri != null) {
         File file = new File(uri.getPath());
         if (file != null) {
            file.delete();
            CamLog.d("CameraApp", "-fps- deleteFileByUri" + uri.getPath());
         }
      }
   }
   
   private void deleteFile(String filePath) {
      File file = new File(filePath);
      if (file != null && file.exists()) {
         file.delete();
         CamLog.d("CameraApp", "-fps- deleteFile" + filePath);
      }
   }
   
   /**
    * Deletes the files directly inside DIR_PATH; the folder itself stays, and a missing folder
    * gives a null listing and does nothing.
    */
   private void deleteAllFile() {
      CamLog.d("CameraApp", "-fps- deleteAllFile");
      File dir = new File(DIR_PATH);
      
      if (dir != null) {
         File[] entries = dir.listFiles();
         if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
               if (entries[i].exists()) {
                  entries[i].delete();
               }
            }
         }
      }
   }
   
   public boolean isPreviewStarted() {
      return mIsPreviewStarted;
   }
   
   /**
    * Starting is ignored during a watch-requested capture, so the viewfinder does not restart
    * while a photo is in progress.
    */
   public void sendPreview(boolean start) {
      if (mGet == null) {
         CamLog.d("CameraApp", "mGet is null");
         return;
      }
      
      if (start) {
         if (mIsCaptureRequestedByPeer) {
            // do nothing
         } else {
            // The preview buffer is reset before the callback is turned on, so delivery starts
            // from fresh buffers.
            mGet.resetPreviewBuffer();
            mGet.setPreviewCallback(true);
            mIsPreviewStarted = true;
         }
      } else {
         // Stopping always turns off the callback and the flag, which also makes sendImgData drop
         // frames still in flight.
         mGet.setPreviewCallback(false);
         mIsPreviewStarted = false;
      }
   }
   
   /**
    * The watch reads codes under KEY_REMOTE_SHUTTER_ERROR; this class sends 2 after send failure
    * 101 and 4 when a postview cannot be made.
    */
   public void sendErrorCode(int errorCode) {
      sendMessage(KEY_REMOTE_SHUTTER_ERROR, errorCode);
   }
   
   /**
    * Lets the watch know the picture was taken, but only for a capture it requested.
    */
   public void sendCaptureComplete() {
      if (mIsCaptureRequestedByPeer) {
         sendMessage(KEY_REMOTE_SHUTTER, CAPTURE_COMPLETE);
      }
   }
   
   /**
    * Called around a camera switch; onPreviewFrame drops frames between the start and end calls.
    */
   public void onCameraSwitchingStart() {
      mIsSwitchingCamera = true;
   }
   
   public void onCameraSwitchingEnd() {
      mIsSwitchingCamera = false;
   }
   
   public boolean isCapturingOnRemoteShutter(){
      return mIsCaptureRequestedByPeer;
   }

}
