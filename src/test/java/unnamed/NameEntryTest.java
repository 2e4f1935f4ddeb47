/*
 * Robolectric tests for name entry after a lost match with points, and for the local score table
 * it fills. nameEntry reaches the name screen (GameEngine.state 6) by ending rounds with cheat
 * number keys and firing through the results and any level load. type enters names with multi-tap
 * keys, and table reads the first row of NameEntryScreen's private score table by reflection. The
 * last test restarts the app to check that the table and the saved level were kept.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.javaground.android.AndroidBridgeActivity;

import main.GameMIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Name entry after a game with points, the local table it fills, and the record kept across restarts. */
@RunWith(RobolectricTestRunner.class)
public class NameEntryTest {

   /**
    * From the main menu: fires the first item (New game, or Continue of a saved game) with the
    * cheat keys on and ends one round per key (1 wins, 3 loses), each after waiting ms, firing on
    * after each round and into the next level. A lost match with points ends in name entry.
    */
   static void nameEntry(String cheats, long ms) {
      // Cheats must be on before the fight starts, or the number keys do not end rounds.
      GameMIDlet.cheatsEnabled = true;
      Harness.startFight();
      for (char c : cheats.toCharArray()) {
         Harness.run(ms);
         Harness.key(String.valueOf(c));
         // runWhile(4) runs the app on until the round has ended; DPAD_CENTER then fires past the
         // result.
         Harness.runWhile(4);
         Harness.key("DPAD_CENTER");
         // State 23 is the level load after a won match: it waits 3 seconds for the load and then
         // fires to start the next level.
         if (GameEngine.state == 23) {
            Harness.run(3000);
            Harness.key("DPAD_CENTER");
         }
      }
      // The keys must have ended in a lost match with points; otherwise name entry, state 6, is
      // not reached and this fails.
      assertEquals(6, GameEngine.state);
   }

   /** Types the digit keys; "," waits until the pending letter is kept (multi-tap timeout). */
   static void type(String keys) {
      for (char c : keys.toCharArray()) {
         // The second of run time lets the pending letter be kept, so a second press of the same
         // digit starts a new letter instead of cycling.
         if (c == ',') {
            Harness.run(1000);
         } else {
            Harness.key(String.valueOf(c));
         }
      }
   }

   static Slot[] table() throws Exception {
      // getDeclaredField throws NoSuchFieldException if scoreTable is renamed; row 0 of the
      // Slot[][] is the table that is checked.
      java.lang.reflect.Field f = NameEntryScreen.class.getDeclaredField("scoreTable");
      f.setAccessible(true);
      return ((Slot[][]) f.get(GameEngine.scores))[0];
   }

   /** Keys, multi-tap, the touch keypad with its highlight, '#' and the length limit. */
   @Test
   public void typesByKeysAndKeypad() {
      Harness.startToMenu();
      nameEntry("1333", 0);
      // "22" cycles to b, and pressing 3 keeps b and adds d, giving "bd".
      type("223");
      assertEquals("bd", GameEngine.scores.getBuffer());
      // POUND deletes the last letter.
      Harness.key("POUND");
      assertEquals("b", GameEngine.scores.getBuffer());
      // '7' on the pad: BUTTON_12 (the touch areas are 50 x 50 from buttonX/buttonY)
      int x = GameScreen.buttonX[12] + 25, y = GameScreen.buttonY[12] + 25;
      // The pixel 16 rows above the touch point is compared in three snapshots: before the press,
      // while pressed, and after release.
      Bitmap before = Harness.snapshot();
      Harness.touch(MotionEvent.ACTION_DOWN, x, y);
      Bitmap pressed = Harness.snapshot();
      Harness.touch(MotionEvent.ACTION_UP, x, y);
      // the pressed key is highlighted with 27649 until the touch ends
      assertTrue(pressed.getPixel(x, y - 16) != before.getPixel(x, y - 16));
      assertTrue(Harness.snapshot().getPixel(x, y - 16) == before.getPixel(x, y - 16));
      // BUTTON_12 typed p, and a tap on BUTTON_16 deletes it again.
      assertEquals("bp", GameEngine.scores.getBuffer());
      Harness.tap(GameScreen.buttonX[16] + 25, GameScreen.buttonY[16] + 25);
      assertEquals("b", GameEngine.scores.getBuffer());
      // From "b", the keys 2 to 5 add a, d, g and j; the letters of 6 and 7 are missing, so the
      // buffer stops at five letters and name entry stays open.
      type("234567");
      assertEquals("badgj", GameEngine.scores.getBuffer());
      assertEquals(6, GameEngine.state);
   }

   /** An empty name is refused; the right soft key leaves to the menu. */
   @Test
   public void emptyNameIsRefusedAndRightSoftKeyLeaves() {
      Harness.startToMenu();
      nameEntry("1333", 0);
      // With an empty buffer, DPAD_CENTER and SOFT_LEFT leave the engine in mode 2 with name entry
      // still active.
      Harness.key("DPAD_CENTER");
      Harness.key("SOFT_LEFT");
      assertEquals(2, GameScreen.instance.engine.getMode());
      assertTrue(GameEngine.scores.isActive());
      // SOFT_RIGHT leaves to mode 1, the menu, at its first page.
      Harness.key("SOFT_RIGHT");
      assertEquals(1, GameScreen.instance.engine.getMode());
      assertEquals(0, GameCanvas.currentState);
   }

   /** A cheat word shows the notice; the left soft key returns to name entry. */
   @Test
   public void cheatWordShowsNotice() {
      Harness.startToMenu();
      nameEntry("1333", 0);
      // The comma keeps the first three letters before 4 is pressed again, and DPAD_CENTER commits
      // the word, which opens state 26.
      type("624,444222");
      Harness.key("DPAD_CENTER");
      assertEquals(26, GameEngine.state);
      Bitmap screen = Harness.snapshot();
      assertTrue(Harness.colours(screen, 0, screen.getHeight() / 2 - 10, screen.getWidth(), 20) > 2);
      // The left soft key goes back to name entry with the buffer emptied.
      Harness.key("SOFT_LEFT");
      assertEquals(6, GameEngine.state);
      assertEquals("", GameEngine.scores.getBuffer());
      assertTrue(GameEngine.scores.isActive());
   }

   /**
    * A won match saves level 1; the lost match after it enters name entry, and the committed name
    * enters the table (menu state 6, newest marked). A restart finds the table, and Continue (the
    * first item) restores level 1 in the fight layer.
    */
   @Test
   public void tableAndProgressSurviveRestart() throws Exception {
      AndroidBridgeActivity activity = Harness.startToMenu();
      // Three wins save level 1, and the three losses that follow end the match in name entry.
      nameEntry("111333", 0);
      // The points are kept so they can be compared with the table after the restart.
      long points = GameEngine.scores.score;
      // 2 then 3 types "ad", and SOFT_LEFT commits it: the menu shows the local table, state 6,
      // with the new row marked.
      type("23");
      Harness.key("SOFT_LEFT");
      assertEquals(1, GameScreen.instance.engine.getMode());
      assertEquals(6, GameCanvas.currentState);
      assertTrue(NameEntryScreen.newHighScore);
      Bitmap screen = Harness.snapshot();
      assertTrue(Harness.colours(screen, 0, screen.getHeight() / 2 - 60, screen.getWidth(), 30) > 2);

      // restart closes the activity and starts it again with the same storage, so only data that
      // was saved survives.
      Harness.restart(activity);
      Harness.toMenu();
      assertEquals("ad", table()[0].name);
      assertEquals(points, table()[0].value);
      // Slot 1 is null, so the table holds only the committed name.
      assertEquals(null, table()[1]);
      // Item 0 is Continue, which restores level 1 and loads it in the fight layer, state 23.
      Harness.tapItem(0);
      assertEquals(2, GameScreen.instance.engine.getMode());
      assertEquals(23, GameEngine.state);
      assertEquals(1, GameEngine.level);
   }
}
