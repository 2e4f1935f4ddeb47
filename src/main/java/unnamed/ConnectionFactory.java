/*
 * Wraps a java.net HTTP connection in the runtime's HttpConnection.
 */
package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The J2ME Connector.open for http:// and https:// addresses.
 */
public class ConnectionFactory {
   /**
    * Prepares the connection without sending anything. mode is the J2ME access mode
    * (Connector.READ); a GET only reads, so it changes nothing.
    */
   public static HttpConnection open(String url, int mode) throws IOException {
      // openConnection does not contact the server; the connection is made when the request is
      // first used.
      return new HttpConnection((HttpURLConnection)new URL(url).openConnection());
   }
}
