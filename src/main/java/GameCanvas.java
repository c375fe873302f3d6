import java.util.Stack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * <p>
 * This class handles the player input, uses the game classes to get the data for the canvas to be drawed
 * and draws it to the screen.
 * </p>
 * <p>The timestepping is made so the game runs with about 20 frames per second.</p>
 */
public final class GameCanvas extends Canvas implements Runnable
{
	/* Static variables/fields */
	
	/**
	 * Game over so the canvas does not respond to keys anymore and so on...
	 */
	public static boolean gameOver = false;
	
	/**
	 * The game canvas has to be repainted
	 */
	private static boolean dirty = false;
	
	/**
	 * A full repaint was requested; the status bar is drawn only then
	 */
	private static boolean repaintRequested = false;
	
	/**
	 * Needed to know if the screen has to be refreshed completely.
	 */
	public boolean needsRedraw;
	
	/**
	 * True if the queued input has to be processed
	 */
	private static boolean hasInput = false;
	
	/**
	 * While true the cursor is not drawn
	 */
	public static boolean showBoard = true;
	
	/**
	 * Stores state of whether a key is being held. The direction in which we shall
	 * move is stored on the input queue,
	 */
	public static boolean keyHeld = false;
		
	/**
	 * On of the gameStates
	 */
	public static int gameState = 0;
	
	/**
	 * Width of the board/map/screen
	 */
	public static int width;
	
	/**
	 * Height of the board/map/screen
	 */
	public static int height;
	
	/**
	 * If set, the next key press only forces a full redraw of the canvas.
	 */
	public static boolean resumePending = false;
	
	/**
	 * Set once the canvas is shown; only then cell updates are queued for redrawing.
	 */
	private boolean active = false;
	
	/**
	 * The number of time steps before a held direction key is repeated.
	 */
	private static int keyDelay = 0;
				
	/**
	 * Input buffer
	 */
	private int inputBuffer[];
	
	/**
	 * Input buffer pointer start
	 */
	private int inputHead;
	
	/**
	 * Input buffer pointer end
	 */
	private int inputTail;
	
	/**
	 * Status line or message of the game
	 */
	private String message = null;
		
	/**
	 * Board cells queued for redrawing
	 */
	private Stack queuedCells = null;
	
	/**
	 * A static instance of this class to be able to queue cells in static methods
	 */
	private static GameCanvas instance = null;
		
	/**
	 * required by threading
	 */
	protected Thread thread;
	
	/**
	 * The double buffer image for the canvas
	 */
	private Image buffer = null;
		
	/**
	 * Needed to be able to return to the menu
	 */
	protected GameMIDlet midlet = null;
	
	/**
	 * The cursor moved by the player
	 */
	public Player cursor = null;
	
	/**
	 * The game board
	 */
	public Board board = null;
	
	/**
	 * The state machine to change in different gameStates
	 */
	protected GameStateMachine game = null;
	
	/**
	 * The graphical status bar of the game
	 */
	public GameBoard statusBar = null;
		
	/**
	 * The font used to draw text
	 */
	public static FontSet font = ResourceLoader.loadFont(0);
		
	/**
	 * Creates the canvas for the given level
	 */
	public GameCanvas(GameMIDlet midlet, int level)
	{
		this.midlet = midlet;
		
		GameCanvas.instance = this;

		GameCanvas.gameOver = false;
		GameCanvas.hasInput = true;
		
		this.active = false;
		
		GameCanvas.keyHeld = false;

		GameCanvas.resumePending = false;
		
		this.needsRedraw = true;
		
		GameCanvas.gameState = 0;
		this.inputHead = 0;
		this.inputTail = 0;

		GameCanvas.width = 128;
		GameCanvas.height = 128;
		// The layout takes the whole 128x128 screen, status line included, as the menus do.
		this.setFullScreenMode(true);
		
		// The capacity must match the bound checked in enqueueInput.
		int inputCapacity = 15;
		
		this.inputBuffer = new int[inputCapacity];
		this.queuedCells = new Stack();
		
		// create the status bar
		this.statusBar = new GameBoard();
		
		// init the cursor
		this.cursor = new Player(0, 0);
	
		// create the game state machine
		this.game = new GameStateMachine(this, level);
		
		// create imagebuffer
		if(! this.isDoubleBuffered())
		{
			// Only devices without built-in double buffering get an off-screen image. paint draws
			// into it and copies it to the screen in one step.
			this.buffer = Image.createImage(GameCanvas.width, GameCanvas.height);
		}
		
		// stop the music
		MusicPlayer.stop();
	}
	
	/**
	 * Called immediately before the Canvas becomes visible.
	 */ 
	protected final void showNotify() 
	{
		 this.needsRedraw = true;
		 GameCanvas.keyHeld = false;
	}
	
	/**
	 * Starts the canvas loop
	 */
	public final synchronized void startLoop()
	{
		this.thread = new Thread(this); 
		this.needsRedraw = true;
		this.thread.start();
	}
	
	/**
	 * Stops the canvas loop
	 */
	public final synchronized void stopLoop() 
	{
		// Clearing thread makes run leave its loop at the next check and then release the
		// resources.
		if(!GameCanvas.gameOver || this.thread != null)
		{
			this.thread = null;
		}
		GameCanvas.gameOver = true;
		GameCanvas.requestRepaint();
		// After this, queueMarker must not be called, because it dereferences instance.
		GameCanvas.instance = null;
	}
	
	/**
	 * Static version of repaint request
	 */
	public static synchronized void requestRepaint()
	{
		GameCanvas.dirty = true;
	}
	
	/**
	 * Queues a board cell for redrawing
	 */
	public static synchronized void queueMarker(int col, int row) 
	{
		// Cells are queued only after run has seen the canvas shown. Before that, a full draw
		// covers them anyway.
		if(GameCanvas.instance.active) 
		{
			Point newMark = new Point(col, row);
			GameCanvas.instance.queuedCells.push(newMark);
	    }
		GameCanvas.dirty = true;
	}
	
	/**
	 * Request a full repaint 
	 */
	public static synchronized void requestFullRepaint()
	{
		GameCanvas.repaintRequested = true;
	}
	
	
	/**
	 * Queue the given direction on the end of the input queue.
	 */
	private void enqueueInput(int buttonDirection)
	{
		// inputs beyond the buffer size are dropped
		GameCanvas.hasInput = true;
		// The queue is a linear buffer, not a ring. Once 15 entries are waiting, further inputs
		// are dropped until dequeueInput drains it.
		if(this.inputTail < 15) this.inputBuffer[this.inputTail++] = buttonDirection;
	}
	
	
	/**
	 * Use the next value on the queue of actions.
	 */
	private int dequeueInput() 
	{
		int dir = this.inputBuffer[this.inputHead++];
		
		// When the queue is drained, both indices reset to 0, so the full capacity is available
		// again.
		if(this.inputHead == this.inputTail) 
		{
			this.inputTail = 0;
			this.inputHead = 0;
		}
		
		return dir;
	}
	
	
	/**
	 * Selects the cell under the cursor as first or second of a pair, depending on the game state.
	 */
	private void activateCursor()
	{
		GameCanvas.keyHeld = false;
		switch(GameCanvas.gameState)
		{
			// select the first of a pair
			case 1:
				// if the position is not empty nothing will happen
				if(Board.isEmpty(this.cursor.column, this.cursor.row))
				{
					this.board.selectFirst(this.cursor.column, this.cursor.row);
					
					this.game.state = 1;
					GameCanvas.gameState = 0;
				}
				break;
			// select the second of a pair
			case 2:
				// if the position is not empty nothing will happen
				if(Board.isEmpty(this.cursor.column, this.cursor.row))
				{
					this.board.selectSecond(this.cursor.column, this.cursor.row);
					
					this.game.state = 2;
					GameCanvas.gameState = 0;
				}
				break;
			default:
		}
	}
	
	/**
	 * If the game waits for a key press (game state 4), advances the state machine to the next state.
	 */
	private void resetState()
	{
		// Key presses only advance the state machine while it waits in game state 4.
		if(GameCanvas.gameState == 4)
		{
			switch(this.game.state)
			{
				case 0:
					this.game.state = 7;
					GameCanvas.gameState = 0;
					GameCanvas.showBoard = false;
					break;
				case 9:
					this.game.state = 4;
					GameCanvas.gameState = 0;
					break;
				case 10:
					this.game.state = 5;
					GameCanvas.gameState = 0;
					break;
				case 11:
					this.game.state = 0;
					GameCanvas.gameState = 1;
					this.needsRedraw = true;
					break;
				default:
			}
		} 
		
	}
	
	/**
	 * Draws the whole scene
	 * @param graphics
	 */
	public final void paintScene(Graphics graphics)
	{
		// Fill the background
		graphics.setColor(15980945);
		graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
						
		// Draw the gameboard itself, I mean the chips and the background
		if(this.board != null)
		{
			this.board.draw(graphics);
		}
		
		if(!GameCanvas.showBoard && this.game.state == 0)
		{
			graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
			this.cursor.draw(graphics);
		}
	}
	
	/**
	 * Releases the references so they can be garbage collected
	 */
	private void releaseResources()
	{
		this.buffer = null;		
		this.inputBuffer = null;
		this.queuedCells = null;
		this.cursor = null;
		this.game = null;		
		this.board.release();
		this.board = null;
		this.statusBar.release();
		this.statusBar = null;
	}
	
	/**
	 * This method is called if the user hits a key in this canvas and control the player/cursor.
	 * Direction codes: 0 up, 1 right, 2 down, 3 left.
	 */
	protected final synchronized void keyPressed(int keyCode)
	{
		// New repaint needed
		if(this.isShown() && GameCanvas.resumePending)
		{
			this.needsRedraw = true;
			GameCanvas.resumePending = false;		
		// leave the game over screen
		} else if(GameCanvas.gameOver)
		{
			MusicPlayer.stop();
			this.midlet.showMenuAfterGame(GameCanvas.gameOver);
			return;
		}
		
		// In game state 0, keys are ignored apart from the resume and game-over handling above.
		if(GameCanvas.gameState == 0)
		{
			return;
		} else
		{
			this.resetState();
		}
		
		// delay before a held direction key is repeated
		GameCanvas.keyDelay = 3;
		
		GameCanvas.hasInput = true;
		
		switch(keyCode)
		{
			// soft keys, * and # return to the menu
			case -7:
			case -6:
			case 21:
			case 22:
			case Canvas.KEY_POUND:
			case Canvas.KEY_STAR:
				
				this.midlet.showMenuAfterGame(GameCanvas.gameOver);
				return;

			case Canvas.KEY_NUM8:
				this.enqueueInput(2);
				GameCanvas.keyHeld = true;
				return;
			case Canvas.KEY_NUM6:
				this.enqueueInput(1);
				GameCanvas.keyHeld = true;
				return;
			case Canvas.KEY_NUM4:
				this.enqueueInput(3);
				GameCanvas.keyHeld = true;
				return;
			case Canvas.KEY_NUM2:
				this.enqueueInput(0);
				GameCanvas.keyHeld = true;
				return;
			case Canvas.KEY_NUM5:

				this.activateCursor();
				return;
		}
		
	    // getGameAction may throw IllegalArgumentException for codes that are not valid keys, so
	    // the exception is ignored.
	    try
	    {
		    // Get the game action generated by this key
		    switch(this.getGameAction(keyCode))
		    {
		    	case Canvas.DOWN:
		    		this.enqueueInput(2);
		    		GameCanvas.keyHeld = true;
		    		break;
		    	case Canvas.RIGHT:
		    		this.enqueueInput(1);
		    		GameCanvas.keyHeld = true;
		    		break;
		    	case Canvas.LEFT:
		    		this.enqueueInput(3);
		    		GameCanvas.keyHeld = true;
		    		break;
		    	case Canvas.UP:
		    		this.enqueueInput(0);
		    		GameCanvas.keyHeld = true;
		    		break;
		
		    	case Canvas.FIRE:
		    		this.activateCursor();
		    		break;
		    }
	    } catch(IllegalArgumentException iae)
	    {
	    	
	    }
	}
	
	/**
	 * Reset the key state.
	 */
	protected final void keyReleased(int keyCode)
	{
		GameCanvas.keyHeld = false;
	}
		
	/** 
	 * This method is called to show/draw the canvas.
	 * @param grapics a graphics object to draw to
	 */
	protected final synchronized void paint(Graphics graphics)
	{
		Graphics oldGraphics = null;
		
		// draw into the off-screen buffer if the device is not double buffered
		if(this.buffer != null) 
		{
			oldGraphics = graphics;
			graphics = this.buffer.getGraphics();
		}
		
		graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
		
		// on a full redraw fill the display with the background color first
		if(this.needsRedraw)
		{
			graphics.setColor(15980945);
			graphics.fillRect(0, 0, GameCanvas.width, GameCanvas.height);
			this.needsRedraw = false;
			GameCanvas.dirty = true;
			GameCanvas.repaintRequested = true;
			// A full redraw paints every cell, so any queued cells would only be drawn twice.
			this.queuedCells.removeAllElements();
		}
		
		if(this.game.finished)
		{
			this.board.draw(graphics);
			this.game.finished = false;
		}
		
		// Redraw only the queued cells if there are any, otherwise the whole board
		if(!GameCanvas.gameOver && !this.queuedCells.empty())
		{
			while(!this.queuedCells.empty())
			{
				Point currentPoint = (Point) this.queuedCells.pop();
				// Queued cells are clamped into the 6x6 board, so drawCell never indexes outside
				// map.
				currentPoint.x = currentPoint.x < 0 ? 0 : currentPoint.x;
				currentPoint.y = currentPoint.y < 0 ? 0 : currentPoint.y;
				currentPoint.x = currentPoint.x >= 6 ? 5 : currentPoint.x;
				currentPoint.y = currentPoint.y >= 6 ? 5 : currentPoint.y;
				
				if(this.board != null)
				{
					this.board.drawCell(graphics, currentPoint.x, currentPoint.y);
				}
			}
		} else 
		{
			if(this.board != null)
			{
				this.board.draw(graphics);
			}
		}
		
		if(!GameCanvas.showBoard && this.game.state == 0)
		{
			graphics.setClip(0, 0, GameCanvas.width, GameCanvas.height);
			this.cursor.draw(graphics);
		}
		
		// Draw status bar
		if(GameCanvas.repaintRequested && !GameCanvas.gameOver && GameCanvas.gameState != 4 && this.game.state != 6)
		{
			this.statusBar.draw(graphics);
		}
		
		// Draw lost / level message
		switch(this.game.state)
		{
			case 8:
				this.message = GameMIDlet.texts.getText("game_loose");
				
				if(GameCanvas.font != null)
				{
					// This vertically centres the text above the status bar. For example, (128 -
					// 16 - 8) >> 1 = 52 when clipHeight is 16 and the text is 8 high. The loss
					// message is raised by one text height.
					int labelY = (GameCanvas.height - GameBoard.clipHeight - GameCanvas.font.stringHeight(this.message)) >> 1;
					GameCanvas.font.drawString(graphics, MathUtil.centerOffset(GameCanvas.width, GameCanvas.font.stringWidth(this.message)), labelY - GameCanvas.font.stringHeight(this.message), this.message);
				}
				
				break;
			case 11: 
				this.message = GameMIDlet.texts.getText("lev") + " " + GameStateMachine.level;
				
				if(GameCanvas.font != null)
				{
					int labelY = (GameCanvas.height - GameBoard.clipHeight - GameCanvas.font.stringHeight(this.message)) >> 1;
					GameCanvas.font.drawString(graphics, MathUtil.centerOffset(GameCanvas.width, GameCanvas.font.stringWidth(this.message)), labelY, this.message);
				}
				break;
			default:
		}
		
		// draw game over
		if(GameCanvas.gameOver)
		{
			this.message = GameMIDlet.texts.getText("game_over");
			
			if(GameCanvas.font != null)
			{
				GameCanvas.font.drawString(graphics, MathUtil.centerOffset(GameCanvas.width, GameCanvas.font.stringWidth(this.message)), (GameCanvas.height - GameBoard.clipHeight - GameCanvas.font.stringHeight(this.message)) >> 1, this.message);
			}
		}
		
		if(oldGraphics != null) 
		{
			// This copies the finished off-screen frame to the screen in one step to avoid
			// flicker.
			oldGraphics.drawImage(this.buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
		}
		
		// repaint done
		GameCanvas.dirty = false;
		GameCanvas.repaintRequested = false;
	}
	
	/** 
	 * The main game-loop that does the following things sequentially:
	 *
	 * - check for user input and adjust the state of the game
	 * - repaint the game
	 * - wait for a specified time in order to save energy on the mobile device
	 */
	public final void run()
	{
		Thread current = Thread.currentThread();
		try
		{
			// The loop ends when stopLoop clears thread or startLoop replaces it.
			while(this.thread == current)
			{
				long now = System.currentTimeMillis();
				
				// do the logic
				synchronized(this)
				{

					if(this.isShown())
					{
						this.active = true; // allow cell updates to be queued

						if(!GameCanvas.gameOver)
						{
							// advance the game state
							this.game.update();
	
							// check for user input
							if(GameCanvas.hasInput)
							{	
								// take the next queued direction once the cursor has stopped moving
								if(this.inputTail > 0 && !this.cursor.moving)
								{
									// Only one queued direction is taken per step, and only while
									// the cursor is not moving, so each key press moves one cell.
									this.cursor.move(this.dequeueInput());
								} else
								{
									this.cursor.move(-1);
								}
							}
							
							// repeat the cursor direction while a key is held, once the key delay has run out
							if(GameCanvas.keyHeld && !this.cursor.moving)
							{
								// The post-decrement fires at 0 and the counter is reset to 0, so
								// after the first delay a held key repeats on every step in which
								// the cursor has stopped.
								if(GameCanvas.keyDelay-- == 0)
								{
									this.enqueueInput(this.cursor.direction);
									// reset the keyDelay
									GameCanvas.keyDelay = 0;
								}							
							}
						}
					}
				}
				
				// Repaint the scene if necessary...
				if(this.isShown() && (GameCanvas.dirty || GameCanvas.repaintRequested || this.needsRedraw)) 
				{
					this.repaint();
					// Application tells the serviceRepaints() method to process any pending repaint requests.
					this.serviceRepaints();
				}
				
				// Steps are spaced 50 ms apart, about 20 per second. A step that took 30 ms waits
				// 20 ms. A step that overran only yields.
				long delay = 50 - (System.currentTimeMillis() - now);

				if(delay > 0)
				{
					synchronized (this)
					{
						// wait releases the monitor, so the synchronized keyPressed and paint can
						// run during the pause.
						this.wait(delay);
					}
				} else
				{
					Thread.yield();
				}				
			}
		} 
		catch(InterruptedException e)
		{

		}
		
		// This runs once the loop ends or is interrupted.
		this.releaseResources();
	}
}
