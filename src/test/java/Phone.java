import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Test helper: starts GameMIDlet in MicroEmulator without a window, as the phone would, and
 * drives it through the emulator's display. Keys, commands and every look at the game go through
 * the emulator's event queue, which also runs the frame loop's paints, so nothing races a frame.
 */
class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /**
     * The canvas now shown.
     */
    static BigTwoCanvas canvas;

    /**
     * Starts the MIDlet once per test JVM; MicroEmulator keeps it in static state.
     */
    static synchronized BigTwoCanvas start() throws Exception {
        if (BigTwoCanvas.midlet == null)
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMIDlet" });
        waitFor(() -> display() != null && display().getCurrent() instanceof BigTwoCanvas, 10000);
        return canvas = (BigTwoCanvas) display().getCurrent();
    }

    /**
     * To the menu from wherever a test left the game: the left soft key on the human's turn, the
     * right soft key on the results; then New game, the next character, and a deal whose
     * animation is still running.
     */
    static void newGame() throws Exception {
        for (int state; (state = read(() -> canvas.gameState)) != -1; Thread.sleep(20))
            if (state == 4 || state == 6)
                key(LEFT_SOFT);
            else if (state == 666 || state == 12)
                key(state == 12 ? FIRE : RIGHT_SOFT);
        read(() -> BigTwoCanvas.menuIndex = 1);
        key(FIRE);
        if (read(() -> canvas.gameState) != 2)
            throw new AssertionError("no character select");
        key(DOWN);
        key(FIRE);
        waitForState(canvas, 12);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void key(int keyCode) throws Exception {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
        read(() -> null);
    }

    /**
     * Presses the soft key of the command with this label on the screen now shown.
     */
    static void command(String label) throws Exception {
        java.util.Vector commands = display().getCurrentUI().getCommandsUI();
        for (int index = 0; index < commands.size(); index++) {
            CommandUI command = (CommandUI) commands.elementAt(index);
            if (command.getCommand().getLabel().equals(label)) {
                display().commandAction(command.getCommand(), display().getCurrent());
                read(() -> null);
                return;
            }
        }
        throw new AssertionError("no command " + label);
    }

    /**
     * Runs the call on the emulator's event thread, between two frames, and returns its result.
     */
    static <T> T read(Callable<T> call) throws Exception {
        Object[] result = new Object[2];
        CountDownLatch done = new CountDownLatch(1);
        display().getDisplay().callSerially(() -> {
            try {
                result[0] = call.call();
            } catch (Throwable failure) {
                result[1] = failure;
            }
            done.countDown();
        });
        if (!done.await(10, TimeUnit.SECONDS))
            throw new AssertionError("the event thread did not answer");
        if (result[1] != null)
            throw new AssertionError(result[1]);
        return (T) result[0];
    }

    static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            Boolean met = display() == null ? Boolean.FALSE : read(condition);
            if (met.booleanValue())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    static void waitForState(BigTwoCanvas canvas, int state) throws Exception {
        waitFor(() -> canvas.gameState == state, 15000);
    }
}
