/*
 * Stand-in for the medicine search service that SearchMedicineActivity asks (GET
 * /webservices/search?name=..&type=autocomplete&pageSize=..&pageNumber=..), which can't be had
 * here. It serves the medicines of a data file (one "name,dose form,power" a line) on this
 * machine: the names that the typed text starts, or that one of their words starts (ignoring
 * case), those starting the name first, then by name; one page of them as
 * {"result":[{"name":..,"pForm":..,"power":..}]}.
 *
 * Start: java stubs/medicine-search/medicinesearch/MedicineSearchServer.java [port] [data file]
 * (defaults 8765, the app's medicine_service_url setting, and stubs/medicine-search/medicines.csv).
 */
package medicinesearch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MedicineSearchServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/medicine-search/medicines.csv");
        start(port, data);
        System.out.println("medicine search stand-in on http://127.0.0.1:" + port + "/webservices/search");
    }

    public static HttpServer start(int port, Path dataFile) throws IOException {
        List<String[]> medicines = new ArrayList<>();
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            String[] fields = line.split(",", -1);
            if (fields.length == 3 && !line.startsWith("#")) {
                medicines.add(new String[]{fields[0].trim(), fields[1].trim(), fields[2].trim()});
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/webservices/search", exchange -> answer(exchange, medicines));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, List<String[]> medicines) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String name = query.getOrDefault("name", "").trim().toLowerCase(Locale.ROOT);
        int status = 200;
        String body;
        try {
            int pageSize = Integer.parseInt(query.getOrDefault("pageSize", "10"));
            int pageNumber = Integer.parseInt(query.getOrDefault("pageNumber", "0"));
            if (name.isEmpty() || pageSize < 1 || pageNumber < 0) {
                throw new NumberFormatException("name, pageSize and pageNumber are needed");
            }
            List<String[]> matches = new ArrayList<>();
            for (String[] medicine : medicines) {
                if (rank(medicine[0], name) >= 0) {
                    matches.add(medicine);
                }
            }
            matches.sort((a, b) -> rank(a[0], name) != rank(b[0], name)
                    ? rank(a[0], name) - rank(b[0], name) : a[0].compareToIgnoreCase(b[0]));
            StringBuilder json = new StringBuilder("{\"result\":[");
            int from = Math.min(matches.size(), pageNumber * pageSize);
            int to = Math.min(matches.size(), from + pageSize);
            for (int i = from; i < to; i++) {
                String[] medicine = matches.get(i);
                json.append(i > from ? "," : "").append("{\"name\":").append(quote(medicine[0]))
                        .append(",\"pForm\":").append(quote(medicine[1]))
                        .append(",\"power\":").append(quote(medicine[2])).append('}');
            }
            body = json.append("],\"total\":").append(matches.size()).append('}').toString();
        } catch (NumberFormatException e) {
            status = 400;
            body = "{\"error\":" + quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** 0 when the name starts with the text, 1 when a later word does, -1 when neither. */
    private static int rank(String medicineName, String text) {
        String lower = medicineName.toLowerCase(Locale.ROOT);
        if (lower.startsWith(text)) {
            return 0;
        }
        for (String word : lower.split("[\\s\\-/()]+")) {
            if (word.startsWith(text)) {
                return 1;
            }
        }
        return -1;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static String quote(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                quoted.append('\\').append(c);
            } else if (c < 0x20) {
                quoted.append(String.format("\\u%04x", (int) c));
            } else {
                quoted.append(c);
            }
        }
        return quoted.append('"').toString();
    }
}
