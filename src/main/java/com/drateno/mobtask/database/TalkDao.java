/*
 * Stores and reads chat messages for each task in the talk table, through the shared handle of the
 * TaskDatabase singleton, and maps rows to and from UserProfile objects. insertMessage adds a
 * message. updateSuccess, updateTime and exists then find messages by the message id column.
 * listByTask returns a task's messages in time order, and countUnread counts those whose read
 * column is 1.
 */
package com.drateno.mobtask.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drateno.mobtask.model.UserProfile;

import java.util.ArrayList;
import java.util.List;

/********************************************
 * <p/>
 * 对聊天数据操作类
 * <p/>
 * ******************************************
 */
public final class TalkDao {

    /**
     * Shared handle from the TaskDatabase singleton; this class never closes it.
     */
    private SQLiteDatabase db;

    public TalkDao(Context context) {
        this.db = TaskDatabase.getInstance(context).getDatabase();
    }

    /**
     * Rows are ordered by the time column, ascending. Each UserProfile gets its task id from the
     * argument rather than the row. A task with no messages gives an empty list.
     */
    public final List listByTask(String taskId) {
        // 取得指定主任务下所有聊天记录
        Cursor cursor = db.query(TaskDatabase.TALK_TABLE, null, TaskDatabase.TALK_TASK_ID + " = ?", new String[] {
            taskId
        }, null, null, TaskDatabase.TALK_TIME + " asc");

        List allMessageList = new ArrayList();

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String content = cursor.getString(cursor.getColumnIndex(TaskDatabase.TALK_CONTENT));
                    String talktime = cursor.getString(cursor.getColumnIndex(TaskDatabase.TALK_TIME));
                    String uid = cursor.getString(cursor.getColumnIndex(TaskDatabase.TALK_UID));
                    String id = cursor.getString(cursor.getColumnIndex(TaskDatabase.TALK_ID));
                    String userName = cursor.getString(cursor.getColumnIndex(TaskDatabase.TALK_USER_NAME));
                    String avatar = cursor.getString(cursor.getColumnIndex(TaskDatabase.TALK_AVATAR));
                    int type = cursor.getInt(cursor.getColumnIndex(TaskDatabase.TALK_TYPE));
                    int success = cursor.getInt(cursor.getColumnIndex(TaskDatabase.TALK_SUCCESS));
                    String thumbnailUrl = cursor.getString(cursor.getColumnIndex(TaskDatabase.TALK_THUMBNAIL_URL));
                    UserProfile mesg = new UserProfile();
                    mesg.setContent(content);
                    mesg.setTime(talktime);
                    mesg.setUserId(uid);
                    mesg.setMessageId(id);
                    mesg.setTaskId(taskId);
                    mesg.setUserName(userName);
                    mesg.setType(type);
                    mesg.setState(success);
                    mesg.setAvatar(avatar);
                    mesg.setThumbnailUrl(thumbnailUrl);
                    allMessageList.add(mesg);
                }
            }
            cursor.close();
        }

        return allMessageList;
    }

    /**
     * The user name column is filled from getNickname, but listByTask reads it back through
     * setUserName. The read column comes from getUnread, and countUnread later compares that value
     * with 1.
     */
    public final void insertMessage(UserProfile localMsg) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(TaskDatabase.TALK_TASK_ID, localMsg.getTaskId());
        contentValues.put(TaskDatabase.TALK_CONTENT, localMsg.getContent());
        contentValues.put(TaskDatabase.TALK_TIME, localMsg.getTime());
        contentValues.put(TaskDatabase.TALK_ID, localMsg.getMessageId());
        contentValues.put(TaskDatabase.TALK_UID, localMsg.getUserId());
        contentValues.put(TaskDatabase.TALK_USER_NAME, localMsg.getNickname());
        contentValues.put(TaskDatabase.TALK_TYPE, localMsg.getType());
        contentValues.put(TaskDatabase.TALK_SUCCESS, localMsg.getState());
        contentValues.put(TaskDatabase.TALK_AVATAR, localMsg.getAvatar());
        contentValues.put(TaskDatabase.TALK_READ, localMsg.getUnread());
        contentValues.put(TaskDatabase.TALK_THUMBNAIL_URL, localMsg.getThumbnailUrl());
        db.insert(TaskDatabase.TALK_TABLE, null, contentValues);
    }

    /**
     * Sets the success column on every row whose message id equals tmp; if no row matches, nothing
     * changes.
     */
    public final void updateSuccess(String tmp, int isSuccess) {
        ContentValues values = new ContentValues();
        values.put(TaskDatabase.TALK_SUCCESS, isSuccess);
        db.update(TaskDatabase.TALK_TABLE, values, TaskDatabase.TALK_ID + " = ? ", new String[] {
            tmp
        });
    }

    /**
     * Rewrites the time column on every row with this message id, which changes where the message
     * falls in listByTask's ordering.
     */
    public final void updateTime(String tmp, String time) {
        ContentValues values = new ContentValues();
        values.put(TaskDatabase.TALK_TIME, time);
        db.update(TaskDatabase.TALK_TABLE, values, TaskDatabase.TALK_ID + " = ? ", new String[] {
            tmp
        });
    }

    /**
     * True when at least one row already has this message id; the full rows are fetched but only
     * their count is used.
     */
    public final boolean exists(String newMesgId) {
        Cursor cursor = db.query(TaskDatabase.TALK_TABLE, null, TaskDatabase.TALK_ID + " = ?", new String[] {
            newMesgId
        }, null, null, null);
        boolean isValid = false;
        if (cursor != null) {
            isValid = cursor.getCount() > 0;
            cursor.close();
        }
        return isValid;
    }

    /**
     * Counts a task's messages whose read column equals 1; for example, three messages inserted
     * with getUnread returning 1 give 3. Nothing in this class changes the read column after
     * insert.
     */
    public final int countUnread(String id) {
        int count = 0;
        Cursor cursor = db.query(TaskDatabase.TALK_TABLE, null, TaskDatabase.TALK_READ + " = ? and " + TaskDatabase.TALK_TASK_ID
                + " = ? ", new String[] {
            "1", String.valueOf(id)
        }, null, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }
    
    /**
     * Removes all chat rows of one task.
     */
    public final void deleteByTask(String taskId) {
        db.delete(TaskDatabase.TALK_TABLE, TaskDatabase.TALK_TASK_ID + " = ?", new String[] {
            taskId
        });
    }
}
