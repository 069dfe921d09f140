package workouts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Stand-in for the workouts server, which can't be had here: answers detailsdisplay.php?id=N from
 * stubs/workouts/workouts.tsv and serves the images in stubs/workouts/images.
 */
public class DetailsServer {
    private static final Path DIR = Paths.get("stubs", "workouts");
    private static final String IMAGES = "http://workouts.example/workout/images/";
    private final HttpServer server;

    public DetailsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/workout/detailsdisplay.php", this::details);
        server.createContext("/workout/images/", this::image);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** {"data":[...]} with every row whose id equals the decoded id, each value a JSON string. */
    private void details(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String id = query == null ? "" : query.substring(query.indexOf('=') + 1);
        StringBuilder json = new StringBuilder();
        List<String> rows = Files.readAllLines(DIR.resolve("workouts.tsv"));
        for (String row : rows.subList(1, rows.size())) {
            String[] cols = row.split("\t");
            if (!cols[0].equals(id)) {
                continue;
            }
            // Each space-separated image name in the third column becomes a full URL under the
            // fixed host, and the URLs are joined with "xstream", so the images reach this server
            // only through the proxy.
            String imgurl = IMAGES + String.join("xstream" + IMAGES, cols[2].split(" "));
            json.append(json.length() == 0 ? "" : ",").append("{\"id\":").append(quote(cols[0]))
                    .append(",\"name\":").append(quote(cols[1])).append(",\"imgurl\":").append(quote(imgurl))
                    .append(",\"description\":").append(quote(cols[3])).append('}');
        }
        send(exchange, "application/json", ("{\"data\":[" + json + "]}").getBytes(StandardCharsets.UTF_8));
    }

    private static String quote(String value) {
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private void image(HttpExchange exchange) throws IOException {
        Path file = DIR.resolve("images").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
        if (!Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, "image/png", Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
