/*
 * Loses a game through Phone to reach the name entry, then presses keys, paints frames and reads
 * the typed name from the menu screen's buffer by reflection. The tests fix how a key cycles its
 * characters or appends a new one, the eight-character cap, and what cancel does to the table.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The high score's multi-tap name entry.
 */
public class NameEntryTest {

    private static String name(Phone phone) throws Exception {
        return Phone.field(phone.menu(), "buffer").toString();
    }

    @Test
    public void aKeyPressedAgainInTimeCyclesItsCharactersAndWrapsWhileLaterOrOtherKeysAppend() throws Exception {
        Phone phone = Phone.atNameEntry();
        // The second 2 gives A rather than B, so -8 removed the first A before it.
        phone.press(Canvas.KEY_NUM2, -8, Canvas.KEY_NUM2);
        assertEquals("A", name(phone));
        phone.press(-8);
        // Six presses wrap back to P, so key 7 cycles through five entries.
        for (int i = 0; i < 6; i++) {
            phone.press(Canvas.KEY_NUM7);
        }
        assertEquals("P", name(phone));
        phone.press(Canvas.KEY_NUM1, Canvas.KEY_NUM1, Canvas.KEY_NUM0);
        assertEquals("P.0", name(phone));
        // 19 frames after a press is still in time, so this 0 cycles in place; after 20 frames the
        // next 0 appends instead.
        phone.frames(19);
        phone.press(Canvas.KEY_NUM0);
        assertEquals("P.0", name(phone));
        phone.frames(20);
        phone.press(Canvas.KEY_NUM0);
        assertEquals("P.00", name(phone));
    }

    @Test
    public void theNameStopsAtEightCharactersWhoseLastCanStillBeCycled() throws Exception {
        Phone phone = Phone.atNameEntry();
        phone.press(Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM2, Canvas.KEY_NUM3,
                Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM2, Canvas.KEY_NUM3);
        assertEquals("ADADADAD", name(phone));
        // Once the name holds eight characters, a repeat of the last key still cycles it, here D
        // to E.
        phone.press(Canvas.KEY_NUM3);
        assertEquals("ADADADAE", name(phone));
        phone.press(Canvas.KEY_NUM9, Canvas.KEY_NUM2);
        assertEquals("ADADADAE", name(phone));
        // Even 30 frames later, key 3 cycles the last character instead of being ignored.
        phone.frames(30);
        phone.press(Canvas.KEY_NUM3);
        assertEquals("ADADADAF", name(phone));
    }

    @Test
    public void cancelDropsTheScore() throws Exception {
        Phone phone = Phone.atNameEntry();
        phone.press(Canvas.KEY_NUM2, -7);
        assertEquals(2, phone.get("GameCanvas.scene"));
        // The table keeps its five scores, none replaced by this game's 5000.
        assertArrayEquals(new int[] {60, 50, 40, 30, 20}, (int[]) phone.get("ScoreStore.scores"));
    }
}
