/*
 * Plays one level through a single MIDlet run, driving the game with key codes and frame steps
 * through GameDriver and reading its static state in GameCanvas, GameLevel, TileMap and
 * UpgradeScreen. It checks loading, tutorial hints, cursor and camera, building, upgrading,
 * selling, waves and the pause menu. The tests run in name order and share the level captured in
 * startGame, so each starts from what the previous one left: the 3,3 tower built in test2 is
 * raised again in test5, and the 3,6 tower from test4 is sold there. goldChange, towerAt and
 * moveTo turn key sequences into gold deltas, tile lookups and cursor positions.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Issue 4: a level played from the main menu, in one MIDlet run. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest {

    /**
     * Negative key codes handed to keyPressed and keyReleased; test3 also passes the digit
     * characters '4' and '8' as their char codes.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    static GameLevel level;

    @BeforeClass
    public static void startGame() throws Exception {
        GameDriver.start();
        GameDriver.toMainMenu(SOFT_RIGHT);
        // Read once, before test1 loads the level; every later check goes through this one
        // reference.
        level = GameCanvas.level;
    }

    static int gold() {
        return level.gold;
    }

    static Enemy towerAt(int col, int row) {
        // -1 means no object stands on that tile; any other value indexes level.objects, whose
        // element is cast to Enemy.
        int i = level.indexOfObjectAt(col, row);
        return i == -1 ? null : (Enemy) level.objects.elementAt(i);
    }

    /** Presses the keys between two frames and returns how much gold they cost or paid. */
    static int goldChange(final int... keys) throws Exception {
        // A one-element array, because the anonymous Runnable cannot assign a local of this
        // method.
        final int[] change = new int[1];
        GameDriver.serially(new Runnable() {
            public void run() {
                int before = gold();
                for (int i = 0; i < keys.length; i++) {
                    GameCanvas.instance.keyPressed(keys[i]);
                    GameCanvas.instance.keyReleased(keys[i]);
                }
                // Negative when gold was spent, positive when refunded: in test4, 130 gold falling
                // to 115 gives -15.
                change[0] = gold() - before;
            }
        });
        return change[0];
    }

    /** Moves the cursor with held arrow keys until it stands on col, row. */
    static void moveTo(int col, int row) throws Exception {
        Enemy cursor = GameLevel.player;
        // At most 40 steps, each costing a press frame and a release frame; the asserts below fail
        // if the cursor is still off target.
        for (int i = 0; i < 40 && (cursor.posX != col || cursor.posY != row); i++) {
            // Columns are settled first, then rows: from 3,3 to 12,12 it sends RIGHT while posX <
            // 12, then DOWN while posY < 12.
            int key = cursor.posX < col ? RIGHT : cursor.posX > col ? LEFT : cursor.posY < row ? DOWN : UP;
            GameDriver.display().keyPressed(key);
            GameDriver.frames(1);
            GameDriver.display().keyReleased(key);
            GameDriver.frames(1);
        }
        assertEquals(col, cursor.posX);
        assertEquals(row, cursor.posY);
    }

    @Test
    public void test1NewGameLoadsTheLevel() throws Exception {
        // After FIRE, status 1 must appear within 5 waits, and the frame counter must advance
        // before status 7 arrives.
        GameDriver.press(FIRE);
        assertTrue(GameDriver.waitStatus(1, 5));
        int bar = GameCanvas.frame;
        GameDriver.frames(3);
        assertTrue(GameCanvas.frame > bar);
        assertTrue(GameDriver.waitStatus(7, 40));
        // The loaded map is 15 for mapSize[0] with a right-pointing flag at column 0, row 3; the
        // banner is up at first and must be gone after 40 frames.
        assertEquals(15, TileMap.mapSize[0]);
        assertEquals(Direction.DIR_RIGHT, GameLevel.view.tileFlagAt(0, 3));
        assertTrue(GameCanvas.instance.levelBanner);
        GameDriver.frames(40);
        assertFalse(GameCanvas.instance.levelBanner);
        // Start values of a fresh level: 200 gold, 20 health, wave index 0 of 15.
        assertEquals(200, gold());
        assertEquals(20, GameLevel.player.health);
        assertEquals(0, level.levelIndex);
        assertEquals(15, level.levelCount);
    }

    @Test
    public void test2TutorialHintsInTurn() throws Exception {
        // Each tutorial hint arrives as status 25 and is dismissed by FIRE; the first one moves
        // slotState[0] from 1 to 2.
        assertTrue(GameDriver.waitStatus(25, 10));
        assertEquals(1, GameCanvas.slotState[0]);
        GameDriver.press(FIRE);
        assertEquals(2, GameCanvas.slotState[0]);
        assertTrue(GameDriver.waitStatus(25, 10));
        GameDriver.press(FIRE);
        // This hint opens the purchase screen in scene 0, which SOFT_RIGHT must not leave; FIRE
        // then builds the damage-20 tower at 3,3 for 35 gold.
        assertEquals(23, GameCanvas.status);
        assertEquals(0, UpgradeScreen.scene);
        GameDriver.press(SOFT_RIGHT);
        assertEquals("backing out of the purchase is refused", 23, GameCanvas.status);
        GameDriver.press(FIRE);
        assertEquals(20, towerAt(3, 3).damage);
        assertEquals(200 - 35, gold());
        assertTrue(GameDriver.waitStatus(25, 10));
        GameDriver.press(FIRE);
        // The next hint opens scene 7, where LEFT must keep buyMode at 1; FIRE raises the 3,3
        // tower to scale 2 for another 35, leaving 130 gold.
        assertEquals(7, UpgradeScreen.scene);
        GameDriver.press(LEFT);
        assertEquals("selling is refused", 1, UpgradeScreen.buyMode);
        GameDriver.press(FIRE);
        assertEquals(2, towerAt(3, 3).scale);
        assertEquals(200 - 35 - 35, gold());
        // updating stays false until the last hint is dismissed and status 7 resumes.
        assertFalse(GameLevel.updating);
        assertTrue(GameDriver.waitStatus(25, 10));
        GameDriver.press(FIRE);
        assertEquals(7, GameCanvas.status);
        assertTrue(GameLevel.updating);
    }

    @Test
    public void test3CursorMovesAndCameraFollows() throws Exception {
        Enemy cursor = GameLevel.player;
        // Held RIGHT takes the cursor past column 3; the digit '4' moves it back left and '8'
        // raises posY.
        GameDriver.hold(RIGHT, 6);
        assertTrue(cursor.posX > 3);
        int x = cursor.posX;
        GameDriver.hold('4', 2);
        assertTrue(cursor.posX < x);
        GameDriver.hold('8', 2);
        assertTrue(cursor.posY > 3);
        moveTo(12, 12);
        GameDriver.frames(10);
        // Ten frames are given each time for the camera to settle: 240 by 160 at the far corner,
        // back to 0,0 near the origin.
        assertEquals(240, TileMap.scrollX);
        assertEquals(160, TileMap.scrollY);
        moveTo(2, 2);
        GameDriver.frames(10);
        assertEquals(0, TileMap.scrollX);
        assertEquals(0, TileMap.scrollY);
    }

    @Test
    public void test4BuildOnAFreePlotForItsPrice() throws Exception {
        moveTo(3, 6);
        // -1 marks a free plot; once built on, the same tile carries flag 23.
        assertEquals(-1, GameLevel.view.tileFlagAt(3, 6));
        GameDriver.press(FIRE);
        assertEquals(23, GameCanvas.status);
        // Five RIGHTs stop at 4, so selection[1] is clamped rather than wrapping; LEFT then picks
        // 3, priced 15 with damage 23.
        GameDriver.press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
        assertEquals(4, UpgradeScreen.selection[1]);
        GameDriver.press(LEFT);
        assertEquals(3, UpgradeScreen.selection[1]);
        assertEquals(-15, goldChange(FIRE));
        assertEquals(7, GameCanvas.status);
        assertEquals(23, towerAt(3, 6).damage);
        assertEquals(23, GameLevel.view.tileFlagAt(3, 6));
        // Too little gold for the kind chosen places nothing.
        moveTo(1, 2);
        GameDriver.press(FIRE, RIGHT);
        assertEquals(4, UpgradeScreen.selection[1]);
        // 70 gold is below the price of the choice at 4, so FIRE spends nothing and the tile stays
        // free; four LEFTs back to 0 then build for 35.
        level.gold = 70;
        assertEquals(0, goldChange(FIRE));
        assertNull(towerAt(1, 2));
        assertEquals(-1, GameLevel.view.tileFlagAt(1, 2));
        assertEquals(-35, goldChange(LEFT, LEFT, LEFT, LEFT, FIRE));
        assertEquals(20, towerAt(1, 2).damage);
    }

    @Test
    public void test5UpgradeToTheTopThenSell() throws Exception {
        moveTo(3, 6);
        Enemy tower = towerAt(3, 6);
        // 500 gold keeps every upgrade affordable: four at 35 each take scale from 1 to 5, and
        // hitBoxH grows by 50 per scale, 250 at the top.
        level.gold = 500;
        for (int scale = 1; scale < 5; scale++) {
            assertEquals(-35, goldChange(FIRE, RIGHT, FIRE));
            assertEquals(scale + 1, tower.scale);
        }
        assertEquals(50 * 5, tower.hitBoxH);
        // At scale 5 a further upgrade costs nothing and changes nothing.
        assertEquals(0, goldChange(FIRE, RIGHT, FIRE));
        assertEquals(5, tower.scale);
        // Selling at the top level refunds 55 and clears both the object and its tile flag.
        assertEquals(55, goldChange(FIRE, LEFT, FIRE));
        assertNull(towerAt(3, 6));
        assertEquals(-1, GameLevel.view.tileFlagAt(3, 6));
        // Sold below the top level, the refund is the kind's price table at its level.
        moveTo(1, 2);
        // The scale-1 tower from test4 sells for 20, leaving 435 gold; four RIGHTs then build the
        // choice at 4, with damage 24.
        assertEquals(20, goldChange(FIRE, LEFT, FIRE));
        assertNull(towerAt(1, 2));
        GameDriver.press(FIRE, RIGHT, RIGHT, RIGHT, RIGHT, FIRE);
        assertEquals(24, towerAt(1, 2).damage);
        // A raised gun tower hits as hard as its new level.
        Enemy gun = towerAt(3, 3);
        moveTo(3, 3);
        goldChange(FIRE, RIGHT, FIRE);
        assertEquals(100 * gun.scale, gun.hitBoxH);
    }

    @Test
    public void test6WavesSpawnWalkAndPay() throws Exception {
        int hits = 0;
        int paid = 0;
        int wave = level.levelIndex;
        // Runs up to 3000 frames, stopping as soon as levelIndex moves on.
        for (int i = 0; i < 3000 && level.levelIndex == wave; i++) {
            for (int j = 0; j < level.activeSprites.size(); j++) {
                Enemy enemy = (Enemy) level.activeSprites.elementAt(j);
                // A hit is counted on every frame its timer is positive, so only hits > 0 is
                // asserted, not a number of shots.
                if (enemy.damageTimer > 0) {
                    hits++;
                }
            }
            int before = gold();
            GameDriver.frames(1);
            // Only gold increases count as pay; a frame in which gold drops adds 0.
            paid += Math.max(0, gold() - before);
        }
        assertTrue(hits > 0);
        assertTrue(paid > 0);
        assertEquals(wave + 1, level.levelIndex);
        assertEquals(7, GameCanvas.status);
    }

    @Test
    public void test7PauseMenu() throws Exception {
        // SOFT_LEFT opens status 3 and DOWN moves to row 1; the two sampled pixels lie 30 pixels
        // apart.
        GameDriver.press(SOFT_LEFT, DOWN);
        assertEquals(3, GameCanvas.status);
        // The selected row (1) stands out from row 0 above it.
        int[] screen = GameDriver.screen();
        assertNotEquals(GameDriver.pixel(screen, 120, 159), GameDriver.pixel(screen, 120, 129));
        GameDriver.press(UP, FIRE);
        assertEquals(7, GameCanvas.status);
        // Each choice leads to its own status (5, 6 or 60), and SOFT_RIGHT from each returns to 3;
        // the last FIRE on status 60 must reach status 2 within 5 waits.
        GameDriver.press(SOFT_LEFT, DOWN, FIRE);
        assertEquals(5, GameCanvas.status);
        GameDriver.press(SOFT_RIGHT);
        assertEquals(3, GameCanvas.status);
        GameDriver.press(DOWN, DOWN, FIRE);
        assertEquals(6, GameCanvas.status);
        GameDriver.press(SOFT_RIGHT);
        assertEquals(3, GameCanvas.status);
        GameDriver.press(UP, FIRE);
        assertEquals(60, GameCanvas.status);
        GameDriver.press(SOFT_RIGHT);
        assertEquals(3, GameCanvas.status);
        GameDriver.press(UP, FIRE);
        assertEquals(60, GameCanvas.status);
        GameDriver.press(FIRE);
        assertTrue(GameDriver.waitStatus(2, 5));
    }
}
