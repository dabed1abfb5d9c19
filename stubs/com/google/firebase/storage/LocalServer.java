// Stand-in for the Firebase Storage server behind the download URLs: an HTTP server on localhost serving the stand-in's
// stored objects, and the setting that sends https://firebasestorage.googleapis.com URLs (Glide, Picasso, ExoPlayer,
// PRDownloader) to it.
package com.google.firebase.storage;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.Executors;

final class LocalServer {

    static final String HOST = "firebasestorage.googleapis.com";
    // Kept process-wide, as the URL handlers are: the storage folder of the app that asked last, the server's address
    private static final String ROOT = "firebase.storage.root";
    private static final String ADDRESS = "firebase.storage.server";

    private LocalServer() {
    }

    /** The object's download URL in the real SDK's form; from now on the server serves it from root. */
    static Uri url(File root, String path) {
        serve(root);
        return new Uri.Builder().scheme("https").authority(HOST).appendEncodedPath("v0/b/default/o").appendPath(path)
                .appendQueryParameter("alt", "media")
                .appendQueryParameter("token", UUID.nameUUIDFromBytes(path.getBytes(StandardCharsets.UTF_8)).toString())
                .build();
    }

    /** Starts the server and routes the storage host to it, once per process. */
    private static synchronized void serve(File root) {
        System.setProperty(ROOT, root.getAbsolutePath());
        if (System.getProperty(ADDRESS) != null) {
            return;
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
            server.createContext("/v0/b/", LocalServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            final URL web = new URL("https://" + HOST + "/");
            URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Route(web) : null);
            System.setProperty(ADDRESS, "http://localhost:" + server.getAddress().getPort());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** GET /v0/b/{bucket}/o/{encoded path}: the object's bytes, or 404. */
    private static void handle(HttpExchange exchange) throws IOException {
        String raw = exchange.getRequestURI().getRawPath();
        File file = new File(System.getProperty(ROOT), URLDecoder.decode(raw.substring(raw.indexOf("/o/") + 3), StandardCharsets.UTF_8));
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        }
        exchange.close();
    }

    /** https: the storage host goes to the server here, every other host to the JDK's own handler (web's). */
    private static final class Route extends URLStreamHandler {
        private final URL web;

        Route(URL web) {
            this.web = web;
        }

        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            if (HOST.equals(u.getHost())) {
                return new URL(System.getProperty(ADDRESS) + u.getFile()).openConnection();
            }
            return new URL(web, u.toExternalForm()).openConnection();
        }

        @Override
        protected int getDefaultPort() {
            return 443;
        }
    }
}
