/*
 * Stand-in for the game's online score server, which is not rebuilt here: a small HTTP server
 * that answers the two requests ScoreClient makes. It keeps the scores submitted to it, per game
 * and series, for as long as it runs. Start it with the port to listen on:
 * java -cp target/classes scoreserver.ScoreServer 8080
 */
package scoreserver;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer {

    /** Name and score pairs, by game and series. */
    private final Map<String, List<Object[]>> scores = new HashMap<String, List<Object[]>>();
    private final HttpServer server;

    public ScoreServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/wapsite/ShowScore.asp", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = query(exchange);
                StringBuilder body = new StringBuilder();
                synchronized (scores) {
                    List<Object[]> list = list(query);
                    int top = Math.min(Integer.parseInt(query.get("top")), list.size());
                    for (int i = 0; i < top; i++) {
                        body.append(list.get(i)[0]).append("~~").append(list.get(i)[1]).append("~~");
                    }
                }
                reply(exchange, body.length() == 0 ? "null~~null" : body.toString());
            }
        });
        server.createContext("/wapsite/SubmitScore.asp", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = query(exchange);
                synchronized (scores) {
                    List<Object[]> list = list(query);
                    list.add(new Object[] {query.get("name"), Integer.valueOf(query.get("score"))});
                    Collections.sort(list, new Comparator<Object[]>() {
                        public int compare(Object[] a, Object[] b) {
                            return ((Integer) b[1]).compareTo((Integer) a[1]);
                        }
                    });
                }
                reply(exchange, "OK");
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private List<Object[]> list(Map<String, String> query) {
        String key = query.get("game") + "/" + query.get("series");
        if (!scores.containsKey(key)) {
            scores.put(key, new ArrayList<Object[]>());
        }
        return scores.get(key);
    }

    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : (raw == null ? "" : raw).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        ScoreServer server = new ScoreServer(Integer.parseInt(args[0]));
        System.out.println("score server listening on 127.0.0.1:" + server.port());
    }
}
