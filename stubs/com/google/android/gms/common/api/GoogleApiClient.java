// Stand-in for Google Play services' GoogleApiClient (play-services-base): a client connects its
// APIs asynchronously and reports on the main thread, as Play services does.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(com.google.android.gms.common.ConnectionResult result);
    }

    public static class Builder {
        private final GoogleApiClient mClient;

        public Builder(Context context) {
            mClient = new GoogleApiClient(context);
        }

        public Builder addApi(Api api) {
            mClient.mApis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mClient.mCallbacks.add(callbacks);
            return this;
        }

        /**
         * Kept for the caller's sake: connecting to the in-process data layer does not fail.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * In this stub, build returns the client even when addApi was never called, and the same
         * client on every call. Play services' build throws IllegalArgumentException when no API
         * was added and makes a new client each time.
         */
        public GoogleApiClient build() {
            return mClient;
        }
    }

    private final Context mContext;
    private final List<Api> mApis = new ArrayList<Api>();
    private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();
    private volatile boolean mConnecting;
    private volatile boolean mConnected;

    private GoogleApiClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    public void connect() {
        if (mConnected || mConnecting) {
            return;
        }
        mConnecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // disconnect() while connecting cancels the attempt
                if (!mConnecting) {
                    return;
                }
                mConnecting = false;
                mConnected = true;
                for (Api api : mApis) {
                    api.mConnection.connect(GoogleApiClient.this);
                }
                for (ConnectionCallbacks callbacks : mCallbacks) {
                    callbacks.onConnected(null);
                }
            }
        });
    }

    public void disconnect() {
        mConnecting = false;
        if (mConnected) {
            mConnected = false;
            for (Api api : mApis) {
                api.mConnection.disconnect(this);
            }
        }
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }
}
