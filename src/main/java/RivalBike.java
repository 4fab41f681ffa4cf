/**
 * AI for the rival bike, run once per frame through think. A bike that is already moving just
 * continues. Otherwise relations 5 and 6 plan a target near the rider when the rival is slower, 24
 * plans a jump, and 33 and 34 attack right or left. It then chases targetX or regains speed while
 * out of the rider's range. Unlike NormalBike, it has no ready gate and no idle timer.
 */
public final class RivalBike extends Enemy {
    
    public RivalBike(int row, int x, int y, int topSpeed) {
        super(row, x, y, topSpeed);
    }
    
    public final void setActive(boolean var) {
        
    }
    
    public final void think(Fighter rider, Obstacle obstacle) {
        if (moving) {
            updateMove();
        } else {
            if (isHitting(obstacle)) {
                super.updateBob();
            } else {
                super.bobOffset = 0;
            }
            super.relation = super.getRelation(rider);
            switch (super.relation) {
                case 5:
                case 6:
                    // A new target is planned only while none is held, so a chase is not replaced
                    // halfway.
                    if (super.speed < rider.speed && super.targetX == -1) {
                        planTarget(rider);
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
                case 33:
                    super.attackRight(rider);
                    break;
                case 34:
                    super.attackLeft(rider);
                    break;
                default:
                    break;
            }
            if (super.targetX != -1) {
                if (x + super.xOffsets[2] != super.targetX) {
                    chase(rider);
                } else {
                    if (super.speed < super.topSpeed) {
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
    
    /**
     * rangeLeft and rangeRight bound a target range around the rider.
     * With rider.x + xOffsets[2] = 80 and widths[2] = 20, left is 61 and right is 118. Left is
     * clamped to at least 4 and right to at most 172 - widths[2].
     */
    private void planTarget(Fighter rider) {
        rangeLeft = (rider.x + xOffsets[2] - widths[2]) + 1;
        rangeLeft = rangeLeft <= 3 ? 4 : rangeLeft;
        rangeRight = rider.x + xOffsets[2] + widths[2] * 2 - 2;
        rangeRight = rangeRight >= (172 - widths[2]) ? 172 - widths[2] : rangeRight;
        jumpSpeed = randomRange(10, 10);
        if (x + xOffsets[2] > rangeRight) {
            // If the bike is past the range, the extra is the distance divided by 5: a bike at 140
            // with rangeRight 118 adds 4.
            jumpSpeed += (x + xOffsets[2] - rangeRight) / 5;
        } else if (((x + xOffsets[2]) + widths[2]) - 1 < rangeLeft) {
            jumpSpeed += (rangeLeft - (((x + xOffsets[2]) + widths[2]) - 1)) / 5;
        }
        // A target is set only when the vertical gap minus 65 is at most the speed difference
        // times jumpSpeed. A difference of 2 at jumpSpeed 10 allows 20.
        if ((rider.y - y - 65) <= (rider.speed - speed) * jumpSpeed) {
            targetX = randomRange(rangeLeft, (rangeRight - rangeLeft) + 1);
        }
    }
}
