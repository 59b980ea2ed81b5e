// Stands in for the phone's MIDP runtime: javax.microedition.lcdui.game.GameCanvas, drawing into
// one off-screen buffer the size of the screen that flushGraphics() puts on the screen.
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class GameCanvas extends Canvas {
    private final Image buffer = Image.createImage(getWidth(), getHeight());

    /**
     * suppressKeyEvents is ignored here.
     */
    protected GameCanvas(boolean suppressKeyEvents) {
    }

    protected Graphics getGraphics() {
        return buffer.getGraphics();
    }

    public void flushGraphics() {
        flushImage(buffer);
    }
}
