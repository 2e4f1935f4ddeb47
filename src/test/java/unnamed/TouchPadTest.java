/*
 * Touches pad slots at the centres GameScreen3 lays out, holding each for a set game time. It then
 * checks GameScreen.actionTaken, GameScreen3.currentSlot, the player's hit box, a highlight pixel,
 * the combo count and GameEngine.state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import main.GameMIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The fight's on-screen pad: the controls move and attack, the pressed one is highlighted. */
@RunWith(RobolectricTestRunner.class)
public class TouchPadTest {

   static void touch(int action, int slot) {
      // Centre of a slot, taking every slot to be the size of sprites[2].
      Harness.touch(action, GameScreen3.slotLeft[slot] + GameScreen3.sprites[2].width / 2, GameScreen3.slotTop[slot] + GameScreen3.sprites[2].height / 2);
   }

   /**
    * Holds for ms of game time. press(slot, 0) is a tap with no game time between down and up.
    */
   static void press(int slot, long ms) {
      touch(MotionEvent.ACTION_DOWN, slot);
      Harness.run(ms);
      touch(MotionEvent.ACTION_UP, slot);
   }

   @Test
   public void padMovesAttacksAndHighlightsThePressedControl() {
      Harness.startToMenu();
      GameMIDlet.cheatsEnabled = true;
      Fighter player = Harness.startFight().playerFighter;
      int x = player.hitBox.x;
      int y = player.hitBox.y;
      // The highlight frames the control: a pixel just left of it changes.
      int shown = Harness.snapshot().getPixel(GameScreen3.slotLeft[0] - 2, GameScreen3.slotTop[0] + 24);
      touch(MotionEvent.ACTION_DOWN, 0);
      Harness.run(400);
      assertTrue(GameScreen.actionTaken);
      assertEquals(0, GameScreen3.currentSlot);
      assertNotEquals(shown, Harness.snapshot().getPixel(GameScreen3.slotLeft[0] - 2, GameScreen3.slotTop[0] + 24));
      touch(MotionEvent.ACTION_UP, 0);
      assertFalse(GameScreen.actionTaken);
      // Slot 0 moved the player up (smaller y) while held; 300 ms after release the player has not
      // moved again.
      assertTrue(player.hitBox.y < y);
      y = player.hitBox.y;
      Harness.run(300);
      assertEquals(y, player.hitBox.y);
      // Left, down, right: each moves the player that way while held.
      int[] dx = {0, 0, 0, -1, 1};
      for (int slot = 1; slot < 4; slot++) {
         x = player.hitBox.x;
         y = player.hitBox.y;
         press(slot, 300);
         assertEquals(slot == 1 ? 1 : 0, Integer.signum(player.hitBox.y - y));
         assertEquals(dx[slot + 1], Integer.signum(player.hitBox.x - x));
      }
      // With a weapon (cheat key 9) the fire control strikes: one use of eight.
      Harness.key("9");
      // A tap on fire; the following 1000 ms let the strike play out before comboCount is read.
      press(4, 0);
      Harness.run(1000);
      assertEquals(1, player.comboCount);
      // The menu control pauses.
      touch(MotionEvent.ACTION_DOWN, 5);
      assertEquals(2, GameEngine.state);
   }
}
