/*
 * Checks, for each of 15 level modes and each enemy kind, that an enemy walks only over path tiles
 * and, at its end, is removed and costs exactly one life. The sweep runs on the host's event
 * thread through GameDriver.serially, and faults are gathered in one text so a single assertion
 * reports every failing level and kind.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Issue 3: on every level's map an enemy walks its path to its end and is removed there. */
public class LevelMapsTest {

    @BeforeClass
    public static void startGame() throws Exception {
        GameDriver.start();
        GameDriver.toMainMenu(-7);
    }

    @Test
    public void everyLevelPathLeadsEachEnemyKindToItsEnd() throws Exception {
        final StringBuilder faults = new StringBuilder();
        GameDriver.serially(new Runnable() {
            public void run() {
                GameLevel level = GameCanvas.level;
                byte saved = GameLevel.mode;
                // The current mode is saved and put back after the sweep, so later tests play the
                // mode that was set before.
                for (byte mode = 0; mode < 15; mode++) {
                    GameLevel.mode = mode;
                    // The loading steps of the level intro.
                    for (int step = 0; step <= 20; step++) {
                        level.resetForState(step);
                    }
                    TileMap map = GameLevel.view;
                    for (byte kind = Enemy.KIND_A; kind <= Enemy.KIND_H; kind++) {
                        Enemy enemy = new Enemy(kind);
                        level.activeSprites.addElement(enemy);
                        int lives = GameLevel.player.health;
                        int lastX = enemy.posX, lastY = enemy.posY;
                        // The 2000-step cap stops an enemy that never leaves; the checks below
                        // then fail it. Tiles are 32 pixels, so position 272,336 is tile (8,10),
                        // and this test counts flags 1 to 4 as path.
                        for (int i = 0; i < 2000 && level.activeSprites.size() > 0; i++) {
                            lastX = enemy.posX;
                            lastY = enemy.posY;
                            if (lastX >= 0 && lastX < 480 && lastY >= 0 && lastY < 480) {
                                int flag = map.tileFlagAt(lastX / 32, lastY / 32);
                                if (flag < 1 || flag > 4) {
                                    faults.append("level " + mode + " kind " + kind + " off the path at " + lastX + "," + lastY + "\n");
                                    break;
                                }
                            }
                            level.updateEntities();
                        }
                        // On these four levels the path ends inside the map, so the enemy must
                        // vanish at that exact point; on the others it must have walked past x 480
                        // or x -100.
                        boolean atFixedPoint = (mode == 4 && lastX == 272 && lastY == 336) || (mode == 6 && lastX == 176 && lastY == 368)
                                || (mode == 13 && lastX == 304 && lastY == 304) || (mode == 12 && lastX == 80 && lastY == 24);
                        boolean offTheSide = lastX >= 480 || lastX <= -100;
                        if (level.activeSprites.size() != 0 || GameLevel.player.health != lives - 1 || !(atFixedPoint || offTheSide)) {
                            faults.append("level " + mode + " kind " + kind + " not removed at the end, last at " + lastX + "," + lastY + "\n");
                        }
                        // Cleared so that an enemy that was not removed does not carry into the
                        // next kind's run.
                        level.activeSprites.removeAllElements();
                    }
                }
                GameLevel.mode = saved;
            }
        });
        assertEquals("", faults.toString());
    }
}
