import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Images by id, loaded lazily from /img/<id>.png, and the map's tile images in slots 200 and up.
 * Also holds the frame's draw queue: Draw adds one command a call, GameCanvas sorts the queue by
 * depth and draws each command through drawQueued.
 */
public final class ImageBank {

    static final int TILE_SLOT = 200;

    /**
     * Ids 0 to 199 are image files, and slots 200 to 263 hold at most 64 map tiles.
     */
    static Image[] images = new Image[TILE_SLOT + 64];

    // Tile id of each tile slot, so a cleared tile image can be loaded again.
    static int[] tileIds = new int[0];

    static final int MAX_COMMANDS = 4096;

    static final byte CMD_REGION = 0;
    static final byte CMD_TEXT = 1;
    static final byte CMD_SHAPE = 2;

    // Command indices in drawing order, sorted by GameCanvas.
    static int[] queue = new int[MAX_COMMANDS];
    // Depth of each command.
    static int[] order = new int[MAX_COMMANDS];
    static int queueSize = 0;

    static byte[] commandType = new byte[MAX_COMMANDS];
    static int[][] commandArgs = new int[MAX_COMMANDS][11];
    static String[] commandText = new String[MAX_COMMANDS];

    public static Image getImage(int id) {
        if (images[id] == null) {
            // A tile slot must lie within the ids last passed to loadTileImages. A slot beyond
            // them throws outside the try.
            String name = id < TILE_SLOT ? "/img/" + id + ".png" : "/mapdat/t" + tileIds[id - TILE_SLOT] + ".png";
            try {
                images[id] = Image.createImage(name);
            } catch (Exception ex) {
                // A failed load leaves the slot null and returns null. The next call tries to load
                // it again.
                System.out.println("image load error:" + name);
            }
        }
        return images[id];
    }

    /** Drops every cached image; each is loaded again when it is next drawn. */
    public static void clear() {
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
    }

    /** Puts the tile images of a map in slots 200 + i, in the order of ids. */
    public static void loadTileImages(int[] ids, int mapIndex) {
        tileIds = ids;
        for (int i = 0; i < ids.length; i++) {
            // The slot is cleared first because it may still hold a tile of the previous map.
            images[TILE_SLOT + i] = null;
            getImage(TILE_SLOT + i);
        }
    }

    /** Empties the draw queue. */
    public static void reset() {
        queueSize = 0;
    }

    /** Takes the next command slot at the given depth, or -1 when the queue is full. */
    static int add(byte type, int depth) {
        // Once the queue is full, every further command is dropped until reset() runs.
        if (queueSize == MAX_COMMANDS) {
            return -1;
        }
        int i = queueSize++;
        // The queue starts in the order commands were added, and order[] holds each command's
        // depth by index, so GameCanvas can sort the queue by depth.
        queue[i] = i;
        order[i] = depth;
        commandType[i] = type;
        return i;
    }

    /** Draws command i in screen coordinates, which are its map coordinates less the camera. */
    public static void drawQueued(Graphics g, int i) {
        int[] a = commandArgs[i];
        int x = a[1] - TileMap.scrollX;
        int y = a[2] - TileMap.scrollY;
        switch (commandType[i]) {
            case CMD_REGION:
                drawTile(g, a[0], x, y, a[3], a[4], a[5], a[6], a[7], (byte) a[8]);
                break;
            case CMD_TEXT:
                drawText(g, commandText[i], x, y, a[3], a[4]);
                break;
            case CMD_SHAPE:
                // a[0] is the shape type: 0 round rect, 1 rect, 2 arc.
                int w = a[3];
                int h = a[4];
                // The fill and draw methods take no anchor, so the anchor is turned into a
                // top-left corner here. With HCENTER, x 100 and w 40, the shape starts at 60.
                if ((a[7] & Graphics.HCENTER) != 0) {
                    x -= w / 2;
                } else if ((a[7] & Graphics.RIGHT) != 0) {
                    x -= w;
                }
                if ((a[7] & Graphics.VCENTER) != 0) {
                    y -= h / 2;
                } else if ((a[7] & Graphics.BOTTOM) != 0) {
                    y -= h;
                }
                g.setColor(a[8]);
                boolean fill = a[9] != 0;
                if (a[0] == 0) {
                    if (fill) {
                        g.fillRoundRect(x, y, w, h, a[5], a[6]);
                    } else {
                        g.drawRoundRect(x, y, w, h, a[5], a[6]);
                    }
                } else if (a[0] == 1) {
                    if (fill) {
                        g.fillRect(x, y, w, h);
                    } else {
                        g.drawRect(x, y, w, h);
                    }
                } else if (fill) {
                    g.fillArc(x, y, w, h, a[5], a[6]);
                } else {
                    g.drawArc(x, y, w, h, a[5], a[6]);
                }
                break;
        }
    }

    public static void drawText(Graphics g, String text, int x, int y, int anchor, int color) {
        g.setFont(GameCanvas.font);
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /** Draws a region of image id at once; trans is a MIDP transform (0 none, 1 flip, 2 mirror, 3 turn). */
    public static void drawTile(Graphics g, int id, int x, int y, int sx, int sy, int w, int h, int anchor, byte trans) {
        // An empty or negative region draws nothing and never reaches drawRegion.
        if (w > 0 && h > 0) {
            g.drawRegion(getImage(id), sx, sy, w, h, trans, x, y, anchor);
        }
    }

    public static boolean boxesOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // The comparisons are strict, so boxes that only touch at an edge do not overlap. A box at
        // 0 with width 10 misses one that starts at 10.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    /** Circle whose bounding box starts at x, y with radius r, against the rectangle rx, ry, rw, rh. */
    public static boolean circleCollisionOccurs(int x, int y, int r, int rx, int ry, int rw, int rh) {
        // The centre lies r in from the top-left corner that x and y give.
        int cx = x + r;
        int cy = y + r;
        // This clamps the centre into the rectangle to find its nearest point. A centre inside the
        // rectangle gets a distance of 0.
        int nearX = Math.max(rx, Math.min(cx, rx + rw));
        int nearY = Math.max(ry, Math.min(cy, ry + rh));
        int dx = cx - nearX;
        int dy = cy - nearY;
        // A circle that exactly touches the rectangle counts as a hit.
        return dx * dx + dy * dy <= r * r;
    }

    /** Whether a w x h box anchored at x, y lies at least partly in the camera's view. */
    public static boolean hitTest(int x, int y, int w, int h, int anchor) {
        // Only BOTTOM moves the box. Every other anchor is treated as top-left.
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= h;
        }
        return boxesOverlap(x, y, w, h, TileMap.scrollX, TileMap.scrollY, GameCanvas.SCREEN_W, GameCanvas.SCREEN_H);
    }
}
