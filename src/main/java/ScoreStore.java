/*
 * Keeps settings and a five-row local score table in record store "recGameSet", and a ten-row
 * online top list in memory. load reads the records into GameCanvasScreen, GameCanvas and the name
 * and score arrays, or seeds the defaults when the store is empty. save rewrites the whole store
 * in the same record order. insertScore and qualifies work on the sorted table, and parseTop fills
 * the top list and sets GameCanvas.fetchDone.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class ScoreStore implements Drawable {

    /**
     * Record ids start at 1. Id 1 is the highest unlocked level, 2 is sound ("0" means on), 3 is
     * volume, and 4 to 8 are "name^score" table rows. save writes them in this order.
     */
    static void load() {
        int i;
        try {
            // The true argument creates the store if it is missing.
            store = RecordStore.openRecordStore("recGameSet", true);
            if (store.getNumRecords() == 0) {
                for (i = 0; i < defaultRecords.length; ++i) {
                    byte[] recBytes = defaultRecords[i].getBytes();
                    store.addRecord(recBytes, 0, recBytes.length);
                }
                // A fresh store takes its table from the defaults, which start at index 3.
                for (i = 0; i < names.length; ++i) {
                    names[i] = defaultRecords[i + 3].substring(0, defaultRecords[i + 3].indexOf('^'));
                    scores[i] = Integer.parseInt(defaultRecords[i + 3].substring(defaultRecords[i + 3].indexOf('^') + 1));
                }
            } else {
                int currentlength;
                byte[] bytes = new byte[1];
                i = 0;
                for (int i2 = 1; i2 <= store.getNumRecords(); ++i2) {

                    // One buffer is reused and enlarged only when a record is longer than any read
                    // before.
                    if (store.getRecordSize(i2) > bytes.length) {
                        bytes = new byte[store.getRecordSize(i2)];
                    }
                    currentlength = store.getRecord(i2, bytes, 0);
                    // Record id i2 is stored at index i2 - 1, matching the order that save uses.
                    defaultRecords[i2 - 1] = new String(bytes, 0, currentlength);
                    if (i2 == 1) {
                        GameCanvasScreen.unlockedLevel = Integer.parseInt(defaultRecords[i2 - 1]);
                    } else if (i2 == 2) {

                        if (defaultRecords[i2 - 1].equals("0")) {
                            GameCanvasScreen.soundEnabled = true;
                        } else {
                            GameCanvasScreen.soundEnabled = false;
                        }
                    } else if (i2 == 3) {
                        GameCanvas.volume = Integer.parseInt(defaultRecords[i2 - 1]);
                    } else if (i2 >= 4 && i2 <= 8) {
                        names[i2 - 4] = defaultRecords[i2 - 1].substring(0, defaultRecords[i2 - 1].indexOf('^'));
                        scores[i2 - 4] = Integer.parseInt(defaultRecords[i2 - 1].substring(defaultRecords[i2 - 1].indexOf('^') + 1));
                    }
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // On any failure the close is still attempted and errors are swallowed, so values read
            // before the failure remain.
            try {
                store.closeRecordStore();
            } catch (Exception e1) {
            }
        }
    }

    static void save() {
        try {
            // The old store is deleted whenever any record store exists, so that addRecord below
            // assigns ids 1 to 8 in order again.
            if (RecordStore.listRecordStores() != null) {
                RecordStore.deleteRecordStore("recGameSet");
            }
            store = RecordStore.openRecordStore("recGameSet", true);
            for (int i = 0; i < defaultRecords.length; ++i) {
                String str = "";
                if (i == 0) {
                    str = Integer.toString(GameCanvasScreen.unlockedLevel);
                } else if (i == 1) {
                    if (GameCanvasScreen.soundEnabled) {
                        // "0" means sound on, which matches what load checks.
                        str = "0";
                    } else {
                        str = "1";
                    }
                } else if (i == 2) {
                    str = Integer.toString(GameCanvas.volume);

                } else if (i >= 3 && i <= 7) {
                    str = names[i - 3] + "^" + scores[i - 3];
                }
                byte[] recBytes = str.getBytes();
                store.addRecord(recBytes, 0, recBytes.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("updateRecordStore() error = " + e);
        }
    }

    static void insertScore(String name, int score) {
        boolean changed = false;
        int index = 0;
        // The loop finds the first of the top four rows whose score the new score meets or beats,
        // so ties go above the old entry; if none match, index stays 4 and the last row is
        // replaced.
        while (!changed && index < 4) {
            if (score < scores[index]) {
                index++;
            } else {
                changed = true;
            }
        }
        // Rows shift down from the bottom so each one is copied before it is overwritten:
        // inserting 45 into 60,50,40,30,20 gives 60,50,45,40,30.
        for (int i = names.length - 1; i > index; --i) {
            names[i] = names[i - 1];
            scores[i] = scores[i - 1];
        }
        names[index] = name;
        scores[index] = score;


    }

    static void drawTable(Graphics g) {
        GameCanvasScreen.sprites[0].drawString(g, "NAME", 10, 50, 34, true);
        GameCanvasScreen.sprites[0].drawString(g, "SCORE", 116, 50, 34, true);

        for (int i = 0; i < names.length; i++) {
            // Rows are 25 pixels apart, starting at y 71.
            GameCanvasScreen.sprites[2].drawString(g, names[i].toUpperCase(), 12, 71 + i * 25, 34, true);
            GameCanvasScreen.sprites[2].drawString(g, "" + scores[i], 116, 71 + i * 25, 34, true);
        }
    }

    public static boolean qualifies(int score) {
        boolean result = false;

        for (int j = 0; j < scores.length; j++) {
            // This is true if the score meets any stored score, and with a table sorted high to
            // low that means meeting the last one.
            if (score >= scores[j]) {

               
                result = true;
                break;
            }


        }
        return result;
    }

    static void parseTop(String topRecords) {

        // All ten slots are reset first, so entries from an earlier fetch never remain.
        for (int j = 0; j < 10; j++) {
            topNames[j] = "EMPTY";
            topScores[j] = "--";
        }
        String name = null, score = null;

        int i = 0, ii;
        topRecords = topRecords.trim();

        // "null~~null" means the list is empty.
        if (!topRecords.equals("null~~null")) {// at least one entry
            String lblRight = topRecords;
            // Each name and score ends at a '~' and is followed by a two-character separator:
            // "AL~~120~~BO~~90~~" gives AL 120 and BO 90, and the loop stops on the empty rest.
            while (lblRight.length() > 2) {
                // parse name
                ii = lblRight.indexOf('~');
                name = lblRight.substring(0, ii);
                topNames[i] = name;
                // skip the name and its two-character separator
                lblRight = lblRight.substring(name.length() + 2, lblRight.length());
                // parse score
                ii = lblRight.indexOf('~');
                score = lblRight.substring(0, ii);
                topScores[i] = score;
                // skip the score and its two-character separator
                lblRight = lblRight.substring(score.length() + 2, lblRight.length());
                i++;
            }

        }
        // fetchDone is set even when the list was empty.
        GameCanvas.fetchDone = true;
    }

    public static void drawTop(Graphics g) {
        GameCanvasScreen.sprites[0].drawString(g, "NO", 10, 10, 34, true);
        GameCanvasScreen.sprites[0].drawString(g, "NAME", 46, 10, 34, true);
        GameCanvasScreen.sprites[0].drawString(g, "SCORE", 107, 10, 34, true);

        for (int i = 0; i < 10; i++) {
            // After parseTop every slot holds text; the null check covers a draw made before any
            // parse.
            if (topNames[i] != null && topScores[i] != null) {
                GameCanvasScreen.sprites[2].drawString(g, (i + 1) + ".", 10, 30 + i * 17, 34, true);
                GameCanvasScreen.sprites[2].drawString(g, topNames[i].toUpperCase(), 46, 30 + i * 17, 34, true);
                GameCanvasScreen.sprites[2].drawString(g, topScores[i], 107, 30 + i * 17, 34, true);
            }
        }
    }
    // Class Data
    static RecordStore store;
    static String[] defaultRecords;
    static String[] names;
    static int[] scores;
    static String[] topNames;
    static String[] topScores;

    static {
        // There are eight defaults in record order: level, sound, volume, then five "name^score"
        // rows.
        defaultRecords = new String[]{"1", "1", "50", "A^60", "B^50", "C^40", "D^30", "E^20"};
        names = new String[5];
        scores = new int[5];
        topNames = new String[10];
        topScores = new String[10];
    }
}
