/*
 * Follows one run from the logo (state 100, held for at least 2 s) to state 1 and then the menu in
 * state -1. It steps the menu both ways, then exits with the right soft key and checks the record
 * store.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Jobs 1, 2 and 14: the start, the menu and Exit game, on a phone with no saved game.
 */
public class StartTest {

    @Test
    public void startsOnTheLogoAndReachesTheMenuWhichSkipsWhatNeedsASavedGameAndExits() throws Exception {
        // Taken before start, so the 2 s covers the whole logo.
        long started = System.currentTimeMillis();
        BigTwoCanvas canvas = Phone.start();
        assertEquals(100, (int) Phone.read(() -> canvas.gameState));
        Phone.waitForState(canvas, 1);
        assertTrue("the logo stays 2 s", System.currentTimeMillis() - started >= 2000);

        Phone.key(Phone.FIRE);
        assertEquals(-1, (int) Phone.read(() -> canvas.gameState));
        assertEquals(1, BigTwoCanvas.menuIndex);
        // With no saved game, 0, 2 and 4 are passed over, and the steps wrap between 7 and 1.
        int[] down = { 3, 5, 6, 7, 1 };
        for (int step = 0; step < down.length; step++) {
            Phone.key(Phone.DOWN);
            assertEquals(down[step], BigTwoCanvas.menuIndex);
        }
        int[] up = { 7, 6, 5, 3, 1, 7 };
        for (int step = 0; step < up.length; step++) {
            Phone.key(Phone.UP);
            assertEquals(up[step], BigTwoCanvas.menuIndex);
        }

        // The MIDlet's event queue ends with it, so the key is not followed by a read.
        Phone.display().keyPressed(Phone.RIGHT_SOFT);
        // Polls up to 100 × 50 ms = 5 s, and stops early if the display is gone.
        for (int wait = 0; wait < 100 && Phone.display() != null && Phone.display().getCurrent() instanceof BigTwoCanvas; wait++)
            Thread.sleep(50);
        assertFalse("the MIDlet has ended", Phone.display() != null && Phone.display().getCurrent() instanceof BigTwoCanvas);
        assertFalse(BigTwoCanvas.midlet.running);
        // Opening with false requires that the store already exists; it must hold exactly one
        // record.
        assertEquals("Exit game saved the game", 1, RecordStore.openRecordStore("Big2Popstars", false).getNumRecords());
    }
}
