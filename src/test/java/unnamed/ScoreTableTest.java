/*
 * Plays seven short games that each end in name entry, records each game's score, then types a
 * name and confirms. It then checks that the five rows kept are the five best in descending order
 * and that the fifth row is drawn.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** On a screen under 297 px high the local table has five rows; a full table keeps only better scores. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w240dp-h290dp")
public class ScoreTableTest {

   @Test
   public void fullTableKeepsOnlyBetterScores() throws Exception {
      Harness.startToMenu();
      // The longer the wait before each round, the smaller the time bonus: the sixth game scores
      // least, the last one best.
      long[] waits = {2000, 1000, 3000, 1500, 2500, 4000, 0};
      long[] points = new long[waits.length];
      for (int i = 0; i < waits.length; i++) {
         if (i > 0) {
            Harness.key("SOFT_RIGHT");
         }
         NameEntryTest.nameEntry("1333", waits[i]);
         points[i] = GameEngine.scores.score;
         NameEntryTest.type("2");
         Harness.key("SOFT_LEFT");
         assertEquals(6, GameCanvas.currentState);
      }
      Slot[] table = NameEntryTest.table();
      assertEquals(5, table.length);
      Arrays.sort(points);
      for (int i = 0; i < 5; i++) {
         // points is sorted ascending, so points[6 - i] is the i-th best: row 0 holds points[6],
         // and the two lowest, points[0] and points[1], are dropped.
         assertEquals(points[6 - i], table[i].value);
      }
      Bitmap screen = Harness.snapshot();
      // the fifth row is drawn
      assertTrue(Harness.colours(screen, 0, screen.getHeight() / 2 + 62, screen.getWidth(), 8) > 2);
   }
}
