/*
 * Wipes local user state after the user confirms. Preferences and all database tables are cleared,
 * then the main screen is put back to its signed-out look.
 */
package com.drateno.mobtask.adapter;

import android.content.DialogInterface;
import android.view.View;

import com.drateno.mobtask.R;
import com.drateno.mobtask.activity.MainActivity;
import com.drateno.mobtask.database.TaskDatabase;
import com.drateno.mobtask.prefs.UserPrefs;

/**
 * clears local data and resets the menu after confirmation
 */
final class ClearDataConfirmListener implements DialogInterface.OnClickListener {

	final MenuFragment owner;
	
	ClearDataConfirmListener(final MenuFragment frag) {
		owner = frag;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		new UserPrefs(owner.getActivity()).clearAll();
		dialog.cancel();
		TaskDatabase.getInstance(owner.getActivity()).clearAllTables();
		new UserPrefs(owner.getActivity()).clearAll();
		
		MainActivity.avatarView.setImageResource(R.drawable.avatar);
		owner.rly_logout.setVisibility(View.GONE);
		((MainActivity) owner.getActivity()).selectTab(0);
	}

}
