import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/** Plays the music tracks /music/0.wav to /music/3.wav in a loop. */
public final class MusicPlayer {

    Player player;

    public void play(int track) {
        // Any track already playing is closed first, so only one player exists at a time.
        stop();
        try {
            InputStream in = getClass().getResourceAsStream("/music/" + track + ".wav");
            player = Manager.createPlayer(in, "audio/x-wav");
            // A loop count of -1 repeats the track until stop() is called.
            player.setLoopCount(-1);
            player.start();
            System.out.println("music:" + track);
        } catch (Exception ex) {
            // No sound is not a reason to stop the game.
            System.out.println("music error:" + track + " " + ex);
            // After a failure, player stays null, so a later stop() does nothing.
            player = null;
        }
    }

    public void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
