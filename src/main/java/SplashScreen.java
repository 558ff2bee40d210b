import javax.microedition.lcdui.Graphics;

/**
 * The first screen (status -3) and the prompts of the exit question (70), the screen after it
 * (71) and menu row 1 (73). Each prompt shows the soft-key labels that GameCanvas.keyPressed acts
 * on for its status.
 */
public final class SplashScreen {

    static final String TITLE = "Giới tuyến cuối cùng";

    /** Starts the first screen with an empty draw queue. */
    public static void init() {
        // Commands left from before the first screen would otherwise draw over it.
        ImageBank.reset();
    }

    public static void paint(Graphics g) {
        prompt(g, TITLE, "Nhấn phím bất kì", "", "");
    }

    /** Any key leaves the first screen for the music question. */
    public static void handleKey(int key) {
        GameCanvas.setStatus(GameCanvas.STATE_MUSIC_QUESTION);
    }

    /** Status 70: left goes back, right goes on to the exit screen. */
    public static void drawMenu(Graphics g) {
        prompt(g, "Thoát trò chơi?", "", "Trở về", "Thoát");
    }

    /** Status 71: left ends the game, right goes back to the main menu. */
    public static void drawIntro(Graphics g) {
        prompt(g, "Cảm ơn sử dụng", "Bạn chắc chắn muốn thoát?", "Thoát", "Trở về");
    }

    /** Status 73: left hands back to the MIDlet, right goes back to the main menu. */
    public static void drawLoad(Graphics g) {
        prompt(g, "Tiếp tục chơi", "", "ok", "Trở về");
    }

    static void prompt(Graphics g, String title, String line, String left, String right) {
        // The screen is filled first, so the prompt never shows over the previous frame.
        GameCanvas.fillScreen(g, 0);
        // At x 120, anchor 17 (HCENTER | TOP) centres the title across a 240-pixel-wide screen. An
        // empty string still takes a queue slot.
        Draw.text((byte) 4, title, 120, 140, 17, 16771679, 50);
        Draw.text((byte) 4, line, 120, 170, 17, 0xFFFFFF, 50);
        // The labels must match what GameCanvas.keyPressed does for the current status, as the
        // comments on drawMenu, drawIntro and drawLoad state.
        GameCanvas.drawSoftKeys(left, right);
    }
}
