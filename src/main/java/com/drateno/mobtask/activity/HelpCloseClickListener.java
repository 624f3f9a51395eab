package com.drateno.mobtask.activity;

import android.view.View;

/**
 * Closes the help screen when its control is clicked.
 */
final class HelpCloseClickListener implements View.OnClickListener {
	final HelpActivity activity;
	
	HelpCloseClickListener(HelpActivity activity2) {
		this.activity = activity2;
	}
	
	@Override
	public final void onClick(View view) {
		activity.finish();
	}
}
