/*
 * The player token on a 6×6 grid of 21×19-pixel cells. move is called once per tick: a new
 * direction steps the target cell, wrapping at the edges, and later calls with -1 slide the sprite
 * 5 pixels per call until it snaps onto the target. Each call also queues redraw markers around
 * the drawn cell and advances the animation frame on every second call. draw places the sprite
 * using the cell, the pixel offset and a board origin fixed in the constructor.
 */
import javax.microedition.lcdui.Graphics;

public final class Player {
    public boolean          moving;
    /**
     * column and row are the target cell, while x and y are the cell the sprite is drawn from
     * during a slide.
     */
    public int              column;  // cell position
    public int              row;
    public int              x;
    public int              y;
    private int             offsetX;        // position not stored in 'int x' and 'int y'
    private int             offsetY;
    private int             drawX;
    private int             drawY;
    protected int           direction;
    /**
     * Starts at 1 and counts down so that frame grows on every second move call.
     */
    private int             stepCounter;
    private int             frame;
      
    private SpriteSheet     sprite              = null;
    
    /*
     * constructs a sprite at (col, row) in the playing field
     */
    public Player ( int col, int row )
    {
        sprite  = ResourceLoader.getSprite(1);
        frame = 0;
        // 126 and 114 are six cells of 21 and 19 pixels. The board is centred across the screen
        // and within the height above the status strip, and clamped at 0 on smaller screens.
        drawX = MathUtil.centerOffset(GameCanvas.width, 126 );
        // GameBoard.clipHeight is read now, so it reflects whatever GameBoard set before this
        // constructor ran.
        drawY = MathUtil.centerOffset(GameCanvas.height - GameBoard.clipHeight, 114 );
        if( drawX < 0 )
            drawX = 0;
        if( drawY < 0 )
            drawY = 0;
        x = column = col;
        y = this.row = row;
        offsetX = offsetY = 0;
        direction = -1;
        moving = false;
        stepCounter = 1;
    }
    
    /**
     * dir is 0 for up, 1 for right, 2 for down, 3 for left, or -1 to continue. After the slide
     * step, the 3×3 cells around (x, y) are queued for redraw, and at an edge cell this includes
     * indices -1 or 6.
     */
    public final void move(int dir) {
        /* -1: no new direction, keep the current one */
        if(dir!=-1) {
            direction=dir;
            moving=true;
        }
        
        // x or y keeps the old cell while row or column moves to the new one. At an edge the
        // target wraps, so up from row 0 sets y to 0 and row to 5.
        switch(dir) {
            case 0:     // up
                if(row>0) y=row--;
                else {
                    y=row;
                    row=5;
                }
                break;
            case 2:     // down
                if(row<5) y=row++;
                else {
                    y=row;
                    row=0;
                }
                break;
            case 3:     // left
                if(column>0) x=column--;
                else {
                    x=column;
                    column=5;
                }
                break;
            case 1:     // right
                if(column<5) x=column++;
                else {
                    x=column;
                    column=0;
                }
                break;
        }
        
        // This runs in the same call as a new direction, so the first 5-pixel step happens
        // immediately.
        if(moving) {
            switch(direction) {
                case 0:     // up
                    // From row 0 the sprite does not slide. It jumps straight to row 5, clears
                    // offsets and stops, with the old edge cell queued for redraw. The other three
                    // directions mirror this.
                    if(y>0) offsetY-=5;
                    else {
                        GameCanvas.queueMarker(x,0);
                        y=5;
                        offsetX=offsetY=0;
                        moving=false;
                    }
                    break;
                case 1:     // right
                    if(x<5) offsetX+=5;
                    else {
                        GameCanvas.queueMarker(5,y);
                        x=0;
                        offsetX=offsetY=0;
                        moving=false;
                    }
                    break;
                case 2:     // down
                    if(y<5) offsetY+=5;
                    else {
                        GameCanvas.queueMarker(x,5);
                        y=0;
                        offsetX=offsetY=0;
                        moving=false;
                    }
                    break;
                case 3:     // left
                    if(x>0) offsetX-=5;
                    else {
                        GameCanvas.queueMarker(0,y);
                        x=5;
                        offsetX=offsetY=0;
                        moving=false;
                    }
                    break;
            }
            
            /* snap to grid */
            if((Math.abs(offsetX)>=20) || (Math.abs(offsetY)>=18) ) {
                // Snaps after four 5-pixel steps, since 20 reaches 20 horizontally and 18
                // vertically. Up from row 3 gives offsetY -5, -10, -15, -20, then y becomes 2.
                offsetX=offsetY=0;
                x=column;
                y=row;
                moving=false;
            }
        }
        
        /* queue an update on the 9 nearby cells */
        for(int i=x-1;i<=x+1;++i)
            for(int j=y-1;j<=y+1;++j)
                GameCanvas.queueMarker(i,j);
        
        // Runs whether or not the player is moving, so the sprite animates while standing still.
        if(stepCounter--<=0) {
            frame++;
            stepCounter=1;
        }
    }
    
    public final void draw(Graphics g) {
        // The frame index cycles through all frames but the last; with frameCount 4 the frames
        // shown are 0, 1 and 2.
        sprite.setFrame(frame%(sprite.frameCount - 1));
        sprite.draw(g, (x*21 ) + offsetX + drawX, (y*19 ) + offsetY + drawY);
    }
}
