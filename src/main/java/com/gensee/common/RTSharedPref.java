/*
 * The SDK's own private preferences file, shared through one static instance. initPref replaces
 * that instance on each call, and getIns returns null until initPref has run once.
 */
package com.gensee.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own preferences file.
 */
public class RTSharedPref {
    private static final String NAME = "gs_rt_pref";
    private static RTSharedPref ins;
    private final SharedPreferences sp;

    private RTSharedPref(Context context) {
        // Uses the application context, so the instance does not keep the caller's context alive.
        sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void initPref(Context context) {
        ins = new RTSharedPref(context);
    }

    public static RTSharedPref getIns() {
        return ins;
    }

    public void clear() {
        // apply writes in the background; reads on this instance see the change at once.
        sp.edit().clear().apply();
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public String getString(String key, String def) {
        return sp.getString(key, def);
    }
}
