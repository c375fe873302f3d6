/*
 * Lists one entry per level counted in the saved settings and starts the chosen level through the
 * midlet. The back command, or any command other than select, shows the main menu instead.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStoreException;

public final class LevelSelectMenu extends MenuList implements CommandListener {

	/** Reference to the MIDlet object*/
	private GameMIDlet midlet = null;

	/** Number of levels to show. */
	private int levelCount;
	
	private Command selectCommand = new Command(GameMIDlet.texts.get("select"),
	Command.SCREEN, 2);
	
	public LevelSelectMenu(GameMIDlet aMidlet, Localizer aStrings) {
		super(aStrings.get("select_level"));
		
		midlet = aMidlet;
		try {
			levelCount = SoundSettings.getLevelCount();
		} catch (RecordStoreException e) {
			e.printStackTrace();
			// If the record store cannot be read, only level 1 is offered, so the menu still has
			// an entry to start.
			levelCount = 1;
		}
        for (int i = 0; i < levelCount; i++) {
            addLabeledImage(aStrings.get("level") + " " + (i+1), null);
        }
		setAlignment(1);
		setMenuPosition(23, 20);
		
		// Add commands
		addCommand(new Command(aStrings.get("back"), Command.BACK, 1));
		addCommand(selectCommand);
	}
    
	/**
	 * Starts the user selected level, or shows the main menu.
	 */
	public final void commandAction(Command c, Displayable s) {
		int level;
		if (c == List.SELECT_COMMAND || c == selectCommand) {
			// Menu indexes start at 0 and levels at 1, so the first entry starts level 1.
			level = getSelectedIndex() + 1;
			midlet.startLevel(level);
		} else { // c == Back
			midlet.showMainMenu();
		}
	}
}
