/*
 * AI and drawing for an ordinary enemy bike. setup respawns the bike and loads the shared image
 * once. draw puts a shadow under the bike. think runs each frame and either continues a move or
 * picks a target from the bike's relation to the rider, chases it and regains speed. The static
 * ready flag, set through setActive, gates target choice for every NormalBike together.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class NormalBike extends Enemy {

    public NormalBike(int row, int x, int y, int topSpeed) {
        super(row, x, y, topSpeed);
    }

    public final void setup(int row, int x, int y, int topSpeed) {
        respawn(row, x, y, topSpeed);
        ready = false;
        // Resetting this restarts the 10-second idle retarget timer at each respawn.
        lastTargetTime=System.currentTimeMillis();
        
        try {
            // The image is static and loaded only once; if loading fails, it stays null and the
            // error is only logged.
            if (NormalBike.normalImage == null) {
                normalImage = Image.createImage("/normalBike.png");
            }
        } catch (Exception e) {
            System.out.println("Can't create normal bike image:" + e.toString());
        }
    }

    public final void draw(Graphics g) {
        if (super.isOnScreen()) {
            // The shadow is drawn before the bike so the bike sits on top, and it uses
            // Background.frameIndex so it alternates with the road tiles.
            g.drawImage(Background.shadows[Background.frameIndex], x + super.xOffsets[super.state] + super.bobOffset - 2, y + 64, Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(NormalBike.normalImage, x + super.xOffsets[super.state] + super.bobOffset, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void think(Fighter rider, Obstacle obstacle) {
        // While a move is in progress, no new decision is made.
        if (super.moving) {
            super.updateMove();
        } else {
            if (isHitting(obstacle)) {
                super.updateBob();
            } else {
                super.bobOffset = 0;
            }
            // The getRelation result selects the case below. Other values only reach the target
            // and speed steps.
            super.relation = super.getRelation(rider);
            switch (super.relation) {
                case 20:
                    // Because ready is static, clearing it here blocks target choice for all
                    // NormalBikes until setActive(true).
                    if (super.speed < rider.speed && super.targetX == -1 && ready) {
                        super.targetX = super.chooseTarget(rider);
                        ready=false;
                    }
                    if (super.speed < super.topSpeed) {
                        super.incSpeed();
                    }
                    break;
                case 24:
                    if (super.targetX == -1) {
                        super.planJump(rider);
                    }
                    break;
                default:
                    break;
            }

            // Pick a random target every 10 seconds when idle
            if (super.targetX == -1) {
                if(System.currentTimeMillis()-lastTargetTime>10000){
                    super.targetX = randomRange(4, 169 - super.widths[2]);
                    lastTargetTime=System.currentTimeMillis();
                }
            }
            if (super.targetX != -1) {
                // The bike chases until its x plus xOffsets[2] equals targetX, and only then may
                // it regain speed.
                if (x + super.xOffsets[2] != super.targetX) {
                    chase(rider);
                } else {
                    if (super.speed < super.topSpeed) {
                        // Speed is regained only while the bike is out of the rider's range.
                        if (!isInRangeOf(rider)) {
                            super.incSpeed();
                        }
                    }
                }
            } else {
                if (super.speed < super.topSpeed) {
                    if (!isInRangeOf(rider)) {
                        super.incSpeed();
                    }
                }
            }
        }
    }

    public final void setActive(boolean var) {
        ready = var;
    }

    public static boolean ready;

   // Instance Data
    public long lastTargetTime = System.currentTimeMillis();

 
    public static Image normalImage;
}
