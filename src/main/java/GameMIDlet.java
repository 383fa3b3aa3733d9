import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It creates the one BigTwoCanvas, which draws every game screen,
 * and shows the phone's own screens behind the menu: Settings, Scores, Instructions and About.
 * Each has a Back command that returns to the canvas's menu.
 */
public class GameMIDlet extends MIDlet implements CommandListener {

    static final String VERSION = "1.0";

    /**
     * True from startApp until the MIDlet ends; the frame loop runs while it is.
     */
    boolean running;
    private BigTwoCanvas canvas;
    private Command backCommand = new Command("Back", Command.BACK, 1);
    private Command saveCommand = new Command("Save", Command.OK, 1);
    /**
     * The Sound, Tips and Bubbles choices of the Settings screen now shown.
     */
    private ChoiceGroup settingsChoice;

    protected void startApp() {
        running = true;
        if (canvas == null)
            canvas = new BigTwoCanvas(this);
        showMenu();
    }

    protected void pauseApp() {
    }

    /**
     * Stores the game when the phone closes the MIDlet; after exitGame there is nothing left to
     * store.
     */
    protected void destroyApp(boolean unconditional) {
        if (running && canvas != null) {
            canvas.saveState();
            canvas.flushStore();
        }
        running = false;
    }

    public void showMenu() {
        Display.getDisplay(this).setCurrent(canvas);
    }

    public void exitGame() {
        destroyApp(true);
        notifyDestroyed();
    }

    public void showSettings(BigTwoCanvas gameCanvas) {
        settingsChoice = new ChoiceGroup("Options", Choice.MULTIPLE, new String[] { "Sound", "Tips", "Bubbles" }, null);
        settingsChoice.setSelectedFlags(new boolean[] { Options.soundOn, Options.tipsOn, Options.bubblesOn });
        Form form = new Form("Settings");
        form.append(settingsChoice);
        form.addCommand(saveCommand);
        show(form);
    }

    /**
     * The saved game's four characters (slots 0-3) with their totals (slots 4-7).
     */
    public void showScores() {
        Form form = new Form("Scores");
        for (int seat = 0; seat < 4; seat++)
            form.append(BigTwoCanvas.PLAYER_NAMES[BigTwoCanvas.savedState[seat] - 1] + ": " + BigTwoCanvas.savedState[seat + 4] + "\n");
        show(form);
    }

    public void showInstructions() {
        Form form = new Form("Instructions");
        form.append("Each of the four seats gets 13 cards. The three of diamonds opens the first deal, "
                + "and the winner of a deal leads the next. Play a single, pair, triple, four of a kind "
                + "or five-card hand (straight, flush, full house, four with a kicker, straight flush) "
                + "of the size on the table and higher, or pass. When the three others pass, the last "
                + "to play leads again. The first to empty the hand wins the deal, and each other seat "
                + "pays for its cards left: 1 each, 2 each with 10 to 12 cards, 3 each with all 13.\n");
        form.append("Keys: left and right (4, 6) move, up (2) marks a card, down (8) unmarks it, fire (5) "
                + "plays the marked cards or, with none marked, passes. The left soft key leaves the table "
                + "for the menu, where Resume returns to it; the right soft key on the menu exits.\n");
        show(form);
    }

    public void showAbout() {
        Form form = new Form("About");
        form.append("Big2Popstars\nVersion " + VERSION + "\n");
        show(form);
    }

    /**
     * Save keeps the Settings choices in Options and in slots 9-11 of the saved state; every
     * command then returns to the menu.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (command == saveCommand) {
            boolean[] flags = new boolean[3];
            settingsChoice.getSelectedFlags(flags);
            Options.soundOn = flags[0];
            Options.tipsOn = flags[1];
            Options.bubblesOn = flags[2];
            BigTwoCanvas.savedState[9] = flags[0] ? 1 : 0;
            BigTwoCanvas.savedState[10] = flags[1] ? 1 : 0;
            BigTwoCanvas.savedState[11] = flags[2] ? 1 : 0;
        }
        showMenu();
    }

    private void show(Form form) {
        form.addCommand(backCommand);
        form.setCommandListener(this);
        Display.getDisplay(this).setCurrent(form);
    }
}
