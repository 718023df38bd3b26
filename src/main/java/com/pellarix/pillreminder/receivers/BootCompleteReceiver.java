/*
 * Rebuilds and schedules the day's dose reminders when a boot broadcast or this receiver's own
 * repeat alarm arrives. On the boot action, or on an intent carrying the twelve_o_clock flag, it
 * writes today's and tomorrow's detail rows for every lifetime reminder. Then, on every call, it
 * does three things: it sets a wakeup alarm to AlarmReceiver for each non-snoozed row dated today
 * with medicine_status "1", it schedules the next repeat, and it marks older rows that are neither
 * taken nor missed as missed. The repeat alarm targets this same receiver, so each run arms the
 * next one. Context and intent are kept in fields because the helper methods read them instead of
 * taking parameters.
 */
package com.pellarix.pillreminder.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pellarix.pillreminder.models.ReminderDetailModel;
import com.pellarix.pillreminder.models.ReminderListModel;
import com.pellarix.pillreminder.utils.MedicineStatus;
import com.pellarix.pillreminder.utils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import timber.log.Timber;

public class BootCompleteReceiver extends BroadcastReceiver {


    private static final String NOTIFICATION_ID = "notificationId";
    private static final String REMINDER_ID = "reminderId";
    private static final String NAME = "name";
    /**
     * Set at the start of each onReceive. setAlarmForMedicine and repeat need it to build intents
     * and reach AlarmManager, so they must run after that assignment.
     */
    private Context context = null;
    private Intent intent = null;
    private boolean bypass = true;
    /**
     * Dates are stored and queried as strings in this form. Every find by date depends on rows
     * being written and looked up with the same pattern; a different pattern would match no rows.
     */
    private static final String DATE_PATTERN = "dd-MM-yyyy";


    /**
     * Extra key that onReceive reads and repeat writes. The two uses must stay equal, or the
     * repeat alarm would no longer create lifetime rows.
     */
    private String TWELVE_O_CLOCK = "twelve_o_clock";
    /**
     * Once set, it skips the twelve_o_clock branch, so entry creation is not run a second time for
     * the same boot broadcast.
     */
    private boolean bootCompleted = false;

    @Override
    public void onReceive(Context context, Intent intent) {

        this.context = context;
        this.intent = intent;

        Timber.d("intent received, trying to create notification");


        try {
            if (intent != null) {

                try {
                    // A null action throws here. The empty catch swallows it, bootCompleted stays
                    // false, and the next block still checks the twelve_o_clock extra.
                    if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
                        Timber.d("Boot completed detected  ");
                        bootCompleted = true;
                        addTodaysEntryForLifeTime();
                    }
                } catch (Exception e) {

                }

                try {
                    if (!bootCompleted) {
                        //get argument from the Intent
                        if (intent.getBooleanExtra(TWELVE_O_CLOCK, false)) {
                            Timber.d("intent received, and it's  12 o'clock ");
                            addTodaysEntryForLifeTime();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {
                Timber.d("intent received as null.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // These three run for any intent, even a null or unrecognised one. They run after entry
        // creation so that rows written above are already in the table when today's alarms are
        // queried.
        getAllReminderDetails();
        repeat();
        changeReminderStatus();

    }

    /**
     * For each lifetime reminder (Sugar stores the flag as 1), and for each of its timings, this
     * creates a row for today and one for tomorrow, with the medicine's name, status 1 and snooze
     * off. For example, timings "08:00 AMT08:00 PM" yield up to four rows. A row is written only
     * when find returns no row for that reminder id, date and time.
     */
    private void addTodaysEntryForLifeTime() {

        String currentDate = getCurrentDate();

        // This method catches no exceptions, for instance one from a null timings string. They
        // reach the catch in onReceive, which then goes on to schedule alarms.
        ArrayList<ReminderListModel> reminderModels = (ArrayList<ReminderListModel>) ReminderListModel.find(ReminderListModel.class, "is_lifetime = ?", "1");


        if (reminderModels != null) {
            Timber.d(" life time - for life time there are %s reminders  ", "" + reminderModels.size());


            Timber.d(" life time - for life time current date is  %s", "" + currentDate);


            for (int i = 0; i < reminderModels.size(); i++) {

                // timings are joined with "T" (SetReminderActivity.createTimingsString)
                String[] timings = reminderModels.get(i).getTimings().split("T");
                for (int j = 0; j < timings.length; j++) {

                    ArrayList<ReminderDetailModel> reminderDetailModels = (ArrayList<ReminderDetailModel>)
                            ReminderDetailModel.find(ReminderDetailModel.class, "reminder_id = ? and date = ? and time = ?", "" + reminderModels.get(i).getId(), currentDate, timings[j]);

                    // Looking up by reminder id, date and time makes repeated runs harmless: a
                    // boot run and a midnight run on the same day leave one row per dose, not two.
                    if (reminderDetailModels.isEmpty()) {
                        ReminderDetailModel reminderDetailModel = new ReminderDetailModel();
                        reminderDetailModel.setReminderId(reminderModels.get(i).getId());
                        reminderDetailModel.setName(reminderModels.get(i).getMedicineName());
                        reminderDetailModel.setTimeType(Utility.getDayTimeType(timings[j]));
                        reminderDetailModel.setDate(currentDate);
                        reminderDetailModel.setTime(timings[j]);
                        reminderDetailModel.setMedicineStatus(MedicineStatus.UNKNOWN);
                        reminderDetailModel.setSnooze(false);
                        reminderDetailModel.save();
                        Timber.d(" life time - data inserted into data base for  reminder id  %s  ", "" + reminderModels.get(i).getId());
                    } else {

                        Timber.d(" life time - data already exists for reminder id  %s  ", "" + reminderModels.get(i).getId());
                        Timber.d(" life time - existed data reminder date   %s  ", "" + reminderDetailModels.get(0).getDate());
                    }


                    //added for one extra date
                    String nextDate = getNextDate();
                    ArrayList<ReminderDetailModel> nextDayReminderDetailModels = (ArrayList<ReminderDetailModel>)
                            ReminderDetailModel.find(ReminderDetailModel.class, "reminder_id = ? and date = ? and time = ?", "" + reminderModels.get(i).getId(), nextDate, timings[j]);

                    if (nextDayReminderDetailModels.isEmpty()) {

                        ReminderDetailModel reminderDetailModel = new ReminderDetailModel();
                        reminderDetailModel.setReminderId(reminderModels.get(i).getId());
                        reminderDetailModel.setName(reminderModels.get(i).getMedicineName());
                        reminderDetailModel.setTimeType(Utility.getDayTimeType(timings[j]));
                        reminderDetailModel.setDate(nextDate);
                        reminderDetailModel.setTime(timings[j]);
                        reminderDetailModel.setMedicineStatus(MedicineStatus.UNKNOWN);
                        reminderDetailModel.setSnooze(false);
                        reminderDetailModel.save();
                        Timber.d("  2 life time - data inserted into data base for  reminder id  %s  ", "" + reminderModels.get(i).getId());
                    } else {

                        Timber.d(" 2 life time - data already exists for reminder id  %s  ", "" + reminderModels.get(i).getId());
                        Timber.d(" 2 life time - existed data reminder date   %s  ", "" + nextDayReminderDetailModels.get(0).getDate());
                    }


                }
            }
        } else {

            Timber.d(" life time - for life time there is %s reminder set yet. ", "No");
        }
    }

    private void setAlarmForMedicine(String name, String medicineDate, String medicineTime, long reminderId) {

        // The returned value is added to currentTimeMillis below, so it acts as a delay from now.
        // A value of zero or less means no alarm is set.
        long timeInMilli = Utility.getTimeInMilli(medicineDate + " " + medicineTime);

        int notificationId = 0;

        if (timeInMilli > 0) {

            Random random = new Random();
            int Low = 100001;
            int High = 100000001;
            notificationId = random.nextInt(High - Low) + Low;
            Intent alarmReceiver = new Intent(context, AlarmReceiver.class);
            alarmReceiver.putExtra(NAME, "" + name);
            // The value under reminderId is the detail row's id. NotificationRemoverReceiver reads
            // the same key and passes it to ReminderDetailModel.findById.
            alarmReceiver.putExtra(REMINDER_ID, reminderId);
            // The request code is the detail row id cast to int. PendingIntent matching ignores
            // extras, so cancel followed by set leaves at most one pending alarm per request code.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) reminderId, alarmReceiver, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInMilli, pendingIntent);
        }


    }

    private void repeat() {
        // The delay comes from Utility. The alarm targets this receiver with the flag set, so when
        // it fires, onReceive creates lifetime rows and calls repeat again; each run extends the
        // chain.
        long timeInMilli = Utility.getTimeInMilliForRepeat();
        int notificationId = (int) Utility.getUniqueRepeatId();

        if (timeInMilli > 0) {
            Intent alarmReceiver = new Intent(context, BootCompleteReceiver.class);
            alarmReceiver.putExtra(TWELVE_O_CLOCK, true);
            // Cancel followed by set replaces any pending repeat alarm that has the same request
            // code.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, alarmReceiver, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInMilli, pendingIntent);
        }

    }


    /**
     * Only rows dated today with medicine_status "1" get alarms. Rows for tomorrow written earlier
     * are armed on a later run, once their date becomes today.
     */
    private void getAllReminderDetails() {
        String currentDate = getCurrentDate();
        ArrayList<ReminderDetailModel> reminderDetailModels = (ArrayList<ReminderDetailModel>) ReminderDetailModel.
                find(ReminderDetailModel.class, "date = ? " + "and medicine_status = ?", currentDate, "1");

        if (reminderDetailModels.size() == 0) {
            Timber.d("no reminders for today %s ", currentDate);
        } else {
            for (int i = 0; i < reminderDetailModels.size(); i++) {
                Timber.d("reminders id is %s ", "" + reminderDetailModels.get(i).getId());
                Timber.d("medicine status is %s ", "" + reminderDetailModels.get(i).getMedicineStatus());

                String medicineName = "" + reminderDetailModels.get(i).getName();
                String medicineTime = "" + reminderDetailModels.get(i).getTime();
                String medicineDate = "" + reminderDetailModels.get(i).getDate();
                // The detail row's own id, not its reminder id, is passed on as both the request
                // code and the extra. Each dose time of one reminder therefore gets a separate
                // alarm.
                long reminderId = reminderDetailModels.get(i).getId();

                Timber.d(" details for in boot complete receiver %d reminder ", (i + 1));
                Timber.d("reminders id is %s ", "" + reminderDetailModels.get(i).getReminderId());
                Timber.d("reminders date is %s ", "" + medicineDate);
                Timber.d("reminders time is %s ", "" + medicineTime);
                Timber.d("reminders medicine name is %s ", "" + medicineName);

                if (!reminderDetailModels.get(i).isSnooze()) {

                    setAlarmForMedicine(medicineName, medicineDate, medicineTime, reminderId);
                }
            }

            Timber.d("found  %d reminders for today ", reminderDetailModels.size());

        }
    }

    /**
     * Formats today in the device's default time zone and locale. The result must equal the stored
     * date strings exactly for the finds above to match.
     */
    private String getCurrentDate() {

        Calendar calendar = Calendar.getInstance();

        Timber.d("Current time => %s ", "" + calendar.getTime());

        SimpleDateFormat df = new SimpleDateFormat(DATE_PATTERN);
        String formattedDate = df.format(calendar.getTime());

        return formattedDate;
    }


    /**
     * Calendar.add rolls over month and year ends, so the last day of a month gives the first day
     * of the next.
     */
    private String getNextDate() {

        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);  // number of days to add
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_PATTERN);
        String formattedDate = simpleDateFormat.format(c.getTime());
        Timber.d("date of tomorrow is %s ", "" + formattedDate);

        return formattedDate;

    }


    /**
     * Loads every detail row, not only today's. It marks as missed those that are neither taken
     * nor missed and whose date is strictly before today. A row dated today stays unchanged
     * however late its time, because only dates are compared.
     */
    private void changeReminderStatus() {

        Timber.d("at 12 o'clock changing reminders status ");

        // This date comes from Utility, not from getCurrentDate, and isBefore parses it with
        // DATE_PATTERN. If that parse fails, isBefore returns false and the row keeps its status.
        String CURRENT_TIME = Utility.getCurrentDate();

        Timber.d("at 12 o'clock current time is %s", "" + CURRENT_TIME);

        ArrayList<ReminderDetailModel> reminderDetailModels = (ArrayList<ReminderDetailModel>) ReminderDetailModel.listAll(ReminderDetailModel.class);


        for (int p = 0; p < reminderDetailModels.size(); p++) {

            ReminderDetailModel reminderDetailModel = reminderDetailModels.get(p);

            if (reminderDetailModel.getMedicineStatus() != MedicineStatus.TAKEN && reminderDetailModel.getMedicineStatus() != MedicineStatus.MISSED) {


                if (isBefore(CURRENT_TIME, reminderDetailModel.getDate())) {
                    Timber.d("at 12 o'clock setting reminder id's %s  %s status to  is missed ", "" + reminderDetailModel.getId(), "" + reminderDetailModel.getName());
                    reminderDetailModel.setMedicineStatus(MedicineStatus.MISSED);
                    reminderDetailModel.save();
                }

            }
        }

    }

    /**
     * Returns true only when endDate is a strictly earlier day than startDate; equal days or a
     * ParseException give false. Example: with startDate today, an endDate of yesterday gives
     * true, and an endDate of today gives false.
     */
    private boolean isBefore(String startDate, String endDate) {

        try {
            SimpleDateFormat formatter = new SimpleDateFormat(DATE_PATTERN);

            Timber.d("time 1 is  %s ", "" + startDate);
            Timber.d("time 2 is  %s ", "" + endDate);
            Date date1 = formatter.parse(startDate);
            Timber.d(" 40 minutes add");
            Date date2 = formatter.parse(endDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date2);
            calendar.add(Calendar.DATE, 0);
            date2 = calendar.getTime();

            Timber.d("current time  is %s ", "" + date1.getTime());
            Timber.d("reminder time  is  %s ", "" + date2.getTime());
            Timber.d("current time  to string is %s ", "" + date1.toString());
            Timber.d("reminder time  to string is  %s ", "" + date2.toString());

            if (date2.before(date1)) {
                Timber.d("reminder time is before the current time");
                return true;
            } else {
                Timber.d("reminder time is after the current time");
            }
        } catch (ParseException ex) {
            Timber.d("parse Exception is %s ", ex.getMessage());
        }
        return false;
    }
}
