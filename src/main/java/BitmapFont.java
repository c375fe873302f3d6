import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * <p>
 * This class handles a font image.
 * </p>
 * <p>
 * The characters are stored as cells of a grid in a single image sheet.
 * </p> 
 */
public final class BitmapFont 
{
	private Image image;
	private int[] widths;
	private int firstChar;
	private int lastChar;
	private int columns;
	private int cellWidth;
	private int cellHeight;
	int glyphIndex;
	int glyphRow;
	int glyphCol;
	
	/**
	 * Creates a new BitmapFont object using the given image and widths.
	 * @param image
	 * @param widths
	 * @param firstChar
	 * @param lastChar
	 * @param rows
	 * @param columns
	 */
	public BitmapFont(Image image, int[] widths, int firstChar, int lastChar, int rows, int columns)
	{
		this.image = image;
		this.firstChar = firstChar;
		this.lastChar = lastChar;
		this.columns = columns;
		// widths is indexed by character - firstChar, so it needs lastChar - firstChar + 1
		// entries.
		this.widths = widths;
		
		// Cell sizes come from integer division. For example, a 128 pixel wide sheet with 16
		// columns gives 8 pixel cells. A sheet whose size is not a multiple of the grid leaves
		// unused pixels.
		this.cellWidth = image.getWidth() / columns;
		this.cellHeight = image.getHeight() / rows;
	}
	
	/**
	 * Returns true, if the font containes a character.
	 * @param character
	 * @return
	 */
	public final boolean contains(char character)
	{
		if(character < this.firstChar || character > this.lastChar)
		{
			return false;
		} else
		{
			return true;
		}
	}
	
	/**
	 * Returns the width of the given font character.
	 * @param character
	 * @return
	 */
	public final int charWidth(char character)
	{
		// If the character is outside of font range return half a cell width...
		if(character < this.firstChar || character > this.lastChar)
		{
			// With an 8 pixel cell, a character outside the range counts as 4 pixels wide.
			// drawChar draws nothing for it.
			return this.cellWidth >>> 1;
		} else
		{
			return this.widths[character - this.firstChar];
		}
	}
	
	/**
	 * Returns the height of the font cells (or of the font, the same).
	 * @return
	 */
	public final int getCellHeight()
	{
		return this.cellHeight;
	}
	
	/**
	 * Draws a character to a graphic context at the given position
	 * @param graphicContext
	 * @param x
	 * @param y
	 * @param character
	 */
	public final void drawChar(Graphics graphicContext, int x, int y, char character)
	{
		if(character < this.firstChar || character > this.lastChar)
		{
			return;
		}

		// calculate the cell of the character in the font image
		this.glyphIndex = character - this.firstChar;
		// With 16 columns, glyph index 20 lies in row 1, column 4.
		this.glyphRow = this.glyphIndex / this.columns;
		this.glyphCol = this.glyphIndex % this.columns;
		
		// clip to the character cell and draw the whole sheet shifted so the cell lands at x, y
		graphicContext.setClip(x, y, this.charWidth(character), this.getCellHeight());
		
		// The clip is left set to this cell, so callers must reset it before drawing anything
		// else.
		graphicContext.drawImage(this.image, x - (this.glyphCol * this.cellWidth), y - (this.glyphRow * this.cellHeight), Graphics.LEFT | Graphics.TOP);
	}
}
