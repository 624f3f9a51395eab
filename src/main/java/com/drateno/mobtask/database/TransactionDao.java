/*
 * Keeps a queue of pending network requests in net_transation_table. addTransaction stores the
 * fields of a SyncRequest as a row, and getTransaction rebuilds one by cursor position with the
 * row's _id included. deleteTransaction removes a row by that _id. The update methods rewrite the
 * stored uid or task ids in place, for every row or for rows still holding an old id.
 */
package com.drateno.mobtask.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drateno.mobtask.model.SyncRequest;

/**
 * operation of net_transation_table
 */
public final class TransactionDao {
	private SQLiteDatabase db;

	public TransactionDao(Context context) {
		db = TaskDatabase.getInstance(context).getDatabase();
	}

	public final int count() {
		Cursor c = db.query("net_transation_table", null, null,
				null, null, null, null);
		if (c != null) {
			int size = c.getCount();
			c.close();
			return size;
		}
		return 0;
	}

	/**
	 * Returns null when the table is empty. An index past the last row falls back to the first
	 * row: with 3 rows, index 5 yields row 0 while index 2 yields row 2. With no ORDER BY,
	 * positions follow SQLite's scan order rather than any sort column.
	 */
	public final SyncRequest getTransaction(int index) {
		Cursor c = db.query("net_transation_table", null, null,
				null, null, null, null);
		if (c != null) {
			if (c.getCount() > 0) {
				if (index > c.getCount() - 1) {
					c.moveToFirst();
				} else {

					c.moveToPosition(index);
				}
				int id = c.getInt(c.getColumnIndex("_id"));
				String uid = c.getString(c
						.getColumnIndex("net_http_uid"));
				String content = c.getString(c
						.getColumnIndex("net_http_content"));
				int httpId = c.getInt(c
						.getColumnIndex("net_http_id"));
				String mainTaskId = c.getString(c
						.getColumnIndex("net_http_maintask_id"));
				String subTaskId = c.getString(c
						.getColumnIndex("net_http_subtask_id"));
				SyncRequest http = new SyncRequest(id, uid, content, httpId,
						mainTaskId, subTaskId);
				c.close();
				return http;
			}
			c.close();
		}
		return null;
	}

	/**
	 * parentId is stored in net_http_subtask_id and opCode in net_http_id; getTransaction passes
	 * them back as the last and fourth constructor arguments.
	 */
	public final void addTransaction(SyncRequest request) {
		ContentValues value = new ContentValues();
		value.put("net_http_uid", request.userId);
		value.put("net_http_content", request.content);
		value.put("net_http_id", Integer.valueOf(request.opCode));
		value.put("net_http_maintask_id", request.taskId);
		value.put("net_http_subtask_id", request.parentId);
		db.insert("net_transation_table", null, value);
	}

	/**
	 * There is no where clause, so every queued row gets this uid.
	 */
	public final void updateUid(String uid) {
		ContentValues value = new ContentValues();
		value.put("net_http_uid", uid);
		db.update("net_transation_table", value, null, null);
	}

	public final void updateMainTaskId(String taskId, String oldTaskId) {
		ContentValues value = new ContentValues();
		value.put("net_http_maintask_id", taskId);
		db.update("net_transation_table", value,
				"net_http_maintask_id = ? ",
				new String[] { oldTaskId });

	}

	public final void deleteTransaction(int id) {
		db.delete("net_transation_table", "_id = ? ",
				new String[] { String.valueOf(id) });
	}

	/**
	 * Works like updateMainTaskId, but on net_http_subtask_id.
	 */
	public final void updateSubTaskId(String taskId, String oldTaskId) {
		ContentValues value = new ContentValues();
		value.put("net_http_subtask_id", taskId);
		db.update("net_transation_table", value,
				"net_http_subtask_id = ? ",
				new String[] { oldTaskId });
	}

}
