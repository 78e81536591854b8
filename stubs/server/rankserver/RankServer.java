// Stand-in for the game's rank server (the REST backend behind RankService, LevelService and
// OverallService): ranks the users of a JSON file, reread on every request.
// GET <prefix>/getUserRank/{user}, getUsersLevel/{user}, getUsersOverall/{user} answer
// {"index": the user's 1-based place or 0 if not ranked, "userList": [...]}. As the leaderboard
// adapters read it, userList is the top ten, followed, when the user is below them, by the users
// ranked from ten above to ten below the user.
package rankserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RankServer {
    /**
     * Each pair maps a path segment to the JSON field its list ranks by; for example,
     * getUsersLevel ranks by each user's "level".
     */
    private static final String[][] LISTS = {{"getUserRank", "score"}, {"getUsersLevel", "level"}, {"getUsersOverall", "overall"}};
    private final HttpServer server;
    private final Path usersFile;

    private RankServer(int port, Path usersFile) throws IOException {
        this.usersFile = usersFile;
        // Backlog 0 lets the system choose its default queue length.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // A single context for "/" sends every path to handle, which answers 404 itself for paths
        // it does not know.
        server.createContext("/", this::handle);
    }

    /**
     * The constructor only binds the socket, and serving begins here.
     */
    public static RankServer start(int port, Path usersFile) throws IOException {
        RankServer rankServer = new RankServer(port, usersFile);
        rankServer.server.start();
        return rankServer;
    }

    public void stop() {
        // Delay 0 stops at once, without waiting for exchanges that are still running.
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        System.out.println("rank server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        String[] segments = exchange.getRequestURI().getPath().split("/");
        String field = null, user = null;
        // The loop stops one segment short of the end, so the user segment always exists. A later
        // match overrides an earlier one: /getUserRank/a/getUsersLevel/b ranks b by level. A list
        // name as the last segment leaves field null, which gives 404.
        for (int i = 0; i < segments.length - 1; i++) {
            for (String[] list : LISTS) {
                if (list[0].equals(segments[i])) {
                    field = list[1];
                    user = segments[i + 1];
                }
            }
        }
        byte[] body;
        int status = 200;
        if (field == null || !"GET".equals(exchange.getRequestMethod())) {
            status = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        } else {
            body = rank(field, user).toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject rank(final String field, String user) throws IOException {
        List<JsonObject> users = new ArrayList<>();
        // The file is reread on every call, so edits show on the next request. It must hold a JSON
        // array of objects.
        for (JsonElement element : new Gson().fromJson(Files.readString(usersFile), JsonArray.class)) {
            users.add(element.getAsJsonObject());
        }
        // Sorts highest first, with a missing field counting as 0; List.sort is stable, so tied
        // users keep their file order.
        users.sort(Comparator.comparingDouble((JsonObject u) -> u.has(field) ? u.get(field).getAsDouble() : 0).reversed());
        int index = 0;
        for (int i = 0; i < users.size(); i++) {
            // The rank is written into the parsed objects, so each entry in userList carries its
            // own place.
            users.get(i).addProperty("rank", i + 1);
            // A user without userId never matches, and with duplicate ids the last one wins.
            if (user.equals(users.get(i).has("userId") ? users.get(i).get("userId").getAsString() : null)) {
                index = i + 1;
            }
        }
        JsonArray userList = new JsonArray();
        users.stream().limit(10).forEach(userList::add);
        if (index > 10) {
            // For index 15 of 30 users, subList(4, 25) holds places 5 to 25: ten above the user,
            // the user, and ten below. Places 5 to 10 are therefore also in the top ten.
            users.subList(index - 11, Math.min(index + 10, users.size())).forEach(userList::add);
        }
        JsonObject response = new JsonObject();
        response.addProperty("index", index);
        response.add("userList", userList);
        return response;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("rank server: listening on 127.0.0.1:" + args[0]);
    }
}
