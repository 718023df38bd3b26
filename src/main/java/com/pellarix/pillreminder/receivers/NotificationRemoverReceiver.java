/*
 * Handles the broadcast that dismisses a dose's notification and records the dose as missed.
 * onReceive looks up the detail row named by the reminderId extra; unless that row is snoozed or
 * taken, it cancels the notification and calls updateStatus. updateStatus marks the row missed in
 * the database, sends an analytics event and adds the dose to the application's missed-doses map.
 * It also sets the matching entry in the application's cached landing-screen list to missed and
 * refreshes the static adapters. The status lives in the database row, the missed-doses map and
 * the cached list, and each is updated here.
 */
package com.pellarix.pillreminder.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pellarix.pillreminder.BaseApplication;
import com.pellarix.pillreminder.activities.LandingScreenActivity;
import com.pellarix.pillreminder.fragements.ReminderFragment;
import com.pellarix.pillreminder.models.LandingScreenDateModel;
import com.pellarix.pillreminder.models.LandingScreenNameModel;
import com.pellarix.pillreminder.models.ReminderDetailModel;
import com.pellarix.pillreminder.utils.MedicineStatus;
import com.pellarix.pillreminder.utils.Utility;

import java.util.ArrayList;

import timber.log.Timber;

public class NotificationRemoverReceiver extends BroadcastReceiver {

    private Context context = null;
    /**
     * Set in onReceive and read by updateStatus, so updateStatus must run only after onReceive has
     * filled it. It is 0 when the extra is absent.
     */
    private long mReminderId = 0;
    private static final String NOTIFICATION_ID = "notificationId";
    private static final String REMINDER_ID = "reminderId";
    private static final String NAME = "name";
    /**
     * Null when the intent carries no name; updateStatus then takes the name from the database
     * row.
     */
    private String mMedicineName = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            this.context = context;
            if (intent != null) {

                mReminderId = intent.getLongExtra(REMINDER_ID, 0);
                mMedicineName = intent.getStringExtra(NAME);
                // Defaults to 0 when the extra is missing, in which case cancel targets
                // notification id 0.
                int notificationId = intent.getIntExtra(NOTIFICATION_ID, 0);

                Timber.d("!!!!!!!!!!!!!! In Notification Remover !!!!!!!!!!!!! %s", "");
                Timber.d("getIntExtra reminderId is %s", "" + mReminderId);
                Timber.d("getIntExtra notification id  is %s", "" + notificationId);

                // A missing row gives null, and the next line then throws. The empty catch at the
                // end absorbs it, so nothing is cancelled or updated.
                ReminderDetailModel reminderDetailModel = ReminderDetailModel.findById(ReminderDetailModel.class, mReminderId);

                // This check keeps a taken dose from ever being changed to missed, and lets a
                // snoozed dose keep its notification.
                if (reminderDetailModel.isSnooze() || reminderDetailModel.getMedicineStatus() == MedicineStatus.TAKEN) {
                    Timber.d("!!!!!!!!!!!!!! In Notification Remover Snooze detected or medicine is already taken , taking no action !!!!!!!!!!!!! %s", "");

                } else {
                    Timber.d("!!!!!!!!!!!!!! In Notification Remover no Snooze detected , taking as not taken. !!!!!!!!!!!!! %s", "");
                    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationManager.cancel(notificationId);

                    updateStatus();
                }
            }


        } catch (Exception e) {

        }

    }

    private void updateStatus() {

        Timber.d("!!!!!!!!!!!!!! In Notification Remover  updated medicine status as missed!!!!!!!!!!!!! %s", "");


        // Fetched again rather than reused from onReceive, so the status written here starts from
        // the row as currently stored.
        ReminderDetailModel reminderDetailModel = ReminderDetailModel.findById(ReminderDetailModel.class, mReminderId);

        if (reminderDetailModel != null) {

            if (mMedicineName == null) {
                mMedicineName = reminderDetailModel.getName();
                Timber.d("medicine name was null , used name from database result %s ", "" + mMedicineName);
            }

            Utility.sendEventToAnalytics("Schedule", "Missed Medicine", "" + mMedicineName, 0);
            reminderDetailModel.setMedicineStatus(MedicineStatus.MISSED);
            reminderDetailModel.save();
            updateMissedMedicineData(reminderDetailModel);

        }
        reminderDetailModel.save();
        Timber.d("medicine status updated successfully  ");


        // update changes in global array.
        if (BaseApplication.getInstance() != null && BaseApplication.getInstance().getLandingScreenDateModelArrayList().size() > 0) {

            BaseApplication baseApplication = BaseApplication.getInstance();
            boolean found = false;
            int size = baseApplication.getLandingScreenDateModelArrayList().size();
            Timber.i(" global data date size is %s ", "" + size);
            for (int i = 0; i < size; i++) {

                int nameSize = baseApplication.getLandingScreenDateModelArrayList().get(i).getLandingScreenNameModelArrayList().size();
                Timber.i(" global data name size is %s ", "" + nameSize);
                for (int j = 0; j < nameSize; j++) {

                    int detailsSize = baseApplication.getLandingScreenDateModelArrayList().get(i).getLandingScreenNameModelArrayList().get(j).getReminderDetailModelArrayList().size();

                    for (int k = 0; k < detailsSize; k++) {

                        ReminderDetailModel rd = baseApplication.getLandingScreenDateModelArrayList().get(i).getLandingScreenNameModelArrayList().get(j).getReminderDetailModelArrayList().get(k);

                        if (rd.getId() == (mReminderId)) {
                            baseApplication.getLandingScreenDateModelArrayList().get(i).getLandingScreenNameModelArrayList().get(j).getReminderDetailModelArrayList().get(k).setMedicineStatus(MedicineStatus.MISSED);
                            Timber.i(" @@@!! reminder found global data list %s ", "" + mMedicineName);
                            found = true;
                            break;

                        }
                    }
                    if (found) {
                        break;
                    }
                }

                if (found) {
                    break;
                }
            }

        }

        // The adapters are static fields and may be null. Any exception from the refresh is
        // swallowed, so the status already saved stays in place.
        try {
            if (ReminderFragment.reminderAdapter != null) {
                ReminderFragment.reminderAdapter.notifyDataSetChanged();
            }

            if (LandingScreenActivity.reminderPagerAdapter != null) {
                LandingScreenActivity.reminderPagerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }


    }


    /**
     * The missed-doses map is keyed by medicine name and holds "date;time" strings. For a row
     * named X with date D and time "08:00 AM", "D;08:00 AM" is added to X's list. The list is
     * created if absent, and a string already present is not added twice.
     */
    private void updateMissedMedicineData(ReminderDetailModel reminderDetailModel) {

        if (reminderDetailModel != null) {
            Timber.d("Remove notification Receiver , updating missed medicine data %s ", " adding medicine " + reminderDetailModel.getName() + " as missed.");

            BaseApplication baseApplication = BaseApplication.getInstance();

            if (baseApplication.getMissedDosesData().containsKey("" + reminderDetailModel.getName())) {

                ArrayList<String> missedDates = baseApplication.getMissedDosesData().get("" + reminderDetailModel.getName());
                if (!missedDates.contains(reminderDetailModel.getDate() + ";" + reminderDetailModel.getTime())) {
                    missedDates.add(reminderDetailModel.getDate() + ";" + reminderDetailModel.getTime());
                }
            } else {
                ArrayList<String> missedDates = new ArrayList<>();
                missedDates.add(reminderDetailModel.getDate() + ";" + reminderDetailModel.getTime());
                baseApplication.getMissedDosesData().put("" + reminderDetailModel.getName(), missedDates);
            }

        }

    }
}
