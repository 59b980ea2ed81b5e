// Stands in for the phone's MIDP runtime: javax.microedition.midlet.MIDlet, and the phone's
// own start (main), which runs the MIDlet named on its command line until it is destroyed.
package javax.microedition.midlet;

import javax.microedition.lcdui.Display;

public abstract class MIDlet {
    private boolean destroyed;

    protected abstract void startApp();

    protected abstract void pauseApp();

    protected abstract void destroyApp(boolean unconditional);

    public final void notifyDestroyed() {
        Display.getDisplay(this).setCurrent(null);
        synchronized (this) {
            destroyed = true;
            notifyAll();
        }
    }

    public static void main(String[] args) throws Exception {
        MIDlet midlet = (MIDlet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        midlet.startApp();
        synchronized (midlet) {
            while (!midlet.destroyed) {
                midlet.wait();
            }
        }
        System.exit(0);
    }
}
