import java.awt.EventQueue;
import java.io.File;
import java.util.Timer;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

// The game as the stand-in phone runs it, headless: started through EMidlet, keys through the
// game's key handlers on the phone's event thread; a run of play stepped through the game's own methods.
final class Phone {
    /**
     * The codes that the window's arrows and Enter give; getGameAction maps them to the game
     * actions.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int STAR = Canvas.KEY_STAR;
    static final int POUND = Canvas.KEY_POUND;
    // the placeholder art's colours
    static final int RUNNER = 0x0000FF;
    static final int FLYER = 0x00C0FF;
    static final int COIN = 0xFFD700;
    static final int WING = 0xFF00FF;
    static final int BOMB = 0x303030;
    static final int BACKGROUND = 0x205020;
    static final int GREEN = 0x00FF00;
    static final int[] ENEMIES = {0xD00000, 0xB00030, 0x900060, 0xE04000, 0xA04000, 0x602000};
    // the runner's x in the left, middle and right lanes
    static final int LEFT_LANE = 29;
    static final int MIDDLE_LANE = 95;
    static final int RIGHT_LANE = 161;

    final EMidlet midlet = new EMidlet();
    GameScreen game;
    Image last;

    static File stores() {
        // A new folder for each call, so a start finds no scores unless they are seeded.
        return new File("target/rms/" + System.nanoTime());
    }

    static Phone start(File stores) {
        // Set before startApp, so the game's record stores open in that folder.
        System.setProperty("rms.dir", stores.getPath());
        Phone phone = new Phone();
        phone.midlet.startApp();
        // startApp has made a GameScreen current.
        phone.game = (GameScreen) Display.getDisplay(phone.midlet).getCurrent();
        return phone;
    }

    // English, then the logo and the splash
    Phone menu() {
        press(FIRE);
        // Ten seconds leave room for the logo and the splash, each at least 1900 ms.
        waitFor(() -> game.state == 8, 10000);
        return this;
    }

    // Play, with a timer of the test's own in place so that startTimer() schedules no tick: the test steps the run
    Phone play() {
        // A daemon timer, so it never keeps the JVM alive.
        game.timer = new Timer(true);
        press(FIRE);
        // Events run in order, so an empty call waits until that paint is done.
        onEventThread(() -> { }); // the paint that the key asked for
        assertTrue(game.state == 1);
        return this;
    }

    // Play, on the game's own timer, until it has ticked twice
    Phone run() {
        press(FIRE);
        waitFor(() -> game.counter >= 2, 3000);
        return this;
    }

    void press(int... keys) {
        for (int i = 0; i < keys.length; i++) {
            final int key = keys[i];
            // invokeAndWait: each key is handled before the next one, and before the test reads
            // the game.
            onEventThread(() -> game.keyPressed(key));
        }
    }

    static void onEventThread(Runnable r) {
        try {
            EventQueue.invokeAndWait(r);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    Image render() {
        last = Image.createImage(240, 320);
        game.render(last.getGraphics());
        return last;
    }

    Image step() {
        // Update and render run on the test's thread, not on the event thread.
        game.update();
        return render();
    }

    int stepUntil(BooleanSupplier done, int most) {
        // Returns the number of steps taken, counting from 1; fails after most.
        for (int i = 1; i <= most; i++) {
            step();
            if (done.getAsBoolean()) {
                return i;
            }
        }
        throw new AssertionError("not within " + most + " ticks");
    }

    // steps the run, pressing the plan's keys (tick, key, tick, key, ...) on their ticks
    void follow(int[] plan, BooleanSupplier done, int most) {
        for (int tick = 0; tick < most; tick++) {
            // Keys go in before the step of their tick, in plan order; ticks count from 0 at this
            // call. The plan must hold pairs.
            for (int i = 0; i < plan.length; i += 2) {
                if (plan[i] == tick) {
                    game.onKey(plan[i + 1]);
                }
            }
            step();
            if (done.getAsBoolean()) {
                return;
            }
        }
        fail("not within " + most + " ticks");
    }

    // whether the runner shows and hides over the next ticks
    boolean blinks() {
        boolean shown = false;
        boolean hidden = false;
        for (int i = 0; i < 6; i++) {
            // Six steps; true only if the runner was both drawn and not drawn.
            boolean visible = box(step(), RUNNER) != null;
            shown |= visible;
            hidden |= !visible;
        }
        return shown && hidden;
    }

    Image paint() {
        Image image = Image.createImage(240, 320);
        // Paints on the event thread, as the runtime does, so never in the middle of a key.
        onEventThread(() -> game.paint(image.getGraphics()));
        return image;
    }

    static int[] pixels(Image image) {
        int[] rgb = new int[240 * 320];
        // Row after row: pixel (x, y) is at y * 240 + x.
        image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
        return rgb;
    }

    // {left, top, right, bottom} of the pixels of that colour, or null
    static int[] box(Image image, int colour) {
        int[] rgb = pixels(image);
        int[] box = null;
        for (int i = 0; i < rgb.length; i++) {
            // The mask drops alpha. Rows are scanned downward, so the first match gives the top
            // and the last the bottom: (3,5) and (7,9) give {3,5,7,9}.
            if ((rgb[i] & 0xFFFFFF) == colour) {
                int x = i % 240;
                int y = i / 240;
                if (box == null) {
                    box = new int[] {x, y, x, y};
                }
                box[0] = Math.min(box[0], x);
                box[2] = Math.max(box[2], x);
                box[3] = y;
            }
        }
        return box;
    }

    boolean closed() {
        return Display.getDisplay(midlet).getCurrent() == null;
    }

    // the menu's Exit, from wherever the game is
    void exit() {
        if (!closed()) {
            // State 5 is the menu's Exit; the repaint makes the game paint with it.
            game.state = 5;
            game.repaint();
            waitFor(this::closed, 5000);
        }
    }

    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        // Checked before any wait, so a condition that is already true returns at once; polls
        // every 20 ms.
        while (!condition.getAsBoolean()) {
            assertTrue("waited " + millis + " ms", System.currentTimeMillis() < end);
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    // the tests' sound device appends what is played, less its silent bytes, to this file (src/test/asound.conf)
    static final File SOUND = new File("target/sound.raw");

    // whether anything but silence was played since the file had that length
    static boolean heard(long from) {
        return SOUND.length() > from;
    }

    // whether nothing but silence is played for a second, a second from now
    static boolean silent() {
        // Takes two seconds: one to let earlier sound end, one listened to.
        sleep(1000);
        long from = SOUND.length();
        sleep(1000);
        return !heard(from);
    }
}
