/*
 * Shows and edits the app's reminder settings: snooze length, alarm sound and vibration, all kept
 * in one private SharedPreferences file named by a string resource, plus rows that share the app
 * or open an about page. onCreate configures the action bar, inflates the layout, binds views,
 * applies fonts and loads the stored values, then wires each row to a HandleOnClickListener keyed
 * by that row's view id. Opening the snooze, sound, share or about row first disables those four
 * rows, then shows a dialog or external screen after a short timer delay. The rows are re-enabled
 * when the dialog closes, or after a fixed second for external screens. Dialog callbacks write the
 * chosen value back to the same preferences file with commit.
 */
package com.pellarix.pillreminder.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.pellarix.pillreminder.BaseApplication;
import com.pellarix.pillreminder.R;
import com.pellarix.pillreminder.utils.Utility;
import com.pellarix.pillreminder.views.NumberPickerView;
import com.pellarix.pillreminder.widget.TextViewFont;
import com.pellarix.pillreminder.widget.TypefaceSpan;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The Settings, helps user to select the alarm ringtone, configure vibration and snooze mode.
 */

public class SettingsActivity extends ActionBarActivity {
    //defines the position for ringtone.
    private static int sPosition = 0;
    /**
     * Button labels and dialog titles; NOT_ACCESS is the toast text used when the snooze dialog's
     * picker view cannot be found.
     */
    private final String OK = "Ok";
    private final String CANCEL = "Cancel";
    private final String TITLE_SNOOZE_LENGTH = "Snooze length";
    private final String TITLE_NOTIFICATION_SOUND = "Notification Sound";
    private final String NOT_ACCESS = "can't access view here";
    /**
     * Page opened in a browser by the about row; it is parsed with Uri.parse on each tap.
     */
    private final String ABOUT_US_URL="https://www.company.example/aboutUs";
    private TextViewFont textViewNotificationHeader = null;
    private TextViewFont textViewShareHeader = null;
    private TextViewFont textViewSnoozeLength = null;
    private TextViewFont textViewNotificationSounds = null;
    private TextViewFont textViewSnoozeLengthValue = null;
    private TextViewFont textViewNotificationSoundValue = null;
    private TextViewFont textViewNotificationVibration = null;
    private Button textViewAboutUs = null;
    private Button textViewShare = null;
    private SwitchCompat switchCompat = null;
    private int mMarginTop = 0;
    /**
     * Content URIs of the alarm sounds, indexed by cursor position to match the titles array from
     * fetchRingtoneDetails; null until the sound row is first tapped, and refilled each time that
     * method finds sounds.
     */
    private Uri[] mAlarmsUri = null;
    /**
     * Application singleton that supplies the shared typefaces; it is assigned in onCreate before
     * initUi, which needs it through applyFonts.
     */
    private BaseApplication baseApplication = null;
    /**
     * Ripple rows that open dialogs or external screens; disableClick and enableClick switch their
     * clickability together.
     */
    private RippleView materialRippleLayoutSnoozeLength = null;
    private RippleView materialRippleLayoutSound = null;
    private RippleView relativeLayoutShareOptions = null;
    private RippleView relativeLayoutAboutUs = null;

    @Override
    public void onStop() {
        // Paired with reportActivityStart in onStart, so analytics counts the screen from start
        // to stop.
        super.onStop();
        //GoogleAnalytics.getInstance() Return the singleton instance of GoogleAnalytics.
        //reportActivityStop(this) informs Google Analytics that this Activity's onStop() has been called.
        GoogleAnalytics.getInstance(BaseApplication.getBaseApplicationContext()).reportActivityStop(this);
    }

    @Override
    public void onStart() {
        //GoogleAnalytics.getInstance() Return the singleton instance of GoogleAnalytics.
        // reportActivityStart(this) informs Google Analytics that this Activity has started.
        GoogleAnalytics.getInstance(BaseApplication.getBaseApplicationContext()).reportActivityStart(this);

        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before initUi, because applyFonts reads its typefaces from baseApplication.
        baseApplication = BaseApplication.getInstance();
        setUpActionBar();
        initUi();
        // The screen name comes from a string resource and is passed to the app's analytics
        // helper.
        Utility.sendScreenToAnalytics(getResources().getString(R.string.settingsActivity));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            //the home button calls onBackPressed()
            case android.R.id.home:
                // Home goes back the same way as the back key; the item then falls through to the
                // superclass handler, whose result is returned for every item.
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only delegates to the superclass; the home button in onOptionsItemSelected also ends up
     * here.
     */
    @Override
    public void onBackPressed() {
         /*
         *  call default implementation
         *  Called when the activity has detected the user's press of the back key.
         */

        super.onBackPressed();
    }

    //Sets the title of the actionbar
    private void setUpActionBarTitle(ActionBar actionBar) {
        //set the title's font
        SpannableString s = new SpannableString(getResources().getString(R.string.string_settings_title));
        // The span runs from index 0 to the title's length, so every character of the title uses
        // the bundled font asset.
        s.setSpan(new TypefaceSpan(this, "bariol_regular.otf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        //set the title of the actionbar.
        actionBar.setTitle(s);
    }

    // Sets up the Action Bar
    private void setUpActionBar() {
        //sets the actionbar ref. to getSupportActionBar()
        ActionBar actionBar = getSupportActionBar();
        //sets the navigation of the actionbar.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        //sets the visibility of the title of the actionbar.
        actionBar.setDisplayShowTitleEnabled(true);

        // Home and up controls are set only on API 11 and above; older devices get a bar showing
        // the title only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //show the home button and set the drawable icons of the home button
            actionBar.setHomeButtonEnabled(true);
            //show the back button.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            //set the image of the back button.
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back_arrow);
        }

        //set the title of the actionbar
        setUpActionBarTitle(actionBar);
    }

    /*
     * Sets up the UI of this activity for dynamic contents.
     */

    private void initUi() {
        // The layout must be set before setUpViews looks views up by id, or each findViewById
        // would return null.
        setContentView(R.layout.activity_settings);
        Utility.setTranslucentStatus(true, this, R.color.actionbar_primary_dark);
        setUpViews();
        // Each listener keeps the id of the row it serves; HandleOnClickListener.onClick switches
        // on that stored id, not on the clicked view's id.
        materialRippleLayoutSnoozeLength.setOnClickListener(new HandleOnClickListener(R.id.ripple_lin_set_snooze_length));
        materialRippleLayoutSound.setOnClickListener(new HandleOnClickListener(R.id.ripple_lin_set_notification_sound));
        relativeLayoutShareOptions.setOnClickListener(new HandleOnClickListener(R.id.ripple_rel_share_options));
        relativeLayoutAboutUs.setOnClickListener(new HandleOnClickListener(R.id.ripple_rel_about_us));
        // The switch has its own listener case, which saves its state without disabling the rows.
        switchCompat.setOnClickListener(new HandleOnClickListener(R.id.sc_ac_set_vibration));
    }

    private void setUpViews() {
        //initializes the textviews and buttons from layout.
        textViewNotificationHeader = (TextViewFont) findViewById(R.id.txt_ac_set_notification_setting);
        textViewSnoozeLength = (TextViewFont) findViewById(R.id.txt_ac_set_snooze_length);
        textViewSnoozeLengthValue = (TextViewFont) findViewById(R.id.txt_ac_set_snooze_length_value);
        textViewNotificationSounds = (TextViewFont) findViewById(R.id.txt_ac_set_notification_sound);
        textViewNotificationSoundValue = (TextViewFont) findViewById(R.id.txt_ac_set_notification_sound_value);
        textViewNotificationVibration = (TextViewFont) findViewById(R.id.txt_ac_set_vibration);
        textViewShareHeader = (TextViewFont) findViewById(R.id.txt_ac_set_share_options);
        textViewShare = (Button) findViewById(R.id.txt_ac_set_share);
        textViewAboutUs = (Button) findViewById(R.id.txt_ac_set_about_us);
        switchCompat = (SwitchCompat) findViewById(R.id.sc_ac_set_vibration);
        relativeLayoutAboutUs = (RippleView) findViewById(R.id.ripple_rel_about_us);
        materialRippleLayoutSnoozeLength = (RippleView) findViewById(R.id.ripple_lin_set_snooze_length);
        materialRippleLayoutSound = (RippleView) findViewById(R.id.ripple_lin_set_notification_sound);
        relativeLayoutShareOptions = (RippleView) findViewById(R.id.ripple_rel_share_options);
        // applyFonts needs baseApplication, which onCreate sets before initUi runs.
        applyFonts();
        // Runs after every view is bound, because initializeSetting writes stored values into the
        // snooze, sound and vibration views.
        initializeSetting();
    }

    /*
     * Assigns typeface to different Font view.
     */
    private void applyFonts() {
        // Both header views use the medium face and the row labels use the regular one, both taken
        // from the application object.
        textViewNotificationHeader.setTypeface(baseApplication.getTypefaceRobotoMedium());
        textViewShareHeader.setTypeface(baseApplication.getTypefaceRobotoMedium());
        textViewSnoozeLength.setTypeface(baseApplication.getTypefaceRobotoRegular());
        textViewSnoozeLengthValue.setTypeface(baseApplication.getTypefaceRobotoRegular());
        textViewNotificationSounds.setTypeface(baseApplication.getTypefaceRobotoRegular());
        textViewNotificationSoundValue.setTypeface(baseApplication.getTypefaceRobotoRegular());
        textViewNotificationVibration.setTypeface(baseApplication.getTypefaceRobotoRegular());
        textViewShare.setTypeface(baseApplication.getTypefaceRobotoRegular());
        textViewAboutUs.setTypeface(baseApplication.getTypefaceRobotoRegular());
    }

    public void initializeSetting() {
        // Mode 0 is Context.MODE_PRIVATE, and every read and write in this class uses the same
        // file-name resource. Missing keys fall back to 5 minutes, the name Default, position 0
        // and vibration off. sPosition is reloaded here so the sound dialog preselects the saved
        // entry.
        SharedPreferences preferences = getSharedPreferences(getResources()
                .getString(R.string.string_pref_setting_title), 0);
        //set default snooze mode in the application is 5 mins.
        textViewSnoozeLengthValue.setText(preferences.getInt(getResources().getString(R.string.string_pref_setting_snooze_length), 5) + "  mins");
        //set default notification sound mode in the application is Default.
        textViewNotificationSoundValue.setText("" + preferences.getString(getResources().getString(R.string.string_pref_setting_notification_sound_name), "" + "Default"));
        //set default position of ringtone in the application is 0.
        sPosition = preferences.getInt(getResources().getString(R.string.string_pref_setting_notification_sound_position), 0);
        //set default vibration mode in the application is false.
        switchCompat.setChecked(preferences.getBoolean(getResources().getString(R.string.string_pref_setting_is_vibration_on), false));
    }

    private void showNumberPickerDialog() {
        // The number picker layout is inflated as the dialog's custom view, and the false flag
        // means it is not wrapped in a scroll view; the dialog is shown only after build at the
        // end of the method.
        MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(this)
                .title(TITLE_SNOOZE_LENGTH)
                .customView(R.layout.dialog_number_picker, false)
                .positiveText(OK)
                .negativeText(CANCEL)
                .titleColor(getResources().getColor(R.color.dialog_title))
                .positiveColor(getResources().getColor(R.color.splash_background))
                .negativeColor(getResources().getColor(R.color.search_med_list))
                .callback(new MaterialDialog.ButtonCallback() {

                    /*
                     * Function which will be called when user clicks on Ok button
                     */
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The picker lives inside the dialog's custom view, so it is looked up
                        // through the dialog rather than the activity.
                        NumberPickerView numberPickerView = (NumberPickerView) dialog.findViewById(R.id.numberPicker1);
                        if (numberPickerView != null) {
                            // The picker's value is saved as it is: picking 10 shows "10 mins" and
                            // stores the int 10 under the snooze key that initializeSetting reads
                            // back.
                            int snoozeLength = numberPickerView.getValue();
                            textViewSnoozeLengthValue.setText("" + snoozeLength + " mins");
                            SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.string_pref_setting_title),
                                    0);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putInt(getResources().getString(R.string.string_pref_setting_snooze_length), snoozeLength);
                            editor.commit();
                        } else {
                            Toast.makeText(getApplicationContext(), NOT_ACCESS, Toast.LENGTH_SHORT).show();
                        }
                        // The rows are re-enabled on every way out of the dialog (OK, Cancel, or
                        // dismissal by back or an outside touch), because the tap that opened it
                        // disabled them.
                        enableClick();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        enableClick();
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        enableClick();

                    }
                });

    /*
     * Builds and shows the Dialog.
     */
        MaterialDialog dialog = materialDialog.build();
        dialog.show();
    }

    /**
     * titles and position come from fetchRingtoneDetails and the static sPosition; each list index
     * must line up with mAlarmsUri, which that same call filled.
     */
    private void showRingtonePickerDialog(final String[] titles, int position) {
        new MaterialDialog.Builder(this)
                .title(TITLE_NOTIFICATION_SOUND)
                .items(titles)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // Both buttons only re-enable the rows; the choice was already saved in
                        // onSelection.
                        enableClick();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        enableClick();
                    }
                })
                .alwaysCallSingleChoiceCallback()
                .itemsCallbackSingleChoice(position, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // With alwaysCallSingleChoiceCallback set, this runs on every tap in the
                        // list, not only on OK. Each tap therefore saves at once, and Cancel does
                        // not undo a choice that was already tapped.
                        sPosition = which;
                        textViewNotificationSoundValue.setText("" + titles[which]);
                        SharedPreferences sharedPreferences = getSharedPreferences(getResources()
                                .getString(R.string.string_pref_setting_title), 0);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putInt(getResources()
                                .getString(R.string.string_pref_setting_notification_sound_position), sPosition);
                        editor.putString(getResources()
                                .getString(R.string.string_pref_setting_notification_sound_name), "" + titles[which]);
                        // Position, title and URI text are written together under three keys:
                        // tapping the third entry stores position 2, titles[2] and the string form
                        // of mAlarmsUri[2].
                        editor.putString(getResources()
                                .getString(R.string.string_pref_setting_notification_sound_uri), "" + mAlarmsUri[which]);
                        editor.commit();
                        // Returning true accepts the tap, so the radio selection moves to the
                        // tapped row.
                        return true;
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        enableClick();

                    }
                })
                .positiveText(OK)
                .negativeText(CANCEL)
                .positiveColor(getResources().getColor(R.color.splash_background))
                .negativeColor(getResources().getColor(R.color.search_med_list))
                .itemColor(getResources().getColor(R.color.gray_dark))
                .titleColor(getResources().getColor(R.color.dialog_title))
                .show();
    }

    /**
     * Builds parallel title and URI arrays by walking the RingtoneManager cursor, and returns null
     * when it finds no alarm sounds.
     */
    private String[] fetchRingtoneDetails() {
        RingtoneManager ringtoneMgr = new RingtoneManager(this);
        // Limits the cursor to alarm-type sounds, so ringtone and notification sounds are not
        // listed.
        ringtoneMgr.setType(RingtoneManager.TYPE_ALARM);
        Cursor alarms = ringtoneMgr.getCursor();

        int alarmsCount = alarms.getCount();
        // Because of short-circuiting, moveToFirst runs only when the count is zero; it then
        // returns false and the method returns null, leaving mAlarmsUri as it was.
        if (alarmsCount == 0 && !alarms.moveToFirst()) {
            return null;
        }
        mAlarmsUri = new Uri[alarmsCount];
        String titles[] = new String[alarmsCount];
        // A fresh cursor sits before row 0, so the first moveToNext lands on position 0. A 3-row
        // cursor fills indexes 0, 1 and 2, and then moveToNext returns false.
        while (!alarms.isAfterLast() && alarms.moveToNext()) {
            int currentPosition = alarms.getPosition();

            mAlarmsUri[currentPosition] = ringtoneMgr.getRingtoneUri(currentPosition);
            // The ringtone is resolved only to read its display title; it is not played.
            Ringtone currentRingtone = RingtoneManager.getRingtone(getApplicationContext(), ringtoneMgr.getRingtoneUri(currentPosition));
            titles[currentPosition] = currentRingtone.getTitle(getApplicationContext());
        }
        return titles;
    }

    /**
     * Only the four ripple rows are disabled; the vibration switch stays usable.
     */
    private void disableClick() {
        materialRippleLayoutSnoozeLength.setClickable(false);
        materialRippleLayoutSound.setClickable(false);
        relativeLayoutAboutUs.setClickable(false);
        relativeLayoutShareOptions.setClickable(false);
    }

    private void enableClick() {
        materialRippleLayoutSound.setClickable(true);
        materialRippleLayoutSnoozeLength.setClickable(true);
        relativeLayoutAboutUs.setClickable(true);
        relativeLayoutShareOptions.setClickable(true);
    }

    /**
     * The share chooser and the browser give no callback, so the rows are re-enabled after a fixed
     * 1000 ms, on the main thread. The timer's thread ends once it has run.
     */
    private void lateEnableClick()
    {
        final Timer taskStartTimer = new Timer();
        TimerTask taskStartTimerTask = new TimerTask() {
            @Override
            public void run() {
                taskStartTimer.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        enableClick();
                    }
                });
            }

        };
        // The 1000 ms count starts at this call, which comes right after the external screen is
        // started.
        taskStartTimer.schedule(taskStartTimerTask, 1000);
    }


    /**
     * One instance per row: mId is fixed at construction and picks the behavior, so this one class
     * serves all five views.
     */
    private class HandleOnClickListener implements View.OnClickListener {
        private int mId = 0;
        public HandleOnClickListener(int id) {
            mId = id;

        }
        @Override
        public void onClick(View v) {
            switch (mId) {
                // The rows are disabled first and the dialog opens 200 ms later. TimerTask runs on
                // the timer's own thread, so building the dialog is posted back to the UI thread
                // with runOnUiThread.
                case R.id.ripple_lin_set_snooze_length:
                    disableClick();
                    Timer taskStartTimer = new Timer();
                    TimerTask taskStartTimerTask = new TimerTask() {
                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // stuff that updates ui
                                    showNumberPickerDialog();

                                }
                            });
                        }

                    };
                    taskStartTimer.schedule(taskStartTimerTask, 200);


                    break;
                case R.id.ripple_lin_set_notification_sound:
                    // The ringtone list is read on the UI thread before any delay. The rows are
                    // disabled only when titles exist; otherwise a toast is shown and the rows
                    // stay enabled.
                    final String titles[] = fetchRingtoneDetails();
                    if (titles != null) {
                        disableClick();
                        Timer taskStartTimer1 = new Timer();
                        TimerTask taskStartTimerTask1 = new TimerTask() {
                            @Override
                            public void run() {

                                // sPosition is read when the posted runnable runs, so the dialog
                                // preselects the saved entry or the last one tapped.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // stuff that updates ui
                                        showRingtonePickerDialog(titles, sPosition);

                                    }
                                });

                            }

                        };
                        taskStartTimer1.schedule(taskStartTimerTask1, 200);

                    } else {
                        Toast.makeText(getApplicationContext(), "data not available", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // By the time onClick runs the switch has already toggled, so isChecked gives the
                // new state, and that state is stored under the vibration key.
                case R.id.sc_ac_set_vibration:

                    SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.string_pref_setting_title),
                            0);
                    SharedPreferences.Editor editor = pref.edit();
                    if (switchCompat.isChecked())
                        editor.putBoolean(
                                getResources()
                                        .getString(
                                                R.string.string_pref_setting_is_vibration_on),
                                true);
                    else
                        editor.putBoolean(
                                getResources()
                                        .getString(
                                                R.string.string_pref_setting_is_vibration_on),
                                false);
                    editor.commit();

                    break;
                case R.id.ripple_rel_share_options:
                    disableClick();
                    // Shares the app's store link as text through a chooser; the chooser gives no
                    // result back, so lateEnableClick re-enables the rows after one second.
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/html");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                            Html.fromHtml("https://play.google.com/store/apps/details?id=com.example.pillreminder"));
                    startActivity(Intent.createChooser(sharingIntent, "Share using"));
                    lateEnableClick();
                    break;
                case R.id.ripple_rel_about_us:
                    // After 200 ms the browser intent is started from the timer's own thread,
                    // while the separate 1000 ms timer from lateEnableClick re-enables the rows;
                    // this one tap starts both timers.
                    disableClick();
                    Timer taskStartTimer3 = new Timer();
                    TimerTask taskStartTimerTask3 = new TimerTask() {
                        @Override
                        public void run() {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ABOUT_US_URL));
                            startActivity(browserIntent);
                        }
                    };
                    taskStartTimer3.schedule(taskStartTimerTask3, 200);
                    lateEnableClick();
                    break;
                // initUi passes only the five ids handled above, so this branch is not reached.
                default:
                    break;
            }
        }
    }

}
