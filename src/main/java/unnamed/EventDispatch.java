/*
 * Each method checks its panel and, when one is given, calls the matching Panel callback with the
 * same arguments, once and nothing else. Panel's own callbacks are empty, so only subclasses that
 * override them react to these events.
 */
package unnamed;

/**
 * Forwards events to a Panel and ignores a null panel.
 */
public class EventDispatch {
   public static void notifyKeyReleased(Panel panel, int key) {
      if(panel != null) {
         panel.keyReleased(key);
      }

   }

   /**
    * x and y arrive at the panel as the new width and height.
    */
   public static void notifySizeChanged(Panel panel, int x, int y) {
      if(panel != null) {
         panel.onSizeChanged(x, y);
      }

   }

   public static void notifyShown(Panel panel) {
      if(panel != null) {
         panel.showNotify();
      }

   }

   public static void notifyKeyPressed(Panel panel, int key) {
      if(panel != null) {
         panel.keyPressed(key);
      }

   }

   public static void notifyPointerPressed(Panel panel, int x, int y) {
      if(panel != null) {
         panel.pointerPressed(x, y);
      }

   }

   public static void notifyHidden(Panel panel) {
      if(panel != null) {
         panel.hideNotify();
      }

   }

   public static void notifyPointerDragged(Panel panel, int x, int y) {
      if(panel != null) {
         panel.pointerDragged(x, y);
      }

   }

   public static void notifyPointerReleased(Panel panel, int x, int y) {
      if(panel != null) {
         panel.pointerReleased(x, y);
      }

   }
}
