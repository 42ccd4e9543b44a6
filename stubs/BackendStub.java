/*
 * Stand-in for the app's HTTP JSON service, which can't be had here (see README). It keeps users,
 * buildings and games in memory, seeded from stubs/seed.txt, and computes every answer from that
 * state. Run it alone with: java stubs/BackendStub.java <port>
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BackendStub {

    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm a", Locale.US);

    record User(String userName, String password, long employeeId) {
    }

    record Building(String id, String name, String timeZone, long employeeId) {
    }

    static class Game {
        long id;
        String buildingId, name;
        Instant start, end;
        long goal, workplanCount, extendedTime;
    }

    final List<User> users = new ArrayList<>();
    final List<Building> buildings = new ArrayList<>();
    final List<Game> games = new ArrayList<>();
    long nextGameId = 1;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18480;
        BackendStub stub = new BackendStub();
        stub.seed(Path.of("stubs/seed.txt"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", stub::handle);
        server.start();
        System.out.println("BackendStub listening on 127.0.0.1:" + port);
    }

    void seed(Path file) throws IOException {
        Instant now = Instant.now().truncatedTo(ChronoUnit.MINUTES);
        for (String line : Files.readAllLines(file)) {
            String[] f = line.split("\\|");
            switch (f[0]) {
                case "user" -> users.add(new User(f[1], f[2], Long.parseLong(f[3])));
                case "building" -> buildings.add(new Building(f[1], f[2], f[3], Long.parseLong(f[4])));
                case "game" -> {
                    Instant start = now.plus(Duration.ofMinutes(Long.parseLong(f[3])));
                    addGame(f[1], f[2], start, start.plus(Duration.ofMinutes(Long.parseLong(f[4]))),
                            Long.parseLong(f[5]), Long.parseLong(f[6]), Long.parseLong(f[7]));
                }
                default -> {
                }
            }
        }
    }

    Game addGame(String buildingId, String name, Instant start, Instant end, long goal, long workplanCount, long extendedTime) {
        Game g = new Game();
        g.id = nextGameId++;
        g.buildingId = buildingId;
        g.name = name;
        g.start = start;
        g.end = end;
        g.goal = goal;
        g.workplanCount = workplanCount;
        g.extendedTime = extendedTime;
        games.add(g);
        return g;
    }

    synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String param = query == null ? "" : query.substring(query.indexOf('=') + 1);
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, Object> body = text.isBlank() ? Map.of() : (Map<String, Object>) new Json(text).value();
        String reply;
        try {
            reply = switch (path.substring(path.lastIndexOf('/') + 1)) {
                case "login.htm" -> login(body);
                case "buildingList.htm" -> buildingList(param);
                case "getGameList.htm" -> gameList(param);
                case "createGame.htm" -> createGame(body);
                case "updateGame.htm" -> updateGame(body);
                case "deleteGame.htm" -> games.removeIf(g -> g.id == number(body.get("projectId"))) ? "success" : "failure";
                case "forgotPassword.htm" -> users.stream().anyMatch(u -> u.userName.equals(body.get("username"))) ? "success" : "failure";
                default -> null;
            };
        } catch (RuntimeException e) {
            reply = "{\"message\":" + quote("Bad request: " + e.getMessage()) + "}";
        }
        byte[] out = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    String login(Map<String, Object> body) {
        for (User u : users) {
            if (u.userName.equals(body.get("username")) && u.password.equals(body.get("password"))) {
                return "{\"employeeId\":" + u.employeeId + "}";
            }
        }
        return "{\"message\":\"Invalid user name or password\"}";
    }

    String buildingList(String employeeId) {
        List<String> out = new ArrayList<>();
        for (Building b : buildings) {
            if (String.valueOf(b.employeeId).equals(employeeId)) {
                out.add("{\"buildingId\":" + quote(b.id) + ",\"buildingName\":" + quote(b.name)
                        + ",\"timeZone\":" + quote(b.timeZone) + "}");
            }
        }
        return "[" + String.join(",", out) + "]";
    }

    String gameList(String buildingId) {
        ZoneId zone = zone(buildingId);
        Instant now = Instant.now();
        List<String> current = new ArrayList<>(), past = new ArrayList<>();
        games.sort((a, b) -> a.start.compareTo(b.start));
        for (Game g : games) {
            if (!g.buildingId.equals(buildingId)) {
                continue;
            }
            String phaseId, phase;
            if (now.isBefore(g.start)) {
                phaseId = "60907";
                phase = "Created";
            } else if (now.isBefore(g.end)) {
                phaseId = "60908";
                phase = "Started";
            } else if (g.workplanCount >= g.goal) {
                phaseId = "60909";
                phase = "Target Achieved";
            } else {
                phaseId = "60911";
                phase = "Target Not Achieved";
            }
            String json = "{\"projectId\":" + g.id + ",\"projectName\":" + quote(g.name) + ",\"projectValue\":" + g.goal
                    + ",\"startDate\":" + quote(DATE.format(g.start.atZone(zone))) + ",\"endDate\":" + quote(DATE.format(g.end.atZone(zone)))
                    + ",\"extendedTime\":\"" + g.extendedTime + "\",\"workplanCount\":" + g.workplanCount
                    + ",\"phase\":" + quote(phase) + ",\"phaseId\":" + quote(phaseId) + "}";
            (now.isBefore(g.end) ? current : past).add(json);
        }
        return "{\"current\":[" + String.join(",", current) + "],\"past\":[" + String.join(",", past) + "]}";
    }

    String createGame(Map<String, Object> body) {
        String buildingId = String.valueOf(body.get("buildingId"));
        ZoneId zone = zone(buildingId);
        ZonedDateTime start = parse(body.get("startDate"), zone), end = parse(body.get("endDate"), zone);
        long goal = number(body.get("projectValue")), extended = number(body.get("extendedTime"));
        String name = body.get("buildingName") + " Happy Hour";
        Game first = addGame(buildingId, name, start.toInstant(), end.toInstant(), goal, 0, extended);
        if (number(body.get("isRecurring")) == 1) {
            ZonedDateTime last = parse(body.get("recurringEndDate"), zone);
            List<Long> days = new ArrayList<>();
            for (Object d : (List<Object>) body.get("days")) {
                days.add(number(d));
            }
            for (int k = 1; !start.plusDays(k).isAfter(last); k++) {
                if (days.contains((long) start.plusDays(k).getDayOfWeek().getValue() % 7)) {
                    addGame(buildingId, name, start.plusDays(k).toInstant(), end.plusDays(k).toInstant(), goal, 0, extended);
                }
            }
        }
        return "{\"message\":\"success\",\"projectId\":" + first.id + "}";
    }

    String updateGame(Map<String, Object> body) {
        long id = number(body.get("projectId"));
        for (Game g : games) {
            if (g.id == id) {
                ZoneId zone = zone(g.buildingId);
                g.start = parse(body.get("startDate"), zone).toInstant();
                g.end = parse(body.get("endDate"), zone).toInstant();
                g.extendedTime = number(body.get("extendedTime"));
                g.goal = number(body.get("projectValue"));
                return "{\"projectId\":" + g.id + "}";
            }
        }
        return "{\"message\":\"Game not found\"}";
    }

    ZoneId zone(String buildingId) {
        for (Building b : buildings) {
            if (b.id.equals(buildingId)) {
                return ZoneId.of(b.timeZone);
            }
        }
        return ZoneId.of("UTC");
    }

    static ZonedDateTime parse(Object date, ZoneId zone) {
        return LocalDateTime.parse(String.valueOf(date), DATE).atZone(zone);
    }

    /** The app sends numbers as JSON numbers or as strings, so both are read. */
    static long number(Object value) {
        return value instanceof Number n ? n.longValue() : Long.parseLong(String.valueOf(value).trim());
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    /** A small reader of the JSON request bodies: objects, arrays, strings, numbers, literals. */
    static class Json {
        final String s;
        int i;

        Json(String s) {
            this.s = s;
        }

        Object value() {
            skip();
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                while (next() != '}') {
                    i--;
                    String key = (String) value();
                    next();
                    map.put(key, value());
                    if (next() != ',') {
                        i--;
                    }
                }
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                while (next() != ']') {
                    i--;
                    list.add(value());
                    if (next() != ',') {
                        i--;
                    }
                }
                return list;
            }
            if (c == '"') {
                StringBuilder sb = new StringBuilder();
                for (i++; s.charAt(i) != '"'; i++) {
                    if (s.charAt(i) == '\\') {
                        i++;
                        char e = s.charAt(i);
                        if (e == 'u') {
                            sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                            i += 4;
                        } else {
                            sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e);
                        }
                    } else {
                        sb.append(s.charAt(i));
                    }
                }
                i++;
                return sb.toString();
            }
            int from = i;
            while (i < s.length() && ",}] \n\r\t".indexOf(s.charAt(i)) < 0) {
                i++;
            }
            String word = s.substring(from, i);
            return switch (word) {
                case "true" -> Boolean.TRUE;
                case "false" -> Boolean.FALSE;
                case "null" -> null;
                default -> word.contains(".") ? (Object) Double.parseDouble(word) : (Object) Long.parseLong(word);
            };
        }

        /** Skips white space and returns the next character, stepping past it. */
        char next() {
            skip();
            return s.charAt(i++);
        }

        void skip() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }
    }
}
