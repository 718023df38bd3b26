/*
 * Checks the landing screen's pages for saved reminders: how many date pages the pager holds and
 * which one opens, and what today's page shows. It also covers the add button hiding while the
 * cards scroll, the missed-doses popup, and moving between pages with the arrow buttons.
 * currentPage and text are also used by LandingActionsTest to find the page on screen and read its
 * labels.
 */
package com.pellarix.pillreminder.activities;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pellarix.pillreminder.BaseApplication;
import com.pellarix.pillreminder.R;
import com.pellarix.pillreminder.testing.Host;
import com.pellarix.pillreminder.testing.TestData;
import com.pellarix.pillreminder.utils.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LandingScreenTest {

    @Test
    public void showsOnePagePerDateOnTodayWithTheCardsAndTheMissedPopup() {
        TestData.notFirstRun(RuntimeEnvironment.getApplication());
        // Read with the asserts below, the trailing numbers are day offsets: -1, 0 and 1 make
        // three pages, and the pager opens on index 1, today.
        TestData.saveReminder("Paracetamol", false, new String[]{"08:00 AM", "11:30 PM"}, -1, 0, 1);
        TestData.saveReminder("Vitamin D3", false, new String[]{"09:00 PM"}, 0, 1);

        ActivityController<LandingScreenActivity> controller = Robolectric.buildActivity(LandingScreenActivity.class).setup();
        LandingScreenActivity landing = controller.get();
        Host.idle();
        ViewPager pager = (ViewPager) landing.findViewById(R.id.view_pager_ac_land_screen);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        View today = currentPage(pager);
        assertEquals("TODAY", text(today, R.id.txt_ac_landing_sc_day));
        assertEquals(Utility.getReminderHeaderDate(TestData.date(0)), text(today, R.id.txt_ac_landing_sc_month));
        List<String> texts = Host.texts(today.findViewById(R.id.rv_ac_landing_screen_data));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Paracetamol", "Vitamin D3", "08:00 AM", "11:30 PM", "09:00 PM")));
        // Vitamin D3's one dose today shows the counter 0/1, nothing taken yet.
        assertTrue(texts.toString(), texts.contains("0/1"));
        RecyclerView cards = (RecyclerView) today.findViewById(R.id.rv_ac_landing_screen_data);
        cards.smoothScrollBy(0, 200);
        // The add button hides while the list scrolls and comes back after two idle seconds.
        assertEquals(View.INVISIBLE, landing.findViewById(R.id.img_ac_landing_sc_add_med).getVisibility());
        Host.idleFor(java.time.Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, landing.findViewById(R.id.img_ac_landing_sc_add_med).getVisibility());

        // Both of yesterday's Paracetamol doses are missed, listed in time order; yesterday is the
        // only past date saved.
        assertEquals(Arrays.asList(TestData.date(-1) + ";08:00 AM", TestData.date(-1) + ";11:30 PM"), BaseApplication.getInstance().getMissedDosesData().get("Paracetamol"));
        assertEquals(View.VISIBLE, today.findViewById(R.id.rel_missed_doses_popup).getVisibility());
        today.findViewById(R.id.txt_missed_doses_text_ok).performClick();
        assertEquals(View.GONE, today.findViewById(R.id.rel_missed_doses_popup).getVisibility());

        // The right arrow moves one page on; the popup shows on today only, and after OK it stays
        // hidden when today is shown again.
        Host.tap(today.findViewById(R.id.ripple_right_arrow));
        assertEquals(2, pager.getCurrentItem());
        View tomorrow = currentPage(pager);
        assertEquals(Utility.getDayOfWeek(TestData.date(1), TestData.date(0)).toUpperCase(), text(tomorrow, R.id.txt_ac_landing_sc_day));
        assertEquals(View.GONE, tomorrow.findViewById(R.id.rel_missed_doses_popup).getVisibility());
        Host.tap(tomorrow.findViewById(R.id.ripple_left_arrow));
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, currentPage(pager).findViewById(R.id.rel_missed_doses_popup).getVisibility());
    }

    /**
     * ViewPager keeps neighbouring pages as children in no set order, so the page is found by its
     * header: the date at the current index of the shared date list, formatted the way the page's
     * month label is.
     */
    static View currentPage(ViewPager pager) {
        int day = pager.getCurrentItem();
        String date = BaseApplication.getInstance().getLandingScreenDateModelArrayList().get(day).getDate();
        String header = Utility.getReminderHeaderDate(date);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (header.equals(text(page, R.id.txt_ac_landing_sc_month))) {
                return page;
            }
        }
        // Fails the test if the current page isn't among the attached children.
        throw new AssertionError("no page for " + date);
    }

    static String text(View root, int id) {
        // Throws if the id is missing or the view isn't a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

}
