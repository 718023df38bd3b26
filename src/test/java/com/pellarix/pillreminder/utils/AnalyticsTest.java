package com.pellarix.pillreminder.utils;

import com.pellarix.pillreminder.testing.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void screenAndEventHitsReachTheApplicationsTracker() {
        Utility.sendScreenToAnalytics("Landing Screen");
        Utility.sendEventToAnalytics("Schedule", "Had Medicine", "Paracetamol", 0);
        Host.waitFor(() -> logged("Landing Screen") && logged("Had Medicine"), 10000);
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains("Would have sent hit") && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
