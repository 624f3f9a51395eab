/*
 * Signs a user in and prepares local data before the main screen. A tap on the login button, or an
 * editor action on the password field, sends a USER_LOGIN task through executeTask, and the
 * server's JSON reply comes back to onTaskMessage. A reply with code 200 stores the profile in
 * UserPrefs, starts the push service and then requests GET_CONTACTS. That second reply is written
 * contact by contact into ContactDao before syncPendingTasks runs on a worker thread. The account
 * and password fields carry the typed values from the click to the later reply, so they are set
 * before each login task.
 */
package com.drateno.mobtask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.drateno.mobtask.BaseActivity;
import com.drateno.mobtask.R;
import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.request.LoginRequest;
import com.drateno.mobtask.api.request.TaskMemberRequest;
import com.drateno.mobtask.database.ContactDao;
import com.drateno.mobtask.database.TransactionDao;
import com.drateno.mobtask.model.Participant;
import com.drateno.mobtask.prefs.UserPrefs;
import com.drateno.mobtask.receiver.MetaDataReader;
import com.drateno.mobtask.util.AppUtils;
import com.drateno.mobtask.util.ContactUtils;
import com.drateno.mobtask.util.DialogUtils;
import com.drateno.mobtask.view.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends BaseActivity implements OnClickListener, OnEditorActionListener {

	private EditText userNameInput, passwordInput;
	private TextView loginButton, versionLabel, registerButton, forgetPwdButton;
	private ImageView logoView;
	private LinearLayout titleBar;
	/**
	 * Captured from the inputs each time a login is sent, and copied into UserPrefs only once the
	 * server answers with code 200.
	 */
	private String account, password;
	UserPrefs userPrefs;
	LoadingDialog loadingDialog;
	Handler handler = new SignInHandler(this);
	
	/**
	 * Runs SyncPendingTasksRunnable on a new thread so the work stays off the UI thread; the
	 * runnable receives this activity.
	 */
	private void syncPendingTasks() {
		new Thread(new SyncPendingTasksRunnable(this)).start();
	}
	
	@Override
	public final void onTaskResult(ApiEndpoint task, Object obj) {
		super.onTaskResult(task, obj);
		// Besides the message path below, a GET_CONTACTS result also starts the pending-task sync.
		if(task == ApiEndpoint.GET_CONTACTS) {
			syncPendingTasks();
		}
	}
	
	@Override
	public final void onTaskMessage(ApiEndpoint task, String msg) {
		super.onTaskMessage(task, msg);
		if (task == ApiEndpoint.USER_LOGIN) {
			try {
				JSONObject json = new JSONObject(msg);
				// The code arrives as a string field; for example "200" parses to 200 and takes
				// the success branch.
				int code = Integer.parseInt(json.optString("code"));
				if(code == 200) {
					// The profile is stored only when data holds a user_id, but the push start and
					// contact fetch happen on every code 200.
					userPrefs.setFirstLoginRefresh(true);
					PushManager.startWork(getApplicationContext(),
					        PushConstants.LOGIN_TYPE_API_KEY, 
					        MetaDataReader.getMetaValue(this, "api_key"));
					if(json.has("data")) {
						JSONObject jsonData = json.getJSONObject("data");
						if(jsonData.has("user_id")) {
							String userId = jsonData.getString("user_id");
							String userName = jsonData.getString("user_name");
							String avatar = jsonData.getString("user_avatar");
							String userMobile = jsonData.getString("user_mobile");
							userPrefs.setUid(userId);
							userPrefs.setPwd(password);
							userPrefs.setName(userName);
							userPrefs.setAvatarUrl(avatar);
							userPrefs.setUserMobile(userMobile);
							userPrefs.setAccount(account);
							// Existing transaction rows are given the new user id once the profile
							// is saved.
							new TransactionDao(this).updateUid(userId);
						}
					}
					// The contact fetch starts after the profile is stored, and the loading dialog
					// stays up during it with a fetching message.
					TaskMemberRequest req = new TaskMemberRequest(this);
					String[] params = req.fetchContacts();
					executeTask(ApiEndpoint.GET_CONTACTS, params[0], params[1], 0);
					loadingDialog.setLoadingMessage(getString(R.string.alert_fetching_contacts));
					loadingDialog.show();		
				} else {
					// Without a msg field the dialog is shown with empty text.
					String errMessage = "";
					if(json.has("msg")) {
						errMessage = json.getString("msg");
					}
					DialogUtils.createConfirmDialog(this, 
						getString(R.string.dialog_alert_title), 
						errMessage, 
						new CancelDialogListener(this)).show();		
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (task == ApiEndpoint.GET_CONTACTS){
			try {
				JSONObject json = new JSONObject(msg);
				int code = Integer.parseInt(json.optString("code"));
				if(code == 200) {	
					if(json.has("data")) {
						// One ContactDao serves the whole list.
						ContactDao contactDao = new ContactDao(this);
						JSONObject jsonData = json.getJSONObject("data");
						if(jsonData.has("contact_list")) {
							JSONArray jsonArray = jsonData.getJSONArray("contact_list");
							for(int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonContact = jsonArray.getJSONObject(i);
								// Each missing field falls back to an empty string, so a contact
								// lacking uid is still saved, under an empty uid.
								String uid = "";
								if(jsonContact.has("uid")) {
									uid = jsonContact.getString("uid");
								}
								String account = "";
								if(jsonContact.has("account")) {
									account = jsonContact.getString("account");
								}
								String name = "";
								if(jsonContact.has("name")) {
									name = jsonContact.getString("name");
								}
								String mobile = "";
								if(jsonContact.has("mobile")) {
									mobile = jsonContact.getString("mobile");
								}
								String avatar = "";
								if(jsonContact.has("avatar")) {
									avatar = jsonContact.getString("avatar");
								}
								String personNote = "";
								if(jsonContact.has("person_note")) {
									personNote = jsonContact.getString("person_note");
								}
								// The server's "0" is stored as 1, and any other value or a
								// missing field as 0; so available "0" gives 1 and "1" gives 0.
								int available = 0;
								if(jsonContact.has("available")) {
									if(jsonContact.getString("available").equals("0")) {
										available = 1;
									}
								}
								int isDel = 0;
								// isDel is read as a numeric string, for example "1" parses to 1;
								// when absent it stays 0.
								if(jsonContact.has("isDel")) {
									isDel = Integer.parseInt(jsonContact.getString("isDel"));
								}
								// Any stored row with this uid is removed before the fresh one is
								// saved, with pinyin forms of the name and note stored beside
								// them.
								contactDao.deleteContactById(uid);
								contactDao.saveContact(new Participant(uid, account, 
										name, mobile, ContactUtils.toPinyin(name),  
										avatar, personNote, 
										ContactUtils.toPinyin(personNote), 
										available, isDel));
							}
						}
					}
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs even after a JSON error or a code other than 200, so a failed contact fetch
			// still reaches the sync step.
			syncPendingTasks();
		} 
	}
    	
	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {		
		case R.id.user_registration:
			i = new Intent(this, RegisterActivity.class);					
			startActivity(i);
			break;
		case R.id.login_button:
			// Both inputs are trimmed, so a field of only spaces counts as empty and no request is
			// sent.
			account = userNameInput.getText().toString().trim();
			password = passwordInput.getText().toString().trim();
			if(account != null && !account.equals("") && 
					password != null && !password.equals("")) {
				LoginRequest req = new LoginRequest(this);
				String[] params = req.login(account, password);
				// The request helper returns the two values passed to executeTask as its URL and
				// parameter arguments.
				executeTask(ApiEndpoint.USER_LOGIN, params[0], params[1], 1);		
			}			
			break;
		case R.id.forget_pwd:
			i = new Intent(this, ForgetPwdActivity.class);
			startActivity(i);
			break;
		}		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_in);
		userPrefs = new UserPrefs(this);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.title_sign_in));
		LinearLayout backContainer = (LinearLayout) findViewById(R.id.back_container);
		backContainer.setOnClickListener(new FinishClickListener(this));
		userNameInput = (EditText) findViewById(R.id.user_name_text);
		passwordInput = (EditText) findViewById(R.id.password_text);
		passwordInput.setOnEditorActionListener(this);
		loginButton = (TextView) findViewById(R.id.login_button);
		logoView = (ImageView) findViewById(R.id.logo_image);
		titleBar = (LinearLayout) findViewById(R.id.back_container);
		versionLabel = (TextView) findViewById(R.id.app_version);
		loginButton.setOnClickListener(this);
		versionLabel.setText(AppUtils.getVersionName(this));
		
		registerButton = (TextView) findViewById(R.id.user_registration);
		registerButton.setOnClickListener(this);
		
		forgetPwdButton = (TextView) findViewById(R.id.forget_pwd);
		forgetPwdButton.setOnClickListener(this);
		// an already stored user skips the login screen
		if(userPrefs.getUid() != null && !userPrefs.getUid().equals("")) {
			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			// Finishing removes the sign-in screen so back from the main screen does not return
			// here.
			finish();
		}
		loadingDialog = new LoadingDialog(this);
	}
	
	@Override
	public boolean onEditorAction(TextView view, int action, KeyEvent event) {
		account = userNameInput.getText().toString().trim();
		password = passwordInput.getText().toString().trim();
		if(account != null && !account.equals("") && 
				password != null && !password.equals("")) {
			LoginRequest req = new LoginRequest(this);
			String[] params = req.login(account, password);
			executeTask(ApiEndpoint.USER_LOGIN, params[0], params[1], 1);		
		}
		return false;
	}
		
}
