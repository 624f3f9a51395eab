/*
 * Starts LocalContactActivity with a plain start and expects no result. The pickup contact screen
 * stays underneath it.
 */
package com.drateno.mobtask.activity;

import android.content.Intent;
import android.view.View;

final class PickupContactOpenLocalListener implements View.OnClickListener {
	final PickupContactActivity activity;
	
	PickupContactOpenLocalListener(final PickupContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent localIntent = new Intent(activity, LocalContactActivity.class);
		activity.startActivity(localIntent);
	}
}
