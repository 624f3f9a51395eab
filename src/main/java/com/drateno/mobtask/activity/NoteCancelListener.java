/*
 * Closes the note screen with RESULT_OK and does not save, so the result code alone does not tell
 * it apart from a save.
 */
package com.drateno.mobtask.activity;

import android.app.Activity;
import android.view.View;

final class NoteCancelListener implements View.OnClickListener {
	final NoteActivity activity;
	
	NoteCancelListener(final NoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
