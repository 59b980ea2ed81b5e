// Stands in for the phone's MIDP runtime: javax.microedition.lcdui.Font as an AWT font, with
// MIDP's sizes (SMALL 8, MEDIUM 0, LARGE 16) and styles (BOLD 1, ITALIC 2).
package javax.microedition.lcdui;

import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

public final class Font {
    public static final int FACE_SYSTEM = 0;
    public static final int STYLE_BOLD = 1;
    public static final int SIZE_MEDIUM = 0;
    public static final int SIZE_SMALL = 8;
    public static final int SIZE_LARGE = 16;
    final java.awt.Font font;
    final FontMetrics metrics;

    private Font(int style, int size) {
        font = new java.awt.Font(java.awt.Font.SANS_SERIF, style & 3, size == SIZE_SMALL ? 12 : size == SIZE_LARGE ? 18 : 14);
        metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics().getFontMetrics(font);
    }

    public static Font getFont(int face, int style, int size) {
        // The face is ignored and nothing is checked, where MIDP throws IllegalArgumentException
        // for an invalid face, style or size.
        return new Font(style, size);
    }

    public int getHeight() {
        return metrics.getHeight();
    }

    public int stringWidth(String str) {
        return metrics.stringWidth(str);
    }

    public int substringWidth(String str, int offset, int len) {
        return stringWidth(str.substring(offset, offset + len));
    }
}
