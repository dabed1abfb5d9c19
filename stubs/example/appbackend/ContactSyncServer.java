// Stand-in for the contact-sync server (https://app-backend.example/contactsync/{uid}): answers from the users in the Firestore stand-in.
package example.appbackend;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * POST /contactsync/{uid} with the form field phoneNumber (a comma list) gets back a JSON array of
 * the other users whose phone_no is in the list: phoneNumber, id, platform_name (their name) and
 * profile_pic (their user_photo, empty when none). It listens on this machine's loopback.
 */
public class ContactSyncServer {

    private final HttpServer server;

    private ContactSyncServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on a free port of localhost. */
    public static ContactSyncServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        ContactSyncServer sync = new ContactSyncServer(server);
        server.createContext("/contactsync/", sync::handle);
        server.start();
        return sync;
    }

    /** The base URL that stands for https://app-backend.example. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new IllegalArgumentException("POST only");
            }
            String self = exchange.getRequestURI().getPath().substring("/contactsync/".length());
            body = matches(self, numbers(read(exchange.getRequestBody()))).toString();
        } catch (IllegalArgumentException e) {
            status = 400;
            body = e.getMessage();
        } catch (Exception e) {
            status = 500;
            body = String.valueOf(e);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Set<String> numbers(String form) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals("phoneNumber")) {
                Set<String> numbers = new HashSet<>(Arrays.asList(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).split(",")));
                numbers.remove("");
                return numbers;
            }
        }
        throw new IllegalArgumentException("phoneNumber missing");
    }

    /** The store answers on the app's main looper, so this waits (on the server's thread) for it. */
    private static JSONArray matches(String self, Set<String> numbers) throws Exception {
        JSONArray out = new JSONArray();
        for (DocumentSnapshot user : Tasks.await(FirebaseFirestore.getInstance().collection("users").get(), 20, TimeUnit.SECONDS).getDocuments()) {
            String phone = user.getString("phone_no");
            if (phone != null && numbers.contains(phone) && !user.getId().equals(self)) {
                out.put(entry(user, phone));
            }
        }
        return out;
    }

    private static JSONObject entry(DocumentSnapshot user, String phone) throws JSONException {
        JSONObject entry = new JSONObject();
        entry.put("phoneNumber", phone);
        entry.put("id", user.getId());
        entry.put("platform_name", user.getString("name") == null ? "" : user.getString("name"));
        entry.put("profile_pic", user.getString("user_photo") == null ? "" : user.getString("user_photo"));
        return entry;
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
