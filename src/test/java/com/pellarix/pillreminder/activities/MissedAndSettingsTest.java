/*
 * Exercises the missed-doses list and the settings screen. Reminders seeded in the past feed
 * MissedMedicineActivity, whose list collapses long runs behind a "more" row. SettingsActivity
 * dialogs and switches write snooze length, vibration and alarm sound into shared preferences,
 * which the Utility getters read back. Dialogs are found through ShadowDialog by counting shown
 * dialogs before a click and polling until the count grows. ListView rows are inflated through the
 * adapter and flattened into text lists for comparison.
 */
package com.pellarix.pillreminder.activities;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pellarix.pillreminder.R;
import com.pellarix.pillreminder.testing.AlarmSoundsProvider;
import com.pellarix.pillreminder.testing.Host;
import com.pellarix.pillreminder.testing.TestData;
import com.pellarix.pillreminder.utils.Utility;
import com.pellarix.pillreminder.views.NumberPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MissedAndSettingsTest {

    @Test
    public void missedDosesShowThreeAMedicineWithMoreToExpandAndWaitForTheLandingData() {
        // Marks the app as past its first run before seeding. The later check that the first row
        // is dated five days back relies on the offset -5 placing a Paracetamol dose five days
        // before today.
        TestData.notFirstRun(RuntimeEnvironment.getApplication());
        TestData.saveReminder("Paracetamol", false, new String[]{"08:00 AM"}, -5, -4, -3, -2, -1, 0);
        TestData.saveReminder("Vitamin D3", false, new String[]{"09:00 PM"}, -1, 0);

        // Only create() has run here, so the landing data is not loaded yet, and tapping missed
        // doses must show the wait toast instead of opening the screen.
        ActivityController<LandingScreenActivity> controller = Robolectric.buildActivity(LandingScreenActivity.class).create();
        Host.tap(controller.get().findViewById(R.id.action_missed_doses_ripple));
        assertEquals("Please wait, loading data...", ShadowToast.getTextOfLatestToast());
        LandingScreenActivity landing = controller.start().resume().visible().get();
        // Idling lets the landing screen's queued loading finish, so the second tap opens
        // MissedMedicineActivity.
        Host.idle();
        Host.tap(landing.findViewById(R.id.action_missed_doses_ripple));
        Intent intent = shadowOf(landing).getNextStartedActivity();
        assertEquals(MissedMedicineActivity.class.getName(), intent.getComponent().getClassName());

        MissedMedicineActivity missed = Robolectric.buildActivity(MissedMedicineActivity.class, intent).setup().get();
        ListView list = (ListView) missed.findViewById(R.id.listview_missed_doses);
        // rows() drops empty texts and texts ending in a colon, leaving names, times and the more
        // label. Paracetamol shows three times and then a "2 more " row, five doses in all.
        assertEquals(Arrays.asList("Paracetamol", "at 08:00 AM", "at 08:00 AM", "at 08:00 AM", "2 more ", "Vitamin D3", "at 09:00 PM"), rows(list));
        // The test expects the expand control on the adapter view at position 3. Clicking it
        // replaces the more row with the two hidden times.
        View more = list.getAdapter().getView(3, null, list);
        more.findViewById(R.id.rel_missed_doses_more_options).performClick();
        assertEquals(Arrays.asList("Paracetamol", "at 08:00 AM", "at 08:00 AM", "at 08:00 AM", "at 08:00 AM", "at 08:00 AM", "Vitamin D3", "at 09:00 PM"), rows(list));
        View first = list.getAdapter().getView(0, null, list);
        java.util.Calendar fiveDaysAgo = java.util.Calendar.getInstance();
        fiveDaysAgo.add(java.util.Calendar.DATE, -5);
        // The first row's date text must end with the day of five days ago, formatted by Utility,
        // then its month value and a colon, matching the earliest seeded offset.
        assertTrue(LandingScreenTest.text(first, R.id.txt_missed_doeses_date).endsWith(Utility.formatMonthDay(fiveDaysAgo.get(java.util.Calendar.DAY_OF_MONTH)) + " "
                + Utility.getMonthValue(fiveDaysAgo.get(java.util.Calendar.MONTH), true) + ":"));
    }

    @Test
    public void withNoMissedDosesTheNoDataTextShows() {
        // No reminders are seeded here, so the activity must hide the list and show the no-data
        // text.
        MissedMedicineActivity missed = Robolectric.buildActivity(MissedMedicineActivity.class).setup().get();
        assertEquals(View.VISIBLE, missed.findViewById(R.id.txt_no_missed_doeses).getVisibility());
        assertEquals(View.GONE, missed.findViewById(R.id.listview_missed_doses).getVisibility());
    }

    @Test
    public void settingsSaveTheSnoozeLengthAndVibrationThatTheAlarmCodeReads() {
        LandingScreenActivity landing = Robolectric.buildActivity(LandingScreenActivity.class).setup().get();
        ((Toolbar) landing.findViewById(R.id.app_bar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        Intent intent = shadowOf(landing).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        View snooze = settings.findViewById(R.id.ripple_lin_set_snooze_length);

        MaterialDialog dialog = openSnoozeDialog(settings);
        // While the snooze dialog is open, its row is not clickable, which blocks a second dialog.
        // The row must become clickable again after either dialog button.
        assertFalse(snooze.isClickable());
        ((NumberPickerView) dialog.findViewById(R.id.numberPicker1)).setValue(10);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("10 mins", SetReminderTest.text(settings, R.id.txt_ac_set_snooze_length_value));
        // Saving 10 in the picker must show "10 mins" and be the value read back through Utility.
        assertEquals(10, Utility.getUserPreferredSnoozeLenght(settings));
        assertTrue(snooze.isClickable());

        dialog = openSnoozeDialog(settings);
        ((NumberPickerView) dialog.findViewById(R.id.numberPicker1)).setValue(20);
        // Cancelling after moving the picker to 20 must leave the saved length at 10.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(10, Utility.getUserPreferredSnoozeLenght(settings));
        assertTrue(snooze.isClickable());

        assertFalse(Utility.isVibrationSelected(settings));
        // One click on the switch both turns it on and stores the vibration preference.
        settings.findViewById(R.id.sc_ac_set_vibration).performClick();
        assertTrue(((SwitchCompat) settings.findViewById(R.id.sc_ac_set_vibration)).isChecked());
        assertTrue(Utility.isVibrationSelected(settings));
    }

    @Test
    public void theSoundRowListsTheAlarmRingtonesAndSavesThePickedOne() {
        // Registers a fake media provider under the "media" authority. The loop below gives each
        // of its audio ids a MediaInfo of 1000 ms duration and no preparation delay, so
        // ShadowMediaPlayer has data for every id the dialog may load.
        Robolectric.setupContentProvider(AlarmSoundsProvider.class, "media");
        // Ids run from 1 to TITLES.length, so id 2 matches the second title.
        for (int id = 1; id <= AlarmSoundsProvider.TITLES.length; id++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                    Uri.parse(MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/" + id)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        int before = ShadowDialog.getShownDialogs().size();
        settings.findViewById(R.id.ripple_lin_set_notification_sound).performClick();
        // The dialog opens asynchronously. Counting dialogs before the click ensures the latest
        // one is the new dialog and not an earlier one.
        Host.waitFor(() -> ShadowDialog.getShownDialogs().size() > before, 3000);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Only two items are compared, so this holds only while TITLES has exactly two entries.
        assertEquals(Arrays.asList(AlarmSoundsProvider.TITLES), Arrays.asList(list.getAdapter().getItem(0), list.getAdapter().getItem(1)));
        assertFalse(settings.findViewById(R.id.ripple_lin_set_snooze_length).isClickable());
        // Picking position 1 selects the second title, "Chime". It stores that sound's URI, ending
        // in /2, and saves position 1 under the notification-sound key.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("Chime", SetReminderTest.text(settings, R.id.txt_ac_set_notification_sound_value));
        assertEquals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/2", Utility.getUserPreferredSoundUri(settings).toString());
        assertEquals(1, settings.getSharedPreferences(settings.getString(R.string.string_pref_setting_title), 0)
                .getInt(settings.getString(R.string.string_pref_setting_notification_sound_position), 0));
        // Closing with the negative button after a pick keeps the chosen sound, because the choice
        // is saved on the item click itself.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/2", Utility.getUserPreferredSoundUri(settings).toString());
        assertTrue(settings.findViewById(R.id.ripple_lin_set_snooze_length).isClickable());
    }

    @Test
    public void shareSendsAChooserAndAboutUsOpensTheAboutAddress() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.ripple_rel_share_options).performClick();
        // Share starts a chooser whose wrapped intent is ACTION_SEND.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // About-us is not clickable right after sharing and becomes clickable again within three
        // seconds, so the test waits before clicking it.
        assertFalse(settings.findViewById(R.id.ripple_rel_about_us).isClickable());
        Host.waitFor(() -> settings.findViewById(R.id.ripple_rel_about_us).isClickable(), 3000);

        settings.findViewById(R.id.ripple_rel_about_us).performClick();
        // The view intent is started after a delay. peek polls without consuming it, and get then
        // takes it.
        Host.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null, 3000);
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, about.getAction());
        assertEquals("https://www.company.example/aboutUs", about.getDataString());
    }

    /**
     * Clicks the snooze row and returns the new dialog, waiting up to three seconds for the
     * shown-dialog count to grow.
     */
    private static MaterialDialog openSnoozeDialog(SettingsActivity settings) {
        int before = ShadowDialog.getShownDialogs().size();
        settings.findViewById(R.id.ripple_lin_set_snooze_length).performClick();
        Host.waitFor(() -> ShadowDialog.getShownDialogs().size() > before, 3000);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Flattens every adapter view into its text values, dropping empty strings and date headers
     * ending in a colon. Indexes in the result therefore do not match adapter positions.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            for (String text : Host.texts(list.getAdapter().getView(i, null, list))) {
                if (!text.isEmpty() && !text.endsWith(":")) {
                    rows.add(text);
                }
            }
        }
        return rows;
    }
}
