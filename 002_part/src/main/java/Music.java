import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * One looping music track at a time, from the resource /track<id>.mid.
 */
public class Music {
    /**
     * The track asked for last; App.trackQuiet (-1) is silence.
     */
    public static int current = App.trackQuiet;
    private static Player player;

    /**
     * The track already asked for keeps playing. A device without sound stays silent: the game
     * must go on whatever the player does.
     */
    public static void play(int track) {
        if (track == current) {
            return;
        }
        current = track;
        if (player != null) {
            player.close();
            player = null;
        }
        if (track < 0) {
            return;
        }
        try {
            player = Manager.createPlayer(Music.class.getResourceAsStream("/track" + track + ".mid"), "audio/midi");
            player.setLoopCount(-1);
            player.start();
        } catch (Exception e) {
            System.out.println("Music: no sound for track " + track + ": " + e);
            player = null;
        }
    }
}
