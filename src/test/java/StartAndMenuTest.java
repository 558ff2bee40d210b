/*
 * Walks the start-up sequence and each main menu entry in one MIDlet run, pressing keys through
 * GameDriver and checking GameCanvas.status, selection, frame and musicOn together with sampled
 * screen pixels. The tests run in name order, and atMainMenu waits for status 2 before each one
 * unless the game is still at its first status -3, so each test returns to status 2 or leaves the
 * next one to wait for it. The last test answers the exit question and expects the MIDlet to stop,
 * so it must stay last.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Issue 2: the start, the main menu and the screens it opens, played in one MIDlet run. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartAndMenuTest {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    @BeforeClass
    public static void startGame() throws Exception {
        GameDriver.start();
    }

    @Before
    public void atMainMenu() throws Exception {
        // Status -3 is seen only before the first key; any other value must reach 2 within 100
        // waits, or the test fails before it starts.
        if (GameCanvas.status != -3) {
            assertTrue(GameDriver.waitStatus(2, 100));
        }
    }

    @Test
    public void test1StartLoadsAndReachesMenu() throws Exception {
        assertEquals(-3, GameCanvas.status);
        // FIRE leads to status 33; SOFT_LEFT there turns musicOn on, and status then passes
        // through 34 and 17 before reaching 2.
        GameDriver.press(FIRE);
        assertTrue(GameDriver.waitStatus(33, 50));
        GameDriver.press(SOFT_LEFT);
        assertTrue(GameCanvas.musicOn);
        assertTrue(GameDriver.waitStatus(34, 50));
        assertTrue(GameDriver.waitStatus(17, 100));
        // Prices and effects were loaded on the way.
        assertEquals(35, UpgradeScreen.costs[0]);
        assertNotNull(Effects.kindAPath);
        assertTrue(GameDriver.waitStatus(2, 100));
        assertEquals(0, GameCanvas.selection);
    }

    @Test
    public void test2MusicQuestionKoLeavesMusicOff() throws Exception {
        // Both writes happen in one serially call, so musicOn is forced off and status 33 reopened
        // together.
        GameDriver.serially(new Runnable() {
            public void run() {
                GameCanvas.musicOn = false;
                GameCanvas.setStatus((byte) 33);
            }
        });
        // SOFT_RIGHT is the other answer and must leave musicOn false.
        GameDriver.press(SOFT_RIGHT);
        assertFalse(GameCanvas.musicOn);
        assertTrue(GameDriver.waitStatus(2, 200));
    }

    @Test
    public void test3MenuCursorWrapsAndConfirmActsNextFrame() throws Exception {
        // UP from row 0 wraps to 5 and DOWN from 5 back to 0, so the menu has six rows.
        GameDriver.press(UP);
        assertEquals(5, GameCanvas.selection);
        GameDriver.press(DOWN);
        assertEquals(0, GameCanvas.selection);
        GameDriver.press(DOWN, DOWN);
        assertEquals(2, GameCanvas.selection);
        // The selected row (2) stands out from row 1 above it.
        int[] screen = GameDriver.screen();
        // Sampled 30 pixels apart, on rows 2 and 1.
        assertNotEquals(GameDriver.pixel(screen, 120, 175), GameDriver.pixel(screen, 120, 145));
        final byte[] seen = new byte[1];
        // keyPressed is called directly and status is read at once, inside one serially call: it
        // is still 2, so the choice takes effect on a later frame, reaching status 4 within 5
        // waits.
        GameDriver.serially(new Runnable() {
            public void run() {
                GameCanvas.instance.keyPressed(FIRE);
                seen[0] = GameCanvas.status;
            }
        });
        assertEquals(2, seen[0]);
        assertTrue(GameDriver.waitStatus(4, 5));
        GameDriver.press(SOFT_RIGHT);
    }

    @Test
    public void test4SettingsToggleMusic() throws Exception {
        // Each FIRE in status 4 flips musicOn.
        GameDriver.press(DOWN, DOWN, FIRE);
        assertTrue(GameDriver.waitStatus(4, 5));
        boolean before = GameCanvas.musicOn;
        GameDriver.press(FIRE);
        assertEquals(!before, GameCanvas.musicOn);
        GameDriver.press(FIRE);
        assertEquals(before, GameCanvas.musicOn);
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a buffer and restored in finally even if a press fails; the
        // second FIRE comes only when the first left music off, so music ends on and a track is
        // asked for.
        System.setOut(new PrintStream(printed, true));
        try {
            GameDriver.press(FIRE);
            if (!GameCanvas.musicOn) {
                GameDriver.press(FIRE);
            }
        } finally {
            System.setOut(out);
        }
        // A track was asked for: it plays, or it cannot and that is reported; the game goes on.
        assertTrue(printed.toString(), printed.toString().matches("(?s).*music( error)?:[0-3].*"));
        // tick must keep rising and status must stay 4 after the request.
        int tick = GameCanvas.tick;
        GameDriver.frames(3);
        assertTrue(GameCanvas.tick > tick);
        assertEquals(4, GameCanvas.status);
        GameDriver.press(SOFT_RIGHT);
        assertTrue(GameDriver.waitStatus(2, 5));
    }

    @Test
    public void test5HelpPagesWrap() throws Exception {
        GameDriver.press(UP, UP, UP, FIRE);
        assertTrue(GameDriver.waitStatus(5, 5));
        // LEFT from page 0 wraps to 7 and RIGHT back to 0; seven RIGHTs then reach 7, so the help
        // pages, indexed by GameCanvas.frame, number eight.
        GameDriver.press(LEFT);
        assertEquals(7, GameCanvas.frame);
        GameDriver.press(RIGHT);
        assertEquals(0, GameCanvas.frame);
        for (int i = 0; i < 7; i++) {
            GameDriver.press(RIGHT);
        }
        assertEquals(7, GameCanvas.frame);
        GameDriver.press(SOFT_RIGHT);
        assertTrue(GameDriver.waitStatus(2, 5));
    }

    @Test
    public void test6CreditsScroll() throws Exception {
        GameDriver.press(UP, UP, FIRE);
        assertTrue(GameDriver.waitStatus(6, 5));
        // On this screen GameCanvas.frame rises by itself over 5 frames.
        int before = GameCanvas.frame;
        GameDriver.frames(5);
        assertTrue(GameCanvas.frame > before);
        GameDriver.press(SOFT_RIGHT);
        assertTrue(GameDriver.waitStatus(2, 5));
    }

    @Test
    public void test7RowOneSoftKeys() throws Exception {
        // Status 73 answers both soft keys by returning to 2; SOFT_LEFT also sets GameMIDlet.mode
        // to 0.
        GameDriver.press(DOWN, FIRE);
        assertTrue(GameDriver.waitStatus(73, 5));
        GameDriver.press(SOFT_RIGHT);
        assertTrue(GameDriver.waitStatus(2, 5));
        GameDriver.press(DOWN, FIRE);
        assertTrue(GameDriver.waitStatus(73, 5));
        GameDriver.press(SOFT_LEFT);
        assertEquals(0, GameMIDlet.mode);
        assertTrue(GameDriver.waitStatus(2, 5));
    }

    @Test
    public void test8HiddenScreenPausesUntilAKey() throws Exception {
        final Display display = Display.getDisplay(GameMIDlet.midlet);
        // Showing a Form and then the canvas again, each in its own serially call, must put the
        // game in status 50.
        GameDriver.serially(new Runnable() {
            public void run() {
                display.setCurrent(new Form("call"));
            }
        });
        GameDriver.serially(new Runnable() {
            public void run() {
                display.setCurrent(GameCanvas.instance);
            }
        });
        assertTrue(GameDriver.waitStatus(50, 10));
        // "Tạm dừng" in white on black in the middle of the screen.
        int[] screen = GameDriver.screen();
        boolean white = false;
        // Looks for any 0xFFFFFF pixel in x 60 to 179, y 140 to 169, while the pixel at 10,10 must
        // be 0.
        for (int x = 60; x < 180; x++) {
            for (int y = 140; y < 170; y++) {
                white |= GameDriver.pixel(screen, x, y) == 0xFFFFFF;
            }
        }
        assertTrue(white);
        assertEquals(0, GameDriver.pixel(screen, 10, 10));
        // Any key, here DOWN, leaves status 50 and returns to 2.
        GameDriver.press(DOWN);
        assertTrue(GameDriver.waitStatus(2, 5));
    }

    @Test
    public void test9ExitQuestionThenEnd() throws Exception {
        GameDriver.press(UP, FIRE);
        // In status 70, SOFT_LEFT returns to 2 and SOFT_RIGHT moves on to 71, where a further
        // SOFT_RIGHT also returns to 2.
        assertTrue(GameDriver.waitStatus(70, 5));
        GameDriver.press(SOFT_LEFT);
        assertTrue(GameDriver.waitStatus(2, 5));
        GameDriver.press(UP, FIRE);
        assertTrue(GameDriver.waitStatus(70, 5));
        GameDriver.press(SOFT_RIGHT);
        assertTrue(GameDriver.waitStatus(71, 5));
        GameDriver.press(SOFT_RIGHT);
        assertTrue(GameDriver.waitStatus(2, 5));
        GameDriver.press(UP, FIRE);
        GameDriver.press(SOFT_RIGHT);
        assertTrue(GameDriver.waitStatus(71, 5));
        assertTrue(GameMIDlet.midlet.running);
        // This FIRE goes straight to the display, not through press, and the 300 ms sleep gives
        // shutdown time before mode 1 and running false are checked.
        GameDriver.display().keyPressed(FIRE);
        Thread.sleep(300);
        assertEquals(1, GameMIDlet.mode);
        assertFalse(GameMIDlet.midlet.running);
    }
}
