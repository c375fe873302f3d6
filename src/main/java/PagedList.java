import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Read-only scrolling text pane: items are flattened into wrapped LineItem rows and scrolled a
 * line at a time.
 */
public abstract class PagedList extends MenuCanvas {
    
    private Vector lines = null;
    private static Image logo = null;
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    /** width of the area for item contents, in pixels. */
    private int contentWidth;
    /** height of the scroll indicator track, in pixels. */
    private int scrollTrackHeight;
    /** y top edge of the scroll indicator thumb, in pixels. */
    private int scrollThumbY;
    /** y top edge of the contents area. */
    private int contentTop;
    /**
     * Count of items already turned into lines; items added later are appended incrementally, and
     * resetting it to 0 rebuilds all lines from scratch.
     */
    private int linesBuilt;
    
    /**
     * Sets up the pane: custom fonts, then margins, scroll indicator, and
     * drawable contents.
     */
    public PagedList(String title) {
        super(title);
        
        setItemFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        setTitleFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        setSoftKeyFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        
        setMargins(5, 25, 5);
        scrollThumbY = marginTop;
        contentTop = marginTop;
        
        linesBuilt = 0;
    }
    
    public final void setMargins(int leftMargin, int topMargin, int rightMargin) {
        this.marginLeft = leftMargin;
        this.marginTop = topMargin;
        this.marginRight = rightMargin;
    }
    
    /**
     * Builds display lines for the items added since the last call,
     * wrapping text to the width of the contents area.
     */
    private void buildLines() {
        int x, i;
        LineItem line = null;
        
        // Lines are cleared only when linesBuilt is 0, otherwise previously built lines are kept
        // and new items are appended after them.
        if (lines == null) {
            lines = new Vector();
        } else if (linesBuilt == 0) {
            lines.removeAllElements();
        }
        
        for (i = linesBuilt; i < items.size(); i++) {
            // Left-align all items
            x = marginLeft;
            // Item type 1 is treated as an image; its line gets an empty text so a following text
            // item can share the row.
            if (itemType(i) == 1) {
                line = new LineItem(this, (Image) items.elementAt(i), "");
                lines.addElement(line);
            } else {
                if (lines.size() > 0) {
                    line = (LineItem) lines.lastElement();
                    // Identity comparison with the "" literal set above; only a line created here
                    // as an image-only row matches.
                    if (line.image != null && line.text == "") {
                        // Fit the string in the same line.
                        wrapLine(i, x + line.image.getWidth(), line);
                        continue;
                    }
                }
                wrapLine(i, x, null);
            }
        }
        linesBuilt = items.size();
    }
    
    /**
     * Scrolls the pane up or down by one line.
     */
    final void navigate(int aDirection) {
        switch (aDirection) {
            case UP:
                firstVisible--;
                if (firstVisible < 0) {
                    firstVisible = 0;
                }
                break;
            case DOWN:
                firstVisible++;
                // Clamps so the last page stays full; with fewer lines than fit, scrolling stays
                // at 0.
                if (firstVisible + visibleCount > lines.size()) {
                    firstVisible = lines.size() > visibleCount ? lines.size() - visibleCount : 0;
                }
                break;
        }
        repaint();
    }
    
    /** Recalculates the layout, rebuilds the lines and sets visibleCount
     * correctly.
     */
    final void refresh() {
        int w, x;
        
        if (title != null) {
            titleX = MathUtil.centerOffset(screenWidth, titleFont.stringWidth(title));
        }
        
        itemHeight = itemFont.getHeight() + 1;
        softKeyY = softKeyFont.getHeight() - 5;
        // Width of the wider soft key label.
        x = 0;
        if (leftCommand != null) {
            x = softKeyFont.stringWidth(leftCommand.getLabel());
        }
        if (rightCommand != null) {
            w = softKeyFont.stringWidth(rightCommand.getLabel());
            if (w > x) {
                x = w;
            }
        }
        softKeyWidth = x;
        // The content width, e.g. 176 - 5 - 5 = 166 pixels for a
        // 176-wide screen.
        contentWidth = screenWidth - marginLeft - marginRight;
        
        // Scroll track
        scrollTrackHeight = screenHeight - marginTop - softKeyY;
        
        // contentWidth must be computed before building lines, since wrapping measures against it.
        buildLines();
        // Number of lines that fit, counting a partly visible one.
        visibleCount = (screenHeight - marginTop
        - softKeyY - itemHeight) / itemHeight;
        visibleCount += (screenHeight - marginTop
        - softKeyY - itemHeight) % itemHeight > 0 ? 1 : 0;
        repaint();
    }
    
    private void wrapLine(int i, int x, LineItem line) {
        int w;
        int space;
        int begin;
        int end;
        
        // Width remaining on this row after the starting x offset.
        space = contentWidth - x;
        end = begin = 0;
        char c;
        
        while (end < ((String) items.elementAt(i)).length()) {
            begin = end;
            w = 0;
            // Accumulates character widths until the width first exceeds space, so the scanned run
            // is one character wider than fits; it takes one character even when space is negative.
            while (end < ((String) items.elementAt(i)).length()
            && (w <= space || end == begin)) {
                c = ((String) items.elementAt(i)).charAt(end++);
                w += itemFont.charWidth(c);
            }
            String substring = ((String) items.elementAt(i)).substring(begin, end);
            int index;
            // An embedded newline ends the row there; end++ then skips the newline itself.
            if ((index = substring.indexOf("\n")) > -1) {
                end = begin;
                end += index;
                String ret = ((String) items.elementAt(i)).substring(begin, end);
                if (line == null) {
                    line = new LineItem(this, null, ret);
                } else {
                    line.text = ret;
                }
                if (!lines.contains(line)) {
                    lines.addElement(line);
                }
                end++;
                line = null;
            } else {
                String spaceChar = ((String) items.elementAt(i)).substring(end - 1, end);
                int scanned = end;
                // Backs up to the last space so words are not split; the row then ends just after
                // that space. A row without a space splits its word where the width ran out.
                while (end > begin + 1 && end < ((String) items.elementAt(i)).length()
                && !spaceChar.equals(" ")) {
                    end--;
                    spaceChar = ((String) items.elementAt(i)).substring(end - 1, end);
                }
                if (end == begin + 1 && !spaceChar.equals(" ")) {
                    end = Math.max(scanned - 1, end);
                }
                String ret = ((String) items.elementAt(i)).substring(begin, end);
                if (line == null) {
                    line = new LineItem(this, null, ret);
                } else {
                    line.text = ret;
                }
                if (!lines.contains(line)) {
                    lines.addElement(line);
                }
                line = null;
            }
        }
    }
    
    /** Draws the list contents, title, and soft key labels. */
    public final synchronized void paint(Graphics aGraphics) {
        int x;
        int y;
        int i;
        LineItem line;
        Graphics actualGraphics;
        
        actualGraphics = null;
        // When a back buffer exists, drawing goes to it and is copied to the screen at the end.
        if (buffer != null) {
            actualGraphics = aGraphics;
            aGraphics = buffer.getGraphics();
        }
        aGraphics.setClip(0, 0, screenWidth, screenHeight);
        aGraphics.setColor(0xF3D991);
        aGraphics.fillRect(0, 0, screenWidth, screenHeight);
        
        // Draw logo if exists
        if (logo != null) {
            x = logo.getWidth();
            y = logo.getHeight();
            aGraphics.drawImage(logo, MathUtil.centerOffset(screenWidth, x),
            MathUtil.centerOffset(screenHeight, y),
            Graphics.LEFT | Graphics.TOP);
        }
        
        // Draw title
        if (title != null) {
            aGraphics.setFont(titleFont);
            aGraphics.setColor(0x000000);
            aGraphics.drawString(title, titleX, 1,
            Graphics.LEFT | Graphics.TOP);
        }
        
        y = contentTop;
        aGraphics.setFont(itemFont);
        aGraphics.setColor(0x000000);
        
        // Draws at most the lines that exist, starting at firstVisible.
        int visible = visibleCount < lines.size()
        ? visibleCount
        : lines.size();
        for (i = 0; i < visible; ++i) {
            line = (LineItem) lines.elementAt(i + firstVisible);
            x = marginLeft;
            if (line.image != null) {
                aGraphics.drawImage(line.image, x, y,
                Graphics.LEFT | Graphics.TOP);
                x += line.image.getWidth();
            }
            if (line.text != null) {
                aGraphics.drawString(line.text, x, y,
                Graphics.LEFT | Graphics.TOP);
            }
            y += line.height;
        }
        if (lines.size() - visibleCount > 0) {
            // Thumb moves over the track minus its own 10-pixel height; e.g. firstVisible 3 of 6
            // hidden lines on a 160 track gives marginTop + 75.
            scrollThumbY = marginTop + (firstVisible * (scrollTrackHeight - 10))
            / (lines.size() - visibleCount);
            aGraphics.setColor(0xFFFF00);
            aGraphics.fillRect(screenWidth - 3, marginTop, 3, scrollTrackHeight);
            aGraphics.setColor(0x0000FF);
            aGraphics.fillRect(screenWidth - 3, scrollThumbY, 3, 10);
        }
        // Draw soft key labels
        aGraphics.setFont(softKeyFont);
        aGraphics.setColor(0xFED567);
        if (leftCommand != null) {
            aGraphics.setColor(0x000000);
            // Each soft key label is drawn twice, a black copy offset by one pixel behind the
            // coloured one, giving a shadow.
            aGraphics.drawString(leftCommand.getLabel(), 2,
            screenHeight - softKeyY - 5 + 1,
            Graphics.LEFT | Graphics.TOP);
            aGraphics.setColor(0xFED567);
            aGraphics.drawString(leftCommand.getLabel(), 1,
            screenHeight - softKeyY - 5,
            Graphics.LEFT | Graphics.TOP);
        }
        if (rightCommand != null) {
            aGraphics.setColor(0x000000);
            aGraphics.drawString(rightCommand.getLabel(),
            screenWidth - softKeyWidth - 1 + 1,
            screenHeight - softKeyY - 5 + 1,
            Graphics.LEFT | Graphics.TOP);
            aGraphics.setColor(0xFED567);
            aGraphics.drawString(rightCommand.getLabel(),
            screenWidth - softKeyWidth - 1,
            screenHeight - softKeyY - 5,
            Graphics.LEFT | Graphics.TOP);
        }
        
        // Flush double-buffer
        if (actualGraphics != null) {
            actualGraphics.drawImage(buffer, 0, 0,
            Graphics.LEFT | Graphics.TOP);
        }
    }
    
    /**
     * Nothing to select in a paged list.
     */
    final void select() {}
}
