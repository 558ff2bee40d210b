import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts GameMIDlet in MicroEmulator's headless host and plays it through the host's key events. */
final class GameDriver {

    static void start(String... hostOptions) throws Exception {
        String[] args = new String[hostOptions.length + 5];
        System.arraycopy(hostOptions, 0, args, 0, hostOptions.length);
        // The caller's host options come first, then a 240 by 320 device, and the MIDlet class
        // name comes last.
        System.arraycopy(new String[] { "--usesystemclassloader", "--resizableDevice", "240", "320", "GameMIDlet" }, 0, args, hostOptions.length, 5);
        Headless.main(args);
        // This waits at most about 5 seconds for the canvas to exist.
        for (int i = 0; i < 500 && GameCanvas.instance == null; i++) {
            Thread.sleep(10);
        }
        // The frame delay drops to 5 ms so that tests run through frames faster.
        GameMIDlet.frameDelay = 5;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key, then lets two frames pass. */
    static void press(int key) throws Exception {
        // The release follows at once, and the two frames give the game time to act on the key.
        display().keyPressed(key);
        display().keyReleased(key);
        frames(2);
    }

    static void press(int... keys) throws Exception {
        for (int i = 0; i < keys.length; i++) {
            press(keys[i]);
        }
    }

    /** Holds a key down for n frames. */
    static void hold(int key, int n) throws Exception {
        display().keyPressed(key);
        frames(n);
        display().keyReleased(key);
        frames(2);
    }

    static void frames(int n) throws Exception {
        int end = GameCanvas.tick + n;
        // GameCanvas.tick counts painted frames. The 20000 one-millisecond sleeps bound the wait
        // if the game stalls.
        for (int i = 0; i < 20000 && GameCanvas.tick < end; i++) {
            Thread.sleep(1);
        }
    }

    /** Lets frames pass until the game shows 'status', at most 'max' frames. */
    static boolean waitStatus(int status, int max) throws Exception {
        int end = GameCanvas.tick + max;
        for (int i = 0; i < 20000 && GameCanvas.status != status && GameCanvas.tick < end; i++) {
            Thread.sleep(1);
        }
        // The status is read again here, so a timeout returns false.
        return GameCanvas.status == status;
    }

    /** Runs r on the host's event thread, between two frames. */
    static void serially(Runnable r) throws Exception {
        final Object done = new Object();
        final boolean[] ran = { false };
        // callSerially runs r on the event thread, so it never overlaps a paint. The ran flag and
        // wait(100) keep a notify that comes early from being lost.
        Display.getDisplay(GameMIDlet.midlet).callSerially(new Runnable() {
            public void run() {
                try {
                    r.run();
                } finally {
                    synchronized (done) {
                        ran[0] = true;
                        done.notifyAll();
                    }
                }
            }
        });
        synchronized (done) {
            while (!ran[0]) {
                done.wait(100);
            }
        }
    }

    /** Paints one frame of the game into an image and returns its pixels, 0xRRGGBB. */
    static int[] screen() throws Exception {
        final int[] rgb = new int[GameCanvas.SCREEN_W * GameCanvas.SCREEN_H];
        serially(new Runnable() {
            public void run() {
                Image img = Image.createImage(GameCanvas.SCREEN_W, GameCanvas.SCREEN_H);
                GameCanvas.instance.paint(img.getGraphics());
                img.getRGB(rgb, 0, GameCanvas.SCREEN_W, 0, 0, GameCanvas.SCREEN_W, GameCanvas.SCREEN_H);
            }
        });
        for (int i = 0; i < rgb.length; i++) {
            // getRGB returns ARGB, and the alpha byte is dropped so pixels compare as 0xRRGGBB.
            rgb[i] &= 0xFFFFFF;
        }
        return rgb;
    }

    static int pixel(int[] screen, int x, int y) {
        // The pixels are stored row by row, SCREEN_W per row.
        return screen[y * GameCanvas.SCREEN_W + x];
    }

    /** From the first screen to the main menu, answering the music question with 'musicKey'. */
    static void toMainMenu(int musicKey) throws Exception {
        // The sequence is first screen (-3), fire (-5), music question (33), the given key, then
        // main menu (2).
        waitStatus(-3, 100);
        press(-5);
        waitStatus(33, 100);
        press(musicKey);
        waitStatus(2, 400);
    }

    /** Menu row 0 to play, past the level intro and its banner. */
    static void newGame() throws Exception {
        press(-5);
        waitStatus(7, 100);
        // This waits at most 100 frames for the level banner to go.
        for (int i = 0; i < 100 && GameCanvas.instance.levelBanner; i++) {
            frames(1);
        }
    }

    /** The four tutorial hints on tile (3,3): choose the plot, buy a tower, upgrade it, start. */
    static void tutorial() throws Exception {
        for (int slot = 0; slot < 4; slot++) {
            waitStatus(25, 20);
            press(-5);
            // Buying and upgrading each open a status-23 choice that needs a second fire.
            if (slot == 1 || slot == 2) {
                waitStatus(23, 5);
                press(-5);
            }
        }
        waitStatus(7, 5);
    }
}
