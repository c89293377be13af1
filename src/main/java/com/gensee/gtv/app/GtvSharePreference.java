/*
 * Keeps one private SharedPreferences file for the app in a static field. initSP fills that field,
 * or getInsSP fills it lazily on first use. IGtvSPkey lists the key names used for the login
 * fields.
 */
package com.gensee.gtv.app;

import android.content.Context;
import android.content.SharedPreferences;

public class GtvSharePreference {


    public static SharedPreferences sharedPreferences;

    public static void initSP(Context context) {
        sharedPreferences = context.getApplicationContext().getSharedPreferences("GtvSharePrefferences", context.MODE_PRIVATE);
    }

    /**
     * The lazy path needs GLiveApplication's static context to be set already, or the call fails
     * on a null context.
     */
    public static SharedPreferences getInsSP() {
        if (sharedPreferences != null) {
            return sharedPreferences;
        } else {
            sharedPreferences = GLiveApplication.getAppInstance().getApplicationContext().getSharedPreferences("GtvSharePrefferences", Context.MODE_PRIVATE);
        }
        return sharedPreferences;
    }

    public interface IGtvSPkey {
        String LOGIN_DOMAIN = "LOGIN_DOMAIN";
        String LOGIN_SERVICE = "LOGIN_SERVICE";
        String LOGIN_ACCOUNT = "LOGIN_ACCOUNT";
        String LOGIN_ACCOUNT_PWD = "LOGIN_ACCOUNT_PWD";
        String LOGIN_ROOM_PWD = "LOGIN_ROOM_PWD";
        String LOGIN_ROOM_NUMBER = "LOGIN_ROOM_NUMBER";
        String LOGIN_IS_FIRST = "LOGIN_IS_FIRST";
    }
}
