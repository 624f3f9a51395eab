/*
 * Defines the table and column names every DAO uses, the CREATE TABLE statements for six tables,
 * and a process-wide singleton that opens the writable SQLite database. The constructor passes
 * itself to TaskDatabaseHelper. The helper reads the version, file name and create statements from
 * these package-private fields when it creates or upgrades the file. DAOs call getInstance and
 * then getDatabase, so they all share one SQLiteDatabase handle.
 */
package com.drateno.mobtask.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/********************************************
 * <p/>
 * 任务应用（主任务、子任务、交流共享）数据库连接、建表脚本
 * <p/>
 * ******************************************
 */
public final class TaskDatabase {

    //主任务
    public static final String MAIN_TASK_TABLE = "main_task";
    /**
     * The string values, not the constant names, are the column names stored on disk. Changing a
     * value breaks existing databases unless onUpgrade also migrates that column.
     */
    public static final String MAIN_TASK_ID = "main_task_id";
    public static final String MAIN_TASK_NAME = "main_task_name";
    public static final String MAIN_TASK_PROGRESS = "main_task_progress";
    public static final String MAIN_TASK_NOTE = "main_task_note";
    public static final String MAIN_TASK_IS_DELETED = "main_task_is_deleted";
    public static final String MAIN_TASK_CREATRO_ID = "main_task_creator_id";
    public static final String MAIN_TASK_EXECUTOR_ID = "main_task_exe_id";
    public static final String MAIN_TASK_SERVER_EDIT_TIME = "main_task_server_edit_time";
    public static final String MAIN_TASK_LAST_PROGRESS = "main_task_last_progress";
    public static final String MAIN_TASK_SMALL_IMAGE = "main_task_small_image";
    public static final String MAIN_TASK_BIG_IMAGE = "main_task_big_image";
    public static final String MAIN_TASK_USER_STATE = "main_task_user_state";
    public static final String MAIN_TASK_UNREAD = "main_task_unread";
    public static final String MAIN_TASK_TIME = "main_task_time";
    public static final String MAIN_TASK_EXPTIME = "main_task_exptime";
    public static final String MAIN_TASK_EXPTIME_FOR_USER = "main_task_exptime_for_user";

    //子任务
    public static final String SUBTASK_TABLE = "subtask_table";
    /**
     * Several subtask column values begin with sbutask_. They must keep that exact spelling,
     * because the create statement, the upgrade steps and every query build their SQL from these
     * constants.
     */
    public static final String SUBTASK_TASK_ID = "subtask_task_id";
    public static final String SUBTASK_ID = "subtask_id";
    public static final String SUBTASK_NAME = "subtask_name";
    public static final String SUBTASK_PROGRESS = "subtask_progress";
    public static final String SUBTASK_LAST_PROGRESS = "subtask_last_progress";
    public static final String SUBTASK_HAS_NOTE = "sbutask_has_note";
    public static final String SUBTASK_EXECUTOR_ID = "subtask_executor_id";
    public static final String SUBTASK_HAS_NOTE_IMAGE = "sbutask_has_note_image";
    public static final String SUBTASK_NOTE = "sbutask_note";
    public static final String SUBTASK_EXPTIME = "sbutask_exptime";
    public static final String SUBTASK_TIME = "sbutask_time";

    //聊天
    public static final String TALK_TABLE = "talk_table";
    public static final String TALK_CONTENT = "talk_content";
    public static final String TALK_TASK_ID = "talk_task_id";
    public static final String TALK_TIME = "talk_time";
    public static final String TALK_ID = "talk_id";
    public static final String TALK_UID = "talk_uid";
    public static final String TALK_USER_NAME = "talk_user_name";
    public static final String TALK_AVATAR = "talk_avatar";
    public static final String TALK_TYPE = "talk_type";
    public static final String TALK_SUCCESS = "talk_success";
    public static final String TALK_READ = "talk_read";
    public static final String TALK_THUMBNAIL_URL = "talk_thumbnail_url";

    //共享
    public static final String PARTNER_TABLE = "partner_table";
    public static final String PARTNER_TASK_ID = "partner_task_id";
    public static final String PARTNER_UID = "partner_uid";

    //联系人
    public static final String CONTACT_TABLE = "contact_table";
    public static final String CONTACT_ID = "contact_id";
    public static final String CONTACT_ACCOUNT = "contact_account";
    public static final String CONTACT_NAME = "contact_name";
    public static final String CONTACT_NAMEPY = "contact_namepy";
    public static final String CONTACT_AVATAR = "contact_avatar";
    public static final String CONTACT_MOBILE = "contact_mobile";
    public static final String CONTACT_NOTE = "contact_note";
    public static final String CONTACT_TYPE = "contact_type";
    public static final String CONTACT_IS_DELETED = "contact_is_deleted";
    public static final String CONTACT_NOTEPY = "contact_notepy";

    //网络请求
    public static final String NET_TRANSATION_TABLE = "net_transation_table";
    public static final String NET_HTTP_ID = "net_http_id";
    public static final String NET_HTTP_CONTENT = "net_http_content";
    public static final String NET_HTTP_MAINTASK_ID = "net_http_maintask_id";
    public static final String NET_HTTP_SUBTASK_ID = "net_http_subtask_id";
    public static final String NET_HTTP_UID = "net_http_uid";

    /**
     * Autoincrement primary key shared by all six tables. The DAOs look rows up by their own
     * string id columns; SubtaskDao projects this key only in countCompletedAndTotal.
     */
    public static final String ID = "_id";

    /**
     * Passed to SQLiteOpenHelper. Raising it makes existing installs run onUpgrade with their old
     * number, so each increase needs a matching case there.
     */
    int databaseVersion = 5;
    /**
     * File name handed to SQLiteOpenHelper.
     */
    String databaseName = "mobtask.db";
    /**
     * Fresh installs get their schema only from these statements, so each one must list every
     * column that the upgrade steps add. For example, the two exptime columns here match what
     * addExptimeColumns adds to old main-task tables.
     */
    String createMainTaskSql = "create table "
            + MAIN_TASK_TABLE
            + "("
            + ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + MAIN_TASK_ID
            + " TEXT ,"
            + MAIN_TASK_PROGRESS
            + " INTEGER ,"
            + MAIN_TASK_NAME
            + " TEXT ,"
            + MAIN_TASK_NOTE
            + " TEXT ,"
            + MAIN_TASK_IS_DELETED
            + " INTEGER ,"
            + MAIN_TASK_CREATRO_ID
            + " TEXT ,"
            + MAIN_TASK_EXECUTOR_ID
            + " TEXT ,"
            + MAIN_TASK_SERVER_EDIT_TIME
            + " TEXT ,"
            + MAIN_TASK_LAST_PROGRESS
            + " INTEGER ,"
            + MAIN_TASK_SMALL_IMAGE
            + " TEXT ,"
            + MAIN_TASK_BIG_IMAGE
            + " TEXT ,"
            + MAIN_TASK_USER_STATE
            + " TEXT ,"
            + MAIN_TASK_EXPTIME
            + " TEXT ,"
            + MAIN_TASK_EXPTIME_FOR_USER
            + " TEXT ,"
            + MAIN_TASK_UNREAD
            + " INTEGER ,"
            + MAIN_TASK_TIME
            + " TEXT"
            + ")";

    String createTalkTableSql = "create table "
            + TALK_TABLE
            + "("
            + ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT," + TALK_TASK_ID + " TEXT ," + TALK_UID + " TEXT ," + TALK_TIME + " TEXT ," + TALK_ID
            + " TEXT ," + TALK_USER_NAME + " TEXT ," + TALK_AVATAR + " TEXT ," + TALK_TYPE + " INTEGER ," + TALK_SUCCESS + " INTEGER,"
            + TALK_READ + " INTEGER," + TALK_THUMBNAIL_URL + " TEXT," + TALK_CONTENT + " TEXT " + ")";

    /**
     * Column order here does not matter to the DAOs: they look columns up by name or use
     * single-column projections.
     */
    String createSubtaskTableSql = "create table "
            + SUBTASK_TABLE
            + "("
            + ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + SUBTASK_TASK_ID
            + " TEXT ,"
            + SUBTASK_ID
            + " TEXT ,"
            + SUBTASK_NAME
            + " TEXT ,"
            + SUBTASK_PROGRESS
            + " INTEGER ,"
            + SUBTASK_LAST_PROGRESS
            + " INTEGER ,"
            + SUBTASK_HAS_NOTE
            + " INTEGER ,"
            + SUBTASK_EXECUTOR_ID
            + " TEXT ,"
            + SUBTASK_HAS_NOTE_IMAGE
            + " INTEGER ,"
            + SUBTASK_NOTE
            + " TEXT ,"
            + SUBTASK_EXPTIME
            + " TEXT ," + SUBTASK_TIME + " TEXT " + ")";

    String createContactTableSql = "create table "
            + CONTACT_TABLE
            + "("
            + ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT," + CONTACT_ID + " TEXT ," + CONTACT_ACCOUNT + " TEXT ," + CONTACT_NAME + " TEXT ,"
            + CONTACT_NAMEPY + " TEXT ," + CONTACT_AVATAR + " TEXT ," + CONTACT_MOBILE + " TEXT ," + CONTACT_NOTE + " TEXT ,"
            + CONTACT_TYPE + " INTEGER ," + CONTACT_IS_DELETED + " INTEGER ," + CONTACT_NOTEPY + " TEXT " + ")";

    /**
     * The request id here is an INTEGER column, unlike the TEXT id columns of the other tables.
     */
    String createNetTransactionTableSql = "create table " + NET_TRANSATION_TABLE + "(" + ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT," + NET_HTTP_ID + " INTEGER ," + NET_HTTP_CONTENT + " TEXT ," + NET_HTTP_MAINTASK_ID
            + " TEXT ," + NET_HTTP_SUBTASK_ID + " TEXT ," + NET_HTTP_UID + " TEXT " + ")";

    String createPartnerTableSql = "create table " + PARTNER_TABLE + "(" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + PARTNER_TASK_ID + " TEXT ," + PARTNER_UID + " TEXT " + ")";

    /**
     * Opened once in the constructor and handed to every DAO; nothing in this class closes it.
     */
    private SQLiteDatabase database;
    private TaskDatabaseHelper helper;
    /**
     * The single instance, created lazily by the synchronized getInstance.
     */
    private static TaskDatabase instance;

    private TaskDatabase(Context context) {

        // Instance field initializers run before this body, so the version, name and SQL strings
        // are already set when the helper reads them.
        this.helper = new TaskDatabaseHelper(TaskDatabase.this, context);

        try {
            // On any exception the code waits one second and tries exactly once more. A second
            // failure is not caught and leaves the constructor, so instance stays null and the
            // next getInstance call tries again.
            this.database = helper.getWritableDatabase();
        } catch (Exception e) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            this.database = helper.getWritableDatabase();

            e.printStackTrace();
        }

    }

    /**
     * Synchronized so that concurrent first calls create only one instance. The helper keeps the
     * Context from that first call, and later arguments are ignored.
     */
    public static synchronized TaskDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new TaskDatabase(context);
        }
        return instance;
    }

    public final SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Empties all six tables but keeps their structure; each delete runs on its own, with no
     * enclosing transaction.
     */
    public final void clearAllTables() {
        database.delete(MAIN_TASK_TABLE, null, null);
        database.delete(TALK_TABLE, null, null);
        database.delete(SUBTASK_TABLE, null, null);
        database.delete(CONTACT_TABLE, null, null);
        database.delete(NET_TRANSATION_TABLE, null, null);
        database.delete(PARTNER_TABLE, null, null);
    }

}
