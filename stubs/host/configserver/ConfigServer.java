/*
 * Each request rereads the data file chosen by serve, so a switch applies from the next request.
 * The config needs a GET whose query has a lowercase language parameter. Image paths are checked
 * against the current data file, so a file without the dragon's img_name_mobile turns its images
 * into 404s. After stop, the next start opens a new port.
 */
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the game's config server (DownloadServerConfig.GAME_CONFIG) and its static file
 * host: a JDK HTTP server on 127.0.0.1 (free port). GET /game/config?language=xx answers the data
 * file of this folder as is, with @BASE_URL@ (the STATIC_URL entry) replaced by this server's
 * address; /mobile/ui/dragons/ui_NAME_1.png and ui_NAME_1@2x.png answer the placeholder images for
 * every img_name_mobile of the data file, 404 for others. Every request is logged. Files are read
 * from stubs/host/configserver under the working directory (the project's).
 */
public final class ConfigServer {
    /** The system property DownloadServerConfig.GAME_CONFIG reads. */
    public static final String PROPERTY = "dragoncity.gameConfigUrl";
    static final File DIR = new File("stubs/host/configserver");
    private static final Pattern IMAGE = Pattern.compile("/mobile/ui/dragons/ui_(.+)_1(@2x)?\\.png");
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private static HttpServer server;
    private static String base;
    private static volatile String dataFile = "game_config.json";

    private ConfigServer() {
    }

    /**
     * Starts the server once (later calls return the same address), sets the system property to
     * its config URL and returns that URL. Call it before DownloadServerConfig is first loaded.
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            base = "http://127.0.0.1:" + server.getAddress().getPort();
            server.createContext("/", ConfigServer::handle);
            server.start();
        }
        System.setProperty(PROPERTY, base + "/game/config");
        return base + "/game/config";
    }

    /** Stops the server (its dispatcher thread would keep a plain JVM from exiting). */
    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** Selects the data file of this folder the config answers from now on (e.g. no_dragons.json). */
    public static void serve(String fileName) {
        dataFile = fileName;
    }

    /** The requests received so far, as "/path?query". */
    public static List<String> requests() {
        return new ArrayList<String>(requests);
    }

    public static void clearRequests() {
        requests.clear();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        requests.add(path + (query == null ? "" : "?" + query));
        String config = new String(Files.readAllBytes(new File(DIR, dataFile).toPath()), StandardCharsets.UTF_8);
        Matcher image = IMAGE.matcher(path);
        boolean get = exchange.getRequestMethod().equals("GET");
        byte[] body = null;
        if (get && path.equals("/game/config") && query != null && query.matches("(.*&)?language=[a-z]+(&.*)?")) {
            body = config.replace("@BASE_URL@", base).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else if (get && image.matches() && config.matches("(?s).*\"img_name_mobile\"\\s*:\\s*\"" + Pattern.quote(image.group(1)) + "\".*")) {
            body = Files.readAllBytes(new File(DIR, image.group(2) == null ? "dragon_1.png" : "dragon_1@2x.png").toPath());
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
