package com.gensee.gtv.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network change receiver. It is registered by an activity without being handed the activity, so
 * the listener is the context the broadcast is delivered to: the registering activity.
 */
public class ConnectionReceiver extends BroadcastReceiver {
    /**
     * Type handed to the listener when there is no network; otherwise the active network's type.
     */
    public static final int TYPE_NO_NET = 5;

    public interface OnNetSwitchListener {
        void onSwitchMobile(int type);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        int type = (info == null || !info.isConnected()) ? TYPE_NO_NET : info.getType();
        if (context instanceof OnNetSwitchListener) {
            ((OnNetSwitchListener) context).onSwitchMobile(type);
        }
    }
}
