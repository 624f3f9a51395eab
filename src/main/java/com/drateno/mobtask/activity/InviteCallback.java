/*
 * Dialog button handler for the main screen that starts an ACTION_VIEW intent for url from
 * MainActivity, letting the system pick the app that opens it; the pressed button index is
 * ignored.
 */
package com.drateno.mobtask.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class InviteCallback implements DialogInterface.OnClickListener {
	final MainActivity activity;
	final String url;
	
	InviteCallback(final MainActivity activity, final String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Opens the upgrade url in a browser.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
