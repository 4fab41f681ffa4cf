/*
 * Title screen on the Screen framework. The constructor enters state 0 with frame 0 and sets
 * position 81, 182. Each update in state 0 clears the cursor and calls processInput. paint draws
 * the whole screen and passes whether level differs from defaultValue.
 */
import javax.microedition.lcdui.Graphics;

import com.motionstudio.Screen;
import com.motionstudio.ScreenManager;

public final class TitleScreen extends Screen implements Drawable {

    TitleScreen(ScreenManager manager) {
        super(manager);
        initState(0);
        setPosition(81, 182);
    }

    protected final void paint(Graphics g) {
        g.setClip(0, 0, 176, 208);
        drawScreen(g, 0, 0, level != defaultValue);
    }

    protected final void update() {
        switch (state) {
            case 0:
                setCursor(-1);
                processInput(false, false);
                break;

        }
    }

    private void initState(int i) {
        switch (i) {

            case 0:
                state = 0;
                setFrame(0);
                break;


        }
    }
    public static int defaultValue = 0;
    // Instance Data
    int state;
    int level = defaultValue;
}
