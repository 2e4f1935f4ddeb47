/*
 * Measures frame times with SystemClock.uptimeMillis. update stores the gap since the previous
 * mark and moves the mark to now; reset moves the mark without touching delta; elapsed reads the
 * running gap without moving anything.
 */
package unnamed;

import android.os.SystemClock;

/**
 * Frame clock: update() marks the start of a frame and measures the time since the last mark.
 */
public class ScreenState {
   long lastTime;
   long delta;

   public ScreenState() {
      this.reset();
   }

   public void update() {
      long now = SystemClock.uptimeMillis();
      // Before the first update, delta keeps its default of 0.
      this.delta = now - this.lastTime;
      this.lastTime = now;
   }

   /**
    * Milliseconds between the last two updates (or the last reset and update).
    */
   public long getDelta() {
      return this.delta;
   }

   /**
    * Starts the clock again from now; getDelta keeps the last update's value until the next update.
    */
   public void reset() {
      this.lastTime = SystemClock.uptimeMillis();
   }

   /**
    * Milliseconds since the last update or reset.
    */
   public int elapsed() {
      // The gap is cast to int, which is enough for the frame-length gaps this measures.
      return (int)(SystemClock.uptimeMillis() - this.lastTime);
   }
}
