/*
 * Walks through each menu job and each kind of play as a player would, using key presses, frames
 * and field writes through the Phone helper. Tests begin from Phone.start or from Phone.atMenu,
 * inPlay or atNameEntry. phone.get and set take a Class.field name, and Phone.field reads or
 * writes a field of one object. Time-gated rules are reached by backdating timestamps instead of
 * waiting. The last test checks IntStack on its own.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.sound.sampled.Clip;

import org.junit.Test;

/**
 * One test for each job the game offers, through MainMidlet as the emulator starts it.
 */
public class GameJobsTest {

    @Test
    public void startLoadsTheGameThenTheIntroLeadsToTheMenu() throws Exception {
        Phone phone = Phone.start();
        // Once scene 1 is reached, every font slot, the background and the default five-name table
        // must already exist.
        phone.until("GameCanvas.scene", 1);
        for (Object font : (Object[]) phone.get("GameCanvasScreen.sprites")) {
            assertNotNull(font);
        }
        assertNotNull(phone.get("GameScreen.backgroundImage"));
        assertArrayEquals(new String[] {"A", "B", "C", "D", "E"}, (String[]) phone.get("ScoreStore.names"));
        // One frame is enough for player 0 to start, and players 1 and 2 must exist by then.
        phone.frames(1);
        Object[] players = (Object[]) phone.get("SoundPlayer.soundPlayers");
        assertEquals(Player.STARTED, ((Player) players[0]).getState());
        assertNotNull(players[1]);
        assertNotNull(players[2]);
        phone.press(Canvas.KEY_NUM5);
        assertEquals(2, phone.get("GameCanvas.scene"));
    }

    @Test
    public void theMenuWheelWrapsBothWaysAndItsFirstItemFollowsTheGame() throws Exception {
        Phone phone = Phone.atMenu();
        // From item 0, -1 wraps back to 7, the last of eight items, and KEY_NUM8 wraps forward to
        // 0. KEY_NUM2 followed by two -2 presses ends on 1.
        phone.press(-1);
        assertEquals(7, phone.get("GameCanvas.menuSelection"));
        phone.press(Canvas.KEY_NUM8);
        assertEquals(0, phone.get("GameCanvas.menuSelection"));
        phone.press(Canvas.KEY_NUM2, -2, -2);
        assertEquals(1, phone.get("GameCanvas.menuSelection"));
        // The first label is rebuilt on a frame: START until a game is in progress, then CONTINUE.
        phone.frames(1);
        assertEquals("START", ((String[]) phone.get("GameCanvas.mainMenuItems"))[0]);
        phone.set("GameCanvasScreen.gameInProgress", 1);
        phone.frames(1);
        assertEquals("CONTINUE", ((String[]) phone.get("GameCanvas.mainMenuItems"))[0]);
    }

    @Test
    public void instructionsPageByPageAndBackWhileControlsAndCreditsShowTheirText() throws Exception {
        Phone phone = Phone.atMenu();
        // Item 1 opens the instructions. pageCount rounds up at 10 lines a page, so 23 lines would
        // give 3 pages.
        phone.press(-2, -5);
        phone.frames(1);
        int lines = ((int[]) phone.get("GameCanvas.lineOffsets")).length;
        assertTrue(lines > 20);
        assertEquals((lines + 9) / 10, phone.get("GameCanvas.pageCount"));
        // -2 moves one page on. Five KEY_NUM8 presses stop at the start of the last page (20 for
        // 23 lines), and five -1 presses stop at 0.
        phone.press(-2);
        assertEquals(10, phone.get("GameCanvas.textOffset"));
        for (int i = 0; i < 5; i++) {
            phone.press(Canvas.KEY_NUM8);
        }
        assertEquals((lines - 1) / 10 * 10, phone.get("GameCanvas.textOffset"));
        phone.press(-1, -1, -1, -1, -1);
        assertEquals(0, phone.get("GameCanvas.textOffset"));
        phone.frames(1);
        // -7 returns to the menu and drops the laid-out text.
        phone.press(-7);
        assertEquals(0, phone.get("GameCanvas.subScene"));
        assertEquals(null, phone.get("GameCanvas.textBytes"));

        // Fire on the next item shows the controls in subScene 2. -7 and four more -2 presses
        // reach the credits, subScene 6, which is two pages long.
        phone.press(-2, -5);
        phone.frames(1);
        assertEquals(2, phone.get("GameCanvas.subScene"));
        assertTrue(((int[]) phone.get("GameCanvas.lineOffsets")).length >= 8);
        phone.press(-7, -2, -2, -2, -2, -5);
        phone.frames(1);
        assertEquals(6, phone.get("GameCanvas.subScene"));
        assertEquals(2, phone.get("GameCanvas.pageCount"));
    }

    @Test
    public void theSoundPageStepsTheVolumeByTenAndMutes() throws Exception {
        Phone phone = Phone.atMenu();
        // The sound page is subScene 3. -3 and KEY_NUM4 each lower the volume by 10 and -4 raises
        // it by 10, so from 100 it goes to 90, 80, then 90.
        phone.press(-2, -2, -2, -5);
        assertEquals(3, phone.get("GameCanvas.subScene"));
        phone.press(-3, Canvas.KEY_NUM4);
        assertEquals(80, phone.get("GameCanvas.volume"));
        phone.press(-4);
        assertEquals(90, phone.get("GameCanvas.volume"));
        // Nine lowerings from 90 reach 0, which also turns sound off. KEY_NUM6 then raises the
        // volume to 10 and turns sound back on.
        for (int i = 0; i < 9; i++) {
            phone.press(-3);
        }
        assertEquals(0, phone.get("GameCanvas.volume"));
        assertEquals(false, phone.get("GameCanvasScreen.soundEnabled"));
        phone.press(Canvas.KEY_NUM6);
        assertEquals(10, phone.get("GameCanvas.volume"));
        assertEquals(true, phone.get("GameCanvasScreen.soundEnabled"));
        // On the sound page, -2 and fire turn sound off; after a frame, KEY_NUM5 turns it on
        // again.
        phone.press(-2, -5);
        assertEquals(false, phone.get("GameCanvasScreen.soundEnabled"));
        phone.frames(1);
        phone.press(Canvas.KEY_NUM5);
        assertEquals(true, phone.get("GameCanvasScreen.soundEnabled"));
    }

    @Test
    public void topScoreShowsTheLocalTable() throws Exception {
        Phone phone = Phone.atMenu();
        // Item 4 shows the local table, which starts at 60 and runs down to 20.
        phone.press(-2, -2, -2, -2, -5);
        phone.frames(1);
        assertEquals(4, phone.get("GameCanvas.subScene"));
        assertArrayEquals(new int[] {60, 50, 40, 30, 20}, (int[]) phone.get("ScoreStore.scores"));
        phone.press(-7);
        assertEquals(0, phone.get("GameCanvas.subScene"));
    }

    @Test
    public void exitAsksThenSavesTheSettingsAndTableAndQuits() throws Exception {
        Phone phone = Phone.atMenu();
        // From item 0, -1 wraps to item 7, whose exit first asks in subScene 7; -7 declines.
        phone.press(-1, -5);
        phone.frames(1);
        assertEquals(7, phone.get("GameCanvas.subScene"));
        phone.press(-7);
        assertEquals(0, phone.get("GameCanvas.subScene"));
        phone.set("GameCanvasScreen.unlockedLevel", 3);
        phone.set("GameCanvas.volume", 70);
        phone.set("GameCanvasScreen.soundEnabled", false);
        // Confirming with -5 and -6 stops the MIDlet. Reading recGameSet back gives the unlocked
        // level, the sound setting and the volume, then one name^score record per table row, in
        // table order.
        phone.press(-5, -6);
        phone.frames(1);
        assertEquals(false, Phone.field(phone.midlet.midlet, "started"));
        RecordStore store = RecordStore.openRecordStore("recGameSet", false);
        String[] records = new String[store.getNumRecords()];
        for (int i = 0; i < records.length; i++) {
            records[i] = new String(store.getRecord(i + 1));
        }
        store.closeRecordStore();
        assertArrayEquals(new String[] {"3", "1", "70", "A^60", "B^50", "C^40", "D^30", "E^20"}, records);
    }

    @Test
    public void aGameRunsFromLevelSelectThroughTheShopToPlay() throws Exception {
        Phone phone = Phone.atMenu();
        // Fire on START leads to level select, state 2. Level 2 becomes reachable once
        // unlockedLevel is 2.
        phone.press(-5);
        phone.until("GameScreen.state", 2);
        phone.press(-2);
        assertEquals(1, phone.get("GameCanvasScreen.currentLevel"));
        phone.set("GameCanvasScreen.unlockedLevel", 2);
        phone.press(-2, -2);
        assertEquals(2, phone.get("GameCanvasScreen.currentLevel"));
        phone.frames(1);
        // KEY_NUM2 and fire reach the briefing, state 3. Its last wrapped line must be exactly the
        // money, $ 25000, in the font's encoding, which runs from that line's start to the end of
        // the text.
        phone.press(Canvas.KEY_NUM2, -5);
        assertEquals(3, phone.get("GameScreen.state"));
        phone.frames(1);
        Object font = ((Object[]) phone.get("GameCanvasScreen.sprites"))[2];
        byte[] text = (byte[]) phone.get("GameScreen.wrappedText");
        int[] lines = (int[]) phone.get("GameScreen.wrappedLines");
        byte[] lastLine = new byte[text.length - lines[lines.length - 1]];
        System.arraycopy(text, lines[lines.length - 1], lastLine, 0, lastLine.length);
        assertArrayEquals((byte[]) phone.call(font, "encode", "$ 25000"), lastLine);

        // Fire opens the shop, state 4. -4 and KEY_NUM7 leave both state and money unchanged. -3
        // and KEY_NUM7 buy the 20000 bike, leaving 5000, and play (state 5) starts with a top
        // speed of 10.
        phone.press(-5);
        phone.frames(1);
        assertEquals(4, phone.get("GameScreen.state"));
        phone.press(-4);
        phone.frames(1);
        phone.press(Canvas.KEY_NUM7);
        assertEquals(4, phone.get("GameScreen.state"));
        assertEquals(25000, phone.get("GameScreen.money"));
        phone.press(-3, Canvas.KEY_NUM7);
        assertEquals(5000, phone.get("GameScreen.money"));
        phone.until("GameScreen.state", 5);
        Object player = Phone.field(phone.game(), "player");
        assertEquals(20000, Phone.field(player, "price"));
        assertEquals(10, Phone.field(player, "topSpeed"));
    }

    @Test
    public void playSteersSpeedsAndPunchesAndKicksTheRivalForMoney() throws Exception {
        Phone phone = Phone.inPlay();
        Object player = Phone.field(phone.game(), "player");
        Object rival = Phone.field(phone.game(), "opponent");
        int x = (Integer) Phone.field(player, "x");
        // Holding -4 for two frames and KEY_NUM4 for one moves x right by 5 in all. Holding -1 for
        // three frames and KEY_NUM8 for one leaves speed at 4.
        phone.hold(-4);
        phone.frames(2);
        phone.release(-4);
        phone.hold(Canvas.KEY_NUM4);
        phone.frames(1);
        phone.release(Canvas.KEY_NUM4);
        assertEquals(x + 5, Phone.field(player, "x"));
        phone.hold(-1);
        phone.frames(3);
        phone.release(-1);
        phone.hold(Canvas.KEY_NUM8);
        phone.frames(1);
        phone.release(Canvas.KEY_NUM8);
        assertEquals(4, Phone.field(player, "speed"));

        // The rival is placed 27 to the right on the same y, within reach, and the sleeps space
        // the blows out in real time. A punch with fire raises money from 5000 to 8500 and lowers
        // the rival's health.
        Phone.field(rival, "x", (Integer) Phone.field(player, "x") + 27);
        Phone.field(rival, "y", Phone.field(player, "y"));
        Thread.sleep(250);
        phone.press(-5);
        phone.frames(1);
        assertEquals(8500, phone.get("GameScreen.money"));
        assertTrue((Integer) Phone.field(rival, "health") < 100);
        // The rival is moved away for a frame, then set back at the same spot; a kick with
        // KEY_NUM7 pays 3000 more, making 11500.
        Phone.field(rival, "y", -1000);
        Thread.sleep(250);
        phone.frames(1);
        Thread.sleep(250);
        Phone.field(rival, "x", (Integer) Phone.field(player, "x") + 27);
        Phone.field(rival, "y", Phone.field(player, "y"));
        phone.press(Canvas.KEY_NUM7);
        phone.frames(1);
        assertEquals(11500, phone.get("GameScreen.money"));
    }

    @Test
    public void contactWithTheRivalDamagesTheRiderWhoseHealthComesBack() throws Exception {
        Phone phone = Phone.inPlay();
        Object player = Phone.field(phone.game(), "player");
        Object rival = Phone.field(phone.game(), "opponent");
        // A rival 30 above the player on the same x makes contact within one frame, for 2
        // damageTaken.
        Phone.field(rival, "x", Phone.field(player, "x"));
        Phone.field(rival, "y", (Integer) Phone.field(player, "y") - 30);
        phone.frames(1);
        assertEquals(2, Phone.field(player, "damageTaken"));
        // A level 0 hit leaves 80; backdating actionTime by 5 seconds gives back 5 points on the
        // next frame.
        phone.call(player, "startAttack", 0);
        Phone.field(player, "actionTime", System.currentTimeMillis() - 5000);
        phone.frames(1);
        assertEquals(100 - 20 + 5, Phone.field(player, "health"));
    }

    @Test
    public void theHornSoundsAndSetsTheBikeAheadMoving() throws Exception {
        Phone phone = Phone.inPlay();
        Object player = Phone.field(phone.game(), "player");
        Object bike = ((Object[]) Phone.field(phone.game(), "bikes"))[0];
        // With the opponent away, the bike 70 ahead and the player at speed 6, a frame leaves the
        // bike's targetX at -1; KEY_NUM1 then sets it.
        Phone.field(Phone.field(phone.game(), "opponent"), "y", -1000);
        Phone.field(bike, "x", Phone.field(player, "x"));
        Phone.field(bike, "y", (Integer) Phone.field(player, "y") - 70);
        Phone.field(player, "speed", 6);
        phone.frames(1);
        assertEquals(-1, Phone.field(bike, "targetX"));
        phone.press(Canvas.KEY_NUM1);
        phone.frames(1);
        assertTrue((Integer) Phone.field(bike, "targetX") != -1);
        Clip horn = (Clip) Phone.field(((Object[]) phone.get("SoundPlayer.soundPlayers"))[1], "clip");
        // Clip playback runs apart from the caller, so this polls for up to about a second until
        // the horn's frame position moves.
        for (int i = 0; i < 100 && horn.getLongFramePosition() == 0; i++) {
            Thread.sleep(10);
        }
        assertTrue(horn.getLongFramePosition() > 0);
        ((Object[]) phone.get("SoundPlayer.soundPlayers"))[1] = null;
        Phone.field(phone.game(), "pressOneQueued", false);
        phone.press(Canvas.KEY_NUM1);
        assertEquals(true, Phone.field(phone.game(), "pressOneQueued"));
    }

    @Test
    public void theTurboRaisesTopSpeedForTenSecondsOncePerBooster() throws Exception {
        Phone phone = Phone.inPlay();
        Object player = Phone.field(phone.game(), "player");
        // KEY_NUM3 lifts top speed from 10 to 14 and sets the first booster state to 1. Backdating
        // boostStartTime by 10001 ms ends the boost on the next frame, and pressing again does not
        // restart it.
        phone.press(Canvas.KEY_NUM3);
        phone.frames(1);
        assertEquals(14, Phone.field(player, "topSpeed"));
        assertEquals(1, ((int[]) phone.get("Fighter.boosterStates"))[0]);
        phone.set("GameScreen.boostStartTime", System.currentTimeMillis() - 10001);
        phone.frames(1);
        assertEquals(10, Phone.field(player, "topSpeed"));
        phone.press(Canvas.KEY_NUM3);
        phone.frames(1);
        assertEquals(10, Phone.field(player, "topSpeed"));
        // After booster image 1 is swapped for a red square, the pixel at 58, 200 turns red, so
        // the spent booster is drawn with that image.
        int[] red = new int[64];
        Arrays.fill(red, 0xFFFF0000);
        ((Object[]) phone.get("Background.boosterImages"))[1] = Image.createRGBImage(red, 8, 8, false);
        phone.frames(1);
        int[] pixel = new int[1];
        phone.screen.getRGB(pixel, 0, 1, 58, 200, 1, 1);
        assertEquals(0xFF0000, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void pauseTogglesAndItsMenuContinuesOrStartsANewGame() throws Exception {
        Phone phone = Phone.inPlay();
        // -7 pauses (state 8) and a second -7 resumes (state 5). -6 opens scene 3 on screen 0, and
        // fire goes back to screen 1 in state 5.
        phone.press(-7);
        phone.frames(1);
        assertEquals(8, phone.get("GameScreen.state"));
        phone.press(-7);
        assertEquals(5, phone.get("GameScreen.state"));
        phone.press(-6);
        phone.frames(1);
        assertEquals(3, phone.get("GameCanvas.scene"));
        assertEquals(0, phone.get("GameCanvasScreen.screen"));
        phone.press(-5);
        assertEquals(1, phone.get("GameCanvasScreen.screen"));
        assertEquals(5, phone.get("GameScreen.state"));
        phone.frames(1);
        // -6, -2 and KEY_NUM5 start a new game, state 10: money goes back to 25000 and the player
        // is cleared. With level 2 unlocked, the next rival rides row 2 at top speed 10.
        phone.press(-6, -2, Canvas.KEY_NUM5);
        assertEquals(10, phone.get("GameScreen.state"));
        phone.frames(1);
        assertEquals(25000, phone.get("GameScreen.money"));
        assertEquals(null, Phone.field(phone.game(), "player"));
        phone.set("GameCanvasScreen.unlockedLevel", 2);
        phone.press(-2, -5);
        phone.frames(1);
        phone.press(-5);
        phone.frames(1);
        phone.press(Canvas.KEY_NUM7);
        phone.until("GameScreen.state", 5);
        Object rival = Phone.field(phone.game(), "opponent");
        assertEquals(2, Phone.field(rival, "row"));
        assertEquals(10, Phone.field(rival, "topSpeed"));
    }

    @Test
    public void beatingTheRivalUnlocksTheNextLevelAndLevelFourCompletesTheGame() throws Exception {
        Phone phone = Phone.inPlay();
        // Rival health 0 at level 1 leads to the briefing, state 3, with level 2 both current and
        // unlocked. Play at level 4 moves to state 6, and the level stays 4.
        Phone.field(Phone.field(phone.game(), "opponent"), "health", 0);
        phone.frames(1);
        assertEquals(3, phone.get("GameScreen.state"));
        assertEquals(2, phone.get("GameCanvasScreen.currentLevel"));
        assertEquals(2, phone.get("GameCanvasScreen.unlockedLevel"));
        phone.set("GameCanvasScreen.currentLevel", 4);
        phone.set("GameCanvasScreen.unlockedLevel", 4);
        phone.set("GameScreen.state", 5);
        phone.frames(1);
        assertEquals(6, phone.get("GameScreen.state"));
        assertEquals(4, phone.get("GameCanvasScreen.currentLevel"));
        assertEquals(4, phone.get("GameCanvasScreen.unlockedLevel"));
    }

    @Test
    public void losingShowsGameOverAndFireAfterFourSecondsEndsTheGameWithTheMoneyAsScore() throws Exception {
        Phone phone = Phone.inPlay();
        // 100 damageTaken brings game over, state 7. Fire is ignored until stateStartTime is over
        // 4000 ms old; after that it turns the 5000 money into the score, resets money to 25000
        // and opens scene 5.
        Phone.field(Phone.field(phone.game(), "player"), "damageTaken", 100);
        phone.frames(1);
        assertEquals(7, phone.get("GameScreen.state"));
        phone.press(-5);
        assertEquals(7, phone.get("GameScreen.state"));
        phone.set("GameScreen.stateStartTime", System.currentTimeMillis() - 4001);
        phone.frames(1);
        phone.press(-5);
        phone.frames(1);
        assertEquals(5000, phone.get("GameCanvasScreen.score"));
        assertEquals(25000, phone.get("GameScreen.money"));
        assertEquals(0, phone.get("GameCanvasScreen.screen"));
        assertEquals(5, phone.get("GameCanvas.scene"));
    }

    @Test
    public void aHighScoreTakesANameAndIsStoredLocallyWhenNotSubmitted() throws Exception {
        Phone phone = Phone.atNameEntry();
        // KEY_NUM2 twice, KEY_NUM3 and -8 leave the name B. -6 reaches submitState 1, and -7
        // returns to the menu with B and 5000 at the top of the local table.
        phone.press(Canvas.KEY_NUM2, Canvas.KEY_NUM2, Canvas.KEY_NUM3, -8);
        phone.frames(1);
        assertEquals("B", Phone.field(phone.menu(), "buffer").toString());
        phone.press(-6);
        phone.frames(1);
        assertEquals(1, phone.get("GameCanvas.submitState"));
        phone.press(-7);
        assertEquals(2, phone.get("GameCanvas.scene"));
        assertEquals("B", ((String[]) phone.get("ScoreStore.names"))[0]);
        assertEquals(5000, ((int[]) phone.get("ScoreStore.scores"))[0]);
        // The instructions still lay out in full after a name has been entered.
        phone.press(-2, -5);
        phone.frames(1);
        assertTrue(((int[]) phone.get("GameCanvas.lineOffsets")).length > 20);
    }

    @Test
    public void intStackPushesPeeksAndCounts() throws Exception {
        // peek on an empty stack gives -1, and toArray lists the values from the bottom up.
        IntStack stack = new IntStack();
        assertTrue(stack.isEmpty());
        assertEquals(-1, stack.peek());
        stack.push(4);
        stack.push(7);
        assertFalse(stack.isEmpty());
        assertEquals(7, stack.peek());
        assertEquals(2, stack.size());
        assertArrayEquals(new int[] {4, 7}, stack.toArray());
    }
}
