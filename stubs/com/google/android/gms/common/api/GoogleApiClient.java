// Stand-in for Play services' GoogleApiClient: connects at once (reported on the main looper); the APIs it serves are stand-ins too.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {

        private final Context mContext;
        private ConnectionCallbacks mCallbacks;
        private OnConnectionFailedListener mFailedListener;
        private Api mApi;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListener = listener;
            return this;
        }

        public Builder addApi(Api api) {
            mApi = api;
            return this;
        }

        public GoogleApiClient build() {
            // The failure listener and the API are dropped. The connection never fails, so
            // onConnectionFailed is never called, unlike Play services.
            return new GoogleApiClient(mContext, mCallbacks);
        }
    }

    private final Context mContext;
    private final ConnectionCallbacks mCallbacks;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> mDisconnectActions = new ArrayList<Runnable>();
    private final Runnable mConnected = new Runnable() {
        @Override
        public void run() {
            mCallbacks.onConnected(null);
        }
    };

    private GoogleApiClient(Context context, ConnectionCallbacks callbacks) {
        mContext = context;
        mCallbacks = callbacks;
    }

    public Context getContext() {
        return mContext;
    }

    public void connect() {
        mHandler.post(mConnected);
    }

    /** Stand-in hook: an API registers here what disconnect() must undo. */
    public void addDisconnectAction(Runnable action) {
        mDisconnectActions.add(action);
    }

    public void disconnect() {
        mHandler.removeCallbacks(mConnected);
        for (Runnable action : mDisconnectActions) {
            action.run();
        }
        mDisconnectActions.clear();
    }
}
