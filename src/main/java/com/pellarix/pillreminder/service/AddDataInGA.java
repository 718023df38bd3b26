/*
 * Reads a newly added reminder's name, dosage, duration and timing lists from an Intent and
 * reports them as "Reminder" events through Utility.sendEventToAnalytics, on the IntentService
 * worker thread. onHandleIntent first copies the extras into fields and only then reports, because
 * the reporting step reads nothing but those fields. Dosage and duration are each sent once;
 * timings are sent as one event per entry. Null or mismatched extras stop reporting early through
 * the caught NullPointerException or IndexOutOfBoundsException, and events already sent before the
 * failure stay sent.
 */
package com.pellarix.pillreminder.service;

import android.app.IntentService;
import android.content.Intent;

import com.pellarix.pillreminder.utils.TimeTypeConstant;
import com.pellarix.pillreminder.utils.Utility;

import java.util.ArrayList;

import timber.log.Timber;

public class AddDataInGA extends IntentService {

    private static final String REMINDER = "Reminder";
    private static final String NAME = "name";
    private static final String DOSAGE = "dosage";
    private static final String FORMATTED_TIME = "formatted_time";
    private static final String DAY_TIME_TYPE = "day_time_type";
    private static final String DURATION = "duration";
    private static final String FREQUENCY = "frequency";
    private static final String FREQUENCY_DESCRIPTION = "frequency_description";
    private static final String LIFE_TIME = "lifetime";

    private ArrayList<Integer> timeTypeForGA = new ArrayList<>();
    private ArrayList<String> formattedTimeForGA = new ArrayList<>();
    /**
     * Overwritten on every intent: a missing lifetime extra reads as false, not as this initial
     * true.
     */
    private boolean mIsLifeTime = true;

    private String mDosage = null;
    private String mDuration = null;
    private String mMedicineName = null;


    public AddDataInGA() {
        super("AddDataInGA");
    }

    public AddDataInGA(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        getIntentValues(intent);
        addInAnalytics(mIsLifeTime);
    }

    private void getIntentValues(Intent intent) {
        mMedicineName = intent.getStringExtra(NAME);
        mDosage = intent.getStringExtra(DOSAGE);
        mDuration = intent.getStringExtra(DURATION);

        // The two lists are paired by index, so entry i of the formatted times belongs with entry
        // i of the day time types.
        formattedTimeForGA = intent.getStringArrayListExtra(FORMATTED_TIME);
        timeTypeForGA = intent.getIntegerArrayListExtra(DAY_TIME_TYPE);
        mIsLifeTime = intent.getBooleanExtra(LIFE_TIME, false);
    }

    private void addInAnalytics(boolean isLifeTime) {

        try {


            // A dosage such as "2 tablets" splits into ["2", "tablets"], and the unit is sent
            // before the quantity. A single word gives length 1 and sends nothing. A null dosage
            // throws NullPointerException here, which skips every later event.
            String[] dosageData = mDosage.trim().split(" ");
            if (dosageData != null && dosageData.length > 1) {
                Timber.d("GA- dosage %s  quantity %s  ", "" + dosageData[1], "" + dosageData[0]);
                Utility.sendEventToAnalytics(REMINDER, "" + dosageData[1], "" + dosageData[0], 0);
            }

            String[] durationData = mDuration.trim().split(" ");
            if (durationData != null && durationData.length > 1) {
                // For a lifetime reminder the count is replaced by an empty string. Otherwise "10
                // days" sends "Duration_days" with "10".
                if (isLifeTime) {
                    Utility.sendEventToAnalytics(REMINDER, "Duration_" + durationData[1], "", 0);
                    Timber.d("GA- duration lifetime ");
                } else {
                    Utility.sendEventToAnalytics(REMINDER, "Duration_" + durationData[1], "" + durationData[0], 0);
                    Timber.d("GA- duration %s  value %s  ", "" + durationData[1], "" + durationData[0]);
                }
            }

            // The loop is bounded by the time list only, so a shorter type list throws
            // IndexOutOfBoundsException partway through and the remaining timings go unreported.
            for (int i = 0; i < formattedTimeForGA.size(); i++) {
                String formattedTime = formattedTimeForGA.get(i);
                String timeValue = getTimeValue(timeTypeForGA.get(i));
                Utility.sendEventToAnalytics(REMINDER, "Frequency_" + timeValue, "" + formattedTime, 0);
                Timber.d("GA- frequency %s  value %s  ", "" + timeValue, "" + formattedTime);
            }


        } catch (NullPointerException ex) {
            Timber.d("GA- null pointer exception on reminder added screen  %s ", "" + ex.getMessage());

        } catch (IndexOutOfBoundsException ex) {
            Timber.d("GA- index out bounds exception on reminder added screen  %s ", "" + ex.getMessage());

        }
    }


    /**
     * Maps a day time type to its event suffix. Any value other than morning, afternoon or evening
     * falls through to "Night".
     */
    private String getTimeValue(int timeType) {
        String result = "";
        if (TimeTypeConstant.MORNING == timeType)
            result = "Morning";
        else if (TimeTypeConstant.AFTERNOON == timeType)
            result = "Afternoon";
        else if (TimeTypeConstant.EVENING == timeType)
            result = "Evening";
        else
            result = "Night";
        Timber.d("!!!!!! Google Analytics  time value is %s ", "" + result);
        return result;
    }
}
