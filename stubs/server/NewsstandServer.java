// Stand-in for the newsstand's own server (not to be had here), on the JDK's HttpServer alone.
// Run: java stubs/server/NewsstandServer.java PORT DATA_FOLDER; tests start it in-process.
// GET serves the data folder's files; login makes a user on first use; purchase records
// userId + issueId; purchases/{userId} lists them with the user's subscriptions from
// subscriptions.txt ("email magazineId start end"); pdf/{magazineId}/... needs ?userId= of a
// user who bought the issue or subscribes to the magazine, else 403.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps logins and bought issues in memory only, so they last only as long as the running server,
 * while subscriptions are reread from subscriptions.txt on each purchases or pdf request. handle
 * picks a branch by the request path: a pdf path that mayRead rejects ends in 403, and every other
 * path, allowed pdfs included, falls through to serving the file under the data folder. New user
 * ids count up from 1 by the number of users seen so far.
 */
public class NewsstandServer {
    private final Path data;
    private final HttpServer server;
    // requests are handled one at a time
    private final Map<String, String> emailByUserId = new HashMap<>();
    private final Map<String, Set<String>> issuesByUserId = new HashMap<>();

    public NewsstandServer(int port, Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        NewsstandServer server = new NewsstandServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Newsstand server on http://127.0.0.1:" + server.getPort() + "/");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        if (path.equals("login")) {
            Map<String, String> form = form(body);
            String email = form.getOrDefault("email", "");
            if (email.isEmpty() || form.getOrDefault("password", "").isEmpty()) {
                send(exchange, 400, "{\"error\":\"email and password are required\"}");
                return;
            }
            String userId = null;
            for (Map.Entry<String, String> user : emailByUserId.entrySet()) {
                if (user.getValue().equals(email)) {
                    userId = user.getKey();
                }
            }
            if (userId == null) {
                userId = String.valueOf(emailByUserId.size() + 1);
                emailByUserId.put(userId, email);
            }
            send(exchange, 200, "{\"userID\":\"" + userId + "\",\"country_Code\":\"IN\"}");
        } else if (path.equals("purchase")) {
            String userId = jsonField(body, "userId");
            String issueId = jsonField(body, "issueId");
            if (userId == null || issueId == null) {
                send(exchange, 200, "{\"flag\":\"0\"}");
                return;
            }
            issuesByUserId.computeIfAbsent(userId, id -> new HashSet<>()).add(issueId);
            send(exchange, 200, "{\"flag\":\"1\"}");
        } else if (path.startsWith("purchases/")) {
            String userId = path.substring("purchases/".length());
            List<String> issues = new ArrayList<>();
            for (String issueId : issuesByUserId.getOrDefault(userId, Set.of())) {
                issues.add("\"" + issueId + "\"");
            }
            List<String> subscriptions = new ArrayList<>();
            for (String[] s : subscriptions(userId)) {
                subscriptions.add("{\"magazineId\":\"" + s[1] + "\",\"startDate\":\"" + s[2]
                        + "\",\"endDate\":\"" + s[3] + "\"}");
            }
            send(exchange, 200, "{\"issues\":" + issues + ",\"subscriptions\":" + subscriptions + "}");
        } else if (path.startsWith("pdf/") && !mayRead(query.get("userId"), path.split("/"))) {
            send(exchange, 403, "{\"error\":\"not bought\"}");
        } else {
            Path file = data.resolve(path);
            if (!Files.isRegularFile(file)) {
                send(exchange, 404, "{\"error\":\"not found\"}");
                return;
            }
            byte[] bytes = Files.readAllBytes(file);
            exchange.sendResponseHeaders(200, 0);  // chunked, with no length
            exchange.getResponseBody().write(bytes);
            exchange.close();
        }
    }

    // pdf/{magazineId}/{editionId}.pdf
    private boolean mayRead(String userId, String[] pdfPath) throws IOException {
        if (pdfPath.length != 3) {
            return false;
        }
        String editionId = pdfPath[2].replaceFirst("\\.pdf$", "");
        if (issuesByUserId.getOrDefault(userId, Set.of()).contains(editionId)) {
            return true;
        }
        for (String[] s : subscriptions(userId)) {
            if (s[1].equals(pdfPath[1])) {
                return true;
            }
        }
        return false;
    }

    // {email, magazineId, startDate, endDate} of each of the user's subscriptions
    private List<String[]> subscriptions(String userId) throws IOException {
        List<String[]> subscriptions = new ArrayList<>();
        String email = emailByUserId.get(userId);
        Path file = data.resolve("subscriptions.txt");
        if (email != null && Files.exists(file)) {
            for (String line : Files.readAllLines(file)) {
                String[] s = line.trim().split("\\s+");
                if (s.length == 4 && s[0].equalsIgnoreCase(email)) {
                    subscriptions.add(s);
                }
            }
        }
        return subscriptions;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> form = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return form;
    }

    // a top-level string field of a flat JSON object, null when missing or empty
    private static String jsonField(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]+)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
