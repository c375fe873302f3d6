/*
 * Runs the MIDlet from its start. The first FIRE press must leave the splash screen showing, and
 * the second must lead to the main menu. The menu's items must be the six localized entries in
 * this order, and the left soft key must then end the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartAndExitTest {

    @Test
    public void splashLeadsToTheMainMenuAndExitEndsTheMidlet() {
        Emulator.start();
        Emulator.press(Emulator.FIRE);
        assertTrue(Emulator.current() instanceof SplashScreen);
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor(() -> Emulator.current() instanceof MainMenu);

        Localizer texts = GameMIDlet.texts;
        assertEquals(Arrays.asList(texts.get("new_game"), texts.get("load_game"), texts.get("high_scores"),
                texts.get("settings"), texts.get("instructions"), texts.get("about")),
                ((MainMenu) Emulator.current()).items);

        // Exit ends the MIDlet and its display with it, so nothing waits for the key's handling.
        Emulator.screen.keyPressed(Emulator.SOFT_LEFT);
        // The wait ends once the bridge no longer reports the started MIDlet as the current one.
        Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() != Emulator.midlet);
    }
}
