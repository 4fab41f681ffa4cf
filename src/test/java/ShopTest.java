import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The shop between levels, with a jet ski held: half its price, less the damage taken, counts
 * toward a new one.
 */
public class ShopTest {

    /** Beats the rival of the level being played and comes to the next level's shop. */
    private static void toNextShop(Phone phone) throws Exception {
        Phone.field(Phone.field(phone.game(), "opponent"), "health", 0);
        phone.frames(2);
        phone.press(-5);
        phone.frames(1);
        assertEquals(4, phone.get("GameScreen.state"));
    }

    @Test
    public void theHeldSkisWorthCountsTowardANewOne() throws Exception {
        Phone phone = Phone.inPlay();
        Object player = Phone.field(phone.game(), "player");
        Phone.field(player, "damageTaken", 20);
        toNextShop(phone);
        phone.set("GameScreen.money", 23000);
        phone.press(-4, Canvas.KEY_NUM7);
        assertEquals(23000 - (30000 - 8000), phone.get("GameScreen.money"));
        phone.frames(1);
        assertEquals(5, phone.get("GameScreen.state"));
        assertEquals(30000, Phone.field(player, "price"));
        assertEquals(11, Phone.field(player, "topSpeed"));
    }

    @Test
    public void aSkiBeyondCashAndWorthIsNotBoughtAndKeyNineGoesOnWithTheHeldSki() throws Exception {
        Phone phone = Phone.inPlay();
        toNextShop(phone);
        phone.press(-3);
        phone.frames(1);
        phone.press(Canvas.KEY_NUM7);
        assertEquals(5000, phone.get("GameScreen.money"));
        phone.frames(1);
        assertEquals(4, phone.get("GameScreen.state"));
        phone.press(Canvas.KEY_NUM9);
        assertEquals(9, phone.get("GameScreen.state"));
        phone.frames(1);
        Object player = Phone.field(phone.game(), "player");
        assertEquals(20000, Phone.field(player, "price"));
        assertEquals(10, Phone.field(player, "topSpeed"));
    }
}
