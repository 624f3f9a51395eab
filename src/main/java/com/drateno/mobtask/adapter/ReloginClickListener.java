/*
 * Logs the user out when they confirm the session-expired dialog. It clears the stored user
 * preferences and the local database tables, then returns to the main activity with "reset_login"
 * set.
 */
package com.drateno.mobtask.adapter;

import com.drateno.mobtask.activity.MainActivity;
import com.drateno.mobtask.database.TaskDatabase;
import com.drateno.mobtask.prefs.UserPrefs;

final class ReloginClickListener implements android.content.DialogInterface.OnClickListener {
    final ServerRequestTask parent;
   ReloginClickListener(ServerRequestTask parent){
		this.parent=parent;
	}
    public final void onClick(android.content.DialogInterface dialog, int id){
			// Clearing runs before the intent is sent, so the main activity starts with no saved
			// user data.
			new UserPrefs(parent.owner.getActivity()).clearAll();
			TaskDatabase db=TaskDatabase.getInstance(parent.owner.getActivity());
			db.clearAllTables();
			android.content.Intent logoutIntent = new android.content.Intent(parent.owner.getActivity(), MainActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing main activity
			// instance, so going back cannot return to screens from the old session.
			logoutIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP);
			logoutIntent.putExtra("reset_login", true);
			parent.owner.startActivity(logoutIntent);
			
	}
}
