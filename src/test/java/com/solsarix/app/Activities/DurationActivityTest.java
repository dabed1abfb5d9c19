package com.solsarix.app.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solsarix.app.Application;
import com.solsarix.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DurationActivityTest {

    @Test
    public void savingSendsThePickedDateOnTheAppBus() {
        List<Object> received = new ArrayList<>();
        ((Application) RuntimeEnvironment.getApplication()).bus().toObservable().subscribe(received::add);
        // as TitleDialog reopens the picker with the date chosen before
        Date chosen = new Date(System.currentTimeMillis() + 2 * 24 * 3600 * 1000L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DurationActivity.class)
                .putExtra("date", chosen.getTime());
        DurationActivity activity = Robolectric.buildActivity(DurationActivity.class, intent).setup().get();

        activity.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertEquals(chosen, received.get(0));
        assertTrue(activity.isFinishing());
    }
}
