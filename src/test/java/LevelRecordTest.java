/*
 * Plays level 1 through the display as a player would, and checks that its record and progress
 * reach the high scores and Load game. The methods run in name order because the second test
 * expects exactly the levels 1 and 2 that the first stores. The third test saves level 5, so it
 * has to run last.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStoreException;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Runs in name order: Load game offers the level that the first test reaches. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelRecordTest {

    @BeforeClass
    public static void startAtMainMenu() {
        Emulator.startAtMainMenu();
    }

    @Test
    public void clearedLevelAsksForTheNameThatHighScoresShow() throws ReflectiveOperationException {
        Emulator.choose("new_game");
        Emulator.waitForLevelStart();
        // The level waits for a first key, and DOWN gives it. openPair moves from wherever the
        // cursor then is.
        Emulator.press(Emulator.DOWN);
        for (int[][] pair : Emulator.pairs())
            Emulator.openPair(pair[0], pair[1]);
        assertEquals(0, Emulator.game().board.fillState);

        Emulator.press(Emulator.FIRE);
        Emulator.waitFor(() -> Emulator.current() instanceof LevelIntroScreen);
        LevelIntroScreen entry = (LevelIntroScreen) Emulator.current();
        // The name box starts from the stored name, and the record is 18 moves, one per pair.
        assertEquals("Master", entry.getString());
        entry.setString("Ivan");
        Emulator.command("continue");
        Emulator.waitForLevelStart();
        assertEquals(2, GameStateMachine.level);
        // Level 2 starts with no moves made out of its 53.
        assertEquals(GameMIDlet.texts.get("moves") + ": 0/53", Emulator.status(Emulator.game()));

        Emulator.backToMenu();
        Emulator.choose("high_scores");
        Emulator.waitFor(() -> Emulator.current() instanceof TextScreen);
        assertTrue(Emulator.text().startsWith(GameMIDlet.texts.get("level") + " 1:\n   18 Ivan\n\n"));
        Emulator.backToMenu();
    }

    @Test
    public void loadGameOffersTheLevelsReachedAndStartsTheChosenOne() {
        Emulator.choose("load_game");
        Emulator.waitFor(() -> Emulator.current() instanceof LevelSelectMenu);
        String level = GameMIDlet.texts.get("level");
        assertEquals(Arrays.asList(level + " 1", level + " 2"), ((LevelSelectMenu) Emulator.current()).items);

        Emulator.press(Emulator.DOWN);
        Emulator.press(Emulator.FIRE);
        Emulator.waitForLevelStart();
        assertEquals(2, GameStateMachine.level);
    }

    @Test
    public void progressKeepsTheHighestLevelReached() throws RecordStoreException {
        SoundSettings.saveLevel(5);
        SoundSettings.saveLevel(3);
        // saveLevel keeps the higher level, so saving 3 after 5 leaves 5.
        assertEquals(5, SoundSettings.getLevelCount());
    }
}
