package com.pellarix.pillreminder.testing;

import android.os.Looper;
import android.view.View;

import com.balysv.materialripple.MaterialRippleLayout;

import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the Android host does between a test's steps: runs the main looper, and waits for work
 * that the app hands to its own threads (timers, Retrofit, IntentServices).
 */
public final class Host {

    private Host() {
    }

    /**
     * A tap on view: a MaterialRippleLayout hands its clicks to its child (after its ripple), so
     * that is where the click lands.
     */
    public static void tap(View view) {
        if (view instanceof MaterialRippleLayout) {
            view = ((MaterialRippleLayout) view).getChildAt(0);
        }
        view.performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for at most timeoutMillis. */
    public static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + timeoutMillis + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }
}
