/*
 * Service that acts on three intent actions. It uploads the stored uid and channel id, turns
 * pushed JSON messages into stored comments, notifications and contact syncs, and raises a
 * task-timeout notification before rescheduling expiry alarms. Network work runs on new threads
 * through BaiduUidUploader and ContactSyncTask, which read the userPrefs field, so onCreate must
 * have run first. Two static fields link it to the UI: a registered Handler decides whether new
 * comments are stored as read and is signalled after each insert, and currentTaskId suppresses
 * text-comment notifications for that task.
 */
package com.drateno.mobtask.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.drateno.mobtask.R;
import com.drateno.mobtask.activity.MainActivity;
import com.drateno.mobtask.database.TalkDao;
import com.drateno.mobtask.model.UserProfile;
import com.drateno.mobtask.prefs.UserPrefs;
import com.drateno.mobtask.util.AppUtils;
import com.drateno.mobtask.util.NotifyUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MobTaskService extends Service {

	private static Handler uiHandler;
	
	public static void setUiHandler(Handler handler) {
		uiHandler = handler;
	}
	/**
	 * Compared with a text comment's task_id; when it is null, every text comment notifies.
	 */
	public static String currentTaskId;
	
	/**
	 * Created in onCreate and read directly by the Runnable helpers in this package.
	 */
	UserPrefs userPrefs;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		userPrefs = new UserPrefs(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or null action does nothing; every branch ends in the default
		// onStartCommand return value.
		if (intent != null && intent.getAction() != null) {
			String act = intent.getAction();
			if (act.equals("upload_baidu_uid")) {
				new Thread(new BaiduUidUploader(this)).start();
			} else if (act.equals("handle_talk_msg")) {
				// Pushed messages are dropped while no user is logged in.
				if(!AppUtils.isLoggedIn(this)){
					return super.onStartCommand(intent, flags, startId);
				}
				String talkmsg = intent.getStringExtra("talk_msg");
				TalkDao tDao = new TalkDao(this);
                try {
                	JSONObject ob = new JSONObject(talkmsg);
                	String type = "";
                	if(ob.has("type"))type = ob.optString("type");
                	// Type 3 carries a task comment and is stored in the talk table before any
                	// notification is chosen.
                	if(type.equals("3")){
                    	String msgId = "";
                		if(ob.has("comment_id")) msgId = ob.getString("comment_id");
                    	// Guards against duplicate delivery: a comment id already in the talk
                    	// table is dropped, and a missing id is checked as the empty string.
                    	if(tDao.exists(msgId)){
                    		return super.onStartCommand(intent, flags, startId);
                    	}
                		String note = "";
                		if(ob.has("comment_note")) note = ob.getString("comment_note");
                		String ctime = "";
                		if(ob.has("comment_time")) ctime = ob.getString("comment_time");
                		String uid = "";
                		if(ob.has("user_id")){
                			uid = ob.getString("user_id");
                			// Skips comments written by the current user and, when no uid is
                			// stored, any comment that carries a user_id.
                			if(uid.equals(userPrefs.getUid()) || "".equals(userPrefs.getUid())){
                				return super.onStartCommand(intent, flags, startId);
                			}
                		}
                		String taskid = "";
                		if(ob.has("task_id"))taskid = ob.getString("task_id");
                		String userName = "";
                		if(ob.has("user_name"))userName = ob.getString("user_name");
                		//昵称
                		String cnickName="";
                		if(ob.has("nick_name"))cnickName = ob.getString("nick_name");
                		String cimg = "";
                		if(ob.has("comment_image"))cimg = ob.getString("comment_image");
        				// Without a nickname, the account user name is shown in the notification
        				// title.
        				if(cnickName == null || cnickName.equals("")){
        					cnickName = userName;
        				}
        				UserProfile profile = new UserProfile();
        				// Counted before the insert below, so the count excludes this message.
        				int ureadCount = tDao.countUnread(taskid);
        				//图片消息
        				if(cimg != null && !cimg.equals("")){
        					// Image comments store the image value as content with type 1, and
        					// they notify whichever task is open.
        					profile.setContent(cimg);
        					profile.setContentType(1);
        					String tempTitle = cnickName +": "+getString(R.string.text_notify_comment_img);
        					NotifyUtil.showNotification(tempTitle, getApplicationContext(), "main_task_id", taskid);
        				} else {
        					profile.setContent(note);
        					profile.setContentType(0);
        					// When earlier messages are still unread, NotifyUtil.cancel is called
        					// and a summary is shown whose count adds this message: 2 unread gives
        					// 3.
        					if (ureadCount > 0) {
        						NotifyUtil.cancel(this, R.drawable.ic_launcher);
        						String tempTitle = getString(R.string.notify_unread_msg, ureadCount + 1);
        						NotifyUtil.showMessageNotification(tempTitle, this, "", "");
        					} else 
        					if (currentTaskId != null && taskid != null) {//消息不属于当前打开的任务时才提示
        						if(!currentTaskId.equals(taskid)){
        							String tempTitle = cnickName +": "+ note;
        							NotifyUtil.showNotification(tempTitle, getApplicationContext(), "main_task_id", taskid);
        						}
        					} else {
        						String tempTitle = cnickName +": "+ note;
        						NotifyUtil.showNotification(tempTitle, getApplicationContext(), "main_task_id", taskid);
        					}
        				}
        				profile.setTime(ctime);
        				profile.setMessageId(msgId);
        				profile.setUserId(uid);
        				profile.setTaskId(taskid);
        				profile.setUserName(userName);
        				// Messages that arrive while a UI handler is registered are saved as
        				// already read.
        				if(uiHandler != null) {
        					profile.setUnread(0);
        				} else {
        					profile.setUnread(1);
        				}
        				tDao.insertMessage(profile);
        				// The what code 333 tells the registered handler that a new row was
        				// inserted.
        				if(uiHandler != null)uiHandler.sendEmptyMessage(333);
                	} else if(type.equals("1")){
                		String taskId = "";
                		if(ob.has("task_id"))taskId = ob.getString("task_id");
                		String	connent = "";
                		if(ob.has("message"))connent = ob.getString("message");
                		// Types 1, 2, 4, 5 and 6 each start a background contact sync and show the
                		// pushed message text as a notification.
                		syncContacts();
                		NotifyUtil.showMessageNotification(connent, this, "from_notify", "1");
                	}  else if(type.equals("2")){
                		String taskId = "";
                		if(ob.has("task_id"))taskId = ob.getString("task_id");
                		String	connent = "";
                		if(ob.has("message"))connent = ob.getString("message");
                		syncContacts();
                		NotifyUtil.showMessageNotification(connent, this, "from_notify", "1");
                	} else if(type.equals("4")){
                		String taskId = "";
                		if(ob.has("task_id"))taskId = ob.getString("task_id");
                		String	connent = "";
                		if(ob.has("message"))connent = ob.getString("message");
                		syncContacts();
                		NotifyUtil.showMessageNotification(connent, this, "from_notify", "1");
                	} else if(type.equals("5")){
                		String taskId = "";
                		if(ob.has("task_id"))taskId = ob.getString("task_id");
                		String	connent = "";
                		if(ob.has("message"))connent = ob.getString("message");
                		syncContacts();
                		NotifyUtil.showMessageNotification(connent, this, "from_notify", "1");
                	} else if(type.equals("6")){
                		String taskId = "";
                		if(ob.has("task_id"))taskId = ob.getString("task_id");
                		String	connent = "";
                		if(ob.has("message"))connent = ob.getString("message");
                		syncContacts();
                		NotifyUtil.showMessageNotification(connent, this, "from_notify", "1");
                	}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if("action_service_task_exptime".equals(act)){
				int timetype = intent.getIntExtra("time_type", 0);
				String tickerText = getString(R.string.task_manager_task_time_out);
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);   
				// Builds the notification with the deprecated constructor and setLatestEventInfo,
				// which is why the method carries SuppressWarnings.
				Notification tabNotify = new Notification(R.drawable.ic_launcher, null, System.currentTimeMillis());  
				tabNotify.defaults = Notification.DEFAULT_SOUND;
				// Assigning flags replaces all bits with auto-cancel, so tapping the notification
				// dismisses it.
				tabNotify.flags = Notification.FLAG_AUTO_CANCEL;
				Intent tabIntent = new Intent(this, MainActivity.class);
				// NEW_TASK is required to start an activity from a service context; CLEAR_TOP
				// removes activities above an existing MainActivity in that task.
				tabIntent.setFlags(tabIntent.FLAG_ACTIVITY_CLEAR_TOP |tabIntent.FLAG_ACTIVITY_NEW_TASK );   
				PendingIntent contentIntent = PendingIntent.getActivity(this, 0, tabIntent, PendingIntent.FLAG_UPDATE_CURRENT);   
				tabNotify.setLatestEventInfo(this, getString(R.string.app_name) ,tickerText,  contentIntent);   
				// The launcher icon id doubles as the notification id, so a later timeout
				// notification replaces this one.
				nm.notify(R.drawable.ic_launcher, tabNotify); 
				// Handler() binds to the calling thread's looper, which is the main thread for
				// onStartCommand; the alarms are rescheduled 3000 ms later.
				new Handler().postDelayed(new TaskExpiryCheck(MobTaskService.this), 3000);
			} 
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Each call starts a separate thread, so messages that arrive close together can run
	 * overlapping syncs.
	 */
	private void syncContacts() {
		new Thread(new ContactSyncTask(this)).start();
	}
}
