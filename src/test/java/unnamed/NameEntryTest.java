package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.javaground.android.AndroidBridgeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Name entry after a game with points, the local table it fills, and the record kept across restarts. */
@RunWith(RobolectricTestRunner.class)
public class NameEntryTest {

   /** Enters name entry with the points, as GameScreen3 does when a game ends with points. */
   static void nameEntry(long points) {
      GameEngine.phase = 2;
      GameEngine.state = 6;
      GameEngine.scores.start(points);
      GameScreen.instance.engine.setLayerActive(2, true);
      Harness.run(300);
   }

   /** Types the digit keys; "," waits until the pending letter is kept (multi-tap timeout). */
   static void type(String keys) {
      for (char c : keys.toCharArray()) {
         if (c == ',') {
            Harness.run(1000);
         } else {
            Harness.key(String.valueOf(c));
         }
      }
   }

   static Slot[] table() throws Exception {
      java.lang.reflect.Field f = NameEntryScreen.class.getDeclaredField("scoreTable");
      f.setAccessible(true);
      return ((Slot[][]) f.get(GameEngine.scores))[0];
   }

   /** Keys, multi-tap, the touch keypad with its highlight, '#' and the length limit. */
   @Test
   public void typesByKeysAndKeypad() {
      Harness.startToMenu();
      nameEntry(500);
      type("223");
      assertEquals("bd", GameEngine.scores.getBuffer());
      Harness.key("POUND");
      assertEquals("b", GameEngine.scores.getBuffer());
      // '7' on the pad: BUTTON_12 (the touch areas are 50 x 50 from buttonX/buttonY)
      int x = GameScreen.buttonX[12] + 25, y = GameScreen.buttonY[12] + 25;
      Bitmap before = Harness.snapshot();
      Harness.touch(MotionEvent.ACTION_DOWN, x, y);
      Bitmap pressed = Harness.snapshot();
      Harness.touch(MotionEvent.ACTION_UP, x, y);
      // the pressed key is highlighted with 27649 until the touch ends
      assertTrue(pressed.getPixel(x, y - 16) != before.getPixel(x, y - 16));
      assertTrue(Harness.snapshot().getPixel(x, y - 16) == before.getPixel(x, y - 16));
      assertEquals("bp", GameEngine.scores.getBuffer());
      Harness.tap(GameScreen.buttonX[16] + 25, GameScreen.buttonY[16] + 25);
      assertEquals("b", GameEngine.scores.getBuffer());
      type("234567");
      assertEquals("badgj", GameEngine.scores.getBuffer());
      assertEquals(6, GameEngine.state);
   }

   /** An empty name is refused; the right soft key leaves to the menu. */
   @Test
   public void emptyNameIsRefusedAndRightSoftKeyLeaves() {
      Harness.startToMenu();
      nameEntry(500);
      Harness.key("DPAD_CENTER");
      Harness.key("SOFT_LEFT");
      assertEquals(2, GameScreen.instance.engine.getMode());
      assertTrue(GameEngine.scores.isActive());
      Harness.key("SOFT_RIGHT");
      assertEquals(1, GameScreen.instance.engine.getMode());
      assertEquals(0, GameCanvas.currentState);
   }

   /** A cheat word shows the notice; the left soft key returns to name entry. */
   @Test
   public void cheatWordShowsNotice() {
      Harness.startToMenu();
      nameEntry(500);
      type("624,444222");
      Harness.key("DPAD_CENTER");
      assertEquals(26, GameEngine.state);
      Bitmap screen = Harness.snapshot();
      assertTrue(Harness.colours(screen, 0, screen.getHeight() / 2 - 10, screen.getWidth(), 20) > 2);
      Harness.key("SOFT_LEFT");
      assertEquals(6, GameEngine.state);
      assertEquals("", GameEngine.scores.getBuffer());
      assertTrue(GameEngine.scores.isActive());
   }

   /** A committed name enters the table (menu state 6), best first; a restart finds it and the saved level. */
   @Test
   public void tableAndProgressSurviveRestart() throws Exception {
      AndroidBridgeActivity activity = Harness.startToMenu();
      nameEntry(300);
      type("2");
      Harness.key("SOFT_LEFT");
      assertEquals(1, GameScreen.instance.engine.getMode());
      assertEquals(6, GameCanvas.currentState);
      assertTrue(NameEntryScreen.newHighScore);
      GameEngine.level = 2;
      nameEntry(700);
      type("3");
      Harness.key("DPAD_CENTER");
      assertEquals(6, GameCanvas.currentState);
      assertEquals("d", table()[0].name);
      assertEquals("a", table()[1].name);
      Bitmap screen = Harness.snapshot();
      int rowY = screen.getHeight() / 2 - 60;
      assertTrue(Harness.colours(screen, 0, rowY, screen.getWidth(), 50) > 2);

      Instrumentation instrumentation = new Instrumentation();
      instrumentation.callActivityOnPause(activity);
      instrumentation.callActivityOnStop(activity);
      instrumentation.callActivityOnDestroy(activity);
      GameEngine.level = 0;
      Harness.startToMenu();
      // the saved game (level 2) makes the menu offer Continue (item 23)
      assertTrue(GameEngine.loading);
      assertEquals("d", table()[0].name);
      assertEquals(700, table()[0].value);
      assertEquals("a", table()[1].name);
   }
}
