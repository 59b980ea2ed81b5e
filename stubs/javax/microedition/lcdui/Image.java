// Stands in for the phone's MIDP runtime: javax.microedition.lcdui.Image over a Java2D image.
package javax.microedition.lcdui;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class Image {
    final BufferedImage image;

    private Image(BufferedImage image) {
        this.image = image;
    }

    public static Image createImage(String name) throws IOException {
        InputStream in = Image.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException(name);
        }
        // Data no ImageIO reader decodes gives a null image here, not MIDP's IOException.
        return new Image(ImageIO.read(in));
    }

    public static Image createImage(int width, int height) {
        Image image = new Image(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB));
        Graphics g = image.getGraphics();
        g.setColor(0xffffff);
        g.fillRect(0, 0, width, height);
        return image;
    }

    public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
        BufferedImage image = new BufferedImage(width, height,
                processAlpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, rgb, 0, width);
        return new Image(image);
    }

    public Graphics getGraphics() {
        // Immutable images get a Graphics too, unlike MIDP, which throws IllegalStateException.
        return new Graphics(image.createGraphics());
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public void getRGB(int[] rgb, int offset, int scanlength, int x, int y, int width, int height) {
        image.getRGB(x, y, width, height, rgb, offset, scanlength);
    }
}
