package com.pellarix.pillreminder.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.pellarix.pillreminder.BaseApplication;
import com.pellarix.pillreminder.R;
import com.pellarix.pillreminder.adapters.SetReminderTimingAdapter;
import com.pellarix.pillreminder.models.LandingScreenDateModel;
import com.pellarix.pillreminder.models.LandingScreenNameModel;
import com.pellarix.pillreminder.models.ReminderDetailModel;
import com.pellarix.pillreminder.models.ReminderListModel;
import com.pellarix.pillreminder.utils.MedicineStatus;
import com.pellarix.pillreminder.utils.MedicineType;
import com.pellarix.pillreminder.utils.TimeTypeConstant;
import com.pellarix.pillreminder.utils.Utility;
import com.pellarix.pillreminder.widget.CustomTypefaceSpan;
import com.pellarix.pillreminder.widget.TextViewFont;
import com.pellarix.pillreminder.widget.TypefaceSpan;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Serves both adding and editing; the time list adapter calls onEdit and onRemoveEverything
 * through EditReminderHandler, and the time picker dialog delivers picked hours and minutes
 * through onTimeSet.
 */
public class SetReminderActivity extends ActionBarActivity implements SetReminderTimingAdapter.EditReminderHandler, TimePickerDialog.OnTimeSetListener {

    public final static String ACTION_REFRESH_LAYOUT = "pill_reminder_refresh_landing_screen_layout";
    private static final String NAME_MODEL_POSITION = "name_model_position";
    private static final String DATE_MODEL_POSITION = "date_model_position";
    private static final String SEARCH = "search";
    private static final int SIXTY = 60;
    /**
     * Shown as a toast by alreadyExistInList when a picked time matches one already in the list.
     */
    private static final String MESSAGE_REMINDER_ALREADY_EXISTS = "Reminder of same time already exists, please try different time.";
    /**
     * Shown when Done or the save menu item is tapped while remindersTime is empty; no records are
     * built in that case.
     */
    private static final String MESSAGE_AT_LEAST_ONE_REMINDER = "Please add at least one reminder";
    /**
     * Intent key for the ReminderListModel id; initDataObject reads it, and
     * startActivityReminderAdded writes the same key when editing.
     */
    private static final String REMINDER_ID = "reminderId";
    private static final String FREQUENCY_DESCRIPTION = "frequency_description";
    private static final String REMINDER = "Reminder";
    private static final String FORMATTED_DATE = "formatted_date";
    private static final String FORMATTED_TIME = "formatted_time";
    private static final String TIME_PICKER = "timePicker";
    /**
     * Twelve-hour clock with an AM/PM marker; every entry of remindersTime has this form, for
     * example "08:05 PM", and onEdit, getFormattedTime and getDayTimeType parse entries back with
     * it.
     */
    private static final String TIME_PATTERN = "hh:mm a";
    /**
     * Month-name date form used for mStartDate and for the start date FrequencySettingActivity
     * returns; onActivityResult turns the returned one into the numeric dd-MM-yyyy form read by
     * getLimit and the Utility date helpers.
     */
    private static final String DATE_PATTERN = "dd-MMM-yyyy";
    private static final String DURATION = "duration";
    private static final String DOSAGE = "dosage";
    private static final String ADD_MORE = "add_more";
    private static final String START_DATE = "start_date";
    private static final String START_TIME = "start_time";
    private static final String CURRENT_DATE_COUNT = "count";
    private static final String DAY_TIME_TYPE = "day_time_type";
    private static final String FREQUENCY = "frequency";
    private static final String FREQUENCY_VALUE = "freq_value";
    private static final String REMINDER_DETAILS_MODEL = "reminder_details_model";
    private static final String REMINDER_DETAILS_MODEL_OLD_DATA = "reminder_details_model_old_data";
    private static final String REMINDER_LIST_MODEL = "reminder_list_model";
    /**
     * Labels shown in the dosage spinner; getDosageType maps them to MedicineType values and back,
     * matching case-insensitively.
     */
    private static final String TABLETS = "Tablet";
    private static final String CAPSULES = "Capsule";
    private static final String SYRUP = "Tea Spoon";
    private static final String INJECTION = "Injection";
    private static final String DROP = "Drop";
    private static final String LOTION = "Lotion";
    private static final String GEL = "Gel";
    private static final String SPRAY = "Spray";
    private static final String CREAM = "Cream";
    private static final String POWDER = "Powder";
    private static final String INFUSION = "Infusion";
    private static final String SOLUTION = "Solution";
    private static final String INHALER = "Inhaler";
    private static final String SUPPOSITORIES = "Suppository";
    private static final String PATCHES = "Patch";
    /**
     * Accepted by getDosageType(String) but not added to dosageTypes, so the spinner never offers
     * it.
     */
    private static final String IMPLANTS = "Implant";
    private static final String BUCCAL = "Buccal";
    private static final String SUSPENSION = "Suspension";
    private final String MESSAGE_NO_MORE_THAN_12 = "You cannot set more than 12 reminders in a day";
    private final String ACTION_FINISH_REMINDER = "pill_reminder_finish_set_reminder";
    private final String ACTION_REMINDER_HAS_ADDED = "pellarix_pill_reminderset";
    private final String FREQUENCY_NORMAL_STRING = "CHANGE";
    private final String NAME = "name";
    private final String TYPE = "type";
    private final String DOSAGE_TYPE = "dosage_type";
    private final String POWER = "power";
    private final String ID = "id";
    private final String EDITING = "editing";
    private final String EDITING_POSITION = "editing_position";
    private final String FREQUENCY_TYPE = "freq_type";
    /**
     * Request code for FrequencySettingActivity; its OK result replaces the frequency settings and
     * the whole time list in onActivityResult.
     */
    private final int REQUEST_CODE_FREQUENCY = 1024;
    /**
     * Request code for ReminderAddedActivity; an OK result from it finishes this activity as well.
     */
    private final int REQUEST_CODE_FINISH_EVENT = 14115;
    /**
     * Holds the hour and minute the add-time picker opens at; onTimeSet writes the picked values
     * into it and updateData replaces it with the current time afterwards.
     */
    private Calendar calendar;
    private LinearLayout linFrequency;
    private RelativeLayout relativeLayoutLifeTime;
    private Toolbar toolbar = null;
    /**
     * Created in initUi over remindersTime; until then notifyAdapter catches the
     * NullPointerException from using it.
     */
    private SetReminderTimingAdapter setReminderTimingAdapter = null;
    private BaseApplication baseApplication = null;
    private int mNameModelPosition = 0;
    private int mDateModelPosition = 0;
    /**
     * True when the "editing" extra is set; it chooses saveDataForEdit over saveFrequencyData,
     * changes what onBackPressed does, and adds the edit extras sent to ReminderAddedActivity.
     */
    private boolean mIsThisEditing = false;
    private boolean BY_PASS_SPINNER = false;
    private boolean changeSpinnerTextColor = false;
    private TextViewFont textViewFrequencyTime = null;
    private TextViewFont textViewFrequencyChange = null;
    private TextViewFont textViewSetFrequency = null;
    private TextViewFont textViewSetQuantity = null;
    private RelativeLayout relQuantity;
    private TextViewFont textViewMedicineName = null;
    private TextViewFont textViewSetDuration = null;
    private TextViewFont textViewSetTime = null;
    private TextViewFont textViewLimit = null;
    private TextViewFont textViewLifeTime = null;
    private ImageView imageViewLimit = null;
    private ImageView imageViewLifetime = null;
    private ImageView imageViewAddTime = null;
    private Button buttonDone = null;
    private RelativeLayout relDuration;
    private Spinner spinnerDaysValues = null;
    private Spinner spinnerDaysTypes = null;
    private Spinner spinnerDosageValues = null;
    private Spinner spinnerDosageTypes = null;
    private ListView listView = null;
    private View header;
    private boolean mIsFirstTime = true;
    private String mStartDate = null;
    private String mStartTime = null;
    private String mFormattedDate = null;
    private int mFrequencyIndex = 0;
    /**
     * While true, onResume in lifetime mode gives the duration spinners the disabled-look layout;
     * the first tap on the limit radio clears it and restores normal adapters. initDataObject
     * clears it before selecting a stored duration, so that tap does not replace the adapters and
     * lose the selection.
     */
    private boolean isChangeSpinnerTextColor = true;
    /**
     * Dosage labels in spinner order; a dosage spinner position is an index into this list, filled
     * in onCreate before initUi builds the adapter from it.
     */
    private ArrayList<String> dosageTypes = new ArrayList<>();
    private int mMedicineQuantity = 0;
    /**
     * Dose times shown in the list, each an uppercase "hh:mm a" string; every change here is
     * followed by notifyAdapter or notifyDataSetChanged so the list and its divider stay in step.
     */
    private ArrayList<String> remindersTime = new ArrayList<>();
    /**
     * The reminder's header record: a fresh object when adding, the stored row loaded by
     * mReminderId when editing. saveFrequencyData and saveDataForEdit fill it once, on the first
     * time entry.
     */
    private ReminderListModel reminderListModelSingle = new ReminderListModel();
    /**
     * One entry per date and time, cleared and rebuilt each time CreateData runs, then passed to
     * ReminderAddedActivity.
     */
    private ArrayList<ReminderDetailModel> reminderDetailModels = new ArrayList<>();
    /**
     * Stored details of the reminder being edited, read by compareAndDelete and passed on with the
     * edit extras.
     */
    private ArrayList<ReminderDetailModel> reminderDetailModelsOldData = new ArrayList<>();
    private DateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_PATTERN);
    /**
     * Time taken out of the list by onEdit; the picker's cancel listener puts it back and then
     * sets this to null.
     */
    String oldTime = null;
    /**
     * Set by onEdit and cleared by the cancel listener, so a cancel only restores a time when an
     * edit removed one.
     */
    private boolean mIsEdited = false;
    private ReminderListModel reminderListModelOldData = null;
    private int mEditOldPosition = 0;
    /**
     * Frequency type: 1 hourly, 2 daily, 3 weekly, 4 monthly; onRemoveEverything sets daily
     * again. mFreqValue is the number of those units between doses.
     */
    private int mFreqType = -1;
    private int mFreqValue = -1;
    /**
     * Frequency type the duration units were chosen for: set by validateSpinner and
     * initDataObject, -1 after removeFrequencyDetails; adjustDays picks its day multipliers from
     * it.
     */
    private int mWhichFrequency = -1;
    private int dayTime = 0;
    private int mMedicineId = 0;
    private long mReminderId = 0;
    /**
     * Last day part worked out by getDayTimeType or getNextMedicineTime; getDayTimeType returns
     * this field, so a time that fails to parse yields whatever the previous call left here.
     */
    private int freqTimeType = 0;
    private int mMorningStartTime = 3;
    private int mMorningEndTime = 11;
    private int mAfternoonStartTime = 11;
    private int mAfternoonEndTime = 4;
    private int mEveningStartTime = 4;
    private int mEveningEndTime = 9;
    private int mNightStartTime = 9;
    private int mNightEndTime = 3;
    /**
     * Doses of this medicine on today's date from Utility.getMedicineCount; set only when adding,
     * otherwise 0, and sent to FrequencySettingActivity.
     */
    private int mCurrentDateMedicineCount = 0;
    /**
     * True while the lifetime radio is selected; getDaysValue then uses
     * Utility.DATA_SIZE_FOR_LIFE_TIME days and prepareFrequencyReminderAddedData reports
     * "Lifetime".
     */
    private boolean mIsLifeTime = false;
    /**
     * Start time returned by FrequencySettingActivity in "hh:mm a" form; getFrequencyTime needs it
     * to be non-null.
     */
    private String mStartTimeFrequency = null;
    /**
     * Start date of the schedule in dd-MM-yyyy form: today for a new reminder, the stored value
     * when editing, the returned one after a frequency change.
     */
    private String mStartDateFrequency = null;
    private String mMedicineName = null;
    private int mMedicineType = MedicineType.TABLET;
    private String mDosageType = null;
    private boolean frequencyActivated = false;
    /**
     * Day part per entry of remindersTime, in the same order, filled by initializeTimeType and
     * sent as "day_time_type".
     */
    private ArrayList<Integer> timeTypeForGA = new ArrayList<>();
    /**
     * Compact 24-hour time per entry of remindersTime, in the same order, filled by
     * initializeFormattedTime and sent as "formatted_time".
     */
    private ArrayList<String> formattedTimeForGA = new ArrayList<>();
    /**
     * Set when CHANGE is tapped with no times listed, so onActivityResult folds the open sections
     * once the new frequency has produced times.
     */
    private boolean mCollapseView = false;
    /**
     * Pairs with reportActivityStart in onStart.
     */
    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(BaseApplication.getBaseApplicationContext()).reportActivityStop(this);
    }

    @Override
    public void onStart() {
        GoogleAnalytics.getInstance(BaseApplication.getBaseApplicationContext()).reportActivityStart(this);
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen in lifetime mode disables the duration spinners again, and
        // while isChangeSpinnerTextColor is still true their adapters are swapped for the
        // disabled-look layout.
        if (mIsLifeTime) {
            spinnerDaysTypes.setEnabled(false);
            spinnerDaysTypes.setClickable(false);
            spinnerDaysValues.setEnabled(false);
            spinnerDaysValues.setClickable(false);
            imageViewLimit.setClickable(true);
            imageViewLimit.setEnabled(true);
            if (isChangeSpinnerTextColor)
            {
                changeDurationSpinnerTextColor();
            }
        }
    }

    /**
     * Replaces both duration adapters with ones whose closed view uses
     * simple_spinner_drop_down_disabled, while the drop-down rows keep the normal layout.
     */
    private void changeDurationSpinnerTextColor() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.days_array, R.layout.simple_spinner_drop_down_disabled);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinnerDaysTypes.setAdapter(adapter);
        adapter = ArrayAdapter.createFromResource(this, R.array.days_values_array, R.layout.simple_spinner_drop_down_disabled);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinnerDaysValues.setAdapter(adapter);
        // A new adapter starts at its first item, so the values spinner is moved back to position
        // 2; resetDurationSpinnerTextColor does the same.
        spinnerDaysValues.setSelection(2);
    }

    /**
     * Reverses changeDurationSpinnerTextColor: enables the duration spinners, the limit radio and
     * the lifetime row, and installs adapters with the normal closed layout.
     */
    private void resetDurationSpinnerTextColor() {
        spinnerDaysTypes.setEnabled(true);
        spinnerDaysTypes.setClickable(true);
        spinnerDaysValues.setEnabled(true);
        spinnerDaysValues.setClickable(true);
        imageViewLimit.setClickable(true);
        imageViewLimit.setEnabled(true);
        relativeLayoutLifeTime.setClickable(true);
        relativeLayoutLifeTime.setEnabled(true);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.days_array, R.layout.simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinnerDaysTypes.setAdapter(adapter);
        adapter = ArrayAdapter.createFromResource(this, R.array.days_values_array, R.layout.simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinnerDaysValues.setAdapter(adapter);
        spinnerDaysValues.setSelection(2);
    }

    @Override
    public void onBackPressed() {
        // When adding, Back reopens SearchMedicineActivity with "add_more" false and finishes this
        // screen, and super.onBackPressed still runs afterwards; when editing, only the default
        // back handling happens.
        if (!mIsThisEditing) {
            Intent intent = new Intent(SetReminderActivity.this, SearchMedicineActivity.class);
            intent.putExtra(ADD_MORE, false);
            startActivity(intent);
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseApplication = BaseApplication.getInstance();
        remindersTime.clear();
        Utility.sendScreenToAnalytics(getResources().getString(R.string.setReminderActivity));
        Timber.d("Set Reminder using  %s", SetReminderActivity.class.getName() + " Activity.");
        Timber.d("medicine name is %s", "" + getIntent().getStringExtra("name"));
        // Name, MedicineType value and dosage text come from the launching intent; a missing type
        // falls back to MedicineType.TABLET.
        mMedicineName = getIntent().getStringExtra("name");
        mMedicineType = getIntent().getIntExtra("type", MedicineType.TABLET);
        mDosageType = getIntent().getStringExtra("dosage_type");
        Timber.d("integer medicine type is %s", "" + mMedicineType);
        // The order of these calls is the order of the dosage spinner, so spinner positions depend
        // on it; Implant is left out.
        dosageTypes.add(TABLETS);
        dosageTypes.add(CAPSULES);
        dosageTypes.add(SYRUP);
        dosageTypes.add(INJECTION);
        dosageTypes.add(DROP);
        dosageTypes.add(LOTION);
        dosageTypes.add(GEL);
        dosageTypes.add(SPRAY);
        dosageTypes.add(CREAM);
        dosageTypes.add(POWDER);
        dosageTypes.add(INFUSION);
        dosageTypes.add(SOLUTION);
        dosageTypes.add(INHALER);
        dosageTypes.add(SUPPOSITORIES);
        dosageTypes.add(PATCHES);
        dosageTypes.add(BUCCAL);
        dosageTypes.add(SUSPENSION);


        // calendar starts at now, so the first add-time picker opens at the current hour and
        // minute.
        calendar = Calendar.getInstance();
        dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());
        timeFormat = new SimpleDateFormat(TIME_PATTERN, Locale.getDefault());
        // Today in dd-MMM-yyyy form; updateData later overwrites it with the picked time's date.
        mStartDate = simpleDateFormat.format(calendar.getTime());

        setContentView(R.layout.activity_set_reminder);
        Utility.setTranslucentStatus(true, SetReminderActivity.this, R.color.actionbar_primary_dark);
        getSharedPreferences(getResources().getString(R.string.prefs_hide_and_show), MODE_PRIVATE);
        try {

            // Edit mode. initUi must come first because every later call uses its views and
            // adapter; initDataObject at the end overwrites frequency, dosage, duration and time
            // list with the stored record.
            if (getIntent().getBooleanExtra(EDITING, false)) {


                mNameModelPosition = getIntent().getIntExtra(NAME_MODEL_POSITION, 0);
                mDateModelPosition = getIntent().getIntExtra(DATE_MODEL_POSITION, 0);
                mIsThisEditing = true;
                initUi();
                initUiForEdit();
                notifyAdapter();
                // mFreqType is still -1 here, so validateSpinner installs the days unit list and
                // records HOURS in mWhichFrequency; initDataObject later resets mWhichFrequency
                // from the record.
                validateSpinner();
                // Uses the intent's type value as a position; initDataObject replaces it with the
                // stored dosage type minus one.
                spinnerDosageTypes.setSelection(mMedicineType);
                Timber.d("Editing reminder medicine quantity was %s ", "" + mMedicineQuantity);
                spinnerDosageValues.setSelection(mMedicineQuantity);
                createSpannableTextViewAfterFrequency();
                if (frequencyActivated) {
                    textViewFrequencyTime.setText(getFrequencyText());
                }
                // An IndexOutOfBoundsException while loading the record cancels the screen rather
                // than showing it half filled.
                try {
                    initDataObject();
                } catch (IndexOutOfBoundsException ex) {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            } else {
                // new reminders start as every day, once a day
                mFreqType = TimeTypeConstant.DAYS;
                mFreqValue = 1;
                mWhichFrequency = mFreqType;
                // Utility.getCurrentDate supplies the date string that compareAndDelete later
                // compares the start date against.
                mStartDateFrequency = Utility.getCurrentDate();
                isChangeSpinnerTextColor = true;


                // initUi already selects lifetime inside applyEventsOnView; the click below
                // repeats that after the dosage spinner is set.
                initUi();

                mCurrentDateMedicineCount = Utility.getMedicineCount(mMedicineName, Utility.getCurrentDate());
                // Dosage spinner positions are one less than the type value, the same offset
                // initDataObject uses with getDosageType() - 1.
                spinnerDosageTypes.setSelection(mMedicineType - 1);
                mIsLifeTime = true;
                relativeLayoutLifeTime.callOnClick();

            }
        } catch (NullPointerException ex) {
            Timber.d("Error is %s", "" + ex.getMessage());
            ex.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
        }

        // Runs in both modes; each click flips its section between shown and hidden and sets the
        // matching arrow icon.
        textViewSetDuration.callOnClick();
        textViewSetFrequency.callOnClick();
        textViewSetQuantity.callOnClick();
    }

    /**
     * Parses a dd-MM-yyyy date and joins Utility.formatMonthDay of the day with
     * Utility.getMonthValue of the month; a date that does not parse gives "".
     */
    private String getFormattedDate(String date) {
        String formattedDate = null;
        Timber.d("before date formatting formatted date is %s ", date);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(simpleDateFormat.parse(date));
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            String monthString = Utility.getMonthValue(month, false);
            String dayOfMonthFormatted = Utility.formatMonthDay(dayOfMonth);
            formattedDate = dayOfMonthFormatted + " " + monthString;
        } catch (ParseException ex) {
            ex.printStackTrace();
            formattedDate = "";
        }
        return formattedDate;
    }

    /**
     * In edit mode times already exist, so Done gets its active look and all spinners and the
     * lifetime row are enabled from the start.
     */
    private void initUiForEdit() {

        buttonDone.setBackground(getResources().getDrawable(R.drawable.done_selector));
        buttonDone.setClickable(true);
        spinnerDosageTypes.setClickable(true);
        spinnerDosageValues.setClickable(true);
        spinnerDosageTypes.setEnabled(true);
        spinnerDosageValues.setEnabled(true);
        spinnerDaysTypes.setClickable(true);
        spinnerDaysValues.setClickable(true);
        spinnerDaysValues.setEnabled(true);
        spinnerDaysTypes.setEnabled(true);
        relativeLayoutLifeTime.setClickable(true);
        relativeLayoutLifeTime.setEnabled(true);
    }

    /**
     * Copies the stored ReminderListModel found by the "reminderId" extra into the screen; when no
     * record is found only a log line is written and the screen keeps its defaults.
     */
    private void initDataObject() {

        frequencyActivated = false;

        mMedicineId = getIntent().getIntExtra(ID, 0);
        mReminderId = getIntent().getLongExtra(REMINDER_ID, 0);
        mMedicineName = getIntent().getStringExtra(NAME);
        Timber.d("Medicine Name to edit is %s ", "" + mMedicineName);
        Timber.d("Medicine Id to edit is %d ", mMedicineId);
        Timber.d("Reminder Id to edit is %d ", mReminderId);


        // findById returns null when no row has this id; the else branch below covers that case.
        reminderListModelSingle = (ReminderListModel) ReminderListModel.findById(ReminderListModel.class, mReminderId);
        if (reminderListModelSingle != null) {
            Timber.d("MedicineList Model status %s ", "------------------------------");
            Timber.d("Id is %s ", reminderListModelSingle.getId());
            Timber.d("time type is %s ", reminderListModelSingle.getTimeType());
            Timber.d("day time type is %s ", reminderListModelSingle.getDayTimeType());
            Timber.d("dosage type is %s ", reminderListModelSingle.getDosageType());
            Timber.d("Duration is %s ", reminderListModelSingle.getDurationType());
            Timber.d("duration value is %s ", reminderListModelSingle.getDurationValue());
            Timber.d("start date is %s ", reminderListModelSingle.getStartDate());
            Timber.d("end  date is %s ", reminderListModelSingle.getEndDate());
            Timber.d("frequency type is %s ", reminderListModelSingle.getFrequencyType());
            Timber.d("frequency value is %s ", reminderListModelSingle.getFrequencyValue());
            Timber.d("medicine id is %s ", reminderListModelSingle.getMedicineId());
            Timber.d("medicine name is %s ", reminderListModelSingle.getMedicineName());
            Timber.d("medicine type is %s ", reminderListModelSingle.getMedicineType());
            Timber.d("timings are %s ", reminderListModelSingle.getTimings());
            Timber.d("quantity is %s ", reminderListModelSingle.getQuantity());
            Timber.d(" is lifetime %s ", reminderListModelSingle.isLifetime());
            // Frequency fields come from the record, and mWhichFrequency follows mFreqType so
            // adjustDays applies the same unit rules.
            mStartDateFrequency = reminderListModelSingle.getStartDate();
            mFreqType = reminderListModelSingle.getFrequencyType();
            mFreqValue = reminderListModelSingle.getFrequencyValue();
            mWhichFrequency = mFreqType;
            textViewFrequencyTime.setText("" + getFrequencyText());
            // Stored dosage type and quantity are one above their spinner positions, so a stored
            // quantity of 2 selects position 1.
            spinnerDosageTypes.setSelection(reminderListModelSingle.getDosageType() - 1);
            spinnerDosageValues.setSelection(reminderListModelSingle.getQuantity() - 1);

            // For lifetime the duration spinners are set to positions 1 and 2 and the lifetime
            // handler then disables them.
            if (reminderListModelSingle.isLifetime()) {
                spinnerDaysTypes.setSelection(1);
                spinnerDaysValues.setSelection(2);
                imageViewLifetime.callOnClick();

            } else {
                // Cleared first so the limit click below takes its branch that only enables the
                // spinners, instead of replacing their adapters and losing the selections made
                // next. Stored types 2, 3 and 4 (days, weeks, months per getTimeType) become
                // positions 0, 1 and 2, and a stored value of 3 selects position 2.
                isChangeSpinnerTextColor = false;
                spinnerDaysTypes.setSelection(reminderListModelSingle.getDurationType() - 2);
                spinnerDaysValues.setSelection(reminderListModelSingle.getDurationValue() - 1);
                imageViewLimit.callOnClick();
            }


            // Timings were joined with "T" by createTimingsString, so "08:00 AMT08:00 PM" splits
            // back into two entries.
            String[] timings = reminderListModelSingle.getTimings().split("T");
            if (timings != null) {
                remindersTime.clear();
                for (int i = 0; i < timings.length; i++) {
                    remindersTime.add(timings[i]);
                    notifyAdapter();
                }
            } else {
                Timber.d("failed to create data for timings %s ", reminderListModelSingle.getTimings());
            }
        } else {
            Timber.d("reminder of name %s ", mMedicineName + " is not available");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_set_reminder, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home behaves like Back; the save item does the same as the Done button and needs at
        // least one listed time.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_save_data:

                if (remindersTime.size() > 0) {
                    new CreateData().execute();
                } else {
                    Toast.makeText(getApplicationContext(), MESSAGE_AT_LEAST_ONE_REMINDER, Toast.LENGTH_SHORT).show();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Empties the time list so a new frequency result starts from nothing.
     */
    private void removePreviousFrequencyData() {
        remindersTime.clear();
        notifyAdapter();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Frequency result: type and value default to 1 when missing, and the start date arrives
        // in dd-MMM-yyyy form.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_FREQUENCY) {
            mFreqType = data.getIntExtra(FREQUENCY_TYPE, 1);
            mFreqValue = data.getIntExtra(FREQUENCY_VALUE, 1);
            mStartTimeFrequency = data.getStringExtra(START_TIME);
            mStartDateFrequency = data.getStringExtra(START_DATE);
            Timber.d("from frequency setting start date is %s ", "" + mStartDateFrequency);
            Timber.d("from frequency setting start time is %s ", "" + mStartTimeFrequency);
            data.getStringExtra(FORMATTED_DATE);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("dd-MMM-yyyy");
            Calendar calendar = Calendar.getInstance();
            // Parsing the month-name date and formatting it as dd-MM-yyyy gives the form getLimit
            // and the Utility date helpers read; if parsing fails the calendar keeps today, so
            // today's date is stored.
            try {
                calendar.setTime(simpleDateFormat1.parse(mStartDateFrequency));
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
            mStartDateFrequency = simpleDateFormat.format(calendar.getTime());
            // The CHANGE link is rebuilt so the next tap sends the new settings back to
            // FrequencySettingActivity.
            createSpannableTextViewAfterFrequency();
            // Old times are cleared before getFrequencyTime adds new ones, so the list holds only
            // the latest frequency's times.
            removePreviousFrequencyData();
            getFrequencyTime();
            Timber.d("!!!!!! start time of frequency becomes %s", mStartTimeFrequency);
            Timber.d("start date of frequency becomes %s", mStartDateFrequency);

            // With a frequency chosen every spinner is enabled, and validateSpinner swaps the
            // duration unit list to fit the frequency type.
            spinnerDosageTypes.setClickable(true);
            spinnerDosageValues.setClickable(true);
            spinnerDosageTypes.setEnabled(true);
            spinnerDosageValues.setEnabled(true);
            spinnerDaysTypes.setClickable(true);
            spinnerDaysValues.setClickable(true);
            spinnerDaysValues.setEnabled(true);
            spinnerDaysTypes.setEnabled(true);
            BY_PASS_SPINNER = false;
            validateSpinner();
            buttonDone.setBackground(getResources().getDrawable(R.drawable.done_selector));
            buttonDone.setClickable(true);
            // mCollapseView was set when CHANGE was tapped with no times, so the open sections
            // fold to make room for the new times.
            if(mCollapseView) collapseView();
            // Scrolls so the newest entries at the end of the list come into view.
            if (listView.getAdapter().getCount() > 0) {
                listView.smoothScrollToPosition(listView.getCount());
            }
        } else if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_FINISH_EVENT) {
            finish();
        }
    }
    /**
     * Clicking a visible section's header hides it, and hidden sections are left alone; Done is
     * made active because times now exist.
     */
    private void collapseView() {
        buttonDone.setBackground(getResources().getDrawable(R.drawable.done_selector));
        buttonDone.setClickable(true);
        mCollapseView = false;
        if(relDuration.getVisibility() == View.VISIBLE) textViewSetDuration.callOnClick();
        if(relQuantity.getVisibility() == View.VISIBLE) textViewSetQuantity.callOnClick();
        if(linFrequency.getVisibility() == View.VISIBLE) textViewSetFrequency.callOnClick();
    }
    /**
     * Provide Frequency Text such as EVERYDAY or EVERY 2 HOURS.
     */
    private String getFrequencyText() {

        StringBuilder stringBuilderFre = new StringBuilder();
        stringBuilderFre.append("EVERY");
        // A value of 1 is appended without a space, giving "EVERYDAY" or "EVERYHOUR", while 3 days
        // gives "EVERY 3 DAYS". Any type other than hours, days or weeks, including -1, is worded
        // as months.
        if (mFreqType == TimeTypeConstant.HOURS) {
            if (mFreqValue > 1) {
                stringBuilderFre.append(" " + mFreqValue + " " + "HOURS");
            } else {
                stringBuilderFre.append("HOUR");
            }
        } else if (mFreqType == TimeTypeConstant.DAYS) {
            if (mFreqValue > 1) {
                stringBuilderFre.append(" " + mFreqValue + " " + "DAYS");
            } else {
                stringBuilderFre.append("DAY");
            }
        } else if (mFreqType == TimeTypeConstant.WEEKS) {
            if (mFreqValue > 1) {
                stringBuilderFre.append(" " + mFreqValue + " " + "WEEKS");
            } else {
                stringBuilderFre.append("WEEK");
            }
        } else {
            if (mFreqValue > 1) {
                stringBuilderFre.append(" " + mFreqValue + " " + "MONTHS");
            } else {
                stringBuilderFre.append("MONTH");
            }
        }

        return stringBuilderFre.toString();
    }

    /**
     * Hourly frequencies fill the day with times through initHoursData; any other type adds only
     * the start time, uppercased. mStartTimeFrequency must be set, as it is after a frequency
     * result.
     */
    private void getFrequencyTime() {


        if (mFreqType == TimeTypeConstant.HOURS) {
            initHoursData(mStartDateFrequency, mStartTimeFrequency, mFreqValue);
        } else {
            remindersTime.add(mStartTimeFrequency.toUpperCase());
            notifyAdapter();
        }

        textViewFrequencyTime.setText("" + getFrequencyText());
    }


    private void setUpActionBar() {

        // The bariol_regular.otf typeface span covers the whole title text.
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.string_set_reminder_label));
        spannableString.setSpan(new TypefaceSpan(this, "bariol_regular.otf"), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(spannableString);
    }

    private void initUi() {
        int statusBarHeight = baseApplication.getStatusBarHeight();

        toolbar = (Toolbar) findViewById(R.id.app_bar);

        // On API 19 only, the toolbar gets a top margin of the status bar height minus 5 pixels.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            ViewGroup.MarginLayoutParams mlp = new ViewGroup.MarginLayoutParams(toolbar.getLayoutParams());
            mlp.setMargins(0, statusBarHeight - 5, 0, 0);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(mlp);
            toolbar.setLayoutParams(layoutParams);
        }
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_arrow);
        setUpActionBar();


        listView = (ListView) findViewById(R.id.lv_ac_set_reminder);
        listView.setVisibility(View.VISIBLE);
        // The settings sections are a header of the time list, so they scroll with the times;
        // their views are looked up through header.
        header = getLayoutInflater().inflate(R.layout.activity_set_reminder_updated, null, false);
        listView.addHeaderView(header);


        buttonDone = (Button) findViewById(R.id.done);
        buttonDone.setOnClickListener(new HandleOnClickListener(R.id.done));

        buttonDone.setTypeface(baseApplication.getTypefaceRobotoMedium());
        imageViewAddTime = (ImageView) findViewById(R.id.img_ac_set_reminder_add_time);
        imageViewAddTime.setOnClickListener(new HandleOnClickListener(R.id.img_ac_set_reminder_add_time));

        textViewMedicineName = (TextViewFont) findViewById(R.id.txt_ac_set_reminder_title);
        // The title shows the name with its power in brackets, for example "X ( 500 mg )", unless
        // power is missing, "null" or "0".
        if (getIntent().getStringExtra(NAME) != null) {
            if (getIntent().getStringExtra(POWER) != null && !getIntent().getStringExtra(POWER).equalsIgnoreCase("null") && !getIntent().getStringExtra(POWER).equalsIgnoreCase("0")) {
                textViewMedicineName.setText(getIntent().getStringExtra(NAME) + " ( " + getIntent().getStringExtra(POWER) + " )");
            } else {
                textViewMedicineName.setText("" + getIntent().getStringExtra(NAME));
            }

        } else if (getIntent().getBooleanExtra(EDITING, false)) {
            textViewMedicineName.setText("" + mMedicineName);
        }


        // Order matters: header views are found before the spinners are filled, and the spinners
        // exist before applyEventsOnView clicks the lifetime row that works on them; the adapter
        // is attached last.
        initUiForHeaderView(header);
        createSpannableTextViewFont();

        mMedicineId = getIntent().getIntExtra(ID, 0);

        initializeSpinners();
        setDosageSpinnerColor(true);
        listView.setVisibility(View.VISIBLE);
        applyEventsOnView();
        setReminderTimingAdapter = new SetReminderTimingAdapter(SetReminderActivity.this, R.layout.reminder_list, remindersTime);
        listView.setAdapter(setReminderTimingAdapter);
    }

    /**
     * CHANGE link for the state with no frequency yet: it sends only the name and today's dose
     * count. It opens the same request code, so its result goes through onActivityResult like the
     * other link's.
     */
    private void createSpannableTextViewFont() {
        SpannableString ss = new SpannableString("CHANGE");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                if(remindersTime.size() == 0) mCollapseView = true;
                Intent intent = new Intent(SetReminderActivity.this, FrequencySettingActivity.class);
                intent.putExtra(NAME, "" + textViewMedicineName.getText().toString());
                intent.putExtra(CURRENT_DATE_COUNT, mCurrentDateMedicineCount);


                startActivityForResult(intent, REQUEST_CODE_FREQUENCY);
            }
        };
        // "CHANGE" has six characters, so each span covers the whole word.
        ss.setSpan(clickableSpan, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new CustomTypefaceSpan("", baseApplication.getTypefaceRobotoMedium()), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.splash_background)), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textViewFrequencyChange.setText(ss);
        textViewFrequencyChange.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * CHANGE link used once a frequency exists: it also sends the current type, value, start date
     * and start time so FrequencySettingActivity can start from them.
     */
    private void createSpannableTextViewAfterFrequency() {

        SpannableString spannableString = new SpannableString("CHANGE");
        ClickableSpan clickableSpanChange = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                if(remindersTime.size() == 0) mCollapseView = true;
                Intent intent = new Intent(SetReminderActivity.this, FrequencySettingActivity.class);
                intent.putExtra(NAME, "" + textViewMedicineName.getText().toString());
                intent.putExtra(FREQUENCY_TYPE, mFreqType);
                intent.putExtra(FREQUENCY_VALUE, mFreqValue);
                intent.putExtra(START_DATE, mStartDateFrequency);
                intent.putExtra(START_TIME, mStartTimeFrequency);
                intent.putExtra(CURRENT_DATE_COUNT, mCurrentDateMedicineCount);
                startActivityForResult(intent, REQUEST_CODE_FREQUENCY);
            }
        };
        spannableString.setSpan(clickableSpanChange, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new CustomTypefaceSpan("", baseApplication.getTypefaceRobotoMedium()), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.splash_background)), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textViewFrequencyChange.setText(spannableString);
        textViewFrequencyChange.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The title is an activity view; every other view here belongs to the list header.
     */
    private void initUiForHeaderView(View header) {
        textViewMedicineName = (TextViewFont) findViewById(R.id.txt_ac_set_reminder_title);


        textViewSetFrequency = (TextViewFont) header.findViewById(R.id.txt_ac_set_reminder_set_frequency);
        textViewSetQuantity = (TextViewFont) header.findViewById(R.id.txt_ac_set_reminder_set_quantity_info);

        textViewSetDuration = (TextViewFont) header.findViewById(R.id.txt_ac_set_reminder_set_duration);


        textViewSetTime = (TextViewFont) header.findViewById(R.id.txt_ac_set_reminder_set_time);
        textViewLifeTime = (TextViewFont) header.findViewById(R.id.txt_lifetime);
        imageViewLifetime = (ImageView) header.findViewById(R.id.radio_lifetime);
        relativeLayoutLifeTime = (RelativeLayout) header.findViewById(R.id.rel_ac_set_reminder_lifetime);
        imageViewLimit = (ImageView) header.findViewById(R.id.radio_limit);


        relQuantity = (RelativeLayout) header.findViewById(R.id.rel_ac_set_reminder_quantity);
        linFrequency = (LinearLayout) header.findViewById(R.id.lin_ac_set_reminder_frequency_values);
        relDuration = (RelativeLayout) header.findViewById(R.id.rel_ac_set_reminder_duration_values);
        textViewFrequencyChange = (TextViewFont) header.findViewById(R.id.txt_ac_set_reminder_frequency_change);
        textViewFrequencyTime = (TextViewFont) header.findViewById(R.id.txt_ac_set_reminder_frequency_value);


        spinnerDosageValues = (Spinner) header.findViewById(R.id.spinner_quantity_values);
        spinnerDosageTypes = (Spinner) header.findViewById(R.id.spinner_medicine_types);
        spinnerDaysValues = (Spinner) header.findViewById(R.id.spinner_days_values);
        spinnerDaysTypes = (Spinner) header.findViewById(R.id.spinner_days_types);

        // The ids given to these listeners are only switch keys in HandleSpinnerClickListener and
        // differ from the spinners' own view ids.
        spinnerDosageTypes.setOnItemSelectedListener(new HandleSpinnerClickListener(R.id.spinner_dosage_types, false));
        spinnerDosageValues.setOnItemSelectedListener(new HandleSpinnerClickListener(R.id.spinner_dosage_types_values, false));
        spinnerDaysTypes.setOnItemSelectedListener(new HandleSpinnerClickListener(R.id.days_spinner, false));
        spinnerDaysValues.setOnItemSelectedListener(new HandleSpinnerClickListener(R.id.values_spinner, false));
    }

    /**
     * The lifetime icon, row and label share one handler case.
     */
    private void applyEventsOnView() {

        imageViewLimit.setOnClickListener(new HandleOnClickListener(R.id.radio_limit));
        imageViewLifetime.setOnClickListener(new HandleOnClickListener(R.id.radio_lifespan));
        relativeLayoutLifeTime.setOnClickListener(new HandleOnClickListener(R.id.radio_lifespan));
        textViewLifeTime.setOnClickListener(new HandleOnClickListener(R.id.radio_lifespan));
        textViewSetDuration.setOnClickListener(new HandleOnClickListener(R.id.txt_ac_set_reminder_set_duration));
        textViewSetQuantity.setOnClickListener(new HandleOnClickListener(R.id.txt_ac_set_reminder_set_quantity_info));
        textViewSetFrequency.setOnClickListener(new HandleOnClickListener(R.id.txt_ac_set_reminder_set_frequency));
        textViewSetTime.setOnClickListener(new HandleOnClickListener(R.id.txt_ac_set_reminder_set_time));
        textViewFrequencyChange.setOnClickListener(new HandleOnClickListener(R.id.txt_ac_set_reminder_night_time));

        // Lifetime starts selected, and the click runs the handler that disables the duration
        // spinners.
        mIsLifeTime = true;
        imageViewLifetime.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_box_selected));
        imageViewLimit.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_box_not_select));
        relativeLayoutLifeTime.callOnClick();
    }

    /**
     * Fills the four spinners: duration values, duration units, dosage labels from dosageTypes,
     * and dosage quantities.
     */
    private void initializeSpinners() {

        ArrayAdapter<CharSequence> adapter;

        adapter = ArrayAdapter.createFromResource(this, R.array.days_values_array, R.layout.simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinnerDaysValues.setAdapter(adapter);


        adapter = ArrayAdapter.createFromResource(this, R.array.days_array, R.layout.simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinnerDaysTypes.setAdapter(adapter);

        String[] typeArray = new String[dosageTypes.size()];
        typeArray = dosageTypes.toArray(typeArray);
        // The dosage label adapter is built from dosageTypes, so its positions follow the order
        // set in onCreate.
        ArrayAdapter<CharSequence> adapter1 = new ArrayAdapter<CharSequence>(this.getApplicationContext(), R.layout.simple_spinner_dropdown_item, typeArray);
        spinnerDosageTypes.setAdapter(adapter1);
        adapter1.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);


        adapter1 = ArrayAdapter.createFromResource(this, R.array.dosage_types_values_array, R.layout.simple_spinner_dropdown_item);
        adapter1.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinnerDosageValues.setAdapter(adapter1);
        imageViewLifetime.setClickable(true);
        imageViewLifetime.setEnabled(true);

    }

    /**
     * Rebuilds all four spinners for onRemoveEverything so each starts at its first item.
     */
    private void reInitializeSpinners() {

        BY_PASS_SPINNER = false;
        Timber.d("setting spinner from %s", "reInitializeSpinners()");

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.days_values_array, R.layout.simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinnerDaysValues.setAdapter(adapter);

        adapter = ArrayAdapter.createFromResource(this, R.array.days_array, R.layout.simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinnerDaysTypes.setAdapter(adapter);
        String[] typeArray = new String[dosageTypes.size()];
        typeArray = dosageTypes.toArray(typeArray);
        ArrayAdapter<CharSequence> adapter1 = new ArrayAdapter<CharSequence>(this.getApplicationContext(), R.layout.simple_spinner_dropdown_item, typeArray);
        spinnerDosageTypes.setAdapter(adapter1);
        adapter1 = ArrayAdapter.createFromResource(this, R.array.dosage_types_values_array, R.layout.simple_spinner_dropdown_item);
        adapter1.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinnerDosageValues.setAdapter(adapter1);
        // Selecting 1 then 0 moves each spinner off its first item and back, the same step
        // setDosageSpinnerColor uses; each list needs at least two items for it.
        spinnerDosageTypes.setSelection(1);
        spinnerDosageTypes.setSelection(0);
        spinnerDosageValues.setSelection(1);
        spinnerDosageValues.setSelection(0);
        spinnerDaysTypes.setSelection(1);
        spinnerDaysTypes.setSelection(0);
        spinnerDaysValues.setSelection(1);
        spinnerDaysValues.setSelection(0);
        imageViewLifetime.setClickable(true);
        imageViewLifetime.setEnabled(true);
        imageViewLimit.setClickable(true);
        imageViewLimit.setEnabled(true);
    }

    /**
     * Refreshes the list and shows the divider only while times exist; a NullPointerException, for
     * example before the adapter exists, is logged and ignored.
     */
    private void notifyAdapter() {

        try {
            setReminderTimingAdapter.notifyDataSetChanged();
            if (remindersTime.size() > 0) {
                findViewById(R.id.view_ac_set_reminder_frequency_divider).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.view_ac_set_reminder_frequency_divider).setVisibility(View.GONE);
            }
        } catch (NullPointerException ex) {
            Timber.d("PillReminder Exception is %s", "" + ex.getMessage());
        }
    }

    /**
     * Works out an end date from today and the duration spinners: the spinner number becomes a day
     * count by unit and frequency, then getEndDate counts the start day, so 2 weeks with a daily
     * frequency gives 14 days ending 13 days after today.
     */
    private String adjustDays() {
        String daysTypeselected = baseApplication.getSpinnerModelsDaysTypes().get(spinnerDaysTypes.getSelectedItemPosition()).getText();

        String startDate = Utility.getCurrentDate();
        int timeType = getTimeType(daysTypeselected);
        Timber.d("days types is %s", "" + daysTypeselected);
        Timber.d("start date  is %s", "" + startDate);
        Timber.d(" is life time %s", "" + mIsLifeTime);
        int daysValuesSelected = Integer.parseInt(baseApplication.getSpinnerModelsDaysValues().get(spinnerDaysValues.getSelectedItemPosition()).getText());
        // With no frequency recorded the same scaling as hourly or daily applies: weeks count 7
        // days, months 30.
        if (mWhichFrequency == -1) {

            if (timeType == TimeTypeConstant.WEEKS) {
                daysValuesSelected = daysValuesSelected * 7;
            } else if (timeType == TimeTypeConstant.MONTHS) {
                daysValuesSelected = daysValuesSelected * 30;
            }
            Timber.d("days values from freq not set %s ", "" + daysValuesSelected);
        } else {

            // Hourly and daily frequencies: 3 weeks gives 21 days, 2 months gives 60.
            if (mWhichFrequency == TimeTypeConstant.HOURS || mWhichFrequency == TimeTypeConstant.DAYS) {

                if (timeType == TimeTypeConstant.WEEKS) {
                    daysValuesSelected = daysValuesSelected * 7;
                } else if (timeType == TimeTypeConstant.MONTHS) {
                    daysValuesSelected = daysValuesSelected * 30;
                }
            } else if (mWhichFrequency == TimeTypeConstant.WEEKS) {
                if (timeType == TimeTypeConstant.DAYS) {
                    daysValuesSelected = daysValuesSelected * 7;
                } else if (timeType == TimeTypeConstant.WEEKS) {
                    daysValuesSelected = daysValuesSelected * 30;
                }

            } else {
                // Any remaining frequency, monthly among them, counts 30 days per step, so 3 gives
                // 90.
                daysValuesSelected = daysValuesSelected * 30;
            }
            Timber.d("days values from freq   time type  is %s ", "" + timeType);
            Timber.d("days values from freq   frequency type  is %s ", "" + mWhichFrequency);
            Timber.d("days values from freq  set is %s ", "" + daysValuesSelected);
        }
        Timber.d("days values is %s", "" + daysValuesSelected);
        String endDate = getEndDate(startDate, daysValuesSelected, 1);
        Timber.d("end date  is %s", "" + endDate);
        return endDate;
    }

    /**
     * Returns startDate moved forward by daysValuesSelected - diff days, in dd-MM-yyyy form; a
     * null start is taken as today.
     */
    private String getEndDate(String startDate, int daysValuesSelected, int diff) {
        String formattedDate;
        // For 1 day or less the start date is returned unchanged, in whatever form it came and
        // even when null.
        if (daysValuesSelected > 1) {

            if (startDate == null) {
                startDate = Utility.getCurrentDate();
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
            Calendar calendar = Calendar.getInstance();
            try {
                // dd-MM-yyyy is tried first and dd-MMM-yyyy second; if both fail the calendar
                // keeps the current date.
                calendar.setTime(simpleDateFormat.parse(startDate));
            } catch (ParseException ex) {
                ex.printStackTrace();
                try {
                    simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                    calendar.setTime(simpleDateFormat.parse(startDate));
                } catch (ParseException el) {
                    el.printStackTrace();
                }
            }
            // With diff 1 the range counts the start day, so 7 days ends 6 days after the start;
            // with diff 0 it ends 7 days after.
            calendar.add(Calendar.DATE, (daysValuesSelected - diff));
            simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
            formattedDate = simpleDateFormat.format(calendar.getTime());
            Timber.d("end date will be => %s ", "" + formattedDate);
        } else {
            formattedDate = startDate;
        }
        return formattedDate;
    }

    // 2 = days, 3 = weeks, 4 = months
    private int getTimeType(String daysTypeselected) {

        Timber.d("selected time is  => %s ", "" + daysTypeselected);
        // Matching is case-insensitive on "days" and "weeks"; any other text, such as "Months",
        // gives MONTHS.
        return daysTypeselected.equalsIgnoreCase("days") ? TimeTypeConstant.DAYS : daysTypeselected.equalsIgnoreCase("weeks") ? TimeTypeConstant.WEEKS : TimeTypeConstant.MONTHS;
    }

    /**
     * Label to MedicineType, case-insensitive; an unknown label becomes TABLET.
     */
    private int getDosageType(String dosageTypeselected) {
        int dosageType;

        if (dosageTypeselected.equalsIgnoreCase(TABLETS)) {
            dosageType = MedicineType.TABLET;
        } else if (dosageTypeselected.equalsIgnoreCase(CAPSULES)) {
            dosageType = MedicineType.CAPSULE;
        } else if (dosageTypeselected.equalsIgnoreCase(SYRUP)) {
            dosageType = MedicineType.SYRUP;
        } else if (dosageTypeselected.equalsIgnoreCase(INJECTION)) {
            dosageType = MedicineType.INJECTION;
        } else if (dosageTypeselected.equalsIgnoreCase(LOTION)) {
            dosageType = MedicineType.LOTION;
        } else if (dosageTypeselected.equalsIgnoreCase(DROP)) {
            dosageType = MedicineType.DROP;
        } else if (dosageTypeselected.equalsIgnoreCase(GEL)) {
            dosageType = MedicineType.GEL;
        } else if (dosageTypeselected.equalsIgnoreCase(SPRAY)) {
            dosageType = MedicineType.SPRAY;
        } else if (dosageTypeselected.equalsIgnoreCase(CREAM)) {
            dosageType = MedicineType.CREAM;
        } else if (dosageTypeselected.equalsIgnoreCase(POWDER)) {
            dosageType = MedicineType.POWDER;
        } else if (dosageTypeselected.equalsIgnoreCase(INFUSION)) {
            dosageType = MedicineType.INFUSION;
        } else if (dosageTypeselected.equalsIgnoreCase(INHALER)) {
            dosageType = MedicineType.INHALER;
        } else if (dosageTypeselected.equalsIgnoreCase(SUPPOSITORIES)) {
            dosageType = MedicineType.SUPPOSITORIES;
        } else if (dosageTypeselected.equalsIgnoreCase(IMPLANTS) || dosageTypeselected.equalsIgnoreCase(PATCHES)) {
            dosageType = MedicineType.IMPLANTS_OR_PATCHES;
        } else if (dosageTypeselected.equalsIgnoreCase(BUCCAL)) {
            dosageType = MedicineType.BUCCAL;
        } else if (dosageTypeselected.equalsIgnoreCase(SOLUTION)) {
            dosageType = MedicineType.SOLUTION;
        } else if (dosageTypeselected.equalsIgnoreCase(SUSPENSION)) {
            dosageType = MedicineType.SUSPENSION;
        } else {
            dosageType = MedicineType.TABLET;
        }

        Timber.d("!!!!!! Google Analytics dosage type  is %s ", "" + dosageType);
        return dosageType;
    }

    /**
     * MedicineType to label; an unknown value comes back as "Tablet".
     */
    private String getDosageType(int dosageType) {
        String dosageTypeValue;

        if (MedicineType.TABLET == dosageType) {
            dosageTypeValue = TABLETS;
        } else if (MedicineType.CAPSULE == dosageType) {
            dosageTypeValue = CAPSULES;
        } else if (MedicineType.SYRUP == dosageType) {
            dosageTypeValue = SYRUP;
        } else if (MedicineType.INJECTION == dosageType) {
            dosageTypeValue = INJECTION;
        } else if (MedicineType.DROP == dosageType) {
            dosageTypeValue = DROP;
        } else if (MedicineType.LOTION == dosageType) {
            dosageTypeValue = LOTION;
        } else if (MedicineType.GEL == dosageType) {
            dosageTypeValue = GEL;
        } else if (MedicineType.SPRAY == dosageType) {
            dosageTypeValue = SPRAY;
        } else if (MedicineType.CREAM == dosageType) {
            dosageTypeValue = CREAM;
        } else if (MedicineType.POWDER == dosageType) {
            dosageTypeValue = POWDER;
        } else if (MedicineType.INFUSION == dosageType) {
            dosageTypeValue = INFUSION;
        } else if (MedicineType.INHALER == dosageType) {
            dosageTypeValue = INHALER;
        } else if (MedicineType.SUPPOSITORIES == dosageType) {
            dosageTypeValue = SUPPOSITORIES;
        } else if (MedicineType.BUCCAL == dosageType) {
            dosageTypeValue = BUCCAL;
        } else if (MedicineType.IMPLANTS_OR_PATCHES == dosageType) {
            dosageTypeValue = PATCHES;
        } else if (MedicineType.SOLUTION == dosageType) {
            dosageTypeValue = SOLUTION;
        } else if (MedicineType.SUSPENSION == dosageType) {
            dosageTypeValue = SUSPENSION;
        } else {
            dosageTypeValue = TABLETS;
        }

        Timber.d("!!!!!! Google Analytics dosage type value is %s ", "" + dosageTypeValue);
        return dosageTypeValue;
    }

    /**
     * Duration type to text: 4 gives "Months", 3 "Weeks", anything else "Days".
     */
    private String getDurationValue(int durationType) {
        String duration;
        if (4 == durationType) {
            duration = "Months";
        } else if (2 == durationType) {
            duration = "Days";
        } else if (3 == durationType) {
            duration = "Weeks";
        } else {
            duration = "Days";
        }

        Timber.d("!!!!!! Google Analytics duration value is %s ", "" + duration);
        return duration;
    }

    /**
     * Day part to text using the 1 to 4 coding of getDayTimeType; any value other than 1, 2 or 3
     * reads "Night".
     */
    private String getTimeValue(int timeType) {
        String time;
        if (1 == timeType) {
            time = "Morning";
        } else if (2 == timeType) {
            time = "Afternoon";
        } else if (3 == timeType) {
            time = "Evening";
        } else {
            time = "Night";
        }
        Timber.d("!!!!!! Google Analytics  time value is %s ", "" + time);
        return time;
    }

    /**
     * Turns "hh:mm a" into the hour of day followed by two-digit minutes with no separator.
     */
    private String getFormattedTime(String formattedTime) {
        String modifiedTimeFormat = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(TIME_PATTERN);
        Calendar calendar = Calendar.getInstance();

        try {
            calendar.setTime(simpleDateFormat.parse(formattedTime));
        } catch (ParseException e) {
            e.printStackTrace();
            // A time that does not parse is returned unchanged.
            return formattedTime;

        }
        Timber.d("!!!!!! Google Analytics formatted time value is (hour of day )  %s ", "" + calendar.get(Calendar.HOUR_OF_DAY));
        Timber.d("!!!!!! Google Analytics formatted time value is (hour ) %s ", "" + calendar.get(Calendar.HOUR));
        // "08:05 PM" gives 20, then "0", then 5, so "2005"; "09:30 AM" gives "930" because the
        // hour is not padded.
        if (calendar.get(Calendar.MINUTE) < 10) {
            modifiedTimeFormat = calendar.get(Calendar.HOUR_OF_DAY) + "0" + calendar.get(Calendar.MINUTE);
        } else {
            modifiedTimeFormat = "" + calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE);
        }
        return modifiedTimeFormat;
    }

    /**
     * Duration in days used for the date range when saving.
     */
    private int getDaysValue(int timeType) {
        int daysValue = Integer.parseInt(baseApplication.getSpinnerModelsDaysValues().get(spinnerDaysValues.getSelectedItemPosition()).getText());

        // A limited duration scales the spinner number by unit and mFreqType: daily with 2 months
        // gives 60, weekly with the days unit and 3 gives 21, monthly with any unit and 2 gives
        // 60.
        if (!mIsLifeTime) {
            if (mFreqType == TimeTypeConstant.HOURS || mFreqType == TimeTypeConstant.DAYS) {

                if (timeType == TimeTypeConstant.WEEKS) {

                    daysValue = daysValue * 7;
                } else if (timeType == TimeTypeConstant.MONTHS) {

                    daysValue = daysValue * 30;

                }
            } else if (mFreqType == TimeTypeConstant.WEEKS) {

                if (timeType == TimeTypeConstant.DAYS) {

                    daysValue = daysValue * 7;
                } else if (timeType == TimeTypeConstant.WEEKS) {

                    daysValue = daysValue * 30;
                }

            } else {
                daysValue = daysValue * 30;
            }
        } else {
            // Lifetime ignores the spinners and uses the fixed Utility.DATA_SIZE_FOR_LIFE_TIME day
            // count.
            daysValue = Utility.DATA_SIZE_FOR_LIFE_TIME;
        }
        return daysValue;
    }

    /**
     * Builds records for a new reminder. Dates come from the start date, the duration in days and
     * the frequency; every listed time is then paired with every date, so 3 times over 7 dates
     * give 21 ReminderDetailModel objects.
     */
    private void saveFrequencyData() {

        String dosageType = baseApplication.getSpinnerModelsDosageTypes().get(spinnerDosageTypes.getSelectedItemPosition()).getText();
        // Quantity is read from the days-values model list at the dosage quantity spinner's
        // position.
        int quantity = Integer.parseInt(baseApplication.getSpinnerModelsDaysValues().get(spinnerDosageValues.getSelectedItemPosition()).getText());

        int dosageTypeInt = getDosageType(dosageType);
        String durationType = baseApplication.getSpinnerModelsDaysTypes().get(spinnerDaysTypes.getSelectedItemPosition()).getText();

        int timeType = getTimeType(durationType);
        int durationValue = getDaysValue(timeType);

        Utility.sendEventToAnalytics(REMINDER, "Frequency_Settings_DayDiff", "" + durationValue, 0);
        List<String> mDateArrayList = new ArrayList<>();

        // For hourly and daily frequencies the end date counts the start day (diff 1).
        String endDate = getEndDate(mStartDateFrequency, durationValue, 1);

        if (mFreqType == TimeTypeConstant.HOURS || mFreqType == TimeTypeConstant.DAYS) {


            // Hourly reminders repeat on each day of the range, since initHoursData already put
            // all of one day's times in the list.
            if (mFreqType == TimeTypeConstant.HOURS) {
                mDateArrayList = Utility.getDaysBetweenDates(mStartDateFrequency, endDate);

            } else {

                // Every n days steps n days between dates; a value of 0 is treated as 1.
                int freqValue = mFreqValue == 0 ? 1 : mFreqValue;
                mDateArrayList = Utility.getDaysBetweenDatesForFrequency(mStartDateFrequency, endDate, freqValue);

            }

        } else if (mFreqType == TimeTypeConstant.WEEKS) {

            // Weekly steps are 7 days per week, so every 2 weeks steps 14 days, with 0 treated as
            // 7; the end date is recomputed with diff 0.
            int freqValue = mFreqValue * 7;
            freqValue = freqValue == 0 ? 7 : freqValue;
            endDate = getEndDate(mStartDateFrequency, durationValue, 0);

            mDateArrayList = Utility.getDaysBetweenDatesForFrequency(mStartDateFrequency, endDate, freqValue);

        } else if (mFreqType == TimeTypeConstant.MONTHS) {

            // Monthly steps count 30 days per month, so every 2 months steps 60 days, with 0
            // treated as 30; the end date again uses diff 0.
            int freqValue = mFreqValue * 30;
            freqValue = freqValue == 0 ? 30 : freqValue;
            endDate = getEndDate(mStartDateFrequency, durationValue, 0);

            mDateArrayList = Utility.getDaysBetweenDatesForFrequency(mStartDateFrequency, endDate, freqValue);

        }
        // The stored duration value is the raw spinner number, for example 2 rather than 14 for
        // two weeks, while the date range above used the day count.
        durationValue = Integer.parseInt(baseApplication.getSpinnerModelsDaysValues().get(spinnerDaysValues.getSelectedItemPosition()).getText());

        // A new reminder has no id yet, so its details carry 0 as their reminder id.
        long medicineId = 0;
        for (int i = 0; i < remindersTime.size(); i++) {
            // The header is filled on the first pass only; callers guarantee at least one time, so
            // it is always filled.
            if (i == 0) {
                reminderListModelSingle.setMedicineName(mMedicineName);
                reminderListModelSingle.setMedicineType(mMedicineType);
                reminderListModelSingle.setTimeType(timeType);
                reminderListModelSingle.setDosageType(dosageTypeInt);
                reminderListModelSingle.setQuantity(quantity);
                reminderListModelSingle.setStartDate(mStartDateFrequency);
                reminderListModelSingle.setEndDate(endDate);
                reminderListModelSingle.setLifetime(mIsLifeTime);
                reminderListModelSingle.setFrequencyType(mFreqType);
                reminderListModelSingle.setFrequencyValue(mFreqValue);
                reminderListModelSingle.setDurationType(timeType);
                reminderListModelSingle.setDurationValue(durationValue);
                reminderListModelSingle.setMedicineId(mMedicineId);
                reminderListModelSingle.setAbandoned(false);
                reminderListModelSingle.setTimings(createTimingsString());
                medicineId = 0;
                Timber.d("next reminder id is %s  ", "" + medicineId);

            }
            // Inner loop over dates, so details are grouped by time: all dates of the first time,
            // then all dates of the second.
            for (int j = 0; j < mDateArrayList.size(); j++) {

                Timber.d("saving data for %s and for time %s and reminder id is %s ", mDateArrayList.get(j), remindersTime.get(i), "" + medicineId);
                saveReminder(mDateArrayList.get(j), remindersTime.get(i), medicineId);
            }
        }
    }

    /**
     * Joins the times with "T" between them and none at the end: two times give "08:00 AMT08:00
     * PM", and an empty list gives "".
     */
    private String createTimingsString() {
        StringBuilder time = new StringBuilder();

        for (int i = 0; remindersTime.size() > i; i++) {

            time.append(remindersTime.get(i));

            if (i != remindersTime.size() - 1) {
                time.append("T");
            }


        }

        String timings = time.toString();
        Timber.d("timings list in string format becomes %s ", "" + timings);
        return timings;
    }

    /**
     * Builds one detail for a date and time with UNKNOWN status, no snooze and the time's day
     * part, and only adds it to reminderDetailModels.
     */
    private void saveReminder(String dateToSave, String timesToSave, long mId) {
        ReminderDetailModel reminderDetailModel = new ReminderDetailModel();
        reminderDetailModel.setName(mMedicineName);
        reminderDetailModel.setReminderId(mId);
        reminderDetailModel.setDate(dateToSave);
        reminderDetailModel.setTime(timesToSave);
        reminderDetailModel.setMedicineStatus(MedicineStatus.UNKNOWN);
        reminderDetailModel.setSnooze(false);
        reminderDetailModel.setSnoozeLength(0);
        reminderDetailModel.setAbandoned(false);
        reminderDetailModel.setTimeType(getDayTimeType(timesToSave));
        reminderDetailModels.add(reminderDetailModel);
    }

    // 1 = morning, 2 = afternoon, 3 = evening, 4 = night
    private int getDayTimeType(String formattedTime) {
        // Day parts by hour: 3 to 10 AM morning; 11 AM through 3:59 PM afternoon, including the 12
        // PM hour; 4 to 8:59 PM evening; 9 PM through 2:59 AM night. So "02:30 AM" is night and
        // "03:00 AM" morning.
        try {
            SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
            Date d = df.parse(formattedTime);
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            if (cal.get(Calendar.AM_PM) == Calendar.PM) {

                Timber.d("in pm hour is  %s", "" + cal.get(Calendar.HOUR_OF_DAY));
                // HOUR_OF_DAY 12 catches the 12 PM hour, where HOUR reads 0.
                if (cal.get(Calendar.HOUR_OF_DAY) == 12 || cal.get(Calendar.HOUR) >= 1 && cal.get(Calendar.HOUR) < 4) {
                    freqTimeType = TimeTypeConstant.AFTERNOON;

                } else if (cal.get(Calendar.HOUR) >= 4 && cal.get(Calendar.HOUR) < 9) {
                    freqTimeType = TimeTypeConstant.EVENING;

                } else {
                    freqTimeType = TimeTypeConstant.NIGHT;

                }
            } else {

                Timber.d("in Am hour is  %s", "" + cal.get(Calendar.HOUR_OF_DAY));

                // In the AM half HOUR_OF_DAY 0 is 12 AM, so the second test sends 12, 1 and 2 AM
                // to night and 3 to 10 AM to morning.
                if (cal.get(Calendar.HOUR) == 11) {
                    freqTimeType = TimeTypeConstant.AFTERNOON;

                } else if (cal.get(Calendar.HOUR_OF_DAY) != 0 && (cal.get(Calendar.HOUR) < 1 || cal.get(Calendar.HOUR) >= 3)) {
                    freqTimeType = TimeTypeConstant.MORNING;
                } else {
                    freqTimeType = TimeTypeConstant.NIGHT;

                }
            }
        } catch (ParseException ex) {
            // On failure freqTimeType keeps its previous value and that is returned.
            Timber.d("exception while ", "parsing time" + ex.getMessage());
        }

        return freqTimeType;
    }

    /**
     * Sorts entries by their string order and refreshes the list.
     */
    private void sortData() {
        Collections.sort(remindersTime);
        notifyAdapter();
    }

    /**
     * Same date expansion as saveFrequencyData, but the header record is reloaded by mReminderId
     * and overwritten in memory, the details carry mReminderId, and compareAndDelete then copies
     * state over from the stored details.
     */
    private void saveDataForEdit()
    {
        String dosageType = baseApplication.getSpinnerModelsDosageTypes().get(spinnerDosageTypes.getSelectedItemPosition()).getText();
        int quantity = Integer.parseInt(baseApplication.getSpinnerModelsDaysValues().get(spinnerDosageValues.getSelectedItemPosition()).getText());

        int dosageTypeInt = getDosageType(dosageType);
        String durationType = baseApplication.getSpinnerModelsDaysTypes().get(spinnerDaysTypes.getSelectedItemPosition()).getText();

        int timeType = getTimeType(durationType);
        int durationValue = getDaysValue(timeType);
        Utility.sendEventToAnalytics(REMINDER, "Frequency_Settings_DayDiff", "" + durationValue, 0);
        List<String> mDateArrayList = new ArrayList<>();

        String endDate = getEndDate(mStartDateFrequency, durationValue, 1);

        if (mFreqType == TimeTypeConstant.HOURS || mFreqType == TimeTypeConstant.DAYS) {


            if (mFreqType == TimeTypeConstant.HOURS) {
                mDateArrayList = Utility.getDaysBetweenDates(mStartDateFrequency, endDate);

            } else {

                int freqValue = mFreqValue == 0 ? 1 : mFreqValue;
                mDateArrayList = Utility.getDaysBetweenDatesForFrequency(mStartDateFrequency, endDate, freqValue);

            }

        } else if (mFreqType == TimeTypeConstant.WEEKS) {

            int freqValue = mFreqValue * 7;
            freqValue = freqValue == 0 ? 7 : freqValue;
            endDate = getEndDate(mStartDateFrequency, durationValue, 0);

            mDateArrayList = Utility.getDaysBetweenDatesForFrequency(mStartDateFrequency, endDate, freqValue);

        } else if (mFreqType == TimeTypeConstant.MONTHS) {

            int freqValue = mFreqValue * 30;
            freqValue = freqValue == 0 ? 30 : freqValue;
            endDate = getEndDate(mStartDateFrequency, durationValue, 0);

            mDateArrayList = Utility.getDaysBetweenDatesForFrequency(mStartDateFrequency, endDate, freqValue);

        }
        durationValue = Integer.parseInt(baseApplication.getSpinnerModelsDaysValues().get(spinnerDaysValues.getSelectedItemPosition()).getText());

        for (int i = 0; i < remindersTime.size(); i++) {
            if (i == 0) {
                // The stored record is fetched again here rather than reusing the one
                // initDataObject loaded.
                reminderListModelSingle=(ReminderListModel.findById(ReminderListModel.class,mReminderId));
                reminderListModelSingle.setMedicineName(mMedicineName);
                reminderListModelSingle.setMedicineType(mMedicineType);
                reminderListModelSingle.setTimeType(timeType);
                reminderListModelSingle.setDosageType(dosageTypeInt);
                reminderListModelSingle.setQuantity(quantity);
                reminderListModelSingle.setStartDate(mStartDateFrequency);
                reminderListModelSingle.setEndDate(endDate);
                reminderListModelSingle.setLifetime(mIsLifeTime);
                reminderListModelSingle.setFrequencyType(mFreqType);
                reminderListModelSingle.setFrequencyValue(mFreqValue);
                reminderListModelSingle.setDurationType(timeType);
                reminderListModelSingle.setDurationValue(durationValue);
                reminderListModelSingle.setMedicineId(mMedicineId);
                reminderListModelSingle.setAbandoned(false);
                reminderListModelSingle.setTimings(createTimingsString());
                Timber.d("new reminder id is %s  ", "" + reminderListModelSingle.getId());
                Timber.d("previous reminder id was %s  ", "" + mReminderId);

            }
            for (int j = 0; j < mDateArrayList.size(); j++) {

                Timber.d("saving data for %s and for time %s and reminder id is %s ", mDateArrayList.get(j), remindersTime.get(i), "" + mReminderId);
                createNewReminderDetails(mDateArrayList.get(j), remindersTime.get(i), mReminderId);
            }
        }

        // Runs after every new detail exists, since it walks the whole of reminderDetailModels.
        compareAndDelete();
    }

    /**
     * Same fields and defaults as saveReminder; the caller passes the existing reminder id.
     */
    private void createNewReminderDetails(String dateToSave,String timesToSave,long mId)
    {
        ReminderDetailModel reminderDetailModel = new ReminderDetailModel();
        reminderDetailModel.setName(mMedicineName);
        reminderDetailModel.setReminderId(mId);
        reminderDetailModel.setDate(dateToSave);
        reminderDetailModel.setTime(timesToSave);
        reminderDetailModel.setMedicineStatus(MedicineStatus.UNKNOWN);
        reminderDetailModel.setSnooze(false);
        reminderDetailModel.setSnoozeLength(0);
        reminderDetailModel.setAbandoned(false);
        reminderDetailModel.setTimeType(getDayTimeType(timesToSave));
        reminderDetailModels.add(reminderDetailModel);

    }

    // carries status and snooze state of matching old reminders over to the new ones
    private void compareAndDelete()
    {
        // A missing start date is taken as today before the comparison.
        if(mStartDateFrequency==null)
        {
            mStartDateFrequency=Utility.getCurrentDate();
        }
        // A start date other than today compares against every stored detail of the reminder; a
        // start of today compares only against stored details dated today.
        if(!mStartDateFrequency.equalsIgnoreCase(Utility.getCurrentDate()))
        {

            reminderDetailModelsOldData = (ArrayList<ReminderDetailModel>) ReminderDetailModel.find(ReminderDetailModel.class,"reminder_id = ? ",""+mReminderId);
            for(int i=0;i<reminderDetailModels.size();i++)
            {
                String newTime=reminderDetailModels.get(i).getTime();
                String newDate=reminderDetailModels.get(i).getDate();
                for(int j=0;j<reminderDetailModelsOldData.size();j++)
                {
                    String oldTime=reminderDetailModelsOldData.get(j).getTime();
                    String oldDate=reminderDetailModelsOldData.get(j).getDate();
                    // A match needs both time and date equal, ignoring case.
                    if(newTime.equalsIgnoreCase(oldTime) && newDate.equalsIgnoreCase(oldDate))
                    {
                        reminderDetailModels.get(i).setMedicineStatus(reminderDetailModelsOldData.get(j).getMedicineStatus());
                        reminderDetailModels.get(i).setSnooze(reminderDetailModelsOldData.get(j).isSnooze());
                        reminderDetailModels.get(i).setSnoozeLength(reminderDetailModelsOldData.get(j).getSnoozeLength());
                        reminderDetailModels.get(i).setAbandoned(reminderDetailModelsOldData.get(j).isAbandoned());
                        // The first matching stored detail wins; later duplicates are not looked
                        // at.
                        break;
                    }
                }
            }
        }
        else
        {

            // The query narrows stored details to this reminder and the start date.
            reminderDetailModelsOldData = (ArrayList<ReminderDetailModel>) ReminderDetailModel.find(ReminderDetailModel.class,"reminder_id = ? and date = ?",""+mReminderId,mStartDateFrequency);
            for(int i=0;i<reminderDetailModels.size();i++)
            {
                String newTime=reminderDetailModels.get(i).getTime();
                String newDate=reminderDetailModels.get(i).getDate();
                for(int j=0;j<reminderDetailModelsOldData.size();j++)
                {
                    String oldTime=reminderDetailModelsOldData.get(j).getTime();
                    String oldDate=reminderDetailModelsOldData.get(j).getDate();
                    if(newTime.equalsIgnoreCase(oldTime) && newDate.equalsIgnoreCase(oldDate))
                    {
                        reminderDetailModels.get(i).setMedicineStatus(reminderDetailModelsOldData.get(j).getMedicineStatus());
                        reminderDetailModels.get(i).setSnooze(reminderDetailModelsOldData.get(j).isSnooze());
                        reminderDetailModels.get(i).setSnoozeLength(reminderDetailModelsOldData.get(j).getSnoozeLength());
                        reminderDetailModels.get(i).setAbandoned(reminderDetailModelsOldData.get(j).isAbandoned());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Lists Utility.DATA_SIZE_FOR_LIFE_TIME consecutive dates in dd-MM-yyyy form, starting today.
     */
    private ArrayList<String> getDatesForLifetime() {
        ArrayList<String> datesArrayList = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        for (int i = 0; i < Utility.DATA_SIZE_FOR_LIFE_TIME; i++) {
            datesArrayList.add(simpleDateFormat.format(c.getTime()));
            c.add(Calendar.DATE, 1);
        }
        Timber.d("dates for lifetime are %s ", "" + datesArrayList.toString());
        return datesArrayList;
    }

    /**
     * Runs on the UI thread after CreateData: builds the dosage, duration and frequency texts and
     * opens ReminderAddedActivity with them.
     */
    private void prepareFrequencyReminderAddedData() {
        Timber.d(" EEEEEEEE    freq type  is %s " , ""+mFreqType);
        String durationString = null;
        String dosageType = baseApplication.getSpinnerModelsDosageTypes().get(spinnerDosageTypes.getSelectedItemPosition()).getText();
        // Here quantity comes from the dosage-values model list; the dosage text is quantity then
        // label, for example "2 Tablet".
        int quantity = Integer.parseInt(baseApplication.getSpinnerModelsDosageValues().get(spinnerDosageValues.getSelectedItemPosition()).getText());

        getDosageType(dosageType);
        String durationType = baseApplication.getSpinnerModelsDaysTypes().get(spinnerDaysTypes.getSelectedItemPosition()).getText();

        int timeType = getTimeType(durationType);
        Timber.d(" EEEEEEEE    time type  is %s " , ""+timeType);

        String dosageString = "" + quantity + " " + dosageType;

        // Duration text uses the raw spinner number with the unit word, singular for 1.
        if (!mIsLifeTime) {
            int changeDurationValue;
            // For hourly or daily frequencies the wording follows the chosen unit: "1 day", "3
            // days", "2 weeks", "1 month".
            if (mFreqType == TimeTypeConstant.HOURS || mFreqType == TimeTypeConstant.DAYS ) {

                if (timeType == TimeTypeConstant.DAYS || timeType == TimeTypeConstant.HOURS) {
                    int durationValue = Integer.parseInt(baseApplication.getSpinnerModelsDaysValues().get(spinnerDaysValues.getSelectedItemPosition()).getText());
                    if (durationValue > 1) {
                        durationString = "" + durationValue + " " + "days";
                    } else {
                        durationString = "" + durationValue + " " + "day";
                    }
                } else if (timeType == TimeTypeConstant.WEEKS) {
                    changeDurationValue = Integer.parseInt(baseApplication.getSpinnerModelsDaysValues().get(spinnerDaysValues.getSelectedItemPosition()).getText());
                    if (changeDurationValue > 1) {
                        durationString = "" + changeDurationValue + " " + "weeks";
                    } else {
                        durationString = "" + changeDurationValue + " " + "week";
                    }
                } else if (timeType == TimeTypeConstant.MONTHS) {
                    changeDurationValue = Integer.parseInt(baseApplication.getSpinnerModelsDaysValues().get(spinnerDaysValues.getSelectedItemPosition()).getText());

                    if (changeDurationValue > 1) {
                        durationString = "" + changeDurationValue + " " + "months";
                    } else {
                        durationString = "" + changeDurationValue + " " + "month";
                    }
                }
            } else if (mFreqType == TimeTypeConstant.WEEKS) {

                if (timeType == TimeTypeConstant.DAYS) {
                    changeDurationValue = Integer.parseInt(baseApplication.getSpinnerModelsDaysValues().get(spinnerDaysValues.getSelectedItemPosition()).getText());
                    if (changeDurationValue > 1) {
                        durationString = "" + changeDurationValue + " " + "weeks";
                    } else {
                        durationString = "" + changeDurationValue + " " + "week";
                    }
                } else if (timeType == TimeTypeConstant.WEEKS) {
                    changeDurationValue = Integer.parseInt(baseApplication.getSpinnerModelsDaysValues().get(spinnerDaysValues.getSelectedItemPosition()).getText());
                    if (changeDurationValue > 1) {
                        durationString = "" + changeDurationValue + " " + "months";
                    } else {
                        durationString = "" + changeDurationValue + " " + "month";
                    }
                }

            } else {

                // A monthly frequency always reads as months.
                changeDurationValue = Integer.parseInt(baseApplication.getSpinnerModelsDaysValues().get(spinnerDaysValues.getSelectedItemPosition()).getText());
                if (changeDurationValue > 1) {
                    durationString = "" + changeDurationValue + " " + "months";
                } else {
                    durationString = "" + changeDurationValue + " " + "month";
                }
            }


        } else {

            durationString = "Lifetime";


        }
        // Frequency wording comes from getFrequencyValue, for example "Everyday" or "After Every 3
        // Days".
        startActivityReminderAdded(durationString, dosageString, getFrequencyValue());
    }


    /**
     * Picks the largest whole unit for a day count, checking months before weeks.
     */
    private String getDurationString(boolean isLifeTime, int durationValue) {

        String durationString = null;
        Timber.d("frequency type is %s ", "" + mFreqType);
        if (!isLifeTime) {
            if (durationValue > 1) {
                // 60 gives "2 months", 30 "1 month", 14 "2 weeks", 10 "10 days"; 1 or less gives
                // "1 day", and lifetime gives "Lifetime.".
                if (durationValue % 30 == 0) {
                    if (durationValue / 30 > 1) {

                        durationString = "" + durationValue / 30 + " " + "months";
                    } else {
                        durationString = "" + "1 month";
                    }
                } else if (durationValue % 7 == 0) {
                    if (durationValue / 7 > 1) {

                        durationString = "" + durationValue / 7 + " " + "weeks";
                    } else {
                        durationString = "" + "1 week";
                    }
                } else {
                    durationString = "" + durationValue + " " + "days";
                }
            } else {
                durationString = "" + "1 day";
            }


        } else {

            durationString = "Lifetime.";
        }

        return durationString;
    }

    /**
     * Lists non-zero counts joined by ", " with an "s" for more than one, so (2, 1, 0, 0) gives "2
     * Tablets, 1 Capsule".
     */
    private String getDosageString(int mTabletsCount, int mCapsuleCount, int mInjectionCount, int mSyrupCount) {
        StringBuilder dosageDescription = new StringBuilder();
        boolean isComma = false;
        if (mTabletsCount > 0) {
            isComma = true;
            dosageDescription.append("" + mTabletsCount + " Tablet");
            if (mTabletsCount > 1) {
                dosageDescription.append("s");
            }
        }
        if (mCapsuleCount > 0) {
            if (isComma) {
                dosageDescription.append(", ");
            }
            isComma = true;
            dosageDescription.append("" + mCapsuleCount + " Capsule");

            if (mCapsuleCount > 1) {
                dosageDescription.append("s");
            }

        }
        // Output order is tablets, capsules, tea spoons, injections, even though the syrup count
        // is the last parameter.
        if (mSyrupCount > 0) {
            if (isComma) {
                dosageDescription.append(", ");
            }

            isComma = true;
            dosageDescription.append("" + mSyrupCount + " Tea Spoon");

            if (mSyrupCount > 1) {
                dosageDescription.append("s");
            }

        }
        if (mInjectionCount > 0) {
            if (isComma) {
                dosageDescription.append(", ");
            }

            dosageDescription.append("" + mInjectionCount + " Injection");
            if (mInjectionCount > 1) {
                dosageDescription.append("s");
            }
        }
        return dosageDescription.toString();
    }

    /**
     * Appends one compact 24-hour time per listed time, same order; CreateData clears the list
     * before calling.
     */
    private void initializeFormattedTime()
    {
        for(int i=0;i<remindersTime.size();i++)
        {
            formattedTimeForGA.add(getFormattedTime(remindersTime.get(i)));
        }
    }

    /**
     * Appends one day part per listed time, same order; CreateData clears the list before calling.
     */
    private void initializeTimeType()
    {
        for(int i=0;i<remindersTime.size();i++)
        {
            timeTypeForGA.add(getDayTimeType(remindersTime.get(i)));
        }
    }

    /**
     * Passes everything ReminderAddedActivity shows or stores: the built records, the GA lists and
     * the three description texts.
     */
    private void startActivityReminderAdded( String durationDescription,String dosageDescription, String frequencyDescription) {
        Timber.d("medicine name is %s", "" + mMedicineName);
        Timber.d("dosage description is %s", "" + dosageDescription);
        Timber.d("duration description is %s", "" + durationDescription);
        Timber.d("frequency description is %s", "" + frequencyDescription);
        Intent reminderIntent = new Intent(SetReminderActivity.this, ReminderAddedActivity.class);
        reminderIntent.putExtra(NAME, "" + textViewMedicineName.getText().toString().trim());
        reminderIntent.putExtra(DOSAGE, dosageDescription);
        reminderIntent.putExtra(DURATION, durationDescription);
        reminderIntent.putExtra(FREQUENCY_DESCRIPTION, frequencyDescription);
        reminderIntent.putExtra("frequency", true);
        reminderIntent.putExtra("reminder_list_model", reminderListModelSingle);
        reminderIntent.putParcelableArrayListExtra("reminder_details_model",reminderDetailModels);
        reminderIntent.putStringArrayListExtra("formatted_time",formattedTimeForGA);
        reminderIntent.putIntegerArrayListExtra("day_time_type",timeTypeForGA);
        // Editing adds the reminder id, "editing" true and the stored details compareAndDelete
        // read.
        if(mIsThisEditing)
        {
            Timber.d("sending reminder id %s to edit",""+mReminderId);
            reminderIntent.putExtra("reminderId",mReminderId);
            reminderIntent.putExtra("editing",true);
            reminderIntent.putParcelableArrayListExtra("reminder_details_model_old_data",reminderDetailModelsOldData);
        }
        else
        {
            reminderIntent.putExtra("editing", false);
        }
        // Started for result so an OK reply closes this screen through onActivityResult.
        startActivityForResult(reminderIntent, REQUEST_CODE_FINISH_EVENT);


    }

    private String compactTime(String formattedTime) {
        String finalTime = null;
        if (formattedTime.contains("AM")) {
            finalTime = formattedTime.substring(0, formattedTime.indexOf("AM") - 1).replace(" ", "") + " " + formattedTime.substring(formattedTime.indexOf("AM"));
        } else if (formattedTime.contains("am")) {
            finalTime = formattedTime.substring(0, formattedTime.indexOf("am") - 1).replace(" ", "") + " " + formattedTime.substring(formattedTime.indexOf("am"));
        } else if (formattedTime.contains("PM")) {
            finalTime = formattedTime.substring(0, formattedTime.indexOf("PM") - 1).replace(" ", "") + " " + formattedTime.substring(formattedTime.indexOf("PM"));
        } else if (formattedTime.contains("pm")) {
            finalTime = formattedTime.substring(0, formattedTime.indexOf("pm") - 1).replace(" ", "") + " " + formattedTime.substring(formattedTime.indexOf("pm"));
        } else {
            finalTime = formattedTime.trim();
        }
        return formattedTime.trim();
    }

    /**
     * Both branches end by setting 15 sp text on the shown items; any exception is ignored, such
     * as when an item view is not laid out yet.
     */
    private void setDosageSpinnerColor(boolean isFirstTime) {
        try {
            // First time: each dosage spinner moves to its second item and back, then its shown
            // text is painted dark gray.
            if (isFirstTime) {
                spinnerDosageTypes.setSelection(1);
                spinnerDosageTypes.setSelection(0);
                spinnerDosageValues.setSelection(1);
                spinnerDosageValues.setSelection(0);
                ((CheckedTextView)spinnerDosageValues.findViewById(R.id.text1)).setTextColor(getResources().getColor(R.color.gray_dark));
                ((CheckedTextView)spinnerDosageTypes.findViewById(R.id.text1)).setTextColor(getResources().getColor(R.color.gray_dark));
            } else {
                // Otherwise both dosage spinners are disabled and painted the not-selected color.
                spinnerDosageTypes.setClickable(false);
                spinnerDosageValues.setClickable(false);

                spinnerDosageValues.setEnabled(false);
                spinnerDosageTypes.setEnabled(false);

                Timber.d("setting spinner from %s", "applyNewDisabledUi()");
                Timber.d("at start by pass spinner value in applyNewDisabledUi() is %s", "" + BY_PASS_SPINNER);
                ((CheckedTextView) spinnerDosageValues.findViewById(R.id.text1)).setTextColor(getResources().getColor(R.color.setting_reminder_tab_text_not_selected));
                ((CheckedTextView) spinnerDosageTypes.findViewById(R.id.text1)).setTextColor(getResources().getColor(R.color.setting_reminder_tab_text_not_selected));
            }
            ((CheckedTextView) spinnerDosageValues.findViewById(R.id.text1)).setTextSize(15f);
            ((CheckedTextView) spinnerDosageTypes.findViewById(R.id.text1)).setTextSize(15f);
        } catch (Exception ex) {

        }
    }

    /**
     * Swaps the duration unit list to suit the frequency: weeks_array for weekly, months_array for
     * monthly, days_array otherwise. Any type other than weekly, monthly or daily, including -1,
     * is recorded as HOURS in mWhichFrequency.
     */
    private void validateSpinner() {

        Timber.d("Frequecny type is %d ", mFreqType);
        Timber.d("setting spinner from %s", "validateSpinner()");
        if (mFreqType == TimeTypeConstant.WEEKS) {
            mWhichFrequency = TimeTypeConstant.WEEKS;
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.weeks_array, R.layout.simple_spinner_dropdown_item);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            spinnerDaysTypes.setAdapter(adapter);
        } else if (mFreqType == TimeTypeConstant.MONTHS) {
            mWhichFrequency = TimeTypeConstant.MONTHS;
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.months_array, R.layout.simple_spinner_dropdown_item);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            spinnerDaysTypes.setAdapter(adapter);
        } else {
            if (mFreqType == TimeTypeConstant.DAYS) {
                mWhichFrequency = TimeTypeConstant.DAYS;
            } else if (mFreqType == TimeTypeConstant.HOURS) {
                mWhichFrequency = TimeTypeConstant.HOURS;
            } else {
                mWhichFrequency = TimeTypeConstant.HOURS;
            }
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.days_array, R.layout.simple_spinner_dropdown_item);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            spinnerDaysTypes.setAdapter(adapter);
        }

        // Radio icons, duration spinner state and lifetime label color are then made to match
        // mIsLifeTime.
        try {
            if (mIsLifeTime) {
                imageViewLifetime.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_box_selected));
                imageViewLimit.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_box_not_select));
                spinnerDaysTypes.setEnabled(false);
                spinnerDaysValues.setEnabled(false);
                textViewLifeTime.setTextColor(getResources().getColor(R.color.gray_dark));
                mIsLifeTime = true;
            } else {
                imageViewLifetime.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_box_not_select));
                imageViewLimit.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_box_selected));
                spinnerDaysTypes.setEnabled(true);
                spinnerDaysValues.setEnabled(true);
                textViewLifeTime.setTextColor(getResources().getColor(R.color.setting_reminder_tab_text_not_selected));
                mIsLifeTime = false;

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initHoursData(String mStartDateFrequency, String mStartTimeFrequency, int mFreqValue) {
        int i = 0;
        String newTime = mStartTimeFrequency;
        // getLimit counts how many steps of mFreqValue hours fit from the start until midnight;
        // the start date must already be in dd-MM-yyyy form, which onActivityResult ensures.
        int limit = getLimit(mStartDateFrequency + " " + mStartTimeFrequency, mFreqValue);

        // Adds the start time and limit - 1 more times, each mFreqValue hours after the previous
        // one. With the 08:00 AM, every-4-hours example the list gets 08:00 AM, 12:00 PM, 04:00 PM
        // and 08:00 PM. Entries are uppercased like every other entry of remindersTime.
        remindersTime.add(newTime.toUpperCase());
        while (i < limit - 1) {
            newTime = getNextMedicineTime(newTime, i, mFreqValue);
            remindersTime.add(newTime.toUpperCase());
            notifyAdapter();
            i++;
        }
    }

    /**
     * Adds 24 hours to a date; DateFormat.parse reads only the leading dd-MM-yyyy part, so
     * getLimit can pass a date followed by a time. Returns null when the date does not parse.
     */
    private String getNextDayDate(String currentDate) {
        String result = null;
        try {
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
            Date d = df.parse(currentDate);
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            cal.add(Calendar.HOUR, 24);
            result = df.format(cal.getTime());

        } catch (ParseException ex) {
            Timber.d("in getNextDayDate date parsing error is %s ", ex.getMessage());
        }
        return result;
    }

    // get Limit for Medicine data to be generated
    private int getLimit(String startDate, int mFreqValue) {
        String newTime = "";
        int limit = 0;
        // The stop is the start of the next day; an hour of "00" parses as midnight.
        String stopDate = getNextDayDate(startDate) + " " + "00:00 AM";

        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
        Timber.d("startdate is  %s", "" + startDate);
        Timber.d("stopdate is  %s", "" + stopDate);
        Timber.d("frequency is  %s", "" + mFreqValue);
        try {
            Date d1 = format.parse(startDate);
            Date d2 = format.parse(stopDate);
            // From 08:00 AM every 4 hours the loop reaches 12:00 PM, 04:00 PM, 08:00 PM and
            // midnight, counting 4; midnight is not before the stop, so counting ends there.
            while (d1.before(d2)) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(d1);
                cal.add(Calendar.HOUR, mFreqValue);
                newTime = format.format(cal.getTime());
                d1 = format.parse(newTime);
                Timber.d("new time becomes %s", newTime);
                limit++;
            }
        } catch (ParseException ex) {
            Timber.d("parse  exception %s", ex.getMessage());
        } catch (NullPointerException ex) {
            Timber.d("null pointer exception %s", ex.getMessage());
        }
        Timber.d("limit is  %s", "" + limit);
        // A parse failure, or a start that is not before the stop, leaves the count at 0. The
        // value 1 is used instead, so initHoursData still adds the start time.
        if (limit == 0) {
            limit = 1;
        }
        return limit;
    }

    /**
     * Adds mFreqValue hours to a time of day only, so it wraps past midnight: "10:00 PM" plus 4
     * gives "02:00 AM".
     */
    private String getNextMedicineTime(String mStartTimeFrequency, int iterate, int mFreqValue) {
        String result = "";
        try {
            SimpleDateFormat df = new SimpleDateFormat("hh:mm a");
            Date d = df.parse(mStartTimeFrequency);
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            cal.add(Calendar.HOUR, mFreqValue);
            result = df.format(cal.getTime());

            Timber.d("New medicine time becomes %s", "" + result);
            // Also sets freqTimeType with the same day-part rules as getDayTimeType.
            if (cal.get(Calendar.AM_PM) == Calendar.PM) {

                Timber.d("in pm hour is  %s", "" + cal.get(Calendar.HOUR_OF_DAY));
                if (cal.get(Calendar.HOUR_OF_DAY) == 12 || cal.get(Calendar.HOUR) >= 1 && cal.get(Calendar.HOUR) < 4) {
                    freqTimeType = TimeTypeConstant.AFTERNOON;

                } else if (cal.get(Calendar.HOUR) >= 4 && cal.get(Calendar.HOUR) < 9) {
                    freqTimeType = TimeTypeConstant.EVENING;

                } else {
                    freqTimeType = TimeTypeConstant.NIGHT;

                }
            } else {

                Timber.d("in Am hour is  %s", "" + cal.get(Calendar.HOUR_OF_DAY));

                if (cal.get(Calendar.HOUR) == 11) {
                    freqTimeType = TimeTypeConstant.AFTERNOON;

                } else if (cal.get(Calendar.HOUR_OF_DAY) != 0 && (cal.get(Calendar.HOUR) < 1 || cal.get(Calendar.HOUR) >= 3)) {
                    freqTimeType = TimeTypeConstant.MORNING;
                } else {
                    freqTimeType = TimeTypeConstant.NIGHT;

                }
            }
        } catch (ParseException ex) {

            Timber.d("exception while ", "parsing time" + ex.getMessage());
        }
        // An unparsable time gives "".
        return "" + result;
    }

    /**
     * Text for the reminder-added screen. Hourly with 1 gives "After Every 1 hour", daily with 1
     * gives "Everyday", daily with 3 gives "After Every 3 Days". Types outside 1 to 4 return
     * null.
     */
    private String getFrequencyValue() {
        String frequencyValue = null;

        if (mFreqType == TimeTypeConstant.HOURS) {
            frequencyValue = mFreqValue > 1 ? "After Every " + mFreqValue + " " + "hours" : "After Every " + mFreqValue + " " + "hour";
        } else if (mFreqType == TimeTypeConstant.DAYS) {
            frequencyValue = mFreqValue > 1 ? "After Every " + mFreqValue + " " + "Days" : "Everyday";
        } else if (mFreqType == TimeTypeConstant.WEEKS) {
            frequencyValue = mFreqValue > 1 ? "After Every " + mFreqValue + " " + "Weeks" : "After Every " + mFreqValue + " " + "Week";
        } else if (mFreqType == TimeTypeConstant.MONTHS) {
            frequencyValue = mFreqValue > 1 ? "After Every " + mFreqValue + " " + "Months" : "After Every " + mFreqValue + " " + "Month";
        }

        return frequencyValue;

    }
    /**
     * Return the index of the landing screen date model for the given date
     *
     * @return date model index, or -1 if not found
     */

    private int getDateModelPosition(String mStartDate) {
        int dateModelPosition = -1;

        for (int i = 0; i < baseApplication.getLandingScreenDateModelArrayList().size(); i++) {

            // mStartDate must be non-null, and dates must match exactly; the first match wins.
            if (mStartDate.equals(baseApplication.getLandingScreenDateModelArrayList().get(i).getDate())) {
                dateModelPosition = i;
                break;
            }
        }
        return dateModelPosition;
    }

    /**
     * Within the date found by getDateModelPosition, finds the name entry whose first detail
     * carries mMedicineName; -1 when the date index is -1 or no name matches.
     */
    private int getNameModelPosition(int mDateModelPosition) {
        int mIndex = -1;
        if (mDateModelPosition != -1) {
            LandingScreenDateModel landingScreenDateModel = baseApplication.getLandingScreenDateModelArrayList().get(mDateModelPosition);
            for (int i = 0; i < landingScreenDateModel.getLandingScreenNameModelArrayList().size(); i++) {
                LandingScreenNameModel landingScreenNameModel = landingScreenDateModel.getLandingScreenNameModelArrayList().get(i);
                // Every name entry must hold at least one detail.
                ReminderDetailModel reminderDetailModel = landingScreenNameModel.getReminderDetailModelArrayList().get(0);
                if (reminderDetailModel.getName().equals(mMedicineName)) {
                    mIndex = i;
                    break;
                }
            }
        }
        return mIndex;
    }

    @Override
    public void onEdit(int editPosition) {
        String remindersSpecificTime = remindersTime.get(editPosition);
        mIsEdited = true;
        mEditOldPosition = editPosition;
        Timber.d("Editing Reminder  data in SetReminder ");
        Timber.d("time to edit position is %s ", "" + editPosition);
        Timber.d("time to edit is %s ", remindersSpecificTime);
        // Kept so the cancel listener can restore it.
        oldTime = remindersTime.get(editPosition);
        remindersTime.remove(editPosition);
        // With the list empty Done looks and acts disabled; a restore that brings the size back to
        // 1 enables it again.
        if (remindersTime.size() == 0) {
            buttonDone.setBackground(getResources().getDrawable(R.drawable.done_background_disable));
            buttonDone.setClickable(false);
        }
        setReminderTimingAdapter.notifyDataSetChanged();

        // show edit time picker and get value there
        try {
            DateFormat formatter = new SimpleDateFormat(SetReminderActivity.TIME_PATTERN);
            Date date = formatter.parse(remindersSpecificTime);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Opens in 12-hour mode at the old time's hour and minute; if the time does not parse
            // no picker opens and the entry stays removed.
            TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(SetReminderActivity.this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
            timePickerDialog.setThemeDark(false);
            timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Timber.d("TimePicker", "Dialog was cancelled");
                    if (mIsEdited) {
                        mIsEdited = false;
                        if (oldTime != null) {
                            remindersTime.add(oldTime.toUpperCase());
                            notifyAdapter();
                            oldTime = null;
                            if (remindersTime.size() == 1) {
                                buttonDone.setBackground(getResources().getDrawable(R.drawable.done_selector));
                                buttonDone.setClickable(true);
                            }

                        }
                    }
                }
            });
            timePickerDialog.show(getFragmentManager(), TIME_PICKER);
        } catch (ParseException e) {

            e.printStackTrace();
        }
    }

    @Override
    public void onRemoveEverything() {

        try {
            removeFrequencyDetails();
            reInitializeSpinners();
            createSpannableTextViewFont();
            try {
                spinnerDaysValues.setSelection(0);
                spinnerDaysTypes.setSelection(0);
                spinnerDosageTypes.setSelection(0);
                spinnerDosageValues.setSelection(0);

            } catch (NullPointerException ex) {

            }

            buttonDone.setBackground(getResources().getDrawable(R.drawable.done_background_disable));
            buttonDone.setClickable(false);
        } catch (Exception ex) {

        }

    }


    /**
     * True once 12 or more times are listed.
     */
    private boolean isReminderLimitReached(boolean isAllDay) {
        boolean isReminderLimitReached = false;
        if (remindersTime.size() >= 12) {
            isReminderLimitReached = true;

        }

        return isReminderLimitReached;
    }

    /**
     * Case-insensitive because updateData passes the formatter's output while the list holds
     * uppercased strings; the toast appears only when showToast is true.
     */
    private boolean alreadyExistInList(String time, boolean showToast) {
        boolean alreadyExistInList = false;
        for (Iterator<String> iterator = remindersTime.iterator(); iterator.hasNext(); ) {
            String reminderTimes = iterator.next();
            if (time.equalsIgnoreCase(reminderTimes)) {
                alreadyExistInList = true;
                if (showToast) {
                    Toast.makeText(getApplicationContext(), MESSAGE_REMINDER_ALREADY_EXISTS, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
        return alreadyExistInList;
    }

    /**
     * Builds all records off the UI thread; the screen change waits for onPostExecute, which runs
     * on the UI thread.
     */
    private class CreateData extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Lists are cleared first so a repeated Done starts from nothing instead of appending.
            reminderDetailModels.clear();
            formattedTimeForGA.clear();
            timeTypeForGA.clear();
            initializeFormattedTime();
            initializeTimeType();
            // Editing reuses the stored reminder id and keeps old status; adding builds fresh
            // records.
            if (mIsThisEditing) {
                saveDataForEdit();
            } else {
                saveFrequencyData();
            }
            Utility.sendEventToAnalytics(getResources().getString(R.string.setReminderActivity), "Action Bar", "Done", 0);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Runs only after doInBackground has filled reminderDetailModels and
            // reminderListModelSingle.
            prepareFrequencyReminderAddedData();

        }
    }

    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hourOfDay, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        updateData();
    }

    /**
     * Adds the picked time unless it is already listed; hour 20 and minute 5 become "08:05 PM".
     */
    private void updateData() {
        Timber.d(" list view child count is  %s", "" + listView.getChildCount());
        Timber.d(" Adapter data  count is  %s", "" + listView.getAdapter().getCount());
        Timber.d(" ListView data  count is  %s", "" + listView.getCount());
        mStartDate = simpleDateFormat.format(calendar.getTime());
        mStartTime = timeFormat.format(calendar.getTime());
        Timber.d("medicine start date is %s", "" + mStartDate);
        Timber.d("medicine start time is %s", "" + mStartTime);
        String formattedDate = Utility.getCurrentDate();
        Timber.d("name is %s", "" + textViewMedicineName.getText());
        Timber.d("start date(normal)   is %s", "" + mStartDate);
        Timber.d("start date(formatted)  is %s", "" + formattedDate);
        Timber.d("start date  is %s", "" + mStartTime);
        Timber.d(" is life time %s", "" + mIsLifeTime);
        boolean isAlreadyExist = false;
        // An empty list cannot hold a duplicate, so the check is skipped.
        if (remindersTime.size() > 0) {
            if (alreadyExistInList(mStartTime, true)) {
                isAlreadyExist = true;
            }
        }
        if (!isAlreadyExist) {
            remindersTime.add(mStartTime.toUpperCase());
            notifyAdapter();
            Timber.d("Size of time list is %s", "" + remindersTime.size());
            // The first time added folds the open sections.
            if(remindersTime.size() == 1) collapseView();
        }
        if (listView.getAdapter().getCount() > 0) {
            listView.smoothScrollToPosition(listView.getCount());
        }
        // Reset to now so the next add-time picker opens at the current time.
        calendar = Calendar.getInstance();

    }
    // REMOVE FREQUENCY SETTINGS CALLED FROM ON REMOVE EVERYTHING
    private void removeFrequencyDetails() {
        // -1 sends adjustDays down its no-frequency branch.
        mWhichFrequency = -1;
        // Back to the new-reminder default, once a day, which the text below shows and which
        // times added by hand are saved with.
        mFreqType = TimeTypeConstant.DAYS;
        mFreqValue = 1;

        // Start date becomes today and start time is cleared until the next frequency result.
        mStartDateFrequency = Utility.getCurrentDate();
        mStartTimeFrequency = null;
        remindersTime.clear();
        notifyAdapter();
        // "EVERYDAY" is what getFrequencyText gives for daily with 1.
        textViewFrequencyTime.setText("EVERYDAY");
        createSpannableTextViewFont();
    }

    /**
     * Handles the four spinners, told apart by the id given at construction; each case paints its
     * pair dark gray and clears "activated" on every model of the matching application list.
     */
    class HandleSpinnerClickListener implements AdapterView.OnItemSelectedListener {
        private int mId;

        public HandleSpinnerClickListener(int id, boolean isFirstTime) {
            mId = id;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            switch (mId) {
                case R.id.spinner_dosage_types:
                    Timber.d("by pass spinner is %s ", "" + BY_PASS_SPINNER);
                    ((CheckedTextView) spinnerDosageTypes.findViewById(R.id.text1)).setTextColor(getResources().getColor(R.color.gray_dark));
                    ((CheckedTextView) spinnerDosageValues.findViewById(R.id.text1)).setTextColor(getResources().getColor(R.color.gray_dark));
                    // Dosage cases only clear the flags; no model is marked.
                    for (int i = 0; i < baseApplication.getSpinnerModelsDosageTypes().size(); i++) {
                        baseApplication.getSpinnerModelsDosageTypes().get(i).setActivated(false);
                    }
                    break;
                case R.id.spinner_dosage_types_values:
                    Timber.d("by pass spinner is %s ", "" + BY_PASS_SPINNER);
                    ((CheckedTextView) spinnerDosageTypes.findViewById(R.id.text1)).setTextColor(getResources().getColor(R.color.gray_dark));
                    ((CheckedTextView) spinnerDosageValues.findViewById(R.id.text1)).setTextColor(getResources().getColor(R.color.gray_dark));

                    for (int i = 0; i < baseApplication.getSpinnerModelsDosageValues().size(); i++) {
                        baseApplication.getSpinnerModelsDosageValues().get(i).setActivated(false);
                    }
                    break;
                // Duration cases then mark the model at the chosen position, ignoring any
                // exception such as a position past the model list.
                case R.id.days_spinner:
                    Timber.d("by pass spinner is %s ", "" + BY_PASS_SPINNER);
                    ((CheckedTextView) spinnerDaysTypes.findViewById(R.id.text1)).setTextColor(getResources().getColor(R.color.gray_dark));
                    ((CheckedTextView) spinnerDaysValues.findViewById(R.id.text1)).setTextColor(getResources().getColor(R.color.gray_dark));
                    for (int i = 0; i < baseApplication.getSpinnerModelsDaysTypes().size(); i++) {
                        baseApplication.getSpinnerModelsDaysTypes().get(i).setActivated(false);
                    }
                    try {
                        baseApplication.getSpinnerModelsDaysTypes().get(position).setActivated(true);
                    } catch (Exception ex) {

                    }
                    break;
                case R.id.values_spinner:
                    ((CheckedTextView) spinnerDaysValues.findViewById(R.id.text1)).setTextColor(getResources().getColor(R.color.gray_dark));
                    ((CheckedTextView) spinnerDaysTypes.findViewById(R.id.text1)).setTextColor(getResources().getColor(R.color.gray_dark));
                    for (int i = 0; i < baseApplication.getSpinnerModelsDaysValues().size(); i++) {
                        baseApplication.getSpinnerModelsDaysValues().get(i).setActivated(false);
                    }
                    try {
                        baseApplication.getSpinnerModelsDaysValues().get(position).setActivated(true);
                    } catch (Exception ex) {

                    }
                    break;

            }
        }

        /**
         * Paints all four spinners dark gray; a NullPointerException, for example before item
         * views exist, is ignored.
         */
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {


            try {
                ((CheckedTextView) spinnerDaysValues.findViewById(R.id.text1)).setTextColor(getResources().getColor(R.color.gray_dark));
                ((CheckedTextView) spinnerDaysTypes.findViewById(R.id.text1)).setTextColor(getResources().getColor(R.color.gray_dark));
                ((CheckedTextView) spinnerDosageValues.findViewById(R.id.text1)).setTextColor(getResources().getColor(R.color.gray_dark));
                ((CheckedTextView) spinnerDosageTypes.findViewById(R.id.text1)).setTextColor(getResources().getColor(R.color.gray_dark));
            }
            catch (NullPointerException nepe)
            {

            }


        }
    }

    /**
     * One listener class for every clickable view, told apart by the id given at construction,
     * which may differ from the view's own id.
     */
    private class HandleOnClickListener implements View.OnClickListener {

        private int mId;

        public HandleOnClickListener(int id) {

            mId = id;
        }

        @Override
        public void onClick(View view) {

            switch (mId) {
                case R.id.img_ac_set_reminder_add_time:
                    // Opens in 12-hour mode at calendar's hour and minute.
                    TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(SetReminderActivity.this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                    timePickerDialog.setThemeDark(false);
                    timePickerDialog.show(getFragmentManager(), TIME_PICKER);

                    break;
                case R.id.done:
                    // Same check as the save menu item.
                    if (remindersTime.size() > 0) {
                        new CreateData().execute();
                    } else {
                        Toast.makeText(getApplicationContext(), MESSAGE_AT_LEAST_ONE_REMINDER, Toast.LENGTH_SHORT).show();
                    }

                    break;

                case R.id.txt_ac_set_reminder_set_duration:

                    // Toggles the section; the arrow points up while it is shown.
                    relDuration.setVisibility(relDuration.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    if (relDuration.getVisibility() == View.VISIBLE) {
                        textViewSetDuration.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_arrow_up), null);

                    } else {
                        textViewSetDuration.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_arrow_down), null);

                    }
                    break;
                // Selects the limit radio and sets mIsLifeTime to false.
                case R.id.radio_limit:
                    Timber.d("setting spinner from %s", "radio limit button");
                    imageViewLifetime.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_box_not_select));
                    imageViewLimit.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_box_selected));
                    // First tap while isChangeSpinnerTextColor is true replaces the disabled-look
                    // adapters, which moves the values spinner to position 2; later taps only
                    // enable the spinners and repaint.
                    if (isChangeSpinnerTextColor) {
                        isChangeSpinnerTextColor = false;
                        resetDurationSpinnerTextColor();
                    } else {

                        spinnerDaysTypes.setEnabled(true);
                        spinnerDaysValues.setEnabled(true);
                        try {
                            ((CheckedTextView) spinnerDaysValues.findViewById(R.id.text1)).setTextColor(getResources().getColor(R.color.gray_dark));
                            ((CheckedTextView) spinnerDaysTypes.findViewById(R.id.text1)).setTextColor(getResources().getColor(R.color.gray_dark));
                            textViewLifeTime.setTextColor(getResources().getColor(R.color.setting_reminder_tab_text_not_selected));

                        } catch (Exception ex) {
                            Timber.d("error is %s ", "" + ex.getMessage());
                        }
                    }

                    mIsLifeTime = false;
                    break;

                case R.id.txt_ac_set_reminder_set_frequency:
                    linFrequency.setVisibility(linFrequency.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    if (linFrequency.getVisibility() == View.VISIBLE) {
                        textViewSetFrequency.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_arrow_up), null);

                    } else {
                        textViewSetFrequency.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_arrow_down), null);

                    }
                    break;
                case R.id.txt_ac_set_reminder_set_quantity_info:
                    relQuantity.setVisibility(relQuantity.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    if (relQuantity.getVisibility() == View.VISIBLE) {
                        textViewSetQuantity.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_arrow_up), null);

                    } else {
                        textViewSetQuantity.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_arrow_down), null);

                    }
                    break;

                // Selects lifetime: duration spinners are disabled and grayed, the label is
                // painted dark, and mIsLifeTime becomes true.
                case R.id.radio_lifespan:

                    imageViewLifetime.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_box_selected));
                    imageViewLimit.setImageDrawable(getResources().getDrawable(R.drawable.ic_radio_box_not_select));
                    spinnerDaysTypes.setEnabled(false);
                    spinnerDaysValues.setEnabled(false);
                    Timber.d("setting spinner from %s", "radio life time button");
                    try {
                        // reselect the current items so the spinner views get re-rendered
                        int pos = spinnerDaysValues.getSelectedItemPosition();
                        // For position 0 the detour goes through position 1, otherwise through the
                        // item before; the list needs at least two items.
                        spinnerDaysValues.setSelection(pos == 0 ? 1 : pos - 1);
                        spinnerDaysValues.setSelection(pos);
                        pos = spinnerDaysTypes.getSelectedItemPosition();
                        spinnerDaysTypes.setSelection(pos == 0 ? 1 : pos - 1);
                        spinnerDaysTypes.setSelection(pos);


                        if(spinnerDaysTypes==null)
                        {
                            Timber.d("spinnerDaysTypes is null");
                        }
                        else
                        {
                            Timber.d("spinnerDaysTypes isn\'t null");
                            if(spinnerDaysTypes.findViewById(R.id.text1)==null)
                            {
                                Timber.d("spinnerDaysTypes child view is null");
                            }
                            else
                            {
                                Timber.d("spinnerDaysTypes child view isn\'t null");
                            }
                        }
                            ((CheckedTextView) spinnerDaysTypes.findViewById(R.id.text1)).setTextColor(getResources().getColor(R.color.setting_reminder_tab_text_not_selected));
                            ((CheckedTextView) spinnerDaysValues.findViewById(R.id.text1)).setTextColor(getResources().getColor(R.color.setting_reminder_tab_text_not_selected));


                    } catch (NullPointerException ex) {
                        Timber.d("error when tries to change spinner color is %s ", "" + ex.getMessage());
                    }
                    // The label is painted even when the spinner repaint above failed.
                    textViewLifeTime.setTextColor(getResources().getColor(R.color.gray_dark));
                    mIsLifeTime = true;
                    break;
            }
        }
    }

}
