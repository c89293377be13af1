/*
 * Static logging front end that writes every line to the Android log under one fixed tag, so the
 * caller's tag becomes part of the message text rather than the Android tag. The volatile inited
 * flag is set by initLog and read by isInited, and the log methods write whether or not it is set.
 */
package com.gensee.utils;

import android.util.Log;

import com.gensee.report.ReportInfo;

/**
 * The SDK's log: every line goes to the Android log under the SDK's tag.
 */
public class GenseeLog {
    private static final String TAG = "GenseeLog";
    private static volatile boolean inited = false;
    public static ReportInfo reportInfo;

    public static void initLog() {
        inited = true;
    }

    public static boolean isInited() {
        return inited;
    }

    /**
     * Joins tag and message with one space, and a null tag gives the message alone. A null message
     * becomes "null" through valueOf or concatenation, e.g. ("Qa", null) gives "Qa null".
     */
    private static String msg(String tag, String msg) {
        return null == tag ? String.valueOf(msg) : tag + " " + msg;
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(TAG, msg(tag, msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(TAG, msg(tag, msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(TAG, msg(tag, msg));
    }

    /**
     * The tag becomes the whole message, and Log.w adds the throwable's stack trace after it.
     */
    public static void w(String tag, Throwable e) {
        Log.w(TAG, String.valueOf(tag), e);
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, msg(tag, msg));
    }
}
