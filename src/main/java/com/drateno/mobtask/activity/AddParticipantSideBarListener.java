package com.drateno.mobtask.activity;

import com.drateno.mobtask.view.BladeView;
import com.drateno.mobtask.view.OnItemDismissedListener;

final class AddParticipantSideBarListener implements OnItemDismissedListener {
	final AddParticipantActivity activity;

	AddParticipantSideBarListener(
			AddParticipantActivity addParticipantActivity) {
		activity = addParticipantActivity;
	}

	public final void onItemDismissed(int i) {
		// Indexes outside 0 to letters.length - 2 are ignored, so the last letter never scrolls
		// the list.
		if (i < 0 || i >= BladeView.letters.length - 1) {
			return;
		}

		int j = activity.sectionAdapter.getPositionForSection(i);
		// -1 means no entry in that section.
		if (j != -1)
			activity.participantList.setSelection(j);
	}
}
