/**
 * Queues draw commands in map coordinates, each with its depth as the last argument. The commands
 * go to ImageBank's queue; GameCanvas sorts them by depth and draws them once a frame.
 */
public final class Draw {

    /** A whole image. */
    public static void sprite(int id, int x, int y, int anchor, byte trans, int depth) {
        // A whole image is the region from its corner at 0, 0 to its full width and height, so
        // this needs the image loaded now, while the command is still being queued.
        javax.microedition.lcdui.Image img = ImageBank.getImage(id);
        sprite(id, x, y, 0, 0, img.getWidth(), img.getHeight(), anchor, trans, depth);
    }

    /** The region sx, sy, w, h of an image. */
    public static void sprite(int id, int x, int y, int sx, int sy, int w, int h, int anchor, byte trans, int depth) {
        // When the queue already holds MAX_COMMANDS entries, add returns -1 and the call does
        // nothing, so nothing is drawn for it this frame.
        int i = ImageBank.add(ImageBank.CMD_REGION, depth);
        if (i != -1) {
            // The slot's arguments follow the layout that drawQueued reads for CMD_REGION: a[0]
            // image id, a[1..2] map position, a[3..6] source region, a[7] anchor, a[8] transform.
            int[] a = ImageBank.commandArgs[i];
            a[0] = id;
            a[1] = x;
            a[2] = y;
            a[3] = sx;
            a[4] = sy;
            a[5] = w;
            a[6] = h;
            a[7] = anchor;
            a[8] = trans;
        }
    }

    /** A region given as {x, y, w, h}. */
    public static void sprite(int id, int x, int y, int[] rect, int anchor, byte trans, int depth) {
        sprite(id, x, y, rect[0], rect[1], rect[2], rect[3], anchor, trans, depth);
    }

    public static void drawSprite(int id, int x, int y, short[] rect, int anchor, byte trans, int depth) {
        sprite(id, x, y, rect[0], rect[1], rect[2], rect[3], anchor, trans, depth);
    }

    public static void draw(int id, int x, int y, int anchor, byte trans, int depth) {
        sprite(id, x, y, anchor, trans, depth);
    }

    public static void draw(int id, int x, int y, int[] rect, int anchor, byte trans, int depth) {
        sprite(id, x, y, rect, anchor, trans, depth);
    }

    public static void draw(int id, int x, int y, int sx, int sy, int w, int h, int anchor, byte trans, int depth) {
        sprite(id, x, y, sx, sy, w, h, anchor, trans, depth);
    }

    public static void drawImage(int id, int x, int y, int anchor, byte trans, int depth) {
        sprite(id, x, y, anchor, trans, depth);
    }

    public static void drawClippedImage(int id, int x, int y, int sx, int sy, int w, int h, int anchor, byte trans, int depth) {
        sprite(id, x, y, sx, sy, w, h, anchor, trans, depth);
    }

    public static void fillRect(int id, int x, int y, int sx, int sy, int w, int h, int anchor, byte trans, int depth) {
        sprite(id, x, y, sx, sy, w, h, anchor, trans, depth);
    }

    public static void drawRegion(int id, int x, int y, int[] rect, int anchor, byte trans, int depth) {
        sprite(id, x, y, rect, anchor, trans, depth);
    }

    public static void drawTile(int id, int x, int y, int[] rect, int anchor, byte trans, int depth) {
        sprite(id, x, y, rect, anchor, trans, depth);
    }

    public static void text(byte font, String text, int x, int y, int anchor, int color, int depth) {
        // The text goes in commandText at the same index. The font is not queued, because
        // drawQueued draws every text in GameCanvas.font.
        int i = ImageBank.add(ImageBank.CMD_TEXT, depth);
        if (i != -1) {
            int[] a = ImageBank.commandArgs[i];
            // drawQueued reads only a[1..4] for text: the position, the anchor and the colour.
            a[1] = x;
            a[2] = y;
            a[3] = anchor;
            a[4] = color;
            ImageBank.commandText[i] = text;
        }
    }

    public static void drawText(byte font, String text, int x, int y, int anchor, int color, int depth) {
        text(font, text, x, y, anchor, color, depth);
    }

    /** Shape type 0 round rect (a1, a2 the arc size), 1 rect, 2 arc (a1 start, a2 angle). */
    public static void shape(byte type, int x, int y, int w, int h, int a1, int a2, boolean fill, int anchor, int color, int depth) {
        int i = ImageBank.add(ImageBank.CMD_SHAPE, depth);
        if (i != -1) {
            int[] a = ImageBank.commandArgs[i];
            a[0] = type;
            a[1] = x;
            a[2] = y;
            a[3] = w;
            a[4] = h;
            a[5] = a1;
            a[6] = a2;
            a[7] = anchor;
            a[8] = color;
            // Every argument slot is an int, so the flag is stored as 1 or 0 and read back as a[9]
            // != 0.
            a[9] = fill ? 1 : 0;
        }
    }

    public static void drawArc(byte type, int x, int y, int w, int h, int a1, int a2, boolean fill, int anchor, int color, int depth) {
        shape(type, x, y, w, h, a1, a2, fill, anchor, color, depth);
    }

    public static void rect(byte type, int x, int y, int w, int h, boolean fill, int anchor, int color, int depth) {
        // With a1 and a2 at 0, shape type 0 draws with square corners, and type 2 covers an arc of
        // zero degrees.
        shape(type, x, y, w, h, 0, 0, fill, anchor, color, depth);
    }

    public static void draw(byte type, int x, int y, int w, int h, boolean fill, int anchor, int color, int depth) {
        rect(type, x, y, w, h, fill, anchor, color, depth);
    }

    public static void drawRect(byte type, int x, int y, int w, int h, boolean fill, int anchor, int color, int depth) {
        rect(type, x, y, w, h, fill, anchor, color, depth);
    }

    /**
     * A number from a strip of digit cells, digitW by digitH each, cell d at x d * digitW; gap
     * pixels between digits. The anchor places the whole number.
     */
    public static void drawNumber(int id, int value, int x, int y, int digitW, int gap, int anchor, int depth, int digitH, int srcY) {
        drawCells(id, String.valueOf(value), x, y, digitW, digitH, gap, anchor, depth, srcY);
    }

    public static void draw(int id, int value, int x, int y, int digitW, int gap, int anchor, int depth, int digitH, int srcY) {
        drawNumber(id, value, x, y, digitW, gap, anchor, depth, digitH, srcY);
    }

    /** value/total; the slash is cell 10 of the strip. */
    public static void drawCounter(int id, int value, int total, int x, int y, int digitW, int digitH, int depth, int anchor, int srcY) {
        drawCells(id, value + "/" + total, x, y, digitW, digitH, 0, anchor, depth, srcY);
    }

    static void drawCells(int id, String digits, int x, int y, int digitW, int digitH, int gap, int anchor, int depth, int srcY) {
        // This is the total width of the number without a trailing gap. For "123" with digitW 8
        // and gap 2, it is 3 * 10 - 2 = 28.
        int width = digits.length() * (digitW + gap) - gap;
        // Bits 1 and 8 are the MIDP HCENTER and RIGHT anchors. With x 100 and width 28, a centred
        // number starts at 86.
        if ((anchor & 1) != 0) {
            x -= width / 2;
        } else if ((anchor & 8) != 0) {
            x -= width;
        }
        // Only BOTTOM (32) moves the number up by a digit's height. Any other vertical anchor
        // draws the number from its top.
        if ((anchor & 32) != 0) {
            y -= digitH;
        }
        for (int i = 0; i < digits.length(); i++) {
            char c = digits.charAt(i);
            // Digits '0' to '9' map to cells 0 to 9, and '/' maps to cell 10.
            int cell = c == '/' ? 10 : c - '0';
            // Each cell is placed by hand, so it uses anchor 20 (TOP | LEFT) and no transform.
            sprite(id, x + i * (digitW + gap), y, cell * digitW, srcY, digitW, digitH, 20, (byte) 0, depth);
        }
    }

    /**
     * Frame 'frame' of a module sprite: each frame row is {module, dx, dy, ...}, each module row
     * {sx, sy, w, h} of the image. flipX mirrors the frame about x, flipY about y.
     */
    public static void drawFrame(int id, int frame, int x, int y, short[][] modules, short[][] frames, boolean flipX, boolean flipY, int depth) {
        short[] parts = frames[frame];
        // In MIDP transform codes, 2 is the mirror, 1 flips top to bottom, and both together give
        // 3, which is a 180 degree turn.
        byte trans = (byte) ((flipX ? 2 : 0) | (flipY ? 1 : 0));
        // Parts come in triples of {module, dx, dy}. A trailing part that is not a full triple is
        // never drawn.
        for (int i = 0; i + 2 < parts.length; i += 3) {
            short[] m = modules[parts[i]];
            // When mirrored, the region's left edge moves to -dx - w, so the region keeps its
            // place across the axis. With dx 4 and w 10, the span 4..14 becomes -14..-4.
            int dx = flipX ? -parts[i + 1] - m[2] : parts[i + 1];
            int dy = flipY ? -parts[i + 2] - m[3] : parts[i + 2];
            sprite(id, x + dx, y + dy, m[0], m[1], m[2], m[3], 20, trans, depth);
        }
    }

    /** Degrees 0..359 counter-clockwise from +x. */
    public static int angleOf(int dx, int dy) {
        // atan2 is given dy as the first argument. With y growing downward on screen, a point
        // straight below gives 90. The cast cuts toward zero, so -1.5 becomes -1.
        int deg = (int) Math.toDegrees(Math.atan2(dy, dx));
        // atan2 gives -180..180. Negative angles are lifted by 360, so -1 becomes 359.
        return deg < 0 ? deg + 360 : deg;
    }
}
