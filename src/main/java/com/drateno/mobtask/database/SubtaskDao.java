/*
 * Reads and writes rows of the subtask table through the shared SQLite handle of the TaskDatabase
 * singleton, converting between rows and LocalTask objects. Queries pick rows either by the parent
 * task id column or by the subtask id column, never by the _id key. Progress lives in two columns:
 * updateProgress writes both, and resetLastProgress copies the current progress into the
 * last-progress column for every row. listMySubtasks reads the current user's id from UserPrefs,
 * using the stored Context, and builds one list from three separate queries.
 */
package com.drateno.mobtask.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drateno.mobtask.model.LocalTask;
import com.drateno.mobtask.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/********************************************
 * <p/>
 * 对子任务 DAO 操作类
 * <p/>
 * ******************************************
 */
public final class SubtaskDao {

    /**
     * Handle owned by the TaskDatabase singleton; this class never opens or closes it, so every
     * instance works on the same connection.
     */
    private SQLiteDatabase db;
    /**
     * Kept so listMySubtasks can build UserPrefs and look up the current user id.
     */
    private Context mContext;

    public SubtaskDao(Context context) {
        this.db = TaskDatabase.getInstance(context).getDatabase();
        mContext = context;
    }

    /**
     * Counts rows whose parent-task column equals mainTaskID by fetching only the subtask ids and
     * taking the cursor size; a null cursor gives 0.
     */
    public final int countByTaskId(String mainTaskID) {
        int count = 0;
        Cursor cursor = db.query(TaskDatabase.SUBTASK_TABLE, new String[] {
                TaskDatabase.SUBTASK_ID
        }, TaskDatabase.SUBTASK_TASK_ID + " = ? ", new String[] {
            mainTaskID
        }, null, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }

    /**
     * LocalTask's generic fields carry the subtask columns: status is progress, sortOrder is last
     * progress, flag is the has-note value, count is the note-image value, extra is the exptime
     * and userId is the executor. listMySubtasks reads them back with the matching setters, so the
     * two mappings must change together. The return value is the result of SQLiteDatabase.insert,
     * which is the new row id or -1 on failure.
     */
    public final long insertSubtask(LocalTask subtask) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(TaskDatabase.SUBTASK_TASK_ID, subtask.getMainTaskId());
        contentValues.put(TaskDatabase.SUBTASK_NAME, subtask.getTitle());
        contentValues.put(TaskDatabase.SUBTASK_PROGRESS, subtask.getStatus());
        contentValues.put(TaskDatabase.SUBTASK_LAST_PROGRESS, subtask.getSortOrder());
        contentValues.put(TaskDatabase.SUBTASK_TIME, subtask.getTaskTime());
        contentValues.put(TaskDatabase.SUBTASK_ID, subtask.getTaskId());
        contentValues.put(TaskDatabase.SUBTASK_EXECUTOR_ID, subtask.getUserId());
        contentValues.put(TaskDatabase.SUBTASK_HAS_NOTE, subtask.getFlag());
        contentValues.put(TaskDatabase.SUBTASK_NOTE, subtask.getRemark());
        contentValues.put(TaskDatabase.SUBTASK_HAS_NOTE_IMAGE, subtask.getCount());
        contentValues.put(TaskDatabase.SUBTASK_EXPTIME, subtask.getExtra());
        return db.insert(TaskDatabase.SUBTASK_TABLE, null, contentValues);
    }

    /**
     * Exposes the shared handle so callers can run statements this class does not provide.
     */
    public final SQLiteDatabase getDatabase() {
        return db;
    }

    /**
     * Writes the same value to progress and last progress, so right after the call the two columns
     * are equal on every row carrying this subtask id.
     */
    public final void updateProgress(int newProgress, String subtaskId) {
        ContentValues values = new ContentValues();
        values.put(TaskDatabase.SUBTASK_PROGRESS, newProgress);
        values.put(TaskDatabase.SUBTASK_LAST_PROGRESS, newProgress);
        db.update(TaskDatabase.SUBTASK_TABLE, values, TaskDatabase.SUBTASK_ID + " = ?", new String[] {
            subtaskId
        });
    }

    /**
     * Replaces the executor on all rows with this subtask id; if no row matches, nothing changes.
     */
    public final void updateExecutorId(String subtaskId, String executorId) {
        ContentValues values = new ContentValues();
        values.put(TaskDatabase.SUBTASK_EXECUTOR_ID, executorId);
        db.update(TaskDatabase.SUBTASK_TABLE, values, TaskDatabase.SUBTASK_ID + " = ? ", new String[] {
            subtaskId
        });
    }

    /**
     * Writes the note text and the note-image value together; the has-note column keeps its old
     * value.
     */
    public final void updateNote(String subtaskId, String newStr, int count) {
        ContentValues values = new ContentValues();
        values.put(TaskDatabase.SUBTASK_NOTE, newStr);
        values.put(TaskDatabase.SUBTASK_HAS_NOTE_IMAGE, count);
        db.update(TaskDatabase.SUBTASK_TABLE, values, TaskDatabase.SUBTASK_ID + " = ? ", new String[] {
            subtaskId
        });
    }

    /**
     * Rows are matched by their current id, subTaskId, and that id is rewritten to tempTaskId
     * along with the time. Afterwards the row can only be found under tempTaskId, so later updates
     * and deletes must pass the new value.
     */
    public final void updateIdAndTime(String tempTaskId, String subTaskId, String time) {
        ContentValues values = new ContentValues();
        values.put(TaskDatabase.SUBTASK_ID, tempTaskId);
        values.put(TaskDatabase.SUBTASK_TIME, time);
        db.update(TaskDatabase.SUBTASK_TABLE, values, TaskDatabase.SUBTASK_ID + " = ? ", new String[] {
            subTaskId
        });
    }

    /**
     * Copies each row's progress into its last-progress column with one update per row, keyed by
     * subtask id, so afterwards the two columns agree across the whole table.
     */
    public final void resetLastProgress() {
        // The scan and all per-row updates share one transaction, so the updates are committed
        // together at endTransaction rather than one by one.
        db.beginTransaction();
        Cursor cursor = db.query(TaskDatabase.SUBTASK_TABLE, new String[] {
                TaskDatabase.SUBTASK_ID, TaskDatabase.SUBTASK_PROGRESS
        }, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // If two rows share a subtask id, the update keyed on that id hits both rows,
                    // so both end up with the progress of whichever row is read last.
                    String taskId = cursor.getString(cursor.getColumnIndex(TaskDatabase.SUBTASK_ID));
                    int progress = cursor.getInt(cursor.getColumnIndex(TaskDatabase.SUBTASK_PROGRESS));
                    ContentValues values = new ContentValues();
                    values.put(TaskDatabase.SUBTASK_LAST_PROGRESS, progress);
                    db.update(TaskDatabase.SUBTASK_TABLE, values, TaskDatabase.SUBTASK_ID + " = ? ", new String[] {
                        taskId
                    });
                }
            }
            cursor.close();
        }
        db.setTransactionSuccessful();
        db.endTransaction();

    }

    /**
     * Returns one parent task's subtasks in three groups, appended in this order. First come the
     * current user's subtasks with exptime above 0, ascending by exptime. Next come the current
     * user's subtasks with exptime equal to 0. Last come every other executor's subtasks, newest
     * time first. For example, two timed own subtasks, one untimed own subtask and three others'
     * subtasks give a six-item list in that order. Rows whose executor or exptime is null match
     * none of the three filters and are left out.
     */
    public final List listMySubtasks(String mainTaskId) {

        // One transaction spans all three queries and is ended only after the last cursor is
        // closed.
        db.beginTransaction();
        List subTaskList = new ArrayList();

        //执行人是自己的子任务，有执行时间
        //先查询出各个子任务
        UserPrefs prefs = new UserPrefs(mContext);
        // The current user's id from preferences; it separates the user's own subtasks from other
        // people's.
        String uid = prefs.getUid();
        Cursor cursor = db.query(TaskDatabase.SUBTASK_TABLE, null,
                TaskDatabase.SUBTASK_TASK_ID + " = ? and " + TaskDatabase.SUBTASK_EXECUTOR_ID + " = ? and " + TaskDatabase.SUBTASK_EXPTIME
                        + " > 0 ", new String[] {
                        mainTaskId, uid
                }, null, null, TaskDatabase.SUBTASK_EXPTIME + " asc");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(cursor.getColumnIndex(TaskDatabase.SUBTASK_NAME));
                    String time = cursor.getString(cursor.getColumnIndex(TaskDatabase.SUBTASK_TIME));
                    int progress = cursor.getInt(cursor.getColumnIndex(TaskDatabase.SUBTASK_PROGRESS));
                    int lastProgress = cursor.getInt(cursor.getColumnIndex(TaskDatabase.SUBTASK_LAST_PROGRESS));
                    String taskId = cursor.getString(cursor.getColumnIndex(TaskDatabase.SUBTASK_ID));
                    String exeId = cursor.getString(cursor.getColumnIndex(TaskDatabase.SUBTASK_EXECUTOR_ID));
                    int hasNote = cursor.getInt(cursor.getColumnIndex(TaskDatabase.SUBTASK_HAS_NOTE));
                    int mHasNoteImage = cursor.getInt(cursor.getColumnIndex(TaskDatabase.SUBTASK_HAS_NOTE_IMAGE));
                    String note = cursor.getString(cursor.getColumnIndex(TaskDatabase.SUBTASK_NOTE));
                    String subExptime = cursor.getString(cursor.getColumnIndex(TaskDatabase.SUBTASK_EXPTIME));
                    // The parent id is taken from the argument, not the row; the other setters
                    // mirror the column mapping in insertSubtask.
                    LocalTask subtask = new LocalTask();
                    subtask.setMainTaskId(mainTaskId);
                    subtask.setTitle(name);
                    subtask.setStatus(progress);
                    subtask.setSortOrder(lastProgress);
                    subtask.setTaskTime(time);
                    subtask.setTaskId(taskId);
                    subtask.setUserId(exeId);
                    subtask.setFlag(hasNote);
                    subtask.setCount(mHasNoteImage);
                    subtask.setRemark(note);
                    subtask.setExtra(subExptime);
                    subTaskList.add(subtask);
                }
            }
            cursor.close();
        }


        //执行人是自己的子任务，无执行时间
        Cursor myCursor = db.query(TaskDatabase.SUBTASK_TABLE, null,
                TaskDatabase.SUBTASK_TASK_ID + " = ? and " + TaskDatabase.SUBTASK_EXECUTOR_ID + " = ? and " + TaskDatabase.SUBTASK_EXPTIME
                        + " = 0 ", new String[] {
                        mainTaskId, uid
                }, null, null, TaskDatabase.SUBTASK_EXPTIME + " asc");
        // These rows are appended after the timed ones, so untimed own subtasks always follow the
        // timed group.
        if (myCursor != null) {
            if (myCursor.getCount() > 0) {
                while (myCursor.moveToNext()) {
                    String name = myCursor.getString(myCursor.getColumnIndex(TaskDatabase.SUBTASK_NAME));
                    String time = myCursor.getString(myCursor.getColumnIndex(TaskDatabase.SUBTASK_TIME));
                    int progress = myCursor.getInt(myCursor.getColumnIndex(TaskDatabase.SUBTASK_PROGRESS));
                    int lastProgress = myCursor.getInt(myCursor.getColumnIndex(TaskDatabase.SUBTASK_LAST_PROGRESS));
                    String taskId = myCursor.getString(myCursor.getColumnIndex(TaskDatabase.SUBTASK_ID));
                    String exeId = myCursor.getString(myCursor.getColumnIndex(TaskDatabase.SUBTASK_EXECUTOR_ID));
                    int hasNote = myCursor.getInt(myCursor.getColumnIndex(TaskDatabase.SUBTASK_HAS_NOTE));
                    int mHasNoteImage = myCursor.getInt(myCursor.getColumnIndex(TaskDatabase.SUBTASK_HAS_NOTE_IMAGE));
                    String note = myCursor.getString(myCursor.getColumnIndex(TaskDatabase.SUBTASK_NOTE));
                    String subExptime = myCursor.getString(myCursor.getColumnIndex(TaskDatabase.SUBTASK_EXPTIME));
                    LocalTask subtask = new LocalTask();
                    subtask.setMainTaskId(mainTaskId);
                    subtask.setTitle(name);
                    subtask.setStatus(progress);
                    subtask.setSortOrder(lastProgress);
                    subtask.setTaskTime(time);
                    subtask.setTaskId(taskId);
                    subtask.setUserId(exeId);
                    subtask.setFlag(hasNote);
                    subtask.setCount(mHasNoteImage);
                    subtask.setRemark(note);
                    subtask.setExtra(subExptime);
                    subTaskList.add(subtask);
                }
            }
            myCursor.close();
        }

        //执行人不是自己的子任务
        Cursor expCursor = db.query(TaskDatabase.SUBTASK_TABLE, null,
                TaskDatabase.SUBTASK_TASK_ID + " = ? and " + TaskDatabase.SUBTASK_EXECUTOR_ID + " != ? ", new String[] {
                        mainTaskId, uid
                }, null, null, TaskDatabase.SUBTASK_TIME + " desc");
        // This group is ordered by the time column, not by exptime, and ends the list.
        if (expCursor != null) {
            if (expCursor.getCount() > 0) {
                while (expCursor.moveToNext()) {
                    String name = expCursor.getString(expCursor.getColumnIndex(TaskDatabase.SUBTASK_NAME));
                    String time = expCursor.getString(expCursor.getColumnIndex(TaskDatabase.SUBTASK_TIME));
                    int progress = expCursor.getInt(expCursor.getColumnIndex(TaskDatabase.SUBTASK_PROGRESS));
                    int lastProgress = expCursor.getInt(expCursor.getColumnIndex(TaskDatabase.SUBTASK_LAST_PROGRESS));
                    String taskId = expCursor.getString(expCursor.getColumnIndex(TaskDatabase.SUBTASK_ID));
                    String exeId = expCursor.getString(expCursor.getColumnIndex(TaskDatabase.SUBTASK_EXECUTOR_ID));
                    int hasNote = expCursor.getInt(expCursor.getColumnIndex(TaskDatabase.SUBTASK_HAS_NOTE));
                    int mHasNoteImage = expCursor.getInt(expCursor.getColumnIndex(TaskDatabase.SUBTASK_HAS_NOTE_IMAGE));
                    String note = expCursor.getString(expCursor.getColumnIndex(TaskDatabase.SUBTASK_NOTE));
                    String subExptime = expCursor.getString(expCursor.getColumnIndex(TaskDatabase.SUBTASK_EXPTIME));
                    LocalTask subtask = new LocalTask();
                    subtask.setMainTaskId(mainTaskId);
                    subtask.setTitle(name);
                    subtask.setStatus(progress);
                    subtask.setSortOrder(lastProgress);
                    subtask.setTaskTime(time);
                    subtask.setTaskId(taskId);
                    subtask.setUserId(exeId);
                    subtask.setFlag(hasNote);
                    subtask.setCount(mHasNoteImage);
                    subtask.setRemark(note);
                    subtask.setExtra(subExptime);
                    subTaskList.add(subtask);
                }
            }
            expCursor.close();
        }
        // Commits and closes the transaction opened at the top; the list is returned only after it
        // ends.
        db.setTransactionSuccessful();
        db.endTransaction();

        return subTaskList;
    }

    /**
     * True when at least one row has this parent and executor; the ordering clause has no effect
     * on the result.
     */
    public final boolean hasSubtaskForExecutor(String mainTaskId, String executorId) {
        boolean hasSubtask = false;
        //先查询出各个子任务
        Cursor cursor = db.query(TaskDatabase.SUBTASK_TABLE, null,
                TaskDatabase.SUBTASK_TASK_ID + " = ? and " + TaskDatabase.SUBTASK_EXECUTOR_ID + " = ? ", new String[] {
                        mainTaskId, executorId
                }, null, null, TaskDatabase.SUBTASK_TIME + " desc");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                hasSubtask = true;
            }
            cursor.close();
        }
        return hasSubtask;
    }

    /**
     * Maps each subtask id to its progress for one parent task. If an id appears more than once,
     * the row read last overwrites the earlier ones. An unknown task gives an empty map.
     */
    public final Map getProgressMap(String taskId) {
        Cursor cursor = db.query(TaskDatabase.SUBTASK_TABLE, null, TaskDatabase.SUBTASK_TASK_ID + " = ? ", new String[] {
            taskId
        }, null, null, null);
        Map<String, Integer> map = new HashMap<String, Integer>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int status = cursor.getInt(cursor.getColumnIndex(TaskDatabase.SUBTASK_PROGRESS));
                    String id = cursor.getString(cursor.getColumnIndex(TaskDatabase.SUBTASK_ID));
                    map.put(id, status);
                }
            }
            cursor.close();
        }
        return map;
    }

    public final void updateExptime(String subTaskId, String timeTag) {
        ContentValues values = new ContentValues();
        values.put(TaskDatabase.SUBTASK_EXPTIME, timeTag);
        db.update(TaskDatabase.SUBTASK_TABLE, values, TaskDatabase.SUBTASK_ID + " = ? ", new String[] {
            subTaskId
        });
    }

    /**
     * Adds up the progress of every subtask under taskId; for example, progresses of 100, 40 and 0
     * give 140. A task with no subtasks gives 0, and the sort order does not change the sum.
     */
    public final int sumProgressByTask(String taskId) {
        int total = 0;
        Cursor cursor = db.query(TaskDatabase.SUBTASK_TABLE, new String[] {
            TaskDatabase.SUBTASK_PROGRESS
        }, TaskDatabase.SUBTASK_TASK_ID + " = ? ", new String[] {
            taskId
        }, null, null, TaskDatabase.SUBTASK_TIME + " desc");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int i = cursor.getInt(0);
                    total += i;
                }
            }
            cursor.close();
        }
        return total;
    }

    /**
     * Looks for this executor's subtasks under mainTaskId whose exptime is past the end of today,
     * and takes the one with the earliest time column. It returns "0" when nothing matches or when
     * the stored value is null or empty.
     */
    public final String getNextExptime(String mainTaskId, String executorId) {
        String expTime = "0";
        Date today = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        // Date.getYear counts from 1900, so 1900 is added back before setting the calendar to
        // today's date with hour, minute and second set to zero.
        calendar.set(today.getYear() + 1900, today.getMonth(), today.getDate(), 0, 0, 0);
        long startMillis = calendar.getTime().getTime();
        // The end of today is one day after the start: 24 * 60 * 60 * 1000 = 86,400,000 ms.
        long endMillis = startMillis + 24 * 60 * 60 * 1000;

        //先查询出各个子任务
        Cursor cursor = db.query(TaskDatabase.SUBTASK_TABLE, new String[] {
            TaskDatabase.SUBTASK_EXPTIME
        }, TaskDatabase.SUBTASK_TASK_ID + " = ? and " + TaskDatabase.SUBTASK_EXECUTOR_ID + " = ? and " + TaskDatabase.SUBTASK_EXPTIME
                + " > ? ", new String[] {
                mainTaskId, executorId, String.valueOf(endMillis)
        }, null, null, TaskDatabase.SUBTASK_TIME + " asc");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                expTime = cursor.getString(0);
            }
            cursor.close();
        }
        // A missing or empty stored exptime is reported as "0", the same value as when no row
        // matched.
        if (expTime == null || expTime.equals("")) {
            expTime = "0";
        }
        return expTime;
    }

    /**
     * Removes every row with this subtask id; deleteByTask below removes all subtasks of one
     * parent instead.
     */
    public final void deleteById(String taskId) {
        db.delete(TaskDatabase.SUBTASK_TABLE, TaskDatabase.SUBTASK_ID + " = ?", new String[] {
            taskId
        });
    }
    
    public final void deleteByTask(String taskId) {
        db.delete(TaskDatabase.SUBTASK_TABLE, TaskDatabase.SUBTASK_TASK_ID + " = ?", new String[] {
            taskId
        });
    }

    //取子任务的完成个数和总个数
    public final int[] countCompletedAndTotal(String taskId) {
        // Two counting queries: the first counts all rows of the parent, the second counts those
        // whose progress equals exactly 100. The result is {complete, total}, so five subtasks
        // with two at 100 give {2, 5}, and an unknown task gives {0, 0}.
        int total = 0;
        int complete = 0;
        Cursor cursor = db.query(TaskDatabase.SUBTASK_TABLE, new String[] {
            TaskDatabase.ID
        }, TaskDatabase.SUBTASK_TASK_ID + " = ?", new String[] {
            taskId
        }, null, null, TaskDatabase.SUBTASK_TIME + " desc");
        if (cursor != null) {
            total = cursor.getCount();
            cursor.close();
        }

        Cursor finished = db.query(TaskDatabase.SUBTASK_TABLE, new String[] {
            TaskDatabase.ID
        }, TaskDatabase.SUBTASK_TASK_ID + " = ? and " + TaskDatabase.SUBTASK_PROGRESS + " = 100 ", new String[] {
            taskId
        }, null, null, TaskDatabase.SUBTASK_TIME + " desc");
        if (finished != null) {
            complete = finished.getCount();
            finished.close();
        }

        int[] array = new int[2];
        array[0] = complete;
        array[1] = total;

        return array;
    }

    //取最新子任务的执行时间
    public final String getLatestExptime(String taskId) {
        // Returns the exptime of the row with the greatest time column under taskId, or "0" when
        // the parent has no subtasks. Unlike getNextExptime, the stored value is returned without
        // a null or empty check.
        String expTime = "0";
        Cursor cursor = db.query(TaskDatabase.SUBTASK_TABLE, new String[] {
            TaskDatabase.SUBTASK_EXPTIME
        }, TaskDatabase.SUBTASK_TASK_ID + " = ? ", new String[] {
            taskId
        }, null, null, TaskDatabase.SUBTASK_TIME + " desc");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                expTime = cursor.getString(0);
            }
            cursor.close();
        }
        return expTime;
    }
}
