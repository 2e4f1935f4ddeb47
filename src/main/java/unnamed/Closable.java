/*
 * Declares one operation, close(), for objects that can be shut down.
 */
package unnamed;

public interface Closable {
   void close();
}
