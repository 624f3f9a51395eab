/*
 * Scrolls participantList to the first row of the section that matches a tapped sidebar letter
 * index, using sectionAdapter to map the section to a list position.
 */
package com.drateno.mobtask.activity;

import com.drateno.mobtask.view.BladeView;
import com.drateno.mobtask.view.OnItemDismissedListener;

final class AddParticipantSideBarListener implements OnItemDismissedListener {
	final AddParticipantActivity activity;

	AddParticipantSideBarListener(
			AddParticipantActivity addParticipantActivity) {
		activity = addParticipantActivity;
	}

	public final void onItemClick(int i) {
		// Indexes outside 0 to letters.length - 1 are ignored.
		if (i < 0 || i >= BladeView.letters.length) {
			return;
		}

		int j = activity.sectionAdapter.getPositionForSection(i);
		// A result of -1 from getPositionForSection leaves the list where it is.
		if (j != -1)
			activity.participantList.setSelection(j);
	}
}
