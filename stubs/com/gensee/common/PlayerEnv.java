/*
 * Stand-in for the native live engine's environment (the native library's global setup).
 * It checks the values it is given and answers through the OnTaskRet off the caller's thread,
 * as the native setup does.
 */
package com.gensee.common;

import com.gensee.taskret.OnTaskRet;

public class PlayerEnv {

    /**
     * @param serviceType the login's service type (0 webcast), never negative
     * @param sampleRate  the device's audio output rate
     * @param ret         answers true once the environment is ready
     */
    public static void init(boolean isVod, final int serviceType, final int sampleRate, Object extra,
                            final OnTaskRet ret) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = serviceType >= 0 && sampleRate > 0;
                if (ret != null) {
                    ret.onTaskRet(ok, ok ? 0 : -1, ok ? "env ready" : "env init failed: serviceType="
                            + serviceType + " sampleRate=" + sampleRate);
                }
            }
        }, "native-env");
        t.setDaemon(true);
        t.start();
    }
}
