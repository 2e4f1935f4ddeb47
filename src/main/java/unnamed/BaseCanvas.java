/*
 * Base class for the Engine's layers, with empty hooks a layer overrides. Its static fields,
 * filled by Engine.setup, let any instance reach the Engine and the GameEngine without holding
 * them.
 */
package unnamed;

/**
 * One screen of the Engine (a layer). The Engine sends it paints and keys while it is the active
 * layer, and loads and releases its images when it becomes active or stops being active.
 */
public class BaseCanvas {
   /** The Engine and the game state handed to Engine.setup, shared by every layer. */
   static Engine layerEngine;
   static GameEngine gameEngine;

   public void paint(Graphics g) {
   }

   protected void keyPressed(int key) {
   }

   protected void keyReleased(int key) {
   }

   /**
    * keep is false when the layer becomes active (load everything) and true when the app comes
    * back from a pause (only what was released by unloadImages(true)).
    */
   public void loadImages(boolean keep) {
   }

   /**
    * keep is false when the layer stops being active (release everything) and true when the app
    * pauses (the layer may keep what it holds).
    */
   public void unloadImages(boolean keep) {
   }

   public void destroy() {
   }

   /**
    * The GameEngine handed to Engine.setup; set before any layer is built, so field initialisers
    * may call it.
    */
   public GameEngine getEngine() {
      return gameEngine;
   }

   /**
    * Asks the Engine to make the layer active (or inactive, with false) before its next paint, so
    * the caller finishes its key or frame on the layer it runs in. Works from any BaseCanvas, even
    * one that is not a layer.
    */
   public void switchScreen(int layer, boolean active) {
      // Only the last request before the next Engine.paint counts; an earlier one not yet applied
      // is overwritten.
      layerEngine.nextLayer = layer;
      layerEngine.nextActive = active;
   }
}
