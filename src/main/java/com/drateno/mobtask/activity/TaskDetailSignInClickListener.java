/*
 * On click, hides the guide overlay, marks guide two done, starts SignInActivity and finishes the
 * task-detail screen, so pressing back from sign-in does not return to it.
 */
package com.drateno.mobtask.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.drateno.mobtask.prefs.ConfigPrefs;

final class TaskDetailSignInClickListener implements View.OnClickListener {
	final TaskDetailActivity activity;

	final RelativeLayout layout;

	final ConfigPrefs helper;

	TaskDetailSignInClickListener(
			TaskDetailActivity taskDetailActivity, RelativeLayout guideLayout, ConfigPrefs prefs) {
		activity = taskDetailActivity;
		layout = guideLayout;
		helper = prefs;
	}

	public final void onClick(View view) {
		layout.setVisibility(View.GONE);
		helper.setUserGuideTwoDone();
		activity.startActivity(new Intent(activity, SignInActivity.class));
		activity.finish();
	}
}
