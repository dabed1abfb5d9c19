/*
 * Checks that the date-picker activity publishes the chosen Date on the application's bus when
 * saved and then finishes. A subscription made before each test collects every posted object.
 * Controls are found by content description and clicked repeatedly. The cases cover steps counted
 * from now, a preset date passed in the intent, and a cap of seven days ahead.
 */
package com.solsarix.app.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.solsarix.app.Application;
import com.solsarix.app.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DurationActivityTest {

    /**
     * JUnit creates a new test instance for each test method, so this list starts empty in every
     * test, and indexes 0 and 1 refer to that test's own posts.
     */
    private final List<Object> received = new ArrayList<>();

    @Before
    public void subscribe() {
        ((Application) RuntimeEnvironment.getApplication()).bus().toObservable().subscribe(received::add);
    }

    /**
     * Finds views whose content description matches and clicks the first match the given number of
     * times; if no view matches, get(0) throws IndexOutOfBoundsException.
     */
    private static void tap(DurationActivity activity, String description, int times) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        for (int i = 0; i < times; i++) {
            found.get(0).performClick();
        }
    }

    @Test
    public void pickedDateReachesTheBusSubscriber() {
        long before = System.currentTimeMillis();
        DurationActivity activity = Robolectric.buildActivity(DurationActivity.class, new Intent()).setup().get();

        tap(activity, "next day", 2);
        tap(activity, "next hour", 3);
        activity.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        long picked = ((Date) received.get(0)).getTime();
        // Two days plus three hours is 172,800,000 + 10,800,000 = 183,600,000 ms. The picked time
        // must be at least that far past the start time and at most that far past the current
        // time, which allows for the milliseconds that pass while the test runs.
        long expected = TimeUnit.DAYS.toMillis(2) + TimeUnit.HOURS.toMillis(3);
        assertTrue(picked - before >= expected && picked - System.currentTimeMillis() <= expected);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void preselectedDateIsKeptAndNoPickGoesBeyondSevenDays() {
        // A date three days ahead is passed as a long under the date extra; saving without any
        // taps must publish exactly that Date.
        long preset = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(3);
        ActivityController<DurationActivity> controller = Robolectric.buildActivity(DurationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DurationActivity.class).putExtra("date", preset)).setup();
        controller.get().findViewById(R.id.save).performClick();
        assertEquals(new Date(preset), received.get(0));

        DurationActivity second = Robolectric.buildActivity(DurationActivity.class, new Intent()).setup().get();
        // Nine taps would give nine days, but the pick stops at seven. The assert accepts anything
        // from one minute under seven days up to exactly seven days, which allows for the time
        // elapsed between the pick and this check.
        tap(second, "next day", 9);
        second.findViewById(R.id.save).performClick();

        assertEquals(2, received.size());
        long ahead = ((Date) received.get(1)).getTime() - System.currentTimeMillis();
        assertTrue(ahead <= TimeUnit.DAYS.toMillis(7) && ahead > TimeUnit.DAYS.toMillis(7) - TimeUnit.MINUTES.toMillis(1));
    }
}
