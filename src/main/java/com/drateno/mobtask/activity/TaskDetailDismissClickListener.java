/*
 * Keeps the guide overlay and the ConfigPrefs passed to its constructor, so the click handler acts
 * on them without looking them up in the activity.
 */
package com.drateno.mobtask.activity;

import android.view.View;
import android.widget.RelativeLayout;

import com.drateno.mobtask.prefs.ConfigPrefs;

final class TaskDetailDismissClickListener implements View.OnClickListener {
	final TaskDetailActivity activity;

	final RelativeLayout layout;

	final ConfigPrefs helper;

	TaskDetailDismissClickListener(
			TaskDetailActivity taskDetailActivity, RelativeLayout guideLayout, ConfigPrefs prefs) {
		activity = taskDetailActivity;
		layout = guideLayout;
		helper = prefs;
	}

	/**
	 * Hides the tip and records it through setUserGuideTwoDone; the activity stays open.
	 */
	public final void onClick(View view) {
		layout.setVisibility(View.GONE);
		helper.setUserGuideTwoDone();
	}
}
