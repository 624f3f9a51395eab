/*
 * Finishes the pickup contact activity when the attached view is clicked.
 */
package com.drateno.mobtask.activity;

import android.view.View;

final class PickupContactCloseListener implements View.OnClickListener {
	final PickupContactActivity activity;
	
	PickupContactCloseListener(final PickupContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.finish();
	}
}
