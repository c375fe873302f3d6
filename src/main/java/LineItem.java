import javax.microedition.lcdui.Image;

/**
 * Represents an (optional) image and an (optional) string of text
 * shown as one line of a paged list.
 */
final class LineItem {
    
	/** Image representing the item. */
    public Image image = null;
    
    /** Text of the line. */
    public String text = null;
    
    /** Total height of the line, in pixels. */
    public int height = 0;
    
    /** Creates a line item */
    public LineItem(PagedList owner, Image aImage, String aText) {
        image = aImage;
        text = aText;
        // Height is the taller of the image and, when text is present, the owner's item font
        // height; an empty line with neither stays 0.
        if (image != null) {
            height = image.getHeight();
        }
        if (text != null && owner.itemFont.getHeight() > height) {
            height = owner.itemFont.getHeight();
        }
    }
}
