/*
 * Displays the change log of one subtask and lets the user add a report to it. onCreate reads the
 * subtask fields from the intent and calls loadDetail, which sends GET_SUBTASK_DETAIL for
 * subTaskId. The JSON reply lands in onTaskMessage, whose sub_list entries become SubTaskLog
 * objects in items, the list SubTaskDetailAdapter shows. The report button opens SubTaskAddDesc
 * under request 100, and a result of 200 from it reloads the log.
 */
package com.drateno.mobtask.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drateno.mobtask.BaseActivity;
import com.drateno.mobtask.R;
import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.TaskApi;
import com.drateno.mobtask.database.ContactDao;
import com.drateno.mobtask.model.SubTaskLog;
import com.drateno.mobtask.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubTaskDetail extends BaseActivity implements OnClickListener {

	String subTaskName, exeName, subTaskTime, createName, expiryTime;
	private String noteName, subTaskId, exeId;
	LayoutInflater inflater;
	List items;
	private ListView listView;
	private SubTaskDetailAdapter adapter;
	ContactDao contactDao;
	private UserPrefs userPrefs;
	
	private void loadDetail() {
		TaskApi api = TaskApi.getInstance(this);
		String url = api.buildUrl(ApiEndpoint.GET_SUBTASK_DETAIL);
		// The parameters are built from subTaskId alone, and the URL comes from TaskApi for the
		// same endpoint.
		executeTask(ApiEndpoint.GET_SUBTASK_DETAIL, url, TaskApi.commentTaskIdParams(subTaskId), -1);
	}
	
	@Override
	public final void onTaskResult(ApiEndpoint task, Object parseResult) {
		super.onTaskResult(task, parseResult);
	}
	
	@Override
	public final void onTaskMessage(ApiEndpoint task, String msg) {
		super.onTaskMessage(task, msg);
		// GET_SUBTASK_DETAIL is the only task this screen starts, so the reply is parsed without
		// checking the task or a code field.
		try {
			JSONObject json = new JSONObject(msg);
			if(json.has("data")) {
				// Old entries are dropped first, so a reload after a report replaces the log
				// instead of appending to it.
				items.clear();
				JSONObject jsonData = json.getJSONObject("data");
				if(jsonData.has("sub_list")) {
					JSONArray jsonArray = jsonData.getJSONArray("sub_list");
					for(int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonLog = jsonArray.getJSONObject(i);
						String editTime = "";
						if(jsonLog.has("edit_time")) {
							editTime = jsonLog.getString("edit_time");
						}
						String editType = "";
						if(jsonLog.has("edit_type")) {
							editType = jsonLog.getString("edit_type");
						}
						String oldExeName = "";
						if(jsonLog.has("excutor_old")) {
							oldExeName = jsonLog.getString("excutor_old");
						}
						String newExeName = "";
						if(jsonLog.has("excutor_new")) {
							newExeName = jsonLog.getString("excutor_new");
						}
						// This local exeName shadows the field and takes the log's content value.
						String exeName = "";
						if(jsonLog.has("content")) {
							exeName = jsonLog.getString("content");
						}
						String noteName = "";
						if(jsonLog.has("note_str")) {
							noteName = jsonLog.getString("note_str");
						}
						String descImage = "";
						if(jsonLog.has("note_image")) {
							descImage = jsonLog.getString("note_image");
						}
						String descImageThumbnail = "";
						if(jsonLog.has("note_image_thumbnail")) {
							descImageThumbnail = jsonLog.getString("note_image_thumbnail");
						}
						int logType = 0;
						// edit_type becomes the log type, for example "2" gives 2; a missing or
						// empty value gives 0.
						if(!editType.equals("")) {
							logType = Integer.parseInt(editType);
							
						}
						items.add(new SubTaskLog(editTime, exeName, logType, 
								oldExeName, newExeName, noteName, descImage, descImageThumbnail));
					}
					// The adapter is notified once, after the whole array has been added.
					adapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request 100 is the report screen opened below; any other result code leaves the list as
		// it is.
		if(requestCode == 100 && resultCode == 200) {
			loadDetail();
		} 
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch(v.getId()) {
		case R.id.back_container:
			finish();
			break;
		case R.id.layout_subtask_report_btn:
			i = new Intent(this, SubTaskAddDesc.class);
			// SubTaskAddDesc reads this extra as its task_id.
			i.putExtra("task_id", subTaskId);
			startActivityForResult(i, 100);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subtask_detail);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		items = new ArrayList();
		contactDao = new ContactDao(this);
		userPrefs = new UserPrefs(this);
		LinearLayout backContainer = (LinearLayout) findViewById(R.id.back_container);
		backContainer.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.title_subtask_desc));
		subTaskId = getIntent().getStringExtra("subtask_id");
		subTaskName = getIntent().getStringExtra("subtask_name");
		exeName = getIntent().getStringExtra("subtask_exe_name");
		noteName = getIntent().getStringExtra("subtask_note_name");
		subTaskTime = getIntent().getStringExtra("subtask_time");
		createName = getIntent().getStringExtra("subtask_create_name");
		exeId = getIntent().getStringExtra("subtask_exeid");
		expiryTime = getIntent().getStringExtra("task_expiry_time");
		listView = (ListView) findViewById(R.id.subtaskdetail_listview);
		adapter = new SubTaskDetailAdapter(this);
		listView.setAdapter(adapter);
		loadDetail();
	}
	
}
