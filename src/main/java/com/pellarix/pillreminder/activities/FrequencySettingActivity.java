/*
 * Collects a medicine reminder's frequency type, frequency value, start date and start time, and
 * passes them back to the launching activity as a result. onCreate prepares the shared Calendar
 * and time format, then initUi lays out the views, fills both spinners and calls initializeView,
 * which prefills the screen from the launching intent's extras. The date and time pickers write
 * into that Calendar, and updateDate copies it into the start date, start time and display
 * strings. Saving runs isValidSelection, which uses getLimit to cap a day at 12 reminders, before
 * returnResult sends the values back with RESULT_OK. The spinner listener swaps the value spinner
 * between the hours and days arrays and flags the matching models held by BaseApplication.
 */
package com.pellarix.pillreminder.activities;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.pellarix.pillreminder.BaseApplication;
import com.pellarix.pillreminder.R;
import com.pellarix.pillreminder.utils.Utility;
import com.pellarix.pillreminder.widget.TextViewFont;
import com.pellarix.pillreminder.widget.TypefaceSpan;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

public class FrequencySettingActivity
    extends ActionBarActivity
    implements TimePickerDialog.OnTimeSetListener,
               DatePickerDialog.OnDateSetListener
{

    /**
     * Fragment tags under which the date and time picker dialogs are shown.
     */
    private static final String DATE_PICKER = "datePicker";
    private static final String TIME_PICKER = "timePicker";

    /**
     * Intent extra keys: the type, value, date and time keys are read in initializeView and
     * written back in returnResult, FORMATTED_DATE is only written, and NAME and
     * CURRENT_DATE_COUNT are only read.
     */
    private static final String FREQUENCY_TYPE = "freq_type";
    private static final String FREQUENCY_VALUE = "freq_value";
    private static final String START_TIME = "start_time";
    private static final String START_DATE = "start_date";
    private static final String FORMATTED_DATE = "formatted_date";
    private static final String NAME = "name";
    private static final String CURRENT_DATE_COUNT = "count";

    /**
     * TIME_PATTERN is a 12-hour clock with an AM/PM marker, as in "09:30 PM"; DATE_PATTERN uses
     * the month's short name, unlike the numeric dd-MM-yyyy strings built in getLimit, parseDate
     * and setOldDate.
     */
    private static final String TIME_PATTERN = "hh:mm a";
    private static final String DATE_PATTERN = "dd-MMM-yyyy";

    /**
     * Working start moment of the reminder; the picker callbacks change its fields, initializeView
     * and setOldDate overwrite it from the intent, and isValidSelection and getLimit read it.
     */
    private Calendar calendar;

    /**
     * Formats the start time that is shown and returned; it is created in onCreate before initUi,
     * because initializeView and updateDate use it.
     */
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_PATTERN);

    /**
     * Shown as a toast whenever isValidSelection rejects a save, from either the Done button or
     * the action bar.
     */
    private final String MESSAGE_NO_MORE_THAN_12 = "You cannot set more than 12 reminders in a day";

    /**
     * Value spinner index remembered when its adapter is swapped between the hours and days
     * arrays, so the same index is selected again in the new array.
     */
    private int mDaysSelectedPosition = 0;

    //UI references.
    private Button buttonSave = null;

    private TextViewFont textViewMedicineName = null;
    private TextViewFont textViewFrequency = null;
    private TextViewFont textViewStartDateText = null;
    private TextViewFont textViewStartTimeText = null;
    private TextViewFont textViewStartDateValue = null;
    private TextViewFont textViewStartTimeValue = null;
    private TextViewFont textViewEvery = null;

    private Toolbar toolbar = null;

    private Spinner spinnerFrequencyTypes = null;
    private Spinner spinnerFrequencyValues = null;

    private RelativeLayout relativeLayoutFrequency = null;
    private RelativeLayout relativeLayoutStartDate = null;
    private RelativeLayout relativeLayoutStartTime = null;

    /**
     * While true, selection events on the value spinner keep the lighter "not selected" text
     * colour; the first frequency type event clears it.
     */
    private boolean mIsFirstTime = true;

    /**
     * mStartDate holds DATE_PATTERN text and mStartTime holds TIME_PATTERN text; returnResult
     * sends both back as they are, and getLimit parses both.
     */
    private String mStartDate = null;
    private String mStartTime = null;
    /**
     * Display text of the start date, day of month plus month name, built by getFormattedDate and
     * shown in the start date row.
     */
    private String mFormattedDate = null;
    private String mName = null;

    private BaseApplication baseApplication = null;

    /**
     * Reminders already set on the current date, from the "count" extra; isValidSelection adds the
     * new hourly count to it when the start date is today.
     */
    private int mCurrentDateReminderCount = 0;
    /**
     * True when the value spinner is treated as holding hours_values_array; the type listener uses
     * it to decide whether an adapter swap is needed, and the value listener to pick which
     * BaseApplication model list to flag.
     */
    private boolean mIsHoursActivated = false;


    /**
     * The FREQUENCY_VALUE extra, or -1 when the intent has none; -1 is treated as a new reminder
     * and any other value as editing an existing one.
     */
    private int editing = 0;

    @Override
    public void onStop()
    {
        super.onStop();
        // Paired with reportActivityStart in onStart.
        GoogleAnalytics.getInstance(BaseApplication.getBaseApplicationContext()).reportActivityStop(this);

    }

    @Override
    public void onStart()
    {
        GoogleAnalytics.getInstance(BaseApplication.getBaseApplicationContext()).reportActivityStart(this);
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reapplies the spinner text colour when the activity resumes: the light colour with
        // mIsFirstTime reset for a new reminder, gray_dark when editing.
        if (editing == -1)
        {
            Timber.d("!!!!! changing spinner color from onResume() %s", "editing =-1");
            mIsFirstTime = true;
            setSpinnerColor(false);
        }
        else
        {
            Timber.d("!!!!! changing spinner color from onResume() %s", "editing !=-1");
            setSpinnerColor(true);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Cancelling tells the caller that no values came back; returnResult is the only place
        // that sets RESULT_OK.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frequency);
        baseApplication = BaseApplication.getInstance();
        //add screen to analytics
        Utility.sendScreenToAnalytics(this.getResources().getString(
            R.string.frequencySettingActivity));
        //get default calendar instance
        calendar = Calendar.getInstance();
        // Both the Calendar and timeFormat must be ready before initUi, because initializeView and
        // updateDate read them while the screen is built.
        timeFormat = new SimpleDateFormat(TIME_PATTERN, Locale.getDefault());
        //get current date.
        mStartDate = simpleDateFormat.format(calendar.getTime());
        // Makes the status bar translucent with the dark action bar colour; on KitKat
        // manageLayoutSize then pushes the toolbar below the status bar.
        Utility.setTranslucentStatus(true, this, R.color.actionbar_primary_dark);

        initUi();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_set_reminder, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId())
        {
            case android.R.id.home:
                // The home arrow goes through onBackPressed, so it also returns RESULT_CANCELED.
                onBackPressed();
                break;

            // The action bar save runs the same 12-per-day check as the Done button.
            case R.id.action_save_data:
                Utility.sendEventToAnalytics(
                    getResources().getString(R.string.frequencySettingActivity), "Action Bar", "Done",
                    0);
                if (isValidSelection())
                {
                    returnResult();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), MESSAGE_NO_MORE_THAN_12,
                                   Toast.LENGTH_LONG).show();
                }
                break;

        }
        // The superclass result is returned for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    private void setUpActionBar()
    {
        SpannableString spannableString = new SpannableString(
            getResources().getString(R.string.title_activity_frequency));
        // The bundled font is applied to the whole title through a span, and the styled string is
        // then set as the action bar title.
        spannableString.setSpan(
            new TypefaceSpan(this, "bariol_regular.otf"), 0, spannableString.length(),
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        getSupportActionBar().setTitle(spannableString);
    }

    private void initUi()
    {
        //initialising tool bar.
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_arrow);
        //set the action bar title font
        setUpActionBar();

        //initialize text views.

        textViewMedicineName = (TextViewFont) findViewById(R.id.txt_ac_frequency_med_name);
        textViewFrequency = (TextViewFont) findViewById(R.id.txt_ac_frequency_freq);
        textViewEvery = (TextViewFont) findViewById(R.id.txt_ac_frequency_every);
        textViewStartDateText = (TextViewFont) findViewById(R.id.txt_ac_frequency_start_date);
        textViewStartTimeText = (TextViewFont) findViewById(R.id.txt_ac_frequency_start_time);
        textViewStartDateValue = (TextViewFont) findViewById(R.id.txt_ac_frequency_start_date_value);
        textViewStartTimeValue = (TextViewFont) findViewById(R.id.txt_ac_frequency_start_time_value);


        //initialize spinners.
        spinnerFrequencyTypes = (Spinner) findViewById(R.id.spinner_frequency_types);
        spinnerFrequencyValues = (Spinner) findViewById(R.id.spinner_frequency_values);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // Each spinner gets half of the screen width left after 110 times
        // getDisplayDensityPixel(); for example a 1080 px wide screen with a value of 3 gives
        // (1080 - 330) / 2 = 375 px.
        width = (int) ((width - 110 * baseApplication.getDisplayDensityPixel()) / 2);

        //setting the spinner equal amount of size available.
        ViewGroup.LayoutParams params = spinnerFrequencyValues.getLayoutParams();
        params.width = width;
        spinnerFrequencyValues.setLayoutParams(params);

        params = spinnerFrequencyTypes.getLayoutParams();
        params.width = width;
        spinnerFrequencyTypes.setLayoutParams(params);

        relativeLayoutFrequency = (RelativeLayout) findViewById(R.id.rel_ac_frequency_setting_frequency);
        relativeLayoutStartDate = (RelativeLayout) findViewById(R.id.rel_ac_frequency_setting_start_date);
        relativeLayoutStartTime = (RelativeLayout) findViewById(R.id.rel_ac_frequency_setting_start_time);

        // Each listener is given the id of the view it is attached to, and onClick dispatches on
        // that id.
        relativeLayoutStartDate.setOnClickListener(new HandleOnClickListener(R.id.rel_ac_frequency_setting_start_date));
        relativeLayoutStartTime.setOnClickListener(new HandleOnClickListener(R.id.rel_ac_frequency_setting_start_time));

        buttonSave = (Button) findViewById(R.id.btn_ac_frequency_setting_done);
        buttonSave.setOnClickListener(new HandleOnClickListener(R.id.btn_ac_frequency_setting_done));
        buttonSave.setTypeface(baseApplication.getTypefaceRobotoMedium());

        //manage layout size.
        manageLayoutSize();
        // The spinners get their adapters and listeners before initializeView, which selects
        // positions in them from the intent.
        setUpSpinners(true);

        //initialise view will activate frequency values
        initializeView();

        //manageSize of relative layout.
        manageSizeOfRelativeLayout(true);


    }

    /**
     * With normal true the start date and start time rows share the display width half each; with
     * false the time row and its label are hidden and the date row takes the full width.
     */
    private void manageSizeOfRelativeLayout(boolean normal)
    {
        int width = baseApplication.getDisplayWidth();
        if (normal)
        {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayoutStartDate
                .getLayoutParams();
            layoutParams.width = width / 2;
            relativeLayoutStartDate.setLayoutParams(layoutParams);

            relativeLayoutStartTime.setVisibility(View.VISIBLE);
            textViewStartTimeText.setVisibility(View.VISIBLE);
            layoutParams = (RelativeLayout.LayoutParams) relativeLayoutStartTime.getLayoutParams();
            layoutParams.width = width / 2;
            relativeLayoutStartTime.setLayoutParams(layoutParams);
        }
        else
        {
            textViewStartTimeText.setVisibility(View.GONE);
            relativeLayoutStartTime.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativeLayoutStartDate
                .getLayoutParams();
            layoutParams.width = width;
            relativeLayoutStartDate.setLayoutParams(layoutParams);
        }
    }

    private void manageLayoutSize()
    {
        int width = baseApplication.getDisplayWidth();

        //divide space for spinners in two portions.
        int halfWidth = (width - 80) / 2;

        //setting the spinner equal amount of size available.
        ViewGroup.LayoutParams params = spinnerFrequencyValues.getLayoutParams();
        params.width = halfWidth - 120;
        spinnerFrequencyValues.setLayoutParams(params);

        params = spinnerFrequencyTypes.getLayoutParams();
        params.width = halfWidth - 60;
        spinnerFrequencyTypes.setLayoutParams(params);

        params = textViewStartDateText.getLayoutParams();
        params.width = width / 2;
        textViewStartDateText.setLayoutParams(params);

        params = textViewStartTimeText.getLayoutParams();
        params.width = width / 2;
        textViewStartTimeText.setLayoutParams(params);

        //add extra Margin at the top for kitkat
        if (baseApplication.isOnKitKat())
        {
            ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(
                toolbar.getLayoutParams());
            // With the translucent status bar set in onCreate, content can draw under it on
            // KitKat, so the toolbar is moved down by the status bar height less 5 px.
            marginParams.setMargins(0, baseApplication.getStatusBarHeight() - 5, 0, 0);
            // The new params carry the toolbar's width, height and this top margin only.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
            toolbar.setLayoutParams(layoutParams);
        }

    }

    private void setUpSpinners(boolean isFirstTime)
    {
        //Spinner drop down elements
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                                                                             R.array.days_values_array,
                                                                             android.R.layout.simple_spinner_dropdown_item
        );
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFrequencyValues.setAdapter(adapter);

        //frequency types.
        adapter = ArrayAdapter.createFromResource(this, R.array.frequency_array,
                                                  android.R.layout.simple_spinner_dropdown_item
        );
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFrequencyTypes.setAdapter(adapter);


        // Listeners are attached before the selection below and mIsFirstTime is set first, so a
        // selection event sees the flag as given here.
        spinnerFrequencyValues
            .setOnItemSelectedListener(new HandleSpinnerClickListener(R.id.spinner_frequency_values));
        spinnerFrequencyTypes
            .setOnItemSelectedListener(new HandleSpinnerClickListener(R.id.spinner_frequency_types));

        mIsFirstTime = isFirstTime;

        Timber.d("changing spinner color %s ", "from setupSpinners()");
        spinnerFrequencyTypes.setSelection(0);
        setSpinnerColor(false);
    }

    /**
     * Colours the selected-item text of both spinners, the "not selected" colour when hasFocus is
     * false and gray_dark when true, then sets both to 15 sp. The views are looked up by
     * android.R.id.text1, the CheckedTextView of simple_spinner_dropdown_item.
     */
    private void setSpinnerColor(boolean hasFocus)
    {
        try
        {
            if (!hasFocus)
            {
                Timber.d("changing spinner color %s ", "to light");
                ((CheckedTextView) spinnerFrequencyTypes.findViewById(android.R.id.text1))
                    .setTextColor(
                        getResources().getColor(R.color.setting_reminder_tab_text_not_selected));
                ((CheckedTextView) spinnerFrequencyValues.findViewById(android.R.id.text1))
                    .setTextColor(
                        getResources().getColor(R.color.setting_reminder_tab_text_not_selected));
            }
            else
            {
                Timber.d("changing spinner color %s ", "to dark");
                ((CheckedTextView) spinnerFrequencyTypes.findViewById(android.R.id.text1))
                    .setTextColor(getResources().getColor(R.color.gray_dark));
                ((CheckedTextView) spinnerFrequencyValues.findViewById(android.R.id.text1))
                    .setTextColor(getResources().getColor(R.color.gray_dark));
            }
            ((CheckedTextView) spinnerFrequencyTypes.findViewById(android.R.id.text1)).setTextSize(
                15.0f);
            ((CheckedTextView) spinnerFrequencyValues.findViewById(android.R.id.text1))
                .setTextSize(15.0f);
        }
        catch (NullPointerException ex)
        {
            // If a spinner has not yet created its selected-item view, findViewById returns null;
            // the resulting NullPointerException is only logged and the remaining colour and size
            // changes are skipped.
            Timber.d("error while changing spinner color %s ", "" + ex.getMessage());
        }
    }


    /**
     * Prefills the name, reminder count, start date and time from the launching intent, then picks
     * spinner selections: defaults for a new reminder, or the stored type and value when editing.
     */
    private void initializeView()
    {
        Intent intent = getIntent();
        textViewMedicineName.setText(intent.getStringExtra(NAME));

        //set current date reminder count.
        mCurrentDateReminderCount = intent.getIntExtra(CURRENT_DATE_COUNT, 0);


        mName = intent.getStringExtra(NAME);
        // Without a start date extra, updateDate shows the Calendar made in onCreate, that is the
        // current date and time.
        if (intent.getStringExtra(START_DATE) != null)
        {

            try
            {
                // The calendar is reset to now before parsing, so if this parse throws, the
                // calendar still holds the current moment when setOldDate runs.
                calendar = Calendar.getInstance();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                calendar.setTime(simpleDateFormat.parse("" + intent.getStringExtra(
                    START_DATE)));
                // Formatting the parsed date again normalises the text that is stored and shown.
                mStartDate = simpleDateFormat.format(calendar.getTime());

                textViewStartDateValue.setText("" + mStartDate);

                if (intent.getStringExtra(START_TIME) != null)
                {
                    SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN + " " + TIME_PATTERN);
                    // The date is parsed with the time, so a later time pick keeps this date.
                    calendar.setTime(sdf.parse(intent.getStringExtra(START_DATE) + " "
                        + intent.getStringExtra(START_TIME)));
                    mStartTime = timeFormat.format(calendar.getTime());
                    textViewStartTimeValue.setText("" + mStartTime);
                }
                else
                {
                    // With a date but no time, the calendar sits at midnight of that date, so the
                    // time shown and stored becomes "12:00 AM".
                    updateDate();
                }
            }
            catch (ParseException ex)
            {
                String time = intent.getStringExtra(START_TIME);
                String date = intent.getStringExtra(START_DATE);
                Timber.d("!!!!! date parse exception is %s ", "" + ex.getMessage());
                Timber.d("!!!!! date is %s ", "" + date);
                Timber.d("!!!!! time is %s ", "" + time);
                // A date or time that does not parse in the DATE_PATTERN form is retried by
                // setOldDate as numeric dd-MM-yyyy with hh:mm a.
                setOldDate(date, time);
            }

        }
        else
        {
            updateDate();
        }

        editing = intent.getIntExtra(FREQUENCY_VALUE, -1);
        Timber.d("!!!!! frequency type is %s", "" + intent.getIntExtra(FREQUENCY_TYPE, -1));
        Timber.d("!!!!! frequency value is %s", "" + intent.getIntExtra(FREQUENCY_VALUE, -1));
        if (editing == -1)
        {
            mIsFirstTime = true;
            // Hours are marked active while the value spinner still holds the days array, so when
            // the type listener sees a non-zero position it takes its days branch, rebuilding the
            // adapter and reselecting the remembered index.
            mIsHoursActivated = true;
            Timber.d("!!!!! changing spinner color from %s", "initializeView() temp =-1");
            setSpinnerColor(false);
            int typeOld = spinnerFrequencyTypes.getSelectedItemPosition();
            int valuesOld = spinnerFrequencyValues.getSelectedItemPosition();

            // The steps through positions 0 and 1 end on the earlier indexes, so the final
            // selections are the ones the spinners already had.
            mIsFirstTime = true;
            spinnerFrequencyTypes.setSelection(0);
            spinnerFrequencyTypes.setSelection(1);
            spinnerFrequencyTypes.setSelection(typeOld);
            spinnerFrequencyValues.setSelection(0);
            spinnerFrequencyValues.setSelection(1);
            spinnerFrequencyValues.setSelection(valuesOld);

            setSpinnerColor(false);
            // The type spinner ends on index 1; the listener treats index 0 as hours, so a new
            // reminder starts on a non-hour type.
            spinnerFrequencyTypes.setSelection(1);
            spinnerFrequencyTypes.setSelection(1);
        }
        else
        {
            Timber.d("!!!!! changing spinner color from %s", "initializeView() temp !=-1");
            mIsFirstTime = false;
            // FREQUENCY_TYPE is 1-based, matching returnResult, so type 1 maps to index 0, the
            // hours entry; a missing extra also defaults to hours.
            spinnerFrequencyTypes.setSelection(intent.getIntExtra(FREQUENCY_TYPE, 1) - 1);
            if (intent.getIntExtra(FREQUENCY_TYPE, 1) - 1 == 0)
            {
                //set frequency values for hours.
                Timber.d("----------------- frequency Hours is activated  %s", "--------------");
                spinnerFrequencyTypes.setEnabled(true);
                spinnerFrequencyValues.setEnabled(true);
                // The final selection is index 0, the hours entry.
                spinnerFrequencyTypes.setSelection(1);
                spinnerFrequencyTypes.setSelection(0);

                // Only the stored hour entry stays flagged; for example FREQUENCY_VALUE 3 flags
                // hour model index 2.
                for (int i = 0; i < baseApplication.getSpinnerModelsHourValues().size(); i++)
                {
                    baseApplication.getSpinnerModelsHourValues().get(i).setActivated(false);
                }
                baseApplication.getSpinnerModelsHourValues().get(
                    intent.getIntExtra(FREQUENCY_VALUE, 1) - 1).setActivated(true);
                // Set before the type listener handles index 0, so it sees hours as already active
                // and does not rebuild the hours adapter again.
                mIsHoursActivated = true;
                ArrayAdapter<CharSequence> adapter = ArrayAdapter
                    .createFromResource(this, R.array.hours_values_array,
                                        android.R.layout.simple_spinner_dropdown_item
                    );
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerFrequencyValues.setAdapter(adapter);
                spinnerFrequencyValues.setSelection(
                    intent.getIntExtra(FREQUENCY_VALUE, 1) - 1);
            }
            Timber.d("selected frequency value was %s ",
                     "" + (intent.getIntExtra(FREQUENCY_VALUE, 1) - 1));
            // Applied for every stored type; for non-hour types the index refers to the days array
            // set up in setUpSpinners.
            spinnerFrequencyValues.setSelection(intent.getIntExtra(FREQUENCY_VALUE, 1) - 1);
        }

    }

    /**
     * Returns false when saving would put more than 12 reminders on the start date. Only an hourly
     * type (type index 0) adds its own per-day count; other types are checked only against the
     * stored count, and only when the start date is not today.
     */
    private boolean isValidSelection()
    {
        int frequency;
        //Checking for more than 12 reminders in a day.
        // The current date and the landing screen's dates are dd-MM-yyyy; mStartDate is
        // dd-MMM-yyyy, so the start date is taken from the calendar in dd-MM-yyyy.
        String startDate = new SimpleDateFormat(Utility.DATE_PATTERN).format(calendar.getTime());
        // Example for today: 5 reminders already set plus an every-2-hours schedule from 08:00 PM
        // (2 reminders) gives 7, which passes; 5 plus 8 would give 13 and fail.
        if (Utility.getCurrentDate().equals(startDate))
        {
            if (spinnerFrequencyTypes.getSelectedItemPosition()
                == 0) // if frequency is in hours
            {
                // The value index plus one is used as the hour step, so the first entry counts as
                // every 1 hour.
                frequency = spinnerFrequencyValues.getSelectedItemPosition() + 1;
                int size = mCurrentDateReminderCount + getReminderCountForADay(frequency);
                if (size > 12)
                {
                    return false;
                }
            }
        }
        else
        {
            // For any other date the existing count comes from Utility.getMedicineCount for this
            // medicine name and date, and more than 12 fails for every type.
            int size = Utility.getMedicineCount("" + mName, startDate);
            if (size > 12)
            {
                return false;
            }
            if (spinnerFrequencyTypes.getSelectedItemPosition() == 0)
            {
                frequency = spinnerFrequencyValues.getSelectedItemPosition() + 1;
                size = size + getReminderCountForADay(frequency);
                if (size > 12)
                {
                    return false;
                }
            }

        }
        return true;
    }

    /**
     * Per-day reminder count of an hourly schedule with a step of freqValue hours; the count comes
     * from getLimit.
     */
    private int getReminderCountForADay(int freqValue)
    {
        int count = getLimit(freqValue);
        return count;
    }


    /**
     * Returns the day after currentDate in dd-MM-yyyy form, or null when the text does not parse
     * in that pattern.
     */
    private String getNextDayDate(String currentDate)
    {

        String date = null;
        try
        {
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
            Date d = df.parse(currentDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            Timber.d("current date after parse is %s ", "" + df.format(cal.getTime()));
            cal.add(Calendar.HOUR, (24)); //moves to the next day.
            date = df.format(cal.getTime());
            Timber.d("new stop date after parse is %s ", "" + date);
        }
        catch (ParseException ex)
        {
            Timber.d("in getNextDayDate date parsing error is %s ", ex.getMessage());
        }

        return date;
    }

    /**
     * Normalises a dd-MM-yyyy string by parsing and formatting it again; returns null when it does
     * not parse.
     */
    private String parseDate(String currentDate)
    {
        String date = null;
        try
        {
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
            Date d = df.parse(currentDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            date = df.format(cal.getTime());
        }
        catch (ParseException ex)
        {
            Timber.d("in getNextDayDate date parsing error is %s ", ex.getMessage());
        }
        return date;
    }

    /**
     * Counts reminder slots from the start time, stepping mFreqValue hours, until the following
     * midnight. Example: 09:00 AM with a 4-hour step counts 9, 13, 17 and 21 o'clock; the next
     * step lands at 01:00 the next day, past the stop, so the result is 4. A result of 0 is
     * returned as 1.
     */
    private int getLimit(int mFreqValue)
    {
        String dateStart = null;
        String dateStop = null;

        Timber.d("startdate is  %s", "" + mStartDate);
        String dateToParse = null;
        SimpleDateFormat normalPattern = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        try
        {
            Date tempDate = simpleDateFormat.parse(mStartDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(tempDate);
            // The counting day is midnight of mStartDate plus the step, so a step below 24 hours
            // keeps the start date and a step of 24 or more moves to a later day.
            cal.add(Calendar.HOUR, mFreqValue);
            dateToParse = normalPattern.format(cal.getTime());
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        dateStart = simpleDateFormat.format(calendar.getTime());
        // With the lenient hh:mm a parse, hour 00 with AM reads as midnight, so the stop is the
        // start of the day after the counting day.
        dateStop = getNextDayDate(dateToParse) + " 00:00 AM";

        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy hh:mm a");

        Date d1;
        Date d2;
        Timber.d("startdate is  %s", "" + dateStart);
        Timber.d("stopdate is  %s", "" + dateStop);
        Timber.d("frequency is  %s", "" + mFreqValue);

        // The counting start is rebuilt from the counting day and mStartTime in the dd-MM-yyyy
        // hh:mm a form the loop parses.
        dateStart = parseDate(dateToParse) + " " + mStartTime;

        int limit = 0;
        try
        {
            d1 = format.parse(dateStart);
            d2 = format.parse(dateStop);

            // A step of zero or less is raised to 1 so each pass moves the time forward and the
            // loop ends.
            if (mFreqValue <= 0)
            {
                mFreqValue = 1;
            }
            // Each pass counts the current slot and moves it on by the step; for example 08:00 PM
            // with a 2-hour step counts 20:00 and 22:00, reaches midnight and stops with 2.
            while (d1.before(d2))
            {
                //Increment time.
                Calendar cal = Calendar.getInstance();
                cal.setTime(d1);
                cal.add(Calendar.HOUR, mFreqValue);
                // Formatting and parsing each step keeps d1 at minute precision in the same
                // pattern as d2.
                dateStart = format.format(cal.getTime());
                d1 = format.parse(dateStart);
                Timber.d("new time becomes %s", dateStart);
                limit = limit + 1;
            }
        } catch (Exception e)
        {
            // Any failure, such as a null start time making the start text unparsable, is only
            // printed and leaves limit at the count reached so far.
            e.printStackTrace();
        }
        Timber.d("limit is  %s", "" + limit);

        if (limit == 0)
        {
            // Zero, from a start not before the stop or an early failure, is counted as one
            // reminder.
            limit = 1;
        }

        return limit;
    }

    /**
     * Copies the calendar into mStartDate, mStartTime and mFormattedDate and shows the formatted
     * date and time; both picker callbacks call it, so the stored strings follow every pick.
     */
    private void updateDate()
    {
        mStartDate = simpleDateFormat.format(calendar.getTime());
        mStartTime = timeFormat.format(calendar.getTime());
        mFormattedDate = getFormattedDate(mStartDate);
        Timber.d("frequency start date is %s", "" + mStartDate);
        Timber.d("frequency start time is %s", "" + mStartTime);
        Timber.d("frequency type is %s", "" + (spinnerFrequencyTypes.getSelectedItemPosition() + 1));
        Timber.d("frequency value is %s", "" + (spinnerFrequencyValues.getSelectedItemPosition() + 1));
        Timber.d("frequency formatted start date is %s", "" + mFormattedDate);
        textViewStartDateValue.setText(mFormattedDate);
        textViewStartTimeValue.setText(timeFormat.format(calendar.getTime()));
    }

    /**
     * Type and value are sent back as 1-based spinner positions, the form initializeView subtracts
     * 1 from when editing.
     */
    private void returnResult()
    {
        Intent intent = new Intent();
        intent.putExtra(START_DATE, mStartDate);
        intent.putExtra(FORMATTED_DATE, mFormattedDate);
        intent.putExtra(START_TIME, mStartTime);
        intent.putExtra(FREQUENCY_TYPE, spinnerFrequencyTypes.getSelectedItemPosition() + 1);
        intent.putExtra(FREQUENCY_VALUE, spinnerFrequencyValues.getSelectedItemPosition() + 1);

        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Turns DATE_PATTERN text into day-of-month text plus month name through Utility, passing the
     * 0-based Calendar.MONTH to getMonthValue. Returns an empty string when the date does not
     * parse.
     */
    private String getFormattedDate(String date)
    {
        Timber.d("before date formatting formatted date is %s ", date);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_PATTERN);
        Calendar calendar = Calendar.getInstance();
        try
        {
            calendar.setTime(simpleDateFormat.parse(date));
            int monthDay = calendar.get(Calendar.DAY_OF_MONTH);
            String month = Utility.getMonthValue(calendar.get(Calendar.MONTH), false);
            String monthDayFormatted = Utility.formatMonthDay(monthDay);
            return monthDayFormatted + " " + month;
        }
        catch (ParseException ex)
        {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Fallback for intent date and time text that failed the DATE_PATTERN parse: uses the dark
     * colour, keeps the spinner positions, then reads the values as numeric dd-MM-yyyy with hh:mm
     * a.
     */
    private void setOldDate(String date, String time)
    {
        Timber.d("!!!!! changing spinner color from %s", "set old data()");
        setSpinnerColor(true);
        try
        {
            int typeOld = spinnerFrequencyTypes.getSelectedItemPosition();
            int valuesOld = spinnerFrequencyValues.getSelectedItemPosition();

            mIsFirstTime = false;
            spinnerFrequencyTypes.setSelection(0);
            spinnerFrequencyTypes.setSelection(1);
            spinnerFrequencyTypes.setSelection(typeOld);
            spinnerFrequencyValues.setSelection(0);
            spinnerFrequencyValues.setSelection(1);
            spinnerFrequencyValues.setSelection(valuesOld);
        }
        catch (Exception ex)
        {
            Timber.d("error2 while changing spinner color %s ", "" + ex.getMessage());
        }
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        try
        {
            // If this parse fails too, calendar keeps what it held: the current moment when the
            // first parse in initializeView failed, or midnight of the start date when only the
            // combined date and time parse failed.
            calendar.setTime(sdf.parse(date + " " + time));
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        // Fills the stored strings and the two value labels from whatever the calendar now holds,
        // as updateDate does.
        mStartDate = simpleDateFormat.format(calendar.getTime());
        mStartTime = timeFormat.format(calendar.getTime());
        mFormattedDate = getFormattedDate(mStartDate);
        Timber.d("frequency start date is %s", "" + mStartDate);
        Timber.d("frequency start time is %s", "" + mStartTime);
        Timber.d("frequency type is %s", "" + (spinnerFrequencyTypes.getSelectedItemPosition() + 1));
        Timber.d("frequency value is %s", "" + (spinnerFrequencyValues.getSelectedItemPosition() + 1));
        Timber.d("frequency formatted start date is %s", "" + mFormattedDate);
        textViewStartDateValue.setText(mFormattedDate);
        textViewStartTimeValue.setText(timeFormat.format(calendar.getTime()));
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute)
    {
        // Only hour and minute change, so the chosen date is kept.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        updateDate();
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth)
    {
        // monthOfYear is 0-based like the Calendar.MONTH value passed to the picker, so it is set
        // directly; the time of day is kept.
        calendar.set(year, monthOfYear, dayOfMonth);
        updateDate();
    }

    private class HandleOnClickListener
        implements View.OnClickListener
    {

        /**
         * Id of the view this listener was attached to; onClick dispatches on it.
         */
        private int mId = 0;

        public HandleOnClickListener(int id)
        {
            mId = id;
        }

        @Override
        public void onClick(View view)
        {
            switch (mId)
            {
                case R.id.rel_ac_frequency_setting_start_date:
                    //show date picker dialog.
                    DatePickerDialog datePickerDialog = DatePickerDialog
                        .newInstance(FrequencySettingActivity.this,
                                     calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                                     calendar.get(Calendar.DAY_OF_MONTH)
                        );
                    // The minimum date is the current one, so past start days cannot be picked.
                    datePickerDialog.setMinDate(Calendar.getInstance());
                    datePickerDialog.show(getFragmentManager(), DATE_PICKER);
                    break;
                case R.id.rel_ac_frequency_setting_start_time:
                    //show time picker dialog.
                    TimePickerDialog timePickerDialog = TimePickerDialog
                        .newInstance(FrequencySettingActivity.this,
                                     calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                                     false
                        );
                    timePickerDialog.setThemeDark(false);
                    timePickerDialog.show(getFragmentManager(), TIME_PICKER);

                    break;
                case R.id.btn_ac_frequency_setting_done:
                    // Same 12-per-day check as the action bar save; on failure the screen stays
                    // open with the toast.
                    if (isValidSelection())
                    {
                        Utility.sendEventToAnalytics(getResources()
                                                         .getString(R.string.frequencySettingActivity),
                                                     "Button Click", "Save", 0
                        );
                        returnResult();
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), MESSAGE_NO_MORE_THAN_12,
                                       Toast.LENGTH_LONG
                        )
                            .show();
                    }
                    break;
            }
        }
    }

    private class HandleSpinnerClickListener
        implements AdapterView.OnItemSelectedListener
    {

        /**
         * Id of the spinner this listener was attached to; onItemSelected dispatches on it.
         */
        private int mId;

        public HandleSpinnerClickListener(int id)
        {
            mId = id;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            switch (mId)
            {
                case R.id.spinner_frequency_values:
                    // The text stays light until the first frequency type event clears
                    // mIsFirstTime.
                    if (mIsFirstTime)
                    {
                        Timber.d("!!!!! changing spinner color from %s",
                                 "frequency value click,  first time = true");
                        setSpinnerColor(false);
                    }
                    else
                    {
                        Timber.d("!!!!! changing spinner color from %s",
                                 "frequency value click,  first time = false");
                        setSpinnerColor(true);
                    }
                    // All frequency-value models are cleared first; then either the
                    // frequency-value model or, in hours mode, the hour model at this position is
                    // flagged.
                    for (int i = 0; i < baseApplication.getSpinnerModelsFrequencyValues().size(); i++)
                    {
                        baseApplication.getSpinnerModelsFrequencyValues().get(i).setActivated(false);
                    }
                    if (!mIsHoursActivated)
                    {
                        baseApplication.getSpinnerModelsFrequencyValues().get(position)
                            .setActivated(true);
                    }
                    else
                    {
                        for (int i = 0; i < baseApplication.getSpinnerModelsHourValues().size(); i++)
                        {
                            baseApplication.getSpinnerModelsHourValues().get(i).setActivated(false);
                        }
                        baseApplication.getSpinnerModelsHourValues().get(position).setActivated(true);
                    }

                    break;
                case R.id.spinner_frequency_types:

                    for (int i = 0; i < baseApplication.getSpinnerModelsFrequencyTypes().size(); i++)
                    {
                        baseApplication.getSpinnerModelsFrequencyTypes().get(i).setActivated(false);
                    }
                    // Only the type model at the selected position stays flagged.
                    baseApplication.getSpinnerModelsFrequencyTypes().get(position).setActivated(true);
                    // Index 0 is the hours type; every other index uses the days values.
                    if (position == 0)//if hours is selected.
                    {
                        Timber.d("activating hours spinner %s ", "------------------");
                        if (!mIsHoursActivated)
                        {
                            // Setting a new adapter resets the selection, so the current index is
                            // saved and selected again; for example index 3 in the days list
                            // becomes index 3 in the hours list.
                            mDaysSelectedPosition = spinnerFrequencyValues.getSelectedItemPosition();
                            //Spinner drop down elements
                            ArrayAdapter<CharSequence> adapter = ArrayAdapter
                                .createFromResource(FrequencySettingActivity.this,
                                                    R.array.hours_values_array,
                                                    android.R.layout.simple_spinner_dropdown_item
                                );
                            adapter.setDropDownViewResource(
                                android.R.layout.simple_spinner_dropdown_item);
                            spinnerFrequencyValues.setAdapter(adapter);
                            mIsHoursActivated = true;
                            spinnerFrequencyValues.setSelection(mDaysSelectedPosition);
                        }

                    }
                    else //all other frequency types use the days values.
                    {
                        // The adapter goes back to the days array only if the hours array was in
                        // place, keeping the same index.
                        if (mIsHoursActivated)
                        {
                            Timber.d("deactivating hours spinner %s ", "------------------");
                            mDaysSelectedPosition = spinnerFrequencyValues.getSelectedItemPosition();
                            mIsHoursActivated = false;
                            //Spinner drop down elements
                            ArrayAdapter<CharSequence> adapter = ArrayAdapter
                                .createFromResource(FrequencySettingActivity.this,
                                                    R.array.days_values_array,
                                                    android.R.layout.simple_spinner_dropdown_item
                                );
                            adapter.setDropDownViewResource(
                                android.R.layout.simple_spinner_dropdown_item);
                            spinnerFrequencyValues.setAdapter(adapter);
                            spinnerFrequencyValues.setSelection(mDaysSelectedPosition);
                        }
                    }
                    // The first type event keeps the light colour and clears mIsFirstTime, so
                    // later events from either spinner use gray_dark.
                    if (mIsFirstTime)
                    {
                        mIsFirstTime = false;
                        Timber.d("!!!!! changing spinner color from %s",
                                 "frequency type click,  first time = true");
                        setSpinnerColor(false);
                    }
                    else
                    {
                        Timber.d("!!!!! changing spinner color from %s",
                                 "frequency type click,  first time = false");
                        setSpinnerColor(true);
                    }
                    break;
            }
        }

        /**
         * No selection state to reset when a spinner reports no selection.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
        }
    }
}
