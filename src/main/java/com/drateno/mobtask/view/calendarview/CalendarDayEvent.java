package com.drateno.mobtask.view.calendarview;

import android.text.format.Time;

/**
 * What happened on which day. time holds year, month (0-based) and monthDay at midnight.
 */
public class CalendarDayEvent
{
	/**
	 * Type of the event sent when the user picks a day.
	 */
	static final long DAY_PICKED = 32L;

	public final long type;
	public final Time time;

	CalendarDayEvent(long eventType, Time dayTime)
	{
		type = eventType;
		time = dayTime;
	}
}
