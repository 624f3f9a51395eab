/*
 * Resets the main activity's backPressCount to zero when run.
 */
package com.drateno.mobtask.activity;

final class MainUpdateRunnable implements Runnable {
	final MainActivity activity;
	
	MainUpdateRunnable(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.backPressCount = 0;
	}
}
