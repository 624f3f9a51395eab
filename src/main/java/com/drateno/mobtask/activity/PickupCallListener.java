/*
 * When the dialog button is pressed, this closes the dialog and starts an ACTION_CALL intent for a
 * tel: URI built from the stored number. That intent dials directly and needs the CALL_PHONE
 * permission.
 */
package com.drateno.mobtask.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class PickupCallListener implements DialogInterface.OnClickListener {
	final PickupContactActivity activity;
	final String phoneNumber;
	
	PickupCallListener(final PickupContactActivity activity, final String phoneNumber) {
		this.activity = activity;
		this.phoneNumber = phoneNumber;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
		activity.startActivity(intent);	
	}
}
