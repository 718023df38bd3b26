/*
 * Static helpers for a reminder app. They turn dd-MM-yyyy date strings and hh:mm a time strings
 * into day counts, lists of days, display labels and delays until a moment, and they sort a time
 * into morning, afternoon, evening or night. Each method builds its own SimpleDateFormat, and
 * every date or time passes between methods as a string. Failed parses are caught: a method logs
 * them and returns a fallback (the input, 0, null or the current time) instead of throwing. The
 * class also reads the user's sound, vibration and snooze settings from one private preferences
 * file. Shared state comes from the BaseApplication singleton: the KitKat check, the analytics
 * Tracker and the landing-screen list that getMedicineCount scans.
 */
package com.pellarix.pillreminder.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.pellarix.pillreminder.BaseApplication;
import com.pellarix.pillreminder.R;
import com.pellarix.pillreminder.models.LandingScreenDateModel;
import com.pellarix.pillreminder.models.LandingScreenNameModel;
import com.pellarix.pillreminder.models.ReminderDetailModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * This is a utility class containing all utility methods
 */
public class Utility {

    /**
     * In these SimpleDateFormat patterns, hh is the 12-hour clock (01 to 12) and a is the AM/PM
     * marker, so TIME_PATTERN gives text such as 08:30 PM in an English locale. Times parsed back
     * with it keep only minutes.
     */
    public static final String DATE_PATTERN = "dd-MM-yyyy";
    public static final String TIME_PATTERN = "hh:mm a";
    public static final String DATE_TIME_PATTERN = "dd-MM-yyyy hh:mm a";

    //Analytics Actions
    public static final String ACTION_SEARCH_CHARACTER_COUNT = "Character count";
    public static final String ACTION_SEARCH_SELECTED = "Selected";
    public static final String ACTION_SEARCH_INDEX_CLICKED = "Index clicked";
    public static final String ACTION_SEARCH_MEDICINE_SELECTION_TIME = "Medicine Selection Time";

    public static final String ACTION_DELETED_MEDICINE = "Deleted Medicine";
    public static final String ACTION_BUTTON_CLICK = "Button Click";
    public static final String ACTION_SCHEDULE = "Schedule";
    public static final String ACTION_DONE = "Done";
    public static final String ACTION_ADD_MORE = "Add More";
    public static final String ACTION_EDITED_MEDICINE = "Edited Medicine";

    public static final String ACTION_SET_REMINDER_MEDICINE_NAME = "Medicine Name";
    public static final String ACTION_ACTION_BAR = "Action Bar";

    public static final String ACTION_SNOOZE_MEDICINE = "Snooze Medicine";
    public static final String ACTION_HAD_MEDICINE = "Had Medicine";
    public static final String ACTION_MISSED_MEDICINE = "Missed Medicine";
    public static final String ACTION_EDITED_MISSED_MEDICINE = " Edit Missed Medicine";

    public static final String ACTION_SET_REMINDER_INJECTION = "Injection";
    public static final String ACTION_SET_REMINDER_SYRUP = "Syrup";
    public static final String ACTION_SET_REMINDER_TABLETS = "Tablets";
    public static final String ACTION_SET_REMINDER_CAPSULES = "Capsules";

    public static final String ACTION_SET_REMINDER_FREQUENCY_MORNING = "Frequency Morning";
    public static final String ACTION_SET_REMINDER_FREQUENCY_NIGHT = "Frequency Night";
    public static final String ACTION_SET_REMINDER_FREQUENCY_AFTERNOON = "Frequency Noon";
    public static final String ACTION_SET_REMINDER_FREQUENCY_EVENING = "Frequency Evening";

    public static final String ACTION_SET_REMINDER_DURATION_WEEKS = "Duration Weeks";
    public static final String ACTION_SET_REMINDER_DURATION_MONTHS = "Duration Months";
    public static final String ACTION_SET_REMINDER_DURATION_DAYS = "Duration Days";
    public static final String ACTION_SET_REMINDER_DURATION_LIFETIME = "Duration Lifetime";

    public static final String ACTION_POP_UP_HAD_MEDICINE = "Popup_Had_Your_Medicine";
    public static final String ACTION_POP_UP_DELETE_REMINDER = "Popup_Had_Delete_Reminder";
    public static final String ACTION_POP_UP_DELETE_SNACKBAR = "Popup_Had_Delete_Snackbar";


    public static final String CATEGORY_REMINDER_SUCCESS = "Reminder Success";
    public static final String ACTION_FREQUENCY_SETTING = "Frequency_Settings_DayDiff";
    public static final int DATA_SIZE_FOR_LIFE_TIME = 10;

    /**
     * This method is used to change status bar as required
     *
     * @param on,       represents whether to make status bar transparent or not
     * @param activity, represent activity needed for styling
     * @param color,    color to set for status bar
     */
    public static void setTranslucentStatus(boolean on, Activity activity, int color) {
        // Check for Kit Kat Device
        if (BaseApplication.getInstance().isOnKitKat()) {
            // The flag is changed on a copy of the window attributes, and the change takes effect
            // only when setAttributes writes the copy back.
            Window win = activity.getWindow();
            WindowManager.LayoutParams winParams = win.getAttributes();
            final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            if (on) {
                // OR sets the translucent-status bit and AND with the inverted mask clears it, so
                // the window's other flags stay as they were.
                winParams.flags |= bits;
            } else {
                winParams.flags &= ~bits;
            }
            win.setAttributes(winParams);
            //Color Custom Status bar to specific color
            StatusBarColor tintManager = new StatusBarColor(activity);
            // enable status bar tint
            tintManager.setStatusBarTintEnabled(true);
            // set a custom tint color for status bar
            tintManager.setStatusBarTintResource(color);
        }
    }

    /**
     * Counts calendar days from startDate to endDate with both ends included, so equal strings
     * give 1 without any arithmetic. If a string fails to parse, its Calendar keeps the current
     * moment, and the count is then measured against now.
     */
    public static int getDateDifference(String startDate, String endDate) {
        int dayCount = 1;
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
        try {
            c1.setTime(sdf.parse(startDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            c2.setTime(sdf.parse(endDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (!startDate.equals(endDate)) {
            Timber.d("start Date is %s", startDate);
            Timber.d("end Date %s", endDate);
            // The millisecond gap is divided by one day (86,400,000 ms), and the int division
            // drops any part-day. An end date before the start gives zero or a negative count.
            int dayDifference = (int) ((c2.getTime().getTime() - c1.getTime().getTime()) / (1000 * 60 * 60 * 24));
            Timber.d("day difference  will be %d ", dayDifference);
            // Both days count: start d and end d+2 give 3.
            dayCount = dayDifference + 1;
        }
        return dayCount;
    }

    /**
     * This method is used to get current date
     *
     * @return string containing current date
     */
    public static String getCurrentDate() {
        Calendar cal = Calendar.getInstance();
        Timber.d("Current time => %s ", "" + cal.getTime());
        // Uses the device's default time zone and locale, so the string is today's date as the
        // user sees it, for example 05-03-2024 written as dd-MM-yyyy.
        SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_PATTERN);
        String formattedDate = dateFormat.format(cal.getTime());

        return formattedDate;
    }

    /**
     * Returns the current time of day in TIME_PATTERN, to the minute, with seconds dropped.
     */
    public static String getCurrentTime() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat timeFormat = new SimpleDateFormat(TIME_PATTERN);
        String currentTime = timeFormat.format(cal.getTime());
        Timber.d("frequency start time is %s", "" + currentTime);

        return currentTime;
    }

    /**
     * This method is used to get unique id for repeatable alarm
     *
     * @return
     */
    public static long getUniqueRepeatId() {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
        Date d = null;
        long timeUniqueId = 0;
        try {
            // Formatting today's date and parsing it back drops the time of day, so the id is the
            // epoch milliseconds of today's local midnight. Every call on the same day gets the
            // same value.
            d = sdf.parse(getCurrentDate());
        } catch (ParseException ex) {
            // A parse failure returns 0 instead of a midnight value.
            return timeUniqueId;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        timeUniqueId = cal.getTimeInMillis();
        return timeUniqueId;
    }

    /**
     * This method is used to get day of week on the basis of current date
     *
     * @param date, date whose day of week is to be found
     * @return string representing day of week of given date
     */
    public static String getDayOfWeek(String date, String currentDate) {
        String day;
        // The literal Today replaces the weekday name whenever the two strings match exactly,
        // without parsing either one.
        if (date.equals(currentDate))
            return "Today";
        else {
            SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
            Date d = null;
            try {
                d = sdf.parse(date);
            } catch (ParseException ex) {
                return date;
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(d);
            day = getDayValue(cal.get(Calendar.DAY_OF_WEEK), false);
            // getDayValue returns upper-case names, so this keeps the first letter and lower-cases
            // the rest. MONDAY becomes Monday.
            day = day.substring(0, 1) + day.substring(1, day.length()).toLowerCase();
            return day;
        }
    }

    /**
     * This method is used to get day from day value
     *
     * @param dayValue
     * @param shortString
     * @return
     */
    public static String getDayValue(int dayValue, boolean shortString) {
        String day = "";
        switch (dayValue) {
            case Calendar.SUNDAY:
                day = shortString ? "Sun" : "SUNDAY";
                break;
            case Calendar.MONDAY:
                day = shortString ? "Mon" : "MONDAY";
                break;
            case Calendar.TUESDAY:
                day = shortString ? "Tue" : "TUESDAY";
                break;
            case Calendar.WEDNESDAY:
                day = shortString ? "Wed" : "WEDNESDAY";
                break;
            case Calendar.THURSDAY:
                day = shortString ? "Thu" : "THURSDAY";
                break;
            case Calendar.FRIDAY:
                day = shortString ? "Fri" : "FRIDAY";
                break;
            // Any value outside Sunday to Friday, including invalid numbers, is reported as
            // Saturday.
            default:
                day = shortString ? "Sat" : "SATURDAY";
                break;
        }
        return day;
    }

    /**
     * This method is used to get date in format 'Month' Day
     *
     * @param date
     * @return
     */
    public static String getReminderHeaderDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
        Date d = null;
        try {
            d = sdf.parse(date);
        } catch (ParseException ex) {
            return date;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        // The month index from Calendar is zero-based and getMonthValue maps it the same way. Day
        // 22 of Calendar.MARCH becomes March 22nd through formatMonthDay.
        date = getMonthValue(cal.get(Calendar.MONTH), false) + " " + formatMonthDay(cal.get(Calendar.DAY_OF_MONTH));
        return date;
    }

    /**
     * This method if used to get date in format Month day only
     *
     * @param date
     * @return
     */
    public static String getFrequencyDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
        Date d = null;
        try {
            d = sdf.parse(date);
        } catch (ParseException ex) {
            return date;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        // Unlike getReminderHeaderDate, the day number has no suffix, so the same day gives March
        // 22.
        String dateday = cal.get(Calendar.DAY_OF_MONTH) + "";
        date = getMonthValue(cal.get(Calendar.MONTH), false) + " " + dateday;
        return date;
    }

    /**
     * This method is used to get month from month value
     *
     * @param monthValue
     * @param shortString
     * @return
     */
    public static String getMonthValue(int monthValue, boolean shortString) {
        String month = "";
        Timber.d("month value is %d", monthValue);
        switch (monthValue) {
            case Calendar.JANUARY:
                month = shortString ? "Jan" : "January";
                break;
            case Calendar.FEBRUARY:
                month = shortString ? "Feb" : "February";
                break;
            case Calendar.MARCH:
                month = shortString ? "Mar" : "March";
                break;
            case Calendar.APRIL:
                month = shortString ? "Apr" : "April";
                break;
            // May has no shorter form, so both styles return the same text.
            case Calendar.MAY:
                month = "May";
                break;
            case Calendar.JUNE:
                month = shortString ? "Jun" : "June";
                break;
            case Calendar.JULY:
                month = shortString ? "Jul" : "July";
                break;
            case Calendar.AUGUST:
                month = shortString ? "Aug" : "August";
                break;
            case Calendar.SEPTEMBER:
                month = shortString ? "Sep" : "September";
                break;
            case Calendar.OCTOBER:
                month = shortString ? "Oct" : "October";
                break;
            case Calendar.NOVEMBER:
                month = shortString ? "Nov" : "November";
                break;
            // Any index other than JANUARY to NOVEMBER, including an out-of-range number, falls to
            // December.
            default:
                month = shortString ? "Dec" : "December";
                break;
        }
        return month;
    }

    /**
     * This method is used to get list containing all the dates between given two dates
     *
     * @param startdate
     * @param enddate
     * @return
     */

    public static List<String> getDaysBetweenDates(String startdate, String enddate) {
        List<String> dates = new ArrayList<String>();
        // Equal strings return a one-item list without parsing, so a malformed date given as both
        // arguments is returned unchanged.
        if (startdate.equals(enddate)) {
            dates.add(startdate);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            Date date1;
            try {
                date1 = sdf.parse(startdate);
                final Date date2 = sdf.parse(enddate);
                int i = 0;
                // date1 starts as the parsed start date and later holds the day added in the
                // previous pass. On the first pass i is 0, so c2 equals the start and date1 does
                // not move. The loop stops once date1 reaches date2.
                while (date1.before(date2)) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                    Calendar c2 = Calendar.getInstance();
                    try {
                        // Each pass re-parses startdate and adds i days to it, so the result is
                        // always counted from the start and never from the previous day.
                        c2.setTime(dateFormat.parse(startdate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    c2.add(Calendar.DATE, i);
                    String output = dateFormat.format(c2.getTime());
                    // The check uses date1 from the previous pass, not the new day, so the end
                    // date is still added. For start 01-03-2024 and end 03-03-2024, the passes add
                    // 01, 02 and 03, and then date1 equals the end and the loop stops.
                    if (date1.before(date2)) {
                        dates.add(output);
                    }
                    date1 = c2.getTime();
                    i++;
                }

                Timber.d(" !!!!!!!!!   dates are %s ", "" + dates);
            } catch (ParseException e) {
                Timber.d("date parse exception is %s ", "" + e.getMessage());

            }
        }


        return dates;
    }

    /**
     * Same walk as getDaysBetweenDates, but it moves timeGap days per step from the start and
     * includes the end only when a step lands on it exactly.
     */
    public static List<String> getDaysBetweenDatesForFrequency(String startdate, String enddate, int timeGap) {
        List<String> dates = new ArrayList<String>();
        if (startdate.equals(enddate)) {
            dates.add(startdate);
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            Date date1;
            try {
                date1 = sdf.parse(startdate);
                final Date date2 = sdf.parse(enddate);
                int i = 0;
                // Trace with start 01-03-2024, end 06-03-2024 and timeGap 2: i=0 adds 01 and
                // leaves date1 unchanged, i=2 adds 03, i=4 adds 05, and i=6 gives 07, which is
                // past the end, so it is skipped and ends the loop.
                while (date1.before(date2)) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                    Calendar c2 = Calendar.getInstance();
                    try {
                        c2.setTime(dateFormat.parse(startdate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    c2.add(Calendar.DATE, i);
                    String output = dateFormat.format(c2.getTime());
                    // The new date itself is checked, so a step past the end is not added.
                    if (!c2.getTime().after(date2)) {
                        dates.add(output);
                    }
                    date1 = c2.getTime();
                    // The offset from the start grows by timeGap, so the days are start,
                    // start+timeGap, start+2*timeGap and so on.
                    i += timeGap;
                }
                Timber.d(" !!!!!!!!!   dates are %s ", "" + dates);
                Timber.d(" !!!!!!!!!   time gap is %s ", "" + timeGap);
            } catch (ParseException e) {
                Timber.d("date parse exception is %s ", "" + e.getMessage());

            }
        }
        return dates;
    }

    /**
     * Returns the current date and time to the minute in DATE_TIME_PATTERN. The methods below
     * parse it back as their minute-precision now.
     */
    public static String getCurrentTimeFull() {
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTERN);
        String strDate = sdf.format(d);

        return strDate;
    }

    /**
     * This method is used to get time difference between date given and current date in given format
     *
     * @param medicineDate
     * @return
     */
    public static long getTimeInMilli(String medicineDate) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_PATTERN);
        long diff = 0;
        try {
            // Now is taken through the formatted string, so both values are cut to the minute and
            // the seconds already past are ignored.
            Date d1 = format.parse(Utility.getCurrentTimeFull());
            Date d2 = format.parse(medicineDate);
            // The result is positive when medicineDate is still ahead, negative when it has
            // passed, and 0 when either parse fails.
            diff = d2.getTime() - d1.getTime();


        } catch (Exception e) {
            e.printStackTrace();
        }
        Timber.d("Current time => %s ", "" + getCurrentTimeFull());
        Timber.d("medicine time => %s ", "" + medicineDate);
        Timber.d("time in millisecond => %s ", "" + diff);

        return diff;
    }

    /**
     * Builds the next local midnight from the minute-precision current time, or returns null if
     * the round trip through the string fails to parse.
     */
    private static Date getTime() {

        Date modifiedDate = null;
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_PATTERN);
        try {
            Date date = format.parse(Utility.getCurrentTimeFull());
            final Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_YEAR, 1); // increment the day
            // Setting HOUR_OF_DAY to 0 after AM_PM leaves the hour at the start of the day.
            // Seconds and milliseconds are already zero from the parse, so the result is exactly
            // midnight.
            calendar.set(Calendar.AM_PM, Calendar.AM);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            modifiedDate = calendar.getTime();
        } catch (ParseException e) {
            Timber.d("getTime() date parsing error is %s ", "" + e.getMessage());
        }
        return modifiedDate;
    }

    /**
     * Returns the milliseconds from now until the next local midnight. Just after 23:30 it is
     * about 30 minutes, or 1,800,000 ms.
     */
    public static long getTimeInMilliForRepeat() {

        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        // Both times use full millisecond precision, so the delay lands on midnight itself rather
        // than on a minute boundary.
        long timeInMillis = c.getTimeInMillis() - System.currentTimeMillis();
        Timber.d("required time in millisecond for 12 is %s", "" + timeInMillis);
        Timber.d("required time in minutes for 12 is %s", "" + (c.getTimeInMillis() - System.currentTimeMillis()) / (1000 * 60));

        // Only logs the older minute-based value for comparison; its result is not used here.
        getTimeInMilliForRepeatOld();
        return timeInMillis;
    }

    /**
     * Computes the same delay to midnight through getTime and minute-precision parsing, and only
     * writes it to the log. Nothing is logged when getTime returns null.
     */
    private static void getTimeInMilliForRepeatOld() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_PATTERN);
        Date d2 = getTime();
        long diff = 0;
        if (d2 != null) {
            try {
                Date d1 = format.parse(Utility.getCurrentTimeFull());
                diff = d2.getTime() - d1.getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Timber.d("old Current time => %s ", "" + getCurrentTimeFull());
            Timber.d("old repeat time is  => %s ", "" + format.format(d2.getTime()));
            Timber.d("old repeat time in millisecond => %s ", "" + diff);
            Timber.d("old required time in minutes for 12 is %s", "" + (diff / (1000 * 60)));
        }

    }

    /**
     * This method is used to get notification sound preference of user
     *
     * @param context
     * @return
     */
    public static Uri getUserPreferredSoundUri(Context context) {
        // All user settings are read from one private preferences file whose name comes from a
        // string resource, so the writer must use that same name.
        SharedPreferences sharedPrefs = context.getSharedPreferences(context.getResources().getString(R.string.string_pref_setting_title), Context.MODE_PRIVATE);
        // With no saved value the method returns null, and no Uri is parsed.
        String soundUri = sharedPrefs.getString(context.getResources().getString(R.string.string_pref_setting_notification_sound_uri), null);
        Timber.d("sound uri is %s", "" + soundUri);
        Uri uri = null;
        if (soundUri != null)
            uri = Uri.parse(soundUri);

        return uri;
    }

    /**
     * This method is used to get preferred vibration preference of user
     *
     * @param context
     * @return
     */
    public static boolean isVibrationSelected(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(context.getResources().getString(R.string.string_pref_setting_title), Context.MODE_PRIVATE);
        // Vibration is off when no value has been saved.
        boolean isSelected = sharedPrefs.getBoolean(context.getResources().getString(R.string.string_pref_setting_is_vibration_on), false);
        Timber.d("vibration is %s", "" + isSelected);
        return isSelected;
    }

    /**
     * This method is used to get preferred snooze length of user
     *
     * @param context
     * @return
     */
    public static int getUserPreferredSnoozeLenght(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(context.getResources().getString(R.string.string_pref_setting_title), Context.MODE_PRIVATE);
        // Snooze length defaults to 5 when unset; callers read it as a plain int.
        int snoozeLength = sharedPrefs.getInt(context.getResources().getString(R.string.string_pref_setting_snooze_length), 5);
        Timber.d("snooze length is %s", "" + snoozeLength);
        return snoozeLength;
    }

    /**
     * This method is used to get count of medicine which contains continuous medicine details
     *
     * @param mMedicineName
     * @param currentDate
     * @return
     */
    public static int getMedicineCount(String mMedicineName, String currentDate) {

        BaseApplication application = BaseApplication.getInstance();
        int medicineCount = 0;

        // Walks the shared landing-screen list in BaseApplication to find the entry whose date
        // string equals currentDate exactly.
        for (int i = 0; i < application.getLandingScreenDateModelArrayList().size(); i++) {
            if (application.getLandingScreenDateModelArrayList().get(i).getDate().equals(currentDate)) {
                for (int j = 0; j < application.getLandingScreenDateModelArrayList().get(i).getLandingScreenNameModelArrayList().size(); j++) {
                    // Each name entry is identified by the name in its first reminder detail, so
                    // every entry scanned needs at least one reminder.
                    if (application.getLandingScreenDateModelArrayList().get(i).getLandingScreenNameModelArrayList().get(j).getReminderDetailModelArrayList().get(0).getName().equals(mMedicineName)) {
                        // Returns the number of reminders for the first matching medicine on that
                        // date and stops the search. If the date or the name is not found, the
                        // result stays 0.
                        medicineCount = application.getLandingScreenDateModelArrayList().get(i).getLandingScreenNameModelArrayList().get(j).getReminderDetailModelArrayList().size();
                        return medicineCount;
                    }
                }
            }
        }

        return medicineCount;
    }

    /**
     * Adds an English ordinal suffix to a day number. 1 gives 1st, 22 gives 22nd, 23 gives 23rd
     * and 31 gives 31st.
     */
    public static String formatMonthDay(int day) {
        String dayStr = "";
        // 11, 12 and 13 take th even though they end in 1, 2 and 3, so this range is checked
        // before the last-digit switch.
        if (day >= 11 && day <= 13)
            dayStr = day + "th";
        else {
            switch (day % 10) {
                case 1:
                    dayStr = day + "st";
                    break;
                case 2:
                    dayStr = day + "nd";
                    break;
                case 3:
                    dayStr = day + "rd";
                    break;
                default:
                    dayStr = day + "th";
            }
        }
        return dayStr;
    }

    /**
     * Sends a screen view with the given name to the app's shared Tracker. Any exception is logged
     * and swallowed, so analytics problems never reach the caller.
     */
    public static void sendScreenToAnalytics(String screen) {
        try {
            Timber.d("Send screen Name" + screen);
            Tracker mTracker = BaseApplication.getInstance().getTracker();
            mTracker.setScreenName(screen);
            mTracker.send(new HitBuilders.AppViewBuilder().build());
        } catch (Exception ex) {
            Timber.e("Send screen method" + Log.getStackTraceString(ex));
        }
    }

    /**
     * Sends one event hit with category, action, label and value. As with screen views, any
     * failure is only logged.
     */
    public static void sendEventToAnalytics(String category, String action, String label, int value) {
        try {
            Timber.d("GA info  category is %s , action is %s , lable is %s and value is %s .", category, action, label, "" + value);
            Tracker mTracker = BaseApplication.getInstance().getTracker();
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value)
                    .build());
        } catch (Exception ex) {
            Timber.e("Send event method" + Log.getStackTraceString(ex));
        }
    }

    /**
     *
     * @param timeToCheck , time to check
     * @return return time type as
     *  1 = morning ,
     *  2 = noon ,
     *  3 = evening
     *  4 = night
     *
     */
    public static int getDayTimeType(String timeToCheck) {
        // MORNING is also the result if an unexpected exception escapes the checks below.
        int timeType = TimeTypeConstant.MORNING;
        try {
            Timber.d("time to check is %s ",""+ timeToCheck);
            // checking morning time
            if (isMorning(timeToCheck))
                timeType = TimeTypeConstant.MORNING;
            else {
                // The checks run in a fixed order and the first match wins. For 11:30 am the
                // morning check fails (past 11:00 am) and the afternoon check passes. A time that
                // matches no range, or fails to parse, becomes NIGHT without isNight being called.
                if (isAfternoon(timeToCheck))
                    timeType = TimeTypeConstant.AFTERNOON;
                else if (isEvening(timeToCheck))
                    timeType = TimeTypeConstant.EVENING;
                else
                    timeType = TimeTypeConstant.NIGHT;

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeType;
    }

    public static boolean isMorning(String timeToCheck) {
        try {
            String morningStart = "03:01 am";  // start time
            String morningEnd = "11:00 am"; // end time
            // Parsing only hh:mm a places each time on the same default day, so the comparisons
            // below measure time of day alone.
            Date startDate = new SimpleDateFormat(TIME_PATTERN).parse(morningStart);
            final Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(startDate);

            Date nightEndDate = new SimpleDateFormat(TIME_PATTERN).parse(morningEnd);
            final Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(nightEndDate);

            Date dateToCheck = new SimpleDateFormat(TIME_PATTERN).parse(timeToCheck);
            // The Calendar round trip hands back the same instant, so dateToCheck is unchanged.
            final Calendar calendarToCheck = Calendar.getInstance();
            calendarToCheck.setTime(dateToCheck);
            dateToCheck = calendarToCheck.getTime();

            // Both bounds are inclusive, so 11:00 am is still morning and 11:01 am is afternoon.
            if (!dateToCheck.before(startCalendar.getTime()) && !dateToCheck.after(endCalendar.getTime())) {
                Timber.d("time to check , it is %s ", " morning");
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Matches times from 11:01 am through 4:00 pm, both ends included, using the same time-of-day
     * comparison as isMorning.
     */
    public static boolean isAfternoon(String timeToCheck) {
        try {
            String noonStart = "011:01 am";  // start time
            String noonEnd = "04:00 pm"; // end time
            Date startDate = new SimpleDateFormat(TIME_PATTERN).parse(noonStart);
            final Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(startDate);

            Date nightEndDate = new SimpleDateFormat(TIME_PATTERN).parse(noonEnd);
            final Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(nightEndDate);

            Date dateToCheck = new SimpleDateFormat(TIME_PATTERN).parse(timeToCheck);
            final Calendar calendarToCheck = Calendar.getInstance();
            calendarToCheck.setTime(dateToCheck);
            dateToCheck = calendarToCheck.getTime();

            if (!dateToCheck.before(startCalendar.getTime()) && !dateToCheck.after(endCalendar.getTime())) {
                Timber.d("time to check , it is %s ", " afternoon");
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Matches times from 4:01 pm through 9:00 pm, both ends included. A time that fails to parse
     * returns false.
     */
    public static boolean isEvening(String timeToCheck) {
        try {
            String eveningStart = "04:01 pm";  // start time
            String eveningEnd = "09:00 pm"; // end time
            Date startDate = new SimpleDateFormat(TIME_PATTERN).parse(eveningStart);
            final Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(startDate);

            Date nightEndDate = new SimpleDateFormat(TIME_PATTERN).parse(eveningEnd);
            final Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(nightEndDate);

            Date dateToCheck = new SimpleDateFormat(TIME_PATTERN).parse(timeToCheck);
            final Calendar calendarToCheck = Calendar.getInstance();
            calendarToCheck.setTime(dateToCheck);
            dateToCheck = calendarToCheck.getTime();

            if (!dateToCheck.before(startCalendar.getTime()) && !dateToCheck.after(endCalendar.getTime())) {
                Timber.d("time to check , it is %s ", " evening");
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isNight(String timeToCheck) {
        try {
            String nightStart = "09:01 pm";  // start time
            // Because start and end fall on the same parsed day, the range wraps. 11:00 pm is not
            // before the start and 2:00 am is not after the end, so both pass, while 10:00 am
            // fails both tests.
            String nightEnd = "3:00 am"; // end time
            Date startDate = new SimpleDateFormat(TIME_PATTERN).parse(nightStart);
            final Calendar startCalendar = Calendar.getInstance();
            startCalendar.setTime(startDate);

            Date nightEndDate = new SimpleDateFormat(TIME_PATTERN).parse(nightEnd);
            final Calendar endCalendar = Calendar.getInstance();
            endCalendar.setTime(nightEndDate);

            Date dateToCheck = new SimpleDateFormat(TIME_PATTERN).parse(timeToCheck);
            final Calendar calendarToCheck = Calendar.getInstance();
            calendarToCheck.setTime(dateToCheck);
            dateToCheck = calendarToCheck.getTime();

            // The night runs past midnight, so a time after the start or before the end counts.
            if (!dateToCheck.before(startCalendar.getTime()) || !dateToCheck.after(endCalendar.getTime())) {
                Timber.d("time to check , it is %s ", " night");
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }


}
