/*
 * Runs a four-seat card game on a 96x65 full-screen canvas. Hand 0 (turnSeat 1) belongs to the
 * human and hands 1 to 3 to computer players. paint is both renderer and game engine: it switches
 * on gameState, draws that screen and often sets the next state, so play moves on only as frames
 * are painted, while keyPressed handles input for the same states. A round runs -2 (deal), 12
 * (deal animation), then 4 (human turn) or -3 (computer turn), each feeding 5 (resolve and
 * advance), until an empty hand leads to 10 (scoring) and 666 (results). Hands, the table set
 * (selectedCards), per-seat flags and scores are fields both methods share, and beats and the is*
 * tests sort the vectors they receive in place.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BigTwoCanvas extends FullCanvas {

    /**
     * Y positions of a hand card, so a selected card is drawn 4 pixels higher. cardMarks stores
     * these exact Integer instances, and noCardsSelected and the play code in keyPressed compare
     * them with ==, so a mark must be one of these two objects, not a new Integer with the same
     * value.
     */
    public static final Integer SELECTED_CARD_Y = new Integer(43);
    public static final Integer UNSELECTED_CARD_Y = new Integer(47);
    /**
     * Indexed by a player id minus 1. Ids run 1 to 6, which matches the six columns used with the
     * head, eye, mouth and choice sheets.
     */
    public static final String[] PLAYER_NAMES = { "Boey", "Season", "Yammi", "Kay", "Brazilia", "Andi" };

    /**
     * One slot per computer panel, though only slot 0 is ever armed in this class. bubbleTimers
     * counts the remaining paint frames of the idle bubble, and bubbleVariants picks the variant of
     * messageLines[4].
     */
    public static int[] bubbleTimers = { 0, 0, 0 };
    public static int[] bubbleVariants = { 0, 0, 0 };
    /**
     * One timestamp serves several states: the logo delay in state 100, the 500 ms pause before a
     * computer move in state -3, and the idle time before a bubble in state 4. States 5 and 12
     * reset it whenever they hand the turn on.
     */
    public static long lastTickTime = 0;
    /**
     * Indexed [msg][variant][line] by drawDialog. Only message 4 has variants, chosen by
     * bubbleVariants in the range 0 to 3; variant 0 is one line, the others are two.
     */
    public static final String[][][] messageLines = new String[][][] {
    { { "pass" } },
    { { "last card" } },
    { { "wrong" } },
    { { "choose the", "largest" } },
    { { "too slow" }, { "come on!", "hurry up" }, { "press 2 to", "select" }, { "press 5 to", "pass" } },
    { { "your turn" } },
    { { "choose", "diamond 3" } },
    { { "pass?", "      yes  no" } }
    };

    /**
     * Positions match the menuIndex cases in keyPressed: 0 resume, 1 new game, 2 continue, 3
     * settings, 4 scores, 5 instructions, 6 about, 7 exit.
     */
    public static final String[] MENU_LABELS = {
            "Resume game",
            "New game",
            "Continue game",
            "Settings",
            "Scores",
            "Instructions",
            "About",
            "Exit game" };

    GameStore store;
    private GameLoop gameLoop;
    private Thread loopThread;
    public Random random;
    /**
     * Phase selector shared by paint and keyPressed: 100 logo, 0 loading, 1 title, -1 menu, 2
     * player select, -2 deal, 12 deal animation, 4 human turn, -3 computer turn, 6 pass
     * confirmation, 5 turn resolution, 10 scoring, 666 and 11 results.
     */
    int gameState;
    private Image logoImage;
    /**
     * Refilled by shuffleDeck on every deal with ids 1 to 52 in order, so deck[0] is the card with
     * id 1 of the current round. The opening-play checks compare hand cards against this object.
     */
    Card[] deck;
    /**
     * Shuffled draw pile; dealNewRound takes cards from its front until all four hands hold 13.
     */
    Vector deckCards;
    /**
     * Index 0 is the human and 1 to 3 the computers; turnSeat is the index plus one. dealNewRound
     * sorts each hand by id and plays only remove cards, so the order holds and lastElement is the
     * hand's highest id.
     */
    Vector[] hands;
    /**
     * 1-based seat to move: 1 is the human, 2 to 4 the computers, -1 before any deal. turnSeat % 4
     * is the hand index of the next seat, which the last-card rules use throughout.
     */
    int turnSeat;
    /**
     * Counts resolved turns, one per pass through state 5. 0 marks the opening play, which must
     * contain deck[0]. Resume and Continue set it to 1 to skip that rule, and when it is positive
     * dealNewRound gives the lead to the last winner.
     */
    int roundNumber;
    /**
     * Hand index (0 to 3) of the last round's winner. The next deal hands the lead to seat
     * winnerSeat + 1.
     */
    int winnerSeat;
    /**
     * Player id (1 to 6) for each hand index. Index 0 is chosen in state 2 and the other three are
     * drawn at random with no repeats.
     */
    int[] playerIds = { 1, 2, 3, 4 };
    /**
     * Running score per hand index. It starts at 100 and changes by roundScores in state 10.
     */
    int[] totals = { 100, 100, 100, 100 };
    /**
     * X of the selection pointer, 2 + 7 * card index, so the card under it is (pointerX - 2) / 7.
     * Example: pointerX 23 points at card 3.
     */
    int pointerX;
    /**
     * One mark per card of hands[0], in the same order, holding SELECTED_CARD_Y or
     * UNSELECTED_CARD_Y. Every play removes the mark at the card's hand index before removing the
     * card, which keeps the two vectors aligned.
     */
    Vector cardMarks;
    private Image titleImage;
    /**
     * Per-seat table flags. A flag turns false when that seat plays (and for the human also when
     * no is picked in the pass dialog) and true when it passes or the round starts. A seat leads a
     * new trick only while the three other flags are all true; canPlaySeat1 also holds the yes/no
     * choice of state 6.
     */
    private boolean canPlaySeat1;
    private boolean canPlaySeat2;
    private boolean canPlaySeat3;
    private boolean canPlaySeat4;
    /**
     * Copy of totals handed to sortIndicesDescending, which reorders the array it gets, so totals
     * keeps its per-seat order.
     */
    int[] finalTotals;
    /**
     * Hand indices in order of descending total, filled in state 10 and read by the result screen.
     */
    int[] rankedSeats;
    /**
     * HandFinder result lists reused by the computer's lead; fives holds whichever five-card kind
     * was searched last.
     */
    Vector singles;
    Vector pairs;
    Vector triples;
    Vector quads;
    Vector fives;
    /**
     * Cards each seat last put on the table, one vector per hand index. drawPlayedCards shows the
     * set of activeSeat, and a computer pass empties that seat's vector.
     */
    Vector[] playedCards;
    /**
     * The set the next play must beat. The human's opening and leading branches in keyPressed also
     * use it to collect the marked cards for their checks.
     */
    Vector selectedCards;
    /**
     * Passes per hand index this round. A computer panel shows PASS only while its count is
     * positive and its flag is true.
     */
    int[] passCounts;
    /**
     * Choice on the result screen: 0 deals the next round, 1 returns to the menu.
     */
    int endChoice;
    /**
     * Message shown by the next paint of state 4 and then reset to 0: 1 invalid selection, 2
     * cannot pass, 3 must play the highest single, 4 opening play lacks deck[0].
     */
    int pendingError;
    /**
     * Stored record: slots 0 to 3 player ids, 4 to 7 totals, 8 winner hand index, 9 to 11 the
     * sound, tips and bubble options. The constructor replaces it with store.load(), and a nonzero
     * slot 0 marks a game that can be continued.
     */
    public static int[] savedState = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1 };
    public static Image cardImage;
    public static Image valueImage;
    public static Image suitImage;
    /**
     * Per hand index: 1 once that seat is down to one card, 2 after the human's last-card bubble
     * has been shown. A nonzero entry for the next seat pushes the current seat to play its
     * highest single.
     */
    public static int[] lastCardFlags = { 0, 0, 0, 0 };
    /**
     * Per hand index, 1 right after that seat passes and 0 after it plays. State 5 reads slot 0 to
     * show the human's pass bubble and then clears it.
     */
    public static int[] passFlags = { 0, 0, 0, 0 };
    public static Image selectImage;
    public static Image highlightImage;
    public static Image headImage;
    public static Image buttonImage;
    public static Image barImage;
    public static Image pointerImage;
    public static Image fontImage;
    public static Image dialogImage;
    public static Image eyeImage;
    public static Image mouthImage;
    public static Image loadingImage;
    public static Image menuBarImage;
    public static Image numberImage;
    /**
     * Score change of the last round per hand index, drawn with a sign on the result screen.
     */
    public static int[] roundScores = { 0, 0, 0, 0 };
    public static Image tableImage;
    public static Image lightImage;
    public static Image resultImage;
    public static Image anyKeyImage;
    public static Image choiceImage;
    public static Image legendImage;
    public static Image profileImage;
    public static Image containerImage;
    /**
     * Highlighted menu entry, 0 to 7, used as an index into MENU_LABELS.
     */
    public static int menuIndex;
    public static GameMIDlet midlet;
    /**
     * Frame counter reused per state: blink phase on the title, pointer bob in states 4 and 6, and
     * the number of cards dealt so far in state 12.
     */
    public static int animFrame;
    public static SoundPlayer sound;
    /**
     * 1-based seat whose played cards are shown in the table centre, or 0 when none are shown;
     * drawPlayedCards is only called while it is 1 to 4.
     */
    public static int activeSeat;

    /**
     * Builds the round containers, starts the GameLoop thread with this canvas, loads the two
     * splash images and restores the options from the store. lastTickTime is set last, which
     * starts the two-second logo delay of state 100.
     */
    public BigTwoCanvas(GameMIDlet gameMIDlet) {
        deckCards = new Vector();
        hands = new Vector[4];
        turnSeat = -1;
        activeSeat = 0;
        roundNumber = 0;
        winnerSeat = 0;
        pointerX = 2;
        cardMarks = new Vector();
        canPlaySeat1 = true;
        canPlaySeat2 = true;
        canPlaySeat3 = true;
        canPlaySeat4 = true;
        finalTotals = new int[4];
        rankedSeats = new int[4];
        singles = new Vector();
        pairs = new Vector();
        triples = new Vector();
        quads = new Vector();
        fives = new Vector();
        playedCards = new Vector[4];
        selectedCards = new Vector();
        passCounts = new int[4];
        endChoice = 0;
        pendingError = 0;
        animFrame = 0;
        sound = new SoundPlayer();
        midlet = gameMIDlet;
        store = new GameStore("Big2Popstars");
        gameState = 100;
        deck = new Card[52];
        random = new Random();
        gameLoop = new GameLoop(this);
        loopThread = new Thread(gameLoop);
        loopThread.start();
        try {
            logoImage = Image.createImage("/cologo.png");
            loadingImage = Image.createImage("/loading.png");
        } catch (Exception exception) {
        }
        // Each hand and played set gets its own vector once; resetRound and the next-round key
        // later empty these vectors instead of replacing them.
        for (int seatIndex = 0; seatIndex < 4; seatIndex++) {
            hands[seatIndex] = new Vector();
            playedCards[seatIndex] = new Vector();
            passCounts[seatIndex] = 0;
        }
        // Thirteen unselected marks, one per card of a full hand.
        for (int cardIndex = 0; cardIndex < 13; cardIndex++)
            cardMarks.addElement(UNSELECTED_CARD_Y);
        // The loaded record replaces the default array, so the options below and the continue
        // entry come from the last stored game.
        savedState = store.load();
        Options.soundOn = savedState[9] != 0;
        Options.tipsOn = savedState[10] != 0;
        Options.bubblesOn = savedState[11] != 0;
        // A nonzero player id in slot 0 means a game record exists, which enables Continue in the
        // menu.
        Options.inGame = savedState[0] != 0;
        lastTickTime = System.currentTimeMillis();
    }

    public void flushStore() {
        store.flush();
    }

    /**
     * Writes savedState to the store. Only when a round was left mid-play (resumeEnabled) are
     * players, totals, winner and options refreshed first; otherwise the record as last updated in
     * memory is stored unchanged.
     */
    public void saveState() {
        if (Options.resumeEnabled) {
            savedState[0] = playerIds[0];
            savedState[1] = playerIds[1];
            savedState[2] = playerIds[2];
            savedState[3] = playerIds[3];
            // Totals are stored shifted as shown; below, slot 4 is held at or above -999999 and
            // slots 5 to 7 at or below 999999. Slot 8 gets a random 1 to 3, so after Continue the
            // deal gives the lead to seat 2, 3 or 4.
            savedState[4] = totals[0] - 39;
            savedState[5] = totals[1] + 13;
            savedState[6] = totals[2] + 13;
            savedState[7] = totals[3] + 13;
            savedState[8] = Math.abs(random.nextInt() % 3) + 1;
            savedState[9] = Options.soundOn ? 1 : 0;
            savedState[10] = Options.tipsOn ? 1 : 0;
            savedState[11] = Options.bubblesOn ? 1 : 0;
            if (savedState[4] < -999999)
                savedState[4] = -999999;
            if (savedState[5] > 999999)
                savedState[5] = 999999;
            if (savedState[6] > 999999)
                savedState[6] = 999999;
            if (savedState[7] > 999999)
                savedState[7] = 999999;
        }
        store.save(savedState);
    }

    /**
     * A full restart: besides the table, totals return to 100 and turnSeat to -1 (not dealt), and
     * no left game remains to resume.
     */
    void resetRound() {
        // Clearing resumeEnabled removes menu entry 0 (Resume) from navigation in keyPressed.
        Options.resumeEnabled = false;
        singles.removeAllElements();
        pairs.removeAllElements();
        triples.removeAllElements();
        quads.removeAllElements();
        fives.removeAllElements();
        playedCards[0].removeAllElements();
        playedCards[1].removeAllElements();
        playedCards[2].removeAllElements();
        playedCards[3].removeAllElements();
        selectedCards.removeAllElements();
        deckCards.removeAllElements();
        hands[0].removeAllElements();
        hands[1].removeAllElements();
        hands[2].removeAllElements();
        hands[3].removeAllElements();
        // The marks are rebuilt rather than reset because plays removed entries, and the hand
        // dealt next needs 13 again.
        cardMarks.removeAllElements();
        for (int cardIndex = 0; cardIndex < 13; cardIndex++)
            cardMarks.addElement(UNSELECTED_CARD_Y);
        turnSeat = -1;
        activeSeat = 0;
        roundNumber = 0;
        winnerSeat = 0;
        totals[0] = 100;
        totals[1] = 100;
        totals[2] = 100;
        totals[3] = 100;
        pointerX = 2;
        canPlaySeat1 = true;
        canPlaySeat2 = true;
        canPlaySeat3 = true;
        canPlaySeat4 = true;
        passCounts[0] = 0;
        passCounts[1] = 0;
        passCounts[2] = 0;
        passCounts[3] = 0;
        endChoice = 0;
        pendingError = 0;
        lastCardFlags[0] = 0;
        lastCardFlags[1] = 0;
        lastCardFlags[2] = 0;
        lastCardFlags[3] = 0;
        passFlags[0] = 0;
        passFlags[1] = 0;
        passFlags[2] = 0;
        passFlags[3] = 0;
        animFrame = 0;
    }

    /**
     * Draws the current gameState and advances it: several states do their work here and set
     * gameState, so the following paint shows the next screen. States 0, -2, -3 and 10 draw
     * nothing of their own and only change state and data.
     */
    public void paint(Graphics graphics) {
        Vector chosenCards;
        Vector orderedCards;
        switch (gameState) {
        // Menu: a nine-cell bar from menuBarImage (left end, seven middle cells, right end) with
        // the highlighted label centred on it and the two soft-key buttons below.
        case -1:
            graphics.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            drawSprite(graphics, menuBarImage, 3, 26, 3, 1, 0, 0);
            drawSprite(graphics, menuBarImage, 13, 26, 3, 1, 1, 0);
            drawSprite(graphics, menuBarImage, 23, 26, 3, 1, 1, 0);
            drawSprite(graphics, menuBarImage, 33, 26, 3, 1, 1, 0);
            drawSprite(graphics, menuBarImage, 43, 26, 3, 1, 1, 0);
            drawSprite(graphics, menuBarImage, 53, 26, 3, 1, 1, 0);
            drawSprite(graphics, menuBarImage, 63, 26, 3, 1, 1, 0);
            drawSprite(graphics, menuBarImage, 73, 26, 3, 1, 1, 0);
            drawSprite(graphics, menuBarImage, 83, 26, 3, 1, 2, 0);
            // The shift applies to the whole sum, so x = (93 - width) >> 1. Example: "New game"
            // measures 41 px, giving x 26.
            drawText(graphics, MENU_LABELS[menuIndex], 3 + (90 - textWidth(MENU_LABELS[menuIndex])) >> 1, 29);
            drawSprite(graphics, buttonImage, 0, 53, 2, 1, 0, 0);
            drawSprite(graphics, buttonImage, 49, 53, 2, 1, 1, 0);
            break;

        // Loading step after the splash: fetches the HUD and title images, starts the title music
        // and preselects Continue when a saved game exists, New game otherwise.
        case 0:
            loadHudImages();
            loadTableImages();
            sound.playTitleMusic();
            gameState = 1;
            menuIndex = Options.inGame ? 2 : 1;
            animFrame = 0;
            break;

        // Title screen: animFrame cycles 0 to 3 and the prompt shows on frames 0 and 1, two frames
        // on and two off. Any key leaves through keyPressed.
        case 1:
            graphics.drawImage(titleImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            if (animFrame < 2)
                graphics.drawImage(anyKeyImage, 0, 28, Graphics.TOP | Graphics.LEFT);
            animFrame = (animFrame + 1) % 4;
            break;

        // Player select: each of the six rows at y 16 to 56 (step 8) gets the plain profile
        // background unless it is the chosen id, which gets the highlight at x 47 in the switch
        // below.
        case 2:
            graphics.drawImage(tableImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(selectImage, 0, 0, Graphics.TOP | Graphics.LEFT);

            if (playerIds[0] != 1) {
                graphics.drawImage(profileImage, 50, 16, Graphics.TOP | Graphics.LEFT);
                drawSprite(graphics, choiceImage, 62, 17, 6, 1, 0, 0);
            }
            if (playerIds[0] != 2) {
                graphics.drawImage(profileImage, 50, 24, Graphics.TOP | Graphics.LEFT);
                drawSprite(graphics, choiceImage, 62, 25, 6, 1, 1, 0);
            }
            if (playerIds[0] != 3) {
                graphics.drawImage(profileImage, 50, 32, Graphics.TOP | Graphics.LEFT);
                drawSprite(graphics, choiceImage, 62, 33, 6, 1, 2, 0);
            }
            if (playerIds[0] != 4) {
                graphics.drawImage(profileImage, 50, 40, Graphics.TOP | Graphics.LEFT);
                drawSprite(graphics, choiceImage, 62, 41, 6, 1, 3, 0);
            }
            if (playerIds[0] != 5) {
                graphics.drawImage(profileImage, 50, 48, Graphics.TOP | Graphics.LEFT);
                drawSprite(graphics, choiceImage, 62, 49, 6, 1, 4, 0);
            }
            if (playerIds[0] != 6) {
                graphics.drawImage(profileImage, 50, 56, Graphics.TOP | Graphics.LEFT);
                drawSprite(graphics, choiceImage, 62, 57, 6, 1, 5, 0);
            }

            drawSprite(graphics, buttonImage, 0, 53, 2, 1, 0, 0);
            // The bar image is drawn twice under two clips, at x 3 and then at x 14 clipped to
            // 23..43, filling a 40-pixel strip for the name.
            graphics.clipRect(3, 44, 20, 8);
            graphics.drawImage(barImage, 3, 44, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, 96, 65);

            graphics.clipRect(23, 44, 20, 8);
            graphics.drawImage(barImage, 14, 44, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, 96, 65);

            // Portrait and name of the chosen id; the name is centred in the 41 pixels starting at
            // x 3.
            drawSprite(graphics, headImage, 5, 11, 6, 1, playerIds[0] - 1, 0);
            drawText(graphics, PLAYER_NAMES[playerIds[0] - 1],
                     3 + (41 - textWidth(PLAYER_NAMES[playerIds[0] - 1]) >> 1), 46);

            switch (playerIds[0]) {
            case 1:
                graphics.drawImage(highlightImage, 47, 16, Graphics.TOP | Graphics.LEFT);
                drawSprite(graphics, choiceImage, 62, 17, 6, 1, 0, 0);
                break;
            case 2:
                graphics.drawImage(highlightImage, 47, 24, Graphics.TOP | Graphics.LEFT);
                drawSprite(graphics, choiceImage, 62, 25, 6, 1, 1, 0);
                break;
            case 3:
                graphics.drawImage(highlightImage, 47, 32, Graphics.TOP | Graphics.LEFT);
                drawSprite(graphics, choiceImage, 62, 33, 6, 1, 2, 0);
                break;
            case 4:
                graphics.drawImage(highlightImage, 47, 40, Graphics.TOP | Graphics.LEFT);
                drawSprite(graphics, choiceImage, 62, 41, 6, 1, 3, 0);
                break;
            case 5:
                graphics.drawImage(highlightImage, 47, 48, Graphics.TOP | Graphics.LEFT);
                drawSprite(graphics, choiceImage, 62, 49, 6, 1, 4, 0);
                break;
            case 6:
                graphics.drawImage(highlightImage, 47, 56, Graphics.TOP | Graphics.LEFT);
                drawSprite(graphics, choiceImage, 62, 57, 6, 1, 5, 0);
                break;
            }
            break;

        // Human turn: table, three computer panels, the shown table set, idle bubble, one-shot
        // error message, then the hand and the bobbing pointer.
        case 4:
            drawTableBackground(graphics);
            drawAvatar(graphics);
            drawSeat1Bar(graphics);
            drawSeat1Cards(graphics);
            drawSeat2Bar(graphics);
            drawSeat2Cards(graphics);
            drawSeat3Bar(graphics);
            drawSeat3Cards(graphics);
            drawSeat1Name(graphics);
            drawSeat2Name(graphics);
            drawSeat3Name(graphics);
            drawSeat1Indicator(graphics, false);
            drawSeat2Indicator(graphics, false);
            drawSeat3Indicator(graphics, false);
            if (activeSeat >= 1 && activeSeat <= 4)
                drawPlayedCards(graphics);
            // Idle bubble: once 5 s pass without a turn change, about half of the checks start a
            // bubble if none shows, with a variant 0 to 3 lasting 4 to 7 frames. Setting
            // lastTickTime to now minus 1 s puts the next check 4 s later.
            if (Options.bubblesOn && System.currentTimeMillis() - lastTickTime > 5000L) {
                if (bubbleTimers[0] == 0 && random.nextInt() % 2 == 0) {
                    bubbleVariants[0] = Math.abs(random.nextInt() % 4);
                    bubbleTimers[0] = 4 + Math.abs(random.nextInt() % 4);
                }
                lastTickTime = System.currentTimeMillis() - 1000L;
            }
            // The bubble lasts a number of painted frames, not a fixed time.
            if (bubbleTimers[0] > 0) {
                drawDialog(graphics, 1, 4, bubbleVariants[0]);
                bubbleTimers[0]--;
            }
            // Each error appears for one frame only: pendingError returns to 0, and the face
            // sprites and dialog remain until the next paint draws over them.
            if (pendingError == 4) { // first play must include the lowest card
                sound.stopAll();
                sound.playError();
                drawSprite(graphics, eyeImage, 63, 27, 6, 1, playerIds[0] - 1, 0);
                drawSprite(graphics, mouthImage, 66, 38, 6, 1, playerIds[0] - 1, 0);
                drawDialog(graphics, 1, 6, 0);
                pendingError = 0;
            } else if (pendingError == 3) { // must play the largest single
                sound.stopAll();
                sound.playWarning();
                drawSprite(graphics, eyeImage, 63, 27, 6, 1, playerIds[0] - 1, 0);
                drawSprite(graphics, mouthImage, 66, 38, 6, 1, playerIds[0] - 1, 0);
                drawDialog(graphics, 1, 3, 0);
                pendingError = 0;
            } else if (pendingError == 1) { // wrong selection
                sound.stopAll();
                sound.playError();
                drawSprite(graphics, eyeImage, 63, 27, 6, 1, playerIds[0] - 1, 0);
                drawSprite(graphics, mouthImage, 66, 38, 6, 1, playerIds[0] - 1, 0);
                drawDialog(graphics, 1, 2, 0);
                pendingError = 0;
            } else if (pendingError == 2) { // cannot pass, player has to lead
                sound.stopAll();
                sound.playError();
                drawSprite(graphics, mouthImage, 66, 38, 6, 1, playerIds[0] - 1, 0);
                drawDialog(graphics, 1, 5, 0);
                pendingError = 0;
            }
            // Hand cards at x 2 + 7 * i, each at the Y stored in its mark, so marked cards appear
            // raised.
            for (int handIndex = 0; handIndex < hands[0].size(); handIndex++)
                drawCard(graphics, (Card) hands[0].elementAt(handIndex), 2 + 7 * handIndex, ((Integer) cardMarks.elementAt(handIndex)).intValue());
            // animFrame counts 0, 1, 2 and wraps, lifting the pointer by up to 2 pixels.
            graphics.drawImage(pointerImage, pointerX + 1, 59 - animFrame, Graphics.TOP | Graphics.LEFT);
            animFrame++;
            if (animFrame > 2)
                animFrame = 0;
            break;

        // Resolution after any play or pass by turnSeat: redraw the table with that seat's light
        // on, show the human's pass or last-card bubble, then either end the round on an empty
        // hand or pass the turn on.
        case 5:
            bubbleTimers[0] = 0;
            bubbleTimers[1] = 0;
            bubbleTimers[2] = 0;
            // The pointer goes back to the first card because the human's hand may have shrunk.
            pointerX = 2;
            drawTableBackground(graphics);
            drawAvatar(graphics);
            drawSeat1Bar(graphics);
            drawSeat1Cards(graphics);
            drawSeat2Bar(graphics);
            drawSeat2Cards(graphics);
            drawSeat3Bar(graphics);
            drawSeat3Cards(graphics);
            // turnSeat is still the seat that just acted; seats 2 to 4 light panels 1 to 3, and
            // seat 1 leaves every light off.
            if (turnSeat != 4)
                drawHumanStatus(graphics);
            else {
                drawSeat1Indicator(graphics, false);
                drawSeat2Indicator(graphics, false);
                drawSeat3Indicator(graphics, false);
            }
            if (turnSeat != 1)
                drawSeat1Name(graphics);
            else {
                drawSeat1Indicator(graphics, true);
                drawSeat2Indicator(graphics, false);
                drawSeat3Indicator(graphics, false);
            }
            if (turnSeat != 2)
                drawSeat2Name(graphics);
            else {
                drawSeat1Indicator(graphics, false);
                drawSeat2Indicator(graphics, true);
                drawSeat3Indicator(graphics, false);
            }
            if (turnSeat != 3)
                drawSeat3Name(graphics);
            else {
                drawSeat1Indicator(graphics, false);
                drawSeat2Indicator(graphics, false);
                drawSeat3Indicator(graphics, true);
            }
            if (activeSeat >= 1 && activeSeat <= 4)
                drawPlayedCards(graphics);
            // The prompt sound plays when the seat that just acted has its flag false (it played)
            // and is stopped after a pass.
            sound.stopAll();
            switch (turnSeat) {
            case 1:
                if (!canPlaySeat1)
                    sound.playPrompt();
                else
                    sound.stopPrompt();
                break;
            case 2:
                if (!canPlaySeat2)
                    sound.playPrompt();
                else
                    sound.stopPrompt();
                break;
            case 3:
                if (!canPlaySeat3)
                    sound.playPrompt();
                else
                    sound.stopPrompt();
                break;
            case 4:
                if (!canPlaySeat4)
                    sound.playPrompt();
                else
                    sound.stopPrompt();
                break;
            }
            // A pass bubble takes priority over the last-card bubble; moving lastCardFlags[0] to 2
            // shows the last-card bubble only once.
            if (passFlags[0] == 1) {
                drawDialog(graphics, 1, 0, 0);
                drawSprite(graphics, mouthImage, 66, 38, 6, 1, playerIds[0] - 1, 0);
                passFlags[0] = 0;
            } else if (lastCardFlags[0] == 1) {
                drawDialog(graphics, 1, 1, 0);
                drawSprite(graphics, mouthImage, 66, 38, 6, 1, playerIds[0] - 1, 0);
                lastCardFlags[0] = 2;
            }
            for (int handIndex = 0; handIndex < hands[0].size(); handIndex++)
                drawCard(graphics, (Card) hands[0].elementAt(handIndex), 2 + 7 * handIndex, ((Integer) cardMarks.elementAt(handIndex)).intValue());
            // Hands are checked in index order and the first empty one wins; winnerSeat is a hand
            // index, 0 being the human.
            if (hands[0].size() == 0) {
                winnerSeat = 0;
                gameState = 10;
                break;
            }
            if (hands[1].size() == 0) {
                winnerSeat = 1;
                gameState = 10;
                break;
            }
            if (hands[2].size() == 0) {
                winnerSeat = 2;
                gameState = 10;
                break;
            }
            if (hands[3].size() == 0) {
                winnerSeat = 3;
                gameState = 10;
                break;
            }
            // The new turnSeat picks human input (state 4) or the computer (state -3), and
            // resetting lastTickTime restarts the computer's 500 ms pause and the bubble idle
            // time.
            advanceTurn();
            roundNumber++;
            if (turnSeat == 1)
                gameState = 4;
            else
                gameState = -3;
            lastTickTime = System.currentTimeMillis();
            break;

        // Pass confirmation: the table as in state 4 plus the yes/no dialog, with the pointer over
        // yes (x 61) while canPlaySeat1 is true and over no (x 79) otherwise.
        case 6:
            bubbleTimers[0] = 0;
            drawTableBackground(graphics);
            drawAvatar(graphics);
            drawSeat1Bar(graphics);
            drawSeat1Cards(graphics);
            drawSeat2Bar(graphics);
            drawSeat2Cards(graphics);
            drawSeat3Bar(graphics);
            drawSeat3Cards(graphics);
            drawSeat1Name(graphics);
            drawSeat2Name(graphics);
            drawSeat3Name(graphics);
            drawSeat1Indicator(graphics, false);
            drawSeat2Indicator(graphics, false);
            drawSeat3Indicator(graphics, false);
            if (activeSeat >= 1 && activeSeat <= 4)
                drawPlayedCards(graphics);
            for (int handIndex = 0; handIndex < hands[0].size(); handIndex++)
                drawCard(graphics, (Card) hands[0].elementAt(handIndex), 2 + 7 * handIndex, ((Integer) cardMarks.elementAt(handIndex)).intValue());
            drawDialog(graphics, turnSeat, 7, 0);
            if (canPlaySeat1)
                graphics.drawImage(pointerImage, 61, 22 - animFrame, Graphics.TOP | Graphics.LEFT);
            else
                graphics.drawImage(pointerImage, 79, 22 - animFrame, Graphics.TOP | Graphics.LEFT);
            animFrame++;
            if (animFrame > 2)
                animFrame = 0;
            break;

        // Scoring: each loser pays per card left, 3 per card with all 13, 2 per card with 10 to
        // 12, and 1 per card below that; the winner collects the sum. Example: losers with 13, 11
        // and 4 cards pay 39, 22 and 4, and the winner gains 65.
        case 10:
            roundScores[0] = 0;
            roundScores[1] = 0;
            roundScores[2] = 0;
            roundScores[3] = 0;
            for (int seatIndex = 0; seatIndex < 4; seatIndex++) {
                // The winner is checked too, but its empty hand adds 0.
                if (hands[seatIndex].size() == 13) {
                    roundScores[seatIndex] = roundScores[seatIndex] - hands[seatIndex].size() * 3;
                    roundScores[winnerSeat] = roundScores[winnerSeat] + hands[seatIndex].size() * 3;
                } else if (hands[seatIndex].size() >= 10) {
                    roundScores[seatIndex] = roundScores[seatIndex] - hands[seatIndex].size() * 2;
                    roundScores[winnerSeat] = roundScores[winnerSeat] + hands[seatIndex].size() * 2;
                } else {
                    roundScores[seatIndex] = roundScores[seatIndex] - hands[seatIndex].size();
                    roundScores[winnerSeat] = roundScores[winnerSeat] + hands[seatIndex].size();
                }
                if (totals[winnerSeat] > 999999)
                    totals[winnerSeat] = 999999;
                if (totals[seatIndex] < -999999)
                    totals[seatIndex] = -999999;
            }

            // Totals change only after all four seats are scored.
            totals[0] += roundScores[0];
            totals[1] += roundScores[1];
            totals[2] += roundScores[2];
            totals[3] += roundScores[3];
            // finalTotals is a copy because sortIndicesDescending reorders the array it receives.
            finalTotals[0] = totals[0];
            finalTotals[1] = totals[1];
            finalTotals[2] = totals[2];
            finalTotals[3] = totals[3];
            rankedSeats = sortIndicesDescending(finalTotals);
            // The results screen comes next with Continue preselected; the record below is updated
            // in memory and reaches the store when saveState runs.
            gameState = 666;
            animFrame = 0;
            Options.inGame = true;
            menuIndex = 2;
            savedState[0] = playerIds[0];
            savedState[1] = playerIds[1];
            savedState[2] = playerIds[2];
            savedState[3] = playerIds[3];
            savedState[4] = totals[0];
            savedState[5] = totals[1];
            savedState[6] = totals[2];
            savedState[7] = totals[3];
            savedState[8] = winnerSeat;
            savedState[9] = Options.soundOn ? 1 : 0;
            savedState[10] = Options.tipsOn ? 1 : 0;
            savedState[11] = Options.bubblesOn ? 1 : 0;
            break;

        // Computer turn, acted on at the first paint at least 500 ms after lastTickTime. The first
        // branch leads a new trick; otherwise the seat tries to beat selectedCards or passes. Both
        // paths end in state 5.
        case -3:
            if (System.currentTimeMillis() - lastTickTime < 500L)
                break;
            // the computer player leads a new trick
            if ((turnSeat == 2 && canPlaySeat1 && canPlaySeat3 && canPlaySeat4) || (turnSeat == 3 && canPlaySeat1 && canPlaySeat2 && canPlaySeat4) || (turnSeat == 4 && canPlaySeat1 && canPlaySeat2 && canPlaySeat3)) {
                // Leading: every other seat's flag is true, so all of them passed or nothing was
                // played yet.
                int selectedIndex = 0;
                int[][] cardCategories;
                // In the opening turn the lead is built around deck[0]; later around the seat's
                // lowest card, element 0 of its sorted hand.
                if (roundNumber == 0)
                    cardCategories = findCardCombos(turnSeat, deck[0]);
                else
                    cardCategories = findCardCombos(turnSeat, (Card) hands[turnSeat - 1].elementAt(0));
                // With every opponent on 7 or more cards: if the next seat is on its last card,
                // take the first available kind from pairs upward (rows 1 to 7, then singles);
                // else draw random rows 0 to 7 until one is available. Once an opponent is below 7
                // cards, search from straights (row 4) through row 8 and wrap round. Row k is kind
                // k + 1, and -1 marks a kind the card is not part of.
                if (hands[turnSeat % 4].size() >= 7 && hands[(turnSeat + 1) % 4].size() >= 7 && hands[(turnSeat + 2) % 4].size() >= 7) {
                    if (lastCardFlags[turnSeat % 4] != 0) {
                        for (selectedIndex = 1; cardCategories[selectedIndex][0] == -1; selectedIndex = (selectedIndex + 1) % 8);
                    } else {
                        for (selectedIndex = Math.abs(random.nextInt() % 8); cardCategories[selectedIndex][0] == -1; selectedIndex = Math.abs(random.nextInt() % 8));
                    }
                } else {
                    for (selectedIndex = 4; cardCategories[selectedIndex][0] == -1; selectedIndex = (selectedIndex + 1) % 9);
                }
                // selectedCards becomes the new lead, so the following seats must beat it.
                if (selectedCards.size() > 0)
                    selectedCards.removeAllElements();
                switch (cardCategories[selectedIndex][0]) {
                case 1:
                    if (singles.size() > 0)
                        singles.removeAllElements();
                    singles = HandFinder.findSingles(hands[turnSeat - 1]);
                    // With the next seat on its last card, the singles list is replaced by the
                    // hand's highest card, the last of the sorted hand.
                    if (lastCardFlags[turnSeat % 4] != 0) {
                        singles.removeAllElements();
                        singles.addElement(hands[turnSeat - 1].lastElement());
                    }
                    if (playedCards[turnSeat - 1].size() > 0)
                        playedCards[turnSeat - 1].removeAllElements();
                    // cardCategories[selectedIndex][1] is where the lead card sits in the
                    // HandFinder list; the set is taken from consecutive entries starting there.
                    playedCards[turnSeat - 1].addElement(singles.elementAt(cardCategories[selectedIndex][1]));
                    selectedCards.addElement(singles.elementAt(cardCategories[selectedIndex][1]));
                    hands[turnSeat - 1].removeElement(selectedCards.elementAt(0));
                    break;

                case 2:
                    if (pairs.size() > 0)
                        pairs.removeAllElements();
                    pairs = HandFinder.findPairs(hands[turnSeat - 1]);
                    if (playedCards[turnSeat - 1].size() > 0)
                        playedCards[turnSeat - 1].removeAllElements();
                    // When the next seat holds exactly two cards, the start index is shifted by
                    // pairs.size() - 2, moving the choice towards the end of the pair list; with
                    // the lead card at index 0 that is the last pair.
                    int offset = hands[turnSeat % 4].size() != 2 ? 0 : pairs.size() - 2;
                    playedCards[turnSeat - 1].addElement(pairs.elementAt(cardCategories[selectedIndex][1] + offset));
                    selectedCards.addElement(pairs.elementAt(cardCategories[selectedIndex][1] + offset));
                    hands[turnSeat - 1].removeElement(selectedCards.elementAt(0));
                    playedCards[turnSeat - 1].addElement(pairs.elementAt(cardCategories[selectedIndex][1] + offset + 1));
                    selectedCards.addElement(pairs.elementAt(cardCategories[selectedIndex][1] + offset + 1));
                    hands[turnSeat - 1].removeElement(selectedCards.elementAt(1));
                    break;

                case 3:
                {
                    if (triples.size() > 0)
                        triples.removeAllElements();
                    triples = HandFinder.findTriples(hands[turnSeat - 1]);
                    if (playedCards[turnSeat - 1].size() > 0)
                        playedCards[turnSeat - 1].removeAllElements();
                    // Each card is removed from the hand through the object just added to
                    // selectedCards, so the hand loses exactly the cards put on the table.
                    for (int tripleIndex = 0; tripleIndex < 3; tripleIndex++) {
                        playedCards[turnSeat - 1].addElement(triples.elementAt(cardCategories[selectedIndex][1] + tripleIndex));
                        selectedCards.addElement(triples.elementAt(cardCategories[selectedIndex][1] + tripleIndex));
                        hands[turnSeat - 1].removeElement(selectedCards.elementAt(tripleIndex));
                    }

                    break;
                }
                case 4:
                {
                    if (quads.size() > 0)
                        quads.removeAllElements();
                    quads = HandFinder.findQuads(hands[turnSeat - 1]);
                    if (playedCards[turnSeat - 1].size() > 0)
                        playedCards[turnSeat - 1].removeAllElements();
                    for (int quadIndex = 0; quadIndex < 4; quadIndex++) {
                        playedCards[turnSeat - 1].addElement(quads.elementAt(cardCategories[selectedIndex][1] + quadIndex));
                        selectedCards.addElement(quads.elementAt(cardCategories[selectedIndex][1] + quadIndex));
                        hands[turnSeat - 1].removeElement(selectedCards.elementAt(quadIndex));
                    }

                    break;
                }
                case 5:
                {
                    if (fives.size() > 0)
                        fives.removeAllElements();
                    fives = HandFinder.findStraights(hands[turnSeat - 1]);
                    if (playedCards[turnSeat - 1].size() > 0)
                        playedCards[turnSeat - 1].removeAllElements();
                    for (int fiveIndex = 0; fiveIndex < 5; fiveIndex++) {
                        playedCards[turnSeat - 1].addElement(fives.elementAt(cardCategories[selectedIndex][1] + fiveIndex));
                        selectedCards.addElement(fives.elementAt(cardCategories[selectedIndex][1] + fiveIndex));
                        hands[turnSeat - 1].removeElement(selectedCards.elementAt(fiveIndex));
                    }

                    // Straights, flushes and straight flushes are sorted after the play; the
                    // full-house and four-card cases keep the HandFinder order.
                    sortCards(playedCards[turnSeat - 1]);
                    sortCards(selectedCards);
                    break;
                }
                case 6:
                {
                    if (fives.size() > 0)
                        fives.removeAllElements();
                    fives = HandFinder.findFlushes(hands[turnSeat - 1]);
                    if (playedCards[turnSeat - 1].size() > 0)
                        playedCards[turnSeat - 1].removeAllElements();
                    for (int fiveIndex = 0; fiveIndex < 5; fiveIndex++) {
                        playedCards[turnSeat - 1].addElement(fives.elementAt(cardCategories[selectedIndex][1] + fiveIndex));
                        selectedCards.addElement(fives.elementAt(cardCategories[selectedIndex][1] + fiveIndex));
                        hands[turnSeat - 1].removeElement(selectedCards.elementAt(fiveIndex));
                    }

                    sortCards(playedCards[turnSeat - 1]);
                    sortCards(selectedCards);
                    break;
                }
                case 7:
                {
                    if (fives.size() > 0)
                        fives.removeAllElements();
                    fives = HandFinder.findFullHouses(hands[turnSeat - 1]);
                    if (playedCards[turnSeat - 1].size() > 0)
                        playedCards[turnSeat - 1].removeAllElements();
                    for (int fiveIndex = 0; fiveIndex < 5; fiveIndex++) {
                        playedCards[turnSeat - 1].addElement(fives.elementAt(cardCategories[selectedIndex][1] + fiveIndex));
                        selectedCards.addElement(fives.elementAt(cardCategories[selectedIndex][1] + fiveIndex));
                        hands[turnSeat - 1].removeElement(selectedCards.elementAt(fiveIndex));
                    }

                    break;
                }
                case 8:
                {
                    if (fives.size() > 0)
                        fives.removeAllElements();
                    fives = HandFinder.findFourOfAKinds(hands[turnSeat - 1]);
                    if (playedCards[turnSeat - 1].size() > 0)
                        playedCards[turnSeat - 1].removeAllElements();
                    for (int fiveIndex = 0; fiveIndex < 5; fiveIndex++) {
                        playedCards[turnSeat - 1].addElement(fives.elementAt(cardCategories[selectedIndex][1] + fiveIndex));
                        selectedCards.addElement(fives.elementAt(cardCategories[selectedIndex][1] + fiveIndex));
                        hands[turnSeat - 1].removeElement(selectedCards.elementAt(fiveIndex));
                    }

                    break;
                }
                case 9:
                {
                    if (fives.size() > 0)
                        fives.removeAllElements();
                    fives = HandFinder.findStraightFlushes(hands[turnSeat - 1]);
                    if (playedCards[turnSeat - 1].size() > 0)
                        playedCards[turnSeat - 1].removeAllElements();
                    for (int fiveIndex = 0; fiveIndex < 5; fiveIndex++) {
                        playedCards[turnSeat - 1].addElement(fives.elementAt(cardCategories[selectedIndex][1] + fiveIndex));
                        selectedCards.addElement(fives.elementAt(cardCategories[selectedIndex][1] + fiveIndex));
                        hands[turnSeat - 1].removeElement(selectedCards.elementAt(fiveIndex));
                    }

                    sortCards(playedCards[turnSeat - 1]);
                    sortCards(selectedCards);
                    break;
                }

                default:
                    break;
                }

                // The leading seat's flag turns false, its pass marker clears, and activeSeat
                // makes its cards the ones shown.
                if (turnSeat == 2) {
                    canPlaySeat2 = false;
                    passFlags[1] = 0;
                    activeSeat = turnSeat;
                } else if (turnSeat == 3) {
                    canPlaySeat3 = false;
                    passFlags[2] = 0;
                    activeSeat = turnSeat;
                } else if (turnSeat == 4) {
                    canPlaySeat4 = false;
                    passFlags[3] = 0;
                    activeSeat = turnSeat;
                }
                // The last-card flag rises once, when a play leaves exactly one card.
                if (lastCardFlags[turnSeat - 1] == 0 && hands[turnSeat - 1].size() == 1)
                    lastCardFlags[turnSeat - 1] = 1;
                gameState = 5;
                break;
            }
            // the computer player tries to beat the cards on the table
            chosenCards = new Vector();
            orderedCards = new Vector();
            switch (selectedCards.size()) {
            case 1:
                if (orderedCards.size() > 0)
                    orderedCards.removeAllElements();
                // If any opponent is below 7 cards, every card of the hand is a candidate, lowest
                // first; otherwise only the HandFinder singles.
                if (hands[turnSeat % 4].size() < 7 || hands[(turnSeat + 1) % 4].size() < 7 || hands[(turnSeat + 2) % 4].size() < 7) {
                    for (int handIndex = 0; handIndex < hands[turnSeat - 1].size(); handIndex++)
                        orderedCards.addElement(hands[turnSeat - 1].elementAt(handIndex));
                } else
                    orderedCards = HandFinder.findSingles(hands[turnSeat - 1]);
                // A candidate that does not beat the table is removed before the next one is
                // tried.
                for (int candidateIndex = 0; candidateIndex < orderedCards.size(); candidateIndex++) {
                    chosenCards.addElement(orderedCards.elementAt(candidateIndex));
                    if (beats(chosenCards, selectedCards)) {
                        // Adjustments after a beating single: with the next seat on its last card,
                        // switch to the hand's highest card; with every opponent above 5 cards,
                        // hold back a rank-2 card and pass instead.
                        if (lastCardFlags[turnSeat % 4] != 0) {
                            chosenCards.removeAllElements();
                            chosenCards.addElement(hands[turnSeat - 1].lastElement());
                        } else if (hands[turnSeat % 4].size() > 5 && hands[(turnSeat + 1) % 4].size() > 5 && hands[(turnSeat + 2) % 4].size() > 5 && ((Card) chosenCards.elementAt(0)).rank == 2)
                            chosenCards.removeAllElements();
                        break;
                    }
                    chosenCards.removeAllElements();
                }

                break;

            case 2:
                if (orderedCards.size() > 0)
                    orderedCards.removeAllElements();
                orderedCards = HandFinder.findPairs(hands[turnSeat - 1]);
                // Pairs are taken two entries at a time from the finder list.
                for (int candidateIndex = 0; candidateIndex + 1 < orderedCards.size(); candidateIndex += 2) {
                    chosenCards.addElement(orderedCards.elementAt(candidateIndex));
                    chosenCards.addElement(orderedCards.elementAt(candidateIndex + 1));
                    if (beats(chosenCards, selectedCards)) {
                        // With the next seat on two cards, the last pair in the list is played
                        // instead; with every opponent above 5 cards, a rank-2 pair is held back.
                        if (hands[turnSeat % 4].size() == 2) {
                            chosenCards.removeAllElements();
                            chosenCards.addElement(orderedCards.elementAt(orderedCards.size() - 2));
                            chosenCards.addElement(orderedCards.elementAt(orderedCards.size() - 1));
                        } else if (hands[turnSeat % 4].size() > 5 && hands[(turnSeat + 1) % 4].size() > 5 && hands[(turnSeat + 2) % 4].size() > 5 && ((Card) chosenCards.elementAt(0)).rank == 2)
                            chosenCards.removeAllElements();
                        break;
                    }
                    chosenCards.removeAllElements();
                }

                break;

            case 3:
                if (orderedCards.size() > 0)
                    orderedCards.removeAllElements();
                orderedCards = HandFinder.findTriples(hands[turnSeat - 1]);
                // Triples step through the finder list three entries at a time, quads below four
                // at a time, each group taken as one set.
                for (int candidateIndex = 0; candidateIndex + 2 < orderedCards.size(); candidateIndex += 3) {
                    chosenCards.addElement(orderedCards.elementAt(candidateIndex));
                    chosenCards.addElement(orderedCards.elementAt(candidateIndex + 1));
                    chosenCards.addElement(orderedCards.elementAt(candidateIndex + 2));
                    if (beats(chosenCards, selectedCards)) {
                        break;
                    }
                    chosenCards.removeAllElements();
                }

                break;

            case 4:
                if (orderedCards.size() > 0)
                    orderedCards.removeAllElements();
                orderedCards = HandFinder.findQuads(hands[turnSeat - 1]);
                for (int candidateIndex = 0; candidateIndex + 3 < orderedCards.size(); candidateIndex += 4) {
                    chosenCards.addElement(orderedCards.elementAt(candidateIndex));
                    chosenCards.addElement(orderedCards.elementAt(candidateIndex + 1));
                    chosenCards.addElement(orderedCards.elementAt(candidateIndex + 2));
                    chosenCards.addElement(orderedCards.elementAt(candidateIndex + 3));
                    if (beats(chosenCards, selectedCards)) {
                        break;
                    }
                    chosenCards.removeAllElements();
                }

                break;

            // A five-card table set is answered by trying straight flushes, then four with a
            // kicker, full houses, flushes and straights.
            case 5:
                if (orderedCards.size() > 0)
                    orderedCards.removeAllElements();
                orderedCards = HandFinder.findStraightFlushes(hands[turnSeat - 1]);
                for (int candidateIndex = 0; candidateIndex + 4 < orderedCards.size(); candidateIndex += 5) {
                    chosenCards.addElement(orderedCards.elementAt(candidateIndex));
                    chosenCards.addElement(orderedCards.elementAt(candidateIndex + 1));
                    chosenCards.addElement(orderedCards.elementAt(candidateIndex + 2));
                    chosenCards.addElement(orderedCards.elementAt(candidateIndex + 3));
                    chosenCards.addElement(orderedCards.elementAt(candidateIndex + 4));
                    if (beats(chosenCards, selectedCards)) {
                        break;
                    }
                    chosenCards.removeAllElements();
                }

                // Each later kind is searched only while nothing beating has been found.
                if (chosenCards.size() == 0) {
                    orderedCards.removeAllElements();
                    orderedCards = HandFinder.findFourOfAKinds(hands[turnSeat - 1]);
                    for (int candidateIndex = 0; candidateIndex + 4 < orderedCards.size(); candidateIndex += 5) {
                        chosenCards.addElement(orderedCards.elementAt(candidateIndex));
                        chosenCards.addElement(orderedCards.elementAt(candidateIndex + 1));
                        chosenCards.addElement(orderedCards.elementAt(candidateIndex + 2));
                        chosenCards.addElement(orderedCards.elementAt(candidateIndex + 3));
                        chosenCards.addElement(orderedCards.elementAt(candidateIndex + 4));
                        if (beats(chosenCards, selectedCards)) {
                            break;
                        }
                        chosenCards.removeAllElements();
                    }

                }
                if (chosenCards.size() == 0) {
                    orderedCards.removeAllElements();
                    orderedCards = HandFinder.findFullHouses(hands[turnSeat - 1]);
                    for (int candidateIndex = 0; candidateIndex + 4 < orderedCards.size(); candidateIndex += 5) {
                        chosenCards.addElement(orderedCards.elementAt(candidateIndex));
                        chosenCards.addElement(orderedCards.elementAt(candidateIndex + 1));
                        chosenCards.addElement(orderedCards.elementAt(candidateIndex + 2));
                        chosenCards.addElement(orderedCards.elementAt(candidateIndex + 3));
                        chosenCards.addElement(orderedCards.elementAt(candidateIndex + 4));
                        if (beats(chosenCards, selectedCards)) {
                            break;
                        }
                        chosenCards.removeAllElements();
                    }

                }
                if (chosenCards.size() == 0) {
                    orderedCards.removeAllElements();
                    orderedCards = HandFinder.findFlushes(hands[turnSeat - 1]);
                    for (int candidateIndex = 0; candidateIndex + 4 < orderedCards.size(); candidateIndex += 5) {
                        chosenCards.addElement(orderedCards.elementAt(candidateIndex));
                        chosenCards.addElement(orderedCards.elementAt(candidateIndex + 1));
                        chosenCards.addElement(orderedCards.elementAt(candidateIndex + 2));
                        chosenCards.addElement(orderedCards.elementAt(candidateIndex + 3));
                        chosenCards.addElement(orderedCards.elementAt(candidateIndex + 4));
                        if (beats(chosenCards, selectedCards)) {
                            break;
                        }
                        chosenCards.removeAllElements();
                    }

                }
                if (chosenCards.size() == 0) {
                    orderedCards.removeAllElements();
                    orderedCards = HandFinder.findStraights(hands[turnSeat - 1]);
                    for (int candidateIndex = 0; candidateIndex + 4 < orderedCards.size(); candidateIndex += 5) {
                        chosenCards.addElement(orderedCards.elementAt(candidateIndex));
                        chosenCards.addElement(orderedCards.elementAt(candidateIndex + 1));
                        chosenCards.addElement(orderedCards.elementAt(candidateIndex + 2));
                        chosenCards.addElement(orderedCards.elementAt(candidateIndex + 3));
                        chosenCards.addElement(orderedCards.elementAt(candidateIndex + 4));
                        if (beats(chosenCards, selectedCards)) {
                            break;
                        }
                        chosenCards.removeAllElements();
                    }

                }
                break;

            default:
                break;
            }
            // Only a set that beats the table replaces it; the cards become both the seat's played
            // set and the new selectedCards.
            if (beats(chosenCards, selectedCards)) {
                playedCards[turnSeat - 1].removeAllElements();
                selectedCards.removeAllElements();
                for (int candidateIndex = 0; candidateIndex < chosenCards.size(); candidateIndex++) {
                    playedCards[turnSeat - 1].addElement(chosenCards.elementAt(candidateIndex));
                    selectedCards.addElement(chosenCards.elementAt(candidateIndex));
                    hands[turnSeat - 1].removeElement(selectedCards.elementAt(candidateIndex));
                }

            }
            // A pass empties the seat's shown cards and marks it as passed. When the seat holding
            // the table moves next (activeSeat - 1 equals turnSeat % 4), the shown cards are
            // cleared. Example: seat 2 passes with activeSeat 3; 3 - 1 equals 2 % 4, so activeSeat
            // becomes 0.
            if (chosenCards.size() == 0) {
                playedCards[turnSeat - 1].removeAllElements();
                if (turnSeat == 2) {
                    canPlaySeat2 = true;
                    passCounts[1]++;
                    passFlags[1] = 1;
                    if (activeSeat - 1 == turnSeat % 4)
                        activeSeat = 0;
                } else if (turnSeat == 3) {
                    canPlaySeat3 = true;
                    passCounts[2]++;
                    passFlags[2] = 1;
                    if (activeSeat - 1 == turnSeat % 4)
                        activeSeat = 0;
                } else if (turnSeat == 4) {
                    canPlaySeat4 = true;
                    passCounts[3]++;
                    passFlags[3] = 1;
                    if (activeSeat - 1 == turnSeat % 4)
                        activeSeat = 0;
                }
            } else if (turnSeat == 2) {
                canPlaySeat2 = false;
                passFlags[1] = 0;
                activeSeat = turnSeat;
            } else if (turnSeat == 3) {
                canPlaySeat3 = false;
                passFlags[2] = 0;
                activeSeat = turnSeat;
            } else if (turnSeat == 4) {
                canPlaySeat4 = false;
                passFlags[3] = 0;
                activeSeat = turnSeat;
            }
            if (lastCardFlags[turnSeat - 1] == 0 && hands[turnSeat - 1].size() == 1)
                lastCardFlags[turnSeat - 1] = 1;
            gameState = 5;
            break;

        // Deal: shuffles and deals, then starts the 13-frame deal animation with animFrame at 0.
        case -2:
            dealNewRound();
            animFrame = 0;
            gameState = 12;
            break;

        // Results: the winner on the top row, the other three below in rankedSeats order, each
        // with its total and signed round score right-aligned at x 74 and 93.
        case 11:
        case 666:
            graphics.drawImage(tableImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(resultImage, 1, 1, Graphics.TOP | Graphics.LEFT);
            // rowIndex counts only non-winners, placing them in rows at y 20, 29 and 38.
            int rowIndex = 0;
            for (int seatIndex = 0; seatIndex < 4; seatIndex++)
                if (rankedSeats[seatIndex] == winnerSeat) {
                    drawSprite(graphics, choiceImage, 5, 11, 6, 1, playerIds[rankedSeats[seatIndex]] - 1, 0);
                    // Subtracting numberWidth from 74 right-aligns the total; the round score uses
                    // the signed width so the plus sign is counted.
                    drawNumber(graphics, totals[rankedSeats[seatIndex]], 74 - numberWidth(totals[rankedSeats[seatIndex]], false), 12, false);
                    drawNumber(graphics, roundScores[rankedSeats[seatIndex]], 93 - numberWidth(roundScores[rankedSeats[seatIndex]], true), 12, true);
                } else {
                    switch (rowIndex) {
                    case 0:
                        drawSprite(graphics, choiceImage, 5, 20, 6, 1, playerIds[rankedSeats[seatIndex]] - 1, 0);
                        drawNumber(graphics, totals[rankedSeats[seatIndex]], 74 - numberWidth(totals[rankedSeats[seatIndex]], false), 21, false);
                        drawNumber(graphics, roundScores[rankedSeats[seatIndex]], 93 - numberWidth(roundScores[rankedSeats[seatIndex]], true), 21, true);
                        break;

                    case 1:
                        drawSprite(graphics, choiceImage, 5, 29, 6, 1, playerIds[rankedSeats[seatIndex]] - 1, 0);
                        drawNumber(graphics, totals[rankedSeats[seatIndex]], 74 - numberWidth(totals[rankedSeats[seatIndex]], false), 30, false);
                        drawNumber(graphics, roundScores[rankedSeats[seatIndex]], 93 - numberWidth(roundScores[rankedSeats[seatIndex]], true), 30, true);
                        break;

                    case 2:
                        drawSprite(graphics, choiceImage, 5, 38, 6, 1, playerIds[rankedSeats[seatIndex]] - 1, 0);
                        drawNumber(graphics, totals[rankedSeats[seatIndex]], 74 - numberWidth(totals[rankedSeats[seatIndex]], false), 39, false);
                        drawNumber(graphics, roundScores[rankedSeats[seatIndex]], 93 - numberWidth(roundScores[rankedSeats[seatIndex]], true), 39, true);
                        break;
                    }
                    rowIndex++;
                }

            // The human is hand 0. The heading is centred at (96 - width) >> 1.
            if (winnerSeat == 0)
                drawText(graphics, "You Win!", 96 - textWidth("You Win!") >> 1, 49);
            else
                drawText(graphics, "You Lose!", 96 - textWidth("You Lose!") >> 1, 49);
            break;

        // Deal animation: the first frame draws the table, then each frame adds one card back to
        // the human's row and repaints the avatar area. A key press jumps animFrame to 13; the
        // final frame lights the starting computer's panel and hands the turn over.
        case 12:
            if (animFrame == 0) {
                drawTableBackground(graphics);
                drawAvatar(graphics);
                drawSeat1Bar(graphics);
                drawSeat1Indicator(graphics, false);
                drawSeat2Bar(graphics);
                drawSeat2Indicator(graphics, false);
                drawSeat3Bar(graphics);
                drawSeat3Indicator(graphics, false);
                drawSeat1Name(graphics);
                drawSeat2Name(graphics);
                drawSeat3Name(graphics);
            }
            if (animFrame < 13) {
                graphics.clipRect(63, 27, 27, 11);
                drawAvatar(graphics);
                graphics.setClip(0, 0, 96, 65);
                // Column 1 of the card sheet is the back; the Y comes from the card's mark, all
                // unselected after a deal.
                drawSprite(graphics, cardImage, 2 + 7 * animFrame, ((Integer) cardMarks.elementAt(animFrame)).intValue(), 2, 1, 1, 0);
                animFrame++;
            } else {
                for (int cardIndex = 0; cardIndex < 13; cardIndex++)
                    drawSprite(graphics, cardImage, 2 + 7 * cardIndex, ((Integer) cardMarks.elementAt(cardIndex)).intValue(), 2, 1, 1, 0);

                // Seats 2 to 4 light panels 1 to 3; nothing is lit when the human starts.
                switch (turnSeat) {
                case 2:
                    drawSeat1Indicator(graphics, true);
                    break;

                case 3:
                    drawSeat2Indicator(graphics, true);
                    break;

                case 4:
                    drawSeat3Indicator(graphics, true);
                    break;
                }
                drawSeat1Cards(graphics);
                drawSeat2Cards(graphics);
                drawSeat3Cards(graphics);
                animFrame = 0;
                if (turnSeat != 1)
                    gameState = -3;
                else
                    gameState = 4;
                lastTickTime = System.currentTimeMillis();
            }
            break;

        // Splash: the logo shows for 2 s from the end of the constructor, then one frame of the
        // loading screen is drawn and both splash images are dropped before state 0 loads the
        // rest.
        case 100:
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, 96, 65);
            graphics.drawImage(logoImage, 11, 19, Graphics.TOP | Graphics.LEFT);
            if (System.currentTimeMillis() - lastTickTime > 2000L) {
                logoImage = null;
                graphics.setColor(0x77aaee);
                graphics.fillRect(0, 0, 96, 65);
                graphics.drawImage(loadingImage, 15, 5, Graphics.TOP | Graphics.LEFT);
                loadingImage = null;
                gameState = 0;
            }
            break;

        default:
            break;
        }
    }

    /**
     * Loads the title, menu bar and prompt images; keyPressed drops the card images and calls
     * System.gc() before reloading these when leaving a game.
     */
    public void loadTableImages() {
        try {
            titleImage = Image.createImage("/title.png");
            menuBarImage = Image.createImage("/menubar.png");
            anyKeyImage = Image.createImage("/anykey.png");
        } catch (Exception exception) {
        }
    }

    public void unloadTitleImages() {
        titleImage = null;
        menuBarImage = null;
        anyKeyImage = null;
    }

    public void loadSelectImages() {
        try {
            selectImage = Image.createImage("/select.png");
            highlightImage = Image.createImage("/highlight.png");
            profileImage = Image.createImage("/profile.png");
        } catch (Exception exception) {
        }
    }

    public void unloadSelectImages() {
        selectImage = null;
        highlightImage = null;
        profileImage = null;
    }

    /**
     * Table, dialog and result images, loaded when a game starts and dropped by unloadCardImages
     * when returning to the menu.
     */
    public void loadCardImages() {
        try {
            cardImage = Image.createImage("/card.png");
            valueImage = Image.createImage("/value.png");
            suitImage = Image.createImage("/suit.png");
            pointerImage = Image.createImage("/pointer.png");
            dialogImage = Image.createImage("/dialogbox.png");
            eyeImage = Image.createImage("/eye.png");
            mouthImage = Image.createImage("/mouth.png");
            numberImage = Image.createImage("/num.png");
            lightImage = Image.createImage("/light.png");
            resultImage = Image.createImage("/result.png");
            legendImage = Image.createImage("/legend.png");
            containerImage = Image.createImage("/container.png");
        } catch (Exception exception) {
        }
    }

    public void unloadCardImages() {
        cardImage = null;
        valueImage = null;
        suitImage = null;
        pointerImage = null;
        dialogImage = null;
        eyeImage = null;
        mouthImage = null;
        numberImage = null;
        lightImage = null;
        resultImage = null;
        legendImage = null;
        containerImage = null;
    }

    /**
     * Images used on every screen after the splash; none of the unload methods drop them.
     */
    private void loadHudImages() {
        try {
            buttonImage = Image.createImage("/button.png");
            headImage = Image.createImage("/head.png");
            fontImage = Image.createImage("/font.png");
            tableImage = Image.createImage("/bg.png");
            choiceImage = Image.createImage("/choice.png");
            barImage = Image.createImage("/bar.png");
        } catch (Exception exception) {
        }
    }

    /**
     * Draws cards left to right 7 pixels apart, the same spacing as the human's hand.
     */
    private void drawCardRow(int xOffset, int yOffset, Card[] cards, Graphics graphics) {
        for (int index = 0; index < cards.length; index++)
            drawCard(graphics, cards[index], xOffset + index * 7, yOffset);
    }

    /**
     * Creates 52 new Card objects with ids 1 to 52, both in deck and in a new vector, then swaps
     * each position with a random partner. Math.abs(nextInt() % 51) is 0 to 50, so the partner
     * index is 1 to 51 and never 0.
     */
    private Vector shuffleDeck() {
        Random rand = new Random(System.currentTimeMillis());
        Vector shuffled = new Vector();
        for (int cardIndex = 0; cardIndex < 52; cardIndex++) {
            deck[cardIndex] = new Card(cardIndex + 1);
            shuffled.addElement(deck[cardIndex]);
        }

        for (int cardIndex = 0; cardIndex < 52; cardIndex++) {
            int otherIndex = Math.abs(rand.nextInt() % 51) + 1;
            Card currentCard = (Card) shuffled.elementAt(cardIndex);
            shuffled.setElementAt(shuffled.elementAt(otherIndex), cardIndex);
            shuffled.setElementAt(currentCard, otherIndex);
        }

        return shuffled;
    }

    /**
     * Deals the shuffled pile in blocks: hand 0 gets the first 13 cards, hand 1 the next 13 and so
     * on, each sorted by id before it is stored. In the first round the lead goes to the seat
     * dealt id 1; once roundNumber is positive it goes to winnerSeat + 1.
     */
    public void dealNewRound() {
        deckCards.removeAllElements();
        for (int handIndex = 0; handIndex < 4; handIndex++)
            hands[handIndex].removeAllElements();

        deckCards = shuffleDeck();
        for (int handIndex = 0; handIndex < 4; handIndex++) {
            Vector seatHand = new Vector();
            for (int cardIndex = 0; cardIndex < 13; cardIndex++) {
                seatHand.addElement(deckCards.elementAt(0));
                if (roundNumber > 0)
                    turnSeat = winnerSeat + 1;
                else if (((Card) deckCards.elementAt(0)).id == 1)
                    turnSeat = handIndex + 1;
                deckCards.removeElementAt(0);
            }

            sortCards(seatHand);
            for (int cardIndex = 0; cardIndex < 13; cardIndex++)
                hands[handIndex].addElement(seatHand.elementAt(cardIndex));
        }

    }

    /**
     * Bubble sort by ascending id, in place. Each pass scans one fewer element because the largest
     * remaining id has reached the end, and sorting stops after a pass with no swaps.
     */
    public void sortCards(Vector cards) {
        int passCount = 0;
        int swapCount;
        do {
            swapCount = 0;
            for (int cardIndex = 0; cardIndex < cards.size() - passCount - 1; cardIndex++) {
                Card currentCard = (Card) cards.elementAt(cardIndex);
                Card nextCard = (Card) cards.elementAt(cardIndex + 1);
                if (currentCard.id > nextCard.id) {
                    cards.setElementAt(nextCard, cardIndex);
                    cards.setElementAt(currentCard, cardIndex + 1);
                    swapCount = 1;
                }
            }

            passCount++;
        } while (swapCount != 0);
        // After sorting, a set with ranks 3, 4, 5, 14, 2 is rotated: the last card moves to the
        // front twice, giving 14, 2, 3, 4, 5, a layout isStraight accepts. beats then compares
        // element 4, the rank-5 card, for such a set.
        if (cards.size() == 5 && ((Card) cards.elementAt(0)).rank == 3 && ((Card) cards.elementAt(1)).rank == 4 && ((Card) cards.elementAt(2)).rank == 5 && ((Card) cards.elementAt(3)).rank == 14 && ((Card) cards.elementAt(4)).rank == 2) {
            Object firstCard = cards.lastElement();
            cards.removeElementAt(cards.size() - 1);
            cards.insertElementAt(firstCard, 0);
            Object secondCard = cards.lastElement();
            cards.removeElementAt(cards.size() - 1);
            cards.insertElementAt(secondCard, 0);
        }
    }

    /**
     * Tells whether attackerCards may be played over defenderCards. Both vectors are sorted in
     * place first, so callers see them reordered. Sizes must match; for one to four cards the
     * highest card decides and the attacker must be a valid set, while five-card sets rank
     * straight flush over four with a kicker, full house, flush and straight.
     */
    public boolean beats(Vector attackerCards, Vector defenderCards) {
        if (attackerCards.size() != defenderCards.size())
            return false;
        sortCards(attackerCards);
        sortCards(defenderCards);
        switch (attackerCards.size()) {
        case 1:
            if (((Card) attackerCards.elementAt(0)).id > ((Card) defenderCards.elementAt(0)).id)
                return true;
            break;

        case 2:
            // Compares the top card of each pair, index 1 after sorting; only the attacker's shape
            // is checked.
            if (((Card) attackerCards.elementAt(1)).id > ((Card) defenderCards.elementAt(1)).id && isPair(attackerCards))
                return true;
            break;

        case 3:
            if (((Card) attackerCards.elementAt(2)).id > ((Card) defenderCards.elementAt(2)).id && isTriple(attackerCards))
                return true;
            break;

        case 4:
            if (((Card) attackerCards.elementAt(3)).id > ((Card) defenderCards.elementAt(3)).id && isQuad(attackerCards))
                return true;
            break;

        case 5:
            // The defender is tested strongest kind first, because a straight flush also passes
            // isFlush and isStraight.
            if (isStraightFlush(defenderCards)) {
                if (isStraightFlush(attackerCards) && ((Card) attackerCards.elementAt(4)).id > ((Card) defenderCards.elementAt(4)).id)
                    return true;
                break;
            }
            if (isFourWithKicker(defenderCards)) {
                if (isStraightFlush(attackerCards))
                    return true;
                // In both layouts isFourWithKicker and isFullHouse accept, index 2 lies inside the
                // four or the three, so it ranks the set. Example: ranks 3, 3, 3, 9, 9 put a 3 at
                // index 2; 5, 5, 9, 9, 9 put a 9 there.
                if (isFourWithKicker(attackerCards) && ((Card) attackerCards.elementAt(2)).id > ((Card) defenderCards.elementAt(2)).id)
                    return true;
                break;
            }
            if (isFullHouse(defenderCards)) {
                // Against a full house, four with a kicker or a straight flush wins outright.
                if (isFourWithKicker(attackerCards) || isStraightFlush(attackerCards))
                    return true;
                if (isFullHouse(attackerCards) && ((Card) attackerCards.elementAt(2)).id > ((Card) defenderCards.elementAt(2)).id)
                    return true;
                break;
            }
            if (isFlush(defenderCards)) {
                if (isFourWithKicker(attackerCards) || isStraightFlush(attackerCards) || isFullHouse(attackerCards))
                    return true;
                if (isFlush(attackerCards)) {
                    // Flushes compare the suit of the top card first and fall back to its id when
                    // the suits match.
                    if (((Card) attackerCards.elementAt(4)).suit > ((Card) defenderCards.elementAt(4)).suit)
                        return true;
                    if (((Card) attackerCards.elementAt(4)).suit == ((Card) defenderCards.elementAt(4)).suit)
                        return ((Card) attackerCards.elementAt(4)).id > ((Card) defenderCards.elementAt(4)).id;
                }
                break;
            }
            if (isStraight(defenderCards)) {
                // Any higher kind beats a straight; two straights compare the id of their top
                // card.
                if (isFourWithKicker(attackerCards) || isStraightFlush(attackerCards) || isFullHouse(attackerCards) || isFlush(attackerCards))
                    return true;
                if (isStraight(attackerCards) && ((Card) attackerCards.elementAt(4)).id > ((Card) defenderCards.elementAt(4)).id)
                    return true;
            }
            break;
        }
        return false;
    }

    /**
     * Cycles 1, 2, 3, 4, 1; turnSeat -1, before any deal, is left as it is.
     */
    public void advanceTurn() {
        if (turnSeat == -1)
            return;
        turnSeat++;
        if (turnSeat > 4)
            turnSeat = 1;
    }

    /**
     * For each of the nine kinds, asks HandFinder for that kind's cards in the seat's hand and,
     * when card is among them, records the kind number (1 singles up to 9 straight flushes) and
     * card's position in that list. Other rows stay { -1, -1 }. Row k holds kind k + 1 or -1,
     * which the lead code relies on when stepping through rows.
     */
    private int[][] findCardCombos(int seat, Card card) {
        int[][] combos = new int[][] {
                { -1, -1 },
                { -1, -1 },
                { -1, -1 },
                { -1, -1 },
                { -1, -1 },
                { -1, -1 },
                { -1, -1 },
                { -1, -1 },
                { -1, -1 } };
        Vector straightFlushes = HandFinder.findStraightFlushes(hands[seat - 1]);
        if (straightFlushes.contains(card)) {
            combos[8][0] = 9;
            combos[8][1] = straightFlushes.indexOf(card);
        }
        Vector fourOfAKinds = HandFinder.findFourOfAKinds(hands[seat - 1]);
        if (fourOfAKinds.contains(card)) {
            combos[7][0] = 8;
            combos[7][1] = fourOfAKinds.indexOf(card);
        }
        Vector fullHouses = HandFinder.findFullHouses(hands[seat - 1]);
        if (fullHouses.contains(card)) {
            combos[6][0] = 7;
            combos[6][1] = fullHouses.indexOf(card);
        }
        Vector flushes = HandFinder.findFlushes(hands[seat - 1]);
        if (flushes.contains(card)) {
            combos[5][0] = 6;
            combos[5][1] = flushes.indexOf(card);
        }
        Vector straights = HandFinder.findStraights(hands[seat - 1]);
        if (straights.contains(card)) {
            combos[4][0] = 5;
            combos[4][1] = straights.indexOf(card);
        }
        Vector quads = HandFinder.findQuads(hands[seat - 1]);
        if (quads.contains(card)) {
            combos[3][0] = 4;
            combos[3][1] = quads.indexOf(card);
        }
        Vector triples = HandFinder.findTriples(hands[seat - 1]);
        if (triples.contains(card)) {
            combos[2][0] = 3;
            combos[2][1] = triples.indexOf(card);
        }
        Vector pairs = HandFinder.findPairs(hands[seat - 1]);
        if (pairs.contains(card)) {
            combos[1][0] = 2;
            combos[1][1] = pairs.indexOf(card);
        }
        Vector singles = HandFinder.findSingles(hands[seat - 1]);
        if (singles.contains(card)) {
            combos[0][0] = 1;
            combos[0][1] = singles.indexOf(card);
        }
        return combos;
    }

    /**
     * Selection sort from largest to smallest that swaps values in place and mirrors each swap in
     * an index array, returning the original positions in ranked order. Example: values 90, 120,
     * 100, 90 give indices 1, 2, 0, 3. The index array has four entries, so values may hold at
     * most four.
     */
    private int[] sortIndicesDescending(int[] values) {
        int len = values.length;
        int[] indices = {
                0, 1, 2, 3 };

        for (int index1 = 0; index1 < len; index1++) {
            int maxIndex = index1;
            for (int index2 = index1; index2 < len; index2++)
                if (values[index2] > values[maxIndex])
                    maxIndex = index2;

            int tempValue = values[index1];
            values[index1] = values[maxIndex];
            values[maxIndex] = tempValue;

            int tempIndex = indices[index1];
            indices[index1] = indices[maxIndex];
            indices[maxIndex] = tempIndex;
        }

        return indices;
    }

    private boolean isPair(Vector cards) {
        return cards.size() == 2 && ((Card) cards.elementAt(0)).rank == ((Card) cards.elementAt(1)).rank;
    }

    private boolean isTriple(Vector cards) {
        if (cards.size() == 3 && ((Card) cards.elementAt(0)).rank == ((Card) cards.elementAt(1)).rank && ((Card) cards.elementAt(1)).rank == ((Card) cards.elementAt(2)).rank)
            return true;
        return false;
    }

    private boolean isQuad(Vector cards) {
        if (cards.size() == 4 && ((Card) cards.elementAt(0)).rank == ((Card) cards.elementAt(1)).rank && ((Card) cards.elementAt(1)).rank == ((Card) cards.elementAt(2)).rank && ((Card) cards.elementAt(1)).rank == ((Card) cards.elementAt(3)).rank)
            return true;
        return false;
    }

    /**
     * Sorts the vector in place, then accepts five cards whose first four or last four share a
     * rank.
     */
    private boolean isFourWithKicker(Vector cards) {
        sortCards(cards);
        if (cards.size() == 5 && ((((Card) cards.elementAt(0)).rank == ((Card) cards.elementAt(1)).rank && ((Card) cards.elementAt(1)).rank == ((Card) cards.elementAt(2)).rank && ((Card) cards.elementAt(2)).rank == ((Card) cards.elementAt(3)).rank) || (((Card) cards.elementAt(4)).rank == ((Card) cards.elementAt(3)).rank && ((Card) cards.elementAt(3)).rank == ((Card) cards.elementAt(2)).rank && ((Card) cards.elementAt(2)).rank == ((Card) cards.elementAt(1)).rank)))
            return true;
        return false;
    }

    /**
     * Sorts in place, then accepts three equal ranks followed by two, or two followed by three.
     */
    private boolean isFullHouse(Vector cards) {
        sortCards(cards);
        if (cards.size() == 5 && ((((Card) cards.elementAt(0)).rank == ((Card) cards.elementAt(1)).rank && ((Card) cards.elementAt(1)).rank == ((Card) cards.elementAt(2)).rank && ((Card) cards.elementAt(3)).rank == ((Card) cards.elementAt(4)).rank) || (((Card) cards.elementAt(0)).rank == ((Card) cards.elementAt(1)).rank && ((Card) cards.elementAt(2)).rank == ((Card) cards.elementAt(3)).rank && ((Card) cards.elementAt(3)).rank == ((Card) cards.elementAt(4)).rank)))
            return true;
        return false;
    }

    /**
     * Sorts in place, then accepts five cards of one suit.
     */
    private boolean isFlush(Vector cards) {
        sortCards(cards);
        if (cards.size() == 5 && ((Card) cards.elementAt(0)).suit == ((Card) cards.elementAt(1)).suit && ((Card) cards.elementAt(1)).suit == ((Card) cards.elementAt(2)).suit && ((Card) cards.elementAt(2)).suit == ((Card) cards.elementAt(3)).suit && ((Card) cards.elementAt(3)).suit == ((Card) cards.elementAt(4)).suit)
            return true;
        return false;
    }

    /**
     * Sorts in place, then accepts five consecutive ranks, or one of two wrap-round layouts: ranks
     * 3, 4, 5, 6, 2 or 14, 2, 3, 4, 5.
     */
    private boolean isStraight(Vector cards) {
        sortCards(cards);
        if (cards.size() == 5) {
            if (((Card) cards.elementAt(0)).rank + 1 == ((Card) cards.elementAt(1)).rank && ((Card) cards.elementAt(1)).rank + 1 == ((Card) cards.elementAt(2)).rank && ((Card) cards.elementAt(2)).rank + 1 == ((Card) cards.elementAt(3)).rank && ((Card) cards.elementAt(3)).rank + 1 == ((Card) cards.elementAt(4)).rank)
                return true;
            if (((Card) cards.elementAt(0)).rank == 3 && ((Card) cards.elementAt(1)).rank == 4 && ((Card) cards.elementAt(2)).rank == 5 && ((Card) cards.elementAt(3)).rank == 6 && ((Card) cards.elementAt(4)).rank == 2)
                return true;
            if (((Card) cards.elementAt(0)).rank == 14 && ((Card) cards.elementAt(1)).rank == 2 && ((Card) cards.elementAt(2)).rank == 3 && ((Card) cards.elementAt(3)).rank == 4 && ((Card) cards.elementAt(4)).rank == 5)
                return true;
        }
        return false;
    }

    /**
     * Both tests sort the same vector in place, so each sees the same order.
     */
    private boolean isStraightFlush(Vector cards) {
        return isStraight(cards) && isFlush(cards);
    }

    /**
     * Compares by reference with SELECTED_CARD_Y, which only works because cardMarks holds the
     * shared instances.
     */
    private boolean noCardsSelected() {
        int count = 0;
        for (int index = 0; index < hands[0].size(); index++)
            if (cardMarks.elementAt(index) == SELECTED_CARD_Y)
                count++;

        return count == 0;
    }

    public void keyReleased(int keyCode) {
    }

    /**
     * -1 to -4 are the arrow keys (up, down, left, right), -5 is fire, and -6 and -7 are the left
     * and right soft keys. The digit keys 2, 4, 5, 6 and 8 (KEY_NUM2 and so on) are alternatives.
     */
    public void keyPressed(int keyCode) {
        Vector selectedVector;
        switch (gameState) {
        // Any key leaves the title for the menu.
        case 1:
            sound.stopAll();
            gameState = -1;
            animFrame = 0;
            break;

        // Up and down step the chosen id through 1 to 6 with wrap-around; fire, 5 or the left soft
        // key confirms.
        case 2:
            if (keyCode == -1 || keyCode == KEY_NUM2) {
                playerIds[0]--;
                if (playerIds[0] == 0)
                    playerIds[0] = 6;
            }
            if (keyCode == -2 || keyCode == KEY_NUM8) {
                playerIds[0]++;
                if (playerIds[0] == 7)
                    playerIds[0] = 1;
            }
            if (keyCode == -5 || keyCode == -6 || keyCode == KEY_NUM5) {
                unloadSelectImages();
                System.gc();
                // Each opponent id is drawn from 1 to 6 and redrawn until it differs from every id
                // already taken, so all four ids are distinct.
                playerIds[1] = Math.abs(random.nextInt() % 6) + 1;
                while (playerIds[1] == playerIds[0])
                    playerIds[1] = Math.abs(random.nextInt() % 6) + 1;
                playerIds[2] = Math.abs(random.nextInt() % 6) + 1;
                while (playerIds[2] == playerIds[0] || playerIds[2] == playerIds[1])
                    playerIds[2] = Math.abs(random.nextInt() % 6) + 1;
                playerIds[3] = Math.abs(random.nextInt() % 6) + 1;
                while (playerIds[3] == playerIds[0] || playerIds[3] == playerIds[1] || playerIds[3] == playerIds[2])
                    playerIds[3] = Math.abs(random.nextInt() % 6) + 1;
                // The new players and starting totals go into savedState in memory; the deal
                // happens on the next paint, in state -2.
                savedState[0] = playerIds[0];
                savedState[1] = playerIds[1];
                savedState[2] = playerIds[2];
                savedState[3] = playerIds[3];
                savedState[4] = totals[0];
                savedState[5] = totals[1];
                savedState[6] = totals[2];
                savedState[7] = totals[3];
                Options.inGame = true;
                gameState = -2;
                loadCardImages();
            }
            break;

        // Menu: with a saved game all eight entries are reachable; without one, up and down skip
        // entries 2 (Continue) and 4 (Scores). Entry 0 (Resume) is skipped whenever resumeEnabled
        // is false. Example: going down from 1 without a saved game lands on 3.
        case -1:
            if (Options.inGame) {
                if (keyCode == -1 || keyCode == KEY_NUM2) {
                    // (menuIndex + 7) % 8 steps back by one with wrap-around; 0 becomes 7.
                    menuIndex = (menuIndex + 7) % 8;
                    if (!Options.resumeEnabled && menuIndex == 0)
                        menuIndex = 7;
                } else if (keyCode == -2 || keyCode == KEY_NUM8) {
                    menuIndex = (menuIndex + 1) % 8;
                    if (!Options.resumeEnabled && menuIndex == 0)
                        menuIndex = 1;
                }
            } else if (keyCode == -1 || keyCode == KEY_NUM2) {
                menuIndex = (menuIndex + 7) % 8;
                if (menuIndex == 2)
                    menuIndex = 1;
                else if (menuIndex == 4)
                    menuIndex = 3;
                if (!Options.resumeEnabled && menuIndex == 0)
                    menuIndex = 7;
            } else if (keyCode == -2 || keyCode == KEY_NUM8) {
                menuIndex = (menuIndex + 1) % 8;
                if (menuIndex == 2)
                    menuIndex = 3;
                else if (menuIndex == 4)
                    menuIndex = 5;
                if (!Options.resumeEnabled && menuIndex == 0)
                    menuIndex = 1;
            }
            // The right soft key jumps to Exit and is then handled as a selection.
            if (keyCode == -7) {
                keyCode = -6;
                menuIndex = 7;
            }
            if (keyCode == -5 || keyCode == -6 || keyCode == KEY_NUM5) {
                switch (menuIndex) {
                // Resume returns to the interrupted round exactly as it was left; roundNumber 1
                // lifts the opening-play rule.
                case 0:
                    Options.resumeEnabled = false;
                    menuIndex = 2;
                    unloadTitleImages();
                    System.gc();
                    roundNumber = 1;
                    gameState = 4;
                    loadCardImages();
                    break;

                // New game clears the round and the totals, then goes to player select.
                case 1:
                    unloadTitleImages();
                    System.gc();
                    resetRound();
                    gameState = 2;
                    animFrame = 0;
                    loadSelectImages();
                    break;

                // Continue: when a round was left mid-play, first writes the shifted totals and a
                // random winner 1 to 3 into savedState, as saveState does. resetRound must follow
                // that write, because it clears resumeEnabled and sets totals to 100, and precede
                // the copy back, which restores players, totals and winnerSeat. The deal then
                // gives the lead to winnerSeat + 1.
                case 2:
                    unloadTitleImages();
                    System.gc();
                    if (Options.resumeEnabled) {
                        savedState[0] = playerIds[0];
                        savedState[1] = playerIds[1];
                        savedState[2] = playerIds[2];
                        savedState[3] = playerIds[3];
                        savedState[4] = totals[0] - 39;
                        savedState[5] = totals[1] + 13;
                        savedState[6] = totals[2] + 13;
                        savedState[7] = totals[3] + 13;
                        savedState[8] = Math.abs(random.nextInt() % 3) + 1;
                        if (savedState[4] < -999999)
                            savedState[4] = -999999;
                        if (savedState[5] > 999999)
                            savedState[5] = 999999;
                        if (savedState[6] > 999999)
                            savedState[6] = 999999;
                        if (savedState[7] > 999999)
                            savedState[7] = 999999;
                    }

                    resetRound();
                    for (int index = 0; index < 4; index++) {
                        playerIds[index] = savedState[index];
                        totals[index] = savedState[index + 4];
                    }

                    winnerSeat = savedState[8];
                    roundNumber = 1;
                    gameState = -2;
                    loadCardImages();
                    break;

                case 3:
                    midlet.showSettings(this);
                    break;

                case 4:
                    midlet.showScores();
                    break;

                case 5:
                    midlet.showInstructions();
                    break;

                case 6:
                    midlet.showAbout();
                    break;

                case 7:
                    midlet.exitGame();
                    break;
                }
            }
            break;

        // Human turn: the right soft key opens the MIDlet's menu, and the left soft key goes back
        // to the title menu with the round kept in memory and Resume enabled.
        case 4:
            if (keyCode == -7) {
                midlet.showMenu();
                break;
            }
            if (keyCode == -6) {
                unloadCardImages();
                System.gc();
                Options.resumeEnabled = true;
                menuIndex = 0;
                animFrame = 0;
                gameState = -1;
                loadTableImages();
                break;
            }
            pendingError = 0;
            // Card keys only act on the human's turn. pendingError is cleared first so an old
            // error is not shown again.
            if (turnSeat != 1)
                break;
            // Left and right move the pointer one card (7 px) and wrap between the first card at x
            // 2 and the last at (size - 1) * 7 + 2; with 13 cards the last is x 86.
            if ((keyCode == -3 || keyCode == KEY_NUM4) && pointerX >= 2) {
                if (pointerX == 2)
                    pointerX = (hands[0].size() - 1) * 7 + 2;
                else if (pointerX - 7 >= 2)
                    pointerX -= 7;
            } else if ((keyCode == -4 || keyCode == KEY_NUM6) && pointerX <= (hands[0].size() - 1) * 7 + 2) {
                if (pointerX == (hands[0].size() - 1) * 7 + 2)
                    pointerX = 2;
                else if (pointerX + 7 <= (hands[0].size() - 1) * 7 + 2)
                    pointerX += 7;
            } else if (keyCode == -1 || keyCode == KEY_NUM2) {
                // Up marks the card under the pointer and down unmarks it; the mark sets the
                // card's drawn Y.
                cardMarks.setElementAt(SELECTED_CARD_Y, (pointerX - 2) / 7);
            } else if (keyCode == -2 || keyCode == KEY_NUM8) {
                cardMarks.setElementAt(UNSELECTED_CARD_Y, (pointerX - 2) / 7);
            } else if (keyCode == -5 || keyCode == KEY_NUM5) {
                // Fire with nothing marked asks to pass.
                if (noCardsSelected()) {
                    // passing is only possible when another player's cards are on the table
                    if (roundNumber != 0 && (!canPlaySeat2 || !canPlaySeat3 || !canPlaySeat4)) {
                        // A pass is refused with message 3 when the table holds a single, the next
                        // seat is on its last card and the human's highest card, the last of the
                        // sorted hand, would beat it.
                        if (selectedCards.size() == 1 && lastCardFlags[turnSeat % 4] != 0
                                && ((Card) hands[turnSeat - 1].lastElement()).id > ((Card) selectedCards.elementAt(0)).id) {
                            gameState = 4;
                            pendingError = 3;
                            break;
                        }
                        // Otherwise the pass dialog opens with yes preselected, since canPlaySeat1
                        // is set true.
                        gameState = 6;
                        canPlaySeat1 = true;
                        passFlags[0] = 1;
                        break;
                    }
                    // In round 0, or with no computer seat holding the table, the human must play:
                    // message 2.
                    gameState = 4;
                    pendingError = 2;
                    break;
                }
                int idx;
                // Opening play: the marked cards must include deck[0] and form a valid set; any
                // single counts as valid.
                if (roundNumber == 0) {
                    for (idx = 0; idx < hands[0].size(); idx++)
                        if (cardMarks.elementAt(idx) == SELECTED_CARD_Y)
                            selectedCards.addElement(hands[0].elementAt(idx));

                    if (!selectedCards.contains(deck[0])) {
                        selectedCards.removeAllElements();
                        gameState = 4;
                        pendingError = 4;
                        break;
                    }
                    // Five-card sets are accepted as four with a kicker, full house, flush,
                    // straight or straight flush.
                    if (selectedCards.size() == 1 || (selectedCards.size() == 2 && isPair(selectedCards)) || (selectedCards.size() == 3 && isTriple(selectedCards)) || (selectedCards.size() == 4 && isQuad(selectedCards)) || (selectedCards.size() == 5 && isFourWithKicker(selectedCards)) || (selectedCards.size() == 5 && isFullHouse(selectedCards)) || (selectedCards.size() == 5 && isFlush(selectedCards)) || (selectedCards.size() == 5 && isStraight(selectedCards)) || (selectedCards.size() == 5 && isStraightFlush(selectedCards))) {
                        for (idx = 0; idx < selectedCards.size(); idx++) {
                            playedCards[0].addElement(selectedCards.elementAt(idx));
                            // The mark is removed at the card's hand index before the card leaves
                            // the hand; in the other order indexOf would no longer find the card.
                            cardMarks.removeElementAt(hands[0].indexOf(selectedCards.elementAt(idx)));
                            hands[0].removeElement(selectedCards.elementAt(idx));
                        }

                        gameState = 5;
                        canPlaySeat1 = false;
                        passFlags[0] = 0;
                        activeSeat = turnSeat;
                        if (lastCardFlags[turnSeat - 1] == 0 && hands[turnSeat - 1].size() == 1)
                            lastCardFlags[turnSeat - 1] = 1;
                    } else {
                        selectedCards.removeAllElements();
                        gameState = 4;
                        pendingError = 1;
                    }
                } else if (turnSeat == 1 && canPlaySeat2 && canPlaySeat3 && canPlaySeat4) {
                    selectedCards.removeAllElements();
                    playedCards[0].removeAllElements();
                    for (idx = 0; idx < hands[0].size(); idx++)
                        if (cardMarks.elementAt(idx) == SELECTED_CARD_Y)
                            selectedCards.addElement(hands[0].elementAt(idx));

                    if (selectedCards.size() == 1 || (selectedCards.size() == 2 && isPair(selectedCards)) || (selectedCards.size() == 3 && isTriple(selectedCards)) || (selectedCards.size() == 4 && isQuad(selectedCards)) || (selectedCards.size() == 5 && isFourWithKicker(selectedCards)) || (selectedCards.size() == 5 && isFullHouse(selectedCards)) || (selectedCards.size() == 5 && isFlush(selectedCards)) || (selectedCards.size() == 5 && isStraight(selectedCards)) || (selectedCards.size() == 5 && isStraightFlush(selectedCards))) {
                        // An index other than size - 1 means the single is not the last, highest
                        // card of the sorted hand.
                        if (selectedCards.size() == 1 && lastCardFlags[turnSeat % 4] != 0 && hands[0].indexOf(selectedCards.elementAt(0)) != hands[0].size() - 1) {
                            gameState = 4;
                            pendingError = 3;
                        } else {
                            for (idx = 0; idx < selectedCards.size(); idx++) {
                                playedCards[0].addElement(selectedCards.elementAt(idx));
                                cardMarks.removeElementAt(hands[0].indexOf(selectedCards.elementAt(idx)));
                                hands[0].removeElement(selectedCards.elementAt(idx));
                            }
                            gameState = 5;
                            canPlaySeat1 = false;
                            passFlags[0] = 0;
                            activeSeat = turnSeat;
                            if (lastCardFlags[turnSeat - 1] == 0 && hands[turnSeat - 1].size() == 1)
                                lastCardFlags[turnSeat - 1] = 1;
                        }
                    } else {
                        gameState = 4;
                        pendingError = 1;
                    }
                } else {
                    // Following: the marked cards must beat selectedCards, with the same
                    // highest-single rule.
                    selectedVector = new Vector();
                    for (idx = 0; idx < hands[0].size(); idx++)
                        if (cardMarks.elementAt(idx) == SELECTED_CARD_Y)
                            selectedVector.addElement(hands[0].elementAt(idx));

                    // beats sorts selectedVector in place, so the cards are moved below in id
                    // order.
                    if (beats(selectedVector, selectedCards)) {
                        if (selectedCards.size() == 1 && lastCardFlags[turnSeat % 4] != 0 && hands[0].indexOf(selectedVector.elementAt(0)) != hands[0].size() - 1) {
                            gameState = 4;
                            pendingError = 3;
                        } else {
                            playedCards[0].removeAllElements();
                            selectedCards.removeAllElements();
                            for (idx = 0; idx < selectedVector.size(); idx++) {
                                playedCards[0].addElement(selectedVector.elementAt(idx));
                                selectedCards.addElement(selectedVector.elementAt(idx));
                                cardMarks.removeElementAt(hands[0].indexOf(selectedCards.elementAt(idx)));
                                hands[0].removeElement(selectedCards.elementAt(idx));
                            }

                            gameState = 5;
                            canPlaySeat1 = false;
                            passFlags[0] = 0;
                            activeSeat = turnSeat;
                            if (lastCardFlags[turnSeat - 1] == 0 && hands[turnSeat - 1].size() == 1)
                                lastCardFlags[turnSeat - 1] = 1;
                        }
                    } else {
                        pendingError = 1;
                        gameState = 4;
                    }
                }
            }
            break;

        // Pass dialog: the soft keys act as in state 4, left picks yes and right picks no. Fire on
        // no returns to the turn; fire on yes records the pass and goes to state 5.
        case 6:
            if (keyCode == -7) {
                midlet.showMenu();
                break;
            }
            if (keyCode == -6) {
                unloadCardImages();
                System.gc();
                Options.resumeEnabled = true;
                menuIndex = 0;
                animFrame = 0;
                gameState = -1;
                loadTableImages();
                break;
            }
            if (keyCode == -3 || keyCode == KEY_NUM4) {
                canPlaySeat1 = true;
                passFlags[0] = 1;
            } else if (keyCode == -4 || keyCode == KEY_NUM6) {
                canPlaySeat1 = false;
                passFlags[0] = 0;
            } else if (keyCode == -5 || keyCode == KEY_NUM5) {
                if (!canPlaySeat1) {
                    gameState = 4;
                    break;
                }
                gameState = 5;
                passCounts[0]++;
                // Same rule as a computer pass: if the seat holding the table moves next, its
                // cards stop being shown.
                if (activeSeat - 1 == turnSeat % 4)
                    activeSeat = 0;
            }
            break;

        // Results: fire or the left soft key deals the next round with the same players and
        // totals; the right soft key returns to the menu.
        case 11:
        case 666:
            if (keyCode == -6 || keyCode == -5)
                endChoice = 0;
            if (keyCode == -7)
                endChoice = 1;
            if (keyCode == -6 || keyCode == -5 || keyCode == -7) {
                if (endChoice == 0) {
                    singles.removeAllElements();
                    pairs.removeAllElements();
                    triples.removeAllElements();
                    quads.removeAllElements();
                    fives.removeAllElements();
                    playedCards[0].removeAllElements();
                    playedCards[1].removeAllElements();
                    playedCards[2].removeAllElements();
                    playedCards[3].removeAllElements();
                    selectedCards.removeAllElements();
                    deckCards.removeAllElements();
                    hands[0].removeAllElements();
                    hands[1].removeAllElements();
                    hands[2].removeAllElements();
                    hands[3].removeAllElements();
                    cardMarks.removeAllElements();
                    for (int idx = 0; idx < 13; idx++)
                        cardMarks.addElement(UNSELECTED_CARD_Y);

                    // The next round is led by the seat after the winner; dealNewRound sets the
                    // same value from winnerSeat while roundNumber is positive.
                    turnSeat = winnerSeat + 1;
                    activeSeat = 0;
                    pointerX = 2;
                    canPlaySeat1 = true;
                    canPlaySeat2 = true;
                    canPlaySeat3 = true;
                    canPlaySeat4 = true;
                    passCounts[0] = 0;
                    passCounts[1] = 0;
                    passCounts[2] = 0;
                    passCounts[3] = 0;
                    endChoice = 0;
                    pendingError = 0;
                    gameState = -2;
                    lastCardFlags[0] = 0;
                    lastCardFlags[1] = 0;
                    lastCardFlags[2] = 0;
                    lastCardFlags[3] = 0;
                    passFlags[0] = 0;
                    passFlags[1] = 0;
                    passFlags[2] = 0;
                    passFlags[3] = 0;
                    animFrame = 0;
                    break;
                }

                if (endChoice == 1) {
                    unloadCardImages();
                    System.gc();
                    animFrame = 0;
                    gameState = -1;
                    loadTableImages();
                }
            }
            break;

        // Any key skips the deal animation to its final frame.
        case 12:
            animFrame = 13;
            break;

        default:
            break;
        }
    }

    /**
     * Draws cell (column, row) of a sheet cut into columns and rows, by clipping to one cell and
     * offsetting the image. clipRect intersects with any clip the caller set. Afterwards the clip
     * is reset to the full 96x65 screen, so no caller clip survives this call.
     */
    public static final void drawSprite(Graphics g, Image sheet, int x, int y, int columns, int rows, int column, int row) {
        // Example: a sheet 90 px wide cut into 6 columns gives 15 px cells, and column 2 is drawn
        // with the image shifted 30 px left.
        int cellWidth = sheet.getWidth() / columns;
        int cellHeight = sheet.getHeight() / rows;
        g.clipRect(x, y, cellWidth, cellHeight);
        g.drawImage(sheet, x - column * cellWidth, y - row * cellHeight, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 96, 65);
    }

    /**
     * Builds a card face from three sheets: the blank card (column 0 of 2), the value from a 13 by
     * 2 grid at column (id - 1) / 4 and row (id - 1) % 2, and the suit at column (id - 1) % 4.
     * Example: id 6 uses value column 1, row 1 and suit column 1.
     */
    public static final void drawCard(Graphics g, Card aCard, int x, int y) {
        drawSprite(g, cardImage, x, y, 2, 1, 0, 0);
        drawSprite(g, valueImage, x + 2, y + 2, 13, 2, (aCard.id - 1) / 4, (aCard.id - 1) % 2);
        drawSprite(g, suitImage, x + 1, y + 8, 4, 1, (aCard.id - 1) % 4, 0);
    }

    /**
     * Places the dialog image by style (1 to 4) and writes message msg inside it 3 px from its
     * left edge: one-line messages at y + 8, two-line ones at y + 4 and y + 12. A style outside 1
     * to 4 draws no box and writes relative to (0, 0).
     */
    public static final void drawDialog(Graphics g, int style, int msg, int variant) {
        int wX = 0, wY = 0;

        switch (style) {
        case 1:
            wX = 35;
            wY = 4;
            g.drawImage(dialogImage, wX, wY, Graphics.TOP | Graphics.LEFT);
            break;
        case 2:
            wX = 30;
            wY = 17;
            g.drawImage(dialogImage, wX, wY, Graphics.TOP | Graphics.LEFT);
            break;
        case 3:
            wX = -15;
            wY = 3;
            g.drawImage(dialogImage, wX, wY, Graphics.TOP | Graphics.LEFT);
            break;
        case 4:
            wX = 17;
            wY = 17;
            g.drawImage(dialogImage, wX, wY, Graphics.TOP | Graphics.LEFT);
            break;
        default:
            break;
        }

        switch (msg) {
        case 0: //pass
            drawText(g, messageLines[0][0][0], wX + 3, wY + 8);
            break;
        case 1: //last card
            drawText(g, messageLines[1][0][0], wX + 3, wY + 8);
            break;
        case 2: //wrong selection
            drawText(g, messageLines[2][0][0], wX + 3, wY + 8);
            break;
        case 3: //choose the largest card
            drawText(g, messageLines[3][0][0], wX + 3, wY + 4);
            drawText(g, messageLines[3][0][1], wX + 3, wY + 4 + 8);
            break;
        case 4: //bubble message
            if (variant == 0) {
                drawText(g, messageLines[4][variant][0], wX + 3, wY + 8);
            } else {
                drawText(g, messageLines[4][variant][0], wX + 3, wY + 4);
                drawText(g, messageLines[4][variant][1], wX + 3, wY + 4 + 8);
            }
            break;
        case 5: //your turn
            drawText(g, messageLines[5][0][0], wX + 3, wY + 8);
            break;
        case 6: //choose diamond 3
            drawText(g, messageLines[6][0][0], wX + 3, wY + 4);
            drawText(g, messageLines[6][0][1], wX + 3, wY + 4 + 8);
            break;
        case 7: //pass? yes / no
            drawText(g, messageLines[7][0][0], wX + 3, wY + 4);
            drawText(g, messageLines[7][0][1], wX + 3, wY + 4 + 8);
            break;
        default:
            break;
        }
    }

    /**
     * Draws a non-negative number with the 12-column numberImage, the column being the digit's
     * value; '1' advances 4 px and other digits 7 px. The seat panels use it for card counts.
     */
    public static final void drawDigits(Graphics g, int number, int dx, int dy) {
        String s = number + "";
        char aChar;

        for (int i = 0; i < s.length(); i++) {
            aChar = s.charAt(i);
            drawSprite(g, numberImage, dx, dy, 12, 1, aChar - '0', 0);
            if (aChar == '1') {
                dx += 4;
            } else {
                dx += 7;
            }
        }
    }

    /**
     * Must match the advances in drawNumber: 5 for a minus, 6 for a plus when signed, 4 per '1' and
     * 5 per other digit. -12 measures 5 + 4 + 5 = 14; with signed, 12 measures 15.
     */
    public static final int numberWidth(int number, boolean signed) {
        int result = 0;

        if (number < 0) {
            result += 5;
            number = -number;
        } else if (signed) {
            result += 6;
        }

        String s = number + "";
        char aChar;

        for (int i = 0; i < s.length(); i++) {
            aChar = s.charAt(i);
            if (aChar == '1')
                result += 4;
            else
                result += 5;
        }
        return result;
    }

    /**
     * Font sheet columns: 42 is the minus sign, 44 the plus sign, and digits sit at char - 22, so
     * '0' (code 48) is column 26 and '9' column 35. The advances must stay equal to numberWidth
     * for the right-alignment on the result screen.
     */
    public static final void drawNumber(Graphics g, int number, int dx, int dy, boolean signed) {
        if (number < 0) {
            drawSprite(g, fontImage, dx, dy, 45, 1, 42, 0);
            dx += 5;
            number = -number;
        } else if (signed) {
            drawSprite(g, fontImage, dx, dy, 45, 1, 44, 0);
            dx += 6;
        }
        String s = number + "";
        char aChar;

        for (int i = 0; i < s.length(); i++) {
            aChar = s.charAt(i);
            drawSprite(g, fontImage, dx, dy, 45, 1, aChar - 22, 0);
            if (aChar == '1') {
                dx += 4;
            } else {
                dx += 5;
            }
        }
    }

    /**
     * Adds the same per-character advances drawText uses: 4 for i, l, I, L and 1; 6 for k, m, n, q
     * and v to y in either case; 2 for ! : and .; 3 for a comma and any unlisted character such as
     * a space; 5 for everything else. Example: "PASS" measures 20.
     */
    public static final int textWidth(String text) {
        int result = 0;
        char aChar;
        int len = text.length();
        for (int i = 0; i < len; i++) {
            aChar = text.charAt(i);
            if (aChar >= 'a' && aChar <= 'z') {
                if (aChar == 'i' || aChar == 'l') {
                    result += 4;
                } else if (aChar == 'k' || (aChar >= 'm' && aChar <= 'n') || aChar == 'q' || (aChar >= 'v' && aChar <= 'y')) {
                    result += 6;
                } else {
                    result += 5;
                }
            } else if (aChar >= 'A' && aChar <= 'Z') {
                if (aChar == 'I' || aChar == 'L') {
                    result += 4;
                } else if (aChar == 'K' || (aChar >= 'M' && aChar <= 'N') || aChar == 'Q' || (aChar >= 'V' && aChar <= 'Y')) {
                    result += 6;
                } else {
                    result += 5;
                }
            } else if (aChar >= '0' && aChar <= '9') {
                if (aChar == '1')
                    result += 4;
                else
                    result += 5;
            } else if (aChar == '!') {
                result += 2;
            } else if (aChar == ':') {
                result += 2;
            } else if (aChar == ',') {
                result += 3;
            } else if (aChar == '.') {
                result += 2;
            } else if (aChar == '(') {
                result += 5;
            } else if (aChar == ')') {
                result += 5;
            } else if (aChar == '-') {
                result += 5;
            } else if (aChar == '?') {
                result += 5;
            } else if (aChar == '+') {
                result += 5;
            } else {
                result += 3;
            }
        }
        return result;
    }

    /**
     * Font sheet layout: letters of either case share columns 0 to 25, digits sit at 26 to 35,
     * then ! : , . ( ) - ? + at 36 to 44. Unlisted characters draw nothing but still advance 3 px.
     */
    public static final void drawText(Graphics g, String text, int dx, int dy) {
        char aChar;
        int len = text.length();

        for (int i = 0; i < len; i++) {
            aChar = text.charAt(i);
            if (aChar >= 'a' && aChar <= 'z') {
                drawSprite(g, fontImage, dx, dy, 45, 1, aChar - 'a', 0);
                if (aChar == 'i' || aChar == 'l') {
                    dx += 4;
                } else if (aChar == 'k' || (aChar >= 'm' && aChar <= 'n') || aChar == 'q' || (aChar >= 'v' && aChar <= 'y')) {
                    dx += 6;
                } else {
                    dx += 5;
                }
            } else if (aChar >= 'A' && aChar <= 'Z') {
                drawSprite(g, fontImage, dx, dy, 45, 1, aChar - 'A', 0);
                if (aChar == 'I' || aChar == 'L') {
                    dx += 4;
                } else if (aChar == 'K' || (aChar >= 'M' && aChar <= 'N') || aChar == 'Q' || (aChar >= 'V' && aChar <= 'Y')) {
                    dx += 6;
                } else {
                    dx += 5;
                }
            } else if (aChar >= '0' && aChar <= '9') {
                drawSprite(g, fontImage, dx, dy, 45, 1, aChar - 22, 0);
                if (aChar == '1') {
                    dx += 4;
                } else {
                    dx += 5;
                }
            } else if (aChar == '!') {
                drawSprite(g, fontImage, dx, dy, 45, 1, 36, 0);
                dx += 2;
            } else if (aChar == ':') {
                drawSprite(g, fontImage, dx, dy, 45, 1, 37, 0);
                dx += 2;
            } else if (aChar == ',') {
                drawSprite(g, fontImage, dx, dy, 45, 1, 38, 0);
                dx += 3;
            } else if (aChar == '.') {
                drawSprite(g, fontImage, dx, dy, 45, 1, 39, 0);
                dx += 2;
            } else if (aChar == '(') {
                drawSprite(g, fontImage, dx, dy, 45, 1, 40, 0);
                dx += 5;
            } else if (aChar == ')') {
                drawSprite(g, fontImage, dx, dy, 45, 1, 41, 0);
                dx += 5;
            } else if (aChar == '-') {
                drawSprite(g, fontImage, dx, dy, 45, 1, 42, 0);
                dx += 5;
            } else if (aChar == '?') {
                drawSprite(g, fontImage, dx, dy, 45, 1, 43, 0);
                dx += 5;
            } else if (aChar == '+') {
                drawSprite(g, fontImage, dx, dy, 45, 1, 44, 0);
                dx += 5;
            } else {
                dx += 3;
            }
        }
    }

    public void drawTableBackground(Graphics g) {
        g.drawImage(tableImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(containerImage, 1, 17, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Human portrait at (59, 16). The eye sprite is added on about one frame in six, and only
     * during seconds divisible by 6.
     */
    public void drawAvatar(Graphics g) {
        drawSprite(g, headImage, 59, 16, 6, 1, playerIds[0] - 1, 0);
        if (random.nextInt() % 6 == 0 && System.currentTimeMillis() / 1000L % 6L == 0L)
            drawSprite(g, eyeImage, 63, 27, 6, 1, playerIds[0] - 1, 0);
    }

    public void drawHumanStatus(Graphics g) {
        if (canPlaySeat1 && passCounts[0] > 0) {
        }
    }

    /**
     * Computer panels sit 32 px apart: bars at x 2, 34 and 66, lights 2 px left of the bar at y 7,
     * and the card-count legend at bar x + 7.
     */
    public void drawSeat1Bar(Graphics g) {
        g.drawImage(barImage, 2, 0, Graphics.TOP | Graphics.LEFT);
    }

    public void drawSeat1Indicator(Graphics g, boolean isHighlighted) {
        if (isHighlighted) {
            drawSprite(g, lightImage, 0, 7, 2, 1, 1, 0);
        } else {
            drawSprite(g, lightImage, 0, 7, 2, 1, 0, 0);
        }
    }

    /**
     * Panel 1 shows hand 1 (turnSeat 2); panels 2 and 3 show hands 2 and 3 the same way.
     */
    public void drawSeat1Cards(Graphics g) {
        g.drawImage(legendImage, 9, 8, Graphics.TOP | Graphics.LEFT);
        drawDigits(g, hands[1].size(), 19, 8);
    }

    /**
     * Shows PASS centred in the 30 px panel once that seat has passed and not played since;
     * otherwise the player name, then the choice sprite clipped to the 27x7 name area. drawSprite
     * intersects with that clip, so the sprite stays inside it. Example: PASS is 20 px wide and is
     * drawn at 2 + (10 >> 1) = 7.
     */
    public void drawSeat1Name(Graphics g) {
        if (canPlaySeat2 && passCounts[1] > 0) {
            drawText(g, "PASS", 2 + (30 - textWidth("PASS") >> 1), 1);
        } else {
            drawText(g, PLAYER_NAMES[playerIds[1] - 1], 2 + (30 - textWidth(PLAYER_NAMES[playerIds[1] - 1]) >> 1), 1);
            g.clipRect(3, 0, 27, 7);
            drawSprite(g, choiceImage, 1, 0, 6, 1, playerIds[1] - 1, 0);
            g.setClip(0, 0, 96, 65);
        }
    }

    public void drawSeat2Bar(Graphics g) {
        g.drawImage(barImage, 34, 0, Graphics.TOP | Graphics.LEFT);
    }

    public void drawSeat2Indicator(Graphics g, boolean isHighlighted) {
        if (isHighlighted) {
            drawSprite(g, lightImage, 32, 7, 2, 1, 1, 0);
        } else {
            drawSprite(g, lightImage, 32, 7, 2, 1, 0, 0);
        }
    }

    public void drawSeat2Cards(Graphics g) {
        g.drawImage(legendImage, 41, 8, Graphics.TOP | Graphics.LEFT);
        drawDigits(g, hands[2].size(), 51, 8);
    }

    public void drawSeat2Name(Graphics g) {
        if (canPlaySeat3 && passCounts[2] > 0) {
            drawText(g, "PASS", 34 + (30 - textWidth("PASS") >> 1), 1);
        } else {
            drawText(g, PLAYER_NAMES[playerIds[2] - 1], 34 + (30 - textWidth(PLAYER_NAMES[playerIds[2] - 1]) >> 1), 1);
            g.clipRect(35, 0, 27, 7);
            drawSprite(g, choiceImage, 33, 0, 6, 1, playerIds[2] - 1, 0);
            g.setClip(0, 0, 96, 65);
        }
    }

    public void drawSeat3Bar(Graphics g) {
        g.drawImage(barImage, 66, 0, Graphics.TOP | Graphics.LEFT);
    }

    public void drawSeat3Indicator(Graphics g, boolean isHighlighted) {
        if (isHighlighted) {
            drawSprite(g, lightImage, 64, 7, 2, 1, 1, 0);
        } else {
            drawSprite(g, lightImage, 64, 7, 2, 1, 0, 0);
        }
    }

    public void drawSeat3Cards(Graphics g) {
        g.drawImage(legendImage, 73, 8, Graphics.TOP | Graphics.LEFT);
        drawDigits(g, hands[3].size(), 83, 8);
    }

    public void drawSeat3Name(Graphics g) {
        if (canPlaySeat4 && passCounts[3] > 0) {
            drawText(g, "PASS", 66 + (30 - textWidth("PASS") >> 1), 1);
        } else {
            drawText(g, PLAYER_NAMES[playerIds[3] - 1], 66 + (30 - textWidth(PLAYER_NAMES[playerIds[3] - 1]) >> 1), 1);
            g.clipRect(67, 0, 27, 7);
            drawSprite(g, choiceImage, 65, 0, 6, 1, playerIds[3] - 1, 0);
            g.setClip(0, 0, 96, 65);
        }
    }

    /**
     * Copies activeSeat's played cards into an array and centres the row by count: start x 26, 22,
     * 19, 15 or 12 for 1 to 5 cards, 7 px apart at y 23. A count of 0 or above 5 draws nothing.
     */
    public void drawPlayedCards(Graphics g) {
        Card[] cardsToDraw = new Card[playedCards[activeSeat - 1].size()];
        for (int i = 0; i < playedCards[activeSeat - 1].size(); i++) {
            cardsToDraw[i] = (Card) playedCards[activeSeat - 1].elementAt(i);
        }
        switch (playedCards[activeSeat - 1].size()) {
        case 1:
            drawCardRow(26, 23, cardsToDraw, g);
            break;
        case 2:
            drawCardRow(22, 23, cardsToDraw, g);
            break;
        case 3:
            drawCardRow(19, 23, cardsToDraw, g);
            break;
        case 4:
            drawCardRow(15, 23, cardsToDraw, g);
            break;
        case 5:
            drawCardRow(12, 23, cardsToDraw, g);
            break;
        default:
            break;
        }
    }
}
