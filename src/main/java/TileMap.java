/*
 * Loads a tile map from a resource stream, keeps the camera position in static fields, and draws
 * tiles, scrolling backgrounds and door sprites relative to that camera. initMap fixes the setup
 * order: it clears the bounds flags, calls loadMap, centres the camera on GameLevel.player,
 * allocates the off-screen cache, then picks trigger rows by GameLevel.mode. loadMap reads the
 * header, the tile values and the per-tile flags, and collects the distinct tile ids for
 * ImageBank. Each tile value packs an id in its low 8 bits and a draw transform in bits 8-9, while
 * tileFlags holds a separate kind used by isPassable. centerAt, followTarget and updateScroll all
 * clamp the scroll to the map's pixel size minus the screen size.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap
{
    static final int ZERO_INDEX = 0;

    /**
     * Static and set by the constructor, so the static draw helpers can use the screen size
     * without an instance, and the most recently constructed TileMap decides the value.
     */
    static int screenWidth;
    static int screenHeight;

    /**
     * Both are read from the map file as signed bytes, so a tile dimension must be at most 127
     * pixels to stay positive.
     */
    static byte tileWidth;
    static byte tileHeight;

    // mapSize[0] = width in tiles, mapSize[1] = height in tiles
    static int[] mapSize = new int[2];

    String[] buttonNames;

    /**
     * Static, so every TileMap and all the static draw helpers share one camera. Most writers cast
     * through short, so a value past 32767 would wrap.
     */
    static int scrollX;  // scroll / camera x (pixels)
    static int scrollY;  // scroll / camera y (pixels)

    /**
     * Each entry packs a tile id in bits 0-7 and a transform in bits 8-9. A value of INVALID (-1)
     * marks an empty cell, which drawTiles skips.
     */
    short[] tiles;     // tile map data (row-major indices)

    /**
     * initMap sets this, and it forms the file name m<index>.dat, which is also passed to
     * ImageBank.loadTileImages.
     */
    static byte mapIndex;

    short[][] entries;

    GameLevel game;

    public static byte speed = 20;

    // Tile kinds as stored in the per-tile flag array
    public static final byte KIND_NONE   = 0;
    public static final byte KIND_BLOCK  = 1;
    public static final byte KIND_WATER  = 2;
    public static final byte KIND_LADDER = 3;
    public static final byte KIND_SPIKE  = 4;
    public static final byte KIND_EXIT   = 5;

    static int bgOffsetX = 0;
    /**
     * Each row is {type, x, y, dir}. drawDoorWay maps type 1-6 to image ids 50-55 and dir 0-3 to a
     * transform. It stays null until a mode with rows is loaded.
     */
    short[][] triggerData = null;

    // Remaining frames of vertical camera shake
    static byte scrollSteps = 0;

    int midX = 120;   // half of screen width
    int midY = 160;   // half of screen height

    public static final byte TILE_FRAME = 32;

    /**
     * When true, followTarget clamps scrollX to the range minX to maxX-240 instead of starting at
     * zero. initMap clears it for each new map.
     */
    boolean bounded;
    boolean tileShown;

    short[][] transformData;

    int tileBaseX;
    int minX;
    int maxX;
    int tileRight;
    int tileBottom;

    boolean enabled = true;
    boolean blocked;

    /**
     * One byte per tile in the same row-major order as tiles. These bytes are read after all tile
     * values and are compared through matchesKind.
     */
    byte[] tileFlags;

    int mapVersion;
    int mapRevision;

    /**
     * Holds each distinct tile id in first-seen order. A tile id's position i here selects image
     * id 200 + i in the draw calls, and indexOfTileId finds it by linear search.
     */
    int[] tileIds;

    public static final byte INVALID = -1;

    public static final byte DIR_UP         = 0;
    public static final byte DIR_RIGHT      = 1;
    public static final byte DIR_DOWN       = 2;
    public static final byte DIR_LEFT       = 3;
    public static final byte DIR_UP_RIGHT   = 4;

    // Off-screen tile cache
    Image tileImg;

    int tileImgVW;
    int tileImgVH;

    /**
     * While true, the next drawMap repaints the whole visible range instead of only the newly
     * exposed strips. initMap sets it so that a new map replaces the cached tiles.
     */
    boolean tileImgReady;

    /**
     * The tile column and row range that the cache currently holds. drawMap compares it with the
     * new range to find which strips need repainting.
     */
    int tileStartX;
    int tileStartY;
    int tileEndX;
    int tileEndY;

    public void collectGarbage()
    {
        System.gc();
    }

    /**
     * Resets the shared camera to (0,0). Tile sizes and mapSize stay unset until initMap loads a
     * map, so the draw and scroll methods need initMap first.
     */
    public TileMap(int screenW, int screenH, GameLevel level)
    {
        screenWidth = screenW;
        screenHeight = screenH;

        TileMap.setScroll(0, 0);

        game = level;
    }

    public static void setScroll(int x, int y)
    {
        scrollX = x;
        scrollY = y;
    }

    public void initMap(int mapId)
    {
        mapIndex = (byte)mapId;

        collectGarbage();

        bounded = false;
        tileShown = false;

        reset();

        // For example, map 3 reads /mapdat/m3.dat. The name must be formed after mapIndex is
        // stored, because loadMap also passes mapIndex to ImageBank.
        loadMap("m" + mapIndex + ".dat");

        // Center camera on player, clamp inside map bounds
        scrollX = (GameLevel.player.posX - midX);
        scrollX = (short)Math.max(scrollX, ZERO_INDEX);
        scrollX = (short)Math.min(scrollX, (mapSize[0] * tileWidth) - screenWidth);

        // Overwrites the scrollX computed just above, using the same formula, and also sets
        // scrollY.
        centerAt(GameLevel.player.posX, GameLevel.player.posY, GameLevel.player.active);

        // Forces a full cache repaint on the next drawMap. createCache allocates only when tileImg
        // is null, so the buffer sized for the first map is reused for later maps.
        tileImgReady = true;
        createCache();
        // Runs last and replaces triggerData only for modes 0-14. Any other mode keeps the rows
        // from the previous map.
        loadSpawns();
    }

    /**
     * The camera target is (x - midX, y - midY), clamped first at zero and then at the far map
     * edge. The facing flag is not read. For example, with a 240x320 screen and a 20x30-tile map
     * of 32-pixel tiles, scrollX stays within 0..400 and scrollY within 0..640.
     */
    public void centerAt(int x, int y, boolean isFacingRight)
    {
        // The lower clamp runs first and the upper clamp second. On a map narrower than the screen
        // the upper limit is negative and wins: a 200-pixel map on a 240-pixel screen gives
        // scrollX = -40.
        scrollX = (short)(x - midX);

        scrollX = (short)Math.max(scrollX, ZERO_INDEX);
        scrollX = (short)Math.min(scrollX, (mapSize[0] * tileWidth) - screenWidth);

        scrollY = (short)(y - midY);
        scrollY = (short)Math.max(scrollY, ZERO_INDEX);
        scrollY = (short)Math.min(scrollY, (mapSize[1] * tileHeight) - screenHeight);
    }

    /**
     * Returns a point on the circle of diameter pSize centred on (pX + pSize/2, pY + pSize/2),
     * walking one pixel at a time until it is at least `direct` away from q's offset. For example,
     * with pSize 40, p at (0,0) and q at (30,20), dX is 10 and dY is 0. The start point is then
     * (20,0), which is 10 away from q's offset; with direct 5 no step is taken, and the result is
     * (40,20).
     */
    public short[] findEdgePoint(int pX, int pY, int pSize, int qX, int qY, boolean faceRight, int direct)
    {
        // Walks along the circle of diameter pSize around the object until the point
        // is at least `direct` away from the target offset.
        short[] tmp = { INVALID, INVALID };

        int dX = (qX - pX) - pSize / 2;
        int dY = (qY - pY) - pSize / 2;

        int curY = dY;
        int curX = dX;

        // Near the horizontal middle: step along Y and derive X; otherwise step along X and derive Y.
        if(curY > -pSize * 7 / 20 && curY < pSize * 7 / 20)
        {
            // The start point takes the circle's X on the same side as the target, so the search
            // begins on the target's half.
            boolean toSwap = (curX < 0);
            int root = isqrt(pSize * pSize / 4 - curY * curY);
            curX = (toSwap ? -root : root);

            while((curY - dY) * (curY - dY) + (curX - dX) * (curX - dX) < direct * direct)
            {
                if(curY >= pSize / 2)
                {
                    toSwap = true;
                    curY = pSize / 2;
                }

                if(curY <= -pSize / 2)
                {
                    toSwap = false;
                    int lowerBound = -pSize / 2;
                }

                // The stepping direction depends on whether the current side matches faceRight, so
                // the same target is searched clockwise or counter-clockwise by facing.
                curY += (toSwap == faceRight ? -1 : 1);
                root = isqrt(pSize * pSize / 4 - curY * curY);
                curX = (toSwap ? -root : root);
            }
        }
        else
        {
            // In this branch X is stepped and Y is derived, taking the positive root when the
            // target lies below the centre.
            boolean toSwap = (curY > 0);
            if(curX >= pSize / 2)
            {
                toSwap = true;
                curX = pSize / 2;
            }

            if(curX <= -pSize / 2)
            {
                toSwap = false;
                int lowerBound = -pSize / 2;
            }

            int root = isqrt(pSize * pSize / 4 - curX * curX);
            curY = (toSwap ? root : -root);

            while((curX - dX) * (curX - dX) + (curY - dY) * (curY - dY) < direct * direct)
            {
                if(curX >= pSize / 2)
                {
                    toSwap = true;
                    curX = pSize / 2;
                }

                if(curX <= -pSize / 2)
                {
                    toSwap = false;
                    int lowerBound = -pSize / 2;
                }

                curX += (toSwap == faceRight ? -1 : 1);
                root = isqrt(pSize * pSize / 4 - curX * curX);
                curY = (toSwap ? root : -root);
            }
        }

        tmp[0] = (short)(curX + pX + pSize / 2);
        tmp[1] = (short)(curY + pY + pSize / 2);

        return tmp;
    }


    /**
     * Scales the input by 10000 so that Newton's iteration converges on 100 times the root, then
     * divides by 100. For example, isqrt(400) iterates toward 2000 and returns 20. Inputs of zero
     * or less return 0, and inputs above 214748 overflow the scaled int product.
     */
    public static final int isqrt(int input) {
        int approx;
        int old = 0;
        int input1;
        int result = 0;
        if (input > 0) {
            approx = input * 10000;
            input1 = approx;
            do {
                old = input1;
                // The iteration stops as soon as the estimate no longer decreases, and old then
                // holds the last decreasing estimate.
                input1 = (approx / input1 + input1) >> 1;
            } while (input1 < old);
            result = (old / 100);
        }

        return result;
    }

    public void reset()
    {
    }

    /**
     * Moves the static bgOffsetX left by step on every call and wraps it back by one image width
     * once a full width has passed. It then draws five copies side by side, shifted by scrollX so
     * that they stay fixed to the screen.
     */
    public static void drawBgMap(int imgId, int y, int step, int c)
    {
        Image image = ImageBank.getImage(imgId);
        int imageW = image.getWidth();
        image.getHeight();

        bgOffsetX -= step;
        if(bgOffsetX <= -imageW)
        {
            bgOffsetX += imageW;
        }

        for(int i = 0; i < 5; i++)
        {
            Draw.drawImage(imgId, (bgOffsetX + i * imageW + scrollX), y, 20, (byte)0, c);
        }
    }

    /**
     * Returns the position of tileId in tileIds, or -1 when it is absent. The caller adds 200 to
     * this position to get an image id.
     */
    int indexOfTileId(int tileId)
    {
      int i = 0;
      for(; i < tileIds.length; i++)
      {
         if(tileIds[i] == tileId)
         {
            return i;
         }
      }
      return -1;
    }

    /**
     * Covers the visible window plus two extra tiles in each direction, so that partly visible
     * tiles at both edges are drawn. For example, a 240-pixel screen with 32-pixel tiles gives
     * 240/32 + 2 = 9 columns.
     */
    public void drawTiles(int preFrame)
    {
        int fromJ;
        int fromI;
        int startingMapPos;

        int mapWidth;
        int mapHeight;

        fromJ = (scrollX) / tileWidth;
        fromI = (scrollY) / tileHeight;

        startingMapPos = fromI * mapSize[0] + fromJ;

        mapWidth = (screenWidth / tileWidth + 2);
        mapHeight = (screenHeight / tileHeight + 2);

        int rowStartPos;

        for(int i = 0; i < mapHeight; i++)
        {
            rowStartPos = startingMapPos + (i * mapSize[0]);

            for(int j = rowStartPos; j < rowStartPos + mapWidth; j++)
            {
                // The window can reach past the end of the array near the bottom of the map, so
                // indices outside the array are skipped instead of read.
                if(j >= tiles.length || j < 0)
                {
                    continue;
                }

                if(tiles[j] == INVALID)
                {
                    continue;
                }

                int row = j / mapSize[0];
                int col = j % mapSize[0];

                int drawX = col * tileWidth;
                int drawY = row * tileHeight;

                byte transferFinal = tileKindAt(j);

                // Tile ids missing from tileIds are not drawn; only a console line is printed.
                if(indexOfTileId(tileIdAt(j)) == -1)
                {
                    System.out.println("in");
                }
                else
                {
                    Draw.drawClippedImage(200 + indexOfTileId(tileIdAt(j)), drawX, drawY, 0, 0, tileWidth, tileWidth, 20, transferFinal, 11);
                }
            }
        }
    }

    /**
     * Tiles are drawn only when opacity is true and a map is loaded. The door sprites are drawn in
     * either case, because drawDoorWay itself returns on null.
     */
    public void render(Graphics g, boolean opacity, boolean antialias)
    {
        if(opacity && tiles != null)
        {
            drawTiles(0);
        }

        drawDoorWay(triggerData);
    }

    /**
     * Each case installs a fixed list of {type, x, y, dir} rows in pixel coordinates. Modes
     * without a case leave triggerData unchanged.
     */
    void loadSpawns()
    {
        switch(GameLevel.mode)
        {
            case 0:
                triggerData = new short[][]{
                    {1, 32, 96, 0},
                    {1, 368, 432, 1}};
                break;
            case 1:
                triggerData = new short[][]{
                    {1, 96, 32, 0},
                    {1, 352, 448, 1}};
                break;
            case 2:
                triggerData = new short[][]{
                    {1, 32, 64, 0},
                    {1, 352, 448, 1}};
                break;
            case 3:
                triggerData = new short[][]{
                    {1, 32, 32, 1},
                    {1, 32, 416, 0}};
                break;
            case 4:
                triggerData = new short[][]{
                    {1, 32, 96, 0},
                    {1, 352, 416, 1}};
                break;
            case 5:
                triggerData = new short[][]{
                    {1, 64, 32, 0},
                    {1, 96, 480, 0}};
                break;
            case 6:
                triggerData = new short[][]{
                    {1, 32, 64, 0},
                    {1, 160, 448, 0}};
                break;
            case 7:
                triggerData = new short[][]{
                    {1, 320, 32, 0},
                    {1, 96, 32, 0}};
                break;
            case 8:
                triggerData = new short[][]{
                    {1, 32, 32, 1},
                    {1, 288, 480, 1}};
                break;
            case 9:
                triggerData = new short[][]{
                    {1, 128, 32, 0},
                    {1, 256, 32, 1}};
                break;

            case 10:
                triggerData = new short[][]{
                    {1, 128, 32, 0},
                    {1, 64, 480, 0},

                    {2, 64, 448, 0},
                    {2, 320, 384, 0},

                    {3, 96, 160, 0},
                    {3, 288, 128, 0},
                    {3, 288, 224, 0},

                    {4, 160, 480, 0},
                    {4, 320, 480, 0},

                    {6, 64, 256, 0},
                    {6, 288, 320, 0}};
                break;

            case 11:
                triggerData = new short[][]{
                    { 1,  32, 352, 1 - 1 },
                    { 1, 352,  32, 1 },

                    { 2, 304, 128, 1 },
                    { 2, 320, 416, 1 },
                    { 2, 192, 416, 1 },

                    { 3, 160, 288, 1 },
                    { 3, 224, 224, 1 },
                    { 3, 384, 224, 1 },

                    { 4,   0,  64, 1 },
                    { 4,   0,  32, 1 },

                    { 5,   0, 160, 1 },

                    { 6, 128, 288, 1 },
                };
                break;

            case 12:
                triggerData = new short[][]{
                    { 1,  32,  64, 0 },
                    { 1, 352, 384, 1 },

                    { 2,  32, 448, 0 },
                    { 2, 384, 288, 0 },

                    { 3,  32, 192, 1 },
                    { 3, 288, 128, 1 },

                    { 5, 128, 288, 0 },
                    { 5, 128, 416, 0 },
                };
                break;

            case 13:
                triggerData = new short[][]{
                    { 1, 128,  32, 0 },
                    { 1, 256,  32, 1 },

                    { 2,   0, 352, 1 },
                    { 2, 192, 256, 1 },

                    { 3, 128, 128, 1 },
                    { 3, 320, 160, 0 },

                    { 4,  96, 384, 0 },
                    { 4, 160, 384, 0 },
                };
                break;

            case 14:
                triggerData = new short[][]{
                    { 1,   0,  96, 0 },
                    { 1,  32, 480, 0 },

                    { 2, 352, 416, 0 },

                    { 3, 160, 128, 0 },
                    { 3, 352,  64, 0 },

                    { 4,  96, 448, 0 },
                    { 4, 320, 448, 0 },
                    { 4, 224, 288, 0 },

                    { 5, 160, 448, 0 },
                    { 5, 192, 448, 0 },
                    { 5, 256, 448, 0 },
                    { 5, 128, 288, 0 },
                    { 5, 224, 320, 0 },
                    { 5, 192, 352, 0 },

                    { 6,  96,  96, 0 },
                };
                break;

            default:
                break;
        }
    }

    /**
     * trans and imageId are declared outside the loop. A row whose dir is not 0-3, or whose type
     * is not 1-6, therefore keeps the previous row's value, starting from 0.
     */
    void drawDoorWay(short[][] da)
    {
        if(da == null)
        {
            return;
        }

        int imageId = 0;
        int trans = 0;

        for(int i = 0; i < da.length; i++)
        {
            switch(da[i][3])
            {
                case (DIR_UP):
                {
                    trans = 0;
                    break;
                }

                case (DIR_RIGHT):
                {
                    trans = 1;
                    break;
                }

                case (DIR_DOWN):
                {
                    trans = 2;
                    break;
                }

                case (DIR_LEFT):
                {
                    trans = 3;
                    break;
                }
            }

            switch(da[i][0])
            {
                case 1:
                {
                    imageId = 50;
                    break;
                }
                case 2:
                {
                    imageId = 51;
                    break;
                }
                case 3:
                {
                    imageId = 52;
                    break;
                }
                case 4:
                {
                    imageId = 53;
                    break;
                }
                case 5:
                {
                    imageId = 54;
                    break;
                }
                case 6:
                {
                    imageId = 55;
                    break;
                }
            }

            // Type 5 rows pass 1000 as the last argument and every other type passes 20.
            Draw.drawImage(imageId,
            da[i][1],
            da[i][2],
            36,
            (byte)trans,
            da[i][0] == 5 ? 1000 : 20);
        }
    }

    /**
     * Draws a column of copies whose vertical offset cycles with GameCanvas.tick in multiples of
     * step. For example, with screenHeight 320 and step 40, tick % 8 * 40 runs 0, 40, ... 280.
     * step must not exceed screenHeight, or the modulus divisor becomes zero.
     */
    public static void drawLoop(int imageId, int x, int step, int alpha, boolean reverseY)
    {
        int bgHeight = ImageBank.getImage(imageId).getHeight();

        // Twice as many copies as fit on the screen, plus four, so that the offset range is still
        // covered while the column shifts.
        int backgroundCount = screenHeight / bgHeight * 2 + 4;

        int offsetY = GameCanvas.tick % (screenHeight / step) * step;
        if(offsetY >= screenHeight)
        {
            offsetY = scrollY;
        }

        for(int i = 0; i < backgroundCount; i ++)
        {
            Draw.drawImage(imageId, x, scrollY + offsetY - i * bgHeight + screenHeight, 20, (byte)0, alpha);
        }
    }

    /**
     * Row i of entries supplies the x and y offsets in columns 1 and 2 and the transform in column
     * 3. The last argument is 10 plus the caller's offset.
     */
    void drawEntry(int j, int i, int[] mapRect, int drawToX, int drawToY, int startingTranformPos)
    {
        Draw.drawTile(j, entries[i][1]+drawToX,entries[i][2]+drawToY, mapRect, 36, (byte)entries[i][3], 10 + startingTranformPos);
    }

    /**
     * Applies a vertical shake while scrollSteps is positive, moving 2 pixels one way on even ticks
     * and the other way on odd ticks, then clamps.
     */
    public void updateScroll()
    {
        if (scrollSteps > 0)
        {
            scrollSteps--;

            // Alternate +2 / -2
            if ((GameLevel.tick % 2) == 0)
            {
                scrollY = (short)(scrollY + 2);
            }
            else
            {
                scrollY = (short)(scrollY - 2);
            }
        }

        // Clamp: 0 <= scrollY <= (mapHeight*tileHeight - screenHeight)
        scrollY = (short)Math.max(scrollY, ZERO_INDEX);

        // For example, a map 30 tiles tall with 32-pixel tiles on a 320-pixel screen caps scrollY
        // at 960 - 320 = 640.
        scrollY = (short)Math.min(scrollY, (mapSize[1] * tileHeight) - screenHeight);
    }

    public void scrollToBottom()
    {
        scrollY = +((mapSize[1] * tileWidth) - 320);
    }

    /**
     * Moves the camera toward (playerX, playerY) in steps of up to 32 pixels
     * and keeps it inside the map bounds.
     */
    public void followTarget(int playerX, int playerY, boolean otherWay)
    {
        // ---- Horizontal scroll ----
        int eased = 32; // max pixels to move per update
        // These locals shadow the midX and midY fields with fixed values, so screen size changes
        // do not reach this method.
        int offsetX = 120;
        int midY = 160;

        // When otherWay is set, the target line sits screenWidth - 120 pixels from the left edge
        // instead of 120. The camera snaps when within 32 pixels of the line and otherwise moves
        // 32 pixels per call.
        if (otherWay)
        {
            int centeredX = screenWidth - offsetX;

            // If already on (or very close to) the target line, snap to it.
            if (Math.abs(playerX - (scrollX + centeredX)) <= eased)
            {
                scrollX = playerX - centeredX;
            }
            else
            {
                // Otherwise nudge the camera toward the target line.
                if (playerX - scrollX < centeredX)
                {
                    scrollX -= eased;
                }

                if (playerX - scrollX > centeredX)
                {
                    scrollX += eased;
                }
            }
        }
        else if (Math.abs(playerX - (scrollX + offsetX)) <= eased)
        {
            scrollX = playerX - offsetX;
        }
        else
        {
            // Both checks run in turn against the updated scrollX. A 32-pixel move cannot cross a
            // target more than 32 pixels away, so the second check does not undo the first. For
            // example, with playerX 300 and scrollX 0, scrollX becomes 32.
            if (playerX - scrollX > offsetX)
            {
                scrollX += eased;
            }

            if (playerX - scrollX < offsetX)
            {
                scrollX -= eased;
            }
        }

        // The lower bound depends on bounded, but the far-edge clamp after it always runs last and
        // therefore wins.
        if(bounded)
        {
            scrollX = (short)Math.max(scrollX, minX);
            scrollX = (short)Math.min(scrollX, maxX-240);
        }
        else
        {
            scrollX = (short)Math.max(scrollX, ZERO_INDEX);
        }

        scrollX = (short)Math.min(scrollX, (mapSize[0] * tileWidth) - screenWidth);

        // ---- Vertical center (player's Y at mid-screen) ----
        if(Math.abs((playerY - scrollY) - midY) > eased)
        {
            if(playerY - scrollY - midY >= eased)
            {
                scrollY += eased;
            }
            else
            {
                scrollY -= eased;
            }
        }
        else
        {
            scrollY = (short)(playerY - midY);
        }

        // Keep inside vertical range
        scrollY = (short)Math.max(scrollY, ZERO_INDEX);
        scrollY = (short)Math.min(scrollY, (mapSize[1] * tileHeight) - screenHeight);
    }

    /**
     * No bounds check is made. Integer division truncates toward zero, so x from -31 to -1 with
     * 32-pixel tiles still maps to column 0.
     */
    int indexFromPixel(int x, int y)
    {
        int i;
        int j;

        j = x / tileWidth;
        i = y / tileHeight;

        return (i * mapSize[0]) + j;
    }

    /**
     * Indexes tileFlags row-major, with j as the column and i as the row, and does no bounds
     * check.
     */
    int tileFlagAt(int j, int i)
    {
        int index = i * mapSize[0] + j;
        return tileFlags[index];
    }

    int tileIndex(int j, int i)
    {
        return i * mapSize[0] + j;
    }

    /**
     * A point is blocked only when it lies on a map tile whose flag is 0.
     */
    public boolean isPassable(int x, int y)
    {
        // If there are no tiles (early startup), allow free movement to avoid nulls
        if (tiles == null)
        {
            return true;
        }

        // tileIdAtPixel returns INVALID for points off the map, so the check short-circuits before
        // indexFromPixel reaches tileFlags with an out-of-range index. Off-map points and empty
        // cells are passable.
        if (tileIdAtPixel(x, y) != INVALID
            && !matchesKind(indexFromPixel(x, y), KIND_SPIKE)
            && !matchesKind(indexFromPixel(x, y), KIND_LADDER)
            && !matchesKind(indexFromPixel(x, y), KIND_WATER)
            && !matchesKind(indexFromPixel(x, y), KIND_BLOCK)
            && !matchesKind(indexFromPixel(x, y), INVALID))
        {
            return false;
        }

        return true;
    }

    public short tileIdAtPixel(int x, int y)
    {
        int row, col;
        // The locals copy the static tile sizes. The this. form compiles for static fields.
        int tileWidth = this.tileWidth;
        int tileHeight = this.tileHeight;
        row = y / tileHeight;
        col = x / tileWidth;
        if(col < 0 || col >= mapSize[0]
            || row < 0 || row >= mapSize[1])
        {
            return INVALID;
        }
        int mapIdx = row * mapSize[0] + col;
        short tileId = 0;
        try {
            tileId = tiles[mapIdx];
            // Values above 255 keep only the id byte. Negative values such as INVALID are returned
            // unchanged.
            if(tileId > 0xff)
            {
                tileId &= 0xff;

            }
        } catch (Exception e) {
            System.out.println("inMapData");
        }
        return tileId;
    }

    /**
     * Reinterprets a signed byte as 0-255. For example, -1 becomes 255.
     */
    static int toUnsigned(byte b)
    {
        int i = b;
        if (b < 0) {
            i += 256;
        }
        return i;
    }

    /**
     * Computes offsetX as a parallax share of scrollX (move*10/800) and normalises it to less than
     * one image width left of scrollX; backgroundCount copies are then drawn side by side from it.
     */
    public static void drawRepeatedImage(int imgId, int tickPos, int move, int anchor, boolean reverse)
    {
        Image imageObj = ImageBank.getImage(imgId);
        int offsetX = 0;
        int imgWidth = imageObj.getWidth();
        int backgroundCount = ((screenWidth / imgWidth) + 2);

        // For example, with scrollX 400, move 1 and a 240-pixel image, offsetX starts at 5 and the
        // loop raises it to 245, leaving 155 pixels between it and scrollX. 240/240 + 2 = 3 copies
        // are drawn.
        offsetX = (((scrollX * move * 10) / 800));

        while(!(scrollX - offsetX < imgWidth))
        {
            offsetX += imgWidth;
        }

        for(int i = 0; i < backgroundCount; i ++)
        {
            // reverse true passes transform 0 and false passes 1.
            Draw.drawImage(imgId, offsetX + i * imgWidth, scrollY, 20, reverse ? (byte)0 : 1, anchor);
        }
    }

    public void tick(int dx, int dy, boolean direction)
    {
    }

    /**
     * Reads, in this order: short version, short revision, byte tile height, byte tile width,
     * short rows, short columns, rows × columns shorts of tile values, then the same count of flag
     * bytes. Reordering any read misaligns every later field.
     */
    public void loadMap(String mapFilePath)
    {
        int i;

        // Cleared first, so a read that fails before allocation leaves tiles null, which render
        // and isPassable treat as no map.
        tiles = null;

        DataInputStream dis = new DataInputStream(getClass().getResourceAsStream("/mapdat/" + mapFilePath));
        try
        {
            mapVersion = dis.readShort();
            mapRevision = dis.readShort();

            tileHeight = dis.readByte();
            tileWidth = dis.readByte();

            mapSize[1] = dis.readShort();
            mapSize[0] = dis.readShort();

            int tileCount = mapSize[0] * mapSize[1];

            tiles = new short[tileCount];

           tileFlags = new byte[tileCount];

            for(i = 0; i < tiles.length; i++)
            {
                tiles[i] = dis.readShort();
            }

            for(i = 0; i < tileFlags.length; i++)
            {
                tileFlags[i] = dis.readByte();
            }

          Vector tileIDs = new Vector();
          for (i = 0; i < tiles.length; i++)
          {
             // Empty cells give id -1, which equals the duplicate marker returned by
             // findNewTileId, so they are never added to the list.
             int tempTileId = findNewTileId(tileIDs, tileIdAt(i));
             if (tempTileId != -1)
                tileIDs.addElement(new Integer(tempTileId));
          }

          tileIds = new int[tileIDs.size()];
          for (i = 0; i < tileIds.length; i++)
          {
               tileIds[i] = ((Integer)tileIDs.elementAt(i)).intValue();
          }


          // ImageBank receives ids in first-seen order, matching the 200 + position scheme used by
          // indexOfTileId callers.
          ImageBank.loadTileImages(tileIds, mapIndex);

       }

       catch (IOException ex)
       {
          System.out.println("load map error");
       }
       finally
       {
          try
          {
             dis.close();
          }
          catch (Exception ex) {}
       }
    }

    /**
     * Returns -1 when paramInt is already in the vector, and otherwise paramInt. The scan costs
     * one comparison per distinct id for every tile.
     */
    int findNewTileId(Vector paramVector, int paramInt)
    {
      int i = 0;
      for (i = 0; i < paramVector.size(); i++) {
         if (((Integer)paramVector.elementAt(i)).intValue() == paramInt) {
            return -1;
         }
      }
      return paramInt;
    }

   short tileIdAt(int paramInt)
   {
      short i = 0;
      // For example, 0x205 becomes 5, while 0x05 and -1 pass through unchanged.
      if (tiles[paramInt] > 255)
         i = (short)(tiles[paramInt] & 0xFF);
      else
         i = tiles[paramInt];
      return i;
   }

   /**
    * Returns the draw transform encoded in bits 8-9 of the tile value.
    */
    byte tileKindAt(int i)
    {
        int kind = INVALID;

        // Both bits are tested first, so 0x300 gives 3. Otherwise 0x200 alone gives 1, 0x100 alone
        // gives 2, and neither gives 0.
        if((tiles[i] & 0x300) == 0x300)
        {
            kind = 3;
        }
        else if((tiles[i] & 0x200) == 0x200)
        {
            kind = 1;
        }
        else if((tiles[i] & 0x100) == 0x100)
        {
            kind = 2;
        }
        else
        {
            kind = 0;
        }

        return (byte)kind;
    }

    /**
     * Compares a per-tile flag value with our constants.
     */
    boolean matchesKind(int mapTileIndex, int kind)
    {
        int flag;

        // Only -1 through 3 keep their value. Every other flag, including 4 and 5, becomes -1, so
        // KIND_SPIKE and KIND_EXIT never match here.
        switch(tileFlags[mapTileIndex])
        {
            case -1:
            {
                flag = -1;
                break;
            }
            case 0:
            {
                flag = 0;
                break;
            }
            case 1:
            {
                flag = 1;
                break;
            }
            case 2:
            {
                flag = 2;
                break;
            }
            case 3:
            {
                flag = 3;
                break;
            }
            default:
            {
                flag = -1;
                break;
            }
        }

        return (flag == kind);
    }

    /**
     * Creates the off-screen tile buffer, two tiles larger than the screen in each direction.
     */
    void createCache()
    {
        if (tileImg == null)
        {
            tileImgReady = true;
            int vw = screenWidth;
            int vh = screenHeight;

            // Rounds each dimension down to whole tiles, then adds two tiles. For example, 240x320
            // with 32-pixel tiles gives 224 + 64 = 288 by 320 + 64 = 384.
            vw -= vw % tileWidth;
            vh -= vh % tileHeight;

            tileImgVW = vw + (tileWidth * 2);
            tileImgVH = vh + (tileHeight * 2);

            tileImg = Image.createImage(tileImgVW, tileImgVH);
        }

    }

    /**
     * Blit the visible tile window, wrapping around the backbuffer and incrementally
     * repainting only the columns/rows that scrolled into view.
     */
    void drawMap(Graphics g, int px, int py)
    {
        Graphics tileImgG = tileImg.getGraphics();

        // The range spans one tile more than fits on the screen, to hold the tile that is partly
        // visible at the far edge.
        int startX = px / tileWidth;
        int endX = startX + screenWidth / tileWidth + 1;
        int startY = py / tileHeight;
        int endY = startY + screenHeight / tileHeight + 1;

        if (tileImgReady)
        {
            tileImgReady = false;
            drawTileRange(tileImgG, startX, startY, endX, endY);

            tileStartX = startX;
            tileStartY = startY;
            tileEndX = endX;
            tileEndY = endY;
        }

        /* repaint part(s) that came into view */
        if (tileStartX != startX)
        {
            int tileX1;
            int tileX2;
            // After a move right, only the columns past the previous end are painted. After a move
            // left, only those before the previous start are painted.
            if (tileStartX < startX)
            {
                tileX1 = tileEndX + 1;
                tileX2 = endX;
            }
            else
            {
                tileX1 = startX;
                tileX2 = tileStartX - 1;
            }

            drawTileRange(tileImgG, tileX1, startY, tileX2, endY);

            // The stored range is updated before the row check, so a vertical strip painted in the
            // same call spans the new columns.
            tileStartX = startX;
            tileEndX = endX;
        }

        if (tileStartY != startY)
        {
            int tileY1;
            int tileY2;
            if (tileStartY < startY)
            {
                tileY1 = tileEndY + 1;
                tileY2 = endY;
            }
            else
            {
                tileY1 = startY;
                tileY2 = tileStartY - 1;
            }

            drawTileRange(tileImgG, startX, tileY1, endX, tileY2);

            tileStartY = startY;
            tileEndY = endY;
        }

        /* paint buffer onto screen */
        int x1;
        int x2;
        int x3;

        // x1 and x2 are the cache position of the screen's top-left corner. x3, and py after its
        // reuse below, mark where the right and bottom edges wrap around the buffer.
        x1 = px % tileImgVW;
        x2 = py % tileImgVH;
        x3 = (px + screenWidth) % tileImgVW;

        py = (py + screenHeight) % tileImgVH;
        // If neither edge wraps, one blit suffices; each wrapping axis doubles the blits, up to
        // four. For example, with tileImgVW 288 and px 100, x3 is 52, so 188 columns come from
        // 100-287 and 52 columns from 0-51.
        if (x3 > x1)
        {
            if (py > x2)
            {
                drawCacheRegion(g, x1, x2, screenWidth, screenHeight, 0, 0);
            }
            else
            {
                drawCacheRegion(g, x1, x2, screenWidth, screenHeight - py, 0, 0);
                drawCacheRegion(g, x1, 0, screenWidth, py, 0, screenHeight - py);
            }
        }
        else
        {
            if (py > x2)
            {
                drawCacheRegion(g, x1, x2, screenWidth - x3, screenHeight, 0, 0);
                drawCacheRegion(g, 0, x2, x3, screenHeight, screenWidth - x3, 0);
            }
            else
            {
                drawCacheRegion(g, x1, x2, screenWidth - x3, screenHeight - py, 0, 0);
                drawCacheRegion(g, x1, 0, screenWidth - x3, py, 0, screenHeight - py);
                drawCacheRegion(g, 0, x2, x3, screenHeight - py, screenWidth - x3, 0);
                drawCacheRegion(g, 0, 0, x3, py, screenWidth - x3, screenHeight - py);
            }
        }
    }

    /**
     * Draws the tiles in the given column/row range into the cache image,
     * wrapping at its edges. Missing tiles are filled with black.
     */
    void drawTileRange(Graphics tempG, int startX, int startY, int endX, int endY)
    {
        // Pixel positions in the cache are taken modulo its size, so the same buffer is reused as
        // the map scrolls.
        int rowY = (startY * tileHeight) % tileImgVH;
        int colX;

        for (int row = startY; row <= endY && row < mapSize[1]; ++row)
        {
            colX = (startX * tileWidth) % tileImgVW;
            for (int col = startX; col <= endX && col < mapSize[0]; ++col)
            {
                int tileIndex = indexOfTileId(tileIdAtPixel(col * tileWidth, row * tileHeight));
                int mapPos = row * mapSize[0] + col;
                byte trans = 0;
                try
                {
                    trans = tileKindAt(mapPos);
                }
                catch (Exception e)
                {
                    System.out.println("mapIndex" + tileIndex + "   j:" + col + "   " + mapPos + "   i:" + row
                        + "   mapSize[0]:" + mapSize[0] + "   trans:" + trans + "  " + tileWidth + "   " + tileHeight);
                }

                // indexOfTileId returns -1 for unknown ids, and the byte cast matches it against
                // INVALID, so those cells are filled with black.
                if((byte)tileIndex != INVALID)
                {
                    tempG.setClip(colX, rowY, tileWidth, tileHeight);
                    ImageBank.drawTile(tempG, 200 + tileIndex, colX, rowY, 0, 0, tileWidth, tileHeight, 20, trans);
                    Draw.drawText((byte)4, ""+tileFlags[mapPos],colX, rowY, 20, 0, 15);
                    tempG.setClip(scrollX, scrollY, 240, 320);
                }
                else
                {
                    tempG.setClip(colX, rowY, tileWidth, tileHeight);
                    tempG.setColor(ZERO_INDEX);
                    tempG.fillRect(colX, rowY, tileWidth, tileHeight);
                    tempG.setClip(scrollX, scrollY, 240, 320);
                }

                // Wrapping at tileImgVW keeps the columns in the buffer, matching the modulo used
                // by drawMap.
                colX += tileWidth;
                if (colX >= tileImgVW)
                {
                    colX -= tileImgVW;
                }
            }

            rowY += tileHeight;
            if (rowY >= tileImgVH)
            {
                rowY -= tileImgVH;
            }
        }
    }

    /**
     * Clips to the destination rectangle, then draws the whole cache shifted so that the source
     * point (sx,sy) lands on (dx,dy). The clip is then reset to the full screen for later drawing.
     */
    void drawCacheRegion(Graphics g, int sx, int sy, int w, int h, int dx, int dy)
    {
        g.setClip(dx,dy,w,h);
        g.drawImage(tileImg, dx - sx, dy - sy, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public void paintHud(Graphics g)
    {
        if (!bounded && !game.shown && GameCanvas.status == GameCanvas.STATE_PLAY)
        {
        }

        // Every mapIndex reaches the default case and returns, so nothing is painted.
        switch(mapIndex)
        {
            default:
            {
                return;
            }
        }
    }
}
