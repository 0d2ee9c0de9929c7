/*
 * Stand-in for the name-day server: answers GET /imieniny.php with the names celebrated today,
 * looked up in a calendar data file (stubs/namedays.txt: "MM-DD names" lines).
 *
 * Run on its own: java stubs/NameDayStub.java [port] [calendar file]
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NameDayStub {

    private final Map<String, String> calendar = new HashMap<>();
    private final HttpServer server;

    public static void main(String[] args) throws Exception {
        NameDayStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081,
                args.length > 1 ? args[1] : "stubs/namedays.txt");
        System.out.println("Name-day stand-in at http://127.0.0.1:" + stub.getPort() + "/imieniny.php");
    }

    /** Starts on the port (0 picks a free one) with the calendar of the data file. */
    public static NameDayStub start(int port, String calendarFile) throws Exception {
        return new NameDayStub(port, calendarFile);
    }

    private NameDayStub(int port, String calendarFile) throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(calendarFile), StandardCharsets.UTF_8);
        for (String line : lines) {
            if (!line.startsWith("#") && line.length() > 6) {
                calendar.put(line.substring(0, 5), line.substring(6).trim());
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/imieniny.php", exchange -> {
            LocalDate today = LocalDate.now();
            String key = String.format("%02d-%02d", today.getMonthValue(), today.getDayOfMonth());
            byte[] body = calendar.getOrDefault(key, "").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
