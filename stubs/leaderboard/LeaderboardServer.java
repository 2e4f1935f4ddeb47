package leaderboard;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's leaderboard server (not rebuilt): a small HTTP server on loopback that
 * answers what ScoreBoard parses. /midn hands out a device id ("OK <id>"); /leaderboard with
 * ?ac=SubmitScore stores name and score and answers "NO" when the score is not in the top 10, and
 * ?ac=ScoreBoard answers "OK#name,score#..." best first.
 */
public class LeaderboardServer {
   private final HttpServer server;
   private final List<String[]> scores = new ArrayList<>();
   private int nextId = 1;

   /** Port 0 picks a free one; see getPort(). */
   public LeaderboardServer(int port) throws IOException {
      this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
      this.server.createContext("/midn", exchange -> reply(exchange, "OK " + this.newId()));
      this.server.createContext("/leaderboard", this::leaderboard);
   }

   public static void main(String[] args) throws IOException {
      LeaderboardServer server = new LeaderboardServer(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
      server.start();
      System.out.println("leaderboard stand-in on http://127.0.0.1:" + server.getPort());
   }

   public void start() {
      this.server.start();
   }

   public void stop() {
      this.server.stop(0);
   }

   public int getPort() {
      return this.server.getAddress().getPort();
   }

   private synchronized int newId() {
      return this.nextId++;
   }

   private synchronized void leaderboard(HttpExchange exchange) throws IOException {
      Map<String, String> query = new HashMap<>();
      String raw = exchange.getRequestURI().getRawQuery();
      for (String pair : (raw == null ? "" : raw).split("&")) {
         int eq = pair.indexOf('=');
         if (eq > 0) {
            query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
         }
      }
      if ("SubmitScore".equals(query.get("ac"))) {
         long score = Long.parseLong(query.getOrDefault("score", "0"));
         int rank = 0;
         while (rank < this.scores.size() && Long.parseLong(this.scores.get(rank)[1]) >= score) {
            rank++;
         }
         this.scores.add(rank, new String[]{query.getOrDefault("name", ""), Long.toString(score)});
         reply(exchange, rank < 10 ? "OK" : "NO");
      } else {
         StringBuilder body = new StringBuilder("OK#");
         for (int i = 0; i < this.scores.size() && i < 10; i++) {
            body.append(this.scores.get(i)[0]).append(',').append(this.scores.get(i)[1]).append('#');
         }
         reply(exchange, body.toString());
      }
   }

   private static void reply(HttpExchange exchange, String body) throws IOException {
      byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
         out.write(bytes);
      }
   }
}
