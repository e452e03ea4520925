import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the channel API server, which is not to be had. It answers from the data files
 * beside it:
 *   GET /channels, /update and every manifest path: data/PATH.json, with {base} replaced by this
 *       server's address; no such file gives HTTP 404.
 *   GET /epg/ID: data/epg/ID.tsv (start and end in minutes from now, title, manifest), as EPG
 *       items whose start and end are computed from the current time.
 *   GET /files/NAME: data/files/NAME as it is (the update's APK, channel images).
 * Start: java stubs/server/StubServer.java [port]   (default port 8080)
 */
public class StubServer {

    private static final Path DATA = Paths.get(System.getProperty("stub.data",
            Paths.get("stubs", "server", "data").toString()));
    private static final Pattern EPG = Pattern.compile("/epg/(\\d+)");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", StubServer::handle);
        server.start();
        System.out.println("Stand-in API server on http://localhost:" + port + "/ serving " + DATA);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        try {
            Matcher epg = EPG.matcher(path);
            if (path.startsWith("/files/")) {
                send(exchange, "application/octet-stream",
                        Files.readAllBytes(file(path.substring(1))));
            } else if (epg.matches()) {
                send(exchange, "application/json",
                        epg(file("epg/" + epg.group(1) + ".tsv")).getBytes(StandardCharsets.UTF_8));
            } else {
                String json = new String(Files.readAllBytes(file(path.substring(1) + ".json")),
                        StandardCharsets.UTF_8);
                send(exchange, "application/json",
                        json.replace("{base}", base).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | RuntimeException e) {
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
        System.out.println(exchange.getRequestMethod() + " " + path + " " + exchange.getResponseCode());
    }

    /** A file under the data folder; paths that leave it are refused. */
    private static Path file(String relative) throws IOException {
        Path file = DATA.resolve(relative).normalize();
        if (!file.startsWith(DATA.normalize()) || !Files.isRegularFile(file)) {
            throw new IOException("no such file: " + relative);
        }
        return file;
    }

    private static String epg(Path tsv) throws IOException {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm", Locale.US);
        long now = System.currentTimeMillis() / 60000 * 60000;
        StringBuilder json = new StringBuilder("[");
        List<String> lines = Files.readAllLines(tsv, StandardCharsets.UTF_8);
        for (int i = 0; i < lines.size(); i++) {
            String[] f = lines.get(i).split("\t");
            Date start = new Date(now + Long.parseLong(f[0]) * 60000);
            Date end = new Date(now + Long.parseLong(f[1]) * 60000);
            json.append(i == 0 ? "" : ",")
                    .append("{\"id\":").append(i + 1)
                    .append(",\"title\":\"").append(f[2].replace("\"", "\\\""))
                    .append("\",\"start\":\"").append(utc.format(start))
                    .append("\",\"end\":\"").append(utc.format(end))
                    .append("\",\"time\":\"").append(clock.format(start)).append(" - ").append(clock.format(end))
                    .append("\",\"manifest\":\"").append(f[3]).append("\"}");
        }
        return json.append("]").toString();
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
