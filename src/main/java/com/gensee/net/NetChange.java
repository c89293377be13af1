/*
 * Keeps one shared instance that, after setUp, listens for connectivity-change broadcasts on the
 * application context and passes each one to a capped list of listeners. setUp registers the
 * receiver once and keeps soft references to it and to the context. release clears the listeners,
 * unregisters the receiver and resets those references so that setUp can register again.
 * printSigalLevel separately logs Wi-Fi RSSI with a level and a cellular strength in dBm.
 */
package com.gensee.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.gensee.utils.GenseeLog;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class NetChange {
    private TelephonyManager gsmMgr;
    private SignalStrength gsm;
    private WifiManager wifiManager;


    /**
     * setUp sets both references and release reads them; a non-null srReceiver marks the receiver
     * as registered.
     */
    private SoftReference<Context> app;
    private SoftReference<BroadcastReceiver> srReceiver = null;
    private List<OnNetChangeListener> changeListeners;

    private NetChange() {

    }

    public static NetChange getIns() {
        return ins;
    }

    private static NetChange ins = new NetChange();


    public void setUp(Context context) {
        // A second setUp while a receiver is registered returns here, so the receiver is not
        // registered twice.
        if (null != srReceiver) {
            return;
        }

        if (null == context) {
            return;
        }

        // The application context is used both for the Wi-Fi service and for the registration that
        // release later undoes.
        final Context appCtx = context.getApplicationContext();
        wifiManager = (WifiManager) appCtx.getSystemService(Context.WIFI_SERVICE);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                if (null != changeListeners) {
                    // Holds the same lock that add/remove use and notifies a copy, so a listener
                    // may remove itself while it is being notified.
                    synchronized (changeListeners) {
                        for (OnNetChangeListener changeListener : new ArrayList<>(changeListeners)) {
                            changeListener.onNetChange(context);
                        }
                    }
                }
            }
        };
        appCtx.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        srReceiver = new SoftReference<>(receiver);
        app = new SoftReference<>(appCtx);
    }

    public void release() {
        try {
            if (null != changeListeners) {
                synchronized (changeListeners) {
                    changeListeners.clear();
                }
            }
            if (null != app) {
                Context ctx = app.get();
                app.clear();
                BroadcastReceiver br = srReceiver.get();
                srReceiver.clear();
                ctx.unregisterReceiver(br);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            // These are reset even when unregistering throws, so a later setUp is not stopped by
            // its early return on srReceiver.
            srReceiver = null;
            app = null;
        }
    }

    private static final int MAXSIZE = 5;

    public void addOnNetChangeListener(OnNetChangeListener listener) {
        if (null != listener) {
            if (null == changeListeners) {
                changeListeners = new ArrayList<>(1);
            }

            synchronized (changeListeners) {
                // With six entries, index 5 (the newest) is removed before the new listener is
                // appended, so the size stays at 6. With five or fewer entries nothing is removed.
                if (changeListeners.size() > MAXSIZE)
                    changeListeners.remove(MAXSIZE);

                changeListeners.add(listener);
            }
        }
    }

    public void removeNetChangeListener(OnNetChangeListener listener) {
        if (null != changeListeners && null != listener) {
            synchronized (changeListeners) {
                this.changeListeners.remove(listener);
            }
        }
    }

    public void printSigalLevel() {
        int signal = 0;
        int level = 0;
        if (null != wifiManager) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (null != wifiInfo) {
                signal = wifiInfo.getRssi();
                // calculateSignalLevel with 6 levels maps the RSSI to a level from 0 to 5. signal
                // and level stay 0 when there is no Wi-Fi info.
                level = WifiManager.calculateSignalLevel(signal, 6);
            }
        }

        int gsmOrCdma = 0;
        if (null != gsm) {
            if (gsm.isGsm()) {
                // For example, ASU 20 gives 2 * 20 - 113 = -73 dBm. When no SignalStrength is
                // held, 0 is logged.
                int gsmLevel = gsm.getGsmSignalStrength();
                // convert GSM ASU to dBm
                gsmOrCdma = 2 * gsmLevel - 113;
            } else {
                gsmOrCdma = gsm.getCdmaDbm();
            }
        }
        GenseeLog.d("NetChange", String.format("NetChange printSigalLevel wifiSignal = %d level = %d gsmOrCdma signal = %d"
                , signal, level, gsmOrCdma));

    }

}
