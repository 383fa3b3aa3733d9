/*
 * Checks, on one phone run, which tune the sound player holds after each event by reading its tune
 * field. null is expected after a stop and whenever sound is off.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * Job 15: the title tune, and the sounds of the table's refusals and plays, only with sound on.
 */
public class SoundTest {

    static Object tune() throws Exception {
        return Phone.read(() -> BigTwoCanvas.sound.tune);
    }

    @Test
    public void theTitleTuneAndTheTableSoundsPlayOnlyWithSoundOn() throws Exception {
        BigTwoCanvas canvas = Phone.start();
        // Sound is turned on before state 1, where the title tune is expected.
        Phone.read(() -> Options.soundOn = true);
        Phone.waitForState(canvas, 1);
        assertSame(SoundPlayer.TITLE_TUNE, tune());
        Phone.key(Phone.FIRE);
        assertEquals("a key stops the title tune", null, tune());

        Phone.humanOpens();
        Phone.key(Phone.FIRE);
        // The human opens the deal, so the pass is refused; the error tune is checked once
        // pendingError reaches 0.
        Phone.waitFor(() -> canvas.pendingError == 0, 1000);
        assertSame("passing is refused", SoundPlayer.ERROR_TUNE, tune());
        Phone.key(Phone.UP);
        Phone.key(Phone.FIRE);
        Phone.waitFor(() -> canvas.gameState != 5, 1000);
        assertSame("a play", SoundPlayer.PROMPT_TUNE, tune());

        Phone.read(() -> {
            BigTwoCanvas.sound.stopAll();
            return Options.soundOn = false;
        });
        // Called directly with sound off, neither call sets a tune.
        BigTwoCanvas.sound.playTitleMusic();
        BigTwoCanvas.sound.playWarning();
        assertEquals("sound off", null, tune());
    }
}
