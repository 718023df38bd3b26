/*
 * Drives the reminder alarm flow end to end under Robolectric. Each test saves reminders through
 * TestData, runs AddNotificationService or a broadcast, and then reads the AlarmManager shadow's
 * scheduled alarms, grouped by the receiver class that their PendingIntent names. Alarms are
 * fired, and notification actions are sent as a tap would send them. Each step ends in Host.idle,
 * so the receivers and services it sets off have run before rows are read back through row(). The
 * fields later and past are computed once per test, so every dose time within one test comes from
 * the same clock reading.
 */
package com.pellarix.pillreminder.receivers;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pellarix.pillreminder.BaseApplication;
import com.pellarix.pillreminder.R;
import com.pellarix.pillreminder.activities.LandingScreenActivity;
import com.pellarix.pillreminder.activities.MainActivity;
import com.pellarix.pillreminder.models.ReminderDetailModel;
import com.pellarix.pillreminder.models.ReminderListModel;
import com.pellarix.pillreminder.service.AddNotificationService;
import com.pellarix.pillreminder.testing.Host;
import com.pellarix.pillreminder.testing.TestData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Two minutes ahead, so the dose is still to come while the test runs; timeFromNow clamps it
     * to 11:59 PM when that would fall on the next day.
     */
    private final String later = TestData.timeFromNow(2);
    /**
     * One minute behind, clamped to 12:00 AM when that would fall on the day before.
     */
    private final String past = TestData.timeFromNow(-1);

    @Test
    public void theServiceArmsOneAlarmPerLaterDoseOnceAndTheNextMidnight() {
        // This saves four rows, for today and tomorrow at both times, yet only today's later dose
        // gets an alarm.
        ReminderListModel reminder = TestData.saveReminder("Paracetamol", false, new String[]{past, later}, 0, 1);
        startService();
        List<ShadowAlarmManager.ScheduledAlarm> alarms = alarmsFor(AlarmReceiver.class);
        assertEquals(1, alarms.size());
        // The alarm's reminderId extra carries the detail row's id, not the reminder's id.
        assertEquals((long) row(reminder, 0, later).getId(), intentOf(alarms.get(0)).getLongExtra("reminderId", 0));
        // One service run flags both of today's rows, including the past one.
        assertEquals(1, row(reminder, 0, past).getNotificationSent());
        assertEquals(1, row(reminder, 0, later).getNotificationSent());
        assertMidnightAlarm();

        // A second run must leave one alarm for the dose, not add another.
        startService();
        assertEquals(1, alarmsFor(AlarmReceiver.class).size());
    }

    @Test
    public void theAlarmNotifiesWithTheSettingsAndHaveNowOrATapMarksTheDoseTaken() throws Exception {
        String soundUri = "content://media/internal/audio/media/2";
        // The sound and vibration settings are written first, so the notification's sound and
        // vibrate fields can be checked against them.
        app.getSharedPreferences(app.getString(R.string.string_pref_setting_title), 0).edit()
                .putString(app.getString(R.string.string_pref_setting_notification_sound_uri), soundUri)
                .putBoolean(app.getString(R.string.string_pref_setting_is_vibration_on), true).commit();
        ReminderListModel reminder = TestData.saveReminder("Paracetamol", false, new String[]{later}, 0);
        startService();
        // The intent is kept before firing, because firing drops the alarm from the shadow and the
        // intent is broadcast again later.
        Intent alarmIntent = intentOf(alarmsFor(AlarmReceiver.class).get(0));
        fire(alarmsFor(AlarmReceiver.class).get(0));

        Notification notification = onlyNotification();
        assertEquals("It's time to have Paracetamol", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("HAVE NOW", notification.actions[0].title.toString());
        assertEquals("SNOOZE", notification.actions[1].title.toString());
        assertEquals(soundUri, notification.sound.toString());
        assertNotNull(notification.vibrate);
        ShadowAlarmManager.ScheduledAlarm remover = alarmsFor(NotificationRemoverReceiver.class).get(0);
        // The remover alarm is due about 15 minutes after the notification, with a minute of slack
        // allowed.
        assertTrue(Math.abs(remover.triggerAtTime - (System.currentTimeMillis() + 15 * 60000)) < 60000);

        // Sending the HAVE NOW action sets the row's status to 3 and clears the notification.
        notification.actions[0].actionIntent.send();
        Host.idle();
        assertEquals(3, row(reminder, 0, later).getMedicineStatus());
        assertTrue(notifications().isEmpty());
        // Once the dose has status 3, broadcasting the same alarm again posts no notification.
        app.sendBroadcast(alarmIntent);
        Host.idle();
        assertTrue(notifications().isEmpty());

        ReminderDetailModel dose = row(reminder, 0, later);
        // Putting the status back to 1 lets the same alarm notify again, this time to check the
        // notification's own tap, which also sets 3 and opens MainActivity.
        dose.setMedicineStatus(1);
        dose.save();
        app.sendBroadcast(alarmIntent);
        Host.idle();
        onlyNotification().contentIntent.send();
        Host.idle();
        assertEquals(3, row(reminder, 0, later).getMedicineStatus());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void snoozeRearmsAtThreeTimesTheSnoozeLengthAndTheFourthMarksTheDoseMissed() throws Exception {
        TestData.notFirstRun(app);
        ReminderListModel reminder = TestData.saveReminder("Paracetamol", false, new String[]{later}, 0);
        Robolectric.buildActivity(LandingScreenActivity.class).setup();
        Host.idle();
        startService();
        ShadowAlarmManager.ScheduledAlarm alarm = alarmsFor(AlarmReceiver.class).get(0);
        // Snoozes one to three each set isSnooze, raise snoozeLength to the count and rearm about
        // 15 minutes ahead; alarm is read again because the snooze replaces it.
        for (int snooze = 1; snooze <= 3; snooze++) {
            fire(alarm);
            onlyNotification().actions[1].actionIntent.send();
            Host.idle();
            ReminderDetailModel dose = row(reminder, 0, later);
            assertTrue(dose.isSnooze());
            assertEquals(snooze, dose.getSnoozeLength());
            alarm = alarmsFor(AlarmReceiver.class).get(0);
            assertTrue(Math.abs(alarm.triggerAtTime - (System.currentTimeMillis() + 15 * 60000)) < 60000);
        }
        // The fourth snooze gives up: status 2, abandoned, a toast, and a missed-dose entry of the
        // form date;time under the medicine's name.
        fire(alarm);
        onlyNotification().actions[1].actionIntent.send();
        Host.idle();
        ReminderDetailModel dose = row(reminder, 0, later);
        assertEquals(2, dose.getMedicineStatus());
        assertTrue(dose.isAbandoned());
        assertEquals("snooze limit reached, marked pill as not taken.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(TestData.date(0) + ";" + later), BaseApplication.getInstance().getMissedDosesData().get("Paracetamol"));
    }

    @Test
    public void anUnansweredNotificationBecomesMissedButASnoozedOneIsLeftAlone() throws Exception {
        // A second dose three minutes ahead, so that two notifications are out at once.
        String otherLater = TestData.timeFromNow(3);
        ReminderListModel reminder = TestData.saveReminder("Paracetamol", false, new String[]{later, otherLater}, 0);
        startService();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmsFor(AlarmReceiver.class)) {
            fire(alarm);
        }
        assertEquals(2, notifications().size());
        // Only the second notification is snoozed; the first is left unanswered.
        Notification snoozed = notifications().get(1);
        snoozed.actions[1].actionIntent.send();
        Host.idle();
        // Firing every remover turns the unanswered dose into status 2 with a missed entry, leaves
        // the snoozed row at 1, and clears both notifications.
        for (ShadowAlarmManager.ScheduledAlarm remover : alarmsFor(NotificationRemoverReceiver.class)) {
            fire(remover);
        }
        ReminderDetailModel first = row(reminder, 0, later);
        ReminderDetailModel second = row(reminder, 0, otherLater);
        // Posting order does not fix which row the second notification belongs to, so the two rows
        // are told apart by isSnooze.
        ReminderDetailModel untouched = first.isSnooze() ? second : first;
        ReminderDetailModel snoozedRow = first.isSnooze() ? first : second;
        assertEquals(2, untouched.getMedicineStatus());
        assertEquals(1, snoozedRow.getMedicineStatus());
        assertTrue(notifications().isEmpty());
        assertEquals(Arrays.asList(TestData.date(0) + ";" + untouched.getTime()), BaseApplication.getInstance().getMissedDosesData().get("Paracetamol"));
    }

    @Test
    public void bootAndMidnightAddLifetimeRowsRearmTodayAndMarkEarlierDosesMissed() throws Exception {
        // A lifetime reminder whose stored range ran from twelve to three days ago, with its times
        // joined by T, as saveReminder joins them.
        ReminderListModel lifetime = new ReminderListModel(2, 1, 2, 10, 1, 1, 2, 1, true, false,
                TestData.date(-12), TestData.date(-3), 0, "Metformin", 1, "08:00 AMT09:00 PM");
        lifetime.save();
        // Ten days at two times make 20 existing rows.
        for (int day = -12; day <= -3; day++) {
            new ReminderDetailModel(lifetime.getId(), false, 0, TestData.date(day), "08:00 AM", false, 3, 1, "Metformin", 1).save();
            new ReminderDetailModel(lifetime.getId(), false, 0, TestData.date(day), "09:00 PM", false, 3, 4, "Metformin", 1).save();
        }
        ReminderListModel daily = TestData.saveReminder("Paracetamol", false, new String[]{later}, -1, 0);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle();
        for (int day = 0; day <= 1; day++) {
            assertEquals("Metformin", row(lifetime, day, "08:00 AM").getName());
            assertEquals("Metformin", row(lifetime, day, "09:00 PM").getName());
        }
        // The 20 old rows plus today and tomorrow at two times: 20 + 2 × 2 = 24.
        assertEquals(24, ReminderDetailModel.find(ReminderDetailModel.class, "reminder_id = ?", "" + lifetime.getId()).size());
        // The boot run marks yesterday's unanswered dose 2; today's dose stays at 1 and is armed.
        assertEquals(2, row(daily, -1, later).getMedicineStatus());
        assertEquals(1, row(daily, 0, later).getMedicineStatus());
        List<Long> armed = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarmsFor(AlarmReceiver.class)) {
            armed.add(intentOf(alarm).getLongExtra("reminderId", 0));
        }
        assertTrue(armed.contains(row(daily, 0, later).getId()));
        // The boot run also arms the next midnight run, whose intent is reused below.
        ShadowAlarmManager.ScheduledAlarm midnight = assertMidnightAlarm();

        // a day later, today's rows are there and tomorrow's are not yet
        ReminderDetailModel.deleteAll(ReminderDetailModel.class, "reminder_id = ? and date = ?", "" + lifetime.getId(), TestData.date(1));
        // Android makes a new receiver for each broadcast (Robolectric keeps one for the manifest's)
        new BootCompleteReceiver().onReceive(app, intentOf(midnight));
        Host.idle();
        // Deleting tomorrow's two rows leaves 22; the midnight run adds back exactly those two,
        // giving 24 again, without duplicating today's rows.
        assertEquals(24, ReminderDetailModel.find(ReminderDetailModel.class, "reminder_id = ?", "" + lifetime.getId()).size());
    }

    private void startService() {
        // handleIntent runs the service's work at once on the test thread, and idle then runs
        // whatever that work posted.
        Robolectric.buildIntentService(AddNotificationService.class, new Intent(app, AddNotificationService.class)).handleIntent();
        Host.idle();
    }

    /**
     * Expects the first BootCompleteReceiver alarm to carry twelve_o_clock and to go off at the
     * coming local midnight within five seconds, and returns that alarm.
     */
    private ShadowAlarmManager.ScheduledAlarm assertMidnightAlarm() {
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DATE, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        ShadowAlarmManager.ScheduledAlarm alarm = alarmsFor(BootCompleteReceiver.class).get(0);
        assertTrue(intentOf(alarm).getBooleanExtra("twelve_o_clock", false));
        assertTrue(Math.abs(alarm.triggerAtTime - midnight.getTimeInMillis()) < 5000);
        return alarm;
    }

    /**
     * The detail row of reminder at time, on the date day days from today; get(0) throws and fails
     * the test when there is no such row.
     */
    private static ReminderDetailModel row(ReminderListModel reminder, int day, String time) {
        return ReminderDetailModel.find(ReminderDetailModel.class, "reminder_id = ? and date = ? and time = ?",
                "" + reminder.getId(), TestData.date(day), time).get(0);
    }

    /** The alarm goes off: Android drops it and sends its PendingIntent. */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        Host.idle();
    }

    private static Intent intentOf(ShadowAlarmManager.ScheduledAlarm alarm) {
        // The Intent that the PendingIntent was made with, read back through its shadow.
        return shadowOf(alarm.operation).getSavedIntent();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarmsFor(Class<?> receiver) {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (receiver.getName().equals(intentOf(alarm).getComponent().getClassName())) {
                alarms.add(alarm);
            }
        }
        return alarms;
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Notification onlyNotification() {
        // Fails unless exactly one notification is showing.
        assertEquals(1, notifications().size());
        return notifications().get(0);
    }
}
