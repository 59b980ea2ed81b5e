// Stands in for the phone's MIDP runtime: javax.microedition.lcdui.Display, the phone's screen
// as a 240x320 window whose keys reach the current Canvas as MIDP key codes. Headless, no window.
package javax.microedition.lcdui;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class Display {
    private static final Hashtable displays = new Hashtable();
    private Canvas current;
    private Frame frame;

    public static Display getDisplay(MIDlet midlet) {
        synchronized (displays) {
            Display display = (Display) displays.get(midlet);
            if (display == null) {
                display = new Display();
                displays.put(midlet, display);
            }
            return display;
        }
    }

    public Canvas getCurrent() {
        return current;
    }

    public void setCurrent(final Canvas canvas) {
        if (frame != null) {
            frame.dispose();
            frame = null;
        }
        // In MIDP, setCurrent returns at once and the change comes later, so getCurrent may still
        // give the old screen, and the Canvas replaced gets hideNotify; in this stub current is
        // set at once, showNotify runs on the caller's thread and the old Canvas gets no
        // hideNotify.
        current = canvas;
        if (canvas == null) {
            return;
        }
        if (!GraphicsEnvironment.isHeadless()) {
            frame = new Frame("Program");
            canvas.view = new java.awt.Canvas() {
                public void paint(java.awt.Graphics g) {
                    g.drawImage(canvas.screen, 0, 0, null);
                }

                public void update(java.awt.Graphics g) {
                    paint(g);
                }
            };
            canvas.view.setPreferredSize(new java.awt.Dimension(canvas.getWidth(), canvas.getHeight()));
            canvas.view.addKeyListener(new Keys(canvas));
            frame.add(canvas.view);
            frame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    System.exit(0);
                }

                public void windowIconified(WindowEvent e) {
                    canvas.hideNotify();
                }

                public void windowDeiconified(WindowEvent e) {
                    canvas.showNotify();
                    canvas.repaint();
                }
            });
            frame.setResizable(false);
            frame.pack();
            frame.setVisible(true);
            canvas.view.requestFocus();
        }
        canvas.showNotify();
        canvas.repaint();
    }

    // the window's keys as the phone's: digits, * and #, the arrows and Enter (fire)
    private static final class Keys extends KeyAdapter {
        private final Canvas canvas;
        private final Hashtable held = new Hashtable();

        Keys(Canvas canvas) {
            this.canvas = canvas;
        }

        public void keyPressed(KeyEvent e) {
            int code = keyCode(e);
            if (code == 0) {
                return;
            }
            if (held.put(Integer.valueOf(e.getKeyCode()), Integer.valueOf(code)) != null) {
                canvas.keyRepeated(code);
            } else {
                canvas.keyPressed(code);
            }
        }

        public void keyReleased(KeyEvent e) {
            Integer code = (Integer) held.remove(Integer.valueOf(e.getKeyCode()));
            if (code != null) {
                canvas.keyReleased(code.intValue());
            }
        }

        private static int keyCode(KeyEvent e) {
            switch (e.getKeyCode()) {
                case KeyEvent.VK_UP:
                    return -1;
                case KeyEvent.VK_DOWN:
                    return -2;
                case KeyEvent.VK_LEFT:
                    return -3;
                case KeyEvent.VK_RIGHT:
                    return -4;
                case KeyEvent.VK_ENTER:
                    return -5;
            }
            char c = e.getKeyChar();
            return (c >= '0' && c <= '9') || c == '*' || c == '#' ? c : 0;
        }
    }
}
