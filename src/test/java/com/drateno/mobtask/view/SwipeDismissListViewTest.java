package com.drateno.mobtask.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class SwipeDismissListViewTest {

    @Test
    public void dismissedRowSlidesOutAndCollapsesThenTheReloadedListDropsIt() {
        // Animation frames then run only as the test clock moves.
        ShadowChoreographer.setPaused(true);
        // Animators of earlier tests' screens stay in the library's per-thread lists.
        ValueAnimator.clearAllAnimations();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeDismissListView list = new SwipeDismissListView(activity);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
                android.R.layout.simple_list_item_1, new ArrayList<String>(Arrays.asList("a", "b", "c")));
        list.setAdapter(adapter);
        activity.setContentView(list);
        runFor(100);
        View row = list.getChildAt(0);
        int height = row.getHeight();

        list.dismissItem(0);
        // The swipe takes 350 ms; the collapse that follows is then under way.
        runFor(600);
        assertEquals(row.getWidth(), row.getTranslationX(), 0.5f);
        assertTrue(row.getLayoutParams().height > 0 && row.getLayoutParams().height < height);

        // TaskListFragment reloads the list without the dismissed task while the row collapses.
        adapter.remove("a");
        runFor(1000);
        assertEquals("b", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals(2, list.getChildCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(0f, list.getChildAt(i).getTranslationX(), 0.01f);
            assertEquals(height, list.getChildAt(i).getHeight());
        }
    }

    /** Moves the clock in frame-sized steps so each animation frame sees its own time. */
    private static void runFor(int millis) {
        for (int i = 0; i < millis; i += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
