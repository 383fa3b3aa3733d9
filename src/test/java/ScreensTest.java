/*
 * Drives the menu's screens on a canvas started once and moved past state 1 with FIRE. open picks
 * an item by setting menuIndex and pressing FIRE, then waits for the Form it shows. back presses
 * Back and expects the canvas again, in menu state -1. The settings test restarts the phone at its
 * end.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 10 to 13: the phone's screens behind the menu, each left with Back.
 */
public class ScreensTest {

    @BeforeClass
    public static void openMenu() throws Exception {
        Phone.waitForState(Phone.start(), 1);
        Phone.key(Phone.FIRE);
    }

    /**
     * Opens the menu item and returns the screen it shows.
     */
    static Form open(int item) throws Exception {
        // Setting menuIndex directly skips the key steps between items; FIRE then opens whatever
        // item it names.
        Phone.read(() -> BigTwoCanvas.menuIndex = item);
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> Phone.display().getCurrent() instanceof Form, 2000);
        return (Form) Phone.display().getCurrent();
    }

    static void back() throws Exception {
        Phone.command("Back");
        Phone.waitFor(() -> Phone.display().getCurrent() == Phone.canvas, 2000);
        assertEquals(-1, (int) Phone.read(() -> Phone.canvas.gameState));
    }

    /**
     * Joins the text of every item, so every item must be a StringItem.
     */
    static String text(Form form) {
        String text = "";
        for (int item = 0; item < form.size(); item++)
            text += ((StringItem) form.get(item)).getText();
        return text;
    }

    /**
     * Opens Settings, checks that it shows the options, and marks the new ones.
     */
    static void settings(boolean[] shown, boolean[] marked) throws Exception {
        ChoiceGroup choice = (ChoiceGroup) open(3).get(0);
        // Three flags, in the order sound, tips, bubbles that the check after Save reads them.
        boolean[] flags = new boolean[3];
        choice.getSelectedFlags(flags);
        assertArrayEquals(shown, flags);
        choice.setSelectedFlags(marked);
    }

    @Test
    public void settingsAreSavedForTheCanvasAndTheStoreAndBackChangesNothing() throws Exception {
        boolean[] defaults = { false, false, true };
        boolean[] chosen = { false, true, false };
        settings(defaults, chosen);
        back();
        // Reopening after Back still shows the defaults, so Back kept the marked flags from being
        // stored.
        settings(defaults, chosen);
        Phone.command("Save");
        assertArrayEquals(chosen, new boolean[] { Options.soundOn, Options.tipsOn, Options.bubblesOn });
        assertEquals(0, BigTwoCanvas.savedState[11]);

        Phone.humanOpens();
        // lastTickTime is zeroed, then one animation cycle, frame 2 then 1, is awaited. It stays 0
        // if no idle bubble was tried.
        Phone.read(() -> BigTwoCanvas.lastTickTime = 0);
        Phone.waitFor(() -> Phone.canvas.animFrame == 2, 1000);
        Phone.waitFor(() -> Phone.canvas.animFrame == 1, 1000);
        assertEquals("with bubbles off no idle bubble is tried", 0, BigTwoCanvas.lastTickTime);

        // The restarted phone reads the options back from the record store.
        Phone.restart();
        assertArrayEquals("kept after a restart", chosen, new boolean[] { Options.soundOn, Options.tipsOn, Options.bubblesOn });
    }

    @Test
    public void scoresInstructionsAndAboutShowTheirTextsAndGoBack() throws Exception {
        Phone.read(() -> {
            int[] saved = { 3, 1, 6, 2, 120, 95, 91, 94 };
            System.arraycopy(saved, 0, BigTwoCanvas.savedState, 0, saved.length);
            return Options.inGame = true;
        });
        // The last four of the eight saved values are shown as the four scores.
        assertEquals("Yammi: 120\nBoey: 95\nAndi: 91\nSeason: 94\n", text(open(4)));
        back();
        // An index above 0 means the key's name appears somewhere after the text's start.
        assertTrue(text(open(5)).indexOf("fire (5)") > 0);
        back();
        assertEquals("Big2Popstars\nVersion 1.0\n", text(open(6)));
        back();
    }
}
