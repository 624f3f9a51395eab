/*
 * Shows one main task with its sub-tasks and keeps the local database in step with the server.
 * onCreate reads the task id from the host activity's intent, loads any cached row through TaskDao
 * and always sends a GET_TASK_DETAIL request. onTaskMessage parses the reply: it inserts or
 * updates the main task, then rebuilds the sub-task and partner rows inside transactions, and
 * refreshData reloads the list from the database. onClick handles taps on list views and on two
 * popup menus that it builds itself; their buttons share position tags and the mainTaskMenu and
 * subTaskMenu fields. Actions that pick a contact report back through onActivityResult, which
 * records partners.
 */
package com.drateno.mobtask.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drateno.mobtask.R;
import com.drateno.mobtask.activity.AddTaskActivity;
import com.drateno.mobtask.activity.CalendarActivity;
import com.drateno.mobtask.activity.NoteActivity;
import com.drateno.mobtask.activity.PickupContactActivity;
import com.drateno.mobtask.activity.SignInActivity;
import com.drateno.mobtask.activity.SubTaskAddDesc;
import com.drateno.mobtask.activity.SubTaskDetail;
import com.drateno.mobtask.activity.TaskDetailActivity;
import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.request.TaskRequests;
import com.drateno.mobtask.database.ContactDao;
import com.drateno.mobtask.database.PartnerDao;
import com.drateno.mobtask.database.SubtaskDao;
import com.drateno.mobtask.database.TaskDao;
import com.drateno.mobtask.model.LocalTask;
import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.model.SyncRequest;
import com.drateno.mobtask.model.TaskRecord;
import com.drateno.mobtask.prefs.UserPrefs;
import com.drateno.mobtask.util.AppUtils;
import com.drateno.mobtask.util.DialogUtils;
import com.drateno.mobtask.util.ImageTransform;
import com.drateno.mobtask.view.TipPopupWindow;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the click listener for every popup button it creates in onClick, so each action
 * is chosen by view id alone.
 */
public class TaskDetailFragment extends TaskFragment implements View.OnClickListener, View.OnLongClickListener {

	private ListView listView;
	ImageView avatarView;
	TextView nameText;
	TextView statusText;
	SeekBar progressSeekBar;
	ProgressBar progressBar;
	/**
	 * Holds LocalTask entries as last loaded by refreshData; several onClick cases cast elements
	 * taken by the Integer position stored in a view tag.
	 */
	List subTasks;
	private TaskProgressAdapter adapter;
	/**
	 * Number of stored sub-task rows for mainTaskId, set in onCreate and again after the server's
	 * sub-task list is written.
	 */
	int subTaskCount = 0;
	/**
	 * Starts as the activity's "main_task_id" extra and is overwritten by the server's task_id
	 * when the task was not cached yet.
	 */
	String mainTaskId;
	/**
	 * Contact record of the main task's executor, or of the contact just picked for the main task;
	 * null when that id is not among the stored contacts.
	 */
	Participant currentUser;
	TaskRecord mainTask;
	SubtaskDao subTaskDao;
	TaskDao taskDao;
	ContactDao contactDao;
	/**
	 * Both menus are rebuilt on each avatar tap, and the action cases call dismiss on them, so
	 * those cases assume the matching popup was shown first.
	 */
	private PopupWindow mainTaskMenu;
	private PopupWindow subTaskMenu;
	LayoutInflater inflater;
	RelativeLayout headerLayout;
	private PartnerDao partnerDao;
	public final int REQUEST_SUBTASK_DESC = 101;
	/**
	 * Request codes compared in onActivityResult to decide which refresh or partner update to run.
	 */
	public final int REQUEST_EDIT_MAIN_TASK = 102;
	public final int REQUEST_MAIN_PICKUP = 103;
	public final int REQUEST_SUB_PICKUP = 104;
	TaskRequests taskApi;
	UserPrefs session;
	/**
	 * 24 hours x 3600 seconds x 1000 ms = 86400000.
	 */
	private final long oneDayMillis = 86400000L;
	

	/**
	 * Does nothing until the fragment is attached and mainTask has a server id; an uncached task
	 * gets one only after the detail reply is stored. The adapter is created once and later only
	 * notified.
	 */
	final void refreshData() {
		if (isAdded() && mainTask.getTaskId() != null) {
			mainTask = taskDao.getTask(mainTaskId);
			subTasks = subTaskDao.listMySubtasks(mainTaskId);
			if (adapter == null) {
				adapter = new TaskProgressAdapter(this);
				listView.setAdapter(adapter);
			} else {

				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Shows a server error text in a confirm dialog titled with the app name.
	 */
	private void showMessageDialog(String body) {
		DialogUtils.createConfirmDialog(getActivity(), getString(R.string.app_name), body,
				new DismissTaskDialogListener(this)).show();
	}

	@Override
	final public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent; the list view is kept for refreshData to attach the adapter.
		View view = inflater.inflate(R.layout.fragment_task_detail, null);
		listView = (ListView) view.findViewById(R.id.task_detail_listview);
		return view;
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			if(requestCode==REQUEST_EDIT_MAIN_TASK) {
				// The refresh runs 300 ms later through RefreshTaskRunnable, posted on a Handler
				// of the calling thread's looper.
				new Handler().postDelayed(new RefreshTaskRunnable(this), 300);
			} else if(requestCode==REQUEST_MAIN_PICKUP) {
				mainTask = taskDao.getTask(mainTaskId);
				// The picker must return a "uid" extra; the equals call below dereferences it.
				String uid = data.getStringExtra("uid");
				currentUser = contactDao.getContactById(uid);
				if(currentUser!=null)
					nameText.setText(currentUser.name);
				// Only when the picked user is the signed-in user is the draggable seek bar shown;
				// anyone else gets the read-only progress bar.
				if(uid.equals(session.getUid())) {
					progressSeekBar.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
				} else {
					progressSeekBar.setVisibility(View.GONE);
					progressBar.setVisibility(View.VISIBLE);
				}
				if(currentUser!=null&&currentUser.avatar!=null&&!currentUser.avatar.equals("")) {
					com.squareup.picasso.Picasso.with(getActivity()).load(currentUser.avatar).transform(new ImageTransform())
					.into(avatarView);
				}
				if(partnerDao==null)
					partnerDao = new PartnerDao(getActivity());
				// The existence check keeps one partner row per user and task, so picking the same
				// person twice adds nothing.
				if(!partnerDao.existsPartner(uid, mainTaskId))
					partnerDao.addPartner(mainTaskId, uid);
				
				if(adapter!=null)
					adapter.notifyDataSetChanged();
				
			} else if(requestCode==REQUEST_SUB_PICKUP) {
				// The list is reloaded first; the picked user is then recorded as a partner of the
				// main task, not of the sub-task.
				refreshData();
				String uid = data.getStringExtra("uid");
				if(partnerDao==null)
					partnerDao = new PartnerDao(getActivity());
				if(!partnerDao.existsPartner(uid, mainTaskId))
					partnerDao.addPartner(mainTaskId, uid);
			} 
		} 
	}

	/**
	 * Setup order matters: the DAOs must exist before getTask, and the task row is read before its
	 * id is used. A task not cached locally is recognised by a null task id, in which case the
	 * progress, count and executor steps are skipped.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mainTaskId = getActivity().getIntent().getStringExtra("main_task_id");
		taskApi = new TaskRequests(getActivity());
		session = new UserPrefs(getActivity());
		taskDao = new TaskDao(getActivity());
		subTaskDao = new SubtaskDao(getActivity());
		contactDao = new ContactDao(getActivity());
		mainTask = taskDao.getTask(mainTaskId);
		if (mainTask.getTaskId() != null) {
			// Stores the current state as the last-seen progress when the screen opens.
			taskDao.updateLastProgress(mainTaskId, mainTask.getState());
			subTaskCount = subTaskDao.countByTaskId(mainTaskId);
			currentUser = contactDao.getContactById(mainTask.getExecutorId());
		}
		// The request body comes back as two strings that are passed straight to startTaskWithCode
		// with code 0; it is sent whether or not the task was cached.
		String[] body = taskApi.taskDetailRequest(mainTaskId);
		startTaskWithCode(ApiEndpoint.GET_TASK_DETAIL, body[0], body[1], 0);
	}

	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Replies for this fragment arrive as raw strings in onTaskMessage instead.
	 */
	@Override
	public final void onTaskResult(ApiEndpoint endpointTag, Object results) {

	}

	String pendingDeleteId;

	/**
	 * Dispatches by endpoint. Each branch reads "code" as text and parses it, so a reply carrying
	 * 200 or "200" both match.
	 */
	@Override
	public final void onTaskMessage(ApiEndpoint endpoint, String result) {
		if (endpoint == ApiEndpoint.GET_TASK_DETAIL) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				int code = Integer.parseInt(jsonObject.optString("code"));
				if (code == 200) {
					if (jsonObject.has("data")) {
						JSONObject jsonData = jsonObject.getJSONObject("data");
						// No local row yet: the whole main task is built from the reply, using
						// defaults for missing keys, such as task_state "1".
						if (mainTask.getTaskId() == null) {
							String task_id="", task_name="";
							int task_progress=0;
							String create_id="", executor_id="", task_note="", task_state="1",task_edit_time="",task_create_time="",user_task_state="",image="",thumbnail="";
							String noteString = "";
							if (jsonData.has("task_id")) {
								task_id = jsonData.optString("task_id");
								this.mainTaskId=task_id;
							}
							if (jsonData.has("task_name"))
								task_name = jsonData.optString("task_name");
							if (jsonData.has("task_progress"))
								task_progress = jsonData
										.optInt("task_progress");
							if (jsonData.has("create_id"))
								create_id = jsonData.optString("create_id");
							if (jsonData.has("executor_id"))
								executor_id = jsonData.optString("executor_id");
							if (jsonData.has("task_note"))
								task_note = jsonData.optString("task_note");
							if (jsonData.has("task_state"))
								task_state = jsonData.optString("task_state");
							if (jsonData.has("task_edit_time"))
								task_edit_time = jsonData.optString("task_edit_time");
							if (jsonData.has("task_create_time"))
								task_create_time = jsonData.optString("task_create_time");	
							if (jsonData.has("user_task_state"))
								user_task_state = jsonData.optString("user_task_state");							
							if(jsonData.has("note_str")) {
								noteString = jsonData.optString("note_str");
							}						
							// Image URLs are joined with ";", for example ["a","b","c"] becomes
							// "a;b;c", and an empty array gives "".
							if(jsonData.has("note_image")) {
								JSONArray array = jsonData.optJSONArray("note_image");
								StringBuffer sb = new StringBuffer();
								for(int i=0;i<array.length();i++) {
									sb.append(array.optString(i));
									if(i!=array.length()-1)
										sb.append(";");
								}

								image = sb.toString();
							}
							
							if(jsonData.has("note_image_thumbnail")) {
								JSONArray array = jsonData.optJSONArray("note_image_thumbnail");
								StringBuffer sb = new StringBuffer();
								for(int i=0;i<array.length();i++) {
									sb.append(array.optString(i));
									if(i!=array.length()-1)
										sb.append(";");
								}

								thumbnail = sb.toString();
							}					
							// Without expiry_time, the finish time falls back to the task_note
							// value.
							String finish_time = task_note;
							if (jsonData.has("expiry_time"))
								finish_time = jsonData.optString("expiry_time");							
														
							// State is stored as the server's task_state minus 1, so "1" becomes
							// 0. task_progress fills two argument positions, and the current time
							// in ms fills another.
							taskDao.insertTaskWithImages(mainTaskId, task_name, task_progress,
									String.valueOf(System.currentTimeMillis()), Integer.parseInt(task_state)-1, 
									noteString, create_id, executor_id, task_edit_time,
									task_progress, task_create_time, user_task_state, image, thumbnail, finish_time, "0");
							// Re-reading gives mainTask a non-null id, which lets refreshData run
							// and supplies the main task id written into each sub-task below.
							mainTask = taskDao.getTask(mainTaskId);
							currentUser = contactDao.getContactById(mainTask.getExecutorId());														
						} else {
							String image = "", thumbnail="";
							String noteString = "";
							if(jsonData.has("note_str")) {
								noteString = jsonData.optString("note_str");
							}						
							if(jsonData.has("note_image")) {
								JSONArray array = jsonData.optJSONArray("note_image");
								StringBuffer sb = new StringBuffer();
								for(int i=0;i<array.length();i++) {
									sb.append(array.optString(i));
									if(i!=array.length()-1)
										sb.append(";");
								}

								image = sb.toString();
							}
							
							if(jsonData.has("note_image_thumbnail")) {
								JSONArray array = jsonData.optJSONArray("note_image_thumbnail");
								StringBuffer sb = new StringBuffer();
								for(int i=0;i<array.length();i++) {
									sb.append(array.optString(i));
									if(i!=array.length()-1)
										sb.append(";");
								}

								thumbnail = sb.toString();
							}
							taskDao.updateNoteAndImages(mainTaskId, noteString, thumbnail, image);
						}
						// The previous progress of each sub-task is read before the rows are
						// deleted, so it survives the rebuild in sortOrder. If parsing fails
						// inside the loop, setTransactionSuccessful is skipped and endTransaction
						// rolls back, leaving the old rows.
						if (jsonData.has("subtasks")) {
							subTaskDao.getDatabase().beginTransaction();
							try {
							Map<String,Integer> lastProgressMap = subTaskDao.getProgressMap(mainTaskId);							
							subTaskDao.deleteByTask(mainTaskId);
							JSONArray subtaskArray = jsonData.getJSONArray("subtasks");
							for (int i = 0; i < subtaskArray.length(); i++) {
								JSONObject obj = subtaskArray.getJSONObject(i);
								String task_id = obj.optString("task_id");
								String task_name = obj.optString("task_name");
								// task_progress arrives as text and must parse as an integer.
								int task_progress = Integer.parseInt(obj
										.optString("task_progress"));
								String executor_id = obj
										.optString("executor_id");
								String task_create_time = obj
										.optString("task_create_time");
								int has_note = 0;
								if (obj.has("has_note"))
									has_note = Integer.parseInt(obj
											.optString("has_note"));
								int last_progress = 0;
								// Sub-tasks new to this device start with a last progress of 0.
								if (lastProgressMap.get(task_id)!=null)
									last_progress = lastProgressMap.get(task_id);
								String noteString = "";
								if(obj.has("note_str")) {
									noteString = obj.optString("note_str");
								}
								int has_image = 0;
								// Sub-tasks store only whether thumbnails exist (1 for a non-empty
								// array), not the URLs.
								if(obj.has("note_image_thumbnail")) {
									JSONArray array = obj.optJSONArray("note_image_thumbnail");
									if(array.length()>0)
										has_image = 1;
								}
								String finish_time = "";
								if (obj.has("expiry_time"))
									finish_time = obj.optString("expiry_time");								
								LocalTask task = new LocalTask();
								task.setMainTaskId(mainTask.getTaskId());
								task.setTitle(task_name);
								task.setTaskId(task_id);
								task.setUserId(executor_id);
								task.setStatus(task_progress);
								task.setSortOrder(last_progress);								
								task.setTaskTime(task_create_time);
								task.setFlag(has_note);
								task.setRemark(noteString);
								task.setCount(has_image);
								task.setExtra(finish_time);
								subTaskDao.insertSubtask(task);
							}
							subTaskCount = subTaskDao.countByTaskId(mainTaskId);
							subTaskDao.getDatabase().setTransactionSuccessful();
							} finally {
							subTaskDao.getDatabase().endTransaction();
							}
							// Reloaded after endTransaction, so the list sees the committed rows.
							refreshData();
						}
						// The server's users list replaces every partner row for this task: the
						// old rows are deleted, then each entry with a user_id is added, all in
						// one transaction.
						if(jsonData.has("users")) {
							partnerDao = new PartnerDao(getActivity());
							partnerDao.db.beginTransaction();
							try {
							JSONArray partnerArray = jsonData.getJSONArray("users");
							partnerDao.db.delete(
									"partner_table", "partner_task_id = ? ",
									new String[] { mainTaskId });
							for (int i = 0; i < partnerArray.length(); i++) {
								JSONObject obj = partnerArray.getJSONObject(i);
								if (obj.has("user_id")) {
									String uid = obj.getString("user_id");
									partnerDao.addPartner(mainTaskId, uid);
								}
							}
							partnerDao.db.setTransactionSuccessful();
							} finally {
							partnerDao.db.endTransaction();
							}
						}

					}
				} else {
					// Non-200 replies show the server's msg, if present.
					if (jsonObject.has("msg")) {
						String msg = jsonObject.getString("msg");
						showMessageDialog(msg);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (endpoint == ApiEndpoint.ADD_SUBTASK) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				int code = Integer.parseInt(jsonObject.optString("code"));
				if (code == 200) {
					if (jsonObject.has("data")) {
						JSONObject jsonData = jsonObject.getJSONObject("data");
						if (jsonData.has("subtasks")) {
						
						}
					}
				} else {
					// As with the detail request, an error reply shows its msg.
					if (jsonObject.has("msg")) {
						String msg = jsonObject.getString("msg");
						showMessageDialog(msg);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (endpoint == ApiEndpoint.EDIT_TASK_PROGRESS || endpoint == ApiEndpoint.EDIT_SUBTASK_PROGRESS) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				int code = Integer.parseInt(jsonObject.optString("code"));
				if (code == 200) {
					if (jsonObject.has("data")) {
						
					}
				} else {
					// On failure the message is shown and the list is reloaded, so it shows the
					// stored progress values again.
					if (jsonObject.has("msg")) {
						showMessageDialog(jsonObject.getString("msg"));
						refreshData();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (endpoint == ApiEndpoint.DEL_TASK) {
			try {
			JSONObject jsonObject = new JSONObject(result);
			String code = jsonObject.optString("code");
		    if(Integer.parseInt(code)==200 && pendingDeleteId != null) {
				// The sub-task in pendingDeleteId is removed locally only after the server answers
				// 200. A main task's delete (no pendingDeleteId) has already left the screen.
				subTaskDao.deleteById(pendingDeleteId);
				refreshData();
		    }
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reloading on resume picks up changes made in screens opened with plain startActivity, such
	 * as the note and calendar screens.
	 */
	@Override
	public final void onResume() {
		super.onResume();
		refreshData();
	}

	@Override
	public final void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvTask:
		case R.id.icon_more_info:
			// Without a login, the sign-in screen opens and the detail screen is not shown.
			if (!AppUtils.isLoggedIn(getActivity())) {
				Intent intent = new Intent(getActivity(), SignInActivity.class);
				startActivity(intent);
				return;
			}
			Intent infoIntent = new Intent(getActivity(), SubTaskDetail.class);
			// The main task is passed under "subtask_" keys, so SubTaskDetail shows it with the
			// same layout.
			infoIntent.putExtra("subtask_id", mainTaskId);
			infoIntent.putExtra("subtask_name", mainTask.getTitle());
			infoIntent.putExtra("subtask_note_name", currentUser == null ? "" : currentUser.displayName);
			infoIntent.putExtra("subtask_exe_name", currentUser == null ? "" : currentUser.name);
			// An executor or creator who is not among the stored contacts goes as an empty name.
			Participant creator = contactDao.getContactById(mainTask.getCreatorId());
			infoIntent.putExtra("subtask_create_name", creator == null ? "" : creator.name);
			infoIntent.putExtra("subtask_createnote_name", creator == null ? "" : creator.displayName);
			infoIntent.putExtra("subtask_time", mainTask.getDate());
			infoIntent.putExtra("task_expiry_time", mainTask.getFinishTime());
			getActivity().startActivity(infoIntent);
			break;
		case R.id.action_add_sub_desc:
		case R.id.head_icon:
			Intent descIntent = new Intent(getActivity(), SubTaskAddDesc.class);
			descIntent.putExtra("task_id", mainTaskId);								
			// The description screen receives only the main task id.
			startActivityForResult(descIntent, REQUEST_SUBTASK_DESC);
			break;
		case R.id.rlTimeRecord:
			startActivity(new Intent(getActivity(), NoteActivity.class).putExtra("main_task_id", mainTaskId));
			break;
		case R.id.pick_badge:
			if (!AppUtils.isLoggedIn(getActivity())) {
				Intent intent = new Intent(getActivity(), SignInActivity.class);
				// Sign-in is started from the activity, so its result goes to the activity and not
				// to this fragment's onActivityResult; the menu is closed in both paths.
				getActivity().startActivityForResult(intent, 200);
				mainTaskMenu.dismiss();
				return;
			}
			Intent intent = new Intent(getActivity(), PickupContactActivity.class);
			intent.putExtra("task_id", mainTaskId);
			intent.putExtra("maintask", true);
			// The picked contact returns through onActivityResult under REQUEST_MAIN_PICKUP.
			startActivityForResult(intent, REQUEST_MAIN_PICKUP);
			mainTaskMenu.dismiss();
			break;
		case R.id.del_badge:
			mainTaskMenu.dismiss();		
			// The user whose id matches getCreatorId may edit or delete the task. Other users can
			// only hide it.
			if(mainTask.getCreatorId().equals(session.getUid())) {
				DialogUtils.createChoiceDialog(getActivity(), getString(R.string.app_name),
						getString(R.string.expire_date_edit_or_delete),
						new TaskEditOrDeleteListener(TaskDetailFragment.this),
						new DismissEditDialogListener(TaskDetailFragment.this)).show();
			} else {
				DialogUtils.createChoiceDialog(getActivity(), getString(R.string.app_name),
						getString(R.string.maintask_hide_confirm),
						new HideMainTaskListener(TaskDetailFragment.this),
						new DismissDeleteDialogListener(TaskDetailFragment.this)).show();
				
			}
			break; 
		case R.id.call_badge:
			if (!AppUtils.isLoggedIn(getActivity())) {
				DialogUtils.showSignInPrompt(getActivity());
			} else {
				// The contact's mobile field holds the number to dial. An empty or null value skips
				// the call, but the menu still closes.
				String phone = currentUser == null ? null : currentUser.mobile;
				if(phone!=null&&!phone.equals(""))
				startActivity(new Intent(
						Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
				mainTaskMenu.dismiss();
			}
			break;
		case R.id.icon_update_expire_date:
			Intent calendarIntent = new Intent(getActivity(), CalendarActivity.class);
			calendarIntent.putExtra("modify_time", true);
			// The finish time is stored as milliseconds in text and must be numeric; null or empty
			// sends 0.
			if(mainTask.getFinishTime()!=null&&!mainTask.getFinishTime().equals(""))
				calendarIntent.putExtra("time", Long.valueOf(mainTask.getFinishTime()));
			else
				calendarIntent.putExtra("time", 0L);
			calendarIntent.putExtra("maintask_id", mainTaskId);
			startActivity(calendarIntent);
			mainTaskMenu.dismiss();
			break;
		case R.id.pick_badge_task:
			if (!AppUtils.isLoggedIn(getActivity())) {
				Intent intent2 = new Intent(getActivity(), SignInActivity.class);
				getActivity().startActivityForResult(intent2, 200);
				subTaskMenu.dismiss();
				return;
			}
			
			if(!AppUtils.isLoggedIn(getActivity())) {
				DialogUtils.showSignInPrompt(getActivity());
			} else {
			 subTaskMenu.dismiss();
			final Intent intent3 = new Intent(getActivity(), PickupContactActivity.class);
			int position3 = (Integer) v.getTag();
			// The position tag selects the sub-task whose id is sent to the picker; the result
			// returns as REQUEST_SUB_PICKUP.
			LocalTask task = (LocalTask) subTasks.get(position3);
			intent3.putExtra("task_id", task.getTaskId());
			intent3.putExtra("maintask", false);
			startActivityForResult(intent3, REQUEST_SUB_PICKUP);
			}
			
			break;
		case R.id.del_badge_task:
			subTaskMenu.dismiss();
			// The tapped view is handed to DeleteTaskListener so it keeps the position tag of the
			// chosen sub-task.
			DialogUtils.createChoiceDialog(getActivity(), getString(R.string.app_name),
					getString(R.string.subtask_skip_confirm), new DeleteTaskListener(
							TaskDetailFragment.this, v),
					new DismissHideDialogListener(TaskDetailFragment.this)).show();
			break;
		case R.id.add_subtask_rl:
			// Only the user matching getExecutorId may open the main-task editor.
			if(!mainTask.getExecutorId().equals(session.getUid()))
				return;
			Intent intent2 = new Intent(getActivity(), AddTaskActivity.class);
			// Opens the task editor in sub-task mode for this main task; a successful result
			// triggers the delayed refresh in onActivityResult.
			intent2.putExtra("from_subtask", true);
			intent2.putExtra("maintask_id", mainTaskId);
			startActivityForResult(intent2, REQUEST_EDIT_MAIN_TASK);
			break;
		case R.id.subtask_update_expire_date:
			Intent i = new Intent(getActivity(), CalendarActivity.class);
			i.putExtra("modify_time", true);
			i.putExtra("from_subtask", true);
			// The calendar starts from the main task's finish time, and the chosen sub-task id is
			// sent alongside.
			if(mainTask.getFinishTime()!=null&&!mainTask.getFinishTime().equals(""))
				i.putExtra("time", Long.valueOf(mainTask.getFinishTime()));
			else
				i.putExtra("time", 0L);
			i.putExtra("maintask_id", mainTaskId);
			int position = (Integer) v.getTag();
			LocalTask task = (LocalTask) subTasks.get(position);
			i.putExtra("subtask_id", task.getTaskId());
			startActivity(i);
			subTaskMenu.dismiss();
			break;
		case R.id.imgSubUser:
			// Builds subTaskMenu for the sub-task at the tagged position, with buttons that depend
			// on who is signed in.
			int position2 = (Integer) v.getTag();
			LocalTask subTask = (LocalTask) subTasks.get(position2);
			View popupView = ((LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.popup_subbadge_menu, null);
			ImageView avatarMenu = (ImageView) popupView
					.findViewById(R.id.ip_avatar_task);
			Participant user = contactDao.getContactById(subTask.getUserId());
			// Default avatar is chosen from the contact's number
			if(user!=null&&user.mobile!=null&&!user.mobile.equals("")) {
				// mobile must be a numeric string, or Long.valueOf throws. For example, 13 % 6 = 1
				// picks ab1. Multiples of 6 and negative values such as -1 (remainder -1) fall
				// through to ab0.
				long level = Long.valueOf(user.mobile);
				if(level%6==1)
					avatarMenu.setImageResource(R.drawable.ab1);
				else if(level%6==2)
					avatarMenu.setImageResource(R.drawable.ab2);
				else if(level%6==3)
					avatarMenu.setImageResource(R.drawable.ab3);
				else if(level%6==4)
					avatarMenu.setImageResource(R.drawable.ab4);
				else if(level%6==5)
					avatarMenu.setImageResource(R.drawable.ab5);
				else 
					avatarMenu.setImageResource(R.drawable.ab0);
			} else {
					avatarMenu.setImageResource(R.drawable.ab0);
			}
			
			
			// For the signed-in user, the session avatar URL replaces the default image. For other
			// users, the contact's avatar URL does, and only when it is non-empty.
			if(subTask.getUserId().equals(session.getUid())) {
				if(!session.getAvatarUrl().equals(""))
					com.squareup.picasso.Picasso.with(getActivity()).load(session.getAvatarUrl())
							.transform(new ImageTransform()).into(avatarMenu);
			} else {
				if(user!=null&&user.avatar!=null&&!user.avatar.equals(""))
					com.squareup.picasso.Picasso.with(getActivity()).load(user.avatar)
					.transform(new ImageTransform()).into(avatarMenu);
			}
			ImageView pickTask = (ImageView) popupView
					.findViewById(R.id.pick_badge_task);
			pickTask.setTag(v.getTag());
			pickTask.setOnClickListener(this);
			ImageView callTask = (ImageView) popupView
					.findViewById(R.id.call_badge_task);
			callTask.setTag(v.getTag());
			callTask.setOnClickListener(this);
			ImageView editTask = (ImageView) popupView
					.findViewById(R.id.del_badge_task);
			editTask.setTag(v.getTag());
			editTask.setOnClickListener(this);
			ImageView updateTask = (ImageView) popupView
					.findViewById(R.id.subtask_update_expire_date);
			updateTask.setTag(v.getTag());
			updateTask.setOnClickListener(this);
			ImageView line1 = (ImageView) popupView
					.findViewById(R.id.line_badge_task1);
			ImageView line2 = (ImageView) popupView
					.findViewById(R.id.line_badge_task2);
			ImageView line3 = (ImageView) popupView
					.findViewById(R.id.line_badge_task3);
			ImageView line4 = (ImageView) popupView
					.findViewById(R.id.line_badge_task4);
			// Exactly one of pick or call is shown, so size starts at 1. The getExecutorId owner adds
			// delete and update expiry for 3, so w = 70*3 + 80 = 290dp. Everyone else gets 150dp.
			int xoff = 80;
			int size = 0;
			// The sub-task's own executor can reassign it; for anyone else the call button
			// replaces the pick button.
			if (!subTask.getUserId().equals(session.getUid())) {
				pickTask.setVisibility(View.GONE);
				line1.setVisibility(View.GONE);

				callTask.setVisibility(View.VISIBLE);
				size++;
			} else {
				pickTask.setVisibility(View.VISIBLE);

				line2.setVisibility(View.GONE);
				callTask.setVisibility(View.GONE);
				size++;
			}
			if (mainTask.getExecutorId().equals(session.getUid())) {
				editTask.setVisibility(View.VISIBLE);
				line3.setVisibility(View.VISIBLE);
				
				line4.setVisibility(View.VISIBLE);
				updateTask.setVisibility(View.VISIBLE);
				size += 2;
			} else {
				editTask.setVisibility(View.GONE);
				line3.setVisibility(View.GONE);
				
				line4.setVisibility(View.GONE);
				updateTask.setVisibility(View.GONE);
			}
			// Popup width grows with the number of visible actions
			int w = (70 * size) + xoff;
			// Width is w dp converted to pixels and height is a fixed 70dp; for example, size 1
			// gives 70 + 80 = 150dp.
			subTaskMenu = new PopupWindow(popupView,
					AppUtils.dpToPx(getActivity(), w), AppUtils.dpToPx(getActivity(),
							70));
			// A background drawable together with outside-touchable lets a tap outside the popup
			// close it.
			subTaskMenu.setBackgroundDrawable(new BitmapDrawable());
			subTaskMenu.setOutsideTouchable(true);
			subTaskMenu.setFocusable(true);
			// Shifted 15dp left and 55dp up so the menu sits over the tapped avatar.
			subTaskMenu.showAsDropDown(v, -AppUtils.dpToPx(getActivity(),
					15), -AppUtils.dpToPx(getActivity(), 55));
			break;
		case R.id.call_badge_task:
			subTaskMenu.dismiss();
			if(!AppUtils.isLoggedIn(getActivity())) {
				DialogUtils.showSignInPrompt(getActivity());
			} else {
			int position4 = (Integer) v.getTag();
			// Calls the sub-task's executor; a missing contact or empty mobile skips the call
			// after the menu has closed.
			LocalTask subtask = (LocalTask) subTasks.get(position4);
			Participant executor = contactDao.getContactById(subtask.getUserId());
			String phoneNumber = executor == null ? null : executor.mobile;
			if(phoneNumber!=null&&!phoneNumber.equals("")) 
			startActivity(new Intent(
					Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber)));
			}
			break;
		// Builds mainTaskMenu. Widths work out as follows: creator only, 1 + call + update = 3,
		// giving 290dp; executor and creator, 2 + update = 3, giving 290dp; neither, 1 + call = 2,
		// giving 220dp.
		case R.id.imgUser:
			View popupView2 = ((LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.popup_badge_menu, null);
			ImageView avatarMenu2 = (ImageView) popupView2
					.findViewById(R.id.ip_avatar);
			if(currentUser!=null&&currentUser.avatar!=null&&!currentUser.avatar.equals(""))
				com.squareup.picasso.Picasso.with(getActivity()).load(currentUser.avatar).transform(new ImageTransform())
				.into(avatarMenu2);
			ImageView pickTask2 = (ImageView) popupView2
					.findViewById(R.id.pick_badge);
			pickTask2.setOnClickListener(this);
			ImageView editTask2 = (ImageView) popupView2
					.findViewById(R.id.del_badge);
			editTask2.setOnClickListener(this);
			ImageView callTask2 = (ImageView) popupView2
					.findViewById(R.id.call_badge);
			callTask2.setOnClickListener(this);
			ImageView updateTask2 = (ImageView) popupView2
					.findViewById(R.id.icon_update_expire_date);
			updateTask2.setOnClickListener(this);

			ImageView line1_2 = (ImageView) popupView2
					.findViewById(R.id.line_badge1);
			ImageView line2_2 = (ImageView) popupView2
					.findViewById(R.id.line_badge2);
			ImageView line3_2 = (ImageView) popupView2
					.findViewById(R.id.line_badge3);
			ImageView line4_2 = (ImageView) popupView2
					.findViewById(R.id.line_badge4);
			// Creator and executor ids must be non-null, because equals is called on them.
			boolean pickup = mainTask.getCreatorId().equals(session.getUid());
			boolean delete = mainTask.getExecutorId().equals(session.getUid());
			line3_2.setVisibility(View.VISIBLE);
			editTask2.setVisibility(View.VISIBLE);
			int size2;
			// Only the executor sees the pick button, counted together with delete as 2.
			if(delete) {
				pickTask2.setVisibility(View.VISIBLE);
				line1_2.setVisibility(View.VISIBLE);
				size2=2;
			} else {
				pickTask2.setVisibility(View.GONE);
				line1_2.setVisibility(View.GONE);
				size2=1;
			}
			// This reduces to !delete, so the call action shows whenever the user does not match
			// getExecutorId. Delete is always visible and counts as the base 1.
			if ((!pickup && !delete) || (pickup && !delete)) {
				size2++;
				callTask2.setVisibility(View.VISIBLE);
				line2_2.setVisibility(View.VISIBLE);
			} else {
				callTask2.setVisibility(View.GONE);
				line2_2.setVisibility(View.GONE);
			}
			// Only the creator can change the expiry date from this menu.
			if (pickup) {
				size2++;
				updateTask2.setVisibility(View.VISIBLE);
				line4_2.setVisibility(View.VISIBLE);
			} else {
				updateTask2.setVisibility(View.GONE);
				line4_2.setVisibility(View.GONE);
			}
			int w2 = (70 * size2) + 80;
			mainTaskMenu = new PopupWindow(popupView2,
					AppUtils.dpToPx(getActivity(), w2), AppUtils.dpToPx(getActivity(),
							70));
			mainTaskMenu.setBackgroundDrawable(new BitmapDrawable());
			mainTaskMenu.setOutsideTouchable(true);
			mainTaskMenu.setFocusable(true);
			mainTaskMenu.showAsDropDown(v, -AppUtils.dpToPx(getActivity(),
					15), -AppUtils.dpToPx(getActivity(), 60));
			break;
		// The stored count picks the action. For 0, the task is marked deleted locally, type "2"
		// is sent and the activity shows its overlay. For 1 or 2, the mark is cleared, type "1" is
		// sent and the screen closes. Any other value does nothing.
		case R.id.tvDone:
			String taskId = mainTask.getTaskId();
			switch(mainTask.getCount()) {
			case 0:
				// The local row changes before the request is sent, so the database reflects the
				// choice even while the sync is pending.
				taskDao.updateDeleteState(taskId, 1);
				String post[] = taskApi.editTaskTypeRequest(taskId, "2");
				// The SyncRequest carries the user id, the type, the endpoint's ordinal and the
				// task id for startTaskWithInfo.
				SyncRequest request = new SyncRequest(session.getUid(), "2", ApiEndpoint.EDIT_TASK_TYPE.ordinal(), taskId, "");
				startTaskWithInfo(ApiEndpoint.EDIT_TASK_TYPE, post[0], post[1], request);
				// The cast requires the host to be TaskDetailActivity.
				TaskDetailActivity atc = (TaskDetailActivity) getActivity();
				atc.showOverlay();
				break;
			case 1:
				taskDao.updateDeleteState(taskId, 0);
				String post2[] = taskApi.editTaskTypeRequest(taskId, "1");
				SyncRequest request2 = new SyncRequest(session.getUid(), "1", ApiEndpoint.EDIT_TASK_TYPE.ordinal(), taskId, "");
				startTaskWithInfo(ApiEndpoint.EDIT_TASK_TYPE, post2[0], post2[1], request2);
				getActivity().finish();
				break;
			case 2: 
				taskDao.updateDeleteState(taskId, 0);
				String post3[] = taskApi.editTaskTypeRequest(taskId, "1");
				SyncRequest request3 = new SyncRequest(session.getUid(), "1", ApiEndpoint.EDIT_TASK_TYPE.ordinal(), taskId, "");
				startTaskWithInfo(ApiEndpoint.EDIT_TASK_TYPE, post3[0], post3[1], request3);
				getActivity().finish();
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (v instanceof TextView) {
			TextView descView = (TextView) v;
			TipPopupWindow tipWindow = DialogUtils
					.showLoadingDialog(getActivity());
			if (v.getTag() != null) {
				// Tag 9999 places the tip lower: y = -(h + h/4), so a 40px view gives -50 instead
				// of the usual -80. x is always a tenth of the width.
				int offset = (Integer) v.getTag();
				if (offset == 9999) {
					tipWindow.showTip(descView, descView.getText().toString(),
							v.getWidth() / 10, -v.getHeight() - v.getHeight()
									/ 4);
				} else {
					tipWindow.showTip(descView, descView.getText().toString(),
							v.getWidth() / 10, -v.getHeight() * 2);
				}
			} else {
				tipWindow.showTip(descView, descView.getText().toString(),
						v.getWidth() / 10, -v.getHeight() * 2);
			}
			return true;
		}
		return false;
	}

}
