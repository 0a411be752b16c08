/*
 * Checks that under the verify property a reload still lets vanilla select the font's providers,
 * and that the report counts the one font set as identical to the mod's precomputed selection.
 */
package space.zenrevan.packlink;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Runs in its own JVM with -Dbeton.fontSelection.verify=true. */
class FontSelectionVerifyTest {
    @Test
    void verificationKeepsVanillasSelectionAndReportsItIdentical() {
        FontSelectionTest.Reference reference = new FontSelectionTest.Reference();
        String log = FontSelectionTest.logged(() -> FontSelectionTest.reloadAndCheck(reference));
        // Vanilla selected on this thread; the mod's selection was precomputed on a loader thread.
        assertTrue(reference.callers.contains(Thread.currentThread()));
        assertTrue(log.contains("1 font sets identical, 0 different, 1 precomputed"), log);
    }
}
