/*
 * Implements TextWatcher for AddTaskActivity with all three callbacks empty, so attaching it has
 * no effect on text changes; owner only stores the activity passed in.
 */
package com.drateno.mobtask.activity;

import android.text.Editable;
import android.text.TextWatcher;

final class AddTaskTextWatcher implements TextWatcher {
	final AddTaskActivity owner;

	AddTaskTextWatcher(AddTaskActivity addTaskActivity) {
		owner = addTaskActivity;
	}

	public final void afterTextChanged(Editable editable) {
	}

	public final void beforeTextChanged(CharSequence charsequence, int i,
			int j, int k) {
	}

	public final void onTextChanged(CharSequence charsequence, int i, int j,
			int k) {
	}
}
