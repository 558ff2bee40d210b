import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Issue 4, job 7: losing every life brings the retry question, and both its answers work. */
public class LoseTest {

    /**
     * These are the key codes sent through the host: down, left and fire.
     */
    static final int DOWN = -2, LEFT = -3, FIRE = -5;

    @BeforeClass
    public static void startGame() throws Exception {
        GameDriver.start();
        GameDriver.toMainMenu(-7);
        GameDriver.newGame();
        GameDriver.tutorial();
        // The tutorial's tower is sold, so the enemies walk through.
        GameDriver.press(FIRE, LEFT, FIRE);
        assertEquals(0, GameCanvas.level.objects.size());
    }

    /** Waits until an enemy reaches the end; each one costs a life. */
    static void loseTheLastLife() throws Exception {
        // With health at 2, one enemy takes it to 1. The game should then show the retry question,
        // status 8.
        GameLevel.player.health = 2;
        // Each wait is bounded at 3000 frames, so a stalled level fails the test instead of
        // hanging.
        for (int i = 0; i < 3000 && GameLevel.player.health == 2; i++) {
            GameDriver.frames(1);
        }
        assertEquals(1, GameLevel.player.health);
        for (int i = 0; i < 3000 && GameCanvas.status == 7; i++) {
            GameDriver.frames(1);
        }
        assertEquals(8, GameCanvas.status);
    }

    @Test
    public void retryThenMainMenu() throws Exception {
        loseTheLastLife();
        GameDriver.press(FIRE);
        // Retry restarts level 0 with 20 health and 200 gold.
        assertTrue(GameDriver.waitStatus(7, 40));
        assertEquals(0, GameLevel.mode);
        assertEquals(20, GameLevel.player.health);
        assertEquals(200, GameCanvas.level.gold);
        assertEquals(0, GameCanvas.level.levelIndex);
        loseTheLastLife();
        int[] before = GameDriver.screen();
        GameDriver.press(DOWN);
        assertEquals(1, GameCanvas.selection);
        // The highlight moves from the left button to the right one.
        int[] after = GameDriver.screen();
        // Pixels (60, 283) and (190, 283) lie on the left and right buttons. Before the move they
        // differ. After it, the right button has the left one's earlier highlight colour.
        assertNotEquals(GameDriver.pixel(before, 60, 283), GameDriver.pixel(before, 190, 283));
        assertEquals(GameDriver.pixel(before, 60, 283), GameDriver.pixel(after, 190, 283));
        GameDriver.press(FIRE);
        // The second answer leads to the main menu, status 2.
        assertTrue(GameDriver.waitStatus(2, 5));
    }
}
