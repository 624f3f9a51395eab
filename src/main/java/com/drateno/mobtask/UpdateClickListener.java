/*
 * Dialog button handler that starts an ACTION_VIEW intent for url from the activity held by the
 * given RequestTask; the index of the pressed button is ignored.
 */
package com.drateno.mobtask;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class UpdateClickListener implements DialogInterface.OnClickListener {
	final RequestTask requestTask;
	final String url;

	UpdateClickListener(RequestTask requests, String url) {
		this.requestTask = requests;
		this.url = url;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Opens the download url in a browser.
		requestTask.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
