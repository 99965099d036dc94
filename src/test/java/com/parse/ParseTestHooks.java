/*
 * TestRideShare calls reset before the app's own startup, so each test's application sets Parse up
 * afresh.
 */
package com.parse;

/** Test access to package-private Parse SDK internals (same package, same Robolectric class loader). */
public final class ParseTestHooks {
    private ParseTestHooks() {}

    /** Undoes Parse.initialize() of the previous test: Parse throws when initialized twice in one JVM. */
    public static void reset() {
        // On the first test Parse has not been initialized yet, so there is nothing to undo.
        if (!Parse.isInitialized()) return;
        ParseEventuallyQueue q = Parse.eventuallyQueue;
        if (q != null) {
            q.pause(); // stops the ParseCommandCache run loop, which destroy() leaves running
        }
        Parse.destroy();
    }
}
