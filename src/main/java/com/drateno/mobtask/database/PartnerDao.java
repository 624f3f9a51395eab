/*
 * Keeps task-to-user links in partner_table. addPartner inserts a task id and uid pair only when
 * existsPartner finds no such row. getPartnerUids lists the uids linked to one task.
 */
package com.drateno.mobtask.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * operation of partner_table
 */
public final class PartnerDao {

	public SQLiteDatabase db;

	public PartnerDao(Context context) {
		db = TaskDatabase.getInstance(context).getDatabase();
	}

	/**
	 * Returns an empty list when no row matches or the cursor is null; there is one entry per row,
	 * so a pair stored twice would appear twice.
	 */
	public final List getPartnerUids(String taskId) {
		List list = new ArrayList();
		Cursor c = db.query("partner_table", null,
				"partner_task_id = ? ",
				new String[] { taskId }, null, null, null);
		if (c != null) {
			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					String uid = c.getString(c
							.getColumnIndex("partner_uid"));
					list.add(uid);
				}
			}
			c.close();
		}
		return list;
	}

	public final boolean existsPartner(String uid, String taskId) {
		Cursor c = db.query("partner_table", null,
				"partner_uid = ? and partner_task_id =? ", new String[] {
						uid, taskId }, null, null, null);
		if (c != null) {
			if (c.getCount() > 0) {
				c.close();
				return true;
			}
			c.close();
		}
		return false;
	}

	/**
	 * The argument order here is task id then uid, the reverse of existsPartner; the check and the
	 * insert are two separate statements with no transaction around them.
	 */
	public final void addPartner(String taskId, String uid) {
		if (!existsPartner(uid, taskId)) {
			ContentValues value = new ContentValues();
			value.put("partner_task_id", taskId);
			value.put("partner_uid", uid);
			db.insert("partner_table", null, value);
		}
	}

}
