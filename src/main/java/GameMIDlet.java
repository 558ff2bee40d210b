import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The MIDlet that the host starts: shows the GameCanvas and runs its frame loop. */
public class GameMIDlet extends MIDlet implements Runnable {

    static int frameDelay = 100;
    static int mode = 0;
    static GameMIDlet midlet;

    GameCanvas canvas;
    volatile boolean running;

    protected void startApp() {
        midlet = this;
        // The canvas is kept across startApp calls, so resuming after a pause shows the same game
        // state.
        if (canvas == null) {
            canvas = new GameCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
        // This guard keeps a second startApp from starting a second frame thread.
        if (!running) {
            running = true;
            new Thread(this).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
    }

    public void run() {
        while (running) {
            canvas.repaint();
            // serviceRepaints waits until paint has finished, so each pass paints exactly once
            // before sleeping frameDelay milliseconds.
            canvas.serviceRepaints();
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException ex) {
                // An interrupt ends the frame loop for good.
                return;
            }
        }
    }

    public static void setMode(int newMode) {
        mode = newMode;
    }

    /** Control back to the MIDlet: mode 1 ends it, any other shows the main menu. */
    public static void showMenu() {
        if (mode == 1) {
            // destroyApp clears running, so the frame loop stops before the host is told the
            // MIDlet has ended.
            midlet.destroyApp(true);
            midlet.notifyDestroyed();
        } else {
            GameCanvas.setStatus(GameCanvas.STATE_MAIN_MENU);
        }
    }
}
