/*
 * Opens InputNumActivity for a result with request code 202, so the local contact activity's
 * onActivityResult receives the result under that code.
 */
package com.drateno.mobtask.activity;

import android.content.Intent;
import android.view.View;

final class LocalContactAddListener implements View.OnClickListener {
	final LocalContactActivity activity;
	
	LocalContactAddListener(final LocalContactActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(activity, InputNumActivity.class);
		activity.startActivityForResult(intent, 202);
	}
}
