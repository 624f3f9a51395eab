/*
 * Listens to a DrawerLayout for the main activity. Only the open event does any work; slide, close
 * and state-change callbacks are left empty.
 */
package com.drateno.mobtask.activity;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Refresh listener
 *
 */
final class MainRefreshListener implements DrawerLayout.DrawerListener {
	final MainActivity activity;
	
	MainRefreshListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDrawerOpened(View drawerView) {
		// Each call of onDrawerOpened() reloads the profile through the activity.
		activity.refreshProfile();
	}

	@Override
	public final void onDrawerSlide(View drawerView, float slideOffset) {
	}

	@Override
	public final void onDrawerClosed(View drawerView) {
	}

	@Override
	public final void onDrawerStateChanged(int newState) {
	}
}
