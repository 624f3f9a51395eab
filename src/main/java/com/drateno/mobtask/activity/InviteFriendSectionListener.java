/*
 * Scrolls the invite contact list to the first row of the section picked on the letter bar.
 */
package com.drateno.mobtask.activity;

import com.drateno.mobtask.view.BladeView;
import com.drateno.mobtask.view.OnItemDismissedListener;

final class InviteFriendSectionListener implements OnItemDismissedListener {
	final InviteFriendActivity activity;
	
	InviteFriendSectionListener(final InviteFriendActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(int s) {
		// s is selected section, jump to the corresponding section start position
		if (s >= 0 && s < BladeView.letters.length) {
			// Only indices within BladeView.letters get here. A start position of -1 leaves the
			// list where it is.
			int position =  activity.sectionInfo.getPositionForSection(s);
		    if (position != -1) {
		    	activity.contactList.setSelection(position);
		    }
		}
	}
}
