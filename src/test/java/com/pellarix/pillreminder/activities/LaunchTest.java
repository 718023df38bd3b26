/*
 * Drives a fresh install from the splash activity to the landing screen. It checks that the
 * database file is created with no reminders, that the splash finishes and starts
 * LandingScreenActivity, and that the landing screen shows its empty state and clears the
 * first-time flag in shared preferences.
 */
package com.pellarix.pillreminder.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.pellarix.pillreminder.R;
import com.pellarix.pillreminder.models.ReminderListModel;
import com.pellarix.pillreminder.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstRunShowsSplashThenTheEmptyLandingScreen() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The database file appears asynchronously, so the test polls for it for up to three
        // seconds before querying the reminder table.
        Host.waitFor(() -> RuntimeEnvironment.getApplication().getDatabasePath("pill_reminder.db").exists(), 3000);
        assertTrue(ReminderListModel.listAll(ReminderListModel.class).isEmpty());

        Host.waitFor(splash::isFinishing, 5000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LandingScreenActivity.class.getName(), next.getComponent().getClassName());

        // The landing activity is built from the captured intent so it receives exactly what the
        // splash sent.
        LandingScreenActivity landing = Robolectric.buildActivity(LandingScreenActivity.class, next).setup().get();
        assertEquals(View.VISIBLE, landing.findViewById(R.id.rel_ac_landing_sc).getVisibility());
        assertEquals(View.VISIBLE, landing.findViewById(R.id.img_ac_landing_sc_add_med).getVisibility());
        SharedPreferences prefs = landing.getSharedPreferences(landing.getString(R.string.prefs_app_info), 0);
        // The default is true, so the assertion passes only if the landing screen actually stored
        // false for the first-time key.
        assertFalse(prefs.getBoolean(landing.getString(R.string.prefs_is_first_time), true));
    }
}
