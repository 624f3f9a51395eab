/*
 * Base activity that hides the title bar, sets the shared base layout and lets subclasses start a
 * RequestTask for an endpoint. The task later calls back into onTaskResult or onTaskMessage on
 * this activity. Both do nothing here, so subclasses override the ones they need.
 */
package com.drateno.mobtask;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.model.SyncRequest;
import com.umeng.a.f;

public class BaseActivity extends FragmentActivity{
	
	public void onTaskResult(ApiEndpoint endpoint, Object result){		}
	
	public void onTaskMessage(ApiEndpoint endpoint, String message) {}

	public final void executeTask(ApiEndpoint endpoint, String url, String params,int requestType){
		RequestTask task = new RequestTask(this);
		task.setRequestType(requestType);
		task.execute(endpoint,url,params);
	}
	
	/**
	 * The empty string fills the fourth argument slot so the SyncRequest lands at index 4, which
	 * doInBackground reads only when more than four arguments arrive.
	 */
	public final void executeTaskWithParams(ApiEndpoint endpoint, String url, String params,int requestType, SyncRequest param){
		RequestTask task = new RequestTask(this);
		task.setRequestType(requestType);
		task.execute(endpoint,url,params,"",param);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, or Android throws when the
		// feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		
		f.a(true);
		f.c(this);
	}	

	@Override
	protected void onPause() {
        super.onPause();       
        f.b("activity");
        f.a(this);
	}
	@Override
	protected void onResume() {
        super.onResume();
        f.a("activity");
        f.b(this);
	}

}
