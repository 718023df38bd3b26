package com.pellarix.pillreminder.testing;

import android.content.Context;

import com.pellarix.pillreminder.R;
import com.pellarix.pillreminder.models.ReminderDetailModel;
import com.pellarix.pillreminder.models.ReminderListModel;
import com.pellarix.pillreminder.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Reminders saved through the app's own models, as ReminderAddedActivity saves them.
 */
public final class TestData {

    private TestData() {
    }

    /** The dd-MM-yyyy date dayOffset days from today. */
    public static String date(int dayOffset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, dayOffset);
        return new SimpleDateFormat(Utility.DATE_PATTERN).format(calendar.getTime());
    }

    /** Today's time minutes from now, as the app writes dose times (clamped to today). */
    public static String timeFromNow(int minutes) {
        Calendar now = Calendar.getInstance();
        Calendar time = (Calendar) now.clone();
        time.add(Calendar.MINUTE, minutes);
        if (time.get(Calendar.DATE) != now.get(Calendar.DATE)) {
            time = (Calendar) now.clone();
            time.set(Calendar.HOUR_OF_DAY, minutes < 0 ? 0 : 23);
            time.set(Calendar.MINUTE, minutes < 0 ? 0 : 59);
        }
        return new SimpleDateFormat(Utility.TIME_PATTERN).format(time.getTime()).toUpperCase();
    }

    /** A daily reminder of name, 2 tablets for 10 days, with a pending row at each time on each day offset. */
    public static ReminderListModel saveReminder(String name, boolean lifetime, String[] times, int... dayOffsets) {
        ReminderListModel reminder = new ReminderListModel(2, 1, 2, 10, 1, 2, 2, 1, lifetime, false,
                date(0), date(9), 0, name, 1, String.join("T", times));
        reminder.save();
        for (int day : dayOffsets) {
            for (String time : times) {
                new ReminderDetailModel(reminder.getId(), false, 0, date(day), time, false, 1,
                        Utility.getDayTimeType(time), name, 0).save();
            }
        }
        return reminder;
    }

    /** Marks the first run as done, as LandingScreenActivity does on its first start. */
    public static void notFirstRun(Context context) {
        context.getSharedPreferences(context.getString(R.string.prefs_app_info), 0).edit()
                .putBoolean(context.getString(R.string.prefs_is_first_time), false).commit();
    }
}
