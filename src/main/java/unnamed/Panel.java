/*
 * Screen base class. Its input, size and visibility callbacks are empty for subclasses to
 * override, and EventDispatch calls them. Width, height and visibility are read live from the
 * Android view that AndroidHelper holds. requestRedraw asks the activity to redraw.
 */
package unnamed;

import android.util.AndroidRuntimeException;
import android.view.View;

public abstract class Panel extends Widget {
   private static boolean isInitialized = false;

   protected void showNotify() {
   }

   protected void keyReleased(int key) {
   }

   protected void keyPressed(int key) {
   }

   protected void hideNotify() {
   }

   protected void pointerPressed(int x, int y) {
   }

   protected void pointerReleased(int x, int y) {
   }

   protected void pointerDragged(int x, int y) {
   }

   @Override
   public int getHeight() {
      return AndroidHelper.getView().getHeight();
   }

   @Override
   public int getWidth() {
      return AndroidHelper.getView().getWidth();
   }

   @Override
   protected void onSizeChanged(int w, int h) {
   }

   @Override
   public boolean isShown() {
      // A view that is shown but still has zero width or height counts as not shown.
      View v = AndroidHelper.getView();
      return v.isShown() && v.getWidth() > 0 && v.getHeight() > 0;
   }

   public void requestRedraw(boolean noDelay) {
      // With noDelay false nothing happens. An AndroidRuntimeException from the redraw is
      // swallowed.
      if(noDelay) {
         try {
            AndroidHelper.getActivity().redraw();
         } catch (AndroidRuntimeException e) {
            ;
         }
      }

   }

   protected Panel() {
   }
}
