/*
 * Cancels the dialog whose button was pressed, whichever button this listener is attached to.
 */
package com.drateno.mobtask.activity;

import android.content.DialogInterface;

final class MainDialogCancelListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	
	MainDialogCancelListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
