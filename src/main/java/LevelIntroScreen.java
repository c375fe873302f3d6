import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Asks for the player's name after a level record, starting from the stored name; the name and
 * the moves go back to the MIDlet, which stores them and shows the game again.
 */
public final class LevelIntroScreen extends TextBox implements CommandListener {

    private GameMIDlet  midlet;
    private int         moves;

    /**
     * The stored name appears as the starting text; TextBox refuses a starting text longer than
     * the 16-character limit given here.
     */
    public LevelIntroScreen(GameMIDlet midlet, String name, int moves) {
        super(GameMIDlet.texts.getText("high_scores"), name, 16, TextField.ANY);
        this.midlet = midlet;
        this.moves  = moves;

        addCommand(new Command(GameMIDlet.texts.getText("continue"), Command.OK, 1));
        setCommandListener(this);
    }

    /**
     * There is only one command, so any command ends the entry and hands the name and the moves
     * over unchecked.
     */
    public final void commandAction(Command command, Displayable displayable) {
        midlet.saveSetting(getString(), moves);
    }
}
