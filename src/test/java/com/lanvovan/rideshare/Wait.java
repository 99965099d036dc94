/*
 * Polls a condition for up to 20 seconds, idling the main looper before each check and sleeping 5
 * ms between tries, and fails with the given description at the deadline.
 */
package com.lanvovan.rideshare;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Parse delivers callbacks on the main looper, which Robolectric leaves paused: idle it until the
 * condition holds, within a time bound.
 */
public final class Wait {
    private Wait() {}

    public static void until(String what, BooleanSupplier done) {
        long start = System.nanoTime();
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            // Comparing nanoTime differences stays correct even if the counter wraps.
            if (System.nanoTime() - start > 20_000_000_000L) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
