package unnamed;

/**
 * Forwards events to a Panel and ignores a null panel. notifyPoint reaches onSizeChanged and
 * notifyDrag reaches onPress.
 */
public class EventDispatch {
   public static void notifyValue(Panel panel, int value) {
      if(panel != null) {
         panel.onValue(value);
      }

   }

   public static void notifyPoint(Panel panel, int x, int y) {
      if(panel != null) {
         panel.onSizeChanged(x, y);
      }

   }

   public static void notifyReset(Panel panel) {
      if(panel != null) {
         panel.onReset();
      }

   }

   public static void notifyCode(Panel panel, int key) {
      if(panel != null) {
         panel.onCode(key);
      }

   }

   public static void notifyDrag(Panel panel, int x, int y) {
      if(panel != null) {
         panel.onPress(x, y);
      }

   }

   public static void notifyRelease(Panel panel) {
      if(panel != null) {
         panel.onRelease();
      }

   }

   public static void notifyMove(Panel panel, int x, int y) {
      if(panel != null) {
         panel.onMove(x, y);
      }

   }

   public static void notifyHover(Panel panel, int x, int y) {
      if(panel != null) {
         panel.onHover(x, y);
      }

   }
}
