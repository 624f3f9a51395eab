/*
 * Collects a title and an optional deadline and creates either a task or, when the from_subtask
 * extra is true, a subtask of the task in the maintask_id extra. Pressing send URL-encodes the
 * title, builds the request with TaskRequests, wraps it in a SyncRequest and passes it to
 * executeTaskWithParams with 1 when a user id is stored and 0 otherwise. Without a user, the
 * record is saved locally straight away and the screen closes. With a user, the reply reaches
 * onTaskMessage, which on code 200 stores the record under the server's id and time, reschedules
 * expiry alarms, and opens the task detail or returns RESULT_OK.
 */
package com.drateno.mobtask.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateno.mobtask.BaseActivity;
import com.drateno.mobtask.R;
import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.request.TaskRequests;
import com.drateno.mobtask.database.SubtaskDao;
import com.drateno.mobtask.database.TaskDao;
import com.drateno.mobtask.model.LocalTask;
import com.drateno.mobtask.model.SyncRequest;
import com.drateno.mobtask.prefs.UserPrefs;
import com.drateno.mobtask.util.AlarmScheduler;
import com.drateno.mobtask.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AddTaskActivity extends BaseActivity implements View.OnClickListener {
	
	private String mainTaskId;
	private boolean fromSubtask;
	/**
	 * Local id made from the creation time in milliseconds. It is used for the id and time fields
	 * when a record is saved before the server answers.
	 */
	private String taskId;
	private EditText titleInput;
	private TaskRequests taskService;
	private TaskDao taskDao;
	private SubtaskDao subtaskDao;
	/**
	 * Set once in onCreate from whether UserPrefs holds a non-empty user id.
	 */
	private boolean loggedIn;
	private String content;
	
	private RelativeLayout dateRow;
	private TextView dateText;
	/**
	 * Millisecond timestamp as text; stays "0", meaning no deadline, unless a date is picked in
	 * CalendarActivity.
	 */
	private String deadline = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView (R.layout.activity_add_task);
		
		titleInput = (EditText)findViewById(R.id.activity_add_task_title_input);
		titleInput.addTextChangedListener (new AddTaskTextWatcher (this));
		
		Intent intent = getIntent();
		mainTaskId = intent.getStringExtra ("maintask_id");
		fromSubtask = intent.getBooleanExtra ("from_subtask", false);
		
		TextView titleView = (TextView)findViewById (R.id.layout_base_body_title);
		if(fromSubtask) {
			titleView.setText(getString(R.string.text_addsubtask));
		}else {
			titleView.setText(getString(R.string.text_addtask));
		}
		
		LinearLayout backLayout = (LinearLayout)findViewById (R.id.layout_base_body_back);
		backLayout.setOnClickListener (this);
		
		LinearLayout sendLayout = (LinearLayout)findViewById (R.id.layout_base_body_right_arrow);
		sendLayout.setVisibility (View.VISIBLE);
		
		ImageView iView = (ImageView)findViewById (R.id.layout_base_body_iv_right);
		iView.setImageResource (R.drawable.send_btn_bg);
		sendLayout.setOnClickListener (this);
		
		this.taskService = new TaskRequests (this);
		
		UserPrefs mUserPrefs = new UserPrefs(this);
		String userUid = mUserPrefs.getUid ();
		if (!userUid.equals ("")) {
			loggedIn = true;
		}else {
			loggedIn = false;
		 }
		
		taskId = String.valueOf (System.currentTimeMillis ());
		AppUtils.showSoftInput (titleInput, this);
		
		dateRow = (RelativeLayout) findViewById(R.id.activity_add_task_date_row);
		dateRow.setOnClickListener(this);
		
		dateText = (TextView) findViewById(R.id.activity_add_task_date_text);
	}


	/**
	 * Inserts a main task using the local taskId for its id and time fields, with the current user
	 * as both creator and executor and the deadline passed for both deadline arguments. taskDao
	 * must already exist, which the send branch of onClick ensures.
	 */
	private void saveTaskLocally () {
		String creatorId = new UserPrefs(this).getUid();
		taskDao.insertTask(this.taskId, this.content, 0,
		this.taskId, 0, "", creatorId, creatorId, this.taskId, 0, 
		this.taskId, "2", 0,deadline,deadline);
	}
	
	/**
	 * Builds a subtask record under mainTaskId with status 0, the current time as its time and the
	 * deadline kept in the extra field, then inserts it with subtaskDao.
	 */
	private void saveSubtaskLocally () {
		LocalTask localSubTask = new LocalTask ();
		localSubTask.setMainTaskId (mainTaskId);
		localSubTask.setStatus (0);
		localSubTask.setTaskTime (String.valueOf (System.currentTimeMillis ()));
		localSubTask.setTaskId (this.taskId);
		localSubTask.setTitle (this.content);
		
		String userId = new UserPrefs(this).getUid();	
		
		localSubTask.setUserId (userId);

		localSubTask.setExtra (deadline);
		
		subtaskDao.insertSubtask (localSubTask);
	}
	/**
	 * When a user is stored, either endpoint's result is saved under the local taskId. A subtask
	 * returns RESULT_OK to the caller, while a new task opens its detail screen with that id.
	 */
	@Override
	public final void onTaskResult(ApiEndpoint endPoint, Object result) {
		super.onTaskResult(endPoint, result);
		if (endPoint == ApiEndpoint.ADD_SUBTASK) {
			if(loggedIn) {
				saveSubtaskLocally();
				
				setResult (Activity.RESULT_OK);
				finish ();
			}
		} else if (endPoint == ApiEndpoint.ADD_TASK) {
			if(loggedIn) {
				saveTaskLocally();
				
				Intent intent = new Intent (this, TaskDetailActivity.class);
				intent.putExtra ("main_task_id", taskId);
				startActivity (intent);
				finish();
			}
		}
	}
	@Override
	public final void onTaskMessage(ApiEndpoint endPoint, String s) {
		if (endPoint == ApiEndpoint.ADD_TASK) {
			try {
				JSONObject localJSONObject = new JSONObject(s);
				
					// A missing code gives "", and parseInt then throws NumberFormatException,
					// which the catch below handles like a malformed reply.
					String code = localJSONObject.optString("code");
					if (Integer.parseInt(code) == 200) {				   			
		    		    
		    		    String mTaskUid = "0";
		    		    String taskTime = "0";	
		    		    
		    		    // Without a data object nothing is stored, and the detail screen opens
		    		    // with the id "0".
		    		    if (localJSONObject.has("data")) {
							JSONObject data = localJSONObject.getJSONObject ("data");
							if (data.has ("task_id")) {
								mTaskUid = data.getString ("task_id");
							}							
							if (data.has ("task_time")) {
								taskTime = data.getString ("task_time");
							}
							
							String userId = new UserPrefs(this).getUid();	
							// A fresh local id is generated here, but the stored row uses the
							// server's task_id and task_time.
							taskId = String.valueOf (System.currentTimeMillis ());
							taskDao.insertTask(mTaskUid, this.content, 0,
									taskTime, 0, "", userId, userId, taskTime, 0, 
									taskTime, "2", 0,deadline,deadline);		    		    
						}
						AppUtils.hideSoftInput (this, 0L);
						
						Intent intent = new Intent (this, TaskDetailActivity.class);
						intent.putExtra ("main_task_id", mTaskUid);
						startActivity (intent);
						finish();	
						
						// finish only marks the activity to close, so this alarm rescheduling
						// still runs with this context.
						AlarmScheduler.scheduleExpiryAlarms(this);
					}
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}
		}else if (endPoint == ApiEndpoint.ADD_SUBTASK) {
			try {
				JSONObject localJSONObject = new JSONObject(s);
				
					String code = localJSONObject.optString("code");
					if (Integer.parseInt(code) == 200) {				   			
		    		    
		    		    String mTaskUid = "0";
		    		    String taskTime = "0";	
		    		    
		    		    if (localJSONObject.has("data")) {
							JSONObject data = localJSONObject.getJSONObject ("data");
							if (data.has ("task_id")) {
								mTaskUid = data.getString ("task_id");
							}							
							if (data.has ("task_time")) {
								taskTime = data.getString ("task_time");
							}
							
							LocalTask localSubTask = new LocalTask ();
							localSubTask.setMainTaskId (mainTaskId);
							localSubTask.setStatus (0);
							localSubTask.setTaskTime (taskTime);
							localSubTask.setTaskId (mTaskUid);
							localSubTask.setTitle (this.content);
							
							String userId = new UserPrefs(this).getUid();	
							
							localSubTask.setUserId (userId);
							
							localSubTask.setExtra (deadline);
							
							subtaskDao.insertSubtask (localSubTask);
							
							// An empty or missing expiry on the parent leaves longExp at 0, so no
							// deadline can be below it and the parent is not updated. Example: a
							// parent at 5000 with deadline 3000 becomes 3000; with deadline 8000
							// it stays 5000.
							String strExp = taskDao.getUserExpTime(mainTaskId);
							long longExp = 0;
							if(strExp != null&&!strExp.equals("")) {
								longExp = Long.valueOf(strExp);
							}
							
							// A subtask without a deadline ("0") leaves the parent's as it is.
							if(Long.valueOf(deadline) > 0 && Long.valueOf(deadline) < longExp) {
								taskDao.updateUserExpTime(deadline, mainTaskId);
							}
							
							AlarmScheduler.scheduleExpiryAlarms(this);
						}
		    		    
		    		    // On code 200 the screen closes whether or not data was present.
		    		    AppUtils.hideSoftInput (this, 0L);
						setResult (Activity.RESULT_OK);
						finish ();
						
				}
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId ()) {
			case R.id.layout_base_body_back:
				AppUtils.hideSoftInput (this, 0L);
				finish ();
				break;
				
			case R.id.layout_base_body_right_arrow:
				AppUtils.hideSoftInput (this, 100L);
				// The DAOs are created on the first send because onCreate does not build them, and
				// the save methods and onTaskMessage rely on them.
				if (taskDao == null) {
					this.taskDao = new TaskDao (this);
				}
				
				if (subtaskDao == null) {
					this.subtaskDao = new SubtaskDao (this);
				}
				
				content = titleInput.getText ().toString ();
				
				// An empty title sends nothing and keeps the screen open.
				if(content!=null&&!content.equals("")) {
					
					if (this.fromSubtask) {
						
						String encodedTitle = "";
						
						try {
							// UTF-8 is a charset every Java platform must support, so the
							// empty-string fallback is not reached in practice.
							encodedTitle = URLEncoder.encode (content, "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace ();
						}
						
						String creatorId = new UserPrefs(this).getUid();
						String[] request = this.taskService.addSubtaskRequest (this.mainTaskId, creatorId, encodedTitle, deadline);
						
						// This constructor stores mainTaskId as the request's taskId and the local
						// taskId as its parentId.
						SyncRequest syncRequest = 
								new SyncRequest (creatorId, encodedTitle, ApiEndpoint.ADD_SUBTASK.ordinal (), this.mainTaskId, this.taskId);
						
						// The fourth argument is 1 with a stored user and 0 without. Only the
						// offline branch saves and closes here; the online branch waits for the
						// reply.
						if(loggedIn) {
							this.executeTaskWithParams (ApiEndpoint.ADD_SUBTASK, request [0], request [1], 1, syncRequest);
						}else{
							this.executeTaskWithParams (ApiEndpoint.ADD_SUBTASK, request [0], request [1], 0, syncRequest);
							
							saveSubtaskLocally();
							
							AppUtils.hideSoftInput (this, 0L);
							setResult (Activity.RESULT_OK);
							finish ();
						}
					}else {
						String encodedTitle = "";
						try {
							encodedTitle = URLEncoder.encode (content, "utf-8");
						}catch(UnsupportedEncodingException e) {
							e.printStackTrace ();
						}
						String[] request = this.taskService.addTaskRequest(encodedTitle, deadline);
						
						// For a main task, the local taskId goes into the request's taskId and
						// parentId is empty.
						SyncRequest syncRequest = new SyncRequest(new UserPrefs(this).getUid(), encodedTitle, 
								ApiEndpoint.ADD_TASK.ordinal (), this.taskId, "");
						
						if(loggedIn) {
							this.executeTaskWithParams (ApiEndpoint.ADD_TASK, request [0], request [1], 1, syncRequest);
						}else {
							this.executeTaskWithParams (ApiEndpoint.ADD_TASK, request [0], request [1], 0, syncRequest);
							
							saveTaskLocally();
							
							AppUtils.hideSoftInput (this, 0L);
							Intent intent = new Intent (this, TaskDetailActivity.class);
							intent.putExtra ("main_task_id", this.taskId);
							startActivity (intent);
							finish();
						}
					}
				}
				break;
			case R.id.activity_add_task_date_row:
				Intent intent = new Intent(this, CalendarActivity.class);
				// Request code 200 is matched in onActivityResult.
				startActivityForResult(intent,200);
				break;
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 200:
			// Any other result, such as backing out of the calendar, keeps the previous deadline
			// and label.
			if(resultCode==RESULT_OK) {
				// The time extra is read as milliseconds and shown as year.month.day in the
				// default time zone.
				long time = data.getLongExtra("time", 0);
				deadline = String.valueOf(time);
				SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
				String timeText = format.format(new Date(time));
				
				dateText.setText(timeText);
			}
			break;

		default:
			break;
		}
	}
}
