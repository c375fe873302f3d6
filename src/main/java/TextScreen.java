import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * A titled page of text, wrapped and scrolled by PagedList, with one command back to the main
 * menu.
 */
public final class TextScreen extends PagedList {

    private GameMIDlet midlet;

    public TextScreen(GameMIDlet midlet, String title, String text, String backLabel) {
        super(title);
        this.midlet = midlet;

        addItem(text);
        addCommand(new Command(backLabel, Command.BACK, 1));
    }

    /**
     * Back is the only command added, so every command returns to the main menu.
     */
    final void commandAction(Command command, Displayable displayable) {
        midlet.showMainMenu();
    }
}
