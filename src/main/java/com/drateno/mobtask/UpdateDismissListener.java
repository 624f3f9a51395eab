/*
 * Dismiss handler that calls RequestTask.showUpdateDialog again with the saved message and URL.
 * That call builds a new dialog carrying this same listener, so each dismissal brings the dialog
 * back.
 */
package com.drateno.mobtask;

import android.content.DialogInterface;

final class UpdateDismissListener implements DialogInterface.OnDismissListener {
	final RequestTask requestTask;
	final String message;
	final String url;

	UpdateDismissListener(RequestTask requests, String message,String url) {
		this.requestTask = requests;
		this.message = message;
		this.url = url;
	}
	@Override
	public final void onDismiss(DialogInterface dialog) {
		requestTask.showUpdateDialog(message,url);
	}
}
