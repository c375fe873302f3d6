/*
 * Owns the in-game status strip and an offscreen background image. The constructor measures the
 * "moves" text, places a full-width strip at board row 6, fills the background with a solid colour
 * and sets the moves text. drawCentered paints centred images onto that background. draw copies
 * only the strip's part of the background to the screen and writes the moves line over it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameBoard  {

    /**
     * Public and static so other classes can read the strip height. Player subtracts it when
     * centring the board vertically.
     */
    public static int       clipHeight;
    public static int       clipWidth;
    private int             textHeight;
    private int             clipX;
    private int             clipY;
    
    private int             textX;
    private int             textY;
    
    private String          movesText;
    private String          totalMoves;
    
    private Image           background   = null;
    
    /**
     * Static, so drawCentered paints into whichever board was constructed last; release sets it to
     * null.
     */
    private static Graphics backGraphics = null;
    private static FontSet  font        = null;
    
    public GameBoard() {
        font = ResourceLoader.getFontSet(0);
        textHeight          = font.stringHeight(GameMIDlet.texts.getText("moves"))  ;
        clipWidth           = GameCanvas.width      ;
        // Two pixels taller than the text.
        clipHeight          = textHeight + 2;
        clipX               = 0;
        clipY               = Board.cellY(6);
        textX               = Board.cellX(0);
        textY               = clipY + MathUtil.centerOffset(clipHeight + 2, textHeight);
        
        // A screen-sized image, of which only the strip area is ever copied out by draw.
        background = Image.createImage(GameCanvas.width, GameCanvas.height);
        backGraphics = background.getGraphics();
        backGraphics.setColor
                (0xf3d991);
        backGraphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
        
        setMoves(0);
    }
    
    /**
     * Draws the image centred on the background, clipped to its own bounds, and then asks the
     * canvas to repaint everything.
     */
    public static void drawCentered(Image image) {
        int width   = image.getWidth ();
        int height  = image.getHeight();
        
        int x       = MathUtil.centerOffset(GameCanvas.width  , width );
        int y       = MathUtil.centerOffset(GameCanvas.height , height);
        
        backGraphics.setClip(x, y, width, height);
        backGraphics.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
        
        GameCanvas.requestFullRepaint();
    }
    
    public final void setMoves(int moves) {
        // Builds "<moves>: n/total" from totalMoves as it stands now, so setTotalMoves must run
        // before the setMoves whose text should show the level's total.
        movesText = new StringBuffer
               (String.valueOf(GameMIDlet.texts.getText
                   ("moves"
                   ))).
                    append(": ").append(moves).append("/").append(totalMoves).toString();

        GameCanvas.requestFullRepaint();
    }
    
    public final void setTotalMoves(int level) {
        // The allowance drops by two moves per level: level 1 gives 55 and level 3 gives 51.
        totalMoves = String.valueOf(55 - 2 * (level - 1));
    }
    
    public final void release() {
        background          = null;
        backGraphics        = null;
        font                = null;
    }
    
    public final void draw(Graphics g) {
        // Clipping first means the full-screen background copy touches only the strip. The later
        // reset restores a full-screen clip for other drawing.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        font.drawString(g, textX, textY, movesText);
        g.setClip(0, 0, GameCanvas.width, GameCanvas.height);
    }
}
