/*
 * Shows a splash layout, then opens LandingScreenActivity and finishes itself after a delay.
 * onCreate reads a first-launch flag from private preferences. When the flag is set, initUi starts
 * a background query through ReminderListModel and the delay is 3000 ms instead of 1000 ms. The
 * hand-off runs as a TimerTask, so onBackPressed and onDestroy cancel the shared timer to keep it
 * from firing after the user has left.
 */
package com.pellarix.pillreminder.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.pellarix.pillreminder.BaseApplication;
import com.pellarix.pillreminder.R;
import com.pellarix.pillreminder.models.ReminderListModel;
import com.pellarix.pillreminder.utils.Utility;

import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class MainActivity extends Activity {

    //Splash length when the app has been launched before
    private static final int SPLASH_LENGTH_NORMAL = 1000;
    //Splash length on the first launch, while sugar gets initialized
    private static final int SPLASH_LENGTH_FOR_SUGAR = 3000;
    /**
     * Created in onCreate; cancelling it discards the splash task if it has not yet run.
     */
    private Timer timer = null;
    private TimerTask timerTask = null;
    private BaseApplication baseApplication = null;
    /**
     * Read in onCreate before initUi is called, because initUi uses it to decide whether to start
     * the background query.
     */
    private boolean mIsThisFirstTime = false;

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(BaseApplication.getBaseApplicationContext()).reportActivityStop(this);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        baseApplication = BaseApplication.getInstance();
        Timber.d(" device density  dpi is  %s ", baseApplication.getDisplayDensityDpi() + "");
        Timber.d(" device density  pixel is  %s ", baseApplication.getDisplayDensityPixel() + "");

        SharedPreferences prefs = getSharedPreferences(getApplicationContext().getResources().getString(R.string.prefs_app_info), MODE_PRIVATE);
        // Defaults to true, so a missing key counts as a first launch and selects the longer
        // splash.
        mIsThisFirstTime = prefs.getBoolean(getResources().getString(R.string.prefs_is_first_time), true);

        Utility.sendScreenToAnalytics(getResources().getString(R.string.mainActivity));

        initUi();
        timer = new Timer();
        // Runs on the Timer's own thread. finish() removes the splash so that Back from the
        // landing screen does not return here.
        timerTask = new TimerTask() {
            @Override
            public void run() {
                startActivity(new Intent(MainActivity.this, LandingScreenActivity.class));
                finish();
            }
        };

        // First launch waits 3000 ms, which leaves time for the query started in initUi; later
        // launches wait 1000 ms.
        if (mIsThisFirstTime) {
            timer.schedule(timerTask, SPLASH_LENGTH_FOR_SUGAR);
        } else {
            timer.schedule(timerTask, SPLASH_LENGTH_NORMAL);
        }
    }


    @Override
    public void onBackPressed() {
        // Cancelling before the default back handling keeps the pending task from opening the
        // landing screen after the user has backed out.
        if (timer != null) {
            timer.cancel();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Ends the timer's thread once the splash is gone, and drops a pending task when the
        // splash is recreated, so only the new one opens the landing screen.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }


    /**
     * This method initializes the UI
     */
    public void initUi() {

        Utility.setTranslucentStatus(true,this,R.color.splash_txt_color_faint);

        // Later launches skip the query entirely.
        if(mIsThisFirstTime)
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    //Call some sugar to initialize the library only in the first time
                    Timber.d("Pill Reminder Started First time %s ", " trying to initialize sugar");
                    // The returned model is discarded; only the running of a query matters here.
                    ReminderListModel.findById(ReminderListModel.class, 1L);

                    return null;
                }
            }.execute();
    }
}
