/*
 * Measures and draws text with up to three bitmap fonts. For each character it uses a font that
 * contains that character, and falls back to the first font otherwise. At least one addFont call
 * must come before any measuring or drawing, because every fallback reads fonts[0]. drawString
 * saves the caller's clip, draws left to right keeping one font until a character it lacks
 * appears, then restores the clip.
 */
import javax.microedition.lcdui.Graphics;

public final class FontSet {

    /**
     * Capacity is fixed at three, and fontCount counts the filled slots.
     */
    private BitmapFont[]    fonts       = new BitmapFont[3];
    private int             fontCount   = 0;
    private BitmapFont      currentFont  = null;
    /**
     * Static, so the clip size that drawString saves is shared by every FontSet instance.
     */
    private static int      clipWidth    = 0;
    private static int      clipHeight   = 0;
    
    public FontSet() {
    }
    
    /**
     * Fonts past the third are dropped without error, and each accepted add resets currentFont to
     * the first font.
     */
    public final void addFont(BitmapFont font) {
        if (fontCount < fonts.length) {
            fonts[fontCount++] = font;
            currentFont = fonts[0];
        }
    }
    
    private int charWidth(char ch) {
        return fonts[fontIndexFor(ch)].charWidth(ch);
    }
    
    private int charHeight(char ch) {
        return fonts[fontIndexFor(ch)].getCellHeight();
    }
    
    // returns string width in given font
    public final int stringWidth(String str) {
        // Each character's width comes from the first added font that contains it. Widths 5 and 7
        // give 12, and an empty string gives 0.
        int     index   = 0;
        int     length  = str.length();
        int     width   = 0;
        
        while (length-- > 0)
            width += charWidth(str.charAt(index++));
        return width;
    }

    public final int stringHeight(String str) {
        // Only the first character's font is consulted, so the string must be non-empty.
        return charHeight(str.charAt(0));
    }
    
    /**
     * Searches fonts in the order they were added and returns the index of the first match.
     */
    private int fontIndexFor(char ch) {
        for (int i = 0; i < fontCount; ++i)
            if (fonts[i].contains(ch))  // found suitable font
                return i;
        return 0;   // use default font
    }

    private void selectFontFor(char ch) {
        for (int i = 0; i < fontCount; ++i)
            if (fonts[i].contains(ch)) {// found suitable font
                currentFont = fonts[i];
                return;
            }
        currentFont = fonts[0]; // use default font
    }
    
    private void drawChar
            (Graphics g, int x, int y, char ch) {
        
        // The current font stays in use while it contains ch, even when an earlier-added font also
        // does. Only a miss triggers the search.
        if (!currentFont.contains(ch))
            selectFontFor(ch);
        
        currentFont.drawChar(g, x, y, ch);
    }
    
    public final void drawString
            (Graphics g, int x, int y, String str) {
        
        int     length  = str.length();
        int     clipX   = g.getClipX();
        int     clipY   = g.getClipY();
        clipWidth   = g.getClipWidth();
        clipHeight  = g.getClipHeight();

        // Drawing uses the sticky current font, while the advance comes from charWidth's
        // first-match font.
        for (int i = 0; i < length; ++i) {
            drawChar(g, x, y, str.charAt(i));
            x += charWidth(str.charAt(i));
        }
        // Each character narrows the clip to its cell, so the caller's clip is set back.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
