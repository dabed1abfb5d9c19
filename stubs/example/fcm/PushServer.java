// Stand-in for the FCM send endpoint (https://fcm.googleapis.com/fcm/send): records each message it is sent.
package example.fcm;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * POST /fcm/send with an "Authorization: key=..." header and a JSON body {"to": token, "data": {...}}
 * is kept in arrival order and answered as one delivered message; a body without "to" gets 400, a
 * request without a key 401. It listens on this machine's loopback.
 */
public class PushServer {

    private final HttpServer server;
    private final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
    private long messageId;

    private PushServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on a free port of localhost. */
    public static PushServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        PushServer push = new PushServer(server);
        server.createContext("/fcm/send", push::handle);
        server.start();
        return push;
    }

    /** The base URL that stands for https://fcm.googleapis.com. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    /** The next message received, waiting up to the given seconds; null if none came. */
    public JSONObject next(long seconds) throws InterruptedException {
        return received.poll(seconds, TimeUnit.SECONDS);
    }

    /** Forgets the messages not yet taken. */
    public void clear() {
        received.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        String key = exchange.getRequestHeaders().getFirst("Authorization");
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                status = 405;
                body = "POST only";
            } else if (key == null || !key.startsWith("key=")) {
                status = 401;
                body = "Unauthorized";
            } else {
                JSONObject message = new JSONObject(read(exchange.getRequestBody()));
                if (!message.has("to")) {
                    status = 400;
                    body = "\"to\" missing";
                } else {
                    received.add(message);
                    body = new JSONObject().put("success", 1).put("failure", 0)
                            .put("results", new org.json.JSONArray().put(new JSONObject().put("message_id", "0:" + (++messageId)))).toString();
                }
            }
        } catch (JSONException e) {
            status = 400;
            body = e.getMessage();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
