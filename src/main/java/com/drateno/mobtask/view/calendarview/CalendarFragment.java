package com.drateno.mobtask.view.calendarview;

import android.app.Fragment;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.drateno.mobtask.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One month as a grid of seven columns: a row of weekday names, blank cells up to the first day,
 * then the days. The arrows move by a month; tapping a day reports it to the attached manager.
 */
public class CalendarFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
	/**
	 * First day of the month on show.
	 */
	private final Calendar month = Calendar.getInstance();
	private int leadingBlanks;
	private TextView monthTitle;
	private GridView dayGrid;
	CalendarManager manager;

	/**
	 * Used by the framework when it re-creates the fragment; shows the current month.
	 */
	public CalendarFragment()
	{
		this(System.currentTimeMillis(), false);
	}

	/**
	 * Shows the month that contains timeMillis. CalendarActivity passes false for the flag, which
	 * changes nothing here.
	 */
	public CalendarFragment(long timeMillis, boolean flag)
	{
		month.setTimeInMillis(timeMillis);
		month.set(Calendar.DAY_OF_MONTH, 1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.calendar_month, container, false);
		monthTitle = (TextView) root.findViewById(R.id.calendar_month_title);
		root.findViewById(R.id.calendar_prev).setOnClickListener(this);
		root.findViewById(R.id.calendar_next).setOnClickListener(this);
		dayGrid = (GridView) root.findViewById(R.id.calendar_days);
		dayGrid.setOnItemClickListener(this);
		showMonth();
		return root;
	}

	private void showMonth()
	{
		monthTitle.setText(DateUtils.formatDateTime(getActivity(), month.getTimeInMillis(),
				DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR));
		List<String> cells = new ArrayList<String>();
		int firstDayOfWeek = month.getFirstDayOfWeek();
		for (int i = 0; i < 7; i++)
		{
			cells.add(DateUtils.getDayOfWeekString((firstDayOfWeek - 1 + i) % 7 + 1, DateUtils.LENGTH_SHORTEST));
		}
		leadingBlanks = (month.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek + 7) % 7;
		for (int i = 0; i < leadingBlanks; i++)
		{
			cells.add("");
		}
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int day = 1; day <= days; day++)
		{
			cells.add(String.valueOf(day));
		}
		dayGrid.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.calendar_day, cells));
	}

	@Override
	public void onClick(View view)
	{
		month.add(Calendar.MONTH, view.getId() == R.id.calendar_prev ? -1 : 1);
		showMonth();
	}

	/**
	 * Weekday names and blank cells are not days and are ignored.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		int day = position - 7 - leadingBlanks + 1;
		if (day < 1 || manager == null)
		{
			return;
		}
		Time time = new Time();
		time.set(day, month.get(Calendar.MONTH), month.get(Calendar.YEAR));
		manager.onDayPicked(time);
	}
}
