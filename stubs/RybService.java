/*
 * STAND-IN for the rythubazar price web service, which can't be had here. A small HTTP server on
 * 127.0.0.1 that answers only the calls WebService makes, from the CSV files in stubs/data:
 * the lists of states, districts, rythubazars and vegetables, the market nearest to a point
 * (by great-circle distance) and today's prices of markets, with up/down/equal statuses computed
 * from each row's previous and current price.
 *
 * Run from the project folder: java stubs/RybService.java [port]   (port 8765 by default, the one
 * the app's serviceurl and mainhomeurl strings name). Tests start it in-process with start(port).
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
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RybService {

    public static final int PORT = 8765;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Rythubazar stand-in service on http://127.0.0.1:" + (args.length > 0 ? args[0] : PORT) + "/");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> reply(exchange, "text/html",
                "<html><body><h3>Rythubazar</h3><p>Today's vegetable prices at your rythubazar.</p></body></html>"));
        server.createContext("/api/", RybService::api);
        server.start();
        return server;
    }

    private static void api(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String body;
        switch (call) {
            case "States":
            case "Districts":
            case "Rythubazars":
            case "Vegetables":
                body = json(table(call.toLowerCase()));
                break;
            case "NearestRythubazar":
                body = json(nearest(Double.parseDouble(query.get("latitude")), Double.parseDouble(query.get("longitude"))));
                break;
            case "TodayPrices":
                body = json(todayPrices(query));
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        reply(exchange, "application/json", body);
    }

    /** The market whose coordinates are nearest to the point. */
    static Map<String, String> nearest(double latitude, double longitude) {
        Map<String, String> best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Map<String, String> market : table("rythubazars")) {
            double lat1 = Math.toRadians(latitude), lat2 = Math.toRadians(Double.parseDouble(market.get("latitude")));
            double dLat = lat2 - lat1, dLon = Math.toRadians(Double.parseDouble(market.get("longitude")) - longitude);
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
            double distance = 2 * Math.asin(Math.sqrt(a));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = new LinkedHashMap<>();
                best.put("RythuBazarCode", market.get("RythuBazarCode"));
                best.put("RythuBazarName", market.get("RythuBazarName"));
            }
        }
        return best;
    }

    /**
     * Today's price rows of every market (AllRythubazars=true) or of the markets matching each
     * non-empty code given.
     */
    static List<Map<String, String>> todayPrices(Map<String, String> query) {
        boolean all = Boolean.parseBoolean(query.get("AllRythubazars"));
        Map<String, String> stateOfDistrict = new HashMap<>();
        for (Map<String, String> district : table("districts")) {
            stateOfDistrict.put(district.get("DistrictCode"), district.get("StateCode"));
        }
        Map<String, Map<String, String>> markets = new HashMap<>();
        for (Map<String, String> market : table("rythubazars")) {
            String district = market.get("DistrictCode");
            if (all || (matches(query.get("RythuBazarCode"), market.get("RythuBazarCode"))
                    && matches(query.get("DistrictCode"), district)
                    && matches(query.get("StateCode"), stateOfDistrict.get(district)))) {
                markets.put(market.get("RythuBazarCode"), market);
            }
        }
        Map<String, Map<String, String>> vegetables = new HashMap<>();
        for (Map<String, String> vegetable : table("vegetables")) {
            vegetables.put(vegetable.get("VegetableCode"), vegetable);
        }
        String today = "/Date(" + System.currentTimeMillis() + ")/";
        List<Map<String, String>> rows = new ArrayList<>();
        List<Map<String, String>> prices = table("prices");
        for (int i = 0; i < prices.size(); i++) {
            Map<String, String> price = prices.get(i);
            Map<String, String> market = markets.get(price.get("RythubazarCode"));
            if (market == null) {
                continue;
            }
            Map<String, String> vegetable = vegetables.get(price.get("VegetableCode"));
            Map<String, String> row = new LinkedHashMap<>();
            row.put("IdVegPrices", String.valueOf(i + 1));
            row.put("VegetableCode", price.get("VegetableCode"));
            row.put("IconName", vegetable.get("IconName"));
            row.put("VegetableName", vegetable.get("VegetableName"));
            row.put("Price", price.get("Price"));
            row.put("LocalMarketPrice", price.get("LocalMarketPrice"));
            row.put("RybPriceStatus", status(price.get("PreviousPrice"), price.get("Price")));
            row.put("LocalPriceStatus", status(price.get("PreviousLocalMarketPrice"), price.get("LocalMarketPrice")));
            row.put("RythuBazarName", market.get("RythuBazarName"));
            row.put("ReportedDate", today);
            row.put("RythubazarCode", price.get("RythubazarCode"));
            rows.add(row);
        }
        return rows;
    }

    private static boolean matches(String wanted, String value) {
        return wanted == null || wanted.isEmpty() || wanted.equals(value);
    }

    private static String status(String previous, String current) {
        int change = Double.compare(Double.parseDouble(current), Double.parseDouble(previous));
        return change > 0 ? "up" : change < 0 ? "down" : "equal";
    }

    /** Rows of stubs/data/NAME.csv, each keyed by the header's column names. */
    static List<Map<String, String>> table(String name) {
        try {
            List<String> lines = Files.readAllLines(Paths.get("stubs", "data", name + ".csv"), StandardCharsets.UTF_8);
            String[] header = lines.get(0).split(",");
            List<Map<String, String>> rows = new ArrayList<>();
            for (String line : lines.subList(1, lines.size())) {
                String[] cells = line.split(",", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int c = 0; c < header.length; c++) {
                    row.put(header[c], cells[c]);
                }
                rows.add(row);
            }
            return rows;
        } catch (IOException e) {
            throw new IllegalStateException("stubs/data/" + name + ".csv can't be read", e);
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static String json(Map<String, String> object) {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, String> field : object.entrySet()) {
            out.append(out.length() > 1 ? "," : "").append(quote(field.getKey())).append(':').append(quote(field.getValue()));
        }
        return out.append('}').toString();
    }

    private static String json(List<Map<String, String>> objects) {
        StringBuilder out = new StringBuilder("[");
        for (Map<String, String> object : objects) {
            out.append(out.length() > 1 ? "," : "").append(json(object));
        }
        return out.append(']').toString();
    }

    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void reply(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
