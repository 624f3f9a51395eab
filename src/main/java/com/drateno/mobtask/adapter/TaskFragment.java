/*
 * Base fragment for screens that talk to the server. Each starter builds a new ServerRequestTask
 * bound to this fragment and executes it. The three empty callbacks are hooks that a subclass
 * overrides to handle results, messages, or results with extra data. onCreate, onResume and
 * onPause each make paired static calls.
 */
package com.drateno.mobtask.adapter;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.drateno.mobtask.R;
import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.model.SyncRequest;
import com.drateno.mobtask.util.DialogUtils;

public class TaskFragment extends Fragment {

	/**
	 * 弹出提示对话框
	 */
	static void showMessageDialog(final TaskFragment fragment, final String message, final String value) {
		final Dialog dialog = DialogUtils.createChoiceDialog(fragment.getActivity(), fragment.getString(R.string.title_update), message,
				new MessageDialogPositiveListener(fragment, value), new EmptyDialogClickListener(fragment));
		dialog.show();
		dialog.setOnDismissListener(new DialogDismissListener(fragment, message, value));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        com.umeng.a.f.a(false);
        com.umeng.a.f.c(getActivity());
	}

	/**
	 * Empty here; a subclass overrides it to act on a finished request.
	 */
	public void onTaskResult(ApiEndpoint apiEndPoint, Object object) {

	}

	public void onTaskMessage(ApiEndpoint endpoint, String msg) {

	}

	public void onTaskResultWithData(ApiEndpoint apiEndpoint, String response, Object data) {
		
	}

	/**
	 * mode is passed on to the task; the other starters always use mode 0.
	 */
	public final void startTaskWithCode(final ApiEndpoint api, final String url, final String params, final int mode) {
		final ServerRequestTask task = new ServerRequestTask(this);
		task.setMode(mode);
		task.execute(api, url, params);
	}
	
	/**
	 * url and params are always the second and third execute arguments. Here they are followed by
	 * an empty string and the info; startTaskWithData passes only the data after them.
	 */
	public final void startTaskWithInfo(final ApiEndpoint api, final String url, final String params, final SyncRequest info) {
		final ServerRequestTask task = new ServerRequestTask(this);
		task.setMode(0);
		task.execute(api, url, params, "", info);
	}

	public final void startTaskWithData(final ApiEndpoint api, final String url, final String params, final Object data) {
		final ServerRequestTask task = new ServerRequestTask(this);
		task.setMode(0);
		task.execute(api, url, params, data);
	}
	
    @Override
    public void onResume() {
        super.onResume();
        // onResume and onPause pass the same "fragment" string; keep them equal.
        com.umeng.a.f.a("fragment");
        com.umeng.a.f.b(getActivity());
    }
    
    @Override
    public void onPause() {
        super.onPause();
        com.umeng.a.f.b("fragment");
        com.umeng.a.f.a(getActivity());
    }

}
