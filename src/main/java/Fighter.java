/*
 * Models one on-screen fighter, holding its position, sprite frame state, speed, health and wear,
 * and serves as the base for Enemy. Frame state 2 is standing: tryState moves into an attack frame
 * only after 200 ms of standing, and draw returns to standing 200 ms later. A hit runs through
 * startAttack, which takes away health and sets a knockback distance. updateMove then spreads that
 * distance over five steps, and updateHealth slowly restores health. The static fields difficulty,
 * selectedIndex, boosterStates and boostsUsed are shared by every instance, and the constructor
 * sets difficulty to 0 and rebuilds frameOffsets.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Fighter implements Drawable {
    public int y;
    /**
     * x is stored with xOffsets[2] subtracted, so x + xOffsets[2] is the left edge of the standing
     * frame used by movement and bounds checks.
     */
    public int x;
    public int row;
    public int health = 100;
    public int price;
    public int damageTaken;
    public int state;
    public int speed;
    public int topSpeed;

    /**
     * bobOffset alternates between -1 and +1 while moving to shift the sprite sideways, and
     * bobIndex picks which one comes next.
     */
    public int bobIndex;
    public int bobOffset;

    public static Image sprite;
    /**
     * The per-frame tables are indexed by state. heights gives each frame's column width in the
     * sprite sheet and is used as the clip width when drawing.
     */
    public final static int[] xOffsets = {-15, -14, -13, -7, -9};
    public final static int[] heights = {28, 30, 28, 26, 28};
    /**
     * Running sums of heights, {0, 28, 58, 86, 112}, giving each frame's column start in the
     * sheet.
     */
    public final static int[] frameOffsets = new int[5];
    public final static int[] widths = {37, 33, 26, 33, 31};

    /**
     * Row 0 is the heavier hit and row 1 the lighter one; columns are indexed by difficulty.
     */
    public final static int[][] damages = {{20, 18, 16, 14}, {15, 14, 13, 12}};
    /**
     * Percent of moveDistance covered in each of the five knockback steps. For 25 this gives 25,
     * -12, 7, -2 and 0, because integer division truncates toward zero, so the fighter overshoots
     * and springs back to a net 18.
     */
    public final static int[] velocities = {100, -50, 30, -10, 0};
    public final static int[] steps = {-1, 1};
    public static int difficulty;
    /**
     * -1 means no health recovery is running; startAttack sets 0 to start one.
     */
    public int phase = -1;
    public int lastGain;
    private long stateTime;
    public static int selectedIndex;
    public static int[] boosterStates = {0, 0, 0, 0};
    public static int boostsUsed;
    private long actionTime;

    public int stepRemaining;
    public int moveDistance;
    public int moveDir;
    public int stepIndex;

    public boolean moving;
    public boolean hit;

    public Fighter(int frameRow, int x, int y, int topSpeed) {
        this.row = frameRow;
        this.x = x - xOffsets[2];
        this.y = y;
        this.topSpeed = topSpeed;
        state = 2;
        // Since difficulty is static, creating any fighter resets it for all of them.
        difficulty = 0;
        stateTime = System.currentTimeMillis();
        frameOffsets[0] = 0;

        for (int i = 1; i < frameOffsets.length; i++) {
            frameOffsets[i] = frameOffsets[i - 1] + heights[i - 1];
        }
    }

    public final void setSelected(int index) {
        selectedIndex = index;
    }

    public void draw(Graphics g) {
        // Anchor 36 is Graphics.BOTTOM | LEFT, and 20 below is TOP | LEFT.
        g.drawImage(Background.shadows[Background.frameIndex], x - 12, y + 64, 36);
        // Clips to one frame column (heights[state] wide, 48 tall), then shifts the sheet left by
        // frameOffsets[state] and up by 48 * row so the chosen frame of the chosen row falls
        // inside the clip.
        g.setClip(x + xOffsets[state] + bobOffset, y, heights[state], 48);
        g.drawImage(sprite, (x + xOffsets[state]) + bobOffset - frameOffsets[state], y - 48 * row, 20);
        // Restores a full-screen clip so later drawing is not cut off.
        g.setClip(0, 0, 176, 208);
        // Return to the standing frame once the current frame has been shown long enough
        if (state != 2 && System.currentTimeMillis() - stateTime >= 200) {
            state = 2;
            stateTime = System.currentTimeMillis();
        }
    }

    public final void move(int direction) {
        switch (direction) {
            case 1:
                // A 5-pixel step is undone if it would put the left edge at 3 or below, or the
                // right edge at 172 or beyond, so the edge stays between 4 and 171.
                x -= 5;
                if (x + xOffsets[2] <= 3) {
                    x += 5;
                    return;
                }
                break;
            case 2:
                x += 5;
                if (x + xOffsets[2] + widths[2] < 172) {
                    break;
                }
                x -= 5;
            default:
        }
    }

    public final void setX(int i) {
        // Takes a left edge rather than a stored x, and ignores a value out of bounds instead of
        // clamping it.
        if (i <= 3 || i + widths[2] >= 172) {
            return;
        }
        x = i - xOffsets[2];
    }

    public final int getAttackX() {
        return x + xOffsets[state];
    }

    public final boolean tryState(int state, long stateTime) {
        // Succeeds only when leaving the standing frame after it has shown for 200 ms. Requesting
        // state 2 always fails, and the caller supplies the new start time.
        if (state != 2 && this.state == 2 && System.currentTimeMillis() - this.stateTime >= 200) {
            this.state = state;
            this.stateTime = stateTime;
            return true;
        }
        return false;
    }

    public final boolean isReady() {
        if (state == 2 && System.currentTimeMillis() - stateTime >= 200) {
            return true;
        }
        return false;
    }

    public final void incSpeed() {
        speed += 1;
        // Speed stays between 2 and topSpeed through these two methods, but setSpeed and
        // startAttack can move it outside that range.
        if (speed > topSpeed) {
            speed = topSpeed;
        }
    }

    public final void decSpeed() {
        this.speed -= 1;
        if (speed < 2) {
            speed = 2;
        }
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public final boolean isLeftOf(Fighter other) {
        // False only when the rows overlap (a vertical gap under 65) and this.x lies from other.x
        // to other.x + 30, widths[2] + 5 being 31.
        if (Math.abs(this.y - other.y) >= 65) {
            return true;
        } else if (this.x < other.x) {
            return true;
        } else if (this.x >= other.x + widths[2] + 5) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isRightOf(Fighter other) {
        // False only when the rows overlap and this.x lies from other.x - 30 to other.x.
        if (Math.abs(this.y - other.y) >= 65) {
            return true;
        } else if (this.x > other.x) {
            return true;
        } else if (this.x + widths[2] + 5 <= other.x) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isAbove(Fighter other) {
        // False only when the columns overlap (a horizontal gap under 26) and this.y lies from
        // other.y to other.y + 65.
        if (Math.abs(this.x - other.x) >= widths[2]) {
            return true;
        } else if (this.y < other.y) {
            return true;
        } else if (this.y - 1 >= other.y + 65) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isBelow(Fighter other) {
        // False only when the columns overlap and this.y lies from other.y - 65 to other.y.
        if (Math.abs(this.x - other.x) >= widths[2]) {
            return true;
        } else if (this.y > other.y) {
            return true;
        } else if (this.y + 65 + 1 <= other.y) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isInRange(Fighter other) {
        // Standing-frame boxes overlap when the horizontal gap is at most 25 and the vertical gap
        // at most 64.
        if (other.x + xOffsets[2] >= this.x + xOffsets[2] - widths[2] + 1
                && other.x + xOffsets[2] <= this.x + xOffsets[2] + widths[2] - 1
                && other.y >= this.y + 1 - 65
                && other.y <= this.y + 65 - 1) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isInRangeOf(Fighter other) {
        // Same test using each fighter's current frame offset and this fighter's current frame
        // width, so attack frames change the reach.
        if (other.x + xOffsets[other.state] >= this.x + xOffsets[this.state] - widths[this.state] + 1
                && other.x + xOffsets[other.state] <= this.x + xOffsets[this.state] + widths[this.state] - 1
                && other.y >= this.y + 1 - 65
                && other.y <= this.y + 65 - 1) {
            return true;
        } else {
            return false;
        }
    }

    public final int getRelation(Fighter other) {
        // Bits 1 and 2 mean this is left or right by at least 26 and 16 means the columns overlap;
        // bits 4 and 8 mean above or below by at least 65 and 0x20 means the rows overlap. For dx
        // = -30 and dy = 10 the result is 1 | 0x20 = 33, the fightState getHitFlags uses for an
        // opponent on the right, and 34 is the one for an opponent on the left.
        int relation = 0;
        int diffX = this.x - other.x;
        int diffY = this.y - other.y;
        if (diffX >= widths[2]) {
            relation = 2;
        } else if (diffX <= -widths[2]) {
            relation = 1;
        } else {
            relation = 16;
        }
        if (diffY >= 65) {
            relation |= 8;
        } else if (diffY <= -65) {
            relation |= 4;
        } else {
            relation |= 0x20;
        }
        return relation;
    }

    public final int getHitFlags(Fighter other, int fightState) {
        int flags = 0;
        switch (fightState) {
            case 33:
                // The opponent must be less than 31 to the right. The upper band is this.y + 10 to
                // + 15 and the lower band this.y + 24 to + 30, and each must fit inside other.y +
                // 1 to other.y + 33. With this.y 100 and other.y 95, the upper band 110 to 115
                // fits, but the lower band ends at 130, past 128, so only bit 4 is set.
                if (other.x - this.x < widths[2] + 5) {
                    if (this.y + 10 >= other.y + 1 && this.y + 10 + 5 <= other.y + 1 + 32) {
                        flags |= 4;
                    }
                    if (this.y + 24 >= other.y + 1 && this.y + 24 + 6 <= other.y + 1 + 32) {
                        flags |= 8;
                    }
                }
                return flags;
            case 34:
                if (this.x - other.x < widths[2] + 5) {
                    if (this.y + 10 >= other.y + 1 && this.y + 10 + 5 <= other.y + 1 + 32) {
                        flags |= 1;
                    }
                    if (this.y + 24 >= other.y + 1 && this.y + 24 + 6 <= other.y + 1 + 32) {
                        flags |= 2;
                    }
                }
                return flags;
            default:
                return 0;
        }
    }

    public final void startAttack(int fightState) {
        // Applies a hit to this fighter. Cases 0 and 1 push it left and cases 3 and 4 push it
        // right, while 0 and 3 use the heavy damage row and 1 and 4 the light one. The push is 25
        // pixels unless the wall is nearer: a left edge of 20 gives 20 - 25 = -5, which is not
        // above 3, so the distance becomes 16.
        switch (fightState) {
            case 0:
                moveDir = 1;
                health -= damages[0][difficulty];
                if (x + xOffsets[2] - 25 > 3) {
                    moveDistance = 25;
                } else {
                    moveDistance = (x + xOffsets[2]) - 4;
                }
                break;
            case 1:
                moveDir = 1;
                health -= damages[1][difficulty];
                if (x + xOffsets[2] - 25 > 3) {
                    moveDistance = 25;
                } else {
                    moveDistance = (x + xOffsets[2]) - 4;
                }
                break;
            case 3:
                moveDir = 2;
                health -= damages[0][difficulty];
                if (x + xOffsets[2] + widths[2] + 25 < 172) {
                    moveDistance = 25;
                } else {
                    moveDistance = 172 - (x + xOffsets[2] + widths[2]);
                }
                break;
            case 4:
                moveDir = 2;
                health -= damages[1][difficulty];
                if (x + xOffsets[2] + widths[2] + 25 < 172) {
                    moveDistance = 25;
                } else {
                    moveDistance = 172 - (x + xOffsets[2] + widths[2]);
                }
                break;
        }
        // Health is floored at 0, and a hit takes 4 off speed only when speed is already at least
        // 4.
        if (health < 0) {
            health = 0;
        }
        if (this.speed >= 4) {
            this.speed -= 4;
        }
        stepIndex = 0;
        stepRemaining = 0;
        // phase 0 with a fresh actionTime starts the recovery timer that updateHealth reads, and
        // moving with zeroed step counters starts updateMove's knockback.
        phase = 0;
        actionTime = System.currentTimeMillis();
        moving = true;
    }

    public final void addDamage(int damageLevel) {
        // Levels other than 1 or 2 add nothing, and wear is capped at 100.
        switch (damageLevel) {
            case 1:
                damageTaken++;
                break;
            case 2:
                damageTaken += 2;
                break;
        }
        if (damageTaken > 100) {
            damageTaken = 100;
        }
    }

    // Pushes the fighter back over several steps, each a share of moveDistance
    public final void updateMove() {
        if (stepIndex < velocities.length) {
            if (stepRemaining == 0) {
                // Each step's share is worked out when the previous one runs out, so a step of 0,
                // such as the last one, still uses up one call.
                stepRemaining = (moveDistance * velocities[stepIndex]) / 100;
                stepIndex++;
            }
            switch (moveDir) {
                case 1:
                    if (stepRemaining > 0) {
                        // Parts larger than 5 go through move so the walls apply, while a
                        // remainder of 5 or less is added to x directly. A negative share moves
                        // the fighter the other way.
                        if (stepRemaining > 5) {
                            move(1);
                            stepRemaining -= 5;
                            break;
                        } else {
                            x -= stepRemaining;
                            stepRemaining = 0;
                            break;
                        }
                    } else if (stepRemaining < -5) {
                        move(2);
                        stepRemaining += 5;
                        break;
                    } else {
                        x -= stepRemaining;
                        stepRemaining = 0;
                        break;
                    }
                case 2:
                    if (stepRemaining > 0) {
                        if (stepRemaining > 5) {
                            move(2);
                            stepRemaining -= 5;
                            break;
                        } else {
                            x += stepRemaining;
                            stepRemaining = 0;
                            break;
                        }
                    } else if (stepRemaining < -5) {
                        move(1);
                        stepRemaining += 5;
                        break;
                    } else {
                        x += stepRemaining;
                        stepRemaining = 0;
                        break;
                    }
            }
            return;
        }
        // Once all five shares are used, the knockback state clears and moving goes false.
        bobOffset = 0;
        stepIndex = 0;
        moveDistance = 0;
        moving = false;
        stepRemaining = 0;
    }

    public final boolean isHitting(Obstacle obstacle) {
        // The obstacle box is 70 wide from obstacle.x, with obstacle.width used as its vertical
        // extent from obstacle.y. Each side is shrunk by 10 pixels so that only a solid overlap
        // counts.
        if (x + xOffsets[2] >= obstacle.x - widths[2] + 10
                && x + xOffsets[2] <= obstacle.x + 70 - 1 - 10
                && y >= obstacle.y + 1 - 65 + 10
                && y <= obstacle.y + obstacle.width - 1 - 10) {
            return true;
        }
        return false;
    }

    public final void updateBob() {
        if (speed > 0) {
            // bobOffset is 0 only when bobbing restarts after speed 0 or a finished knockback, so
            // one point of wear is added each time bobbing resumes.
            if (bobOffset == 0) {
                addDamage(1);
            }
            bobOffset = steps[bobIndex];
            bobIndex = ++bobIndex % 2;
            if (speed > 8) {
                speed = 8;
                return;
            }
            return;
        }
        bobOffset = 0;
    }

    public final int getWorth() {
        // Half the price scaled by the remaining condition: a price of 1000 with 30 wear gives 500
        // * 70 / 100 = 350.
        return (price / 2) * (100 - damageTaken) / 100;
    }

    // Regains health over time since the last hit, replacing the previous gain each call
    public final void updateHealth() {
        if (phase != -1) {
            if (phase != 0) {
                // phase 0 marks a fresh hit, so the gain left from an earlier recovery is not
                // taken back.
                health -= lastGain;
            }
            // Milliseconds times 100 over 100000 is whole seconds, so health rises one point per
            // second since the hit. For example, a base of 60 becomes 75 after 15 s, and the
            // result is capped at 100.
            phase = (int) (((System.currentTimeMillis() - actionTime) * 100) / 100000);
            health = phase > 100 - health ? 100 : health + phase;
            lastGain = phase;
        }
    }

    public final void reset(int x, int y, int topSpeed) {
        this.x = x - xOffsets[2];
        this.y = y;
        this.topSpeed = topSpeed;
        state = 2;
        stateTime = System.currentTimeMillis();
        // Clears the static booster counters, which affects every fighter.
        boostsUsed = 0;
        speed = 2;
        health = 100;

        bobOffset = 0;
        bobIndex = 0;
        damageTaken = 0;
        phase = -1;
        lastGain = 0;
        for (int i = 0; i < boosterStates.length; i++) {
            boosterStates[i] = 0;
        }
        actionTime = 0;
        moving = false;
        hit = false;
        moveDistance = 0;
    }
}
