// Stands in for the ad server that the SDK talks to (init, bids, insights, events, trackers, videos),
// so that the SDK, its example and its tests run on this machine. It is not the real service: it has
// one placement of each type and makes its bids from the request. Its videos are filler bytes that
// no player can decode. Run: java stubs/AdServer.java PORT (0 picks a free port); it prints its
// port, then one line for each request: method, path, body.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdServer {
    static final double PRICE_CEILING = 10;
    static final Map<String, Integer> PLACEMENTS = Map.of("banner-1", 1, "interstitial-1", 2, "rewarded-1", 3);
    static final AtomicInteger bids = new AtomicInteger();
    static final Map<String, Integer> eventsByNuid = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/", AdServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("AdServer listening on " + server.getAddress().getPort());
    }

    static void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        synchronized (System.out) {
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            System.out.flush();
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        int code = 200;
        byte[] answer = new byte[0];
        if (path.equals("/init")) {
            StringBuilder placements = new StringBuilder();
            PLACEMENTS.forEach((id, type) -> placements.append(placements.length() > 0 ? "," : "")
                    .append("{\"id\":\"").append(id).append("\",\"type\":").append(type).append("}"));
            answer = ("{\"placements\":[" + placements + "]}").getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/bid")) {
            String bid = bid(body, base);
            if (bid == null) {
                code = 204;
            } else {
                answer = bid.getBytes(StandardCharsets.UTF_8);
            }
        } else if (path.equals("/insights")) {
            int events = eventsByNuid.getOrDefault(field(body, "nuid"), 0);
            answer = ("{\"type\":" + field(body, "type") + ",\"id\":" + field(body, "id") + ",\"session_id\":"
                    + field(body, "session_id") + ",\"events\":" + events + "}").getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/event")) {
            eventsByNuid.merge(String.valueOf(field(body, "nuid")), 1, Integer::sum);
        } else if (path.startsWith("/video/")) {
            answer = new byte[64 * 1024];
        } else if (!path.startsWith("/track/")) {
            code = 404;
        }
        exchange.sendResponseHeaders(code, code == 204 ? -1 : answer.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(answer);
        }
    }

    /**
     * A bid for the requested placement, or null for no fill: an unknown placement, or a floor price
     * above the ceiling. The floor raises the price; the custom parameters, the content rating
     * and the publisher user id show in the markup.
     */
    static String bid(String request, String base) {
        Integer type = PLACEMENTS.get(field(request, "placement_id"));
        String floor = field(request, "floor_price");
        double price = 1 + (floor == null ? 0 : Double.parseDouble(floor));
        if (type == null || price - 1 > PRICE_CEILING) {
            return null;
        }
        int id = bids.incrementAndGet();
        String track = base + "/track/" + id;
        String markup = "<html><body style='margin:0;background:#fff3c4;color:#222'><h3>Ad " + id + "</h3>"
                + "<p>Content rating: " + field(request, "content_rating") + "</p>"
                + "<p>Custom parameters: " + object(request, "custom_parameters") + "</p>"
                + "<p>Player: " + field(request, "publisher_user_id") + "</p>"
                + "<button onclick=\"evrovel.postMessage('open" + track + "/link')\">Open</button>"
                + "<button onclick=\"evrovel.postMessage('unload')\">Close</button></body></html>";
        String html = "{\"type\":\"html\",\"adm\":" + quote(markup) + ",\"width\":%d,\"height\":%d,\"click_url\":\"" + track + "/link\"}";
        String creatives;
        String extra = "";
        if (type == 1) {
            creatives = String.format(html, 320, 50);
        } else if (type == 2) {
            creatives = String.format(html, 320, 480);
            extra = ",\"store_banner\":{\"title\":\"Get the game\",\"url\":\"" + track + "/store\","
                    + "\"delay_ms\":[2000,1000],\"auto_close_ms\":[4000,4000]}";
        } else {
            creatives = "{\"type\":\"video\",\"url\":\"" + base + "/video/" + id + ".mp4\",\"click_url\":\"" + track + "/link\""
                    + urls(track, "start", "q25", "q50", "q75", "complete", "click", "close") + "},"
                    + String.format(html, 320, 480);
        }
        return "{\"id\":\"bid-" + id + "\",\"price\":" + price + ",\"auto_click\":false,\"min_watch_time_ms\":"
                + (type == 3 ? 5000 : 3000) + ",\"impression_urls\":[\"" + track + "/impression\"],"
                + "\"creatives\":[" + creatives + "]" + extra + "}";
    }

    static String urls(String track, String... events) {
        StringBuilder urls = new StringBuilder();
        for (String event : events) {
            urls.append(",\"").append(event).append("_urls\":[\"").append(track).append("/").append(event).append("\"]");
        }
        return urls.toString();
    }

    /** The value of a string or number member of a flat JSON request, or null. */
    static String field(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\":(\"((?:[^\"\\\\]|\\\\.)*)\"|[-0-9.eE]+)").matcher(json);
        return !matcher.find() ? null : matcher.group(2) != null ? matcher.group(2) : matcher.group(1);
    }

    static String object(String json, String name) {
        Matcher matcher = Pattern.compile("\"" + name + "\":(\\{[^}]*\\})").matcher(json);
        return matcher.find() ? matcher.group(1) : "{}";
    }

    static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
