import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Obstacle implements Drawable {

    // Class Data
    public static final int[] spanCounts = {
        2, 2
    };
    public static final int[][] spanOffsets = {
        {
            0, 0, 5, 12, 17, 25
        }, {
            0, 0, 5, 12
        }
    };
    public static Image[] frames;
    
    // Instance Data
    public int x;
    public int y;
    public int drawY;
    public int type = 0;
    public int width;
    public int index;
    public int frame;

    public Obstacle(int x, int y) {
        this.x = x;
        this.y = y;
        // width starts at 0 here, and all offsets of the type are compared, as in move. Type 0
        // gives width 75.
        for (index = 0; index < spanOffsets[type].length; index++) {
            if (width < spanOffsets[type][index]) {
                width = spanOffsets[type][index];
            }
        }         // width = span count * 50 minus the largest offset
        width = spanCounts[type] * 50 - width;
    }

    public final void place(int x, int y) {
        this.x = x;
        this.y = y;
        type = 0;
        width = 0;
        for (index = 0; index < spanOffsets[type].length; index++) {
            if (width < spanOffsets[type][index]) {
                width = spanOffsets[type][index];
            }
        }         // width = span count * 50 minus the largest offset
        width = spanCounts[type] * 50 - width;
    }

    public final void paint(javax.microedition.lcdui.Graphics g) {
        // frame cycles 0 to 3, one entry of frames each. drawY only catches up with y every fourth
        // paint.
        frame = ++frame % 4;
        if (frame == 0) {
            drawY = y;
        }
        // Drawn once y + width passes 0, that is, while part of it is below the top edge.
        if ((y + width) > 0) {
            for (index = 1; index < spanCounts[type]; index++) {
                
                g.drawImage(frames[frame], x, drawY, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public final void move(int speed) {
        y += speed;
        if (y > 208) {
            // Respawn above the screen at a random position and type
            y = -(832 + Enemy.randomRange(0, 416));
            x = Enemy.randomRange(4, 100);
            // type indexes both spanCounts and spanOffsets, so it must stay below 2.
            type = Enemy.randomRange(0, spanCounts.length);
            width = 0;
            // Calculate the width of this obstacle
            for (index = 0; index < spanOffsets[type].length; index++) {
                if (width < spanOffsets[type][index]) {
                    width = spanOffsets[type][index];
                }
            }         // width = span count * 50 minus the largest offset
            // Type 0 gives 2 * 50 - 25 = 75; type 1 gives 2 * 50 - 12 = 88.
            width = spanCounts[type] * 50 - width;
        }
    }


    static {
        frames = new Image[4];
    }
}
