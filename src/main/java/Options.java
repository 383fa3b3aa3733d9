/**
 * The option flags that BigTwoCanvas reads and sets. The canvas fills soundOn, tipsOn and
 * bubblesOn from slots 9 to 11 of the store, and inGame (a saved game exists) from slot 0.
 * resumeEnabled means a game was left through the left soft key and can be resumed.
 */
public class Options {

    public static boolean soundOn;
    public static boolean tipsOn;
    public static boolean bubblesOn;
    public static boolean inGame;
    public static boolean resumeEnabled;
}
