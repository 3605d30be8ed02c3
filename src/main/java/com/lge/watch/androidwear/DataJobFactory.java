/*
 * Turns each Wearable DataEvent into an InvokeJob picked by the first segment of the item's URI
 * path, and always returns a job for the caller to invoke. Property items get a
 * PropertyReceiverJob. File items changed by another node go to createFileJob, which chooses a job
 * by the item's status string. Any other event gets a DummyInvokeJob.
 */
package com.lge.watch.androidwear;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.lge.watch.androidwear.files.FileConstants;
import com.lge.watch.androidwear.files.FileReceiverJob;
import com.lge.watch.androidwear.files.FileResultCallerJob;

public class DataJobFactory
  implements FileConstants
{
  private static final String TAG = "DataJobFactory";

  public static InvokeJob createDataJob(Context context, DataEvent dataEvent, GoogleApiClient googleApiClient, IPropertyChangeReceived propCallback, IMessageReceived MessageCallback, MessageResultCallback fileCallback)
  {
    InvokeJob job;

    Log.i("DataJobFactory", "context: " + context);
    Log.i("DataJobFactory", "googleApiClient: " + googleApiClient.isConnected());
    // A path such as /file/memo splits into ["file", "memo"], giving "file"; a URI with no path
    // segments makes get(0) throw.
    String pathType = dataEvent.getDataItem().getUri().getPathSegments().get(0);
    if ("property".equals(pathType)) 
      job = new PropertyReceiverJob(context, dataEvent, propCallback, getLocalNodeId(googleApiClient));
    else {
      if ("file".equals(pathType)) {
        // only files changed by a remote node are handled
        if ((dataEvent.getType() == DataEvent.TYPE_CHANGED) && !isLocalNodeId(dataEvent.getDataItem().getUri().getHost(), googleApiClient))
          return createFileJob(context, dataEvent, googleApiClient, MessageCallback, fileCallback);
        // Deleted files, and changed files whose URI host matches this device's node, fall through
        // to the dummy job.
        if (dataEvent.getType() == DataEvent.TYPE_DELETED) 
          Log.d("DataJobFactory", "file type is deleted");
      }
      job = new DummyInvokeJob();
    }
    return job;
  }

  private static InvokeJob createFileJob(Context context, DataEvent dataEvent, GoogleApiClient googleApiClient, IMessageReceived callback, MessageResultCallback fileCallback)
  {
    Log.d("DataJobFactory", "createFileJob");
    DataMap map = DataMapItem.fromDataItem(dataEvent.getDataItem()).getDataMap();
    // PUT starts a FileReceiverJob. FAILURE and SUCCESS both build a FileResultCallerJob that
    // differs only in its boolean flag. Any other value, including a missing status, ends in the
    // dummy job.
    String status = map.getString("com.lge.wman.KEY_FILE_STATUS");
    InvokeJob job;    
    if ("com.lge.wman.KEY_FILE_STATUS_PUT".equals(status)) 
      job = new FileReceiverJob(context, dataEvent, googleApiClient, callback);    
    else if ("com.lge.wman.KEY_FILE_STATUS_FAILURE".equals(status)) 
      job = new FileResultCallerJob(context, dataEvent, googleApiClient, fileCallback, false);    
    else if ("com.lge.wman.KEY_FILE_STATUS_SUCCESS".equals(status)) 
      job = new FileResultCallerJob(context, dataEvent, googleApiClient, fileCallback, true);    
    else { 
      Log.e("DataJobFactory", "file other type");
      job = new DummyInvokeJob();
    } 
    return job;
  }

  public static String getLocalNodeId(GoogleApiClient googleApiClient) {
    // await() blocks until the node lookup completes, so every caller of this method, including
    // the property branch, waits on it.
    return Wearable.NodeApi.getLocalNode(googleApiClient).await().getNode().getId();
  }

  public static boolean isLocalNodeId(String nodeId, GoogleApiClient googleApiClient) {
    Log.e("DataJobFactory", "hostNodeId : " + nodeId);
    String LocalNodeId = getLocalNodeId(googleApiClient);
    Log.e("DataJobFactory", "localNodeId : " + LocalNodeId);

    // A null nodeId here throws, since equals is called on it.
    return nodeId.equals(LocalNodeId);
  }

  /**
   * Invoking it only logs, so events needing no work still yield a non-null job.
   */
  private static class DummyInvokeJob
    implements InvokeJob
  {
    public void invoke()
    {
      Log.d("DataJobFactory", "DummyInvokeJob invoke");
    }
  }
}
