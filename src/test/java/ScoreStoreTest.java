/*
 * Checks ScoreStore's static five-entry table: insertion order, the qualifying bound, and the
 * records that save writes and load reads. The last test goes through Phone, whose emulator holds
 * its own copy of these statics.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/**
 * The local table of five and the record store that keeps it with the settings.
 */
public class ScoreStoreTest {

    /**
     * insertScore changes these static arrays, so each test restarts from the same five entries.
     */
    @Before
    public void defaultTable() {
        ScoreStore.names = new String[] {"A", "B", "C", "D", "E"};
        ScoreStore.scores = new int[] {60, 50, 40, 30, 20};
    }

    @Test
    public void insertScoreKeepsTheTableInOrderWithTiesAboveAndTheLowestDropped() {
        ScoreStore.insertScore("F", 45);
        assertArrayEquals(new String[] {"A", "B", "F", "C", "D"}, ScoreStore.names);
        assertArrayEquals(new int[] {60, 50, 45, 40, 30}, ScoreStore.scores);
        // A tie with the top score goes above the entry already there.
        ScoreStore.insertScore("G", 60);
        assertArrayEquals(new String[] {"G", "A", "B", "F", "C"}, ScoreStore.names);
        // 1 is below the lowest, 40, yet it still takes the last slot from C.
        ScoreStore.insertScore("H", 1);
        assertArrayEquals(new String[] {"G", "A", "B", "F", "H"}, ScoreStore.names);
    }

    @Test
    public void aScoreQualifiesFromTheLowestInTheTable() {
        // The bound is inclusive: a score equal to the lowest, 20, qualifies.
        assertTrue(ScoreStore.qualifies(20));
        assertFalse(ScoreStore.qualifies(19));
    }

    @Test
    public void saveWritesTheUnlockedLevelSoundVolumeAndTheTableInOrderAndLoadReadsThemBack() throws Exception {
        Phone phone = Phone.atMenu();
        phone.set("GameCanvasScreen.unlockedLevel", 3);
        phone.set("GameCanvasScreen.soundEnabled", true);
        phone.set("GameCanvas.volume", 40);
        phone.call("ScoreStore", "insertScore", "ZED", 55);
        phone.call("ScoreStore", "save");
        RecordStore store = RecordStore.openRecordStore("recGameSet", false);
        String[] records = new String[store.getNumRecords()];
        for (int i = 0; i < records.length; i++) {
            records[i] = new String(store.getRecord(i + 1));
        }
        // Record ids start at 1. The records hold the level, then the sound flag written as 0
        // while soundEnabled is true, then the volume, then name^score in table order.
        assertArrayEquals(new String[] {"3", "0", "40", "A^60", "ZED^55", "B^50", "C^40", "D^30"}, records);

        // Only records 1 to 4 change. Load therefore gets Q at 99 ahead of the untouched ZED, B, C
        // and D, and reads 1 back as sound off.
        String[] changed = {"4", "1", "20", "Q^99"};
        for (int i = 0; i < changed.length; i++) {
            store.setRecord(i + 1, changed[i].getBytes(), 0, changed[i].length());
        }
        store.closeRecordStore();
        phone.call("ScoreStore", "load");
        assertEquals(4, phone.get("GameCanvasScreen.unlockedLevel"));
        assertEquals(false, phone.get("GameCanvasScreen.soundEnabled"));
        assertEquals(20, phone.get("GameCanvas.volume"));
        assertArrayEquals(new String[] {"Q", "ZED", "B", "C", "D"}, (String[]) phone.get("ScoreStore.names"));
        assertArrayEquals(new int[] {99, 55, 50, 40, 30}, (int[]) phone.get("ScoreStore.scores"));
    }
}
