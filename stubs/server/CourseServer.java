// Stand-in for the course server that net.Api asks: serves GET /playDetail?id=... from a JSON file of courses
// keyed by id (default stubs/server/courses.json), on localhost only.
// Run: java -cp <gson jar> stubs/server/CourseServer.java [port] [courses file]   (port 8765 by default)

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CourseServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        String file = args.length > 1 ? args[1] : "stubs/server/courses.json";
        JsonObject courses = JsonParser.parseString(Files.readString(Paths.get(file), StandardCharsets.UTF_8))
                .getAsJsonObject();

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (!path.equals("/playDetail")) {
                answer(exchange, 404, "{\"error\":\"no such page\"}");
            } else if (!exchange.getRequestMethod().equals("GET")) {
                answer(exchange, 405, "{\"error\":\"GET only\"}");
            } else {
                JsonElement course = courses.get(queryParam(exchange.getRequestURI().getRawQuery(), "id"));
                if (course == null) {
                    answer(exchange, 404, "{\"error\":\"no such course\"}");
                } else {
                    answer(exchange, 200, course.toString());
                }
            }
        });
        server.start();
        System.out.println("listening on http://localhost:" + port + "/");
    }

    private static String queryParam(String query, String name) {
        if (query == null) {
            return "";
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static void answer(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
