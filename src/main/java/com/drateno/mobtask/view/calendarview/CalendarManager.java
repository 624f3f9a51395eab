package com.drateno.mobtask.view.calendarview;

import android.content.Context;
import android.text.format.Time;

/**
 * Passes the days picked in an attached CalendarFragment on to the listener. CalendarActivity asks
 * for it once in onCreate and keeps it, so each activity has its own manager.
 */
public final class CalendarManager
{
	private OnCalendarSelectListener selectListener;

	private CalendarManager()
	{
	}

	public static CalendarManager getInstance(Context context)
	{
		return new CalendarManager();
	}

	/**
	 * Makes the fragment shown in containerId report its picked days here.
	 */
	public void attachFragment(int containerId, CalendarFragment fragment)
	{
		fragment.manager = this;
	}

	public void setOnCalendarSelectListener(OnCalendarSelectListener listener)
	{
		selectListener = listener;
	}

	final void onDayPicked(Time time)
	{
		if (selectListener != null)
		{
			selectListener.onDateSelected(new CalendarDayEvent(CalendarDayEvent.DAY_PICKED, time));
		}
	}
}
