/*
 * Checks the game's rules against one canvas started once for the class. beats decides what beats
 * what. HandFinder's groups are each passed back through the canvas's own kind checks. The
 * end-of-deal scoring is driven by forcing gameState to 10 and waiting for 666. The helpers turn
 * card ids into a Vector of new Cards and back, so expected results are written as id arrays.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the deals rest on: what beats what, the groups HandFinder gives the computer seats,
 * and the scoring at a deal's end, each checked with the canvas's own code.
 */
public class RulesTest {

    /**
     * Set once in startPhone and used by every test and helper. The scoring test's changes to
     * hands and totals therefore stay on it afterwards.
     */
    static BigTwoCanvas canvas;

    @BeforeClass
    public static void startPhone() throws Exception {
        canvas = Phone.start();
        // State 1 follows the logo; the tests call into the canvas only after it is reached.
        Phone.waitForState(canvas, 1);
    }

    static Vector cards(int... ids) {
        Vector cards = new Vector();
        for (int id : ids)
            cards.addElement(new Card(id));
        return cards;
    }

    static boolean beats(int[] attacker, int[] defender) {
        // Each side gets newly built Cards in a new Vector, in the order the ids were given.
        return canvas.beats(cards(attacker), cards(defender));
    }

    /**
     * The canvas's own check of a group of this kind.
     */
    static boolean isKind(String check, Vector group) throws Exception {
        // getDeclaredMethod finds the check even if it is private, and setAccessible lets it be
        // called. The group is copied first, so a check that reorders or removes cards leaves the
        // caller's group as it was.
        Method method = BigTwoCanvas.class.getDeclaredMethod(check, Vector.class);
        method.setAccessible(true);
        return ((Boolean) method.invoke(canvas, new Object[] { new Vector(group) })).booleanValue();
    }

    static int[] ids(Vector cards) {
        int[] ids = new int[cards.size()];
        for (int index = 0; index < ids.length; index++)
            ids[index] = ((Card) cards.elementAt(index)).id;
        return ids;
    }

    @Test
    public void playsRankByTheirTypeThenTheCardThatBeatsCompares() {
        assertTrue("a two is the highest single", beats(new int[] { 49 }, new int[] { 48 }));
        assertTrue("suits settle equal ranks", beats(new int[] { 2 }, new int[] { 1 }));
        assertFalse(beats(new int[] { 1 }, new int[] { 2 }));
        assertFalse("sizes must match", beats(new int[] { 5, 6 }, new int[] { 1 }));
        assertTrue(beats(new int[] { 5, 6 }, new int[] { 1, 4 }));
        assertFalse("no pair", beats(new int[] { 5, 9 }, new int[] { 1, 2 }));
        assertTrue(beats(new int[] { 9, 10, 11 }, new int[] { 5, 6, 7 }));
        int[] straight = { 1, 6, 11, 16, 20 };
        int[] flush = { 1, 9, 17, 25, 33 };
        int[] fullHouse = { 1, 2, 3, 5, 6 };
        int[] fourOfAKind = { 1, 2, 3, 4, 5 };
        int[] straightFlush = { 1, 5, 9, 13, 17 };
        int[][] ladder = { straight, flush, fullHouse, fourOfAKind, straightFlush };
        // Each pair of kinds is checked both ways, ten pairs for five kinds. For example, low 0
        // and high 1 means the flush must beat the straight and the straight must not beat the
        // flush.
        for (int low = 0; low < ladder.length; low++)
            for (int high = low + 1; high < ladder.length; high++) {
                assertTrue(low + " " + high, beats(ladder[high], ladder[low]));
                assertFalse(beats(ladder[low], ladder[high]));
            }
        int[] wheel = { 45, 49, 2, 6, 10 };
        int[] twoToSix = { 49, 2, 6, 10, 14 };
        int[] tenToAce = { 29, 34, 37, 41, 45 };
        assertTrue("A-2-3-4-5 is the lowest straight", beats(straight, wheel));
        assertTrue("2-3-4-5-6 is the highest straight", beats(twoToSix, tenToAce));
        assertTrue("flushes go by suit first", beats(new int[] { 4, 8, 12, 16, 24 }, new int[] { 29, 33, 41, 45, 49 }));
    }

    /**
     * A hand with a pair of threes, a run 4-5-6-7 of diamonds, four kings, the ace of diamonds
     * and two twos: every kind has groups, and the three of diamonds is in most.
     */
    @Test
    public void theFindersGiveEveryValidGroupLowestCardFirstInAscendingOrder() throws Exception {
        Vector hand = cards(1, 2, 5, 9, 13, 17, 41, 42, 43, 44, 45, 49, 50);
        int[] dealt = ids(hand);
        assertArrayEquals("ranks held once", new int[] { 5, 9, 13, 17, 45 }, ids(HandFinder.findSingles(hand)));
        // Two ids per pair, so these sixteen ids are eight pairs, read two at a time.
        assertArrayEquals("every pair, each rank's lowest card in the first", new int[] { 1, 2, 41, 42, 41, 43, 42, 43, 41, 44, 42, 44, 43, 44, 49, 50 },
                          ids(HandFinder.findPairs(hand)));
        // Each row holds the finder's flat result, the name of the canvas check, the group size
        // and the number of groups expected. Flushes, for example, must come to 56 × 5 = 280
        // cards.
        Object[][] kinds = {
                { HandFinder.findTriples(hand), "isTriple", 3, 4 },
                { HandFinder.findQuads(hand), "isQuad", 4, 1 },
                { HandFinder.findStraights(hand), "isStraight", 5, 10 },
                { HandFinder.findFlushes(hand), "isFlush", 5, 56 },
                { HandFinder.findFullHouses(hand), "isFullHouse", 5, 8 },
                { HandFinder.findFourOfAKinds(hand), "isFourWithKicker", 5, 9 },
                { HandFinder.findStraightFlushes(hand), "isStraightFlush", 5, 3 } };
        for (int kind = 0; kind < kinds.length; kind++) {
            Vector found = (Vector) kinds[kind][0];
            int size = ((Integer) kinds[kind][2]).intValue();
            assertEquals((String) kinds[kind][1], ((Integer) kinds[kind][3]).intValue() * size, found.size());
            Vector previous = null;
            // The flat Vector is cut into consecutive groups of size cards; a leftover count would
            // already have failed the size assertion above.
            for (int start = 0; start < found.size(); start += size) {
                Vector group = new Vector();
                for (int index = start; index < start + size; index++)
                    group.addElement(found.elementAt(index));
                assertTrue(kinds[kind][1] + " at " + start, isKind((String) kinds[kind][1], group));
                int[] groupIds = ids(group);
                for (int index = 1; index < size; index++)
                    assertTrue("ascending ids in a group", groupIds[index - 1] < groupIds[index]);
                // Ascending order means no group beats the one after it.
                if (previous != null)
                    assertFalse(kinds[kind][1] + " ascending at " + start, canvas.beats(new Vector(previous), new Vector(group)));
                previous = group;
            }
            // indexOf gives -1 when the hand's first card is in no group. Otherwise it must sit at
            // a group's start, e.g. index 10 with size 5 opens the third group.
            int first = found.indexOf(hand.elementAt(0));
            assertTrue("the lowest card starts a group", first == -1 || first % size == 0);
        }
        // dealt was read before any finder ran, so this shows the finders kept the hand's cards
        // and their order.
        assertArrayEquals("the hand is left as it was", dealt, ids(hand));
    }

    @Test
    public void eachLoserPaysByTheCardsLeftAndTheWinnerCollects() throws Exception {
        Phone.read(() -> {
            // Cards left per seat. Seat s gets ids from s × 13 + 1 upward, so no two seats share a
            // card.
            int[] left = { 0, 13, 11, 4 };
            for (int seat = 0; seat < 4; seat++) {
                canvas.hands[seat].removeAllElements();
                for (int card = 0; card < left[seat]; card++)
                    canvas.hands[seat].addElement(new Card(seat * 13 + card + 1));
            }
            // Seat 0 holds no cards and is made the winner. State 10 then starts the scoring,
            // which ends in state 666.
            canvas.winnerSeat = 0;
            return canvas.gameState = 10;
        });
        Phone.waitForState(canvas, 666);
        // The numbers fit 13 cards paying 39, 11 paying 22 and 4 paying 4, with the winner
        // collecting their sum, 65.
        assertArrayEquals(new int[] { 65, -39, -22, -4 }, BigTwoCanvas.roundScores);
        // Each total is its round score plus 100, e.g. 100 − 39 = 61, so every seat stood at 100
        // before this deal.
        assertArrayEquals(new int[] { 165, 61, 78, 96 }, Phone.read(() -> canvas.totals));
        // Seats ordered by total, highest first: 165, 96, 78, 61.
        assertArrayEquals("ranked by totals", new int[] { 0, 3, 2, 1 }, Phone.read(() -> canvas.rankedSeats));
    }
}
