/*
 * Draws the scrolling tiled road and the bottom status overlay on a 176 by 208 screen. scroll
 * moves the vertical offset. paintTiles fills the screen from that offset and flips the shared
 * frameIndex between two tile frames. paintOverlay draws the panel, damage bar, booster icons,
 * both health gauges and blinking hit badges. The static image arrays must hold images before any
 * paint call, and the bikes read frameIndex to pick their shadow image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Background implements Drawable {

    // Class Data
    public static final int[] boosterIconXs = {

        58, 66, 112, 104 /* x positions of the icons drawn in the overlay */
    };
    // ImageData
    public static int frameIndex;
    public static Image[] tiles;
    public static Image[] shadows;
    public static Image panel;
    public static Image[][] gauges;
    public static Image[] boosterImages;

    // Instance Data
    private int tileOffsetY;
    private int scrollY;
    private int scrollTotal = 0;
    public static Image opponentHitBadge;
    public static Image userHitBadge;
    private int blinkCounter;
    public long userHitTime;
    public long opponentHitTime;

   

    public final void scroll(int i) {
        scrollTotal += i;
        scrollY += i;

        // scrollY wraps to 0 at the screen height 208, while scrollTotal keeps the unwrapped sum.
        if (scrollY >= 208) {
            scrollY = 0;
        }

        // This is the offset inside one tile: with a tile 32 pixels high and scrollY 100,
        // tileOffsetY is 4.
        tileOffsetY = scrollY % tiles[frameIndex].getHeight();
    }

    public final void paintTiles(Graphics g) {
        // Rounding up covers partial tiles at the edges: a width of 48 gives 3 full columns plus
        // 1, so 4.
        int numCols = (176 / tiles[frameIndex].getWidth()) + ((176 % tiles[frameIndex].getWidth()) == 0 ? 0 : 1);
        int numRows = (208 / tiles[frameIndex].getHeight()) + ((208 % tiles[frameIndex].getHeight()) == 0 ? 0 : 1);
        // The frame alternates 0 and 1 on each paint, and it changes after the counts above are
        // taken.
        frameIndex = ++frameIndex % 2;
        for (int i = 0; i < numRows; i++) {
            for (int j = 0; j < numCols; j++) {
                g.drawImage(tiles[frameIndex], j * tiles[frameIndex].getWidth(), tileOffsetY + (i * tiles[frameIndex].getHeight()), Graphics.TOP | Graphics.LEFT);
            }
        }
        // This extra row above the grid fills the top strip that the downward shift leaves
        // uncovered.
        for (int i = 0; i < numCols; i++) {
            g.drawImage(tiles[frameIndex], i * tiles[frameIndex].getWidth(), tileOffsetY - tiles[frameIndex].getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, 176, 208);
    }

    public final void paintOverlay(Graphics g, Fighter rider, Fighter rival) {
        // Add panel sprite
        g.drawImage(panel, 0, 208, Graphics.BOTTOM | Graphics.LEFT);
        // Health bar segments and the damage taken
        g.setColor(255, 0, 0);
        g.fillRect(72, 190, 5, 2);
        g.setColor(255, 255, 0);
        g.fillRect(77, 190, 18, 2);
        g.setColor(0, 255, 54);
        g.fillRect(90, 190, 12, 2);
        g.setColor(97, 97, 97);
        // Grey covers damage from x 102 leftwards: damageTaken 50 gives width 15 starting at x 87.
        g.fillRect(102 - 30 * rider.damageTaken / 100, 190, 30 * rider.damageTaken / 100, 2);
        // Draw one icon per selected entry
        for (int i = 0; i < Fighter.selectedIndex; i++) {
            g.drawImage(boosterImages[Fighter.boosterStates[i]], boosterIconXs[i], 200, Graphics.TOP | Graphics.LEFT);
        }

        int health = 20 * rival.health / 100;
        g.setClip(0, 0, 176, 208);
        g.drawImage(gauges[1][1], 149, 200, Graphics.TOP | Graphics.RIGHT);
        // The clip shows only the rightmost health pixels of the full gauge drawn over the empty
        // one: rival health 50 shows 10 pixels, from 139 to 149.
        g.setClip(149 - health, 200, health, 6);
        g.drawImage(gauges[1][0], 149, 200, Graphics.TOP | Graphics.RIGHT);

        health = 20 * rider.health / 100;
        g.setClip(0, 0, 176, 208);
        g.drawImage(gauges[0][1], 27, 200, Graphics.TOP | Graphics.LEFT);
        g.setClip(27, 200, health, 6);
        g.drawImage(gauges[0][0], 27, 200, Graphics.TOP | Graphics.LEFT);

        g.setClip(0, 0, 176, 208);
        // Clearing the flag means each hit restarts the 3000 ms badge window only once.
        if (rider.hit) {
            userHitTime = System.currentTimeMillis();

            rider.hit = false;
        }
        if (rival.hit) {
            opponentHitTime = System.currentTimeMillis();

            rival.hit = false;
        }
        blinkCounter++;
        // The counter runs from 0 to 10 and badges show below 7, so on 7 of every 11 paints.
        if (blinkCounter > 10) {
            blinkCounter = 0;
        }

        if ((System.currentTimeMillis() - userHitTime) <= 3000 && blinkCounter < 7) {
            g.drawImage(userHitBadge, 0, 180, Graphics.TOP | Graphics.LEFT);
        }
        if ((System.currentTimeMillis() - opponentHitTime) <= 3000 && blinkCounter < 7) {
            g.drawImage(opponentHitBadge, 176, 179, Graphics.TOP | Graphics.RIGHT);
        }

        g.setClip(0, 0, 176, 208);
    }

    public final void initBackground() {
        try {
            tileOffsetY = 0;
            scrollY = 0;
            scrollTotal = 0;


        } catch (Exception e) {
            System.out.println("Error class:Background,method:initBackground,activity:Initialization::" + e.toString());
        }
    }

    static {
        tiles = new Image[2];
        shadows = new Image[2];
        gauges = new Image[2][2];
        boosterImages = new Image[2];
    }
}
