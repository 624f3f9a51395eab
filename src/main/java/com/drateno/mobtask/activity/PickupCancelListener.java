/*
 * Cancels the dialog whose button was pressed and takes no other action.
 */
package com.drateno.mobtask.activity;

import android.content.DialogInterface;

final class PickupCancelListener implements DialogInterface.OnClickListener {
	final PickupContactActivity activity;
	
	PickupCancelListener(final PickupContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
