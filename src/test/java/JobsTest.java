/*
 * Checks the game end to end through Phone: each test starts the MIDlet on a fresh record-store
 * folder, presses keys on the event thread or steps frames by hand, then checks GameScreen's
 * fields, pixels of the frames and the growth of the sound file. seedBestScore and savedBestScore
 * write and read the BestScore store around those runs, and exit() after each test closes whatever
 * MIDlet the test left in phone.
 */
import java.io.File;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

// One test for each job of ../shared/JOBS.md, through the game as the phone starts it.
public class JobsTest {
    // a run that dodges to the wing and takes 20 coins: (tick, key) from the start of the run
    static final int[] DODGES = {16, 52, 25, 54, 26, 54, 37, 52, 46, 54, 75, 52, 76, 52, 95, 54, 96, 54, 115, 52,
        116, 52, 126, 54, 136, 54, 147, 52, 167, 54, 177, 52, 186, 52, 195, 54, 196, 54, 207, 52, 216, 52, 225, 54,
        226, 54, 237, 52, 296, 54, 305, 52, 306, 52, 325, 54, 326, 54};

    Phone phone;

    /**
     * Runs after every test, passed or failed, so the next test's start finds no MIDlet of this
     * one still running.
     */
    @After
    public void exit() {
        phone.exit();
    }

    /**
     * Writes one record holding best into the BestScore store of that folder; rms.dir is set
     * first, as Phone.start also does, so a start on the same folder reads it. The length passed
     * is best.length(), which equals the byte count for the digit strings given here.
     */
    static void seedBestScore(File stores, String best) throws Exception {
        System.setProperty("rms.dir", stores.getPath());
        ScoreStore store = new ScoreStore();
        store.openStore("BestScore");
        store.recordStore.addRecord(best.getBytes(), 0, best.length());
        store.closeStore();
    }

    /**
     * Reads the first record back from whatever folder rms.dir names at the time, so a phone must
     * have been started or seeded there before; an empty store makes elementAt(0) throw.
     */
    static String savedBestScore() {
        ScoreStore store = new ScoreStore();
        store.openStore("BestScore");
        String best = store.readScores().elementAt(0).toString();
        store.closeStore();
        return best;
    }

    @Test
    public void startChoosesTheLanguageThenLogoSplashAndMenuWithTheBestScore() throws Exception {
        File stores = Phone.stores();
        seedBestScore(stores, "42");
        phone = Phone.start(stores);
        // A first start opens in state 11, the language menu, before any logo.
        assertEquals(11, phone.game.state);
        // DOWN then FIRE picks the second language, whose words the shared texts table must then
        // hold.
        phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals("Spielen", GameScreen2.texts[1]);
        long start = System.currentTimeMillis();
        // The time to reach state 9 is the first screen's, and the time from 9 to 8, the menu, is
        // the second's; each must last at least 1.9 s, and each wait gives up after 4 s.
        Phone.waitFor(() -> phone.game.state == 9, 4000);
        long logo = System.currentTimeMillis() - start;
        Phone.waitFor(() -> phone.game.state == 8, 4000);
        long splash = System.currentTimeMillis() - start - logo;
        assertTrue(logo >= 1900 && splash >= 1900);
        // score holds the best read from the store seeded with 42 before the start.
        assertEquals(42, phone.game.score);
    }

    @Test
    public void mainMenuMovesWrappingAndOpens() {
        phone = Phone.start(Phone.stores()).menu();
        // From entry 1, UP wraps to the last entry, 5, and DOWN wraps back to 1.
        phone.press(Phone.UP);
        assertEquals(5, phone.game.menuSelection);
        phone.press(Phone.DOWN);
        assertEquals(1, phone.game.menuSelection);
        // KEY_NUM8 maps to the DOWN game action, as the arrow does, giving 2.
        phone.press(Canvas.KEY_NUM8);
        assertEquals(2, phone.game.menuSelection);
        // 2 and 8 go up to 1 and back to 2, then 5, as FIRE, opens entry 2, which is state 2:
        // entry numbers and the states they open match.
        phone.press(Canvas.KEY_NUM2, Canvas.KEY_NUM8, Canvas.KEY_NUM5);
        assertEquals(2, phone.game.state);
        // POUND goes back to the menu with entry 2 still selected, so DOWN and FIRE open entry 3,
        // state 3.
        phone.press(Phone.POUND, Phone.DOWN, Phone.FIRE);
        assertEquals(3, phone.game.state);
    }

    @Test
    public void playChangesLanesCountsTicksAndCoins() {
        phone = Phone.start(Phone.stores()).menu().play();
        GameScreen game = phone.game;
        // A fresh run starts with the runner at x 95, the middle lane.
        assertEquals(Phone.MIDDLE_LANE, Phone.box(phone.render(), Phone.RUNNER)[0]);
        // Run by hand, as the timer would, since play() left no tick scheduled; the test expects
        // the game's own thread to update once and clear pendingRender.
        new UpdateTask(game).run();
        Phone.waitFor(() -> game.counter == 1 && game.pendingRender == 0, 2000);
        Phone.sleep(100);
        // 52 is KEY_NUM4, the LEFT game action, so RIGHT, 4 and LEFT take the runner from the
        // middle to the right lane, back to the middle, then to the left lane, each checked after
        // three ticks.
        int[] keys = {Phone.RIGHT, 52, Phone.LEFT};
        int[] lanes = {Phone.RIGHT_LANE, Phone.MIDDLE_LANE, Phone.LEFT_LANE};
        for (int i = 0; i < keys.length; i++) {
            phone.press(keys[i]);
            phone.step();
            phone.step();
            phone.step();
            assertEquals(lanes[i], Phone.box(phone.last, Phone.RUNNER)[0]);
        }
        // One tick from the task plus three steps for each of the three keys: 1 + 9 = 10.
        assertEquals(10, game.counter);
        // Still in the left lane, the runner must pick up a coin within 30 more ticks.
        phone.stepUntil(() -> game.coins == 1, 30);
    }

    @Test
    public void crashShowsTheGameOverDialogAndFiveStartsANewRun() {
        phone = Phone.start(Phone.stores()).menu().play();
        GameScreen game = phone.game;
        // Left in the middle lane with no keys, the runner must crash within 40 ticks; with no
        // coins yet, no continue is offered.
        phone.stepUntil(() -> game.dialogOpen, 40);
        assertFalse(game.pendingConfirm);
        for (int i = 0; i < 5; i++) {
            phone.step();
        }
        // Five ticks into the dialog the frame must still show the play field from the top row
        // down, with a coin on it.
        assertEquals(0, Phone.box(phone.last, Phone.BACKGROUND)[1]);
        assertNotNull(Phone.box(phone.last, Phone.COIN));
        // 5 closes the dialog and starts a new run whose counter begins again at 0 and counts one
        // per tick.
        phone.press(Canvas.KEY_NUM5);
        assertFalse(game.dialogOpen);
        assertEquals(0, game.counter);
        phone.step();
        assertEquals(1, game.counter);
    }

    @Test
    public void continueOffersTenCoinsAtTheFirstCrashOnly() {
        phone = Phone.start(Phone.stores()).menu().play();
        GameScreen game = phone.game;
        // follow counts ticks from 0, so the plan's keys land on the same ticks of this run as of
        // any other.
        phone.follow(DODGES, () -> game.coins >= 10, 200);
        phone.stepUntil(() -> game.pendingConfirm || game.dialogOpen, 100);
        // With at least 10 coins at its first crash the run offers to continue, before any dialog.
        assertTrue(game.pendingConfirm);
        // STAR turns the offer down and opens the game-over dialog instead.
        phone.press(Phone.STAR);
        assertTrue(game.dialogOpen);
        assertFalse(game.pendingConfirm);
        for (int i = 0; i < 5; i++) {
            phone.step();
        }
        phone.press(Canvas.KEY_NUM5);

        // The coins must reach 20 during the second run, whose first crash must offer again.
        phone.follow(DODGES, () -> game.coins >= 20, 400);
        phone.stepUntil(() -> game.pendingConfirm || game.dialogOpen, 100);
        assertTrue(game.pendingConfirm);
        int coins = game.coins;
        // POUND takes the offer: it costs 10 coins and the run goes on with no dialog.
        phone.press(Phone.POUND);
        assertEquals(coins - 10, game.coins);
        assertFalse(game.pendingConfirm || game.dialogOpen);
        int counter = game.counter;
        // blinks() steps six ticks, so the counter rises by 6 while the runner shows and hides.
        assertTrue(phone.blinks());
        assertEquals(counter + 6, game.counter);

        // The next crash of the same run opens the dialog without an offer, although at least 10
        // coins are left, as checked next.
        phone.stepUntil(() -> game.pendingConfirm || game.dialogOpen, 200);
        assertTrue(game.coins >= 10);
        assertTrue(game.dialogOpen);
        assertFalse(game.pendingConfirm);
    }

    @Test
    public void bestScoreIsSavedAtTheCrashKeptAcrossStartsAndFlashesWhenPassed() {
        File stores = Phone.stores();
        phone = Phone.start(stores).menu().play();
        phone.stepUntil(() -> phone.game.dialogOpen, 40);
        // The counter at the crash is the score saved as the new best, the store having been
        // empty.
        int best = phone.game.counter;
        assertEquals(String.valueOf(best), savedBestScore());
        phone.exit();

        // A new start on the same folder reads that best back as score.
        phone = Phone.start(stores);
        assertEquals(best, phone.game.score);
        GameScreen game = phone.menu().play().game;
        // onKey runs on the test's thread here, as in follow; 52 moves the runner out of the
        // middle lane, where the first run crashed, so this run can outlast it.
        game.onKey(52);
        boolean flashed = false;
        while (!game.dialogOpen) {
            int[] green = Phone.box(phone.step(), Phone.GREEN);
            // box gives {left, top, right, bottom}, so green[3] is the lowest row with green; a
            // frame counts as the flash once the counter has passed the old best and that row lies
            // below 100.
            flashed |= game.counter > best && green[3] > 100;
            // Bounds the loop should no crash come.
            assertTrue(game.counter < 100);
        }
        assertTrue(flashed);
        // The higher counter of this run has replaced the stored best.
        assertEquals(String.valueOf(game.counter), savedBestScore());
    }

    @Test
    public void starPausesAndResumesAndPoundLeavesForTheMenu() {
        phone = Phone.start(Phone.stores()).menu().run();
        GameScreen game = phone.game;
        // The paused frame has the background starting at the top row.
        phone.press(Phone.STAR);
        assertEquals(0, Phone.box(phone.paint(), Phone.BACKGROUND)[1]);
        Phone.sleep(200); // a tick that was under way
        int counter = game.counter;
        // Over 400 ms more the counter must not move.
        Phone.sleep(400);
        assertEquals(counter, game.counter);
        phone.press(Phone.STAR);
        // STAR again resumes; more than one further tick shows the game's timer runs again.
        Phone.waitFor(() -> game.counter > counter + 1, 3000);
        // POUND from the running game goes back to the menu, state 8.
        phone.press(Phone.POUND);
        assertEquals(8, game.state);
        // left while paused, the next run pauses at the first *
        phone.run().press(Phone.STAR, Phone.POUND);
        // The first STAR of this run must give the paused frame again.
        phone.run().press(Phone.STAR);
        assertEquals(0, Phone.box(phone.paint(), Phone.BACKGROUND)[1]);
    }

    @Test
    public void hiddenDuringARunTheGameStopsMusicAndAsksToExit() {
        phone = Phone.start(Phone.stores()).menu().run();
        GameScreen game = phone.game;
        // hideNotify is called on the event thread, as the platform would; the frame that asks to
        // exit must then show yellow.
        Phone.onEventThread(game::hideNotify);
        assertNotNull(Phone.box(phone.paint(), 0xFFFF00));
        Phone.sleep(200); // a tick that was under way
        int counter = game.counter;
        // silent() takes two seconds, so the counter check after it covers that time as well.
        assertTrue(Phone.silent());
        assertEquals(counter, game.counter);
        // STAR answers no: the run goes on.
        phone.press(Phone.STAR);
        Phone.waitFor(() -> game.counter > counter + 1, 3000);
        // Hidden again, POUND answers yes and the MIDlet ends, leaving no current screen.
        Phone.onEventThread(game::hideNotify);
        phone.press(Phone.POUND);
        Phone.waitFor(phone::closed, 2000);
    }

    @Test
    public void helpScrollsWithUpAndDownAndGoesBack() {
        phone = Phone.start(Phone.stores()).menu();
        // From entry 1, DOWN and FIRE open entry 2, the help.
        phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(2, phone.game.state);
        int[] top = Phone.pixels(phone.paint());
        phone.press(Phone.DOWN);
        // DOWN scrolls and changes the picture; UP must bring back exactly the first one.
        assertFalse(java.util.Arrays.equals(top, Phone.pixels(phone.paint())));
        phone.press(Phone.UP);
        assertArrayEquals(top, Phone.pixels(phone.paint()));
        // 5, as FIRE, leaves the help for the menu.
        phone.press(Canvas.KEY_NUM5);
        assertEquals(8, phone.game.state);
    }

    /**
     * Width in pixels of the green in the sound screen, 0 when there is none: a box from x 10 to
     * 59 gives 50.
     */
    static int bar(Image sound) {
        int[] box = Phone.box(sound, Phone.GREEN);
        return box == null ? 0 : box[2] - box[0] + 1;
    }

    @Test
    public void soundSetsTheVolumeFromZeroToFiveAndZeroTurnsItOff() {
        phone = Phone.start(Phone.stores()).menu();
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(3, phone.game.state);
        int[] bars = new int[7];
        for (int i = 0; i < 6; i++) {
            // Six presses of 4, one more than the five steps, bring the volume to 0 from any
            // level.
            phone.press(Canvas.KEY_NUM4);
        }
        bars[0] = bar(phone.paint());
        for (int i = 1; i < 7; i++) {
            // 6 raises it one step per press; bars 1 to 5 must each be wider, and the sixth press,
            // past 5, changes nothing.
            phone.press(Canvas.KEY_NUM6);
            bars[i] = bar(phone.paint());
        }
        assertEquals(0, bars[0]);
        for (int i = 1; i < 6; i++) {
            assertTrue(bars[i] > bars[i - 1]);
        }
        assertEquals(bars[5], bars[6]);

        for (int i = 0; i < 6; i++) {
            // Six LEFT presses bring it back to 0, and FIRE leaves for the menu, which must then
            // stay silent.
            phone.press(Phone.LEFT);
        }
        phone.press(Phone.FIRE);
        assertEquals(8, phone.game.state);
        assertTrue(Phone.silent());
        // FIRE opens the still selected sound screen again, RIGHT sets 1 and POUND leaves; music
        // must then be heard within 3 s.
        phone.press(Phone.FIRE, Phone.RIGHT, Phone.POUND);
        long on = Phone.SOUND.length();
        Phone.waitFor(() -> Phone.heard(on), 3000);
    }

    @Test
    public void aboutScrollsWithUpAndDownAndGoesBack() {
        phone = Phone.start(Phone.stores()).menu();
        phone.press(Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.DOWN, Phone.POUND); // the help, scrolled
        // Back in the menu on entry 2, DOWN twice and FIRE open entry 4, the about text.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(4, phone.game.state);
        int[] top = Phone.pixels(phone.paint());
        // UP at once leaves the picture as it was: the about text opens at its top, though the
        // help was left scrolled.
        phone.press(Phone.UP);
        assertArrayEquals(top, Phone.pixels(phone.paint()));
        phone.press(Phone.DOWN);
        assertFalse(java.util.Arrays.equals(top, Phone.pixels(phone.paint())));
        phone.press(Phone.UP);
        assertArrayEquals(top, Phone.pixels(phone.paint()));
        String about = GameScreen2.texts[11];
        // Blanking entry 11 must change the picture, so that entry is what is drawn; texts is
        // static and shared by every test, hence the restore.
        GameScreen2.texts[11] = "";
        assertFalse(java.util.Arrays.equals(top, Phone.pixels(phone.paint())));
        GameScreen2.texts[11] = about;
        phone.press(Phone.POUND);
        assertEquals(8, phone.game.state);
    }

    @Test
    public void exitEndsTheMidlet() {
        phone = Phone.start(Phone.stores()).menu();
        // UP from entry 1 wraps to 5, Exit; FIRE on it must end the MIDlet, leaving no current
        // screen within 3 s.
        phone.press(Phone.UP, Phone.FIRE);
        Phone.waitFor(phone::closed, 3000);
    }

    @Test
    public void musicPlaysInTheMenuAndTheGameOverTuneAtACrash() {
        // Only growth of the sound file counts, so each check takes its length first.
        long from = Phone.SOUND.length();
        phone = Phone.start(Phone.stores());
        // Half a second in the language menu must play nothing.
        Phone.sleep(500);
        assertFalse(Phone.heard(from));
        phone.menu();
        // The menu's music must start within 3 s.
        Phone.waitFor(() -> Phone.heard(from), 3000);
        phone.play();
        phone.stepUntil(() -> phone.game.dialogOpen, 40);
        // Measured at the crash, so what is heard next was played after it.
        long crash = Phone.SOUND.length();
        Phone.waitFor(() -> Phone.heard(crash), 3000);
        // POUND from the dialog goes back to the menu, whose music must be heard again.
        phone.press(Phone.POUND);
        Phone.sleep(1000);
        long menu = Phone.SOUND.length();
        Phone.waitFor(() -> Phone.heard(menu), 3000);
    }
}
