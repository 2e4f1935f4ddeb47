/*
 * Static settings shared by every Host; its tick reads both fields again at each reschedule, so a
 * change takes effect from the next frame.
 */
package unnamed;

/**
 * Frame loop settings read by the Host: when frameDelayEnabled, the loop waits frameDelay ms
 * between frames.
 */
public class GameSettings {
   public static long frameDelay;
   public static boolean frameDelayEnabled;
}
