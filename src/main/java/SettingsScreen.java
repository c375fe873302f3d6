import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

/**
 * <p>
 * Sound On/Off Settings screen
 * </p>
 */
public final class SettingsScreen extends MenuList implements CommandListener 
{
	
	/**
	 * The MIDlet used to change the settings and to leave this screen.
	 */
	private GameMIDlet midlet;
	
	/**
	 * The localizer use for internationalization.
	 */
	private Localizer localizer;
	
	/**
	 * The label of the sound menu item.
	 */
	private String soundLabel;

		
	/**
	 * Creates the settings menu.
	 */
	public SettingsScreen(GameMIDlet midlet, Localizer localizer)
	{
		super(localizer.getText("settings"));
		
		this.midlet = midlet;
		this.localizer = localizer;
		
		final String onOffString = this.onOffText(SoundSettings.isSoundOn());
		
		this.soundLabel = this.localizer.getText("sound");
		
		this.addLabeledImage(this.soundLabel + "  " + onOffString, null);
		
		this.setAlignment(Graphics.HCENTER);
		this.setMenuPosition(7, 40);
		
		// add the commands for this screen
		this.addCommand(new Command(this.localizer.getText("back"), Command.BACK, 1));
		this.addCommand(new Command(this.localizer.getText("select"), Command.SCREEN, 2));
	} 
	
	/**
	 * Returns the localized on or off text depending on the parameter.
	 * @param on
	 * @return
	 */
	private String onOffText(boolean on)
	{
		String text = "";
		
		if(on)
		{
			text = this.localizer.getText("on");
		} else
		{
			text = this.localizer.getText("off");
		}
		
		return text;
	}
	
	/**
	 * Replaces the menu entry for the sound item.
	 */
	final void updateSoundItem(boolean soundOn)
	{
		// get the Sound On/Off Text
		final String onOffString = this.onOffText(soundOn);
		// Index 0 is the only menu item, the sound entry added in the constructor.
		this.replaceItem(0, this.soundLabel + "  " + onOffString, null);
		return;
	}

	/**
	 * Method to react to user input on this screen.
	 * @param command
	 * @param screen
	 */
	public final void commandAction(Command command, Displayable screen)
	{
		
		// Select is used if the user hits select on an menu item.
		if(command == List.SELECT_COMMAND || command == this.rightCommand) switch(this.getSelectedIndex())
		{
			case 0:
				// The old state is read before toggling. The music is stopped when sound was on
				// and played when it was off.
				final boolean soundOn = SoundSettings.isSoundOn();
				
				this.midlet.setSoundOption(this.soundLabel, !soundOn);
				
				// replace the sound off or on text
				this.updateSoundItem(!soundOn);
				
				// stop or restart the music immediately
				if(soundOn)
				{
					MusicPlayer.stop();
				} else
				{
					MusicPlayer.play();
				}			
				
				break;
			default:
				break;
		} else // any other command returns to the main menu
		
		{
			// This returns before repaint, because the screen is being left.
			this.midlet.showMainMenu();
			return;
		}
		
		// This repaints the replaced sound label.
		this.repaint();
	}
}
