/*
 * Stores the join parameters of recently used rooms in an SQLite table with one row per room
 * number. createTable must run before insert or read. insert adds a row for a new room and
 * overwrites every stored field for a known one. read returns the newest rows by time, up to
 * READ_LIMIT. Each method gets a writable database from SqlHelper and closes it before returning.
 */
package com.gensee.gtv.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gensee.common.ServiceType;
import com.gensee.gtv.bean.TvInitParam;

import java.util.ArrayList;

public class TvInitParamDB {
    /**
     * Table and column names, shared by the DDL, the insert and update values, and the reads.
     */
    private static final String KEY_TABLE_NAME = "GtvInitParam";
    private static final String KEY_ROOM_NUMBER = "roomNumber";
    private static final String KEY_SITE_TYPE = "siteType";
    private static final String KEY_SUBJECT = "subject";
    private static final String KEY_TIME = "time";
    private static final String KEY_NICKNAME = "nickName";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_ACCOUNT_PWD = "accountPwd";
    private static final String KEY_ROOM_PWD = "roomPwd";
    private static final String KEY_DOMAIN = "domain";
    /**
     * Maximum number of rows read returns, passed to the query's limit.
     */
    private static final int READ_LIMIT = 18;
    /**
     * Used on every call to fetch the SqlHelper, so it must outlive this object.
     */
    Context context;

    public TvInitParamDB(Context context) {
        this.context = context;
    }

    /**
     * "If Not Exists" makes repeated calls harmless. The primary key on roomNumber is what lets
     * insert find at most one row per room.
     */
    public void createTable() {
        String sql = "Create Table If Not Exists " + KEY_TABLE_NAME + "("
                + KEY_ROOM_NUMBER + " varchar(100) primary key,"
                + KEY_SITE_TYPE + " integer(1),"
                + KEY_DOMAIN + " varchar(100),"
                + KEY_TIME + " Smalldatetime,"
                + KEY_NICKNAME + " varchar(100),"
                + KEY_ACCOUNT + " varchar(100),"
                + KEY_ACCOUNT_PWD + " varchar(100),"
                + KEY_SUBJECT + " varchar(100),"
                + KEY_ROOM_PWD + " varchar(100)"
                + ")";
        SqlHelper sqlHelper = SqlHelper.getSqlHelper(context);
        SQLiteDatabase mWritableDatabase = sqlHelper.getWritableDatabase();
        mWritableDatabase.execSQL(sql);
        mWritableDatabase.close();
    }

    /**
     * Acts as an upsert: an empty content after the lookup means no row exists, so a new row is
     * inserted; otherwise the existing row is updated. It returns true in both cases.
     */
    public boolean insert(TvInitParam param) {
        String content = "";
        String sql_read = "Select " + KEY_ROOM_NUMBER + " From " + KEY_TABLE_NAME + " Where " + KEY_ROOM_NUMBER + "=?";
        SqlHelper sqlHelper = SqlHelper.getSqlHelper(context);
        SQLiteDatabase mWritableDatabase = sqlHelper.getWritableDatabase();
        Cursor cursor = mWritableDatabase.rawQuery(sql_read, new String[]{param.getNumber()});
        // With roomNumber as the primary key, at most one row matches, so content ends as that
        // number or stays empty.
        while (cursor.moveToNext()) {
            content = cursor.getString(0);
        }
        if (content.equals("")) {
            ContentValues cv = new ContentValues();
            cv.put(KEY_ROOM_NUMBER, param.getNumber());
            cv.put(KEY_NICKNAME, param.getNickName());
            cv.put(KEY_ACCOUNT, param.getLoginAccount());
            cv.put(KEY_ACCOUNT_PWD, param.getLoginPwd());
            cv.put(KEY_ROOM_PWD, param.getJoinPwd());
            cv.put(KEY_DOMAIN, param.getDomain());
            cv.put(KEY_SUBJECT, param.getSubject());
            cv.put(KEY_TIME, param.getCreateTime());
            // WEBCAST is stored as 0 and any other service type as 1. read turns 0 back into
            // WEBCAST and everything else into TRAINING.
            cv.put(KEY_SITE_TYPE, param.getServiceType() == ServiceType.WEBCAST ? 0 : 1);

            mWritableDatabase.insert(KEY_TABLE_NAME, null, cv);
        } else {
            ContentValues values = new ContentValues();
            values.put(KEY_ROOM_NUMBER, param.getNumber());
            values.put(KEY_NICKNAME, param.getNickName());
            values.put(KEY_ACCOUNT, param.getLoginAccount());
            values.put(KEY_ACCOUNT_PWD, param.getLoginPwd());
            values.put(KEY_ROOM_PWD, param.getJoinPwd());
            values.put(KEY_DOMAIN, param.getDomain());
            values.put(KEY_SUBJECT, param.getSubject());
            values.put(KEY_TIME, param.getCreateTime());
            values.put(KEY_SITE_TYPE, param.getServiceType() == ServiceType.WEBCAST ? 0 : 1);
            // 修改
            mWritableDatabase.update(KEY_TABLE_NAME, values,
                    KEY_ROOM_NUMBER + "=?", new String[]{content});
        }
        // The cursor stays open through the write and is closed only afterwards, before the
        // database itself.
        cursor.close();
        mWritableDatabase.close();
        return true;
    }

    // 按时间倒序查询最近的数据
    public ArrayList<TvInitParam> read() {
        // The time column is used only for ordering and is not copied back into the returned
        // objects.
        ArrayList<TvInitParam> roomList = new ArrayList<TvInitParam>();
        SQLiteDatabase mWritableDatabase = SqlHelper.getSqlHelper(context).getWritableDatabase();
        String sql = "select * from " + KEY_TABLE_NAME + " order by " + KEY_TIME + " desc limit ?";
        Cursor cursor = mWritableDatabase.rawQuery(sql, new String[]{String.valueOf(READ_LIMIT)});
        // On an empty table the cursor is already after the last row, so the loop is skipped and
        // an empty list is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            TvInitParam tvInitParam = new TvInitParam();
            tvInitParam.setNumber(cursor.getString(cursor.getColumnIndex(KEY_ROOM_NUMBER)));
            tvInitParam.setSubject(cursor.getString(cursor.getColumnIndex(KEY_SUBJECT)));
            // An integer of 1, or any value other than 0, becomes TRAINING, mirroring the encoding
            // used in insert.
            tvInitParam.setServiceType(cursor.getInt(cursor.getColumnIndex(KEY_SITE_TYPE)) == 0 ? ServiceType.WEBCAST : ServiceType.TRAINING);
            tvInitParam.setLoginAccount(cursor.getString(cursor.getColumnIndex(KEY_ACCOUNT)));
            tvInitParam.setLoginPwd(cursor.getString(cursor.getColumnIndex(KEY_ACCOUNT_PWD)));
            tvInitParam.setDomain(cursor.getString(cursor.getColumnIndex(KEY_DOMAIN)));
            tvInitParam.setJoinPwd(cursor.getString(cursor.getColumnIndex(KEY_ROOM_PWD)));
            tvInitParam.setNickName(cursor.getString(cursor.getColumnIndex(KEY_NICKNAME)));
            // add room info

            roomList.add(tvInitParam);
            cursor.moveToNext();
        }
        cursor.close();
        mWritableDatabase.close();
        Log.e("@********", "db查询" + roomList.size());
        return roomList;
    }
}
