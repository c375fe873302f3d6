import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Loads the images, sprite sheets and bitmap fonts from the root of the class path, and keeps the
 * shared font sets and sprite sheets that the screens hand around.
 */
public final class ResourceLoader {

    /**
     * Font set i is made of the sheets "font" + i + "_" + f, one per font f: first and last
     * character, then rows and columns of the sheet.
     */
    private static final int[][][] FONTS = {
        { { ' ', '?', 2, 16 }, { '\u0410', '\u044F', 4, 16 } }
    };

    /**
     * Both arrays exist only between loadAll and unloadAll; the getters fail outside that span.
     */
    private static FontSet[]     fontSets = null;
    private static SpriteSheet[] sprites  = null;

    /**
     * Loads the shared font sets and sprite sheets.
     */
    public final void loadAll() {
        fontSets = new FontSet[] { loadFont(0) };
        sprites  = new SpriteSheet[] { loadSpriteSheet(0), loadSpriteSheet(1) };
    }

    public static void unloadAll() {
        fontSets = null;
        sprites  = null;
    }

    public static FontSet getFontSet(int i) {
        return fontSets[i];
    }

    public static SpriteSheet getSprite(int i) {
        return sprites[i];
    }

    /**
     * Builds a new font set. Every character takes the full width of its cell.
     */
    public static FontSet loadFont(int i) {
        FontSet set = new FontSet();

        for (int f = 0; f < FONTS[i].length; ++f) {
            int[]   layout  = FONTS[i][f];
            Image   sheet   = loadImageQuietly("font" + i + "_" + f);
            // One width per character, indexed by the character minus the first, e.g. 64 entries
            // for the second font.
            int[]   widths  = new int[layout[1] - layout[0] + 1];

            for (int c = 0; c < widths.length; ++c)
                widths[c] = sheet.getWidth() / layout[3];
            set.addFont(new BitmapFont(sheet, widths, layout[0], layout[1], layout[2], layout[3]));
        }
        return set;
    }

    /**
     * Builds a new sprite sheet from the image "sprites" + i, in frames of one board cell (21x19).
     */
    public static SpriteSheet loadSpriteSheet(int i) {
        return new SpriteSheet(loadImageQuietly("sprites" + i), 21, 19);
    }

    public static Image loadImage(String name) throws IOException {
        return Image.createImage("/" + name + ".png");
    }

    /**
     * Like loadImage, but answers null when the image cannot be read.
     */
    public static Image loadImageQuietly(String name) {
        try {
            return loadImage(name);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
