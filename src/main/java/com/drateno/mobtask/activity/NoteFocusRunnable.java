/*
 * Makes the note's edit field focusable in both modes, requests focus for it and then asks the
 * input method manager to show the soft keyboard for that field.
 */
package com.drateno.mobtask.activity;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

final class NoteFocusRunnable implements Runnable {
	final NoteActivity activity;
	
	NoteFocusRunnable(final NoteActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.contentEdit.setFocusable(true);
		activity.contentEdit.setFocusableInTouchMode(true);
		activity.contentEdit.requestFocus();
		InputMethodManager inputMethod = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
		// The focus request comes first because showSoftInput acts on the view that has focus; the
		// flag value is 0.
		inputMethod.showSoftInput(activity.contentEdit, 0);
	}
}
