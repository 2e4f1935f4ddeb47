/*
 * Wraps an HttpURLConnection that has already been set up so the leaderboard code can use
 * J2ME-style calls. Each call passes straight through to the wrapped connection.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The part of the J2ME HttpConnection the leaderboard uses, over java.net.HttpURLConnection.
 * The request (a GET) is sent by the first getResponseCode or openInputStream.
 */
public class HttpConnection {
   private final HttpURLConnection connection;

   HttpConnection(HttpURLConnection connection) {
      this.connection = connection;
   }

   public int getResponseCode() throws IOException {
      return this.connection.getResponseCode();
   }

   public InputStream openInputStream() throws IOException {
      // HttpURLConnection throws an IOException here when the server answers with an error status.
      return this.connection.getInputStream();
   }

   public void close() {
      // Closing disconnects the whole HttpURLConnection.
      this.connection.disconnect();
   }
}
