/*
 * Stores chat messages in a private SQLite file and reads them back page by page. The constructor
 * opens or creates the file and its table. insertMsgList writes a batch in one transaction,
 * storing the message kind as a type code. The three read methods share query, which filters by
 * sender and timestamp and always returns messages oldest first. After closeDb, reads return an
 * empty list, deletes return -1 and inserts are skipped.
 */
package com.gensee.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.entity.chat.SysMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 聊天数据库 "GsPlayerChat.db"：按时间戳分页读取全部或某个发送人的消息，按发送人或消息id删除
 */
public class PlayerChatDataBaseManager {
	private static final String TABLE = "table_player_chat";
	/**
	 * Type codes stored in colType; toMessage reads any code other than private or system as a
	 * public message.
	 */
	private static final int TYPE_PUBLIC = 0;
	private static final int TYPE_PRIVATE = 2;
	private static final int TYPE_SYS = 3;

	private SQLiteDatabase mDatabase;
	/**
	 * Set only by closeDb; each data method checks it first.
	 */
	boolean isClosed = false;

	public PlayerChatDataBaseManager(Context context) {
		// The application context is used, so the database does not hold the caller's context.
		mDatabase = context.getApplicationContext().openOrCreateDatabase("GsPlayerChat.db", Context.MODE_PRIVATE, null);
		mDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "colTimestamp INTEGER,"
				+ "colMsgId TEXT,"
				+ "colType INTEGER,"
				+ "colText TEXT,"
				+ "colRich TEXT,"
				+ "colSendUserId INTEGER,"
				+ "colSendUserName TEXT,"
				+ "colSenderRole INTEGER,"
				+ "colReceiveUserId INTEGER,"
				+ "colReceiveName TEXT" + ");");
	}

	public void insertMsgList(List<AbsChatMessage> msgList) {
		if (isClosed) {
			return;
		}
		// The batch is one transaction: if any insert throws, setTransactionSuccessful is skipped
		// and endTransaction rolls back the whole batch.
		mDatabase.beginTransaction();
		try {
			for (AbsChatMessage m : msgList) {
				ContentValues cv = new ContentValues();
				cv.put("colTimestamp", m.getTime());
				cv.put("colMsgId", m.getId());
				cv.put("colType", m instanceof PrivateMessage ? TYPE_PRIVATE : m instanceof SysMessage ? TYPE_SYS : TYPE_PUBLIC);
				cv.put("colText", m.getText());
				cv.put("colRich", m.getRich());
				cv.put("colSendUserId", m.getSendUserId());
				cv.put("colSendUserName", m.getSendUserName());
				cv.put("colSenderRole", m.getSenderRole());
				// Only private messages fill the receiver columns; other rows leave them null.
				if (m instanceof PrivateMessage) {
					cv.put("colReceiveUserId", ((PrivateMessage) m).getReceiveUserId());
					cv.put("colReceiveName", ((PrivateMessage) m).getReceiveName());
				}
				mDatabase.insert(TABLE, null, cv);
			}
			mDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDatabase.endTransaction();
		}
	}

	/**
	 * 最新的 count 条（senderId 小于 0 时不限发送人），按时间从旧到新
	 */
	public List<AbsChatMessage> getLatestMsgsList(int count, long senderId) {
		// The latest count rows are fetched newest first and then reversed. For example, with
		// timestamps 1 to 10 and count 3, the query gives 10, 9, 8 and the result is 8, 9, 10.
		return query(senderId, "", null, "desc", count);
	}

	/**
	 * 早于 timestamp 的 count 条，按时间从旧到新
	 */
	public List<AbsChatMessage> queryMsgsLimitPre(int count, long timestamp, long senderId) {
		// Used for paging back. Continuing the example, timestamp 8 gives 7, 6, 5, returned as 5,
		// 6, 7.
		return query(senderId, " and colTimestamp<?", timestamp, "desc", count);
	}

	/**
	 * 晚于 timestamp 的 count 条，按时间从旧到新
	 */
	public List<AbsChatMessage> queryMsgsLimitNext(int count, long timestamp, long senderId) {
		// Sorting is already ascending, so no reversal is needed. With timestamp 8 the result is
		// 9, 10: fewer than count when fewer rows exist.
		return query(senderId, " and colTimestamp>?", timestamp, "asc", count);
	}

	private List<AbsChatMessage> query(long senderId, String timeCondition, Long timestamp, String order, int count) {
		List<AbsChatMessage> list = new ArrayList<AbsChatMessage>();
		if (isClosed) {
			return list;
		}
		List<String> args = new ArrayList<String>();
		// "1" is always true, so the time condition can be appended with " and" whether or not a
		// sender filter is set; a negative senderId means no sender filter.
		String where = "1";
		if (senderId >= 0) {
			where = "colSendUserId=?";
			args.add(String.valueOf(senderId));
		}
		if (timestamp != null) {
			args.add(String.valueOf(timestamp));
		}
		// Arguments are added in the same order as the placeholders: sender, timestamp, limit.
		args.add(String.valueOf(count));
		Cursor c = mDatabase.rawQuery("select * from " + TABLE + " where " + where + timeCondition
				+ " order by colTimestamp " + order + " limit ?", args.toArray(new String[0]));
		try {
			while (c.moveToNext()) {
				list.add(toMessage(c));
			}
		} finally {
			c.close();
		}
		// Descending queries are reversed so that every caller gets oldest-first lists.
		if ("desc".equals(order)) {
			Collections.reverse(list);
		}
		return list;
	}

	private AbsChatMessage toMessage(Cursor c) {
		int type = c.getInt(c.getColumnIndex("colType"));
		AbsChatMessage m;
		if (type == TYPE_PRIVATE) {
			PrivateMessage p = new PrivateMessage();
			// Receiver columns are read only for private rows, the only rows in which they are
			// filled.
			p.setReceiveUserId(c.getLong(c.getColumnIndex("colReceiveUserId")));
			p.setReceiveName(c.getString(c.getColumnIndex("colReceiveName")));
			m = p;
		} else {
			m = type == TYPE_SYS ? new SysMessage() : new PublicMessage();
		}
		m.setTime(c.getLong(c.getColumnIndex("colTimestamp")));
		m.setId(c.getString(c.getColumnIndex("colMsgId")));
		m.setText(c.getString(c.getColumnIndex("colText")));
		m.setRich(c.getString(c.getColumnIndex("colRich")));
		m.setSendUserId(c.getLong(c.getColumnIndex("colSendUserId")));
		m.setSendUserName(c.getString(c.getColumnIndex("colSendUserName")));
		m.setSenderRole(c.getInt(c.getColumnIndex("colSenderRole")));
		return m;
	}

	/**
	 * 删除某个发送人的全部消息，返回删除的条数（数据库已关闭时为 -1）
	 */
	public int removeMsgsBySenderId(long senderId) {
		return isClosed ? -1 : mDatabase.delete(TABLE, "colSendUserId=?", new String[]{String.valueOf(senderId)});
	}

	/**
	 * 删除某条消息，返回删除的条数（数据库已关闭时为 -1）
	 */
	public int removeMsgById(String msgId) {
		return isClosed ? -1 : mDatabase.delete(TABLE, "colMsgId=?", new String[]{msgId});
	}

	public void closeDb() {
		// A database that is already closed leaves the flag untouched.
		if (mDatabase.isOpen()) {
			mDatabase.close();
			isClosed = true;
		}
	}
}
