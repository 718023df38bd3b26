/*
 * Keeps the reminder database and the system alarms in step each time an intent arrives. On a boot
 * completed intent, or on one carrying the midnight flag, it first makes sure every lifetime
 * reminder has a detail record for today and tomorrow at each of its timings. It then schedules a
 * wake-up alarm to AlarmReceiver for each of today's records with medicine status 1 that is
 * neither snoozed nor already notified. Finally it schedules the next midnight run as a broadcast
 * to BootCompleteReceiver. The context field is set at the start of onHandleIntent and is used by
 * both alarm helpers, so they must run only after it is set.
 */
package com.pellarix.pillreminder.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pellarix.pillreminder.models.ReminderDetailModel;
import com.pellarix.pillreminder.models.ReminderListModel;
import com.pellarix.pillreminder.receivers.AlarmReceiver;
import com.pellarix.pillreminder.receivers.BootCompleteReceiver;
import com.pellarix.pillreminder.utils.MedicineStatus;
import com.pellarix.pillreminder.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import timber.log.Timber;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */

public class AddNotificationService extends IntentService {

    /**
     * Dates are stored and queried as text in this pattern (zero-padded day, month, four-digit
     * year). Because find compares strings, a change here must match how existing records were
     * saved.
     */
    private static final String DATE_PATTERN = "dd-MM-yyyy";
    private static final String REMINDER_ID = "reminderId";
    private static final String NOTIFICATION_ID = "notificationId";
    private static final String NAME = "name";


    private Context context = null;
    private Intent intent = null;
    /**
     * Set when a boot intent is seen. While it is true the midnight-flag branch is skipped, so one
     * intent does not add the lifetime entries twice.
     */
    private boolean bypass = true;
    /**
     * Extra key that marks the midnight broadcast built in repeat(); it is read back in
     * onHandleIntent.
     */
    private String TWELVE_O_CLOCK = "twelve_o_clock";
    private boolean bootCompleted = false;

    public AddNotificationService() {
        super("AddNotificationService");
    }

    public AddNotificationService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Both alarm helpers build intents and look up AlarmManager through this field, so it has
        // to be set before either of them runs.
        context = getApplicationContext();
        this.intent = intent;
        Timber.d("intent received, trying to create notification");
        try {
            // A null intent skips only the lifetime step; today's alarms and the next midnight run
            // are still scheduled below.
            if (null != intent) {
                // checking whether device is booted up or not. if it's boot then a flag-bootCompleted will become true.
                try {
                    // An intent with no action makes getAction() throw here, and the empty catch
                    // lets that intent fall through to the midnight check.
                    if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
                        Timber.d("Boot completed detected  ");
                        bootCompleted = true;
                        // life time reminder field.
                        addTodaysEntryForLifeTime();
                    }
                } catch (Exception ex) {
                }
                try {
                    // checking whether it's 12 o' clock by confirming this intent came by repeat method below or was due to boot complete intent.
                    if (!bootCompleted && intent.getBooleanExtra(TWELVE_O_CLOCK, false)) {
                        Timber.d("intent received, and it's  12 o'clock ");
                        // life time reminder field.
                        addTodaysEntryForLifeTime();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                Timber.d("intent received as null.");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // fetch all reminders from db for today with medicine status 1.
        getAllReminderDetails();

        // to fire intent for next call for 12 midnight.
        repeat();
    }

    /**
     * Finds every reminder with is_lifetime = 1 and splits its timings on "T". For each timing it
     * inserts a detail record for today and for tomorrow unless one with the same reminder id,
     * date and time already exists, so repeated boot or midnight runs create no duplicates. Two
     * timings can therefore yield up to four new records. New records start with status UNKNOWN
     * and are not snoozed.
     */
    private void addTodaysEntryForLifeTime() {
        String currentDate = getCurrentDate();
        ArrayList<ReminderListModel> reminderModels = (ArrayList<ReminderListModel>)
                ReminderListModel.find(ReminderListModel.class, "is_lifetime = ?", "1");
        if (reminderModels != null) {
            Timber.d(" life time - for life time there are %s reminders  ", "" + reminderModels.size());
            Timber.d(" life time - for life time current date is  %s", "" + currentDate);
            for (int i = 0; i < reminderModels.size(); i++) {
                // timings are joined with "T" (SetReminderActivity.createTimingsString)
                String[] timings = reminderModels.get(i).getTimings().split("T");
                for (int j = 0; j < timings.length; j++) {
                    ArrayList<ReminderDetailModel> reminderDetailModels = (ArrayList<ReminderDetailModel>)
                            ReminderDetailModel.find(ReminderDetailModel.class, "reminder_id = ? and date = ? and time = ?",
                                    "" + (reminderModels.get(i).getId()), currentDate, timings[j]);
                    // Only a missing record is inserted; an existing one, whatever its status, is
                    // left untouched.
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
                        Timber.d(" life time - data inserted into data base for  reminder id  %s  ", "" +
                                (reminderModels.get(i).getId()));
                    } else {
                        Timber.d(" life time - data already exists for reminder id  %s  ", "" +
                                (reminderModels.get(i).getId()));
                        Timber.d(" life time - existed data reminder date   %s  ", "" +
                                (reminderDetailModels.get(0).getDate()));
                    }


                    // insert the next day reminder also.
                    String nextDate = getNextDate();
                    // Tomorrow's record is created ahead of time with the same existence check, so
                    // it is already present when the date changes, even if the midnight run comes
                    // late.
                    reminderDetailModels = (ArrayList<ReminderDetailModel>)
                            ReminderDetailModel.find(ReminderDetailModel.class, "reminder_id = ? and date = ? and time = ?",
                                    "" + (reminderModels.get(i).getId()), nextDate, timings[j]);
                    if (reminderDetailModels.isEmpty()) {
                        ReminderDetailModel reminderDetailModel = new ReminderDetailModel();
                        reminderDetailModel.setReminderId(reminderModels.get(i).getId());
                        reminderDetailModel.setName(reminderModels.get(i).getMedicineName());
                        reminderDetailModel.setTimeType(Utility.getDayTimeType(timings[j]));
                        reminderDetailModel.setDate(nextDate);
                        reminderDetailModel.setTime(timings[j]);
                        reminderDetailModel.setMedicineStatus(MedicineStatus.UNKNOWN);
                        reminderDetailModel.setSnooze(false);
                        reminderDetailModel.save();
                        Timber.d("  2 life time - data inserted into data base for  reminder id  %s  ", "" +
                                (reminderModels.get(i).getId()));
                    } else {
                        Timber.d(" 2 life time - data already exists for reminder id  %s  ", "" +
                                (reminderModels.get(i).getId()));
                        Timber.d(" 2 life time - existed data reminder date   %s  ", "" +
                                (reminderDetailModels.get(0).getDate()));
                    }

                }
            }
        } else {
            Timber.d(" life time - for life time there is %s reminder set yet. ", "No");

        }
    }

    /**
     * Utility.getTimeInMilli is treated as a gap from now, so a negative value means the dose time
     * has passed and no alarm is set.
     */
    private void setAlarmForMedicine(String name, String medicineDate, String medicineTime, long reminderId) {
        // this code is to set an alarm at the time of medicine.
        long timeInMilli = Utility.getTimeInMilli(medicineDate + " " + medicineTime);
        Timber.d(" time gap in milli second is  %s ", "" + timeInMilli);

        if (timeInMilli >= 0) {
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra(NAME, "" + name);
            intent.putExtra(REMINDER_ID, reminderId);

            // The request code is the detail record id cast to int, so each record has its own
            // PendingIntent. Cancelling it first replaces any alarm already pending for that
            // record instead of adding a second one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) reminderId,
                    intent, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            Timber.d(" alarm set for %s reminder set yet. ", "" + reminderId);
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInMilli,
                    pendingIntent);
        } else
            Timber.d(" alarm not set : for %s is in past. ", "" + reminderId);

    }

    /**
     * Schedules the next midnight run as a wake-up broadcast to BootCompleteReceiver carrying the
     * TWELVE_O_CLOCK flag. A gap of zero or less leaves no next run scheduled. Cancel-then-set on
     * the same request code keeps at most one such alarm pending.
     */
    private void repeat() {
        long timeInMilli = Utility.getTimeInMilliForRepeat();
        // The long repeat id is cast to int to serve as the PendingIntent request code.
        int notificationId = (int) Utility.getUniqueRepeatId();
        if (timeInMilli > 0) {
            Intent intent = new Intent(context, BootCompleteReceiver.class);
            intent.putExtra(TWELVE_O_CLOCK, true);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId,
                    intent, 0);

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeInMilli,
                    pendingIntent);
        }

    }

    /**
     * Loads today's detail records with medicine status 1. Each record that is not snoozed and has
     * notificationSent equal to 0 is marked sent and saved, then passed to setAlarmForMedicine, so
     * a later run of this method on the same day skips it. Tomorrow's records are picked up only
     * once getCurrentDate returns their date.
     */
    private void getAllReminderDetails() {
        String currentDate = getCurrentDate();

        ArrayList<ReminderDetailModel> reminderDetailModels = (ArrayList<ReminderDetailModel>)
                ReminderDetailModel.find(ReminderDetailModel.class, "date = ? and medicine_status = ? ",
                        currentDate, "" + 1);

        // if no remider found
        if (reminderDetailModels.size() == 0) {
            Timber.d("no reminders for today %s ", currentDate);
        } else {
            // else starts with first reminder and sets it one by one.
            for (int i = 0; i < reminderDetailModels.size(); i++) {
                Timber.d("reminders id is %s ", "" + reminderDetailModels.get(i).getId());
                Timber.d("medicine status is %s ", "" + reminderDetailModels.get(i).getMedicineStatus());
                String medicineName = "" + reminderDetailModels.get(i).getName();
                String medicineTime = "" + reminderDetailModels.get(i).getTime();
                String medicineDate = "" + reminderDetailModels.get(i).getDate();
                long reminderId = reminderDetailModels.get(i).getId();
                // for debugging.
                Timber.d(" details for in boot complete receiver %d reminder ", i + 1);
                Timber.d("reminders id is %s ", "" + reminderDetailModels.get(i).getReminderId());
                Timber.d("reminders date is %s ", "" + medicineDate);
                Timber.d("reminders time is %s ", "" + medicineTime);
                Timber.d("reminders medicine name is %s ", "" + medicineName);

                // The record is saved as sent before the alarm call, and it stays marked even when
                // setAlarmForMedicine skips a time already in the past.
                if (!reminderDetailModels.get(i).isSnooze() && reminderDetailModels.get(i).getNotificationSent() == 0) {
                    Timber.d("creating notification for first time of %s", "" + reminderDetailModels.get(i).getName());
                    reminderDetailModels.get(i).setNotificationSent(1);
                    reminderDetailModels.get(i).save();
                    setAlarmForMedicine(medicineName, medicineDate, medicineTime, reminderId); //call to create notification.
                } else {
                    Timber.d("reminder %s is either snoozed or already displaying on notification bar", "" + reminderDetailModels.get(i).getName());
                }
            }
            Timber.d("found  %d reminders for today ", reminderDetailModels.size());

        }

    }


    /**
     * Formats the current moment in the device's default time zone with DATE_PATTERN, which is the
     * same text form the date queries compare against.
     */
    private String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        Timber.d("Current time => %s ", "" + calendar.getTime());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_PATTERN);
        String formattedDate = simpleDateFormat.format(calendar.getTime());
        return formattedDate;
    }

    /**
     * Calendar.add rolls the month and year over, so the last day of a month gives the first day
     * of the next one in DATE_PATTERN form.
     */
    private String getNextDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DATE_PATTERN);
        String formattedDate = simpleDateFormat.format(calendar.getTime());
        Timber.d("date of tomorrow is %s ", "" + formattedDate);
        return formattedDate;
    }
}
