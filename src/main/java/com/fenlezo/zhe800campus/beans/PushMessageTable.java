/*
 * Stores push messages in a SQLite table named push_message, using the db handle inherited from
 * Bean; all six columns are TEXT. createTable has to run before any save, get or removeAll call
 * reaches the table. Writes bind the message fields as SQL parameters. Reads go through
 * paserPushMessage, which maps columns by position, so the column order in createTable, both
 * insert statements and the parser must stay in step. hasMessage is an id lookup built on get.
 */
package com.fenlezo.zhe800campus.beans;

import android.database.Cursor;
import android.text.TextUtils;

import com.fenlezo.android.framework.store.Bean;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.models.PushMessage;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PushMessageTable extends Bean {
	private final static String TABLE_NAME = "push_message";
	/**
	 * Column names in table order; paserPushMessage reads them by index, 0 for id through 5 for
	 * message.
	 */
	private final static String ID = "id";
	private final static String TYPE = "type";
	private final static String DATA = "data";
	private final static String TITLE = "title";
	private final static String IMGURL = "imgurl";
	private final static String MESSAGE = "message";

	private static class PushMessageTableHolder {
		/**
		 * Holder idiom: the JVM creates the instance when this nested class is first touched,
		 * which is the first getInstance call.
		 */
		private static PushMessageTable instance = new PushMessageTable();
	}

	private PushMessageTable() {
	}

	public static PushMessageTable getInstance() {
		return PushMessageTableHolder.instance;
	}

	@Override
	public void createTable() {
		StringBuilder buffer = new StringBuilder();
		// id has no key or unique constraint, so saving the same message twice stores two rows,
		// and get then returns only the first match.
		buffer.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (").append(ID).append(" TEXT, ").append(TYPE).append(" TEXT, ").append(DATA)
				.append(" TEXT, ").append(TITLE).append(" TEXT, ").append(IMGURL).append(" TEXT, ").append(MESSAGE).append(" TEXT);");
		String createTable = buffer.toString();
		db.execSql(createTable);
	}

	/**
	 * 判断是否在数据库里边
	 * 
	 * @param pushMessage
	 * @return
	 */
	public boolean hasMessage(PushMessage pushMessage) {
		if (pushMessage != null) {
			// A null message returns false without a query; a message with an empty id also
			// returns false, because get returns null for empty ids.
			return get(pushMessage.id) != null;
		}
		return false;
	}

	public void save(PushMessage pushMessage) {
		try {
			StringBuilder buffer = new StringBuilder();
			buffer.append("INSERT INTO ").append(TABLE_NAME).append(" (").append(ID).append(", ").append(TYPE).append(", ").append(DATA).append(", ")
					.append(TITLE).append(", ").append(IMGURL).append(", ").append(MESSAGE).append(") values (?, ?, ?, ?, ?, ?)");
			String insertSql = buffer.toString();
			// Any failure is logged and swallowed, so the caller gets no signal that the row was
			// not written.
			db.getDb().execSQL(insertSql, new Object[] { pushMessage.id, pushMessage.type, pushMessage.data, pushMessage.title, pushMessage.imageUrl,
					pushMessage.message });
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	public void save(List<PushMessage> pushMessages) {
		try {
			// All inserts share one transaction. endTransaction in finally commits only if
			// setTransactionSuccessful was reached, so an exception on any row rolls back the
			// whole batch and reaches the caller, unlike the single-message save.
			db.getDb().beginTransaction();
			StringBuilder buffer = new StringBuilder();
			buffer.append("INSERT INTO ").append(TABLE_NAME).append(" (").append(ID).append(", ").append(TYPE).append(", ").append(DATA).append(", ")
					.append(TITLE).append(", ").append(IMGURL).append(", ").append(MESSAGE).append(") values (?, ?, ?, ?, ?, ?)");
			String insertSql = buffer.toString();
			for (PushMessage pushMessage : pushMessages) {
				db.getDb().execSQL(insertSql, new Object[] { pushMessage.id, pushMessage.type, pushMessage.data, pushMessage.title, pushMessage.imageUrl,
						pushMessage.message });
			}
			db.getDb().setTransactionSuccessful();
		} finally {
			db.getDb().endTransaction();
		}
	}

	public PushMessage get(String id) {
		PushMessage message = null;
		// A null or empty id returns null without querying.
		if (!TextUtils.isEmpty(id)) {
			Cursor c = db.getDb().query(TABLE_NAME, null, ID + " = ?", new String[] { id }, null, null, null);
			List<PushMessage> r = paserPushMessage(c);
			if (!Tao800Util.isEmpty(r)) {
				message = r.get(0);
			}
		}
		return message;
	}

	public List<PushMessage> get() {
		// Passing null for the columns selects every column in table order, which the parser's
		// index-based reads rely on.
		Cursor c = db.getDb().query(TABLE_NAME, null, null, null, null, null, null);
		return paserPushMessage(c);
	}

	private List<PushMessage> paserPushMessage(Cursor c) {
		// The shared immutable empty list is returned when the cursor is null or has no rows, so
		// callers must not add to the result.
		List<PushMessage> list = Collections.emptyList();
		if (c != null && c.moveToFirst()) {
			list = new ArrayList<PushMessage>(c.getCount());
			try {
				do {
					PushMessage pushMessage = new PushMessage();
					pushMessage.id = c.getString(0);
					pushMessage.type = c.getString(1);
					pushMessage.data = c.getString(2);
					pushMessage.title = c.getString(3);
					pushMessage.imageUrl = c.getString(4);
					pushMessage.message = c.getString(5);
					list.add(pushMessage);
				} while (c.moveToNext());
			} finally {
				// The cursor is closed on every path, including when a row read throws.
				c.close();
			}
		} else {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	public boolean removeAll() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("DELETE FROM ").append(TABLE_NAME);
		String sql = buffer.toString();
		return db.execSql(sql);
	}
}
