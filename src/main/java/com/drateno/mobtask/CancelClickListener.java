/*
 * Handler for the update dialog's negative button; onClick does nothing and only keeps the owning
 * RequestTask.
 */
package com.drateno.mobtask;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
	final RequestTask requestTask;

	CancelClickListener(RequestTask requests) {
		this.requestTask = requests;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
