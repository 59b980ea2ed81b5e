// Stands in for the phone's MIDP runtime: javax.microedition.lcdui.Graphics drawing with Java2D,
// with MIDP's anchors (0 is TOP|LEFT; BASELINE for text).
package javax.microedition.lcdui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

public class Graphics {
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;
    private static final Font DEFAULT_FONT = Font.getFont(0, 0, 0);
    private final Graphics2D g;
    private Font font;

    Graphics(Graphics2D g) {
        this.g = g;
        g.setColor(Color.BLACK);
        setFont(DEFAULT_FONT);
    }

    public void setColor(int rgb) {
        g.setColor(new Color(rgb));
    }

    public void setColor(int red, int green, int blue) {
        g.setColor(new Color(red, green, blue));
    }

    public void setFont(Font font) {
        this.font = font;
        g.setFont(font.font);
    }

    public void setStrokeStyle(int style) {
        // Any style other than 1 draws solid here, where MIDP throws IllegalArgumentException for
        // styles other than SOLID and DOTTED.
        g.setStroke(style == 1 ? new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] {1, 1}, 0)
                : new BasicStroke());
    }

    public void setClip(int x, int y, int width, int height) {
        g.setClip(x, y, width, height);
    }

    public void fillRect(int x, int y, int width, int height) {
        g.fillRect(x, y, width, height);
    }

    public void drawRect(int x, int y, int width, int height) {
        g.drawRect(x, y, width, height);
    }

    public void drawString(String str, int x, int y, int anchor) {
        // Anchors are not checked: VCENTER on text is treated as TOP here, where MIDP rejects it
        // with IllegalArgumentException.
        if ((anchor & BASELINE) == 0) {
            y += font.metrics.getAscent() - ((anchor & BOTTOM) != 0 ? font.getHeight() : 0);
        }
        g.drawString(str, left(x, font.stringWidth(str), anchor), y);
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        g.drawImage(img.image, left(x, img.getWidth(), anchor), top(y, img.getHeight(), anchor), null);
    }

    // transform 0 (none) only: the region is drawn as it stands
    public void drawRegion(Image src, int xSrc, int ySrc, int width, int height, int transform, int xDest, int yDest, int anchor) {
        int x = left(xDest, width, anchor);
        int y = top(yDest, height, anchor);
        g.drawImage(src.image, x, y, x + width, y + height, xSrc, ySrc, xSrc + width, ySrc + height, null);
    }

    private static int left(int x, int width, int anchor) {
        return (anchor & HCENTER) != 0 ? x - width / 2 : (anchor & RIGHT) != 0 ? x - width : x;
    }

    private static int top(int y, int height, int anchor) {
        return (anchor & VCENTER) != 0 ? y - height / 2 : (anchor & BOTTOM) != 0 ? y - height : y;
    }
}
