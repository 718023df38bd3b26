/*
 * Handles alarm and notification-button broadcasts for a single dose reminder. A broadcast with no
 * action is a timed alarm: unless the stored dose is already taken or gone, it posts a
 * notification with HAVE NOW and SNOOZE buttons and arms a later alarm for
 * NotificationRemoverReceiver. A broadcast with an action comes from that notification. HAVE NOW
 * or a tap on the body marks the dose taken, while SNOOZE counts the attempt and re-arms this
 * receiver, marking the dose missed once the count passes its limit. Status changes are saved to
 * the database, copied into the landing screen lists held by BaseApplication, and pushed to any
 * live adapters.
 */
package com.pellarix.pillreminder.receivers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.pellarix.pillreminder.BaseApplication;
import com.pellarix.pillreminder.R;
import com.pellarix.pillreminder.activities.LandingScreenActivity;
import com.pellarix.pillreminder.activities.MainActivity;
import com.pellarix.pillreminder.fragements.ReminderFragment;
import com.pellarix.pillreminder.models.ReminderDetailModel;
import com.pellarix.pillreminder.utils.MedicineStatus;
import com.pellarix.pillreminder.utils.Utility;

import java.util.ArrayList;
import java.util.Random;

import timber.log.Timber;

public class AlarmReceiver extends BroadcastReceiver {


    /**
     * These hold the current broadcast's context, intent and extras, set at the start of
     * onReceive. The helpers below read them, so they are meaningful only after onReceive has run.
     */
    private Context context = null;
    private Intent intent = null;
    private String mName = null;
    private long mReminderId = 0;
    /**
     * Zero means no notification has been posted yet for this alarm. createNotification replaces
     * it with a random id that snooze alarms then carry back.
     */
    private int mNotificationId = 0;
    private static final int MAX_SNOOZE_SUPPORTED = 3;
    /**
     * Action strings for the two notification buttons, plus the extra keys shared by every intent
     * this receiver builds.
     */
    private static final String ACTION_SNOOZE = "pellarix_pill_reminder_snooze", ACTION_TAKEN = "pellarix_pill_reminder_taken", NAME = "name",
            NOTIFICATION_ID = "notificationId", REMINDER_ID = "reminderId";

    @Override
    public void onReceive(final Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
        if (intent != null) {
            mName = intent.getStringExtra(NAME);
            mReminderId = intent.getLongExtra(REMINDER_ID,0);
            mNotificationId = intent.getIntExtra(NOTIFICATION_ID,0);

            Timber.d("getStringExtra name is %s", "" + mName);
            Timber.d("getIntExtra reminderId is %s", "" + mReminderId);
            Timber.d("getIntExtra notification id  is %s", "" + mNotificationId);
            // Each intent attached to the notification sets an action, while the snooze alarm from
            // setSnoozeForMinutes sets none. This check therefore separates user responses from
            // timed alarms.
            if (intent.getAction() != null) {

                NotificationManager notificationManager =
                        (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The notification is removed whichever response arrived, since FLAG_AUTO_CANCEL
                // only dismisses on a tap of the body, not on the action buttons.
                notificationManager.cancel(mNotificationId);

                if (intent.getAction().equals(ACTION_TAKEN)) {
                    Timber.d("!!!!!!!! Action - taken medicine name %s", "" + mName);
                    Timber.d("!!!!!!!! Action - taken medicine id  %s", "" + mReminderId);
                    updateReminderDetails(true);

                } else if (intent.getAction().equals(ACTION_SNOOZE)) {
                    Timber.d("!!!!!!! Action - snooze for  medicine %s", "" + mName);
                    updateReminderDetails(false);

                } else {
                    // Any other action comes from the content intent, whose action is the
                    // notification id as text, so tapping the notification body counts as taking
                    // the dose.
                    updateReminderDetails(true);
                    /*we will check whether our app is in background or in foreground . if it is background then we will start the app otherwise not*/
                    if(!BaseApplication.sIsAppInForeground) {
                        Timber.d("!!!!!!! no Action taken on notification %s  starting application ", "" + mName);
                        Intent launchIntent = new Intent(context, MainActivity.class);
                        // Starting an activity from a receiver's context requires
                        // FLAG_ACTIVITY_NEW_TASK. REORDER_TO_FRONT brings an existing MainActivity
                        // forward instead of stacking another copy.
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        context.startActivity(launchIntent);
                    }else{
                        Timber.d("!!!!!!! no Action taken on notification %s  application is already running", "" + mName);
                    }
                }

            } else {
                // A snooze alarm copies the previous notification id into its extras, so a
                // non-zero value here marks a repeat notification after a snooze.
                if(mNotificationId == 0){
                    Timber.d("trying to create notification for the first time ");
                }else{
                    Timber.d("trying to create notification for snooze ");
                }
                // A true result means the dose is already taken or its record no longer exists, so
                // the alarm ends without notifying.
                if(!checkBeforeCreatingNotification(mReminderId)) {
                    createNotification();
                }else{
                    Timber.d("already taken or deleted , no need to notify.");
                }
            }

        } else {
            Timber.d("Notification Intent is null");
        }

    }


    /**
     * Posts the reminder under a fresh id, then arms its removal alarm. The three intents share
     * that id as request code but differ in action, so Android keeps them as separate
     * PendingIntents and each reaches onReceive with its own action.
     */
    private void createNotification() {
        // nextInt(99990) yields 0 to 99989, so ids run from 10 to 99999 and are never 0, the value
        // that marks a first-time alarm in onReceive.
        mNotificationId = new Random().nextInt(99990) + 10;

        Intent intentTaken = new Intent(context, AlarmReceiver.class);
        intentTaken.putExtra(NOTIFICATION_ID,mNotificationId);
        intentTaken.putExtra(REMINDER_ID,mReminderId);
        intentTaken.putExtra(NAME,mName);
        intentTaken.setAction(ACTION_TAKEN);


        PendingIntent pITaken  = PendingIntent.getBroadcast(context, mNotificationId, intentTaken, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intentSnooze = new Intent(context, AlarmReceiver.class);
        intentSnooze.putExtra(NOTIFICATION_ID,mNotificationId);
        intentSnooze.putExtra(REMINDER_ID,mReminderId);
        intentSnooze.putExtra(NAME,mName);
        intentSnooze.setAction(ACTION_SNOOZE);


        PendingIntent pISnooze = PendingIntent.getBroadcast(context, mNotificationId, intentSnooze, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri notificationSound = Utility.getUserPreferredSoundUri(context);

        Intent alarmIntent;
        alarmIntent = new Intent(context,AlarmReceiver.class);
        alarmIntent.putExtra(NOTIFICATION_ID,mNotificationId);
        alarmIntent.putExtra(REMINDER_ID,mReminderId);
        alarmIntent.putExtra(NAME,mName);
        // A numeric action string matches neither button action, so a tap on the body falls into
        // the last branch of onReceive.
        alarmIntent.setAction("" + mNotificationId);
        PendingIntent pIAlarm  = PendingIntent.getBroadcast(context, mNotificationId, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification  =  new Notification.Builder(context)
                            .setContentTitle("It's time to have " + mName)
                            .setContentText("")
                            .setSmallIcon(R.drawable.ic_notification_clock2)
                            .setContentIntent(pIAlarm)
                            .addAction(R.drawable.ic_right_tick_gray, "HAVE NOW", pITaken)
                            .addAction(R.drawable.ic_notification_clock, "SNOOZE", pISnooze)
                            .build();


        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Priority, auto-cancel, sound and vibration are set as direct fields on the built
        // Notification before it is posted.
        notification.priority = Notification.PRIORITY_MAX;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // With no user-chosen sound, the system default notification sound is used.
        if (notificationSound != null) {
            notification.sound = notificationSound;
        } else {
            notification.defaults |= Notification.DEFAULT_SOUND ;
        }
        if (Utility.isVibrationSelected(context)) {
            // The pattern waits 100 ms, vibrates 500 ms, waits 100 ms and vibrates 500 ms, played
            // once.
            notification.vibrate = new long[] {100, 500, 100, 500};
        }
        notificationManager.notify(mNotificationId, notification);
        Timber.d("notification created successfully and notification  id  is %d ",mNotificationId);
        notifyNotificationRemover(mNotificationId);
    }

    /**@param notificationId
     *               description :->
     *               schedules NotificationRemoverReceiver to run after three times the user's
     *               snooze length, to handle a notification that got no action by then.
     * */
    private void notifyNotificationRemover(int notificationId){
        Timber.d("notification remover registered successfully and notification  id  is %d ",notificationId);
        // The request code is drawn from 100000 to 9999999, so each remover alarm normally gets
        // its own PendingIntent instead of replacing an earlier one.
        int requestCode = new Random().nextInt(9900000)+100000;
        // The delay is three snooze lengths in minutes. For example, a 5-minute preference gives
        // 15 minutes, or 900000 ms.
        int snoozeLength = Utility.getUserPreferredSnoozeLenght(context)* 3;
        long snoozeMillis = 60000 * snoozeLength;
        long timeInMilli =  snoozeMillis;
        Timber.d("time in millisecond becomes %s " , ""+(System.currentTimeMillis() + timeInMilli));
        // A preference of zero or less gives no positive delay, and then no remover alarm is set.
        if(timeInMilli > 0) {
            Intent intent = new Intent(context, NotificationRemoverReceiver.class);
            intent.putExtra(NOTIFICATION_ID,notificationId);
            intent.putExtra(REMINDER_ID,mReminderId);
            intent.putExtra(NAME,mName);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, requestCode, intent, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP fires at that wall-clock time and wakes the device if it is asleep.
            alarmManager.set(AlarmManager.RTC_WAKEUP,System.currentTimeMillis() + (timeInMilli)
                    , alarmIntent);

        }
    }


    /**
     * True marks the dose taken. False is a snooze request, which goes through manageSnooze and
     * only becomes a missed status once the snooze limit is reached.
     */
    private void updateReminderDetails(boolean status) {
        Timber.d("reminder id %s is  ", "" + mReminderId);
        if (status) {
            updateStatus(status);
            Timber.d("medicine %s is taken ", "" + mName);
        } else {
            manageSnooze();
        }

    }

    /**
     * Sets the dose to TAKEN or MISSED in three places in turn: the stored record, the matching
     * entry in the landing screen lists cached in BaseApplication, and the visible adapters.
     * findById loads a new object, so the cached list entry has to be changed on its own.
     */
    private void updateStatus(boolean status){
        ReminderDetailModel reminderDetailModel = ReminderDetailModel.findById(ReminderDetailModel.class,mReminderId);
        if(reminderDetailModel != null){
            // A name missing from the intent is read from the record, so analytics and later logs
            // receive it.
            if(mName == null){
                mName = reminderDetailModel.getName();
                Timber.d(AlarmReceiver.class.getName() + " medicine name was null , now fetching data from db %s ","" + mName);
            }
            if(status){
                Utility.sendEventToAnalytics("Schedule", "Had Medicine", "" + mName, 0);
                /*setting the medicine status to be taken*/
                reminderDetailModel.setMedicineStatus(MedicineStatus.TAKEN);
                reminderDetailModel.save();
            }else{
                Utility.sendEventToAnalytics("Schedule", "Missed Medicine", "" + mName, 0);
                /*setting the medicine status to be missed*/
                reminderDetailModel.setMedicineStatus(MedicineStatus.MISSED);
                reminderDetailModel.save();
            }
            Timber.d("medicine status updated successfully  as  %s ",""+status);
        }else{
            /*no reminder stored under this id*/
            Timber.d("EEEEEEEEError no remider found  %s"," to change the status ");

        }
        /*after setting the status of reminder detail model , updating the status to landing screen*/
        if(BaseApplication.getInstance() != null && BaseApplication.getInstance().getLandingScreenDateModelArrayList().size() > 0){
            // This block runs only when the application object exists and holds at least one date
            // entry.
            BaseApplication baseApplication = BaseApplication.getInstance();
            /*comparing the existing data and updating the result*/
            boolean found  = false;
            // Walks each date, then each name group, then each dose, matching on record id. The
            // found flag breaks all three loops at the first match, so at most one cached entry
            // changes.
            for(int i = 0 , size = baseApplication.getLandingScreenDateModelArrayList().size() ; i< size; i++){
                for(int j = 0 , size1 = baseApplication.getLandingScreenDateModelArrayList().get(i).getLandingScreenNameModelArrayList().size()
                    ; j< size1 ;j++ ){
                    for(int k = 0 , size2 = baseApplication.getLandingScreenDateModelArrayList().get(i).getLandingScreenNameModelArrayList().get(j)
                            .getReminderDetailModelArrayList().size() ; k < size2 ;k++ ){
                        ReminderDetailModel landingReminderDetailModel = baseApplication.getLandingScreenDateModelArrayList().get(i).getLandingScreenNameModelArrayList().get(j)
                                .getReminderDetailModelArrayList().get(k);
                        if(landingReminderDetailModel.getId() == mReminderId){
                            if(status){
                                baseApplication.getLandingScreenDateModelArrayList().get(i).getLandingScreenNameModelArrayList().get(j).getReminderDetailModelArrayList().get(k).setMedicineStatus(MedicineStatus.TAKEN);
                            }else{
                                baseApplication.getLandingScreenDateModelArrayList().get(i).getLandingScreenNameModelArrayList().get(j).getReminderDetailModelArrayList().get(k).setMedicineStatus(MedicineStatus.MISSED);
                                // A missed dose found here is also added to the per-medicine
                                // missed list.
                                ReminderDetailModel reminderDetailModelMissed = baseApplication.getLandingScreenDateModelArrayList().get(i).getLandingScreenNameModelArrayList().get(j).getReminderDetailModelArrayList().get(k);
                                updateMissedMedicineData(reminderDetailModelMissed);
                            }
                            Timber.d("setting reminder %s with status %s",""+mReminderId,""+status);
                            found = true;
                            break;
                        }
                    }
                    if(found){
                        break;
                    }

                }
                if(found){
                    break;
                }
                // This log runs after each date entry that held no match, so it can repeat once
                // per date before a match or the end of the list.
                Timber.d("data not found! setting reminder %s with status %s",""+mReminderId,""+status);
            }


        }
        /*notifying data set change for reminder fragment */
        try {
            // The adapters are static references from the screens and may be null when those
            // screens are not alive. Any exception from the refresh is caught and dropped, so the
            // saved status stands.
            if (ReminderFragment.reminderAdapter != null) {
                ReminderFragment.reminderAdapter.notifyDataSetChanged();
            }
            if(LandingScreenActivity.reminderPagerAdapter != null ){
                LandingScreenActivity.reminderPagerAdapter.notifyDataSetChanged();
            }
        }catch(Exception e){

        }

    }


    /**
     * Adds the dose's date and time, joined by a semicolon, to the missed list kept under the
     * medicine name in BaseApplication. The list is created on the first miss, and an entry
     * already present is skipped. A null name becomes the key "null" through string concatenation.
     */
    private void updateMissedMedicineData(ReminderDetailModel reminderDetailModel){
        if(reminderDetailModel != null){
            Timber.d("Remove notification Receiver , updating missed medicine data %s "," adding medicine " + reminderDetailModel.getName() + " as missed.");
            BaseApplication baseApplication = BaseApplication.getInstance();
            if(baseApplication.getMissedDosesData().containsKey("" + reminderDetailModel.getName())){
                ArrayList<String> missedDates = baseApplication.getMissedDosesData().get("" + reminderDetailModel.getName());
                if(!missedDates.contains(reminderDetailModel.getDate() + ";" + reminderDetailModel.getTime())){
                    missedDates.add(reminderDetailModel.getDate() + ";" + reminderDetailModel.getTime());
                }
            }else{
                ArrayList<String> missedDates = new ArrayList<>();
                missedDates.add(reminderDetailModel.getDate() + ";" + reminderDetailModel.getTime());
                baseApplication.getMissedDosesData().put(""+reminderDetailModel.getName(),missedDates);
            }

        }
    }


    /* there might be chance when user has marked reminder as taken , still notification is appearing , we will make sure that
       * we don't notify the user */
    private boolean checkBeforeCreatingNotification(long reminderId){
        ReminderDetailModel reminderDetailModel = ReminderDetailModel.findById(ReminderDetailModel.class,reminderId);
        // A missing record or one already marked TAKEN returns true and suppresses the
        // notification. Any other status, MISSED included, still notifies.
        return (reminderDetailModel != null && reminderDetailModel.getMedicineStatus() == MedicineStatus.TAKEN  )  ||   (reminderDetailModel == null) ;
    }


    /**
     * Counts snooze presses on the stored record and either re-arms the alarm or marks the dose
     * missed. Starting from a count of 0 with the snooze flag unset, presses one to three raise
     * the count to 1, 2 and 3, and each schedules a new alarm. The fourth press sees 3 > 2, sets
     * abandoned and records MISSED through updateStatus(false).
     */
    private void manageSnooze() {
        ReminderDetailModel reminderDetailModel = ReminderDetailModel.findById(ReminderDetailModel.class,mReminderId);
        int snoozeLength = Utility.getUserPreferredSnoozeLenght(context);
        // The wait is three times the preference, the same span the remover alarm uses. For
        // example, 5 minutes becomes 15.
        snoozeLength = snoozeLength*3;
        // With no record, no snooze is armed and no status changes; the notification was already
        // removed in onReceive.
        if(reminderDetailModel != null) {
            if (!reminderDetailModel.isSnooze()) {
                reminderDetailModel.setSnoozeLength(reminderDetailModel.getSnoozeLength() + 1);
                reminderDetailModel.setSnooze(true);
                reminderDetailModel.save();
                setSnoozeForMinutes(snoozeLength);
            }else{
                Timber.d(" snooze attempt becomes %d  ",reminderDetailModel.getSnoozeLength());
                if (reminderDetailModel.getSnoozeLength() > 2) {
                    reminderDetailModel.setSnooze(false);
                    reminderDetailModel.setAbandoned(true);
                    reminderDetailModel.save();
                    updateStatus(false);
                    Timber.d(" snooze limit reached , considering pill is not taken ");
                    Toast.makeText(context, "snooze limit reached, marked pill as not taken.", Toast.LENGTH_SHORT).show();
                }else{
                    reminderDetailModel.setSnoozeLength(reminderDetailModel.getSnoozeLength() + 1);
                    reminderDetailModel.setSnooze(true);
                    reminderDetailModel.save();
                    setSnoozeForMinutes(snoozeLength);
                }
            }
        }


    }

    /**
     * Arms a one-shot alarm back to this receiver after the given number of minutes. The intent
     * has no action, so onReceive treats it as a timed alarm and, because it carries a non-zero
     * notification id, posts a fresh notification.
     */
    private void setSnoozeForMinutes(int snoozeTime){
        Timber.d("set snooze for %s minutes" , "" + snoozeTime);
        // For example, 15 minutes gives 15 * 60 * 1000 = 900000 ms.
        long timeInMilli = snoozeTime * 60 * 1000;
        Utility.sendEventToAnalytics("Schedule", "Snooze Medicine", "" + mName, 0);
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra(NAME,""+mName);
        alarmIntent.putExtra(REMINDER_ID , mReminderId);
        alarmIntent.putExtra(NOTIFICATION_ID,mNotificationId);
        // The request code is the notification id, so snoozing the same notification again matches
        // this PendingIntent, and FLAG_UPDATE_CURRENT refreshes its extras.
        PendingIntent alarm = PendingIntent.getBroadcast(context, mNotificationId,
                alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        android.app.AlarmManager am = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first drops any alarm still pending for this PendingIntent before the new
        // time is set.
        am.cancel(alarm);
        am.set(android.app.AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (timeInMilli) , alarm);

    }

}
