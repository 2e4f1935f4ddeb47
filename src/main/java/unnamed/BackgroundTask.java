/*
 * Runnable that asks the MIDlet to open its More-Games-URL attribute.
 */
package unnamed;

import main.GameMIDlet;

/**
 * Opens the "more games" address from the MIDlet attributes, off the game loop.
 */
public class BackgroundTask implements Runnable {
   /**
    * The menu is not needed: it clears its own busy flag when the app comes back.
    */
   public BackgroundTask(GameCanvas canvas) {
   }

   public void run() {
      // The attribute is read on each run, not when the task is made.
      GameMIDlet.getInstance().openUrl(GameMIDlet.getInstance().getAttribute("More-Games-URL"));
   }
}
