/*
 * Plays level 1 through the display with the key presses Emulator sends. It checks cursor
 * wrapping, move counting, pausing to the menu and running out of moves. Each test starts a new
 * game from the main menu and returns to it, so Board.map and the static game flags belong to that
 * new game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayLevelTest {

    @BeforeClass
    public static void startAtMainMenu() {
        Emulator.startAtMainMenu();
    }

    /** Starts a new game from the main menu; level 1 waits for a key. */
    private static GameCanvas newGame() {
        Emulator.choose("new_game");
        Emulator.waitForLevelStart();
        assertEquals(1, GameStateMachine.level);
        return Emulator.game();
    }

    @Test
    public void cursorWrapsAndPairsAreRemovedOrCoveredAgain() throws ReflectiveOperationException {
        GameCanvas canvas = newGame();
        // The arrow keys: left from the first column wraps to the last, up from the first row too.
        Emulator.press(-3);
        Emulator.waitFor(() -> canvas.cursor.column == 5 && !canvas.cursor.moving);
        Emulator.press(-1);
        Emulator.waitFor(() -> canvas.cursor.row == 5 && !canvas.cursor.moving);

        int[][] different = Emulator.mismatch();
        Emulator.openPair(different[0], different[1]);
        assertTrue(Emulator.covered(different[0][1] * 6 + different[0][0]));
        assertTrue(Emulator.covered(different[1][1] * 6 + different[1][0]));
        // A mismatch counts as a move: 1 of the 55 that level 1 allows.
        assertEquals(GameMIDlet.texts.get("moves") + ": 1/55", Emulator.status(canvas));

        int[][] equal = Emulator.pairs().get(0);
        Emulator.openPair(equal[0], equal[1]);
        assertEquals(0xC0, Board.map[equal[0][1]][equal[0][0]] & 0xE0);
        assertEquals(0xC0, Board.map[equal[1][1]][equal[1][0]] & 0xE0);
        // A pair removes two of the 36 cells and counts as the second move.
        assertEquals(34, canvas.board.fillState);
        assertEquals(GameMIDlet.texts.get("moves") + ": 2/55", Emulator.status(canvas));

        Emulator.backToMenu();
    }

    @Test
    public void softKeyPausesToTheMenuAndContinueResumesTheSameBoard() {
        GameCanvas canvas = newGame();
        Emulator.press(Emulator.DOWN);
        int[][] equal = Emulator.pairs().get(0);
        Emulator.openPair(equal[0], equal[1]);
        Board board = canvas.board;
        int[][] map = Board.map;

        Emulator.backToMenu();
        MainMenu menu = (MainMenu) Emulator.current();
        // Leaving a running game puts continue first in the main menu.
        assertEquals(GameMIDlet.texts.get("continue"), menu.getItem(0));
        Emulator.choose("continue");
        Emulator.waitFor(() -> Emulator.current() == canvas);
        // After continue the Board object and the map array are the same ones, so the game was
        // paused, not rebuilt.
        assertSame(board, canvas.board);
        assertSame(map, Board.map);
        assertEquals(34, board.fillState);

        Emulator.backToMenu();
    }

    @Test
    public void lastAllowedMoveEndsTheGameAndAKeyReturnsToTheMenuWithoutContinue() {
        newGame();
        // The level waits for a first key before cells can be opened.
        Emulator.press(Emulator.DOWN);
        int[][] different = Emulator.mismatch();
        // 54 misses keep the game going; the 55th, the last move level 1 allows, ends it.
        for (int move = 1; move < 55; move++)
            Emulator.openPair(different[0], different[1]);
        assertFalse(GameCanvas.gameOver);
        Emulator.openPair(different[0], different[1]);
        assertTrue(GameCanvas.gameOver);

        Emulator.press(Emulator.FIRE);
        Emulator.waitFor(() -> Emulator.current() instanceof MainMenu);
        // A finished game is not offered to continue.
        assertFalse(((MainMenu) Emulator.current()).items.contains(GameMIDlet.texts.get("continue")));
    }
}
