package com.gensee.gtv.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network change receiver: tells the activity that registered it the network type on each change.
 * The activity hands itself over, as the context a broadcast is delivered with is not the activity
 * on every host.
 */
public class ConnectionReceiver extends BroadcastReceiver {
    /**
     * Type handed to the listener when there is no network; otherwise the active network's type.
     */
    public static final int TYPE_NO_NET = 5;

    public interface OnNetSwitchListener {
        void onSwitchMobile(int type);
    }

    private final OnNetSwitchListener listener;

    public ConnectionReceiver(OnNetSwitchListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as no network instead of throwing.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected also counts as TYPE_NO_NET.
        int type = (info == null || !info.isConnected()) ? TYPE_NO_NET : info.getType();
        // Called on every broadcast, even when the type has not changed since the last one.
        listener.onSwitchMobile(type);
    }
}
