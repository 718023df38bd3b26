/*
 * Tests SearchMedicineActivity against a local stub search service loaded from a CSV file, with
 * two medicines saved in the database. Typing into the search field lists saved matches first and
 * then the service's results, with a footer that adds the typed name by hand. Picking a row opens
 * SetReminderActivity with the medicine's extras, or shows a dialog when a reminder for it already
 * exists. The type, pick, names and text helpers all work on the activity built in setUp.
 */
package com.pellarix.pillreminder.activities;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pellarix.pillreminder.R;
import com.pellarix.pillreminder.models.MedicineModel;
import com.pellarix.pillreminder.models.ReminderListModel;
import com.pellarix.pillreminder.testing.Host;
import com.pellarix.pillreminder.testing.TestData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import medicinesearch.MedicineSearchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchMedicineTest {

    /**
     * The stub search service. A test that stops it early sets this to null, so tearDown does not
     * stop it twice.
     */
    private HttpServer server;
    private SearchMedicineActivity search;
    /**
     * Row id of the saved Paracetamol, compared with the id extra when that saved medicine is
     * picked.
     */
    private long paracetamolId;

    @Before
    public void setUp() throws Exception {
        // The CSV path is relative, so it resolves against the working directory the tests run in.
        server = MedicineSearchServer.start(8765, Paths.get("stubs/medicine-search/medicines.csv"));
        MedicineModel paracetamol = new MedicineModel("Paracetamol", 1);
        paracetamol.save();
        paracetamolId = paracetamol.getId();
        // Both saved names start with "Pa", so they lead the "pa" results ahead of the service
        // rows.
        new MedicineModel("Pantoprazole", 1).save();
        // The activity is built after the saves, so its search can see both saved medicines.
        search = Robolectric.buildActivity(SearchMedicineActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void listsSavedMatchesThenTheServicesAndPickingOneOpensSetReminder() {
        type("pa");
        // Saved matches show before the service answers, so waiting for more than two names means
        // the service rows have arrived.
        Host.waitFor(() -> names().size() > 2, 5000);
        assertEquals(Arrays.asList("Paracetamol", "Pantoprazole", "Panadol Extra", "Pancrelipase",
                "Pantoprazole Injection", "Papaverine", "Paracetamol Suspension", "Paroxetine"), names());
        assertEquals("DRUGS MATCHING \"PA\"", text(R.id.txt_ac_search_med_divider));
        assertEquals("Add 'Pa'", text(R.id.txt_add_medicine_name));
        assertEquals(View.VISIBLE, search.findViewById(R.id.txt_add_medicine_name).getVisibility());

        // Position 3 is Pancrelipase, a service row. Picking it must save it as a new
        // MedicineModel and pass type 2, "Capsule" and power "0" as extras.
        pick(3);
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(SetReminderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Pancrelipase", intent.getStringExtra("name"));
        assertEquals(2, intent.getIntExtra("type", 0));
        assertEquals("Capsule", intent.getStringExtra("dosage_type"));
        assertEquals("0", intent.getStringExtra("power"));
        assertEquals(1, MedicineModel.find(MedicineModel.class, "name = ?", "Pancrelipase").size());
        assertTrue(search.isFinishing());
    }

    @Test
    public void pickingASavedMedicinePassesItsIdAndTheCrossClearsTheList() {
        type("par");
        Host.waitFor(() -> names().size() > 1, 5000);
        // The cross must empty both the field and the list.
        search.findViewById(R.id.img_ac_search_med_cross).performClick();
        assertEquals("", ((EditText) search.findViewById(R.id.edt_ac_serch_med)).getText().toString());
        assertTrue(names().isEmpty());

        // There is no wait here: the test relies on the saved Paracetamol being at position 0 once
        // type() has idled.
        type("Para");
        pick(0);
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals("Paracetamol", intent.getStringExtra("name"));
        // The id extra is read as an int and compared with the saved long id.
        assertEquals(paracetamolId, intent.getIntExtra("id", 0));
    }

    @Test
    public void aNameTheServiceDoesNotKnowIsAddedByHandFromTheFooterOrTheEnterKey() {
        // A name the service does not return leaves the list empty, so the test waits for the
        // footer to show instead of for rows.
        type("Zedoxin");
        Host.waitFor(() -> search.findViewById(R.id.txt_add_medicine_name).getVisibility() == View.VISIBLE, 5000);
        assertTrue(names().isEmpty());
        search.findViewById(R.id.txt_add_medicine_name).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals("Zedoxin", intent.getStringExtra("name"));
        // A name added by hand is passed with type 1 and saved once as a MedicineModel.
        assertEquals(1, intent.getIntExtra("type", 0));
        assertEquals(1, MedicineModel.find(MedicineModel.class, "name = ?", "Zedoxin").size());

        // A second activity is built because the first one has already started
        // SetReminderActivity.
        SearchMedicineActivity again = Robolectric.buildActivity(SearchMedicineActivity.class).setup().get();
        EditText edit = (EditText) again.findViewById(R.id.edt_ac_serch_med);
        edit.setText("Kelvarin");
        edit.requestFocus();
        shadowOf(again).setCurrentFocus(edit);
        // Enter must act like the footer: it saves the typed name and opens SetReminderActivity
        // with it.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("Kelvarin", shadowOf(again).getNextStartedActivity().getStringExtra("name"));
        assertEquals(1, MedicineModel.find(MedicineModel.class, "name = ?", "Kelvarin").size());
    }

    @Test
    public void withTheServiceStoppedTheSavedMatchesAndTheFooterStillShow() {
        // Stopping the service before typing leaves only the saved Pantoprazole to match "pan".
        server.stop(0);
        server = null;
        type("pan");
        // The footer must still show when the service is unreachable, and the saved match stays in
        // the list.
        Host.waitFor(() -> search.findViewById(R.id.txt_add_medicine_name).getVisibility() == View.VISIBLE, 5000);
        assertEquals(Arrays.asList("Pantoprazole"), names());
        assertEquals("Add 'Pan'", text(R.id.txt_add_medicine_name));
    }

    @Test
    public void aNameThatHasAReminderOffersToEditIt() {
        // An existing reminder for Paracetamol makes picking it open the "Reminder Already
        // Exists!" dialog instead of starting an activity.
        ReminderListModel reminder = TestData.saveReminder("Paracetamol", false, new String[]{"08:00 AM"}, 0);
        type("Para");
        pick(0);
        assertNull(shadowOf(search).getNextStartedActivity());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Reminder Already Exists!", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // The negative button closes the dialog without leaving the screen or starting anything.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertNull(shadowOf(search).getNextStartedActivity());
        assertFalse(search.isFinishing());

        pick(0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(SetReminderActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("editing", false));
        assertEquals((long) reminder.getId(), intent.getLongExtra("reminderId", 0));
    }

    /**
     * Sets the search text, then idles so the work queued by the text change runs before the test
     * reads the list.
     */
    private void type(String text) {
        ((EditText) search.findViewById(R.id.edt_ac_serch_med)).setText(text);
        Host.idle();
    }

    /**
     * Clicks the row view the adapter builds at that position, then idles so any dialog or started
     * activity is in place.
     */
    private void pick(int position) {
        ListView list = (ListView) search.findViewById(R.id.lv_ac_search_med_list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Host.idle();
    }

    /**
     * Counts only the items before the footer views. Each of them must be a MedicineModel, or the
     * cast fails.
     */
    private List<String> names() {
        ListView list = (ListView) search.findViewById(R.id.lv_ac_search_med_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            names.add(((MedicineModel) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private String text(int id) {
        return ((TextView) search.findViewById(id)).getText().toString();
    }
}
