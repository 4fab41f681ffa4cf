/*
 * Supplies the shared behaviour of computer-driven fighters, with subclasses supplying think and
 * setActive. attackLeft and attackRight use getHitFlags to find which height bands of the opponent
 * line up, then roll a difficulty-scaled chance to switch into an attack frame and knock the
 * opponent back. planJump decides when a faster enemy is close enough behind to pick a sideways
 * target through chooseTarget, and chase then walks toward that target 5 pixels per call. targetX
 * holds -1 whenever no target is set. Drawing is skipped while the sprite lies outside the visible
 * band.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;

abstract class Enemy extends Fighter {

    public int rangeLeft;
    public int attackType;
    /**
     * Percent chance per call of attacking, indexed by Fighter.difficulty from 0 to 3.
     */
    public static final int[] attackChances = {10, 20, 25, 30};
    /**
     * One generator shared by every enemy.
     */
    public static Random random = new Random();
    public int rangeRight;
    public int targetX = -1;
    public int jumpSpeed = -1;
    public int relation;

    public Enemy(int row, int x, int y, int topSpeed) {
        super(row, x, y, topSpeed);
    }

    public final boolean isOnScreen() {
        // The sprite is 48 rows tall, so y = -50 gives -2 and counts as off the top, while any y
        // of 188 or more counts as off the bottom.
        if (y + 48 < 0 || y >= 212 - 24) {
            return false;
        }
        return true;
    }

    public void draw(Graphics g) {
        if (isOnScreen()) {
            super.draw(g);
        }
    }

    abstract void think(Fighter fighter, Obstacle obstacle);

    abstract void setActive(boolean z);

    public final void shiftY(int i) {
        y -= i;
    }

    public final void setSpeed(int i) {
        speed = i;
    }

    /**
     * Returns a value from low to low + count - 1, so count must be positive or the modulo throws
     * ArithmeticException.
     */
    public static int randomRange(int low, int count) {
        return low + Math.abs(random.nextInt()) % count;
    }

    public final void attackLeft(Fighter fighter) {
        // Case 34 sets bit 1 for the upper band and bit 2 for the lower band; 3 means both lined
        // up, and one is picked with randomRange(0, 10) > 6 choosing 2 for 7, 8 or 9, a 30% share.
        this.attackType = this.getHitFlags(fighter, 34);
        if (this.attackType != 0) {
            if (this.attackType == 3) {
                this.attackType = randomRange(0, 10) > 6 ? 2 : 1;
            }
            // randomRange(0, 100) yields 0 to 99, so at difficulty 0 the test is > 90 and passes
            // for 91 to 99, nine chances in a hundred.
            if (this.isReady() && randomRange(0, 100) > 100 - attackChances[Fighter.difficulty]) {
                switch (this.attackType) {
                    // Bit 1 uses attack frame 1 and the lighter damage row, pushing the opponent
                    // left; bit 2 uses frame 0 and the heavier row.
                    case 1:
                        if (this.tryState(1, System.currentTimeMillis())) {
                            fighter.startAttack(1);
                            fighter.hit = true;
                            SoundPlayer.playSound(2);
                            return;
                        }
                        break;
                    case 2:
                        if (this.tryState(0, System.currentTimeMillis())) {
                            fighter.startAttack(0);
                            fighter.hit = true;
                            SoundPlayer.playSound(2);
                            break;
                        }
                }
            }
        }
    }

    public final void planJump(Fighter fighter) {
        if (this.speed > fighter.speed) {
            // widths[2] * 2 / 5 is 26 * 2 / 5 = 10, so jumpSpeed falls between 11 and 20. With
            // speeds 5 and 3, jumpSpeed 15 and a vertical gap of 90, 90 - 65 = 25 is at most 2 *
            // 15 = 30, so a target is chosen.
            this.jumpSpeed = (widths[2] * 2) / 5 + randomRange(1, 10);
            if (this.y - fighter.y - 65 <= (this.speed - fighter.speed) * this.jumpSpeed) {
                this.targetX = this.chooseTarget(fighter);
                return;
            }
        } else if (this.speed == fighter.speed && this.y - fighter.y - 65 <= 20) {
            this.targetX = this.chooseTarget(fighter);
        }
    }

    public final void chase(Fighter fighter) {
        // x + xOffsets[2] is the left edge of the standing frame, which is what targetX is
        // measured against.
        if (this.x + xOffsets[2] > targetX) {
            // Within 5 pixels the enemy snaps to the target, but it goes back to its old edge if
            // the snap would overlap the opponent. The target is cleared either way, also when
            // setX refuses a position out of bounds.
            if (this.x + xOffsets[2] - this.targetX <= 5) {
                int previousX = this.x + xOffsets[2];
                this.setX(this.targetX);
                if (this.isInRange(fighter)) {
                    this.setX(previousX);
                }
                this.targetX = -1;
            } else {
                // A full 5-pixel step is undone at once if it lands inside the opponent's box, and
                // the chase is dropped.
                this.move(1);
                if (this.isInRange(fighter)) {
                    this.move(2);
                    this.targetX = -1;
                }
            }
        } else if (this.x + xOffsets[2] < targetX) {
            if (this.targetX - (this.x + xOffsets[2]) <= 5) {
                int previousX = this.x + xOffsets[2];
                this.setX(this.targetX);
                if (this.isInRange(fighter)) {
                    this.setX(previousX);
                }
                this.targetX = -1;
            } else {
                this.move(2);
                if (this.isInRange(fighter)) {
                    this.move(1);
                    this.targetX = -1;
                }
            }
        }
        // Clears the target once the edge matches it exactly, for example after a step lands right
        // on it.
        if (this.x + xOffsets[2] == targetX) {
            this.targetX = -1;
        }
    }

    public final void attackRight(Fighter fighter) {
        // Mirror of attackLeft for an opponent on the right: case 33 sets bits 4 and 8, where 4
        // uses frame 4 and the lighter row, and 8 uses frame 3 and the heavier row, both pushing
        // the opponent right.
        this.attackType = this.getHitFlags(fighter, 33);
        if (this.attackType != 0) {
            if (this.attackType == 12) {
                this.attackType = randomRange(0, 10) > 6 ? 8 : 4;
            }
            if (this.isReady() && randomRange(0, 100) > 100 - attackChances[Fighter.difficulty]) {
                switch (this.attackType) {
                    case 4:
                        if (this.tryState(4, System.currentTimeMillis())) {
                            fighter.startAttack(4);
                            fighter.hit = true;
                            SoundPlayer.playSound(2);
                            return;
                        }
                        break;
                    case 8:
                        if (this.tryState(3, System.currentTimeMillis())) {
                            fighter.startAttack(3);
                            fighter.hit = true;
                            SoundPlayer.playSound(2);
                            break;
                        }
                }
            }
        }
    }

    protected final int chooseTarget(Fighter fighter) {
        int sides = 0;
        // leftRoom counts the start positions left of the opponent that keep a full width clear
        // and stay at least 4 from the edge. If the opponent's left edge is 60, this gives 60 - 26
        // + 1 - 4 = 31, so the target range is 4 to 34.
        int leftRoom = fighter.x + xOffsets[2] - widths[2] + 1 - 4;
        // With the same edge of 60, rightRoom is 172 - 60 - 52 + 1 = 61, so the target range is 86
        // to 146.
        int rightRoom = 172 - (fighter.x + xOffsets[2]) - (widths[2] * 2) + 1;
        if (leftRoom > 0) {
            sides = 1;
        }
        if (rightRoom > 0) {
            sides |= 2;
        }
        // When both sides have room, a coin flip picks one.
        if (sides == 3) {
            if (randomRange(0, 2) == 0) {
                sides = 1;
            } else {
                sides = 2;
            }
        }
        // When neither side has room, targetX is left unchanged and returned as it is.
        switch (sides) {
            case 1:
                this.targetX = randomRange(4, leftRoom);
                break;
            case 2:
                this.targetX = randomRange(fighter.x + xOffsets[2] + widths[2], rightRoom);
                break;
        }
        return this.targetX;
    }

    /**
     * Clearing targetX after reset stops a reused enemy from chasing a target left over from
     * before.
     */
    public final void respawn(int row, int x, int y, int topSpeed) {
        this.row = row;
        this.reset(x, y, topSpeed);
        this.targetX = -1;
    }
}
