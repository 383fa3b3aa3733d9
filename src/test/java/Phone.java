import java.lang.reflect.Field;
import java.util.Vector;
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

    /**
     * A new deal in which the human holds the three of diamonds: its hand is swapped with the
     * holder's before the deal animation ends.
     */
    static void humanOpens() throws Exception {
        newGame();
        read(() -> {
            for (int seat = 1; seat < 4; seat++)
                if (canvas.hands[seat].contains(canvas.deck[0])) {
                    Vector hand = canvas.hands[seat];
                    canvas.hands[seat] = canvas.hands[0];
                    canvas.hands[0] = hand;
                }
            return canvas.turnSeat = 1;
        });
        key(FIRE);
        waitForState(canvas, 4);
    }

    /**
     * The phone closes the MIDlet and starts it again. MicroEmulator would end its context with
     * the MIDlet, so the MIDlet's own destroyApp and startApp are called; a new run starts with
     * no canvas and no game to resume, and startApp builds a canvas on the same record store.
     */
    static BigTwoCanvas restart() throws Exception {
        Field field = GameMIDlet.class.getDeclaredField("canvas");
        field.setAccessible(true);
        BigTwoCanvas fresh = read(() -> {
            BigTwoCanvas.midlet.destroyApp(true);
            field.set(BigTwoCanvas.midlet, null);
            Options.resumeEnabled = false;
            BigTwoCanvas.midlet.startApp();
            return canvas = (BigTwoCanvas) field.get(BigTwoCanvas.midlet);
        });
        waitForState(fresh, 1);
        key(FIRE);
        return fresh;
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
        Vector commands = display().getCurrentUI().getCommandsUI();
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
