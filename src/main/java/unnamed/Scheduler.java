/*
 * Plain holder of pacing settings, with no logic of its own; its users read and set the fields.
 */
package unnamed;

/**
 * Frame pacing for an Engine layer: while active, frames are delay ms apart; without repeat it
 * paces a single frame.
 */
public class Scheduler {
   public boolean repeat;
   public boolean active;
   public long delay;
}
