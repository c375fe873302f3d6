/*
 * Checks that the game's sounds follow the sound setting by reading what the silent mixer's clips
 * report. Each running clip is named by its frame length, looked up in a map filled from the four
 * sound files before the MIDlet starts. The menu music must loop, switching sound off must silence
 * both the menu and a found pair, and switching it back on must bring both back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;

import org.junit.BeforeClass;
import org.junit.Test;

public class SoundTest {

    /** The game's sounds by their length in frames, which tells their clips apart. */
    private static final Map<Integer, String> SOUNDS = new HashMap<Integer, String>();

    @BeforeClass
    public static void startAtMainMenu() throws Exception {
        // The four files must differ in frame length, since a duplicate key would leave one name
        // standing for both sounds.
        for (String sound : new String[] {"menu", "pair", "record", "game_over"})
            SOUNDS.put(AudioSystem.getAudioFileFormat(SoundTest.class.getResource("/" + sound + ".wav"))
                    .getFrameLength(), sound);
        // The map is filled first so that playing() can name clips from the very first assertion
        // on.
        Emulator.startAtMainMenu();
    }

    /** The sounds that the device plays now, as "name" or "name looping". */
    private static List<String> playing() {
        List<String> sounds = new ArrayList<String>();
        for (Line line : AudioSystem.getMixer(SilentSoundDevice.INFO).getSourceLines()) {
            // The cast holds because the mixer named by INFO only ever gives out SilentClip lines.
            SilentSoundDevice.SilentClip clip = (SilentSoundDevice.SilentClip) line;
            if (clip.isRunning()) {
                String sound = SOUNDS.get(clip.getFrameLength());
                sounds.add(clip.getLoopCount() == Clip.LOOP_CONTINUOUSLY ? sound + " looping" : sound);
            }
        }
        return sounds;
    }

    private static void toggleSound() {
        Emulator.choose("settings");
        Emulator.waitFor(() -> Emulator.current() instanceof SettingsScreen);
        Emulator.press(Emulator.FIRE);
    }

    private static void findPair() {
        // Takes the first equal pair the emulator reports and opens its two cards.
        int[][] equal = Emulator.pairs().get(0);
        Emulator.openPair(equal[0], equal[1]);
    }

    @Test
    public void menuMusicLoopsAndTheSoundSettingStopsAndStartsSounds() {
        assertEquals(Arrays.asList("menu looping"), playing());

        toggleSound();
        assertEquals(Arrays.asList(), playing());
        Emulator.backToMenu();
        Emulator.choose("new_game");
        Emulator.waitForLevelStart();
        Emulator.press(Emulator.DOWN);
        findPair();
        // With sound off, finding a pair must start no clip at all, not even the pair sound.
        assertEquals(Arrays.asList(), playing());

        Emulator.backToMenu();
        toggleSound();
        assertEquals(Arrays.asList("menu looping"), playing());
        Emulator.backToMenu();
        Emulator.choose("continue");
        Emulator.waitFor(() -> Emulator.current() == Emulator.game());
        findPair();
        // Only the pair sound is required here, so other clips may be running as well.
        assertTrue(playing().contains("pair"));
    }
}
