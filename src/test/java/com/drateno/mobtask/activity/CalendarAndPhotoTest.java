/*
 * Robolectric tests for two screens. The calendar picker is moved forward one month and tapped on
 * day 15, and its "time" result is compared by date with a Calendar built the same way. The photo
 * detail screen is given a PNG written to the cache directory, polled until its image has loaded,
 * and then tapped to check that it closes.
 */
package com.drateno.mobtask.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.GridView;

import com.drateno.mobtask.R;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarAndPhotoTest {

    @Test
    public void calendarReturnsTheDayPickedInTheNextMonth() {
        // AddTaskActivity starts the calendar without extras and reads "time" from the result.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class);
        // setup() runs the activity through create, start and resume, so its views and the day
        // grid's adapter exist before anything is clicked.
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class, start).setup().get();

        activity.findViewById(R.id.calendar_next).performClick();
        GridView days = (GridView) activity.findViewById(R.id.calendar_days);
        // Scans the adapter for the cell whose item is the string "15". Every month has a 15th, so
        // the scan stops inside the grid.
        int position = 0;
        while (!"15".equals(days.getAdapter().getItem(position))) {
            position++;
        }
        days.performItemClick(days.getAdapter().getView(position, null, days), position, position);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The expected date first goes to day 1 so that adding a month cannot overflow. From
        // January 31, for example, it reaches February 1 and then February 15, not March.
        Calendar expected = Calendar.getInstance();
        expected.set(Calendar.DAY_OF_MONTH, 1);
        expected.add(Calendar.MONTH, 1);
        expected.set(Calendar.DAY_OF_MONTH, 15);
        // Only year, month and day are compared, so the time of day carried in the result does not
        // matter.
        SimpleDateFormat day = new SimpleDateFormat("yyyy.MM.dd");
        long time = shadowOf(activity).getResultIntent().getLongExtra("time", 0);
        assertEquals(day.format(expected.getTime()), day.format(new Date(time)));
    }

    @Test
    public void loadedPhotoClosesTheScreenOnATap() throws Exception {
        // The absolute path of this file is passed in "text", with "text_boolean" set to false
        // beside it.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), TalkDetailActivity.class)
                .putExtra("text_boolean", false).putExtra("text", photo.getAbsolutePath());
        TalkDetailActivity activity = Robolectric.buildActivity(TalkDetailActivity.class, start).setup().get();

        // The image loads on Picasso's threads, which wait on the test clock; the browser is
        // attached once it has loaded.
        for (int i = 0; i < 100 && activity.photoBrowser == null; i++) {
            // Each round sleeps 50 ms of real time for the loader threads and advances the main
            // looper 50 ms. After 100 rounds, about 5 s, the assert below fails.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNotNull(activity.photoBrowser);
        activity.talkImage.performClick();

        assertTrue(activity.isFinishing());
    }
}
