/*
 * Unlike OpenWeatherMap, every answer is computed from CSV rows plus fixed filler, so only the
 * shape of its replies holds here, not its data.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

/**
 * Stand-in, for runs and tests, for two servers the app talks to; it is not the real service.
 * 1. The OpenWeatherMap 2.5 API at weatherlib's fixed host api.openweathermap.org: runs set
 *    -Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port>, so its requests arrive as proxy requests and are
 *    answered by path: /data/2.5/weather and /data/2.5/forecast/daily (id=, or lat=&lon= for the nearest city),
 *    /data/2.5/find (q= name, or lat=&lon= nearest first, cnt=). Answers are computed per request from
 *    data/cities.csv in the unit asked (units=imperial F, metric C, else K). An unknown id gets a 404 body
 *    that is not JSON: weatherlib's parser then throws WeatherLibException (onWeatherError); OWM's own
 *    JSON error object would make it throw a NullPointerException out of the call instead.
 * 2. The app's own config and theme-list server (server_url): /config, /themes?post=&page=, /icon.png.
 * Data: system property stubs.data, default stubs/data (relative to the working directory).
 */
public class StubServer {
    private final HttpServer server;
    private final Path data = Paths.get(System.getProperty("stubs.data", "stubs/data"));
    private final byte[] icon;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x2E86C1));
        g.fillOval(4, 4, 40, 40);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        icon = png.toByteArray();
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] a) throws Exception {
        int port = a.length > 0 ? Integer.parseInt(a[0]) : 8765;
        start(port);
        System.out.println("stubs server on http://localhost:" + port + "/");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        String path = ex.getRequestURI().getPath(), u = q.get("units"), type = "application/json; charset=utf-8", out = null;
        byte[] body = null;
        List<String[]> cities = path.startsWith("/data/2.5/") ? rows("cities.csv") : null;
        switch (path) {
            case "/config": body = Files.readAllBytes(data.resolve("config.json")); break;
            case "/icon.png": type = "image/png"; body = icon; break;
            case "/themes": out = themes(q.get("post"), Integer.parseInt(q.getOrDefault("page", "0"))); break;
            case "/data/2.5/weather":
            case "/data/2.5/forecast/daily":
                String[] c = q.containsKey("id") ? cities.stream().filter(r -> r[0].equals(q.get("id"))).findFirst().orElse(null)
                        : near(cities, q).get(0);
                if (c != null) out = path.endsWith("weather") ? weather(c, u) : forecast(c, u, Integer.parseInt(q.getOrDefault("cnt", "7")));
                break;
            case "/data/2.5/find":
                // Only the text before a comma is matched, as a prefix of the city name; the
                // country code the real API reads after the comma is ignored.
                String name = q.containsKey("q") ? q.get("q").split(",")[0].toLowerCase(Locale.ROOT) : null;
                List<String> list = (name != null ? cities.stream().filter(r -> r[1].toLowerCase(Locale.ROOT).startsWith(name))
                        : near(cities, q).stream().limit(Integer.parseInt(q.getOrDefault("cnt", "10"))))
                        .map(r -> weather(r, u)).collect(Collectors.toList());
                out = "{\"message\":\"\",\"cod\":\"200\",\"count\":" + list.size() + ",\"list\":[" + String.join(",", list) + "]}";
        }
        if (out != null) body = out.getBytes(StandardCharsets.UTF_8);
        int code = body == null ? 404 : 200;
        if (body == null) { type = "text/plain"; body = "city not found".getBytes(StandardCharsets.UTF_8); }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    private List<String[]> rows(String file) throws IOException {
        return Files.readAllLines(data.resolve(file)).stream().skip(1).filter(l -> !l.isBlank())
                .map(l -> l.split(",")).collect(Collectors.toList());
    }

    /** Cities sorted by distance from the request's lat/lon. */
    private static List<String[]> near(List<String[]> cities, Map<String, String> q) {
        double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("lon"));
        return cities.stream().sorted(Comparator.comparingDouble(r -> Math.pow(Double.parseDouble(r[3]) - lat, 2)
                + Math.pow((Double.parseDouble(r[4]) - lon) * Math.cos(Math.toRadians(lat)), 2))).collect(Collectors.toList());
    }

    private String themes(String post, int page) throws IOException {
        List<String> all = rows("themes.csv").stream().filter(r -> r[0].equals(post))
                .map(r -> String.format("{\"pkg\":\"%s\",\"name\":\"%s\",\"icon\":\"http://localhost:%d/icon.png\",\"new\":%s}",
                        r[1], r[2], server.getAddress().getPort(), r[3])).collect(Collectors.toList());
        int from = Math.min(all.size(), page * 6);
        return "{\"themes\":[" + String.join(",", all.subList(from, Math.min(all.size(), from + 6))) + "]}";
    }

    private static String t(double f, String u) {
        double v = "imperial".equals(u) ? f : (f - 32) * 5 / 9 + ("metric".equals(u) ? 0 : 273.15);
        return String.format(Locale.ROOT, "%.2f", v);
    }

    /** weather[0] entry, wind speed (m/s, mph for imperial) and cloud cover, from the condition id. */
    private static String cond(String[] c) {
        int id = Integer.parseInt(c[6]);
        // Icons always end in d, the day variant, where OpenWeatherMap gives the n variant at
        // night.
        String icon = id < 300 ? "11d" : id < 500 ? "09d" : id < 600 ? "10d" : id < 700 ? "13d" : id < 800 ? "50d"
                : "0" + Math.min(4, id - 799) + "d";
        return String.format("{\"id\":%d,\"main\":\"%s\",\"description\":\"%s\",\"icon\":\"%s\"}", id, c[7], c[8], icon);
    }

    /**
     * Wind speed, wind direction, pressure and humidity are fixed here, unlike the measured values
     * the real service returns.
     */
    private static String wind(String u) {
        return "imperial".equals(u) ? "11.18" : "5.00";
    }

    private static int clouds(String[] c) {
        int id = Integer.parseInt(c[6]);
        return id == 800 ? 0 : id > 800 ? (id - 800) * 25 : 90;
    }

    private static String weather(String[] c, String u) {
        double f = Double.parseDouble(c[5]);
        // Sunrise and sunset are always 06:00 and 18:00 UTC of the current day for every city,
        // where the real service gives them per place.
        long now = System.currentTimeMillis() / 1000, day = now / 86400 * 86400;
        return String.format(Locale.ROOT, "{\"coord\":{\"lon\":%s,\"lat\":%s},\"sys\":{\"country\":\"%s\",\"sunrise\":%d,\"sunset\":%d},"
                + "\"weather\":[%s],\"main\":{\"temp\":%s,\"temp_min\":%s,\"temp_max\":%s,\"pressure\":1013,\"humidity\":70},"
                + "\"wind\":{\"speed\":%s,\"deg\":240},\"clouds\":{\"all\":%d},\"dt\":%d,\"id\":%s,\"name\":\"%s\",\"cod\":200}",
                c[4], c[3], c[2], day + 6 * 3600, day + 18 * 3600, cond(c), t(f, u), t(f - 4, u), t(f + 4, u), wind(u),
                clouds(c), now, c[0], c[1]);
    }

    private static String forecast(String[] c, String u, int cnt) {
        double f = Double.parseDouble(c[5]);
        long noon = System.currentTimeMillis() / 86400000 * 86400 + 43200;
        List<String> days = new ArrayList<>();
        for (int i = 0; i < cnt; i++) days.add(String.format(Locale.ROOT, "{\"dt\":%d,\"temp\":{\"day\":%s,\"min\":%s,\"max\":%s,"
                + "\"night\":%s,\"eve\":%s,\"morn\":%s},\"pressure\":1013,\"humidity\":70,\"weather\":[%s],\"speed\":%s,\"deg\":240,"
                + "\"clouds\":%d}", noon + i * 86400L, t(f, u), t(f - 6, u), t(f + 4, u), t(f - 5, u), t(f - 1, u), t(f - 4, u),
                cond(c), wind(u), clouds(c)));
        // Population is always 0 here.
        return String.format("{\"cod\":\"200\",\"city\":{\"id\":%s,\"name\":\"%s\",\"coord\":{\"lon\":%s,\"lat\":%s},\"country\":\"%s\","
                + "\"population\":0},\"cnt\":%d,\"list\":[%s]}", c[0], c[1], c[4], c[3], c[2], cnt, String.join(",", days));
    }
}
