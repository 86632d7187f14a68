/*
 * Turns each connectivity broadcast into one true/false callback: onReceive asks the connectivity
 * service for the active network and passes whether it is present and connected to the single
 * listener set on this receiver. Broadcasts that arrive while no listener is set are dropped.
 */
package com.solviza.babyskins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChangeReceiver extends BroadcastReceiver {

    private OnNetworkChangeListener onNetworkChangeListener;

    public interface OnNetworkChangeListener {
        void onNetworkReceived(Boolean isConnected);
    }

    public void setOnNetworkChangeListener(OnNetworkChangeListener onNetworkChangeListener) {
        this.onNetworkChangeListener = onNetworkChangeListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (onNetworkChangeListener != null) {
            // A null active network counts as disconnected, so the listener never receives null.
            onNetworkChangeListener.onNetworkReceived(networkInfo != null && networkInfo.isConnected());
        }
    }
}
