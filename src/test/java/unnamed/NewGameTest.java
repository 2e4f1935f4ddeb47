/*
 * Robolectric tests for the way from the main menu into the fight: New game loads the level (state
 * 23), its help (3), and the fight (4). A won match saves level 1, which Continue loads again, and
 * New game then asks first (25) before starting afresh. quitToMenu leaves a fight through the
 * pause menu's quit question.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import main.GameMIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** New game, the saved-game question and Continue, from the main menu into the fight. */
@RunWith(RobolectricTestRunner.class)
public class NewGameTest {

   @Test
   public void newGameLoadsShowsHelpAndStartsTheFight() {
      Harness.startToMenu();
      Harness.key("DPAD_CENTER");
      assertEquals(2, GameScreen.instance.engine.getMode());
      assertEquals(23, GameEngine.state);
      // The loading flag stays set for the 3 seconds of the level load; afterwards the fight layer
      // reports loadFinished.
      assertTrue(GameEngine.loading);
      Harness.run(3000);
      assertFalse(GameEngine.loading);
      assertTrue(Harness.fight().loadFinished);
      Harness.key("SOFT_RIGHT");
      assertEquals(3, GameEngine.state);
      Hud hud = GameScreen.instance.hud;
      // Only the first 10 characters are compared, since the Hud splits the text into lines.
      assertTrue(String.join(" ", hud.lines).startsWith(GameScreen.textResources.getString(56).substring(0, 10)));
      Harness.key("DPAD_DOWN");
      assertEquals(1, hud.top);
      Harness.key("DPAD_CENTER");
      assertEquals(4, GameEngine.state);
      GameScreen3 fight = Harness.fight();
      // The player starts at 1000 hp, and the enemy at the CombatTable maximum for the level's
      // first enemy type.
      assertEquals(1000, fight.playerFighter.hp);
      assertEquals(CombatTable.maxHealth[GameScreen3.enemyTypes[0]], fight.enemyFighter.hp);
   }

   /** A won match saves level 1: Continue loads it; New game then asks (25) and yes starts level 0 afresh. */
   @Test
   public void continueLoadsTheSavedLevelAndNewGameAsksFirst() {
      Harness.startToMenu();
      GameMIDlet.cheatsEnabled = true;
      Harness.startFight();
      // With cheats on, each 1 ends a round as a win; three wins reach the level load with level 1
      // saved.
      for (int round = 0; round < 3; round++) {
         Harness.key("1");
         Harness.runWhile(4);
         Harness.key("DPAD_CENTER");
      }
      assertEquals(23, GameEngine.state);
      assertEquals(1, GameEngine.level);
      Harness.run(3000);
      Harness.key("DPAD_CENTER");
      quitToMenu();
      assertTrue(GameEngine.hasSavedGame);
      // The level is reset to 0 here, so a level of 1 after Continue shows it was read back from
      // the save.
      GameEngine.level = 0;
      Harness.tapItem(0);
      assertEquals(23, GameEngine.state);
      assertEquals(1, GameEngine.level);
      Harness.run(3000);
      Harness.key("DPAD_CENTER");
      assertEquals(4, GameEngine.state);
      quitToMenu();
      GameMIDlet.cheatsEnabled = false;
      Harness.key("DPAD_DOWN");
      Harness.tapItem(0);
      // After one down press, item 0 is New game; because a saved game exists, it asks first,
      // state 25.
      assertEquals(25, GameEngine.state);
      // Yes (the left soft key) starts level 0 with the banked score reset to 0.
      Harness.key("SOFT_LEFT");
      assertEquals(23, GameEngine.state);
      assertEquals(0, GameEngine.level);
      assertEquals(0, GameEngine.bankedScore);
   }

   static void quitToMenu() {
      // SOFT_LEFT pauses the fight (state 2), item 3 asks to quit, and SOFT_LEFT confirms,
      // returning to mode 1; the 500 ms lets the menu settle.
      Harness.key("SOFT_LEFT");
      assertEquals(2, GameEngine.state);
      Harness.tapItem(3);
      Harness.key("SOFT_LEFT");
      assertEquals(1, GameScreen.instance.engine.getMode());
      Harness.run(500);
   }
}
