/*
 * Closes the hide confirmation dialog and does nothing else; the detail fragment it holds is not
 * touched.
 */
package com.drateno.mobtask.adapter;

import android.content.DialogInterface;

/**
 * dismiss dialog listener
 */
final class DismissHideDialogListener implements DialogInterface.OnClickListener {

	final TaskDetailFragment owner;
	
	DismissHideDialogListener(final TaskDetailFragment frag) {
		owner = frag;
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}

}
