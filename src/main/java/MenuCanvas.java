/*
 * Abstract base for full-screen menus on a fixed 128×128 area. It stores the title, items and up
 * to two soft-key commands, and maps raw key codes to navigate, select or a soft-key
 * commandAction. Every change to fonts, title, items or commands calls the subclass's refresh so
 * layout is recomputed. The subclass supplies navigation, selection, layout and command handling.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public abstract class MenuCanvas extends Canvas {
 
    protected String        title;
    protected int           titleHeight;
    protected int           itemHeight;
    protected int           softKeyY;
    protected int           softKeyWidth;
    
    protected int           titleX;
    
    public static int       screenWidth;
    public static int       screenHeight;
    
    
    /**
     * Index of the top item shown; visibleCount is how many rows fit, and both are maintained by
     * subclasses.
     */
    protected int           firstVisible;
    protected int           visibleCount;
    
    /**
     * Off-screen image used only when the platform does not double-buffer, so painting never shows
     * half-drawn frames.
     */
    protected Image         buffer       = null;
    
    protected Command       leftCommand  = null;
    protected Command       rightCommand = null;
    
    protected Vector        items        = new Vector();
    
    protected Font          titleFont;
    protected Font          itemFont;
    protected Font          softKeyFont;
    
    public MenuCanvas(String title) {
        // Screen size is set to 128×128 here rather than read from the canvas.
        screenWidth     = 128;
        screenHeight    = 128;
   
        firstVisible    = 0;
        
        titleFont       = itemFont = softKeyFont
                                  = Font.getFont(Font.FACE_SYSTEM,
                                Font.STYLE_BOLD, Font.SIZE_LARGE);
        
        setFullScreenMode(true);
        
        if (!isDoubleBuffered())
            buffer = Image.createImage(screenWidth, screenHeight);
        
        // refresh runs here, before any subclass constructor body, so subclass fields it reads
        // still hold their defaults.
        setTitle(title);
    }
    
    /**
     * Synchronized so key handling does not interleave with painting, which holds the same lock in
     * subclasses.
     */
    protected final synchronized void keyPressed(int keyCode) {
        switch(keyCode) {
            // Digit keys are checked before any device-specific naming.
            case KEY_NUM2:
                navigate(MenuList.UP);
                break;
            case KEY_NUM8:
                navigate(MenuList.DOWN);
                break;
            case KEY_NUM4:
                navigate(MenuList.LEFT);
                break;
            case KEY_NUM6:
                navigate(MenuList.RIGHT);
                break;
            case KEY_NUM5:
                select();
                break;
            case KEY_STAR:
            // The raw codes -6 and -7 are treated as the left and right soft keys.
            case -6:    // KEY_SOFT1
                commandAction(leftCommand, this);
                break;
            case KEY_POUND:
            case -7:    // KEY_SOFT2
                commandAction(rightCommand, this);
                break;
            default:
                String keyName = getKeyName(keyCode);
                // Each matching name test below overwrites guessedKey, so when a name matches
                // several tests the last one wins.
                int guessedKey = -1;

                // Heuristics to "guess" what these keys might do:
                if(keyName.indexOf("Softkey 1") >= 0) guessedKey = 0;
                if(keyName.indexOf("Softkey 4") >= 0) guessedKey = 1;
                if(keyName.indexOf("Left softkey") >= 0) guessedKey = 0;
                if(keyName.indexOf("Right softkey") >= 0) guessedKey = 1;
                if(keyName.indexOf("Send") >= 0) guessedKey = 1;
                if(keyName.indexOf("*") >= 0) guessedKey = 0;
                if(keyName.indexOf("#") >= 0) guessedKey = 1;
                if(keyName.indexOf("Left Soft Key") >= 0) guessedKey = 0;
                if(keyName.indexOf("Right Soft Key") >= 0) guessedKey = 1;
                if(keyName.indexOf("SOFT1") >= 0) guessedKey = 0;
                if(keyName.indexOf("SOFT2") >= 0) guessedKey = 1;
                
                switch(guessedKey) {
                    case 0:
                        if(leftCommand!=null) commandAction(leftCommand, this);
                        break;
                    case 1:
                        if(rightCommand!=null) commandAction(rightCommand, this);
                        break;
                    default:
                        // getGameAction can throw IllegalArgumentException for a code the device
                        // does not map, and such a key is ignored.
                        try {
                            switch(getGameAction(keyCode)) {
                                case UP:
                                    navigate(MenuList.UP);
                                    break;
                                case DOWN:
                                    navigate(MenuList.DOWN);
                                    break;
                                case FIRE:
                                    select();
                                    break;
                            }
                        } catch(IllegalArgumentException _e) { }
                        break;
                }
        }
    }
    
    protected final void keyRepeated(int keyCode) {
        // Holding a key repeats its action, so a held direction keeps scrolling.
        keyPressed(keyCode);
    }
    
    public final void addCommand(Command cmd) {
        // An EXIT command always takes the left soft key, replacing any command there. Other
        // commands fill left and then right, and a third is dropped.
        if (cmd.getCommandType() == Command.EXIT)
            leftCommand = cmd;
        else {
            if (leftCommand == null)
                leftCommand = cmd;
            else if (rightCommand == null)
                rightCommand = cmd;
        }
        refresh();
    }
    
    /**
     * The listener is ignored because commands are routed to the subclass's commandAction.
     */
    public final void setCommandListener(CommandListener l) {
        // dummy, as we have our own override
    }
    
    // 1 for an image item, 0 for a string item, -1 otherwise
    protected final int itemType(int index) {
        // Decided by class-name substring, so java.lang.String gives 0 and lcdui Image gives 1.
        // The Image test comes first.
        Object  item = items.elementAt(index);
        String  type = item.getClass().getName();
        if (type.indexOf("Image") >= 0) return 1;
        if (type.indexOf("String") >= 0)return 0;
        
        return -1;
    }
    
    /**
     * Returns -1 for any item that is neither a string nor an image.
     */
    protected final int itemWidth(int index) {
        switch (itemType(index)) {
        case 0:
            return itemFont.stringWidth((String) items.elementAt(index));
        case 1:
            return ((Image) items.elementAt(index)).getWidth();
        default:
            return -1;
        }
    }
    
    public final void setTitleFont(int face, int style, int size) {
        titleFont = Font.getFont(face, style, size);
        
        refresh();
    }
    
    public final void setItemFont(int face, int style, int size) {
        itemFont = Font.getFont(face, style, size);
        
        refresh();
    }
    
    public final void setSoftKeyFont(int face, int style, int size) {
        softKeyFont = Font.getFont(face, style, size);
        
        refresh();
    }
    
    public final void setTitle(String title) {
        this.title = title;
        
        refresh();
    }
    
    public final String getTitle() {
        return title;
    }
    
    /**
     * Items of any other class are silently ignored.
     */
    public final void addItem(Object item) {
        String  type = item.getClass().getName();
        if (type.indexOf("Image") >= 0 || type.indexOf("String") >= 0) {
            items.addElement(item);
            refresh();
        }
    }       
    
    /**
     * The image and the label become two separate items, with the image first.
     */
    public final void addLabeledImage(String label, Image image) {
        if (image != null) {
            items.addElement (image);
            refresh();
        }
        if (label != null) {
            items.addElement(label);
            refresh();
        }
    }
    
    public final void removeItem(int index) {
        if (index < 0 || index >= items.size())
            return;
        items.removeElementAt(index);
        refresh();
    }
    
    public final void insertItem(int index, String label, Image image) {
        // An index equal to the size appends. Because both inserts use the same index, the image
        // ends up before the label.
        if (index < 0 || index > items.size())
            return;
        
        if (label != null) {
            items.insertElementAt(label, index);
            refresh();
        }
        if (image != null) {
            items.insertElementAt(image, index);
            refresh();
        }
    }
    
    public final void replaceItem(int index, String label, Image image) {
        if (index < 0 || index >= items.size())
            return;
        
        // When both are given, the image overwrites the label at the same index, so only the image
        // remains.
        if (label != null) {
            items.setElementAt(label, index);
            refresh();
        }
        if (image != null) {
            items.setElementAt(image, index);
            refresh();
        }
    }

    /**
     * The direction values passed in are the Canvas game-action constants UP, DOWN, LEFT and
     * RIGHT.
     */
    abstract void navigate(int direction);
    abstract void select();
    abstract void refresh();
    abstract void commandAction(Command command, Displayable displayable);
}
