/*
 * Tests the finer rules under the jobs, through Phone: the language menu's wrap, the speed steps,
 * the enemy kinds and the flight, leaving a run during the flight, the help text's line breaks,
 * and a best score that a lower run must keep. Seeded stores, a fixed random draw and texts set by
 * hand make each outcome fixed.
 */
import java.util.HashSet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

// The rules that the jobs rest on.
public class RulesTest {
    Phone phone;

    /**
     * Closes the MIDlet after every test, passed or failed.
     */
    @After
    public void exit() {
        phone.exit();
    }

    // the language menu's entry drawn in yellow
    int selectedLanguage() {
        // Entries are 31 pixels apart from row 80, so the yellow top row picks the entry: top 114
        // gives (114 - 80) / 31 = 1; no yellow at all would throw.
        return (Phone.box(phone.paint(), 0xFFFF00)[1] - 80) / 31;
    }

    @Test
    public void languageMenuWrapsAround() {
        phone = Phone.start(Phone.stores());
        // Entry 0 first; UP wraps to 5, the sixth and last, and DOWN wraps back to 0.
        assertEquals(0, selectedLanguage());
        phone.press(Phone.UP);
        assertEquals(5, selectedLanguage());
        phone.press(Phone.DOWN);
        assertEquals(0, selectedLanguage());
        phone.press(Phone.DOWN);
        assertEquals(1, selectedLanguage());
    }

    @Test
    public void speedStepsUpPast250And500() {
        phone = Phone.start(Phone.stores()).menu().play();
        GameScreen game = phone.game;
        int[] counters = {0, 300, 600};
        int[] falls = new int[3];
        for (int i = 0; i < 3; i++) {
            // A restart by 5 puts the counter back to 0, so it is set again before each run: 0,
            // 300 and 600.
            game.counter = counters[i];
            // the enemy that comes down the middle at the tenth tick
            phone.stepUntil(() -> Phone.box(phone.last, Phone.ENEMIES[5]) != null, 12);
            int top = Phone.box(phone.last, Phone.ENEMIES[5])[1];
            // The enemy's fall over one tick is the change of its top row between two frames.
            falls[i] = Phone.box(phone.step(), Phone.ENEMIES[5])[1] - top;
            // Crash, wait out the dialog and restart, so each counter gets a fresh run.
            phone.stepUntil(() -> game.dialogOpen, 40);
            for (int j = 0; j < 5; j++) {
                phone.step();
            }
            phone.press(Canvas.KEY_NUM5);
        }
        // 16 pixels a tick up to 250, 19 past it and 23 past 500.
        assertArrayEquals(new int[] {16, 19, 23}, falls);
    }

    @Test
    public void everyKindComesDownAndTheWingGivesAFlightThenTheRunnerBlinks() throws Exception {
        phone = Phone.start(Phone.stores()).menu().play();
        GameScreen game = phone.game;
        // the game draws the kinds of enemy at random: a seeded draw, so that every run shows each kind
        java.lang.reflect.Field random = GameScreen.class.getDeclaredField("random");
        random.setAccessible(true);
        // Random(1) makes every run draw the same sequence.
        random.set(game, new java.util.Random(1));
        // Every colour of each frame is collected until the flyer shows, after the wing is taken.
        final HashSet seen = new HashSet();
        phone.follow(JobsTest.DODGES, () -> {
            int[] rgb = Phone.pixels(phone.last);
            for (int i = 0; i < rgb.length; i++) {
                seen.add(Integer.valueOf(rgb[i] & 0xFFFFFF));
            }
            return Phone.box(phone.last, Phone.FLYER) != null;
        }, 300);
        assertTrue(seen.contains(Phone.COIN) && seen.contains(Phone.BOMB) && seen.contains(Phone.WING));
        for (int i = 0; i < Phone.ENEMIES.length; i++) {
            assertTrue(seen.contains(Phone.ENEMIES[i]));
        }
        int counter = game.counter;
        for (int i = 0; i < 10; i++) {
            phone.step();
        }
        // In flight the counter rises by 3 a tick: 10 ticks give 30.
        assertEquals(counter + 30, game.counter);
        // After the flight ends the runner must blink.
        phone.stepUntil(() -> Phone.box(phone.last, Phone.FLYER) == null, 40);
        assertTrue(phone.blinks());
    }

    @Test
    public void aRunLeftDuringTheFlightStartsTheNextOnFoot() {
        phone = Phone.start(Phone.stores()).menu().play();
        phone.follow(JobsTest.DODGES, () -> Phone.box(phone.last, Phone.FLYER) != null, 300);
        // POUND during the flight leaves for the menu; the next run's first frame must show the
        // runner on foot.
        phone.press(Phone.POUND);
        phone.play();
        assertNotNull(Phone.box(phone.render(), Phone.RUNNER));
    }

    // the rows of text drawn between the help's title and its foot
    static int textRows(Image help) {
        // Counts runs of rows with white pixels in rows 50 to 269: white rows 60 to 70 and 75 to
        // 85 give 2. It fails if any white lies at x 225 or more.
        int[] rgb = new int[240];
        int rows = 0;
        boolean inRow = false;
        int right = 0;
        for (int y = 50; y < 270; y++) {
            help.getRGB(rgb, 0, 240, 0, y, 240, 1);
            boolean text = false;
            for (int x = 0; x < 240; x++) {
                if ((rgb[x] & 0xFFFFFF) == 0xFFFFFF) {
                    text = true;
                    right = Math.max(right, x);
                }
            }
            if (text && !inRow) {
                rows++;
            }
            inRow = text;
        }
        assertTrue(right < 225);
        return rows;
    }

    @Test
    public void helpTextWrapsAtTheWidthAndBreaksAtAmpersands() {
        phone = Phone.start(Phone.stores()).menu();
        phone.press(Phone.DOWN, Phone.FIRE);
        // Each & must start a new row: three words give three rows.
        GameScreen2.texts[10] = "One&Two&Three";
        assertEquals(3, textRows(phone.paint()));
        GameScreen2.texts[10] = "a few words that go on and on well past the width of the screen of the phone";
        // Too long for one row, the text must wrap to at least three, none past x 224.
        assertTrue(textRows(phone.paint()) >= 3);
    }

    @Test
    public void aCrashBelowTheBestScoreKeepsIt() throws Exception {
        java.io.File stores = Phone.stores();
        JobsTest.seedBestScore(stores, "500");
        phone = Phone.start(stores).menu().play();
        // The first run crashes within 40 ticks, far below 500, so both score and the stored best
        // stay 500.
        phone.stepUntil(() -> phone.game.dialogOpen, 40);
        assertEquals(500, phone.game.score);
        assertEquals("500", JobsTest.savedBestScore());
    }
}
