/*
 * Reads and writes rows of main_task through the SQLiteDatabase handle that the constructor takes
 * from TaskDatabase, mostly keyed by main_task_id. main_task_is_deleted works as an integer state
 * filter: the listing and counting methods select by its value, and countTasks and
 * getDeletedStateMap treat 3 apart. Time columns hold millisecond strings, which getExpiryTimes
 * parses with Long.valueOf and getTasksByDeleteState compares against the current time. Parameter
 * names often differ from the columns they fill; for example, startTime lands in
 * main_task_small_image or main_task_exptime depending on the method, so trace values by column.
 */
package com.drateno.mobtask.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drateno.mobtask.model.TaskRecord;
import com.drateno.mobtask.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * operation of main_task
 */
public final class TaskDao {

	/**
	 * Shared handle taken from TaskDatabase; getDb hands the same object out.
	 */
	private SQLiteDatabase db;

	public TaskDao(Context context) {
		db = TaskDatabase.getInstance(context).getDatabase();

	}

	/**
	 * Writes a new main_task row and returns the rowid from SQLiteDatabase.insert, which is -1 if
	 * the insert fails. main_task_unread is fixed at 0 here, whereas insertTask takes it from
	 * flag; groupId and startTime go to the big and small image columns, which insertTask does not
	 * write.
	 */
	public final long insertTaskWithImages(String taskId, String title,
			int state, String date, int count, String note, String creatorId,
			String exeId, String updateTime, int position, String finishTime,
			String location, String groupId, String startTime, String endTime,
			String updateTimeForUser) {
		ContentValues value = new ContentValues();
		value.put("main_task_id", taskId);
		value.put("main_task_name", title);
		value.put("main_task_progress", state);
		value.put("main_task_time", date);
		value.put("main_task_is_deleted", count);
		value.put("main_task_note", note);
		value.put("main_task_creator_id", creatorId);
		value.put("main_task_exe_id", exeId);
		value.put("main_task_server_edit_time", updateTime);
		value.put("main_task_last_progress", position);
		// ContentValues keeps one value per key, so this second main_task_time entry replaces date
		// and the stored time is finishTime.
		value.put("main_task_time", finishTime);
		value.put("main_task_user_state", location);
		value.put("main_task_unread", 0);
		value.put("main_task_big_image", groupId);
		value.put("main_task_small_image", startTime);
		value.put("main_task_exptime", endTime);
		value.put("main_task_exptime_for_user", updateTimeForUser);
		long rowId = db.insert("main_task", null, value);
		return rowId;
	}

	/**
	 * Fills the same columns as insertTaskWithImages except the two image columns, with
	 * main_task_unread taken from flag; returns the new rowid, or -1 on failure.
	 */
	public final long insertTask(String taskId, String title, int state,
			String date, int count, String note, String creatorId,
			String exeId, String updateTime, int position, String finishTime,
			String location, int flag, String startTime, String endTime) {
		ContentValues value = new ContentValues();
		value.put("main_task_id", taskId);
		value.put("main_task_name", title);
		value.put("main_task_progress", state);
		value.put("main_task_time", date);
		value.put("main_task_is_deleted", count);
		value.put("main_task_note", note);
		value.put("main_task_creator_id", creatorId);
		value.put("main_task_exe_id", exeId);
		value.put("main_task_server_edit_time", updateTime);
		value.put("main_task_last_progress", position);
		// As in insertTaskWithImages, finishTime replaces date as the value stored in
		// main_task_time.
		value.put("main_task_time", finishTime);
		value.put("main_task_user_state", location);
		value.put("main_task_unread", flag);
		// Here startTime goes to main_task_exptime and endTime to main_task_exptime_for_user, the
		// column that getExpiryTimes and getTasksByDeleteState read.
		value.put("main_task_exptime", startTime);
		value.put("main_task_exptime_for_user", endTime);
		long rowId = db.insert("main_task", null, value);
		return rowId;
	}

	public final SQLiteDatabase getDb() {
		return db;
	}

	/**
	 * Always returns a TaskRecord, never null. With no matching row, it is the freshly constructed
	 * object with no setters called; if several rows share the id, the last row read wins.
	 * main_task_last_progress and main_task_user_state are not read here.
	 */
	public final TaskRecord getTask(final String id) {
		final Cursor c = db.query("main_task", null,
				"main_task_id = ? ", new String[] { id }, null,
				null, null);
		final TaskRecord task = new TaskRecord();
		if (c != null) {
			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					final int progress = c.getInt(c
							.getColumnIndex("main_task_progress"));
					final String title = c.getString(c
							.getColumnIndex("main_task_name"));
					final String date = c.getString(c
							.getColumnIndex("main_task_time"));
					final String note = c.getString(c
							.getColumnIndex("main_task_note"));
					final String creatorId = c.getString(c
							.getColumnIndex("main_task_creator_id"));
					final String exeId = c.getString(c
							.getColumnIndex("main_task_exe_id"));
					final String updateTime = c
							.getString(c
									.getColumnIndex("main_task_server_edit_time"));
					// setCount receives the main_task_is_deleted state, the same value that the
					// list and count methods filter on.
					final int count = c
							.getInt(c
									.getColumnIndex("main_task_is_deleted"));
					final int flag = c.getInt(c
							.getColumnIndex("main_task_unread"));
					final String groupId = c
							.getString(c
									.getColumnIndex("main_task_big_image"));
					final String startTime = c
							.getString(c
									.getColumnIndex("main_task_small_image"));
					final String endTime = c
							.getString(c
									.getColumnIndex("main_task_exptime"));
					final String updateTimeForUser = c.getString(c
							.getColumnIndex("main_task_exptime_for_user"));
					// Each column feeds a fixed setter, e.g. main_task_note goes to setNote
					// and main_task_creator_id to setCreatorId. getTasksByDeleteState uses the same
					// pairing, so change both together.
					task.setTaskId(id);
					task.setState(progress);
					task.setTitle(title);
					task.setDate(date);
					task.setNote(note);
					task.setCreatorId(creatorId);
					task.setExecutorId(exeId);
					task.setEditTime(updateTime);
					task.setCount(count);
					task.setFlag(flag);
					task.setGroupId(groupId);
					// main_task_small_image feeds setImagePaths and main_task_exptime feeds
					// setFinishTime, matching the columns that updateNoteAndImages and
					// updateExpTime write.
					task.setImagePaths(startTime);
					task.setFinishTime(endTime);
					task.setUserExpiryTime(updateTimeForUser);
				}
			}
			c.close();
		}
		return task;
	}

	/**
	 * Collects upcoming expiry times as strings for tasks with main_task_is_deleted 0, walking
	 * them by user expiry in ascending order. todayEndTime is local midnight at the start of today
	 * plus 86,400,000 ms, that is, the next midnight. A user expiry at or past that point is added
	 * as is. An earlier one is replaced by SubtaskDao.getNextExptime for the current uid, which is
	 * kept only if it is still in the future. Substituted values can therefore break the ascending
	 * order.
	 */
	public final ArrayList getExpiryTimes(Context context) {
		ArrayList list = new ArrayList();
		long curTime = System.currentTimeMillis();
		Date date = new Date(curTime);
		Calendar c = Calendar.getInstance();
		// Date.getYear counts from 1900 and both Date and Calendar use zero-based months, so this
		// sets today's date at 00:00:00 in the default time zone.
		c.set(date.getYear() + 1900, date.getMonth(), date.getDate(), 0, 0, 0);
		long todayEndTime = c.getTime().getTime() + 24 * 60 * 60 * 1000;
		UserPrefs up = new UserPrefs(context);
		String myId = up.getUid();
		SubtaskDao sdao = new SubtaskDao(context);
		Cursor c1 = db.query("main_task", new String[] {
				"main_task_id",
				"main_task_exptime_for_user" },
				"main_task_is_deleted = ? ",
				new String[] { "0" }, null, null,
				"main_task_exptime_for_user asc ");
		if (c1 == null) {
			return list;
		}
		if (c1.getCount() <= 0) {
			c1.close();
			return list;
		}
		while (c1.moveToNext()) {
			String exptime = c1
					.getString(c1
							.getColumnIndex("main_task_exptime_for_user"));
			String taskId = c1.getString(c1
					.getColumnIndex("main_task_id"));
			// Rows with a null or empty user expiry are skipped, since Long.valueOf throws
			// NumberFormatException on them.
			if ((exptime == null) || (exptime.equals(""))) {
				continue;
			}
			// Example: with todayEndTime 1,000,000 and exptime 900,000, the task expires today, so
			// the subtask's next expiry is looked up; with exptime 1,200,000 the stored value is
			// added directly. A non-numeric string here or from getNextExptime throws
			// NumberFormatException.
			if (todayEndTime > Long.valueOf(exptime).longValue()) {
				String expTime = sdao.getNextExptime(taskId, myId);
				// The substituted time is dropped when it is not later than the moment taken at
				// the start of the method.
				if (curTime < Long.valueOf(expTime).longValue()) {
					list.add(expTime);
				}
			} else {
				list.add(exptime);
			}
		}
		c1.close();
		return list;
	}

	/**
	 * Returns tasks with the given main_task_is_deleted value in two blocks. The first holds tasks
	 * whose user expiry is after now, soonest first; the second holds those whose user expiry is
	 * before now, newest main_task_time first. The comparison runs in SQL against the current
	 * milliseconds passed as a string argument. Rows whose user expiry is NULL or equal to curTime
	 * match neither condition and are left out.
	 */
	public final List getTasksByDeleteState(final int count) {
		final List list = new ArrayList();
		// One timestamp serves both queries, so a row cannot satisfy both conditions and appear
		// twice in the list.
		String curTime = String.valueOf(System.currentTimeMillis());
		final Cursor c = db.query("main_task", null,
				"main_task_is_deleted = ? and main_task_exptime_for_user > ? ",
				new String[] { String.valueOf(count), curTime }, null, null,
				"main_task_exptime_for_user asc");
		if (c != null) {
			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					final String id = c.getString(c
							.getColumnIndex("main_task_id"));
					final int state = c.getInt(c
							.getColumnIndex("main_task_progress"));
					final String title = c.getString(c
							.getColumnIndex("main_task_name"));
					final String date = c.getString(c
							.getColumnIndex("main_task_time"));
					final String note = c.getString(c
							.getColumnIndex("main_task_note"));
					final String creatorId = c
							.getString(c
									.getColumnIndex("main_task_creator_id"));
					final String exeId = c.getString(c
							.getColumnIndex("main_task_exe_id"));
					final String updateTime = c
							.getString(c
									.getColumnIndex("main_task_server_edit_time"));
					final int position = c.getInt(c
							.getColumnIndex("main_task_last_progress"));
					final String location = c.getString(c
							.getColumnIndex("main_task_user_state"));
					final int flag = c.getInt(c
							.getColumnIndex("main_task_unread"));
					final String finishTime = c
							.getString(c
									.getColumnIndex("main_task_exptime"));
					final String updateTimeForUser = c.getString(c
							.getColumnIndex("main_task_exptime_for_user"));
					// Unlike getTask, this sets position and user task state but not count, group
					// id or image paths, so those setters are never called on records built here.
					TaskRecord mainTask = new TaskRecord();
					mainTask.setTaskId(id);
					mainTask.setState(state);
					mainTask.setTitle(title);
					mainTask.setDate(date);
					mainTask.setNote(note);
					mainTask.setCreatorId(creatorId);
					mainTask.setExecutorId(exeId);
					mainTask.setEditTime(updateTime);
					mainTask.setPosition(position);
					mainTask.setPosition(position);
					mainTask.setUserTaskState(location);
					mainTask.setFlag(flag);
					mainTask.setFinishTime(finishTime);
					mainTask.setUserExpiryTime(updateTimeForUser);
					list.add(mainTask);
				}
			}
			c.close();
		}
		// Second block: past-due tasks, appended after the upcoming ones in the same list.
		Cursor c1 = db.query("main_task", null,
				"main_task_is_deleted = ? and main_task_exptime_for_user < ? ",
				new String[] { String.valueOf(count), curTime }, null, null,
				"main_task_time desc");
		if (c1 != null) {
			if (c1.getCount() > 0) {
				while (c1.moveToNext()) {
					final String id = c1.getString(c1
							.getColumnIndex("main_task_id"));
					final int state = c1.getInt(c1
							.getColumnIndex("main_task_progress"));
					final String title = c1.getString(c1
							.getColumnIndex("main_task_name"));
					final String date = c1.getString(c1
							.getColumnIndex("main_task_time"));
					final String note = c1.getString(c1
							.getColumnIndex("main_task_note"));
					final String creatorId = c1
							.getString(c1
									.getColumnIndex("main_task_creator_id"));
					final String exeId = c1.getString(c1
							.getColumnIndex("main_task_exe_id"));
					final String updateTime = c1
							.getString(c1
									.getColumnIndex("main_task_server_edit_time"));
					final int position = c1
							.getInt(c1
									.getColumnIndex("main_task_last_progress"));
					final String location = c1
							.getString(c1
									.getColumnIndex("main_task_user_state"));
					final int flag = c1.getInt(c1
							.getColumnIndex("main_task_unread"));
					final String finishTime = c1
							.getString(c1
									.getColumnIndex("main_task_exptime"));
					final String updateTimeForUser = c1
							.getString(c1
									.getColumnIndex("main_task_exptime_for_user"));
					TaskRecord mainTask = new TaskRecord();
					mainTask.setTaskId(id);
					mainTask.setState(state);
					mainTask.setTitle(title);
					mainTask.setDate(date);
					mainTask.setNote(note);
					mainTask.setCreatorId(creatorId);
					mainTask.setExecutorId(exeId);
					mainTask.setEditTime(updateTime);
					mainTask.setPosition(position);
					mainTask.setPosition(position);
					mainTask.setUserTaskState(location);
					mainTask.setFlag(flag);
					mainTask.setFinishTime(finishTime);
					mainTask.setUserExpiryTime(updateTimeForUser);
					list.add(mainTask);
				}
			}
			c1.close();
		}
		return list;
	}

	/**
	 * Like the other single-column updaters below, this changes only rows whose main_task_id
	 * matches and does nothing when none does; main_task_last_progress is kept separately through
	 * updateLastProgress.
	 */
	public final void updateProgress(String taskId, int progress) {
		ContentValues value = new ContentValues();
		value.put("main_task_progress", progress);
		db.update("main_task", value,
				"main_task_id = ?", new String[] { taskId });

	}

	public final void updateExeId(String taskId, String exeId) {
		ContentValues value = new ContentValues();
		value.put("main_task_exe_id", exeId);
		db.update("main_task", value,
				"main_task_id = ? ", new String[] { taskId });

	}

	/**
	 * Renames the row's main_task_id from oldTaskId to newTaskId while setting its time, so later
	 * lookups must use newTaskId; queued requests still carrying oldTaskId are rewritten by
	 * TransactionDao.updateMainTaskId, not here.
	 */
	public final void updateTime(String newTaskId, String oldTaskId, String date) {
		ContentValues value = new ContentValues();
		value.put("main_task_id", newTaskId);
		value.put("main_task_time", date);
		db.update("main_task", value,
				"main_task_id = ? ", new String[] { oldTaskId });

	}

	/**
	 * startTime is stored in main_task_small_image and groupId in main_task_big_image, the columns
	 * that getTask reads back into setImagePaths and setGroupId.
	 */
	public final void updateNoteAndImages(String id, String note,
			String startTime, String groupId) {
		ContentValues value = new ContentValues();
		value.put("main_task_note", note);
		value.put("main_task_small_image", startTime);
		value.put("main_task_big_image", groupId);
		db.update("main_task", value,
				"main_task_id = ? ", new String[] { id });
	}

	/**
	 * Counts rows whose main_task_is_deleted equals count but is not 3, so countTasks(3) always
	 * returns 0 while countByDeleteState(3) counts those rows. The ordering has no effect on the
	 * count; a null cursor gives 0.
	 */
	public final int countTasks(int count) {
		final String[] columns = { "main_task_id" };
		Cursor c = db.query("main_task", columns,
				"main_task_is_deleted != ? and main_task_is_deleted = ? ",
				new String[] { "3", String.valueOf(count) }, null, null,
				"main_task_time desc");
		if (c != null) {
			int size = c.getCount();
			c.close();
			return size;
		}
		return 0;
	}

	/**
	 * Returns 0 both when the task is missing and when its progress is 0; exists distinguishes the
	 * two.
	 */
	public final int getProgress(String id) {
		int result = 0;
		Cursor c = db.query("main_task",
				new String[] { "main_task_progress" },
				"main_task_id = ?", new String[] { id }, null,
				null, null);
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				result = c.getInt(0);
			}
			c.close();
		}
		return result;
	}

	/**
	 * Maps every task id in the table to its progress, whatever its delete state; a repeated id
	 * keeps the value from the last row read.
	 */
	public final Map getProgressMap() {
		Cursor c = db.query("main_task", null, null, null,
				null, null, null);
		Map map = new HashMap();
		if (c != null) {
			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					String id = c.getString(c
							.getColumnIndex("main_task_id"));
					int progress = c.getInt(c
							.getColumnIndex("main_task_progress"));
					map.put(id, Integer.valueOf(progress));
				}
			}
			c.close();
		}
		return map;
	}

	public final void updateLastProgress(String taskId, int progress) {
		ContentValues value = new ContentValues();
		value.put("main_task_last_progress", progress);
		db.update("main_task", value,
				"main_task_id = ?", new String[] { taskId });
	}

	public final void updateNote(String id, String note) {
		ContentValues value = new ContentValues();
		value.put("main_task_note", note);
		db.update("main_task", value,
				"main_task_id = ?", new String[] { id });
	}

	/**
	 * Counts rows with exactly this main_task_is_deleted value, fetching only the id column.
	 */
	public final int countByDeleteState(final int state) {
		final String[] columns = { "main_task_id" };
		Cursor c = db.query("main_task", columns,
				"main_task_is_deleted = ?",
				new String[] { String.valueOf(state) }, null, null, null);
		int size = 0;
		if (c != null) {
			size = c.getCount();
			c.close();
		}
		return size;
	}

	/**
	 * Returns the number of rows removed, which is 0 when the id is absent; the row is gone for
	 * good, unlike with updateDeleteState, which only changes the state column.
	 */
	public final int deleteTask(String id) {
		int i = db.delete("main_task",
				"main_task_id = ?", new String[] { id });
		return i;
	}

	/**
	 * Only rows with state 3 are selected, so every value in the map is 3 and the map in effect
	 * serves as a set of those task ids.
	 */
	public final Map getDeletedStateMap() {
		Cursor c = db.query("main_task", null,
				"main_task_is_deleted = ? ",
				new String[] { "3" }, null, null, null);
		Map map = new HashMap();
		if (c != null) {
			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					final String id = c.getString(c
							.getColumnIndex("main_task_id"));
					int state = c.getInt(c
							.getColumnIndex("main_task_is_deleted"));
					map.put(id, Integer.valueOf(state));
				}
			}
			c.close();
		}
		return map;
	}

	/**
	 * Clears the unread flag by writing 0, the same value insertTaskWithImages gives new rows.
	 */
	public final void markRead(String id) {
		ContentValues value = new ContentValues();
		value.put("main_task_unread", 0);
		db.update("main_task", value,
				"main_task_id = ?", new String[] { id });
	}

	/**
	 * Writes the state that getTasksByDeleteState, countTasks, countByDeleteState and
	 * getExpiryTimes filter on; getExpiryTimes takes only state 0.
	 */
	public final void updateDeleteState(String id, int state) {
		ContentValues value = new ContentValues();
		value.put("main_task_is_deleted", state);
		db.update("main_task", value,
				"main_task_id = ?", new String[] { id });
	}

	/**
	 * True when at least one row has both this id and this creator; a null cursor counts as false.
	 * existsForExecutor does the same check with main_task_exe_id.
	 */
	public final boolean existsForCreator(String id, String creatorId) {
		Cursor c = db.query("main_task", null,
				"main_task_id = ? and main_task_creator_id = ? ",
				new String[] { id, creatorId }, null, null, null);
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
	 * Removes every main_task row and returns how many were removed; partner_table and
	 * net_transation_table are left untouched.
	 */
	public final int deleteAll() {
		int i = db.delete("main_task", null, null);
		return i;
	}

	public final boolean existsForExecutor(String id, String exeId) {
		Cursor c = db.query("main_task", null,
				"main_task_id = ? and main_task_exe_id = ?",
				new String[] { id, exeId }, null, null, null);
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
	 * Returns the small-image column of the first matching row, or an empty string when no row has
	 * this id.
	 */
	public final String getSmallImage(String id) {
		Cursor c = db.query("main_task",
				new String[] { "main_task_small_image" },
				"main_task_id = ? ", new String[] { id }, null,
				null, null);
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				String pic = c.getString(0);
				c.close();
				return pic;
			}
			c.close();
		}
		return "";
	}

	/**
	 * The value comes first and the id second, the reverse of updateNote and updateProgress;
	 * updateUserExpTime uses the same value-first order.
	 */
	public final void updateExpTime(String startTime, String id) {
		ContentValues value = new ContentValues();
		value.put("main_task_exptime", startTime);
		db.update("main_task", value,
				"main_task_id = ? ", new String[] { id });
	}

	/**
	 * Changes the value that getExpiryTimes and getTasksByDeleteState sort and compare on.
	 */
	public final void updateUserExpTime(String updateTimeForUser, String id) {
		ContentValues value = new ContentValues();
		value.put("main_task_exptime_for_user", updateTimeForUser);
		db.update("main_task", value,
				"main_task_id = ? ", new String[] { id });
	}

	/**
	 * Fetches a single column, which is enough to see whether any row has this id.
	 */
	public final boolean exists(String id) {
		Cursor c = db.query("main_task",
				new String[] { "main_task_name" }, "main_task_id = ? ",
				new String[] { id }, null, null, null);
		if ((c != null) && (c.getCount() > 0)) {
			c.close();
			return true;
		}
		if (c != null)
			c.close();
		return false;
	}

	/**
	 * Returns "0" when the task is missing, so a missing task reads as an expiry at time zero,
	 * which Long.valueOf can still parse.
	 */
	public final String getUserExpTime(String taskId) {
		Cursor c = db.query("main_task",
				new String[] { "main_task_exptime_for_user" },
				"main_task_id = ? ", new String[] { taskId }, null, null, null);
		if (c != null) {
			if (c.getCount() > 0) {
				c.moveToFirst();
				String updateTimeForUser = c.getString(0);
				c.close();
				return updateTimeForUser;
			}
			c.close();
		}
		return "0";
	}

	/**
	 * Tasks of one main_task_is_deleted value whose name contains text, soonest user expiry first.
	 */
	public final List searchTasks(int state, String text) {
		// Each matching id is loaded again through getTask, one extra query per result. Any % or _
		// inside text acts as a LIKE wildcard, because text is passed through unchanged.
		List list = new ArrayList();
		Cursor c = db.query("main_task", new String[] { "main_task_id" },
				"main_task_is_deleted = ? and main_task_name like ?",
				new String[] { String.valueOf(state), "%" + text + "%" }, null, null,
				"main_task_exptime_for_user asc");
		while (c.moveToNext()) {
			list.add(getTask(c.getString(0)));
		}
		c.close();
		return list;
	}

}
