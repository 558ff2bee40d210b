/*
 * Keeps one map creature's movement, animation, damage and drawing, driven by two calls per tick:
 * think advances the state and position, and render rebuilds collision boxes, applies queued
 * projectiles and draws. State is held as a pair of ids. setNextState or a path row's third column
 * requests a state; think copies nextState into delay and zeroes cooldown, which then indexes the
 * frame columns of the row matched by (delay, frame) in the path table chosen by kind and scale.
 * Movement goes through moveStep, which walks in the direction held in frame and turns at tile
 * centres to the direction stored in that tile's flag. The effects vector is shared by addEffect,
 * updateEffects (from think) and updateProjectiles (from render), and the static game reference
 * must be set by the GameLevel constructor before anything reads it.
 */
import java.util.Vector;

/**
 * Enemy class. Objects that move over the tile map and take damage.
 */
public final class Enemy extends Direction {

    // ===== State constants =====
    public static final byte STATE_NONE     = 0;
    /**
     * These five ids serve twice: as animation state ids stored in delay, and as kind values whose
     * think and render branches use the short path tables, their own images and the range circle.
     * STATE_WALK_B (21) is the walking state in which both path followers call moveStep; the tile
     * constructor and setSpeedByKind also switch on these values as kinds.
     */
    public static final byte STATE_WALK_A   = 20;
    public static final byte STATE_WALK_B   = 21;
    public static final byte STATE_WALK_C   = 22;
    public static final byte STATE_WALK_D   = 23;
    public static final byte STATE_WALK_E   = 24;

    // ===== Enemy type constants =====
    public static final byte KIND_A = 50;
    /**
     * Kinds from 50 upward use the byte path tables, the box masks in loadSprites, the per-kind
     * health and step sizes, and the gold reward in takeHit. The byte constructor tests enemyKind
     * < KIND_A, so every kind below 50 starts idle in state 9 while these start walking in state
     * 21.
     */
    public static final byte KIND_B = 51;
    public static final byte KIND_C = 52;
    public static final byte KIND_D = 53;
    public static final byte KIND_E = 54;
    public static final byte KIND_F = 55;
    public static final byte KIND_G = 56;
    public static final byte KIND_H = 57;

    // Animation step size per movement frame
    public byte stepX = 4, stepY = 4;

    // Reference to the game screen
    public static GameLevel game;

    /**
     * Static, so one flag is shared by every enemy; resetState sets it back to true for all of
     * them at once.
     */
    public static boolean ready = true;

    public byte moveState;    // base animation state id
    /**
     * think compares this with delay at the start of each tick and, when they differ, adopts it
     * and zeroes cooldown; setNextState writes both fields at once, so that check only fires when
     * nextState is assigned on its own.
     */
    public short nextState;     // next state id
    public byte pendingAction;     // delayed action id
    /**
     * Set to 8 by takeHit and to 15 by takeDamage, and counted down by think and by showDamage.
     * The bar is drawn while it is above zero, and takeDamage applies damage only when it is
     * exactly 0, so it also acts as a short window in which further takeDamage calls are ignored.
     */
    public byte damageTimer;       // damage display timer

    /**
     * handleKey, handleAction and onTouch return at once while this is true; resetState clears it.
     */
    boolean frozen = false;   // ignores input while set

    /**
     * Index into the frame columns of the current path row, or into updateApproach's sequences.
     * loadSprites uses it to pick an 8-byte record in the box masks, and render draws nothing at
     * all while it is -1.
     */
    short animFrame;           // animation frame

    /**
     * Static and written only by the byte constructor's mode switch, so the values from the most
     * recently constructed enemy are shared by all. A mode outside 0 to 14 reuses whatever tile
     * the previous construction chose.
     */
    static int startCol = 0;
    static int startRow = 0;

    /**
     * Cleared by takeHit and set again by checkInput whenever a left or right key is held.
     */
    boolean aggro = true;    
    boolean attacking = false; 
    boolean dying;
    boolean hit = false;   

    /**
     * Destination for updateApproach's STATE_WALK_B branch, which moves toward it by 6 pixels per
     * axis per call.
     */
    int targetX;           // target X to move toward
    int targetY;           // target Y to move toward

    /**
     * think and updateApproach set these three to null at the start of every call; only
     * updateApproach fills frameSeq and flipMask, and only for the duration of that call.
     */
    byte[] bodyMask = null;
    byte[] flipMask = null;

    byte[] frameSeq = null; // animation frame sequence

    int spawnX;
    int spawnY;

    /**
     * Filled by loadSprites on every render as {x, y, width, height} relative to posX and posY.
     * drawBoxes reads both this and attackBox, so it needs a prior render of a KIND_ enemy; other
     * kinds leave both null.
     */
    int[] hitBox = null;   // bounding box information

    int[] attackBox = null;   // attack bound
    int lastX;
    int lastY;
    int travelX;
    int travelY;
    int pathLen;

    int sightRange;
    int energy;

    /**
     * recover adds this once per call, so starting from 0 the cap of 24 is reached after six
     * calls.
     */
    int energyGain = 4;       // energy increase per tick
    int unusedBias = -2;

    /**
     * Set by startStun and counted down once per render call. While it is above zero, moveStep
     * does not move the enemy and render draws only the stun animation.
     */
    int stunTimer = 0;    // stun effect timer
    /**
     * Length of a stun, measured in render calls.
     */
    int stunDuration = 20;   // stun duration (frames)
    int attackOffsetY;
    /**
     * Row of SIZE_TABLE. The tile constructor picks it from the kind and placeAt takes it
     * directly, so it must stay within 0 to 2.
     */
    int sizeIndex;

    // Indices into SIZE_TABLE
    public static final byte SIZE_SMALL  = 0;
    public static final byte SIZE_MEDIUM = 1;
    public static final byte SIZE_LARGE  = 2;

    /** Size table for different enemy sizes. */
    static int[][] SIZE_TABLE = { { 2, 2, 40, 78 }, { 2, 83, 62, 122 }, { 69, 4, 155, 311 } };

    /**
     * SIZE_TABLE column 2 gives drawSize and the horizontal offset from the tile centre to drawX,
     * and half of column 3 gives the vertical offset to drawY. For row 1 that is a size of 62 with
     * offsets of 62 and 61. drawHealthBarAt draws its arc at drawX and drawY, with width and
     * height twice drawSize.
     */
    int drawX;           // draw position X
    int drawY;           // draw position Y
    int drawSize;        //draw size

    int moveCounter = 0;

    /**
     * Written by updateAnimState as a coarse bucket of cooldown: 4, 9 or 20.
     */
    byte animBucket;

    final byte rangeNear = 4;
    final byte rangeFar = 9;
    final byte rangeMax = 20;

    boolean defeated = false;

    /**
     * setDirection copies frame here before overwriting it.
     */
    int previousDir;         // direction before the last change

    boolean wasHit;
    int targetId = -1;
    int targetFlag;

    boolean waiting;
    /**
     * spawnAt replaces this default with GameLevel.randomRange(15, 25).
     */
    int nextDelay = 20;        // next delay value
    int roundTimer;

    /**
     * Each element is an int[11] built by addEffect. Slots 0 and 1 hold a position, 2 the type, 3
     * a drawing variant, 6 a travel time, 7 the damage, 8 a tick counter, and 9 and 10 a landing
     * point. updateEffects (called from think) steers entries toward the enemy; updateProjectiles
     * (called from render) advances the counter, draws each entry and removes it once it has hit.
     */
    Vector effects = new Vector();

    // Enemy behavior states
    public static final byte PHASE_IDLE   = 0;
    public static final byte PHASE_MOVE   = 1;
    public static final byte PHASE_ATTACK = 2;
    public static final byte PHASE_HURT   = 3;

    static final int LABEL_OFFSET    = 12;

    static final int HEALTH_BAR_OFFSET = 10;

    int spare;

    /**
     * think and updateApproach zero this and the inherited angle field, then set them from posX
     * and posY (think also adds offsetY), so between calls they hold the drawing position. For a
     * STATE_WALK_ kind, a scale outside 1 to 5 leaves both at 0 for that tick.
     */
    int renderX;
    int counter;
    int savedCounter;
    int savedHealth;
    int levelIndex;
    int spawnSizes;

    /**
     * Creates a new Enemy instance.
     * 
     * @param gameScreen
     *            Game screen reference.
     */
    public Enemy(GameLevel gameScreen) {
        super();
        // Stored in the static field, so every existing and future Enemy uses this screen from now
        // on.
        Enemy.game = gameScreen;
    }

    /**
     * Constructor - creates a new enemy at the start tile of the current mode.
     * 
     * @param enemyKind
     *            Enemy type constant.
     */
    public Enemy(byte enemyKind) {
        this.kind = enemyKind;

        // Each supported mode fixes the spawn tile and the initial facing. Rightward modes start
        // in column 0 at a mode-specific row; downward modes start in row 0 at a mode-specific
        // column. For example, mode 1 starts at tile (2, 0) facing DIR_DOWN, which with 32-pixel
        // tiles centres the enemy at (80, 16).
        switch (GameLevel.mode) {
            case 0:
                setDirection(DIR_RIGHT);
                startCol = 0;
                startRow = 3;
                break;

            case 1:
                setDirection(DIR_DOWN);
                startCol = 2;
                startRow = 0;
                break;

            case 2:
                setDirection(DIR_RIGHT);
                startCol = 0;
                startRow = 2;
                break;

            case 3:
                setDirection(DIR_DOWN);
                startCol = 2;
                startRow = 0;
                break;

            case 4:
                setDirection(DIR_RIGHT);
                startCol = 0;
                startRow = 3;
                break;

            case 5:
                setDirection(DIR_DOWN);
                startCol = 1;
                startRow = 0;
                break;

            case 6:
                setDirection(DIR_RIGHT);
                startCol = 0;
                startRow = 2;
                break;

            case 7:
                setDirection(DIR_DOWN);
                startCol = 2;
                startRow = 0;
                break;

            case 8:
                setDirection(DIR_DOWN);
                startCol = 2;
                startRow = 0;
                break;

            case 9:
                setDirection(DIR_DOWN);
                startCol = 3;
                startRow = 0;
                break;

            case 10:
                setDirection(DIR_DOWN);
                startCol = 3;
                startRow = 0;
                break;

            case 11:
                setDirection(DIR_RIGHT);
                startCol = 0;
                startRow = 11;
                break;

            case 12:
                setDirection(DIR_RIGHT);
                startCol = 0;
                startRow = 2;
                break;

            case 13:
                setDirection(DIR_DOWN);
                startCol = 3;
                startRow = 0;
                break;

            case 14:
                setDirection(DIR_RIGHT);
                startCol = 0;
                startRow = 3;
                break;

            default:
                break;

        }
        // Converts the tile to its centre pixel, which moveStep needs because it turns only when a
        // step reaches a tile centre.
        this.posX = startCol * TileMap.tileWidth + (TileMap.tileWidth / 2);
        this.posY = startRow * TileMap.tileHeight + (TileMap.tileHeight / 2);

        // Kinds below KIND_A start idle in state 9; KIND_ values start in STATE_WALK_B, the state
        // in which followBytePath moves them.
        if (enemyKind < KIND_A) {
            setNextState((short) 9);
        } else {
            setNextState((short) Enemy.STATE_WALK_B);
        }
        // Health uses game.levelIndex as its scale, so game must already be set.
        this.setHealthByKind(enemyKind, game.levelIndex);
        // The step size depends only on the kind; kinds outside KIND_ keep the default of 4
        // pixels.
        this.setStatsByLevel(enemyKind, game.levelIndex);
    }
    

    /**
     * Constructor - creates a new enemy on a given tile.
     * 
     * @param tileCol
     *            Tile column (X position).
     * @param tileRow
     *            Tile row (Y position).
     * @param enemyKind
     *            Enemy type constant.
     */
    public Enemy(int tileCol, int tileRow, byte enemyKind) {
        // The kind doubles as the damage value, so a STATE_WALK_E unit carries 24.
        this.kind = enemyKind;
        this.damage = enemyKind;

        posX = tileCol * TileMap.tileWidth + (TileMap.tileWidth / 2);
        // Unlike the byte constructor, y sits 5 pixels above the tile's bottom edge rather than at
        // its centre. With 32-pixel tiles, row 2 gives y = 64 + 27 = 91.
        posY = tileRow * TileMap.tileHeight + (TileMap.tileHeight - 5);
        // Starts idle in state 9 facing DIR_UP, so the first path row think looks up is keyed on
        // state 9 and that direction.
        setNextState((short) 9);

        setDirection(DIR_UP);
        // Maps the five STATE_WALK_ kinds to a SIZE_TABLE row; any other kind leaves sizeIndex at
        // its default of 0.
        switch (enemyKind) {
            case Enemy.STATE_WALK_A:
                sizeIndex = 0;
                break;
            case Enemy.STATE_WALK_B:
                sizeIndex = 1;
                break;
            case Enemy.STATE_WALK_C:
                sizeIndex = 0;
                break;
            case Enemy.STATE_WALK_D:
                sizeIndex = 1;
                break;
            case Enemy.STATE_WALK_E:
                sizeIndex = 2;
                break;
        }
        // drawX is the tile centre minus column 2, and drawY is the centre minus half of column 3.
        // For row 0 at tile (1, 1) with 32-pixel tiles, the centre is (48, 48), giving drawX 8 and
        // drawY 48 - 39 = 9.
        drawX =  (tileCol * TileMap.tileWidth + (TileMap.tileWidth / 2)) - SIZE_TABLE[sizeIndex][2];
        drawY =  (tileRow * TileMap.tileHeight + (TileMap.tileHeight / 2)) - SIZE_TABLE[sizeIndex][3] / 2;
        drawSize = SIZE_TABLE[sizeIndex][2];
        // Uses the scale held at construction time to set hitBoxH for the STATE_WALK_ kinds.
        setSpeedByKind(enemyKind, scale);
    }

    /**
     * Restores enemy to initial state.
     * 
     * @param unused
     *            Unused parameter.
     */
    public void resetState(int unused) {
        // delay and nextState get the same value so think sees no pending change; cooldown is
        // zeroed by hand because setNextState is not used here.
        nextState = Enemy.STATE_WALK_B;
        delay = Enemy.STATE_WALK_B;
        cooldown = 0;
        damageTimer = 0;
        defeated = false;
        // Kind 0 switches think to the one-pixel drift branch and render to the tile images, both
        // of which treat posX and posY as tile coordinates.
        kind = 0;
        // ready is static, so this resets it for every enemy.
        ready = true;
        

        // Every reset ends with maxHealth and health at 20 and dirIndex at 240, whichever way the
        // mode test goes.
        maxHealth = 20;
        hitBoxW = 240;
        hitBoxH = 60;

        // Both branches end up with the same health and dirIndex, because the same assignments
        // follow unconditionally.
        if (GameLevel.mode == 0 || GameLevel.mode == 23) {

            health = maxHealth;
            dirIndex = hitBoxW;


        }

        // The old position is copied into spawnCount, renderX and angle before posX and posY are
        // overwritten below, so these assignments must stay ahead of that overwrite.
        spawnCount = posY;
        frozen = false;
        renderX = posX;
        angle = posY;
        health = maxHealth;
        dirIndex = hitBoxW;
        // Direction 0 matches no case in moveStep or in think's kind-0 branch, so the enemy stays
        // still until a new direction is set.
        frame = 0;
        // With kind 0, this puts the enemy at tile (3, 3).
        posX = 3;
        posY = 3;

    }

    /** Stores the buy-screen preview the way the tower constructor does. */
    public void placeAt(int x, int y, byte sizeIndex) {
        // Sets the same drawing fields as the tile constructor, but from a given pixel position.
        // drawSize is read from the table, so sizeIndex must be 0 to 2.
        drawX = x;
        drawY = y;
        this.sizeIndex = sizeIndex;
        drawSize = SIZE_TABLE[sizeIndex][2];
    }

    /**
     * Queues two projectile sprites if conditions are met.
     */
    private void fireProjectiles() {
        // Acts only when delay is 15, 7, 29 or 17; in any other state it just clears attacking.
        attacking = false;
        if (delay == 15 || delay == 7 || delay == 29 || delay == 17) {
            // A defeated enemy goes to state 8, which render skips, with health forced to 0.
            if (defeated) {
                setNextState((short) 8);
                health = 0;
            } else {
                // Otherwise the enemy returns to idle state 9 and queues two type-1 sprites at
                // posY + 10, one on each side of posX. The x offsets depend on active: -24 and +8
                // when active, -28 and +3 otherwise. The fourth argument distinguishes the two
                // sprites as 0 and 1.
                setNextState((short) 9);
                game.queueSprite(posX+(active ? -24 : -28), posY + 10, (byte) 1, 0, 0, 0);
                game.queueSprite(posX+(active ? 8: 3), posY + 10, (byte) 1, 1, 0, 0);
            }
        }
    }

    /**
     * Moves the enemy one step based on current direction.
     * 
     * @param stepX
     *            Horizontal step size.
     * @param stepY
     *            Vertical step size.
     */
    public void moveStep(int stepX, int stepY) {
        // A stunned enemy does not move, although callers may still advance its animation.
        if (stunTimer > 0)
            return;

        // The flag of the tile the enemy stands on before this step becomes its new direction if
        // the step reaches that tile's centre.
        int tileIndex = 0;
        tileIndex = game.view.indexFromPixel(posX, posY);
        byte tileFlag = 0;
        tileFlag = game.view.tileFlags[tileIndex];
        tileIndex = game.view.indexFromPixel(posX, posY);
        // mapSize[0] is the column count, so the tile index splits into a row and a column.
        // Vertical centres are also computed from tileWidth.
        int row = tileIndex / game.view.mapSize[0];
        int col = tileIndex % game.view.mapSize[0];
        // frame holds the direction: callers pass a negative y step for 1, a positive x step for
        // 2, a positive y step for 3 and a negative x step for 4. In each case, a step that would
        // reach or cross the tile centre from the approaching side snaps exactly onto the centre
        // and turns to the tile's flag instead of moving on. A flag matching none of 1 to 4 leaves
        // the enemy standing there.
        switch (frame) {
            case 1:
                // Example with 32-pixel tiles in row 3: the centre is 112, so from posY 114 a step
                // of -4 would reach 110, crossing it; the enemy lands on 112 and turns. Because
                // the second test requires posY to be strictly past the centre, the next step from
                // exactly 112 moves on normally.
                if (posY + stepY <= row * game.view.tileWidth + (game.view.tileWidth / 2)
                        && posY > row * game.view.tileWidth + game.view.tileWidth / 2) {
                    posY = (row * game.view.tileWidth)
                            + (game.view.tileWidth / 2);
                    setDirection(tileFlag);

                } else {
                    this.posY += stepY;
                }
                break;

            case 2:
                if (posX + stepX >= col * game.view.tileWidth + (game.view.tileWidth / 2)
                        && posX < col * game.view.tileWidth + (game.view.tileWidth / 2)) {
                    this.posX = (col * game.view.tileWidth)
                            + (game.view.tileWidth / 2);
                    setDirection(tileFlag);
                } else {
                    this.posX += stepX;
                }
                break;

            case 3:
                if (posY + stepY >= row * game.view.tileWidth + (game.view.tileWidth / 2)
                        && posY < row * game.view.tileWidth + (game.view.tileWidth / 2)) {
                    this.posY = (row * game.view.tileWidth) + (game.view.tileWidth / 2);
                    setDirection(game.view.tileFlags[game.view.indexFromPixel(posX, posY)]);
                } else {
                    this.posY += stepY;
                }
                break;

            case 4:
                if (posX + stepX <= col * game.view.tileWidth+(game.view.tileWidth / 2)
                        && posX > col * game.view.tileWidth + game.view.tileWidth / 2) {
                    this.posX = (col * game.view.tileWidth) + (game.view.tileWidth / 2);
                    setDirection(tileFlag);

                } else {
                    this.posX += stepX;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Animation update for the idle and approach phases.
     */
    public void updateApproach() {
        // All three masks and both render coordinates start fresh on each call and are rebuilt
        // below.
        bodyMask = null;
        flipMask = null;
        frameSeq = null;
        renderX = 0;
        angle = 0;
        // Only STATE_WALK_B and state 9 animate here. cooldown must be below 8 on entry, because
        // both sequences have 8 entries and are indexed before any wrap.
        switch (delay) {

            case Enemy.STATE_WALK_B:
                frameSeq = (new byte[] { 4, 5, 6, 7, 8, 9, 10, 11 });
                this.animFrame = (short) frameSeq[cooldown];
                flipMask = (new byte[] { 0, -2, 0, 0, 0, -2, 0, 0 });
                // moveToward also increments cooldown whenever the target is not yet reached, so
                // while moving cooldown rises by two per call and steps through even frames: 0, 2,
                // 4, 6, then 7 and 8, which wraps to 0. On arrival delay changes to 9 directly
                // while nextState keeps its old value, so think would restore nextState on its
                // next call unless nextState is also changed.
                if (Enemy.moveToward(this, this.targetX, this.targetY, 6, 6)) {
                    cooldown = 0;
                    delay = 9;
                }
                cooldown++;
                if (cooldown >= frameSeq.length) {
                    cooldown = 0;
                }
                break;

            case 9:
                // Idle sequence. The == wrap test means cooldown must not already be 8 or more on
                // entry.
                frameSeq = (new byte[] { 0, 0, 1, 1, 0, 0, 2, 2 });
                this.animFrame = (short) frameSeq[cooldown];
                cooldown++;
                if (cooldown == frameSeq.length) {
                    cooldown = 0;
                }
                break;

            default:
                break;
        }
        // Monster global offset
        renderX += posX;
        angle += posY;
    }

    /**
     * Moves a sprite toward target coordinates.
     * 
     * @param enemy
     *            Sprite to move.
     * @param targetX
     *            Target X position.
     * @param targetY
     *            Target Y position.
     * @param stepX
     *            Horizontal step size.
     * @param stepY
     *            Vertical step size.
     * @return true if target reached or after 30 steps, false otherwise.
     */
    public static boolean moveToward(Enemy enemy, int targetX, int targetY, int stepX, int stepY) {
        // Each axis moves independently by its step, or snaps onto the target once it is within
        // one step. Example: posX 10 moving toward 25 with a step of 6 goes 16, 22, then 25,
        // because a gap of 3 is within 6. Steps must be positive, since a step of 0 could never
        // close a gap.
        if (Math.abs(enemy.posX - targetX) > stepX) {
            if (enemy.posX < targetX) {
                enemy.posX += stepX;
            } else {
                enemy.posX -= stepX;
            }
        } else {
            enemy.posX = targetX;
        }

        if (Math.abs(enemy.posY - targetY) > stepY) {
            if (enemy.posY < targetY) {
                enemy.posY += stepY;
            } else {
                enemy.posY -= stepY;
            }
        } else {
            enemy.posY = targetY;
        }

        // Arriving on both axes ends the move without touching cooldown.
        if (enemy.posX == targetX && enemy.posY == targetY) {
            return true;
        }

        // The enemy's own cooldown serves as the step count, so the move reports done once
        // cooldown reaches 30 even if the target is not reached. Callers that also use cooldown as
        // a frame index share that same counter.
        enemy.cooldown++;
        if (enemy.cooldown >= 30) {
            return true;
        }
        return false;
    }

    /** Main update method. */
    public void think() {
        // Rebuilds the masks and the render coordinates on every tick.
        bodyMask = null;
        flipMask = null;
        frameSeq = null;
        angle = 0;
        renderX = 0;

        // A state requested through nextState alone takes effect here and restarts its animation
        // from the first frame column.
        if (nextState != delay) {
            cooldown = 0;
            delay = nextState;
        }

        // Count down the damage display timer
        if (damageTimer > 0) {
            // Counts down once per tick; showDamage also decrements it while the bar is drawn.
            damageTimer--;
        }

        // Kind 0 drifts one pixel every other tick. The STATE_WALK_ kinds follow a short path
        // table chosen by scale 1 to 5, and each KIND_ value follows one byte table. Kinds
        // matching no case do not move, but still have their effects updated below.
        switch (kind) {
            case 0: {
                // The step is applied only when cooldown is even, which halves the speed; cooldown
                // advances every tick regardless of direction.
                switch (this.frame) {
                    case 1:
                        if (cooldown % 2 == 0) {
                            posY--;
                        }
                        break;
                    case 2:
                        if (cooldown % 2 == 0) {
                            posX++;
                        }
                        break;
                    case 3:
                        if (cooldown % 2 == 0) {
                            posY++;
                        }
                        break;
                    case 4:
                        if (cooldown % 2 == 0) {
                            posX--;
                        }
                        break;
                    default:
                }
                cooldown++;
                // Clamps into the map measured in tiles: 0 to mapSize[0] - 1 columns and 0 to
                // mapSize[1] - 1 rows, for example 0 to 19 on a 20-column map.
                this.posX = (short) Math.max(0, this.posX);
                this.posX = (short) Math.min(this.posX, game.view.mapSize[0] - 1);
                this.posY = (short) Math.max(0, this.posY);
                this.posY = (short) Math.min(this.posY, game.view.mapSize[1] - 1);
                break;
            }

            case Enemy.STATE_WALK_A:
                // Only scales 1 to 5 have tables. Any other scale skips both the path step and the
                // render-coordinate update, leaving renderX and angle at 0 for this tick.
                switch (this.scale) {
                    case 1:
                        this.followShortPath(Effects.walkAPathLv1);
                        // angle carries the drawing y (posY shifted by offsetY) and renderX the
                        // drawing x.
                        angle += this.posY + this.offsetY;
                        renderX = this.posX;
                        break;
                    case 2:
                        this.followShortPath(Effects.walkAPathLv2);
                        angle += this.posY + this.offsetY;
                        renderX = this.posX;
                        break;
                    case 3:
                        this.followShortPath(Effects.walkAPathLv3);
                        angle += this.posY + this.offsetY;
                        renderX = this.posX;
                        break;
                    case 4:
                        this.followShortPath(Effects.walkAPathLv4);
                        angle += this.posY + this.offsetY;
                        renderX = this.posX;
                        break;
                    case 5:
                        this.followShortPath(Effects.walkAPathLv5);
                        angle += this.posY + this.offsetY;
                        renderX = this.posX;
                        break;
                }
                break;
            // Same scheme as STATE_WALK_A, using the walkB tables.
            case Enemy.STATE_WALK_B:
                switch (this.scale) {
                    case 1:
                        this.followShortPath(Effects.walkBPathLv1);
                        angle += this.posY + this.offsetY;
                        renderX = this.posX;
                        break;
                    case 2:
                        this.followShortPath(Effects.walkBPathLv2);
                        angle += this.posY + this.offsetY;
                        renderX = this.posX;
                        break;
                    case 3:
                        this.followShortPath(Effects.walkBPathLv3);
                        angle += this.posY + this.offsetY;
                        renderX = this.posX;
                        break;
                    case 4:
                        this.followShortPath(Effects.walkBPathLv4);
                        angle += this.posY + this.offsetY;
                        renderX = this.posX;
                        break;
                    case 5:
                        this.followShortPath(Effects.walkBPathLv5);
                        angle += this.posY + this.offsetY;
                        renderX = this.posX;
                        break;
                }
                break;
            // Same scheme, using the walkC tables.
            case Enemy.STATE_WALK_C:
                switch (this.scale) {
                    case 1:
                        this.followShortPath(Effects.walkCPathLv1);
                        angle += this.posY + this.offsetY;
                        renderX = this.posX;
                        break;
                    case 2:
                        this.followShortPath(Effects.walkCPathLv2);
                        angle += this.posY + this.offsetY;
                        renderX = this.posX;
                        break;
                    case 3:
                        this.followShortPath(Effects.walkCPathLv3);
                        angle += this.posY + this.offsetY;
                        renderX = this.posX;
                        break;
                    case 4:
                        this.followShortPath(Effects.walkCPathLv4);
                        angle += this.posY + this.offsetY;
                        renderX = this.posX;
                        break;
                    case 5:
                        this.followShortPath(Effects.walkCPathLv5);
                        angle += this.posY + this.offsetY;
                        renderX = this.posX;
                        break;
                }
                break;
            // Same scheme, using the walkD tables.
            case Enemy.STATE_WALK_D:
                switch (this.scale) {
                    case 1:
                        this.followShortPath(Effects.walkDPathLv1);
                        angle += this.posY + this.offsetY;
                        renderX = this.posX;
                        break;
                    case 2:
                        this.followShortPath(Effects.walkDPathLv2);
                        angle += this.posY + this.offsetY;
                        renderX = this.posX;
                        break;
                    case 3:
                        this.followShortPath(Effects.walkDPathLv3);
                        angle += this.posY + this.offsetY;
                        renderX = this.posX;
                        break;
                    case 4:
                        this.followShortPath(Effects.walkDPathLv4);
                        angle += this.posY + this.offsetY;
                        renderX = this.posX;
                        break;
                    case 5:
                        this.followShortPath(Effects.walkDPathLv5);
                        angle += this.posY + this.offsetY;
                        renderX = this.posX;
                        break;
                }
                break;
            // Same scheme, using the walkE tables.
            case Enemy.STATE_WALK_E:
                switch (this.scale) {
                    case 1:
                        this.followShortPath(Effects.walkEPathLv1);
                        angle += this.posY + this.offsetY;
                        renderX = this.posX;
                        break;
                    case 2:
                        this.followShortPath(Effects.walkEPathLv2);
                        angle += this.posY + this.offsetY;
                        renderX = this.posX;
                        break;
                    case 3:
                        this.followShortPath(Effects.walkEPathLv3);
                        angle += this.posY + this.offsetY;
                        renderX = this.posX;
                        break;
                    case 4:
                        this.followShortPath(Effects.walkEPathLv4);
                        angle += this.posY + this.offsetY;
                        renderX = this.posX;
                        break;
                    case 5:
                        this.followShortPath(Effects.walkEPathLv5);
                        angle += this.posY + this.offsetY;
                        renderX = this.posX;
                        break;
                }
                break;

            // KIND_ values use a single byte table regardless of scale.
            case Enemy.KIND_A:
                this.followBytePath(Effects.kindAPath);
                angle += this.posY + this.offsetY;
                renderX = this.posX;
                break;

            case Enemy.KIND_B:
                this.followBytePath(Effects.kindBPath);
                angle += this.posY + this.offsetY;
                renderX = this.posX;
                break;

            case Enemy.KIND_C:
                this.followBytePath(Effects.kindCPath);
                angle += this.posY + this.offsetY;
                renderX = this.posX;
                break;

            case Enemy.KIND_D:
                this.followBytePath(Effects.kindDPath);
                angle += this.posY + this.offsetY;
                renderX = this.posX;
                break;
            case Enemy.KIND_E:
                this.followBytePath(Effects.kindEPath);
                angle += this.posY + this.offsetY;
                renderX = this.posX;
                break;
            case Enemy.KIND_F:
                this.followBytePath(Effects.kindFPath);
                angle += this.posY + this.offsetY;
                renderX = this.posX;
                break;
            case Enemy.KIND_G:
                this.followBytePath(Effects.kindGPath);
                angle += this.posY + this.offsetY;
                renderX = this.posX;
                break;
            case Enemy.KIND_H:
                this.followBytePath(Effects.kindHPath);
                angle += this.posY + this.offsetY;
                renderX = this.posX;
                break;
        }
        // Runs every tick for every kind, steering queued effects toward the enemy's current
        // position.
        this.updateEffects(effects);
    }

    /**
     * Loads sprite frames for enemy body and weapon. Sets base frame, size, and
     * bounding boxes.
     */
    public void loadSprites() {

        // Every KIND_ branch sets the same size, colour and hp values and differs only in which
        // box mask it reads. Kinds outside KIND_ leave everything unchanged, including hitBox and
        // attackBox. render calls this on every draw, so hp is reset to 18 each frame; hp and
        // maxHp are separate from the health and maxHealth fields that damage reduces.
        switch (kind) {
            case Enemy.KIND_A: {
                maxHp = 18;
                hp = 18;
                sizeW = 30;
                colorIndex = 8;
                offsetY = 0;
                offsetX = 0;
                sizeH = 20;
                // The hit box reads bytes 4 to 7 of the frame record and the attack box reads
                // bytes 0 to 3. Passing !active as mirror makes both boxes flip with the same
                // active flag that flips the KIND_ sprite in render.
                hitBox = boxOf(Effects.kindABoxes, animFrame, true, !active);
                attackBox = boxOf(Effects.kindABoxes, animFrame, false, !active);
                break;
            }
            case Enemy.KIND_B: {
                maxHp = 18;
                hp = 18;
                sizeW = 30;
                colorIndex = 8;
                offsetY = 0;
                offsetX = 0;
                sizeH = 20;
                hitBox = boxOf(Effects.kindBBoxes, animFrame, true, !active);
                attackBox = boxOf(Effects.kindBBoxes, animFrame, false, !active);
                break;
            }
            case Enemy.KIND_C: {
                maxHp = 18;
                hp = 18;
                sizeW = 30;
                colorIndex = 8;
                offsetY = 0;
                offsetX = 0;
                sizeH = 20;
                hitBox = boxOf(Effects.kindCBoxes, animFrame, true, !active);
                attackBox = boxOf(Effects.kindCBoxes, animFrame, false, !active);
                break;
            }
            case Enemy.KIND_D: {
                maxHp = 18;
                hp = 18;
                sizeW = 30;
                colorIndex = 8;
                offsetY = 0;
                offsetX = 0;
                sizeH = 20;
                hitBox = boxOf(Effects.kindDBoxes, animFrame, true, !active);
                attackBox = boxOf(Effects.kindDBoxes, animFrame, false, !active);
                break;
            }
            case Enemy.KIND_E: {
                maxHp = 18;
                hp = 18;
                sizeW = 30;
                colorIndex = 8;
                offsetY = 0;
                offsetX = 0;
                sizeH = 20;
                hitBox = boxOf(Effects.kindEBoxes, animFrame, true, !active);
                attackBox = boxOf(Effects.kindEBoxes, animFrame, false, !active);
                break;
            }
            case Enemy.KIND_F: {
                maxHp = 18;
                hp = 18;
                sizeW = 30;
                colorIndex = 8;
                offsetY = 0;
                offsetX = 0;
                sizeH = 20;
                hitBox = boxOf(Effects.kindFBoxes, animFrame, true, !active);
                attackBox = boxOf(Effects.kindFBoxes, animFrame, false, !active);
                break;
            }
            case Enemy.KIND_G: {
                maxHp = 18;
                hp = 18;
                sizeW = 30;
                colorIndex = 8;
                offsetY = 0;
                offsetX = 0;
                sizeH = 20;
                hitBox = boxOf(Effects.kindGBoxes, animFrame, true, !active);
                attackBox = boxOf(Effects.kindGBoxes, animFrame, false, !active);
                break;
            }
            case Enemy.KIND_H: {
                maxHp = 18;
                hp = 18;
                sizeW = 30;
                colorIndex = 8;
                offsetY = 0;
                offsetX = 0;
                sizeH = 20;
                hitBox = boxOf(Effects.kindHBoxes, animFrame, true, !active);
                attackBox = boxOf(Effects.kindHBoxes, animFrame, false, !active);
                break;
            }
        }
    }

    /**
     * Follows a short path based on a lookup table.
     * 
     * @param path
     *            Rows of [state, direction, next state, frames...].
     */
    public void followShortPath(short[][] path) {
        // Rows are matched on (delay, frame), so each state needs a row for every direction it can
        // face. When no row matches, the call returns and cooldown does not advance, freezing the
        // animation.
        int rowIndex = findRowPairShort(delay, frame, path);
        if (rowIndex == -1)
            return;
        // Frame columns start at index 3, so cooldown must stay below the row length minus 3.
        this.animFrame = path[rowIndex][3 + cooldown];

        // Only STATE_WALK_B moves; other states animate in place.
        switch (delay) {
            case Enemy.STATE_WALK_B:
                switch (frame) {
                    case 1:
                        moveStep(0, -stepY);
                        break;
                    case 2:
                        moveStep(stepX, 0);
                        break;
                    case 3:
                        moveStep(0, stepY);
                        break;
                    case 4:
                        moveStep(-stepX, 0);
                        break;
                    default:
                }
                attackOffsetY = 0;
                break;

            case 10:
                break;

            default:
                break;
        }
        // The animation advances only while playing or in upgrade scenes 0 and 7. In other screens
        // the enemy holds its frame, although moveStep above has still moved it.
        if (GameCanvas.status == GameCanvas.STATE_PLAY ||
                (GameCanvas.status == GameCanvas.STATE_UPGRADE && UpgradeScreen.scene == 0)
                || (GameCanvas.status == GameCanvas.STATE_UPGRADE && UpgradeScreen.scene == 7)) {
            cooldown++;
        }

        // At the end of a row, a row whose next-state column equals its own state loops back to
        // column 0; otherwise setNextState switches state immediately. Example: the row {21, 2,
        // 21, 4, 5, 6, 7} has four frames, so after the fourth advance cooldown is 4, which equals
        // 7 - 3, and it wraps to 0.
        if (cooldown == path[rowIndex].length - 3) {
            if (path[rowIndex][0] == path[rowIndex][2]) {
                cooldown = 0;
            } else {
                setNextState(path[rowIndex][2]);
            }
        }

    }

    /**
     * Follows a byte-based path for animation.
     * 
     * @param path
     *            Rows of [state, direction, next state, frames...].
     */
    void followBytePath(byte[][] path) {
        // Same row lookup as followShortPath, but on byte tables.
        int rowIndex = findRowPairByte(delay, frame, path);
        if (rowIndex == -1)
            return;
        this.animFrame = path[rowIndex][3 + cooldown];

        // Three states move: 21 at full step, 25 at half step and 38 at full step. Moving in
        // direction 2 clears active and moving in direction 4 sets it, so active tracks horizontal
        // facing for drawing and for boxes.
        switch (delay) {
            case Enemy.STATE_WALK_B:
                switch (frame) {
                    case 1:
                        moveStep(0, -stepY);
                        break;
                    case 2:
                        active = false;
                        moveStep(stepX, 0);
                        break;
                    case 3:
                        moveStep(0, stepY);
                        break;
                    case 4:
                        active = true;
                        moveStep(-stepX, 0);
                        break;
                    default:
                }
                attackOffsetY = 0;
                break;

            // The halving uses integer division: a step of 3 becomes 1 and a step of 5 becomes 2,
            // so odd steps slow by more than half.
            case Enemy.STATE_WALK_B + 4:
                switch (frame) {
                    case 1:
                        moveStep(0, -stepY / 2);
                        break;
                    case 2:
                        active = false;
                        moveStep(stepX / 2, 0);
                        break;
                    case 3:
                        moveStep(0, stepY / 2);
                        break;
                    case 4:
                        active = true;
                        moveStep(-stepX / 2, 0);
                        break;
                    default:
                }
                attackOffsetY = 0;
                break;

            case 13 + 25:
                switch (frame) {
                    case 1:
                        moveStep(0, -stepY);
                        break;
                    case 2:
                        active = false;
                        moveStep(stepX, 0);
                        break;
                    case 3:
                        moveStep(0, stepY);
                        break;
                    case 4:
                        active = true;
                        moveStep(-stepX, 0);
                        break;
                    default:
                }
                attackOffsetY = 0;
                break;
        }

        // Unlike followShortPath, frames advance only in STATE_PLAY or status 43.
        if (GameCanvas.status == GameCanvas.STATE_PLAY || GameCanvas.status == 43) {
            cooldown++;
        }

        // Same end-of-row rule as followShortPath.
        if (cooldown == path[rowIndex].length - 3) {
            if (path[rowIndex][0] == path[rowIndex][2]) {
                cooldown = 0;
            } else {
                setNextState(path[rowIndex][2]);
            }
        }
    }

    /** Refreshes the level stats and queues effect 22 above the enemy. */
    public void emitAttack() {
        // Refreshes hitBoxH from kind and scale, and enables the upgrade screen once scale equals
        // timeLeft.
        this.setSpeedByKind(kind, scale);
        if (scale == timeLeft) {
            UpgradeScreen.enabled = true;
        }
        // Effect 22 appears sizeH above the enemy, with its variant chosen by facing.
        game.queueSprite(posX, posY - this.sizeH, (byte) 22, this.active  ? 1: 0, 0, 0);
    }

    /** Queues effect 8 below the enemy unless in mode 16. */
    public void emitMarker() {
        if (GameLevel.mode == 16)
            return;

        // Effect 8 sits 15 pixels below posY.
        game.queueSprite(posX, posY + 10 + 5, (byte) 8, this.active  ? 1: 0, 0, 0);
    }

    /** Recovers energy up to a cap. */
    public void recover() {
        // Example: energy 22 plus 4 would be 26, which is capped to 24.
        energy += energyGain;
        if (energy > 24) {
            energy = 24;
        }
    }

    /**
     * Finds a row index where entry[0] matches the given value.
     * 
     * @param key
     *            First column to match.
     * @param table
     *            Search table.
     * @return Row index, or -1 if not found.
     */
    public int findRowByte(int key, byte[][] table) {
        // Linear scan that returns the first matching row.
        for (int i = 0; i < table.length; i++) {
            if (table[i][0] == key)
                return i;
        }
        return -1;
    }

    /**
     * Finds a row index matching both key columns.
     * 
     * @param key1
     *            First match value (state).
     * @param key2
     *            Second match value (direction).
     * @param table
     *            Search table.
     * @return Row index, or -1 if not found.
     */
    public int findRowPairByte(int key1, int key2, byte[][] table) {
        // The first row matching both keys wins, so a later duplicate (state, direction) row is
        // never reached. Bytes compare as signed values, so a key above 127 never matches.
        for (int i = 0; i < table.length; i++) {
            if (table[i][0] == key1 && table[i][1] == key2)
                return i;
        }
        return -1;
    }

    /**
     * Finds a row index for a short-based path table.
     * 
     * @param key1
     *            First match value.
     * @param key2
     *            Second match value.
     * @param table
     *            Search table (short).
     * @return Row index, or -1 if not found.
     */
    public int findRowPairShort(int key1, int key2, short[][] table) {
        // Same first-match rule as findRowPairByte, for short tables; their signed entries cannot
        // match keys above 32767.
        for (int i = 0; i < table.length; i++) {
            if (table[i][0] == key1 && table[i][1] == key2)
                return i;
        }
        return -1;
    }

    /** Sets the game's countdown to 5. */
    public void resetGameY() {
        game.countdown = 5;
    }

    /**
     * Shows the health bar above the enemy.
     * 
     * @param screenX
     *            Bar X on screen.
     * @param screenY
     *            Bar Y on screen.
     */
    public void showDamage(int screenX, int screenY) {
        // Each call also decrements damageTimer, so when think also runs every tick the bar lasts
        // about half as many ticks as the timer value.
        if (damageTimer > 0) {
            damageTimer--;

            // The first bar is the full 32-pixel background.
            Draw.fillRect(10, screenX, screenY, 0, 4, 32, 5, 20, (byte) 0, 1000);
            // The second bar's width is the health fraction of 32; for example, health 150 of 600
            // gives 8. maxHealth must be non-zero here.
            Draw.fillRect(10, screenX, screenY, 0, 0, (32 * health) / maxHealth, 5, 20, (byte) 0, 1001);

        }
    }

    /**
     * Returns a bounding box [x, y, width, height] for a sprite.
     * 
     * @param mask
     *            Mask array.
     * @param frame
     *            Frame index.
     * @param hitbox
     *            true for hitbox, false for attackbox.
     * @return Bounding box array.
     */
    int[] boxOf(byte[] mask, int frame, boolean hitbox, boolean mirror) {
        // Each frame owns 8 mask bytes: bytes 0 to 3 are the attack box and bytes 4 to 7 the hit
        // box, each stored as two corner pairs.
        int cmdSection = 0;
        if (hitbox) {
            cmdSection = 4;
        }

        int[] box = new int[4];
        // When not mirrored, x is shifted by the width and then negated below, which reflects the
        // box about posX. Example with corners (-6, -30) and (10, 0): width 16, height 30, y 0.
        // Mirrored, x is -6 (span -6 to 10); otherwise x is -(-6 + 16) = -10 (span -10 to 6).
        box[0] = mask[cmdSection + (frame * 8)] + ((mirror) ? 0 : Math.abs(mask[cmdSection + (frame * 8) + 0] - mask[cmdSection + (frame * 8) + 2]));
        box[1] = mask[cmdSection + (frame * 8) + 3];
        box[2] = Math.abs(mask[cmdSection + (frame * 8) + 0] - mask[cmdSection + (frame * 8) + 2]);
        box[3] = Math.abs(mask[cmdSection + (frame * 8) + 1] - mask[cmdSection + (frame * 8) + 3]);

        if (!mirror) {
            box[0] = -box[0];
        }
        return box;
    }

    /** Draws hit and attack bounding boxes. */
    public void drawBoxes() {
        // Boxes are drawn relative to posX and posY, the hit box in red (0xff0000) and the attack
        // box in yellow (0xffff00).
        Draw.drawRect((byte) 0x01, posX + hitBox[0], posY + hitBox[1], hitBox[2], hitBox[3], false, 0x24, 0xff0000, 100);
        Draw.drawRect((byte) 0x01, posX + attackBox[0], posY + attackBox[1], attackBox[2], attackBox[3], false, 0x24, 0xffff00, 100);
    }

    /**
     * Draws image 1 centred on the enemy's tile when that tile has a flag, and image 0 at the
     * tile's corner otherwise, treating posX and posY as tile coordinates just as kind 0 does.
     */
    void drawTarget() {
        if (game.view.tileFlagAt(posX, posY) != -1) {
            Draw.drawImage(1, posX * game.view.tileWidth + game.view.tileWidth / 2, posY * game.view.tileHeight + game.view.tileHeight / 2,
                    3, (byte) 0, 1000);
        } else {
            Draw.drawImage(0, posX * game.view.tileWidth, posY * game.view.tileHeight, 20, (byte) 0, 1000);
        }

    }

    /**
     * Draws a frame of image 18 at the given position.
     * 
     * @param x
     *            Base X (world).
     * @param y
     *            Base Y (world).
     * @param frameSelector
     *            Frame to draw.
     */
    void drawLabel(int x, int y, int frameSelector) {
        // The last drawFrame argument is y, matching the other calls that pass the enemy's y in
        // that position.
        Draw.drawFrame(18, frameSelector, x, y, Effects.stunModules, Effects.stunFrames, false, false, y);
    }

    /** Starts a stun effect on the enemy. */
    void startStun() {
        // A stun already running is not extended or restarted.
        if (stunTimer <= 0) {
            stunTimer = stunDuration;
            // cooldown restarts so render's stun sequence begins at its first entry.
            cooldown = 0;
        }
    }

    /** Renders the enemy using the correct animation frame. */
    public void render() {

        // An animFrame of -1 hides the enemy and also skips loadSprites and projectile processing.
        if (animFrame == -1) {
            return;
        }
        // Boxes are rebuilt on every draw from the current animFrame and facing.
        this.loadSprites();
        // Projectile hits are applied from render, after think has moved the enemy and steered the
        // effects.
        this.updateProjectiles(effects);

        if (stunTimer > 0) {
            stunTimer--;
            // Stun effect animation
            byte[] stunPath = { 2, 3, 4, 5, 6, 7, 2, 3, 4, 5, 6, 7, 2, 3, 4, 5, 6, 7, 2, 3, 4, 5, 6, 7 };
            // The stun sequence has 24 entries indexed by cooldown, so cooldown must stay below 24
            // while stunned. Neither the body nor the health bar is drawn during a stun.
            drawLabel(posX, posY, stunPath[cooldown]);
            return;
        }

        // States 19 and 8 draw nothing; 8 is the state that takeHit and takeDamage set on death.
        if (delay != 8 + 11 && delay != 8) {

            switch (kind) {
            // Kind 0 is drawn as in drawTarget, but at priority 50.
            case 0: {
                if (GameLevel.view.tileFlagAt(posX, posY) != -1) {
                    Draw.drawImage(1, posX * GameLevel.view.tileWidth + GameLevel.view.tileWidth / 2, posY * GameLevel.view.tileHeight + GameLevel.view.tileHeight / 2,
                            3, (byte) 0, 50);
                } else {
                    Draw.drawImage(0, posX * GameLevel.view.tileWidth, posY * GameLevel.view.tileHeight, 20, (byte) 0, 50);
                }
                break;
            }
            case Enemy.STATE_WALK_A:
                // Each STATE_WALK_ kind first draws image 2 offset by (-12, +2), then its body
                // frame with frame == 4 passed as the first flip flag, then the range circle.
                this.drawDrawBoxes(posX - 12, posY + 2, posY);
                // For STATE_WALK_A to D, every scale uses the same image and tables.
                switch (scale) {
                    case 1:
                        Draw.drawFrame(41, this.animFrame, posX, posY + this.attackOffsetY, Effects.walkAModules, Effects.walkAFrames, this.frame == 4, false, posY);
                        break;
                    case 2:
                        Draw.drawFrame(41, this.animFrame, posX, posY + this.attackOffsetY, Effects.walkAModules, Effects.walkAFrames, this.frame == 4, false, posY);
                        break;
                    case 3:
                        Draw.drawFrame(41, this.animFrame, posX, posY + this.attackOffsetY, Effects.walkAModules, Effects.walkAFrames, this.frame == 4, false, posY);
                        break;
                    case 4:
                        Draw.drawFrame(41, this.animFrame, posX, posY + this.attackOffsetY, Effects.walkAModules, Effects.walkAFrames, this.frame == 4, false, posY);
                        break;
                    case 5:
                        Draw.drawFrame(41, this.animFrame, posX, posY + this.attackOffsetY, Effects.walkAModules, Effects.walkAFrames, this.frame == 4, false, posY);
                        break;
                }
                drawHealthBarAt(drawX, drawY, sizeIndex);
                break;
            case Enemy.STATE_WALK_B:
                this.drawDrawBoxes(posX - 12, posY + 2, posY);
                switch (scale) {
                    case 1:
                        Draw.drawFrame(45, this.animFrame, posX, posY + this.attackOffsetY, Effects.walkBModules, Effects.walkBFrames, this.frame == 4, false, posY);
                        break;
                    case 2:
                        Draw.drawFrame(45, this.animFrame, posX, posY + this.attackOffsetY, Effects.walkBModules, Effects.walkBFrames, this.frame == 4, false, posY);
                        break;
                    case 3:
                        Draw.drawFrame(45, this.animFrame, posX, posY + this.attackOffsetY, Effects.walkBModules, Effects.walkBFrames, this.frame == 4, false, posY);
                        break;
                    case 4:
                        Draw.drawFrame(45, this.animFrame, posX, posY + this.attackOffsetY, Effects.walkBModules, Effects.walkBFrames, this.frame == 4, false, posY);
                        break;
                    case 5:
                        Draw.drawFrame(45, this.animFrame, posX, posY + this.attackOffsetY, Effects.walkBModules, Effects.walkBFrames, this.frame == 4, false, posY);
                        break;
                }
                drawHealthBarAt(drawX, drawY, sizeIndex);
                break;
            case Enemy.STATE_WALK_C:
                this.drawDrawBoxes(posX - 12, posY + 2, posY);
                switch (scale) {
                    case 1:
                        Draw.drawFrame(46, this.animFrame, posX, posY + this.attackOffsetY, Effects.walkCModules, Effects.walkCFrames, this.frame == 4, false, posY);
                        break;
                    case 2:
                        Draw.drawFrame(46, this.animFrame, posX, posY + this.attackOffsetY, Effects.walkCModules, Effects.walkCFrames, this.frame == 4, false, posY);
                        break;
                    case 3:
                        Draw.drawFrame(46, this.animFrame, posX, posY + this.attackOffsetY, Effects.walkCModules, Effects.walkCFrames, this.frame == 4, false, posY);
                        break;
                    case 4:
                        Draw.drawFrame(46, this.animFrame, posX, posY + this.attackOffsetY, Effects.walkCModules, Effects.walkCFrames, this.frame == 4, false, posY);
                        break;
                    case 5:
                        Draw.drawFrame(46, this.animFrame, posX, posY + this.attackOffsetY, Effects.walkCModules, Effects.walkCFrames, this.frame == 4, false, posY);
                        break;
                }
                drawHealthBarAt(drawX, drawY, sizeIndex);
                break;
            case Enemy.STATE_WALK_D:
                this.drawDrawBoxes(posX - 12, posY + 2, posY);
                switch (scale) {
                    case 1:
                        Draw.drawFrame(47, this.animFrame, posX, posY + this.attackOffsetY, Effects.walkDModules, Effects.walkDFrames, this.frame == 4, false, posY);
                        break;
                    case 2:
                        Draw.drawFrame(47, this.animFrame, posX, posY + this.attackOffsetY, Effects.walkDModules, Effects.walkDFrames, this.frame == 4, false, posY);
                        break;
                    case 3:
                        Draw.drawFrame(47, this.animFrame, posX, posY + this.attackOffsetY, Effects.walkDModules, Effects.walkDFrames, this.frame == 4, false, posY);
                        break;
                    case 4:
                        Draw.drawFrame(47, this.animFrame, posX, posY + this.attackOffsetY, Effects.walkDModules, Effects.walkDFrames, this.frame == 4, false, posY);
                        break;
                    case 5:
                        Draw.drawFrame(47, this.animFrame, posX, posY + this.attackOffsetY, Effects.walkDModules, Effects.walkDFrames, this.frame == 4, false, posY);
                        break;
                }
                drawHealthBarAt(drawX, drawY, sizeIndex);
                break;
            case Enemy.STATE_WALK_E:
                this.drawDrawBoxes(posX - 12, posY + 2, posY);
                // STATE_WALK_E alone swaps images per scale: 48, 49, 42, 43 and 44 for scales 1 to
                // 5.
                switch (scale) {
                    case 1:
                        Draw.drawFrame(48, this.animFrame, posX, posY + this.attackOffsetY, Effects.walkEModulesLv1, Effects.walkEFramesLv1, this.frame == 4, false, posY);
                        break;
                    case 2:
                        Draw.drawFrame(49, this.animFrame, posX, posY + this.attackOffsetY, Effects.walkEModulesLv2, Effects.walkEFramesLv2, this.frame == 4, false, posY);
                        break;
                    case 3:
                        Draw.drawFrame(42, this.animFrame, posX, posY + this.attackOffsetY, Effects.walkEModulesLv3, Effects.walkEFramesLv3, this.frame == 4, false, posY);
                        break;
                    case 4:
                        Draw.drawFrame(43, this.animFrame, posX, posY + this.attackOffsetY, Effects.walkEModulesLv4, Effects.walkEFramesLv4, this.frame == 4, false, posY);
                        break;
                    case 5:
                        Draw.drawFrame(44, this.animFrame, posX, posY + this.attackOffsetY, Effects.walkEModulesLv5, Effects.walkEFramesLv5, this.frame == 4, false, posY);
                        break;
                }
                drawHealthBarAt(drawX, drawY, sizeIndex);
                break;
            case Enemy.KIND_A:
                this.drawDrawBoxes(posX - 12, posY + 2, posY);
                // KIND_ enemies draw only in states 21, 25 and 38. State 25 uses the slow tables
                // and the next image number, and facing comes from active. The health bar sits 16
                // pixels left of posX and 50 pixels above posY.
                if (delay == Enemy.STATE_WALK_B) {
                    Draw.drawFrame(6, this.animFrame, posX, posY + 10, Effects.kindAModules, Effects.kindAFrames, active, false, posY);
                    showDamage(posX - 16, posY - 50);

                } else if (delay == Enemy.STATE_WALK_B + 4) {
                    Draw.drawFrame(7, this.animFrame, posX, posY + 10, Effects.kindASlowModules, Effects.kindASlowFrames, active, false, posY);
                    showDamage(posX - 16, posY - 50);
                } else if (delay == 13 + 25) {
                    Draw.drawFrame(6, this.animFrame, posX, posY + 10, Effects.kindAModules, Effects.kindAFrames, active, false, posY);
                    showDamage(posX - 16, posY - 50);
                }
                break;

            case Enemy.KIND_B:
                this.drawDrawBoxes(posX - 12, posY + 2, posY);
                if (delay == Enemy.STATE_WALK_B) {
                    Draw.drawFrame(6, this.animFrame, posX, posY + 10, Effects.kindBModules, Effects.kindBFrames, active, false, posY);
                    showDamage(posX - 16, posY - 50);

                } else if (delay == Enemy.STATE_WALK_B + 4) {
                    Draw.drawFrame(7, this.animFrame, posX, posY + 10, Effects.kindBSlowModules, Effects.kindBSlowFrames, active, false, posY);
                    showDamage(posX - 16, posY - 50);
                } else if (delay == 13 + 25) {
                    Draw.drawFrame(6, this.animFrame, posX, posY + 10, Effects.kindBModules, Effects.kindBFrames, active, false, posY);
                    showDamage(posX - 16, posY - 50);
                }
                break;

            case Enemy.KIND_C:
                this.drawDrawBoxes(posX - 12, posY + 2, posY);
                if (delay == Enemy.STATE_WALK_B) {
                    Draw.drawFrame(8, this.animFrame, posX, posY + 10, Effects.kindCModules, Effects.kindCFrames, active, false, posY);
                    showDamage(posX - 16, posY - 50);

                } else if (delay == Enemy.STATE_WALK_B + 4) {
                    Draw.drawFrame(9, this.animFrame, posX, posY + 10, Effects.kindCSlowModules, Effects.kindCSlowFrames, active, false, posY);
                    showDamage(posX - 16, posY - 50);
                } else if (delay == 13 + 25) {
                    Draw.drawFrame(8, this.animFrame, posX, posY + 10, Effects.kindCModules, Effects.kindCFrames, active, false, posY);
                    showDamage(posX - 16, posY - 50);
                }
                break;

            case Enemy.KIND_D:
                this.drawDrawBoxes(posX - 12, posY + 2, posY);
                if (delay == Enemy.STATE_WALK_B) {
                    Draw.drawFrame(8, this.animFrame, posX, posY + 10, Effects.kindDModules, Effects.kindDFrames, active, false, posY);
                    showDamage(posX - 16, posY - 50);

                } else if (delay == Enemy.STATE_WALK_B + 4) {
                    Draw.drawFrame(9, this.animFrame, posX, posY + 10, Effects.kindDSlowModules, Effects.kindDSlowFrames, active, false, posY);
                    showDamage(posX - 16, posY - 50);
                } else if (delay == 13 + 25) {
                    Draw.drawFrame(8, this.animFrame, posX, posY + 10, Effects.kindDModules, Effects.kindDFrames, active, false, posY);
                    showDamage(posX - 16, posY - 50);
                }
                break;
            case Enemy.KIND_E:
                this.drawDrawBoxes(posX - 12, posY + 2, posY);
                // KIND_E shows the health bar only in state 21.
                if (delay == Enemy.STATE_WALK_B) {
                    Draw.drawFrame(8, this.animFrame, posX, posY + 10, Effects.kindEModules, Effects.kindEFrames, active, false, posY);
                    showDamage(posX - 16, posY - 50);

                } else if (delay == Enemy.STATE_WALK_B + 4) {
                    Draw.drawFrame(9, this.animFrame, posX, posY + 10, Effects.kindESlowModules, Effects.kindESlowFrames, active, false, posY);

                } else if (delay == 13 + 25) {
                    Draw.drawFrame(8, this.animFrame, posX, posY + 10, Effects.kindEModules, Effects.kindEFrames, active, false, posY);
                }
                break;
            case Enemy.KIND_F:
                this.drawDrawBoxes(posX - 12, posY + 2, posY);
                if (delay == Enemy.STATE_WALK_B) {
                    Draw.drawFrame(6, this.animFrame, posX, posY + 10, Effects.kindFModules, Effects.kindFFrames, active, false, posY);
                    showDamage(posX - 16, posY - 50);

                } else if (delay == Enemy.STATE_WALK_B + 4) {
                    Draw.drawFrame(7, this.animFrame, posX, posY + 10, Effects.kindFSlowModules, Effects.kindFSlowFrames, active, false, posY);
                    showDamage(posX - 16, posY - 50);
                } else if (delay == 13 + 25) {
                    Draw.drawFrame(6, this.animFrame, posX, posY + 10, Effects.kindFModules, Effects.kindFFrames, active, false, posY);
                    showDamage(posX - 16, posY - 50);
                }
                break;
            case Enemy.KIND_G:
                this.drawDrawBoxes(posX - 12, posY + 2, posY);
                if (delay == Enemy.STATE_WALK_B) {
                    Draw.drawFrame(6, this.animFrame, posX, posY + 10, Effects.kindGModules, Effects.kindGFrames, active, false, posY);
                    showDamage(posX - 16, posY - 50);

                } else if (delay == Enemy.STATE_WALK_B + 4) {
                    Draw.drawFrame(7, this.animFrame, posX, posY + 10, Effects.kindGSlowModules, Effects.kindGSlowFrames, active, false, posY);
                    showDamage(posX - 16, posY - 50);
                } else if (delay == 13 + 25) {
                    Draw.drawFrame(6, this.animFrame, posX, posY + 10, Effects.kindGModules, Effects.kindGFrames, active, false, posY);
                    showDamage(posX - 16, posY - 50);
                }
                break;
            case Enemy.KIND_H:
                this.drawDrawBoxes(posX - 12, posY + 2, posY);
                if (delay == Enemy.STATE_WALK_B) {
                    Draw.drawFrame(8, this.animFrame, posX, posY + 10, Effects.kindHModules, Effects.kindHFrames, active, false, posY);
                    showDamage(posX - 16, posY - 50);

                } else if (delay == Enemy.STATE_WALK_B + 4) {
                    Draw.drawFrame(9, this.animFrame, posX, posY + 10, Effects.kindHSlowModules, Effects.kindHSlowFrames, active, false, posY);
                    showDamage(posX - 16, posY - 50);
                } else if (delay == 13 + 25) {
                    Draw.drawFrame(8, this.animFrame, posX, posY + 10, Effects.kindHModules, Effects.kindHFrames, active, false, posY);
                    showDamage(posX - 16, posY - 50);
                }
                break;
            }

        }
    }

    /** Changes direction or state at fixed game ticks. */
    void handleTick() {
        // Reacts only on these exact tick values, so a skipped tick misses its change.
        // GameLevel.tick is static, so resetting it at 260 restarts the cycle for every reader.
        switch (GameLevel.tick) {
            case 50: {
                setDirection(DIR_UP);
                break;
            }
            case 100: {
                setDirection(DIR_RIGHT);
                break;
            }
            case 150: {
                setDirection(DIR_LEFT);
                break;
            }
            case 200: {
                setDirection(DIR_DOWN);
                break;
            }
            case 250: {
                // At tick 250 the state toggles between 9 and 10.
                if (delay == 9) {
                    setNextState((short) 10);
                } else {
                    setNextState((short) 9);
                }
                break;
            }
            case 260: {
                GameLevel.tick = 0;
                break;
            }
        }
    }

    /**
     * Draws image 2 at the given position.
     * 
     * @param x
     *            X position.
     * @param y
     *            Y position.
     * @param priority
     *            Drawing priority.
     */
    void drawDrawBoxes(int x, int y, int priority) {
        // Priority is passed straight through; callers pass the enemy's y.
        Draw.drawImage(2, x, y, 0x24, (byte) 0, priority);
    }

    /**
     * Draws the range circle when the player stands on the enemy's tile.
     * 
     * @param x
     *            Unused.
     * @param y
     *            Unused.
     * @param w
     *            Unused.
     */
    void drawHealthBarAt(int x, int y, int w) {

        int enemyTile = game.view.indexFromPixel(posX, posY);
        // The player's coordinates are scaled by the tile size before lookup, so the player is
        // held in tile units while the enemy is in pixels.
        int playerTile = game.view.indexFromPixel(
                GameLevel.player.posX * game.view.tileWidth,
                GameLevel.player.posY * game.view.tileHeight);

        if (enemyTile == playerTile) {
            // The diameter is twice drawSize, for example 124 for size row 1.
            Draw.drawArc((byte) 0x02, drawX, drawY, drawSize * 2, drawSize * 2, 0, 360, false, 20, 0xffff00, 1000);
        }
    }

    /**
     * Handles a key: turns, opens an upgrade scene or clears the queue, then
     * clamps the position.
     * 
     * @param keyCode
     *            Key code.
     */
    public void handleKey(int keyCode) {
        if (frozen)
            return;
        // The key is recorded as held before acting, and every path except the blocked action key
        // ends with the position clamped.
        GameCanvas.setKeyHeld(keyCode);
        switch (keyCode) {
            case GameCanvas.KEY_UP:
            case GameCanvas.KEY_2: {
                setDirection(DIR_UP);
                break;
            }
            case GameCanvas.KEY_DOWN:
            case GameCanvas.KEY_8: {
                setDirection(DIR_DOWN);
                break;
            }
            case GameCanvas.KEY_LEFT:
            case GameCanvas.KEY_4: {
                setDirection(DIR_LEFT);
                break;
            }
            case GameCanvas.KEY_RIGHT:
            case GameCanvas.KEY_6: {
                setDirection(DIR_RIGHT);
                break;
            }
            case GameCanvas.KEY_FIRE:
            case GameCanvas.KEY_5: {
                // The action key is ignored while slotState[0] is above 1 and slotState[1] is below
                // 2.
                if (GameCanvas.slotState[0] > 1 && GameCanvas.slotState[1] < 2) {
                    return;
                }
                // Off a flagged tile, the upgrade screen opens at scene 0 and is disabled. On a
                // flagged tile, the object there opens scene 7 in both outcomes of the scale test.
                if (game.view.tileFlagAt(posX, posY) == -1) {
                    UpgradeScreen.setScene(0);
                    UpgradeScreen.enabled = false;

                } else {
                    int upgradeObjIdx = game.indexOfObjectAt(posX, posY);
                    // With no object there, control leaves the switch and the position is still
                    // clamped.
                    if (upgradeObjIdx == -1)
                        break;
                    // Elements of game.objects are cast to Enemy, so anything else stored there
                    // throws ClassCastException.
                    Direction upgradeObj = (Enemy) game.objects.elementAt(upgradeObjIdx);
                    if (upgradeObj.scale == upgradeObj.timeLeft) {
                        UpgradeScreen.setScene(7);
                    } else {
                        UpgradeScreen.setScene(7);
                    }
                }

                break;
            }

            case GameCanvas.KEY_SOFT_LEFT: {
                // Leaving for the settings menu also drops cached images and pending draws.
                ImageBank.clear();
                GameCanvas.setStatus(GameCanvas.STATE_SETTINGS_MENU);
                game.drawQueue.removeAllElements();
                break;
            }
            case GameCanvas.KEY_SOFT_RIGHT: {
                // The right soft key only clears pending draws.
                game.drawQueue.removeAllElements();
                break;
            }
        }

        // Clamps to the map in tile units, as in think's kind-0 branch.
        posX = (short) Math.max(0, posX);
        posX = (short) Math.min(posX, game.view.mapSize[0] - 1);
        posY = (short) Math.max(0, posY);
        posY = (short) Math.min(posY, game.view.mapSize[1] - 1);
    }

    /**
     * Handles an action with the given key code.
     * 
     * @param keyCode
     *            Key code.
     */
    public void handleAction(int keyCode) {
        if (frozen)
            return;
        // Handles the same direction keys as handleKey, without the action and soft keys.
        GameCanvas.setKeyHeld(keyCode);
        switch (keyCode) {
            case GameCanvas.KEY_UP:
            case GameCanvas.KEY_2: {
                setDirection(DIR_UP);
                break;
            }
            case GameCanvas.KEY_DOWN:
            case GameCanvas.KEY_8: {
                setDirection(DIR_DOWN);
                break;
            }
            case GameCanvas.KEY_LEFT:
            case GameCanvas.KEY_4: {
                setDirection(DIR_LEFT);
                break;
            }
            case GameCanvas.KEY_RIGHT:
            case GameCanvas.KEY_6: {
                setDirection(DIR_RIGHT);
                break;
            }
        }

        posX = (short) Math.max(0, posX);
        posX = (short) Math.min(posX, game.view.mapSize[0] - 1);
        posY = (short) Math.max(0, posY);
        posY = (short) Math.min(posY, game.view.mapSize[1] - 1);
    }

    /**
     * Clears the direction unless frozen or the game is showing something.
     * 
     * @param flag
     *            Unused.
     */
    public void onTouch(int flag) {
        if (frozen)
            return;
        // No direction change happens while game.shown is set.
        if (game.shown)
            return;

        setDirection(DIR_CENTER);
    }

    /** Updates animation frame based on cooldown. */
    public void updateAnimState() {
        // Example: cooldown 3 gives 4, cooldown 7 gives 9, and cooldown 12 gives 20.
        if (cooldown <= 4) {
            animBucket = 4;
        } else if (cooldown <= 9) {
            animBucket = 9;
        } else {
            animBucket = Enemy.STATE_WALK_A;
        }
    }

    /**
     * Sets the next animation state.
     * 
     * @param state
     *            Next animation state.
     */
    public void setNextState(short state) {
        // Both nextState and delay change, so think's pending-state check does not fire again.
        // cooldown restarts even when the state is unchanged, which replays the animation from the
        // start.
        nextState = state;
        cooldown = 0;
        this.delay = state;
    }

    /**
     * Sets direction and remembers the previous one.
     * 
     * @param dir
     *            New direction.
     */
    public void setDirection(byte dir) {
        previousDir = frame;
        frame = dir;
    }

    /**
     * Sets the enemy type/kind.
     * 
     * @param type
     *            Enemy type.
     */
    public void setKind(byte type) {
        kind = type;
    }

    /**
     * Applies damage and handles hit reaction.
     * 
     * @param damage Damage value, applied twice.
     * @param poisonChange Hit type.
     */
    public void takeHit(int damage,  int poisonChange) {

        // Any hit clears aggro until checkInput sees a horizontal key.
        aggro = false;

        // Damage counts double: a hit of 15 removes 30 health.
        health -= 2 * damage;
        // Shows the health bar for 8 ticks. Unlike takeDamage, this does not check damageTimer
        // first, so hits land on every call.
        damageTimer = 8;

        if (health <= 0) {
            setNextState((short) 8);
            // Hit type 1 uses death effect 40 and all other types use 8; the effect sits sizeH
            // above posY.
            game.queueSprite(posX, posY - this.sizeH, (poisonChange == 1) ? (byte) 40 : (byte) 8, (this.active ) ? 1: 0, 0, 0);
            // Gold on death is 1 for KIND_A to C, 2 for KIND_D to G, 3 for KIND_H, and nothing for
            // any other kind.
            switch (kind) {
                case Enemy.KIND_A:
                case Enemy.KIND_B:
                case Enemy.KIND_C: {
                    game.gold += 1;
                    break;
                }
                case Enemy.KIND_D:
                case Enemy.KIND_E:
                case Enemy.KIND_F:
                case Enemy.KIND_G: {
                    game.gold += 2;
                    break;
                }
                case Enemy.KIND_H:{
                    game.gold += 3;
                    break;
                }
            }
        } else {
            // Type 2 shows effect 3, type 3 shows effect 39, and other types show effect 2.
            if (poisonChange == 2) {
                game.queueSprite(posX, posY - this.sizeH, (byte) 3, this.active  ? 1: 0, 0, 0);
            } else if (poisonChange == 3) {
                game.queueSprite(posX, posY - this.sizeH, (byte) 39, this.active  ? 1: 0, 0, 0);
            } else {
                game.queueSprite(posX, posY - this.sizeH, (byte) 2, this.active  ? 1: 0, 0, 0);
            }

            // Type 2 switches to state 25, which followBytePath moves at half step; types 0, 1 and
            // 3 go to state 38; any other type keeps the current state.
            if (poisonChange == 2) {
                setNextState((short) 25);
            } else if (poisonChange == 0) {
                setNextState((short) 38);
            } else if (poisonChange == 1) {
                setNextState((short) 38);
            }else if (poisonChange == 3) {
                setNextState((short) 38);
            }
        }
    }
    
    /**
     * Applies damage and handles hit reaction.
     * 
     * @param rawDamage
     *            Raw damage value.
     * @param absorption
     *            Amount to reduce damage.
     */
    public void takeDamage(int rawDamage, int absorption) {

        // No damage is taken in states 19, 8, 12 or 13.
        if (delay == 8+11 || delay == 8 ||  delay == 8+4 || delay == 8+5)
            return;

        int damage = rawDamage - absorption;

        // At least 1 damage always lands: raw 10 with absorption 14 still costs 1.
        if (damage < 1)
            damage = 1;

        // Damage lands only when damageTimer is 0. Setting it to 15 blocks further takeDamage
        // calls until it has been counted back to 0.
        if (damageTimer == 0) {

            health -= damage;
            damageTimer = 15;
            game.queueSprite(posX, posY, (byte) 38, this.active  ? 1: 0, 0, 0);
            if (health <= 0) {
                setNextState((short) 8);
            } else {
                // A surviving enemy enters state 17.
                setNextState((byte) 17);
            }
        }

    }

    /**
     * Scales monster stats by difficulty level.
     * 
     * @param level
     *            Difficulty level index.
     */
    public void scaleStats(final int level) {
        // Every stat is linear in level except rotation, which grows with the square of level.
        // Example at level 2: maxHealth and hitBoxW 100, hitBoxH 70, groupId 5, state and speedX
        // 27, priority 7, velocityX 60, velocityY 10, rotation 30. health is not changed, so it
        // can end up above or below the new maxHealth.
        this.maxHealth = 60 + level * 20;
        this.hitBoxW = 60 + level * 20;
        this.hitBoxH = 50 + level * 10;
        this.groupId = 3 + level;
        this.state = 25 + level;
        this.speedX = 25 + level;

        this.priority = 5 + level;
        this.velocityX = 20 + level * 20;
        this.velocityY = 0 + level * 5;
        this.rotation = 10 + 5 * level * level;
    }

    /**
     * Spawns a monster at specified position with configuration array.
     * 
     * @param config
     *            Monster configuration: [x, y, kind, active_flag, scale]
     */
    public void spawnAt(short[] config) {
        nextDelay = GameLevel.randomRange(15,25);
        // renderX takes the same x as posX, and angle below takes the same y, so the drawing
        // position matches the spawn before the first think.
        renderX = posX = config[0];
        posY = config[1];
        angle = posY;
        // The kind passes through a byte cast, so a config value above 127 wraps negative; for
        // example, 200 becomes -56.
        kind = (short) (byte) config[2];

        // A non-zero facing flag sets active.
        if (config[3] == 0) {
            active = false;
        } else {
            active = true;
        }

        weight = 200;
        // A scale of 0 in the config means a random scale from GameLevel.randomRange(1, 5).
        scale = config[4];
        delay = 9;
        nextState = 9;
        hitCount = (short) posX;
        spawnCount = (short) posY;

        if (scale == 0) {
            scale = GameLevel.randomRange(1,5);
        }
        // Example in mode 2 with scale 3: maxHealth 380, hitBoxW 75, hitBoxH (5 + 9) * 2 = 28,
        // groupId 15, timer 12. Mode 0 starts from 240 instead of 350.
        maxHealth = ((GameLevel.mode == 0) ? 240 : 350) + scale * 10;
        setDirection(DIR_DOWN);
        hitBoxW = 60 + scale * 5;
        hitBoxH = (5 + scale * 3) * 2;
        groupId = scale * 5;
        timer = 4 * scale;
        health = maxHealth;
        // The final state is STATE_WALK_B with cooldown 0; the earlier state-9 assignments are
        // overwritten here.
        setNextState(STATE_WALK_B);
    }

    /**
     * Checks if a point is within the enemy's box.
     * 
     * @param x
     *            X position to check.
     * @param y
     *            Y position to check.
     * @return true if point is within box.
     */
    public boolean inRange(int x, int y) {

        // Delegates to ImageBank.hitTest, using the sprite size set by loadSprites.
        if (ImageBank.hitTest(x, y, sizeW, sizeH, 36)) {
            return true;
        }
        return false;
    }

    /**
     * Checks if a position is within range.
     * 
     * @param minBase
     *            Base position.
     * @param posX
     *            Position to check.
     * @param maxPos
     *            Allowed distance from the base.
     * @param velX
     *            First value to compare.
     * @param velY
     *            Second value to compare.
     * @return true if in range and the values differ by less than 10.
     */
    public boolean isNear(int minBase, int posX, int maxPos, int velX, int velY) {
        // Bounds are inclusive: with minBase 100 and maxPos 20, positions 80 to 120 pass. The posX
        // parameter shadows the field.
        if (posX > minBase + maxPos || posX < minBase - maxPos)
            return false;

        // Then velX and velY must differ by less than 10; for example, 3 and 12 pass while 3 and
        // 13 fail.
        if (Math.abs(velY - velX) < 10)
            return true;

        return false;
    }

    /**
     * Checks if an object is within distance.
     * 
     * @param obj1
     *            First position.
     * @param obj2
     *            Second position.
     * @param distance
     *            Allowed distance.
     * @return true if within distance.
     */
    public boolean within(int obj1, int obj2, int distance) {
        // The test is strict: a gap equal to distance fails.
        if (Math.abs(obj1 - obj2) < distance)
            return true;
        return false;
    }

    /**
     * Processes player input and updates enemy state accordingly.
     */
    public void checkInput() {

        // Any left or right key
        if (GameCanvas.isKeyHeld(GameCanvas.KEY_4) || GameCanvas.isKeyHeld(GameCanvas.KEY_LEFT) ||
                GameCanvas.isKeyHeld(GameCanvas.KEY_6) || GameCanvas.isKeyHeld(GameCanvas.KEY_RIGHT)) {
            aggro = true;

        }

        // Idle with no pending state change
        if (delay == 9 && nextState == 9) {

            // Left is tested first, so holding both sides faces left. Left sets active, which
            // flips drawing and boxes, and right clears it.
            if (GameCanvas.isKeyHeld(GameCanvas.KEY_4) || GameCanvas.isKeyHeld(GameCanvas.KEY_LEFT)) {
                this.active = true;
                setNextState(Enemy.STATE_WALK_B);

            } else if (GameCanvas.isKeyHeld(GameCanvas.KEY_6) || GameCanvas.isKeyHeld(GameCanvas.KEY_RIGHT)) {
                this.active = false;
                setNextState(Enemy.STATE_WALK_B);
            } 

        }
    }

    /** Remaps a direction; mode 0 keeps it unchanged. */
    int mirrorDir(int frame, int dir) {
        // The frame parameter shadows the field. With 0 the direction is returned as is; with 4
        // the pairs 1-2 and 3-4 swap; with any other value 1 and 4 swap and 2 and 3 swap.
        // Directions outside 1 to 4 are returned unchanged.
        if (frame == 0)
            return dir;

        switch (dir) {
            case 1:
                return (frame == 4) ? 2 : 4;
            case 2:
                return (frame == 4) ? 1 : 3;
            case 3:
                return (frame == 4) ? 4 : 2;
            case 4:
                return (frame == 4) ? 3 : 1;
            default:
                return dir;
        }
    }
    
    public void addEffect(int originParam, int valueB, int valueC, int valueD, int valueE, int valueF, int valueG, int valueH, int valueI) {
        // The nine arguments fill slots 0 to 8 in order. Slots 9 and 10, the landing point read
        // for type-3 entries, start at 0. Slot 8 is the tick counter, so its initial value decides
        // how soon steering and the hit begin.
        final int[] newEffect = new int[11];
        newEffect[0] = originParam;
        newEffect[1] = valueB;
        newEffect[2] = valueC;
        newEffect[3] = valueD;
        newEffect[4] = valueE;
        newEffect[5] = valueF;
        newEffect[6] = valueG;
        newEffect[7] = valueH;
        newEffect[8] = valueI;
        newEffect[9] = 0;
        newEffect[10] = 0;
        effects.addElement((Object) newEffect);
    }

    // Maps an angle in degrees to one of twelve direction indices
    byte angleToDir(int angle) {
        // Twelve 30-degree sectors, counting down from 2: 45 gives 1, 100 gives 11, and 300 gives
        // 4. The sixth-sector test is inclusive, so 270 gives 6 while 271 gives 5. Anything below
        // 30, including negative angles, gives 2, and 330 or more gives 3.
        if (angle < 30) return 2;
        if (angle <  60) return 1;
        if (angle < 90) return 0;
        if (angle < 120) return 11;
        if (angle < 150) return 10;
        if (angle < 180) return 9;
        if (angle < 210) return 8;
        if (angle < 240) return 7;
        if (angle <= 270) return 6;
        if (angle < 300) return 5;
        if (angle < 330) return 4;
        return 3;
    }
    
    public void updateEffects(Vector effects) {
        // Walks backwards over the entries; this pass only updates entries and never removes them.
        for (int i = effects.size() - 1; i >= 0; --i) {
            final int[] effect = (int[]) effects.elementAt(i);
            boolean unset = false;
            if (effect[3] == -1) {
                unset = true;
            }
            // Types 0 and 2 take their drawing variant from game.getSpawnWeight, and types 1 and 3
            // from angleToDir; any other type is left alone. The counter in slot 8 is only read
            // here; updateProjectiles is what advances it.
            switch (effect[2]) {

                case 0: {
                    if (effect[8] == 3) {
                        // The vector runs from the effect to the enemy, with y negated so that up
                        // on screen becomes positive.
                        int theta = Draw.angleOf((posX - effect[0]) , -(posY - effect[1]));
                        effect[3] = game.getSpawnWeight(theta);
                    }
                    // Once the counter is above 2, each call moves the effect by the step
                    // GameLevel.computeStep returns toward the point sizeH above the enemy, the
                    // same point where updateProjectiles lands the hit.
                    if (effect[8] > 2) {
                        final int[] step = GameLevel.computeStep(effect[0], effect[1], posX, posY - sizeH, 2);
                        effect[0] += step[0];
                        effect[1] += step[1];
                    }
                    break;
                }
                case 1: {
                    if (effect[8] == 3) {
                        effect[3] = angleToDir(Draw.angleOf((posX - effect[0]) , -(posY - effect[1])));
                    }
                    if (effect[8] > 2) {
                        final int[] step = GameLevel.computeStep(effect[0], effect[1], posX, posY - sizeH, 2);
                        effect[0] += step[0];
                        effect[1] += step[1];
                    }
                    break;
                }
                  case 2: {
                    if (effect[8] == 3) {
                        int theta = Draw.angleOf((posX - effect[0]) , -(posY - effect[1]));
                        effect[3] = game.getSpawnWeight(theta);
                    }
                    if (effect[8] > 2) {
                        final int[] step = GameLevel.computeStep(effect[0], effect[1], posX, posY - sizeH, 2);
                        effect[0] += step[0];
                        effect[1] += step[1];
                    }
                    
                    break;
                }
                case 3: {
                    if (effect[8] == 3) {
                        effect[3] = angleToDir(Draw.angleOf((posX - effect[0]) , -(posY - effect[1])));
                    }
                    if (effect[8] > 2) {
                        final int[] step = GameLevel.computeStep(effect[0], effect[1], posX, posY - sizeH, 2);
                        effect[0] += step[0];
                        effect[1] += step[1];
                    }
                    break;
                }
             
            }
        }
    }

    /**
     * Walking backwards lets removeElementAt(i) drop the current entry without skipping the next
     * one.
     */
    public void updateProjectiles(Vector projectiles) {
        int[] lastThorn = null;
        int[] lastPoison = null;
        int[] lastIcicle = null;
        int[] lastArtillery = null;
        boolean triggerShake = false;
        for (int i = projectiles.size() - 1; i >= 0; --i) {
            final int[] projectile = (int[]) projectiles.elementAt(i);
            boolean hitPlayer = false;

            switch (projectile[2]) {

                case 0:
                case 1: 
                case 2: {
                    // The counter is pre-incremented, so an entry starting at 0 is drawn from the
                    // fourth call and hits on the fifth.
                    if (++projectile[8] == 5) {
                        hitPlayer = true;
                        // The snap puts the entry at the enemy's current head point, wherever
                        // steering had left it.
                        projectile[0] = posX;
                        projectile[1] = posY - sizeH;
                    }

                    if (projectile[8] > 3) {
                        // Type 0 draws through drawSpark, type 1 through skip, and type 2 through
                        // chooseFrame, each with slot 3 as the variant.
                        if (projectile[2] == 0) {
                            drawSpark(projectile[0], projectile[1], projectile[3]);
                        } else if (projectile[2] == 1) {
                            skip(projectile[0], projectile[1], projectile[3]);
                        } else if (projectile[2] == 2) {
                            chooseFrame(projectile[0], projectile[1], projectile[3]);
                        }
                    }
                    if (hitPlayer) {
                        // Slot 7 is the damage and slot 2 the hit type, which takeHit uses to
                        // choose the effect and the next state.
                        takeHit(projectile[7], projectile[2]);
                        // A type-2 hit that leaves the enemy alive ends in state 25, the slowed
                        // walk.
                        if (projectile[2] == 2 && health > 0) {
                            this.setNextState((short) 25);
                        }
                        projectiles.removeElementAt(i);
                    }
                    break;
                }
                case 3: {
                    // Type 3 is drawn from counter 4 onward. Once the counter passes 3 plus slot
                    // 6, the entry jumps to the landing point in slots 9 and 10, shakes the view,
                    // hits and is removed. Example: starting from 0 with slot 6 set to 4, it is
                    // drawn on calls 4 to 8, the last time at the landing point, where it hits.
                    if (++projectile[8] > 3) {
                        if (projectile[8] > 3 + projectile[6]) {
                            projectile[0] = projectile[9];
                            projectile[1] = projectile[10];
                        }
                        drawIconAt(projectile[0], projectile[1], projectile[3]);
                    }
                    if (projectile[8] > 3 + projectile[6]) {
                        // scrollSteps is raised to 6 only from below 1, so a shake already in
                        // progress is not restarted.
                        if (game.view.scrollSteps < 1) {
                            game.view.scrollSteps = 6;
                        }
                        // A type-3 hit shows effect 39 and sends a surviving enemy to state 38.
                        takeHit(projectile[7], projectile[2]);
                        projectiles.removeElementAt(i);
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Runs moveStep ticksAhead times with the stored step sizes, so the prediction follows turns
     * at tile centres, then restores position and direction. active and previousDir keep whatever
     * the simulated steps set. A stunned enemy, or a ticksAhead of 0, returns the current
     * position.
     */
    int[] peekPosition(int ticksAhead) {
        int[] position = new int[2];
        int savedX = posX;
        int savedY = posY;
        int savedDir = frame;

        for (int i = 0; i < ticksAhead; ++i) {

            switch (frame) {
                case 1:
                    moveStep(0, -stepY);
                    break;
                case 2:
                    this.active = false;
                    moveStep(stepX, 0);
                    break;
                case 3:
                    moveStep(0, stepY);
                    break;
                case 4:
                    this.active = true;
                    moveStep(-stepX, 0);
                    break;
            }
        }

        position[0] = posX;
        position[1] = posY;
        frame = savedDir;
        posX = savedX;
        posY = savedY;
        return position;
    }

          /**
           * Returns 11 while the gap divided by 10 is below 12, which covers gaps up to 119;
           * beyond that it returns the gap divided by 12, plus 1. Example: 0 to 100 gives 11, and
           * 0 to 200 gives 17.
           */
          public int stepsFor(int i, int j) {
        int k = 0;
        if (Math.abs((j - i) / 10) < 12) {
            k = 11;
        } else {
            k = Math.abs(j - i) / 12 + 1;
        }
        return k;
    }

      /**
       * Integer division truncates toward zero before the result is clamped to -12 to 12. Example:
       * 0 to 200 at scale 10 gives 20, clamped to 12. scale must be non-zero.
       */
      public int clampDelta(int min, int max, int scale) {
        int diff = 0;
        diff = (max - min) / scale;
        if (diff > 12) {
            diff = 12;
        }
        if (diff < -12) {
            diff = -12;
        }
        return diff;
    }
      
       /**
        * Computes height squared minus twice the change from from to to, divided by twice height,
        * with integer truncation. Example from 100 to 60 with height 10: (100 + 80) / 20 = 9.
        * height must be non-zero.
        */
       int jumpVelocity(int from, int to, int height) {
        int t2h = height * height;
        int vel = t2h - 2 * (to - from);
        return vel / (2 * height);
    }

    void drawCursor(int x, int y, int animCounter) {
        // Four 15-by-15 cells in a 2-by-2 grid on image 61, cycled by GameCanvas.tick and drawn
        // with priority posY + 1.
        final int[][] cursorFrames = new int[][] { { 0, 0, 15, 15 }, { 16, 0, 15, 15 }, { 0, 16, 15, 15 }, { 16, 16, 15, 15 } };
        Draw.drawRegion(61, x, y, cursorFrames[GameCanvas.tick % 4], 33, (byte) 0, posY + 1);
    }
    
    
    void chooseFrame(int x, int y, int type) {
        int frameIndex = 0;
        // Types 1 to 4 map to even frames 8 to 14, and types 5 to 8 map to odd frames 9 to 15; any
        // other type gives 0.
        switch (type) {
            case 1: {
                frameIndex = 8;
                break;
            }
            case 2: {
                frameIndex = 10;
                break;
            }
            case 3: {
                frameIndex = 12;
                break;
            }
            case 4: {
                frameIndex = 14;
                break;
            }
            case 5: {
                frameIndex = 9;
                break;
            }
            case 6: {
                frameIndex = 11;
                break;
            }
            case 7: {
                frameIndex = 13;
                break;
            }
            case 8: {
                frameIndex = 15;
                break;
            }
        }
    }
    
     void skip(int x, int y, int type) {

    }

    void drawIconAt(int x, int y, int type) {
        // Draws frame number type of image 58, shifted by attackOffsetY, with y as the last
        // argument.
        Draw.drawFrame(58, type, x, y + this.attackOffsetY, Effects.iconModules, Effects.iconFrames, false, false, y);
    }

    void drawSpark(int x, int y, int type) {
        // Four source rectangles given as {x, y, width, height}. The type picks a row and a
        // transform: 2 gives row 3; 3 and 6 give row 2; 7 gives row 2 with transform 1; 4 gives
        // row 1 with transform 3; 5 gives row 1; 8 gives row 1 with transform 1; any other type
        // gives row 0.
        final int[][] frames = { { 0, 0, 16, 33 }, { 16, 1, 28, 25 }, { 44, 1, 28, 25 }, { 72, 10, 33, 16 } };
        int frameRow = 0;
        int transform = 0;
        switch (type) {
            case 2:
                frameRow = 3;
                break;
            case 3:
                frameRow = 2;
                transform = 0;
                break;
            case 4:
                frameRow = 1;
                transform = 3;
                break;
            case 5:
                frameRow = 1;
                break;
            case 6:
                frameRow = 2;
                break;
            case 7:
                frameRow = 2;
                transform = 1;
                break;
            case 8:
                frameRow = 1;
                transform = 1;
                break;
            default:
                break;
        }
    }
    
    void setSpeedByKind(int kind, int scale) {
        // Only the STATE_WALK_ kinds set hitBoxH, each linearly in scale. For example,
        // STATE_WALK_E at scale 2 gives 350 and STATE_WALK_B at scale 1 gives 75. Other kinds keep
        // their current value.
        switch (kind) {
            case Enemy.STATE_WALK_A:
                hitBoxH = 100 * scale;
                break;
            case Enemy.STATE_WALK_B:
                hitBoxH = 100 * scale - 25;
                break;
            case Enemy.STATE_WALK_C:
                hitBoxH = 25 * scale;
                break;
            case Enemy.STATE_WALK_D:
                hitBoxH = 50 * scale;
                break;
            case Enemy.STATE_WALK_E:
                hitBoxH = 150 * scale + 50;
                break;

        }
    }
    
    /**
     * Health pool by KIND_ and scale. Example: KIND_A at scale 2 gives 800. A scale of 0 first
     * sets health to 1, but any KIND_ then overwrites it with its base value.
     */
    void setHealthByKind(int kind, int scale) {
        if (scale == 0)
            health = 1;
        // Kinds outside KIND_ leave maxHealth and health as they were, apart from the scale-0 case
        // above.
        switch (kind) {
            case Enemy.KIND_A:
                maxHealth = 300 * scale + 200;
                health = maxHealth;
                break;
            case Enemy.KIND_B:
                maxHealth = 300 * scale + 100;
                health = maxHealth;
                break;
            case Enemy.KIND_C:
                maxHealth = 350 * scale + 100;
                health = maxHealth;
                break;
            case Enemy.KIND_D:
                maxHealth = 300 * scale + 500;
                health = maxHealth;
                break;
            case Enemy.KIND_E:
                maxHealth = 350 * scale + 250;
                health = maxHealth;
                break;
            case Enemy.KIND_F:
                maxHealth = 250 * scale + 100;
                health = maxHealth;
                break;
            case Enemy.KIND_G:
                maxHealth = 300 * scale + 200;
                health = maxHealth;
                break;
            case Enemy.KIND_H:
                maxHealth = 500 * scale + 500;
                health = maxHealth;
                break;
        }
    }
    
    void setStatsByLevel(int kind, int scale) {
        // Only the kind matters: KIND_H moves 5 pixels per step, KIND_C 4, KIND_A, B and G 3, and
        // KIND_D, E and F 2. Other kinds keep their current step size.
        switch (kind) {
            case Enemy.KIND_A:
                stepX = 3;
                stepY = 3;
                break;
            case Enemy.KIND_B:
                stepX = 3;
                stepY = 3;
                break;
            case Enemy.KIND_C:
                stepX = 4;
                stepY = 4;
                break;
            case Enemy.KIND_D:
                stepX = 2;
                stepY = 2;
                break;
            case Enemy.KIND_E:
                stepX = 2;
                stepY = 2;
                break;
            case Enemy.KIND_F:
                stepX = 2;
                stepY = 2;
                break;
            case Enemy.KIND_G:
                stepX = 3;
                stepY = 3;
                break;
            case Enemy.KIND_H:
                stepX = 5;
                stepY = 5;
                break;
        }
    }
}
