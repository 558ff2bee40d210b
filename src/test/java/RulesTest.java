/*
 * Checks two geometric rules without starting the MIDlet: the circle used for tower range around a
 * tile's centre, and the angle convention of Draw.angleOf.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The rules the waves rest on: a tower's range and the angle a shot is aimed by. */
public class RulesTest {

    @Test
    public void towerRangeIsACircleAroundItsTile() {
        // The Enemy constructor places by these static tile sizes, so they are set first; tile 5
        // gives centre 5*32+16 = 176.
        TileMap.tileWidth = 32;
        TileMap.tileHeight = 32;
        Enemy gun = new Enemy(5, 5, Enemy.STATE_WALK_A);
        int cx = gun.drawX + gun.drawSize;
        int cy = gun.drawY + gun.drawSize;
        assertEquals(5 * 32 + 16, cx);
        // On the x axis the range edge lies between 39 and 41 pixels; diagonally, a 10x10 box at
        // +28 touches it and at +29 does not.
        assertTrue(ImageBank.circleCollisionOccurs(gun.drawX, gun.drawY, gun.drawSize, cx + 39, cy, 1, 1));
        assertFalse(ImageBank.circleCollisionOccurs(gun.drawX, gun.drawY, gun.drawSize, cx + 41, cy, 1, 1));
        assertTrue(ImageBank.circleCollisionOccurs(gun.drawX, gun.drawY, gun.drawSize, cx + 28, cy + 28, 10, 10));
        assertFalse(ImageBank.circleCollisionOccurs(gun.drawX, gun.drawY, gun.drawSize, cx + 29, cy + 29, 10, 10));
    }

    @Test
    public void anglesRunCounterClockwiseFromPlusX() {
        // Positive y is 90 degrees, so 5,-5 gives 315, not -45.
        assertEquals(0, Draw.angleOf(5, 0));
        assertEquals(90, Draw.angleOf(0, 5));
        assertEquals(180, Draw.angleOf(-5, 0));
        assertEquals(270, Draw.angleOf(0, -5));
        assertEquals(315, Draw.angleOf(5, -5));
    }
}
