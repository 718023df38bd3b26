/*
 * Sends one screen hit and one event hit through Utility, then polls the log for up to ten seconds
 * until dry-run analytics has logged both, since the log lines may appear after the calls return.
 */
package com.pellarix.pillreminder.utils;

import com.pellarix.pillreminder.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void screenAndEventHitsReachTheApplicationsTracker() {
        Utility.sendScreenToAnalytics("Landing Screen");
        Utility.sendEventToAnalytics("Schedule", "Had Medicine", "Paracetamol", 0);
        Host.waitFor(() -> Host.analyticsHitSent("Landing Screen") && Host.analyticsHitSent("Had Medicine"), 10000);
    }

}
