/*
 * Keeps an array of BaseCanvas layers with optional Schedulers, and routes paints and keys to the
 * one active layer. setup must run before layers are built, since it fills BaseCanvas's static
 * links; addLayer then fills the slots. Switches asked for through BaseCanvas.switchScreen wait in
 * nextLayer until paint, and suspend and resume pass the app's pauses to the active layer with
 * keep set to true.
 */
package unnamed;

/**
 * Screens stacked as numbered layers, of which one at most is active: it alone is painted and
 * gets the keys.
 */
public class Engine {
   BaseCanvas[] layers;
   /**
    * Indexed like layers; a null entry leaves that layer's pacing alone.
    */
   Scheduler[] schedulers;
   /** Index of the active layer, -1 for none. */
   int active = -1;
   /** The layer a layer asked for with switchScreen, switched to before the next paint; -1 none. */
   int nextLayer = -1;
   boolean nextActive;

   /**
    * Makes room for the layers and hands the game state to every BaseCanvas.
    */
   public void setup(int layerCount, GameEngine game) {
      // Layers from an earlier setup are dropped without unloadImages.
      this.layers = new BaseCanvas[layerCount];
      this.schedulers = new Scheduler[layerCount];
      this.active = -1;
      BaseCanvas.layerEngine = this;
      BaseCanvas.gameEngine = game;
   }

   /**
    * A layer with a Scheduler has its frame pacing set by it while active; null leaves the pacing
    * to the layer.
    */
   public void addLayer(int index, BaseCanvas layer, Scheduler scheduler) {
      this.layers[index] = layer;
      this.schedulers[index] = scheduler;
   }

   /**
    * true makes the layer active: the old one releases everything, then the new one loads.
    * false on the active layer releases it and leaves no layer active. Making the active layer
    * active again does nothing.
    */
   public void setLayerActive(int index, boolean makeActive) {
      if(makeActive) {
         if(index != this.active) {
            if(this.active != -1) {
               // The old layer unloads before the new one loads, so the two layers' images are not
               // held together during the switch.
               this.layers[this.active].unloadImages(false);
            }

            this.active = index;
            this.layers[index].loadImages(false);
         }
      } else if(index == this.active) {
         this.layers[index].unloadImages(false);
         this.active = -1;
      }

   }

   /**
    * Paints the active layer. While its Scheduler is active, the Host loop waits the Scheduler's
    * delay between frames; a Scheduler without repeat paces one frame and then stops.
    */
   public void paint(Graphics g) {
      // Pending switches are applied only here, so keys that arrive before the next paint still go
      // to the old layer.
      if(this.nextLayer != -1) {
         int index = this.nextLayer;
         this.nextLayer = -1;
         this.setLayerActive(index, this.nextActive);
      }

      if(this.active != -1) {
         Scheduler scheduler = this.schedulers[this.active];
         if(scheduler != null && scheduler.active) {
            GameSettings.frameDelay = scheduler.delay;
            GameSettings.frameDelayEnabled = true;
            // With delay 40 and repeat false, one paint sets frameDelay to 40 and then turns the
            // Scheduler off; frameDelayEnabled is left as set.
            if(!scheduler.repeat) {
               scheduler.active = false;
            }
         }

         this.layers[this.active].paint(g);
      }

   }

   public void pressKey(int key) {
      // Keys that arrive while no layer is active are dropped.
      if(this.active != -1) {
         this.layers[this.active].keyPressed(key);
      }

   }

   public void releaseKey(int key) {
      if(this.active != -1) {
         this.layers[this.active].keyReleased(key);
      }

   }

   /**
    * The app pauses: the active layer may keep what it holds.
    */
   public void suspend() {
      if(this.active != -1) {
         this.layers[this.active].unloadImages(true);
      }

   }

   /**
    * The app comes back from a pause.
    */
   public void resume() {
      if(this.active != -1) {
         this.layers[this.active].loadImages(true);
      }

   }

   /**
    * The index of the active layer, -1 for none.
    */
   public int getMode() {
      return this.active;
   }
}
