/**
 * Animation, module and box tables of the towers, enemies and effects, built by start() while
 * the game loads.
 *
 * Path rows are {state, direction, next state, frame...}: a row whose next state is its own state
 * loops, any other hands over to the next state when its frames run out. Modules are {sx, sy, w,
 * h} regions of an image, frames are {module, dx, dy} lists drawn from the sprite's position.
 * Boxes are 8 bytes a frame: the attack box, then the hit box, each as x1, y1, x2, y2.
 * The art is placeholder, so kinds with nothing to tell them apart share one table.
 */
public final class Effects {

    // Towers, kinds 20 to 24 (STATE_WALK_A to E), one path table a level.
    static short[][] walkAPathLv1, walkAPathLv2, walkAPathLv3, walkAPathLv4, walkAPathLv5;
    static short[][] walkBPathLv1, walkBPathLv2, walkBPathLv3, walkBPathLv4, walkBPathLv5;
    static short[][] walkCPathLv1, walkCPathLv2, walkCPathLv3, walkCPathLv4, walkCPathLv5;
    static short[][] walkDPathLv1, walkDPathLv2, walkDPathLv3, walkDPathLv4, walkDPathLv5;
    static short[][] walkEPathLv1, walkEPathLv2, walkEPathLv3, walkEPathLv4, walkEPathLv5;
    static short[][] walkAModules, walkBModules, walkCModules, walkDModules;
    static short[][] walkAFrames, walkBFrames, walkCFrames, walkDFrames;
    static short[][] walkEModulesLv1, walkEModulesLv2, walkEModulesLv3, walkEModulesLv4, walkEModulesLv5;
    static short[][] walkEFramesLv1, walkEFramesLv2, walkEFramesLv3, walkEFramesLv4, walkEFramesLv5;

    // Enemies, kinds 50 to 57 (KIND_A to H).
    static byte[][] kindAPath, kindBPath, kindCPath, kindDPath, kindEPath, kindFPath, kindGPath, kindHPath;
    static byte[] kindABoxes, kindBBoxes, kindCBoxes, kindDBoxes, kindEBoxes, kindFBoxes, kindGBoxes, kindHBoxes;
    static short[][] kindAModules, kindBModules, kindCModules, kindDModules, kindEModules, kindFModules, kindGModules, kindHModules;
    static short[][] kindAFrames, kindBFrames, kindCFrames, kindDFrames, kindEFrames, kindFFrames, kindGFrames, kindHFrames;
    static short[][] kindASlowModules, kindBSlowModules, kindCSlowModules, kindDSlowModules, kindESlowModules, kindFSlowModules, kindGSlowModules, kindHSlowModules;
    static short[][] kindASlowFrames, kindBSlowFrames, kindCSlowFrames, kindDSlowFrames, kindESlowFrames, kindFSlowFrames, kindGSlowFrames, kindHSlowFrames;

    // Stun stars, artillery shells (one frame a direction), and the queued effects of GameLevel.
    static short[][] stunModules, stunFrames, iconModules, iconFrames;
    static short[][] spriteImageA, spriteImageB, spriteImageC, spriteImageD, spriteImageE, spriteImageF;

    /**
     * This must run before anything draws a tower, enemy or effect, because the fields stay null
     * until then. Many fields share one array, so a change to a row reaches every kind and level
     * that uses it.
     */
    public static void start() {
        // A tower waits in state 9 and, once it fires, shows state 10 before it may fire again.
        short[][] towerPath = new short[8][];
        // An enemy walks in state 21; a slowing shot holds it in 25 and a hit in 38 for a while.
        byte[][] enemyPath = new byte[12][];
        // d runs over the four directions. Rows 0..3 hold the idle state of each direction, rows
        // 4..7 the firing or slowed state, and rows 8..11 the hit state.
        for (byte d = 1; d <= 4; d++) {
            // The idle row names itself as its next state, so it loops on frame 0.
            towerPath[d - 1] = new short[] { 9, d, 9, 0, 0 };
            // Firing shows frame 1 for ten entries, then hands over to state 9.
            towerPath[d + 3] = new short[] { 10, d, 9, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };
            enemyPath[d - 1] = new byte[] { 21, d, 21, 0, 1, 2, 3 };
            // The slowed walk lists each frame twice, so it plays at half the speed of the row
            // before it. It has 16 entries, then hands back to 21.
            enemyPath[d + 3] = new byte[] { 25, d, 21, 0, 0, 1, 1, 2, 2, 3, 3, 0, 0, 1, 1, 2, 2, 3, 3 };
            // A hit shows frames 0 and 1 once, then walking resumes.
            enemyPath[d + 7] = new byte[] { 38, d, 21, 0, 1 };
        }
        // All five levels of all five tower kinds share this one table.
        walkAPathLv1 = walkAPathLv2 = walkAPathLv3 = walkAPathLv4 = walkAPathLv5 = towerPath;
        walkBPathLv1 = walkBPathLv2 = walkBPathLv3 = walkBPathLv4 = walkBPathLv5 = towerPath;
        walkCPathLv1 = walkCPathLv2 = walkCPathLv3 = walkCPathLv4 = walkCPathLv5 = towerPath;
        walkDPathLv1 = walkDPathLv2 = walkDPathLv3 = walkDPathLv4 = walkDPathLv5 = towerPath;
        walkEPathLv1 = walkEPathLv2 = walkEPathLv3 = walkEPathLv4 = walkEPathLv5 = towerPath;

        short[][] towerModules = modules(24, 32);
        // There are two frames because tower paths use only frames 0 and 1.
        short[][] towerFrames = frames(2, 24, 32);
        walkAModules = walkBModules = walkCModules = walkDModules = towerModules;
        walkEModulesLv1 = walkEModulesLv2 = walkEModulesLv3 = walkEModulesLv4 = walkEModulesLv5 = towerModules;
        walkAFrames = walkBFrames = walkCFrames = walkDFrames = towerFrames;
        walkEFramesLv1 = walkEFramesLv2 = walkEFramesLv3 = walkEFramesLv4 = walkEFramesLv5 = towerFrames;

        kindAPath = kindBPath = kindCPath = kindDPath = kindEPath = kindFPath = kindGPath = kindHPath = enemyPath;
        // This holds 4 frames of 8 bytes each, which is 32 bytes. The loop writes the same box
        // into every 4-byte half, so each frame's attack box equals its hit box: -10..10 across
        // and -14..10 down.
        byte[] enemyBoxes = new byte[4 * 8];
        for (int i = 0; i < enemyBoxes.length; i += 4) {
            enemyBoxes[i] = -10;
            enemyBoxes[i + 1] = -14;
            enemyBoxes[i + 2] = 10;
            enemyBoxes[i + 3] = 10;
        }
        kindABoxes = kindBBoxes = kindCBoxes = kindDBoxes = kindEBoxes = kindFBoxes = kindGBoxes = kindHBoxes = enemyBoxes;
        short[][] enemyModules = modules(20, 24);
        // There are four frames because enemy paths use frames 0 to 3.
        short[][] enemyFrames = frames(4, 20, 24);
        kindAModules = kindBModules = kindCModules = kindDModules = enemyModules;
        kindEModules = kindFModules = kindGModules = kindHModules = enemyModules;
        kindASlowModules = kindBSlowModules = kindCSlowModules = kindDSlowModules = enemyModules;
        kindESlowModules = kindFSlowModules = kindGSlowModules = kindHSlowModules = enemyModules;
        kindAFrames = kindBFrames = kindCFrames = kindDFrames = enemyFrames;
        kindEFrames = kindFFrames = kindGFrames = kindHFrames = enemyFrames;
        kindASlowFrames = kindBSlowFrames = kindCSlowFrames = kindDSlowFrames = enemyFrames;
        kindESlowFrames = kindFSlowFrames = kindGSlowFrames = kindHSlowFrames = enemyFrames;

        stunModules = modules(16, 16);
        stunFrames = frames(8, 16, 16);
        iconModules = modules(12, 12);
        // The icon's h is 24 while its module is 12 high, so it is drawn 12 to 24 pixels above the
        // position, not resting on it.
        iconFrames = frames(12, 12, 24);
        // A, C and E share one single-module table. B, D and F are frame tables with 19, 18 and 6
        // frames.
        spriteImageA = spriteImageC = spriteImageE = modules(24, 24);
        spriteImageB = frames(19, 24, 24);
        spriteImageD = frames(18, 24, 24);
        spriteImageF = frames(6, 24, 24);
    }

    /** One module: the w x h region at the image's corner. */
    static short[][] modules(int w, int h) {
        // There is one row, module 0, which is the only index that frames() refers to.
        return new short[][] { { 0, 0, (short) w, (short) h } };
    }

    /** count frames, each module 0 standing on the sprite's position, h high. */
    static short[][] frames(int count, int w, int h) {
        short[][] frames = new short[count][];
        for (int i = 0; i < count; i++) {
            // The position is the module's bottom centre. With w 24 and h 32, the offset is dx
            // -12, dy -32.
            frames[i] = new short[] { 0, (short) (-w / 2), (short) -h };
        }
        return frames;
    }
}
