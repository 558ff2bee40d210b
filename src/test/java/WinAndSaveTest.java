import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Issue 4, jobs 8 and 10: winning a level opens and saves the next one, which a restart starts at. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WinAndSaveTest {

    static File home;

    @BeforeClass
    public static void startGame() throws Exception {
        // A temp file is deleted and recreated as a directory to get a unique, empty home.
        home = File.createTempFile("home", "");
        home.delete();
        home.mkdirs();
        // The record stores go to files under this home, for the second run to read.
        System.setProperty("user.home", home.getPath());
        GameDriver.start("--rms", "file");
        GameDriver.toMainMenu(-7);
        GameDriver.newGame();
        GameDriver.tutorial();
    }

    @Test
    public void test1WinOpensTheNextLevel() throws Exception {
        GameLevel level = GameCanvas.level;
        // Straight to the last wave.
        level.levelIndex = level.levelCount - 1;
        for (int i = 0; i < 5000 && GameCanvas.status == 7; i++) {
            GameDriver.frames(1);
        }
        assertEquals(19, GameCanvas.status);
        // The selected answer, the left one, stands out from the other.
        int[] screen = GameDriver.screen();
        assertNotEquals(GameDriver.pixel(screen, 60, 283), GameDriver.pixel(screen, 190, 283));
        // -5 is FIRE, which takes the selected left answer. That sets mode 1 and unlocks level 1.
        GameDriver.press(-5);
        assertEquals(1, GameLevel.mode);
        assertTrue(GameCanvas.instance.unlockedLevels[1]);
        assertTrue(GameDriver.waitStatus(7, 40));
        // Level 1's own map: its path starts down from column 2 of the top row.
        assertEquals(Direction.DIR_DOWN, GameLevel.view.tileFlagAt(2, 0));
        assertEquals(20, GameLevel.player.health);
        // Read through the object taken before the win, so the next level reuses it with fresh
        // values.
        assertEquals(200, level.gold);
    }

    @Test
    public void test2RestartStartsAtTheSavedLevel() throws Exception {
        // A fresh JVM with the same class path and home, so only what was saved to the record
        // stores carries over.
        ProcessBuilder run = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Duser.home=" + home.getPath(), "-cp", System.getProperty("java.class.path"), "RestartRun");
        // Merged into one stream, so draining stdout also keeps stderr from filling and blocking
        // the child.
        run.redirectErrorStream(true);
        Process process = run.start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
        String result = null;
        // The last matching line wins.
        for (String line = out.readLine(); line != null; line = out.readLine()) {
            if (line.startsWith("new game at level")) {
                result = line;
            }
        }
        process.waitFor();
        // The printed flag must equal the Direction.DIR_DOWN that test1 reads at column 2, row 0.
        assertEquals("new game at level 1, start tile flag 3", result);
    }
}
