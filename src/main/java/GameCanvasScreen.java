/*
 * Acts as the top-level full-screen canvas. showNotify starts a thread that repaints about every
 * 60 ms, and hideNotify stops it by clearing the thread reference. Painting and key input are
 * routed by the static screen value: 0 is the menu, 1 the game, and 2 stops sounds, saves scores
 * through ScoreStore and quits the midlet. The static fields keep level, score and sound settings
 * for other classes to read.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvasScreen extends FullCanvas implements Runnable, Drawable {

    MainMidlet midlet;
    GameCanvas menuScreen;
    GameScreen gameScreen;
    public static BitmapFont[] sprites;

    static Image menuImage;
    static Image introImage;
    static Image gameImage;

    static int screen = 0;
    static int counter;
    public static final Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    static int gameInProgress = 0;
    static int unlockedLevel = 1;
    static int currentLevel = 1;
    static int score = 0;

    static boolean soundEnabled = true;

    public GameCanvasScreen(MainMidlet midlet) {
        this.midlet = midlet;
        menuScreen = new GameCanvas();
        gameScreen = new GameScreen();
    }

    protected final void hideNotify() {
        thread = null;
    }

    volatile Thread thread;

    protected final void showNotify() {
        thread = new Thread(this);
        thread.start();
    }

    public final void run() {
        // The loop runs only while this thread is the current one, so clearing or replacing the
        // reference ends the old loop.
        while (thread == Thread.currentThread()) {
            try {
                long startTime = System.currentTimeMillis();
                repaint();
                long endTime = System.currentTimeMillis();
                // If a repaint takes longer than 60 ms the sleep argument is negative, and the
                // IllegalArgumentException is caught so the loop goes on.
                Thread.sleep(60 - (endTime - startTime));
            } catch (Exception e) {
            }
        }
    }

    public final void paint(Graphics g) {
        switch (screen) {
            case 0:
                try {
                    // Loaded once on demand; a failed load leaves it null, so the next paint tries
                    // again.
                    if (menuImage == null) {
                        menuImage = Image.createImage("/intro/menu.png");
                    }
                } catch (Exception e) {
                }
                menuScreen.paint(g);
                return;
            case 1:
                gameScreen.paint(g);
                break;
            case 2:
                // Shutdown is triggered from paint once screen is set to 2.
                stopAll();
                break;
            default:
                break;
        }
    }

    public final void keyPressed(int keyCode) {
        switch (screen) {
            case 0:
                menuScreen.keyPressed(keyCode);
                return;
            case 1:
                gameScreen.keyPressed(keyCode);
                return;
            default:
                return;
        }
    }

    public final void keyReleased(int keyCode) {
        switch (screen) {
            // Key releases matter only during play.
            case 1:
                gameScreen.keyReleased(keyCode);
                return;
            default:
                return;
        }
    }

    private void stopAll() {
        SoundPlayer.stopSounds();
        ScoreStore.save();
        midlet.quit();
    }
}
