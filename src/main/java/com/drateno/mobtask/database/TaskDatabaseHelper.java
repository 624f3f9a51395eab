/*
 * Creates and migrates the task database schema for SQLiteOpenHelper, taking the file name,
 * version and CREATE statements from the TaskDatabase that constructs it. onCreate builds all six
 * tables at the current layout. onUpgrade adds the columns an older file lacks by running ALTER
 * TABLE steps chosen by the old version number.
 */
package com.drateno.mobtask.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/********************************************
 * <p/>
 * 任务应用（主任务、子任务、交流共享）数据库操作帮助类
 * <p/>
 * ******************************************
 */
final class TaskDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Source of the name, version and create statements; it is set before getWritableDatabase can
     * trigger onCreate or onUpgrade.
     */
    final TaskDatabase manager;

    public TaskDatabaseHelper(TaskDatabase manager, Context context) {
        super(context, manager.databaseName, null, manager.databaseVersion);
        this.manager = manager;
    }

    /**
     * Adds the three exptime columns as TEXT with an empty-string default, which existing rows
     * take.
     */
    private static void addExptimeColumns(SQLiteDatabase db) {
        String addMainTaskExptime = "alter table " + TaskDatabase.MAIN_TASK_TABLE + " add column " + TaskDatabase.MAIN_TASK_EXPTIME
                + " TEXT DEFAULT \"\"";
        String addMainTaskExptimeForUser = "alter table " + TaskDatabase.MAIN_TASK_TABLE + " add column "
                + TaskDatabase.MAIN_TASK_EXPTIME_FOR_USER + " TEXT DEFAULT \"\"";
        String addSubtaskExpTime = "alter table " + TaskDatabase.SUBTASK_TABLE + " add column " + TaskDatabase.SUBTASK_EXPTIME
                + " TEXT DEFAULT \"\"";

        db.execSQL(addMainTaskExptime);
        db.execSQL(addMainTaskExptimeForUser);
        db.execSQL(addSubtaskExpTime);
    }

    /**
     * The note column and the two image columns get an empty-text default. The note-image column
     * is INTEGER with no default, so existing rows hold null there.
     */
    private static void addImageAndNoteColumns(SQLiteDatabase db) {
        String addMainTaskSmallImage = "alter table " + TaskDatabase.MAIN_TASK_TABLE + " add column " + TaskDatabase.MAIN_TASK_SMALL_IMAGE
                + " TEXT DEFAULT \"\"";
        String addMainTaskBigImage = "alter table " + TaskDatabase.MAIN_TASK_TABLE + " add column " + TaskDatabase.MAIN_TASK_BIG_IMAGE
                + " TEXT DEFAULT \"\"";
        String addSubtaskNote = "alter table " + TaskDatabase.SUBTASK_TABLE + " add column " + TaskDatabase.SUBTASK_NOTE
                + " TEXT DEFAULT \"\"";
        String addSubtaskHasNoteImage = "alter table " + TaskDatabase.SUBTASK_TABLE + " add column " + TaskDatabase.SUBTASK_HAS_NOTE_IMAGE
                + " INTEGER ";

        db.execSQL(addMainTaskSmallImage);
        db.execSQL(addMainTaskBigImage);
        db.execSQL(addSubtaskNote);
        db.execSQL(addSubtaskHasNoteImage);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        db.execSQL(manager.createMainTaskSql);
        db.execSQL(manager.createTalkTableSql);
        db.execSQL(manager.createSubtaskTableSql);
        db.execSQL(manager.createContactTableSql);
        db.execSQL(manager.createNetTransactionTableSql);
        db.execSQL(manager.createPartnerTableSql);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (newVersion > oldVersion) {
            // Each case runs every step needed to bring that old version up to 5, then breaks.
            // Falling through would add the same columns again, and SQLite rejects a duplicate
            // column name. For example, a version 2 file gets the contact deleted flag, the
            // subtask has-note column, the image and note columns, then the exptime columns. An
            // old version with no case runs no step.
            switch (oldVersion) {
                case 4:
                    addExptimeColumns(db);
                    break;
                case 3:
                    addImageAndNoteColumns(db);
                    addExptimeColumns(db);
                    break;
                case 2:
                    db.execSQL("alter table " + TaskDatabase.CONTACT_TABLE + " add column " + TaskDatabase.CONTACT_IS_DELETED + " INTEGER ");
                    db.execSQL("alter table " + TaskDatabase.SUBTASK_TABLE + " add column " + TaskDatabase.SUBTASK_HAS_NOTE + " INTEGER ");
                    addImageAndNoteColumns(db);
                    addExptimeColumns(db);
                    break;
                case 1:
                    // Version 1 files also lack the talk thumbnail column; this is the only step
                    // that case 2 does not repeat.
                    String sql = "alter table " + TaskDatabase.TALK_TABLE + " add column " + TaskDatabase.TALK_THUMBNAIL_URL
                            + " TEXT DEFAULT \"\"";
                    db.execSQL(sql);
                    // 增加修改联系人表
                    db.execSQL("alter table " + TaskDatabase.CONTACT_TABLE + " add column " + TaskDatabase.CONTACT_IS_DELETED + " INTEGER ");
                    // 子任务增加备注字段
                    db.execSQL("alter table " + TaskDatabase.SUBTASK_TABLE + " add column " + TaskDatabase.SUBTASK_HAS_NOTE + " INTEGER ");
                    addImageAndNoteColumns(db);
                    addExptimeColumns(db);
                    break;
            }

        }
    }
}
