/*
 * Checks Utility's date and time helpers and the sort order of two models against fixed dates, so
 * only the alarm-offset test depends on today's clock.
 */
package com.pellarix.pillreminder.utils;

import com.pellarix.pillreminder.models.LandingScreenDateModel;
import com.pellarix.pillreminder.models.ReminderDetailModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The date and time rules that the schedule, the landing pages and the alarms rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilityRulesTest {

    @Test
    public void datesBetweenIncludeBothEndsAndStepByTheFrequencyAcrossMonthEnds() {
        // Both end dates are included, and the walk crosses the year end.
        assertEquals(Arrays.asList("30-12-2026", "31-12-2026", "01-01-2027"), Utility.getDaysBetweenDates("30-12-2026", "01-01-2027"));
        assertEquals(Arrays.asList("05-03-2026"), Utility.getDaysBetweenDates("05-03-2026", "05-03-2026"));
        // A frequency of 2 steps two days at a time from the start: 27-02-2026 plus 2 is
        // 01-03-2026, because 2026 is not a leap year, and plus 2 again is 03-03-2026.
        assertEquals(Arrays.asList("27-02-2026", "01-03-2026", "03-03-2026"),
                Utility.getDaysBetweenDatesForFrequency("27-02-2026", "03-03-2026", 2));
        // The next step after 01-03-2026 would be 03-03-2026, past the end date, so the list stops
        // there.
        assertEquals(Arrays.asList("27-02-2026", "01-03-2026"), Utility.getDaysBetweenDatesForFrequency("27-02-2026", "02-03-2026", 2));
    }

    @Test
    public void headersNameTheDayAndTheMonthWithItsOrdinal() {
        // The second argument is the reference day; the same date gives "Today", and otherwise the
        // weekday name is used (18-12-2026 is a Friday).
        assertEquals("Today", Utility.getDayOfWeek("17-12-2026", "17-12-2026"));
        assertEquals("Friday", Utility.getDayOfWeek("18-12-2026", "17-12-2026"));
        assertEquals("December 1st", Utility.getReminderHeaderDate("01-12-2026"));
        // 11, 12 and 13 take "th" even though they end in 1, 2 and 3.
        assertEquals(Arrays.asList("2nd", "3rd", "11th", "12th", "13th", "21st", "22nd", "23rd", "31st"),
                Arrays.asList(Utility.formatMonthDay(2), Utility.formatMonthDay(3), Utility.formatMonthDay(11),
                        Utility.formatMonthDay(12), Utility.formatMonthDay(13), Utility.formatMonthDay(21),
                        Utility.formatMonthDay(22), Utility.formatMonthDay(23), Utility.formatMonthDay(31)));
    }

    @Test
    public void dosesFallIntoMorningAfternoonEveningAndNight() {
        // The buckets are 1 to 4; 11:30 AM and 12:30 PM both land in 2, and 02:00 AM lands in 4
        // together with 11:30 PM.
        assertEquals(Arrays.asList(1, 2, 2, 3, 4, 4), Arrays.asList(Utility.getDayTimeType("08:00 AM"),
                Utility.getDayTimeType("11:30 AM"), Utility.getDayTimeType("12:30 PM"), Utility.getDayTimeType("06:00 PM"),
                Utility.getDayTimeType("11:30 PM"), Utility.getDayTimeType("02:00 AM")));
        // 11:00 AM still counts as 1 and 09:00 PM as 3, while half an hour later (11:30 AM, 11:30
        // PM) moves up a bucket.
        assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(Utility.getDayTimeType("11:00 AM"),
                Utility.getDayTimeType("04:00 PM"), Utility.getDayTimeType("09:00 PM")));
    }

    @Test
    public void alarmOffsetsArePositiveAheadNegativeBehindAndReachTheNextMidnight() {
        String tomorrow = new java.text.SimpleDateFormat(Utility.DATE_PATTERN).format(new java.util.Date(System.currentTimeMillis() + 86400000L));
        // Tomorrow at 11:59 PM lies at least a day minus a minute ahead, so the offset is
        // positive.
        assertTrue(Utility.getTimeInMilli(tomorrow + " 11:59 PM") > 86400000L - 60000);
        // A past moment gives a negative offset.
        assertTrue(Utility.getTimeInMilli("01-01-2020 08:00 AM") < 0);
        long toMidnight = Utility.getTimeInMilliForRepeat();
        // The time to the next midnight is always more than zero and at most one day.
        assertTrue(toMidnight > 0 && toMidnight <= 86400000L);
    }

    @Test
    public void dosesSortByTimeOfDayAndPagesByDate() {
        List<ReminderDetailModel> doses = new ArrayList<>();
        for (String time : new String[]{"09:00 PM", "12:30 PM", "08:00 AM", "12:05 AM"}) {
            ReminderDetailModel dose = new ReminderDetailModel();
            dose.setTime(time);
            doses.add(dose);
        }
        Collections.sort(doses);
        List<String> times = new ArrayList<>();
        for (ReminderDetailModel dose : doses) {
            times.add(dose.getTime());
        }
        // The sort follows the clock and not the text: 12:05 AM comes first and 09:00 PM last.
        assertEquals(Arrays.asList("12:05 AM", "08:00 AM", "12:30 PM", "09:00 PM"), times);

        List<LandingScreenDateModel> pages = new ArrayList<>();
        // In text order 02-01-2027 would come first, so these dates show that pages are sorted by
        // the actual date.
        for (String date : new String[]{"02-01-2027", "31-12-2026", "15-12-2026"}) {
            pages.add(new LandingScreenDateModel(date));
        }
        Collections.sort(pages);
        assertEquals("15-12-2026", pages.get(0).getDate());
        assertEquals("02-01-2027", pages.get(2).getDate());
        // Two pages with the same date compare equal.
        assertEquals(0, pages.get(0).compareTo(new LandingScreenDateModel("15-12-2026")));
    }
}
