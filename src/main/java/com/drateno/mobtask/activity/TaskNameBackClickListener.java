/*
 * Closes TaskNameActivity on click by calling finish on the activity passed to the constructor.
 */
package com.drateno.mobtask.activity;

import android.view.View;

final class TaskNameBackClickListener implements View.OnClickListener {
	final TaskNameActivity activity;

	TaskNameBackClickListener(
			TaskNameActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		activity.finish();
	}
}
