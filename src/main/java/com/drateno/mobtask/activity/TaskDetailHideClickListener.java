/*
 * On click, hides the guide overlay it was given and calls setUserGuideTwoDone on the given
 * ConfigPrefs; TaskDetailActivity stays open.
 */
package com.drateno.mobtask.activity;

import android.view.View;
import android.widget.RelativeLayout;

import com.drateno.mobtask.prefs.ConfigPrefs;

final class TaskDetailHideClickListener implements View.OnClickListener {
	final TaskDetailActivity activity;

	final RelativeLayout layout;

	final ConfigPrefs helper;

	TaskDetailHideClickListener(
			TaskDetailActivity taskDetailActivity, RelativeLayout guideLayout, ConfigPrefs prefs) {
		activity = taskDetailActivity;
		layout = guideLayout;
		helper = prefs;
	}

	public final void onClick(View view) {
		layout.setVisibility(View.GONE);
		helper.setUserGuideTwoDone();
	}
}
