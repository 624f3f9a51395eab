/*
 * Finishes the About activity when the view this listener is attached to is clicked.
 */
package com.drateno.mobtask.activity;

import android.view.View;

final class AboutCloseListener implements View.OnClickListener {
	final AboutActivity activity;
	
	AboutCloseListener(final AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
