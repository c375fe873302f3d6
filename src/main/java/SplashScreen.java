import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *
 * <p>
 * This is a splashscreen class used when the game is started.
 * </p>
 * <p>
 * It shows the intro frames one after another, either timed or on a key press.
 * </p> 
 */
public final class SplashScreen extends Canvas 
{
	
	/**
	 * True once all intro frames have been shown
	 */
	private boolean introFinished = false;
	
	/**
	 * Set when the intro may be closed
	 */
	private boolean skipRequested = false;
	private final GameMIDlet midlet;
	
	/**
	 * Intro frames
	 */
	private Image[] frames = new Image[2];
	
	/**
	 * The timer used to show the intro sequentially
	 */
	private Timer timer = null;
	
	/**
	 * Stores the current intro state
	 */
	private int stage = 0;
	
	/**
	 * Loads the intro frames.
	 */
	public SplashScreen(GameMIDlet midlet)
	{
		this.midlet = midlet;
		this.setFullScreenMode(true);
		
		// load intro frames
		for(int f = 0; f < frames.length; f++)
		{
			// Frames are named intro_1 and intro_2. paint shows frames[stage - 1].
			this.frames[f] = ResourceLoader.loadImageQuietly("intro_" + (f + 1)); 
		}
	} 
	
	/**
	 * Shows the next frame.
	 */
	public final void advance()
	{
		// Any pending timer is cancelled first, so a key press and a timed advance cannot both
		// move on a stage.
		if (this.timer != null) this.timer.cancel();
		
		if (stage < 2)
		{
			stage++;
					
			// start timer and handle next frame transition
			timer = new Timer();
			TimerTask task = new TimerTask()
			{
				public void run()
				{
					advance();
				}
			};		
			
			// The first frame stays 5 seconds and the second 10. The task calls advance on the
			// timer thread.
			timer.schedule(task, stage == 1 ? 5000 : 10000);
			
			// show next frame
			repaint();
			serviceRepaints();
		} else
		{
			// done (forced or automatic)
			introFinished = true;
			
			// close now if closing was already requested
			if(skipRequested)
			{
				finish();
			}						
		}	
	}
	
	/**
	 * Starts the interaction
	 */
	public final void startIfIdle()
	{
		// This only starts the intro once. paint needs stage to be at least 1 to pick a frame.
		if(stage == 0)
		{
			advance();
		}
	}
	
		
	private void finish()
	{
		// The first call finds the timer that advance created and clears it; a key pressed after
		// that finds no timer and does nothing.
		if(timer == null) return;
		timer.cancel();				
		timer = null;				
		this.midlet.showMainMenu();
		
		// kill images
		for(int f = 0; f < frames.length; f++)
		{
			this.frames[f] = null;
		}
	}
		
	public final void markSkippable()
	{
		skipRequested = true;
		
		// The intro closes only when it has finished and skipping was requested, in either order.
		if(introFinished)
		{
			finish();
		}
	}		
	
	/** 
	 * This method is called to show/draw the splash screen. 
	 * @param grapics a graphics object to draw to
	 */
	public final synchronized void paint(Graphics graphics)
	{
		/* Get next frame to display */
		Image nextFrame = this.frames[this.stage - 1];
		
		int frameWidth = nextFrame.getWidth();
		int frameHeight = nextFrame.getHeight();
		final int canvasWidth = 128;
		final int canvasHeight = 128;
		
		// avoid clipping
		graphics.setClip(0, 0, canvasWidth, canvasHeight);
		
		
		// Fill the display with black
		graphics.setColor(0);
		graphics.fillRect(0, 0, canvasWidth, canvasHeight);
		
		// draw frame image
		graphics.drawImage(nextFrame, MathUtil.centerOffset(canvasWidth, frameWidth), MathUtil.centerOffset(canvasHeight, frameHeight), Graphics.LEFT | Graphics.TOP);
	} 
	
	/**
	 * Advances the intro on any key, or closes it once it is finished and closing was requested.
	 * @param keyCode The key pressed
	 */
	public final void keyPressed(int keyCode)
	{
		// Before the end, any key skips to the next frame. Afterwards, a key closes the intro only
		// if skipping was requested.
		if(!this.introFinished)
		{
			advance();
		}else if(skipRequested)
		{
			finish();
		}
	}
}
