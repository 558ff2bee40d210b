/** A second run of the MIDlet, in its own host, over the same record stores: starts a new game. */
public class RestartRun {
    public static void main(String[] args) throws Exception {
        GameDriver.start("--rms", "file");
        GameDriver.toMainMenu(-7);
        GameDriver.newGame();
        // WinAndSaveTest matches this line exactly; keep its wording and field order.
        System.out.println("new game at level " + GameLevel.mode + ", start tile flag " + GameLevel.view.tileFlagAt(2, 0));
        System.exit(0);
    }
}
