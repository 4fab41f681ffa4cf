/*
 * Runs the hall of fame fetch and score submission against a ScoreServer on a free local port, and
 * against a port with no server on it. The address is set in the score.server system property
 * before each phone starts. Network work runs on the menu's worker thread, so the helpers join it
 * with a 10-second limit and then run one more frame. The server is stopped after each test, pass
 * or fail.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.After;
import org.junit.Test;

import scoreserver.ScoreServer;

/**
 * The online hall of fame and score submission, against the stand-in score server on a free port
 * of this machine, and with no server answering.
 */
public class HallOfFameTest {
    private ScoreServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private String serverUp() throws Exception {
        // Port 0 lets the server take a free port, which port() reads back.
        server = new ScoreServer(0);
        return "http://127.0.0.1:" + server.port();
    }

    private static String serverDown() throws Exception {
        // Binding to port 0 and closing the socket straight away yields a port with no server
        // listening on it.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    private static Phone startWith(String address, boolean atNameEntry) throws Exception {
        System.setProperty("score.server", address);
        return atNameEntry ? Phone.atNameEntry() : Phone.atMenu();
    }

    /** From the main menu: HALL OF FAME, then CONTINUE, and frames until the fetch has ended. */
    private static void fetch(Phone phone) throws Exception {
        // Item 5 is the hall of fame; -6 goes on past its text, and six frames let the request
        // begin.
        phone.set("GameCanvas.menuSelection", 5);
        phone.press(-5);
        phone.frames(1);
        phone.press(-6);
        phone.frames(6);
        ((Thread) Phone.field(phone.menu(), "worker")).join(10000);
        phone.frames(1);
    }

    @Test
    public void theHallOfFameShowsTheServersTableAndAsksAgainOnTheNextVisit() throws Exception {
        String address = serverUp();
        // Two scores go straight to the server first. The hall must then list BO's 120 above AL's
        // 90, with EMPTY in the third row and -- as the tenth score.
        read(address + "/wapsite/SubmitScore.asp?game=ZIP_ZAP_ZOOM&name=AL&score=90&series=60");
        read(address + "/wapsite/SubmitScore.asp?game=ZIP_ZAP_ZOOM&name=BO&score=120&series=60");
        Phone phone = startWith(address, false);
        fetch(phone);
        assertEquals(true, phone.get("GameCanvas.fetchDone"));
        String[] names = (String[]) phone.get("ScoreStore.topNames");
        assertArrayEquals(new String[] {"BO", "AL", "EMPTY"}, new String[] {names[0], names[1], names[2]});
        assertEquals("120", ((String[]) phone.get("ScoreStore.topScores"))[0]);
        assertEquals("--", ((String[]) phone.get("ScoreStore.topScores"))[9]);
        // Leaving with -7 clears both flags, so the next visit fetches again.
        phone.press(-7);
        assertEquals(false, phone.get("GameCanvas.fetchDone"));
        assertEquals(false, phone.get("GameCanvas.fetchRequested"));
    }

    @Test
    public void withTheServerDownTheHallOfFameReturnsToItsText() throws Exception {
        Phone phone = startWith(serverDown(), false);
        fetch(phone);
        // A failed fetch clears both flags and falls back to the hall's text page, subScene 5.
        assertEquals(false, phone.get("GameCanvas.fetchRequested"));
        assertEquals(false, phone.get("GameCanvas.fetchDone"));
        assertEquals(5, phone.get("GameCanvas.subScene"));
        assertNotNull(phone.get("GameCanvas.textBytes"));
    }

    private static void submit(Phone phone) throws Exception {
        // KEY_NUM9 enters W and -6 moves on; the second -6 sends. State 3 and W at the top of the
        // local table must hold whether or not the send worked.
        phone.press(javax.microedition.lcdui.Canvas.KEY_NUM9, -6);
        phone.frames(1);
        phone.press(-6);
        ((Thread) Phone.field(phone.menu(), "worker")).join(10000);
        phone.frames(1);
        assertEquals(3, phone.get("GameCanvas.submitState"));
        assertEquals("W", ((String[]) phone.get("ScoreStore.names"))[0]);
    }

    @Test
    public void aSubmittedScoreIsStoredSentAndShownInTheHallOfFame() throws Exception {
        String address = serverUp();
        Phone phone = startWith(address, true);
        submit(phone);
        assertEquals(true, phone.get("GameCanvas.submitSucceeded"));
        // The server answers with one name~~score~~ entry per row.
        assertEquals("W~~5000~~", read(address + "/wapsite/ShowScore.asp?game=ZIP_ZAP_ZOOM&series=60&top=10"));
        phone.press(-7);
        assertEquals(2, phone.get("GameCanvas.scene"));
        fetch(phone);
        assertEquals("W", ((String[]) phone.get("ScoreStore.topNames"))[0]);
    }

    @Test
    public void withTheServerDownTheScoreIsNotSubmittedButStoredLocally() throws Exception {
        Phone phone = startWith(serverDown(), true);
        submit(phone);
        // Only submitSucceeded differs between the server-up and server-down cases.
        assertEquals(false, phone.get("GameCanvas.submitSucceeded"));
    }

    private static String read(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        StringBuilder body = new StringBuilder();
        // Reads the reply byte by byte as chars, which is enough for the plain replies compared
        // here.
        for (int c; (c = in.read()) != -1;) {
            body.append((char) c);
        }
        in.close();
        return body.toString();
    }
}
