/*
 * Reads a player's state and requests another, using the numbering below.
 */
package unnamed;

/**
 * Something with a J2ME player state: 0 closed, 100 unrealized, 200 realized, 300 prefetched,
 * 400 started.
 */
public interface Stateful {
   int getState();

   /**
    * Asks for a state; the object moves toward it as it runs.
    */
   void setState(int state);
}
