/*
 * Runs the app through loading and splash to the main menu. It checks engine mode 1, menu state 0,
 * and that the screen shows more than two colours, so something was drawn.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

   @Test
   public void startsThroughLoadAndSplashToTheMainMenu() {
      Harness.startToMenu();
      assertEquals(1, GameScreen.instance.engine.getMode());
      assertEquals(0, GameCanvas.currentState);
      Bitmap screen = Harness.snapshot();
      assertTrue(Harness.colours(screen, 0, 0, screen.getWidth(), screen.getHeight()) > 2);
   }
}
