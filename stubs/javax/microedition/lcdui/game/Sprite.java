// Stands in for the phone's MIDP runtime: javax.microedition.lcdui.game.Sprite, frames cut from
// the image left to right, then top to bottom; collisions as MIDP 2.0 defines them.
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {
    private Image image;
    private int frameWidth;
    private int frameHeight;
    private int frame;
    private int x;
    private int y;
    private int collisionX;
    private int collisionY;
    private int collisionWidth;
    private int collisionHeight;
    private boolean visible = true;

    public Sprite(Image image) {
        setImage(image, image.getWidth(), image.getHeight());
    }

    public Sprite(Image image, int frameWidth, int frameHeight) {
        setImage(image, frameWidth, frameHeight);
    }

    public void setImage(Image image, int frameWidth, int frameHeight) {
        // A frame width or height below 1 is not rejected as in MIDP, which throws
        // IllegalArgumentException; here zero fails with ArithmeticException, and a negative value
        // that divides the image size passes.
        if (image.getWidth() % frameWidth != 0 || image.getHeight() % frameHeight != 0) {
            throw new IllegalArgumentException("frame size");
        }
        if (frameWidth != this.frameWidth || frameHeight != this.frameHeight) {
            defineCollisionRectangle(0, 0, frameWidth, frameHeight);
        }
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        if (frame >= frameCount()) {
            frame = 0;
        }
    }

    private int frameCount() {
        return (image.getWidth() / frameWidth) * (image.getHeight() / frameHeight);
    }

    public void setFrame(int frame) {
        if (frame < 0 || frame >= frameCount()) {
            throw new IndexOutOfBoundsException("frame " + frame);
        }
        this.frame = frame;
    }

    public int getFrame() {
        return frame;
    }

    public void nextFrame() {
        frame = (frame + 1) % frameCount();
    }

    public void defineCollisionRectangle(int x, int y, int width, int height) {
        collisionX = x;
        collisionY = y;
        collisionWidth = width;
        collisionHeight = height;
    }

    // at pixel level, pixels outside a frame are transparent, and a collision needs a pixel opaque in both
    public boolean collidesWith(Sprite s, boolean pixelLevel) {
        if (!visible || !s.visible) {
            return false;
        }
        int left = Math.max(x + collisionX, s.x + s.collisionX);
        int top = Math.max(y + collisionY, s.y + s.collisionY);
        int right = Math.min(x + collisionX + collisionWidth, s.x + s.collisionX + s.collisionWidth);
        int bottom = Math.min(y + collisionY + collisionHeight, s.y + s.collisionY + s.collisionHeight);
        if (pixelLevel) {
            left = Math.max(left, Math.max(x, s.x));
            top = Math.max(top, Math.max(y, s.y));
            right = Math.min(right, Math.min(x + frameWidth, s.x + s.frameWidth));
            bottom = Math.min(bottom, Math.min(y + frameHeight, s.y + s.frameHeight));
        }
        if (left >= right || top >= bottom) {
            return false;
        }
        if (!pixelLevel) {
            return true;
        }
        int[] mine = pixels(left, top, right - left, bottom - top);
        int[] theirs = s.pixels(left, top, right - left, bottom - top);
        for (int i = 0; i < mine.length; i++) {
            if ((mine[i] >>> 24) != 0 && (theirs[i] >>> 24) != 0) {
                return true;
            }
        }
        return false;
    }

    private int[] pixels(int left, int top, int width, int height) {
        int columns = image.getWidth() / frameWidth;
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, frame % columns * frameWidth + left - x, frame / columns * frameHeight + top - y, width, height);
        return rgb;
    }

    public void paint(Graphics g) {
        if (visible) {
            int columns = image.getWidth() / frameWidth;
            g.drawRegion(image, frame % columns * frameWidth, frame / columns * frameHeight, frameWidth, frameHeight, 0, x, y, 0);
        }
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void move(int dx, int dy) {
        x += dx;
        y += dy;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return frameWidth;
    }

    public int getHeight() {
        return frameHeight;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
