/*
 * Stand-in for the Arcus font cloud, a server that can't be had. It serves over HTTP on this
 * machine what the fonts screen and its downloads read under <cloud base>fonts/: md5.xml (one line
 * "<md5> *<Name>.7z" per font), each font's <Name>.7z and its <Name>.png preview.
 *
 * The fonts come from a source folder (stubs/fontcloud): fonts/<Name>/ holds what goes into the
 * archive (a fonts/ folder with the font file, copied from a font this machine has, and its
 * fonts.xml), fonts/<Name>.png the preview (a solid-colour placeholder). At start each archive is
 * built with commons-compress and md5.xml is computed from the archives built.
 *
 * Tests start it in-process on a free port of 127.0.0.1 and point the app's setting
 * ARCUS_CLOUD_BASE_URL at getBaseUrl(). By hand: main [source folder] [port] prints the base URL.
 */
package fontcloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.apache.commons.compress.utils.SeekableInMemoryByteChannel;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FontCloudServer {

    private final File sourceDir;
    /** What is served under /fonts/, by file name. */
    private final Map<String, byte[]> files = new TreeMap<>();
    private HttpServer server;
    private ExecutorService executor;

    public FontCloudServer(File sourceDir) {
        this.sourceDir = sourceDir;
    }

    /** Builds the archives and md5.xml, then serves them on the port (0: a free one). */
    public FontCloudServer start(int port) throws IOException {
        File[] fonts = new File(sourceDir, "fonts").listFiles(File::isDirectory);
        if (fonts == null || fonts.length == 0)
            throw new IOException("no fonts in " + new File(sourceDir, "fonts"));
        Arrays.sort(fonts);
        StringBuilder index = new StringBuilder();
        for (File font : fonts) {
            String name = font.getName();
            byte[] archive = archive(font);
            files.put(name + ".7z", archive);
            files.put(name + ".png", Files.readAllBytes(new File(font.getParentFile(), name + ".png").toPath()));
            index.append(md5(archive)).append(" *").append(name).append(".7z\n");
        }
        files.put("md5.xml", index.toString().getBytes(StandardCharsets.UTF_8));

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/fonts/", this::serve);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return this;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The bytes served as /fonts/<name>, or null. */
    public byte[] getFile(String name) {
        return files.get(name);
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/fonts/".length());
        byte[] body = files.get(name);
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** A .7z of the folder's contents, entry names relative to it ("fonts/", "fonts/X.ttf"). */
    private static byte[] archive(File folder) throws IOException {
        SeekableInMemoryByteChannel channel = new SeekableInMemoryByteChannel();
        try (SevenZOutputFile out = new SevenZOutputFile(channel)) {
            add(out, folder, "");
        }
        return Arrays.copyOf(channel.array(), (int) channel.size());
    }

    private static void add(SevenZOutputFile out, File dir, String prefix) throws IOException {
        File[] children = dir.listFiles();
        Arrays.sort(children);
        for (File child : children) {
            SevenZArchiveEntry entry = out.createArchiveEntry(child, prefix + child.getName());
            out.putArchiveEntry(entry);
            if (child.isDirectory()) {
                out.closeArchiveEntry();
                add(out, child, prefix + child.getName() + "/");
            } else {
                out.write(Files.readAllBytes(child.toPath()));
                out.closeArchiveEntry();
            }
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        File source = new File(args.length > 0 ? args[0] : "stubs/fontcloud");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        FontCloudServer cloud = new FontCloudServer(source).start(port);
        System.out.println("Font cloud at " + cloud.getBaseUrl() + " (fonts/md5.xml): set the app's ARCUS_CLOUD_BASE_URL to it");
    }
}
