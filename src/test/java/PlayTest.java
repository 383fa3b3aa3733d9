/*
 * Plays whole stretches of the game through the keys and frames a phone would give: Phone starts
 * the MIDlet once, and each test reaches its own deal through newGame or humanOpens, so no test
 * needs another's state. Every look at canvas fields goes through Phone.read, which runs it on the
 * event thread between two frames. The tests check the deal, the opening, refusals, passing, the
 * block on a seat with one card left, and the scoring of a deal played to its end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 3 to 7: a new game, the human's plays, refusals and passes, the computer seats, and the
 * deal's end, through the canvas that GameMIDlet creates, driven by its keys and frames.
 */
public class PlayTest {

    static BigTwoCanvas canvas;

    @BeforeClass
    public static void openMenu() throws Exception {
        canvas = Phone.start();
        // State 1 is left by a fire press, as Phone.restart also does, before newGame takes over.
        Phone.waitForState(canvas, 1);
        Phone.key(Phone.FIRE);
    }

    @Test
    public void newGameDealsThirteenSortedCardsEachAndTheThreeOfDiamondsLeads() throws Exception {
        int character = Phone.read(() -> canvas.playerIds[0]);
        Phone.newGame();
        Phone.read(() -> {
            // newGame presses down once, so the character id steps by one and wraps: 3 gives 4, 6
            // gives 1.
            assertEquals("down picks the next character", character % 6 + 1, canvas.playerIds[0]);
            for (int seat = 1; seat < 4; seat++)
                for (int other = 0; other < seat; other++)
                    assertTrue(canvas.playerIds[seat] != canvas.playerIds[other]);
            for (int seat = 0; seat < 4; seat++) {
                Vector hand = canvas.hands[seat];
                assertEquals(13, hand.size());
                for (int index = 0; index < 13; index++) {
                    Card card = (Card) hand.elementAt(index);
                    // turnSeat counts from 1, so if seat 2 holds the three of diamonds (id 1),
                    // turnSeat must be 3.
                    if (card.id == 1)
                        assertEquals(seat + 1, canvas.turnSeat);
                    if (index > 0)
                        assertTrue(((Card) hand.elementAt(index - 1)).id < card.id);
                }
            }
            return null;
        });
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> canvas.gameState != 12, 1000);
        // Once fire ends the deal animation, the state is 4 when the human (turnSeat 1) opens,
        // otherwise -3.
        assertTrue(Phone.read(() -> canvas.gameState == (canvas.turnSeat == 1 ? 4 : -3)));
    }

    /**
     * Presses a key on the event thread and returns the refusal it leaves for the next paint.
     */
    static int refusal(int keyCode) throws Exception {
        return Phone.read(() -> {
            // keyPressed is called inside read so that pendingError is taken before any frame acts
            // on it.
            canvas.keyPressed(keyCode);
            return canvas.pendingError;
        });
    }

    static int handSize() throws Exception {
        return Phone.read(() -> canvas.hands[0].size());
    }

    @Test
    public void theOpeningMustHoldTheThreeOfDiamondsAndBeACombination() throws Exception {
        Phone.humanOpens();
        assertEquals("passing is refused while leading", 2, refusal(Phone.FIRE));
        Phone.key(Phone.LEFT);
        Phone.key(Phone.UP);
        assertEquals("choose the three of diamonds", 4, refusal(Phone.FIRE));
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.UP);
        // The left press wrapped from the lowest card to the highest, so both ends are marked, and
        // the canvas answers with refusal 1 after the 2 and 4 above.
        assertEquals("the lowest and the highest card are no combination", 1, refusal(Phone.FIRE));
        assertEquals(0, (int) Phone.read(() -> canvas.selectedCards.size()));
        Phone.key(Phone.LEFT);
        Phone.key(Phone.DOWN);
        Phone.key(Phone.RIGHT);
        // Down unmarks the highest card, leaving the three of diamonds as the single that fire
        // plays.
        Phone.key(Phone.FIRE);
        assertEquals(12, handSize());
        assertTrue(Phone.read(() -> canvas.playedCards[0].size() == 1 && canvas.playedCards[0].contains(canvas.deck[0])));
    }

    /**
     * Moves the pointer to the card at index, then marks it and plays it.
     */
    static void play(int index) throws Exception {
        // The card under the pointer is (pointerX - 2) / 7: pointerX 23 is card 3, so playing card
        // 5 takes two right presses.
        int moves = index - Phone.read(() -> (canvas.pointerX - 2) / 7);
        for (int move = 0; move < Math.abs(moves); move++)
            Phone.key(moves > 0 ? Phone.RIGHT : Phone.LEFT);
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
    }

    /**
     * The human's choice: leads its lowest card, follows a single with its lowest card that
     * beats it, else passes (-1). With the next seat on its last card, its highest card instead.
     */
    static int choose() throws Exception {
        return Phone.read(() -> {
            Vector hand = canvas.hands[0];
            int last = hand.size() - 1;
            // A nonzero flag for seat 1 means the next seat holds one card; activeSeat 0 means the
            // human leads.
            boolean block = BigTwoCanvas.lastCardFlags[1] != 0;
            if (BigTwoCanvas.activeSeat == 0)
                return block ? last : 0;
            if (canvas.selectedCards.size() != 1)
                return -1;
            int table = ((Card) canvas.selectedCards.elementAt(0)).id;
            // Ids order singles, so the first card above the table's id is the lowest that beats
            // it; with block set, only the last card is tried.
            for (int index = block ? last : 0; index <= last; index++)
                if (((Card) hand.elementAt(index)).id > table)
                    return index;
            return -1;
        });
    }

    @Test
    public void passingIsAskedAndCountsOnlyWhenConfirmed() throws Exception {
        Phone.humanOpens();
        play(0);
        Phone.waitFor(() -> canvas.gameState == 4 && BigTwoCanvas.activeSeat != 0, 15000);
        // Fire with nothing marked opens the pass question (state 6); right and fire answer no,
        // left and fire answer yes.
        Phone.key(Phone.FIRE);
        assertEquals(6, (int) Phone.read(() -> canvas.gameState));
        Phone.key(Phone.RIGHT);
        Phone.key(Phone.FIRE);
        assertEquals("no returns to the turn", 4, (int) Phone.read(() -> canvas.gameState));
        Phone.key(Phone.FIRE);
        Phone.key(Phone.LEFT);
        Phone.key(Phone.FIRE);
        assertEquals(1, (int) Phone.read(() -> canvas.passCounts[0]));
        assertEquals(12, handSize());
    }

    @Test
    public void theNextSeatOnItsLastCardMustBeBlockedWithTheHighestCard() throws Exception {
        Phone.humanOpens();
        play(0);
        Phone.waitForState(canvas, 4);
        Phone.read(() -> {
            // Puts seat 1 on its last card with seat 2 having last played the three of diamonds,
            // so the human must beat it with its highest card.
            BigTwoCanvas.lastCardFlags[1] = 1;
            BigTwoCanvas.activeSeat = 2;
            canvas.selectedCards.removeAllElements();
            canvas.selectedCards.addElement(canvas.deck[0]);
            return null;
        });
        assertEquals("no pass while the highest card beats", 3, refusal(Phone.FIRE));
        Phone.key(Phone.UP);
        assertEquals("a lower card is refused", 3, refusal(Phone.FIRE));
        Phone.key(Phone.DOWN);
        // After the opening the hand holds 12 cards, so index 11 is the highest.
        play(11);
        assertEquals(11, handSize());
    }

    @Test
    public void aDealIsPlayedToItsEndAndTheWinnerLeadsTheNext() throws Exception {
        Phone.newGame();
        Phone.key(Phone.FIRE);
        long end = System.currentTimeMillis() + 240000;
        for (int state; (state = Phone.read(() -> canvas.gameState)) != 666; Thread.sleep(20)) {
            assertTrue("the deal ends", System.currentTimeMillis() < end);
            if (state == 4) {
                int choice = choose();
                if (choice >= 0)
                    play(choice);
                else {
                    // Passes and then confirms, the pass question taking fire as yes.
                    Phone.key(Phone.FIRE);
                    Phone.key(Phone.FIRE);
                }
                assertTrue("the human's move is taken", Phone.read(() -> canvas.gameState != 4 && canvas.pendingError == 0));
            }
        }
        int winner = Phone.read(() -> {
            int paid = 0;
            for (int seat = 0; seat < 4; seat++) {
                int left = canvas.hands[seat].size();
                // Each card left costs 3 when all 13 remain, 2 with 10 to 12, else 1: 11 cards
                // left score -22.
                int price = left == 13 ? 3 : left >= 10 ? 2 : 1;
                if (seat != canvas.winnerSeat)
                    assertEquals(-left * price, BigTwoCanvas.roundScores[seat]);
                paid += BigTwoCanvas.roundScores[seat];
                // Totals start from 100, and the winner's gain balances the others' losses.
                assertEquals(100 + BigTwoCanvas.roundScores[seat], canvas.totals[seat]);
            }
            assertEquals(0, canvas.hands[canvas.winnerSeat].size());
            assertEquals("the winner collects it all", 0, paid);
            return canvas.winnerSeat;
        });
        Phone.key(Phone.FIRE);
        Phone.waitForState(canvas, 12);
        // winnerSeat counts from 0 and turnSeat from 1, so the winner leads the next deal.
        assertEquals(winner + 1, (int) Phone.read(() -> canvas.turnSeat));
        assertEquals(13, handSize());
    }
}
