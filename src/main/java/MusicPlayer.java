import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * The menu music and the sound effects, on MMAPI. Nothing is started while the sound setting is
 * off, and a sound that the device cannot play is skipped.
 */
public final class MusicPlayer {

    private static final int        MENU        = 0;
    private static final int        PAIR        = 1;
    private static final int        HIGH_SCORE  = 2;
    private static final int        GAME_OVER   = 3;

    private static final String[]   SOUNDS      = {
        "/menu.wav", "/pair.wav", "/record.wav", "/game_over.wav"
    };

    private static Player[]         players     = new Player[SOUNDS.length];

    private MusicPlayer() {
    }

    /**
     * Prepares a player for each sound, then starts the menu music. A sound without a player
     * stays silent from then on.
     */
    public static void init() {
        for (int i = 0; i < SOUNDS.length; ++i)
            players[i] = prepare(i);
        play();
    }

    /**
     * Starts the menu music, looping.
     */
    public static void play() {
        start(MENU);
    }

    /**
     * Only the menu music is stopped; a running effect plays to its end.
     */
    public static void stop() {
        try {
            if (players[MENU] != null)
                players[MENU].stop();
        } catch (MediaException e) {
        }
    }

    /**
     * After this every slot is null, so start plays nothing until init runs again.
     */
    public static void shutdown() {
        for (int i = 0; i < SOUNDS.length; ++i) {
            if (players[i] != null)
                players[i].close();
            players[i] = null;
        }
    }

    public static void playPairSound() {
        start(PAIR);
    }

    public static void playHighScoreSound() {
        start(HIGH_SCORE);
    }

    public static void playGameOverSound() {
        start(GAME_OVER);
    }

    private static Player prepare(int sound) {
        try {
            Player player = Manager.createPlayer(
                    MusicPlayer.class.getResourceAsStream(SOUNDS[sound]), "audio/x-wav");
            player.prefetch();
            return player;
        } catch (Exception e) {
            // IOException or MediaException, or no audio line on the device.
            return null;
        }
    }

    /**
     * Plays a sound from its start on a new player, since a player that has stopped may be closed
     * by the device.
     */
    private static void start(int sound) {
        // A sound whose player failed in init, or in an earlier start, stays null here and is
        // skipped for good.
        if (!SoundSettings.isSoundOn() || players[sound] == null)
            return;

        // Closing first frees the old player before its replacement is prefetched.
        players[sound].close();
        // If preparing fails now, the slot becomes null and this sound stays silent from then on.
        players[sound] = prepare(sound);
        try {
            if (players[sound] != null) {
                // Only the menu music loops; -1 makes it repeat until stopped.
                if (sound == MENU)
                    players[sound].setLoopCount(-1);
                players[sound].start();
            }
        } catch (MediaException e) {
        }
    }
}
