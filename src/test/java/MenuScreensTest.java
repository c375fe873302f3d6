/*
 * Walks the main menu's text screens and settings through key presses on the running MIDlet and
 * checks what they show. Scrolling is read from firstVisible, and the wrapped rows from
 * PagedList's private lines field, so wrapping can be compared with the unwrapped text. Each test
 * ends back at the main menu so the next one can choose from it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuScreensTest {

    @BeforeClass
    public static void startAtMainMenu() {
        Emulator.startAtMainMenu();
    }

    private static void open(String item) {
        Emulator.choose(item);
        Emulator.waitFor(() -> !(Emulator.current() instanceof MainMenu));
    }

    @Test
    public void textScreensShowTheirTextsScrollAndGoBack() {
        Localizer texts = GameMIDlet.texts;
        open("instructions");
        TextScreen instructions = (TextScreen) Emulator.current();
        assertEquals(texts.get("instructions"), instructions.getTitle());
        assertEquals(texts.get("instr_text") + "\n\n" + texts.get("control") + " " + texts.get("controld"),
                Emulator.text());
        Emulator.press(Emulator.DOWN);
        // One DOWN scrolls the page by one row, and UP scrolls it back.
        assertEquals(1, instructions.firstVisible);
        Emulator.press(Emulator.UP);
        assertEquals(0, instructions.firstVisible);
        Emulator.press('*');
        Emulator.waitFor(() -> Emulator.current() instanceof MainMenu);

        open("about");
        assertEquals(texts.get("about_text"), Emulator.text());
        Emulator.backToMenu();

        open("high_scores");
        for (int level = 1; level <= 8; level++)
            assertTrue(Emulator.text().contains(texts.get("level") + " " + level + ":\n   55 Master\n\n"));
        Emulator.backToMenu();
    }

    private static String rows(String separator) throws ReflectiveOperationException {
        // Reads the rows PagedList wrapped, with separator appended after each row.
        Field field = PagedList.class.getDeclaredField("lines");
        field.setAccessible(true);
        StringBuffer shown = new StringBuffer();
        for (Object line : (Vector) field.get(Emulator.current()))
            shown.append(((LineItem) line).text).append(separator);
        return shown.toString();
    }

    @Test
    public void wrappedLinesKeepEveryWordOfATextWithLineBreaks() throws ReflectiveOperationException {
        open("instructions");
        // Both sides hold the same words in the same order, split on any whitespace, so wrapping
        // neither drops nor adds a word.
        assertEquals(Arrays.asList(Emulator.text().split("\\s+")), Arrays.asList(rows("\n").trim().split("\\s+")));
        Emulator.backToMenu();

        // A name wider than a row, as the name box takes it, is split over rows and loses nothing.
        SaveStore.setLevelName(1, "MMMMMMMMMMMMMMMM");
        open("high_scores");
        assertTrue(Emulator.text().contains(" MMMMMMMMMMMMMMMM\n"));
        // Joined with nothing, the rows equal the text without its line breaks, so splitting the
        // long name loses no character.
        assertEquals(Emulator.text().replace("\n", ""), rows(""));
        Emulator.backToMenu();
        SaveStore.setLevelName(1, "Master");
    }

    @Test
    public void soundItemTurnsTheSoundOffAndOn() {
        Localizer texts = GameMIDlet.texts;
        open("settings");
        SettingsScreen settings = (SettingsScreen) Emulator.current();
        assertEquals(texts.get("sound") + "  " + texts.get("on"), settings.getItem(0));
        // FIRE toggles the first item, which shows the sound label, two spaces and on or off. The
        // second press leaves the sound on for later tests.
        Emulator.press(Emulator.FIRE);
        assertFalse(SoundSettings.isSoundOn());
        assertEquals(texts.get("sound") + "  " + texts.get("off"), settings.getItem(0));
        Emulator.press(Emulator.FIRE);
        assertTrue(SoundSettings.isSoundOn());
        assertEquals(texts.get("sound") + "  " + texts.get("on"), settings.getItem(0));
        Emulator.backToMenu();
    }
}
