/*
 * Hands out one SQLiteOpenHelper for gtv.db, version 1, shared by everything that uses the same
 * application context.
 */
package com.gensee.gtv.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database. Its tables are created by their own classes (see TvInitParamDB.createTable).
 */
public class SqlHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "gtv.db";
    private static final int DB_VERSION = 1;

    private static SqlHelper sqlHelper;

    private final Context appContext;

    private SqlHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        appContext = context;
    }

    /**
     * One helper per application context.
     */
    public static synchronized SqlHelper getSqlHelper(Context context) {
        // The application context is used rather than the caller's, so the static helper holds no
        // Activity, and calls from different screens get the same instance.
        Context app = context.getApplicationContext();
        // A different application context replaces the helper with a new one.
        if (sqlHelper == null || sqlHelper.appContext != app) {
            sqlHelper = new SqlHelper(app);
        }
        return sqlHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
