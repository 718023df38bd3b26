package com.pellarix.pillreminder;

import android.Manifest;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.pellarix.pillreminder.activities.LandingScreenActivity;
import com.pellarix.pillreminder.fragements.ReminderFragment;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * The application under Robolectric (robolectric.properties): the real BaseApplication with the
 * network permissions that analytics checks granted, and analytics in dry run, so hits are only
 * logged and nothing leaves this machine; AsyncTasks run in a fixed order; and the app's statics
 * as a new process has them.
 */
public class TestBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        GoogleAnalytics.getInstance(this).setDryRun(true);
        // AsyncTasks run their background part at once, on the calling thread; their results
        // still reach the main looper as posts, so tests see every step in a fixed order
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // each test is a new start of the app: the statics that a process would begin with
        sIsAppInForeground = false;
        marginForTwo = marginForThree = marginForFour = 0;
        LandingScreenActivity.reminderPagerAdapter = null;
        LandingScreenActivity.isAlreadyRunning = false;
        LandingScreenActivity.sIsRegistered = false;
        ReminderFragment.reminderAdapter = null;
        super.onCreate();
    }
}
