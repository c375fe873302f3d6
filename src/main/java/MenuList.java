/*
 * Concrete menu layout and painting on top of MenuCanvas. refresh measures title, items and
 * soft-key labels, works out how many item rows fit, and sets item x positions according to the
 * alignment mode. navigate moves the selection with wrap-around and scrolls the visible window.
 * paint draws the background image or a solid fill, the title, the visible rows with shadows, the
 * selection and the soft-key labels. The background image is static and shared by every menu, and
 * selectBackground switches it between the intro image and a snapshot of the game scene.
 */
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public abstract class MenuList extends MenuCanvas {
    /**
     * Modes for setAlignment. LEFT and any unknown value centre the widest item, RIGHT centres
     * each item on its own, FIXED starts at menuX, and FREE leaves positions unchanged.
     */
    private static final int ALIGNMENT_LEFT  = 0;
    private static final int ALIGNMENT_RIGHT = 1;
    private static final int ALIGNMENT_FIXED = 2;
    private static final int ALIGNMENT_FREE  = 3;

    protected int menuY;
    protected int menuX;
    
    private int selected;
    private int highlighted;
    
    private int iconX;
    private int textX;
    
    private int alignment;
    /**
     * Per-item x positions, filled only in RIGHT mode and indexed by absolute item index.
     */
    private int[] itemIconX;
    private int[] itemTextX;
        
    /**
     * Static images are shared by every menu, so the intro image is loaded only once per run.
     */
    private static Image   introImage       = null;
    private static Image    backgroundImage = null;
    private static Image   currentImage    = null;
    private Image          cursorImage    = null;
    
    public MenuList(String title) {
        super(title);
        if (introImage == null) {
            loadImage("intro_2");
            currentImage = introImage;
        }
        // These setters each trigger refresh, so visibleCount and positions are recomputed with
        // the final position and fonts.
        setMenuPosition(8, 52);
        setAlignment(ALIGNMENT_FIXED);
        setItemFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        setTitleFont(Font.FACE_SYSTEM   , Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        setSoftKeyFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
            
        selected = 0;
        // -1 means no row is highlighted. Otherwise the value counts rows from firstVisible, not
        // from the first item.
        highlighted = -1;
    }
    
    /**
     * Whatever resource name is given, the result is stored in introImage. On IOException the old
     * image is kept.
     */
    protected static void loadImage(String resName) {
        try {
            introImage = ResourceLoader.loadImage(resName);
        } catch (IOException ex) {
            ex.printStackTrace();
        }       
    }
    
    /**
     * With useIntro false, canvas must be non-null: the game scene is painted into a new
     * screen-sized image that then becomes the menu background.
     */
    protected static void selectBackground(boolean useIntro, GameCanvas canvas) {
        if (useIntro) {
            currentImage = introImage;
            return;
        }
        backgroundImage = Image.createImage
                (GameCanvas.width, GameCanvas.height);
        canvas.paintScene(backgroundImage.getGraphics());
        currentImage = backgroundImage;
    }
    
    public final void setMenuPosition(int menuX, int menuY) {
        this.menuX = menuX;
        this.menuY = menuY;
    }
    
    public final String getItem(int index) {
        // Image items fail this cast, so only string items can be fetched.
        return (String) items.elementAt(index);
    }

    public final int getSelectedIndex() {
        return selected;
    }
    
    /**
     * LEFT and RIGHT change nothing except to repaint.
     */
    public final void navigate(int direction) {
        switch(direction) {
            case UP : 
                if(selected>0) {
                    selected--;
                    if(selected<firstVisible) firstVisible--;
                } else {
                    // Wraps to the last item and scrolls so it is the bottom row. With 5 items and
                    // visibleCount 3, selected becomes 4 and firstVisible becomes 2.
                    selected = items.size() - 1;
                    firstVisible = selected - (visibleCount - 1);
                    if(firstVisible<0) firstVisible = 0;
                }
                break;
            case DOWN :
                if(selected<items.size()-1) {
                    selected++;
                    if(selected-firstVisible>visibleCount-1) firstVisible++;
                } else {
                    // Wraps to the first item and scrolls back to the top.
                    selected = 0;
                    firstVisible = 0;
                }
                break;
        }
        
        repaint();
    }
    
    public final void setAlignment(int alignment) {
        switch (alignment) {
        case ALIGNMENT_LEFT   :
            this.alignment = ALIGNMENT_LEFT  ;
            break;
        case ALIGNMENT_RIGHT  :
            this.alignment = ALIGNMENT_RIGHT ;
            break;
        case ALIGNMENT_FIXED  :
            this.alignment = ALIGNMENT_FIXED ;
            break;
        case ALIGNMENT_FREE   :
            this.alignment = ALIGNMENT_FREE  ;
            break;
        default: this.alignment = ALIGNMENT_LEFT;
        }
    }

    private void layoutByAlignment(int alignment) {
        switch(alignment) {
            case ALIGNMENT_RIGHT: layoutRightAligned();     break;
            case ALIGNMENT_FIXED: layoutFixed();            break;
            case ALIGNMENT_FREE :                           break;
            // Both ALIGNMENT_LEFT and the default case go through the centring layout.
            case ALIGNMENT_LEFT : default: layoutCentered();     break;
        }
    }
    
    /**
     * Centres the widest item's block. With a cursor image, the block is the cursor, a 3-pixel gap
     * and the text. Requires at least one item, since item 0 is read.
     */
    private void layoutCentered() {
        int width = itemWidth(0);
        int tmp_width;
        for(int i=1;i<items.size();++i)
            if((tmp_width=itemWidth(i))>width) width=tmp_width;
        
        if(cursorImage!=null) {
            iconX = MathUtil.centerOffset(screenWidth, width+3+cursorImage.getWidth());
            textX = iconX+cursorImage.getWidth()+3;
        } else {
            iconX = 0;
            textX = MathUtil.centerOffset(screenWidth, width);
        }
    }

    /**
     * Each item is centred by its own width, and the cursor sits its width plus 3 pixels to the
     * left of that item's text.
     */
    private void layoutRightAligned() {
        itemIconX = null;
        itemTextX = null;
        
        itemIconX = new int[items.size()];
        itemTextX = new int[items.size()];
        if(cursorImage!=null) {
            for(int i=0;i<items.size();++i) {
                itemTextX[i] = MathUtil.centerOffset(screenWidth, itemWidth(i));
                itemIconX[i] = itemTextX[i] - cursorImage.getWidth() - 3;
            }
        } else {
            for(int i=0;i<items.size();++i) {
                itemTextX[i] = MathUtil.centerOffset(screenWidth, itemWidth(i));
                itemIconX[i] = itemTextX[i];
            }
        }
    }

    /**
     * Text starts at menuX, shifted past the cursor and a 3-pixel gap when there is a cursor. With
     * the defaults and no cursor, textX is 8.
     */
    private void layoutFixed() {
        if(cursorImage!=null) {
            iconX = menuX;
            textX = iconX+cursorImage.getWidth()+3;
        } else {
            iconX = 0;
            textX = menuX;
        }                
    }

    public final void select() {
        commandAction(List.SELECT_COMMAND, this);
    }

    protected final void refresh() {
        int softWidth = 0;
        
        if (title != null) {
            titleX      =
                    MathUtil.centerOffset(screenWidth, titleFont.stringWidth(title));
            titleHeight = titleFont.getHeight();
        }

        itemHeight  = itemFont.getHeight();
        // Font height minus 5, so a label drawn at screenHeight - softKeyY - 5 sits exactly one
        // font height above the bottom edge.
        softKeyY    = softKeyFont.getHeight() - 5;
        if (leftCommand != null) {
            softWidth = softKeyFont.stringWidth(leftCommand.getLabel());
        }
        // softKeyWidth is the wider of the two labels, and paint right-aligns against it.
        if ((rightCommand != null) && (softKeyFont.stringWidth(rightCommand.getLabel()) > softWidth)) {
            softWidth = softKeyFont.stringWidth(rightCommand.getLabel());
        }
        softKeyWidth =  softWidth;
        
        // Space left after the menu offset, title, soft keys and one reserved row. The division
        // below rounds up. For example, 128 - 52 - 16 - 10 - 16 = 34, and 34 / 16 gives 2 with
        // remainder 2, so 3 rows. A negative space yields zero or fewer rows.
        int visible = screenHeight - menuY
                - titleHeight - softKeyY - itemHeight;
        visibleCount = visible / itemHeight;
        visibleCount += (visible % itemHeight > 0) ? (1) : (0);
        
        // Layout is skipped with no items, because the centring layout reads item 0.
        if (items.size() > 0)
            layoutByAlignment(alignment);

        repaint();
    }
    
    public final synchronized void paint(Graphics g) {
        Graphics    screenGraphics  = null;
                        
        // Without platform double-buffering, everything is drawn into buffer and copied to the
        // screen in one step at the end.
        if (buffer != null) {
            screenGraphics = g;
            g = buffer.getGraphics();
        }

        g.setClip(0, 0, screenWidth, screenHeight);
        if(currentImage!=null) {
            int width = currentImage.getWidth();
            int height = currentImage.getHeight();
            g.drawImage(currentImage, MathUtil.centerOffset(screenWidth, width), MathUtil.centerOffset(screenHeight, height), Graphics.TOP | Graphics.LEFT);
        } else {
            g.setColor(0xf3d991);
            g.fillRect(0, 0, screenWidth, screenHeight);
        }
        
        if(title!=null) {
            g.setFont(titleFont);
            g.setColor(0);
            // Each text is drawn twice, first in black one pixel down and right as a shadow, then
            // in its colour on top.
            g.drawString(title, titleX + 1, menuY + 1, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xfed567);
            g.drawString(title, titleX, menuY, Graphics.TOP | Graphics.LEFT);
        }
        
        // Shows at most visibleCount rows starting at firstVisible. Every shown item is cast to
        // String, so image items cannot be painted here.
        int displayCount = visibleCount < items.size() ?
                    visibleCount : items.size();
        g.setFont(itemFont);
        for(int i=0; i < displayCount; ++i) {
            if (alignment == ALIGNMENT_RIGHT) {
                g.setColor(0);
                g.drawString
                        ((String)
                          items.elementAt(firstVisible+i),
                          itemTextX[i + firstVisible] + 1,
                          menuY + titleHeight + i*itemHeight + 1,
                          Graphics.TOP | Graphics.LEFT);
               
                g.setColor(0xffffff);
                g.drawString((String) items.elementAt(firstVisible+i), itemTextX[i + firstVisible],
                        menuY+titleHeight+i*itemHeight, Graphics.TOP | Graphics.LEFT);
            } else {
                g.setColor(0);
                g.drawString((String) items.elementAt(firstVisible+i), textX + 1,
                        menuY+titleHeight+i*itemHeight + 1, Graphics.TOP | Graphics.LEFT);
               
                g.setColor(0xffffff);
                g.drawString((String) items.elementAt(firstVisible+i), textX,
                        menuY+titleHeight+i*itemHeight, Graphics.TOP | Graphics.LEFT);
            }
        }
        // Redraws the highlighted row in red over its white text.
        if(highlighted>-1) {
            g.setColor(0xff0000);
            if(alignment==ALIGNMENT_RIGHT) {
                g.drawString((String) items.elementAt(firstVisible+highlighted),
                        itemTextX[highlighted+firstVisible], menuY+titleHeight+highlighted*itemHeight, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xffffff);
            } else {
                g.drawString((String) items.elementAt(firstVisible+highlighted), textX,
                        menuY+titleHeight+highlighted*itemHeight, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xffffff);
            }
        }
        // With a cursor image, it is drawn 2 pixels above the selected row. Without one, the
        // selected item's text is redrawn in red.
        if (cursorImage!=null) {
            if (alignment == ALIGNMENT_RIGHT) {
                g.drawImage(cursorImage, itemIconX[selected],
                        (selected-firstVisible)*itemHeight +
                        menuY + titleHeight - 2, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(cursorImage, iconX,
                        (selected-firstVisible)*itemHeight +
                        menuY + titleHeight - 2, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            /* draw it in red */
            g.setColor(0xff0000);
            if(alignment==ALIGNMENT_RIGHT) {
                g.drawString((String) items.elementAt(selected), itemTextX[selected],
                        menuY+titleHeight+(selected-firstVisible)*itemHeight, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xffffff);
            } else {
                g.drawString((String) items.elementAt(selected), textX,
                        menuY+titleHeight+(selected-firstVisible)*itemHeight, Graphics.TOP | Graphics.LEFT);
                g.setColor(0xffffff);
            }
            
        }
        
        g.setFont(softKeyFont);
        if(leftCommand!=null) {
            g.setColor(0);
            // The left label starts 1 pixel from the left edge. With a 15-pixel font, softKeyY is
            // 10, so y is 128 - 10 - 5 = 113.
            g.drawString(leftCommand.getLabel(), 1 + 1, screenHeight - softKeyY - 5 + 1, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xfed567);
            g.drawString(leftCommand.getLabel(), 1, screenHeight - softKeyY - 5, Graphics.TOP | Graphics.LEFT);
        }
        if(rightCommand!=null) {
            g.setColor(0);
            // Both labels are placed using softKeyWidth, so only the wider label ends exactly 1
            // pixel from the right edge.
            g.drawString(rightCommand.getLabel(), screenWidth - softKeyWidth - 1 + 1, screenHeight - softKeyY - 5 + 1, Graphics.TOP | Graphics.LEFT);
            g.setColor(0xfed567);
            g.drawString(rightCommand.getLabel(), screenWidth - softKeyWidth - 1, screenHeight - softKeyY - 5, Graphics.TOP | Graphics.LEFT);
        }
        if (screenGraphics != null) {
            screenGraphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }
}
