/*
 * Robolectric test of the fight's pause menu: the left soft key pauses the fight and stops the
 * timer. Resume starts the timer again, sound switches off with label 11, and help opens menu 2.
 * Hiding and showing the app pauses it again, and quit asks first (menu 3).
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;

import com.javaground.android.AndroidBridgeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The fight's pause menu (state 2): resume, sound, help, quit; hiding the app pauses into it. */
@RunWith(RobolectricTestRunner.class)
public class PauseTest {

   @Test
   public void leftSoftKeyPausesIntoTheMenu() {
      AndroidBridgeActivity activity = Harness.startToMenu();
      Harness.startFight();
      Harness.key("SOFT_LEFT");
      assertEquals(2, GameEngine.state);
      // The timer is read before 1 second of running and is unchanged afterwards, so pausing stops
      // it.
      long timer = GameScreen3.timer;
      Harness.run(1000);
      assertEquals(timer, GameScreen3.timer);
      // Item 1 switches sound off and sets the label to 11; item 2 opens help, which SOFT_RIGHT
      // closes.
      Harness.tapItem(1);
      assertFalse(GameScreen.soundEnabled);
      assertEquals(11, GameEngine.soundLabel);
      Harness.tapItem(2);
      assertEquals(2, GameScreen3.currentMenu);
      Harness.key("SOFT_RIGHT");
      assertEquals(0, GameScreen3.currentMenu);
      // Item 0 resumes the fight, state 4, and the timer counts down again.
      Harness.tapItem(0);
      assertEquals(4, GameEngine.state);
      Harness.run(1000);
      assertTrue(GameScreen3.timer < timer);
      // Hidden and shown again: paused into the menu.
      Instrumentation instrumentation = new Instrumentation();
      instrumentation.callActivityOnPause(activity);
      Harness.run(500);
      instrumentation.callActivityOnResume(activity);
      Harness.run(500);
      assertEquals(2, GameEngine.state);
      // Quit asks first (menu 3); the left soft key confirms: the main menu.
      Harness.tapItem(3);
      assertEquals(3, GameScreen3.currentMenu);
      Harness.key("SOFT_LEFT");
      assertEquals(1, GameScreen.instance.engine.getMode());
      Harness.run(500);
      assertEquals(0, GameCanvas.currentState);
   }
}
