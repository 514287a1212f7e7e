// Stand-in for Google Play services' GoogleApiClient and the sign-in service behind it (a sign-in
// service is not rebuilt). connect() answers on the main looper: the failure a run queued in
// nextFailure, else connected as the device's player (playerId, playerName) with nextConnectionHint.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    public static String playerId = "player-local";
    public static String playerName = "Local Player";
    public static String playerImageUrl = "https://localhost/player-local.png";
    /** The failure the next connect reports once; null connects. */
    public static ConnectionResult nextFailure;
    /** The hint the next successful connect hands over once (an invitation, say). */
    public static Bundle nextConnectionHint;

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final GoogleApiClient mClient = new GoogleApiClient();

        public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
            mClient.mCallbacks = callbacks;
            mClient.mFailedListener = failedListener;
        }

        public Builder addApi(String api) {
            return this;
        }

        public GoogleApiClient build() {
            return mClient;
        }
    }

    private ConnectionCallbacks mCallbacks;
    private OnConnectionFailedListener mFailedListener;
    private boolean mConnecting;
    private boolean mConnected;

    public void connect() {
        if (mConnected || mConnecting)
            return;
        mConnecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!mConnecting)
                    return;
                mConnecting = false;
                ConnectionResult failure = nextFailure;
                nextFailure = null;
                if (failure != null) {
                    mFailedListener.onConnectionFailed(failure);
                } else {
                    mConnected = true;
                    Bundle hint = nextConnectionHint;
                    nextConnectionHint = null;
                    mCallbacks.onConnected(hint);
                }
            }
        });
    }

    public void disconnect() {
        mConnecting = false;
        mConnected = false;
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }
}
