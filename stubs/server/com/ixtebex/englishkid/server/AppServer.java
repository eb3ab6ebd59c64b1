/* Replacement of the app's own server (server.example, scores.example, leaderboard.example and the
 * version check), which can't be had here: a small working server on the JDK's HTTP server that keeps
 * users, passcodes, avatars and scores in memory and answers each endpoint in the form the app reads.
 * Tests start it on 127.0.0.1 and point AppUtils.serverAddress at it. */
package com.ixtebex.englishkid.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class AppServer {
    /** Rows of a leaderboard page. */
    public static final int PAGE_SIZE = 100;

    private static final class User {
        final int id;
        final String passcode;
        String name;
        String avatar;
        int score;
        int abcCourse;
        int preschool;
        int vocabCourse;

        User(int id, String passcode, String name, String avatar) {
            this.id = id;
            this.passcode = passcode;
            this.name = name;
            this.avatar = avatar;
        }
    }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    /** Day number -> user id -> points scored that day. */
    private final Map<Integer, Map<Integer, Integer>> daily = new HashMap<>();
    private final Random random = new Random();
    private int today;
    private String latestVersion = "1.0";
    private HttpServer http;

    /** Listens on 127.0.0.1 at a free port. */
    public AppServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    /** The base the app's server setting takes, e.g. http://127.0.0.1:40123 */
    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** A new day begins: today's board starts empty and the day before becomes yesterday's. */
    public synchronized void nextDay() {
        today++;
    }

    /** The version the store offers now, which the version check answers. */
    public synchronized void setLatestVersion(String version) {
        latestVersion = version;
    }

    // ---- the server's jobs (the endpoints below call these) ----

    /** Registers a user and gives back the new id; the passcode is made here. */
    public synchronized int register(String name, String avatar) {
        int id = users.size() + 1;
        StringBuilder passcode = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            passcode.append("abcdefghijkmnpqrstuvwxyz23456789".charAt(random.nextInt(32)));
        }
        users.put(id, new User(id, passcode.toString(), name, avatar));
        return id;
    }

    /** Keeps a user's best total score and adds the points scored since the last report to today's. */
    public synchronized void report(int userId, int score, int addScore) {
        User user = users.get(userId);
        if (user == null) {
            return;
        }
        user.score = Math.max(user.score, score);
        addToday(user, addScore);
    }

    /** What the server holds of a user: name|avatar|score, or null for an unknown id. */
    public synchronized String describe(int userId) {
        User user = users.get(userId);
        return user == null ? null : user.name + "|" + user.avatar + "|" + user.score;
    }

    public synchronized String passcode(int userId) {
        User user = users.get(userId);
        return user == null ? null : user.passcode;
    }

    private void addToday(User user, int points) {
        if (points > 0) {
            daily.computeIfAbsent(today, d -> new HashMap<>()).merge(user.id, points, Integer::sum);
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream in = exchange.getRequestBody()) {
            parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
        }
        String path = exchange.getRequestURI().getPath();
        String body;
        synchronized (this) {
            body = answer(path.substring(path.lastIndexOf('/') + 1), params);
        }
        byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String endpoint, Map<String, String> p) {
        User user = users.get(toInt(p.get("userid")));
        switch (endpoint) {
            case "new_user_v4.php": {
                String name = p.getOrDefault("name", "").trim();
                if (name.isEmpty()) {
                    return "[]";
                }
                User created = users.get(register(name, p.getOrDefault("avatar", "")));
                return "[" + obj("userid", created.id, "passcode", created.passcode) + "]";
            }
            case "edituser.php": {
                String name = p.getOrDefault("name", "").trim();
                if (user == null || name.isEmpty()) {
                    return "[]";
                }
                user.name = name;
                return "[" + obj("userid", user.id, "passcode", user.passcode) + "]";
            }
            case "editavatar.php":
                if (user == null) {
                    return "[]";
                }
                user.avatar = p.getOrDefault("avatar", user.avatar);
                return "[" + obj("userid", user.id) + "]";
            case "get_passcode.php":
                return user == null ? "[]" : "[" + obj("passcode", user.passcode) + "]";
            case "sync_user.php": {
                String code = p.getOrDefault("passcode", "").trim();
                for (User u : users.values()) {
                    if ((u.passcode + u.id).equalsIgnoreCase(code)) {
                        return "[" + obj("userid", u.id, "name", u.name, "score", u.score, "avatar", u.avatar,
                                "abccourse", u.abcCourse, "preschool", u.preschool, "vcourse", u.vocabCourse) + "]";
                    }
                }
                return "[]";
            }
            case "getscores_v6.php": {
                if (user != null) {
                    // a device that has lost the user's details (a new install with the id) gets the stored ones
                    user.name = orStored(p.get("name"), user.name);
                    user.avatar = orStored(p.get("avatar"), user.avatar);
                    user.abcCourse = Math.max(user.abcCourse, toInt(p.get("abccourse")));
                    user.vocabCourse = Math.max(user.vocabCourse, toInt(p.get("vocabcourse")));
                    user.preschool = Math.max(user.preschool, toInt(p.get("preschool")));
                    report(user.id, toInt(p.get("score")), toInt(p.get("addscore")));
                }
                Map<Integer, Integer> totals = new HashMap<>();
                for (User u : users.values()) {
                    totals.put(u.id, u.score);
                }
                String info = user == null ? "" : obj("name", user.name, "score", user.score, "avatar", user.avatar,
                        "abccourse", user.abcCourse, "preschool", user.preschool, "vcourse", user.vocabCourse);
                return board(totals, user, toInt(p.get("page")), "[" + info + "]");
            }
            case "get_daily_scores.php":
            case "get_yesterday_scores.php": {
                if (user != null) {
                    addToday(user, toInt(p.get("addscore")));
                }
                int day = endpoint.startsWith("get_daily") ? today : today - 1;
                return board(daily.getOrDefault(day, new HashMap<>()), user, toInt(p.get("page")), null);
            }
            case "get_version.php":
                return "[" + obj("ver", latestVersion) + "]";
            default:
                return null;
        }
    }

    /** [[{rank}] or [], [the page's rows, best first], extra?] */
    private String board(Map<Integer, Integer> scores, User me, int page, String extra) {
        List<Integer> ranked = new ArrayList<>(scores.keySet());
        ranked.sort(Comparator.comparing((Integer id) -> -scores.get(id)).thenComparing(id -> id));
        StringBuilder out = new StringBuilder("[[");
        int myIndex = me == null ? -1 : ranked.indexOf(me.id);
        if (myIndex >= 0) {
            out.append(obj("rank", myIndex + 1));
        }
        out.append("],[");
        for (int i = Math.max(page, 0) * PAGE_SIZE; i < Math.min(ranked.size(), (Math.max(page, 0) + 1) * PAGE_SIZE); i++) {
            User u = users.get(ranked.get(i));
            if (out.charAt(out.length() - 1) != '[') {
                out.append(',');
            }
            out.append(obj("userid", u.id, "name", u.name, "score", scores.get(u.id), "avatar", u.avatar));
        }
        out.append(']');
        if (extra != null) {
            out.append(',').append(extra);
        }
        return out.append(']').toString();
    }

    private static String obj(Object... keysAndValues) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (i > 0) {
                out.append(',');
            }
            out.append(quote(String.valueOf(keysAndValues[i]))).append(':');
            Object value = keysAndValues[i + 1];
            out.append(value instanceof Integer ? value.toString() : quote(String.valueOf(value)));
        }
        return out.append('}').toString();
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < ' ') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String orStored(String sent, String stored) {
        return sent == null || sent.trim().isEmpty() || sent.equals(".") ? stored : sent;
    }

    private static int toInt(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
