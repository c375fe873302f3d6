import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * <p>
 * The Board data-structure represents the state and dimensions of the current board and
 * can also draw itself onto the Canvas.
 * </p>
 * <p>
 * Each cell of the map holds the chip type in the lowest 5 bits, the cell state in bits 5-7 and the
 * animation offset in bits 8-15.
 * </p>
 */
public final class Board
{
	/**
	 * Cell layout: chip type in bits 0-4, state in bits 5-7, slide offset in bits 8-15.
	 */
	public static int[][] map;
	/**
	 * A selection value holds the cell value plus the column in bits 16-19 and the row in bits
	 * 20-23. 0 means no selection.
	 */
	private int firstSelected;
	private int secondSelected;
	public int fillState;
	
	/**
	 * The distance of the x-origin (top-left) to the left side of the screen.
	 */
	private int fillX;
	
	/**
	 * The distance of the y-origin (top-left) to the top of the screen.
	 */
	private int fillY;
	
	/* A reference to the game state machine */
	protected GameStateMachine game = null;
	
	/**
	 * The image showing the game board BG
	 */
	public Image boardBG = null;
	
	/**
	 * The icons shown on the map 
	 */
	private static SpriteSheet coverSS = null;
	private static SpriteSheet figureSS = null;
	
	
	/**
	 * Creates a shuffled board for the given level and loads its graphics.
	 */
	public Board(int level)
	{
		this.firstSelected = 0;
		this.secondSelected = 0;
		
		this.createMap(level);
		this.loadBoardBG(level);
		
		// position of the board background on the screen
		this.fillX = MathUtil.centerOffset(GameCanvas.width, this.boardBG.getWidth());
		this.fillY = MathUtil.centerOffset(GameCanvas.height, this.boardBG.getHeight());
		
		// only load the spritesheet if not already loaded
		if(Board.coverSS == null)
		{
			Board.coverSS = ResourceLoader.loadSpriteSheet(1);
			Board.coverSS.setRow(0);
			Board.coverSS.setColumn(4);
		}		

		// only load the spritesheet if not already loaded
		if(Board.figureSS == null)
		{
			Board.figureSS = ResourceLoader.loadSpriteSheet(0);
		}
	}
	
	
	/**
	 * Advances the animations of the selected cells. Returns true if both animations are done.
	 */
	public final boolean resolvePair()
	{
		boolean success1 = true;
		boolean success2 = true;

		if(this.firstSelected != 0)
		{
			success1 = this.updateCell(this.firstSelected);
		} 
		if(this.secondSelected != 0)
		{
			success2 = this.updateCell(this.secondSelected);
		} 
		
		if(success1 && success2)
		{
			return true;
		} else
		{
			return false;
		}
		
	}

	
	private boolean updateCell(int selection)
	{
		boolean success = false;
		// get cell position
		int col = (selection >>> 16) & 0x0F;
		int row = (selection >>> 20) & 0x0F;
		
		// get current render position
		int rPos = (Board.map[row][col] &   0xFF00) >>> 8;

		switch(Board.map[row][col] & 0xE0)
		{
			case 0x00: // nothing to do
			case 0xa0: // nothing to do
				return true;
			
			case 0x20: // cover slides away
				// The offset grows by 5 up to the 21 pixel cell width: 5, 10, 15, 20, then capped
				// at 21.
				rPos += 5;
				if(rPos >= 21)
				{
					Board.map[row][col] &=  ~0xE0;
					Board.map[row][col] |=   0x40;
					rPos = 21;
				}
				break;
			case 0x40: // figure slides in and stays revealed
				rPos -= 5;
				// success is reported only when a slide reaches its end, so resolvePair returns
				// true once both cells have settled.
				if(rPos <= 0)
				{
					success = true;
					Board.map[row][col] &=  ~0xE0;
					Board.map[row][col] |=   0xA0;
					rPos = 0;
				}
				break;
			case 0x60: // figure slides away
				rPos += 5;
				
				if(rPos >= 21)
				{
					Board.map[row][col] &=   ~0xE0;
					// In game state 4 the cell is covered again (0x80). Otherwise it is marked
					// 0xC0, which drawCell does not draw.
					if(this.game.state == 4)
					{
						Board.map[row][col] |=  0x80;
					} else
					{
						Board.map[row][col] |=  0xC0;
						success = true;
					}
					rPos = 21;
				}
				break;
			case 0x80: // cover slides back and the cell is hidden again
				rPos -= 5;

				if(rPos <= 0)
				{
					success = true;
					Board.map[row][col] &=   ~0xE0;
					Board.map[row][col] |=   0x00;
					rPos = 0;
				}
				break;
		}
		
		// The new offset is written back, and the cell is queued so only it gets redrawn.
		Board.map[row][col] &= ~0xFF00;
		Board.map[row][col] |= rPos << 8;
		
		
		GameCanvas.queueMarker(col, row);	
		
		return success;
	}
	
	
	public final boolean markMatch()
	{
		
		// A pair matches when the chip types in bits 0-4 are equal. Each match removes two cells
		// from fillState.
		if((this.firstSelected & 0x1F) == (this.secondSelected & 0x1F))
		{
			this.fillState -= 2;
			
			int col, row;
			col = (this.firstSelected >>> 16) & 0x0F;
			row = (this.firstSelected  >>> 20) & 0x0F;
			Board.map[row][col] &= ~0xE0;
			Board.map[row][col] |=  0x60;
			
			col = (this.secondSelected >>> 16) & 0x0F;
			row = (this.secondSelected  >>> 20) & 0x0F;
			Board.map[row][col] &= ~0xE0;
			Board.map[row][col] |=  0x60;
			
			return true;
			
		} else
		{
			int col, row;
			col = (this.firstSelected >>> 16) & 0x0F;
			row = (this.firstSelected  >>> 20) & 0x0F;
			Board.map[row][col] &= ~0xE0;
			Board.map[row][col] |=  0x60;
			Board.map[row][col] &= ~0xFF00;
			Board.map[row][col] |= 0;
			
			col = (this.secondSelected >>> 16) & 0x0F;
			row = (this.secondSelected  >>> 20) & 0x0F;
			Board.map[row][col] &= ~0xE0;
			Board.map[row][col] |=  0x60;
			Board.map[row][col] &= ~0xFF00;
			Board.map[row][col] |= 0;
			
			return false;
		}
	}
	
	/**
	 * Forgets the selected cells.
	 */
	public final void clearSelection()
	{
		this.firstSelected = 0;
		this.secondSelected = 0;
	}
	
	/**
	 * Create a shuffled map
	 */
	private void createMap(int level)
	{
		int col;
		int row;
		int pos;
		
		Board.map = new int[6][6];
		
		this.fillState = 36;
		
		// The number of chip types grows by 2 every 3 levels: levels 1-3 use 11, levels 4-6 use
		// 13, and levels 7-9 use 15.
		int chipsInPlay = 11 + 2 * ((level - 1) / 3);
		
		int chipNo = 0;
		// 18 pairs fill all 36 cells, each chip type placed twice.
		for(int pairIndex = 0; pairIndex < 18; pairIndex++)
		{
			for(int copy = 0; copy < 2; copy++)
			{
				pos = MathUtil.random(6, 36);
				row = pos/6;
				col = pos%6;
				
				// find the next free cell
				while(((Board.map[row][col] & 0xE0) != 0) || ((Board.map[row][col] & 0x1F) != 0))
				{
					// increment pos so we always are in the boundaries
					pos++;
					// The scan wraps from the last cell to the first, so it always ends on a free
					// cell while one remains.
					pos %= 36;
					
					row = pos/6;
					col = pos%6;
				}
				
				// erase the occupied lower bits
				Board.map[row][col] &= ~0x1F;
				
				Board.map[row][col] |= (chipNo & 0x1F);
			}
			
			chipNo++;
			chipNo %= chipsInPlay; // fewer chip types on lower levels
		}
	}
	
	/**
	 * Get the BG of the map (the playfield).
	 * @param level
	 */
	private void loadBoardBG(int level)
	{
		try
		{
			this.boardBG = ResourceLoader.loadImage("b" + Integer.toString(level));
		} catch(IOException exception)
		{
			exception.printStackTrace();
		}
	}
	
	/**
	 * Calculates the x position of a map column on the screen.
	 * @param col
	 * @return
	 */
	public static int cellX(int col)
	{
		// Six 21 pixel columns give 126 pixels, centred on the screen width.
		return MathUtil.centerOffset(GameCanvas.width, 126) + col * 21;
	}
	
	/**
	 * Calculates the y position of a map row on the screen.
	 * @param row
	 * @return
	 */
	public static int cellY(int row)
	{
		// Six 19 pixel rows give 114 pixels, centred in the height above the status bar.
		return MathUtil.centerOffset(GameCanvas.height - GameBoard.clipHeight, 114) + row * 19;
	}
	
	
	/**
	 * Returns true if this part is empty.
	 */
	public static boolean isEmpty(int col, int row)
	{
		if((Board.map[row][col] & 0xE0) == 0)
		{
			return true;
		} else
		{
			return false;
		}
	}
	
	public final void selectFirst(int col, int row)
	{
		// first pick
		Board.map[row][col] &= ~0xE0;
		Board.map[row][col] |=  0x20;
		
		// This stores the cell value with the new state, so markMatch can compare chip types
		// without reading map again.
		this.firstSelected = Board.map[row][col];
		this.firstSelected |= (col & 0x0F) << 16;
		this.firstSelected |= (row & 0x0F) << 20;
	}
	
	public final void selectSecond(int col, int row)
	{
		Board.map[row][col] &= ~0xE0;
		Board.map[row][col] |=  0x20;
		
		this.secondSelected = Board.map[row][col];
		this.secondSelected |= (col & 0x0F) << 16;
		this.secondSelected |= (row & 0x0F) << 20;
	}
	
	/**
	 * Releases the map and the images
	 */
	public final void release()
	{
		Board.map = null;
		this.boardBG = null;
		// The sprite sheets are static, so clearing them makes the next Board load them again.
		Board.figureSS = null;
		Board.coverSS = null;
	}
	
	public final void drawCell(Graphics plane, int col, int row)
	{
		int  what = Board.map[row][col] & 0xE0;
		int rPos = (Board.map[row][col] & 0xFF00) >>> 8;
		
		plane.setClip(Board.cellX(col), Board.cellY(row), 21, 19);
		
		// wipe the old content of the cell before drawing it again
		plane.setColor(15980945);
		plane.fillRect(Board.cellX(col), Board.cellY(row), 21, 19);
		// Redrawing the background clipped to this cell restores its part of the board image
		// before the cell content is drawn.
		plane.drawImage(this.boardBG, this.fillX, this.fillY, Graphics.TOP | Graphics.LEFT);	
		
		
		switch(what)
		{
			case 0x00: // hidden
				Board.coverSS.draw(plane, Board.cellX(col), Board.cellY(row));
				break;
			case 0x20:
			case 0x80:
				// The cover is shifted right by the slide offset, from 0 up to 21 pixels.
				Board.coverSS.draw(plane, Board.cellX(col) + rPos, Board.cellY(row));
				break;
			case 0x40:
			case 0x60:
				int chipType = Board.map[row][col] & 0x1F;
				// The chip type is converted to a sheet position. For example, type 7 in a
				// 4-column sheet is row 1, column 3.
				Board.figureSS.setRow(chipType / Board.figureSS.columns);
				Board.figureSS.setColumn(chipType % Board.figureSS.columns);
				Board.figureSS.draw(plane, Board.cellX(col) + rPos, Board.cellY(row));			
				break;
			case 0xA0:
				chipType = Board.map[row][col] & 0x1F;
				Board.figureSS.setRow(chipType / Board.figureSS.columns);
				Board.figureSS.setColumn(chipType % Board.figureSS.columns);
				Board.figureSS.draw(plane, Board.cellX(col), Board.cellY(row));			
				break;
		}
		
		plane.setClip(0, 0, GameCanvas.width, GameCanvas.height);
	}
	
	public final void draw(Graphics plane)
	{
		plane.drawImage(this.boardBG, this.fillX, this.fillY, Graphics.TOP | Graphics.LEFT);
		for(int row = 0; row < 6; row++)
		{
			for(int col = 0; col < 6; col++)
			{
				this.drawCell(plane, col, row);
			}
		}	
	} 
}
