package com.drateno.mobtask.activity;

/**
 * Refresh listener
 *
 */
final class MainRefreshListener implements android.support.v4.widget.e {
	final MainActivity activity;
	
	MainRefreshListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void a() {
		// Each call of a() reloads the profile through the activity.
		activity.refreshProfile();
	}
}
