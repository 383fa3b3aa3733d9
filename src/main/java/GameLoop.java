/**
 * The frame loop that BigTwoCanvas starts in its constructor. It repaints the canvas about every
 * 100 ms for as long as the MIDlet runs; the paint itself advances the game.
 */
public class GameLoop implements Runnable {

    private BigTwoCanvas canvas;

    public GameLoop(BigTwoCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        while (BigTwoCanvas.midlet.running) {
            canvas.repaint();
            canvas.serviceRepaints();
            try {
                Thread.sleep(100);
            } catch (InterruptedException exception) {
                return;
            }
        }
    }
}
