/*
 * Runs a full-screen MIDP canvas as one state machine. The static status byte decides which screen
 * paint() draws and how keyPressed() reads each key. Every change of state goes through
 * setStatus(), which zeroes the shared frame and selection counters; most screens use these both
 * as animation clocks and as menu cursors. Whatever ImageBank queued during a paint is drawn after
 * the state switch, ordered by ImageBank.order, so layer values rather than call order decide what
 * ends up on top. Gameplay lives in the static GameLevel and UpgradeScreen objects, progress is
 * kept in the "tdsg" record store, and hideNotify() diverts any state to pause state 50 until the
 * next key press.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas {

    public static byte extraState = 0;
    /**
     * While false, keyPressed() dispatches the raw key code; when true, it dispatches the
     * quarter-turn rotated direction instead.
     */
    boolean keysSwapped = false;

    /**
     * Logical screen size used by fillScreen() and the layout maths; pixelBuffer's 76800 entries
     * equal 240 × 320.
     */
    public static final int SCREEN_W    = 240;
    public static final int SCREEN_H    = 320;
    /**
     * Font.getFont(0, 0, 8) asks for the MIDP system face, plain style and small size.
     */
    protected static final Font font    = Font.getFont(0, 0, 8);

    // ---- Key codes ----
    public static final int KEY_UP         = -1;
    /**
     * Negative codes are the raw keyCode values compared for arrows, soft keys and fire;
     * keyToFlag() gives each of them its own bit.
     */
    public static final int KEY_DOWN       = -2;
    public static final int KEY_LEFT       = -3;
    public static final int KEY_RIGHT      = -4;
    public static final int KEY_SOFT_LEFT  = -6;
    public static final int KEY_SOFT_RIGHT = -7;
    public static final int KEY_FIRE       = -5;

    /**
     * Digit keys are compared as their character codes, which equal the MIDP numeric key codes
     * (KEY_NUM0 is 48, the code of '0'), so these byte constants work as case labels in a switch
     * on an int key.
     */
    public static final byte KEY_0 = '0', KEY_1 = '1', KEY_2 = '2',
                             KEY_3 = '3', KEY_4 = '4', KEY_5 = '5',
                             KEY_6 = '6', KEY_7 = '7', KEY_8 = '8',
                             KEY_9 = '9', KEY_STAR = '*', KEY_POUND = '#';

    // ---- State IDs ----
    protected static final byte
        STATE_SPLASH = -3, STATE_MINUS_2 = -2, STATE_MINUS_1 = -1,
        STATE_0 = 0, STATE_LEVEL_INTRO = 1, STATE_MAIN_MENU = 2, STATE_SETTINGS_MENU = 3,
        STATE_MUSIC_SETTING = 4, STATE_HELP = 5, STATE_CREDITS = 6, STATE_PLAY = 7,
        STATE_RETRY = 8, STATE_9 = 9, STATE_10 = 10, STATE_11 = 11,
        STATE_12 = 12, STATE_14 = 14, STATE_15 = 15, STATE_16 = 16,
        STATE_WAIT_SCREEN = 17, STATE_ENDING = 18, STATE_LEVEL_CLEARED = 19, STATE_20 = 20,
        STATE_21 = 21, STATE_22 = 22, STATE_TUTORIAL_HINT = 25, STATE_UPGRADE = 23,
        STATE_24 = 24, STATE_SAVE_SLOTS = 30, STATE_LOAD_SLOTS = 31, STATE_32 = 32,
        STATE_MUSIC_QUESTION = 33, STATE_LOADING = 34, STATE_35 = 35, STATE_36 = 36,
        STATE_37 = 37, STATE_38 = 38, STATE_39 = 39, STATE_40 = 40,
        STATE_41 = 41, STATE_42 = 42, STATE_43 = 43, STATE_44 = 44,
        STATE_45 = 45, STATE_CONFIRM_MENU = 60, STATE_61 = 61, STATE_62 = 62,
        STATE_70 = 70, STATE_71 = 71, STATE_73 = 73;

    String[] tabNames      = { "Thuộc tính", "Trang bị", "Vật phẩm", "Nhiệm vụ", "Lưu trữ" };
    String[] hudLabels     = { "Chi tiết", "Sử dụng", "Phân giải", "Vứt bỏ", "Hủy bỏ" };
    String[] menuItemsShort= { "Chi tiết", "Vứt bỏ", "Hủy bỏ" };

    // ---- Navigation / state fields (used across the whole state machine) ----
    static byte status     = STATE_SPLASH;
    /**
     * Written by paint() only in states 2, 3 and 7; the help, credits and music-setting screens
     * return to it, so they land back on whichever of those was shown last.
     */
    static byte lastStatus = STATE_SPLASH;
    /**
     * setStatus() resets it to 0. Most screens add one per paint as an animation clock, while
     * states 3, 5, 11, 20, 36 and 60 use it as their cursor instead.
     */
    static int  frame      = 0;
    /**
     * Cursor for states 2, 8 and 19; setStatus() resets it to 0 on every transition.
     */
    static int  selection  = 0;       // generic menu cursor
    /**
     * Set again each time the main menu is painted, and cleared once the opening iris in
     * drawIntro() finishes.
     */
    static boolean introFlag = true;
    /**
     * Incremented once per paint in every state; drawLevelIntro() and drawStartMenu() use tick % 4
     * to cycle four cursor frames.
     */
    public static int tick = 0;
    public static boolean dialogOpen = false;
    public static boolean unusedFlag = false;

    /**
     * Shared game model created in the constructor; many static helpers here read it, so a
     * GameCanvas must be constructed before they are called.
     */
    static GameLevel level;
    /**
     * Points at the most recently constructed GameCanvas.
     */
    static GameCanvas instance;
    /**
     * True when the "platform" system property is undefined.
     */
    boolean platformUnknown;

    static UpgradeScreen upgradeScreen;

    private int menuCursor = 0;
    /**
     * Only its length, 6, matters in keyPressed(), where it wraps the main-menu cursor; the rows
     * on screen are frames of sprite 25 picked in drawTitle().
     */
    String[] menuItems = { "Trò chơi mới", "Tiếp tục chơi", "Trò chơi cài đặt", "Trò chơi khác", "Thông tin trò chơi", "Thoát" };
    /**
     * Its length of 2 wraps the yes/no cursor in states 8 and 19.
     */
    String[] retryMenu = { "Thử một lần nữa", "Menu chính" };
    int[][] slotRects = { {0,0,32,31},{0,0,32,31},{0,0,32,31},{0,0,32,31},{0,0,32,31},
                           {0,0,32,31},{0,0,32,31},{0,0,32,31},{0,0,32,31},{0,0,32,31},
                           {0,0,32,31},{0,0,32,31},{0,0,32,31},{0,0,32,31},{0,0,32,31},
                           {0,0,32,31},{0,0,32,31},{0,0,32,31},{0,0,32,31} };
    int[][] cardPositions = { {70,177},{92,182},{105,167},{97,146},{88,122},
                               {96,100},{105,86},{126,94},{147,87},{172,84},
                               {193,83},{215,78},{200,97},{194,119},{194,142},
                               {180,161},{185,185},{197,203},{220,199} };
    // Only level 0 is unlocked by default; the rest are unlocked as levels are cleared.
    boolean[] unlockedLevels = { true,false,false,false,false,false,false,
                                  false,false,false,false,false,false,false,false };
    /**
     * Its length of 4 wraps the state-3 cursor, matching the four rows that drawMenuWheel4()
     * draws.
     */
    String[] settingsItems = { "Trở về trò chơi", "Trò chơi trợ giúp", "Thông tin trò chơi", "Trở về menu chính" };

    int tempCounter = 10;
    byte pendingFlag = 0;

    // ---- Paint state & helpers ----
    protected static final byte SPLASH_MAX = 50;
    /**
     * Computed from the view scroll in the constructor, but paint() resets both to 0 at the start
     * of every frame.
     */
    int offsetX, offsetY;
    boolean showHelp = false;
    /**
     * Last status seen by paint(), used only to log each state change once.
     */
    int prevStatus = 0;
    /**
     * Cleared whenever state 22 is left by a confirm key.
     */
    String[] dialogLines = null;
    int scrollPos = 0;
    /**
     * When set, drawStory() shows no text and a confirm in state 22 leads to the ending;
     * drawTitle() clears it.
     */
    boolean storyDone = false;

    /**
     * Chosen by setStatus(1) with pages.length as the bound, and used by drawLevelIntro() to pick
     * the page text.
     */
    static int introPage = 0;
    static String[] pages = { "", "", "", "", "", "", "" };  // (currently empty)

    byte[][] byteGrid;          // never initialised
    String[][] labelGrid;

    public static final String[] nicknames = { "Mã lệ", "Gia gia", "Lão nhân", "Quỷ yêu", "Vu bà" };

    final static int LINE_CHARS = 9;
    final static int SPLASH_SKIP = 2;

    static int unusedCounter;
    static byte dialogKind;
    static byte pendingKind;
    /**
     * Set by the first confirm in state 10 and cleared when KEY_0 closes the dialog.
     */
    boolean nameActive;
    static final byte FLAG_SET = 1;
    int anchor = -100;

    int limitA = 340, limitB = 340, limitC = 340, limitD = 340;

    static String[] charRows;
    static char[] charColors;
    /**
     * Cleared each time handleAfterDialog() closes a dialog.
     */
    static boolean pendingClose;
    /**
     * Confirm latch shared by menus. In state 2 the key handler sets it and drawTitle() acts on it
     * during the next paint. In state 3 every paint sets it so that the key handler can act.
     */
    static boolean pressedFlag;

    byte tileSize = 8;
    byte stepSize = 1;
    byte speedLevel = 3;

    /**
     * 240 / 8 = 30 columns of 8-px tiles.
     */
    int visibleCols = SCREEN_W / tileSize;
    /**
     * 320 / 30 + 1 = 10 + 1 = 11 timers.
     */
    int colCount = SCREEN_H / visibleCols + 1;
    /**
     * Eleven counters that drawFadeLong() advances in a cascade.
     */
    int[] columnTimers = new int[colCount];
    /**
     * 11 * 1 + 30 / 2 + 2 = 28.
     */
    int scrollLimit = colCount * stepSize + visibleCols / 2 + 2;

    /**
     * drawCredits() draws one entry every 25 px and scrolls the list upward.
     */
    private static final String[] credits = {
        "Trò chơi:", "Giới tuyến cuối cùng", "Bản số: 1.0", "Việt hóa bởi nhomviet",
        "Bản quyền Sampleco", "Bản quyền Sampleco", "Bản quyền Sampleco", "Bản quyền Sampleco",
        "Bản quyền Sampleco", "Bản quyền Sampleco", "Bản quyền Sampleco", "Bản quyền Sampleco",
        "Bản quyền Sampleco", "Bản quyền Sampleco", "Bản quyền Sampleco", "Bản quyền Sampleco",
        "Website:", "www.sampleco.example", "Yahoo:", "www.sampleco.example", "player@mail.example"
    };
    private int menuOffset;       // page count of the help screen

    /**
     * 31 entries, which drawHelp() shows four per page; that gives 8 pages, and the last page
     * holds 3 lines.
     */
    static final String[] helpLines = {
        "Phím 6：", "Di chuyển sang phải", "Phím 4：", "Di chuyển sang trái",
        "Phím 2：", "Di chuyển lên", "Phím 8：", "Di chuyển xuống",
        "Phím 5：", "Lựa chọn", "Phím trái ： Menu", "Phím phải ： Trở về",
        "Tháp pháo ： công kích tầm gần", "Cấp bậc càng cao tổn thương càng cao", "Tổng cộng 5 cấp",
        "Xe quấy nhiễu ： công kích tầm xa", "Công kích quân địch kèm theo hiệu",
        "quả làm chậm, hiệu quả tăng theo", "cấp bậc", "Tổng cộng 5 cấp",
        "Xe tăng ： công kích tầm xa", "Cấp bậc càng cao tổn thương càng cao", "Tổng cộng 3 cấp",
        "Tàu chỉ huy ： đơn vị phụ trợ", "Tăng lực công kích trong một khu vực", "Tổng cộng 3 cấp",
        "Xe tên lửa： công kích tầm xa", "Đối với một phạm vi nhất", "địch tạo thành sát thương lớn",
        "Cấp bậc càng cao uy lực càng mạnh", "Tổng cộng 3 cấp"
    };

    int bonusHits = 0;
    /**
     * Single player shared by startMusic(), stopMusic() and hideNotify().
     */
    static MusicPlayer musicPlayer = new MusicPlayer();
    boolean flashOn;
    /**
     * Set by the answer in state 33 and toggled in state 4; startMusic() and stopMusic() both test
     * it.
     */
    static boolean musicOn;
    /**
     * State captured by the first hideNotify(); a key press on the pause screen restores it.
     */
    byte savedStatus;
    boolean upPressed;
    boolean downPressed;
    int lastTouchTime = 0;
    /**
     * -1 when no direction is chosen; state 44 sets 0 to 3, and every key release resets it.
     */
    byte selectedDir = -1;
    /**
     * True from hideNotify() until a key leaves the pause screen, so repeated hides keep the first
     * saved state.
     */
    boolean paused;
    /**
     * State that drawScrollMenu() returns to once the pop-up has been shown.
     */
    static byte menuReturnStatus;
    /**
     * Options passed to showMenu() and drawn by drawScrollMenu().
     */
    static String[] pendingMenu;
    int spawnStep = 1;
    int bonusStep = 1;
    /**
     * One int per pixel of a 240 × 320 screen; fillRgbAlpha() refills all of it on each call.
     */
    static int[] pixelBuffer = new int[76800];
    int scrollBase;

    short[][] mapStates = null;
    short[][] mapStates2 = null;

    static int heldKeys;          // one bit per held key, see keyToFlag()

    // Hint strings shown for each tutorial slot.
    String[] buildHints = {
        "Chọn một khoảng đất trống để xây dựng",
        "Lựa chon đối tượng xây dựng",
        "Thăng cấp tăng lên lực công kích",
        "Bắt đầu chiến"
    };

    /**
     * Source rectangles of the four hint images, indexed by currentSlot in drawPlacement().
     */
    int[][] iconRects = { {0,0,83,13},{0,14,83,13},{0,28,85,13},{0,42,85,13} };
    /**
     * Per tutorial slot: 0 not yet shown, 1 being shown in state 25, 2 finished. The array is
     * static, so its values outlive any single GameCanvas.
     */
    static int[] slotState = { 0, 0, 0, 0 };
    /**
     * Slot whose hint drawPlacement() draws; beginSlot() sets it.
     */
    int currentSlot;
    int activeSlot = 0;
    /**
     * Cached once in the constructor from the shared font.
     */
    static int fontHeight;
    /**
     * Tile column and row (3, 3). The player must stand on this tile to finish any tutorial slot,
     * and drawPlacement() marks its centre.
     */
    static final int[] cursorStart = { 3, 3 };
    /**
     * Cycles 0, 1, 2 to bob the placement marker by up to 2 px.
     */
    int pulseFrame;
    /**
     * Set when tutorial slot 1 finishes and cleared when slot 2 finishes.
     */
    static boolean wasMoved;

    /**
     * Four 21 × 21 cells side by side in sprite 16, for banner slots 0 to 3.
     */
    int[][] levelIconRects = { {0,0,21,21},{21,0,21,21},{42,0,21,21},{63,0,21,21} };
    /**
     * Flash frames of growing size (16, 24, 32, 34 px) in sprite 14, indexed by animation phase.
     */
    int[][] flashRects = { {0,0,16,16},{17,0,24,24},{42,0,32,32},{75,0,34,34} };

    /**
     * Banner cells sit on row y 150, at x positions 30 px apart.
     */
    int rowY = 150;
    int[] columnX = { 39,69,99,129,159,189 };

    boolean levelBanner = false; // level-number banner animating; pauses the engine update in state 7

    /**
     * Recomputed by drawCellSlotNumber() every time a digit cell is drawn.
     */
    static int tensDigit = 0;
    static int menuIndex;
    static byte nextMode;
    static int sceneTick;
    static UiLayer uiLayer = new UiLayer();
    static int onesDigit = 0;


    // =========================================================================
    //  Constructor
    // =========================================================================

    public GameCanvas() {
        // These offsets are overwritten with 0 at the start of each paint(), so the values
        // computed here only hold until the first frame.
        offsetX = GameLevel.view.scrollX + 32;
        offsetY = GameLevel.view.scrollY + 50;
        // Full-screen mode gives paint() the whole display instead of leaving room for a title or
        // command bar.
        setFullScreenMode(true);
        // instance and level are set before UpgradeScreen is built, because it takes the level as
        // its argument.
        instance = this;
        level = new GameLevel();
        upgradeScreen = new UpgradeScreen(level);
        fontHeight = font.getHeight();
        platformUnknown = false;
        // System.getProperty returns null for an undefined key, so a missing "platform" property
        // marks the platform as unknown.
        if (System.getProperty("platform") == null) {
            platformUnknown = true;
        }

        // The returned text is discarded; the call only loads and logs the resource here.
        readTextResource("num.txt");
        // Prepares the splash before the first paint, which happens in STATE_SPLASH.
        SplashScreen.init();
    }

    /** Central state transition; entering states 23, 2 or 7 also clears the upgrade level counters. */
    public static void setStatus(byte newStatus) {
        // Every transition restarts the shared frame counter and menu cursor, so the new screen
        // always opens at its first animation step and first item.
        frame = 0;
        selection = 0;
        if (newStatus == STATE_LEVEL_INTRO) {
            // Entering the intro picks which story page to show, using pages.length (7) as the
            // bound for level.nextRandom().
            introPage = level.nextRandom(pages.length);
        }
        status = newStatus;
        // The counters are cleared unless the last recorded status is 62, and counter 8 is kept in
        // every case.
        if ((newStatus == STATE_UPGRADE || newStatus == STATE_MAIN_MENU || newStatus == STATE_PLAY) && lastStatus != 62) {
            for (int i = 0; i < UpgradeScreen.levelCounts.length; i++) {
                if (i != 8) {
                    UpgradeScreen.levelCounts[i] = 0;
                }
            }
        }
    }

    private void drawHud() {
        // Sprite 26 drawn at the view origin as the menu backdrop.
        Draw.sprite(26, GameLevel.view.scrollX, GameLevel.view.scrollY, 20, (byte) 0, 1);
    }

    public void drawBlank(Graphics g) {
    }

    // =========================================================================
    //  State: title / main menu  (STATE 2)
    // =========================================================================
    public void drawTitle(Graphics g) {
        // Any visit to the main menu resets the story to its text version.
        storyDone = false;
        fillScreen(g, 0);
        // Row i uses sprite frame wheel[i], so rows 2 and 3, and rows 4 and 5, show their frames
        // in swapped order.
        int[] wheel = {0, 1, 3, 2, 5, 4};
        drawHud();

        // Row positions are fixed; selection from keyPressed() only decides which row is drawn
        // highlighted.
        drawMenuWheel(120, 290, wheel, selection, 1000);

        // The choice is carried out on the paint that follows the confirm key, not inside
        // keyPressed().
        if (!pressedFlag) {
            return; // still showing the menu
        }

        switch (selection) {
            case 0:
                // If the record store exists, the saved mode, update flag and unlocked levels are
                // loaded first, so the new run starts from the saved mode.
                if (hasSavedGame()) {
                    loadGame();
                }
                // Arms the level-number banner for the first play frames after the intro.
                levelBanner = true;
                resetGameData();
                setStatus(STATE_LEVEL_INTRO);
                break;

            case 1:
                setStatus(STATE_73);
                break;

            case 2:
                setStatus(STATE_MUSIC_SETTING);
                break;

            case 3:
                setStatus(STATE_HELP);
                break;

            case 4:
                setStatus(STATE_CREDITS);
                break;

            case 5:
                setStatus(STATE_70);
                break;
        }

        // The latch is cleared so that one key press triggers exactly one menu action.
        selection = 0;
        pressedFlag = false;
    }

    /**
     * Draws the six-row main menu; the selected row uses the highlighted frame.
     *
     * @param cx     centre X
     * @param cy     base Y
     * @param items  frame index of each row
     * @param selIdx selected row
     * @param col    draw layer
     */
    public void drawMenuWheel(int cx, int cy, int[] items, int selIdx, int col) {
        // Rows are 30 px apart and placed at cy - 45 - (4 - i) * 30; with cy 290, row 0 lands at y
        // 125 and row 5 at y 275.
        int rowH = 30;
        for (int i = 0; i < 6; i++) {
            if (i != selIdx) {
                Draw.sprite(25, cx, cy - 45 - (4 - i) * rowH, 0, items[i] * 22, 70, 22, 33, (byte) 0, col);
            }
        }
        // Drawn last, from source column 72 instead of 0, so the highlighted frame of the selected
        // row is taken from a different part of the sheet.
        Draw.sprite(25, cx, cy - 45 - (4 - selIdx) * rowH, 72, items[selIdx] * 22, 72, 22, 33, (byte) 0, col);
    }

    /** Four-row variant of drawMenuWheel(), used by the in-game settings menu. */
    public void drawMenuWheel4(int cx, int cy, int[] items, int selIdx, int col) {
        // Same spacing as drawMenuWheel(); with drawSettings() passing scrollY + 305, rows 0 to 3
        // sit at scrollY + 140, 170, 200 and 230.
        int rowH = 30;
        for (int i = 0; i < 4; i++) {
            if (i != selIdx) {
                Draw.sprite(33, cx, cy - 45 - (4 - i) * rowH, 72, items[i] * 22, 69, 22, 33, (byte) 0, col);
            }
        }
        // Here the selected row uses source x 0 and the others x 72, the reverse of the six-row
        // version, and the frames are 69 px wide.
        Draw.sprite(33, cx, cy - 45 - (4 - selIdx) * rowH, 0, items[selIdx] * 22, 69, 22, 33, (byte) 0, col);
    }

    private void drawSettings(Graphics g, int x, int y) {
        drawHud();
        // Rows show frames 0, 1, 4 and 3 of sprite 33; frame, which is the state-3 cursor, picks
        // the highlighted row.
        int[] entries = {0, 1, 4, 3};
        drawMenuWheel4(GameLevel.view.scrollX + 120, GameLevel.view.scrollY + 305, entries, frame, 1000);
    }

    public static void fillScreen(Graphics g, int color) {
        // Paints straight onto g in screen coordinates, ignoring the view scroll, so it lies
        // beneath anything flushDrawQueue() draws later in the same paint.
        g.setColor(color);
        g.fillRect(0, 0, SCREEN_W, SCREEN_H);
    }

    private void drawEndingSeq() {
        // frame is incremented before use, so the first paint places the text at y = 320 - 5 =
        // 315.
        frame++;
        int y = SCREEN_H - frame * 5;
        // The text rises 5 px per paint; at frame 68 it reaches 320 - 340 = -20 and stays clamped
        // there.
        if (y < -20) {
            y = -20;
        }
        if (frame <= 100) {
            String[] lines = { "Cuối cùng cuộc chiến", "đã kết thúc. Phá",
                    "tan âm mưu thống", "trị thế giới. Một lần",
                    "nhân loại lại vui", "trong hòa bình",
                    "Thề lấy cả sinh mạng",
                    "để bảo vệ sự yên bình !", "     ", "     ", "     ",
                    "Chiến thắng trò chơi" };
            for (int i = 0; i < lines.length; i++) {
                Draw.text((byte) 4, lines[i], 120, y + i * 20, 33, 0xFFFFFF, 0);
            }
            return;
        }
        setStatus(STATE_MAIN_MENU);
    }

    private void drawFadeIn(Graphics g, int kind) {
        // Starts from a white screen; kind -1 repaints it black, while the other kinds stay white.
        fillScreen(g, 0xFFFFFF);
        Image img = null;
        switch (kind) {
            case -1:
                fillScreen(g, 0);
                break;
        }
        // The screen stays for 19 paints. On the 20th, KEY_0 goes through keyPressed(), which
        // moves -2 to -1, -1 to loading state 34 and 0 to the main menu. The press also reaches
        // level.onAction() like a real key.
        if (++frame < 20) {
            if (img != null) {
                g.drawImage(img, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            }
        } else {
            keyPressed(KEY_0);
        }
    }

    /**
     * Nearest-neighbour resize: yMap and xMap give, for each destination row and column, the
     * source row and column to sample, and the result is rebuilt as an RGB image.
     */
    public static Image scaleImage(Image src, int dstW, int dstH) {
        Object dst = null;
        int srcW = src.getWidth();
        int srcH = src.getHeight();
        int[] srcRgb = new int[srcW * srcH];
        src.getRGB(srcRgb, 0, srcW, 0, 0, srcW, srcH);

        int[] yMap = new int[dstH];
        int[] xMap = new int[dstW];
        int yAcc = 0, yOut = 0, yErr = 0, yErr2 = 0;
        // Runs max(srcH, dstH) + 1 steps, adding srcH and dstH to two error terms and moving the
        // source or destination index on whenever a term passes the limit. For srcH 2 and dstH 4
        // this yields yMap = {0, 0, 1, 1}.
        int yLimit = srcH > dstH ? srcH : dstH;
        for (int i = 0; i <= yLimit; i++) {
            yMap[yOut] = yAcc;
            yErr += srcH;
            yErr2 += dstH;
            if (yErr > yLimit) {
                yErr -= yLimit;
                yAcc++;
            }
            if (yErr2 > yLimit) {
                yErr2 -= yLimit;
                yOut++;
            }
        }

        int xAcc = 0, xOut = 0, xErr = 0, xErr2 = 0;
        // Same stepping for columns; each source column index is stored through a short cast.
        int xLimit = srcW > dstW ? srcW : dstW;
        for (int j = 0; j <= xLimit; j++) {
            xMap[xOut] = (short) xAcc;
            xErr += srcW;
            xErr2 += dstW;
            if (xErr > xLimit) {
                xErr -= xLimit;
                xAcc++;
            }
            if (xErr2 > xLimit) {
                xErr2 -= xLimit;
                xOut++;
            }
        }

        int[] dstRgb = new int[dstW * dstH];
        int srcRow = 0, dstRow = 0;
        int dstOff = 0, lastRow = -1;
        for (int y = 0; y < dstH; y++) {
            // A destination row that maps to a new source row is sampled column by column; a row
            // that repeats the previous source row is copied from the row just written instead.
            if (lastRow != yMap[y]) {
                int x = 0;
                // sx counts the dstW columns, while x indexes both xMap and the destination row.
                for (int sx = 0; sx < dstW; x++) {
                    dstRgb[dstOff + x] = srcRgb[dstRow + xMap[x]];
                    sx++;
                }
                dstRow += (yMap[y] - lastRow) * srcW;
            } else {
                System.arraycopy(dstRgb, dstOff - dstW, dstRgb, dstOff, dstW);
            }
            lastRow = yMap[y];
            dstOff += dstW;
        }
        // processAlpha false makes every pixel of the new image opaque.
        return Image.createRGBImage(dstRgb, dstW, dstH, false);
    }

    public void drawEmpty(Graphics g) {
    }

    // =========================================================================
    //  Main paint dispatcher
    // =========================================================================
    protected void paint(Graphics g) {
        // Logs each change of status once, using prevStatus to remember the last status seen.
        if (status != prevStatus) {
            prevStatus = status;
            System.out.println("gameStatus:" + status + "  " + frame);
        }
        // tick advances once per paint whatever the state, so effects keyed to it keep moving on
        // every screen.
        tick++;
        g.setFont(font);
        offsetX = 0;
        offsetY = 0;

        switch (status) {

            case STATE_SPLASH:
                // The splash counts its frames here directly, rather than through setStatus().
                SplashScreen.paint(g);
                frame++;
                break;

            case -2:
                drawFadeIn(g, -2);
                break;

            case -1:
                drawFadeIn(g, -1);
                break;

            case 0:
                drawFadeIn(g, 0);
                break;

            case STATE_LEVEL_INTRO: // level intro
                // Held at these values for every frame of the intro, so the run always starts from
                // level index 0, health 20 and 200 gold.
                level.levelIndex = 0;
                GameLevel.player.health = 20;
                level.gold = 200;
                drawLevelIntro(g);
                break;

            case STATE_MAIN_MENU: // main menu
                // The view is pinned to the origin, and the starting health, gold and level index
                // are reapplied on every frame, so any state entered from here starts from those
                // values.
                GameLevel.view.setScroll(0, 0);
                // Recorded so that the help, credits and music screens return to the main menu.
                lastStatus = STATE_MAIN_MENU;
                fillScreen(g, 0);
                drawTitle(g);
                // The next run plays the opening iris again.
                introFlag = true;
                scrollPos = 0;
                GameLevel.player.health = 20;
                level.gold = 200;
                level.levelIndex = 0;
                break;

            case STATE_SETTINGS_MENU: // in-game settings menu
                // Re-arming pressedFlag on each paint lets the next confirm key act in
                // keyPressed(), which clears the flag after acting.
                lastStatus = STATE_SETTINGS_MENU;
                drawSettings(g, 76, offsetY);
                if (!pressedFlag) {
                    pressedFlag = true;
                }
                break;

            case STATE_MUSIC_SETTING:
                fillScreen(g, 0x000000);
                // Both offsets are 0 at this point, so the menu follows the view scroll alone.
                drawSettingsMenu(g, GameLevel.view.scrollX + offsetX, GameLevel.view.scrollY + offsetY);
                break;

            case STATE_HELP:
                fillScreen(g, 0x000000);
                drawHelp(g, GameLevel.view.scrollX + offsetX, GameLevel.view.scrollY + offsetY);
                break;

            case STATE_CREDITS:
                fillScreen(g, 0x000000);
                drawCredits(g, offsetX, offsetY);
                break;

            case STATE_PLAY: // game running
                // Recorded so that screens returning to lastStatus come back to play.
                lastStatus = STATE_PLAY;
                // The level is stepped before it is rendered, so each paint shows the state after
                // this frame's update.
                level.updateFrame();
                level.renderFrame(g, true);
                // Slot ticking is held back while the level banner animates and in any mode other
                // than 0.
                if (GameLevel.mode == 0 && !levelBanner) {
                    GameLevel.engine.tickSlots();
                }
                if (levelBanner) {
                    drawLevelBanner(1000);
                }
                // Sprite 24 is drawn in the bottom-left corner on layer 50, above the level.
                Draw.sprite(24, GameLevel.view.scrollX + 5, GameLevel.view.scrollY + SCREEN_H - 1, 0, 0, 35, 19, 36, (byte) 0, 50);
                break;

            case STATE_RETRY:
                // The level is rendered without updateFrame(), so it stays frozen behind the retry
                // prompt.
                level.renderFrame(g, true);
                Draw.sprite(23, GameLevel.view.scrollX + 20, GameLevel.view.scrollY + 50, 20, (byte) 0, 1000);
                // selection 0 or 1 maps through yesNo to the highlighted button.
                byte[] yesNo = { 0, 1 };
                drawYesNoButtons(GameLevel.view.scrollX, GameLevel.view.scrollY, yesNo[selection], 1000);
                break;

            case 10:
                // The player state is reset to 0 on every frame in which the dialog shows.
                GameLevel.player.resetState(0);
                level.renderFrame(g, true);
                break;

            case 11:
                drawBlank(g);
                break;

            case 12:
                // Level runs and renders with no overlay.
                level.updateFrame();
                level.renderFrame(g, true);
                break;

            case 14:
                level.updateFrame();
                level.renderFrame(g, true);
                // The level keeps running underneath while the opening iris plays.
                drawIntro(g);
                break;

            case 15:
                drawFadeLong(g);
                break;

            case 16:
                drawTransition(g);
                break;

            case STATE_WAIT_SCREEN:
                drawWaitScreen(g);
                break;

            case STATE_ENDING:
                fillScreen(g, 0);
                drawEndingSeq();
                break;

            case STATE_LEVEL_CLEARED:
                level.renderFrame(g, true);
                // frame cycles 0, 1, 2; sprite 65 shows on frame 0 and sprite 66 on the other two,
                // so the image alternates one frame in three.
                if (++frame > 2) {
                    frame = 0;
                }
                if (frame == 0) {
                    Draw.sprite(65, GameLevel.view.scrollX + 20, GameLevel.view.scrollY + 50, 20, (byte) 0, 1000);
                } else {
                    Draw.sprite(66, GameLevel.view.scrollX + 20, GameLevel.view.scrollY + 50, 20, (byte) 0, 1000);
                }
                byte[] choices = { 0, 1 };
                // The same two-choice layout as the retry prompt, using the alternative button
                // frames.
                drawYesNoButtonsAlt(GameLevel.view.scrollX, GameLevel.view.scrollY, choices[selection], 1000);
                break;

            case 20:
                fillScreen(g, 0);
                drawIdle(g);
                break;

            case 21:
                fillScreen(g, 0);
                drawThanks(g);
                break;

            case 22:
                drawStory(g);
                break;

            case STATE_UPGRADE: // upgrade screen
                fillScreen(g, 0x000000);
                upgradeScreen.paint(g);
                Draw.sprite(24, GameLevel.view.scrollX + 5, GameLevel.view.scrollY + SCREEN_H - 1, 0, 0, 35, 19, 36, (byte) 0, 50);
                break;

            case STATE_TUTORIAL_HINT: // tutorial slot placement
                // The level is still updated and rendered, but GameLevel.updating is cleared and
                // GameLevel.tick zeroed on every frame while the hint shows; finishing slot 3 sets
                // updating back to true.
                level.updateFrame();
                level.renderFrame(g, true);
                drawPlacement(GameLevel.view.scrollX + 24, GameLevel.view.scrollY + 60);
                GameLevel.updating = false;
                GameLevel.tick = 0;
                Draw.sprite(24, GameLevel.view.scrollX + 5, GameLevel.view.scrollY + SCREEN_H - 1, 0, 0, 35, 19, 36, (byte) 0, 50);
                break;

            case STATE_SAVE_SLOTS:
            case STATE_LOAD_SLOTS: // save / load slots
                fillScreen(g, 0x000000);
                // One drawing routine serves both slot screens; only the left soft-key label
                // differs between save (30) and load (31).
                upgradeScreen.drawSaveSlots(offsetX, offsetY, 100);
                String leftLabel = (status == STATE_SAVE_SLOTS) ? "Lưu trữ" : "Đọc lưu";
                drawSoftKeys(leftLabel, "Trở về");
                break;

            case STATE_MUSIC_QUESTION:
                drawMusicAsk(g);
                break;

            case STATE_LOADING:
                drawStartMenu(g);
                break;

            case STATE_40:
                // offsetY is 0 here, so the pop-up box starts at y 50.
                drawScrollMenu(offsetX, offsetY + 50);
                break;

            case STATE_42:
                drawSpinnerBurst(g);
                break;

            case STATE_45:
                fillScreen(g, 0);
                break;

            case 50: // pause screen — "Tạm dừng / Nhấn phím bất kì"
                fillScreen(g, 0x000000);
                // Anchor 0x10 | 1 is TOP | HCENTER, centring both lines on the screen.
                Draw.text((byte) 4, "Tạm dừng", GameLevel.view.scrollX + SCREEN_W / 2, GameLevel.view.scrollY + SCREEN_H / 2 - 10, 0x10 | 1, 0xFFFFFF, 1);
                Draw.text((byte) 4, "Nhấn phím bất kì", GameLevel.view.scrollX + SCREEN_W / 2, GameLevel.view.scrollY + SCREEN_H / 2 + 20, 0x10 | 1, 0xFFFFFF, 1);
                break;

            case STATE_CONFIRM_MENU:
                fillScreen(g, 0x000000);
                drawConfirm(g);
                break;

            case STATE_62:
                drawEmpty(g);
                break;

            case STATE_70:
                SplashScreen.drawMenu(g);
                break;

            case STATE_71:
                SplashScreen.drawIntro(g);
                break;

            case STATE_73:
                SplashScreen.drawLoad(g);
                break;

            default:
                break;
        }

        // Everything ImageBank queued during this paint is drawn now in ImageBank.order order, and
        // the queue is then emptied; drawing done directly on g earlier sits underneath it.
        flushDrawQueue(g);

        // Drawn after the flush, so the dialog overlay lies above every queued sprite.
        if (status == 10) {
            drawOverlay(g, 0, 0);
        }
    }

    /** Draws the two panels and highlights the selected yes/no button. */
    public void drawYesNoButtons(int ox, int oy, int selected, int fill) {
        // Two copies of panel sprite 28, at x 0 and 120 and y 270 relative to the view.
        Draw.sprite(28, ox + 40 - 40, oy + 190 + 80, 20, (byte) 0, fill);
        Draw.sprite(28, ox + 190 - 70, oy + 190 + 80, 20, (byte) 0, fill);

        // Anchor 3 used below is HCENTER | VCENTER, so these pairs are button centres.
        int[][] btnPos = { {60, 283}, {190, 283} };
        Draw.sprite(56, ox + btnPos[0][0], oy + btnPos[0][1], 0, 43, 73, 21, 3, (byte) 0, fill);
        Draw.sprite(56, ox + btnPos[1][0], oy + btnPos[1][1], 0, 65, 73, 21, 3, (byte) 0, fill);

        // The highlight redraws the selected button from source x 75 on layer fill + 1, so the
        // queue sort puts it above the plain buttons on layer fill.
        switch (selected) {
            case 0:
                Draw.sprite(56, ox + btnPos[selected][0], oy + btnPos[selected][1], 75, 44, 73, 21, 3, (byte) 0, fill + 1);
                break;
            case 1:
                Draw.sprite(56, ox + btnPos[selected][0], oy + btnPos[selected][1], 75, 65, 73, 21, 3, (byte) 0, fill + 1);
                break;
        }
    }

    /** Draws the two panels + highlights the selected yes/no button. */
    public void drawYesNoButtonsAlt(int ox, int oy, int selected, int fill) {
        Draw.sprite(28, ox + 40 - 40, oy + 190 + 80, 20, (byte) 0, fill);
        Draw.sprite(28, ox + 190 - 70, oy + 190 + 80, 20, (byte) 0, fill);

        int[][] btnPos = { {60, 283}, {190, 283} };
        // Same layout as drawYesNoButtons(), but with 75 × 22 frames taken from other rows of
        // sprite 56.
        Draw.sprite(56, ox + btnPos[0][0], oy + btnPos[0][1], 0, 21, 75, 22, 3, (byte) 0, fill);
        Draw.sprite(56, ox + btnPos[1][0], oy + btnPos[1][1], 0, 66, 75, 22, 3, (byte) 0, fill);

        switch (selected) {
            case 0:
                Draw.sprite(56, ox + btnPos[selected][0], oy + btnPos[selected][1], 75, 20, 75, 22, 3, (byte) 0, fill + 1);
                break;
            case 1:
                Draw.sprite(56, ox + btnPos[selected][0], oy + btnPos[selected][1], 75, 66, 75, 22, 3, (byte) 0, fill + 1);
                break;
        }
    }

    public void drawIdle(Graphics g) {
    }

    /** Return-to-main-menu confirmation with ok/ko soft keys. */
    public void drawConfirm(Graphics g) {
        // Anchor 33 is BOTTOM | HCENTER for the centred question; 36 and 40 are BOTTOM | LEFT and
        // BOTTOM | RIGHT, which put ok and ko in the bottom corners.
        ImageBank.drawText(g, "Trở về menu chính", 120, 160, 33, 0xFFFFFF);
        ImageBank.drawText(g, "ok", 0, SCREEN_H, 36, 0xFFFFFF);
        ImageBank.drawText(g, "ko", SCREEN_W, SCREEN_H, 40, 0xFFFFFF);
    }

    /** Forces the player into state 21 and moves on to the fade-out after 20 frames. */
    public void waitLevelEnd() {
        // Player states 21 and 9 are both driven to 21 and deactivated on each call.
        if (GameLevel.player.state == 21 || GameLevel.player.state == 9) {
            GameLevel.player.active = false;
            GameLevel.player.setNextState((short) 21);
        }
        // frame counts calls; on the 20th call the closing iris of state 15 starts, and that state
        // decides the next screen.
        if (++frame == 20) {
            System.out.println("pass");
            setStatus(STATE_15);
        }
    }

    private void drawTransition(Graphics g) {
        // State 16 passes straight to play on its first paint.
        setStatus(STATE_PLAY);
    }

    /** State 22 — scrolling story text. */
    public void drawStory(Graphics g) {
        fillScreen(g, 0);
        g.setColor(16771679);
        Object result = null;
        String text;
        // Once the story has run, the text is empty and only the timer runs, ending on the wait
        // screen.
        if (storyDone) {
            text = "";
        } else {
            text = "Thế lực tà ác khống chế toàn bộ địa vực, muốn mượn nơi này để nghiên cứu ma pháp, âm mưu thống trị cả thế giới……";
        }
        // Lines are cut every 9 characters, regardless of word boundaries, and spaced 20 px apart.
        Vector lines = wrapText(text, 9);
        // Text starts at y 310 and climbs 4 px per paint; after 101 paints the state moves to the
        // wait screen.
        int y = 310 - frame * 4;
        for (int i = 0; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), 120, y + i * 20, Graphics.HCENTER | Graphics.TOP);
        }
        frame++;
        if (frame > 100) {
            setStatus(STATE_WAIT_SCREEN);
        }
        // This black strip over the bottom 30 px is painted after the text, hiding lines until
        // they rise above y 290.
        g.setColor(0);
        g.fillRect(0, 290, SCREEN_W, 30);
    }

    /** State 21 — thank-you screen, then hands control back to the MIDlet. */
    public void drawThanks(Graphics g) {
        // Pins the view so the centred text lands at screen x 120.
        GameLevel.view.setScroll(0, 0);
        String[] lines = { "Cảm ơn sử dụng" };
        g.setFont(font);
        for (int i = 0; i < lines.length; i++) {
            Draw.text((byte) 4, lines[i], 120, 40 + i * 20, 0x10 | 1, 0xFFFFFF, 1);
        }
        // After 31 paints, control passes to GameMIDlet.showMenu().
        if (++frame > 30) {
            GameMIDlet.showMenu();
        }
    }

    /** Draws the soft-key labels in the bottom corners; an empty label is skipped. */
    public static void drawSoftKeys(String leftText, String rightText) {
        // Callers pass the literal "" to leave a corner blank; the check compares references,
        // which matches that literal.
        if (leftText != "") {
            // Anchors 36 and 40 are BOTTOM | LEFT and BOTTOM | RIGHT, placing the labels 5 px in
            // from each bottom corner on layer 50.
            Draw.text((byte) 4, leftText, GameLevel.view.scrollX + 5, GameLevel.view.scrollY + SCREEN_H - 1, 36, 16771679, 50);
        }
        if (rightText != "") {
            Draw.text((byte) 4, rightText, GameLevel.view.scrollX + SCREEN_W - 5, GameLevel.view.scrollY + SCREEN_H - 1, 40, 16771679, 50);
        }
    }

    // =========================================================================
    //  State 1 — level intro  (animated fill-bar + word-wrapped story text)
    // =========================================================================
    public void drawLevelIntro(Graphics g) {
        fillScreen(g, 0);
        // The level receives the intro progress value on each paint.
        level.resetForState(frame);

        // Page text is cut every 10 characters and laid out 25 px apart from y 30.
        Vector lines = wrapText(pages[introPage], 10);
        for (int i = 0; i < lines.size(); i++) {
            Draw.text((byte) 4, (String) lines.elementAt(i), 120 + GameLevel.view.scrollX, GameLevel.view.scrollY + i * 25 + 30, 0x10 | 1, 12596935, 200);
        }
        int[][] cursorFrames = { {0, 1, 30, 8}, {31, 0, 30, 8}, {0, 11, 30, 8}, {31, 12, 30, 8} };
        // The cursor rides the end of the bar at x = 40 + frame * 145 / 20, so it sits at 112 at
        // frame 10 (1450 / 20 = 72) and at 185 at frame 20.
        Draw.sprite(22, GameLevel.view.scrollX + 40 + frame * 145 / 20, GameLevel.view.scrollY + 265, cursorFrames[tick % 4], 33, (byte) 0, 21);
        // The fill width, frame * 145 / 20, grows from 0 to 145 over frames 0 to 20, inside the
        // 151-px frame sprite drawn on layer 19 beneath it.
        Draw.sprite(21, GameLevel.view.scrollX + 43, GameLevel.view.scrollY + 256, 0, 0, frame * 145 / 20, 10, 20, (byte) 0, 20);
        Draw.sprite(20, GameLevel.view.scrollX + 40, GameLevel.view.scrollY + 255, 0, 0, 151, 13, 20, (byte) 0, 19);

        // The intro lasts 21 paints (frame 0 to 20); then play begins and, if music is on, a
        // random track starts.
        if (++frame >= 21) {
            setStatus(STATE_PLAY);
            startMusic();
        }
    }

    public void drawPlaceholder(Graphics g, int fieldX, int fieldY) {
    }

    public void onTouchNoop(int x1, int y1, int x2, int y2) {
    }

    // =========================================================================
    //  Static string utilities
    // =========================================================================

    /** Word-wrap 'text' into lines of at most 'maxChars' characters. */
    public static Vector wrapText(String text, int maxChars) {
        Object result = null;
        Vector lines = new Vector();
        // Cuts fixed-size chunks rather than breaking at spaces: "abcdefghijk" with 4 gives
        // "abcd", "efgh", "ijk", and "" gives an empty Vector. maxChars must be at least 1, since
        // with 0 the text never shrinks.
        while (!text.equals("")) {
            if (text.length() > maxChars) {
                lines.addElement(text.substring(0, maxChars));
                text = text.substring(maxChars);
            } else {
                lines.addElement(text);
                text = "";
            }
        }
        return lines;
    }

    public void drawNoop2(Graphics g, int fieldY, int cx, int cy) {
    }

    public void drawPlaceholder3(Graphics g, int fieldX, int fieldY, int fieldH) {
    }

    public void drawOverlay(Graphics g, int fieldX, int fieldY) {
    }

    // =========================================================================
    //  Color-coded text  ('#' + colour letter markup)
    // =========================================================================

    public void showText(String markup) {
        // Only parses; drawColorText() draws the result on a later call.
        parseColorMarkup(markup);
    }

    /** Draws the parsed glyphs eight per row, each in its own colour. */
    public void drawColorText(Graphics g) {
        // Every glyph cell is as wide as a full-width CJK character, so mixed text lines up on a
        // fixed grid; rows are the font height plus 2 px.
        int glyphW = font.charWidth('字');
        int rowH = font.getHeight() + 2;
        // Glyph i goes to column i % 8 and row i / 8; for example, glyph 10 lands in column 2 of
        // the second row.
        for (int i = 0; i < charRows.length; i++) {
            g.setColor(colorForChar(charColors[i]));
            g.drawString(charRows[i], 10 + i % 8 * glyphW, 20 + i / 8 * rowH, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** Single-letter colour code: 'R', 'G', 'B'; 'A' and anything else use the default text colour. */
    public static int colorForChar(char c) {
        switch (c) {
            case 'A': return 16771679;
            case 'B': return 0x0000FF;
            case 'G': return 0x00FF00;
            case 'R': return 0xFF0000;
            default:  return 16771679;
        }
    }

    /**
     * Parse 'text' for '#<letter>' sequences.
     * A '#' makes the following letter the current colour; both characters are consumed.
     * Result is stored in charRows (one glyph each) and charColors (colour codes).
     */
    public static void parseColorMarkup(String text) {
        int textLen = text.length();
        // Each '#' removes itself and the colour letter after it from the glyph count: "#Rab" has
        // length 4 and yields 2 glyphs, "a" and "b", both coloured 'R'.
        int estimated = textLen;

        for (int i = 0; i < textLen; i++) {
            if (text.charAt(i) == '#') {
                estimated -= 2;
            }
        }

        charRows   = new String[estimated];
        charColors = new char[estimated];

        int idx = 0;
        // Text before any marker uses 'A', the default colour.
        char currentColor = 'A';

        for (int i = 0; i < textLen; i++) {
            char ch = text.charAt(i);
            if (ch == '#') {
                // Steps over the colour letter; that colour stays in force until the next '#'.
                i++;
                currentColor = text.charAt(i);
            } else {
                charRows[idx]   = ch + "";
                charColors[idx] = currentColor;
                idx++;
            }
        }
    }

    // =========================================================================
    //  Dialog input handler  (state 10)
    // =========================================================================

    /** Closes the dialog and resumes the game. */
    public void handleAfterDialog() {
        // Every kind returns to play; kind 4 also unfreezes the player and kind 8 also lifts the
        // view block, while kinds 11, 13 and 17 behave like the default.
        switch (dialogKind) {
            case 4:
                GameLevel.player.frozen = false;
                setStatus(STATE_PLAY);
                break;
            case 8:
                setStatus(STATE_PLAY);
                GameLevel.view.blocked = false;
                break;
            case 11:
                setStatus(STATE_PLAY);
                break;
            case 13:
                setStatus(STATE_PLAY);
                break;
            case 17:
                setStatus(STATE_PLAY);
                break;
            default:
                setStatus(STATE_PLAY);
                break;
        }
        pendingClose = false;
    }

    // =========================================================================
    //  Draw functions — intro / credits / etc.
    // =========================================================================

    /** Iris-out after a level; then decides the next state from the level result. */
    private void drawFadeLong(Graphics g) {
        // GameMIDlet.frameDelay is set to 80 for as long as this state runs.
        GameMIDlet.frameDelay = 80;
        int totalFrames = 10;

        // Paints 1 to 11 (frame 0 to 10) draw the closing iris; from the 12th paint on, the
        // outcome is decided.
        if (frame <= totalFrames) {
            spinner(frame, totalFrames, GameLevel.view.scrollX - 200 + 120, GameLevel.view.scrollY - 200 + 160, false);
        } else {
            GameLevel.view.setScroll(0, 0);
            GameLevel.player.active = false;
            // No health left leads to the game-over screen (state 20) ahead of any level
            // result.
            if (GameLevel.player.health <= 0) {
                ImageBank.clear();
                System.out.println("in");
                setStatus(STATE_20);
                return;
            }
            // Results 99 and -1 both lead to the ending sequence, and -1 also clears ImageBank
            // first; any other result becomes the next mode and reopens the level intro.
            if (level.levelResult == 99) {
                setStatus(STATE_ENDING);
            } else if (level.levelResult == -1) {
                ImageBank.clear();
                setStatus(STATE_ENDING);
            } else {
                // Mode 21 tells the level it is pausing before the next intro starts.
                if (GameLevel.mode == 21) {
                    level.onPauseChanged(true);
                }
                setStatus(STATE_LEVEL_INTRO);
                GameLevel.mode = level.levelResult;
            }
        }
        // frame is bumped even right after setStatus() has zeroed it, so a state entered here
        // starts at frame 1.
        frame++;
        // columnTimers[0] grows on every paint, and each later timer grows only once its
        // predecessor has passed stepSize (1), so the timers start one after another down the
        // list.
        columnTimers[0]++;
        for (int ci = 0; ci < columnTimers.length - 1; ci++) {
            if (columnTimers[ci] > stepSize) {
                columnTimers[ci + 1]++;
            }
        }
    }

    /** Iris-in, then back to the running game. */
    private void drawIntro(Graphics g) {
        int totalFrames = 10;
        // The opening iris takes 11 paints (frame 0 to 10); on the 12th, play resumes and
        // introFlag is cleared.
        if (frame <= totalFrames) {
            spinner(frame, totalFrames, GameLevel.view.scrollX - 200 + 120, GameLevel.view.scrollY - 200 + 160, true);
        } else {
            setStatus(STATE_PLAY);
            introFlag = false;
        }
        frame++;
    }

    /** Draws the iris arc for the given progress; 'forward' opens, otherwise closes. */
    public void spinner(int progress, int total, int cx, int cy, boolean forward) {
        // Closing is drawn as opening in reverse by mirroring progress; with total 10, progress 2
        // becomes 8.
        if (!forward) {
            progress = total - progress;
        }
        // The sweep (total - progress) * (360 / total) changes by 36 per step when total is 10,
        // from 360 at progress 0 to 0 at progress 10. The 400 × 400 bounds are centred on view
        // point (120, 160).
        Draw.shape((byte) 2, GameLevel.view.scrollX - 200 + 120, GameLevel.view.scrollY - 200 + 160, 400, 400, 90, (total - progress) * (360 / total), true, 20, 0, 3000);
    }

    /** Four-quadrant wipe over 11 frames, then back to state 7. */
    public void drawSpinnerBurst(Graphics g) {
        // Frames 0 to 10 draw four arcs starting at 0, 90, 180 and 270, each sweeping frame * 9,
        // which reaches 90 apiece and 360 together at frame 10; the 12th paint returns to play.
        if (frame < 11) {
            for (int q = 0; q < 4; q++) {
                Draw.shape((byte) 2, GameLevel.view.scrollX - 200 + 120, GameLevel.view.scrollY - 200 + 160, 400, 400, 90 * q, frame * 9, true, 20, 0, 3000);
            }
        } else {
            setStatus(STATE_PLAY);
        }
        frame++;
    }

    /** Scrolling credits. */
    public void drawCredits(Graphics g, int x, int y) {
        fillScreen(g, 0x000000);
        g.setColor(16771679);
        // scrollY = 320 - frame / 6, and frame is bumped once per credit entry inside the loop;
        // with 21 entries one paint adds 21, so the list rises about 3.5 px per paint.
        int scrollY = SCREEN_H - frame / 6;
        for (int i = 0; i < credits.length; i++) {
            Draw.text((byte) 4, credits[i], GameLevel.view.scrollX + 120, GameLevel.view.scrollY + scrollY + 5 + i * 25, 0x10 | 1, 0xFFFFFF, 1);
            frame++;
            // Once frame passes 5000 it wraps to 0 and the roll restarts from the bottom.
            if (frame > 5000) {
                frame = 0;
            }
            // The black strip over y 300 to 320 is drawn directly on g, keeping the bottom clear
            // for the soft-key label.
            g.setColor(0x000000);
            g.fillRect(0, 300, SCREEN_W, 20);
        }
        drawSoftKeys("", "Trở về");
    }

    // =========================================================================
    //  Resource / file loaders
    // =========================================================================

    static String readTextResource(String filename) {
        // Returns "" when the resource is missing or reading fails before decoding.
        String text = "";
        // ByteArrayOutputStream + DataOutputStream used only for buffering resource bytes before decode
        ByteArrayOutputStream byteBuf = new ByteArrayOutputStream();
        DataOutputStream writer = new DataOutputStream(byteBuf);
        // The resource is copied in chunks of up to 2048 bytes.
        byte[] chunk = new byte[2048];
        try {
            // Looks up "/dat/" + filename on the class path through String's Class; a null stream
            // means the resource is absent.
            InputStream in = "".getClass().getResourceAsStream("/dat/" + filename);
            if (in == null) {
                System.out.println("null");
            } else {
                int read;
                // read() returns -1 at end of stream, and writing only the count read keeps a
                // partial last chunk correct.
                while ((read = in.read(chunk)) > 0) {
                    writer.write(chunk, 0, read);
                }
                byte[] bytes = byteBuf.toByteArray();
                // The whole resource is decoded as UTF-8 in one piece, so a multi-byte character
                // split across two chunks still comes out whole.
                text = new String(bytes, "UTF-8");
                System.out.println("strReturn:" + text + "  " + text.length());
                System.out.println("bbb:" + text.substring(0, 1));
                System.out.println("bbb:" + text.substring(1, 2));
                System.out.println("bbb:" + text.substring(1, 4));
                in.close();
            }
            writer.close();
            byteBuf.close();
        } catch (Exception ex) {
            System.out.println("txt load error:" + filename);
            ex.printStackTrace();
        }
        return text;
    }

    /**
     * Splits a string by 'delimiter' into trimmed, non-empty tokens.
     * Scanning starts at index 1, so the first character is skipped.
     */
    public static String[] splitLines(String text, String delimiter) {
        Vector parts = new Vector();
        // Scanning starts at index 1. Example: "xa,b\r,c" with "," gives "a", "b", "c": the
        // leading x is skipped and the \r before the second comma is dropped.
        int start = 1;
        boolean done = false;

        while (!done) {
            int delimIdx = text.indexOf(delimiter, start);
            // The last token runs to the end of the text and ends the loop.
            if (delimIdx == -1) {
                delimIdx = text.length();
                done = true;
            }
            int end = delimIdx;
            // Strip trailing \r left by \r\n line endings from the token text
            if (delimIdx > 0 && text.charAt(delimIdx - 1) == 13) {
                end = delimIdx - 1;
            }
            String token = text.substring(start, end).trim();
            // Empty or all-space tokens, such as one between two adjacent delimiters, are left
            // out.
            if (!token.equals("")) {
                parts.addElement(token);
            }
            start = delimIdx + 1;
        }

        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    // =========================================================================
    //  State 5 — help screen (four lines per page)
    // =========================================================================

    private void drawHelp(Graphics g, int ox, int oy) {
        int PAGE_ITEMS = 4;

        // (31 - 1) / 4 + 1 = 8 pages for the 31 help lines; this ceiling division holds for any
        // non-empty list.
        menuOffset = (helpLines.length - 1) / 4 + 1;
        // A page index out of range is wrapped into 0..7; for example, -1 becomes (-1 + 8) % 8 =
        // 7.
        if (frame >= menuOffset || frame < 0) {
            frame = (frame + menuOffset) % menuOffset;
        }

        int firstIdx = frame * 4;
        fillScreen(g, 0x000000);

        // Anchor 17 is TOP | HCENTER.
        Draw.text((byte) 4, "Trò chơi trợ giúp", 121 + GameLevel.view.scrollX, 60 + GameLevel.view.scrollY, 17, 0xFFFFFF, 111);

        for (int i = 0; i < 4 && firstIdx + i < helpLines.length; i++) {
            Draw.text((byte) 4, helpLines[firstIdx + i], GameLevel.view.scrollX + 120, 80 + i * 24 + GameLevel.view.scrollY, 17, 0xFFFFFF, 111);
        }

        // "<<" and ">>" are anchored BOTTOM | RIGHT at x 119 and BOTTOM | LEFT at x 121 around the
        // centre, and are hidden on the first and last page.
        if (frame != 0) {
            Draw.text((byte) 4, "<<", 119 + GameLevel.view.scrollX, 285 + GameLevel.view.scrollY, 40, 0xFFFFFF, 111);
        }
        if (frame != menuOffset - 1) {
            Draw.text((byte) 4, ">>", 121 + GameLevel.view.scrollX, 285 + GameLevel.view.scrollY, 36, 0xFFFFFF, 111);
        }

        drawSoftKeys("", "Trở về");
    }

    /** State 4 — music on/off setting. */
    private void drawSettingsMenu(Graphics g, int x, int y) {
        drawHud();
        fillScreen(g, 0);
        Draw.text((byte) 4, "Trò chơi cài đặt", 89 + x + 40, 80 + y, 17, 0xFFFFFF, 1);
        // The label ends with the current music state and changes each time the confirm key
        // toggles musicOn.
        Draw.text((byte) 4, "Âm nhạc I " + (musicOn ? "Mở" : "Tắt"), 128 + x, 140 + y, 0x10 | 1, 0xFFFFFF, 1);
        drawSoftKeys("Cài đặt", "Trở về");
    }

    // Wraps an index into [0, maxIndex): below 0 goes to the last entry, past the end to 0.
    public int wrapIndex(int index, int maxIndex) {
        // The byte cast keeps only the low 8 bits, so results are right only for indices from -128
        // to 127. With maxIndex 4: -1 gives 3, 4 gives 0 and 2 stays 2.
        int result = (int) (byte) index;
        if (index < 0) {
            result = maxIndex - 1;
        }
        if (index > maxIndex - 1) {
            result = 0;
        }
        return result;
    }

    // =========================================================================
    //  Music control
    // =========================================================================

    public static void startMusic() {
        // Starts a random track (0..3) when music is enabled.
        if (!musicOn) {
            return;
        }
        // Called at the end of the intro and of loading, by the music toggle, and when the pause
        // screen is left.
        musicPlayer.play(level.nextRandom(4));
    }

    public void stopMusic() {
        // Stops playback when music is disabled.
        if (musicOn) {
            return;
        }
        musicPlayer.stop();
    }

    // =========================================================================
    //  Key input — per-state handling
    // =========================================================================
    public void keyPressed(int key) {
        int mapped = key;

        // The raw key reaches level.onAction() before any remapping or state check, so the level
        // sees every press in every state, including pause.
        level.onAction(mapped);

        // remapping of the navigation keys, only used when keysSwapped is set
        switch (key) {
            // Rotates directions a quarter turn (right to up, left to down, down to right, up to
            // left), and the digit keys 2, 4, 6 and 8 follow the same rotation.
            case KEY_RIGHT: mapped = KEY_UP; break;
            case KEY_LEFT: mapped = KEY_DOWN; break;
            case KEY_DOWN: mapped = KEY_RIGHT; break;
            case KEY_UP: mapped = KEY_LEFT; break;
            case KEY_2: mapped = KEY_4; break;
            case KEY_4: mapped = KEY_8; break;
            case KEY_6: mapped = KEY_2; break;
            case KEY_8: mapped = KEY_6; break;
        }
        if (!keysSwapped) mapped = key;

        switch (status) {

            case STATE_SPLASH:
                SplashScreen.handleKey(mapped);
                break;

            case -2:
                // Each fade state advances one step per key, the same path drawFadeIn() takes when
                // it sends KEY_0 itself.
                setStatus(STATE_MINUS_1);
                break;

            case -1:
                setStatus(STATE_LOADING);
                break;

            case 0:
                setStatus(STATE_MAIN_MENU);
                break;

            // --- main menu ---
            case STATE_MAIN_MENU:
                switch (mapped) {
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5:
                        // Only raises the latch; drawTitle() carries out the chosen entry on the
                        // next paint and clears it.
                        if (!pressedFlag) pressedFlag = true;
                        break;

                    case KEY_RIGHT:
                    case KEY_DOWN:
                    case KEY_6:
                    case KEY_8:
                        downPressed = true;
                        // Wraps at both ends over the six entries: down from 5 goes to 0, and up
                        // from 0 goes to 5.
                        if (selection < menuItems.length - 1) selection++;
                        else selection = 0;
                        break;

                    case KEY_LEFT:
                    case KEY_UP:
                    case KEY_2:
                    case KEY_4:
                        upPressed = true;
                        if (selection > 0) selection--;
                        else selection = menuItems.length - 1;
                        break;
                }
                break;

            // --- in-game settings menu ---
            case STATE_SETTINGS_MENU:
                switch (mapped) {
                    case KEY_SOFT_RIGHT:
                        setStatus(STATE_PLAY);
                        break;

                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5:
                        // Every paint of state 3 sets pressedFlag, so a confirm acts on the row
                        // under frame and then clears both until the next paint re-arms it.
                        if (pressedFlag) {
                            switch (frame) {
                                case 0: setStatus(STATE_PLAY);
                                    break;
                                case 1: setStatus(STATE_HELP);
                                    break;
                                case 2: setStatus(STATE_CREDITS);
                                    break;
                                // Leaving for the main menu first clears ImageBank, then asks for
                                // confirmation in state 60.
                                case 3: ImageBank.clear();
                                        setStatus(STATE_CONFIRM_MENU);
                                    break;
                            }
                            pressedFlag = false;
                            frame = 0;
                        }
                        break;

                    case KEY_RIGHT:
                    case KEY_DOWN:
                    case KEY_6:
                    case KEY_8:
                        // Wraps over the four settings rows.
                        if (frame < settingsItems.length - 1) frame++;
                        else frame = 0;
                        break;

                    case KEY_LEFT:
                    case KEY_UP:
                    case KEY_2:
                    case KEY_4:
                        if (frame > 0) frame--;
                        else frame = settingsItems.length - 1;
                        break;
                }
                break;

            // --- music setting ---
            case STATE_MUSIC_SETTING:
                switch (mapped) {
                    case KEY_SOFT_RIGHT:
                        // Back returns to lastStatus, which is the main menu or the in-game
                        // settings, whichever was painted last.
                        setStatus(lastStatus);
                        break;
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5:
                        // Turning music on starts a random track; turning it off stops playback.
                        musicOn = !musicOn;
                        if (musicOn) {
                            startMusic();
                        } else {
                            stopMusic();
                        }
                        break;
                }
                break;

            // --- help pages ---
            case STATE_HELP:
                switch (mapped) {
                    case KEY_SOFT_RIGHT:
                    case KEY_SOFT_LEFT:
                        frame = 0;
                        setStatus(lastStatus);
                        break;
                    case KEY_RIGHT:
                    case KEY_6:
                        // Left and right page through help with wrap-around, from page 7 back to 0
                        // and from 0 to 7.
                        if (frame < menuOffset - 1) frame++;
                        else frame = 0;
                        break;
                    case KEY_LEFT:
                    case KEY_4:
                        if (frame > 0) frame--;
                        else frame = menuOffset - 1;
                        break;
                }
                break;

            // --- credits ---
            case STATE_CREDITS:
                switch (mapped) {
                    case KEY_SOFT_RIGHT:
                    case KEY_SOFT_LEFT:
                        setStatus(lastStatus);
                        break;
                }
                break;

            // --- gameplay ---
            case STATE_PLAY:
            case 43:
                // While the level banner animates, all play keys are ignored; state 43 shares this
                // handling.
                if (levelBanner) {
                    break;
                }
                GameLevel.player.handleKey(mapped);
                break;

            // --- retry / main menu choice ---
            case STATE_RETRY:
                switch (mapped) {
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5:
                        // pressedFlag is raised and cleared within the same call, so this prompt
                        // acts on the key at once; retry resets health to 20, gold to 200 and
                        // level index to 0.
                        if (!pressedFlag) {
                            pressedFlag = true;
                        }
                        switch (selection) {
                            case 0:
                                GameLevel.player.health = 20;
                                level.gold = 200;
                                level.levelIndex = 0;
                                setStatus(STATE_LEVEL_INTRO);
                                break;
                            case 1:
                                setStatus(STATE_MAIN_MENU);
                                break;
                        }
                        pressedFlag = false;
                        break;

                    case KEY_RIGHT:
                    case KEY_DOWN:
                    case KEY_6:
                    case KEY_8:
                        downPressed = true;
                        if (selection < retryMenu.length - 1) selection++;
                        else selection = 0;
                        break;

                    case KEY_LEFT:
                    case KEY_UP:
                    case KEY_2:
                    case KEY_4:
                        upPressed = true;
                        if (selection > 0) selection--;
                        else selection = retryMenu.length - 1;
                        break;
                }
                break;

            case 9:
                switch (mapped) {
                    case KEY_SOFT_LEFT:
                        setStatus(STATE_PLAY);
                        break;
                }
                break;

            // --- dialog ---
            case 10:
                switch (mapped) {
                    case KEY_FIRE:
                    case KEY_DOWN:
                    case KEY_5:
                    case KEY_8:
                        // The first confirm in a dialog sets nameActive and restarts frame;
                        // further confirms do nothing until KEY_0 closes it.
                        if (!nameActive) {
                            nameActive = true;
                            frame = 0;
                        }
                        break;

                    case KEY_0:
                        handleAfterDialog();
                        nameActive = false;
                        frame = 0;
                        break;
                }
                break;

            // --- level select ---
            case 11:
                switch (mapped) {
                    case KEY_SOFT_RIGHT:
                        setStatus(STATE_MAIN_MENU);
                        break;

                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5:
                        if (!pressedFlag) pressedFlag = true;
                        // The level-select cursor, frame, becomes the mode before the data reset
                        // and the intro.
                        GameLevel.mode = (byte) frame;
                        resetGameData();
                        setStatus(STATE_LEVEL_INTRO);
                        break;

                    case KEY_RIGHT:
                    case KEY_DOWN:
                    case KEY_6:
                    case KEY_8:
                        // Moving right is clamped at 14 and undone when that level is locked; for
                        // example, at 2 with level 3 locked the cursor stays at 2.
                        frame++;
                        if (frame > 14) frame = 14;
                        if (!unlockedLevels[frame]) frame--;
                        break;

                    case KEY_LEFT:
                    case KEY_UP:
                    case KEY_2:
                    case KEY_4:
                        frame--;
                        if (frame < 0) frame = 0;
                        break;
                }
                break;

            case STATE_WAIT_SCREEN:
                // Keys do nothing here until frame reaches 84.
                if (frame >= 84) {
                    ImageBank.clear();
                    setStatus(STATE_MAIN_MENU);
                }
                break;

            // --- level cleared: next level / main menu ---
            case STATE_LEVEL_CLEARED:
                switch (mapped) {
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5:
                        if (!pressedFlag) {
                            pressedFlag = true;
                        }
                        switch (selection) {
                            case 0:
                                // Modes 0 to 13 advance to the next mode with the banner armed;
                                // after mode 14, the last of the 15 entries in unlockedLevels, the
                                // choice returns to the main menu.
                                if (GameLevel.mode < 14) {
                                    levelBanner = true;
                                    GameLevel.mode++;
                                    // The unlock is written before saveGame(), so the saved record
                                    // already includes it.
                                    unlockedLevels[GameLevel.mode] = true;
                                    saveGame();
                                    level.levelIndex = 0;
                                    setStatus(STATE_LEVEL_INTRO);
                                    break;
                                }
                                setStatus(STATE_MAIN_MENU);
                                break;
                            case 1:
                                setStatus(STATE_MAIN_MENU);
                                break;
                        }
                        pressedFlag = false;
                        break;

                    case KEY_RIGHT:
                    case KEY_DOWN:
                    case KEY_6:
                    case KEY_8:
                        downPressed = true;
                        if (selection < retryMenu.length - 1) selection++;
                        else selection = 0;
                        break;

                    case KEY_LEFT:
                    case KEY_UP:
                    case KEY_2:
                    case KEY_4:
                        upPressed = true;
                        if (selection > 0) selection--;
                        else selection = retryMenu.length - 1;
                        break;
                }
                break;

            // --- game over: retry / main menu ---
            case 20:
                switch (mapped) {
                    case KEY_SOFT_RIGHT:
                        setStatus(STATE_MAIN_MENU);
                        break;

                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5:
                        // Game over clears ImageBank before either choice is carried out.
                        ImageBank.clear();
                        switch (frame) {
                            case 0:
                                setStatus(STATE_LEVEL_INTRO);
                                // Retry restores the health and counter saved with the
                                // player, not the values at the moment of losing.
                                GameLevel.player.health = GameLevel.player.savedHealth;
                                GameLevel.player.counter = GameLevel.player.savedCounter;
                                break;
                            case 1:
                                setStatus(STATE_MAIN_MENU);
                                break;
                        }
                        frame = 0;
                        break;

                    case KEY_RIGHT:
                    case KEY_DOWN:
                    case KEY_6:
                    case KEY_8:
                        if (frame < 1) frame++;
                        else frame = 0;
                        break;

                    case KEY_LEFT:
                    case KEY_UP:
                    case KEY_2:
                    case KEY_4:
                        if (frame > 0) frame--;
                        else frame = 1;
                        break;
                }
                break;

            // --- story text ---
            case 22:
                switch (mapped) {
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5:
                        // Confirm is ignored for the first 31 paints of the story screen.
                        if (frame > 30) {
                            if (storyDone) {
                                setStatus(STATE_ENDING);
                                dialogLines = null;
                            } else {
                                dialogLines = null;
                                setStatus(STATE_WAIT_SCREEN);
                            }
                        }
                        break;
                }
                break;

            case STATE_UPGRADE:
                upgradeScreen.handleKey(mapped);
                break;

            case STATE_TUTORIAL_HINT:
                handleSlotKey(mapped);
                break;

            case STATE_SAVE_SLOTS:
            case STATE_LOAD_SLOTS:
                upgradeScreen.handleSaveInput(mapped);
                break;

            // --- music question ---
            case STATE_MUSIC_QUESTION:
                switch (mapped) {
                    case KEY_SOFT_RIGHT:
                        // Either answer goes to loading state 34; they differ only in musicOn,
                        // which decides whether music starts when loading ends.
                        musicOn = false;
                        setStatus(STATE_LOADING);
                        break;
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5:
                        musicOn = true;
                        setStatus(STATE_LOADING);
                        break;
                }
                break;

            case 35:
                switch (mapped) {
                    case KEY_SOFT_RIGHT:
                        setStatus(STATE_UPGRADE);
                        break;
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5:
                        setStatus(STATE_36);
                        break;
                }
                break;

            case 36:
                switch (mapped) {
                    case KEY_SOFT_RIGHT:
                        setStatus(lastStatus);
                        break;
                    case KEY_RIGHT:
                    case KEY_LEFT:
                    case KEY_4:
                    case KEY_6:
                        // XOR with 1 flips frame between 0 and 1.
                        frame ^= 1;
                        break;
                }
                break;

            case 44:
                level.onAction(mapped);
                switch (mapped) {
                    case KEY_RIGHT:
                    case KEY_6:
                        // selectedDir: 0 left, 1 right, 2 up, 3 down; any key release resets it to
                        // -1.
                        selectedDir = 1;
                        break;
                    case KEY_LEFT:
                    case KEY_4:
                        selectedDir = 0;
                        break;
                    case KEY_DOWN:
                    case KEY_8:
                        selectedDir = 3;
                        break;
                    case KEY_UP:
                    case KEY_2:
                        selectedDir = 2;
                        break;
                }
                break;

            case 45:
                setStatus(STATE_PLAY);
                break;

            // --- any key leaves the pause screen ---
            case 50:
                startMusic();
                // status is assigned directly rather than through setStatus(), so frame, selection
                // and the upgrade counters keep their pre-pause values.
                status = savedStatus;
                paused = false;
                break;

            // --- return-to-menu confirmation ---
            case STATE_CONFIRM_MENU:
                switch (mapped) {
                    case KEY_SOFT_RIGHT:
                        setStatus(STATE_SETTINGS_MENU);
                        break;

                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5:
                        // frame is the cursor: 0 confirms the return to the main menu, 1 goes back
                        // to settings.
                        switch (frame) {
                            case 0:
                                setStatus(STATE_MAIN_MENU);
                                ImageBank.clear();
                                break;
                            case 1:
                                setStatus(STATE_SETTINGS_MENU);
                                break;
                        }
                        frame = 0;
                        break;

                    case KEY_RIGHT:
                    case KEY_DOWN:
                    case KEY_6:
                    case KEY_8:
                        if (frame < 1) frame++;
                        else frame = 0;
                        break;

                    case KEY_LEFT:
                    case KEY_UP:
                    case KEY_2:
                    case KEY_4:
                        if (frame > 0) frame--;
                        else frame = 1;
                        break;
                }
                break;

            case 70:
                switch (mapped) {
                    case KEY_SOFT_RIGHT:
                        // Soft right hands control to GameMIDlet.showMenu() and moves on to state
                        // 71.
                        GameMIDlet.showMenu();
                        setStatus(STATE_71);
                        break;
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5:
                        setStatus(lastStatus);
                        break;
                }
                break;

            case 71:
                switch (mapped) {
                    case KEY_SOFT_RIGHT:
                        GameMIDlet.showMenu();
                        break;
                    case KEY_SOFT_LEFT:
                    case KEY_FIRE:
                    case KEY_5:
                        // Confirm calls GameMIDlet.setMode(1) before showMenu(); the left soft key
                        // in state 73 does the same with mode 0.
                        GameMIDlet.setMode(1);
                        GameMIDlet.showMenu();
                        break;
                }
                break;

            case 73:
                switch (mapped) {
                    case KEY_SOFT_RIGHT:
                        setStatus(STATE_MAIN_MENU);
                        break;
                    case KEY_SOFT_LEFT:
                        GameMIDlet.setMode(0);
                        GameMIDlet.showMenu();
                        break;
                }
                break;

            default:
                break;
        }
    }

    public void keyReleased(int key) {
        // Any release clears the direction chosen in state 44.
        selectedDir = -1;
        // In play, state 43 and the tutorial state, the player also receives the release through
        // onTouch(), and lastTouchTime is reset.
        if (status == STATE_PLAY || status == 43 || status == STATE_TUTORIAL_HINT) {
            GameLevel.player.onTouch(key);
            clearKeyHeld(key);
            lastTouchTime = 0;
        }
        // The held bit is cleared in every state.
        clearKeyHeld(key);
    }

    public void drawNoop(Graphics g, int a, int b, int c, int d) {
    }

    // =========================================================================
    //  Draw queue management (ImageBank)
    // =========================================================================

    private void flushDrawQueue(Graphics g) {
        sortDrawQueue();
        // Only the first queueSize entries are live; resetting queueSize afterwards empties the
        // queue for the next frame without clearing the array.
        for (int i = 0; i < ImageBank.queueSize; i++) {
            ImageBank.drawQueued(g, ImageBank.queue[i]);
        }
        ImageBank.queueSize = 0;
    }

    /** Insertion-sort queue entries by ImageBank.order (ascending depth). */
    private void sortDrawQueue() {
        for (int i = 1; i < ImageBank.queueSize; i++) {
            // An entry already in order is skipped; an out-of-order one is shifted left past every
            // entry with a larger order value. Equal values keep their queue order because the
            // test is strict; orders 20, 1000, 50 become 20, 50, 1000.
            if (ImageBank.order[ImageBank.queue[i]] < ImageBank.order[ImageBank.queue[i - 1]]) {
                int key = ImageBank.queue[i];
                int j = i - 1;
                do {
                    ImageBank.queue[j + 1] = ImageBank.queue[j];
                } while (--j >= 0 && ImageBank.order[key] < ImageBank.order[ImageBank.queue[j]]);
                ImageBank.queue[j + 1] = key;
            }
        }
    }

    // =========================================================================
    //  Lifecycle hooks
    // =========================================================================

    public void showNotify() {
    }

    public void hideNotify() {
        // Only the first hide records the state, so a second hideNotify() while paused does not
        // store 50 as the state to return to.
        if (!paused) {
            savedStatus = status;    // save current state so the pause screen can restore it
        }
        paused = true;
        status = 50;                 // pause screen
        // Music stops in every case; leaving the pause calls startMusic(), which resumes only when
        // musicOn is set.
        musicPlayer.stop();
        // All held-key bits are cleared, so no key counts as held after the pause.
        heldKeys = 0;
    }

    // =========================================================================
    //  Panel / menu draw helpers
    // =========================================================================

    public static void drawPanel(int x, int y, int w, int h, int alpha, boolean hasFrame) {
        // With a frame, a rectangle 2 px larger and a rounded border 1 px larger go under the
        // body; the body itself is three nested layers, each inset 1 px more, all with the same
        // alpha value.
        if (hasFrame) {
            Draw.rect((byte) 1, x - 2, y - 2, w + 4, h + 4, true, 20, 0, alpha);
            Draw.shape((byte) 0, x - 1, y - 1, w + 2, h + 2, 4, 4, true, 20, 5765631, alpha);
        }
        Draw.shape((byte) 0, x, y, w, h, 4, 4, true, 20, 10820132, alpha);
        Draw.shape((byte) 0, x + 1, y + 1, w - 2, h - 2, 4, 4, true, 20, 16772191, alpha);
        Draw.rect((byte) 1, x + 2, y + 2, w - 4, h - 4, true, 20, 16744448, alpha);
    }

    /** Shows a pop-up list of options, returning to 'callbackState' after it closes. */
    public static void showMenu(String[] options, byte callbackState) {
        // Stores the options and the return state in statics, then shows them through state 40.
        menuReturnStatus = callbackState;
        pendingMenu = options;
        setStatus(STATE_40);
    }

    /** Draws the pop-up list; after 10 frames returns to the stored state. */
    public void drawScrollMenu(int ox, int oy) {
        // The box is 240 px wide at x ox - 32; the list stays for 11 paints before returning to
        // menuReturnStatus.
        drawMenuBox(ox - 32, oy, 240, 25 * pendingMenu.length + 1, pendingMenu, 20);
        if (++frame > 10) {
            setStatus(menuReturnStatus);
        }
    }

    /** Draws a rectangular pop-up box with shadowed item text. */
    public static void drawMenuBox(int x, int y, int w, int h, String[] items, int alpha) {
        // Nothing is drawn while level.countdown is positive.
        if (level.countdown > 0) {
            return;
        }
        // The height comes from the item count, 25 px per row plus 1, rather than from h; three
        // items give 76.
        int boxH = 25 * items.length + 1;
        Draw.rect((byte) 1, x, y, w, boxH, true, 20, 6371384, alpha);
        Draw.rect((byte) 1, x, y + 1, w, boxH - 2, true, 20, 6371384, alpha);
        Draw.rect((byte) 1, x, y + 2, w, boxH - 4, true, 20, 5743319, alpha);

        for (int i = 0; i < items.length; i++) {
            // Each item is drawn twice, first 1 px right and down as a shadow and then in white on
            // top; anchor 17 is TOP | HCENTER.
            Draw.text((byte) 4, items[i], x + w / 2 + 1, y + 3 + 25 * i + 1, 17, 11711407, alpha);
            Draw.text((byte) 4, items[i], x + w / 2, y + 3 + 25 * i, 17, 0xFFFFFF, alpha);
        }
    }

    public static final String intToString(int val) {
        return new Integer(val).toString();
    }

    /**
     * Draws text anchored top-left at (cx, cy), one pixel lower when 'shifted' is set.
     * The text goes on layer alpha + 1.
     */
    public void drawCenteredLabel(int alpha, boolean shifted, int cx, int cy, String text, int color) {
        Draw.text((byte) 4, text, cx, shifted ? cy + 1 : cy, 20, color, alpha + 1);
    }

    /** State 33 — asks whether to turn music on. */
    public void drawMusicAsk(Graphics g) {
        fillScreen(g, 0x000000);
        // Sprite 34 sits 15 px left of and 10 px above the centre, anchored at its bottom-left
        // corner (36), and the question text is centred just below at y 160.
        Draw.sprite(34, GameLevel.view.scrollX + 120 - 15, GameLevel.view.scrollY + 160 - 10, 36, (byte) 0, 20);
        Draw.text((byte) 4, "Bạn có muốn mở nhạc", 120, 160, 17, 16771679, 50);
        drawSoftKeys("ok", "ko");
    }

    /** State 34 — loading bar; loads resources along the way, then opens state 17. */
    public void drawStartMenu(Graphics g) {
        fillScreen(g, 0x000000);
        int pageW = 145;
        int[][] cursorFrames = { {0, 1, 30, 8}, {31, 0, 30, 8}, {0, 11, 30, 8}, {31, 12, 30, 8} };
        // Same bar and cursor layout as drawLevelIntro(), drawn from frame before the increment,
        // so the bar reaches 145 px on the 21st paint.
        Draw.sprite(22, GameLevel.view.scrollX + 40 + frame * pageW / 20, GameLevel.view.scrollY + 265, cursorFrames[tick % 4], 33, (byte) 0, 21);
        Draw.sprite(21, GameLevel.view.scrollX + 43, GameLevel.view.scrollY + 256, 0, 0, frame * pageW / 20, 10, 20, (byte) 0, 20);
        Draw.sprite(20, GameLevel.view.scrollX + 40, GameLevel.view.scrollY + 255, 0, 0, 151, 13, 20, (byte) 0, 19);
        frame++;
        // The switch sees the incremented frame: upgrade costs are set up on the 3rd paint,
        // Effects.start() runs on the 6th, and the 21st opens the wait screen and starts music
        // when musicOn is set.
        switch (frame) {
            case 3:
                upgradeScreen.initCosts();
                break;
            case 6:
                Effects.start();
                break;
            case 21:
                setStatus(STATE_WAIT_SCREEN);
                if (musicOn) startMusic();
                break;
        }
    }

    // =========================================================================
    //  RGB image helpers
    // =========================================================================

    /** Fills the RGB buffer with one colour at the given alpha ratio, then blits it at (x, y). */
    public static void fillRgbAlpha(Graphics g, int x, int y, int w, int h, int alpha, int shift, int rgb) {
        // The whole 240 × 320 buffer is refilled on every call, whatever w and h are. The alpha
        // byte is alpha * 255 / shift, so alpha 1 and shift 2 give 127; keeping alpha at most
        // shift keeps it within 0..255.
        for (int i = 0; i < pixelBuffer.length; i++) {
            pixelBuffer[i] = alpha * 255 / shift << 24 | rgb & 0xFFFFFF;
        }
        // Rows are read with scan length w, so only the first w × h entries are drawn;
        // processAlpha true blends them using that alpha.
        g.drawRGB(pixelBuffer, 0, w, x, y, w, h, true);
    }

    /**
     * Returns a grey copy of the image's pixels, using the green channel;
     * pixels equal to 0xFFFFFF are left unchanged.
     */
    public static int[] toGrayscale(Image src) {
        int[] pixels = new int[src.getWidth() * src.getHeight()];
        src.getRGB(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());

        for (int i = 0; i < pixels.length; i++) {
            // Each pixel takes its green value for all three channels and becomes fully opaque;
            // for example, 0x80FF2040 becomes 0xFF202020.
            int r = (pixels[i] & 0xFF0000) >> 16;
            int gr = (pixels[i] & 0xFF00) >> 8;
            int b = pixels[i] & 0xFF;
            // getRGB returns ARGB values, so this test matches only white with zero alpha, and
            // such pixels keep their value.
            if (pixels[i] != 0xFFFFFF) {
                pixels[i] = gr << 16 | gr << 8 | gr | 0xFF000000;
            }
        }
        return pixels;
    }

    // =========================================================================
    //  New game setup
    // =========================================================================

    public void resetGameData() {
        System.out.println("in");
        // Clears the player's timer, scale and move counter and the level's active sprites, and
        // gives UpgradeScreen fresh 40 × 30 and 5 × 30 tables.
        GameLevel.player.timer = 0;
        for (int i = 0; i < UpgradeScreen.entries.length; i++) {
            UpgradeScreen.entries = new byte[40][30];
        }
        for (int i = 0; i < UpgradeScreen.ladder.length; i++) {
            UpgradeScreen.ladder = new byte[5][30];
        }
        GameLevel.player.scale = 1;
        level.activeSprites = null;
        GameLevel.player.moveCounter = 0;
        // applyBonuses() runs last, after the tables have been replaced.
        upgradeScreen.applyBonuses();
    }

    /** Black screen with one image; returns to state 2 after 38 frames. */
    public void drawWaitScreen(Graphics g) {
        fillScreen(g, 0x000000);
        byte[] ids = { 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40, 40 };
        Draw.sprite(40, GameLevel.view.scrollX, GameLevel.view.scrollY, 20, (byte) 0, 1);
        // (20 - 1) * 2 = 38, so the screen stays for 38 paints before the main menu.
        if (++frame >= (ids.length - 1) * 2) {
            setStatus(STATE_MAIN_MENU);
        }
    }

    // =========================================================================
    //  Held-key bitmask
    // =========================================================================

    public static int keyToFlag(int keyCode) {
        // Each key gets a distinct bit: arrows 0x1 to 0x8, soft keys 0x10 and 0x20, fire 0x40, and
        // digits 0x80 up to 0x10000. Unknown keys give 0, which makes setting or clearing them do
        // nothing; holding 4 and fire gives heldKeys 0x0840.
        switch (keyCode) {
            case KEY_SOFT_RIGHT:      return 0x0020;
            case KEY_SOFT_LEFT:       return 0x0010;
            case KEY_FIRE:            return 0x0040;
            case KEY_RIGHT:           return 0x0008;
            case KEY_LEFT:            return 0x0004;
            case KEY_DOWN:            return 0x0002;
            case KEY_UP:              return 0x0001;
            case KEY_0:                return 0x0080;
            case KEY_1:                return 0x0100;
            case KEY_2:                return 0x0200;
            case KEY_3:                return 0x0400;
            case KEY_4:                return 0x0800;
            case KEY_5:                return 0x1000;
            case KEY_6:                return 0x2000;
            case KEY_7:                return 0x4000;
            case KEY_8:                return 0x8000;
            case KEY_9:                return 0x10000;
            default:                  return 0;
        }
    }

    public static boolean isKeyHeld(int keyCode) { return (heldKeys & keyToFlag(keyCode)) != 0; }

    public static void setKeyHeld(int keyCode) { heldKeys |= keyToFlag(keyCode); }

    /**
     * Clearing ANDs with the inverted bit, so other held keys keep their bits.
     */
    public static void clearKeyHeld(int keyCode) { heldKeys &= ~keyToFlag(keyCode); }

    // =========================================================================
    //  Tutorial slots
    // =========================================================================

    public void drawEmpty3(int a, int b, int c) {
    }

    public void tickSlots() {
        // Runs only in play. frame counts calls, and from the second call on the first slot still
        // at 0 is started, one per call; the count restarts after each slot because both
        // beginSlot() and the return to play go through setStatus().
        if (status != STATE_PLAY) {
            return;
        }
        frame++;
        if (frame < 2) {
            return;
        }
        for (int i = 0; i < slotState.length; i++) {
            if (slotState[i] != 2 && slotState[i] == 0) {
                beginSlot(i);
                return;
            }
        }
    }

    public void drawPlacement(int x, int y) {
        int maxLen = 0;
        int cx = cursorStart[0];
        int cy = cursorStart[1];
        // The marker point is the centre of tile (3, 3); with 16 × 16 tiles that would be (56,
        // 56).
        int px = cx * TileMap.tileWidth + TileMap.tileWidth / 2;
        int py = cy * TileMap.tileHeight + TileMap.tileHeight / 2;
        // The hint of the current slot is wrapped at 10 characters, and only the length of its
        // longest line is tracked.
        Vector lines = wrapText(buildHints[currentSlot], 10);
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            if (line.length() > maxLen) {
                maxLen = line.length();
            }
            // The hint image comes from iconRects[currentSlot] and is placed 43 px left of and 42
            // px above the marker.
            Draw.sprite(67, px - 40 - 3, py - 30 - 12, iconRects[currentSlot], 20, (byte) 0, 201);
        }
        frame++;
        Draw.sprite(19, px - 40 - 13, py - 30 - 22, 20, (byte) 0, 200);
        // Arrow sprite 27 bobs by pulseFrame, cycling through offsets of 0, 1 and 2 px.
        Draw.sprite(27, px, py + pulseFrame, 33, (byte) 0, 200);
        pulseFrame++;
        if (pulseFrame > 2) {
            pulseFrame = 0;
        }
    }

    public void beginSlot(int slot) {
        // A slot that is already showing or finished is left alone; currentSlot picks the hint
        // text and image for state 25.
        if (slotState[slot] == 0) {
            currentSlot = slot;
            setStatus(STATE_TUTORIAL_HINT);
            slotState[slot] = 1;
            frame = 0;
        }
    }

    static boolean samePos(int ax, int ay, int bx, int by) {
        return ax == bx && ay == by;
    }

    /** Key handler for the tutorial slots (state 25): confirming on the marked tile finishes the slot. */
    public void handleSlotKey(int key) {
        // The player moves first, so a confirm press is checked against the position after that
        // move.
        GameLevel.player.handleKey(key);
        // A slot in state 1 is finished by 5 or fire while the player stands on tile (3, 3);
        // finishing marks it 2 and returns to play.
        if (slotState[0] == 1 && (key == KEY_5 || key == KEY_FIRE)) {
            int cx = cursorStart[0];
            int cy = cursorStart[1];
            if (samePos(cx, cy, GameLevel.player.posX, GameLevel.player.posY)) {
                slotState[0] = 2;
                setStatus(STATE_PLAY);
            }
        }
        if (slotState[1] == 1 && (key == KEY_5 || key == KEY_FIRE)) {
            int cx = cursorStart[0];
            int cy = cursorStart[1];
            if (samePos(cx, cy, GameLevel.player.posX, GameLevel.player.posY)) {
                slotState[1] = 2;
                setStatus(STATE_PLAY);
                // Slot 1 also sets wasMoved and switches UpgradeScreen to scene 0.
                wasMoved = true;
                UpgradeScreen.setScene(0);
            }
        }
        if (slotState[2] == 1 && (key == KEY_5 || key == KEY_FIRE)) {
            int cx = cursorStart[0];
            int cy = cursorStart[1];
            if (samePos(cx, cy, GameLevel.player.posX, GameLevel.player.posY)) {
                slotState[2] = 2;
                setStatus(STATE_PLAY);
                // Slot 2 sets the scene field to 1, then calls setScene(7), and clears wasMoved.
                UpgradeScreen.scene = 1;
                wasMoved = false;
                UpgradeScreen.setScene(7);
            }
        }
        if (slotState[3] == 1 && (key == KEY_5 || key == KEY_FIRE)) {
            int cx = cursorStart[0];
            int cy = cursorStart[1];
            if (samePos(cx, cy, GameLevel.player.posX, GameLevel.player.posY)) {
                // Slot 3 turns level updating back on, which state 25 suspends on every paint.
                GameLevel.updating = true;
                slotState[3] = 2;
                setStatus(STATE_PLAY);
            }
        }
    }

    public void drawShadowText(String text, int x, int y, int layer, int layers) {
        // The shadow is drawn 1 px down and right first, then the main colour on top, both with
        // the same anchor and layer.
        Draw.text((byte) 4, text, x + 1, y + 1, layer, 15596295, layers);
        Draw.text((byte) 4, text, x, y, layer, 16129030, layers);
    }

    // =========================================================================
    //  Save / load  (RMS record 1)
    //  Stores: mode, updating flag, unlockedLevels[]
    // =========================================================================

    public void saveGame() {
        // Record layout, 17 bytes: mode (1 byte), updating (1 boolean byte), then one boolean byte
        // for each of the 15 unlockedLevels entries.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream writer = new DataOutputStream(bytes);
        try {
            writer.writeByte(GameLevel.mode);
            writer.writeBoolean(GameLevel.updating);
            for (int i = 0; i < unlockedLevels.length; i++) {
                writer.writeBoolean(unlockedLevels[i]);
            }
            System.out.println("存档=============" + GameLevel.mode);
            byte[] data = bytes.toByteArray();
            // Passing true creates the store if it does not exist yet.
            RecordStore rs = RecordStore.openRecordStore("tdsg", true);
            // A fresh store gets its first record through addRecord(), which RMS numbers 1; later
            // saves overwrite record 1.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            writer.close();
            rs.closeRecordStore();
            bytes.close();
        } catch (Exception ex) {
            // Any failure is only printed, and this save's progress is then not stored.
            ex.printStackTrace();
        }
    }

    /** Checks whether the save record store exists. */
    public boolean hasSavedGame() {
        boolean found = true;
        RecordStore rs = null;
        try {
            // Opening with false throws when the store does not exist, leaving rs null and the
            // result false; any existing store counts as a save, even one with no records.
            rs = RecordStore.openRecordStore("tdsg", false);
            rs.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (rs == null) {
            System.out.println("4982");
            found = false;
        }
        Object data = null;
        return found;
    }

    /** Reads saved game from RMS record 1 and populates fields. */
    public void loadGame() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("tdsg", false);
            // Fields are read in exactly the order saveGame() wrote them.
            ByteArrayInputStream bais = new ByteArrayInputStream(rs.getRecord(1));
            DataInputStream dis = new DataInputStream(bais);
            GameLevel.mode = dis.readByte();
            GameLevel.updating = dis.readBoolean();
            for (int i = 0; i < unlockedLevels.length; i++) {
                unlockedLevels[i] = dis.readBoolean();
            }
            System.out.println("读档=============" + GameLevel.mode);
            System.out.println("读档11111111111111111" + unlockedLevels[GameLevel.mode]);
            bais.close();
            rs.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (rs == null) {
            System.out.println("4982");
            int code = 0;
        }
        Object data = null;
    }

    // =========================================================================
    //  Level-number banner
    // =========================================================================

    void drawSelectPulse(int alpha) {
        // Sprite 17 is centred on the screen (anchor 3) on layer alpha + 40.
        Draw.sprite(17, 120, 160, 3, (byte) 0, alpha + 40);
    }

    /** Animates the level banner cells one by one; ends after 28 frames. */
    void drawLevelBanner(int alpha) {
        drawSelectPulse(alpha);
        // The banner runs on the play state's frame counter, which setStatus() zeroed when play
        // began.
        frame++;
        // A new cell appears every 2 paints: at frame 5, highlightedSlot is 3, so cells 0 and 1
        // are drawn complete and cell 2 in phase 1; from frame 12 on all six cells are complete.
        int highlightedSlot = frame / 2 + 1;
        int animIndex = frame % 2;
        int totalSlots = 6;
        for (int i = 0; i < highlightedSlot && i < totalSlots; i++) {
            if (i == highlightedSlot - 1) {
                drawCellSlot(columnX[i], rowY, animIndex, i, alpha + 51);
            } else {
                drawCellSlotNumber(columnX[i], rowY, i, alpha + 51);
            }
        }
        System.out.println("index::" + frame);
        // Clearing levelBanner after frame 28 lets play keys and slot ticking resume.
        if (frame > 28) {
            levelBanner = false;
        }
    }

    /** Cell that is just appearing: the cell itself from phase 2 on, plus the flash sprite (image 14). */
    void drawCellSlot(int x, int y, int animPhase, int slotIdx, int alpha) {
        // Phase 2 or higher draws the finished cell under the flash.
        if (animPhase >= 2) {
            drawCellSlotNumber(x, y, slotIdx, alpha);
        }
        if (animPhase < 4) {
            // Phases 0 to 3 pick flash frames of growing size from flashRects.
            Draw.sprite(14, x + 10, y + 10, flashRects[animPhase], 3, (byte) 0, alpha + 1);
        }
    }

    /** Banner cell: slots 0-3 are letter icons, 4 the tens digit and 5 the units digit of the level. */
    void drawCellSlotNumber(int x, int y, int slotIdx, int alpha) {
        // The level number is mode + 1, so mode 0 shows as 0 and 1 and mode 9 as 1 and 0.
        tensDigit = (GameLevel.mode + 1) / 10;
        onesDigit = (GameLevel.mode + 1) % 10;
        switch (slotIdx) {
            case 0:
            case 1:
            case 2:
            case 3:
                // The icons are the 21 × 21 cells of sprite 16, anchored TOP | LEFT (20).
                Draw.sprite(16, x, y, levelIconRects[slotIdx], 20, (byte) 0, alpha);
                break;
            case 4:
                drawNumber(x, y + 2, tensDigit, 8, alpha);
                break;
            case 5:
                drawNumber(x, y + 2, onesDigit, 8, alpha);
                break;
        }
    }

    /** Draws 'value' in digit sprites (image 15, 20x16 per digit) starting at (x, y). */
    void drawNumber(int x, int y, int value, int digitW, int alpha) {
        int imageId = 15;
        int digW = 20;
        int digH = 16;
        int count = 0;
        // Counts the decimal digits; 0 has none, so it is forced to one digit and still draws '0'.
        for (int tmp = value; tmp > 0; tmp /= 10) {
            count++;
        }
        if (count == 0) {
            count = 1;
        }
        int val = value;
        // Digits are drawn from the right, 20 px apart: for 12, '2' goes at x + 20 and '1' at x.
        for (int i = 0; i < count; i++) {
            drawDigit(x + (count - i - 1) * digW, y, digW, digH, imageId, val % 10, alpha);
            val /= 10;
        }
    }

    /** Single digit: source x is digit * digW in the strip. */
    private void drawDigit(int dx, int dy, int digW, int digH, int imageId, int digit, int alpha) {
        // Digit 7, for example, reads source x 140 of the 20-px-wide digit strip.
        Draw.sprite(imageId, dx, dy, digit * digW, 0, digW, digH, 20, (byte) 0, alpha);
    }
}
