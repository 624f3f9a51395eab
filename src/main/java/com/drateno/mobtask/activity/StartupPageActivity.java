/*
 * Shows a splash page for the current day and then moves on after a delay. onCreate reads today's
 * date from Calendar and writes the weekday name and month/day into the date label. It then picks
 * a title, subtitle and background for that weekday and posts StartupNavigateRunnable to run after
 * 3000 milliseconds.
 */
package com.drateno.mobtask.activity;

import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateno.mobtask.BaseActivity;
import com.drateno.mobtask.R;

import java.util.Calendar;

public class StartupPageActivity extends BaseActivity {
	private TextView dateLabel;
	private TextView titleLabel;
	private TextView subtitleLabel;
	private RelativeLayout backgroundLayout;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);
		dateLabel = (TextView) findViewById(R.id.date_lbl);
		titleLabel = (TextView) findViewById(R.id.title_lbl);
		subtitleLabel = (TextView) findViewById(R.id.subtitle_lbl);
		backgroundLayout = (RelativeLayout) findViewById(R.id.background_layout);
		Calendar c = Calendar.getInstance();
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes a
		// seven-entry day_of_week array that starts with Sunday.
		String dayName = getResources().getStringArray(R.array.day_of_week)[c.get(Calendar.DAY_OF_WEEK) - 1];
		// Calendar months are zero-based; on March 5 this yields "3", and the label reads the day
		// name followed directly by "3/5".
		String monthNumber = String.valueOf(c.get(Calendar.MONTH) + 1);
	    String dayNumber = String.valueOf(c.get(Calendar.DAY_OF_MONTH));
		dateLabel.setText(dayName + monthNumber + "/" + dayNumber);
		// Cases 1 to 7 follow the same Sunday-to-Saturday numbering, so every weekday sets all
		// three views.
		switch (dayOfWeek) {
		case 1:
			titleLabel.setText(R.string.startup_page_title_sunday);
			subtitleLabel.setText(R.string.startup_page_subtitle_sunday);
			backgroundLayout.setBackgroundResource(R.drawable.sunday);
			break;
		case 2:
			titleLabel.setText(R.string.startup_page_Title_monday);
			subtitleLabel.setText(R.string.startup_page_subtitle_monday);
			backgroundLayout.setBackgroundResource(R.drawable.monday);
			break;
		case 3:
			titleLabel.setText(R.string.startup_page_Title_tuesday);
			subtitleLabel.setText(R.string.startup_page_subtitle_tuesday);
			backgroundLayout.setBackgroundResource(R.drawable.tuesday);
			break;
		case 4:
			titleLabel.setText(R.string.startup_page_Title_wednesday);
			subtitleLabel.setText(R.string.startup_page_subtitle_wednesday);
			backgroundLayout.setBackgroundResource(R.drawable.wednesday);
			break;
		case 5:
			titleLabel.setText(R.string.startup_page_Title_thursday);
			subtitleLabel.setText(R.string.startup_page_subtitle_thursday);
			backgroundLayout.setBackgroundResource(R.drawable.thursday);
			break;
		case 6:
			titleLabel.setText(R.string.startup_page_Title_friday);
			subtitleLabel.setText(R.string.startup_page_subtitle_friday);
			backgroundLayout.setBackgroundResource(R.drawable.friday);
			break;
		case 7:
			titleLabel.setText(R.string.startup_page_Title_saturday);
			subtitleLabel.setText(R.string.startup_page_subtitle_saturday);
			backgroundLayout.setBackgroundResource(R.drawable.saturday);
			break;
		}

	    Handler handler = new Handler();
	    // The handler is created on the UI thread, so the runnable runs there after three seconds.
	    handler.postDelayed(new StartupNavigateRunnable(this), 3000);
    }
	
}
