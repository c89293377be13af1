/*
 * Sets GenseeConfig.isTwoStep before it builds GLiveApplication, so that flag is already set while
 * the setup runs.
 */
package com.gensee.gtv.app;

import android.app.Application;
import android.os.Handler;

import com.gensee.common.GenseeConfig;

public class GTVApplication extends Application {

    Handler mHandler = new Handler();

    @Override
    public void onCreate() {
        GenseeConfig.isTwoStep = true;
        GLiveApplication.initGliveApplication(this);
        super.onCreate();
    }

    public void getHandler() {

    }
}
