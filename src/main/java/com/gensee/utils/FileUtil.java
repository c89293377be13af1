package com.gensee.utils;

import android.content.Context;

import java.io.File;

public class FileUtil {

    /** The app's cache folder's sub folder, made when missing; its absolute path. */
    public static String getCachDir(Context context, String sub) {
        File dir = new File(context.getCacheDir(), sub);
        if (!dir.exists()) {
            // The mkdirs result is not checked, so the path is returned even when the folder could
            // not be made.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
