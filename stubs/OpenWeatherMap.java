/*
 * A stand-in for the weather service's current-weather call (GET /data/2.5/weather), which can't be
 * had here. It answers from a small CSV file, one row a place: name, lat, lon, temperature in
 * Kelvin, pressure, description, icon code. Start: java stubs/OpenWeatherMap.java PORT [DATA]
 * (listens on 127.0.0.1; the app reaches it as its HTTP proxy).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OpenWeatherMap {
    public static HttpServer start(int port, Path data) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.isBlank()) {
                rows.add(line.split(",", -1));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/data/2.5/weather", exchange -> answer(exchange, rows));
        server.start();
        return server;
    }

    static void answer(HttpExchange exchange, List<String[]> rows) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        String[] row = null;
        // Any appid value is accepted here; the real service rejects an invalid key with 401.
        if (!query.containsKey("appid")) {
            send(exchange, 401, "{\"cod\":401,\"message\":\"no appid given\"}");
            return;
        } else if (query.containsKey("q")) {
            for (String[] r : rows) {
                if (r[0].equalsIgnoreCase(query.get("q"))) {
                    row = r;
                }
            }
        } else if (query.containsKey("lat") && query.containsKey("lon")) {
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            double best = Double.MAX_VALUE;
            for (String[] r : rows) {
                double dLat = Double.parseDouble(r[1]) - lat;
                double dLon = (Double.parseDouble(r[2]) - lon) * Math.cos(Math.toRadians(lat));
                if (dLat * dLat + dLon * dLon < best) {
                    best = dLat * dLat + dLon * dLon;
                    row = r;
                }
            }
        }
        if (row == null) {
            send(exchange, 404, "{\"cod\":\"404\",\"message\":\"city not found\"}");
            return;
        }
        // The reply holds only weather, main.temp, main.pressure, name and cod, unlike the real
        // service, which also sends fields such as coord, wind and sys.
        send(exchange, 200, "{\"weather\":[{\"description\":\"" + row[5] + "\",\"icon\":\"" + row[6] + "\"}],"
                + "\"main\":{\"temp\":" + row[3] + ",\"pressure\":" + row[4] + "},\"name\":\"" + row[0] + "\",\"cod\":200}");
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of(args.length > 1 ? args[1] : "stubs/observations.csv"));
    }
}
