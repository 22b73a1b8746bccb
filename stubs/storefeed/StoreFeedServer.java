/*
 * Stand-in for the spreadsheet service that serves the theme store's feed (the list feed of one
 * worksheet, as JSON) and for the image host that its rows link to. It serves one folder over HTTP
 * on this machine's loopback address:
 * <ul>
 * <li>{@code <...>/public/values?alt=json}: the folder's feed.json, with each "{server}" in it
 * replaced by this server's address, so the rows' links point back at this server;</li>
 * <li>{@code /images/<file>=<size>}: the folder's images/&lt;file&gt; (one placeholder for every
 * size the link asks for).</li>
 * </ul>
 * Any other path is answered with 404. By hand, from the
 * project folder: {@code java -cp target/classes storefeed.StoreFeedServer [port] [folder]} (port 0
 * or none: a free one; folder: stubs/storefeed); it prints the base URL for the store's
 * KEY_STORE_BASE_URL setting.
 */
package storefeed;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class StoreFeedServer {
    private final HttpServer server;
    private final File folder;

    public StoreFeedServer(File folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The list feed's base URL, as StoreActivty's Retrofit takes it (ends in "/"). */
    public String getBaseUrl() {
        return getAddress() + "/feeds/list/store/1/public/";
    }

    public void stop() {
        server.stop(0);
    }

    private String getAddress() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        try {
            // Any path ending in "/public/values" gets the same feed.json, whatever spreadsheet
            // key or worksheet number comes before it, unlike the real service, which serves a
            // separate feed for each.
            if (path.endsWith("/public/values") && "alt=json".equals(query)) {
                File feed = new File(folder, "feed.json");
                String json = new String(Files.readAllBytes(feed.toPath()), StandardCharsets.UTF_8);
                send(exchange, 200, "application/json; charset=UTF-8",
                        json.replace("{server}", getAddress()).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/images/")) {
                String name = path.substring("/images/".length());
                int size = name.indexOf('=');
                File image = new File(new File(folder, "images"), size < 0 ? name : name.substring(0, size));
                // Every image is sent as "image/png", whatever format the file actually holds.
                if (image.isFile())
                    send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
                else
                    send(exchange, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File folder = new File(args.length > 1 ? args[1] : "stubs/storefeed");
        StoreFeedServer server = new StoreFeedServer(folder, port);
        System.out.println("Store feed of " + folder + " at " + server.getBaseUrl());
    }
}
