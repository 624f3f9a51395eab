/*
 * Runs one HTTP POST off the main thread for a BaseActivity and routes the reply back to it.
 * onPreExecute may show a wait dialog, and doInBackground posts params to url. onPostExecute then
 * reads the response: an empty reply stores pending edits as transactions and reports 0 through
 * onTaskResult. A JSON reply may save a new base URL, force logout on code 309 or record update
 * details, and onTaskMessage then gets the raw text. setRequestType must be called before execute
 * for the dialog choice to apply.
 */
package com.drateno.mobtask;

import android.app.Dialog;
import android.os.AsyncTask;

import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.request.BaseHttpRequest;
import com.drateno.mobtask.database.TransactionDao;
import com.drateno.mobtask.model.SyncRequest;
import com.drateno.mobtask.prefs.ConfigPrefs;
import com.drateno.mobtask.util.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestTask extends AsyncTask{
	final BaseActivity activity;
	private Dialog progressDialog;
	/**
	 * A value of 1 shows a wait dialog before the request and cancels it afterward; any other
	 * value runs without a dialog.
	 */
	int requestType;
	private ApiEndpoint requestCode;
	private String url;
	private String params;
	private SyncRequest callbackParam;

	public RequestTask(BaseActivity activity) {
		this.activity = activity;
	}

	void showUpdateDialog(String message, String url){
		
		Dialog dialog = DialogUtils.createChoiceDialog(activity, activity.getString(R.string.title_update), message,
				new UpdateClickListener(this, url),
				new CancelClickListener(this));
		dialog.show();
		// Dismissing the update dialog shows it again
        dialog.setOnDismissListener(new UpdateDismissListener(this,message,url));

	}
	
	public void setRequestType(int type){
		this.requestType = type;
	}

	@Override
	protected final Object doInBackground(Object... args) {
		// Arguments follow BaseActivity's order: endpoint, url, params, then an unused slot and
		// the optional SyncRequest.
		requestCode = (ApiEndpoint) args[0];
		url = (String) args[1];
		params = (String) args[2];
		if(args.length>4) {
			callbackParam = (SyncRequest) args[4];
		}
		BaseHttpRequest request = new BaseHttpRequest(activity);
		String response = request.postRequest(url, params);
		return response;
	}

	@Override
	protected final void onPostExecute(Object m) {
		String message = (String) m;
		super.onPostExecute(message);
		// progressDialog is only non-null when onPreExecute built it under the same requestType.
		if(requestType == 1&&progressDialog!=null){
			progressDialog.cancel();
		}	
		String logMessage = "httpresponse==========="+message;
		if(message==null||message.equals("")){
			// These six editing endpoints keep their SyncRequest through TransactionDao, but only
			// when one was passed in through executeTaskWithParams.
			boolean sqlPost = (requestCode == ApiEndpoint.EDIT_TASK_TYPE)
				|| (requestCode == ApiEndpoint.ADD_TASK)
				|| (requestCode == ApiEndpoint.EDIT_TASK_NOTE)
				|| (requestCode == ApiEndpoint.ADD_SUBTASK)
				|| (requestCode == ApiEndpoint.EDIT_TASK_PROGRESS)
				|| (requestCode == ApiEndpoint.EDIT_SUBTASK_PROGRESS);
			if(sqlPost){
				TransactionDao dao = new TransactionDao(activity);
				if(this.callbackParam!=null){
					dao.addTransaction(this.callbackParam);
				}
			}
			activity.onTaskResult(requestCode, Integer.valueOf(0));
		}else{
			try {
				JSONObject root = new JSONObject(message);
				String code_str =root.optString("code");
				int code = Integer.valueOf(0);
				// A missing or empty "code" field leaves code at 0.
				if(code_str!=null&&!code_str.equals("")){
					code = Integer.parseInt(code_str);
				}
				String alert = "";
				if(root.has("msg")){
					alert = root.getString("msg");			
				}					
				
				if(root.has("baseUrl")){
					String url = root.getString("baseUrl");
					if(url.contains("http")){
						new ConfigPrefs(activity).setAppUrl(url);
					}else{
						new ConfigPrefs(activity).setAppUrl("http://"+url);
					}
				}
				
				// Code 309 shows the logout dialog and returns early, so update handling and
				// onTaskMessage are both skipped.
				if(code==309){
					Dialog dialog = DialogUtils.createConfirmDialog(activity, activity.getString(R.string.title_notice), 
							alert, 
							new LogoutClickListener(this));	
					dialog.show();
					return;
				}				
				if(root.has("update")){					
					JSONObject updatePara = root.getJSONObject("update");
					if(updatePara.has("needUpdate")){
						int needUpdate = Integer.parseInt(
								updatePara.getString("needUpdate"));
						String message_desc = "";
						String url = "";
						if(updatePara.has("version_desc")){
							message_desc = updatePara.getString("version_desc");
							new ConfigPrefs(activity).setAppUpdateMsg(message_desc);
						}
						if(updatePara.has("version_url")){
							url = updatePara.getString("version_url");
							new ConfigPrefs(activity).setAppUpdateUrl(url);						
						}
						if(updatePara.has("version")){
							String version = updatePara.getString("version");
							new ConfigPrefs(activity).setAppVersion(version);
						}
						// needUpdate 1 shows the update dialog, which keeps reopening on dismiss;
						// 2 only sets the advice-upgrade flag; any other value clears it.
						if(needUpdate==1) {							
							showUpdateDialog(message_desc,url);
							new ConfigPrefs(activity).setAdviceUpgrade(false);
						}else if(needUpdate==2) {
							new ConfigPrefs(activity).setAdviceUpgrade(true);
						}else{
							new ConfigPrefs(activity).setAdviceUpgrade(false);
						}
					}					
				}else{
					new ConfigPrefs(activity).setAdviceUpgrade(false);
				}			
			}catch (JSONException e) {
				e.printStackTrace();
			}
			// This is also reached after a JSON parse error, so the activity gets the raw text
			// whether or not it parsed.
			activity.onTaskMessage(requestCode, message);
		}		
	}
	
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		if(requestType == 1){
			progressDialog = DialogUtils.createWaitDialog(activity);
			progressDialog.show();
		}
	}	
}
