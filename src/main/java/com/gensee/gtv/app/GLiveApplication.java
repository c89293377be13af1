/*
 * Holds process-wide setup built once through initGliveApplication. It caches the application
 * context in a static field, sets GenseeConfig flags and the device type, and prepares both the
 * Gtv and RT preference stores. It then clears the RT store and writes the app version into it.
 * getInstance returns null until initGliveApplication has run.
 */
package com.gensee.gtv.app;

import android.annotation.SuppressLint;
import android.content.Context;

import com.gensee.common.GenseeConfig;
import com.gensee.common.RTSharedPref;
import com.gensee.gtv.utils.GenseeUtils;
import com.gensee.utils.IAppController;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class GLiveApplication implements IAppController {
    private static GLiveApplication mGliveApplication = null;

    private Map<Integer, Integer> errMap;
    private Map<Integer, Integer> jsonReqMap;

    /**
     * Set only on the first construction; later instances keep the context stored first.
     */
    public static Context context = null;

    private boolean bHostRoleDown = false;

    /**
     * Starts as true.
     */
    public static AtomicBoolean isLogined = new AtomicBoolean(true);

    public GLiveApplication(Context mContext) {

        if (context == null) {
            context = mContext.getApplicationContext();
        }
        // Must run before other code calls GtvSharePreference.getInsSP, which otherwise falls back
        // to this same context.
        GtvSharePreference.initSP(this.context.getApplicationContext());
        GenseeConfig.isTls = false;
        GenseeConfig.isPVHardDecode = true;
        GenseeConfig.setDeviceType(3);
        RTSharedPref.initPref(this.context);
        // Wipes every RT preference key on each construction, so only the version written next
        // survives a restart.
        RTSharedPref.getIns().clear();
        String versionName = GenseeUtils.getVersionName(this.context);
        RTSharedPref.getIns().putString("app.version", versionName);
        RTSharedPref.getIns().getString("app.version", "");
    }

    public static void initGliveApplication(Context context) {
        mGliveApplication = new GLiveApplication(context);
    }

    public static GLiveApplication getInstance() {
        return mGliveApplication;
    }

    public static Context getAppInstance() {
        return context;
    }

    @SuppressLint("UseSparseArrays")
    @Override
    public void restartApp() {
        // Ends the current process; System.exit is reached only if killProcess returns.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

}
