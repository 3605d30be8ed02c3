/*
 * Runs socket request load tests from a list of semicolon-separated request lines loaded from a
 * string-array resource. Tapping a row only parses it with doParse and shows its fields. The
 * request button parses the selected row again, reads a repeat count and passes each request to
 * send, which runs on the SPP manager's outbound queue, opens a connection, builds the JSON params
 * and sends. Every response or failure goes through processResponse, which decrements the shared
 * mTotalCount under the activity's lock and, when it reaches zero, posts the elapsed time to the
 * UI thread. mTotalCount, mStartTime and mResponseStateOK are reset by doLoopCall before any
 * request of a run is queued.
 */
package com.lge.swp.mashup.container.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.swp.mashup.connectivity.socket.IOStreamAdapter;
import com.lge.swp.mashup.connectivity.socket.SocketConnection;
import com.lge.swp.mashup.connectivity.socket.spp.SPPConnectionManager;
import com.lge.swp.mashup.container.R;
import com.lge.swp.mashup.container.WebAppManager;
import com.lge.swp.mashup.container.WebOSConnectionManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SystemCallTestActivity extends Activity {
    private static final String TAG = "SystemCallTestActivity";

    /**
     * Keys of the JSONObject that doParse fills and doLoopCall reads back field by field.
     */
    private static final String KEY_KEY = "key";
    private static final String KEY_COMMAND = "command";
    private static final String KEY_URL = "url";
    private static final String KEY_METHOD = "method";
    private static final String KEY_COMPRESS = "compress";
    private static final String KEY_PARAMS = "params";

    private Context mContext;
    private Handler mHandler;
    private InputMethodManager mInputMethodManager;
    private ListView mListView;
    private CustomAdapter mAdapter;
    private TextView mDescriptionView;
    private TextView mResultView;
    private TextView mPoolSizeView;
    private Button mRequestBtn;
    private EditText mReqCountView;

    /**
     * Set when a run starts; both the per-response log and the final summary measure from it.
     */
    private long mStartTime;
    /**
     * Index of the last tapped row; it stays 0 until a row is tapped, so the request button then
     * uses the first row.
     */
    private int mSelectedItemPosition;
    private ProgressDialog mProgressDialog;
    /**
     * Set to true at the start of each run and cleared by any failed request; it only picks the
     * label of the final summary.
     */
    private boolean mResponseStateOK;

    /**
     * Either manager may stay null if a lookup in init fails; send and the pool-size button check
     * mSPPConnectionManager before using it.
     */
    private WebOSConnectionManager mConnectionManager; 
    private SPPConnectionManager mSPPConnectionManager;

    /**
     * Number of responses still expected in the current run; doLoopCall sets it on the UI thread
     * and processResponse decrements it from callback threads.
     */
    private int mTotalCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.systemcall_main_layout);

        init();
    }

    private void init() { 
        mContext = getApplicationContext();

        // The SPP manager is reached through WebAppManager and then WebOSConnectionManager, and
        // each step is skipped when the previous one is null.
        WebAppManager manager = WebAppManager.getInstance(mContext);
        if (manager != null) {
            mConnectionManager = (WebOSConnectionManager)manager.getConnectionManager();
        }

        if (mConnectionManager != null) {
            mSPPConnectionManager = (SPPConnectionManager)mConnectionManager.getConnectionManager();
        }

        mHandler = new Handler();

        initComponent(); 
    }

    private void initComponent() { 
        mInputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

        mListView = (ListView)findViewById(R.id.urlListView);

        ArrayList<String> list = new ArrayList<String>(); 
        // Each entry is read by doParse as alias;command;key;url;method;compress;params.
        String[] messageArr = getResources().getStringArray(R.array.requestString); 
        list.addAll(Arrays.asList(messageArr)); 

        mAdapter = new CustomAdapter(R.layout.systemcall_ltem_layout, list);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mSelectedItemPosition = position;
                // A tap only parses the row and fills the description view; nothing is sent until
                // the request button is pressed.
                doParse(mAdapter.getItem(position));
            }
        });

        mDescriptionView = (TextView)findViewById(R.id.descriptionView);
        mDescriptionView.setVerticalScrollBarEnabled(true);
        mDescriptionView.setMovementMethod(new ScrollingMovementMethod());

        mResultView = (TextView)findViewById(R.id.resultView);
        mPoolSizeView = (TextView)findViewById(R.id.poolSizeView);

        mRequestBtn = (Button)findViewById(R.id.requestBtn);
        mReqCountView = (EditText)findViewById(R.id.requestCountView);
        mRequestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hide soft keyboard
                mInputMethodManager.hideSoftInputFromWindow(
                        mReqCountView.getWindowToken(), 0);

                doLoopCall();
            }
        });

        Button getPoolSizeBtn = (Button)findViewById(R.id.getPoolSizeBtn);
        getPoolSizeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no SPP manager the button does nothing.
                if (mSPPConnectionManager == null) {
                    return;
                }
                int size = mSPPConnectionManager.getConnectionPoolSize();
                Log.d(TAG, "isSyncMode=" + mSPPConnectionManager.isSyncMode() + ", PoolSize = " + size);
                mPoolSizeView.setText("PoolSize = " + size);
            }
        });
    }

    /**
     * Queues one request; the caller must already have counted it in mTotalCount, because every
     * outcome ends in exactly one processResponse call.
     */
    private void send(String key, String command, String url, String params, String method, boolean compress) {
        // No response can arrive without a manager, so the UI is restored directly; the runnable
        // that shows the dialog was posted to the same handler earlier in doLoopCall, so it has
        // already run when this one dismisses it.
        if (mSPPConnectionManager == null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRequestBtn.setEnabled(true);
                    mProgressDialog.dismiss();
                }
            });
        } else {
            // Opening, building and sending run off the UI thread on the manager's outbound queue.
            mSPPConnectionManager.postOutbound(new Runnable() {

                @Override
                public void run() {
                    try {
                        final SocketConnection sppConn = mSPPConnectionManager.open();
                        JSONObject paramsObject = null;
                        JSONArray filesArray = null;
                        try {
                            if (params != null) {
                                // The params text is shaped per command before sending.
                                switch (command) {
                                    case "get":
                                        paramsObject = new JSONObject(params);
                                        // For example params {"a":1} become
                                        // {"a":1,"ifModifiedSince":0}.
                                        paramsObject.put("ifModifiedSince", 0);
                                        break;

                                    case "collect":
                                    {
                                        paramsObject = new JSONObject();
                                        // Here params must be a JSON array; url "/base" with
                                        // params ["x","y"] gives
                                        // {"basePath":"/base","files":["x","y"],"__mashup_timeout":60000}.
                                        filesArray = new JSONArray(params);
                                        paramsObject.put("basePath", url);
                                        paramsObject.put("files", filesArray);
                                        paramsObject.put("__mashup_timeout", 60000);
                                    }
                                        break;

                                    default:
                                        paramsObject = new JSONObject(params);
                                        break;
                                }
                            }

                            // The id comes from the manager and is logged so a send can be matched
                            // with its response.
                            String messageId = mSPPConnectionManager.generateId();
                            Log.d(TAG, "TraceLog (Send) id=" + messageId);
                            sppConn.send(messageId, key, command, url, method, paramsObject, compress, new SocketConnection.SendResultCallback() {
                                @Override
                                public void onResponse(SocketConnection connection, String messageId, JSONObject response, boolean subscribe) {
                                    Log.d(TAG, "TraceLog onResponse, messageId="+messageId+", response="+response);
                                    if(connection != null) {
                                        // For get and collect, a status of 200 leads to an
                                        // IOStreamAdapter being built with the request URL, the
                                        // connection and the reported contentLength.
                                        if(command.equals("get") || command.equals("collect")) {
                                            try {
                                                int status = response.getInt("status");
                                                if(status == 200) {
                                                    long contentLength = response.getLong("contentLength");
                                                    new IOStreamAdapter(url, connection, contentLength, null);
                                                }
                                            } catch (Exception e) {
                                                // A missing or non-numeric status or contentLength,
                                                // or a null response, counts as a failure; the
                                                // return keeps this response from being reported a
                                                // second time below.
                                                mResponseStateOK = false;
                                                processResponse(null, null, null, false);
                                                return;
                                            }
                                        }
                                    }

                                    processResponse(connection, messageId, response, subscribe);
                                }
                            });                         
                        } finally {
                            // The connection is closed once send returns, whether or not building
                            // the params or sending threw.
                            sppConn.close();
                        }
                    } catch (Exception e) { 
                        Log.d(TAG, "Exception e : " + e);
                        // Failures are still reported, so mTotalCount keeps counting down and the
                        // dialog is eventually dismissed.
                        mResponseStateOK = false;
                        processResponse(null, null, null, false);
                    }
                }
            });
        }
    }

    /**
     * Logs one response and counts it off; a null connection, id and response stand for a failed
     * request.
     */
    public void processResponse(SocketConnection conn, String messageId, JSONObject response, boolean subscribe) {
        String connName = null;
        if(conn != null)
            connName = conn.getName();
        String responseBody = null;
        if(response != null)
            responseBody = response.toString();

        String log = "--processResponse--";
        log += "\nTime : "+(System.currentTimeMillis()-mStartTime);
        log += "\nConnectionName : "+connName;
        log += "\nMessageId : "+messageId;
        log += "\nResponse : "+responseBody;
        log += "\nSubscribe : "+subscribe;
        Log.d(TAG, log);

        // Responses can arrive on several threads at once, so the counter is changed under the
        // activity's lock.
        synchronized(SystemCallTestActivity.this){
            // The guard keeps the count from going below zero.
            if(mTotalCount > 0){
                mTotalCount--;
            }
            if(mTotalCount == 0){
                // View updates are posted to the handler created on the UI thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(TAG, "--End of Response--");
                        if(mProgressDialog != null)
                            mProgressDialog.dismiss();
                        mRequestBtn.setEnabled(true);

                        long endTime = System.currentTimeMillis();
                        long requestTime = endTime-mStartTime;

                        // Groups digits per the default locale, e.g. 12345 ms gives "Result :
                        // 12,345ms" with comma grouping.
                        String requestTimeMsg = String.format("%,d", requestTime);
                        String result;
                        if(mResponseStateOK){
                            result = "Result : "+requestTimeMsg;
                        }else{
                            result = "Result(Include conn err) : "+requestTimeMsg;
                        }
                        mResultView.setText(result + "ms");
                    }
                });
            }
        }
    }

    /**
     * Adapter over the raw request lines; getItem returns the whole line, which the click handler
     * and doLoopCall pass to doParse.
     */
    class CustomAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<String> mList;
        private int mLayout;

        public CustomAdapter(int layout, ArrayList<String> list) {
            mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mList = list;
            mLayout = layout;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public String getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;

            // A new row is inflated only when there is no view to reuse, and its TextView is
            // cached in the tag.
            if (convertView == null) {
                convertView = mInflater.inflate(mLayout, null);

                holder = new ItemViewHolder();
                holder.aliasView = (TextView)convertView.findViewById(R.id.aliasView);

                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder)convertView.getTag();
            }

            String line = mList.get(position);
            char delimter = ';';

            String command;
            String alias; 

            // The label is alias(command), e.g. "Read;get;..." shows "Read(get)"; a line with
            // fewer than two ';' leaves the text untouched, so a reused row keeps its earlier
            // label.
            int index = line.indexOf(delimter);

            if (index != -1) {
                alias = line.substring(0, index);
                line = line.substring(index + 1);

                index = line.indexOf(delimter);

                if (index != -1) {
                    command = line.substring(0, index); 
                    holder.aliasView.setText(alias + "("+command+")");
                }
            }

            return convertView;
        }

        private class ItemViewHolder { 
            public TextView aliasView;
        }
    } 

    /**
     * Returns 0 for an empty or non-numeric entry or a missing view; a negative entry is returned
     * as is, and doLoopCall then sends nothing.
     */
    private int getRequestCount() {
        int count = 0;
        try {
            if (mReqCountView != null) {
                count = Integer.parseInt(mReqCountView.getText().toString());
            }
        } catch (NumberFormatException e) {
            Log.d(TAG, "NumberFormatException e : " + e); 
        }

        return count;
    }

    /**
     * Splits a request line at ';' field by field, skipping the alias, and returns null when any
     * of the first six fields has no ';' after it or a put fails. On success it also writes the
     * fields to the description view, so every call, including the counting loop in doLoopCall,
     * changes what is shown.
     */
    private JSONObject doParse(String line) {
        if (line == null) {
            Log.d(TAG, "TraceLog doParse(), reqStr is null");
            return null;
        }
        JSONObject obj = new JSONObject();
        final char delimter = ';';

        String key;
        String command;
        String url;
        String method;
        String params;
        boolean compress;

        int index = line.indexOf(delimter);

        if (index == -1) {
            Log.d(TAG, "alias indexOfDelimiter == -1");
            return null;
        } else {
            line = line.substring(index + 1);
            index = line.indexOf(delimter);

            if (index == -1) {
                Log.d(TAG, "command indexOfDelimiter == -1");
                return null;
            } else {
                command = line.substring(0, index);
                try {
                    obj.put(KEY_COMMAND, command);
                    line = line.substring(index + 1);
                    index = line.indexOf(delimter);

                    if (index == -1) {
                        Log.d(TAG, "key indexOfDelimiter == -1");
                        return null;
                    } else {
                        key = line.substring(0, index);
                        obj.put(KEY_KEY, key);
                        line = line.substring(index + 1);
                        index = line.indexOf(delimter);

                        if (index == -1) {
                            Log.d(TAG, "url indexOfDelimiter == -1");
                            return null;
                        } else {
                            url = line.substring(0, index);
                            // The url field is URI-decoded, e.g. "%2Fdata%2Fa.txt" becomes
                            // "/data/a.txt".
                            url = Uri.decode(url);
                            obj.put(KEY_URL, url);
                            line = line.substring(index + 1);
                            index = line.indexOf(delimter);

                            if (index == -1) {
                                Log.d(TAG, "method indexOfDelimiter == -1");
                                return null;
                            } else {
                                method = line.substring(0, index);
                                obj.put(KEY_METHOD, method);
                                line = line.substring(index + 1);
                                index = line.indexOf(delimter);

                                if (index == -1) {
                                    Log.d(TAG, "compress indexOfDelimiter == -1");
                                    return null;
                                } else {
                                    String str = line.substring(0, index);
                                    // Only "true" in any letter case gives true; the description
                                    // shows the raw text.
                                    compress = Boolean.parseBoolean(str);
                                    obj.put(KEY_COMPRESS, compress);
                                    line = line.substring(index + 1);
                                    // Params take the whole rest of the line, so they may
                                    // themselves contain ';'.
                                    params = line;
                                    obj.put(KEY_PARAMS, params);
                                    String descString = "";
                                    descString += "KEY : " + key; 
                                    descString += "\nCOMMAND : " + command; 
                                    descString += "\nURL : " + url; 
                                    descString += "\nMETHOD : " + method; 
                                    descString += "\nCOMPRESS : " + str; 
                                    descString += "\nParams : "+params;
                                    mDescriptionView.setText(descString); 
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "TraceLog JSONException return null obj & e:" + e);
                    return null;
                }
            }
        }

        return obj;
    }

    /**
     * Starts a run for the selected row: it sets the expected response count, shows the dialog,
     * resets the timer and status, and then queues the requests.
     */
    private void doLoopCall() {
        String line = mAdapter.getItem(mSelectedItemPosition);
        JSONObject obj = doParse(line);
        if (obj == null) {
            Log.d(TAG, "TraceLog doLoopCall(), obj is null");
            return;
        }

        try {
            String command = obj.getString(KEY_COMMAND);
            String key = obj.getString(KEY_KEY);
            String url = obj.getString(KEY_URL);
            String method = obj.getString(KEY_METHOD);
            boolean compress = obj.getBoolean(KEY_COMPRESS);
            String params = obj.getString(KEY_PARAMS);

            mTotalCount = getRequestCount();
            // For CallAll the typed count only needs to be positive; it is replaced by the number
            // of rows from index 1 that parse, the same rows the loop below sends, so the count
            // can reach zero. With five rows and one malformed row among rows 1 to 4 it becomes 3.
            if (mTotalCount > 0 && command.equals("CallAll")) {
                mTotalCount = 0;
                for (int i = 1; i < mAdapter.getCount(); i++) {
                    if (doParse(mAdapter.getItem(i)) != null) {
                        mTotalCount++;
                    }
                }
            }
            if(mTotalCount > 0){
                Log.d(TAG, "--Start Request-- ");
                Log.d(TAG, "Command : "+command);
                Log.d(TAG, "Url : "+url);
                Log.d(TAG, "Method : "+method);
                Log.d(TAG, "Compress : "+compress);
                Log.d(TAG, "Params : "+params);
                Log.d(TAG, "TotalCount : "+mTotalCount);

                // The dialog is shown from a posted runnable; it is cancelable and is dismissed
                // when the last response is counted.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRequestBtn.setEnabled(false);
                        mProgressDialog = ProgressDialog.show(SystemCallTestActivity.this, 
                                                                                    null, "Wait Last responding...", false, true);
                    }
                });

                // Timing starts just before the first request is queued.
                mStartTime = System.currentTimeMillis();
                mResponseStateOK = true;

                if (command.equals("CallAll")) {
                    int listCount = mAdapter.getCount();
                    Log.d(TAG, "TraceLog All list count="+(listCount-1));

                    // Sends every item except the first one.
                    for(int i=1; i<listCount; i++){
                        String indexLine = mAdapter.getItem(i);
                        JSONObject indexObj = doParse(indexLine);

                        if(indexObj != null){
                            String indexKey = indexObj.getString(KEY_KEY);
                            String indexCommand = indexObj.getString(KEY_COMMAND);
                            String indexUrl = indexObj.getString(KEY_URL);
                            String indexParams = indexObj.getString(KEY_PARAMS);
                            String indexMethod = indexObj.getString(KEY_METHOD);
                            boolean indexCompress = indexObj.getBoolean(KEY_COMPRESS);
                            send(indexKey, indexCommand, indexUrl, indexParams, indexMethod, indexCompress);
                        }
                    }
                }else{
                    // Any other command sends the same request mTotalCount times, e.g. a count of
                    // 10 queues 10 sends.
                    for(int i=0; i<mTotalCount; i++){
                        send(key, command, url, params, method, compress);
                    }
                }
            }
        } catch (JSONException e) {
            Log.d(TAG, "TraceLog JSONException e:" + e);
        }
    }
}
