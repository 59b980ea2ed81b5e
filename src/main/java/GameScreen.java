/*
 * Runs one round of a three-lane runner on the MIDP game API: the player hops between left, mid
 * and right lanes while enemies, coins, a bomb and a wing pickup fall from near the top and grow
 * or change frame as they approach. startTimer schedules an UpdateTask for this screen every 100
 * ms; update advances a looping spawn schedule keyed on stage, moves every active object and tests
 * pixel-level collisions. render picks a speed tier from counter, composes all sprites into an
 * off-screen image and, once dialogOpen or pendingConfirm is set, overlays a result panel or a
 * continue prompt. onBegin resets every speed, size, lane and flag for a new round, and the best
 * score lives in the "BestScore" record store, read by the constructor and rewritten by
 * saveBestScore on each hit. onKey starts a two-phase lane hop that update finishes, or that
 * releaseMove completes at once when a new key arrives mid-hop.
 */
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;

/**
 * Extends GameScreen2, which supplies the shared state used here without a declaration:
 * screenWidth, screenHeight, counter, score, coins, continuesUsed, texts, dialogOpen,
 * pendingConfirm, reviving, frameCount, bgImage, timer, timerTask and pendingRender, plus the
 * sound calls.
 */
public final class GameScreen extends GameScreen2 {
    private EMidlet midlet;
    private Random random;

    /**
     * Index 0 to 3 into enemySheets for enemy3's image; moveEnemy3 rerolls it each time enemy3
     * passes the player, so each new enemy3 can use a different sheet.
     */
    private int middleSpriteIndex = 2;
    /**
     * Same role as middleSpriteIndex, but for enemy4 and rerolled by moveEnemy4.
     */
    private int sideSpriteIndex = 0;

    /**
     * Filled by ScoreStore.readScores; only element 0 is ever read, and it is parsed as the stored
     * best score.
     */
    private Vector scores;
    private ScoreStore scoreStore;

    private Image bgImage3;

    private Image pathImage;
    private Image machineImage;
    private Image flyImage;
    private Image uiImage;

    private Image enemy1Image;
    private Image enemy2Image;
    private Image enemy3Image;
    private Image enemy4Image;

    private Image coinImage;
    private Image coin2Image;
    private Image coinAnimImage;

    private Image enemyAnimImage;
    private Image shadowImage;

    private Image wingImage;
    private Image bombImage;

    /**
     * Source sheets for enemy1 and enemy2; every tick the move methods scale a fresh image from
     * the unscaled sheet rather than from the previous scaled one, so rounding never piles up.
     */
    private Image[] newEnemySheets;
    /**
     * Four source sheets for enemy3 and enemy4, indexed by middleSpriteIndex and sideSpriteIndex,
     * which are kept in 0 to 3 by the abs-mod-4 reroll.
     */
    private Image[] enemySheets;

    private Sprite bgSprite;
    private Sprite pathSprite;
    private Sprite playerSprite;

    private Sprite enemy1Sprite;
    private Sprite enemy2Sprite;
    private Sprite enemy3Sprite;
    private Sprite enemy4Sprite;

    private Sprite uiSprite;
    private Sprite coinSprite1;
    private Sprite coinSprite2;
    private Sprite coinSprite3;
    private Sprite coinAnimSprite;
    private Sprite enemyAnimSprite;
    private Sprite shadowSprite;

    private Sprite wingSprite;
    private Sprite bombSprite;

    /**
     * Current pixel width of each scaled enemy image. It starts at 12, grows every tick while the
     * enemy falls and goes back to 12 when the enemy passes the player.
     */
    private int enemy1Cols = 12;
    private int enemy2Cols = 12;
    private int enemy3Cols = 12;
    private int enemy4Cols = 12;
    private int blinkCount = 0;
    /**
     * Set to 0 and then to 1 in each hit branch of update, around the switch from the background
     * track to the game-over track.
     */
    private int gameOverSoundState;

    /**
     * Current pixel height of each scaled enemy image, starting at 13 and reset to 13 together
     * with the width.
     */
    private int enemy1Rows = 13;
    private int enemy2Rows = 13;
    private int enemy3Rows = 13;
    private int enemy4Rows = 13;

    /**
     * Tick of the spawn schedule in update; it climbs to 231, where the last switch entry sets it
     * back to 0, so the pattern repeats every 231 ticks.
     */
    private int stage = 0;
    /**
     * Counts ticks of flight after the wing pickup; update ends flight when it reaches 40.
     */
    private int flyTimer = 0;
    /**
     * Counts ticks of the blink that follows flight; update stops blinking at 20.
     */
    private int blinkTimer = 0;
    /**
     * Counts frames of the flashing message in render. Only onBegin sets it back to 0, so once it
     * reaches 20 the message is not drawn again that round: later ticks set messageShown again,
     * but render only clears it.
     */
    private int messageTimer = 0;

    /**
     * Pixels every falling object moves down per tick outside flight; render reloads it from the
     * counter tier each frame.
     */
    private int fallSpeed = 16;
    /**
     * Horizontal pixels per tick for enemy3 and enemy4 when their lane is left or right; leftDx is
     * negative and rightDx positive.
     */
    private int leftDx = -7;
    private int rightDx = 4;

    /**
     * Horizontal drift per tick for enemy2 and enemy1. Both are negative because these enemies
     * grow rightward from their top-left corner while moving left.
     */
    private int enemy2Dx = -2;
    private int enemy1Dx = -8;
    /**
     * Width and height growth per tick for both enemy3 and enemy4 outside flight.
     */
    private int enemy3Step = 3;
    private int enemy3DyStep = 4;

    /**
     * enemy1Step is the width growth and enemy2Step the height growth per tick, and both enemy1
     * and enemy2 use this same pair.
     */
    private int enemy1Step = 10;
    private int enemy2Step = 6;
    /**
     * Horizontal drift per tick for bombs and coins in the right lane (sideDx) and in the left
     * lane (leftSideDx).
     */
    private int sideDx = 5;
    private int leftSideDx = -5;

    /**
     * During a hop the player rises until its y is above bounceTop, then falls until its y reaches
     * bounceBottom.
     */
    private int bounceTop;
    private int bounceBottom;

    /**
     * Hop state driven by onKey, update and releaseMove: movingRight or movingLeft gives the
     * direction, jumpingOut marks the rising phase and returningIn the falling phase. At most one
     * direction is set at a time.
     */
    private boolean movingRight = false;
    private boolean movingLeft = false;
    private boolean jumpingOut = false;
    private boolean returningIn = false;

    /**
     * An active flag means update moves the object every tick; it is separate from visibility. A
     * collected coin is hidden but stays active and keeps falling until it leaves the screen. MIDP
     * collidesWith reports no hit against a hidden sprite, so it cannot be collected twice.
     */
    private boolean enemy1Active = false;
    private boolean enemy2Active = false;
    private boolean enemy3Active = false;
    private boolean enemy4Active = false;
    private boolean wingActive = false;

    private boolean coinActive1 = false;
    private boolean coinActive2 = false;
    private boolean coinActive3 = false;
    private boolean bombActive = false;
    /**
     * Flight mode after touching the wing: it lasts 40 ticks, skips every collision test, moves
     * objects at a fixed 25 px per tick and adds 3 to counter per tick instead of 1.
     */
    private boolean fastMode = false;
    /**
     * Set when flight ends; for 20 ticks the player flickers and all collision tests are skipped.
     */
    private boolean blinking = false;
    /**
     * Set by update when counter beats a nonzero best score, and read by render to flash a
     * message.
     */
    private boolean messageShown = false;

    private Font bigFont;
    private Font mediumFont;
    private Font smallFont;
    
    /**
     * Landing positions computed in onBegin; releaseMove snaps the player to them when it cuts a
     * hop short.
     */
    private int rightX = 0;
    private int leftX = 0;
    private int middleX = 0;
    private int playerY = 0;

    /**
     * Lane names "left", "mid" and "right", always compared with equals; any other value matches
     * no branch and the object gets no horizontal move for that lane.
     */
    private String playerLane = "mid";
    private String enemy4Lane = "mid";
    private String enemy3Lane = "mid";
    private String bombLane = "mid";

    private Image bgImage2 = null;
    /**
     * Horizontal pixels per tick of a hop, playerMoveX while rising and playerMoveStep while
     * falling. Their sum doubled is also the lane spacing used for leftX and rightX.
     */
    private int playerMoveX = 18;
    private int playerMoveStep = 15;

    public GameScreen(EMidlet midlet) {
        // With screenHeight 320, bounceTop is 320 - (80 + 20) = 220 and bounceBottom is 320 - 80 +
        // 3 = 243, which is exactly the start y of the player, 320 - (64 + 13).
        this.bounceTop = screenHeight - (screenHeight / 4 + screenHeight / 16);
        this.bounceBottom = screenHeight - screenHeight / 4 + 3;
        this.midlet = midlet;
        this.selectedLevel = 1;
        this.menuSelection = 1;
        random = new Random();

        scores = new Vector();
        scoreStore = new ScoreStore();

        try {
            // The same resource is loaded twice: bgImage2 is drawn directly under the end panels,
            // while bgImage3 backs bgSprite.
            bgImage2 = Image.createImage("/bg.png");
            bgImage3 = Image.createImage("/bg.png");
            pathImage = Image.createImage("/path.png");
            machineImage = Image.createImage("/machine2.png");
            flyImage = Image.createImage("/robotfly.png");
            enemyAnimImage = Image.createImage("/enemyanim.png");
            newEnemySheets = new Image[3];
            enemySheets = new Image[4];

            newEnemySheets[0] = Image.createImage("/newenemy.png");
            newEnemySheets[1] = Image.createImage("/newenemy2.png");
            newEnemySheets[2] = Image.createImage("/newenemy3.png");

            enemySheets[0] = Image.createImage("/enemy1.png");
            enemySheets[1] = Image.createImage("/enemy2.png");
            enemySheets[2] = Image.createImage("/enemy3.png");
            enemySheets[3] = Image.createImage("/enemy4.png");

            shadowImage = Image.createImage("/shadow.png");
            wingImage = Image.createImage("/wing.png");
            bombImage = Image.createImage("/bomb.png");
            coinImage = Image.createImage("/coin.png");
            coin2Image = Image.createImage("/coin2.png");
            coinAnimImage = Image.createImage("/coinanim.png");
            uiImage = Image.createImage("/ui.png");

            // The first scaled enemy images are 12 by 12 and 13 tall, the same start size that
            // each move method resets to.
            enemy1Image = resizeImage(newEnemySheets[0], enemy1Cols, enemy1Rows);
            enemy2Image = resizeImage(newEnemySheets[1], enemy2Cols, enemy2Rows);
            enemy3Image = resizeImage(enemySheets[2], enemy3Cols, enemy3Rows);
            enemy4Image = resizeImage(enemySheets[2], enemy4Cols, enemy4Rows);

            //wing
            wingSprite = new Sprite(wingImage, wingImage.getWidth() / 6, wingImage.getHeight());
            // The wing, bomb and coin sheets are cut into six frames across. Frame 5 is the spawn
            // look, and the falling code steps the frame down towards 1 as the object nears the
            // bottom.
            wingSprite.setFrame(5);
            //bomb
            bombSprite = new Sprite(bombImage, bombImage.getWidth() / 6, bombImage.getHeight());
            bombSprite.setFrame(5);
            //ui
            uiSprite = new Sprite(uiImage);
            //bg
            bgSprite = new Sprite(bgImage3);
            //path
            pathSprite = new Sprite(pathImage, pathImage.getWidth() / 3, pathImage.getHeight());
            //player
            playerSprite = new Sprite(machineImage, machineImage.getWidth() / 3, machineImage.getHeight());
            // Collision box in frame-local pixels, used because collidesWith is called with
            // pixel-level testing. The same rectangle is set again in onBegin and after flight, so
            // the three calls must be kept in step.
            playerSprite.defineCollisionRectangle(5, 16, 41, 42);

            // The enemy sprites are single-frame sprites built from a whole image, and the move
            // methods swap in a new, larger image every tick with setImage.
            enemy1Sprite = new Sprite(enemy2Image); 
            enemy2Sprite = new Sprite(enemy2Image); 
            enemy3Sprite = new Sprite(enemy3Image); 
            enemy4Sprite = new Sprite(enemy4Image); 
            //coins
            coinSprite1 = new Sprite(coin2Image, coin2Image.getWidth() / 6, coin2Image.getHeight()); 
            coinSprite2 = new Sprite(coin2Image,  coin2Image.getWidth() / 6, coin2Image.getHeight());
            coinSprite3 = new Sprite(coin2Image, coin2Image.getWidth() / 6, coin2Image.getHeight()); 

            coinSprite1.setFrame(5);
            coinSprite2.setFrame(5);
            coinSprite3 .setFrame(5);

            // The coin pickup flash has two frames and the hit flash has three; update hides each
            // one after its last frame.
            coinAnimSprite = new Sprite(coinAnimImage, coinAnimImage.getWidth() / 2, coinAnimImage.getHeight());
            enemyAnimSprite = new Sprite(enemyAnimImage, enemyAnimImage.getWidth() / 3, enemyAnimImage.getHeight());
            shadowSprite = new Sprite(shadowImage);
            bigFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
            mediumFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
            smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        } catch (Exception e) {
            System.out.println("Exception image not found");
        }

        // readScores replaces the vector anyway, so the clear only matters if readScores hands
        // back this same object.
        if (scores.size() >0 ) {
            scores.removeAllElements();
        }
        scoreStore.openStore("BestScore");
        scores = scoreStore.readScores();
        scoreStore.closeStore();

        // Only the first record is used; with an empty store, score keeps the value it already
        // had.
        if (scores.size() > 0) {
            score = Integer.parseInt(scores.elementAt(0).toString());
        }
    }

    /**
     * onBegin calls this and then stopBackground, stopGameOver and resumeBackground in that order,
     * so both tracks are named here but only the background one is resumed at the start of a
     * round.
     */
    public final void onInit() {
        playBackground("bg.mid");
        playGameOver("GameOver.mid");
    }

    /**
     * Puts every per-round value back to the same numbers as the field initialisers, so each
     * round, including a replay, starts like the first.
     */
    public final void onBegin() {
        bounceTop = screenHeight - (screenHeight / 4 + screenHeight / 16);
        bounceBottom = screenHeight - screenHeight / 4 + 3;
        enemy1Cols = 12;
        enemy2Cols = 12;
        enemy3Cols = 12;
        enemy4Cols = 12;
        // render counts frameCount up to 5 before it draws an end panel, so it must start from 0
        // in each round.
        frameCount = 0;
        
        middleSpriteIndex = 2;
        sideSpriteIndex = 0;
        
        enemy1Rows = 13;
        enemy2Rows = 13;
        enemy3Rows = 13;
        enemy4Rows = 13;
        stage = 0;
        coins = 0;
        continuesUsed = 0;
        counter = 0;
        
        flyTimer = 0;
        blinkTimer = 0;
        messageTimer = 0;
        blinkCount = 0;
        
        fallSpeed = 16;
        leftDx = -7;
        rightDx = 4;

        enemy2Dx = -2;
        enemy1Dx = -8;
        enemy3Step = 3;
        enemy3DyStep = 4;

        enemy1Step = 10;
        enemy2Step = 6;
        sideDx = 5;
        leftSideDx = -5;
        
        movingRight = false;
        movingLeft = false;
        jumpingOut = false;
        returningIn = false;
        
        enemy1Active = false;
        enemy2Active = false;
        enemy3Active = false;
        enemy4Active = false;
        
        pendingConfirm = false;
        reviving = false;
        
        coinActive1 = false;
        coinActive2 = false;
        coinActive3 = false;
        bombActive = false;
        fastMode = false;
        blinking = false;
        messageShown = false;
        
        // Built again because flight may have left playerSprite pointing at a sprite made from the
        // flying image.
        playerSprite = new Sprite(machineImage, machineImage.getWidth() / 3, machineImage.getHeight());
        playerSprite.defineCollisionRectangle(5, 16, 41, 42);
        // With screenHeight 320 this puts the top of the player at 320 - (64 + 13) = 243, the same
        // value stored in playerY below.
        playerSprite .setPosition(screenWidth / 2 - playerSprite.getWidth() / 2, screenHeight - (screenHeight / 5 + screenHeight / 24));
        
        playerSprite.setVisible(true);
        shadowSprite.setVisible(true);

        // Scales the enemy images back to their start size and builds new sprites, so no growth
        // from the last round carries over.
        enemy1Image = resizeImage(newEnemySheets[0], enemy1Cols, enemy1Rows);
        enemy2Image = resizeImage(newEnemySheets[1], enemy2Cols, enemy2Rows);
        enemy3Image = resizeImage(enemySheets[2], enemy3Cols, enemy3Rows);
        enemy4Image = resizeImage(enemySheets[2], enemy4Cols, enemy4Rows);

        enemy1Sprite = new Sprite(enemy2Image); 
        enemy2Sprite = new Sprite(enemy2Image); 
        enemy3Sprite = new Sprite(enemy3Image); 
        enemy4Sprite = new Sprite(enemy4Image); 

        enemy1Sprite.setVisible(false);
        enemy2Sprite.setVisible(false);
        enemy3Sprite.setVisible(false);
        enemy4Sprite.setVisible(false);
        
        coinSprite1.setVisible(false);
        coinSprite2.setVisible(false);
        coinSprite3.setVisible(false);
        
        // Enemies spawn at one sixth of the screen height, with enemy1 moved 7 px left of centre.
        enemy1Sprite.setPosition(screenWidth / 2 - enemy1Sprite.getWidth() / 2 - 7, screenHeight / 6);
        enemy2Sprite.setPosition(screenWidth / 2 - enemy2Sprite.getWidth() / 2, screenHeight / 6);
        enemy3Sprite.setPosition(screenWidth / 2 - enemy3Sprite.getWidth() / 2, screenHeight / 6);
        enemy4Sprite.setPosition(screenWidth / 2 - enemy4Sprite.getWidth() / 2, screenHeight / 6);

        bombSprite.setPosition(screenWidth / 2 - bombSprite.getWidth() / 2, screenHeight / 8);
        dialogOpen = false;
        GameScreen game = this;
        game.pathSprite.setPosition(0, game.screenHeight - game.pathSprite.getHeight());
        game.playerSprite.setPosition(game.screenWidth / 2 - game.playerSprite.getWidth() / 2, game.screenHeight - (game.screenHeight / 5 + game.screenHeight / 24));

        game.playerY = game.screenHeight - (game.screenHeight / 5 + game.screenHeight / 24);
        game.middleX = game.screenWidth / 2 - game.playerSprite.getWidth() / 2;
        // The + binds tighter than <<, so the lanes sit (18 + 15) * 2 = 66 px either side of
        // middleX. With screenHeight 320 a full hop takes two rising and two falling ticks, 2 * 18
        // + 2 * 15 = 66 px, so it lands exactly on these snap points.
        game.leftX = game.middleX - (game.playerMoveX + game.playerMoveStep << 1);
        game.rightX = game.middleX + (game.playerMoveX + game.playerMoveStep << 1);
        game.playerLane = "mid";

        game.enemy1Sprite.setPosition(game.screenWidth / 2 - game.enemy1Sprite.getWidth() / 2 - 7, game.screenHeight / 6);
        game.enemy2Sprite.setPosition(game.screenWidth / 2 - game.enemy2Sprite.getWidth() / 2, game.screenHeight / 6);
        game.enemy3Sprite.setPosition(game.screenWidth / 2 - game.enemy3Sprite.getWidth() / 2, game.screenHeight / 6);
        game.enemy4Sprite.setPosition(game.screenWidth / 2 - game.enemy4Sprite.getWidth() / 2, game.screenHeight / 6);

        // Coins spawn at one eighth of the screen height in three lanes 7 px apart; update and
        // moveCoin3 return them to these same points when they fall off the bottom.
        game.coinSprite1.setPosition(game.screenWidth / 2 - game.coinSprite1.getWidth() / 2, game.screenHeight / 8);
        game.coinSprite2.setPosition(game.screenWidth / 2 - game.coinSprite2.getWidth() / 2 - 7, game.screenHeight / 8);
        game.coinSprite3.setPosition(game.screenWidth / 2 - game.coinSprite3.getWidth() / 2 + 7, game.screenHeight / 8);

        game.bombSprite.setPosition(game.screenWidth / 2 - game.bombSprite.getWidth() / 2, game.screenHeight / 8);
        game.bombSprite.setVisible(false);
        game.bombSprite.setFrame(5);

        game.wingSprite.setPosition(game.screenWidth / 2 - game.wingSprite.getWidth() / 2, game.screenHeight / 8);
        game.wingSprite.setVisible(false);
        game.wingSprite.setFrame(5);

        game.enemy1Sprite.setVisible(false);
        game.enemy2Sprite.setVisible(false);
        game.enemy3Sprite.setVisible(false);
        game.enemy4Sprite.setVisible(false);

        game.coinSprite1.setVisible(false);
        game.coinSprite2.setVisible(false);
        game.coinSprite3.setVisible(false);

        game.coinSprite1.setFrame(5);
        game.coinSprite2.setFrame(5);
        game.coinSprite3.setFrame(5);

        game.coinAnimSprite.setVisible(false);
        game.enemyAnimSprite.setVisible(false);
        game.shadowSprite.setVisible(true);
        // Called after all state is reset, so the sound calls come last and the round starts with
        // only the background track resumed.
        onInit();
        stopBackground();
        stopGameOver();
        resumeBackground();
    }

    public final void render(Graphics g) { 

        // Picks one of three speed tiers from counter. At exactly 250 or 500 no branch matches and
        // the previous frame's values stay for that frame. Tier 0 sets sideDx to 4, so the initial
        // value of 5 lasts only until the first render.
        if (counter < 250) {
            fallSpeed = 16;   
            leftDx = -7;
            rightDx = 4;    
            enemy2Dx = -2;  
            enemy1Dx = -8;   
            enemy3Step = 3; 
            enemy3DyStep = 4;
            enemy1Step = 10;
            enemy2Step = 6; 
            sideDx = 4;
            leftSideDx = -5;

        } else if (counter > 250 && counter < 500) {
            fallSpeed = 19;   
            leftDx = -9;
            rightDx = 5;     
            enemy2Dx = -1;   
            enemy1Dx = -9;   
            enemy3Step = 4;  
            enemy3DyStep = 5;
            enemy1Step = 11; 
            enemy2Step = 7; 
            sideDx = 5; 
            leftSideDx = -6;

        } else if (counter > 500) {
            fallSpeed = 23;  
            leftDx = -10;
            rightDx = 6;     
            enemy2Dx = -1;   
            enemy1Dx = -10;   
            enemy3Step = 5;  
            enemy3DyStep = 6;
            enemy1Step = 12; 
            enemy2Step = 8; 
            sideDx = 6; 
            leftSideDx = -7;
        }
        
        // The blink after a revive runs on render calls rather than on ticks: blinkCount goes 1 to
        // 20, odd values show the player and even values hide it, and at 20 the player is shown
        // and reviving ends. frameCount is held at 0 so no end panel appears meanwhile.
        if (reviving) {
            frameCount = 0;
            messageShown = false;

            if (blinkCount < 20) {
                blinkCount++;
                System.out.println("saveBlinkInt" + blinkCount);
            }

            if (blinkCount % 2 == 0) {
                playerSprite.setVisible(false);
            } else {
                playerSprite.setVisible(true);
            }

            if (blinkCount == 20) {
                playerSprite.setVisible(true);
                reviving = false;
                blinkCount = 0;
            }
        }
        
        // A new full-screen image is made every frame. All sprites are painted into it, and it is
        // copied to the screen once, further down.
        bgImage = Image.createImage(getWidth(), getHeight());

        Graphics gc = bgImage.getGraphics();
      
        // Paint order is back to front: background and path, then pickups and enemies, then the
        // shadow, the player, the hit flash and the UI overlay on top.
        bgSprite.paint(gc);
        pathSprite.paint(gc);
        coinSprite1.paint(gc);
        coinSprite2.paint(gc);
        coinSprite3.paint(gc);
        bombSprite.paint(gc);
        coinAnimSprite.paint(gc);
        wingSprite.paint(gc);
        enemy1Sprite.paint(gc);
        enemy2Sprite.paint(gc);
        enemy3Sprite.paint(gc);
        enemy4Sprite.paint(gc);
        shadowSprite.paint(gc);
        playerSprite.paint(gc);
        enemyAnimSprite.paint(gc);
        uiSprite.paint(gc);

        gc.setFont(smallFont);
        gc.setColor(0xFFFF00);
        // The coin count is drawn at x 50 from the left edge and the counter right-aligned 45 px
        // from the right edge, both 3 px from the top.
        gc.drawString("" + coins, 50, 3, Graphics.TOP | Graphics.LEFT);
        gc.setColor(0x00FF00);
        gc.drawString("" + counter, screenWidth - 45, 3, Graphics.TOP | Graphics.RIGHT);
   
        // While messageTimer runs from 1 to 20 the text is skipped on every fourth frame, so it
        // flashes in the green set for the counter. For example, frames 1 to 3 draw it and frame 4
        // does not.
        if (messageShown && !pendingConfirm && !dialogOpen) {
            if (messageTimer < 20) {
                messageTimer++;

                if (messageTimer % 4 != 0) {
                    gc.setFont(bigFont);
                    gc.drawString("" + texts[3],
                            getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
                }
            } else if (messageTimer == 20) {
                System.out.println("do ");
                messageShown = false;
            }
        }
        
        // The game frame is copied first, so the end panels below are drawn over it directly on
        // the screen and not into bgImage.
        g.drawRegion(bgImage, 0, 0, getWidth(), getHeight(), 0, 0, 0, Graphics.TOP | Graphics.LEFT);
        
        // frameCount rises by one per render up to 5, so after a hit the frozen game frame stays
        // on screen for four renders and the panel appears from the fifth on.
        if (dialogOpen || pendingConfirm) {
            if (frameCount < 5) {
                frameCount++;
            }

            if (frameCount == 5) {
                // With only dialogOpen set, draws the result panel: the coin total, the counter
                // and the best score over bgImage2.
                if (!pendingConfirm) {
                    try {
                        g.setColor(255, 255, 255);
                        g.setFont(smallFont);
                        g.fillRect(0, 0, getWidth(), getHeight());
                        g.setColor(0xFFFFFF);
                        g.drawImage(bgImage2, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                        g.setColor(0xFFFF00);
                        g.drawString("" + texts[16], getWidth() / 2, getHeight() / 2 - getHeight() / 5 + 5, Graphics.HCENTER | Graphics.BASELINE);
                        g.drawImage(coinImage, getWidth() / 2 - 10, getHeight() / 2 - getHeight() / 7 + 9, Graphics.HCENTER | Graphics.VCENTER);
                        g.drawString(" :  " + coins, getWidth() / 2 + 15, getHeight() / 2 - getHeight() / 7 + 14, Graphics.HCENTER | Graphics.BASELINE);
                        g.drawString(texts[14] + ":" + counter, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
                        g.drawString(texts[3] + ":" + score, getWidth() / 2, getHeight() / 2 + 20, Graphics.HCENTER | Graphics.BASELINE);
                        drawText(g, texts[15], smallFont, getWidth() / 2, getHeight() - getHeight() / 4, 30, 0x7FFFD4, Graphics.TOP | Graphics.HCENTER);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // With pendingConfirm set, draws the continue prompt; its fixed 10-coin price
                    // matches the coins >= 10 test in update, and the two bottom corners carry the
                    // labels from texts 12 and 13.
                    try {
                        g.setColor(255, 255, 255);
                        g.fillRect(0, 0, getWidth(), getHeight());
                        g.setColor(0xFFFFFF);
                        g.setFont(bigFont);
                        g.drawImage(bgImage2, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                        g.setColor(0xFFFF00);
                        g.drawString("" + texts[17], getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
                        g.drawImage(coinImage, getWidth() / 2 - coinImage.getWidth() / 2, getHeight() / 2 + coinImage.getHeight(), Graphics.HCENTER | Graphics.VCENTER);
                        g.setFont(mediumFont);
                        g.drawString("   X 10", getWidth() / 2 + 15, getHeight() / 2 + coinImage.getHeight() + 3, Graphics.HCENTER | Graphics.BASELINE);
                        g.drawString("" + texts[12], getWidth() - 5, getHeight() - 10, Graphics.RIGHT | Graphics.BOTTOM);
                        g.drawString("" + texts[13], 8, getHeight() - 10, Graphics.LEFT | Graphics.BOTTOM);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    
    /**
     * Grows enemy1, moves it and recycles it once it is past the player. Outside flight it widens
     * by enemy1Step and grows taller by enemy2Step per tick, so with tier-0 numbers it goes 12x13,
     * 22x19, 32x25.
     */
    private void moveEnemy1() {
        GameScreen game = this;

        if (fastMode) {
            enemy1Cols += 15;
            enemy1Rows += 10;
        } else {
            enemy1Cols += enemy1Step;
            enemy1Rows += enemy2Step;
        }

        // The image is scaled from the unscaled sheet at the new size, given to the sprite, and
        // the field is then cleared so only the sprite keeps a reference.
        enemy1Image = resizeImage(newEnemySheets[1], enemy1Cols, enemy1Rows);
        game.enemy1Sprite.setImage(enemy1Image, enemy1Image.getWidth(), enemy1Image.getHeight());
        enemy1Image = null;
        game.enemy1Sprite.setPosition(game.enemy1Sprite.getX(), game.enemy1Sprite.getY());

        // The top-left corner moves by enemy1Dx while the image widens rightward, so with tier-0
        // numbers the centre shifts by -8 + 10 / 2 = -3 px per tick.
        if (fastMode) {
            game.enemy1Sprite.move(-12, 25);
        } else {
            game.enemy1Sprite.move(enemy1Dx, fallSpeed);
        }

        // The enemy is recycled as soon as its top edge passes the vertical middle of the player.
        // It goes back to 12x13 at its spawn point and becomes inactive until the schedule starts
        // it again.
        if (game.enemy1Sprite.getY() > game.playerSprite.getY() + (game.playerSprite.getHeight() >> 1)) {
            game.enemy1Sprite.setVisible(false);
            game.enemy1Cols = 12;
            game.enemy1Rows = 13;

            // draws a random value that is not used
            Math.abs(random.nextInt() % 3);
            game.enemy1Image = resizeImage(newEnemySheets[1], game.enemy1Cols, game.enemy1Rows);
            game.enemy1Sprite.setImage(game.enemy1Image, game.enemy1Image.getWidth(), game.enemy1Image.getHeight());
            game.enemy1Image = null;
            game.enemy1Sprite.setPosition(game.screenWidth / 2 - game.enemy1Sprite.getWidth() / 2 - 7, game.screenHeight / 6);
            game.enemy1Active = false;
        }
    }

    /**
     * Follows the same steps as moveEnemy1, with sheet 2, enemy2Dx and a centred spawn point; with
     * tier-0 numbers its centre moves -2 + 5 = +3 px per tick.
     */
    private void moveEnemy2() {
        GameScreen game = this;

        if (fastMode) {
            enemy2Cols += 15;
            enemy2Rows += 10;
        } else {
            enemy2Cols += enemy1Step;
            enemy2Rows += enemy2Step;
        }

        enemy2Image = resizeImage(newEnemySheets[2], enemy2Cols, enemy2Rows);
        game.enemy2Sprite.setImage(enemy2Image, enemy2Image.getWidth(), enemy2Image.getHeight());
        enemy2Image = null;
        game.enemy2Sprite.setPosition(game.enemy2Sprite.getX(), game.enemy2Sprite.getY());

        if (fastMode) {
            game.enemy2Sprite.move(-2, 25);
        } else {
            game.enemy2Sprite.move(enemy2Dx, fallSpeed);
        }

        if (game.enemy2Sprite.getY() > game.playerSprite.getY() + (game.playerSprite.getHeight() >> 1)) {
            game.enemy2Sprite.setVisible(false);
            game.enemy2Cols = 12;
            game.enemy2Rows = 13;
            // draws a random value that is not used
            Math.abs(random.nextInt() % 3);

            game.enemy2Image = resizeImage(newEnemySheets[2], game.enemy2Cols, game.enemy2Rows);
            game.enemy2Sprite.setImage(game.enemy2Image, game.enemy2Image.getWidth(), game.enemy2Image.getHeight());
            game.enemy2Image = null;
            game.enemy2Sprite.setPosition(game.screenWidth / 2 - game.enemy2Sprite.getWidth() / 2, game.screenHeight / 6);
            game.enemy2Active = false;
        }
    }

    /**
     * Grows enemy3 by enemy3Step and enemy3DyStep, or by 6 and 7 in flight, and moves it by lane.
     * In mid lane x is set each tick to keep it centred as it widens; left and right lanes drift
     * by leftDx or rightDx.
     */
    private void moveEnemy3() {
        GameScreen game = this;

        if (fastMode) {
            enemy3Cols += 6;
            enemy3Rows += 7;
        } else {
            enemy3Cols += enemy3Step;
            enemy3Rows += enemy3DyStep;
        }

        enemy3Image = resizeImage(enemySheets[middleSpriteIndex], enemy3Cols, enemy3Rows);
        game.enemy3Sprite.setImage(enemy3Image, enemy3Image.getWidth(), enemy3Image.getHeight());
        enemy3Image = null;

        if (game.enemy3Lane.equals("mid")) {
            game.enemy3Sprite.setPosition(game.screenWidth / 2 - game.enemy3Sprite.getWidth() / 2, game.enemy3Sprite.getY());

            if (fastMode) {
                game.enemy3Sprite.move(0, 25);
            } else {
                game.enemy3Sprite.move(0, fallSpeed);
            }
        } else if (game.enemy3Lane.equals("right")) {
            game.enemy3Sprite.setPosition(game.enemy3Sprite.getX(), game.enemy3Sprite.getY());

            if (fastMode) {
                game.enemy3Sprite.move(rightDx, 25);
            } else {
                game.enemy3Sprite.move(rightDx, fallSpeed);
            }
        } else if (game.enemy3Lane.equals("left")) {
            game.enemy3Sprite.setPosition(game.enemy3Sprite.getX(), game.enemy3Sprite.getY());

            if (fastMode) {
                game.enemy3Sprite.move(leftDx, 25);
            } else {
                game.enemy3Sprite.move(leftDx, fallSpeed);
            }
        }

        // Unlike enemy1 and enemy2, the position is not reset here; every schedule entry that
        // starts enemy3 sets its spawn point first.
        if (game.enemy3Sprite.getY() > game.playerSprite.getY() + (game.playerSprite.getHeight() >> 1)) {
            game.enemy3Sprite.setVisible(false);
            game.enemy3Cols = 12;
            game.enemy3Rows = 13;

            // % keeps the sign of nextInt, giving -3 to 3, and abs folds that into 0 to 3; for
            // example -7 % 4 is -3, which becomes 3. The result is always a valid index into the
            // four-entry enemySheets.
            middleSpriteIndex = Math.abs(random.nextInt() % 4);
            game.enemy3Image = resizeImage(enemySheets[middleSpriteIndex], game.enemy3Cols, game.enemy3Rows);
            game.enemy3Sprite.setImage(game.enemy3Image, game.enemy3Image.getWidth(), game.enemy3Image.getHeight());
            game.enemy3Image = null;
            game.enemy3Active = false;
        }
    }

    /**
     * Mirrors moveEnemy3 for enemy4, using sideSpriteIndex and the same growth steps and lane
     * drifts.
     */
    private void moveEnemy4() {
        GameScreen game = this;

        if (fastMode) {
            enemy4Cols += 6;
            enemy4Rows += 7;
        } else {
            enemy4Cols += enemy3Step;
            enemy4Rows += enemy3DyStep;
        }

        enemy4Image = resizeImage(enemySheets[sideSpriteIndex], enemy4Cols, enemy4Rows);
        game.enemy4Sprite.setImage(enemy4Image, enemy4Image.getWidth(), enemy4Image.getHeight());
        enemy4Image = null;

        if (game.enemy4Lane.equals("mid")) {
            game.enemy4Sprite.setPosition(game.screenWidth / 2 - game.enemy4Sprite.getWidth() / 2, game.enemy4Sprite.getY());

            if (fastMode) {
                game.enemy4Sprite.move(0, 25);
            } else {
                game.enemy4Sprite.move(0, fallSpeed);
            }
        } else if (game.enemy4Lane.equals("right")) {
            game.enemy4Sprite.setPosition(game.enemy4Sprite.getX(), game.enemy4Sprite.getY());

            if (fastMode) {
                game.enemy4Sprite.move(rightDx, 25);
            } else {
                game.enemy4Sprite.move(rightDx, fallSpeed);
            }
        } else if (game.enemy4Lane.equals("left")) {
            game.enemy4Sprite.setPosition(game.enemy4Sprite.getX(), game.enemy4Sprite.getY());

            if (fastMode) {
                game.enemy4Sprite.move(leftDx, 25);
            } else {
                game.enemy4Sprite.move(leftDx, fallSpeed);
            }
        }

        if (game.enemy4Sprite.getY() > game.playerSprite.getY() + (game.playerSprite.getHeight() >> 1)) {
            game.enemy4Sprite.setVisible(false);
            game.enemy4Cols = 12;
            game.enemy4Rows = 13;

            sideSpriteIndex = Math.abs(random.nextInt() % 4);
            game.enemy4Image = resizeImage(enemySheets[sideSpriteIndex], game.enemy4Cols, game.enemy4Rows);
            game.enemy4Sprite.setImage(game.enemy4Image, game.enemy4Image.getWidth(), game.enemy4Image.getHeight());
            game.enemy4Image = null;
            game.enemy4Active = false;
        }
    }

    /**
     * Moves the right-lane coin by sideDx, or by 7 in flight, and steps its frame from 4 down to 1
     * as it falls. With screenHeight 320 the bands start at 40, 64, 106, 160, 200, 240 and 280. A
     * y exactly on a band edge matches no branch and keeps the last frame.
     */
    private void moveCoin3() {
        GameScreen game = this;
        game.coinSprite3.setPosition(game.coinSprite3.getX(), game.coinSprite3.getY());

        if (fastMode) {
            game.coinSprite3.move(7, 25);
        } else {
            game.coinSprite3.move(sideDx, fallSpeed);
        }

        if (game.coinSprite3.getY() > game.screenHeight / 8 && game.coinSprite3.getY() < game.screenHeight / 5) {
            game.coinSprite3.setFrame(4);
        } else if (game.coinSprite3.getY() > game.screenHeight / 5 && game.coinSprite3.getY() < game.screenHeight / 3) {
            game.coinSprite3.setFrame(4);
        } else if (game.coinSprite3.getY() > game.screenHeight / 3 && game.coinSprite3.getY() < game.screenHeight / 2) {
            game.coinSprite3.setFrame(3);
        } else if (game.coinSprite3.getY() > game.screenHeight / 2 && game.coinSprite3.getY() < game.screenHeight / 2 + game.screenHeight / 8) {
            game.coinSprite3.setFrame(3);
        } else if (game.coinSprite3.getY() > game.screenHeight / 2 + game.screenHeight / 8 && game.coinSprite3.getY() < game.screenHeight / 2 + game.screenHeight / 4) {
            game.coinSprite3.setFrame(2);
        } else if (game.coinSprite3.getY() > game.screenHeight / 2 + game.screenHeight / 4 && game.coinSprite3.getY() < game.screenHeight - game.screenHeight / 8) {
            game.coinSprite3.setFrame(2);
        } else if (game.coinSprite3.getY() > game.screenHeight - game.screenHeight / 8 && game.coinSprite3.getY() < game.screenHeight) {
            game.coinSprite3.setFrame(1);
        } else if (game.coinSprite3.getY() > game.screenHeight) {
            game.coinSprite3.setPosition(game.screenWidth / 2 - game.coinSprite3.getWidth() / 2 + 7, game.screenHeight / 8);
            game.coinSprite3.setFrame(5);
            game.coinSprite3.setVisible(false);
            game.coinActive3 = false;
        }
    }

    // nearest-neighbour scaling of an image to the given size
    private static Image resizeImage(Image originalImage, int newWidth, int newHeight) {
        // Reads one source row per output row, at y * height / newHeight, and picks column col *
        // width / newWidth; for example, shrinking a 48 px row to 12 takes source column 20 for
        // output column 5. The true flag keeps alpha, so transparent pixels stay transparent.
        final int width = originalImage.getWidth();
        final int height = originalImage.getHeight();
        int[] rgb = new int[width];
        int[] newRgb = new int[newWidth * newHeight];

        int y;
        for (y = 0; y < newHeight; ++y) {
            int col;
            originalImage.getRGB(rgb, 0, width, 0, y * height / newHeight, width, 1);

            for (col = 0; col < newWidth; ++col) {
                newRgb[newWidth * y + col] = rgb[col * width / newWidth];
            }
        }

        return Image.createRGBImage(newRgb, newWidth, newHeight, true);
    }

    /**
     * Raises score to counter if counter is higher, then replaces the whole store so it holds a
     * single record with score as a decimal string. update calls this once for each collision it
     * detects in a tick.
     */
    private void saveBestScore() {
        if (score < counter) {
            score = counter;
        }

        // The store is read and closed before the delete, because MIDP will not delete a record
        // store that is still open.
        scoreStore.openStore("BestScore");
        scores = scoreStore.readScores();
        scoreStore.closeStore();

        if (scores.size() > 0) {
            // listRecordStores returns null when the MIDlet has no record stores, so the delete is
            // attempted only if some store exists.
            if (RecordStore.listRecordStores() != null) {
                try {
                    RecordStore.deleteRecordStore("BestScore");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            scores.removeAllElements();
        }

        // Opening the store again after the delete gives a fresh, empty store for the single
        // best-score record.
        scoreStore.openStore("BestScore");
        String scoreStr = String.valueOf(score);
        byte[] dataBytes = scoreStr.getBytes();

        try {
            scoreStore.recordStore.addRecord(dataBytes, 0, dataBytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }

        scoreStore.closeStore();
    }

    /**
     * One game tick. The hit flash first plays its three frames, and on frame 2 it is hidden and
     * then advanced, so it wraps to 0 and the next showing starts from the first frame.
     */
    public final void update() {
        if (enemyAnimSprite.isVisible()) {
            if (enemyAnimSprite.getFrame() == 2) {
                enemyAnimSprite.setVisible(false);
            }
            enemyAnimSprite.nextFrame();
        }

        // Everything below runs only while neither the result panel nor the continue prompt is up,
        // so a hit freezes all motion from the next tick on.
        if (!dialogOpen && !pendingConfirm) {
            if (counter > score && score != 0) {
                messageShown = true;
            }

            // In flight a new flying sprite is built every tick at a fixed spot above the bottom
            // edge. No collision box is set for it, and none is needed since flight skips every
            // collision test. The extra 2 plus the usual 1 adds 3 to counter per tick.
            if (fastMode) {
                counter += 2;
                playerSprite = new Sprite(flyImage, flyImage.getWidth() / 3, flyImage.getHeight());
                playerSprite.setPosition(screenWidth / 2 - playerSprite.getWidth() / 2, screenHeight - (playerSprite.getHeight() + 30));

                if (flyTimer < 40) {
                    flyTimer++;
                }

                // After 40 ticks, or 4 s at the 100 ms period, the normal sprite comes back in the
                // middle lane at the start position. Hop flags are cleared and the blink phase
                // begins.
                if (flyTimer == 40) {
                    playerSprite = new Sprite(machineImage, machineImage.getWidth() / 3, machineImage.getHeight());
                    playerSprite.defineCollisionRectangle(5, 16, 41, 42);
                    playerSprite.setPosition(screenWidth / 2 - playerSprite.getWidth() / 2, screenHeight - (screenHeight / 5 + screenHeight / 24));
                    blinking = true;
                    flyTimer = 0;
                    fastMode = false;
                    movingRight = false;
                    movingLeft = false;
                    jumpingOut = false;
                    returningIn = false;
                    playerLane = "mid";
                }
            }

            // For 20 ticks the player is hidden on even counts and shown on odd ones, and it is
            // shown again when the blink ends.
            if (blinking) {
                if (blinkTimer < 20) {
                    blinkTimer++;
                }

                if (blinkTimer % 2 == 0) {
                    playerSprite.setVisible(false);
                } else {
                    playerSprite.setVisible(true);
                }

                if (blinkTimer == 20) {
                    playerSprite.setVisible(true);
                    blinking = false;
                    blinkTimer = 0;
                }
            }

            // The coin flash stays for two ticks: frame 0 is advanced to 1, and on frame 1 it is
            // hidden and wrapped back to 0.
            if (coinAnimSprite.isVisible()) {
                if (coinAnimSprite.getFrame() == 1) {
                    coinAnimSprite.setVisible(false);
                }
                coinAnimSprite.nextFrame();
            }

            // lane change: jump up, then land in the next lane
            if (!fastMode) {
                // With screenHeight 320 a right hop goes from y 243 to 229 to 215; since 215 < 220
                // it switches to falling, then goes 229 and 243, where reaching bounceBottom lands
                // it, 66 px further right.
                if (movingRight) {
                    if (jumpingOut) {
                        shadowSprite.setVisible(false);
                        playerSprite.move(playerMoveX, -14);

                        if (playerSprite.getY() < bounceTop) {
                            jumpingOut = false;
                            returningIn = true;
                        }
                    }

                    if (returningIn) {
                        playerSprite.move(playerMoveStep, 14);

                        if (playerSprite.getY() >= bounceBottom) {
                            returningIn = false;
                            movingRight = false;
                            shadowSprite.setVisible(true);

                            // The lane only changes on landing, so collisions during the hop are
                            // still checked against the moving sprite. onKey never starts a right
                            // hop from the right lane, which is why that case has no branch.
                            if (playerLane.equals("mid")) {
                                playerLane = "right";
                            } else if (playerLane.equals("left")) {
                                playerLane = "mid";
                            }
                        }
                    }
                } else if (movingLeft) {
                    if (jumpingOut) {
                        shadowSprite.setVisible(false);
                        playerSprite.move(-playerMoveX, -14);

                        if (playerSprite.getY() < bounceTop) {
                            jumpingOut = false;
                            returningIn = true;
                        }
                    }

                    if (returningIn) {
                        playerSprite.move(-playerMoveStep, 14);

                        if (playerSprite.getY() >= bounceBottom) {
                            returningIn = false;
                            movingLeft = false;
                            shadowSprite.setVisible(true);

                            if (playerLane.equals("mid")) {
                                playerLane = "left";
                            } else if (playerLane.equals("right")) {
                                playerLane = "mid";
                            }
                        }
                    }
                }
            }

            // counter is the running distance score: 1 per tick, and 3 per tick in flight.
            counter++;
            // The coin and hit flashes follow the player, and the shadow is centred on it with its
            // middle at the player's bottom edge.
            coinAnimSprite.setPosition(playerSprite.getX(), playerSprite.getY() - 15);
            enemyAnimSprite.setPosition(playerSprite.getX() - enemyAnimSprite.getWidth() / 4 - 3, playerSprite.getY() - 13);
            shadowSprite.setPosition(playerSprite.getX() + playerSprite.getWidth() / 2 - shadowSprite.getWidth() / 2,
                    playerSprite.getY() + playerSprite.getHeight() - shadowSprite.getHeight() / 2);
            // The enemy collision boxes are set every tick, before the collision checks below,
            // because the move methods at the end of the tick give the enemies a new image size.
            enemy1Sprite.defineCollisionRectangle(20, 40, 130, 97);
            enemy2Sprite.defineCollisionRectangle(20, 40, 130, 97);
            enemy3Sprite.defineCollisionRectangle(5, 15, 40, 56);
            enemy4Sprite.defineCollisionRectangle(5, 15, 40, 56);
            System.out.println("width" + bombSprite.getWidth() + "height" + bombSprite.getHeight());
            bombSprite.defineCollisionRectangle(4, 10, 26, 30);

            // stage stops at 231, where the switch sets it to 0, so the next tick starts the
            // pattern again at 1.
            if (stage < 231) {
                stage++;
            }

            // spawn schedule, one entry per tick of the stage counter
            switch (stage) {
                // Each case starts objects at fixed ticks of the cycle. Bomb entries are gated on
                // counter passing 200, 300 or 500, so bombs appear only later in a run, except the
                // one at tick 224, which always drops together with the wing.
                case 10:
                    enemy2Active = true;
                    enemy2Sprite.setVisible(true);
                    break;
                case 11:
                    // The bomb spawns 8 px right of centre only after counter passes 200; for
                    // example, in the first cycle counter is about 11 here, so no bomb is dropped.
                    if (counter > 200) {
                        bombLane = "right";
                        bombSprite.setPosition(screenWidth / 2 - bombSprite.getWidth() / 2 + 8, screenHeight / 8);
                        bombActive = true;
                        bombSprite.setVisible(true);
                    }
                    coinActive2 = true;
                    coinSprite2.setVisible(true);
                    break;
                case 20:
                    enemy1Active = true;
                    enemy1Sprite.setVisible(true);
                    break;
                case 24:
                    coinActive3 = true;
                    coinSprite3.setVisible(true);
                    break;
                case 30:
                    // The two side-lane enemies start 7 px either side of centre, and their lanes
                    // decide which way they drift.
                    enemy3Lane = "left";
                    enemy4Lane = "right";
                    enemy3Active = true;
                    enemy4Active = true;
                    enemy3Sprite.setPosition(screenWidth / 2 - enemy3Sprite.getWidth() / 2 - 7, screenHeight / 6);
                    enemy4Sprite.setPosition(screenWidth / 2 - enemy4Sprite.getWidth() / 2 + 7, screenHeight / 6);
                    enemy4Sprite.setVisible(true);
                    enemy3Sprite.setVisible(true);
                    break;
                case 34:
                    coinActive1 = true;
                    coinSprite1.setVisible(true);
                    break;
                case 40:
                    enemy1Active = true;
                    enemy1Sprite.setVisible(true);
                    break;
                case 44:
                    coinActive3 = true;
                    coinSprite3.setVisible(true);
                    break;
                case 50:
                    if (counter > 200) {
                        bombLane = "left";
                        bombSprite.setPosition(screenWidth / 2 - bombSprite.getWidth() / 2 - 8, screenHeight / 8);
                        bombActive = true;
                        bombSprite.setVisible(true);
                    }
                    enemy3Lane = "mid";
                    enemy3Active = true;
                    enemy3Sprite.setPosition(screenWidth / 2 - enemy3Sprite.getWidth() / 2, screenHeight / 6);
                    enemy3Sprite.setVisible(true);
                    break;
                case 54:
                    coinActive2 = true;
                    coinActive1 = true;
                    coinSprite1.setVisible(true);
                    coinSprite2.setVisible(true);
                    break;
                case 60:
                    enemy4Lane = "mid";
                    enemy4Active = true;
                    enemy4Sprite.setPosition(screenWidth / 2 - enemy4Sprite.getWidth() / 2, screenHeight / 6);
                    enemy4Sprite.setVisible(true);
                    break;
                case 64:
                    coinActive3 = true;
                    coinSprite3.setVisible(true);
                    break;
                case 70:
                    enemy2Active = true;
                    enemy2Sprite.setVisible(true);
                    break;
                case 74:
                    coinActive1 = true;
                    coinSprite1.setVisible(true);
                    break;
                case 76:
                    if (counter > 300) {
                        bombLane = "mid";
                        bombSprite.setPosition(screenWidth / 2 - bombSprite.getWidth() / 2, screenHeight / 8);
                        bombActive = true;
                        bombSprite.setVisible(true);
                    }
                    break;
                case 80:
                    enemy3Lane = "mid";
                    enemy4Lane = "right";
                    enemy3Active = true;
                    enemy4Active = true;
                    enemy3Sprite.setPosition(screenWidth / 2 - enemy3Sprite.getWidth() / 2, screenHeight / 6);
                    enemy4Sprite.setPosition(screenWidth / 2 - enemy4Sprite.getWidth() / 2 + 7, screenHeight / 6);
                    enemy4Sprite.setVisible(true);
                    enemy3Sprite.setVisible(true);
                    break;
                case 84:
                    coinActive3 = true;
                    coinActive1 = true;
                    coinSprite1.setVisible(true);
                    coinSprite3.setVisible(true);
                    break;
                case 90:
                    enemy1Active = true;
                    enemy1Sprite.setVisible(true);
                    break;
                case 94:
                    coinActive2 = true;
                    coinSprite2.setVisible(true);
                    break;
                case 96:
                    if (counter > 300) {
                        bombLane = "mid";
                        bombSprite.setPosition(screenWidth / 2 - bombSprite.getWidth() / 2, screenHeight / 8);
                        bombActive = true;
                        bombSprite.setVisible(true);
                    }
                    break;
                case 100:
                    enemy3Lane = "mid";
                    enemy4Lane = "left";
                    enemy3Active = true;
                    enemy4Active = true;
                    enemy3Sprite.setPosition(screenWidth / 2 - enemy3Sprite.getWidth() / 2, screenHeight / 6);
                    enemy4Sprite.setPosition(screenWidth / 2 - enemy4Sprite.getWidth() / 2 - 7, screenHeight / 6);
                    enemy4Sprite.setVisible(true);
                    enemy3Sprite.setVisible(true);
                    break;
                case 104:
                    coinActive1 = true;
                    coinActive3 = true;
                    coinSprite3.setVisible(true);
                    coinSprite1.setVisible(true);
                    break;
                case 110:
                    enemy2Active = true;
                    enemy2Sprite.setVisible(true);
                    break;
                case 114:
                    coinActive3 = true;
                    coinSprite3.setVisible(true);
                    break;
                case 120:
                    if (counter > 500) {
                        bombLane = "mid";
                        bombSprite.setPosition(screenWidth / 2 - bombSprite.getWidth() / 2, screenHeight / 8);
                        bombActive = true;
                        bombSprite.setVisible(true);
                    }
                    enemy4Lane = "left";
                    enemy4Active = true;
                    enemy4Sprite.setPosition(screenWidth / 2 - enemy4Sprite.getWidth() / 2 - 7, screenHeight / 6);
                    enemy4Sprite.setVisible(true);
                    break;
                case 124:
                    coinActive2 = true;
                    coinActive1 = true;
                    coinSprite1.setVisible(true);
                    coinSprite2.setVisible(true);
                    break;
                case 130:
                    enemy1Active = true;
                    enemy1Sprite.setVisible(true);
                    break;
                case 134:
                    coinActive3 = true;
                    coinSprite3.setVisible(true);
                    break;
                case 137:
                    if (counter > 500) {
                        bombLane = "mid";
                        bombSprite.setPosition(screenWidth / 2 - bombSprite.getWidth() / 2, screenHeight / 8);
                        bombActive = true;
                        bombSprite.setVisible(true);
                    }
                    break;
                case 140:
                    enemy3Lane = "right";
                    enemy3Active = true;
                    enemy3Sprite.setPosition(screenWidth / 2 - enemy3Sprite.getWidth() / 2 + 7, screenHeight / 6);
                    enemy3Sprite.setVisible(true);
                    break;
                case 144:
                    coinActive2 = true;
                    coinSprite2.setVisible(true);
                    break;
                case 150:
                    enemy4Lane = "left";
                    enemy4Active = true;
                    enemy4Sprite.setPosition(screenWidth / 2 - enemy4Sprite.getWidth() / 2 - 7, screenHeight / 6);
                    enemy4Sprite.setVisible(true);
                    break;
                case 154:
                    coinActive1 = true;
                    coinActive3 = true;
                    coinSprite3.setVisible(true);
                    coinSprite1.setVisible(true);
                    break;
                case 160:
                    if (counter > 500) {
                        bombLane = "right";
                        bombSprite.setPosition(screenWidth / 2 - bombSprite.getWidth() / 2 + 8, screenHeight / 8);
                        bombActive = true;
                        bombSprite.setVisible(true);
                    }
                    enemy3Lane = "mid";
                    enemy3Active = true;
                    enemy3Sprite.setPosition(screenWidth / 2 - enemy3Sprite.getWidth() / 2, screenHeight / 6);
                    enemy3Sprite.setVisible(true);
                    break;
                case 164:
                    coinActive2 = true;
                    coinSprite2.setVisible(true);
                    break;
                case 170:
                    enemy4Lane = "right";
                    enemy4Active = true;
                    enemy4Sprite.setPosition(screenWidth / 2 - enemy4Sprite.getWidth() / 2 + 7, screenHeight / 6);
                    enemy4Sprite.setVisible(true);
                    break;
                case 174:
                    coinActive1 = true;
                    coinActive3 = true;
                    coinSprite3.setVisible(true);
                    coinSprite1.setVisible(true);
                    break;
                case 180:
                    enemy2Active = true;
                    enemy2Sprite.setVisible(true);
                    break;
                case 184:
                    if (counter > 500) {
                        bombLane = "right";
                        bombSprite.setPosition(screenWidth / 2 - bombSprite.getWidth() / 2 + 8, screenHeight / 8);
                        bombActive = true;
                        bombSprite.setVisible(true);
                    }
                    coinActive2 = true;
                    coinSprite2.setVisible(true);
                    break;
                case 190:
                    enemy1Active = true;
                    enemy1Sprite.setVisible(true);
                    break;
                case 194:
                    coinActive1 = true;
                    coinSprite1.setVisible(true);
                    break;
                case 200:
                    enemy3Lane = "left";
                    enemy4Lane = "right";
                    enemy3Active = true;
                    enemy4Active = true;
                    enemy3Sprite.setPosition(screenWidth / 2 - enemy3Sprite.getWidth() / 2 - 7, screenHeight / 6);
                    enemy4Sprite.setPosition(screenWidth / 2 - enemy4Sprite.getWidth() / 2 + 7, screenHeight / 6);
                    enemy4Sprite.setVisible(true);
                    enemy3Sprite.setVisible(true);
                    break;
                case 204:
                    coinActive3 = true;
                    coinSprite3.setVisible(true);
                    break;
                case 210:
                    enemy2Active = true;
                    enemy2Sprite.setVisible(true);
                    break;
                case 214:
                    coinActive2 = true;
                    coinActive1 = true;
                    coinSprite1.setVisible(true);
                    coinSprite2.setVisible(true);
                    break;
                case 220:
                    enemy1Active = true;
                    enemy1Sprite.setVisible(true);
                    break;
                case 224:
                    bombLane = "left";
                    bombSprite.setPosition(screenWidth / 2 - bombSprite.getWidth() / 2 - 8, screenHeight / 8);
                    bombActive = true;
                    bombSprite.setVisible(true);
                    // The wing's position is not set here; it is at its spawn point from onBegin
                    // or from its reset after leaving the screen.
                    wingActive = true;
                    wingSprite.setVisible(true);
                    coinActive3 = true;
                    coinSprite3.setVisible(true);
                    break;
                case 230:
                    enemy3Lane = "left";
                    enemy4Lane = "right";
                    enemy3Active = true;
                    enemy4Active = true;
                    enemy3Sprite.setPosition(screenWidth / 2 - enemy3Sprite.getWidth() / 2 - 7, screenHeight / 6);
                    enemy4Sprite.setPosition(screenWidth / 2 - enemy4Sprite.getWidth() / 2 + 7, screenHeight / 6);
                    enemy4Sprite.setVisible(true);
                    enemy3Sprite.setVisible(true);
                    break;
                case 231:
                    // Resets the schedule here, so this entry runs once per cycle and the next
                    // tick is stage 1.
                    stage = 0;
                    coinActive3 = true;
                    coinActive1 = true;
                    coinSprite1.setVisible(true);
                    coinSprite3.setVisible(true);
                    break;
                default:
                    break;
            }

            // Collisions are tested only outside flight, blinking and revive. In the first chain,
            // the wing, then coin 1, 2 and 3, are checked in order, so at most one pickup counts
            // per tick.
            if (!fastMode && !blinking && !reviving) {
                if (playerSprite.collidesWith(wingSprite, true)) {
                    wingSprite.setVisible(false);
                    // Touching the wing lifts the player to the flight height and starts flight;
                    // from the next tick the flying sprite takes over.
                    playerSprite.setPosition(screenWidth / 2 - playerSprite.getWidth() / 2,
                            screenHeight - (playerSprite.getHeight() + 30));
                    fastMode = true;
                } else if (playerSprite.collidesWith(coinSprite1, true)) {
                    coinAnimSprite.setVisible(true);
                    coinSprite1.setVisible(false);
                    coins++;
                } else if (playerSprite.collidesWith(coinSprite2, true)) {
                    coinAnimSprite.setVisible(true);
                    coinSprite2.setVisible(false);
                    coins++;
                } else if (playerSprite.collidesWith(coinSprite3, true)) {
                    coinAnimSprite.setVisible(true);
                    coinSprite3.setVisible(false);
                    coins++;
                }

                // The bomb and enemy checks are separate ifs, so several hits in one tick each
                // repeat saveBestScore. Each hit offers a continue when at least 10 coins are held
                // and no continue was used, and otherwise opens the result panel.
                if (playerSprite.collidesWith(bombSprite, true)) {
                    System.out.println("bombs collides");
                    enemyAnimSprite.setVisible(true);
                    bombSprite.setVisible(false);
                    if (coins >= 10 && continuesUsed == 0) {
                        pendingConfirm = true;
                    } else {
                        dialogOpen = true;
                    }
                    saveBestScore();
                    gameOverSoundState = 0;
                    if (gameOverSoundState == 0) {
                        stopBackground();
                        resumeGameOver();
                        gameOverSoundState = 1;
                    }
                }

                if (playerSprite.collidesWith(enemy1Sprite, true)) {
                    if (coins >= 10 && continuesUsed == 0) {
                        pendingConfirm = true;
                    } else {
                        dialogOpen = true;
                    }
                    saveBestScore();
                    enemyAnimSprite.setVisible(true);
                    gameOverSoundState = 0;
                    if (gameOverSoundState == 0) {
                        stopBackground();
                        resumeGameOver();
                        gameOverSoundState = 1;
                    }
                }

                if (playerSprite.collidesWith(enemy2Sprite, true)) {
                    if (coins >= 10 && continuesUsed == 0) {
                        pendingConfirm = true;
                    } else {
                        dialogOpen = true;
                    }
                    saveBestScore();
                    enemyAnimSprite.setVisible(true);
                    gameOverSoundState = 0;
                    if (gameOverSoundState == 0) {
                        stopBackground();
                        resumeGameOver();
                        gameOverSoundState = 1;
                    }
                }

                if (playerSprite.collidesWith(enemy3Sprite, true)) {
                    if (coins >= 10 && continuesUsed == 0) {
                        pendingConfirm = true;
                    } else {
                        dialogOpen = true;
                    }
                    saveBestScore();
                    enemyAnimSprite.setVisible(true);
                    gameOverSoundState = 0;
                    if (gameOverSoundState == 0) {
                        stopBackground();
                        resumeGameOver();
                        gameOverSoundState = 1;
                    }
                }

                if (playerSprite.collidesWith(enemy4Sprite, true)) {
                    if (coins >= 10 && continuesUsed == 0) {
                        pendingConfirm = true;
                    } else {
                        dialogOpen = true;
                    }
                    saveBestScore();
                    enemyAnimSprite.setVisible(true);
                    gameOverSoundState = 0;
                    if (gameOverSoundState == 0) {
                        stopBackground();
                        resumeGameOver();
                        gameOverSoundState = 1;
                    }
                }
            }

            // The wing falls straight down the centre at fallSpeed even in flight. Its frame steps
            // from 4 to 1 on the same bands as the coins, but it switches to frame 3 one band
            // earlier.
            if (wingActive) {
                wingSprite.setPosition(screenWidth / 2 - wingSprite.getWidth() / 2, wingSprite.getY());
                wingSprite.move(0, fallSpeed);

                if (wingSprite.getY() > screenHeight / 8 && wingSprite.getY() < screenHeight / 5) {
                    wingSprite.setFrame(4);
                } else if (wingSprite.getY() > screenHeight / 5 && wingSprite.getY() < screenHeight / 3) {
                    wingSprite.setFrame(3);
                } else if (wingSprite.getY() > screenHeight / 3 && wingSprite.getY() < screenHeight / 2) {
                    wingSprite.setFrame(3);
                } else if (wingSprite.getY() > screenHeight / 2 && wingSprite.getY() < screenHeight / 2 + screenHeight / 8) {
                    wingSprite.setFrame(2);
                } else if (wingSprite.getY() > screenHeight / 2 + screenHeight / 8 && wingSprite.getY() < screenHeight / 2 + screenHeight / 4) {
                    wingSprite.setFrame(2);
                } else if (wingSprite.getY() > screenHeight / 2 + screenHeight / 4 && wingSprite.getY() < screenHeight - screenHeight / 8) {
                    wingSprite.setFrame(1);
                } else if (wingSprite.getY() > screenHeight - screenHeight / 8 && wingSprite.getY() < screenHeight) {
                    wingSprite.setFrame(1);
                }

                // Once past the bottom edge the wing goes back to its spawn point at frame 5,
                // hidden and inactive.
                if (wingSprite.getY() > screenHeight) {
                    wingSprite.setPosition(screenWidth / 2 - wingSprite.getWidth() / 2, screenHeight / 8);
                    wingSprite.setFrame(5);
                    wingSprite.setVisible(false);
                    wingActive = false;
                }
            }

            // The bomb's lane sets its drift: mid is centred again each tick, left drifts by
            // leftSideDx and right by sideDx, or by -9 and 7 in flight.
            if (bombActive) {
                if (bombLane.equals("mid")) {
                    bombSprite.setPosition(screenWidth / 2 - bombSprite.getWidth() / 2, bombSprite.getY());
                    if (fastMode) {
                        bombSprite.move(0, 25);
                    } else {
                        bombSprite.move(0, fallSpeed);
                    }
                } else if (bombLane.equals("left")) {
                    bombSprite.setPosition(bombSprite.getX(), bombSprite.getY());
                    if (fastMode) {
                        bombSprite.move(-9, 25);
                    } else {
                        bombSprite.move(leftSideDx, fallSpeed);
                    }
                } else if (bombLane.equals("right")) {
                    bombSprite.setPosition(bombSprite.getX(), bombSprite.getY());
                    if (fastMode) {
                        bombSprite.move(7, 25);
                    } else {
                        bombSprite.move(sideDx, fallSpeed);
                    }
                }

                if (bombSprite.getY() > screenHeight / 8 && bombSprite.getY() < screenHeight / 5) {
                    bombSprite.setFrame(4);
                } else if (bombSprite.getY() > screenHeight / 5 && bombSprite.getY() < screenHeight / 3) {
                    bombSprite.setFrame(4);
                } else if (bombSprite.getY() > screenHeight / 3 && bombSprite.getY() < screenHeight / 2) {
                    bombSprite.setFrame(3);
                } else if (bombSprite.getY() > screenHeight / 2 && bombSprite.getY() < screenHeight / 2 + screenHeight / 8) {
                    bombSprite.setFrame(3);
                } else if (bombSprite.getY() > screenHeight / 2 + screenHeight / 8 && bombSprite.getY() < screenHeight / 2 + screenHeight / 4) {
                    bombSprite.setFrame(2);
                } else if (bombSprite.getY() > screenHeight / 2 + screenHeight / 4 && bombSprite.getY() < screenHeight - screenHeight / 8) {
                    bombSprite.setFrame(2);
                } else if (bombSprite.getY() > screenHeight - screenHeight / 8 && bombSprite.getY() < screenHeight) {
                    bombSprite.setFrame(1);
                } else if (bombSprite.getY() > screenHeight) {
                    bombSprite.setPosition(screenWidth / 2 - bombSprite.getWidth() / 2, screenHeight / 8);
                    bombSprite.setFrame(5);
                    bombSprite.setVisible(false);
                    bombActive = false;
                }
            }

            // The centre coin is held at screen centre; it falls and changes frames on the same
            // bands as moveCoin3, and is reset at the centre spawn point.
            if (coinActive1) {
                coinSprite1.setPosition(screenWidth / 2 - coinSprite1.getWidth() / 2, coinSprite1.getY());
                if (fastMode) {
                    coinSprite1.move(0, 25);
                } else {
                    coinSprite1.move(0, fallSpeed);
                }

                if (coinSprite1.getY() > screenHeight / 8 && coinSprite1.getY() < screenHeight / 5) {
                    coinSprite1.setFrame(4);
                } else if (coinSprite1.getY() > screenHeight / 5 && coinSprite1.getY() < screenHeight / 3) {
                    coinSprite1.setFrame(4);
                } else if (coinSprite1.getY() > screenHeight / 3 && coinSprite1.getY() < screenHeight / 2) {
                    coinSprite1.setFrame(3);
                } else if (coinSprite1.getY() > screenHeight / 2 && coinSprite1.getY() < screenHeight / 2 + screenHeight / 8) {
                    coinSprite1.setFrame(3);
                } else if (coinSprite1.getY() > screenHeight / 2 + screenHeight / 8 && coinSprite1.getY() < screenHeight / 2 + screenHeight / 4) {
                    coinSprite1.setFrame(2);
                } else if (coinSprite1.getY() > screenHeight / 2 + screenHeight / 4 && coinSprite1.getY() < screenHeight - screenHeight / 8) {
                    coinSprite1.setFrame(2);
                } else if (coinSprite1.getY() > screenHeight - screenHeight / 8 && coinSprite1.getY() < screenHeight) {
                    coinSprite1.setFrame(1);
                } else if (coinSprite1.getY() > screenHeight) {
                    coinSprite1.setPosition(screenWidth / 2 - coinSprite1.getWidth() / 2, screenHeight / 8);
                    coinSprite1.setFrame(5);
                    coinSprite1.setVisible(false);
                    coinActive1 = false;
                }
            }

            // The left coin drifts by leftSideDx, or by -9 in flight, and is reset 7 px left of
            // centre.
            if (coinActive2) {
                coinSprite2.setPosition(coinSprite2.getX(), coinSprite2.getY());
                if (fastMode) {
                    coinSprite2.move(-9, 25);
                } else {
                    coinSprite2.move(leftSideDx, fallSpeed);
                }

                if (coinSprite2.getY() > screenHeight / 8 && coinSprite2.getY() < screenHeight / 5) {
                    coinSprite2.setFrame(4);
                } else if (coinSprite2.getY() > screenHeight / 5 && coinSprite2.getY() < screenHeight / 3) {
                    coinSprite2.setFrame(4);
                } else if (coinSprite2.getY() > screenHeight / 3 && coinSprite2.getY() < screenHeight / 2) {
                    coinSprite2.setFrame(3);
                } else if (coinSprite2.getY() > screenHeight / 2 && coinSprite2.getY() < screenHeight / 2 + screenHeight / 8) {
                    coinSprite2.setFrame(3);
                } else if (coinSprite2.getY() > screenHeight / 2 + screenHeight / 8 && coinSprite2.getY() < screenHeight / 2 + screenHeight / 4) {
                    coinSprite2.setFrame(2);
                } else if (coinSprite2.getY() > screenHeight / 2 + screenHeight / 4 && coinSprite2.getY() < screenHeight - screenHeight / 8) {
                    coinSprite2.setFrame(2);
                } else if (coinSprite2.getY() > screenHeight - screenHeight / 8 && coinSprite2.getY() < screenHeight) {
                    coinSprite2.setFrame(1);
                } else if (coinSprite2.getY() > screenHeight) {
                    coinSprite2.setPosition(screenWidth / 2 - coinSprite2.getWidth() / 2 - 7, screenHeight / 8);
                    coinSprite2.setFrame(5);
                    coinSprite2.setVisible(false);
                    coinActive2 = false;
                }
            }

            // Coins and enemies move after the collision tests, so each test uses the positions
            // drawn by the last render.
            if (coinActive3) {
                moveCoin3();
            }
            if (enemy1Active) {
                moveEnemy1();
            }
            if (enemy2Active) {
                moveEnemy2();
            }
            if (enemy3Active) {
                moveEnemy3();
            }
            if (enemy4Active) {
                moveEnemy4();
            }
            // Advances the player and path animations by one frame per tick; both sheets have
            // three frames, so they loop every three ticks.
            playerSprite.nextFrame();
            pathSprite.nextFrame();
        }
    }

    /**
     * Creates a Timer only when none exists. The first run waits pendingRender ms and then repeats
     * every 100 ms, so all tick counts in this class are tenths of a second.
     */
    public final void startTimer() {
        if (timer == null) {
            timer = new Timer();
            timerTask = new UpdateTask(this);
            timer.schedule(timerTask, pendingRender, 100L);
        }
    }

    /**
     * The Timer is dropped after cancel because a cancelled java.util.Timer cannot be scheduled
     * again, and startTimer only builds a new one when the field is null.
     */
    public final void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Completes a hop still in the air at once: the lane moves one step in the hop's direction and
     * the player is put at that lane's landing point. If no hop is in the air, nothing changes.
     */
    private void releaseMove() {
        if (movingLeft && (jumpingOut || returningIn)) {
            if (playerLane.equals("right")) {
                playerLane = "mid";
                playerSprite.setPosition(middleX, playerY);
            } else if (playerLane.equals("mid")) {
                playerLane = "left";
                playerSprite.setPosition(leftX, playerY);
            }

            jumpingOut = false;
            returningIn = false;
            movingLeft = false;
            movingRight = false;
            shadowSprite.setVisible(true);

        } else if (movingRight && (jumpingOut || returningIn)) {
            if (playerLane.equals("left")) {
                playerLane = "mid";
                playerSprite.setPosition(middleX, playerY);
            } else if (playerLane.equals("mid")) {
                playerLane = "right";
                playerSprite.setPosition(rightX, playerY);
            }

            jumpingOut = false;
            returningIn = false;
            movingLeft = false;
            movingRight = false;
            shadowSprite.setVisible(true);
        }
    }

    /**
     * Key 6 or the RIGHT game action hops right, and key 4 or LEFT hops left, with no hops during
     * flight or while a panel is up. Pressing right twice quickly from mid first snaps the player
     * to the right lane; the second press then finds no lane to the right and starts nothing.
     */
    public final void onKey(int keyCode) {
        int action = getGameAction(keyCode);

        if ((keyCode == KEY_NUM6 || action == RIGHT) && !fastMode && !dialogOpen && !pendingConfirm) {
            releaseMove();

            if (!jumpingOut && !returningIn && (playerLane.equals("left") || playerLane.equals("mid"))) {
                movingRight = true;
                jumpingOut = true;
            }

        } else if ((keyCode == KEY_NUM4 || action == LEFT) && !fastMode && !dialogOpen && !pendingConfirm) {
            releaseMove();

            if (!jumpingOut && !returningIn && (playerLane.equals("right") || playerLane.equals("mid"))) {
                movingLeft = true;
                jumpingOut = true;

            }
        }
    }

    /**
     * Held keys do nothing; only fresh presses through onKey move the player.
     */
    public final void onKeyRepeated(int keyCode) {
    }

    public final void onKeyReleased(int keyCode) {
    }

    /**
     * Stops both tracks before destroyApp(false), and notifyDestroyed runs even if destroyApp
     * throws, so exit always goes ahead.
     */
    public final void onExit() {
        stopBackground();
        stopGameOver();

        try {
            midlet.destroyApp(false);
        } catch (Exception ex) {
            System.out.println("errrorrrrrr");
            ex.printStackTrace();
        }
        midlet.notifyDestroyed();
    }
}
