package com.drateno.mobtask.view.calendarview;

/**
 * Screen that listens to a CalendarManager for picked days.
 */
public interface OnCalendarSelectListener
{
	/**
	 * Page id of the listening screen.
	 */
	long getPageCode();

	void onDateSelected(CalendarDayEvent event);
}
