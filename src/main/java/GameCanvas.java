/*
 * Runs the game's front end on a 176 by 208 canvas: a timed logo and resource-loading sequence,
 * the intro picture, the main and pause menus with their text, sound and score pages, a game-over
 * notice, and high-score name entry with score submission through ScoreClient. paint draws
 * whatever the static scene and subScene fields select, and keyPressed only changes those and
 * related static fields, so each key takes effect on the next paint. Loading is spread over
 * successive paints by loadCounter, and text pages are laid out on their first paint while
 * textBytes is null. Other screens are reached by setting GameCanvasScreen.screen, and
 * GameScreen.state when a game begins.
 */
import com.motionstudio.Animation;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Drawable {
    /**
     * Thread running the current ScoreClient request: mode 0 is started from the hall-of-fame page
     * and mode 1 from score submission. It is set back to null once the download is marked done.
     */
    ScoreClient worker;
    /**
     * Full-screen picture for scene 1. It is loaded on the first paint of that scene and set to
     * null when -5 leaves it. It is a separate field from GameCanvasScreen.introImage, which is
     * drawn as the menu footer.
     */
    static Image introImage;
    /**
     * Logo images for scene 0. They are loaded in the constructor and set to null once loading
     * finishes.
     */
    static Image logoImage;
    static Image digitalLogo;
    /**
     * Paints left in which pressing the same digit again cycles the last name character instead of
     * appending one. Every digit press in name entry sets it to 20, and paint counts it down in
     * state 0 while the name has fewer than 8 characters.
     */
    static int tapTimer;
    /**
     * High-score screen step: 0 name entry, 1 submit prompt, 2 waiting for ScoreClient, 3 result.
     * It is reset to 0 when -7 leaves the screen.
     */
    static int submitState = 0;
    /**
     * Digit that typed the last name character. The next digit pressed is compared with it to
     * choose between appending and cycling.
     */
    static int lastTapKey;
    /**
     * Index, in the last key's character table, of the character now at the end of the name.
     */
    static int tapCharIndex = 0;
    /**
     * Sound level in percent. The volume keys keep it to multiples of 10 between 0 and 100, and
     * paint fills one bar per 10.
     */
    static int volume = 100;
    /**
     * Top-level screen chosen by paint: 0 logo and loading, 1 intro picture, 2 main menu, 3 pause
     * menu, 4 game over, 5 high-score entry. This class moves it from 0 to 1, 1 to 2, 3 to 2 and 5
     * to 2; it never sets 3, 4 or 5.
     */
    static int scene = 0;
    /**
     * Page within scenes 2 and 3, with 0 meaning the menu itself. In the main menu it equals the
     * mainMenuItems index of the page shown, which paint also uses for the page title.
     */
    static int subScene = 0;
    /**
     * Highlighted row in the menu of the current scene. It wraps at both ends, and the fire keys
     * copy it into subScene.
     */
    static int menuSelection = 0;
    /**
     * Name being typed in scene 5, at most 8 characters.
     */
    StringBuffer buffer = new StringBuffer();
    /**
     * Name confirmed in state 0. insertScore stores it with the score whether submission is then
     * accepted or declined.
     */
    static String playerName = "";
    /**
     * Paint count in scene 0. It selects which resource step runs and ends the scene when it
     * reaches 100.
     */
    int loadCounter = 0;
    /**
     * Highlighted row of the sound page: 0 is the volume bars, 1 the mute toggle.
     */
    int volumeRow = 0;
    /**
     * Labels that drawMenu writes into entry 0 of a menu, according to
     * GameCanvasScreen.gameInProgress.
     */
    public static String continueLabel = "CONTINUE";
    public static String startLabel = "START";
    /**
     * Order matters: the fire keys copy the highlighted index into subScene, and paint's page
     * cases in scene 2 are keyed by these indexes, with 0 starting or continuing the game and 7
     * asking to exit. drawMenu rewrites entry 0.
     */
    public static String[] mainMenuItems = {startLabel, "INSTRUCTIONS", "CONTROLS", "SOUND", "TOP SCORE", "HALL OF FAME",
            "CREDITS", "EXIT"};
    /**
     * Fire acts on index 0 to continue, 1 for a new game and 2 to return to the main menu.
     */
    public static String[] pauseMenuItems = {continueLabel, "NEW GAME", "MAIN MENU"};
    /**
     * Index 0 is drawn while GameCanvasScreen.soundEnabled is true, index 1 while it is false.
     */
    public static String[] muteLabels = {"MUTE OFF", "MUTE ON"};
    /**
     * Hall-of-fame download state. fetchRequested is set by -6 on that page, fetchStarted once the
     * ScoreClient(0) thread is launched, and fetchDone switches the page to the score table; this
     * class never sets fetchDone true. -7 on that page clears all three.
     */
    static boolean fetchRequested;
    static boolean fetchStarted;
    static boolean fetchDone;
    /**
     * Submission flags read by paint. State 2 moves to 3 on the first paint that finds both
     * submitResponded and submitFinished true, and submitSucceeded picks the message. This class
     * never assigns them.
     */
    static boolean submitResponded;
    static boolean submitFinished;
    static boolean submitSucceeded;
    /**
     * Paints spent showing GETTING SCORE before the download thread starts. -7 on the hall-of-fame
     * page resets it.
     */
    int scoreWaitFrames = 0;
    /**
     * Index in lineOffsets of the first line shown. The page keys move it by whole pages, so it
     * stays a multiple of linesPerPage and, when there are any lines, below lineOffsets.length.
     */
    public static int textOffset;
    public static int linesPerPage;
    /**
     * Pages in the current text: lineOffsets.length divided by linesPerPage, rounded up. It is
     * used only for the n/m indicator.
     */
    public static int pageCount;
    /**
     * Line starts returned by wrapLines. The page arithmetic counts one entry per line.
     */
    public static int[] lineOffsets;
    /**
     * Menu bike picture from 0 to 3. It steps once every 20 paints, counted by frameCounter.
     */
    public static int bikeFrame;
    public static int frameCounter;
    /**
     * Current page text as encoded by sprites[2]. Null means the page is not laid out yet, so any
     * code leaving a text page must set it to null for the next page to lay itself out.
     */
    public static byte[] textBytes;
    /**
     * This class uses indexes 0 BACK, 1 CONTINUE, 2 YES, 3 NO, 7 OK and 8 CANCEL.
     */
    public static final String[] buttonLabels = {"BACK", "CONTINUE", "YES", "NO", "MENU", "PAUSE", "PRESS FIRE", "OK", "CANCEL",
            "TRY AGAIN", "TO BUY(7)", "TO START(9)"};
    /**
     * Animated logo layer, updated and painted on each frame of scene 0.
     */
    public static TitleScreen backdrop;
    /**
     * ARGB colour of the full-screen overlay in scene 0. It starts as opaque black, and paint
     * lowers its alpha byte while fading is true.
     */
    int fadeColor = -16777216;
    boolean fading = true;
    /**
     * Corners of the overlay polygon, covering the whole 176 by 208 screen.
     */
    int[] fadeXs = {0, 176, 176, 0};
    int[] fadeYs = {0, 0, 208, 208};

    /**
     * Loads the two scene-0 logo images and the logo animation. Any exception is caught and
     * ignored, which leaves any field not yet assigned null.
     */
    public GameCanvas() {
        try {
            Animation animation;
            logoImage = Image.createImage("/logo.png");
            digitalLogo = Image.createImage("/digital-ent.png");
            animation = new Animation("/logo.anu", logoImage, false);
            backdrop = new TitleScreen(animation);
        } catch (Exception ex) {}
    }

    /**
     * Draws one frame for the current scene and, in several scenes, advances state as a side
     * effect: the loading steps, the bike animation, the start of the download thread, the tap
     * timer and the move from submit state 2 to 3.
     */
    @Override
    public final void paint(final Graphics g) {
        // DirectGraphics is used for its ARGB fillPolygon, which can blend the overlay; plain
        // Graphics has no alpha fill.
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        switch (scene) {
        case 0:
            try {
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, 176, 208);
                // The logo is drawn through a 44-pixel-high window at y 82, so only that band of
                // logo.png shows, shifted 16 pixels left.
                g.setClip(0, 82, 172, 44);
                g.drawImage(logoImage, -16, 82, 20);
                g.setClip(0, 0, 176, 208);
                g.drawImage(digitalLogo, 7, 132, 20);
                g.setClip(0, 0, 176, 208);
                dg = DirectUtils.getDirectGraphics(g);
                // fade the black overlay out while resources load
                if (this.fading) {
                    // 83886080 is 0x05000000, so each paint lowers the alpha byte by 5. Because
                    // int is signed, fadeColor >= 0 first holds when the alpha byte drops below
                    // 128: 255 - 5 * 26 = 125 on the 26th paint, when loadCounter is 25.
                    this.fadeColor -= 83886080;
                    if (this.fadeColor >= 0 && this.loadCounter > 0) {
                        this.fading = false;
                        // The overlay then becomes fully transparent and stays so.
                        this.fadeColor = 0;
                    }
                }
                // Drawn every frame, even after fading stops; colour 0 has alpha 0 and paints
                // nothing visible.
                dg.fillPolygon(this.fadeXs, 0, this.fadeYs, 0, 4, this.fadeColor);
                backdrop.update();
                backdrop.paint(g);
                // One loading step runs per paint, picked by loadCounter, and most counts do
                // nothing, so the logo keeps animating between steps. Order matters: step 74
                // creates the sprites array that steps 75 and 76 fill.
                switch (this.loadCounter) {
                case 0:
                    ScoreStore.load();
                    break;
                case 72:
                    // Footer picture drawn at the bottom of the menu screens.
                    GameCanvasScreen.introImage = Image.createImage("/aaa.png");
                    Image.createImage("/lock.png");
                    break;
                case 74:
                    GameCanvasScreen.sprites = new BitmapFont[4];
                    // Prompt picture drawn at the bottom of the intro scene.
                    GameCanvasScreen.gameImage = Image.createImage("/pressjoystick.png");
                    SoundPlayer.initSounds();
                    break;
                case 75:
                    // The 36 glyph entries of the first three fonts share one strip of
                    // menutext.png.
                    final byte[] chars = {65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82, 83,
                                          84, 85, 86, 87, 88, 89, 90, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57};
                    final byte[] widths = {9, 9, 9, 9, 9, 9, 9, 9, 8, 7, 9, 7, 9, 9, 9, 9, 9, 9, 9, 8, 9, 9, 9, 9,
                                           10, 9, 9, 8, 9, 9, 9, 9, 9, 9, 9, 9};
                    final byte[] heights = {9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9,
                                            9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9};
                    // Each offset is the running sum of the widths before it: the tenth glyph
                    // starts at 80, which is the ninth's start, 72, plus its width, 8.
                    final int[] offsets          = {0, 9, 18, 27, 36, 45,
                                                    54, 63, 72, 80, 87,
                                                    96, 103, 112, 121,
                                                    130, 139, 148, 157,
                                                    166, 174, 183, 192,
                                                    201, 210, 220, 229,
                                                    238, 246, 255, 264,
                                                    273, 282, 291, 300,
                                                    309};
                    // sprites[1] gets 0, sprites[0] gets 9 and sprites[3] gets 18 in the argument
                    // position where step 76 passes per-glyph y values read from the font file.
                    final int[] rowsAt0          = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                                                    0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                    final int[] rowsAt9          = {9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9,
                                                    9, 9, 9, 9, 9, 9, 9, 9, 9, 9, 9};
                    final int[] rowsAt18         = {18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18,
                                                    18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18, 18};
                    // Font failures here are printed only. The step still counts as done, so the
                    // affected entries stay null.
                    try {
                        GameCanvasScreen.sprites[0] = new BitmapFont("/menutext.png", (byte)9, chars, widths, heights, offsets, rowsAt9, (byte)62, (byte)0, 176, 208);
                        GameCanvasScreen.sprites[1] = new BitmapFont("/menutext.png", (byte)12, chars, widths, heights, offsets, rowsAt0, (byte)62, (byte)0, 176, 208);
                        GameCanvasScreen.sprites[3] = new BitmapFont("/menutext.png", (byte)12, chars, widths, heights, offsets, rowsAt18, (byte)62, (byte)0, 176, 208);
                    } catch (Exception ex2) {
                        System.out.println("" + ex2);
                    }
                    break;
                case 76:
                    // Unlike step 75, an exception from loadFontData is not caught here. It
                    // reaches the outer handler, which skips the loadCounter increment, so this
                    // step runs again on the next paint.
                    final short[][] fontData = loadFontData("/whitefont.cpl");
                    // The row count of whitefont.cpl, not the 64 entries here, sets the length of
                    // the four metric arrays below.
                    final byte[] fontChars = {65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80,
                                       81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 48, 49, 50, 51, 52, 53,
                                       54, 55, 56, 57, 36, 33, 42, 38, 64, 34, 35, 58, 59, 61, 40, 41,
                                       63, 93, 91, 95, 47, 92, 124, 44, 45, 46, 39, -87, 37, 43, 123, 125};
                    // Each file row holds x, y, width and height in its first four columns. They
                    // are split into the parallel arrays BitmapFont takes, and the cast to byte
                    // makes any width or height above 127 negative.
                    final byte[] fontWidths = new byte[fontData.length];
                    for (int i = 0; i < fontData.length; ++i) {
                        fontWidths[i] = (byte)fontData[i][2];
                    }
                    final byte[] fontHeights = new byte[fontData.length];
                    for (int i = 0; i < fontData.length; ++i) {
                        fontHeights[i] = (byte)fontData[i][3];
                    }
                    final int[] fontXs = new int[fontData.length];
                    for (int i = 0; i < fontData.length; ++i) {
                        fontXs[i] = fontData[i][0];
                    }
                    final int[] fontYs = new int[fontData.length];
                    for (int i = 0; i < fontData.length; ++i) {
                        fontYs[i] = fontData[i][1];
                    }
                    try {
                        GameCanvasScreen.sprites[2] = new BitmapFont("/helpfonts_black.png", (byte)12, fontChars, fontWidths, fontHeights, fontXs, fontYs, (byte)36, (byte)1, 176, 208);
                    } catch (Exception ex3) {
                        System.out.println("" + ex3);
                    }
                    break;
                case 77:
                    // bike0.png to bike3.png, indexed by bikeFrame in the menus.
                    GameScreen.jetSkiImages = new Image[4];
                    for (int level = 0; level < 4; ++level) {
                        GameScreen.jetSkiImages[level] = Image.createImage("/bike" + level + ".png");
                    }
                    break;
                case 79:
                    Image.createImage("/arrow.png");
                    GameScreen.lockImage = Image.createImage("/lock.png");
                    // backgroundImage also serves as the menu background in scenes 2 and 3.
                    GameScreen.backgroundImage = Image.createImage("/bikeselectionbg.png");
                    break;
                }
                // The scene ends on the paint that finds loadCounter at 100, the 101st paint of
                // scene 0, and the logo images are then released.
                if (this.loadCounter < 100) {
                    ++this.loadCounter;
                    break;
                }
                this.fadeColor = -1;
                this.fading = true;
                GameCanvas.logoImage = null;
                GameCanvas.digitalLogo = null;
                // Scene 1 then waits for -5 or KEY_NUM5.
                scene = 1;
                break;
            } catch (Exception ex4) {
                System.out.println("intro scene = " + GameCanvas.scene + " intLoad:" + this.loadCounter + " Error = " + ex4);
                break;
            }
        case 1:
            // Loaded lazily because -5 sets it to null when leaving, so showing scene 1 again
            // reloads it.
            if (GameCanvas.introImage == null) {
                try {
                    GameCanvas.introImage = Image.createImage("/intro.png");
                } catch (Exception e3) {
                    System.out.println("Can't create intro image:" + e3.toString());
                }
            }
            // Sound 0 is requested on every paint in scenes 1, 2 and 3. The keys that start or
            // resume a game call stopSound(0) first.
            SoundPlayer.playSound(0);
            g.drawImage(GameCanvas.introImage, 0, 0, 20);
            // Anchor 33 is HCENTER | BOTTOM, which centres the prompt on the bottom edge.
            g.drawImage(GameCanvasScreen.gameImage, 88, 208, 33);
            break;
        case 2:
            SoundPlayer.playSound(0);
            switch (GameCanvas.subScene) {
            case 0:
                g.drawImage(GameScreen.backgroundImage, 0, 0, 20);
                // Anchor 36 is LEFT | BOTTOM, which pins the footer to the bottom-left corner.
                g.drawImage(GameCanvasScreen.introImage, 0, 208, 36);
                ++GameCanvas.frameCounter;
                // frameCounter is zeroed at 20, so the bike steps every 20 paints through 0, 1, 2,
                // 3 and back to 0.
                if (GameCanvas.frameCounter % 20 == 0) {
                    bikeFrame = (GameCanvas.bikeFrame + 1) % 4;
                    frameCounter = 0;
                }
                g.drawImage(GameScreen.jetSkiImages[GameCanvas.bikeFrame], 5, 8, 20);
                g.setColor(4524131);
                // Band behind the selected menu row at y 161, edged by lines at 158 and 172.
                g.fillRect(0, 157, 176, 18);
                g.setStrokeStyle(1);
                g.setColor(13192782);
                g.drawLine(0, 158, 176, 158);
                g.drawLine(0, 172, 176, 172);
                drawMenu(g, GameCanvas.mainMenuItems, GameCanvas.menuSelection);
                break;
            case 1:
                // On the first paint of the page, the text is encoded once and wrapped at width
                // 136.
                if (GameCanvas.textBytes == null) {
                    GameCanvas.textOffset  = 0;
                    GameCanvas.linesPerPage = 10;
                    GameCanvas.textBytes = GameCanvasScreen.sprites[2].encode("WELCOME TO THE WORLD HYDRO WARRIORS CHAMPIONSHIP, WHERE THE PLANET'S SPEEDIEST, CRAFTIEST AND TOUGHEST CHAMPIONS FIGHT IT OUT TO WIN THE COVETED TITLE. SO GET ON YOUR CUSTOMISED JET SKI AND PREPARE TO PUNCH AND KICK SOME SERIOUS ASS...ONE ON ONE!! THE SURVIVOR...WINS! AVOID THE STRONG WATER CURRENTS AND THE INNOCENT SKIERS HAVING FUN. YOU HAVE TO HIT YOUR OPPONENTS TO SLOW THEM DOWN AND TO EARN MONEY. ACTIVATE YOUR BULLHORN TO GET NON-PARTICIPANTS OUT OF YOUR WAY. AS YOU EARN MORE MONEY, YOU GET ACCESS TO BETTER JET SKIS. REMEMBER, BOTH YOUR AND YOUR OPPONENT\u2019S HEALTH REGENERATES OVER TIME!");
                    GameCanvas.lineOffsets = GameCanvasScreen.sprites[2].wrapLines(GameCanvas.textBytes, 136);
                    // Ceiling division: 23 lines at 10 per page gives 2 + 1 = 3 pages.
                    GameCanvas.pageCount  = GameCanvas.lineOffsets.length / GameCanvas.linesPerPage + ((GameCanvas.lineOffsets.length % GameCanvas.linesPerPage == 0) ? 0 : 1);
                }
                g.setColor(1460393);
                g.fillRect(0, 0, 176, 208);
                g.setClip(0, 0, 176, 208);
                GameCanvasScreen.sprites[2].drawLines(g, GameCanvas.textBytes, GameCanvas.lineOffsets, 16, 58, GameCanvas.textOffset, GameCanvas.linesPerPage, 34, true);
                g.setClip(0, 0, 176, 208);
                GameCanvasScreen.sprites[0].drawString(g, GameCanvas.mainMenuItems[subScene], 88, 10, 33, true);
                g.setClip(0, 0, 176, 208);
                GameCanvasScreen.sprites[0].drawString(g, GameCanvas.buttonLabels[0], 174, 206, 68, true);
                g.setClip(0, 0, 176, 208);
                // Shows the 1-based page of textOffset: offset 20 at 10 per page in a 23-line text
                // reads 3/3.
                GameCanvasScreen.sprites[2].drawString(g, GameCanvas.textOffset / GameCanvas.linesPerPage + 1 + "/" + GameCanvas.pageCount, 88, 202, 65, true);
                break;
            case 2:
                if (GameCanvas.textBytes == null) {
                    GameCanvas.textOffset  = 0;
                    // Controls fit 18 lines per page at width 156. The page keys still move by 18,
                    // and this page has no page indicator.
                    GameCanvas.linesPerPage = 18;
                    GameCanvas.textBytes = GameCanvasScreen.sprites[2].encode("PRESS 4/LEFT TO MOVE LEFT^PRESS 6/RIGHT TO MOVE RIGHT^PRESS 2/UP TO ACCELERATE^PRESS 8/DOWN TO DECELERATE^PRESS 5/FIRE TO PUNCH ^PRESS 1 TO SOUND HORN^PRESS 3 TO USE TURBO ENERGY^PRESS 7 TO KICK");
                    GameCanvas.lineOffsets = GameCanvasScreen.sprites[2].wrapLines(GameCanvas.textBytes, 156);
                    GameCanvas.pageCount  = GameCanvas.lineOffsets.length / GameCanvas.linesPerPage + ((GameCanvas.lineOffsets.length % GameCanvas.linesPerPage == 0) ? 0 : 1);
                }
                g.setColor(1460393);
                g.fillRect(0, 0, 176, 208);
                GameCanvasScreen.sprites[0].drawString(g, GameCanvas.mainMenuItems[subScene], 88, 10, 33, true);
                GameCanvasScreen.sprites[0].drawString(g, GameCanvas.buttonLabels[0], 174, 206, 68, true);
                GameCanvasScreen.sprites[2].drawLines(g, GameCanvas.textBytes, GameCanvas.lineOffsets, 10, 58, GameCanvas.textOffset, GameCanvas.linesPerPage, 34, true);
                break;
            case 3:
                g.setColor(1460393);
                g.fillRect(0, 0, 176, 208);
                GameCanvasScreen.sprites[0].drawString(g, GameCanvas.mainMenuItems[subScene], 88, 10, 33, true);
                g.setColor(255, 255, 0);
                // Ten bars, each 5 pixels taller and 12 pixels further right than the last. Bar i
                // is filled when i <= volume / 10, so volume 70 fills bars 1 to 7 and volume 0
                // fills none.
                for (int i = 1; i <= 10; ++i) {
                    g.setColor(200, 255, 200);
                    g.drawRect(25 + i * 12, 100 - i * 5, 10, i * 5);
                    if (i <= GameCanvas.volume / 10) {
                        g.setColor(255, 255, 255);
                        g.fillRect(25 + i * 12, 100 - i * 5, 10, i * 5);
                        g.setColor(0, 255, 0);
                        g.fillRect(26 + i * 12, 101 - i * 5, 10, i * 5);
                        g.setColor(0, 0, 0);
                        g.drawRect(25 + i * 12, 100 - i * 5, 10, i * 5);
                    }
                }
                GameCanvasScreen.sprites[0].drawString(g, "VOLUME (" + GameCanvas.volume + "%)", 88, 110, 33, true);
                g.setColor(255, 255, 0);
                // The yellow frame marks volumeRow: the bars box for 0, the mute row for 1.
                if (this.volumeRow == 0) {
                    g.drawRect(10, 40, 156, 90);
                }
                else if (this.volumeRow == 1) {
                    g.drawRect(10, 140, 156, 30);
                }
                g.setColor(255, 255, 255);
                if (GameCanvasScreen.soundEnabled) {
                    GameCanvasScreen.sprites[0].drawString(g, GameCanvas.muteLabels[0], 88, 151, 33, true);
                }
                else {
                    GameCanvasScreen.sprites[0].drawString(g, GameCanvas.muteLabels[1], 88, 151, 33, true);
                }
                GameCanvasScreen.sprites[0].drawString(g, GameCanvas.buttonLabels[0], 174, 206, 68, true);
                break;
            case 4:
                g.setColor(1460393);
                g.fillRect(0, 0, 176, 208);
                GameCanvasScreen.sprites[0].drawString(g, GameCanvas.mainMenuItems[subScene], 88, 10, 33, true);
                ScoreStore.drawTable(g);
                GameCanvasScreen.sprites[0].drawString(g, GameCanvas.buttonLabels[0], 174, 206, 68, true);
                break;
            case 5:
                g.setColor(1460393);
                g.fillRect(0, 0, 176, 208);
                // There are three views, chosen by the fetch flags: the explanation text before -6
                // is pressed, a waiting message until fetchDone, then the downloaded table.
                if (!GameCanvas.fetchRequested && !GameCanvas.fetchDone) {
                    if (GameCanvas.textBytes == null) {
                        GameCanvas.textOffset  = 0;
                        GameCanvas.linesPerPage = 16;
                        GameCanvas.textBytes = GameCanvasScreen.sprites[2].encode("LIST OF TOP 10 PLAYERS AND THEIR SCORE. DOWNLOADING DATA MAY TAKE SOME TIME. ^^THIS FUNCTIONALITY IS AVAILABLE ONLY WITH COMPATIBLE HANDSETS AND OPERATOR NETWORKS.");
                        GameCanvas.lineOffsets = GameCanvasScreen.sprites[2].wrapLines(GameCanvas.textBytes, 156);
                        GameCanvas.pageCount  = GameCanvas.lineOffsets.length / GameCanvas.linesPerPage + ((GameCanvas.lineOffsets.length % GameCanvas.linesPerPage == 0) ? 0 : 1);
                    }
                    GameCanvasScreen.sprites[2].drawLines(g, GameCanvas.textBytes, GameCanvas.lineOffsets, 88, 58, GameCanvas.textOffset, GameCanvas.linesPerPage, 33, true);
                }
                else if (GameCanvas.fetchRequested && !GameCanvas.fetchDone) {
                    GameCanvasScreen.sprites[0].drawString(g, "GETTING SCORE ...", 88, 104, 17, true);
                    // The waiting message is painted for 5 frames before the ScoreClient(0) thread
                    // starts. fetchStarted keeps later paints from starting a second thread.
                    if (this.scoreWaitFrames < 5) {
                        ++this.scoreWaitFrames;
                    }
                    else if (!GameCanvas.fetchStarted) {
                        (this.worker = new ScoreClient(0)).start();
                        GameCanvas.fetchStarted = true;
                    }
                }
                else if (GameCanvas.fetchRequested && GameCanvas.fetchDone) {
                    // Runs on every paint while the table is shown, closing the connection and
                    // clearing worker each time. drawTop draws with the plain system font in
                    // black.
                    ScoreClient.closeConnection();
                    this.worker = null;
                    g.setFont(GameCanvasScreen.plainFont);
                    g.setColor(0, 0, 0);
                    ScoreStore.drawTop(g);
                }
                // The title and the CONTINUE label are drawn only until fetchDone. BACK is drawn
                // in every view.
                if (!GameCanvas.fetchDone) {
                    GameCanvasScreen.sprites[0].drawString(g, GameCanvas.mainMenuItems[subScene], 88, 10, 33, true);
                    GameCanvasScreen.sprites[0].drawString(g, GameCanvas.buttonLabels[1], 2, 206, 66, true);
                }
                GameCanvasScreen.sprites[0].drawString(g, GameCanvas.buttonLabels[0], 174, 206, 68, true);
                break;
            case 6:
                if (GameCanvas.textBytes == null) {
                    GameCanvas.textOffset  = 0;
                    GameCanvas.linesPerPage = 10;
                    GameCanvas.textBytes = GameCanvasScreen.sprites[2].encode("^HYDRO WARRIORS ^----------------------------^SUPPORT & INFORMATION :^GAMES@ACMEGAMES.EXAMPLE^WWW.ACMEGAMES.EXAMPLE^----------------------------^^CREDITS :^^\u00a9 2007 ACME GAMES ^ALL RIGHTS RESERVED.^WWW.ACMEGAMES.EXAMPLE");
                    GameCanvas.lineOffsets = GameCanvasScreen.sprites[2].wrapLines(GameCanvas.textBytes, 156);
                    GameCanvas.pageCount  = GameCanvas.lineOffsets.length / GameCanvas.linesPerPage + ((GameCanvas.lineOffsets.length % GameCanvas.linesPerPage == 0) ? 0 : 1);
                }
                g.setColor(1460393);
                g.fillRect(0, 0, 176, 208);
                GameCanvasScreen.sprites[0].drawString(g, GameCanvas.mainMenuItems[subScene], 88, 10, 33, true);
                GameCanvasScreen.sprites[0].drawString(g, GameCanvas.buttonLabels[0], 174, 206, 68, true);
                GameCanvasScreen.sprites[2].drawLines(g, GameCanvas.textBytes, GameCanvas.lineOffsets, 88, 58, GameCanvas.textOffset, GameCanvas.linesPerPage, 33, true);
                GameCanvasScreen.sprites[2].drawString(g, GameCanvas.textOffset / GameCanvas.linesPerPage + 1 + "/" + GameCanvas.pageCount, 88, 202, 65, true);
                break;
            case 7:
                g.setColor(1460393);
                g.fillRect(0, 0, 176, 208);
                GameCanvasScreen.sprites[0].drawString(g, GameCanvas.mainMenuItems[subScene], 88, 10, 33, true);
                GameCanvasScreen.sprites[2].drawString(g, "DO YOU REALLY WANT", 88, 104, 65, true);
                GameCanvasScreen.sprites[2].drawString(g, "TO EXIT?", 88, 104, 33, true);
                GameCanvasScreen.sprites[0].drawString(g, GameCanvas.buttonLabels[2], 2, 206, 66, true);
                GameCanvasScreen.sprites[0].drawString(g, GameCanvas.buttonLabels[3], 174, 206, 68, true);
                break;
            }
            break;
        // The pause menu is drawn like the main menu, over the same background and animated bike,
        // but with pauseMenuItems.
        case 3:
            SoundPlayer.playSound(0);
            switch (GameCanvas.subScene) {
            case 0:
                g.drawImage(GameScreen.backgroundImage, 0, 0, 20);
                g.drawImage(GameCanvasScreen.introImage, 0, 208, 36);
                ++GameCanvas.frameCounter;
                if (GameCanvas.frameCounter % 20 == 0) {
                    bikeFrame = (GameCanvas.bikeFrame + 1) % 4;
                    frameCounter = 0;
                }
                g.drawImage(GameScreen.jetSkiImages[GameCanvas.bikeFrame], 5, 8, 20);
                g.setColor(4524131);
                g.fillRect(0, 157, 176, 18);
                g.setStrokeStyle(1);
                g.setColor(13192782);
                g.drawLine(0, 158, 176, 158);
                g.drawLine(0, 172, 176, 172);
                drawMenu(g, GameCanvas.pauseMenuItems, GameCanvas.menuSelection);
                break;
            case 7:
                g.setColor(1460393);
                g.fillRect(0, 0, 176, 208);
                GameCanvasScreen.sprites[0].drawString(g, GameCanvas.mainMenuItems[subScene], 88, 10, 33, true);
                GameCanvasScreen.sprites[2].drawString(g, "DO YOU REALLY WANT", 88, 104, 65, true);
                GameCanvasScreen.sprites[2].drawString(g, "TO EXIT?", 88, 104, 33, true);
                GameCanvasScreen.sprites[0].drawString(g, GameCanvas.buttonLabels[2], 2, 206, 66, true);
                GameCanvasScreen.sprites[0].drawString(g, GameCanvas.buttonLabels[3], 174, 206, 68, true);
                break;
            }
            break;
        // A plain system-font message. keyPressed has no handling for this scene.
        case 4:
            g.setColor(1460393);
            g.fillRect(0, 0, 176, 208);
            g.setColor(255, 0, 0);
            g.setFont(GameCanvasScreen.boldFont);
            g.drawString("Game Over", 88, 104, 17);
            break;
        case 5:
            g.setColor(1460393);
            g.fillRect(0, 0, 176, 208);
            // In state 0, tapTimer drops by one per paint while the name is shorter than 8, so the
            // window for cycling the same key lasts 20 paints.
            if (GameCanvas.submitState == 0) {
                if (this.buffer.length() < 8 && GameCanvas.tapTimer > 0) {
                    --GameCanvas.tapTimer;
                }
                GameCanvasScreen.sprites[2].drawString(g, "YOU HAVE A NEW HIGH SCORE ...", 88, 30, 33, true);
                GameCanvasScreen.sprites[2].drawString(g, "SCORE : " + GameCanvasScreen.score, 88, 45, 33, true);
                GameCanvasScreen.sprites[2].drawString(g, "ENTER  YOUR  NAME", 88, 80, 33, true);
                g.setColor(255, 255, 255);
                g.drawRect(35, 100, 100, 16);
                // counter cycles through 11 values, 0 to 10. The dash cursor shows while it is
                // below 7, which is 7 of every 11 paints.
                ++GameCanvasScreen.counter;
                if (GameCanvasScreen.counter > 10) {
                    GameCanvasScreen.counter = 0;
                }
                GameCanvasScreen.sprites[2].drawString(g, this.buffer.toString(), 45, 105, 34, true);
                if (GameCanvasScreen.counter < 7) {
                    // The cursor x is 45 plus the pixel width of the name, so the cursor follows
                    // the last character.
                    GameCanvasScreen.sprites[2].drawString(g, "-", 45 + GameCanvasScreen.sprites[2].stringWidth(this.buffer.toString()), 108, 34, true);
                }
                GameCanvasScreen.sprites[0].drawString(g, GameCanvas.buttonLabels[7], 2, 206, 66, true);
                GameCanvasScreen.sprites[0].drawString(g, GameCanvas.buttonLabels[8], 174, 206, 68, true);
                break;
            }
            // State 1 asks whether to submit: -6 submits and -7 declines.
            if (GameCanvas.submitState == 1) {
                if (GameCanvas.textBytes == null) {
                    GameCanvas.textOffset  = 0;
                    GameCanvas.linesPerPage = 16;
                    GameCanvas.textBytes = GameCanvasScreen.sprites[2].encode("WANNA COMPETE WITH OTHER GAMERS? ^SUBMIT YOUR SCORE NOW ... ^^(NOTE: THIS FUNCTION IS AVAILABLE  ONLY WITH COMPATIBLE HANDSETS & OPERATOR NETWORKS.)");
                    GameCanvas.lineOffsets = GameCanvasScreen.sprites[2].wrapLines(GameCanvas.textBytes, 156);
                    GameCanvas.pageCount  = GameCanvas.lineOffsets.length / GameCanvas.linesPerPage + ((GameCanvas.lineOffsets.length % GameCanvas.linesPerPage == 0) ? 0 : 1);
                }
                GameCanvasScreen.sprites[2].drawLines(g, GameCanvas.textBytes, GameCanvas.lineOffsets, 88, 30, GameCanvas.textOffset, GameCanvas.linesPerPage, 33, true);
                GameCanvasScreen.sprites[0].drawString(g, GameCanvas.buttonLabels[2], 2, 206, 66, true);
                GameCanvasScreen.sprites[0].drawString(g, GameCanvas.buttonLabels[3], 174, 206, 68, true);
                break;
            }
            // -7 returns to the main menu from this state as well.
            if (GameCanvas.submitState == 2) {
                GameCanvasScreen.sprites[2].drawString(g, "SUBMITTING SCORE...", 88, 97, 33, true);
                GameCanvasScreen.sprites[2].drawString(g, "PLEASE WAIT...", 88, 111, 33, true);
                GameCanvasScreen.sprites[2].drawString(g, GameCanvas.buttonLabels[8], 174, 206, 68, true);
                if (GameCanvas.submitResponded && GameCanvas.submitFinished) {
                    GameCanvas.submitState = 3;
                }
                break;
            }
            // In state 3 only -7 acts, returning to the menu; -6 does nothing.
            if (GameCanvas.submitState == 3) {
                if (GameCanvas.submitSucceeded) {
                    GameCanvasScreen.sprites[2].drawString(g, "SCORE SUCCESSFULLY SUBMITTED.", 88, 104, 33, true);
                }
                else {
                    GameCanvasScreen.sprites[2].drawString(g, "SCORE NOT SUBMITTED", 88, 104, 33, true);
                }
                GameCanvasScreen.sprites[0].drawString(g, GameCanvas.buttonLabels[7], 174, 206, 68, true);
                break;
            }
            break;
        }
    }

    /**
     * Handles one key per call by testing scene, subScene and submitState. It draws nothing, so
     * every change shows when paint next runs. In the menus, -1 and KEY_NUM2, -2 and KEY_NUM8, -3
     * and KEY_NUM4, -4 and KEY_NUM6, and -5 and KEY_NUM5 do nearly the same things; in name entry
     * only the digits type.
     */
    @Override
    public final void keyPressed(final int keyCode) {
        switch (keyCode) {
        case -8:
            // clear key deletes the last entered character, and the next key press starts a new one
            if (GameCanvas.scene == 5 && GameCanvas.submitState == 0 && this.buffer.length() > 0) {
                this.buffer.setLength(this.buffer.length() - 1);
                GameCanvas.tapTimer = 0;
            }
            break;
        case -7:
            // -7 backs out of any main-menu page to the menu. It also clears the hall-of-fame
            // flags so that page starts over, and nulls the text fields so the next text page lays
            // itself out. On the menu itself it changes nothing visible.
            if (GameCanvas.scene == 2) {
                if (GameCanvas.subScene == 5) {
                    this.scoreWaitFrames = 0;
                    GameCanvas.fetchDone = false;
                    GameCanvas.fetchStarted = false;
                    GameCanvas.fetchRequested = false;
                }
                GameCanvas.textBytes = null;
                GameCanvas.lineOffsets = null;
                this.volumeRow = 0;
                GameCanvas.subScene = 0;
            }
            else if (GameCanvas.scene == 5) {
                // Declining submission in state 1 still stores the score locally. In state 0 the
                // entry is abandoned without storing, and in states 2 and 3 the score was already
                // stored when submission began. The prompt's text and the name are cleared for the
                // next entry.
                if (GameCanvas.submitState == 1) {
                    ScoreStore.insertScore(GameCanvas.playerName, GameCanvasScreen.score);
                }
                GameCanvas.textBytes = null;
                GameCanvas.lineOffsets = null;
                this.buffer.setLength(0);
                GameCanvas.submitState = 0;
                GameCanvas.scene = 2;
                GameCanvas.subScene = 0;
                GameCanvasScreen.gameInProgress = 0;
            }
            break;
        case -6:
            if (GameCanvas.scene == 2) {
                if (GameCanvas.subScene == 5) {
                    // A second press while the download is pending or shown changes nothing.
                    if (!GameCanvas.fetchRequested) {
                        GameCanvas.fetchRequested = true;
                    }
                }
                else if (GameCanvas.subScene == 7) {
                    // Confirming exit sets GameCanvasScreen.screen to 2, from the main menu and
                    // from the pause menu alike.
                    GameCanvasScreen.screen = 2;
                }
            }
            else if (GameCanvas.scene == 3) {
                if (GameCanvas.subScene == 7) {
                    GameCanvasScreen.screen = 2;
                }
            }
            else if (GameCanvas.scene == 5) {
                // An empty name is not accepted. A non-empty name is saved to playerName, the
                // buffer is cleared and the submit prompt follows.
                if (GameCanvas.submitState == 0) {
                    if (this.buffer.length() > 0) {
                        GameCanvas.playerName = this.buffer.toString();
                        this.buffer.setLength(0);
                        GameCanvas.submitState = 1;
                    }
                }
                else if (GameCanvas.submitState == 1) {
                    try {
                        // The score is stored locally before the ScoreClient(1) thread starts, and
                        // gameInProgress is reset so the main menu offers START again. The text
                        // fields are cleared so the next text page lays itself out again.
                        GameCanvas.submitState = 2;
                        GameCanvas.textBytes = null;
                        GameCanvas.lineOffsets = null;
                        ScoreStore.insertScore(GameCanvas.playerName, GameCanvasScreen.score);
                        (this.worker = new ScoreClient(1)).start();
                        GameCanvasScreen.gameInProgress = 0;
                    }
                    catch (Exception e) {
                        System.out.println("Softkey1 error " + e);
                    }
                }
            }
            break;
        case -5:
            // Leaving the intro releases its picture; paint reloads it if scene 1 is shown again.
            if (GameCanvas.scene == 1) {
                GameCanvas.introImage = null;
                GameCanvas.scene = 2;
            }
            else if (GameCanvas.scene == 2) {
                // On the sound page's mute row, fire toggles sound instead of opening a page.
                // Turning sound on restores the stored volume; turning it off stops all sounds and
                // sets the level to 0, while volume keeps its value.
                if (GameCanvas.subScene == 3 && this.volumeRow == 1) {
                    GameCanvasScreen.soundEnabled = !GameCanvasScreen.soundEnabled;
                    if (GameCanvasScreen.soundEnabled) {
                        SoundPlayer.setVolume(GameCanvas.volume);
                    }
                    else {
                        SoundPlayer.stopSounds();
                        SoundPlayer.setVolume(0);
                    }
                }
                else {
                    // Anywhere else, fire opens the highlighted page. On an open page
                    // menuSelection still equals subScene, because the page keys leave it alone,
                    // so fire there keeps the same page.
                    GameCanvas.subScene = GameCanvas.menuSelection;
                    if (GameCanvas.subScene == 0) {
                        SoundPlayer.stopSound(0);
                        // gameInProgress 0 enters the game with GameScreen.state 10 and any other
                        // value with state 5. The same value picks START or CONTINUE in drawMenu.
                        if (GameCanvasScreen.gameInProgress == 0) {
                            GameScreen.state = GameScreen.STATE_INIT_RESOURCES;
                        }
                        else {
                            GameScreen.state = GameScreen.STATE_GAME_PLAY;
                        }
                        GameCanvasScreen.screen = 1;
                    }
                }
            }
            else if (GameCanvas.scene == 3) {
                // 0 resumes the game, 1 restarts it through resource initialisation, and 2 returns
                // to the main menu with the first entry highlighted. The main menu then shows
                // START or CONTINUE according to gameInProgress, which this branch leaves as it
                // is.
                GameCanvas.subScene = GameCanvas.menuSelection;
                if (GameCanvas.subScene == 0) {
                    SoundPlayer.stopSound(0);
                    GameScreen.state = GameScreen.STATE_GAME_PLAY;
                    GameCanvasScreen.screen = 1;
                }
                else if (GameCanvas.subScene == 1) {
                    SoundPlayer.stopSound(0);
                    GameScreen.state = GameScreen.STATE_INIT_RESOURCES;
                    GameCanvasScreen.screen = 1;
                }
                else if (GameCanvas.subScene == 2) {
                    GameCanvas.menuSelection = 0;
                    GameCanvas.subScene = 0;
                    GameCanvas.scene = 2;
                }
            }
            break;
        case -4:
            if (GameCanvas.scene == 2) {
                // return here ends the call just as break would, since nothing follows the switch.
                if (GameCanvas.subScene == 0) {
                    return;
                }
                // -4 and KEY_NUM6 raise the volume by 10, up to 100, and turn sound back on even
                // after mute.
                if (GameCanvas.subScene == 3 && this.volumeRow == 0) {
                    if (!GameCanvasScreen.soundEnabled) {
                        GameCanvasScreen.soundEnabled = true;
                    }
                    if (GameCanvas.volume < 100) {
                        GameCanvas.volume += 10;
                    }
                    SoundPlayer.setVolume(GameCanvas.volume);
                }
            }
            else if (GameCanvas.scene == 3 && GameCanvas.subScene == 0) {
                return;
            }
            break;
        case -3:
            if (GameCanvas.scene == 2) {
                if (GameCanvas.subScene == 0) {
                    return;
                }
                // -3 and KEY_NUM4 lower the volume by 10. Reaching 0 stops all sounds and turns
                // sound off, so 10 becomes 0 and setVolume(0) follows. At 0, a further press sets
                // soundEnabled true and then false again.
                if (GameCanvas.subScene == 3 && this.volumeRow == 0) {
                    if (!GameCanvasScreen.soundEnabled) {
                        GameCanvasScreen.soundEnabled = true;
                    }
                    if (GameCanvas.volume > 0) {
                        GameCanvas.volume -= 10;
                    }
                    if (GameCanvas.volume <= 0) {
                        SoundPlayer.stopSounds();
                        GameCanvasScreen.soundEnabled = false;
                    }
                    SoundPlayer.setVolume(GameCanvas.volume);
                }
            }
            else if (GameCanvas.scene == 3 && GameCanvas.subScene == 0) {
                return;
            }
            break;
        case -2:
            if (GameCanvas.scene == 2) {
                if (GameCanvas.subScene == 0) {
                    // Selection wraps: moving down from the eighth main-menu entry returns to
                    // entry 0.
                    if (GameCanvas.menuSelection < GameCanvas.mainMenuItems.length - 1) {
                        ++GameCanvas.menuSelection;
                    }
                    else {
                        GameCanvas.menuSelection = 0;
                    }
                }
                else if (GameCanvas.subScene == 1 || GameCanvas.subScene == 2 || GameCanvas.subScene == 5 || GameCanvas.subScene == 6) {
                    // Page down moves textOffset by one page and undoes the move when it passes
                    // the last line. For example, 23 lines at 10 per page allow offsets 0, 10 and
                    // 20 only.
                    GameCanvas.textOffset += GameCanvas.linesPerPage;
                    if (GameCanvas.textOffset >= GameCanvas.lineOffsets.length) {
                        GameCanvas.textOffset -= GameCanvas.linesPerPage;
                    }
                }
                else if (GameCanvas.subScene == 3 && this.volumeRow == 0) {
                    this.volumeRow = 1;
                }
            }
            else if (GameCanvas.scene == 3 && GameCanvas.subScene == 0) {
                if (GameCanvas.menuSelection < GameCanvas.pauseMenuItems.length - 1) {
                    ++GameCanvas.menuSelection;
                }
                else {
                    GameCanvas.menuSelection = 0;
                }
            }
            break;
        case -1:
            if (GameCanvas.scene == 2) {
                if (GameCanvas.subScene == 0) {
                    if (GameCanvas.menuSelection > 0) {
                        --GameCanvas.menuSelection;
                    }
                    else {
                        GameCanvas.menuSelection = GameCanvas.mainMenuItems.length - 1;
                    }
                }
                else if (GameCanvas.subScene == 1 || GameCanvas.subScene == 2 || GameCanvas.subScene == 5 || GameCanvas.subScene == 6) {
                    // Page up stops at 0, so textOffset stays a multiple of linesPerPage.
                    GameCanvas.textOffset -= GameCanvas.linesPerPage;
                    if (GameCanvas.textOffset < 0) {
                        GameCanvas.textOffset = 0;
                    }
                }
                else if (GameCanvas.subScene == 3 && this.volumeRow == 1) {
                    this.volumeRow = 0;
                }
            }
            else if (GameCanvas.scene == 3 && GameCanvas.subScene == 0) {
                if (GameCanvas.menuSelection > 0) {
                    --GameCanvas.menuSelection;
                }
                else {
                    GameCanvas.menuSelection = GameCanvas.pauseMenuItems.length - 1;
                }
            }
            break;
        case Canvas.KEY_NUM0:
            // multi-tap entry: a new key appends, pressing the same key again before the timer runs out cycles the last character
            if (GameCanvas.scene == 5 && GameCanvas.submitState == 0) {
                // A key different from the last one, or the same key after tapTimer ran out,
                // appends that key's first character while fewer than 8 are entered. Otherwise, and
                // with 8 entered only for the key that typed it, the last character moves to the
                // next entry of the key's table, wrapping to the first. For example, three presses
                // of 2, each within 20 frames of the previous one, leave a single character,
                // KEY2_CHARS[2].
                if (this.buffer.length() < 8 && (GameCanvas.lastTapKey != 0 || (GameCanvas.lastTapKey == 0 && GameCanvas.tapTimer == 0))) {
                    GameCanvas.lastTapKey = 0;
                    GameCanvas.tapCharIndex = 0;
                    this.buffer.append(KEY0_CHARS[GameCanvas.tapCharIndex]);
                }
                else if (this.buffer.length() < 8 || (this.buffer.length() == 8 && GameCanvas.lastTapKey == 0)) {
                    if (GameCanvas.tapCharIndex < KEY0_CHARS.length - 1) {
                        ++GameCanvas.tapCharIndex;
                    }
                    else {
                        GameCanvas.tapCharIndex = 0;
                    }
                    // setCharAt replaces the last character, so cycling never changes the length
                    // of the name.
                    this.buffer.setCharAt(this.buffer.length() - 1, KEY0_CHARS[GameCanvas.tapCharIndex]);
                }
                // Every digit press in name entry restarts the 20-paint window. This includes a
                // press that changes nothing because the name is full and a different key was
                // pressed last.
                GameCanvas.tapTimer = 20;
            }
            break;
        case Canvas.KEY_NUM1:
            if (GameCanvas.scene == 5 && GameCanvas.submitState == 0) {
                if (this.buffer.length() < 8 && (GameCanvas.lastTapKey != 1 || (GameCanvas.lastTapKey == 1 && GameCanvas.tapTimer == 0))) {
                    GameCanvas.lastTapKey = 1;
                    GameCanvas.tapCharIndex = 0;
                    this.buffer.append(KEY1_CHARS[GameCanvas.tapCharIndex]);
                }
                else if (this.buffer.length() < 8 || (this.buffer.length() == 8 && GameCanvas.lastTapKey == 1)) {
                    if (GameCanvas.tapCharIndex < KEY1_CHARS.length - 1) {
                        ++GameCanvas.tapCharIndex;
                    }
                    else {
                        GameCanvas.tapCharIndex = 0;
                    }
                    this.buffer.setCharAt(this.buffer.length() - 1, KEY1_CHARS[GameCanvas.tapCharIndex]);
                }
                GameCanvas.tapTimer = 20;
            }
            break;
        // KEY_NUM2 moves up in the menus, pages up on text pages and types in name entry. Its menu
        // behaviour matches -1.
        case Canvas.KEY_NUM2:
            if (GameCanvas.scene == 2) {
                if (GameCanvas.subScene == 0) {
                    if (GameCanvas.menuSelection > 0) {
                        --GameCanvas.menuSelection;
                    }
                    else {
                        GameCanvas.menuSelection = GameCanvas.mainMenuItems.length - 1;
                    }
                }
                else if (GameCanvas.subScene == 1 || GameCanvas.subScene == 2 || GameCanvas.subScene == 5 || GameCanvas.subScene == 6) {
                    GameCanvas.textOffset -= GameCanvas.linesPerPage;
                    if (GameCanvas.textOffset < 0) {
                        GameCanvas.textOffset = 0;
                    }
                }
                else if (GameCanvas.subScene == 3 && this.volumeRow == 1) {
                    this.volumeRow = 0;
                }
            }
            else if (GameCanvas.scene == 3) {
                if (GameCanvas.subScene == 0) {
                    if (GameCanvas.menuSelection > 0) {
                        --GameCanvas.menuSelection;
                    }
                    else {
                        GameCanvas.menuSelection = GameCanvas.pauseMenuItems.length - 1;
                    }
                }
            }
            else if (GameCanvas.scene == 5 && GameCanvas.submitState == 0) {
                if (this.buffer.length() < 8 && (GameCanvas.lastTapKey != 2 || (GameCanvas.lastTapKey == 2 && GameCanvas.tapTimer == 0))) {
                    GameCanvas.lastTapKey = 2;
                    GameCanvas.tapCharIndex = 0;
                    this.buffer.append(KEY2_CHARS[GameCanvas.tapCharIndex]);
                }
                else if (this.buffer.length() < 8 || (this.buffer.length() == 8 && GameCanvas.lastTapKey == 2)) {
                    if (GameCanvas.tapCharIndex < KEY2_CHARS.length - 1) {
                        ++GameCanvas.tapCharIndex;
                    }
                    else {
                        GameCanvas.tapCharIndex = 0;
                    }
                    this.buffer.setCharAt(this.buffer.length() - 1, KEY2_CHARS[GameCanvas.tapCharIndex]);
                }
                GameCanvas.tapTimer = 20;
            }
            break;
        case Canvas.KEY_NUM3:
            if (GameCanvas.scene == 5 && GameCanvas.submitState == 0) {
                if (this.buffer.length() < 8 && (GameCanvas.lastTapKey != 3 || (GameCanvas.lastTapKey == 3 && GameCanvas.tapTimer == 0))) {
                    GameCanvas.lastTapKey = 3;
                    GameCanvas.tapCharIndex = 0;
                    this.buffer.append(KEY3_CHARS[GameCanvas.tapCharIndex]);
                }
                else if (this.buffer.length() < 8 || (this.buffer.length() == 8 && GameCanvas.lastTapKey == 3)) {
                    if (GameCanvas.tapCharIndex < KEY3_CHARS.length - 1) {
                        ++GameCanvas.tapCharIndex;
                    }
                    else {
                        GameCanvas.tapCharIndex = 0;
                    }
                    this.buffer.setCharAt(this.buffer.length() - 1, KEY3_CHARS[GameCanvas.tapCharIndex]);
                }
                GameCanvas.tapTimer = 20;
            }
            break;
        // KEY_NUM4 lowers the volume exactly as -3 does, and also types in name entry.
        case Canvas.KEY_NUM4:
            if (GameCanvas.scene == 2) {
                if (GameCanvas.subScene == 0) {
                    return;
                }
                if (GameCanvas.subScene == 3 && this.volumeRow == 0) {
                    if (!GameCanvasScreen.soundEnabled) {
                        GameCanvasScreen.soundEnabled = true;
                    }
                    if (GameCanvas.volume > 0) {
                        GameCanvas.volume -= 10;
                    }
                    if (GameCanvas.volume <= 0) {
                        SoundPlayer.stopSounds();
                        GameCanvasScreen.soundEnabled = false;
                    }
                    SoundPlayer.setVolume(GameCanvas.volume);
                }
            }
            else if (GameCanvas.scene == 3) {
                if (GameCanvas.subScene == 0) {
                    return;
                }
            }
            else if (GameCanvas.scene == 5 && GameCanvas.submitState == 0) {
                if (this.buffer.length() < 8 && (GameCanvas.lastTapKey != 4 || (GameCanvas.lastTapKey == 4 && GameCanvas.tapTimer == 0))) {
                    GameCanvas.lastTapKey = 4;
                    GameCanvas.tapCharIndex = 0;
                    this.buffer.append(KEY4_CHARS[GameCanvas.tapCharIndex]);
                }
                else if (this.buffer.length() < 8 || (this.buffer.length() == 8 && GameCanvas.lastTapKey == 4)) {
                    if (GameCanvas.tapCharIndex < KEY4_CHARS.length - 1) {
                        ++GameCanvas.tapCharIndex;
                    }
                    else {
                        GameCanvas.tapCharIndex = 0;
                    }
                    this.buffer.setCharAt(this.buffer.length() - 1, KEY4_CHARS[GameCanvas.tapCharIndex]);
                }
                GameCanvas.tapTimer = 20;
            }
            break;
        case Canvas.KEY_NUM5:
            if (GameCanvas.scene == 1) {
                GameCanvas.scene = 2;
            }
            else if (GameCanvas.scene == 2) {
                if (GameCanvas.subScene == 3 && this.volumeRow == 1) {
                    GameCanvasScreen.soundEnabled = !GameCanvasScreen.soundEnabled;
                    if (GameCanvasScreen.soundEnabled) {
                        SoundPlayer.setVolume(GameCanvas.volume);
                    }
                    else {
                        SoundPlayer.stopSounds();
                        SoundPlayer.setVolume(0);
                    }
                }
                else {
                    GameCanvas.subScene = GameCanvas.menuSelection;
                    if (GameCanvas.subScene == 0) {
                        SoundPlayer.stopSound(0);
                        if (GameCanvasScreen.gameInProgress == 0) {
                            GameScreen.state = GameScreen.STATE_INIT_RESOURCES;
                        }
                        else {
                            GameScreen.state = GameScreen.STATE_GAME_PLAY;
                        }
                        GameCanvasScreen.screen = 1;
                    }
                }
            }
            else if (GameCanvas.scene == 3) {
                // Same pause-menu actions as -5, with screen set before state.
                GameCanvas.subScene = GameCanvas.menuSelection;
                if (GameCanvas.subScene == 0) {
                    GameCanvasScreen.screen = 1;
                    GameScreen.state = GameScreen.STATE_GAME_PLAY;
                    SoundPlayer.stopSound(0);
                }
                else if (GameCanvas.subScene == 1) {
                    GameCanvasScreen.screen = 1;
                    GameScreen.state = GameScreen.STATE_INIT_RESOURCES;
                    SoundPlayer.stopSound(0);
                }
                else if (GameCanvas.subScene == 2) {
                    GameCanvas.menuSelection = 0;
                    GameCanvas.subScene = 0;
                    GameCanvas.scene = 2;
                }
            }
            else if (GameCanvas.scene == 5 && GameCanvas.submitState == 0) {
                if (this.buffer.length() < 8 && (GameCanvas.lastTapKey != 5 || (GameCanvas.lastTapKey == 5 && GameCanvas.tapTimer == 0))) {
                    GameCanvas.lastTapKey = 5;
                    GameCanvas.tapCharIndex = 0;
                    this.buffer.append(KEY5_CHARS[GameCanvas.tapCharIndex]);
                }
                else if (this.buffer.length() < 8 || (this.buffer.length() == 8 && GameCanvas.lastTapKey == 5)) {
                    if (GameCanvas.tapCharIndex < KEY5_CHARS.length - 1) {
                        ++GameCanvas.tapCharIndex;
                    }
                    else {
                        GameCanvas.tapCharIndex = 0;
                    }
                    this.buffer.setCharAt(this.buffer.length() - 1, KEY5_CHARS[GameCanvas.tapCharIndex]);
                }
                GameCanvas.tapTimer = 20;
            }
            break;
        // KEY_NUM6 raises the volume exactly as -4 does, and also types in name entry.
        case Canvas.KEY_NUM6:
            if (GameCanvas.scene == 2) {
                if (GameCanvas.subScene == 0) {
                    return;
                }
                if (GameCanvas.subScene == 3 && this.volumeRow == 0) {
                    if (!GameCanvasScreen.soundEnabled) {
                        GameCanvasScreen.soundEnabled = true;
                    }
                    if (GameCanvas.volume < 100) {
                        GameCanvas.volume += 10;
                    }
                    SoundPlayer.setVolume(GameCanvas.volume);
                }
            }
            else if (GameCanvas.scene == 3) {
                if (GameCanvas.subScene == 0) {
                    return;
                }
            }
            else if (GameCanvas.scene == 5 && GameCanvas.submitState == 0) {
                if (this.buffer.length() < 8 && (GameCanvas.lastTapKey != 6 || (GameCanvas.lastTapKey == 6 && GameCanvas.tapTimer == 0))) {
                    GameCanvas.lastTapKey = 6;
                    GameCanvas.tapCharIndex = 0;
                    this.buffer.append(KEY6_CHARS[GameCanvas.tapCharIndex]);
                }
                else if (this.buffer.length() < 8 || (this.buffer.length() == 8 && GameCanvas.lastTapKey == 6)) {
                    if (GameCanvas.tapCharIndex < KEY6_CHARS.length - 1) {
                        ++GameCanvas.tapCharIndex;
                    }
                    else {
                        GameCanvas.tapCharIndex = 0;
                    }
                    this.buffer.setCharAt(this.buffer.length() - 1, KEY6_CHARS[GameCanvas.tapCharIndex]);
                }
                GameCanvas.tapTimer = 20;
            }
            break;
        case Canvas.KEY_NUM7:
            if (GameCanvas.scene == 5 && GameCanvas.submitState == 0) {
                if (this.buffer.length() < 8 && (GameCanvas.lastTapKey != 7 || (GameCanvas.lastTapKey == 7 && GameCanvas.tapTimer == 0))) {
                    GameCanvas.lastTapKey = 7;
                    GameCanvas.tapCharIndex = 0;
                    this.buffer.append(KEY7_CHARS[GameCanvas.tapCharIndex]);
                }
                else if (this.buffer.length() < 8 || (this.buffer.length() == 8 && GameCanvas.lastTapKey == 7)) {
                    if (GameCanvas.tapCharIndex < KEY7_CHARS.length - 1) {
                        ++GameCanvas.tapCharIndex;
                    }
                    else {
                        GameCanvas.tapCharIndex = 0;
                    }
                    this.buffer.setCharAt(this.buffer.length() - 1, KEY7_CHARS[GameCanvas.tapCharIndex]);
                }
                GameCanvas.tapTimer = 20;
            }
            break;
        // KEY_NUM8 mirrors -2: down in the menus, page down on text pages, and the mute row on the
        // sound page.
        case Canvas.KEY_NUM8:
            if (GameCanvas.scene == 2) {
                if (GameCanvas.subScene == 0) {
                    if (GameCanvas.menuSelection < GameCanvas.mainMenuItems.length - 1) {
                        ++GameCanvas.menuSelection;
                    }
                    else {
                        GameCanvas.menuSelection = 0;
                    }
                }
                else if (GameCanvas.subScene == 1 || GameCanvas.subScene == 2 || GameCanvas.subScene == 5 || GameCanvas.subScene == 6) {
                    GameCanvas.textOffset += GameCanvas.linesPerPage;
                    if (GameCanvas.textOffset >= GameCanvas.lineOffsets.length) {
                        GameCanvas.textOffset -= GameCanvas.linesPerPage;
                    }
                }
                else if (GameCanvas.subScene == 3 && this.volumeRow == 0) {
                    this.volumeRow = 1;
                }
            }
            else if (GameCanvas.scene == 3) {
                if (GameCanvas.subScene == 0) {
                    if (GameCanvas.menuSelection < GameCanvas.pauseMenuItems.length - 1) {
                        ++GameCanvas.menuSelection;
                    }
                    else {
                        GameCanvas.menuSelection = 0;
                    }
                }
            }
            else if (GameCanvas.scene == 5 && GameCanvas.submitState == 0) {
                if (this.buffer.length() < 8 && (GameCanvas.lastTapKey != 8 || (GameCanvas.lastTapKey == 8 && GameCanvas.tapTimer == 0))) {
                    GameCanvas.lastTapKey = 8;
                    GameCanvas.tapCharIndex = 0;
                    this.buffer.append(KEY8_CHARS[GameCanvas.tapCharIndex]);
                }
                else if (this.buffer.length() < 8 || (this.buffer.length() == 8 && GameCanvas.lastTapKey == 8)) {
                    if (GameCanvas.tapCharIndex < KEY8_CHARS.length - 1) {
                        ++GameCanvas.tapCharIndex;
                    }
                    else {
                        GameCanvas.tapCharIndex = 0;
                    }
                    this.buffer.setCharAt(this.buffer.length() - 1, KEY8_CHARS[GameCanvas.tapCharIndex]);
                }
                GameCanvas.tapTimer = 20;
            }
            break;
        case Canvas.KEY_NUM9:
            if (GameCanvas.scene == 5 && GameCanvas.submitState == 0) {
                if (this.buffer.length() < 8 && (GameCanvas.lastTapKey != 9 || (GameCanvas.lastTapKey == 9 && GameCanvas.tapTimer == 0))) {
                    GameCanvas.lastTapKey = 9;
                    GameCanvas.tapCharIndex = 0;
                    this.buffer.append(KEY9_CHARS[GameCanvas.tapCharIndex]);
                }
                else if (this.buffer.length() < 8 || (this.buffer.length() == 8 && GameCanvas.lastTapKey == 9)) {
                    if (GameCanvas.tapCharIndex < KEY9_CHARS.length - 1) {
                        ++GameCanvas.tapCharIndex;
                    }
                    else {
                        GameCanvas.tapCharIndex = 0;
                    }
                    this.buffer.setCharAt(this.buffer.length() - 1, KEY9_CHARS[GameCanvas.tapCharIndex]);
                }
                GameCanvas.tapTimer = 20;
            }
            break;
        }
    }

    /**
     * Draws a three-line wheel: the selected item at y 161 with sprites[0], and its neighbours at
     * y 141 and 191 with sprites[1], wrapping at both ends. For example, selection 0 in the
     * eight-item main menu shows EXIT above and INSTRUCTIONS below. Writes startLabel or
     * continueLabel into items[0] according to GameCanvasScreen.gameInProgress, so the label
     * persists in the shared array. Values other than 0 and 1 leave entry 0 unchanged.
     */
    private static void drawMenu(final Graphics g, final String[] items, final int selection) {
        if (GameCanvasScreen.gameInProgress == 0) {
            items[0] = GameCanvas.startLabel;
        }
        else if (GameCanvasScreen.gameInProgress == 1) {
            items[0] = GameCanvas.continueLabel;
        }
        // previous and next depend only on selection, so every pass where index differs from
        // selection paints the same two neighbours again. With one item both are 0 and are never
        // drawn, because index 0 is the selection. With two items, the other entry appears both
        // above and below.
        for (int index = 0; index < items.length; ++index) {
            int previous;
            int next;
            if (items.length >= 5) {
                previous = selection - 1;
                next = selection + 1;
                if (selection == 0) {
                    previous = items.length - 1;
                }
                if (selection == items.length - 1) {
                    next = 0;
                }
            }
            else {
                previous = selection - 1;
                next = selection + 1;
                if (selection == 0) {
                    previous = items.length - 1;
                }
                if (selection == items.length - 1) {
                    next = 0;
                }
            }
            if (index == selection) {
                GameCanvasScreen.sprites[0].drawString(g, items[index], 88, 161, 1, true);
            }
            else {
                GameCanvasScreen.sprites[1].drawString(g, items[previous], 88, 141, 1, true);
                GameCanvasScreen.sprites[1].drawString(g, items[next], 88, 191, 1, true);
            }
        }
    }

    /**
     * Reads a table of big-endian shorts: a row count, a column count, then rows * columns values,
     * row by row. Step 76 reads columns 0 to 3 of each row as x, y, width and height, so the file
     * needs at least four columns.
     */
    private static short[][] loadFontData(final String path) throws Exception {
        // The path is resolved through the String class. The leading slash in /whitefont.cpl makes
        // it relative to the resource root rather than to the java.lang package.
        final DataInputStream in = new DataInputStream(new String().getClass().getResourceAsStream(path));
        final short rows = in.readShort();
        final short columns = in.readShort();
        final short[][] data = new short[rows][columns];
        for (int i = 0; i < rows; ++i) {
            for (int j = 0; j < columns; ++j) {
                data[i][j] = in.readShort();
            }
        }
        in.close();
        return data;
    }
}
