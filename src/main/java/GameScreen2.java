/*
 * Provides a full-screen MIDP canvas that runs a whole small game's shell: language choice, logo
 * and splash screens, a five-entry main menu, scrolling text pages, a volume screen, and the play
 * state. The int field state selects what paint draws and how keyPressed reacts. The constructor
 * starts a thread whose run loop moves the timed screens forward and, during play, calls the
 * subclass's update and render each time pendingRender becomes positive. The event thread and the
 * loop thread share the volatile flags state, halted and pendingRender. Subclasses supply the game
 * itself through the abstract hooks, which this class calls when play begins, pauses, resumes and
 * ends.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Subclasses supply the game logic; this class owns screen flow, music players and key routing.
 */
public abstract class GameScreen2 extends GameCanvas implements Runnable {

    /**
     * Canvas size, read once in the constructor after full-screen mode is switched on.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Play-state dialog flags: while pendingConfirm is set, # spends 10 coins and sets reviving,
     * and * turns it into dialogOpen.
     */
    public boolean dialogOpen = false;
    public boolean pendingConfirm = false;
    public boolean reviving = false;
    public int counter = 0;
    public int frameCount = 0;
    public int score = 0;
    public int coins = 0;
    public int continuesUsed = 0;
    /**
     * Shared by all instances; loadStrings fills all 18 slots in file order, and paint picks
     * entries by index.
     */
    protected static final String[] texts = new String[18];
    /**
     * Order must match langNames in drawLanguageMenu, because both are indexed through
     * langIndexes.
     */
    private static String[] langPaths = {
        "/lan/lang.en", "/lan/lang.de", "/lan/lang.es",
        "/lan/lang.it", "/lan/lang.fr", "/lan/lang.pt"
    };
    /**
     * The first langCount entries hold, in ascending order, the indexes into langPaths of the
     * files that were found; the rest stay -1.
     */
    private int[] langIndexes = {-1, -1, -1, -1, -1, -1};
    private int langCount = 0;
    Graphics graphics;
    Image bgImage;
    /**
     * Volatile because the event thread writes it in keyPressed while the run thread reads it in
     * its loop.
     */
    public volatile int state;
    private Player bgPlayer = null;
    private Player gameOverPlayer = null;
    Timer timer;
    TimerTask timerTask;
    private Image volumeOffIcon;
    private Image volumeOnIcon;
    int selectedLevel;
    private int levelChoice;
    /**
     * Highest level that state 122 accepts; exitGame raises it to selectedLevel.
     */
    private int maxLevel = 1;
    int menuSelection;
    /**
     * Recomputed on each menu paint from the screen height, so this starting value is only used
     * before the first paint.
     */
    private int menuTopY = 140;
    private int menuRowHeight = 25;
    /**
     * The run loop steps the game only while this is positive, and resets it to 0 after each step,
     * so one step runs for each time it is raised.
     */
    volatile int pendingRender;
    /**
     * Range 0 to 5; players receive volume * 20, so 5 maps to 100, the top of the VolumeControl
     * scale.
     */
    private int volume = 5;
    private int menuItemCount = 0;
    /**
     * Cleared when volume drops to 0 and set again on the next increase; resumeBackground and
     * resumeGameOver consult it before starting a player.
     */
    private boolean soundEnabled = true;
    /**
     * paused marks a * pause, halted stops game steps and key forwarding, and pausedMenu marks the
     * pause screen entered through hideNotify.
     */
    private boolean paused;
    volatile boolean halted;
    private boolean pausedMenu;
    /**
     * Ends the run loop once exitGame clears it.
     */
    private volatile boolean running = true;
    private Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private VolumeControl bgVolume;
    private VolumeControl gameOverVolume;
    /**
     * Set to 1 after the menu starts background music, so that this happens once; stopBackground,
     * stopGameOver and state changes reset it to 0.
     */
    int drawState;
    private int langSelection;
    /**
     * Paging state for the text screens: wrapped lines, their count, the first visible line, and
     * how many lines fit in the viewport.
     */
    private String[] lines;
    private int lineCount;
    private int scrollIndex;
    private int linesPerPage;

    public GameScreen2() {
        // GameCanvas constructor
        super(false);
        // Switched on before reading the size, so getWidth and getHeight report the whole display.
        setFullScreenMode(true);
        // Off-screen buffer of the GameCanvas; the run loop renders play frames into its own
        // buffer and shows them with flushGraphics.
        graphics = getGraphics();
        screenWidth = getWidth();
        screenHeight = getHeight();
        // Must run before the state is chosen, because langCount decides whether the language menu
        // (11) or the logo (7) comes first.
        detectLanguages();
        if (langCount == 1) {
            state = 7;
        } else {
            state = 11;
        }
        selectedLevel = 1;
        try {
            volumeOffIcon = Image.createImage("/vol0.png");
            volumeOnIcon = Image.createImage("/vol1.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called after the volume icons are loaded and before the thread starts, so the subclass
        // sees the size and the strings if a single language was loaded.
        onInit();
        try {
            new BitmapFont(Image.createImage("/lan/font_small.png"), "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789:-/\";'!\\.#*()", 0);
            new BitmapFont(Image.createImage("/lan/font_big1.png"), "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890!\"#$%&'()*+,-.^:;<>=?@[]\\/`_{}~|", 0);
        } catch (Exception e) {
        }
        menuSelection = 1;
        // Started last so every field is set before run reads it.
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * Reads exactly 18 strings with DataInputStream.readUTF, each a two-byte length followed by
     * modified UTF-8. Any failure ends the read quietly, so slots not yet reached keep whatever
     * they held.
     */
    private void loadStrings(String path) {
        try {
            InputStream is = getClass().getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(is);
            for (int i = 0; i < 18; i++) {
                texts[i] = dis.readUTF();
            }
        } catch (Exception e) {
        }
    }

    /**
     * A file counts as present when one byte can be read from it. getResourceAsStream returns null
     * for an absent resource, so the read throws and the loop skips that index. Example: if only
     * the English and French files exist, langIndexes becomes {0, 4, -1, ...} and langCount is 2.
     */
    private void detectLanguages() {
        for (int i = 0; i < 6; ++i) {
            try {
                InputStream is = getClass().getResourceAsStream(langPaths[i]);
                is.read();
            } catch (Exception e) {
                continue;
            }
            langIndexes[langCount++] = i;
        }
        // With only one language there is no menu, so its strings are loaded at once.
        if (langCount == 1) {
            loadStrings(langPaths[langIndexes[0]]);
        }
    }

    /**
     * Draws each found language on its own row, 31 pixels apart, starting a quarter of the way
     * down the screen, then redraws the row at langSelection in the highlight colour. Any failure,
     * such as a missing icon, ends drawing silently.
     */
    private void drawLanguageMenu(Graphics g) {
        try {
            String[] langNames = {"English", "Deutsch", "Español", "Italiano", "Français", "português"};
            g.setColor(0x8B8B);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            g.setColor(0xffffff);
            for (int i = 0; i < langCount; ++i) {
                // Anchor 20 is TOP|LEFT; the text starts just right of the icon drawn on the next
                // line.
                g.drawString("" + langNames[langIndexes[i]], screenWidth / 3 + screenWidth / 10 - 5, getHeight() / 4 + i * 31, 20);
                // Anchor 24 is TOP|RIGHT, so the icon ends 5 pixels left of the text's start.
                g.drawImage(Image.createImage("/langIcons/icon" + i + ".png"), screenWidth / 3 + screenWidth / 10 - 10, getHeight() / 4 + i * 31, 24);
            }
            g.setColor(0xffff00);
            g.drawString("" + langNames[langIndexes[langSelection]], screenWidth / 3 + screenWidth / 10 - 5, getHeight() / 4 + 31 * langSelection, 20);
        } catch (Exception e) {
        }
    }

    /**
     * Builds and realizes a looping MIDI player (a loop count of -1 repeats forever) and sets its
     * level, but does not start it; resumeBackground does that.
     */
    public final void playBackground(String str) {
        InputStream inputStream = getClass().getResourceAsStream("/sound/" + str);
        try {
            bgPlayer = Manager.createPlayer(inputStream, "audio/midi");
            bgPlayer.realize();
            bgPlayer.setLoopCount(-1);
            bgVolume = (VolumeControl) bgPlayer.getControl("VolumeControl");
            bgVolume.setLevel(volume * 20);
        } catch (MediaException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as playBackground, but without a loop count, so the tune plays once per start.
     */
    public final void playGameOver(String str) {
        InputStream inputStream = getClass().getResourceAsStream("/sound/" + str);
        try {
            gameOverPlayer = Manager.createPlayer(inputStream, "audio/midi");
            gameOverPlayer.realize();
            gameOverVolume = (VolumeControl) gameOverPlayer.getControl("VolumeControl");
            gameOverVolume.setLevel(volume * 20);
        } catch (MediaException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the string to the screen width minus 30 and shows it in a viewport running from y = 50
     * to 50 pixels above the bottom. The text moves up by one line height plus one pixel for each
     * step of scrollIndex. Example: a font 12 pixels high and scrollIndex 3 give scrollY 39, so
     * the first line sits at y = 11, outside the viewport, and is skipped by drawLines.
     */
    private void drawWrappedText(Graphics g, String str, Font font, int x, int y, int lineOffset, int color, int anchor) {
        lines = wrapText(font, str, screenWidth - 30);
        lineCount = lines.length;
        // Lines that fit between the top and bottom margins; the key handler and drawScrollArrows
        // use it to bound scrollIndex.
        linesPerPage = (screenHeight - 50 - 50) / font.getHeight();
        int scrollY = this.scrollIndex * (font.getHeight() + 1);
        g.setFont(font);
        g.setColor(0xffffff);
        drawLines(g, 50, this.screenHeight - 50, font, this.lines, 10, 50 - scrollY, 20);
    }

    /**
     * Draws every wrapped line from y downward at x with anchor 17 (TOP|HCENTER); drawLines skips
     * lines that start at or below the screen height.
     */
    public final void drawText(Graphics g, String str, Font font, int x, int y, int lineOffset, int color, int anchor) {
        lines = wrapText(font, str, screenHeight - 30);
        lineCount = lines.length;
        linesPerPage = (screenWidth - y - 50) / font.getHeight();
        g.setFont(font);
        g.setColor(0x7FFFD4);
        drawLines(g, y, screenHeight, font, lines, x, y, 17);
    }

    /**
     * Breaks text into lines no wider than maxWidth, treating '&' as a forced line break. The loop
     * walks from space to space. A line is cut at the current space when the text up to the end of
     * the next word would be too wide, or when a '&' is reached. A single word that is too wide on
     * its own is cut character by character and ends with a hyphen. Example: "AB CD&EF" at a wide
     * maxWidth yields "AB CD" and "EF".
     */
    private static String[] wrapText(Font font, String text, int maxWidth) {
        int textLength = text.length();
        int width;
        // Starting capacity is three slots for each full maxWidth the whole text spans. Example:
        // width 600 and maxWidth 210 give 600 / 210 = 2, then 2 * 3 = 6. The minimum is 5, and the
        // array doubles when it fills.
        int lineCount = (width = font.stringWidth(text)) / maxWidth * 3;
        if (lineCount < 5) {
            lineCount = 5;
        }
        String[] lines = new String[lineCount];
        int forceBreak = 0;
        int currentLine = 0;
        int startPos = 0;
        int spaceIndex = 0;
        int nextSpaceIndex = 0;
        int newlineIndex = 0;
        // newlineIndex always holds the next '&' at or after the scan point, or textLength when
        // none remains, which also makes the end of the text act as a forced break.
        newlineIndex = text.indexOf('&');
        if (-1 == newlineIndex) {
            newlineIndex = textLength;
        }
        do {
            // The search starts at spaceIndex + 1, so a space at index 0 is never used as a break.
            spaceIndex = text.indexOf(' ', spaceIndex + 1);
            if (-1 == spaceIndex) {
                spaceIndex = textLength;
            } else {
                nextSpaceIndex = text.indexOf(' ', spaceIndex + 1);
                if (-1 == nextSpaceIndex) {
                    nextSpaceIndex = textLength;
                }
                // width is reused here to hold the next '&' position; when that comes before the
                // next space, the following word is measured only up to it.
                if (newlineIndex != textLength
                        && (width = text.indexOf('&', spaceIndex + 1)) < nextSpaceIndex) {
                    nextSpaceIndex = width;
                }
            }
            // A '&' at or before the current space wins: the line ends at the marker and the
            // search moves to the next '&'.
            if (newlineIndex <= spaceIndex) {
                forceBreak = 1;
                spaceIndex = newlineIndex;
                newlineIndex = text.indexOf('&', newlineIndex + 1);
                if (-1 == newlineIndex) {
                    newlineIndex = textLength;
                }
            }
            if (1 == forceBreak
                    || maxWidth < font.substringWidth(text, startPos, nextSpaceIndex - startPos)) {
                forceBreak = 0;
                // The current segment alone overflows, so characters are dropped until it fits
                // within maxWidth - 10, leaving room for the hyphen added next.
                if (maxWidth < font.substringWidth(text, startPos, spaceIndex - startPos)) {
                    do {
                        spaceIndex--;
                    } while (maxWidth - 10 < font.substringWidth(text, startPos,
                                    spaceIndex - startPos));
                    lines[currentLine] = text.substring(startPos, spaceIndex).concat("-");
                    // Steps back one place so the increment below restarts at the first dropped
                    // character rather than skipping it.
                    spaceIndex--;
                } else {
                    lines[currentLine] = text.substring(startPos, spaceIndex);
                }
                // Grows the array to twice its size, copying the existing lines, before the next
                // line could fall past the end.
                if (++currentLine >= lineCount) {
                    String[] tempLines = new String[lineCount];
                    System.arraycopy(lines, 0, tempLines, 0, lineCount);
                    lineCount <<= 1;
                    lines = new String[lineCount];
                    System.arraycopy(tempLines, 0, lines, 0, tempLines.length);
                }
                // Skips the separating space or '&' so it does not begin the next line.
                spaceIndex++;
                startPos = spaceIndex;
            }
            if (spaceIndex >= textLength) {
                break;
            }
        } while (true);
        // Trims to the lines actually produced; text with no content yields a short or empty
        // array.
        String[] finalLines = new String[currentLine];
        System.arraycopy(lines, 0, finalLines, 0, currentLine);
        return finalLines;
    }

    /**
     * Steps y down by font height plus one for each line, but draws a line only when its y lies in
     * [topY, bottomY). Returns the y just below the last line, whether or not that line was drawn.
     */
    private static int drawLines(Graphics g, int topY, int bottomY, Font font, String[] lines, int x, int y, int anchor) {
        int lineHeight = font.getHeight() + 1;
        g.setFont(font);
        for (int i = 0; i < lines.length; i++) {
            if (topY <= y && y < bottomY) {
                g.drawString("" + lines[i], x, y, anchor);
            }
            y += lineHeight;
        }
        return y;
    }

    /**
     * Shows an up arrow when scrolled past the top and a down arrow while lines remain below the
     * page. Only scrollIndex, lineCount and linesPerPage decide this. Anchor 33 is BOTTOM|HCENTER,
     * so the up arrow rests on y = 50 and the down arrow on the screen's bottom edge.
     */
    private void drawScrollArrows(Graphics g, int topLimit, int yOffset, int bottomY, int totalLines) {
        try {
            if (this.scrollIndex > 0) {
                g.drawImage(Image.createImage("/up.png"), getWidth() / 2, 50, 33);
            }
            if (this.scrollIndex < this.lineCount - this.linesPerPage) {
                g.drawImage(Image.createImage("/down.png"), getWidth() / 2, getHeight(), 33);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Creates the player on first use, then starts it or stops it to match soundEnabled. If
     * creation failed, the player stays null and nothing plays.
     */
    public final void resumeBackground() {
        try {
            if (bgPlayer == null) {
                playBackground("bg.mid");
            }
            if (!soundEnabled) {
                if (bgPlayer != null) {
                    bgPlayer.stop();
                }
            } else if (bgPlayer == null) {
            } else {
                bgPlayer.start();
            }
        } catch (MediaException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Game-over counterpart of resumeBackground, with the same lazy creation and sound check.
     */
    public final void resumeGameOver() {
        try {
            if (gameOverPlayer == null) {
                playGameOver("GameOver.mid");
            }
            if (!soundEnabled) {
                if (gameOverPlayer != null) {
                    gameOverPlayer.stop();
                }
            } else if (gameOverPlayer == null) {
            } else {
                gameOverPlayer.start();
            }
        } catch (MediaException e) {
            System.out.println("************2**************" + e);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops and fully releases the player, then clears the field so the next resume builds a fresh
     * one from the resource. Resetting drawState lets the menu start music again on its next
     * paint.
     */
    public final void stopBackground() {
        try {
            if (bgPlayer != null) {
                bgPlayer.stop();
                bgPlayer.deallocate();
                bgPlayer.close();
                bgPlayer = null;
            }
        } catch (MediaException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        drawState = 0;
    }

    /**
     * Releases the game-over player the same way stopBackground does, with the same drawState
     * reset.
     */
    public final void stopGameOver() {
        try {
            if (gameOverPlayer != null) {
                gameOverPlayer.stop();
                gameOverPlayer.deallocate();
                gameOverPlayer.close();
                gameOverPlayer = null;
            }
        } catch (MediaException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        drawState = 0;
    }

    public abstract void onBegin();

    /**
     * Draws the screen for the current state. Play frames are drawn by the run loop through
     * render, so state 1 here only handles music and the pause overlays.
     */
    public void paint(Graphics g) {
        switch (state) {
            case 1:
                // During active play, switches from game-over music to background music on each
                // paint.
                if (!halted && !dialogOpen && !pendingConfirm) {
                    stopGameOver();
                    resumeBackground();
                }
                // A * pause (paused and halted, not the hide-triggered menu) stops the music and
                // shows texts[8] over the background image, centred with anchor 3
                // (HCENTER|VCENTER).
                if (paused && halted && !pausedMenu && !dialogOpen) {
                    stopBackground();
                    g.setFont(titleFont);
                    g.setColor(0xffffff);
                    try {
                        g.drawImage(Image.createImage("/bg.png"), getWidth() / 2, getHeight() / 2, 3);
                        g.drawString("" + texts[8], getWidth() / 2, getHeight() / 2 - titleFont.getHeight() / 2, 17);
                    } catch (Exception e) {
                        return;
                    }
                } else if (pausedMenu) {
                    try {
                        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                        g.setColor(0xffff00);
                        g.drawImage(Image.createImage("/bg.png"), getWidth() / 2, getHeight() / 2, 3);
                        g.drawString("" + texts[7], getWidth() / 2, getHeight() / 2 - titleFont.getHeight() / 2, 17);
                        g.drawString("" + texts[12], getWidth() - 5, getHeight() - 10, 40);
                        g.drawString("" + texts[13], 8, getHeight() - 10, 36);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            case 2:
                g.setColor(0x8B8B);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setFont(textFont);
                g.setColor(0);
                // Text page for menu entry 2, scrolled by the UP and DOWN handling in keyPressed.
                drawWrappedText(g, texts[10], textFont, 10, 50, 30, 0xffffff, 20);
                drawScrollArrows(g, screenHeight - 100, linesPerPage * scrollIndex, (linesPerPage * scrollIndex) + linesPerPage - 1, lineCount);
                g.setColor(0xffffff);
                g.drawString(texts[2], screenWidth / 2, 2, 17);
                return;
            case 3:
                g.setColor(0x8B8B);
                g.fillRect(0, 0, getWidth(), getHeight());
                try {
                    g.setColor(0xffffff);
                    g.setFont(titleFont);
                    g.setColor(0xffffff);
                    g.drawString("" + texts[4], screenWidth / 2, 2, 17);
                    g.drawImage(Image.createImage("/left.png"), 2, getHeight() / 2 - Image.createImage("/left.png").getHeight() / 2, 20);
                    g.drawImage(Image.createImage("/right.png"), getWidth() - 2, getHeight() / 2 - Image.createImage("/left.png").getHeight() / 2, 24);
                    // Volume bar: the "off" icon is drawn in full, then a clip of 16 * volume
                    // pixels uncovers the "on" icon over it from the left. Example: volume 3
                    // uncovers 48 pixels.
                    g.drawImage(Image.createImage("/vol.png"), getWidth() / 2 - volumeOffIcon.getWidth() / 2, getHeight() / 2, 3);
                    g.drawImage(volumeOffIcon, getWidth() / 2 + volumeOffIcon.getWidth() / 3, getHeight() / 2, 3);
                    g.setClip(getWidth() / 2 - volumeOffIcon.getWidth() / 5, getHeight() / 2 - 25, 16 * volume, 55);
                    g.drawImage(volumeOnIcon, getWidth() / 2 + volumeOffIcon.getWidth() / 3, getHeight() / 2, 3);
                    repaint();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            // Text page for menu entry 4, laid out like state 2 but with its title drawn first.
            case 4:
                g.setColor(0x8B8B);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setColor(0);
                g.setFont(titleFont);
                g.setColor(0xffffff);
                g.drawString("" + texts[5], screenWidth / 2, 2, 17);
                g.setFont(textFont);
                drawWrappedText(g, texts[11], textFont, 10, 50, 30, 0xffffff, 20);
                drawScrollArrows(g, screenHeight - 100, linesPerPage * scrollIndex, (linesPerPage * scrollIndex) + linesPerPage - 1, lineCount);
                return;
            // Menu entry 5 ends the game from inside paint.
            case 5:
                exitGame();
                return;
            case 6:
                g.setColor(0);
                g.fillRect(0, 0, getWidth(), getHeight());
                g.setColor(0xffffff);
                g.setFont(titleFont);
                g.drawString("" + texts[3], screenWidth / 2, 2, 17);
                g.setFont(titleFont);
                g.setColor(0xff0000);
                g.drawString("" + 0, screenWidth / 2, screenHeight / 2, 17);
                return;
            // Logo screen; the run loop replaces it with the splash (state 9) after 2 seconds.
            case 7:
                g.setColor(0xffffff);
                g.fillRect(0, 0, getWidth(), getHeight());
                try {
                    g.drawImage(Image.createImage("/logo.png"), getWidth() / 2, getHeight() / 2, 3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 8:
                try {
                    g.setColor(0xc70505);
                    g.fillRect(0, 0, getWidth(), getHeight());
                    // Menu entries in order; an entry's 1-based position becomes the next state
                    // when it is chosen.
                    String[] menu = {texts[1], texts[2], texts[4], texts[5], texts[6]};
                    g.fillRect(0, 0, getWidth(), getHeight());
                    g.drawImage(Image.createImage("/menu_bg.png"), getWidth() / 2, getHeight() / 2, 3);
                    menuItemCount = menu.length;
                    g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                    // Places the list two rows above the bottom. Example: height 320 and rows of
                    // 25 give 320 - 125 - 50 = 145.
                    menuTopY = (getHeight() - (menu.length * menuRowHeight)) - (2 * menuRowHeight);
                    g.setColor(0xc70505);
                    for (int i = 0; i < menu.length; ++i) {
                        g.drawString("" + menu[i], 10, menuTopY + (menuRowHeight * i), 20);
                    }
                    g.setColor(0xf39001);
                    // menuSelection is 1-based, hence the - 1 when indexing and positioning the
                    // highlight.
                    g.drawString("" + menu[menuSelection - 1], 10, menuTopY + (menuRowHeight * (menuSelection - 1)), 20);
                    g.setColor(0xc70505);
                    g.setFont(titleFont);
                    g.drawString("" + texts[3], screenWidth - 20, screenHeight - titleFont.getHeight() - 5, 40);
                    g.setColor(0xe5f37b);
                    // Boxes the score under the texts[3] label; the score text is centred in a box
                    // as wide as that label.
                    g.fillRect(screenWidth - 20 - titleFont.stringWidth(texts[3]), screenHeight - titleFont.getHeight() - 5, titleFont.stringWidth(texts[3]), titleFont.getHeight());
                    g.setColor(0x1800ff);
                    g.drawString("" + score, screenWidth - 20 - titleFont.stringWidth(texts[3])
                            / 2 + titleFont.stringWidth("" + score) / 2, screenHeight - 5, 40);
                    g.setColor(0xff0000);
                    g.setStrokeStyle(1);
                    g.drawRect(screenWidth - 20 - titleFont.stringWidth(texts[3]), screenHeight
                            - titleFont.getHeight() - 5, titleFont.stringWidth(texts[3]), titleFont.getHeight());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Starts background music only on the first menu paint after drawState was reset,
                // rather than on every repaint.
                if (drawState == 0) {
                    resumeBackground();
                    drawState = 1;
                    return;
                }
                return;
            case 9:
                g.setColor(0xffffff);
                g.fillRect(0, 0, getWidth(), getHeight());
                try {
                    g.drawImage(Image.createImage("/SplashB.png"), 0, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Clears drawState so the menu that follows restarts the music.
                drawState = 0;
                return;
            case 11:
                drawLanguageMenu(g);
                return;
            // Resumes play from a halt: clears every pause flag, restarts the timer and switches
            // to state 1. It has no effect if not halted.
            case 1111:
                if (halted) {
                    drawState = 0;
                    pausedMenu = false;
                    paused = false;
                    halted = false;
                    startTimer();
                    state = 1;
                    return;
                }
                return;
        }
    }

    abstract void startTimer();

    abstract void onInit();

    abstract void stopTimer();

    abstract void render(Graphics g);

    /**
     * Records progress, stops the timer and ends the run loop, then hands over to the subclass's
     * onExit.
     */
    private void exitGame() {
        if (maxLevel < selectedLevel) {
            maxLevel = selectedLevel;
        }
        try {
            stopTimer();
            running = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        onExit();
    }

    abstract void onExit();

    /**
     * Called by MIDP when the canvas leaves the screen. Both players are released; during play the
     * game halts into the pause menu, so only * resumes it and # exits.
     */
    public void hideNotify() {
        try {
            stopBackground();
            stopGameOver();
            if (state == 1) {
                halted = true;
                pausedMenu = true;
                stopTimer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes a key first through the language menu, the pause menu and the play-state shortcuts
     * for * and #, and then through the per-state switch. Earlier branches can change state before
     * the switch reads it.
     */
    public void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);
        try {
            if (state == 11) {
                if (gameAction == DOWN) {
                    System.out.println("count:::" + langSelection);
                    // Wraps past the last language back to the first; UP below wraps to the last.
                    if (langSelection > langCount - 2) {
                        langSelection = 0;
                    } else {
                        ++langSelection;
                    }
                }
                if (gameAction == UP) {
                    --langSelection;
                    if (langSelection < 0) {
                        langSelection = langCount - 1;
                    }
                }
                // Loads the chosen file by its langPaths index and moves on to the logo screen.
                if (gameAction == FIRE) {
                    loadStrings(langPaths[langIndexes[langSelection]]);
                    state = 7;
                }
                repaint();
            }
            // The hide-triggered pause menu swallows all other keys: * resumes play, and # exits
            // the game in any state.
            if (pausedMenu) {
                if (state == 1 && keyCode == KEY_STAR && halted) {
                    startTimer();
                    drawState = 0;
                    halted = false;
                    paused = false;
                    pausedMenu = false;
                } else if (keyCode == KEY_POUND) {
                    exitGame();
                }
                repaint();
                return;
            }
            // * during active play pauses it, silencing music and stopping the timer.
            if (!halted && !paused && state == 1 && keyCode == KEY_STAR && !dialogOpen && !pendingConfirm) {
                paused = true;
                halted = true;
                stopBackground();
                stopTimer();
                repaint();
            } else if (!halted && !paused && state == 1 && !dialogOpen && pendingConfirm && keyCode == KEY_STAR) {
                pendingConfirm = false;
                dialogOpen = true;
                repaint();
            } else if (keyCode == KEY_POUND && state == 1 && pendingConfirm) {
                continuesUsed = 1;
                pendingConfirm = false;
                dialogOpen = false;
                drawState = 0;
                reviving = true;
                coins -= 10;
                repaint();
            } else if (paused && keyCode == KEY_STAR && state == 1) {
                startTimer();
                paused = false;
                halted = false;
                drawState = 0;
                repaint();
            } else if (keyCode == KEY_POUND && state == 1) {
                System.out.println("pound pressed start");
                try {
                    if (state == 1) {
                        stopBackground();
                        stopGameOver();
                        dialogOpen = false;
                        paused = false;
                        stopTimer();
                        System.out.println("state ==state_play pound pressed");
                    }
                    drawState = 0;
                    state = 8;
                    repaint();
                } catch (Exception e) {
                }
            }
            switch (state) {
                case 1:
                    if (!halted) {
                        onKey(keyCode);
                    }
                    // With the dialog open on frame 5, waits half a second, then FIRE or 5
                    // restarts the game through onBegin.
                    if (dialogOpen && frameCount == 5) {
                        sleepMs(500);
                        if (keyCode == KEY_NUM5 || gameAction == FIRE) {
                            halted = false;
                            stopBackground();
                            stopGameOver();
                            onBegin();
                            dialogOpen = false;
                        }
                    }
                    repaint();
                    return;
                case 2:
                    if (gameAction == FIRE || keyCode == KEY_NUM5 || keyCode == KEY_POUND) {
                        state = 8;
                        drawState = 0;
                        repaint();
                    }
                    // linesPerPage * scrollIndex > 0 holds only when both are positive, so UP
                    // stops at the top. DOWN stops once the last page is in view.
                    if (gameAction == UP && linesPerPage * scrollIndex > 0) {
                        --scrollIndex;
                    } else if (gameAction == DOWN && scrollIndex < lineCount - linesPerPage) {
                        ++scrollIndex;
                    }
                    repaint();
                    return;
                case 3:
                    if (gameAction == FIRE || keyCode == KEY_POUND) {
                        state = 8;
                        drawState = 0;
                        repaint();
                    }
                    // Each press moves volume by one step within 0 to 5 and updates the level of
                    // any live player. Reaching 0 disables sound; any increase enables it again.
                    if (gameAction == LEFT) {
                        if (volume > 0) {
                            --volume;
                            if (bgPlayer != null) {
                                bgVolume.setLevel(volume * 20);
                            }
                            if (gameOverPlayer != null) {
                                gameOverVolume.setLevel(volume * 20);
                            }
                        }
                        if (volume == 0) {
                            soundEnabled = false;
                        }
                        state = 3;
                        drawState = 0;
                        repaint();
                        return;
                    } else if (gameAction == RIGHT) {
                        if (volume < 5) {
                            soundEnabled = true;
                            ++volume;
                            if (bgPlayer != null) {
                                bgVolume.setLevel(volume * 20);
                            }
                            if (gameOverPlayer != null) {
                                gameOverVolume.setLevel(volume * 20);
                            }
                        }
                        state = 3;
                        repaint();
                        return;
                    }
                    return;
                case 4:
                    if (gameAction == FIRE || keyCode == KEY_NUM5 || keyCode == KEY_POUND) {
                        state = 8;
                        drawState = 0;
                        repaint();
                    }
                    if (gameAction == UP && linesPerPage * scrollIndex > 0) {
                        --scrollIndex;
                    } else if (gameAction == DOWN && scrollIndex < lineCount - linesPerPage) {
                        ++scrollIndex;
                    }
                    repaint();
                    return;
                case 6:
                    if (gameAction == FIRE || keyCode == KEY_NUM5 || keyCode == KEY_POUND) {
                        state = 8;
                        drawState = 0;
                        repaint();
                        return;
                    }
                    return;
                case 8:
                    // Wraps from the last entry to the first and from the first to the last.
                    // menuItemCount is set when the menu is painted.
                    if (gameAction == DOWN || keyCode == KEY_NUM8) {
                        if (menuSelection > menuItemCount - 1) {
                            menuSelection = 1;
                        } else {
                            ++menuSelection;
                        }
                        repaint();
                    }
                    if (gameAction == UP || keyCode == KEY_NUM2) {
                        --menuSelection;
                        if (menuSelection <= 0) {
                            menuSelection = menuItemCount;
                        }
                        repaint();
                    }
                    if (gameAction == FIRE || keyCode == KEY_NUM5) {
                        // Entry position becomes the state: 1 plays, 2 and 4 are text pages, 3 is
                        // volume, 5 exits. scrollIndex is reset so pages open at the top.
                        state = menuSelection;
                        scrollIndex = 0;
                        // Starting play silences both players, then starts the timer before
                        // onBegin.
                        if (state == 1) {
                            halted = false;
                            stopGameOver();
                            stopBackground();
                            startTimer();
                            onBegin();
                        }
                        repaint();
                        return;
                    }
                    return;
                case 122:
                    if (keyCode == KEY_POUND) {
                        state = 8;
                        drawState = 0;
                    }
                    // Level choice cycles through 1 to 12 in both directions.
                    if (gameAction == RIGHT || keyCode == KEY_NUM6) {
                        if (levelChoice < 12) {
                            ++levelChoice;
                        } else {
                            levelChoice = 1;
                        }
                    } else if (gameAction == LEFT || keyCode == KEY_NUM4) {
                        if (levelChoice > 1) {
                            --levelChoice;
                        } else {
                            levelChoice = 12;
                        }
                    }
                    // Levels above maxLevel cannot be started; a valid choice becomes
                    // selectedLevel and play begins.
                    if ((gameAction == FIRE || keyCode == KEY_NUM5) && levelChoice <= maxLevel) {
                        selectedLevel = levelChoice;
                        if (halted) {
                            halted = false;
                        }
                        startTimer();
                        onBegin();
                        System.out.println("inside init method");
                        drawState = 0;
                        state = 1;
                    }
                    repaint();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    abstract void onKey(int action);

    /**
     * Interruption is printed and ends the wait early.
     */
    private static void sleepMs(int i) {
        try {
            Thread.sleep(i);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Main loop of the thread started by the constructor; it repeats the constructor's first-state
     * choice. It runs without sleeping, except for the 2-second pauses on the logo and splash
     * screens. States 8 and 122 are repainted on every pass. In play, a raised pendingRender
     * triggers one update, then a render into this thread's graphics, then flushGraphics to show
     * it. While halted the loop does nothing.
     */
    public void run() {
        Graphics g = getGraphics();
        if (langCount == 1) {
            state = 7;
        } else {
            state = 11;
        }
        while (running) {
            if (!halted) {
                if (state == 7) {
                    sleepMs(2000);
                    state = 9;
                    repaint();
                } else if (state == 9) {
                    sleepMs(2000);
                    state = 8;
                    repaint();
                } else {
                    if (state == 8) {
                        repaint();
                        continue;
                    }
                    if (state == 122) {
                        repaint();
                        continue;
                    }
                    if (state == 1 && !halted && pendingRender > 0) {
                        update();
                        // Cleared after update and before render, so a raise that arrives while
                        // the frame is being drawn triggers another step.
                        pendingRender = 0;
                        render(g);
                        flushGraphics();
                    }
                }
            }
        }
    }

    abstract void update();

    /**
     * Releases reach the subclass only during unhalted play.
     */
    protected void keyReleased(int keyCode) {
        if (state == 1 && !halted) {
            onKeyReleased(keyCode);
        }
    }

    abstract void onKeyReleased(int action);

    /**
     * Repeats follow the same rule as releases: only during unhalted play.
     */
    protected void keyRepeated(int keyCode) {
        if (state == 1 && !halted) {
            onKeyRepeated(keyCode);
        }
    }

    abstract void onKeyRepeated(int action);
}
