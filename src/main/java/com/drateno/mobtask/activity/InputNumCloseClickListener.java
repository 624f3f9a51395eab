package com.drateno.mobtask.activity;

import android.view.View;

/**
 * Closes the number input screen when its close control is clicked.
 */
final class InputNumCloseClickListener implements View.OnClickListener {
	final InputNumActivity activity;

	InputNumCloseClickListener(InputNumActivity inputnumactivity) {
		activity = inputnumactivity;
	}

	@Override
	public final void onClick(View view) {
		activity.finish();
	}
}
