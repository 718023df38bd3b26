/*
 * Covers the reminder setup flow. SetReminderActivity collects dose times, quantity, duration and
 * frequency, and Done opens ReminderAddedActivity to confirm. That screen's buttons save
 * ReminderListModel and ReminderDetailModel rows, start AddNotificationService and then
 * AddDataInGA, and move on to the landing screen or the search. FrequencySettingActivity is
 * reached through a clickable span, and returnResult feeds its result back by hand. The text
 * helper is also used by MissedAndSettingsTest.
 */
package com.pellarix.pillreminder.activities;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pellarix.pillreminder.R;
import com.pellarix.pillreminder.models.ReminderDetailModel;
import com.pellarix.pillreminder.models.ReminderListModel;
import com.pellarix.pillreminder.receivers.AlarmReceiver;
import com.pellarix.pillreminder.service.AddDataInGA;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetReminderTest {

    /** The intent SearchMedicineActivity sends for a picked medicine. */
    static SetReminderActivity open(String name, String power, int type) {
        // Builds the activity as a new medicine: id 0, not editing, Tablet dosage type. It then
        // idles so queued setup has run before the caller reads views.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetReminderActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("power", power);
        intent.putExtra("id", 0);
        intent.putExtra("type", type);
        intent.putExtra("dosage_type", "Tablet");
        intent.putExtra("editing", false);
        SetReminderActivity activity = Robolectric.buildActivity(SetReminderActivity.class, intent).setup().get();
        Host.idle();
        return activity;
    }

    /**
     * Opens the time picker from the add button and answers it through Host.pickTime. The hour is
     * 0 to 23, so 23 and 59 show as 11:59 PM.
     */
    static void addTime(SetReminderActivity activity, int hourOfDay, int minute) {
        activity.findViewById(R.id.img_ac_set_reminder_add_time).performClick();
        Host.pickTime(activity, hourOfDay, minute);
    }

    static List<String> times(SetReminderActivity activity) {
        // Reads from the adapter that HeaderViewListAdapter wraps, so header and footer views are
        // skipped. Its items are the formatted time strings.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.lv_ac_set_reminder)).getAdapter();
        List<String> times = new ArrayList<>();
        for (int i = 0; i < adapter.getWrappedAdapter().getCount(); i++) {
            times.add((String) adapter.getWrappedAdapter().getItem(i));
        }
        return times;
    }

    /** Done, and the ReminderAddedActivity it opens. */
    static ReminderAddedActivity done(SetReminderActivity activity) {
        // The activity starts ReminderAddedActivity for a result, so the intent is taken from the
        // for-result queue, and the confirming screen is built from it.
        activity.findViewById(R.id.done).performClick();
        Host.idle();
        Intent added = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ReminderAddedActivity.class.getName(), added.getComponent().getClassName());
        return Robolectric.buildActivity(ReminderAddedActivity.class, added).setup().get();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void twoTimesForTwoWeeksShowOnReminderAddedAndDoneSavesAlarmsAndOpensTheLandingScreen() {
        // Clears the first-run state, since this flow ends on the landing screen.
        TestData.notFirstRun(RuntimeEnvironment.getApplication());
        SetReminderActivity activity = open("Paracetamol", "500", 1);
        ((Spinner) activity.findViewById(R.id.spinner_quantity_values)).setSelection(1);
        addTime(activity, 8, 0);
        addTime(activity, 23, 59);
        assertEquals(Arrays.asList("08:00 AM", "11:59 PM"), times(activity));
        // With a limited duration, value position 1 and type position 1 must show as "2 weeks".
        activity.findViewById(R.id.radio_limit).performClick();
        ((Spinner) activity.findViewById(R.id.spinner_days_values)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.spinner_days_types)).setSelection(1);
        Host.idle();

        ReminderAddedActivity added = done(activity);
        assertEquals("Paracetamol ( 500 )", text(added, R.id.txt_reminder_added_medicine_name));
        assertEquals("2 Tablet", text(added, R.id.txt_reminder_added_dosage_value));
        assertEquals("2 weeks", text(added, R.id.txt_reminder_added_duration_value));
        assertEquals("Everyday", text(added, R.id.txt_reminder_added_frequency_value));
        // Nothing is saved until the confirmation screen's done button is pressed, so the reminder
        // table is still empty here.
        assertTrue(ReminderListModel.listAll(ReminderListModel.class).isEmpty());

        added.findViewById(R.id.img_reminder_added_done).performClick();
        Host.idle();
        ReminderListModel saved = ReminderListModel.listAll(ReminderListModel.class).get(0);
        List<ReminderDetailModel> rows = ReminderDetailModel.find(ReminderDetailModel.class, "reminder_id = ?", "" + saved.getId());
        // Two weeks gives 14 dates, and two times a day gives 14 × 2 = 28 detail rows.
        assertEquals(28, rows.size());
        assertEquals(14, dates(rows).size());

        Application app = RuntimeEnvironment.getApplication();
        // The notification service is started first. After its handleIntent runs, an alarm must
        // exist for tonight's row.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AddNotificationService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildIntentService(AddNotificationService.class, service).handleIntent();
        // Looks up today's 11:59 PM row. alarmFor must find an AlarmReceiver alarm carrying that
        // row's id.
        ReminderDetailModel tonight = ReminderDetailModel.find(ReminderDetailModel.class, "date = ? and time = ?", TestData.date(0), "11:59 PM").get(0);
        assertEquals(AlarmReceiver.class.getName(), alarmFor(tonight.getId()).getComponent().getClassName());

        Intent ga = shadowOf(app).getNextStartedService();
        assertEquals(AddDataInGA.class.getName(), ga.getComponent().getClassName());
        Robolectric.buildIntentService(AddDataInGA.class, ga).handleIntent();
        // The analytics hits arrive asynchronously, so the test polls up to ten seconds for the
        // duration and frequency events.
        Host.waitFor(() -> Host.analyticsHitSent("Duration_weeks") && Host.analyticsHitSent("Frequency_Night"), 10000);

        Intent landing = shadowOf(added).getNextStartedActivity();
        assertEquals(LandingScreenActivity.class.getName(), landing.getComponent().getClassName());
        LandingScreenActivity screen = Robolectric.buildActivity(LandingScreenActivity.class, landing).setup().get();
        Host.idle();
        // Collects every text on the landing pager's current page and checks that the medicine and
        // both times are there. The list is printed if the check fails.
        List<String> texts = Host.texts(LandingScreenTest.currentPage(
                (android.support.v4.view.ViewPager) screen.findViewById(R.id.view_pager_ac_land_screen)));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Paracetamol", "08:00 AM", "11:59 PM")));
    }

    @Test
    public void lifetimeGivesTenDaysAndAddMoreSavesThenOpensTheSearch() {
        // Power is passed as the string "null" and no duration is chosen, which the confirmation
        // must show as Lifetime.
        SetReminderActivity activity = open("Metformin", "null", 1);
        addTime(activity, 9, 0);
        ReminderAddedActivity added = done(activity);
        assertEquals("Lifetime", text(added, R.id.txt_reminder_added_duration_value));
        added.findViewById(R.id.img_reminder_added_more).performClick();
        Host.idle();
        List<ReminderDetailModel> rows = ReminderDetailModel.listAll(ReminderDetailModel.class);
        // A lifetime reminder stores ten dates, and with one time a day that makes ten rows.
        assertEquals(10, dates(rows).size());
        assertEquals(10, rows.size());
        assertTrue(ReminderListModel.listAll(ReminderListModel.class).get(0).isLifetime());
        Intent search = shadowOf(added).getNextStartedActivity();
        assertEquals(SearchMedicineActivity.class.getName(), search.getComponent().getClassName());
        // The search is opened with add_more set to true.
        assertTrue(search.getBooleanExtra("add_more", false));
    }

    @Test
    public void doneWithoutATimeARepeatedTimeAndRemovingTheLastTimeAreHandled() {
        SetReminderActivity activity = open("Aspirin", "75", 1);
        // Done with no times must show a toast and start nothing.
        activity.findViewById(R.id.done).performClick();
        Host.idle();
        assertEquals("Please add at least one reminder", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        addTime(activity, 7, 30);
        // Adding 07:30 twice keeps one entry and shows the duplicate toast.
        addTime(activity, 7, 30);
        assertEquals("Reminder of same time already exists, please try different time.", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("07:30 AM"), times(activity));
        View divider = activity.findViewById(R.id.view_ac_set_reminder_frequency_divider);
        // The frequency divider shows while a time is listed and is gone once the last one is
        // removed.
        assertEquals(View.VISIBLE, divider.getVisibility());

        ListView list = (ListView) activity.findViewById(R.id.lv_ac_set_reminder);
        View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
        // Tapping the cancel control on a row built from the wrapped adapter removes that time
        // from the list.
        Host.tap(row.findViewById(R.id.ripple_txt_ac_set_reminder_cancel));
        assertTrue(times(activity).isEmpty());
        assertEquals(View.GONE, divider.getVisibility());

        addTime(activity, 9, 0);
        ReminderAddedActivity added = done(activity);
        assertEquals("Everyday", text(added, R.id.txt_reminder_added_frequency_value));
        // The confirmation intent carries the detail rows as a parcelable list extra.
        assertTrue(!added.getIntent().getParcelableArrayListExtra("reminder_details_model").isEmpty());
    }

    @Test
    public void theFrequencyScreenKeepsItsGivenStartDateAndHoldsADayToTwelveDoses() {
        // Formats today's date as dd-MMM-yyyy, the form the activity must return unchanged in
        // start_date.
        String today = new SimpleDateFormat("dd-MMM-yyyy").format(Calendar.getInstance().getTime());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrequencySettingActivity.class);
        intent.putExtra("name", "Ibuprofen");
        intent.putExtra("start_date", today);
        intent.putExtra("start_time", "08:00 PM");
        intent.putExtra("freq_type", 1);
        intent.putExtra("freq_value", 1);
        intent.putExtra("count", 10);
        FrequencySettingActivity frequency = Robolectric.buildActivity(FrequencySettingActivity.class, intent).setup().get();
        Host.idle();
        // Every hour from 8 PM adds 4 doses to today's 10.
        frequency.findViewById(R.id.btn_ac_frequency_setting_done).performClick();
        assertEquals("You cannot set more than 12 reminders in a day", ShadowToast.getTextOfLatestToast());
        // The save menu item runs the same check, so a second toast appears and the screen stays
        // open.
        shadowOf(frequency).clickMenuItem(R.id.action_save_data);
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(!frequency.isFinishing());

        frequency.findViewById(R.id.rel_ac_frequency_setting_start_time).performClick();
        // Moving the start to 10 PM leaves 10 PM and 11 PM, so 10 + 2 = 12 is within the limit and
        // the screen finishes.
        Host.pickTime(frequency, 22, 0);
        frequency.findViewById(R.id.btn_ac_frequency_setting_done).performClick();
        assertTrue(frequency.isFinishing());
        // The result keeps the start date given in the intent and carries the newly picked time.
        assertEquals(today, shadowOf(frequency).getResultIntent().getStringExtra("start_date"));
        assertEquals("10:00 PM", shadowOf(frequency).getResultIntent().getStringExtra("start_time"));
    }

    @Test
    public void everySixHoursFromTheFrequencyScreenBuildsTheDoseTimes() {
        SetReminderActivity activity = open("Ibuprofen", "400", 1);
        // Type position 0 with value position 5 must read "EVERY 6 HOURS". From 08:00 AM that
        // yields 08:00 AM, 02:00 PM and 08:00 PM, the last before midnight.
        FrequencySettingActivity frequency = openFrequency(activity, 0, 5);
        frequency.findViewById(R.id.rel_ac_frequency_setting_start_date).performClick();
        // Picks today's date, so the generated times start today.
        Host.pickDate(frequency, Calendar.getInstance());
        frequency.findViewById(R.id.rel_ac_frequency_setting_start_time).performClick();
        Host.pickTime(frequency, 8, 0);
        assertEquals("08:00 AM", text(frequency, R.id.txt_ac_frequency_start_time_value));
        frequency.findViewById(R.id.btn_ac_frequency_setting_done).performClick();
        // Hands the frequency result back to SetReminderActivity, which then lists the generated
        // times.
        returnResult(activity, frequency);

        assertEquals("EVERY 6 HOURS", text(activity, R.id.txt_ac_set_reminder_frequency_value));
        assertEquals(Arrays.asList("08:00 AM", "02:00 PM", "08:00 PM"), times(activity));
        assertEquals("After Every 6 hours", text(done(activity), R.id.txt_reminder_added_frequency_value));
    }

    @Test
    public void everyTwoDaysGivesRowsOnEveryOtherDayOnly() {
        SetReminderActivity activity = open("Doxycycline", "100", 2);
        // Type position 1 with value position 1 must read "After Every 2 Days".
        FrequencySettingActivity frequency = openFrequency(activity, 1, 1);
        frequency.findViewById(R.id.rel_ac_frequency_setting_start_time).performClick();
        Host.pickTime(frequency, 21, 0);
        frequency.findViewById(R.id.btn_ac_frequency_setting_done).performClick();
        returnResult(activity, frequency);

        assertEquals(Arrays.asList("09:00 PM"), times(activity));
        ReminderAddedActivity added = done(activity);
        assertEquals("After Every 2 Days", text(added, R.id.txt_reminder_added_frequency_value));
        ArrayList<ReminderDetailModel> rows = added.getIntent().getParcelableArrayListExtra("reminder_details_model");
        TreeSet<String> dates = dates(rows);
        // Rows must fall today and two and four days ahead, with none on the days in between.
        assertTrue(dates.contains(TestData.date(0)) && dates.contains(TestData.date(2)) && dates.contains(TestData.date(4)));
        assertTrue(!dates.contains(TestData.date(1)) && !dates.contains(TestData.date(3)));
    }

    /** The frequency screen from the CHANGE link, with "every" set to a value and type position. */
    private static FrequencySettingActivity openFrequency(SetReminderActivity activity, int type, int value) {
        // The CHANGE link is a ClickableSpan inside the text, so the first span's onClick is
        // called directly. Peeking leaves the request queued for returnResult.
        TextView change = (TextView) activity.findViewById(R.id.txt_ac_set_reminder_frequency_change);
        ((Spanned) change.getText()).getSpans(0, change.length(), ClickableSpan.class)[0].onClick(change);
        Intent intent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(FrequencySettingActivity.class.getName(), intent.getComponent().getClassName());
        FrequencySettingActivity frequency = Robolectric.buildActivity(FrequencySettingActivity.class, intent).setup().get();
        Host.idle();
        ((Spinner) frequency.findViewById(R.id.spinner_frequency_types)).setSelection(type);
        Host.idle();
        ((Spinner) frequency.findViewById(R.id.spinner_frequency_values)).setSelection(value);
        Host.idle();
        return frequency;
    }

    private static void returnResult(SetReminderActivity activity, FrequencySettingActivity frequency) {
        // Robolectric does not deliver results between separately built activities. This takes the
        // queued for-result request and passes the frequency screen's result code and intent to
        // SetReminderActivity.
        Host.idle();
        assertTrue(frequency.isFinishing());
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, shadowOf(frequency).getResultCode(), shadowOf(frequency).getResultIntent());
        Host.idle();
    }

    private static TreeSet<String> dates(List<ReminderDetailModel> rows) {
        // Collects the rows' distinct dates in sorted order, so the size is the number of days
        // covered.
        TreeSet<String> dates = new TreeSet<>();
        for (ReminderDetailModel row : rows) {
            dates.add(row.getDate());
        }
        return dates;
    }

    private static Intent alarmFor(long rowId) {
        // Searches the scheduled alarms for a PendingIntent whose reminderId equals the row id.
        // Intents without the extra read -1 and never match, and if no alarm matches an
        // AssertionError is thrown.
        AlarmManager alarmManager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getLongExtra("reminderId", -1) == rowId) {
                return intent;
            }
        }
        throw new AssertionError("no alarm for row " + rowId);
    }

}
