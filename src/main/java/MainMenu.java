import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Menu whose command handling dispatches on the visible label text, so each label from strings
 * must be distinct for every item to be reachable.
 */
public final class MainMenu extends MenuList implements CommandListener {
    
    /** GameMIDlet object */
    private GameMIDlet midlet;
    /** Localized string collection. */
    private Localizer strings;
    /** True if the game has been started, and 'continue' item should be shown. */
    protected static boolean continueAdded = false;
    
    /**
     * Items are added in a fixed order; the "continue" entry, when present, is always inserted at
     * index 0 ahead of them.
     */
    public MainMenu(GameMIDlet aMidlet, Localizer aStrings) {
        super(null);
        loadImage("intro_2");
        
        midlet = aMidlet;
        strings = aStrings;
        
        addLabeledImage(strings.get("new_game"), null);
        addLabeledImage(strings.get("load_game"), null);
        addLabeledImage(strings.get("high_scores"), null);
        addLabeledImage(strings.get("settings"), null);
        addLabeledImage(strings.get("instructions"), null);
        addLabeledImage(strings.get("about"), null);
        setAlignment(1);
        setMenuPosition(8, 7);
        
        // Add commands
        addCommand(new Command(strings.get("exit"), Command.EXIT, 1));
        addCommand(new Command(strings.get("select"), Command.SCREEN, 2));
    }
    
    /**
     * Adds "continue" item to the menu, if it has not been added before.
     */
    public final void onGameStarted() {
        // continueAdded is static, so the flag is shared by every MainMenu instance; a freshly
        // built menu has no "continue" row even if the flag is already true, and then it will not
        // be added.
        if (!continueAdded) {
            insertItem(0, strings.get("continue"), null);
            continueAdded = true;
        }
    }
    
    /**
     * Removes "continue" item from the menu, if it has ever been there.
     */
    public final void onGameEnded() {
        if (continueAdded) {
            // Index 0 is only correct because the insert above always puts "continue" first.
            removeItem(0);
            continueAdded = false;
        }
    }
    
    /**
     * Shows a sub menu, or exits the game, depending on which menu option
     * is selected (or no option selected, in case the user selects "exit").
     */
    public final void commandAction(Command c, Displayable s) {
        String item;
        
        // The list's own select action and the right soft key both act as "select"; any other
        // command, including exit, quits.
        if (c == List.SELECT_COMMAND || c == rightCommand) {
            // Selection is matched by comparing localized labels, so two keys that localize to the
            // same string would both run the first matching branch.
            item = getItem(getSelectedIndex());
            if (item.equals(strings.get("new_game"))) {
                midlet.startLevel(1);
            } else if (item.equals(strings.get("continue"))) {
                midlet.resumeGame();
            } else if (item.equals(strings.get("load_game"))) {
                midlet.showOptions();
            } else if (item.equals(strings.get("high_scores"))) {
                midlet.showHighScores();
            } else if (item.equals(strings.get("settings"))) {
                midlet.showPauseMenu();
            } else if (item.equals(strings.get("instructions"))) {
                midlet.showInstructions();
            } else if (item.equals(strings.get("about"))) {
                midlet.showAbout();
            }
        } else {
            midlet.quitGame();
        }
    }
}
