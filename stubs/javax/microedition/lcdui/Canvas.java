// Stands in for the phone's MIDP runtime: javax.microedition.lcdui.Canvas on a 240x320 screen.
// Paints run one at a time on the AWT event thread, as key events do; repaint requests coalesce.
package javax.microedition.lcdui;

import java.awt.EventQueue;
import java.awt.image.BufferedImage;

public abstract class Canvas {
    public static final int UP = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 5;
    public static final int DOWN = 6;
    public static final int FIRE = 8;
    public static final int KEY_NUM2 = 50;
    public static final int KEY_NUM4 = 52;
    public static final int KEY_NUM5 = 53;
    public static final int KEY_NUM6 = 54;
    public static final int KEY_NUM8 = 56;
    public static final int KEY_STAR = 42;
    public static final int KEY_POUND = 35;
    final BufferedImage screen = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
    java.awt.Component view;
    private boolean repaintPending;

    public int getWidth() {
        return screen.getWidth();
    }

    public int getHeight() {
        return screen.getHeight();
    }

    /**
     * The mode is ignored here; in MIDP, full-screen mode can change getHeight, which stays 320 in
     * this stub.
     */
    public void setFullScreenMode(boolean mode) {
    }

    public int getGameAction(int keyCode) {
        switch (keyCode) {
            case KEY_NUM2:
            case -1:
                return UP;
            case KEY_NUM4:
            case -3:
                return LEFT;
            case KEY_NUM6:
            case -4:
                return RIGHT;
            case KEY_NUM8:
            case -2:
                return DOWN;
            case KEY_NUM5:
            case -5:
                return FIRE;
        }
        return 0;
    }

    public final void repaint() {
        synchronized (screen) {
            if (repaintPending) {
                return;
            }
            repaintPending = true;
        }
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                synchronized (screen) {
                    repaintPending = false;
                }
                paint(new Graphics(screen.createGraphics()));
                show();
            }
        });
    }

    // puts the image on the screen at once (GameCanvas.flushGraphics)
    protected final void flushImage(Image image) {
        screen.createGraphics().drawImage(image.image, 0, 0, null);
        show();
    }

    // draws the screen on the window at once: the window's own paint events would wait behind the game's
    private void show() {
        java.awt.Graphics g = view == null ? null : view.getGraphics();
        if (g != null) {
            g.drawImage(screen, 0, 0, null);
            g.dispose();
        }
    }

    protected abstract void paint(Graphics g);

    protected void keyPressed(int keyCode) {
    }

    protected void keyReleased(int keyCode) {
    }

    protected void keyRepeated(int keyCode) {
    }

    protected void showNotify() {
    }

    protected void hideNotify() {
    }
}
