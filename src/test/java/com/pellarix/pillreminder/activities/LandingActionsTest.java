/*
 * Drives the landing screen's card actions under Robolectric, against Sugar rows that TestData
 * saves before each test. The tests cover editing a reminder, deleting with undo and with a lapsed
 * snackbar, and answering the taken-or-missed dialog for a dose. Each test opens the activity,
 * lets posted work run with Host.idle, clicks real views found by medicine name on today's page,
 * then checks both the screen and the stored ReminderListModel and ReminderDetailModel rows. The
 * helpers at the end, which find today's page and its cards, are shared with LandingScreenTest.
 */
package com.pellarix.pillreminder.activities;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.pellarix.pillreminder.BaseApplication;
import com.pellarix.pillreminder.R;
import com.pellarix.pillreminder.models.ReminderDetailModel;
import com.pellarix.pillreminder.models.ReminderListModel;
import com.pellarix.pillreminder.testing.Host;
import com.pellarix.pillreminder.testing.TestData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LandingActionsTest {

    private ReminderListModel paracetamol;
    private ReminderListModel vitamin;
    private String past;

    @Before
    public void setUp() {
        TestData.notFirstRun(RuntimeEnvironment.getApplication());
        // past is Vitamin D3's only dose time; the last test expects tapping that dose to ask the
        // taken question with this time in it.
        past = TestData.timeFromNow(-1);
        paracetamol = TestData.saveReminder("Paracetamol", false, new String[]{"08:00 AM", "11:59 PM"}, 0, 1);
        vitamin = TestData.saveReminder("Vitamin D3", false, new String[]{past}, 0, 1);
    }

    @Test
    public void editOpensTheStoredReminderAndSavingReplacesItsRows() {
        ActivityController<LandingScreenActivity> controller = Robolectric.buildActivity(LandingScreenActivity.class).setup();
        LandingScreenActivity landing = controller.get();
        Host.idle();
        card(landing, "Paracetamol").findViewById(R.id.ripple_img_edit).performClick();
        Intent intent = shadowOf(landing).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("editing", false));
        SetReminderActivity edit = Robolectric.buildActivity(SetReminderActivity.class, intent).setup().get();
        Host.idle();
        // The edit screen must list the stored times in their stored order.
        assertEquals(Arrays.asList("08:00 AM", "11:59 PM"), SetReminderTest.times(edit));
        assertEquals("2", ((TextView) ((Spinner) edit.findViewById(R.id.spinner_quantity_values)).getSelectedView()).getText().toString());
        assertEquals("10", ((Spinner) edit.findViewById(R.id.spinner_days_values)).getSelectedItem().toString());
        assertEquals("Days", ((Spinner) edit.findViewById(R.id.spinner_days_types)).getSelectedItem().toString());

        ListView list = (ListView) edit.findViewById(R.id.lv_ac_set_reminder);
        // The list has header views, so its adapter is a HeaderViewListAdapter; the row comes from
        // the wrapped adapter, where position 0 is the 08:00 AM time.
        View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
        Host.tap(row.findViewById(R.id.ripple_txt_ac_set_reminder_edit));
        Host.pickTime(edit, 9, 15);
        // Editing 08:00 AM to 9:15 removes it and appends 09:15 AM at the end, so the list reads
        // 11:59 PM then 09:15 AM, not in time order.
        assertEquals(Arrays.asList("11:59 PM", "09:15 AM"), SetReminderTest.times(edit));
        ReminderAddedActivity added = SetReminderTest.done(edit);
        added.findViewById(R.id.img_reminder_added_done).performClick();
        Host.idle();
        // Destroyed before a new landing screen is built from the intent that the added screen
        // started.
        Host.destroy(controller);

        // Still two reminders: saving an edit replaces Paracetamol's rows instead of adding a
        // reminder.
        assertEquals(2, ReminderListModel.listAll(ReminderListModel.class).size());
        List<ReminderDetailModel> rows = ReminderDetailModel.find(ReminderDetailModel.class, "reminder_id = ?", "" + paracetamol.getId());
        assertFalse(rows.isEmpty());
        for (ReminderDetailModel row1 : rows) {
            // Every remaining Paracetamol row holds one of the new times, so no 08:00 AM row is
            // left on any date; a failing row's time becomes the assert message.
            assertTrue(row1.getTime(), Arrays.asList("09:15 AM", "11:59 PM").contains(row1.getTime()));
        }
        LandingScreenActivity again = Robolectric.buildActivity(LandingScreenActivity.class, shadowOf(added).getNextStartedActivity()).setup().get();
        Host.idle();
        assertTrue(Host.texts(todayPage(again)).contains("09:15 AM"));
    }

    @Test
    public void deleteHidesTheCardUndoBringsItBackAndALapsedSnackbarDeletesTheRows() {
        // One date holding both medicines.
        ReminderDetailModel.deleteAll(ReminderDetailModel.class, "date = ?", TestData.date(1));
        LandingScreenActivity landing = openLanding();
        delete(landing, "Paracetamol");
        // The card disappears at once while its rows are still stored, as the undo below shows.
        assertEquals(Arrays.asList("Vitamin D3"), namesOnToday(landing));
        Snackbar snackbar = SnackbarManager.getCurrentSnackbar();
        assertEquals("Reminder Deleted.", snackbar.getText().toString());
        Host.tap(snackbar.findViewById(com.nispok.snackbar.R.id.sb__action));
        Host.idleFor(Duration.ofSeconds(5));
        assertTrue(Host.texts(todayPage(landing)).contains("Paracetamol"));
        // Two rows again: Paracetamol's two times on the one date that remains.
        assertEquals(2, ReminderDetailModel.find(ReminderDetailModel.class, "reminder_id = ?", "" + paracetamol.getId()).size());

        delete(landing, "Paracetamol");
        // A second delete while the first snackbar is still up.
        delete(landing, "Vitamin D3");
        // Both snackbars must lapse here, and each lapse must delete its own reminder, so the
        // second snackbar arriving doesn't cancel the first deletion.
        Host.idleFor(Duration.ofSeconds(5));
        assertNull(ReminderListModel.findById(ReminderListModel.class, paracetamol.getId()));
        assertTrue(ReminderDetailModel.find(ReminderDetailModel.class, "reminder_id = ?", "" + paracetamol.getId()).isEmpty());
        assertTrue(ReminderListModel.listAll(ReminderListModel.class).isEmpty());
        assertTrue(ReminderDetailModel.listAll(ReminderDetailModel.class).isEmpty());
        // With no reminders left, the empty-state layout shows and the pager is hidden.
        assertEquals(View.VISIBLE, landing.findViewById(R.id.rel_ac_landing_sc).getVisibility());
        assertEquals(View.GONE, landing.findViewById(R.id.view_pager_ac_land_screen).getVisibility());
    }

    @Test
    public void tappingADueDoseAsksAndYesStoresTakenWhileNoStoresMissed() {
        LandingScreenActivity landing = openLanding();
        View card = card(landing, "Vitamin D3");
        // rel_reminder1 is the card's first dose slot, here Vitamin D3's single dose at past.
        card.findViewById(R.id.rel_reminder1).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Have you taken the " + past + " dose of Vitamin D3 ?",
                ((TextView) dialog.getCustomView().findViewById(R.id.txt_had_medicine)).getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Host.idle();
        // Status 3 is what YES stores on today's Vitamin D3 row.
        assertEquals(3, todayRow(vitamin).getMedicineStatus());
        int taken = 0;
        for (String text : Host.texts(todayPage(landing))) {
            // Sums the taken part of every n/m counter on today's page; only the one answered dose
            // counts, so the total is 1.
            taken += text.matches("\\d+/\\d+") ? Integer.parseInt(text.split("/")[0]) : 0;
        }
        assertEquals(1, taken);

        card(landing, "Paracetamol").findViewById(R.id.rel_reminder2).performClick();
        // Paracetamol's second slot, 11:59 PM, opens no dialog, so the latest dialog is still the
        // one answered above.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        // Its first slot, 08:00 AM, does ask; answering NO must store status 2 and record the dose
        // as missed.
        card(landing, "Paracetamol").findViewById(R.id.rel_reminder1).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        Host.idle();
        assertEquals(2, ReminderDetailModel.find(ReminderDetailModel.class, "reminder_id = ? and date = ? and time = ?",
                "" + paracetamol.getId(), TestData.date(0), "08:00 AM").get(0).getMedicineStatus());
        // The missed entry is keyed by medicine name and holds the date and time joined by a
        // semicolon.
        assertEquals(Arrays.asList(TestData.date(0) + ";08:00 AM"), BaseApplication.getInstance().getMissedDosesData().get("Paracetamol"));
    }

    private static ReminderDetailModel todayRow(ReminderListModel reminder) {
        // Takes the first of the reminder's rows dated today; get(0) throws if there is none.
        return ReminderDetailModel.find(ReminderDetailModel.class, "reminder_id = ? and date = ?", "" + reminder.getId(), TestData.date(0)).get(0);
    }

    private static LandingScreenActivity openLanding() {
        LandingScreenActivity landing = Robolectric.buildActivity(LandingScreenActivity.class).setup().get();
        Host.idle();
        return landing;
    }

    private static void delete(LandingScreenActivity landing, String name) {
        card(landing, name).findViewById(R.id.ripple_img_delete).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete reminder for " + name + " ?",
                ((TextView) dialog.getCustomView().findViewById(R.id.txt_had_medicine)).getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Host.idle();
    }

    static View todayPage(LandingScreenActivity landing) {
        return LandingScreenTest.currentPage((ViewPager) landing.findViewById(R.id.view_pager_ac_land_screen));
    }

    private static List<String> namesOnToday(LandingScreenActivity landing) {
        RecyclerView cards = (RecyclerView) todayPage(landing).findViewById(R.id.rv_ac_landing_screen_data);
        List<String> names = new java.util.ArrayList<>();
        // Starts at child 1, so the first child is never read as a card; only cards attached to
        // the RecyclerView are seen, not ones scrolled off.
        for (int i = 1; i < cards.getChildCount(); i++) {
            names.add(LandingScreenTest.text(cards.getChildAt(i), R.id.txt_ac_landing_sc_reminder_medicine_name));
        }
        return names;
    }

    static View card(LandingScreenActivity landing, String name) {
        RecyclerView cards = (RecyclerView) todayPage(landing).findViewById(R.id.rv_ac_landing_screen_data);
        for (int i = 1; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            if (name.equals(LandingScreenTest.text(card, R.id.txt_ac_landing_sc_reminder_medicine_name))) {
                return card;
            }
        }
        throw new AssertionError("no card for " + name);
    }
}
