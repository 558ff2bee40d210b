/*
 * Runs the in-level shop where the player places one of five object kinds (codes 20 to 24) on the
 * tile under the player, sells it, or raises its scale. It also keeps upgrade rows, draws wrapped
 * text and handles four save slots stored in a RecordStore. setScene picks scene 0 (buy) or 7
 * (sell/upgrade), and paint and handleKey both switch on that static value, so they always serve
 * the same view; confirming a choice sets GameCanvas status back to play. Much of the state is
 * static and shared: gold lives on GameLevel, selection holds cursors for several screens, and
 * entries, heroUpgrades and slotInfo are byte tables whose rows are packed by count byte [2].
 * initCosts must run before any shop drawing or input, because costs, costsAlt and upgradeCosts
 * start null.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class UpgradeScreen {
    GameLevel game;
    /**
     * Rows indexed by upgrade id; applyBonuses reads columns 3, 4 and 6 as bonus sizes for groups
     * 0, 1 and 2, onSelectEvent reads column 8 and computeSlotLevel reads column 0.
     */
    static short[][] charStats;
    /**
     * Text per entry id, picked by entries[selection[3]][0] in drawSlotDetail and wrapped before
     * drawing.
     */
    static String[] captions;
    static String[] labels;
    /**
     * Written as the last int of a save record and restored only by a full load; starts at 50.
     */
    static int coins;
    /**
     * Placement price per kind, in kindIds order; handleBuyInput tests gold against it, and
     * drawSlotInfo shows it as the upgrade price for every kind except 23.
     */
    static short[] costs;
    /**
     * Same as costs except index 3, which is 35 instead of 15; it is kind 23's displayed upgrade
     * price, matching the 35 that handleUpgradeInput charges for that kind.
     */
    static short[] costsAlt;
    /**
     * Five values per kind, picked by scale minus one. They equal the refunds handleUpgradeInput
     * pays on sale: kind 20 at scale 2 shows and refunds upgradeCosts[0][1] = 50.
     */
    static short[][] upgradeCosts;
    String storeName;
    /**
     * Forty packed rows of 30 bytes: [0] id, [1] a second key matched by recordEntry, [2] count (0
     * means empty and ends the packed part), [10] level as written by addEntry.
     */
    static byte[][] entries;
    /**
     * Three rows in the same layout as entries; applyBonuses applies each row whose count is above
     * 0.
     */
    static byte[][] heroUpgrades;
    /**
     * Per save slot: two-digit year, month, day, hour, minute, second and player scale. A month of
     * 0 marks a slot that was never saved, since saveSlot writes 1 to 12.
     */
    static byte[][] slotInfo;
    public static final byte ID_0 = 0;
    public static final byte ID_1 = 1;
    public static final byte ID_2 = 2;
    public static final byte ID_3 = 3;
    public static final byte ID_4 = 4;
    public static final byte ID_5 = 5;
    public static final byte ID_6 = 6;
    public static final byte ID_7 = 7;
    public static final byte ID_8 = 8;
    public static final byte ID_11 = 11;
    public static final byte ID_12 = 12;
    public static final byte ID_13 = 13;
    public static final byte ID_14 = 14;
    public static final byte ID_15 = 15;
    public static final byte ID_16 = 16;
    public static final byte ID_17 = 17;
    public static final byte ID_18 = 18;
    public static final byte ID_19 = 19;
    public static final byte ID_20 = 20;
    public static final byte ID_21 = 21;
    public static final byte ID_22 = 22;
    public static final byte ID_23 = 23;
    public static final byte ID_24 = 24;
    public static final byte ID_25 = 25;
    public static final byte ID_26 = 26;
    public static final byte ID_27 = 27;
    public static final byte ID_28 = 28;
    public static final int LIMIT_10 = 10;
    RecordStore store;
    /**
     * Shared cursor array: [1] is the kind on the buy screen, [2] the heroUpgrades row, [3] the
     * entries row and [6] the save slot.
     */
    static int[] selection;
    int cursor;
    boolean ended;
    static final int STAT_COUNT = 4;
    static final int SLOT_COUNT = 4;
    static int pageSize;
    public static final byte LIMIT = 30;
    static final byte CMD_0 = 0;
    static final byte CMD_1 = 1;
    static final byte CMD_2 = 2;
    static final byte CMD_3 = 3;
    static final byte CMD_4 = 4;
    static final byte CMD_5 = 5;
    static final byte CMD_6 = 6;
    static final byte CMD_7 = 7;
    static final byte CMD_8 = 8;
    static final byte CMD_9 = 9;
    static final byte CMD_10 = 10;
    static final byte CMD_11 = 11;
    static final byte CMD_12 = 12;
    static int scene;
    public static final int SCENE_0 = 0;
    public static final int SCENE_2 = 2;
    public static final int SCENE_3 = 3;
    public static final int SCENE_4 = 4;
    public static final int SCENE_5 = 5;
    public static final int SCENE_6 = 6;
    public static final int SCENE_7 = 7;
    /**
     * Image id per kind, drawn below the grid for selection[1].
     */
    int[] iconIds;
    /**
     * Source rectangles {x, y, w, h} in image 30 for the five kind overlays, in the same order as
     * kindIds.
     */
    int[][] panelRects;
    /**
     * Sprite frame per kind for the placement preview; the same value selects the Enemy.SIZE_TABLE
     * row used to centre that preview.
     */
    static byte[] frameIndex;
    /**
     * Set by drawSlotInfo. It is true when gold is below the upgrade price or the object is
     * already at maxLevel, and true adds a second overlay on the upgrade button.
     */
    static boolean canBuy;
    static boolean enabled;
    static byte[][] ladder = new byte[5][30];
    static int[] levelCounts = new int[9];
    /**
     * Kind codes in selection order. The same codes appear as Enemy.damage in every switch here
     * and are written into tileFlags on placement.
     */
    static byte[] kindIds;
    /**
     * Side chosen on the upgrade screen: 0 sells (left, marker at x + 0) and 1 upgrades (right,
     * marker at x + 59).
     */
    static int buyMode;
    boolean ended2;
    public static final byte ACTION_0 = 0;
    public static final byte ACTION_3 = 3;
    public static final byte ACTION_4 = 4;
    public static final byte ACTION_5 = 5;
    public static final byte ACTION_6 = 6;
    public static final byte ACTION_10 = 10;
    public static final byte ACTION_11 = 11;
    public static final byte MODE_0 = 0;
    public static final byte MODE_1 = 1;
    public static final byte MODE_2 = 2;
    public static final byte LIMIT_50 = 50;
    public static final byte TAB_0 = 0;
    public static final byte TAB_1 = 1;
    public static final byte TAB_2 = 2;
    public static final byte TAB_3 = 3;
    int[] colors;
    Calendar calendar;

    /**
     * storeName holds the same name that openStore passes to RecordStore.openRecordStore.
     */
    public UpgradeScreen(GameLevel game) {
        this.storeName = "kbz";
        this.iconIds = new int[] { 39, 63, 62, 13, 11 };
        this.panelRects = new int[][] { { 19, 0, 33, 45 }, { 57, 0, 33, 45 }, { 0, 46, 33, 45 }, { 39, 46, 33, 45 }, { 77, 46, 33, 45 } };
        this.colors = new int[] { 16777215, 6514420, 16515327, 16776192 };
        this.game = game;
    }

    /**
     * Must run before drawSlotInfo, handleBuyInput or paint in scene 7, which all index these
     * arrays.
     */
    public void initCosts() {
        UpgradeScreen.costs = new short[] { 35, 45, 45, 15, 80 };
        UpgradeScreen.costsAlt = new short[] { 35, 45, 45, 35, 80 };
        UpgradeScreen.upgradeCosts = new short[][] { { 20, 50, 75, 95, 110 }, { 30, 60, 80, 100, 120 }, { 30, 60, 80, 100, 120 }, { 10, 15, 25, 40, 55 }, { 60, 100, 130, 150, 180 } };
    }

    public void onLevelEvent(final int cmd, final int actionId, final int newIndex) {
    }

    /**
     * Moves GameCanvas into the upgrade state and records which view paint and handleKey serve;
     * only 0 (buy) and 7 (sell/upgrade) draw or react, and any other value does nothing in either
     * method.
     */
    public static void setScene(final int cmd) {
        GameCanvas.setStatus(GameCanvas.STATE_UPGRADE);
        UpgradeScreen.scene = cmd;
    }

    public void paint(final Graphics g) {
        switch (UpgradeScreen.scene) {
            case 0: {
                this.game.renderFrame(g, false);
                // The grid anchor and the selected kind's icon, 100 pixels below it, both add the
                // TileMap scroll to fixed offsets.
                this.drawCharacterGrid(70 + TileMap.scrollX, 60 + TileMap.scrollY);
                Draw.draw(this.iconIds[UpgradeScreen.selection[1]], 60 + TileMap.scrollX, 60 + TileMap.scrollY + 100, 20, (byte)0, 1000);
                break;
            }
            case 7: {
                this.game.renderFrame(g, false);
                // The panel sits under the player's tile. At column 0 it moves 50 pixels right and
                // at column 14 it moves 50 pixels left; with 16-pixel tiles, column 0 gives x = 0
                // - 16 + 50 = 34.
                if (this.game.player.posX == 0) {
                    this.drawSlotInfo(this.game.player.posX * TileMap.tileWidth - 16 + 50, this.game.player.posY * TileMap.tileHeight + 46);
                    break;
                }
                if (this.game.player.posX == 14) {
                    this.drawSlotInfo(this.game.player.posX * TileMap.tileWidth - 16 - 50, this.game.player.posY * TileMap.tileHeight + 46);
                    break;
                }
                this.drawSlotInfo(this.game.player.posX * TileMap.tileWidth - 16, this.game.player.posY * TileMap.tileHeight + 46);
                break;
            }
        }
    }

    public void handleKey(final int keyCode) {
        switch (UpgradeScreen.scene) {
            case 0: {
                this.handleBuyInput(keyCode);
                break;
            }
            case 7: {
                this.handleUpgradeInput(keyCode);
                break;
            }
        }
    }

    /**
     * Each kind's panel overlay is drawn while gold is below its price from costs (35, 45, 45,
     * 15, 80). The middle two kinds share a price and are drawn together.
     */
    void drawCharacterGrid(final int x, final int y) {
        if (this.game.gold < 35) {
            Draw.draw(30, x + 18, y, this.panelRects[0], 20, (byte)0, 1001);
        }
        if (this.game.gold < 45) {
            Draw.draw(30, x + 56, y, this.panelRects[1], 20, (byte)0, 1001);
            Draw.draw(30, x, y + 45, this.panelRects[2], 20, (byte)0, 1001);
        }
        if (this.game.gold < 15) {
            Draw.draw(30, x + 38, y + 45, this.panelRects[3], 20, (byte)0, 1001);
        }
        if (this.game.gold < 80) {
            Draw.draw(30, x + 76, y + 45, this.panelRects[4], 20, (byte)0, 1001);
        }
        // Frame image 29 is drawn after the gold-based overlays.
        Draw.draw(29, x, y, 20, (byte)0, 1000);
        // Marker offsets per kind, in the same order as panelRects, so the marker sits over the
        // selected kind's panel.
        final int[][] offsets = { { 35, -2 }, { 72, -2 }, { 17, 40 }, { 53, 40 }, { 91, 40 } };
        this.drawMarker(x + offsets[UpgradeScreen.selection[1]][0], y + offsets[UpgradeScreen.selection[1]][1], 1002);
        // Moves the player sprite to the preview frame of the selected kind, centred on the
        // player's tile: x subtracts SIZE_TABLE column 2 whole, while y subtracts half of column
        // 3.
        this.game.player.placeAt(this.game.player.posX * TileMap.tileWidth + TileMap.tileWidth / 2 - Enemy.SIZE_TABLE[UpgradeScreen.frameIndex[UpgradeScreen.selection[1]]][2], this.game.player.posY * TileMap.tileHeight + TileMap.tileHeight / 2 - Enemy.SIZE_TABLE[UpgradeScreen.frameIndex[UpgradeScreen.selection[1]]][3] / 2, UpgradeScreen.frameIndex[UpgradeScreen.selection[1]]);
    }

    /**
     * Draws the sell/upgrade panel for the object on the player's tile. The left number is
     * upgradeCosts at its current scale, which is its sale refund, and the right number is the
     * upgrade price. When no object is on the tile, only the background is drawn and canBuy keeps
     * its earlier value.
     */
    void drawSlotInfo(final int x, final int y) {
        Draw.draw(32, x, y - 8, 0, 0, 28, 47, 3, (byte)0, 1000);
        int slotIndex = this.game.indexOfObjectAt(this.game.player.posX, this.game.player.posY);
        if (slotIndex != -1) {
            final Enemy gameObject = (Enemy)this.game.objects.elementAt(slotIndex);
            // damage holds the kind code; any other value draws no prices and leaves canBuy
            // unchanged.
            switch (gameObject.damage) {
                case 20: {
                    Draw.draw(35, UpgradeScreen.costs[0], x + 54, y + 16, 8, 1, 36, 1001, 7, 0);
                    if (gameObject.scale == 1) {
                        Draw.draw(35, UpgradeScreen.upgradeCosts[0][0], x - 3, y + 15, 8, 1, 36, 1001, 7, 0);
                    }
                    else if (gameObject.scale == 2) {
                        Draw.draw(35, UpgradeScreen.upgradeCosts[0][1], x - 3, y + 15, 8, 1, 36, 1001, 7, 0);
                    }
                    else if (gameObject.scale == 3) {
                        Draw.draw(35, UpgradeScreen.upgradeCosts[0][2], x - 3, y + 15, 8, 1, 36, 1001, 7, 0);
                    }
                    else if (gameObject.scale == 4) {
                        Draw.draw(35, UpgradeScreen.upgradeCosts[0][3], x - 3, y + 15, 8, 1, 36, 1001, 7, 0);
                    }
                    else if (gameObject.scale == 5) {
                        Draw.draw(35, UpgradeScreen.upgradeCosts[0][4], x - 3, y + 15, 8, 1, 36, 1001, 7, 0);
                    }
                    // canBuy becomes true when the upgrade cannot be bought, either because gold
                    // is too low or because scale is already at maxLevel.
                    if (this.game.gold < 35 || gameObject.scale == gameObject.maxLevel) {
                        UpgradeScreen.canBuy = true;
                        break;
                    }
                    UpgradeScreen.canBuy = false;
                    break;
                }
                case 21: {
                    Draw.draw(35, UpgradeScreen.costs[1], x + 54, y + 16, 8, 1, 36, 1001, 7, 0);
                    if (gameObject.scale == 1) {
                        Draw.draw(35, UpgradeScreen.upgradeCosts[1][0], x - 3, y + 15, 8, 1, 36, 1001, 7, 0);
                    }
                    else if (gameObject.scale == 2) {
                        Draw.draw(35, UpgradeScreen.upgradeCosts[1][1], x - 3, y + 15, 8, 1, 36, 1001, 7, 0);
                    }
                    else if (gameObject.scale == 3) {
                        Draw.draw(35, UpgradeScreen.upgradeCosts[1][2], x - 3, y + 15, 8, 1, 36, 1001, 7, 0);
                    }
                    else if (gameObject.scale == 4) {
                        Draw.draw(35, UpgradeScreen.upgradeCosts[1][3], x - 3, y + 15, 8, 1, 36, 1001, 7, 0);
                    }
                    else if (gameObject.scale == 5) {
                        Draw.draw(35, UpgradeScreen.upgradeCosts[1][4], x - 3, y + 15, 8, 1, 36, 1001, 7, 0);
                    }
                    if (this.game.gold < 45 || gameObject.scale == gameObject.maxLevel) {
                        UpgradeScreen.canBuy = true;
                        break;
                    }
                    UpgradeScreen.canBuy = false;
                    break;
                }
                case 22: {
                    Draw.draw(35, UpgradeScreen.costs[2], x + 54, y + 16, 8, 1, 36, 1001, 7, 0);
                    if (gameObject.scale == 1) {
                        Draw.draw(35, UpgradeScreen.upgradeCosts[2][0], x - 3, y + 15, 8, 1, 36, 1001, 7, 0);
                    }
                    else if (gameObject.scale == 2) {
                        Draw.draw(35, UpgradeScreen.upgradeCosts[2][1], x - 3, y + 15, 8, 1, 36, 1001, 7, 0);
                    }
                    else if (gameObject.scale == 3) {
                        Draw.draw(35, UpgradeScreen.upgradeCosts[2][2], x - 3, y + 15, 8, 1, 36, 1001, 7, 0);
                    }
                    else if (gameObject.scale == 4) {
                        Draw.draw(35, UpgradeScreen.upgradeCosts[2][3], x - 3, y + 15, 8, 1, 36, 1001, 7, 0);
                    }
                    else if (gameObject.scale == 5) {
                        Draw.draw(35, UpgradeScreen.upgradeCosts[2][4], x - 3, y + 15, 8, 1, 36, 1001, 7, 0);
                    }
                    if (this.game.gold < 45 || gameObject.scale == gameObject.maxLevel) {
                        UpgradeScreen.canBuy = true;
                        break;
                    }
                    UpgradeScreen.canBuy = false;
                    break;
                }
                case 23: {
                    Draw.draw(35, UpgradeScreen.costsAlt[3], x + 54, y + 16, 8, 1, 36, 1001, 7, 0);
                    if (gameObject.scale == 1) {
                        Draw.draw(35, UpgradeScreen.upgradeCosts[3][0], x - 3, y + 15, 8, 1, 36, 1001, 7, 0);
                    }
                    else if (gameObject.scale == 2) {
                        Draw.draw(35, UpgradeScreen.upgradeCosts[3][1], x - 3, y + 15, 8, 1, 36, 1001, 7, 0);
                    }
                    else if (gameObject.scale == 3) {
                        Draw.draw(35, UpgradeScreen.upgradeCosts[3][2], x - 3, y + 15, 8, 1, 36, 1001, 7, 0);
                    }
                    else if (gameObject.scale == 4) {
                        Draw.draw(35, UpgradeScreen.upgradeCosts[3][3], x - 3, y + 15, 8, 1, 36, 1001, 7, 0);
                    }
                    else if (gameObject.scale == 5) {
                        Draw.draw(35, UpgradeScreen.upgradeCosts[3][4], x - 3, y + 15, 8, 1, 36, 1001, 7, 0);
                    }
                    // Kind 23 tests 35, its costsAlt price, not its placement price of 15.
                    if (this.game.gold < 35 || gameObject.scale == gameObject.maxLevel) {
                        UpgradeScreen.canBuy = true;
                        break;
                    }
                    UpgradeScreen.canBuy = false;
                    break;
                }
                case 24: {
                    Draw.draw(35, UpgradeScreen.costs[4], x + 54, y + 16, 8, 1, 36, 1001, 7, 0);
                    if (gameObject.scale == 1) {
                        Draw.draw(35, UpgradeScreen.upgradeCosts[4][0], x - 3, y + 15, 8, 1, 36, 1001, 7, 0);
                    }
                    else if (gameObject.scale == 2) {
                        Draw.draw(35, UpgradeScreen.upgradeCosts[4][1], x - 3, y + 15, 8, 1, 36, 1001, 7, 0);
                    }
                    else if (gameObject.scale == 3) {
                        Draw.draw(35, UpgradeScreen.upgradeCosts[4][2], x - 3, y + 15, 8, 1, 36, 1001, 7, 0);
                    }
                    else if (gameObject.scale == 4) {
                        Draw.draw(35, UpgradeScreen.upgradeCosts[4][3], x - 3, y + 15, 8, 1, 36, 1001, 7, 0);
                    }
                    else if (gameObject.scale == 5) {
                        Draw.draw(35, UpgradeScreen.upgradeCosts[4][4], x - 3, y + 15, 8, 1, 36, 1001, 7, 0);
                    }
                    if (this.game.gold < 80 || gameObject.scale == gameObject.maxLevel) {
                        UpgradeScreen.canBuy = true;
                        break;
                    }
                    UpgradeScreen.canBuy = false;
                    break;
                }
            }
        }
        // The crop at x 28 is drawn in both cases; when canBuy is true, the crop at x 58 is drawn
        // over it on the upgrade button.
        if (UpgradeScreen.canBuy) {
            Draw.draw(32, x + 58, y - 8, 28, 0, 29, 47, 3, (byte)0, 1000);
            Draw.draw(32, x + 58, y - 8, 58, 0, 29, 47, 3, (byte)0, 1000);
        }
        else {
            Draw.draw(32, x + 58, y - 8, 28, 0, 29, 47, 3, (byte)0, 1000);
        }
        // Marker offset per buyMode: index 0 is over the sell side and index 1 over the upgrade
        // side.
        final int[][] offsets = { { 0, -18 }, { 59, -17 } };
        this.drawMarkerAbove(x + offsets[UpgradeScreen.buyMode][0], y + offsets[UpgradeScreen.buyMode][1], 1000);
    }

    /**
     * Buy screen input. The select keys place the chosen kind on the player's tile when there is
     * enough gold, then return to status 7. Left and right step selection[1] through the five
     * kinds, 0..4.
     */
    public void handleBuyInput(final int keyCode) {
        switch (keyCode) {
            case GameCanvas.KEY_FIRE:
            case GameCanvas.KEY_5: {
                // Gold is checked against the listed price before anything changes, so a failed
                // purchase leaves the screen open.
                if (this.game.gold < UpgradeScreen.costs[UpgradeScreen.selection[1]]) {
                    return;
                }
                // The new object and its tileFlags cell both take the kind code, so later lookups
                // by tile find it.
                this.game.objects.addElement(new Enemy(this.game.player.posX, this.game.player.posY, UpgradeScreen.kindIds[UpgradeScreen.selection[1]]));
                this.game.view.tileFlags[this.game.view.tileIndex(this.game.player.posX, this.game.player.posY)] = UpgradeScreen.kindIds[UpgradeScreen.selection[1]];
                // The charge is picked by the damage of the object found on the tile, and each
                // amount equals the costs value for that kind.
                final int slotIndex = this.game.indexOfObjectAt(this.game.player.posX, this.game.player.posY);
                if (slotIndex != -1) {
                    switch (((Enemy)this.game.objects.elementAt(slotIndex)).damage) {
                        case 20: {
                            this.game.gold -= 35;
                            break;
                        }
                        case 21: {
                            this.game.gold -= 45;
                            break;
                        }
                        case 22: {
                            this.game.gold -= 45;
                            break;
                        }
                        case 23: {
                            this.game.gold -= 15;
                            break;
                        }
                        case 24: {
                            this.game.gold -= 80;
                            break;
                        }
                    }
                }
                if (this.game.gold == 0) {
                    this.game.gold = 0;
                }
                GameCanvas.setStatus(GameCanvas.STATE_PLAY);
                break;
            }
            case GameCanvas.KEY_SOFT_RIGHT: {
                // Soft right closes the screen only while GameCanvas.wasMoved is false.
                if (GameCanvas.wasMoved) {
                    return;
                }
                GameCanvas.setStatus(GameCanvas.STATE_PLAY);
                break;
            }
            case GameCanvas.KEY_RIGHT:
            case GameCanvas.KEY_6: {
                // The selection is clamped to 0..4 and does not wrap.
                if (UpgradeScreen.selection[1] < 4) {
                    ++UpgradeScreen.selection[1];
                    break;
                }
                break;
            }
            case GameCanvas.KEY_LEFT:
            case GameCanvas.KEY_4: {
                if (UpgradeScreen.selection[1] > 0) {
                    --UpgradeScreen.selection[1];
                    break;
                }
                break;
            }
        }
    }

    /**
     * Upgrade screen for the object under the player. buyMode 0 sells it and adds a refund to
     * gold. buyMode 1 raises its scale by one for a fixed price, unless it is already at
     * maxLevel.
     */
    public void handleUpgradeInput(final int keyCode) {
        switch (keyCode) {
            case GameCanvas.KEY_FIRE:
            case GameCanvas.KEY_5: {
                final int slotIndex = this.game.indexOfObjectAt(this.game.player.posX, this.game.player.posY);
                // With no object on the tile, the key is ignored and the screen stays open.
                if (slotIndex == -1) {
                    return;
                }
                final Enemy gameObject = (Enemy)this.game.objects.elementAt(slotIndex);
                // At maxLevel only selling has an effect; buyMode 1 goes straight to the status
                // change below and charges nothing.
                if (gameObject.scale == gameObject.maxLevel) {
                    if (UpgradeScreen.buyMode == 0) {
                        this.game.objects.removeElementAt(slotIndex);
                        this.game.view.tileFlags[this.game.view.tileIndex(this.game.player.posX, this.game.player.posY)] = -1;
                        // gameObject still refers to the removed object, so its kind and scale
                        // remain readable for the refund. At maxLevel the refund is the fifth
                        // upgradeCosts value, and it is paid only when that level is 5.
                        switch (gameObject.damage) {
                            case 20: {
                                if (gameObject.scale == 5) {
                                    this.game.gold += 110;
                                    break;
                                }
                                break;
                            }
                            case 21: {
                                if (gameObject.scale == 5) {
                                    this.game.gold += 120;
                                    break;
                                }
                                break;
                            }
                            case 22: {
                                if (gameObject.scale == 5) {
                                    this.game.gold += 120;
                                    break;
                                }
                                break;
                            }
                            case 23: {
                                if (gameObject.scale == 5) {
                                    this.game.gold += 55;
                                    break;
                                }
                                break;
                            }
                            case 24: {
                                if (gameObject.scale == 5) {
                                    this.game.gold += 180;
                                    break;
                                }
                                break;
                            }
                        }
                    }
                }
                else if (UpgradeScreen.buyMode == 1) {
                    // Each step costs the costsAlt amount for the kind (35, 45, 45, 35, 80). With
                    // too little gold, scale stays the same but the screen still closes.
                    switch (gameObject.damage) {
                        case 20: {
                            if (this.game.gold >= 35) {
                                this.game.gold -= 35;
                                ++gameObject.scale;
                                gameObject.emitAttack();
                                break;
                            }
                            break;
                        }
                        case 21: {
                            if (this.game.gold >= 45) {
                                this.game.gold -= 45;
                                ++gameObject.scale;
                                gameObject.emitAttack();
                                break;
                            }
                            break;
                        }
                        case 22: {
                            if (this.game.gold >= 45) {
                                this.game.gold -= 45;
                                ++gameObject.scale;
                                gameObject.emitAttack();
                                break;
                            }
                            break;
                        }
                        case 23: {
                            if (this.game.gold >= 35) {
                                this.game.gold -= 35;
                                ++gameObject.scale;
                                gameObject.emitAttack();
                                break;
                            }
                            break;
                        }
                        case 24: {
                            if (this.game.gold >= 80) {
                                this.game.gold -= 80;
                                ++gameObject.scale;
                                gameObject.emitAttack();
                                break;
                            }
                            break;
                        }
                    }
                }
                else if (UpgradeScreen.buyMode == 0) {
                    this.game.objects.removeElementAt(slotIndex);
                    this.game.view.tileFlags[this.game.view.tileIndex(this.game.player.posX, this.game.player.posY)] = -1;
                    // The refund equals upgradeCosts[kind][scale - 1] for scales 1 to 4; kind 24
                    // at scale 3 returns 130. Any other scale removes the object with no refund.
                    switch (gameObject.damage) {
                        case 20: {
                            if (gameObject.scale == 1) {
                                this.game.gold += 20;
                                break;
                            }
                            if (gameObject.scale == 2) {
                                this.game.gold += 50;
                                break;
                            }
                            if (gameObject.scale == 3) {
                                this.game.gold += 75;
                                break;
                            }
                            if (gameObject.scale == 4) {
                                this.game.gold += 95;
                                break;
                            }
                            break;
                        }
                        case 21: {
                            if (gameObject.scale == 1) {
                                this.game.gold += 30;
                                break;
                            }
                            if (gameObject.scale == 2) {
                                this.game.gold += 60;
                                break;
                            }
                            if (gameObject.scale == 3) {
                                this.game.gold += 80;
                                break;
                            }
                            if (gameObject.scale == 4) {
                                this.game.gold += 100;
                                break;
                            }
                            break;
                        }
                        case 22: {
                            if (gameObject.scale == 1) {
                                this.game.gold += 30;
                                break;
                            }
                            if (gameObject.scale == 2) {
                                this.game.gold += 60;
                                break;
                            }
                            if (gameObject.scale == 3) {
                                this.game.gold += 80;
                                break;
                            }
                            if (gameObject.scale == 4) {
                                this.game.gold += 100;
                                break;
                            }
                            break;
                        }
                        case 23: {
                            if (gameObject.scale == 1) {
                                this.game.gold += 10;
                                break;
                            }
                            if (gameObject.scale == 2) {
                                this.game.gold += 15;
                                break;
                            }
                            if (gameObject.scale == 3) {
                                this.game.gold += 25;
                                break;
                            }
                            if (gameObject.scale == 4) {
                                this.game.gold += 40;
                                break;
                            }
                            break;
                        }
                        case 24: {
                            if (gameObject.scale == 1) {
                                this.game.gold += 60;
                                break;
                            }
                            if (gameObject.scale == 2) {
                                this.game.gold += 100;
                                break;
                            }
                            if (gameObject.scale == 3) {
                                this.game.gold += 130;
                                break;
                            }
                            if (gameObject.scale == 4) {
                                this.game.gold += 150;
                                break;
                            }
                            break;
                        }
                    }
                }
                // Every fire or 5 press on an occupied tile ends the screen, whether or not gold
                // changed.
                GameCanvas.setStatus(GameCanvas.STATE_PLAY);
                break;
            }
            case GameCanvas.KEY_SOFT_RIGHT: {
                // Soft right closes the screen only when slotState[3] is at least 2.
                if (GameCanvas.slotState[3] >= 2) {
                    GameCanvas.setStatus(GameCanvas.STATE_PLAY);
                    break;
                }
                break;
            }
            case GameCanvas.KEY_RIGHT:
            case GameCanvas.KEY_6: {
                UpgradeScreen.buyMode = 1;
                break;
            }
            case GameCanvas.KEY_LEFT:
            case GameCanvas.KEY_4: {
                // While slotState[2] > 1 and slotState[3] < 2, left is ignored and buyMode stays
                // on the upgrade side.
                if (GameCanvas.slotState[2] > 1 && GameCanvas.slotState[3] < 2) {
                    return;
                }
                UpgradeScreen.buyMode = 0;
                break;
            }
        }
    }

    public void onEventTriple(final int a, final int b, final int c) {
    }

    public void onEventPair(final int a, final int b) {
    }

    public void onEventStep(final int a, final int b) {
    }

    public void onEventSingle(final int a) {
    }

    /**
     * Calls scaleStats first. Then each heroUpgrades row with a count above 0 adds a bonus v from
     * charStats[id] to one stat chosen by id / 10: 0 gives hitBoxH (column 3), 1 gives groupId
     * (column 4), 2 gives priority (column 6). The level byte [10] picks the total through
     * fall-through: level 0 adds v, level 1 adds v/2 + v, level 2 adds v/2 + v/2 + v, and level 3
     * adds v + v/2 + v/2 + v. So v = 10 gives 10, 15, 20, 30, and v = 5 gives 5, 7, 9, 14. Ids
     * from 30 upward add nothing.
     */
    public void applyBonuses() {
        this.game.player.scaleStats(this.game.player.scale);
        for (int i = 0; i < UpgradeScreen.heroUpgrades.length; ++i) {
            final byte n = UpgradeScreen.heroUpgrades[i][0];
            final int group = n / 10;
            final byte level = UpgradeScreen.heroUpgrades[i][10];
            if (UpgradeScreen.heroUpgrades[i][2] > 0) {
                switch (group) {
                    case 0: {
                        switch (level) {
                            case 0:
                                break;
                            case 3:
                                this.game.player.hitBoxH += UpgradeScreen.charStats[n][3];
                                // falls through
                            case 2:
                                this.game.player.hitBoxH += UpgradeScreen.charStats[n][3] / 2;
                                // falls through
                            case 1:
                                this.game.player.hitBoxH += UpgradeScreen.charStats[n][3] / 2;
                                break;
                            default:
                                // continue moves on to the next row, so for a level outside 0..3
                                // the add after this switch is skipped too.
                                continue;
                        }
                        // Reached after each of levels 0 to 3, including 0, whose case only
                        // breaks.
                        this.game.player.hitBoxH += UpgradeScreen.charStats[n][3];
                        break;
                    }
                    case 1: {
                        switch (level) {
                            case 0:
                                break;
                            case 3:
                                this.game.player.groupId += UpgradeScreen.charStats[n][4];
                                // falls through
                            case 2:
                                this.game.player.groupId += UpgradeScreen.charStats[n][4] / 2;
                                // falls through
                            case 1:
                                this.game.player.groupId += UpgradeScreen.charStats[n][4] / 2;
                                break;
                            default:
                                continue;
                        }
                        this.game.player.groupId += UpgradeScreen.charStats[n][4];
                        break;
                    }
                    case 2: {
                        switch (level) {
                            case 0:
                                break;
                            case 3:
                                this.game.player.priority += UpgradeScreen.charStats[n][6];
                                // falls through
                            case 2:
                                this.game.player.priority += UpgradeScreen.charStats[n][6] / 2;
                                // falls through
                            case 1:
                                this.game.player.priority += UpgradeScreen.charStats[n][6] / 2;
                                break;
                            default:
                                continue;
                        }
                        this.game.player.priority += UpgradeScreen.charStats[n][6];
                        break;
                    }
                }
            }
        }
    }

    /**
     * Linear scan on column 0 that returns the first match, or -1. Empty rows hold id 0, so a
     * search for 0 can return an empty row.
     */
    public static int findIndexById(final int id, final byte[][] list) {
        if (list.length <= 0) {
            return -1;
        }
        for (int i = 0; i < list.length; ++i) {
            if (list[i][0] == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Counts leading rows whose count byte [2] is at least 1 and stops at the first that is not.
     * Rows after a gap are not counted: counts 2, 1, 0, 3 give 2.
     */
    public static byte countFilled(final byte[][] arr) {
        byte count = 0;
        for (int i = 0; i < arr.length; ++i) {
            if (arr[i][2] < 1) {
                break;
            }
            ++count;
        }
        return count;
    }

    /**
     * Takes one from the count of row index. When that count is already 1, the row is removed by
     * shifting the rows below it up one place; counts 3, 1, 2, 0 with index 1 become 3, 2, 0. Each
     * row copy moves 30 bytes, so rows must be at least 30 wide.
     */
    public static void removeSlot(final int index, final byte[][] list) {
        final byte len = countFilled(list);
        if (len < 1) {
            return;
        }
        if (list[index][2] > 1) {
            --list[index][2];
            return;
        }
        // Whatever list and index are given, selection[3] moves back one when entries has an id-32
        // row before it.
        if (findIndexById(32, UpgradeScreen.entries) < UpgradeScreen.selection[3] && findIndexById(32, UpgradeScreen.entries) != -1) {
            --UpgradeScreen.selection[3];
        }
        // With every row filled there is no empty row to pull up, so the shift stops one short and
        // only the last row's count byte is cleared; its other bytes stay as they were.
        if (len == list.length) {
            for (int i = index; i < len - 1; ++i) {
                for (int j = 0; j < 30; ++j) {
                    list[i][j] = list[i + 1][j];
                }
            }
            list[len - 1][2] = 0;
            return;
        }
        try {
            // Otherwise row len is empty and is copied into row len - 1, which closes the packed
            // part; i + 1 never passes len, which is below list.length here.
            for (int i = index; i < len; ++i) {
                for (int j = 0; j < 30; ++j) {
                    list[i][j] = list[i + 1][j];
                }
            }
        }
        catch (Exception ex) {
            System.out.println("i:");
        }
    }

    /**
     * Cuts text into pieces of exactly width characters, with a shorter last piece, and ignores
     * spaces: "abcdefghij" at width 4 gives "abcd", "efgh", "ij". Empty text gives an empty array.
     * width must be positive, because at 0 txt never gets shorter.
     */
    public static String[] wrapText(final String text, final int width) {
        String[] array = null;
        String txt = text;
        final Vector v = new Vector();
        while (!txt.equals("")) {
            if (txt.length() > width) {
                v.addElement(txt.substring(0, width));
                txt = txt.substring(width);
            }
            else {
                v.addElement(txt);
                txt = "";
            }
        }
        array = new String[v.size()];
        for (int i = 0; i < v.size(); ++i) {
            array[i] = (String)v.elementAt(i);
        }
        return array;
    }

    /**
     * Characters per line are the width of one sample glyph divided into 176 pixels minus the
     * margin on each side: margin 10 and a 12-pixel glyph give 156 / 12 = 13 characters. Lines are
     * h + 3 apart, and each is drawn twice, the second copy one pixel right and down in another
     * color.
     */
    public void drawWrappedText(final int x, final int y, final String text, final int margin) {
        final Font ft = GameCanvas.font;
        final char c = '\u5b57';
        final int w = ft.charWidth(c);
        final int h = GameCanvas.font.getHeight();
        final int b = (176 - margin * 2) / w;
        final String[] lines = wrapText(text, b);
        for (int i = 0; i < lines.length; ++i) {
            Draw.drawText((byte)4, lines[i], x + margin, y + (h + 3) * i, 20, 0, 30);
            Draw.drawText((byte)4, lines[i], x + margin + 1, y + (h + 3) * i + 1, 20, 16777215, 30);
        }
    }

    /**
     * Draws the entry at selection[3]. onSelectEvent gets that entry's id and [1] byte, and the
     * caption for the id is wrapped with a 10-pixel margin 125 pixels below y.
     */
    public void drawSlotDetail(final int x, final int y, final int index) {
        this.onSelectEvent(x + 30, y + 60, UpgradeScreen.entries[UpgradeScreen.selection[3]][0], UpgradeScreen.entries[UpgradeScreen.selection[3]][1]);
        final String txt = UpgradeScreen.captions[UpgradeScreen.entries[UpgradeScreen.selection[3]][0]];
        this.drawWrappedText(x, y + 125, txt, 10);
    }

    public void onSelectEvent(final int x, final int y, final int id, final int index) {
        final short captionId = UpgradeScreen.charStats[id][8];
    }

    public void computeSlotLevel(final int count, final int startIndex, final int id, final int data) {
        final int group = UpgradeScreen.charStats[id][0] / 10;
    }

    /**
     * A selected button takes three rectangle draws inset by 0, 1 and 2 pixels, and an unselected
     * one takes two. The label is centred horizontally (anchor 17, HCENTER | TOP) 2 pixels below
     * the top.
     */
    public void drawButton(final int x, final int y, final int w, final int h, final String label, final boolean selected, final int color, final boolean showLabel) {
        if (selected) {
            Draw.draw((byte)1, x, y, w, h, true, 20, 16765566, 11);
            Draw.draw((byte)1, x + 1, y + 1, w - 3, h - 3, false, 20, 9193728, 11);
            Draw.draw((byte)1, x + 2, y + 2, w - 4, h - 4, true, 20, 16765566, 11);
        }
        else {
            Draw.draw((byte)1, x, y, w, h, true, 20, 9193728, 20);
            Draw.draw((byte)1, x + 1, y + 1, w - 2, h - 2, true, 20, 9193728, 20);
        }
        if (showLabel) {
            Draw.drawText((byte)4, label, x + w / 2, y + 2, 17, color, 12);
        }
    }

    public void onResizeEvent(final int a, final int b, final int c) {
    }

    /**
     * Wraps at a fixed 8 characters per line with 20 pixels between lines, whatever the font size.
     */
    public static void drawTextBlock(final int x, final int y, final String text, final int color) {
        final String[] lines = wrapText(text, 8);
        for (int i = 0; i < lines.length; ++i) {
            Draw.drawText((byte)4, lines[i], x, y + i * 20, 20, color, 20);
        }
    }

    /**
     * Empties the selected heroUpgrades row by clearing its count byte ([2]) and puts its upgrade
     * back into entries: a row with the same id and [1] gains one count, else a new row is added.
     */
    public void recordEntry() {
        // Only the count byte is cleared, so the row's id and [1] bytes are still there for the
        // search below.
        UpgradeScreen.heroUpgrades[UpgradeScreen.selection[2]][2] = 0;
        final byte len = countFilled(UpgradeScreen.entries);
        for (int i = 0; i < len; ++i) {
            // The entries[i][0] > 0 test keeps rows with id 0 from matching.
            if (UpgradeScreen.entries[i][0] > 0 && UpgradeScreen.entries[i][0] == UpgradeScreen.heroUpgrades[UpgradeScreen.selection[2]][0] && UpgradeScreen.entries[i][1] == UpgradeScreen.heroUpgrades[UpgradeScreen.selection[2]][1]) {
                ++UpgradeScreen.entries[i][2];
                return;
            }
        }
        // When all 40 rows are filled and none matched, the upgrade is not stored in entries.
        if (len != UpgradeScreen.entries.length) {
            UpgradeScreen.entries[len][0] = UpgradeScreen.heroUpgrades[UpgradeScreen.selection[2]][0];
            UpgradeScreen.entries[len][1] = UpgradeScreen.heroUpgrades[UpgradeScreen.selection[2]][1];
            UpgradeScreen.entries[len][2] = 1;
        }
    }

    /**
     * Draws four slot buttons 40 pixels apart, highlighting selection[6], and a detail panel built
     * from that slot's slotInfo. The panel shows the two-digit year with a leading 0 below 10 (5
     * becomes "05"), then month, day, hour, minute and the saved scale. A month byte of 0 means
     * the slot is empty, and one fixed word is drawn in place of those lines.
     */
    public void drawSaveSlots(final int x, final int y, final int index) {
        final String[] slotLabels = { "L\u01b0u tr\u1eef 1", "L\u01b0u tr\u1eef 2", "L\u01b0u tr\u1eef 3", "L\u01b0u tr\u1eef 4" };
        for (int i = 0; i < slotLabels.length; ++i) {
            this.drawButton(x + 12, y + 30 + i * 40, 52, 25, slotLabels[i], UpgradeScreen.selection[6] == i, 0, true);
        }
        final String[] lines = { "L\u01b0u tr\u1eef", ((UpgradeScreen.slotInfo[UpgradeScreen.selection[6]][0] < 10) ? "0" : "") + UpgradeScreen.slotInfo[UpgradeScreen.selection[6]][0] + " n\u0103m " + UpgradeScreen.slotInfo[UpgradeScreen.selection[6]][1] + " th\u00e1ng ", "" + UpgradeScreen.slotInfo[UpgradeScreen.selection[6]][2] + " ng\u00e0y " + UpgradeScreen.slotInfo[UpgradeScreen.selection[6]][3] + " l\u00fac ", "" + UpgradeScreen.slotInfo[UpgradeScreen.selection[6]][4] + " \u0110i\u1ec3m ", "C\u1ea5p: " + UpgradeScreen.slotInfo[UpgradeScreen.selection[6]][6] };
        final int offset = 8;
        this.drawButton(x + 70 + offset, y + 30, 82, 145, "", false, 0, true);
        if (UpgradeScreen.slotInfo[UpgradeScreen.selection[6]][1] != 0) {
            for (int j = 0; j < lines.length; ++j) {
                this.drawLabel(x + 80 + offset, y + 50 + 20 * j, lines[j], index + 2);
            }
            return;
        }
        this.drawLabel(x + 70 + 40 + offset, y + 50, "Kh\u00f4ng", index + 2);
    }

    /**
     * The == test compares references. It matches the empty-slot word because identical string
     * literals are the same interned object, so only that label is centred (17) while the others
     * are left-aligned (20).
     */
    public void drawLabel(final int x, final int y, final String text, final int textY) {
        Draw.drawText((byte)4, text, x, y + 1, (text == "Kh\u00f4ng") ? 17 : 20, 0, textY + 1);
    }

    /**
     * Up and down move selection[6] through 0..3 with wraparound. Confirming loads on the
     * load-slot screen and saves everywhere else, and KEY_5 and soft left/fire do the same. Soft
     * right returns to GameCanvas.lastStatus.
     */
    public void handleSaveInput(final int keyCode) {
        switch (keyCode) {
            case GameCanvas.KEY_UP:
            case GameCanvas.KEY_2: {
                if (UpgradeScreen.selection[6] > 0) {
                    --UpgradeScreen.selection[6];
                    break;
                }
                UpgradeScreen.selection[6] = 3;
                break;
            }
            case GameCanvas.KEY_5: {
                if (GameCanvas.status == GameCanvas.STATE_LOAD_SLOTS) {
                    // A slot whose month byte is still 0 after the load was never saved, so game
                    // data is reset before the level intro starts.
                    this.loadSlot(UpgradeScreen.selection[6], true);
                    if (UpgradeScreen.slotInfo[UpgradeScreen.selection[6]][1] == 0) {
                        this.game.engine.resetGameData();
                    }
                    GameCanvas.setStatus(GameCanvas.STATE_LEVEL_INTRO);
                    break;
                }
                this.saveSlot(UpgradeScreen.selection[6]);
                break;
            }
            case GameCanvas.KEY_SOFT_LEFT:
            case GameCanvas.KEY_FIRE: {
                if (GameCanvas.status == GameCanvas.STATE_LOAD_SLOTS) {
                    this.loadSlot(UpgradeScreen.selection[6], true);
                    if (UpgradeScreen.slotInfo[UpgradeScreen.selection[6]][1] == 0) {
                        this.game.engine.resetGameData();
                    }
                    GameCanvas.setStatus(GameCanvas.STATE_LEVEL_INTRO);
                    break;
                }
                this.saveSlot(UpgradeScreen.selection[6]);
                break;
            }
            case GameCanvas.KEY_DOWN:
            case GameCanvas.KEY_8: {
                if (UpgradeScreen.selection[6] < 3) {
                    ++UpgradeScreen.selection[6];
                    break;
                }
                UpgradeScreen.selection[6] = 0;
                break;
            }
            case GameCanvas.KEY_SOFT_RIGHT: {
                GameCanvas.setStatus(GameCanvas.lastStatus);
                break;
            }
        }
    }

    /**
     * Opens the store, creating it when missing. On failure the exception is printed and store
     * keeps its earlier value, which the callers then use.
     */
    private void openStore() {
        try {
            this.store = RecordStore.openRecordStore("kbz", true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Record layout, read back in the same order by loadSlot: 7 slotInfo bytes, int scale, 40 x 30
     * entries bytes, 3 x 30 heroUpgrades bytes, a mode byte, then ints levelIndex, timeLeft,
     * spawnSizes and coins, for 7 + 4 + 1200 + 90 + 1 + 16 = 1318 bytes.
     */
    public void saveSlot(final int slot) {
        this.openStore();
        this.calendar = Calendar.getInstance();
        try {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(baos);
            // Calendar fields 1, 2, 5, 11, 12 and 13 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY,
            // MINUTE and SECOND. MONTH counts from 0, so adding 1 keeps the month byte within
            // 1..12 and never at 0, the empty-slot mark. The year keeps only its last two digits.
            UpgradeScreen.slotInfo[slot][0] = (byte)(this.calendar.get(1) % 100);
            UpgradeScreen.slotInfo[slot][1] = (byte)(this.calendar.get(2) + 1);
            UpgradeScreen.slotInfo[slot][2] = (byte)this.calendar.get(5);
            UpgradeScreen.slotInfo[slot][3] = (byte)this.calendar.get(11);
            UpgradeScreen.slotInfo[slot][4] = (byte)this.calendar.get(12);
            UpgradeScreen.slotInfo[slot][5] = (byte)this.calendar.get(13);
            final byte[] array = UpgradeScreen.slotInfo[slot];
            // Player scale goes into header byte 6 for the slot list, and it is written again as a
            // full int after the header.
            array[6] = (byte)this.game.player.scale;
            dos.write(UpgradeScreen.slotInfo[slot]);
            dos.writeInt(this.game.player.scale);
            for (int i = 0; i < UpgradeScreen.entries.length; ++i) {
                dos.write(UpgradeScreen.entries[i]);
            }
            for (int j = 0; j < UpgradeScreen.heroUpgrades.length; ++j) {
                dos.write(UpgradeScreen.heroUpgrades[j]);
            }
            dos.writeByte(GameLevel.mode);
            dos.writeInt(this.game.player.levelIndex);
            dos.writeInt(this.game.player.timeLeft);
            dos.writeInt(this.game.player.spawnSizes);
            dos.writeInt(UpgradeScreen.coins);
            final byte[] bytes = baos.toByteArray();
            baos.close();
            dos.close();
            try {
                // Record ids start at 1, so slot s is stored as record s + 1.
                this.store.setRecord(slot + 1, bytes, 0, bytes.length);
            }
            catch (Exception e) {
                // setRecord fails when that id does not exist yet. Four copies are then appended;
                // in a new store these become records 1 to 4, one per slot, all holding this save.
                this.store.addRecord(bytes, 0, bytes.length);
                this.store.addRecord(bytes, 0, bytes.length);
                this.store.addRecord(bytes, 0, bytes.length);
                this.store.addRecord(bytes, 0, bytes.length);
            }
            this.store.closeRecordStore();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            try {
                this.store.closeRecordStore();
            }
            catch (Exception ex2) {}
        }
    }

    /**
     * Returns true for an empty store after resetting game data, and false when the store cannot
     * be queried or the record cannot be read. The slot's 7 header bytes are read into slotInfo in
     * every other case, and fullLoad also restores the remaining fields unless the month byte is
     * 0.
     */
    public boolean loadSlot(final int slot, final boolean fullLoad) {
        this.openStore();
        try {
            if (this.store.getNumRecords() < 1) {
                this.game.engine.resetGameData();
                System.out.println("getNumRecords()=" + this.store.getNumRecords());
                this.store.closeRecordStore();
                return true;
            }
        }
        catch (Exception ex) {
            try {
                this.store.closeRecordStore();
            }
            catch (RecordStoreException ex2) {}
            return false;
        }
        try {
            final byte[] bytes = this.store.getRecord(slot + 1);
            final ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
            final DataInputStream dis = new DataInputStream(bais);
            // read fills up to 7 bytes, so a record shorter than that leaves the later header
            // bytes as they were.
            dis.read(UpgradeScreen.slotInfo[slot]);
            if (fullLoad) {
                if (UpgradeScreen.slotInfo[slot][1] == 0) {
                    bais.close();
                    dis.close();
                    this.store.closeRecordStore();
                    return true;
                }
                // The remaining fields are read in exactly the order saveSlot writes them, so a
                // change to one side needs the same change on the other.
                this.game.player.scale = dis.readInt();
                for (int i = 0; i < UpgradeScreen.entries.length; ++i) {
                    dis.read(UpgradeScreen.entries[i]);
                }
                for (int j = 0; j < UpgradeScreen.heroUpgrades.length; ++j) {
                    dis.read(UpgradeScreen.heroUpgrades[j]);
                }
                GameLevel.mode = dis.readByte();
                this.game.player.levelIndex = dis.readInt();
                this.game.player.timeLeft = dis.readInt();
                this.game.player.spawnSizes = dis.readInt();
                UpgradeScreen.coins = dis.readInt();
                System.out.println("read db");
            }
            bais.close();
            dis.close();
            this.store.closeRecordStore();
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Adds one to the row's count byte and overwrites its id and level; two calls on an empty row
     * give count 2 with the last id and level. The caller picks the row, and no packing or
     * duplicate check happens here.
     */
    public static void addEntry(final int index, final byte[][] list, final byte id, final byte level) {
        ++list[index][2];
        list[index][0] = id;
        list[index][10] = level;
    }

    /**
     * Three stacked rectangles, each one pixel lower and two pixels shorter than the one before,
     * under a label centred horizontally 6 pixels below the top.
     */
    public static void drawPanel(final int x, final int y, final int w, final int h, final int radius, final boolean showOutline, final String label, final int textY) {
        Draw.draw((byte)1, x, y, w, h, true, 20, 6881280, radius);
        Draw.draw((byte)1, x, y + 1, w, h - 2, true, 20, 16739328, radius);
        Draw.draw((byte)1, x, y + 2, w, h - 4, true, 20, 16771230, radius);
        Draw.drawText((byte)4, label, x + w / 2 + 1, y + 6, 17, textY, radius);
    }

    public void onPointerEvent(final int a, final int b, final int c, final int d) {
    }

    /**
     * The marker bobs by one pixel: tick / 2 % 2 gives 0 for ticks 0 and 1, 1 for ticks 2 and 3,
     * and so on.
     */
    public void drawMarker(final int x, final int y, final int z) {
        Draw.draw(27, x, y + GameCanvas.tick / 2 % 2, 33, (byte)0, z);
    }

    /**
     * The same bobbing marker, drawn 20 pixels higher.
     */
    public void drawMarkerAbove(final int x, final int y, final int z) {
        Draw.draw(27, x, y - 20 + GameCanvas.tick / 2 % 2, 33, (byte)0, z);
    }

    static {
        // Starting values: coins 50, buyMode 1 so the upgrade screen opens on the upgrade side,
        // and zeroed tables, which leave every save slot's month byte at 0, marking it empty until
        // it is saved or loaded.
        UpgradeScreen.coins = 50;
        UpgradeScreen.selection = new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        UpgradeScreen.pageSize = 10;
        UpgradeScreen.frameIndex = new byte[] { 0, 1, 0, 1, 2 };
        UpgradeScreen.canBuy = false;
        UpgradeScreen.kindIds = new byte[] { 20, 21, 22, 23, 24 };
        UpgradeScreen.buyMode = 1;
        UpgradeScreen.entries = new byte[40][30];
        UpgradeScreen.heroUpgrades = new byte[3][30];
        UpgradeScreen.slotInfo = new byte[4][7];
    }
}
