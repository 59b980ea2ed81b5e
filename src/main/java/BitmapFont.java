import javax.microedition.lcdui.Image;

// a font cut from a strip of glyphs, one glyph of equal width for each character of chars
public final class BitmapFont {
    private final Image image;
    private final String chars;
    private final int spacing;

    /**
     * Keeps the image, characters and spacing as given; nothing is checked here.
     */
    public BitmapFont(Image image, String chars, int spacing) {
        this.image = image;
        this.chars = chars;
        this.spacing = spacing;
    }
}
