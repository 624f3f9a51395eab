package com.drateno.mobtask.activity;

import android.view.View;

final class LogoClickListener implements View.OnClickListener {
	final AboutActivity activity;
	
	LogoClickListener(final AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// The logo has no action of its own.
	}
}
