/*
 * Runs one play session of a wave-based game. A mode picks a table of waves, each wave a row of
 * byte codes, and Enemy sprites are spawned from these codes on a tick schedule; sprites that
 * leave the map or reach fixed spots for their mode cost the player health. GameCanvas drives two
 * per-frame entry points. updateFrame advances spawning, sprites, objects and the timed int[]
 * lists while the static updating flag is set. renderFrame increments tick, draws the map, player,
 * HUD and sprites, culls lists, runs collision checks and plays queued one-shot animations. Much
 * of the state is static and shared with GameCanvas, TileMap, Enemy and UpgradeScreen, and the
 * lists that the frame methods use without null checks are created by resetForState, which also
 * loads the wave table.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameLevel {
    /**
     * Selects which wave table loadLevelLayout installs and which fixed exit spots updateEntities
     * checks; it is also passed to player.resetState and view.initMap.
     */
    static byte mode = 0;
    static byte phase = 0;
    /**
     * Shared generator behind every random helper here. The helpers use nextInt() >>> 1, so the
     * value fed to the modulo is never negative.
     */
    static Random random = new Random();
    static GameCanvas engine;
    /**
     * Spawned sprites of the current wave. updateLevelSpawning appends to it and updateEntities
     * removes from it, and a wave can only end once it is empty. resetForState(5) creates it and
     * clearActive sets it to null.
     */
    Vector activeSprites;
	/**
	 * Enemy instances that think every frame and, while their delay is 9, strike sprites in
	 * activeSprites through checkProjectileHits. It is created together with activeSprites in
	 * resetForState(5).
	 */
	Vector objects;
    static TileMap view;
    /**
     * Advanced once per renderFrame call and set back to 0 when a wave ends or on reset state 8;
     * updateLevelSpawning uses it as its spawn clock.
     */
    static int tick = 0;
    static GameLevel instance;
    /**
     * Starts at 200, is set back to 200 by resetForState(8), and is drawn in the HUD.
     */
    int gold = 200;
    /**
     * The player is held as an Enemy; its health, delay, position and size feed the collision,
     * pickup and HUD code.
     */
    static Enemy player;
    boolean ended = false; 
    /**
     * While above zero, the HUD is hidden and renderFrame fills the screen instead of doing the
     * full map render; updateFrame lowers it by one per call, stopping at zero.
     */
    int countdown;
    
 
    /**
     * The wave tables below hold only the values 50 to 57, the same values as these constants, and
     * each table entry is passed to new Enemy(byte).
     */
    public static final byte DIGIT_2 = '2';
    public static final byte DIGIT_3 = '3';
    public static final byte DIGIT_4 = '4';
    public static final byte DIGIT_5 = '5';
    public static final byte DIGIT_6 = '6';
    public static final byte DIGIT_7 = '7';
    public static final byte DIGIT_8 = '8';
    public static final byte DIGIT_9 = '9';

    /**
     * One row per wave, each row a list of codes spawned in order. loadLevelLayout replaces the
     * whole table at once.
     */
    byte levelLayouts[][];
    
    /**
     * Position in the current wave row of the next code to spawn; loadLevelLayout sets it back to
     * 0.
     */
    int cellIndex = 0;
    int spawnCount = 0;
    byte stateA;
    byte levelResult;
    int originX = 0; 

    /**
     * int[] records in the addToList layout. The player takes a hit from each one whose box at
     * [0],[1], sized [6] by [7], overlaps the player.
     */
    static Vector hazards;
    /**
     * int[10] records built by addPickup; collectPickup and processPickups remove them on contact.
     */
    static Vector pickups;
    byte flag;

	/**
	 * int[] records in the addToList layout, aged by ageEffects and culled by cullOffscreen; stays
	 * null until resetForState(4) runs.
	 */
	static Vector effects = null;

	 	static short bonus = 0;
    /**
     * levelIndex is the current wave row and levelCount the number of rows in the loaded table;
     * the HUD shows levelIndex + 1 of levelCount.
     */
    int levelIndex, levelCount; 
    	
	public static final byte KIND_101 = 101; 
	public static final byte KIND_102 = 102; 
	public static final byte KIND_107 = 107;
	public static final byte KIND_109 = 109;
	public static final byte KIND_108 = 108;
	public static final byte KIND_106 = 106; 
	public static final byte KIND_104 = 104; 
	public static final byte KIND_105 = 105; 
 
	public static final byte CODE_0 = 0; 
	public static final byte CODE_1 = 1;
	public static final byte CODE_2 = 2; 
  
	public static final byte FLAG_1 = 1; 
	public static final byte FLAG_2 = 2; 
	public static final byte FLAG_3 = 3; 
	/**
	 * SIZE_19 is compared with Enemy.delay in paintActive and paintObjects, where a sprite in that
	 * state is not rendered, so changing its value changes which sprites are hidden.
	 */
	public static final byte SIZE_6 = 6;
	public static final byte SIZE_8 = 8; 
	public static final byte SIZE_13 = 13; 
	public static final byte SIZE_15 = 15; 
	public static final byte SIZE_19 = 19; 
	public static final byte SIZE_20 = 20; 
	public static final byte SIZE_21 = 21;  
  
	public static final byte SIZE_27 = 27;  
	public static final byte SIZE_22 = 22; 
	public static final byte SIZE_23 = 23;  
	public static final byte SIZE_24 = 24;  
 
	public static final byte SIZE_26 = 26;  
	public static final byte SIZE_30 = 30;  
	public static final byte SIZE_31 = 31;  
	public static final byte SIZE_32 = 32;  
	public static final byte SIZE_33 = 33;  

	public static final byte SIZE_34 = 34;  
	public static final byte SIZE_35 = 35;  
 
	public static final byte SIZE_36 = 36;  

	public static final byte SIZE_37 = 37;  
	public static final byte SIZE_38 = 38; 
	public static final byte SIZE_39 = 39; 
	public static final byte SIZE_40 = 40; 
	public static final byte SIZE_42 = 42;  
	public static final byte SIZE_43 = 43; 
	public static final byte SIZE_44 = 44;  
	// Queue of animated sprites to draw temporarily. 
	public static Vector drawQueue = new Vector(); 
	static byte lastAction = 0;
	public static final byte NONE = 0;  

	boolean shown; 

	/**
	 * Number of spawn slots that initSpawns fills. updateLevelSpawning declares a local of the
	 * same name holding the wave length, and that local hides this field there.
	 */
	public static byte cellCount = 40;
	public static int[][] spawnPositions;
	public static int[][] spawnSizes;
	/**
	 * Set to 25 or -25 by initSpawns from player.active, then added into each slot's spawnSizes
	 * entry.
	 */
	public static byte spawnDirection = 20;
	int screenHeight = 320;
	int screenWidth = 240;
	int scrollX = 0;
	byte[] tileKinds = new byte[cellCount];

 	void initialize() {
}
 
	/**
	 * Cases 0 to 18 each install a new table: mode 0 has 15 waves and the other modes have 20,
	 * with rows of 5 to 11 codes. For any other mode the switch keeps the previous table, so
	 * levelLayouts must already be set or the length read below throws a NullPointerException. The
	 * reset of cellIndex is what lets updateLevelSpawning begin the next wave at its first code
	 * after it raises levelIndex.
	 */
	void loadLevelLayout() {
		switch (mode) {
			case 0:
				levelLayouts = new byte[][] {{55, 50, 51, 56, 52, 53, 54, 57}, {50, 55, 55, 55, 50}, {52, 50, 50, 50, 52},
						{54, 54, 52, 54, 54}, {55, 55, 53, 55, 55}, {55, 54, 55, 55, 55}, {54, 54, 54, 53, 53},
						{52, 52, 54, 53, 53, 53, 54, 54, 55, 55, 55}, {55, 55, 55, 50, 50, 50, 50, 55, 55, 55},
						{54, 54, 54, 54, 53, 53, 50, 55, 55, 50, 50}, {56, 56, 52, 57, 57, 50, 50, 53, 53, 55},
						{52, 55, 55, 55, 53, 55, 55, 55, 55, 52}, {57, 57, 57, 50, 57, 57, 50, 57, 57, 50},
						{52, 52, 55, 55, 55, 52, 55, 55, 55, 55}, {56, 56, 52, 52, 52, 52, 52, 52, 50, 50}};
				break;
			case 1:
				levelLayouts = new byte[][] {{57, 54, 54, 54, 54, 50, 50, 50, 56, 56, 56},
						{57, 57, 57, 57, 52, 52, 52, 50, 50, 50}, {57, 57, 57, 57, 56, 56, 56, 55, 55, 55},
						{57, 57, 57, 57, 57, 52, 52, 52, 52, 52}, {55, 55, 55, 55, 56, 56, 56, 54, 54, 54},
						{53, 53, 53, 53, 53, 53, 54, 54, 54, 54}, {53, 53, 53, 53, 52, 52, 52, 50, 50, 50},
						{52, 52, 53, 53, 53, 53, 57, 53, 55, 55, 55}, {55, 55, 55, 50, 50, 50, 50, 55, 55, 55},
						{57, 57, 57, 57, 53, 53, 50, 55, 55, 53, 53}, {56, 56, 52, 57, 57, 50, 50, 53, 53, 55},
						{52, 55, 55, 55, 53, 55, 55, 55, 55, 52}, {57, 57, 57, 50, 57, 57, 50, 57, 57, 50},
						{52, 52, 55, 55, 55, 52, 55, 55, 55, 55}, {56, 56, 52, 52, 52, 53, 53, 52, 50, 50},
						{55, 55, 52, 51, 51, 51, 53, 53, 53, 53}, {56, 56, 52, 51, 51, 51, 54, 54, 53, 53},
						{56, 56, 52, 57, 57, 57, 54, 54, 53, 53}, {52, 52, 52, 52, 52, 52, 53, 53, 53, 53},
						{56, 56, 52, 52, 53, 50, 50, 50, 57, 53}};
				break;
			case 2:
				levelLayouts = new byte[][] {{57, 57, 57, 57, 56, 56, 56, 55, 55, 55}, {57, 57, 57, 57, 57, 52, 52, 52, 52, 52},
						{57, 54, 54, 54, 54, 50, 50, 50, 56, 56, 56}, {55, 55, 55, 55, 56, 56, 56, 54, 54, 54},
						{53, 53, 53, 53, 52, 52, 52, 50, 50, 50}, {57, 57, 57, 57, 52, 52, 52, 50, 50, 50},
						{53, 53, 53, 53, 53, 53, 54, 54, 54, 54}, {52, 52, 53, 53, 53, 53, 57, 53, 55, 55, 55},
						{56, 56, 52, 57, 57, 50, 50, 53, 53, 55}, {52, 55, 55, 55, 53, 55, 55, 55, 55, 52},
						{55, 55, 55, 50, 50, 50, 50, 55, 55, 55}, {56, 56, 52, 52, 52, 53, 53, 52, 50, 50},
						{57, 57, 57, 50, 57, 57, 50, 57, 57, 50}, {55, 55, 52, 51, 51, 51, 53, 53, 53, 53},
						{52, 52, 55, 55, 55, 52, 55, 55, 55, 55}, {57, 57, 57, 57, 53, 53, 50, 55, 55, 53, 53},
						{56, 56, 52, 51, 51, 51, 54, 54, 53, 53}, {52, 52, 52, 52, 52, 52, 53, 53, 53, 53},
						{56, 56, 52, 57, 57, 57, 54, 54, 53, 53}, {56, 56, 52, 52, 53, 50, 50, 50, 57, 53}};
				break;
			case 3:
				levelLayouts = new byte[][] {{57, 54, 54, 54, 54, 50, 50, 50, 56, 56, 56},
						{53, 53, 53, 53, 52, 52, 52, 50, 50, 50}, {52, 52, 53, 53, 53, 53, 57, 53, 55, 55, 55},
						{55, 55, 55, 50, 50, 50, 50, 55, 55, 55}, {56, 56, 52, 52, 52, 53, 53, 52, 50, 50},
						{52, 55, 55, 55, 53, 55, 55, 55, 55, 52}, {57, 57, 57, 57, 56, 56, 56, 55, 55, 55},
						{55, 55, 55, 55, 56, 56, 56, 54, 54, 54}, {57, 57, 57, 57, 57, 52, 52, 52, 52, 52},
						{53, 53, 53, 53, 53, 53, 54, 54, 54, 54}, {57, 57, 57, 57, 52, 52, 52, 50, 50, 50},
						{56, 56, 52, 57, 57, 50, 50, 53, 53, 55}, {57, 57, 57, 50, 57, 57, 50, 57, 57, 50},
						{55, 55, 52, 51, 51, 51, 53, 53, 53, 53}, {56, 56, 52, 51, 51, 51, 54, 54, 53, 53},
						{57, 57, 57, 57, 53, 53, 50, 55, 55, 53, 53}, {52, 52, 55, 55, 55, 52, 55, 55, 55, 55},
						{56, 56, 52, 57, 57, 57, 54, 54, 53, 53}, {52, 52, 52, 52, 52, 52, 53, 53, 53, 53},
						{56, 56, 52, 52, 53, 50, 50, 50, 57, 53}};
				break;
			case 4:
				levelLayouts = new byte[][] {{57, 54, 54, 54, 54, 50, 50, 50, 56, 56, 56},
						{53, 53, 53, 53, 52, 52, 52, 50, 50, 50}, {52, 52, 53, 53, 53, 53, 57, 53, 55, 55, 55},
						{55, 55, 55, 50, 50, 50, 50, 55, 55, 55}, {56, 56, 52, 52, 52, 53, 53, 52, 50, 50},
						{52, 55, 55, 55, 53, 55, 55, 55, 55, 52}, {57, 57, 57, 57, 56, 56, 56, 55, 55, 55},
						{55, 55, 55, 55, 56, 56, 56, 54, 54, 54}, {57, 57, 57, 57, 57, 52, 52, 52, 52, 52},
						{53, 53, 53, 53, 53, 53, 54, 54, 54, 54}, {57, 57, 57, 57, 52, 52, 52, 50, 50, 50},
						{56, 56, 52, 57, 57, 50, 50, 53, 53, 55}, {57, 57, 57, 50, 57, 57, 50, 57, 57, 50},
						{55, 55, 52, 51, 51, 51, 53, 53, 53, 53}, {56, 56, 52, 51, 51, 51, 54, 54, 53, 53},
						{57, 57, 57, 57, 53, 53, 50, 55, 55, 53, 53}, {52, 52, 55, 55, 55, 52, 55, 55, 55, 55},
						{56, 56, 52, 57, 57, 57, 54, 54, 53, 53}, {52, 52, 52, 52, 52, 52, 53, 53, 53, 53},
						{56, 56, 52, 52, 53, 50, 50, 50, 57, 53}};
				break;
			case 5:
				levelLayouts = new byte[][] {{57, 54, 54, 54, 54, 50, 50, 50, 56, 56, 56},
						{53, 53, 53, 53, 52, 52, 52, 50, 50, 50}, {52, 52, 53, 53, 53, 53, 57, 53, 55, 55, 55},
						{55, 55, 55, 50, 50, 50, 50, 55, 55, 55}, {56, 56, 52, 52, 52, 53, 53, 52, 50, 50},
						{52, 55, 55, 55, 53, 55, 55, 55, 55, 52}, {57, 57, 57, 57, 56, 56, 56, 55, 55, 55},
						{55, 55, 55, 55, 56, 56, 56, 54, 54, 54}, {57, 57, 57, 57, 57, 52, 52, 52, 52, 52},
						{53, 53, 53, 53, 53, 53, 54, 54, 54, 54}, {57, 57, 57, 57, 52, 52, 52, 50, 50, 50},
						{56, 56, 52, 57, 57, 50, 50, 53, 53, 55}, {57, 57, 57, 50, 57, 57, 50, 57, 57, 50},
						{55, 55, 52, 51, 51, 51, 53, 53, 53, 53}, {56, 56, 52, 51, 51, 51, 54, 54, 53, 53},
						{57, 57, 57, 57, 53, 53, 50, 55, 55, 53, 53}, {52, 52, 55, 55, 55, 52, 55, 55, 55, 55},
						{56, 56, 52, 57, 57, 57, 54, 54, 53, 53}, {52, 52, 52, 52, 52, 52, 53, 53, 53, 53},
						{56, 56, 52, 52, 53, 50, 50, 50, 57, 53}};
				break;
			case 6:
				levelLayouts = new byte[][] {{57, 54, 54, 54, 54, 50, 50, 50, 56, 56, 56},
						{53, 53, 53, 53, 52, 52, 52, 50, 50, 50}, {52, 52, 53, 53, 53, 53, 57, 53, 55, 55, 55},
						{55, 55, 55, 50, 50, 50, 50, 55, 55, 55}, {56, 56, 52, 52, 52, 53, 53, 52, 50, 50},
						{52, 55, 55, 55, 53, 55, 55, 55, 55, 52}, {57, 57, 57, 57, 56, 56, 56, 55, 55, 55},
						{55, 55, 55, 55, 56, 56, 56, 54, 54, 54}, {57, 57, 57, 57, 57, 52, 52, 52, 52, 52},
						{53, 53, 53, 53, 53, 53, 54, 54, 54, 54}, {57, 57, 57, 57, 52, 52, 52, 50, 50, 50},
						{56, 56, 52, 57, 57, 50, 50, 53, 53, 55}, {57, 57, 57, 50, 57, 57, 50, 57, 57, 50},
						{55, 55, 52, 51, 51, 51, 53, 53, 53, 53}, {56, 56, 52, 51, 51, 51, 54, 54, 53, 53},
						{57, 57, 57, 57, 53, 53, 50, 55, 55, 53, 53}, {52, 52, 55, 55, 55, 52, 55, 55, 55, 55},
						{56, 56, 52, 57, 57, 57, 54, 54, 53, 53}, {52, 52, 52, 52, 52, 52, 53, 53, 53, 53},
						{56, 56, 52, 52, 53, 50, 50, 50, 57, 53}};
				break;
			case 7:
				levelLayouts = new byte[][] {{57, 54, 54, 54, 54, 50, 50, 50, 56, 56, 56},
						{53, 53, 53, 53, 52, 52, 52, 50, 50, 50}, {52, 52, 53, 53, 53, 53, 57, 53, 55, 55, 55},
						{55, 55, 55, 50, 50, 50, 50, 55, 55, 55}, {56, 56, 52, 52, 52, 53, 53, 52, 50, 50},
						{52, 55, 55, 55, 53, 55, 55, 55, 55, 52}, {57, 57, 57, 57, 56, 56, 56, 55, 55, 55},
						{55, 55, 55, 55, 56, 56, 56, 54, 54, 54}, {57, 57, 57, 57, 57, 52, 52, 52, 52, 52},
						{53, 53, 53, 53, 53, 53, 54, 54, 54, 54}, {57, 57, 57, 57, 52, 52, 52, 50, 50, 50},
						{56, 56, 52, 57, 57, 50, 50, 53, 53, 55}, {57, 57, 57, 50, 57, 57, 50, 57, 57, 50},
						{55, 55, 52, 51, 51, 51, 53, 53, 53, 53}, {56, 56, 52, 51, 51, 51, 54, 54, 53, 53},
						{57, 57, 57, 57, 53, 53, 50, 55, 55, 53, 53}, {52, 52, 55, 55, 55, 52, 55, 55, 55, 55},
						{56, 56, 52, 57, 57, 57, 54, 54, 53, 53}, {52, 52, 52, 52, 52, 52, 53, 53, 53, 53},
						{56, 56, 52, 52, 53, 50, 50, 50, 57, 53}};
				break;
			case 8:
				levelLayouts = new byte[][] {{57, 54, 54, 54, 54, 50, 50, 50, 56, 56, 56},
						{53, 53, 53, 53, 52, 52, 52, 50, 50, 50}, {52, 52, 53, 53, 53, 53, 57, 53, 55, 55, 55},
						{55, 55, 55, 50, 50, 50, 50, 55, 55, 55}, {56, 56, 52, 52, 52, 53, 53, 52, 50, 50},
						{52, 55, 55, 55, 53, 55, 55, 55, 55, 52}, {57, 57, 57, 57, 56, 56, 56, 55, 55, 55},
						{55, 55, 55, 55, 56, 56, 56, 54, 54, 54}, {57, 57, 57, 57, 57, 52, 52, 52, 52, 52},
						{53, 53, 53, 53, 53, 53, 54, 54, 54, 54}, {57, 57, 57, 57, 52, 52, 52, 50, 50, 50},
						{56, 56, 52, 57, 57, 50, 50, 53, 53, 55}, {57, 57, 57, 50, 57, 57, 50, 57, 57, 50},
						{55, 55, 52, 51, 51, 51, 53, 53, 53, 53}, {56, 56, 52, 51, 51, 51, 54, 54, 53, 53},
						{57, 57, 57, 57, 53, 53, 50, 55, 55, 53, 53}, {52, 52, 55, 55, 55, 52, 55, 55, 55, 55},
						{56, 56, 52, 57, 57, 57, 54, 54, 53, 53}, {52, 52, 52, 52, 52, 52, 53, 53, 53, 53},
						{56, 56, 52, 52, 53, 50, 50, 50, 57, 53}};
				break;
			case 9:
				levelLayouts = new byte[][] {{57, 54, 54, 54, 54, 50, 50, 50, 56, 56, 56},
						{53, 53, 53, 53, 52, 52, 52, 50, 50, 50}, {52, 52, 53, 53, 53, 53, 57, 53, 55, 55, 55},
						{55, 55, 55, 50, 50, 50, 50, 55, 55, 55}, {56, 56, 52, 52, 52, 53, 53, 52, 50, 50},
						{52, 55, 55, 55, 53, 55, 55, 55, 55, 52}, {57, 57, 57, 57, 56, 56, 56, 55, 55, 55},
						{55, 55, 55, 55, 56, 56, 56, 54, 54, 54}, {57, 57, 57, 57, 57, 52, 52, 52, 52, 52},
						{53, 53, 53, 53, 53, 53, 54, 54, 54, 54}, {57, 57, 57, 57, 52, 52, 52, 50, 50, 50},
						{56, 56, 52, 57, 57, 50, 50, 53, 53, 55}, {57, 57, 57, 50, 57, 57, 50, 57, 57, 50},
						{55, 55, 52, 51, 51, 51, 53, 53, 53, 53}, {56, 56, 52, 51, 51, 51, 54, 54, 53, 53},
						{57, 57, 57, 57, 53, 53, 50, 55, 55, 53, 53}, {52, 52, 55, 55, 55, 52, 55, 55, 55, 55},
						{56, 56, 52, 57, 57, 57, 54, 54, 53, 53}, {52, 52, 52, 52, 52, 52, 53, 53, 53, 53},
						{56, 56, 52, 52, 53, 50, 50, 50, 57, 53}};
				break;
			case 10:
				levelLayouts = new byte[][] {{57, 54, 54, 54, 54, 50, 50, 50, 56, 56, 56},
						{53, 53, 53, 53, 52, 52, 52, 50, 50, 50}, {52, 52, 53, 53, 53, 53, 57, 53, 55, 55, 55},
						{55, 55, 55, 50, 50, 50, 50, 55, 55, 55}, {56, 56, 52, 52, 52, 53, 53, 52, 50, 50},
						{52, 55, 55, 55, 53, 55, 55, 55, 55, 52}, {57, 57, 57, 57, 56, 56, 56, 55, 55, 55},
						{55, 55, 55, 55, 56, 56, 56, 54, 54, 54}, {57, 57, 57, 57, 57, 52, 52, 52, 52, 52},
						{53, 53, 53, 53, 53, 53, 54, 54, 54, 54}, {57, 57, 57, 57, 52, 52, 52, 50, 50, 50},
						{56, 56, 52, 57, 57, 50, 50, 53, 53, 55}, {57, 57, 57, 50, 57, 57, 50, 57, 57, 50},
						{55, 55, 52, 51, 51, 51, 53, 53, 53, 53}, {56, 56, 52, 51, 51, 51, 54, 54, 53, 53},
						{57, 57, 57, 57, 53, 53, 50, 55, 55, 53, 53}, {52, 52, 55, 55, 55, 52, 55, 55, 55, 55},
						{56, 56, 52, 57, 57, 57, 54, 54, 53, 53}, {52, 52, 52, 52, 52, 52, 53, 53, 53, 53},
						{56, 56, 52, 52, 53, 50, 50, 50, 57, 53}};
				break;
			case 11:
				levelLayouts = new byte[][] {{57, 54, 54, 54, 54, 50, 50, 50, 56, 56, 56},
						{53, 53, 53, 53, 52, 52, 52, 50, 50, 50}, {52, 52, 53, 53, 53, 53, 57, 53, 55, 55, 55},
						{55, 55, 55, 50, 50, 50, 50, 55, 55, 55}, {56, 56, 52, 52, 52, 53, 53, 52, 50, 50},
						{52, 55, 55, 55, 53, 55, 55, 55, 55, 52}, {57, 57, 57, 57, 56, 56, 56, 55, 55, 55},
						{55, 55, 55, 55, 56, 56, 56, 54, 54, 54}, {57, 57, 57, 57, 57, 52, 52, 52, 52, 52},
						{53, 53, 53, 53, 53, 53, 54, 54, 54, 54}, {57, 57, 57, 57, 52, 52, 52, 50, 50, 50},
						{56, 56, 52, 57, 57, 50, 50, 53, 53, 55}, {57, 57, 57, 50, 57, 57, 50, 57, 57, 50},
						{55, 55, 52, 51, 51, 51, 53, 53, 53, 53}, {56, 56, 52, 51, 51, 51, 54, 54, 53, 53},
						{57, 57, 57, 57, 53, 53, 50, 55, 55, 53, 53}, {52, 52, 55, 55, 55, 52, 55, 55, 55, 55},
						{56, 56, 52, 57, 57, 57, 54, 54, 53, 53}, {52, 52, 52, 52, 52, 52, 53, 53, 53, 53},
						{56, 56, 52, 52, 53, 50, 50, 50, 57, 53}};
				break;
			case 12:
				levelLayouts = new byte[][] {{57, 54, 54, 54, 54, 50, 50, 50, 56, 56, 56},
						{53, 53, 53, 53, 52, 52, 52, 50, 50, 50}, {52, 52, 53, 53, 53, 53, 57, 53, 55, 55, 55},
						{55, 55, 55, 50, 50, 50, 50, 55, 55, 55}, {56, 56, 52, 52, 52, 53, 53, 52, 50, 50},
						{52, 55, 55, 55, 53, 55, 55, 55, 55, 52}, {57, 57, 57, 57, 56, 56, 56, 55, 55, 55},
						{55, 55, 55, 55, 56, 56, 56, 54, 54, 54}, {57, 57, 57, 57, 57, 52, 52, 52, 52, 52},
						{53, 53, 53, 53, 53, 53, 54, 54, 54, 54}, {57, 57, 57, 57, 52, 52, 52, 50, 50, 50},
						{56, 56, 52, 57, 57, 50, 50, 53, 53, 55}, {57, 57, 57, 50, 57, 57, 50, 57, 57, 50},
						{55, 55, 52, 51, 51, 51, 53, 53, 53, 53}, {56, 56, 52, 51, 51, 51, 54, 54, 53, 53},
						{57, 57, 57, 57, 53, 53, 50, 55, 55, 53, 53}, {52, 52, 55, 55, 55, 52, 55, 55, 55, 55},
						{56, 56, 52, 57, 57, 57, 54, 54, 53, 53}, {52, 52, 52, 52, 52, 52, 53, 53, 53, 53},
						{56, 56, 52, 52, 53, 50, 50, 50, 57, 53}};
				break;
			case 13:
				levelLayouts = new byte[][] {{57, 54, 54, 54, 54, 50, 50, 50, 56, 56, 56},
						{53, 53, 53, 53, 52, 52, 52, 50, 50, 50}, {52, 52, 53, 53, 53, 53, 57, 53, 55, 55, 55},
						{55, 55, 55, 50, 50, 50, 50, 55, 55, 55}, {56, 56, 52, 52, 52, 53, 53, 52, 50, 50},
						{52, 55, 55, 55, 53, 55, 55, 55, 55, 52}, {57, 57, 57, 57, 56, 56, 56, 55, 55, 55},
						{55, 55, 55, 55, 56, 56, 56, 54, 54, 54}, {57, 57, 57, 57, 57, 52, 52, 52, 52, 52},
						{53, 53, 53, 53, 53, 53, 54, 54, 54, 54}, {57, 57, 57, 57, 52, 52, 52, 50, 50, 50},
						{56, 56, 52, 57, 57, 50, 50, 53, 53, 55}, {57, 57, 57, 50, 57, 57, 50, 57, 57, 50},
						{55, 55, 52, 51, 51, 51, 53, 53, 53, 53}, {56, 56, 52, 51, 51, 51, 54, 54, 53, 53},
						{57, 57, 57, 57, 53, 53, 50, 55, 55, 53, 53}, {52, 52, 55, 55, 55, 52, 55, 55, 55, 55},
						{56, 56, 52, 57, 57, 57, 54, 54, 53, 53}, {52, 52, 52, 52, 52, 52, 53, 53, 53, 53},
						{56, 56, 52, 52, 53, 50, 50, 50, 57, 53}};
				break;
			case 14:
				levelLayouts = new byte[][] {{57, 54, 54, 54, 54, 50, 50, 50, 56, 56, 56},
						{53, 53, 53, 53, 52, 52, 52, 50, 50, 50}, {52, 52, 53, 53, 53, 53, 57, 53, 55, 55, 55},
						{55, 55, 55, 50, 50, 50, 50, 55, 55, 55}, {56, 56, 52, 52, 52, 53, 53, 52, 50, 50},
						{52, 55, 55, 55, 53, 55, 55, 55, 55, 52}, {57, 57, 57, 57, 56, 56, 56, 55, 55, 55},
						{55, 55, 55, 55, 56, 56, 56, 54, 54, 54}, {57, 57, 57, 57, 57, 52, 52, 52, 52, 52},
						{53, 53, 53, 53, 53, 53, 54, 54, 54, 54}, {57, 57, 57, 57, 52, 52, 52, 50, 50, 50},
						{56, 56, 52, 57, 57, 50, 50, 53, 53, 55}, {57, 57, 57, 50, 57, 57, 50, 57, 57, 50},
						{55, 55, 52, 51, 51, 51, 53, 53, 53, 53}, {56, 56, 52, 51, 51, 51, 54, 54, 53, 53},
						{57, 57, 57, 57, 53, 53, 50, 55, 55, 53, 53}, {52, 52, 55, 55, 55, 52, 55, 55, 55, 55},
						{56, 56, 52, 57, 57, 57, 54, 54, 53, 53}, {52, 52, 52, 52, 52, 52, 53, 53, 53, 53},
						{56, 56, 52, 52, 53, 50, 50, 50, 57, 53}};
				break;
			case 15:
				levelLayouts = new byte[][] {{57, 54, 54, 54, 54, 50, 50, 50, 56, 56, 56},
						{53, 53, 53, 53, 52, 52, 52, 50, 50, 50}, {52, 52, 53, 53, 53, 53, 57, 53, 55, 55, 55},
						{55, 55, 55, 50, 50, 50, 50, 55, 55, 55}, {56, 56, 52, 52, 52, 53, 53, 52, 50, 50},
						{52, 55, 55, 55, 53, 55, 55, 55, 55, 52}, {57, 57, 57, 57, 56, 56, 56, 55, 55, 55},
						{55, 55, 55, 55, 56, 56, 56, 54, 54, 54}, {57, 57, 57, 57, 57, 52, 52, 52, 52, 52},
						{53, 53, 53, 53, 53, 53, 54, 54, 54, 54}, {57, 57, 57, 57, 52, 52, 52, 50, 50, 50},
						{56, 56, 52, 57, 57, 50, 50, 53, 53, 55}, {57, 57, 57, 50, 57, 57, 50, 57, 57, 50},
						{55, 55, 52, 51, 51, 51, 53, 53, 53, 53}, {56, 56, 52, 51, 51, 51, 54, 54, 53, 53},
						{57, 57, 57, 57, 53, 53, 50, 55, 55, 53, 53}, {52, 52, 55, 55, 55, 52, 55, 55, 55, 55},
						{56, 56, 52, 57, 57, 57, 54, 54, 53, 53}, {52, 52, 52, 52, 52, 52, 53, 53, 53, 53},
						{56, 56, 52, 52, 53, 50, 50, 50, 57, 53}};
				break;
			case 16:
				levelLayouts = new byte[][] {{57, 54, 54, 54, 54, 50, 50, 50, 56, 56, 56},
						{53, 53, 53, 53, 52, 52, 52, 50, 50, 50}, {52, 52, 53, 53, 53, 53, 57, 53, 55, 55, 55},
						{55, 55, 55, 50, 50, 50, 50, 55, 55, 55}, {56, 56, 52, 52, 52, 53, 53, 52, 50, 50},
						{52, 55, 55, 55, 53, 55, 55, 55, 55, 52}, {57, 57, 57, 57, 56, 56, 56, 55, 55, 55},
						{55, 55, 55, 55, 56, 56, 56, 54, 54, 54}, {57, 57, 57, 57, 57, 52, 52, 52, 52, 52},
						{53, 53, 53, 53, 53, 53, 54, 54, 54, 54}, {57, 57, 57, 57, 52, 52, 52, 50, 50, 50},
						{56, 56, 52, 57, 57, 50, 50, 53, 53, 55}, {57, 57, 57, 50, 57, 57, 50, 57, 57, 50},
						{55, 55, 52, 51, 51, 51, 53, 53, 53, 53}, {56, 56, 52, 51, 51, 51, 54, 54, 53, 53},
						{57, 57, 57, 57, 53, 53, 50, 55, 55, 53, 53}, {52, 52, 55, 55, 55, 52, 55, 55, 55, 55},
						{56, 56, 52, 57, 57, 57, 54, 54, 53, 53}, {52, 52, 52, 52, 52, 52, 53, 53, 53, 53},
						{56, 56, 52, 52, 53, 50, 50, 50, 57, 53}};
				break;
			case 17:
				levelLayouts = new byte[][] {{57, 54, 54, 54, 54, 50, 50, 50, 56, 56, 56},
						{53, 53, 53, 53, 52, 52, 52, 50, 50, 50}, {52, 52, 53, 53, 53, 53, 57, 53, 55, 55, 55},
						{55, 55, 55, 50, 50, 50, 50, 55, 55, 55}, {56, 56, 52, 52, 52, 53, 53, 52, 50, 50},
						{52, 55, 55, 55, 53, 55, 55, 55, 55, 52}, {57, 57, 57, 57, 56, 56, 56, 55, 55, 55},
						{55, 55, 55, 55, 56, 56, 56, 54, 54, 54}, {57, 57, 57, 57, 57, 52, 52, 52, 52, 52},
						{53, 53, 53, 53, 53, 53, 54, 54, 54, 54}, {57, 57, 57, 57, 52, 52, 52, 50, 50, 50},
						{56, 56, 52, 57, 57, 50, 50, 53, 53, 55}, {57, 57, 57, 50, 57, 57, 50, 57, 57, 50},
						{55, 55, 52, 51, 51, 51, 53, 53, 53, 53}, {56, 56, 52, 51, 51, 51, 54, 54, 53, 53},
						{57, 57, 57, 57, 53, 53, 50, 55, 55, 53, 53}, {52, 52, 55, 55, 55, 52, 55, 55, 55, 55},
						{56, 56, 52, 57, 57, 57, 54, 54, 53, 53}, {52, 52, 52, 52, 52, 52, 53, 53, 53, 53},
						{56, 56, 52, 52, 53, 50, 50, 50, 57, 53}};
				break;
			case 18:
				levelLayouts = new byte[][] {{57, 54, 54, 54, 54, 50, 50, 50, 56, 56, 56},
						{53, 53, 53, 53, 52, 52, 52, 50, 50, 50}, {52, 52, 53, 53, 53, 53, 57, 53, 55, 55, 55},
						{55, 55, 55, 50, 50, 50, 50, 55, 55, 55}, {56, 56, 52, 52, 52, 53, 53, 52, 50, 50},
						{52, 55, 55, 55, 53, 55, 55, 55, 55, 52}, {57, 57, 57, 57, 56, 56, 56, 55, 55, 55},
						{55, 55, 55, 55, 56, 56, 56, 54, 54, 54}, {57, 57, 57, 57, 57, 52, 52, 52, 52, 52},
						{53, 53, 53, 53, 53, 53, 54, 54, 54, 54}, {57, 57, 57, 57, 52, 52, 52, 50, 50, 50},
						{56, 56, 52, 57, 57, 50, 50, 53, 53, 55}, {57, 57, 57, 50, 57, 57, 50, 57, 57, 50},
						{55, 55, 52, 51, 51, 51, 53, 53, 53, 53}, {56, 56, 52, 51, 51, 51, 54, 54, 53, 53},
						{57, 57, 57, 57, 53, 53, 50, 55, 55, 53, 53}, {52, 52, 55, 55, 55, 52, 55, 55, 55, 55},
						{56, 56, 52, 57, 57, 57, 54, 54, 53, 53}, {52, 52, 52, 52, 52, 52, 53, 53, 53, 53},
						{56, 56, 52, 52, 53, 50, 50, 50, 57, 53}};
				break;
			default:
				break;
		}
		cellIndex = 0;
		levelCount = levelLayouts.length;
	} 
	/**
	 * The switch has no cases, so this always returns -1.
	 */
	public int getStatus() {
  
		int flag = -1; 
 
		switch (mode) {

		}

		return flag;
	} 

  
 
 
    /**
     * Sets the static instance and engine first, then builds a 240 by 320 TileMap and the player,
     * both given this level. The lists and the wave table are not created here; resetForState
     * creates them.
     */
    public GameLevel() {
        instance = this;
    	engine = GameCanvas.instance;
		view = new TileMap(240, 320, this);
        player = new Enemy(this);
        initialize();
    }  

 
 

    /**
     * pickups must already exist (resetForState(2) creates it). Each call adds a separate record,
     * so two calls for the same spot give two pickups.
     */
    public void addPickup(int x, int y, int kind, int value) {
		int[] entry = new int[10];

		// Position, pickup kind, pattern value.
		entry[0] = x; 
		entry[1] = y; 
		entry[2] = kind;
		entry[3] = value;

		// Extra values used by pickups that are in motion.
		if (kind == -3) { 
			entry[4] = y;
			entry[5] = 1; 
			entry[6] = -8; 
			entry[7] = 0; 
		}

		pickups.addElement(entry);
	}
  
 
 

	/**
	 * Runs once per renderFrame through updateAll. The player's box is its position with width
	 * sizeW and height sizeH - 2. Each overlapping hazard calls takeHit(15, 0), so standing in two
	 * hazards gives two hits in the same frame. Hazards are not removed here; they leave only
	 * through ageEffects or cullOffscreen.
	 */
	private void checkHazardCollisions() {
		// No hazard checks run while the player is in these states or has no health left.
		if (player.delay == DIGIT_3) { 
			return;
		}

		if (player.health <= 0) {
			return;
		}

		// Further delay values that also suspend hazard checks. The first test above compares
		// delay with DIGIT_3, whose value is 51.
		switch (player.delay) {
			case 35:
			case 17:
			case 19:
			case 8:
			case 45:
			case 12:
			case 13:
			case 11:
			case 20:
				return;
		}

		int[] boundsP = { 0, 0, player.sizeW, player.sizeH - 2 };

		for (int i = hazards.size() - 1; i >= 0; i--) {

			// Hazard parameters.
			int[] entry = (int[]) hazards.elementAt(i);
	
			// Hit test.
			if (!ImageBank.boxesOverlap(player.posX + boundsP[0], player.posY + boundsP[1], boundsP[2], boundsP[3], entry[0], entry[1], entry[6], entry[7])) { 
				continue;
			}
	
			// React to hit.
			switch (entry[2]) { 
	 
				default:
					player.takeHit(15, 0);
					break;

			}
		}
	}
	 
	/**
	 * Maps chance to a code in bands 45 wide: below 22 gives 2, 22–66 gives 5, 67–111 gives 1,
	 * 112–156 gives 8, 157–201 gives 4, 202–246 gives 7, 247–291 gives 3, 292–336 gives 6, and
	 * anything above 336 gives 2 again. Example: 100 fails the first two tests and passes chance
	 * <= 111, so it returns 1. Negative input falls into the first band.
	 */
	byte getSpawnWeight(int chance) {
		// Odds.
		if (chance < 22) {
			return CODE_2;
		}
		else if (chance <= 66) {
			return 5;
		}
		else if (chance <= 111) {
			return 1;
		}
		else if (chance <= 156) {
			return 8;
		}
		else if (chance <= 201) {
			return 4;
		}
		else if (chance <= 246) {
			return 7;
		}
		else if (chance <= 291) {
			return 3;
		}
		else if (chance <= 336) {
			return 6;
		}
 
		return 2;
	}

	/**
	 * Returns direction of an object at dx,dy relative to zero.
	 * 
	 */
	byte getDirection(int dx, int dy) {
		// Get direction of moving object, on either cardinal axis.
		if (dy == 0) {
			// Direction codes: 1 when dy is negative, 3 when positive, 2 toward positive dx and 4
			// toward negative dx. With dy 0, a dx of 0 also yields 2.
			if (dx < 0) { 
				return 4;
			}
			else { 
				return 2;
			}
		}

		if (dx == 0) { 
			if (dy < 0) {
				return 1;
			}
			else {
				return 3;
			}
		}

		// Object is diagonal.
		if (dx > 0) {
			// Object is on the right.

			// Mostly horizontal?
			if (Math.abs(dy / dx) < 1) {
				// dy / dx is integer division, so this holds only when |dy| < |dx|. Equal sizes
				// such as dx 5, dy 5 give 1, fail the test and take a vertical code, here 3.
				return 2;
			}

			// Vertical (up/down)
			if (dy > 0) {
				return 3;
			}
			else {
				// Example: dx 3, dy -7 gives -7 / 3 = -2, abs 2, so the test fails, and because dy
				// is negative the result is 1.
				return 1;
			}
		}
		else { // dx < 0
			// Object is on the left.

			// Mostly horizontal?
			if (Math.abs(dy / dx) < 1) {
				return 4; 
			}

			// Vertical (up/down)
			if (dy > 0) {
				return 3;
			}
			else {
				return 1; 
			}
		}
	}

 	 
	/**
	 * Called from renderFrame, so these checks run once per painted frame, after sprites and
	 * objects have been drawn. Projectile hits are resolved before hazard hits.
	 */
	public void updateAll() { 
		updateTimers();   
		checkProjectileHits();

		checkHazardCollisions();
	} 

	public void updateTimers() {

		int n;

		if (activeSprites != null) {
			n = activeSprites.size();

			for (int i = 0; i < n; i++) {
				Enemy entry = (Enemy) activeSprites.elementAt(i);

				// Skip this enemy.
				if (entry.health <= 0) {
					continue;
				}

				switch (entry.delay) {
					case SIZE_35:
					case 17:
					case 19:
					case 8:
					case 45:
						continue;
 

				}
			}
		}
 
	}

 

	/**
	 * Returns at once unless both lists exist. Each living sprite is tested against each object
	 * whose delay is 9. On a hit the object is sent toward state 10, turned to face the sprite,
	 * and adds an effect on the sprite chosen by the object's damage value. Damage values other
	 * than 24, 23, 20 and 21 change state and facing but add no effect.
	 */
	private void checkProjectileHits() {
		if (objects == null) {
			return;
		}

		if (activeSprites == null) {
			return;
		}
 

		Enemy entry;
		Enemy entry2;
		 

		for (int i = 0; i < activeSprites.size(); i++) {
			entry = (Enemy) activeSprites.elementAt(i);

			if (entry.health <= 0) {
				continue; 
			}

			for (int j = 0; j < objects.size(); j++) {
				entry2 = (Enemy) objects.elementAt(j);

				// Only objects in state 9 can hit.
				if (entry2.delay != 9) {
					continue;
				}

				// attackBox[3] is forced to 15 before each test. The target box is therefore
				// attackBox[2] wide and 15 high, with its top edge 15 above posY + attackBox[1].
				entry.attackBox[3] = 15;

				if (!ImageBank.circleCollisionOccurs(entry2.drawX, entry2.drawY, entry2.drawSize, entry.posX + entry.attackBox[0], entry.posY + entry.attackBox[1] - entry.attackBox[3], entry.attackBox[2], entry.attackBox[3])) {
					continue;
				}

				// Type 24 misses targets inside its inner circle.
				if (ImageBank.circleCollisionOccurs(entry2.drawX + 63, entry2.drawY + 63, 96, entry.posX + entry.attackBox[0], entry.posY + entry.attackBox[1] - entry.attackBox[3], entry.attackBox[2], entry.attackBox[3]) && entry2.damage == 24) {
					continue;
				}

 
				entry2.setNextState((short) 10);
				// getDirection receives sprite minus object, that is, where the sprite lies as
				// seen from the object, and the object is turned to that code.
				byte direction 
				= getDirection(entry.posX - entry2.posX, entry.posY - entry2.posY);
			
						entry2.setDirection(direction);

						switch (entry2.damage) { 
							// Apply effects.
							case 24: 
								// For damage 24 the effect origin is shifted by direction: (+10,
								// -31) for 1, (+23, -31) for 2, (+12, -23) for 3, (-21, -31) for
								// 4. Any other code adds nothing.
								switch (direction) {
									case 1:
										entry.addEffect(entry2.posX + 10, entry2.posY - 31, FLAG_3, direction, 5, 5, 5, entry2.hitBoxH, CODE_0);
										break;

									case 2:
										entry.addEffect(entry2.posX + 23, entry2.posY - 31, FLAG_3, direction, 5, 5, 5, entry2.hitBoxH, CODE_0);
										break;

									case 3: 
										entry.addEffect(entry2.posX + 12, entry2.posY - 23, FLAG_3, direction, 5, 5, 5, entry2.hitBoxH, CODE_0);
										break;

									case 4: 
										entry.addEffect(entry2.posX - 21, entry2.posY - 31, FLAG_3, direction, 5, 5, 5, entry2.hitBoxH, CODE_0);
										break;
								}

								break;

							case 23:
								entry.addEffect(entry2.posX, entry2.posY - 44, FLAG_2, direction, 5, 5, entry2.scale - 1, entry2.hitBoxH, CODE_0);
								break;

							case 20: 
								entry.addEffect(entry2.posX, entry2.posY, CODE_0, direction, 5, 5, 5, entry2.hitBoxH, CODE_0);
								break;

							case 21: 
								entry.addEffect(entry2.posX, entry2.posY - 4, FLAG_1, direction, 5, 5, 5, entry2.hitBoxH, CODE_0);
 
								break;
						}
			}
		}
	}
	  
	/**
	 * The box is tested against the whole map in pixels (mapSize times tile size), not against the
	 * scrolled view. Example: x1 = -100 with w = 100 gives x1 + w = 0, which is not greater than
	 * 0, so the box counts as outside.
	 */
	boolean isOnScreen(int x1, int y1, int w, int h) {
		return (x1 + w > 0 && x1 < TileMap.mapSize[0] * TileMap.tileWidth && y1 + h > 0 && y1 < TileMap.mapSize[1] * TileMap.tileHeight);
	}
 

 	/**
 	 * x and y are tile coordinates. Each object's pixel position is divided by the tile size with
 	 * integer division, and the index of the first object in that tile is returned. Returns -1
 	 * when there is no match or no list.
 	 */
 	int indexOfObjectAt(int x, int y) {
		if (objects == null) {
			return -1;
		}

		Enemy entry; 

		for (int i = 0; i < objects.size(); i++) {
			entry = (Enemy) objects.elementAt(i); 

			if (entry.posX / TileMap.tileWidth != x) {
				continue;
			}

			if (entry.posY / TileMap.tileHeight != y) {
				continue;
			}

			return i;
		}

		return -1;
	}

	/**
	 * Reallocates all three arrays, so earlier slot data is discarded. When player.active is false
	 * the width becomes -240. randomRange swaps reversed bounds, so even slots then get x offsets
	 * from -240 to 0 instead of 1 to 239, and odd slots from -240 to 19 instead of 20 to 239.
	 */
	public void initSpawns() {
		spawnPositions = new int[cellCount][2];
		spawnSizes = new int[cellCount][2];
		tileKinds = new byte[cellCount];
		int width = 240;

		if (player.active) {
			spawnDirection = 25;
		}
		else {
			spawnDirection = -25;
			width = -width;
		}

		for (int i = 0; i < cellCount; i++) {
			// Even slots start up to 20 pixels above the scroll origin. Odd slots start anywhere
			// within the screen height.
			if (i % 2 == 0) {
				spawnPositions[i][0] = (short) (TileMap.scrollX + randomRange(1, width));
				spawnPositions[i][1] = (short) (TileMap.scrollY - randomRange(1, 20));
			}
			else {
				spawnPositions[i][0] = (short) (TileMap.scrollX + randomRange(20, width));
				spawnPositions[i][1] = (short) (TileMap.scrollY + randomRange(1, screenHeight));
			}

			// Gives 27 or -23 in the first size field; the second is 27 in both cases.
			spawnSizes[i][0] = (byte) (2 + spawnDirection);
			spawnSizes[i][1] = (byte) (2 + Math.abs(spawnDirection));

			tileKinds[i] = (byte) (Math.abs(random.nextInt()) % 3);
		} 
	}

	/**
	 * After this, updateEntities, paintActive, updateTimers and checkProjectileHits skip sprite
	 * work until resetForState(5) creates a new list.
	 */
	public void clearActive() {
		activeSprites = null;
	}
		  
	/**
	 * Walks from the end, so removeElementAt(i) never shifts an entry that has not been visited
	 * yet. A sprite whose delay is 8 and whose effects list is empty is dropped with no health
	 * cost; its effects reference is cleared first.
	 */
	public void updateEntities() {
		if (activeSprites == null) {
			return;
		}
		Enemy entry;
		for (int i = activeSprites.size() - 1; i >= 0; i--) {
			entry = (Enemy) activeSprites.elementAt(i);  
			
			if (entry.delay == 8 && entry.effects.size() == 0) {
		 
				entry.effects = null;
				activeSprites.removeElementAt(i);
			}
			else {
	 
				// A sprite that leaves the map, or that reaches one of these fixed spots in the
				// listed modes, is removed and costs the player one health. When health reaches zero,
				// status 8 is set and waves restart from the first.
				if (!isOnScreen(entry.posX, entry.posY, 100, 100) || (mode == 4 && entry.posX == 272 && entry.posY == 336) ||
					 (mode == 6 && entry.posX == 176 && entry.posY == 368) || 
					  (mode == 13 && entry.posX == 304 && entry.posY == 304) ||
					 (mode == 12 && entry.posX == 80 && entry.posY == 24)) { 
					activeSprites.removeElementAt(i);
					player.health--;
					if (player.health<=0){ 
                       GameCanvas.setStatus(GameCanvas.STATE_RETRY);
                        levelIndex = 0; 
                     } 
				}

			 
				entry.think();
			}
		}
	}

	/**
	 * Spawns one code of the current wave every 20 ticks once tick passes 20, at ticks 40, 60, 80
	 * and so on. A wave ends once tick exceeds 100 + 10 × wave length and no sprite is left.
	 * Example: a 5-code wave spawns at ticks 40 through 120 and can end from tick 151, as soon as
	 * activeSprites is empty. Nothing happens while GameCanvas.status is 14.
	 */
	public void updateLevelSpawning() {
		if (GameCanvas.status == 14) {
			return;
		}  
		int cellCount = levelLayouts[levelIndex].length; 
		 
		if (tick % 20 == 0 && tick>20) {
			if (cellIndex < cellCount) {
				activeSprites.addElement(new Enemy(levelLayouts[levelIndex][cellIndex]));
				cellIndex++;
			} 
		}  
		
		if (tick > 100 + (cellCount * 10)) {
			if (activeSprites.size() < 1) { 
				tick = 0; 
				levelIndex++;
				// Reloading the table resets cellIndex for the new row. After the last row, the
				// level-cleared status is set and levelIndex returns to 0.
				if (levelIndex < levelCount) { 
					loadLevelLayout();
				} else {
					GameCanvas.setStatus(GameCanvas.STATE_LEVEL_CLEARED);
					levelIndex = 0;
				}
			} 
		}
	}


    /**
     * len must be positive, or the modulo divides by zero, and start must be no more than len, or
     * the copy loop reads past re. Each position is swapped with a random position anywhere in the
     * array, and the first start entries are returned. Example: len 5, start 3 gives three
     * distinct values from 0 to 4.
     */
    public int[] randomPermutation(int len, int start) {
		int[] re = new int[len];
		for (int i = 0; i < len; i++) {
			re[i] = i;
		}
		int p = 1;
		int tt = (random.nextInt() >>> 1) % len;
		int tmp;
		for (int i = 0; i < re.length; i++) {
			int index = (random.nextInt() >>> 1) % re.length; 
			tmp = re[i];
			re[i] = re[index];
			re[index] = tmp;
		}
		int[] result = new int[start];
		for (int j = 0; j < result.length; j++) {
			result[j] = re[j];
		}
		return result; 
	}

    /**
     * Each case resets one group of state for a given game state code. Case 8 reloads the map and
     * layout and restores 200 gold and 20 health.
     */
    public void resetForState(int state) {
        // renderFrame dereferences hazards, effects and pickups without null checks, so codes 4
        // and 2 must have run before the first frame. updateLevelSpawning also needs code 5 for
        // activeSprites and code 8 for the wave table. Each code touches its own group of state,
        // and the cases fall through to nothing else.
        switch (state) {
            case 4: {
     				ended = false;
			drawQueue.removeAllElements();
			ImageBank.reset();
			hazards = new Vector();
			effects = new Vector();
				onSetup();
                break;
			}
			case 2: {
				pickups = new Vector();
			countdown = 0;
			scrollX = 0;  
			// In mode 0 an entry (32, 0) is written into the first free UpgradeScreen slot, as
			// reported by countFilled.
			if ( mode == 0 ) {
				UpgradeScreen.addEntry(UpgradeScreen.countFilled(UpgradeScreen.entries),
						UpgradeScreen.entries, (byte) 32, (byte) 0);
			} 
				break;
			}
			case 5:{
				activeSprites = new Vector();
				 objects = new Vector();   
				break;
			}
            case 6: {
                player.resetState(mode); 
                break;
            }
             
            case 8: {
               levelIndex = 0;
               gold = 200;
               player.health= 20;
				tick = 0;
				// Both the map and the wave table are built from the current mode, so mode must be
				// set before code 8 runs. levelIndex is cleared above so the first row is used.
				view.initMap(mode); 
                 loadLevelLayout();
                break;
            }
            case 7: {
				shown =  false;
				 player.frozen = false;
                break;
            }
            case 9: {
               
				// The same held-key reset also runs in startLevel.
				GameCanvas.heldKeys=0; 
				GameCanvas.clearKeyHeld(GameCanvas.KEY_6); 
				GameCanvas.clearKeyHeld(GameCanvas.KEY_RIGHT); 
				GameCanvas.clearKeyHeld(GameCanvas.KEY_4); 
				GameCanvas.clearKeyHeld(GameCanvas.KEY_LEFT);  
                if (mode != 0) { 
                    GameCanvas.uiLayer.setPage(0);
                }
                break;
            }
        }
    }

    public void onAction(int action) {
        switch (action) {
        }
    }

    /**
     * Forward loop with no removal; objects stay in the list until resetForState(5) replaces it.
     */
    public void updateObjects() {
		if (objects == null) {
			return;
		}

		for (int i = 0; i < objects.size(); i++) {
			((Enemy) objects.elementAt(i)).think();
		}
	} 

    /**
     * Null entries are skipped and objects whose delay equals SIZE_19 are not drawn. Drawing goes
     * through render(), which takes no Graphics argument.
     */
    public void paintObjects(Graphics g) {
		if (objects == null) {
			return;
		}

		Enemy entry;

		for (int i = 0; i < objects.size(); i++) {
			entry = (Enemy) objects.elementAt(i);

			if (entry == null) {
				continue;
			}
 
				if (entry.delay != SIZE_19) {
					entry.render();
				}
			}
		 

	}

    /**
     * Same rule as paintObjects; in renderFrame sprites are drawn before objects.
     */
    public void paintActive(Graphics g) {
        if (activeSprites == null) {
			return; 
		} 
		for (int i = 0; i < activeSprites.size(); i++) {

			Enemy entry = (Enemy) activeSprites.elementAt(i);

			if (entry == null) {
				continue;
			}
 
			
			if (entry.delay != SIZE_19) {
				entry.render();
			}


			
		} 
	}

    /**
     * When false, updateFrame skips spawning and the sprite, object, hazard and effect updates,
     * but still lowers countdown, runs the player unless status is 10, and moves the camera.
     */
    static boolean updating;
    public void updateFrame() {
        if (updating) {
            updateLevelSpawning();
            updateEntities();

			// Hazards use the same record layout as effects, so type-0 hazards drift and expire in
			// the same way.
			ageEffects(hazards);
			updateObjects();

			ageEffects(effects);
        }
        if (countdown>0){countdown--;}
        // Status 10 is what startLevel sets, so the player does not think while a level is being
        // loaded.
        if (GameCanvas.status != 10) {
            player.think();
        }
		onPauseChanged(false);
		// The camera target is the player's position multiplied by the tile size, and
		// player.active is passed along.
		view.followTarget(player.posX * TileMap.tileWidth, player.posY * TileMap.tileHeight, player.active);
       view.updateScroll();

    }

    public void onUpdate() {
	}

    public void onPauseChanged(boolean hidden) {
	}

	/**
	 * Only type-0 records change here. Each call checks the timer in [8] before raising it: a
	 * record starting at 0 does not move on its first two calls and moves by ([4], [5]) on each
	 * later call. It is removed on the call that raises the timer to 20, so it makes 18 moves.
	 * Records of other types stay as they are. cullOffscreen raises the same [8] counter, and
	 * removal here needs the counter to land exactly on 20.
	 */
	public void ageEffects(Vector list) {

		// Process effects.
		boolean toBack;
		int[] entry;

		for (int i = list.size() - 1; i >= 0; i--) {
			entry = (int[]) list.elementAt(i);

			toBack = (entry[3] == -1);

			switch (entry[2]) {

				case 0:

					if (entry[8] > 1) {
						entry[0] += entry[4];
						entry[1] += entry[5];
					}

					if (++entry[8] == 20) {
						list.removeElementAt(i);
					}

					break;

			}
		}

	}

    /**
     * tick is advanced here, not in updateFrame, so wave timing follows the number of paint calls.
     */
    public void renderFrame(Graphics g, boolean gameTick) {
         tick++;        
		// The full map is drawn only when countdown is over and TileMap has no pending scroll
		// steps. Otherwise the screen is filled with colour 0 after any partial render.
		if (countdown<1 && TileMap.scrollSteps < 1) {
			 view.render(g, true, true); 
		  }
		  else{
			  if (TileMap.scrollSteps > 0) {
				view.render(g, true, false);  
			  }
			  GameCanvas.fillScreen(g, 0); 
		  }
		
   
    if (player != null) { 
		player.render();
	}
	if (countdown<1){
		drawHud(g, TileMap.scrollX, TileMap.scrollY);
	}
	
	paintActive(g);
	paintObjects(g);

	// Culling and the type-0 timer step in cullOffscreen run here, once per paint, in addition to
	// the ageing in updateFrame.
	cullOffscreen(hazards);
	cullOffscreen(effects);

 

	drawBackground(g);
	// Collision checks run after the player, HUD, sprites and objects have been drawn for this
	// frame.
	updateAll();

	// Queued one-shot animations are drawn last, after everything else in this frame.
	drawQueuedSprites(g);
  
	}

 
public static void drawOverlay(Graphics g) {
 

 

}
 
public void onHide() {

	}

    
	public void onIdle() {
	}

	public void onResume() {
	} 
  
	/**
	 * Unless levelNumber is 3, the player is put into state 9 through setNextState, and its delay
	 * and nextState fields are also set directly. levelNumber is narrowed to a byte, so values
	 * outside -128 to 127 wrap.
	 */
	public void startLevel(int levelNumber) { 

		// Clear the held keys.
		 GameCanvas.heldKeys=0;
		GameCanvas.clearKeyHeld(GameCanvas.KEY_6); 
		GameCanvas.clearKeyHeld(GameCanvas.KEY_RIGHT); 
		GameCanvas.clearKeyHeld(GameCanvas.KEY_4); 
		GameCanvas.clearKeyHeld(GameCanvas.KEY_LEFT); 

		if (levelNumber != 3) {
			player.setNextState((short) 9);
			player.delay = 9;
			player.nextState = 9;
		}

		// Begin loading the level.
		GameCanvas.frame = 0;
		// Status 10 also stops player.think in updateFrame until the canvas changes it.
		GameCanvas.status = (byte) 10;
		GameCanvas.nextMode = (byte) levelNumber;

		GameCanvas.menuIndex = 0;
		GameCanvas.sceneTick = 0; 
	} 

	/**
	 * Record slots: [0], [1] position, [2] frame counter, [3] animation id, [5], [6] extra values.
	 * Each call draws one frame and raises [2]; when [2] reaches the animation length, the record
	 * is removed and i is stepped back so the record that slid into slot i is not skipped. Ids
	 * with no case here, such as 20 and 44 queued by the pickup code, are left untouched and stay
	 * queued until resetForState(4) clears the list.
	 */
	public void drawQueuedSprites(Graphics g) {
		final int lastIndex = drawQueue.size() - 1; 

		// Animate the drawQueue of temporary sprites
		int[] entry;  

		for (int i = 0; i < drawQueue.size(); i++) {
			entry = (int[]) drawQueue.elementAt(i);

			switch (entry[3]) {
	 
				case 2:
				
					{
						// These values index rectsWobble, so its first rect is never drawn; the
						// animation lasts three frames.
						byte[] animWobble = 
						{
							1, 2, 3
						};

						short[][] rectsWobble = 
						 
						{
							{
								124, 17, 23, 18
							}
							,
							{
								96, 10, 27, 27
							}
							,
							{
								0, 0, 48, 45
							}
							,
							{
								49, 6, 46, 39
							}
						};

						Draw.drawSprite(3, entry[0], entry[1], rectsWobble[animWobble[entry[2]]], 3, (byte) 0, 900);

						if (++entry[2] == animWobble.length) {
							// Animation ended.
							drawQueue.removeElementAt(i);  
							i--;
						} 
					}

					break; 
				case 3:

					{

						byte[] animHand2 = 
						{
							16, 17, 18
						};

						Draw.drawFrame(60, animHand2[entry[2]], entry[0], entry[1], Effects.spriteImageA, Effects.spriteImageB, false, false, 900);

						// Advance to next frame in the animation.
						if (++entry[2] == animHand2.length) {
							// Animation ended.
							drawQueue.removeElementAt(i); 
							i--;
						} 
					}
 
					break;
				 
	 
				case 8:
					
					{
						byte[] animRibbon2 = 
						{
							0, 1, 2, 3, 4, 5, 6
						}; 
						// Here entry[2] indexes the rects directly, and the record ends after
						// animRibbon2.length (7) frames, so the eighth rect is never reached.
						short[][] rectsRibbon2 = 
						{
							{
								0, 0, 28, 23
							}
							,
							{
								1, 24, 26, 23
							}
							,
							{
								0, 48, 32, 38
							}
							,
							{
								0, 87, 32, 45
							}
							,
							{
								0, 87, 32, 45
							}
							,
							{
								33, 0, 32, 53
							}
							,
							{
								33, 54, 32, 56
							}
							,
							{
								33, 114, 31, 18
							}
						};

						Draw.drawSprite(4, entry[0], entry[1], rectsRibbon2[entry[2]], 3, (byte) 0, 900);

						// Go to next frame.
						if (++entry[2] == animRibbon2.length) {
							drawQueue.removeElementAt(i);
							i--;
						} 
					}  
					break; 
				 
				case 13:
					 // Id 13 draws nothing itself; it calls spawnBurst on each frame with slots 5
					 // and 6.
					 engine.uiLayer.spawnBurst(0, 0,  entry[5], entry[6]);

					// Lasts 50 frames when slot 5 is 3, and 15 frames otherwise.
					if (++entry[2] == ((entry[5] == 3) ? 50 : 15)) {
						drawQueue.removeElementAt(i);
						i--;
					}
					break; 
				 
				case 22:

					{

						byte[] animSplash = 
						{  
							0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17
						};

						// Plays all 18 frames in order, then the record is removed.
						Draw.drawFrame(64, animSplash[entry[2]], entry[0], entry[1], Effects.spriteImageC, Effects.spriteImageD, false, false, 900);

						if (++entry[2] == animSplash.length) {
							// Animation ended.
							drawQueue.removeElementAt(i);
							i--; 
						}
					} 
					break; 
				 

				case 39:

					{

						byte[] animSplash2 = 
						{
							0, 1, 2
						};

						Draw.drawFrame(5, animSplash2[entry[2]], entry[0], entry[1], Effects.spriteImageE, Effects.spriteImageF, false, false, 900);

						if (++entry[2] == animSplash2.length) {
							// Animation ended.
							drawQueue.removeElementAt(i);
							i--;
						}
					}
 
					break;
				case 40:

					{

						byte[] animSplash3 = 
						{
							0, 1, 2, 3, 4, 5
						};

						Draw.drawFrame(5, animSplash3[entry[2]], entry[0], entry[1], Effects.spriteImageE, Effects.spriteImageF, false, false, 900);

						if (++entry[2] == animSplash3.length) {   
							// Animation ended.
							drawQueue.removeElementAt(i);  
							i--;
						}
					}   
					break; 
				default:
					break; 
			}
		}

  
	}

	
	/**
	 * Builds the record that drawQueuedSprites reads. The frame counter starts at 0 in slot 2, and
	 * animTimerCap and scale go into slots 5 and 6, which case 13 reads. delay is stored in slot
	 * 4.
	 */
	public static void queueSprite(int x, int y, byte animId, int delay, int animTimerCap, int scale) {  
		drawQueue.addElement(new int[] { x, y, 0, animId, delay, animTimerCap, scale });
	}

	/**
	 * Integer division truncates each component toward zero; steps must be nonzero. Example: (0,0)
	 * to (100,40) in 10 steps gives (10, 4). (0,0) to (5,5) in 10 steps gives (0, 0), which
	 * becomes (15, 15). (0,0) to (100,5) gives (10, 0) and is kept, because only one component is
	 * zero.
	 */
	public static int[] computeStep(int x1, int y1, int x2, int y2, int steps) {
		int[] result = new int[2];

		result[0] = (x2 - x1) / steps;
		result[1] = (y2 - y1) / steps;

		// Use a fixed step when both components come out as zero.
		if (result[0] == 0 && result[1] == 0) {
			result[0] = 15;
			result[1] = 15;
		}

		return result;
	} 

	public void onPointerEvent(int type, int x, int y, boolean pressed) {
	}

 
	/**
	 * Record layout shared by hazards and effects: [3] is -1 when direction is true and 1
	 * otherwise; [4], [5] are the per-call motion that ageEffects applies to type 0; [6], [7] are
	 * the box size used for hazard hits; [8] is a timer starting at animTimer.
	 */
	public static void addToList(int x, int y, int type, boolean direction, int x2, int y2, int width, int height, int animTimer, Vector list) {
		int[] entry = new int[9];

		// Position.
		entry[0] = x;
		entry[1] = y;

		// Animation type.
		entry[2] = type;
 
		entry[3] = (direction) ? -1 : 1;
		// Effects that float use the next set of values;
		entry[4] = x2;
		entry[5] = y2;

		entry[6] = width;
		entry[7] = height;

		entry[8] = animTimer;

		list.addElement(entry);
	} 

	/**
	 * Culls effects that are out of the play area.
	 */
	public void cullOffscreen(Vector list) {
		// A record is kept while x lies from scrollX - 100 to scrollX + 280 and y from scrollY -
		// 40 to scrollY + 360. Example: with scrollX 0, x = 281 is removed and x = -100 is kept.
		// The loop runs from the end, so removals do not skip entries.
		int[] entry; 

		boolean flipped = false;

		for (int i = list.size() - 1; i >= 0; i--) {
			entry = (int[]) list.elementAt(i);

			// Remove effects that are offscreen.
			if (entry[0] > TileMap.scrollX + 240 + 40 || 
				entry[0] < TileMap.scrollX - 100 || 
				entry[1] > TileMap.scrollY + 320 + 40 || 
				entry[1] < TileMap.scrollY - 40) {
				list.removeElementAt(i);
				continue;
			}

			flipped = (entry[3] == -1);
 
			switch (entry[2]) { 
				case 0: {
					byte[] frames = {0, 0, 1, 1, 2, 2, 3};

					// Move to the next animation frame
					if (++entry[8] == frames.length) {
						list.removeElementAt(i);
					}
					break;
				}
			 

			}
		}
	}

	/**
	 * After clamping, 0 or a negative percent still gives about a 1 in 100 chance of true, and 100
	 * or more gives 99 in 100, so the result is never certain either way.
	 */
	public static boolean chancePercent(int percent) {
		if (percent > 99) {
			percent = 99;
		}

		if (percent < 1) {
			percent = 1;
		}

		return (random.nextInt() >>> 1) % 100 < percent;
	}

	/**
	 * Returns 0 to max - 1; max must be positive, since 0 throws an ArithmeticException.
	 */
	public int nextRandom(int max) {
		return (random.nextInt() >>> 1) % max;
	}

	/**
	 * Result lies in the half-open range from the smaller bound up to, but not including, the
	 * larger one, whatever order the bounds are given in. Examples: randomRange(1, 240) gives 1 to
	 * 239; randomRange(5, 2) gives 2 to 4; equal bounds return that bound.
	 */
	public static int randomRange(int start, int end) {
		if (start == end) {
			return start;
		}

		if (start > end) {
			int tt = end;
			end = start;
			start = tt;
		}

		return ((random.nextInt() >>> 1) % (end - start)) + start;
	}

	/**
	 * Scans from the end and handles at most one overlapping pickup per call, returning true when
	 * it is used up. For an ordinary kind, when UpgradeScreen has no free slot, the method returns
	 * false at once: that pickup stays in place and pickups earlier in the list are not checked.
	 */
	public boolean collectPickup() {
		for (int i = pickups.size() - 1; i >= 0; i--) {
			int[] entry = (int[]) pickups.elementAt(i);

			if (ImageBank.boxesOverlap(player.posX, player.posY, player.sizeW, player.sizeH - 2, entry[0], entry[1], 20, 20)) {
				// Kind -1 refills health to maxHealth, and kind -2 refills dirIndex to hitBoxW.
				// Kind -3 adds an even coin amount from 2 to 2 × scale.
				if (entry[2] == -1) {
					player.health = player.maxHealth;
					pickups.removeElementAt(i);
					return true;
				}

				if (entry[2] == -2) {
					player.dirIndex = player.hitBoxW;
					pickups.removeElementAt(i);
					return true;
				}

				if (entry[2] == -3) {
					// Example: scale 3 gives randomRange(1, 4), that is 1 to 3, so 2, 4 or 6
					// coins.
					int amount = randomRange(1, player.scale + 1) * 2;
					UpgradeScreen.coins += amount;
					pickups.removeElementAt(i);
					return true;
				}

				byte slot = UpgradeScreen.countFilled(UpgradeScreen.entries);

				// No free slot left.
				if (slot == UpgradeScreen.entries.length) {
					return false;
				}

				UpgradeScreen.addEntry(slot, UpgradeScreen.entries, (byte) entry[2], (byte) entry[3]);
				// Queues animation id 20 with the pickup's kind and value in slots 5 and 6.
				queueSprite(0, 0, (byte) 20, 0, entry[2], entry[3]);
				pickups.removeElementAt(i);
				return true;
			}
		}

		return false;
	}

	/**
	 * Clamps health to maxHealth and dirIndex to hitBoxW each time it draws, so these caps are
	 * enforced by the HUD. Three icons from image 31 sit at x offsets 5, 105 and 185 from the
	 * scroll origin, each followed by its value: wave number of levelCount, gold, and health.
	 */
	public void drawHud(Graphics g, int x, int y) {
		if (player.health >= player.maxHealth) {
			player.health = player.maxHealth;
		}

		if (player.dirIndex >= player.hitBoxW) {
			player.dirIndex = player.hitBoxW;
		}
		
		final int[][] rects = new int[][] {{ 0, 0, 49, 18  }, {  0, 19, 22, 19  },{ 23, 19, 24, 19  }
		};
  
	  
			  
	  Draw.drawRegion(31,   x +  20 - 15 , y + 22  , rects[0], 36, (byte) 0, 900);
	  Draw.drawCounter(36, levelIndex + 1,  levelCount ,  x + 85 - 15  ,y + 20  ,8,12 ,1000,36,0 );  
	  
	  Draw.drawRegion(31,   x +  120 - 15 , y + 22  , rects[1], 36, (byte) 0, 900);
	  Draw.drawNumber( 37  ,    gold ,   x + 145 - 15  ,y + 20  , 14  , 0 ,   36,1000,13, 0 );  
	 
 
	  Draw.drawRegion(31,   x +  200 - 15 , y + 22  , rects[2], 36, (byte) 0, 900);
	   Draw.drawNumber( 37  ,    player.health ,   x + 225 - 15  ,y + 20  , 14  , 0 ,   36,1000,13, 0 );  
	} 

	public void onSetup() {
		
	} 
 

	/**
	 * pickups is read without a null check on every renderFrame, so resetForState(2) must have
	 * created it first.
	 */
	public static void drawBackground(Graphics g) {
		int[] entry; 

		for (int i = 0; i < pickups.size(); i++) {
			entry = (int[]) pickups.elementAt(i);
		}
 
	}

	/**
	 * Works in place on rawList: each slot i is swapped with a random slot from i to the end, and
	 * the value landing in slot i is returned. quantity must not exceed rawList.length. Example:
	 * rawList {10, 20, 30, 40} with quantity 2 returns two distinct values, which also end up in
	 * rawList[0] and rawList[1].
	 */
	public static int[] randomSubset(int quantity, int[] rawList) {
		int[] re = new int[quantity];

		int index;
		int tmp;

		for (int i = 0; i < re.length; i++) {
			index = randomRange(i, rawList.length);

			re[i] = rawList[i];

			tmp = rawList[i];
			rawList[i] = rawList[index];
			rawList[index] = tmp;

			re[i] = rawList[i];
		}

		return re;
	}
 
	/**
	 * Unlike collectPickup, this removes every overlapping pickup in one pass, stepping i back
	 * after each removal. The overlap test uses a fixed 20 by 20 pickup box against the player's
	 * box. Kinds other than 101 and 102 are removed with no other effect.
	 */
	public void processPickups() {
		int[] entry = null;

		int pickupTop = 0;
		int pickupBottom = 0;

		for (int i = 0; i < pickups.size(); i++) {
			entry = (int[]) pickups.elementAt(i);

			// Set pickup size, depending on kind.
			switch (entry[2]) {
				case KIND_106:
					pickupTop = 21;
					pickupBottom = 21;
					break;

				case KIND_107:
					pickupTop = 19; 
					pickupBottom = 17;
					break;

				case KIND_109:
					pickupTop = 21; 
					pickupBottom = 20;
					break;

				case KIND_105:
					pickupTop = 15; 
					pickupBottom = 17;
					break;

				case KIND_104:
					pickupTop = 15;
					pickupBottom = 15;
					break;

				case KIND_102:
					pickupTop = 58;
					pickupBottom = 57;
					break;

				case KIND_108:
					pickupTop = 16; 
					pickupBottom = 15;
					break;

				case KIND_101:
					pickupTop = 24;
					pickupBottom = 35;
					break;
			}

			// Check overlap.
			if (ImageBank.boxesOverlap(player.posX, player.posY, player.sizeW, player.sizeH - 2, entry[0], entry[1], 20, 20)) {
				switch (entry[2]) {
					
					// Touching kind 101 plays animation 44 and empties the player's health. Kind
					// 102 empties the health with no animation.
					case KIND_101:
						// Animation id 44 has no case in drawQueuedSprites, so the record stays
						// queued until the draw queue is cleared.
						queueSprite(entry[0] + 12, entry[1] - 18, (byte) 44, 0, 0, 0);
						player.health = 0; 
						break; 
					case KIND_102:
						player.health = 0;
						break;
					default:
						break;
				}

				pickups.removeElementAt(i);
				i--;
			}
		}
	}



}
