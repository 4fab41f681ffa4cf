/*
 * Runs the jet-ski combat game's screens as a state machine. paint dispatches on the static state
 * field, while keyPressed and keyReleased only change state or leave flags and action codes for
 * the next frame to consume. A round goes level select, level text, shop, staged asset loading,
 * level setup, and then per-frame play. In play, updateGame applies queued input, attacks, contact
 * pushes, relative scrolling and win or loss checks, and drawGame then renders the result. Money,
 * state, timers and images are static fields shared with the other screens. The game-over and
 * game-complete screens copy money into the score before control leaves this screen.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen implements Drawable {
    /**
     * The STATE_ codes are the only values state takes in this class. paint handles each of them,
     * and the key handlers react to only some of them.
     */
    private static final int STATE_INIT = 0x0;
    private static final int STATE_EXIT_GAME = 0x1;
    private static final int STATE_LEVEL_SELECT = 0x2;
    private static final int STATE_LEVEL_TEXT = 0x3;
    private static final int STATE_SHOP = 0x4;
    static final int STATE_GAME_PLAY = 0x5;
    private static final int STATE_GAME_COMPLETED = 0x6;
    private static final int STATE_GAME_OVER = 0x7;
    private static final int STATE_PAUSE_GAME = 0x8;
    private static final int STATE_INIT_GAME = 0x9;
    static final int STATE_INIT_RESOURCES = 0xA;
    public static Image backgroundImage;
    public static Image gameOverImage;
    public static Image lockedOverlay;
    public static Image lockImage;
    public static Image[] jetSkiImages;
    public static Image[] directionImages;
    Graphics graphics;
    DirectGraphics directGraphics;
    public static long boostStartTime;
    /**
     * state is static, so whichever state is set by a key handler or by updateGame is what the
     * next paint call dispatches on.
     */
    public static int state;
    /**
     * stateStartTime is set when the game-over or game-complete state is entered. Both the draw
     * methods and the fire key compare it against 4000 ms, so the text screen and the key gate
     * stay in step.
     */
    public static long stateStartTime;
    /**
     * loadStep counts the staged loading calls from 0 to 10 and is reset to 0 once loading
     * finishes.
     */
    int loadStep;
    /**
     * selectedItem runs from 0 to 3 and indexes jetSkiPrices, topSpeeds, fighterStats and
     * jetSkiImages together.
     */
    public int selectedItem;
    /**
     * wrappedLines and wrappedText act as a cache for the current text screen. A null wrappedText
     * makes the next draw rebuild both.
     */
    public static int[] wrappedLines;
    public static int textOffsetY;
    public static int textLineSpacing;
    /**
     * money starts at 25000. It is reset to 25000 on leaving game over or game complete, and again
     * in resetGame.
     */
    public static int money = 25000;
    /**
     * Stat bar values of each jet ski, in percent.
     */
    public static final int[][] fighterStats;

    /**
     * Price of each jet ski.
     */
    public static final int[] jetSkiPrices;

    /**
     * Top speed of each jet ski.
     */
    public static final int[] topSpeeds;

    Background backdrop;
    Fighter player;
    Enemy target;
    RivalBike opponent;
    /**
     * The ten background bikes are created in load step 6 and repositioned for each level in
     * setupLevel.
     */
    NormalBike[] bikes;
    Obstacle waves;
    public static Random random = new Random();
    /**
     * pressOneQueued is set by key 1 during play. It stays set until updateGame finds a target to
     * activate.
     */
    public boolean pressOneQueued;
    public boolean jetSkiBought;
    /**
     * boostActive is true while a +4 top-speed boost is running, measured from boostStartTime.
     */
    public boolean boostActive;
    /**
     * phase switches between reading input (PHASE_MAIN) and running an ongoing player move
     * (PHASE_MOVING).
     */
    public int phase = 0;
    private static final int PHASE_MAIN = 0;
    private static final int PHASE_MOVING = 1;
    public static byte[] wrappedText;
    /**
     * pendingBoost is set by key 3 and consumed only when no boost is running.
     */
    public boolean pendingBoost;
    /**
     * pendingAction holds one code: 1 left, 2 right, 4 up, 8 down, 0x10 fire and 0x20 key 7. The
     * direction codes persist while the key is held and are cleared by keyReleased. The two attack
     * codes clear themselves in updateGame.
     */
    public int pendingAction = 0;
    /**
     * shotChoice holds the relation bits from player.getRelation, or a random 1 or 2. Its low two
     * bits pick which attack is tried.
     */
    public int shotChoice;
    /**
     * hasBonus is set whenever a bonus line is added to the level text, and cleared by
     * releaseImages.
     */
    boolean hasBonus;

    static {
        // Each row of fighterStats, and each entry of jetSkiPrices and topSpeeds, belongs to the
        // same jet ski index 0 to 3. The four stat values per row become the four shop bars.
        fighterStats = new int[][] { { 70, 90, 25, 80 }, { 75, 80, 50, 85 },
                { 95, 70, 75, 75 }, { 50, 70, 100, 75 } };
        jetSkiPrices = new int[] { 20000, 30000, 41000, 49000 };
        topSpeeds = new int[] { 10, 11, 12, 14 };
    }

    /**
     * paint keeps g in the graphics field so the private draw helpers can use it. Each state runs
     * one step per frame, and the transient states hand over to the next state for the following
     * paint.
     */
    public final void paint(Graphics g) {
        graphics = g;
        // The DirectGraphics wrapper is obtained again on every paint, because the Graphics passed
        // in may differ from call to call.
        this.directGraphics = DirectUtils.getDirectGraphics(graphics);
        switch (state) {
            case STATE_INIT:
                // loadAssets performs one loading step per call, so a full load spans several
                // frames with the loading text redrawn in between.
                loadAssets();
                return;

            case STATE_EXIT_GAME:
                // Images and game objects are released before control leaves this screen. If the
                // score qualifies for the score table, only the screen and scene are switched, and
                // the menu reset below is skipped.
                releaseImages();
                if (ScoreStore.qualifies(GameCanvasScreen.score)) {
                    GameCanvasScreen.screen = 0;
                    GameCanvas.scene = 5;
                    return;
                }
                GameCanvasScreen.gameInProgress = 0;
                GameCanvas.scene = 2;
                GameCanvas.subScene = 0;
                GameCanvas.menuSelection = 0;
                GameCanvasScreen.screen = 0;
                SoundPlayer.playSound(0);
                return;

            case STATE_LEVEL_SELECT:
                drawLevelSelect();
                return;

            case STATE_LEVEL_TEXT:
                drawLevelText();
                return;

            case STATE_SHOP:
                drawShop();
                return;

            case STATE_GAME_PLAY:
                updateGame();
                drawGame();
                return;

            case STATE_GAME_COMPLETED:
                drawGameComplete();
                break;

            case STATE_GAME_OVER:
                drawGameOver();
                return;

            case STATE_PAUSE_GAME:
                drawPaused();
                return;

            case STATE_INIT_GAME:
                // setupLevel needs the player, backdrop, waves and bikes that loadAssets creates.
                // The state moves to play so that the next paint updates and draws the level.
                setupLevel();
                state = STATE_GAME_PLAY;
                return;

            case STATE_INIT_RESOURCES:
                // This clears objects and images and resets money and flags before returning to
                // level selection.
                releaseImages();
                resetGame();
                state = STATE_LEVEL_SELECT;
                return;

            default:
                break;
        }
    }

    /**
     * Key handling only changes fields. Movement and attacks take effect in the next updateGame,
     * and menu moves take effect in the next draw.
     */
    public final void keyPressed(int keyCode) {
        switch (keyCode) {
            // Key code -7 toggles between play and pause and is ignored in every other state.
            case -7:
                switch (state) {
                    case STATE_GAME_PLAY:
                        state = STATE_PAUSE_GAME;
                        break;

                    case STATE_PAUSE_GAME:
                        state = STATE_GAME_PLAY;
                        break;

                    default:
                        break;
                }
                return;

            // Key code -6 acts only during play or pause. It marks a game as in progress, then
            // switches the canvas to scene 3 and resets its menu selection.
            case -6:
                if (state != STATE_GAME_PLAY && state != STATE_PAUSE_GAME) {
                    break;
                }
                GameCanvasScreen.gameInProgress = 1;
                GameCanvas.scene = 3;
                GameCanvas.subScene = 0;
                GameCanvas.menuSelection = 0;
                GameCanvasScreen.screen = 0;
                SoundPlayer.playSound(0);
                return;

            case -5: // fire key
            case Canvas.KEY_NUM5:
                switch (state) {
                    case STATE_LEVEL_SELECT:
                        // Fire advances level select to level text, then level text to the shop.
                        // Clearing the wrapped text when leaving level text makes the next text
                        // screen build its own.
                        state = STATE_LEVEL_TEXT;
                        break;

                    case STATE_LEVEL_TEXT:
                        state = STATE_SHOP;
                        wrappedText = null;
                        wrappedLines = null;
                        break;

                    case STATE_GAME_PLAY:
                        // This only queues the attack; updateGame tries it once and then clears
                        // the code.
                        pendingAction = 0x10;
                        break;

                    case STATE_GAME_COMPLETED:
                    case STATE_GAME_OVER:
                        // Fire is ignored during the first 4000 ms, while the message text is
                        // still being shown.
                        if (System.currentTimeMillis() - stateStartTime > 4000L) {
                            state = STATE_EXIT_GAME;
                            wrappedText = null;
                            wrappedLines = null;
                            gameOverImage = null;
                            // The money earned becomes the score checked in the exit state, and
                            // money is then reset for the next game.
                            GameCanvasScreen.score = GameScreen.money;
                            GameScreen.money = 25000;
                            jetSkiBought = false;
                        }
                        break;

                    default:
                        break;
                }
                return;

            case -4: // right key
            case Canvas.KEY_NUM6:
                switch (state) {
                    case STATE_SHOP:
                        // Right wraps from 3 back to 0.
                        selectedItem = (selectedItem + 1) % 4;
                        break;

                    case STATE_GAME_PLAY:
                        // The direction code stays set while the key is held, so updateGame
                        // applies it on every frame until keyReleased clears it.
                        pendingAction = 2;
                        break;

                    default:
                        break;
                }
                return;

            case -3: // left key
            case Canvas.KEY_NUM4:
                switch (state) {
                    case STATE_SHOP:
                        // Left wraps from 0 to 3. Without the explicit case, (0 - 1) % 4 would
                        // give -1 in Java.
                        if (selectedItem == 0) {
                            selectedItem = 3;
                        } else {
                            selectedItem = (selectedItem - 1) % 4;
                        }
                        break;

                    case STATE_GAME_PLAY:
                        pendingAction = 1;
                        break;

                    default:
                        break;
                }
                return;

            case -2: // down key
            case Canvas.KEY_NUM8:
                switch (state) {
                    case STATE_LEVEL_SELECT:
                        // Down raises the chosen level but never past the highest unlocked
                        // one; up lowers it to no less than 1.
                        if (GameCanvasScreen.currentLevel < GameCanvasScreen.unlockedLevel) {
                            GameCanvasScreen.currentLevel++;
                        }
                        break;

                    case STATE_GAME_PLAY:
                        pendingAction = 8;
                        break;

                    default:
                        break;
                }
                return;

            case -1: // up key
            case Canvas.KEY_NUM2:
                switch (state) {
                    case STATE_LEVEL_SELECT:
                        if (GameCanvasScreen.currentLevel > 1) {
                            GameCanvasScreen.currentLevel--;
                        }
                        break;

                    case STATE_GAME_PLAY:
                        pendingAction = 4;
                        break;

                    default:
                        break;
                }
                return;

            case Canvas.KEY_NUM1:
                if (state == STATE_GAME_PLAY) {
                    SoundPlayer.playSound(1);
                    // The sound plays at once, but the activation waits until updateGame finds a
                    // target.
                    pressOneQueued = true;
                    return;
                }
                break;

            case Canvas.KEY_NUM3:
                if (state == STATE_GAME_PLAY) {
                    // The boost request waits in pendingBoost, and updateGame starts it only if no
                    // boost is running and one is still available.
                    pendingBoost = true;
                    return;
                }
                break;

            case Canvas.KEY_NUM7:
                if (state == STATE_SHOP) {
                    // A first purchase happens only when player is null, which is the case after
                    // releaseImages. It goes to STATE_INIT so that loadAssets builds every object
                    // before setupLevel runs.
                    if (player == null && jetSkiPrices[selectedItem] <= GameScreen.money) {
                        GameScreen.money -= jetSkiPrices[selectedItem];
                        jetSkiBought = true;
                        state = STATE_INIT;
                        lockedOverlay = null;
                    } else if (player != null) {
                        // With a jet ski already held, player.getWorth() counts towards the
                        // price and only the difference is deducted. Example: price 30000, money
                        // 25000 and value 6000 give 31000 >= 30000, so money becomes 25000 - 24000
                        // = 1000.
                        if (jetSkiPrices[selectedItem] <= GameScreen.money + player.getWorth()) {
                            GameScreen.money -= jetSkiPrices[selectedItem] - player.getWorth();
                            jetSkiBought = true;
                            // This goes straight to level setup, because the existing player and
                            // level objects are still loaded.
                            state = STATE_INIT_GAME;
                            lockedOverlay = null;
                        }
                    }
                }
                // After a shop purchase the state is INIT or INIT_GAME, so this branch acts only
                // during play, where key 7 queues the 0x20 attack.
                if (state == STATE_GAME_PLAY) {
                    pendingAction = 0x20;
                    return;
                }
                break;

            case Canvas.KEY_NUM9:
                if (state == STATE_SHOP && jetSkiBought) {
                    // Key 9 keeps the current jet ski. It recovers the index from
                    // Fighter.selectedIndex minus 1, which mirrors the +1 that setupLevel passes
                    // to player.setSelected.
                    selectedItem = Fighter.selectedIndex - 1;
                    state = STATE_INIT_GAME;
                    lockedOverlay = null;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Releasing any direction key during play clears pendingAction entirely, whichever code it
     * currently holds. Attack codes are not cleared here.
     */
    public final void keyReleased(int keyCode) {
        switch (keyCode) {
            case -4: // right key
            case Canvas.KEY_NUM6:
                if (state == STATE_GAME_PLAY) {
                    pendingAction = 0;
                    return;
                }
                break;

            case -3: // left key
            case Canvas.KEY_NUM4:
                if (state == STATE_GAME_PLAY) {
                    pendingAction = 0;
                    return;
                }
                break;

            case -2: // down key
            case Canvas.KEY_NUM8:
                if (state == STATE_GAME_PLAY) {
                    pendingAction = 0;
                }
                break;

            case -1: // up key
            case Canvas.KEY_NUM2:
                if (state == STATE_GAME_PLAY) {
                    pendingAction = 0;
                    return;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Each call clears the screen, performs the work for the current loadStep, draws the loading
     * text and advances the step.
     */
    private void loadAssets() {
        graphics.setColor(0x1648A9);
        graphics.fillRect(0, 0, 176, 208);

        try {
            switch (loadStep) {
                case 0:
                    // Releasing first drops any objects and images from an earlier game before the
                    // new ones are created.
                    releaseImages();
                    for (int i = 0; i < 2; ++i) {
                        Background.tiles[i] = Image.createImage("/road_tile" + (i + 1) + ".png");
                        Background.shadows[i] = Image.createImage("/waterPatch" + (i + 1) + ".png");
                    }
                    break;
                case 2:
                    Background.panel = Image.createImage("/panel.png");
                    break;
                case 3:
                    Background.gauges[0][0] = Image.createImage("/userHealth_P.png");
                    Background.gauges[0][1] = Image.createImage("/userHealth_A.png");
                    Background.gauges[1][0] = Image.createImage("/opponentHealth_P.png");
                    Background.gauges[1][1] = Image.createImage("/opponentHealth_A.png");
                    break;
                case 4:
                    Background.boosterImages[0] = Image.createImage("/jetBoosterNotUsed.png");
                    Background.boosterImages[1] = Image.createImage("/jetBoosterUsed.png");
                    break;
                case 5:
                    Background.userHitBadge = Image.createImage("/user_hit.png");
                    Fighter.sprite = Image.createImage("/bikers_strip.png");
                    break;
                case 6: {
                    // These row, y and x tables must stay identical to the ones in setupLevel,
                    // which repositions the same ten bikes for each level.
                    int[] rows = { 1, 3, 2, 1, 0, 4, 3, 2, 4, 0 };
                    int[] ys = { -2000, -1600, -1200, -800, -400, 800, 1200, 1600, 2000, 3200 };
                    int[] xs = { 80, 100, 80, 100, 80, 100, 80, 100, 80, 100 };
                    bikes = new NormalBike[10];
                    for (int i = 0; i < 10; i++) {
                        bikes[i] = new NormalBike(rows[i], xs[i], ys[i], 10);
                    }
                    break;
                }
                case 7:
                    directionImages = (new Image[2]);
                    directionImages[0] = Image.createImage("/dir1.png");
                    directionImages[1] = Image.createImage("/dir2.png");
                    break;
                case 8:
                    for (int i = 0; i < 4; i++) {
                        Obstacle.frames[i] = Image.createImage("/roughPatch" + (i + 1) + ".png");
                    }
                    break;
                case 9:
                    // Step 9 creates the player, opponent, backdrop and waves that updateGame and
                    // drawGame use without null checks.
                    player = new Fighter(0, 30, 104, 30);
                    opponent = new RivalBike(3, 80, 104, 9);
                    opponent.setSpeed(8);
                    backdrop = new Background();
                    waves = new Obstacle(48, 20);
                    break;
                default:
                    break;
            }

            GameCanvasScreen.sprites[2].drawString(graphics, "L O A D I N G . . .", 88, 104, Graphics.BASELINE | Graphics.HCENTER, true);
            // Trace: steps 0 to 9 each load and advance. At loadStep 10 the switch does nothing,
            // and the state moves to level setup with loadStep back at 0, so loading takes eleven
            // paints.
            if (loadStep < 10) {
                loadStep++;
                return;
            }

            if (loadStep == 10) {
                state = STATE_INIT_GAME;
                loadStep = 0;
            }
        } catch (Exception e) {
            // An exception skips the increment, so the same step is tried again on the next paint.
            System.out.println("ERROR INFO :: curScreen=LOADING" + ",creating=" + loadStep);
        }
    }

    /**
     * Levels above unlockedLevel get a lock, and the chosen level gets a black bar behind its
     * label. Rows are 20 pixels apart from y=50.
     */
    private void drawLevelSelect() {
        graphics.setColor(0x1648A9);
        graphics.fillRect(0, 0, 176, 208);

        // Draw title
        GameCanvasScreen.sprites[0].drawString(graphics, "SELECT LEVEL", 88, 10, Graphics.BOTTOM | Graphics.HCENTER, true);
        graphics.drawImage(GameCanvasScreen.gameImage, 88, 208, Graphics.BOTTOM | Graphics.HCENTER);

        // Draw available levels and mark selection.
        for (int du = 0; du < 4; du++) {
            // level not unlocked yet
            if ((du + 1) > GameCanvasScreen.unlockedLevel) {
                // draw lock
                graphics.drawImage(
                        lockImage, (88 - GameCanvasScreen.sprites[2].stringWidth("LEVEL " + (du + 1)) / 2) - 20, 50 + 20 * du + 2, Graphics.VCENTER | Graphics.LEFT);
            }

            // if current selection
            if ((du + 1) == GameCanvasScreen.currentLevel) {
                graphics.setColor(0, 0, 0);// black
                // The 11-pixel bar starts 2 pixels above the row's y, so it sits behind the label
                // drawn next.
                graphics.fillRect(0, 50 + 20 * du - 2, 176, 11);
            }

            // draw level text
            GameCanvasScreen.sprites[2].drawString(graphics, "LEVEL " + (du + 1), 88, 50 + 20 * du, Graphics.BOTTOM | Graphics.HCENTER, true);
        }
    }

    /**
     * The level text is built and wrapped only on the first frame of each visit. After that it is
     * redrawn from the cache, with a blinking button label.
     */
    private void drawLevelText() {
        try {
            // The text is rebuilt only when the cache is empty. Money shown in it is the amount
            // when the text was built.
            if (wrappedText == null) {
                textOffsetY = 0;
                textLineSpacing = 8;
                switch (GameCanvasScreen.currentLevel) {
                    case 1:
                        String levelText = "HE'S CALLED GONZALEZ AND HE'S NOT TOO BRIGHT. BUT DON'T BE FOOLED, HE WON'T BE THAT EASY TO BEAT! ^^TIP: BUY THE LATEST JET SKI TO BEAT THE NEXT LEVEL  ^^$ " + money;
                        wrappedText = GameCanvasScreen.sprites[2].encode(levelText);
                        break;
                    case 2:
                        levelText = "NOT BAD! THIS TIME YOU'LL BE GOING AGAINST THE HAMMER. HE'S TOUGH AS NAILS BUT NOT UNBEATABLE. BEST OF LUCK! ^^TIP: BUY THE LATEST JET SKI TO BEAT THE NEXT LEVEL ^^$ " + money;
                        if (player != null) {
                            // Levels 2 to 4 add a bonus line with player.getWorth() when a jet ski
                            // is already held. Level 1 never does.
                            hasBonus = true;
                            levelText = levelText.concat(" ^^ BONUS- " + player.getWorth());
                        }
                        wrappedText = GameCanvasScreen.sprites[2].encode(levelText);
                        break;
                    case 3:
                        levelText = "IMPRESSIVE! YOUR NEXT OPPONENT IS THE ACE…AND HE'S REAL GOOD! BEATING HIM WILL TAKE A LOT OF SKILL AND GUTS! ^^TIP: BUY THE LATEST JET SKI TO BEAT THE NEXT LEVEL ^^$ " + money;
                        if (player != null) {
                            hasBonus = true;
                            levelText = levelText.concat(" ^^ BONUS- " + player.getWorth());
                        }
                        wrappedText = GameCanvasScreen.sprites[2].encode(levelText);
                        break;
                    case 4:
                        levelText = "SIMPLY TOO GOOD! BUT YOU WILL NOW BE GOING UP AGAINST THE REIGNING WORLD CHAMPION - THE DUKE!  IF YOU AREN'T CAREFUL, HE'LL MAKE MINCEMEAT OUT OF YOU. YOU'LL NEED TO USE EVERY TRICK IN THE BOOK...JUST TO SURVIVE! ^^TIP: BUY THE LATEST JET SKI TO BEAT THE NEXT LEVEL ^^$ " + money;
                        if (player != null) {
                            hasBonus = true;
                            levelText = levelText.concat(" ^^ BONUS- " + player.getWorth());
                        }
                        wrappedText = GameCanvasScreen.sprites[2].encode(levelText);
                        break;
                    default:
                        break;
                }
                // 156 pixels of wrap width leaves 10 pixels on each side of the 176-wide screen
                // around the centre at x 88.
                wrappedLines = GameCanvasScreen.sprites[2].wrapLines(wrappedText, 156);
            }
        } catch (Exception ex) {
            System.out.println("in showLevelText = " + ex);
        }

        graphics.setColor(0x1648A9);
        graphics.fillRect(0, 0, 176, 208);

        // Draw title
        GameCanvasScreen.sprites[0].drawString(graphics, "LEVEL " + GameCanvasScreen.currentLevel, 88, 10, Graphics.BOTTOM | Graphics.HCENTER, true);
        // Wrapped lines start at y 58, with textOffsetY 0 and an 8-pixel spacing set above.
        GameCanvasScreen.sprites[2].drawWrapped(graphics, wrappedText, wrappedLines, 88, 58, textOffsetY, textLineSpacing, Graphics.BOTTOM | Graphics.HCENTER, true);
        // The shared counter cycles 0 to 10 and the label shows while it is below 7, so it is
        // visible on 7 of every 11 frames.
        GameCanvasScreen.counter++;
        if (GameCanvasScreen.counter > 10) {
            GameCanvasScreen.counter = 0;
        }

        if (GameCanvasScreen.counter < 7) {
            GameCanvasScreen.sprites[0].drawString(graphics, GameCanvas.buttonLabels[6], 88, 206, Graphics.BASELINE | Graphics.HCENTER, true);
        }
    }

    /**
     * updateGame handles boosts, target choice, queued input, attacks, contact, speed syncing,
     * relative scrolling and the end-of-level checks, in that order. drawGame relies on target as
     * chosen here.
     */
    private void updateGame() {
        GameCanvasScreen.gameInProgress = 1;

        // A running boost ends after ten seconds.
        if (boostActive && Fighter.boostsUsed < Fighter.selectedIndex
                && System.currentTimeMillis() - boostStartTime > 10000L) {
            // This undoes the +4 applied when the boost started.
            player.topSpeed = player.topSpeed - 4;
            // Clamp so the current speed never exceeds the lowered maximum.
            if (player.speed > player.topSpeed) {
                player.speed = player.topSpeed;
            }
            Fighter.boostsUsed++;
            boostActive = false;
        }
        // A key 3 press made during a running boost stays pending. It starts the next boost on the
        // frame after the current one ends, if Fighter.boostsUsed is still below
        // Fighter.selectedIndex.
        if (!boostActive && pendingBoost) {
            pendingBoost = false;
            if (Fighter.boostsUsed < Fighter.selectedIndex) {
                boostStartTime = System.currentTimeMillis();
                player.topSpeed = player.topSpeed + 4;
                boostActive = true;
                // This marks the boost slot as used; boostsUsed itself only advances when the
                // boost ends.
                Fighter.boosterStates[Fighter.boostsUsed] = 1;
            }
        }
        // target is chosen again on every frame, so it never refers to an object that has left the
        // screen.
        target = null;

        // The opponent always takes priority as target. Otherwise the last on-screen bike in
        // array order wins, and target stays null when nothing is on screen.
        if (opponent.isOnScreen()) {
            target = opponent;
        } else {
            for (int i = 0; i < 10; ++i) {
                if (bikes[i].isOnScreen()) {
                    target = bikes[i];
                }
            }
        }

        // With no target on screen, the key 1 press stays queued until one appears.
        if (target != null && pressOneQueued) {
            pressOneQueued = false;
            target.setActive(true);
        }

        switch (phase) {

            case PHASE_MAIN:

                switch (pendingAction) {
                    case 0x01:
                        // Each direction applies only when there is no target, or when the
                        // matching relation (isLeftOf, isRightOf, isAbove, isBelow) holds against
                        // it.
                        if ((target != null) && !(target != null && player.isLeftOf(target))) {
                        } else {
                            player.move(1);
                        }
                        break;

                    case 0x02:
                        if ((target != null) && !(target != null && player.isRightOf(target))) {
                        } else {
                            player.move(2);
                        }
                        break;

                    case 0x04:
                        if ((target != null) && !(target != null && player.isAbove(target))) {
                        } else {
                            player.incSpeed();
                        }
                        break;

                    case 0x08:
                        if ((target != null) && !(target != null && player.isBelow(target))) {
                        } else {
                            player.decSpeed();
                        }
                        break;

                    case 0x10:
                        // The code is cleared first, so one press gives at most one attack attempt
                        // even if player.isReady() is false.
                        pendingAction = 0x00;
                        if (player.isReady()) {
                            if (target != null)
                                shotChoice = player.getRelation(target);
                            // With no target, or with relation bit 0x10 set, the side is picked at
                            // random. randomInt(0, 2) yields 0 or 1, giving side 1 or side 2 with
                            // equal chance.
                            if (target == null || (target != null && (shotChoice & 0x10) == 0x10))
                                shotChoice = (randomInt(0, 2) == 0 ? 1 : 2);
                            // Side 1 tries attack state 4 and needs hit flag 4; side 2 tries state
                            // 1 and needs flag 1. Only a hit on the opponent pays 3500; hits on
                            // bikes pay nothing.
                            switch (shotChoice & 3) {
                                case 1:
                                    if (player.tryState(4, System.currentTimeMillis())) {
                                        if (target != null && (player.getHitFlags(target, player.getRelation(target)) & 4) == 4) {
                                            target.startAttack(4);
                                            if (target == opponent) {
                                                money += 3500;
                                                target.hit = true;
                                                SoundPlayer.playSound(2);
                                            }
                                        }
                                    }
                                    break;
                                case 2:
                                    if (player.tryState(1, System.currentTimeMillis())) {
                                        if (target != null && (player.getHitFlags(target, player.getRelation(target)) & 1) == 1) {
                                            target.startAttack(1);
                                            if (target == opponent) {
                                                money += 3500;
                                                target.hit = true;
                                                SoundPlayer.playSound(2);
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;

                    // Key 7 attacks follow the same pattern, with attack state 3 and hit flag 8 on
                    // side 1, and state 0 and flag 2 on side 2. A hit on the opponent pays 3000.
                    case 0x20:
                        pendingAction = 0x00;
                        if (player.isReady()) {
                            if (target != null)
                                shotChoice = player.getRelation(target);
                            if (target == null || (target != null && (shotChoice & 0x10) == 0x10))
                                shotChoice = (randomInt(0, 2) == 0 ? 1 : 2);
                            switch (shotChoice & 3) {
                                case 1:
                                    if (player.tryState(3, System.currentTimeMillis())) {
                                        if (target != null && (player.getHitFlags(target, player.getRelation(target)) & 8) == 8) {
                                            target.startAttack(3);
                                            if (target == opponent) {
                                                money += 3000;
                                                target.hit = true;
                                                SoundPlayer.playSound(2);
                                            }
                                        }
                                    }
                                    break;
                                case 2:
                                    if (player.tryState(0, System.currentTimeMillis())) {
                                        if (target != null && (player.getHitFlags(target, player.getRelation(target)) & 2) == 2) {
                                            target.startAttack(0);
                                            if (target == opponent) {
                                                money += 3000;
                                                target.hit = true;
                                                SoundPlayer.playSound(2);
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;

                    default:
                        break;
                }

                // Once a move starts, later frames run the move phase and ignore pendingAction
                // until player.moving clears.
                if (player.moving) {
                    phase = PHASE_MOVING;
                }

                break;

            case PHASE_MOVING:
                player.updateMove();

                if (!player.moving) {
                    phase = PHASE_MAIN;
                }
                break;

            default:
                break;
        }

        // On contact in range, the side that is not below pushes the other 4 pixels and drops it
        // to its own speed minus 2, floored at 0. Every frame of contact adds 2 damage to the
        // player regardless of side.
        if (target != null && player.isInRange(target)) {
            if (!(player.isBelow(target))) {
                target.shiftY(-4);
                target.setSpeed((player.speed < 2) ? 0 : (player.speed - 2));
            } else if (!(player.isAbove(target))) {
                player.setSpeed(target.speed < 2 ? 0 : (target.speed - 2));
                target.shiftY(4);
            }
            player.addDamage(2);
        }

        // The player bobs only while player.isHitting(waves) is true. Otherwise bobOffset is
        // zeroed so the sprite returns to its rest line.
        if ((player.isHitting(waves))) {
            player.updateBob();
        } else {
            player.bobOffset = 0;
        }

        if (target != null) {
            // Only the current target gets player.think each frame. Other rivals just drift at
            // their set speeds.
            target.think(player, waves);
        }

        // This keeps all rivals at the current target's speed, so off-screen objects move at the
        // same pace as the one being engaged.
        if (target != null && target != opponent) {
            opponent.setSpeed(target.speed);
            for (int i = 0; i < 10; i++) {
                bikes[i].setSpeed(target.speed);
            }
        } else {
            for (int i = 0; i < 10; i++) {
                bikes[i].setSpeed(opponent.speed);
            }
        }

        // Everything moves relative to the player's speed. Example: with the opponent at 9 and
        // the player at 7, the opponent shifts 2 pixels per frame.
        opponent.shiftY(opponent.speed - player.speed);
        for (int i = 0; i < 10; ++i) {
            bikes[i].shiftY(bikes[i].speed - player.speed);
        }
        backdrop.scroll(player.speed);
        waves.move(player.speed);
        player.updateHealth();
        opponent.updateHealth();

        // The player loses at zero or less health, or at exactly 100 damage taken. A loss is
        // checked before a win, so a frame where both sides are finished counts as game over.
        if (player.health <= 0 || player.damageTaken == 100) {
            state = STATE_GAME_OVER;
            stateStartTime = System.currentTimeMillis();
        } else if (opponent.health <= 0) {
            // currentLevel runs from 1 to 4. Winning advances the level and unlocks it, and this
            // step never raises unlockedLevel past 4.
            GameCanvasScreen.currentLevel++;
            // Trace: winning level 2 gives currentLevel 3, unlockedLevel rises to 3 if it was
            // lower, and the state goes to level text. Winning level 4 gives currentLevel 5, which
            // is stepped back to 4, and the game is complete.
            if (GameCanvasScreen.unlockedLevel < GameCanvasScreen.currentLevel && GameCanvasScreen.unlockedLevel < 4) {
                GameCanvasScreen.unlockedLevel = GameCanvasScreen.currentLevel;
            }
            if (GameCanvasScreen.currentLevel > 4) {
                GameCanvasScreen.currentLevel--;
                state = STATE_GAME_COMPLETED;
                stateStartTime = System.currentTimeMillis();
            } else {
                state = STATE_LEVEL_TEXT;
                if (GameCanvasScreen.unlockedLevel < GameCanvasScreen.currentLevel) {
                    GameCanvasScreen.unlockedLevel = GameCanvasScreen.currentLevel;
                }
            }
        }
    }

    /**
     * The shop draws the background, the selected jet ski image, its stat bars and price, and a
     * LOCKED overlay or blinking hint depending on whether it is affordable.
     */
    private void drawShop() {
        // The overlay image is loaded once per visit. Keys 7 and 9 null it on leaving the shop.
        if (lockedOverlay == null) {
            try {
                lockedOverlay = Image.createImage("/transparentScreen.png");
            } catch (Exception e) {
                System.out.println("Can't create transparentGrid image:" + e.toString());
            }
        }

        graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(jetSkiImages[0], 5, 8, Graphics.TOP | Graphics.LEFT);
        // jetSkiImages[0] is always drawn first, with the selected item's image over it.
        if (selectedItem != 0) {
            graphics.drawImage(jetSkiImages[selectedItem], 5, 8, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setColor(0xFF, 0xDE, 0x00);
        // Each stat bar is up to 93 pixels wide, 5 pixels tall, with rows 14 pixels apart from y
        // 149. Example: 70 percent gives 93 * 70 / 100 = 65 pixels.
        for (int i = 0; i < fighterStats[selectedItem].length; ++i) {
            graphics.fillRect(77, 149 + i * 14, (93 * fighterStats[selectedItem][i]) / 100, 5);
        }

        // Same affordability rule as key 7: cash alone without a jet ski, cash plus
        // player.getWorth() with one.
        if ((player == null && jetSkiPrices[selectedItem] > GameScreen.money) || (player != null && jetSkiPrices[selectedItem] > (GameScreen.money + player.getWorth()))) {
            graphics.drawImage(lockedOverlay, 3, 8, Graphics.TOP | Graphics.LEFT);
            GameCanvasScreen.sprites[0].drawString(graphics, "LOCKED", 88, 49, Graphics.BOTTOM | Graphics.HCENTER, true);
        } else {
            // The buy hint blinks on the shared counter.
            GameCanvasScreen.counter++;
            if (GameCanvasScreen.counter > 10) {
                GameCanvasScreen.counter = 0;
            }

            if (GameCanvasScreen.counter < 7) {
                GameCanvasScreen.sprites[2].drawString(graphics, GameCanvas.buttonLabels[10], 7, 124, Graphics.BOTTOM | Graphics.VCENTER, true);
            }
        }

        // When the item is affordable and a jet ski is also bought, the counter advances twice per
        // frame, so both labels blink faster.
        if (jetSkiBought) {
            GameCanvasScreen.counter++;
            if (GameCanvasScreen.counter > 10) {
                GameCanvasScreen.counter = 0;
            }

            if (GameCanvasScreen.counter < 7) {
                GameCanvasScreen.sprites[2].drawString(graphics, GameCanvas.buttonLabels[11], 167, 124, Graphics.BOTTOM | Graphics.LEFT, true);
            }
        }
        GameCanvasScreen.sprites[2].drawString(graphics, "PRICE: $ " + jetSkiPrices[selectedItem], 88, 114, Graphics.BOTTOM | Graphics.HCENTER, true);
    }

    /**
     * releaseImages nulls the static images and this screen's objects so they can be reclaimed.
     * With player null afterwards, the shop treats the next purchase as a first purchase.
     */
    private void releaseImages() {
        try {
            for (int i = 0; i < 2; i++) {
                Background.tiles[i] = null;
            }
            Background.panel = null;
            Background.gauges[0][0] = null;
            Background.gauges[0][1] = null;
            Background.gauges[1][0] = null;
            Background.gauges[1][1] = null;
            Background.boosterImages[0] = null;
            Background.boosterImages[1] = null;
            Fighter.sprite = null;
            directionImages = null;
            bikes = null;

            for (int i = 0; i < 4; i++) {
                Obstacle.frames[i] = null;
            }

            player = null;
            hasBonus = false;
            opponent = null;
            backdrop = null;
            waves = null;
        } catch (Exception e) {
            System.out.println("ERROR INFO :: curScreen=NULLING");
        }
    }

    /**
     * Only a 15-pixel white strip and the pause title are drawn here. The rest of the screen is
     * not repainted in this state.
     */
    private void drawPaused() {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 2, 176, 15);

        GameCanvasScreen.sprites[0].drawString(graphics, "GAME PAUSED", 88, 4, Graphics.BOTTOM | Graphics.HCENTER, true);
    }

    /**
     * randomInt returns low plus Math.abs(nextInt()) modulo high. For (0, 2) this gives 0 or 1.
     */
    private static int randomInt(int low, int high) {
        return low + (Math.abs(random.nextInt()) % high);
    }

    /**
     * setupLevel needs loaded objects and a chosen selectedItem. It applies the jet ski's price
     * and top speed, resets the bikes and waves, and respawns the opponent for the current level.
     */
    private void setupLevel() {
        // difficulty runs from 0 to 3 for levels 1 to 4 and selects the opponent case below.
        Fighter.difficulty = GameCanvasScreen.currentLevel - 1;
        player.price = jetSkiPrices[selectedItem];
        backdrop.initBackground();
        // topSpeeds is indexed like jetSkiPrices.
        player.reset(30, 104, topSpeeds[selectedItem]);
        player.setSelected(selectedItem + 1);
        waves.place(100, 200);
        int[] rows = { 1, 3, 2, 1, 0, 4, 3, 2, 4, 0 };
        int[] ys = { -2000, -1600, -1200, -800, -400, 800, 1200, 1600, 2000, 3200 };
        int[] xs = { 80, 100, 80, 100, 80, 100, 80, 100, 80, 100 };
        for (int i = 0; i < 10; ++i) {
            // Bikes start each level at speed 7, not the 10 they are created with.
            bikes[i].setup(rows[i], xs[i], ys[i], 7);
        }
        // The badge is cleared first, so a failed load leaves it null rather than stale.
        Background.opponentHitBadge = null;

        // The opponent respawns with a type equal to the level number, at speeds 9, 10, 11 and 13
        // for levels 1 to 4.
        switch (Fighter.difficulty) {
            case 0:
                try {
                    Background.opponentHitBadge = Image.createImage("/opponent_hit.png");
                } catch (Exception e) {
                    System.out.println("can't create opponent_hit image:" + e.toString());
                }

                opponent.respawn(1, 80, 104, 9);
                break;
            case 1: {
                try {
                    Background.opponentHitBadge = Image.createImage("/opponent_hit.png");
                } catch (Exception e) {
                    System.out.println("can't create opponent_hit image:" + e.toString());
                }
                opponent.respawn(2, 80, 104, 10);

                break;
            }
            case 2: {
                try {
                    Background.opponentHitBadge = Image.createImage("/opponent_hit.png");
                } catch (Exception e) {
                    System.out.println("can't create opponent_3hit image:" + e.toString());
                }
                opponent.respawn(3, 80, 104, 11);
                break;
            }
            case 3:
                try {
                    Background.opponentHitBadge = Image.createImage("/opponent_hit.png");
                } catch (Exception e) {
                    System.out.println("can't create opponent_4hit image:" + e.toString());
                }
                opponent.respawn(4, 80, 104, 13);

                break;
            default:
                break;
        }
    }

    /**
     * For the first 4000 ms after stateStartTime this shows the wrapped game-over message. After
     * that it shows the image with a blinking prompt, in step with the fire key gate.
     */
    private void drawGameOver() {
        if ((System.currentTimeMillis() - stateStartTime) <= 4000L) {

            if (wrappedText == null) {
                textOffsetY = 0;
                textLineSpacing = 16;

                wrappedText = GameCanvasScreen.sprites[2].encode("TOO BAD! YOU TRIED...BUT YOU JUST WEREN'T TOUGH ENOUGH.");
                wrappedLines = GameCanvasScreen.sprites[2].wrapLines(wrappedText, 156);
            }

            graphics.setColor(0x1648A9);
            graphics.fillRect(0, 0, 176, 208);

            // Draw title
            GameCanvasScreen.sprites[0].drawString(graphics, "GAME OVER", 88, 10, Graphics.BOTTOM | Graphics.HCENTER, true);
            // This text is drawn from x 10 with 16-pixel line spacing, not centred.
            GameCanvasScreen.sprites[2].drawWrapped(graphics, wrappedText, wrappedLines, 10, 58, textOffsetY, textLineSpacing, Graphics.BOTTOM | Graphics.VCENTER, true);

        } else {
            // Clearing the text cache here means a later visit to a text screen rebuilds its own
            // text.
            wrappedText = null;

            // The image is loaded once and kept until the fire key nulls it on exit.
            if (gameOverImage == null) {
                try {
                    gameOverImage = Image.createImage("/gameOver.png");
                } catch (Exception e) {
                    System.out.println("Method:showGameOverText :: Can't create gameOver Image");
                }
            }

            graphics.drawImage(gameOverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            GameCanvasScreen.counter++;
            if (GameCanvasScreen.counter > 10) {
                GameCanvasScreen.counter = 0;
            }

            if (GameCanvasScreen.counter < 7) {
                GameCanvasScreen.sprites[0].drawString(graphics, GameCanvas.buttonLabels[6], 88, 206, Graphics.BASELINE | Graphics.HCENTER, true);
            }
        }
    }

    /**
     * This follows the game-over pattern, but uses 13-pixel line spacing and x 25. The image phase
     * uses the same gameOver.png.
     */
    private void drawGameComplete() {
        if ((System.currentTimeMillis() - stateStartTime) <= 4000L) {

            if (wrappedText == null) {
                textOffsetY = 0;
                textLineSpacing = 13;

                wrappedText = GameCanvasScreen.sprites[2].encode("YOU MADE IT! YOU HAVE THRASHED THE OPPOSITION AND PROVED THAT YOU HAVE WHAT IT TAKES TO BE A TRUE HYDRO WARRIOR. CONGRATULATIONS!");
                wrappedLines = GameCanvasScreen.sprites[2].wrapLines(wrappedText, 156);
            }

            graphics.setColor(0x1648A9);
            graphics.fillRect(0, 0, 176, 208);

            // Draw title
            GameCanvasScreen.sprites[0].drawString(graphics, "GAME COMPLETE", 88, 2, Graphics.BOTTOM | Graphics.HCENTER, true);
            GameCanvasScreen.sprites[2].drawWrapped(graphics, wrappedText, wrappedLines, 25, 58, textOffsetY, textLineSpacing, Graphics.BOTTOM | Graphics.VCENTER, true);

        } else {
            wrappedText = null;

            if (gameOverImage == null) {
                try {
                    gameOverImage = Image.createImage("/gameOver.png");
                } catch (Exception e) {
                    System.out.println("Method:showGameOverText :: Can't create gameOver Image");
                }
            }

            graphics.drawImage(gameOverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
            GameCanvasScreen.counter++;
            if (GameCanvasScreen.counter > 10) {
                GameCanvasScreen.counter = 0;
            }

            if (GameCanvasScreen.counter < 7) {
                GameCanvasScreen.sprites[0].drawString(graphics, GameCanvas.buttonLabels[6], 88, 206, Graphics.BASELINE | Graphics.HCENTER, true);
            }
        }
    }

    /**
     * drawGame layers tiles, waves, the two fighting sprites, the panel overlay, the money bar
     * and, when the opponent is off screen, the direction arrow.
     */
    private void drawGame() {
        backdrop.paintTiles(graphics);
        waves.paint(graphics);
        if (target != null) {
            // Whatever is drawn second appears on top. The player goes underneath when its attack
            // x is left of the target's, or when it is lower on screen with a larger y.
            if ((player.getAttackX() < target.getAttackX()) || (player.y > target.y)) {
                player.draw(graphics);
                target.draw(graphics);
            } else {
                target.draw(graphics);
                player.draw(graphics);
            }
        } else {
            player.draw(graphics);
        }
        // The overlay is drawn after the sprites so the panel and gauges stay on top of them.
        backdrop.paintOverlay(graphics, player, opponent);
        graphics.setColor(0, 0, 0);// black
        graphics.fillRect(0, 0, 176, 10);// top panel
        GameCanvasScreen.sprites[2].drawString(graphics, "MONEY : $ " + (GameScreen.money), 2, 2, Graphics.BOTTOM | Graphics.VCENTER, true);
        // Arrow pointing towards the opponent while it is off screen.
        if (!opponent.isOnScreen()) {
            if (opponent.y < player.y) {
                graphics.drawImage(directionImages[0], 136, 178, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawImage(directionImages[1], 136, 178, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * resetGame clears queued input, boost flags, phase and the text cache, and restores starting
     * money before level selection. selectedItem and the levels are left as they are.
     */
    private void resetGame() {
        pressOneQueued = false;
        jetSkiBought = false;
        pendingBoost = false;
        boostActive = false;
        pendingAction = 0;
        phase = PHASE_MAIN;
        wrappedLines = null;
        GameScreen.money = 25000;
        wrappedText = null;
    }
}
