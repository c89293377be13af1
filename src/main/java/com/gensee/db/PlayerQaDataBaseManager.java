/*
 * Stores real-time Q&A messages in one local SQLite table and reads them back as RtQaMsg objects,
 * mostly as pages ordered by colTimestamp. The constructor calls getWritableDatabase on the
 * helper, opens its own handle on GsPlayerQa.db, and makes sure the table exists. Every public
 * method except closeDb first checks isClosed and then returns an empty list, null, -1 or nothing.
 * Each one calls getQaTableName before using the table, so the table comes back after dropQaTable.
 * The paging methods return lists oldest first: the "Pre" variants step back from a timestamp and
 * the "Next" variants step forward.
 */
package com.gensee.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gensee.entity.qa.RtQaMsg;
import com.gensee.utils.GenseeLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayerQaDataBaseManager {
	private PlayerQaDataBaseHelper dataBaseHelper;
	private SQLiteDatabase mDatabase;
	/**
	 * Set to true when the constructor's handle is null and by closeDb; after that, every public
	 * method except closeDb returns early.
	 */
	boolean isClosed = false;
	public PlayerQaDataBaseManager(Context context){
		dataBaseHelper = new PlayerQaDataBaseHelper(context.getApplicationContext());
		// Runs before openDatabase, which is given no CREATE flag, so the database file has to
		// exist by the time that call runs.
		dataBaseHelper.getWritableDatabase();
		mDatabase = SQLiteDatabase.openDatabase(context.getDatabasePath("GsPlayerQa.db").getPath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		if(mDatabase == null){
			GenseeLog.e("PlayerQaDataBaseManager", "mDatabase is null");
			isClosed = true;
		}else{
			isClosed = false;
			getQaTableName(mDatabase);
		}
	}

	private boolean isDbClose(){
		return isClosed;
	}
	
	/**
	 * Runs CREATE TABLE IF NOT EXISTS on every call, so a table removed by dropQaTable is created
	 * again, empty, on next use. It always returns the fixed name that dropQaTable also
	 * hard-codes.
	 */
	private String getQaTableName(SQLiteDatabase db){
		String tName = "table_player_qa";
		String createQaSQL =	"CREATE TABLE IF NOT EXISTS "
				+tName
				+" (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+"colTimestamp INTEGER," 
				+ "colQId TEXT," 
				+ "colQuestTimgstamp INTEGER," 
				+ "colQuestOwnerName TEXT," 
				+ "colQuestOwnerId INTEGER,"
				+ "colQuestion TEXT," 
				+ "colAnswerOwner TEXT," 
				+ "colAnswerId TEXT," 
				+ "colAnswerTimestamp INTEGER," 
				+ "colReadFlag INTEGER," 
				+ "colAnswer TEXT" + ");";
		db.execSQL(createQaSQL);
		return tName;
	}
	
	/**
	 * Inserts the whole list in one transaction and reuses a single ContentValues for every row.
	 * If any step throws, setTransactionSuccessful is skipped and endTransaction rolls back the
	 * whole batch; the exception is only printed. An empty list commits no rows.
	 */
	public void insertQaMsgList(List<RtQaMsg> qaList){
		if(isDbClose()){
			return ;
		}
		try{
			String tableName = getQaTableName(mDatabase);
			mDatabase.beginTransaction();
			ContentValues cv = new ContentValues();
			for(int i= 0; i < qaList.size(); i++){
				RtQaMsg q = qaList.get(i);
				// _insertQa clears cv before filling it, so no value from the previous message
				// carries over into this row.
				_insertQa(q, cv);
				mDatabase.insert(tableName, null, cv);
			}
			mDatabase.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			mDatabase.endTransaction();
		}
	}
	
	/**
	 * Fills every table column except the autoincrement _id. It clears and reuses a non-null cv,
	 * creates one when cv is null, and returns the filled object.
	 */
	private ContentValues _insertQa(RtQaMsg q, ContentValues cv){
		if(cv == null){
			cv = new ContentValues();
		}else{
			cv.clear();
		}
		cv.put("colQId", q.getQuestId());
		cv.put("colTimestamp", q.getTimestamp());
		cv.put("colQuestion", q.getQuestion());
		cv.put("colQuestTimgstamp", q.getQuestTimgstamp());
		cv.put("colQuestOwnerName", q.getQuestOwnerName());
		cv.put("colQuestOwnerId", q.getQuestOwnerId());
		cv.put("colAnswerId", q.getAnswerId());
		cv.put("colAnswer", q.getAnswer());
		cv.put("colAnswerOwner", q.getAnswerOwner());
		cv.put("colAnswerTimestamp", q.getAnswerTimestamp());
		cv.put("colReadFlag", q.getReadFlag());
		return cv;
	}
	
	/**
	 * The bound limit "1" allows at most one row, so the loop runs at most once. When the table is
	 * empty the cursor starts after the last row and the method returns null.
	 */
	public RtQaMsg getLatestQaMsg(){
		if(isDbClose()){
			return null;
		}
		String qaTableName = getQaTableName(mDatabase);
		String srawSql = "select * from " + qaTableName + " order by colTimestamp desc limit ?";
		Cursor c = null;
		RtQaMsg q = null;
		try{
			c = mDatabase.rawQuery(srawSql, new String[]{"1"});
			c.moveToFirst();
			while(!c.isAfterLast()){
				q = dataToQaObject(c);
				c.moveToNext();
			}
		}finally{
			if(c != null)
				c.close();
		}
		return q;
	}
	
	/**
	 * Takes the newest count rows and then reverses them. For example, with timestamps 10, 20, 30
	 * and 40 and count 3, the query gives 40, 30, 20 and the method returns 20, 30, 40.
	 */
	public List<RtQaMsg> getLatestQaMsgsList(int count){
		List<RtQaMsg> list = new ArrayList<RtQaMsg>();
		if(isDbClose()){
			return list;
		}
		String qaTableName = getQaTableName(mDatabase);
		String srawSql = "select * from " + qaTableName + " order by colTimestamp desc limit ?";
		Cursor c = null;
		try{
			c = mDatabase.rawQuery(srawSql, new String[]{count+""});
			c.moveToFirst();
			while(!c.isAfterLast()){
				RtQaMsg q = dataToQaObject(c);
				list.add(q);
				c.moveToNext();
			}
		}finally{
			if(c != null)
				c.close();
		}
		Collections.reverse(list);
		return list;
	}
	
	/**
	 * Example: with timestamps 10, 20, 30 and 40, count 2 and timestamp 40, the query gives 30, 20
	 * and the method returns 20, 30.
	 */
	public List<RtQaMsg> queryQaMsgsLimitPre(int count, long timestamp){
		List<RtQaMsg> list = new ArrayList<RtQaMsg>();
		if(isDbClose()){
			return list;
		}
		Cursor c = null;
		try{
			String tName = getQaTableName(mDatabase);
			// The strict "<" and the descending order pick the count rows just before the
			// given timestamp. The result is reversed afterwards so that it matches the
			// oldest-first order of getLatestQaMsgsList.
			String srawSql = "select * from " + tName + " where colTimestamp<? order by colTimestamp desc limit ?";
			c = mDatabase.rawQuery(srawSql,  new String[]{timestamp+"",count+""});
			c.moveToFirst();
			while(!c.isAfterLast()){
				RtQaMsg q = dataToQaObject(c);
				list.add(q);
				c.moveToNext();
			}
		}finally{
			if(c != null)
				c.close();
		}
		Collections.reverse(list);
		return list;
	}
	
	/**
	 * Example: with timestamps 10, 20, 30 and 40, count 5 and timestamp 20, the method returns 30,
	 * 40, so it can return fewer than count rows.
	 */
	public List<RtQaMsg> queryQaMsgsLimitNext(int count, long timestamp){
		List<RtQaMsg> list = new ArrayList<RtQaMsg>();
		if(isDbClose()){
			return list;
		}
		Cursor c = null;
		try{
		    String tName = getQaTableName(mDatabase);
			// This query sorts ascending with a strict ">" and no reverse, so it yields the
			// count rows that come right after the timestamp, oldest first. A row whose
			// colTimestamp equals the boundary is excluded here and in the "<" query.
			String srawSql = "select * from " + tName + " where colTimestamp>? order by colTimestamp limit ?";
			c = mDatabase.rawQuery(srawSql,  new String[]{timestamp+"",count+""});
			c.moveToFirst();
			while(!c.isAfterLast()){
				RtQaMsg q = dataToQaObject(c);
				list.add(q);
				c.moveToNext();
			}
		}finally{
			if(c != null)
				c.close();
		}
		return list;
	}
	
	
	/**
	 * Returns every message of this owner, oldest first, with no limit.
	 */
	public List<RtQaMsg> queryQaMsgsByOwnerId(long ownerId){
		List<RtQaMsg> list = new ArrayList<RtQaMsg>();
		if(isDbClose()){
			return list;
		}
		Cursor c = null;
		try{
			String tName = getQaTableName(mDatabase);
			String srawSql = "select * from " + tName + " where colQuestOwnerId=? order by colTimestamp";
			c = mDatabase.rawQuery(srawSql, new String[]{ownerId+""});
			c.moveToFirst();
			while(!c.isAfterLast()){
				RtQaMsg q = dataToQaObject(c);
				list.add(q);
				c.moveToNext();
			}
		}finally{
			if(c != null)
				c.close();
		}
		return list;
	}
	
	/**
	 * Deletes every row but keeps the table itself.
	 */
	public void removeAllQaMsgs(){
		if(isDbClose()){
			return ;
		}
		String tableName = getQaTableName(mDatabase);
		mDatabase.delete(tableName, null, null);
	}
	
	/**
	 * Reads the columns by name, so the order of columns in the select does not matter.
	 */
	private RtQaMsg dataToQaObject(Cursor c){
		RtQaMsg q = new RtQaMsg();
		q.setAnswer(c.getString(c.getColumnIndex("colAnswer")));
		q.setAnswerId(c.getString(c.getColumnIndex("colAnswerId")));
		q.setAnswerOwner(c.getString(c.getColumnIndex("colAnswerOwner")));
		q.setAnswerTimestamp(c.getLong(c.getColumnIndex("colAnswerTimestamp")));
		q.setQuestId(c.getString(c.getColumnIndex("colQId")));
		q.setQuestion(c.getString(c.getColumnIndex("colQuestion")));
		q.setQuestOwnerId(c.getLong(c.getColumnIndex("colQuestOwnerId")));
		q.setQuestOwnerName(c.getString(c.getColumnIndex("colQuestOwnerName")));
		q.setQuestTimgstamp(c.getLong(c.getColumnIndex("colQuestTimgstamp")));
		q.setTimestamp(c.getLong(c.getColumnIndex("colTimestamp")));
		return q;
	}

	/**
	 * Sets colReadFlag from 1 to 0 for rows at or before timestamp and returns the number of rows
	 * changed. For example, with rows at 10, 20 and 30 all flagged 1 and timestamp 20, it returns
	 * 2.
	 */
	public int updateRtQaMsgReadFlag(long timestamp){
		if(isDbClose()){
			return -1;
		}
		String tName = getQaTableName(mDatabase);
		ContentValues cv = new ContentValues();
		cv.put("colReadFlag", 0);
		String sCondition = "colReadFlag=? and colTimestamp<=?";
		int nRet = mDatabase.update(tName, cv, sCondition, new String[]{"1",timestamp+""});
		return nRet;
	}
	
	/**
	 * Counts the rows for one question id that are still flagged 1 and are not later than
	 * cancelTime. With answer set, colAnswer<>'' also drops rows whose answer is empty or SQL
	 * NULL, because NULL<>'' is not true.
	 */
	public int queryRtQaMsgNewsByUUId(String uuid, boolean answer, long cancelTime){
		if(isDbClose()){
			return -1;
		}
		String tName = getQaTableName(mDatabase);
		Cursor c = null;
		int count = 0;
		if(answer){
			String sCondition = "colQId=? and colAnswer<>? and colTimestamp<=? and colReadFlag=?";
			String sql = "select * from " + tName + " where " + sCondition;
			c = mDatabase.rawQuery(sql, new String[]{uuid,"",cancelTime+"","1"});
		}else{
			String sCondition = "colQId=? and colTimestamp<=? and colReadFlag=?";
			String sql = "select * from " + tName + " where " + sCondition;
			c = mDatabase.rawQuery(sql, new String[]{uuid,cancelTime+"","1"});
		}
		if(c != null){
			count = c.getCount();
			c.close();
		}
		return count;
	}
	
	/**
	 * Uses the same id and time filters as queryRtQaMsgNewsByUUId but ignores colReadFlag, and
	 * returns the number of rows deleted.
	 */
	public int removeRtQaMsgByUUID(String uuid, boolean answer, long cancelTime){
		if(isDbClose()){
			return -1;
		}
		String tName = getQaTableName(mDatabase);
		Integer nReturnValue = 0;
		if(answer){
			String sCondition = "colQId=? and colAnswer<>? and colTimestamp<=?";
			nReturnValue = mDatabase.delete(tName, sCondition, new String[]{uuid,"",cancelTime+""});
		}else{
			String sCondition = "colQId=? and colTimestamp<=?";
			nReturnValue = mDatabase.delete(tName, sCondition, new String[]{uuid,cancelTime+""});
		}
		
		return nReturnValue;
	}

	public void dropQaTable(){
		if(isDbClose()){
			return ;
		}
		mDatabase.execSQL("DROP TABLE IF EXISTS " + "table_player_qa");
	}
	
	/**
	 * Closes both the direct handle and the helper. A second call does nothing because isOpen is
	 * then false.
	 */
	public void closeDb(){
		if(mDatabase != null && mDatabase.isOpen()){
			mDatabase.close();
			dataBaseHelper.close();
			isClosed = true;
		}
	}
	
	
	/**
	 * Works like getLatestQaMsgsList but only for one owner, returning that owner's newest count
	 * rows oldest first.
	 */
	public List<RtQaMsg> getLatestQaMsgsByOwnerId(int count, long ownerId){
		List<RtQaMsg> list = new ArrayList<RtQaMsg>();
		if(isDbClose()){
			return list;
		}
		String qaTableName = getQaTableName(mDatabase);
		String srawSql = "select * from " + qaTableName + " where colQuestOwnerId=? order by colTimestamp desc limit ?";
		Cursor c = null;
		try{
			c = mDatabase.rawQuery(srawSql, new String[]{ownerId+"",count+""});
			c.moveToFirst();
			while(!c.isAfterLast()){
				RtQaMsg q = dataToQaObject(c);
				list.add(q);
				c.moveToNext();
			}
		}finally{
			if(c != null)
				c.close();
		}
		Collections.reverse(list);
		return list;
	}
	
	/**
	 * Applies the owner filter on top of the same strict "<" backward paging and reverse as
	 * queryQaMsgsLimitPre.
	 */
	public List<RtQaMsg> queryQaMsgsByOwnerIdLimitPre(long ownerId, int count, long timestamp){
		List<RtQaMsg> list = new ArrayList<RtQaMsg>();
		if(isDbClose()){
			return list;
		}
		Cursor c = null;
		try{
			String tName = getQaTableName(mDatabase);
			String srawSql = "select * from " + tName + " where colQuestOwnerId=? and colTimestamp<? order by colTimestamp desc limit ?";
			c = mDatabase.rawQuery(srawSql,  new String[]{ownerId+"", timestamp+"",count+""});
			c.moveToFirst();
			while(!c.isAfterLast()){
				RtQaMsg q = dataToQaObject(c);
				list.add(q);
				c.moveToNext();
			}
		}finally{
			if(c != null)
				c.close();
		}
		Collections.reverse(list);
		return list;
	}
	
	/**
	 * Applies the owner filter on top of the same strict ">" ascending paging as
	 * queryQaMsgsLimitNext, with no reverse.
	 */
	public List<RtQaMsg> queryQaMsgsByOwnerIdLimitNext(long ownerId, int count, long timestamp){
		List<RtQaMsg> list = new ArrayList<RtQaMsg>();
		if(isDbClose()){
			return list;
		}
		Cursor c = null;
		try{
		    String tName = getQaTableName(mDatabase);
			String srawSql = "select * from " + tName + " where colQuestOwnerId=? and colTimestamp>? order by colTimestamp limit ?";
			c = mDatabase.rawQuery(srawSql,  new String[]{ownerId+"",timestamp+"",count+""});
			c.moveToFirst();
			while(!c.isAfterLast()){
				RtQaMsg q = dataToQaObject(c);
				list.add(q);
				c.moveToNext();
			}
		}finally{
			if(c != null)
				c.close();
		}
		return list;
	}

}
