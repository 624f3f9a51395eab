/*
 * Toggles one position's flag in the adapter's checkedStates, mirrors it onto the clicked
 * CheckableLinearLayout, and then lets the activity update its confirm button.
 */
package com.drateno.mobtask.activity;

import android.view.View;

import com.drateno.mobtask.view.CheckableLinearLayout;

final class ParticipantCheckClickListener implements View.OnClickListener {
	final ParticipantListAdapter adapter;

	/**
	 * The position is captured when getView binds the row, and getView attaches a new listener on
	 * each bind.
	 */
	final int position;

	ParticipantCheckClickListener(
			ParticipantListAdapter participantListAdapter, int position) {
		adapter = participantListAdapter;
		this.position = position;
	}

	public final void onClick(View view) {
		adapter.checkedStates[position] = !adapter.checkedStates[position];
		((CheckableLinearLayout) view)
				.setChecked(adapter.checkedStates[position]);
		adapter.activity.updateConfirmButton();
	}
}
