/*
 * Holds static state shared between the Host, which calls push, and the game loop. The loop checks
 * hasEvent, calls readEvent to take the oldest event, and then reads eventType, eventX and eventY.
 * Those three keep the last read event until the next readEvent.
 */
package unnamed;

import java.util.ArrayDeque;

/**
 * Queue of touch events from the Host (type 1 press, 2 drag, 3 release) read one at a time by
 * the game loop.
 */
public class Pointer {
   /** Queued events as {type, x, y}, oldest first. */
   private static final ArrayDeque<int[]> queue = new ArrayDeque<int[]>();
   private static boolean pressEnabled;
   private static boolean repeatEnabled;
   /**
    * These hold the last event taken by readEvent, not the newest one pushed.
    */
   private static int type;
   private static int x;
   private static int y;

   /**
    * Queues an event; nothing is queued while presses are disabled. Without repeats a drag that
    * follows an unread drag replaces it, so a burst of moves costs the reader one event.
    */
   public static void push(int eventType, int eventX, int eventY) {
      // While presses are disabled, events are dropped rather than held for later.
      if(pressEnabled) {
         int[] last = queue.peekLast();
         // Only a drag that follows an unread drag is replaced. A queue of press, drag(10, 10)
         // becomes press, drag(20, 20) when drag(20, 20) arrives, but a press or release is never
         // dropped.
         if(!repeatEnabled && eventType == 2 && last != null && last[0] == 2) {
            queue.pollLast();
         }

         queue.addLast(new int[]{eventType, eventX, eventY});
      }
   }

   public static boolean hasEvent() {
      return !queue.isEmpty();
   }

   /**
    * Takes the oldest event, which eventType, eventX and eventY then describe, and returns its
    * type.
    */
   public static byte readEvent() {
      // Call this only after hasEvent returns true. On an empty queue pollFirst returns null.
      int[] event = queue.pollFirst();
      type = event[0];
      x = event[1];
      y = event[2];
      return (byte)type;
   }

   public static int eventType() {
      return type;
   }

   public static int eventX() {
      return x;
   }

   public static int eventY() {
      return y;
   }

   public static void setPressEnabled(boolean enabled) {
      pressEnabled = enabled;
   }

   public static void setRepeatEnabled(boolean enabled) {
      repeatEnabled = enabled;
   }
}
