/*
 * Confirm handler for the dialog that RequestTask shows when the server answers with code 309. It
 * clears all stored user preferences and every database table, then returns to MainActivity with a
 * reset_login extra.
 */
package com.drateno.mobtask;

import android.content.DialogInterface;
import android.content.Intent;

import com.drateno.mobtask.activity.MainActivity;
import com.drateno.mobtask.database.TaskDatabase;
import com.drateno.mobtask.prefs.UserPrefs;

final class LogoutClickListener implements DialogInterface.OnClickListener {
	final RequestTask requestTask;

	LogoutClickListener(RequestTask requests) {
		this.requestTask = requests;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new UserPrefs(requestTask.activity).clearAll();
		TaskDatabase.getInstance(requestTask.activity).clearAllTables();
		Intent i = new Intent(requestTask.activity,MainActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP finishes any activities stacked above an existing MainActivity.
		i.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("reset_login", true);
		requestTask.activity.startActivity(i);
	}
}
