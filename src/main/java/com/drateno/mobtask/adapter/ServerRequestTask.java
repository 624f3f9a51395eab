/*
 * Runs one POST request off the main thread and routes the reply back to the owning TaskFragment.
 * onPreExecute shows a wait dialog when mode is 1, and doInBackground unpacks the endpoint, URL,
 * body, and an optional extra and sync payload from its arguments. onPostExecute parses the JSON
 * reply: code 309 opens the relogin dialog and stops there, and otherwise any update info is saved
 * to config prefs before the raw reply goes to the owner's callbacks. A null or empty reply to one
 * of six edit endpoints saves the payload as a pending transaction.
 */
package com.drateno.mobtask.adapter;

import android.app.Dialog;

import com.drateno.mobtask.R;
import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.request.BaseHttpRequest;
import com.drateno.mobtask.database.TransactionDao;
import com.drateno.mobtask.model.SyncRequest;
import com.drateno.mobtask.prefs.ConfigPrefs;
import com.drateno.mobtask.util.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerRequestTask extends android.os.AsyncTask {
	private Dialog progressDialog;
	private SyncRequest payload;
	private String params;
	private ApiEndpoint requestType;
	private String url;
	/**
	 * Mode 1 shows a blocking wait dialog while the request runs, and any other value runs without
	 * one. onPreExecute reads it, so setMode must be called before execute.
	 */
	int mode;
	/**
	 * Opaque value handed unchanged to the owner's result callbacks.
	 */
	private Object extra;
	final TaskFragment owner;
	public ServerRequestTask(TaskFragment owner) {
		this.owner=owner;
	}
	public final void setMode(int mode) {
		this.mode = mode;
	}
	/**
	 * Arguments, in order, are the endpoint, the URL and the body string, then optionally an extra
	 * for the callbacks and a SyncRequest for later sync. Fewer than three arguments throw
	 * ArrayIndexOutOfBoundsException.
	 */
	protected final Object doInBackground(Object[] params) {
		requestType = (ApiEndpoint) params[0];
		url = (String) params[1];
		this.params = (String) params[2];
		if (params.length > 3)
			extra = params[3];
		if (params.length > 4)
			payload = (SyncRequest) params[4];
		// onPostExecute treats a null or empty result from this call as a failed request.
		return new BaseHttpRequest(owner.getActivity()).postRequest(url, this.params);
	}
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
				// If the fragment is no longer attached, the result is dropped, because
				// getActivity would then give no context to show dialogs or write prefs.
				if(!owner.isAdded()){
		    		return;
		    	}
		if (mode == 1) {
			if (progressDialog != null)
				progressDialog.cancel();
		}
		if (result != null && !((String) result).equals("")) {
			try {
				JSONObject resultObject = new JSONObject((String) result);
				int code=Integer.parseInt(resultObject.optString("code"));
				String message="";
				if(resultObject.has("msg")){
					message=resultObject.getString("msg");
				}
				// Code 309 shows a confirm dialog with the server's msg and returns early, so
				// neither owner callback runs for this reply.
				if(code==309){
					Dialog confirm = DialogUtils.createConfirmDialog(owner.getActivity(),owner.getString(R.string.text_tip), message, new ReloginClickListener(this));
						confirm.show();
						return;
				}
				// The update object is optional; without it, the upgrade-advice flag is cleared.
				if(resultObject.has("update")){
					JSONObject upgradeObject = resultObject.getJSONObject("update");
					if (upgradeObject.has("needUpdate")) {
						int needUpdate = Integer.parseInt(upgradeObject.getString("needUpdate"));
						String versionDesc="";
						String versionUrl="";
						if (upgradeObject.has("version_desc")) {
							versionDesc=upgradeObject.getString("version_desc");
							new ConfigPrefs(owner.getActivity()).setAppUpdateMsg(versionDesc);
						}
						if(upgradeObject.has("version")){
							String version=upgradeObject.getString("version");
							new ConfigPrefs(owner.getActivity()).setAppVersion(version);
						}
						if(upgradeObject.has("version_url")){
							versionUrl=upgradeObject.getString("version_url");
							new ConfigPrefs(owner.getActivity()).setAppUpdateUrl(versionUrl);
						}
						// needUpdate 1 shows the update dialog at once and clears the advice flag,
						// 2 only sets the flag, and any other value clears it. For example,
						// {"update":{"needUpdate":"2"}} shows no dialog but leaves advice set to
						// true.
						if (needUpdate == 1) {
							TaskFragment.showMessageDialog(owner, versionDesc,versionUrl);
							
							new ConfigPrefs(owner.getActivity()).setAdviceUpgrade(false);
			        	} else if(needUpdate == 2) {
			        		new ConfigPrefs(owner.getActivity()).setAdviceUpgrade(true);
			        	}else{
			        		new ConfigPrefs(owner.getActivity()).setAdviceUpgrade(false);
			        	}
					}
				}else{
					new ConfigPrefs(owner.getActivity()).setAdviceUpgrade(false);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Both callbacks get the raw reply string. They also run after a JSONException,
			// because the catch only logs it.
			owner.onTaskMessage(requestType, (String) result);
							owner.onTaskResultWithData(requestType, (String) result, extra);					
		} else {
			if (mode == 1) {
				if (progressDialog != null)
					progressDialog.cancel();
			}

			// Keep failed edits so they can be synced later
			if (requestType == ApiEndpoint.EDIT_TASK_TYPE
					|| requestType == ApiEndpoint.ADD_TASK
					|| requestType == ApiEndpoint.EDIT_TASK_NOTE
					|| requestType == ApiEndpoint.ADD_SUBTASK
					|| requestType == ApiEndpoint.EDIT_TASK_PROGRESS
					|| requestType == ApiEndpoint.EDIT_SUBTASK_PROGRESS) {
				// payload is the fifth argument given to execute.
				TransactionDao dao = new TransactionDao(
						 owner.getActivity());
				dao.addTransaction(payload);
				
			}
			// On failure the owner gets only the endpoint and the extra, with no reply text.
			owner.onTaskResult(requestType, extra);
		}
	}
	/**
	 * Runs on the main thread before doInBackground, so the dialog is visible while the request is
	 * in flight.
	 */
	protected final void onPreExecute() {
		super.onPreExecute();
		if (mode == 1) {
			progressDialog = DialogUtils.createWaitDialog(
					 owner.getActivity());
			progressDialog.show();
		}
	}
}
