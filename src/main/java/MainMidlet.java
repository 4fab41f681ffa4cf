/*
 * MIDlet entry point that builds and shows the game canvas on the first startApp. The started flag
 * stops later resumes from building another canvas. quit runs destroyApp before notifying the
 * platform.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet {

     boolean started;

     GameCanvasScreen canvas;
    public static Display display;


   
    public MainMidlet() {
        display = Display.getDisplay(this);
    }

    public void startApp() {
        if (!started) {
            try {
                canvas = new GameCanvasScreen(this);
                display.setCurrent(canvas);
                started = true;
            } catch (Exception e) {
                System.out.println("MainMidlet.startApp() error = " + e);
            }
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        started = false;
    }

    public final void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
