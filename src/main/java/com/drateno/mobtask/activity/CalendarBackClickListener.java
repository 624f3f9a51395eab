/*
 * Closes the calendar screen by calling finish on the CalendarActivity it was built with.
 */
package com.drateno.mobtask.activity;

import android.view.View;

final class CalendarBackClickListener implements View.OnClickListener {
	final CalendarActivity activity;

	CalendarBackClickListener(CalendarActivity calendarActivity) {
		activity = calendarActivity;
	}

	public final void onClick(View view) {
		activity.finish();
	}
}
