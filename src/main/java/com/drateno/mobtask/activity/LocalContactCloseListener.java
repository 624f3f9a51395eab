/*
 * Finishes the local contact activity when the attached view is clicked.
 */
package com.drateno.mobtask.activity;

import android.view.View;

final class LocalContactCloseListener implements View.OnClickListener {
	final LocalContactActivity activity;
	
	LocalContactCloseListener(final LocalContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
