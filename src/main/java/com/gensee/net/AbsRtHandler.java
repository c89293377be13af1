/*
 * Keeps the application context for a network check and declares the callbacks through which a
 * subclass turns the site's raw answers into access and login entities, errors and a finished
 * login. Only the application context is stored, so the handler keeps no activity alive.
 */
package com.gensee.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gensee.entity.AccessResEntity;
import com.gensee.entity.LoginResEntity;

/**
 * Turns the site's answers into entities and errors; the subclass decides how.
 */
public abstract class AbsRtHandler {
    private final Context context;
    protected boolean isBox = false;

    public AbsRtHandler(Context context) {
        // A null context stays null, and is3GOrWifi then answers false.
        this.context = null == context ? null : context.getApplicationContext();
    }

    public void setBox(boolean isBox) {
        this.isBox = isBox;
    }

    /** Whether a mobile, wifi or (this is a TV box) ethernet network is connected. */
    public boolean is3GOrWifi() {
        if (null == context) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null == cm ? null : cm.getActiveNetworkInfo();
        // No active network, or one that is still connecting, counts as offline.
        if (null == info || !info.isConnected()) {
            return false;
        }
        // Ethernet is accepted whatever isBox holds; any other type of network gives false.
        int type = info.getType();
        return type == ConnectivityManager.TYPE_MOBILE || type == ConnectivityManager.TYPE_WIFI
                || type == ConnectivityManager.TYPE_ETHERNET;
    }

    protected abstract AccessResEntity onAccessInfoRes(String result);

    protected abstract AccessResEntity onAccessUrlInfoRes(String result);

    protected abstract LoginResEntity onLoginInfoRes(String result, boolean needSendErr);

    protected abstract void onError(int err, String desc);

    protected abstract void onLoginFinish(Object obj);
}
