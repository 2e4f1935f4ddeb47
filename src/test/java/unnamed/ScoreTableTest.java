package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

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
      long[] points = {100, 500, 300, 400, 200, 50, 600};
      for (long p : points) {
         NameEntryTest.nameEntry(p);
         NameEntryTest.type("2");
         Harness.key("SOFT_LEFT");
         assertEquals(6, GameCanvas.currentState);
      }
      Slot[] table = NameEntryTest.table();
      assertEquals(5, table.length);
      long[] kept = {600, 500, 400, 300, 200};
      for (int i = 0; i < 5; i++) {
         assertEquals(kept[i], table[i].value);
      }
      Bitmap screen = Harness.snapshot();
      // the fifth row is drawn
      assertTrue(Harness.colours(screen, 0, screen.getHeight() / 2 + 62, screen.getWidth(), 8) > 2);
   }
}
