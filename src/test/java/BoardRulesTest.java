/*
 * Checks the level rules without the display or key events. Each test builds its own GameCanvas,
 * sets the cursor fields directly and calls canvas.game.update() in the test thread.
 * GameCanvas.gameOver, GameCanvas.gameState, Board.map and GameStateMachine.level are static, so
 * every check reads what the last begin set up. A cell is {column, row} on the 6x6 board, and its
 * index is row * 6 + column.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.rms.RecordStoreException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules of a level, on a GameCanvas whose state machine the test steps itself, as the game
 * loop does, without waiting for the loop's frames.
 */
public class BoardRulesTest {

    private static GameCanvas canvas;

    @BeforeClass
    public static void startAtMainMenu() {
        Emulator.startAtMainMenu();
    }

    /** Builds the level's board; it waits for a key. */
    private static void begin(int level) {
        canvas = new GameCanvas(Emulator.midlet, level);
        canvas.game.update();
    }

    /** Steps the state machine until it waits for the player, or the game is over. */
    private static void run() {
        // The cap of 1000 steps ends a state machine that never waits again, so the test gets
        // control back instead of looping forever.
        for (int step = 0; step < 1000 && !GameCanvas.gameOver; step++) {
            if (Emulator.waitsForPlayer(canvas))
                return;
            canvas.game.update();
        }
    }

    private static void pick(int[] cell) {
        // The cursor is placed directly, so no cursor movement has to finish before FIRE.
        canvas.cursor.column = cell[0];
        canvas.cursor.row = cell[1];
        canvas.keyPressed(Emulator.FIRE);
        run();
    }

    private static void move(int[][] pair) {
        pick(pair[0]);
        pick(pair[1]);
    }

    private static void clear() {
        for (int[][] pair : Emulator.pairs())
            move(pair);
    }

    @Test
    public void boardHoldsPairsOfTheLevelsFigures() {
        // Level levels[i] must hold figures[i] distinct figures, for example 13 for level 4. Every
        // one of the 36 cells starts covered, and each figure occurs an even number of times.
        int[] levels = {1, 3, 4, 7, 8};
        int[] figures = {11, 11, 13, 15, 15};
        for (int i = 0; i < levels.length; i++) {
            begin(levels[i]);
            Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
            for (int cell = 0; cell < 36; cell++) {
                assertTrue(Emulator.covered(cell));
                counts.merge(Emulator.figure(cell), 1, Integer::sum);
            }
            assertEquals(figures[i], counts.size());
            for (int count : counts.values())
                assertEquals(0, count % 2);
        }
    }

    @Test
    public void equalFiguresAreRemovedAndOthersCoveredAgain() {
        begin(1);
        int[][] different = Emulator.mismatch();
        move(different);
        // A mismatched move leaves gameState 1, covers both cells again and keeps all 36 cells on
        // the board.
        assertEquals(1, GameCanvas.gameState);
        assertTrue(Emulator.covered(different[0][1] * 6 + different[0][0]));
        assertTrue(Emulator.covered(different[1][1] * 6 + different[1][0]));
        assertEquals(36, canvas.board.fillState);

        int[][] equal = Emulator.pairs().get(0);
        move(equal);
        // A removed cell has 0xC0 in its top three bits, and fillState drops by two, from 36 to
        // 34.
        assertEquals(0xC0, Board.map[equal[0][1]][equal[0][0]] & 0xE0);
        assertEquals(0xC0, Board.map[equal[1][1]][equal[1][0]] & 0xE0);
        assertEquals(34, canvas.board.fillState);

        // A removed cell, or the cell already open, cannot be picked.
        pick(equal[0]);
        // Picking a removed cell leaves gameState 1. Picking the same covered cell twice leaves
        // gameState 2, with one cell open.
        assertEquals(1, GameCanvas.gameState);
        int[] cell = Emulator.pairs().get(0)[0];
        pick(cell);
        pick(cell);
        assertEquals(2, GameCanvas.gameState);
    }

    @Test
    public void movesRunOutAtTheLevelsLimitEvenOnAPair() {
        begin(2);
        int[][] different = Emulator.mismatch();
        // Level 2 allows 53 moves: 52 misses keep the game going, and the 53rd move ends it even
        // though it removes a pair.
        for (int move = 1; move < 53; move++)
            move(different);
        assertFalse(GameCanvas.gameOver);
        move(Emulator.pairs().get(0));
        assertTrue(GameCanvas.gameOver);
        assertEquals(8, canvas.game.state);
    }

    @Test
    public void slowerClearKeepsTheRecordAndAKeyStartsTheNextLevel() throws RecordStoreException {
        // The record for level 1 is set to 20 moves. 3 misses plus 18 pairs (36 cells / 2) make
        // 21, so the record and its name stay and no name box takes the display.
        SaveStore.setDifficulty(1, 20);
        SaveStore.setLevelName(1, "Ivan");
        begin(1);
        int[][] different = Emulator.mismatch();
        for (int move = 0; move < 3; move++)
            move(different);
        clear();
        // The cleared level waits in gameState 4 with level still 1; one key starts level 2 on a
        // full board.
        assertEquals(4, GameCanvas.gameState);
        assertEquals(1, GameStateMachine.level);

        canvas.keyPressed(Emulator.FIRE);
        run();
        assertEquals(2, GameStateMachine.level);
        assertEquals(11, canvas.game.state);
        assertEquals(36, canvas.board.fillState);
        assertTrue(Emulator.current() instanceof MainMenu);
        assertEquals(20, SaveStore.getDifficulty(1));
        assertEquals("Ivan", SaveStore.getLevelName(1));
        // The check is at least 2 because saveLevel only raises the progress, and earlier tests in
        // this JVM may have stored more.
        assertTrue(SoundSettings.getLevelCount() >= 2);
    }

    @Test
    public void lastLevelAsksForTheRecordBeforeTheGameIsOver() {
        // Clearing level 8 without a miss takes 18 moves, and that count is what the name box
        // stores.
        begin(8);
        clear();
        canvas.keyPressed(Emulator.FIRE);
        run();
        assertTrue(GameCanvas.gameOver);
        Emulator.waitFor(() -> Emulator.current() instanceof LevelIntroScreen);
        ((LevelIntroScreen) Emulator.current()).setString("Olga");
        Emulator.command("continue");
        assertEquals(18, SaveStore.getDifficulty(8));
        assertEquals("Olga", SaveStore.getLevelName(8));
        // Puts the main menu back on the display for the tests that follow.
        Emulator.midlet.showMainMenu();
    }
}
