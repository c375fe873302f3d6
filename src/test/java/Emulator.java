import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs GameMIDlet headless in this JVM (one start per JVM) and uses it as a player does: keys,
 * soft key commands, and the cursor moved cell by cell.
 */
final class Emulator {

    /**
     * Number keys 2, 4, 5, 6 and 8 use their characters' codes.
     */
    static final int UP = 50, LEFT = 52, FIRE = 53, RIGHT = 54, DOWN = 56, SOFT_LEFT = -6;

    static GameMIDlet midlet;
    static DisplayAccess screen;

    /** Starts the MIDlet and waits for its splash. */
    static void start() {
        // The record store lives in memory, so each JVM starts with no progress and the default
        // records.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "GameMIDlet"});
        midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
        screen = MIDletBridge.getMIDletAccess().getDisplayAccess();
        waitFor(() -> current() instanceof SplashScreen);
    }

    /** Starts the MIDlet and skips the splash with keys. */
    static void startAtMainMenu() {
        start();
        press(FIRE);
        press(FIRE);
        waitFor(() -> current() instanceof MainMenu);
    }

    static Displayable current() {
        return screen.getCurrent();
    }

    /** Presses and releases a key, and waits until the MIDlet has handled both. */
    static void press(int key) {
        screen.keyPressed(key);
        // Both events are sent, so handlers for either one run.
        screen.keyReleased(key);
        handled();
    }

    /** Waits until the events queued for the MIDlet so far are handled. */
    static void handled() {
        CountDownLatch done = new CountDownLatch(1);
        // callSerially runs after the events already queued, so the count reaching 0 means they
        // are handled.
        screen.getDisplay().callSerially(done::countDown);
        waitFor(() -> done.getCount() == 0);
    }

    static void waitFor(BooleanSupplier condition) {
        // 20 seconds, polled every 5 ms. On timeout the failure names the screen shown.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline)
                fail("timed out; the screen is " + current());
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Moves the current menu's selection to the item with the text of key and selects it. */
    static void choose(String key) {
        MenuList menu = (MenuList) current();
        String label = GameMIDlet.texts.getText(key);
        // The loop is bounded by the item count, so a missing label still ends with FIRE on some
        // item.
        for (int i = 0; i < menu.items.size() && !menu.getItem(menu.getSelectedIndex()).equals(label); i++)
            press(DOWN);
        press(FIRE);
    }

    /** Gives the current screen's command with the text of key, as its soft key does. */
    static void command(String key) {
        Enumeration commands = screen.getCurrentUI().getCommandsUI().elements();
        while (commands.hasMoreElements()) {
            CommandUI command = (CommandUI) commands.nextElement();
            if (command.getCommand().getLabel().equals(GameMIDlet.texts.getText(key))) {
                // The command goes straight to the screen's listener, with no soft key mapping
                // involved.
                screen.commandAction(command.getCommand(), current());
                handled();
                return;
            }
        }
        fail("no command " + key);
    }

    /** The text on the current text screen. */
    static String text() {
        return (String) ((TextScreen) current()).items.elementAt(0);
    }

    static GameCanvas game() {
        return midlet.gameCanvas;
    }

    /** Whether the game waits for the player: a cell to pick, or a key (not a shown pair's delay). */
    static boolean waitsForPlayer(GameCanvas canvas) {
        int state = GameCanvas.gameState;
        // && binds tighter than ||: states 9 and 10 only count as a delay while gameState is 4.
        return state == 1 || state == 2 || state == 4 && canvas.game.state != 9 && canvas.game.state != 10;
    }

    /** Waits until the game takes keys again, or is over. */
    static void waitForPick() {
        waitFor(() -> GameCanvas.gameOver || waitsForPlayer(game()));
    }

    /** Waits until the game shows a level that waits for its first key. */
    static void waitForLevelStart() {
        waitFor(() -> current() == game() && game().game.state == 11);
    }

    /** Goes back to the main menu with the left soft key. */
    static void backToMenu() {
        press(SOFT_LEFT);
        waitFor(() -> current() instanceof MainMenu);
    }

    /** Moves the cursor to the cell with the keys 2, 4, 6 and 8, the shortest way, and opens it. */
    static void open(int column, int row) {
        Player cursor = game().cursor;
        // Adding 6 keeps the offset non-negative. From column 0 to 5, right is 5, so one LEFT
        // press wraps there.
        int right = (column - cursor.column + 6) % 6;
        int down = (row - cursor.row + 6) % 6;
        // At an offset of 3 both ways are equal, and RIGHT or DOWN is used.
        for (int i = 0; i < Math.min(right, 6 - right); i++)
            press(right > 3 ? LEFT : RIGHT);
        for (int i = 0; i < Math.min(down, 6 - down); i++)
            press(down > 3 ? UP : DOWN);
        // FIRE waits until the cursor has stopped on the target cell.
        waitFor(() -> !cursor.moving && cursor.column == column && cursor.row == row);
        press(FIRE);
    }

    /** Opens two cells as one move and waits until the game takes keys again. */
    static void openPair(int[] first, int[] second) {
        waitForPick();
        open(first[0], first[1]);
        // 2 means the first cell is open and the move waits for the second.
        waitFor(() -> GameCanvas.gameState == 2);
        open(second[0], second[1]);
        waitFor(() -> GameCanvas.gameState != 2);
        waitForPick();
    }

    static boolean covered(int cell) {
        // The map is indexed [row][column]. The top three bits zero mean covered; the low five
        // bits hold the figure.
        return (Board.map[cell / 6][cell % 6] & 0xE0) == 0;
    }

    static int figure(int cell) {
        return Board.map[cell / 6][cell % 6] & 0x1F;
    }

    /** The covered cells as pairs of equal figures, in board order; a cell is {column, row}. */
    static List<int[][]> pairs() {
        List<int[][]> pairs = new ArrayList<int[][]>();
        boolean[] paired = new boolean[36];
        // Each cell joins one pair at most, so a figure in four cells gives two pairs.
        for (int a = 0; a < 36; a++)
            for (int b = a + 1; b < 36 && covered(a) && !paired[a]; b++)
                if (covered(b) && !paired[b] && figure(a) == figure(b)) {
                    paired[a] = paired[b] = true;
                    pairs.add(new int[][] {{a % 6, a / 6}, {b % 6, b / 6}});
                }
        return pairs;
    }

    /** The first two covered cells, in board order, whose figures differ. */
    static int[][] mismatch() {
        for (int a = 0; a < 36; a++)
            for (int b = a + 1; b < 36; b++)
                if (covered(a) && covered(b) && figure(a) != figure(b))
                    return new int[][] {{a % 6, a / 6}, {b % 6, b / 6}};
        throw new AssertionError("no two different covered figures");
    }

    /** The status line of the game, as GameBoard draws it. */
    static String status(GameCanvas canvas) throws ReflectiveOperationException {
        // movesText is private, so it is read by reflection.
        java.lang.reflect.Field text = GameBoard.class.getDeclaredField("movesText");
        text.setAccessible(true);
        return (String) text.get(canvas.statusBar);
    }
}
