package com.drateno.mobtask.activity;

import com.drateno.mobtask.view.BladeView;
import com.drateno.mobtask.view.OnItemDismissedListener;

final class BladeSectionListener implements OnItemDismissedListener {
	final FriendContactsActivity activity;
	
	BladeSectionListener(FriendContactsActivity baseactivity) {
		this.activity = baseactivity;
	}
	
	@Override
	public final void onItemClick(int i) {
		// Indexes 0 to letters.length - 1 scroll the list; -1 from the indexer means the section
		// has no rows.
		if(i >= 0 && i < BladeView.letters.length) {
			
			int j = activity.sectionInfo.getPositionForSection(i);
			if(j != -1) {
				activity.contactList.setSelection(j);
			}
		}
	}
}
