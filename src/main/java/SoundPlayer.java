import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * Plays the game's short tunes, note after note, with Manager.playTone on a thread of its own.
 * MicroEmulator 2.0.4 gives no player for the tone device locator, so no ToneControl sequence is
 * used. Nothing plays while Options.soundOn is false.
 */
public class SoundPlayer {

    /**
     * Each tune is pairs of a MIDI note (60 is middle C) and its length in ms.
     */
    static final int[] TITLE_TUNE = { 72, 150, 76, 150, 79, 150, 84, 300, 79, 150, 84, 450 };
    static final int[] ERROR_TUNE = { 43, 300 };
    static final int[] WARNING_TUNE = { 55, 120, 55, 120 };
    static final int[] PROMPT_TUNE = { 79, 80, 84, 80 };

    /**
     * The tune now playing, or null when silent.
     */
    int[] tune;
    /**
     * Counts the plays and stops; a playing thread ends as soon as it changes.
     */
    private int generation;

    public void playTitleMusic() {
        play(TITLE_TUNE);
    }

    public void playError() {
        play(ERROR_TUNE);
    }

    public void playWarning() {
        play(WARNING_TUNE);
    }

    public void playPrompt() {
        play(PROMPT_TUNE);
    }

    public synchronized void stopPrompt() {
        if (tune == PROMPT_TUNE)
            stopAll();
    }

    public synchronized void stopAll() {
        generation++;
        tune = null;
    }

    private synchronized void play(final int[] notes) {
        if (!Options.soundOn)
            return;
        final int playing = ++generation;
        tune = notes;
        new Thread(new Runnable() {
            public void run() {
                playNotes(notes, playing);
            }
        }).start();
    }

    /**
     * Plays the notes one by one until the tune ends or a later play or stop replaces it. A
     * MediaException, as on a machine with no audio device, ends the tune quietly.
     */
    private void playNotes(int[] notes, int playing) {
        for (int note = 0; note < notes.length; note += 2) {
            synchronized (this) {
                if (playing != generation)
                    return;
            }
            try {
                Manager.playTone(notes[note], notes[note + 1], 80);
                Thread.sleep(notes[note + 1]);
            } catch (MediaException exception) {
                break;
            } catch (InterruptedException exception) {
                break;
            }
        }
        synchronized (this) {
            if (playing == generation)
                tune = null;
        }
    }
}
