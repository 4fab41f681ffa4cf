/*
 * Stand-in for the motionstudio library, which no registry serves: a sprite placed on the screen
 * that shows one frame of its ScreenManager's animation at a time. Subclasses step it in update
 * and draw it in paint.
 */
package com.motionstudio;

import javax.microedition.lcdui.Graphics;

public abstract class Screen {

    private final ScreenManager manager;
    private int x;
    private int y;
    private int frame;

    protected Screen(ScreenManager manager) {
        this.manager = manager;
    }

    protected abstract void update();

    protected abstract void paint(Graphics g);

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    /**
     * The animation has no cursor to show.
     */
    public void setCursor(int cursor) {
    }

    /**
     * No keys reach the sprite; each call steps it on to the next frame.
     */
    public void processInput(boolean pressed, boolean released) {
        frame = (frame + 1) % manager.frames.length;
    }

    public void drawScreen(Graphics g, int dx, int dy, boolean unused) {
        short[] f = manager.frames[frame];
        g.drawRegion(manager.image, f[0], f[1], f[2], f[3], 0, x + dx, y + dy, Graphics.TOP | Graphics.LEFT);
    }
}
