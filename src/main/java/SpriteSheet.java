import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Equal frames laid out in a grid on one image; draws the current frame.
 */
public final class SpriteSheet {

    private Image   image;
    private int     frameWidth;
    private int     frameHeight;
    private int     row;
    private int     column;

    public final int columns;
    public final int frameCount;

    public SpriteSheet(Image image, int frameWidth, int frameHeight) {
        this.image          = image;
        this.frameWidth     = frameWidth;
        this.frameHeight    = frameHeight;
        // Pixels beyond whole frames at the right and bottom edges are ignored.
        columns             = image.getWidth() / frameWidth;
        frameCount          = columns * (image.getHeight() / frameHeight);
    }

    public final void setRow(int row) {
        this.row = row;
    }

    public final void setColumn(int column) {
        this.column = column;
    }

    /**
     * Frames are counted row by row, e.g. frame 5 of a 4-column sheet is row 1, column 1.
     */
    public final void setFrame(int frame) {
        // The frame must be below frameCount, or the row falls outside the sheet.
        row     = frame / columns;
        column  = frame % columns;
    }

    /**
     * Draws the current frame with its top left corner at x, y. The clip is narrowed to the
     * frame, not replaced, so a caller's clip still holds; it is left narrowed, as BitmapFont
     * leaves it.
     */
    public final void draw(Graphics g, int x, int y) {
        g.clipRect(x, y, frameWidth, frameHeight);
        // The whole sheet is shifted so the chosen frame lands at x, y; e.g. column 2 of 21-pixel
        // frames draws the sheet 42 pixels left of x.
        g.drawImage(image, x - column * frameWidth, y - row * frameHeight,
                Graphics.TOP | Graphics.LEFT);
    }
}
