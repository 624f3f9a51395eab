/*
 * Applies the state of TaskDetailActivity's static detail and talk radio buttons whenever the
 * group's check changes, ignoring checkedId. The detail button selects tab 0 and the talk button
 * selects tab 1, and each swaps the selected and unselected background and text colors between the
 * two buttons. If neither button is checked, nothing changes.
 */
package com.drateno.mobtask.activity;

import android.view.View;
import android.widget.RadioGroup;

import com.drateno.mobtask.R;
import com.drateno.mobtask.util.AppUtils;

final class TaskDetailTabCheckListener implements RadioGroup.OnCheckedChangeListener {
	final TaskDetailActivity activity;

	TaskDetailTabCheckListener(
			TaskDetailActivity taskDetailActivity) {
		activity = taskDetailActivity;
	}

	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		// Detail is tested first, so if both buttons report checked, detail wins.
		if (TaskDetailActivity.detailRadioButton.isChecked()) {
			activity.tabHost.setCurrentTab(0);
			TaskDetailActivity.detailRadioButton
					.setBackgroundColor(activity.getResources().getColor(
							R.color.tab_item_selected_bg));
			TaskDetailActivity.talkRadioButton
					.setBackgroundColor(activity.getResources().getColor(
							R.color.tab_bg));
			TaskDetailActivity.detailRadioButton
					.setTextColor(activity.getResources().getColor(
							R.color.tab_item_selected_text));
			TaskDetailActivity.talkRadioButton
					.setTextColor(activity.getResources().getColor(
							R.color.tab_text_unselected));
			// Only the detail tab schedules hideSoftInput, with 400 ms.
			AppUtils.hideSoftInput(activity, 400L);
			return;
		} else {
			if (TaskDetailActivity.talkRadioButton.isChecked()) {
				// Choosing the talk tab marks the task as read in taskDb and hides the badge
				// before the tab switches.
				activity.taskDb.markRead(activity.taskId);
				activity.badgeLayout.setVisibility(View.GONE);
				activity.tabHost.setCurrentTab(1);
				TaskDetailActivity.talkRadioButton
						.setBackgroundColor(activity.getResources().getColor(
								R.color.tab_item_selected_bg));
				TaskDetailActivity.detailRadioButton
						.setBackgroundColor(activity.getResources().getColor(
								R.color.tab_bg));
				TaskDetailActivity.detailRadioButton
						.setTextColor(activity.getResources().getColor(
								R.color.tab_text_unselected));
				TaskDetailActivity.talkRadioButton
						.setTextColor(activity.getResources().getColor(
								R.color.tab_item_selected_text));
				return;
			}
		}
	}
}
