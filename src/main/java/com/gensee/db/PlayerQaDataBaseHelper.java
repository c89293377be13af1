/*
 * Opens the file "GsPlayerQa.db" at schema version 1. Both lifecycle hooks are empty, so this
 * helper creates no tables and migrates nothing.
 */
package com.gensee.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 问答数据库 "GsPlayerQa.db"；表由 PlayerQaDataBaseManager 自己创建
 */
public class PlayerQaDataBaseHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "GsPlayerQa.db";
	private static final int DB_VERSION = 1;

	public PlayerQaDataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
