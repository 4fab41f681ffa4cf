/*
 * Runs one network job per thread: mode 0 downloads the top-ten list and passes the text to
 * ScoreStore.parseTop, and mode 1 submits the player's name and current score. Results go back
 * through static flags in GameCanvas. The download's connection and stream are static, so
 * closeConnection can close them from another thread.
 */
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class ScoreClient extends Thread implements Drawable {

    int mode = 0;
    static HttpConnection connection;
    static InputStream inputStream;
    // The score server's scheme, host and port; a run on another machine points it there.
    static String server = System.getProperty("score.server") == null ? "http://203.0.113.10" : System.getProperty("score.server");

    public ScoreClient(int mode) {
        this.mode = mode;
    }

    public final void run() {
        switch (mode) {
            case 0:
                try {
                    connection = (HttpConnection) Connector.open(server + "/wapsite/ShowScore.asp?game=ZIP_ZAP_ZOOM&series=60&top=10");
                    inputStream = connection.openInputStream();
                    connection.getType();

                    // getLength returns -1 when the size is unknown, which selects the
                    // byte-by-byte read below.
                    int tempLength = (int) connection.getLength();
                    int respCode = connection.getResponseCode();
                    if (respCode != HttpConnection.HTTP_OK) {
                        throw new Exception("Cannot connect ... " + respCode);
                    }

                    int tempLen;
                    String msg = "";

                    if (tempLength > 0) {
                        // The buffer holds at most 256 bytes, and reading stops when the declared
                        // length is used up or the stream ends early.
                        byte tempData[] = new byte[Math.min(tempLength, 256)];
                        int remaining = tempLength;
                        while (remaining > 0
                                && -1 != (tempLen = inputStream.read(tempData, 0, Math.min(remaining, tempData.length)))) {
                            for (int i = 0; i < tempLen; i++) {
                                // Each byte is appended as one char with no charset decoding.
                                msg += (char) tempData[i];
                            }
                            remaining -= tempLen;
                        }
                    } else {
                        while (-1 != (tempLen = inputStream.read())) {
                            msg = msg + (char) tempLen;
                        }
                    }
                    if (msg != null) {
                        ScoreStore.parseTop(msg);
                    }
                } catch (Exception e) {
                    // Any failure, including a status other than 200, clears all three fetch
                    // flags.
                    GameCanvas.fetchRequested = false;
                    GameCanvas.fetchStarted = false;
                    GameCanvas.fetchDone = false;
                } finally {
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                            inputStream = null;
                        }
                        if (connection != null) {
                            connection.close();
                            connection = null;
                        }
                    } catch (Exception e) {
                    }
                }
                break;
            case 1:
                HttpConnection connection = null;
                int responseCode;
                try {
                    // The name and score are placed directly into the query string.
                    String url = server + "/wapsite/SubmitScore.asp?game=ZIP_ZAP_ZOOM&name=" + GameCanvas.playerName + "&score=" + GameCanvasScreen.score + "&series=60";
                    connection = (HttpConnection) Connector.open(url);
                    responseCode = connection.getResponseCode();
                    // Counts as success only on status 200.
                    GameCanvas.submitSucceeded = responseCode == HttpConnection.HTTP_OK;
                } catch (Exception e) {
                    GameCanvas.submitSucceeded = false;
                } finally {
                    try {
                        if (connection != null) {
                            connection.close();
                            connection = null;
                        }
                    } catch (Exception e) {
                    }
                    // Set in finally, so waiting code sees completion after failures too.
                    GameCanvas.submitResponded = true;
                    GameCanvas.submitFinished = true;
                }
                break;
        }
    }

    /**
     * Any exception is swallowed, including one from a field already cleared; in that case the
     * closes that follow are skipped.
     */
    static void closeConnection() {
        try {
            inputStream.close();
            inputStream = null;
            connection.close();
            connection = null;
        } catch (Exception e) {
        }
    }
}
