/*
 * Saves the note when there is no stored noteText or the edited text differs from it. A save
 * updates noteText, sends an EDIT_TASK_NOTE request and, for non-empty text, updates the local
 * task record through taskDao. The screen then closes with RESULT_OK whether or not it saved.
 */
package com.drateno.mobtask.activity;

import android.app.Activity;
import android.view.View;

import com.drateno.mobtask.api.ApiEndpoint;
import com.drateno.mobtask.api.request.TaskRequests;

final class NoteSaveListener implements View.OnClickListener {
	final NoteActivity activity;
	
	NoteSaveListener(final NoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		String content = activity.contentEdit.getText().toString();
		if (null == activity.noteText || !activity.noteText.equals(content)) {
			TaskRequests requests = new TaskRequests(activity);
			activity.noteText = activity.contentEdit.getText().toString();
			String[] params = requests.editTaskNoteRequest(activity.taskId, activity.noteText);
			activity.executeTask(ApiEndpoint.EDIT_TASK_NOTE, params[0], params[1], 0);
			String newContent = activity.contentEdit.getText().toString();
			if (null != newContent && !newContent.equals("")) {
				activity.taskDao.updateNote(activity.taskId, newContent);
			}
		}
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
