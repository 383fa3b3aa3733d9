/*
 * Plays a new game to the human's turn, leaves or ends the deal, and checks what Resume and
 * Continue bring back, in the same run or after Phone.restart. endDeal forces the end of a deal by
 * setting winnerSeat and state 10, then waits for the results in state 666. totals copies the
 * canvas's totals, so snapshots do not change as play goes on.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 8 and 9: leaving a game and resuming it, and the game kept in the record store when the
 * phone closes the MIDlet, then continued in a new run.
 */
public class StoreTest {

    /**
     * The change charged for a game left unfinished: the human loses 39 and each computer seat
     * gains 13, summing to zero.
     */
    static final int[] ABANDONED = { -39, 13, 13, 13 };

    @BeforeClass
    public static void openMenu() throws Exception {
        Phone.waitForState(Phone.start(), 1);
        Phone.key(Phone.FIRE);
    }

    /**
     * A new deal, played until the human's turn.
     */
    static BigTwoCanvas humanTurn() throws Exception {
        Phone.newGame();
        Phone.key(Phone.FIRE);
        // State 4 is the human's turn.
        Phone.waitForState(Phone.canvas, 4);
        return Phone.canvas;
    }

    /**
     * Ends the deal now, with seat 2 the winner, and goes back to the menu from the results.
     */
    static void endDeal(BigTwoCanvas canvas) throws Exception {
        Phone.read(() -> {
            // winnerSeat 1 comes back as turnSeat 2 when the next deal is continued, as the
            // Continue test checks.
            canvas.winnerSeat = 1;
            return canvas.gameState = 10;
        });
        Phone.waitForState(canvas, 666);
        // The right soft key leaves the results for the menu.
        Phone.key(Phone.RIGHT_SOFT);
    }

    static int[] totals(BigTwoCanvas canvas) throws Exception {
        return Phone.read(() -> canvas.totals.clone());
    }

    static int[] plus(int[] totals, int[] change) {
        int[] sum = new int[4];
        for (int seat = 0; seat < 4; seat++)
            sum[seat] = totals[seat] + change[seat];
        return sum;
    }

    @Test
    public void theLeftSoftKeyLeavesForTheMenuAndResumeReturnsToTheSameHand() throws Exception {
        BigTwoCanvas canvas = humanTurn();
        // Cloned so the comparison after Resume is against the hand as it was on leaving.
        Vector hand = Phone.read(() -> (Vector) canvas.hands[0].clone());
        Phone.key(Phone.LEFT_SOFT);
        assertEquals(-1, (int) Phone.read(() -> canvas.gameState));
        assertEquals("Resume is selected", 0, BigTwoCanvas.menuIndex);
        Phone.key(Phone.FIRE);
        assertEquals(4, (int) Phone.read(() -> canvas.gameState));
        assertEquals(hand, Phone.read(() -> canvas.hands[0]));
    }

    @Test
    public void aFinishedDealIsKeptAndContinueDealsWithTheSameCharactersAndTotals() throws Exception {
        BigTwoCanvas canvas = humanTurn();
        endDeal(canvas);
        int[] characters = Phone.read(() -> canvas.playerIds.clone());
        int[] totals = totals(canvas);
        // The restarted phone opens the menu on Continue, index 2. Two DOWN presses land on Scores
        // at 4, and two UP presses return to Continue before FIRE.
        BigTwoCanvas fresh = Phone.restart();
        assertEquals("the menu opens on Continue", 2, BigTwoCanvas.menuIndex);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.DOWN);
        assertEquals("Scores is there", 4, BigTwoCanvas.menuIndex);
        Phone.key(Phone.UP);
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        Phone.waitForState(fresh, 12);
        assertArrayEquals(characters, Phone.read(() -> fresh.playerIds));
        assertArrayEquals(totals, totals(fresh));
        assertEquals("the winner leads", 2, (int) Phone.read(() -> fresh.turnSeat));
    }

    @Test
    public void aGameLeftRunningIsChargedAsAbandonedWhenThePhoneClosesIt() throws Exception {
        BigTwoCanvas canvas = humanTurn();
        Phone.key(Phone.LEFT_SOFT);
        // Read after leaving but before the restart, so the charge shows as the difference.
        int[] totals = totals(canvas);
        BigTwoCanvas fresh = Phone.restart();
        Phone.key(Phone.FIRE);
        Phone.waitForState(fresh, 12);
        assertArrayEquals(plus(totals, ABANDONED), totals(fresh));
        int leader = Phone.read(() -> fresh.turnSeat);
        assertTrue("a computer seat leads", leader >= 2 && leader <= 4);
    }

    @Test
    public void continuingFromALeftGameChargesItOnceAndEndsTheResume() throws Exception {
        BigTwoCanvas canvas = humanTurn();
        Phone.key(Phone.LEFT_SOFT);
        int[] totals = totals(canvas);
        Phone.read(() -> BigTwoCanvas.menuIndex = 2);
        Phone.key(Phone.FIRE);
        Phone.waitForState(canvas, 12);
        // Charged once on Continue in the same run, just as after a restart.
        assertArrayEquals(plus(totals, ABANDONED), totals(canvas));
        endDeal(canvas);
        Phone.key(Phone.UP);
        Phone.key(Phone.UP);
        // Two UP presses from the menu after the results land on 7 without stopping at Resume,
        // index 0.
        assertEquals("no Resume after the deal has ended", 7, BigTwoCanvas.menuIndex);
    }
}
