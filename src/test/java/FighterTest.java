/*
 * Exercises rider rules on new objects: the relation flags between two riders, which parts a blow
 * reaches, the damage, speed drop and push-back of startAttack, health regained by updateHealth,
 * speed limits, rough-water bobbing, and when a RivalBike counts as on screen. Most tests need no
 * phone; the rough-water test runs one frame of play with the waves placed under the player.
 * Fighter.difficulty is static, so the test that raises it sets it back to 0 before asserting.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The riders' rules: where one stands to another, what a blow hits, its damage and push-back,
 * health coming back, and the bounds of speed.
 */
public class FighterTest {

    /** A rider whose left edge, as the game places it, is at x. */
    private static Fighter rider(int x, int y) {
        // The last argument is the top speed that incSpeed climbs to, as the speed test shows with
        // 14.
        return new Fighter(0, x, y, 10);
    }

    @Test
    public void getRelationTellsSideAndRowOrOverlap() {
        // Each pair sits on a boundary. Riders 26 pixels apart get a side flag (1 left, 2 right)
        // while 25 counts as overlap (16). Rows 65 apart give 4 or 8, and 64 apart is still the
        // same row (0x20).
        assertEquals(1 | 0x20, rider(30, 104).getRelation(rider(56, 104)));
        assertEquals(2 | 0x20, rider(56, 104).getRelation(rider(30, 104)));
        assertEquals(16 | 0x20, rider(30, 104).getRelation(rider(55, 104)));
        assertEquals(16 | 4, rider(30, 39).getRelation(rider(30, 104)));
        assertEquals(16 | 8, rider(30, 104).getRelation(rider(30, 39)));
        assertEquals(16 | 0x20, rider(30, 104).getRelation(rider(30, 40)));
    }

    @Test
    public void getHitFlagsNeedsReachAndTheBlowsHeightOnTheOther() {
        // Blow 33 from x 30 reaches a rider at 60 but not at 61, and moving the target 10 lower
        // keeps only flag 8. From the right, at the same spacing, blow 34 gives 1 | 2 and blow 48
        // gives nothing.
        assertEquals(4 | 8, rider(30, 104).getHitFlags(rider(60, 104), 33));
        assertEquals(8, rider(30, 104).getHitFlags(rider(60, 114), 33));
        assertEquals(0, rider(30, 104).getHitFlags(rider(61, 104), 33));
        assertEquals(1 | 2, rider(60, 104).getHitFlags(rider(30, 104), 34));
        assertEquals(0, rider(60, 104).getHitFlags(rider(30, 104), 48));
    }

    @Test
    public void startAttackDamagesByLevelAndPushesBackWithinTheRiverbanks() {
        Fighter hit = rider(80, 104);
        hit.speed = 6;
        // A level 0 hit takes 20 health, drops speed to 2 and sets a 25-step push; running
        // updateMove until moving ends leaves x 18 lower. A level 4 hit takes 15.
        hit.startAttack(0);
        assertEquals(80, hit.health);
        assertEquals(2, hit.speed);
        assertEquals(25, hit.moveDistance);
        int x = hit.x;
        while (hit.moving) {
            hit.updateMove();
        }
        assertEquals(x - 18, hit.x);
        hit.startAttack(4);
        assertEquals(65, hit.health);
        assertEquals(2, hit.speed);

        Fighter nearBank = rider(134, 104);
        // At x 134 the push is cut to 12. The level 3 hit takes 20 and the level 1 hit at
        // difficulty 3 takes 12. Difficulty goes back to 0 before the assert, so a failure cannot
        // leak into other tests.
        nearBank.startAttack(3);
        assertEquals(12, nearBank.moveDistance);
        Fighter.difficulty = 3;
        nearBank.startAttack(1);
        Fighter.difficulty = 0;
        assertEquals(100 - 20 - 12, nearBank.health);
        // Ten more hits show that health stops at 0.
        for (int i = 0; i < 10; i++) {
            nearBank.startAttack(0);
        }
        assertEquals(0, nearBank.health);
    }

    @Test
    public void healthComesBackAPointASecondAfterTheLastHitUpToAHundred() throws Exception {
        Fighter hit = rider(80, 104);
        // At full health, updateHealth adds nothing. After a hit leaves 80, backdating the private
        // actionTime by 5 seconds gives 85. A second call straight after adds no more, and 60
        // seconds caps health at 100.
        hit.updateHealth();
        assertEquals(100, hit.health);
        hit.startAttack(0);
        Field actionTime = Fighter.class.getDeclaredField("actionTime");
        actionTime.setAccessible(true);
        actionTime.set(hit, System.currentTimeMillis() - 5000);
        hit.updateHealth();
        assertEquals(85, hit.health);
        hit.updateHealth();
        assertEquals(85, hit.health);
        actionTime.set(hit, System.currentTimeMillis() - 60000);
        hit.updateHealth();
        assertEquals(100, hit.health);
    }

    @Test
    public void speedStaysBetweenTwoAndTheTopAndRoughWaterCapsItAtEight() {
        Fighter rider = new Fighter(0, 30, 104, 14);
        // decSpeed at 2 stays at 2, twenty incSpeed calls stop at 14, and updateBob cuts 14 to 8
        // and adds one damageTaken; a second updateBob adds no more.
        rider.decSpeed();
        assertEquals(2, rider.speed);
        for (int i = 0; i < 20; i++) {
            rider.incSpeed();
        }
        assertEquals(14, rider.speed);
        rider.updateBob();
        assertEquals(8, rider.speed);
        assertEquals(1, rider.damageTaken);
        rider.updateBob();
        assertEquals(1, rider.damageTaken);
    }

    @Test
    public void aRiderOnRoughWaterTakesDamage() throws Exception {
        Phone phone = Phone.inPlay();
        Object player = Phone.field(phone.game(), "player");
        Object waves = Phone.field(phone.game(), "waves");
        assertEquals(75, Phone.field(waves, "width"));
        // The opponent is moved far off so only the waves can reach the player. The 75-wide waves
        // are set 13 left of the player's x and 20 below its y.
        Phone.field(Phone.field(phone.game(), "opponent"), "y", -1000);
        Phone.field(waves, "x", (Integer) Phone.field(player, "x") - 13);
        Phone.field(waves, "y", (Integer) Phone.field(player, "y") + 20);
        phone.frames(1);
        assertEquals(1, Phone.field(player, "damageTaken"));
        assertTrue((Integer) Phone.field(player, "bobOffset") != 0);
    }

    @Test
    public void aBikeIsOnScreenWhileAnyOfItIsAboveTheBottomPanel() {
        // The shifts straddle both edges by one step: on at y -48, off one step later, still off
        // 237 steps back, and on again one step after that.
        RivalBike bike = new RivalBike(1, 80, -48, 9);
        assertTrue(bike.isOnScreen());
        bike.shiftY(1);
        assertFalse(bike.isOnScreen());
        bike.shiftY(-237);
        assertFalse(bike.isOnScreen());
        bike.shiftY(1);
        assertTrue(bike.isOnScreen());
    }
}
