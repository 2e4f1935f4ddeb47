/*
 * Plays whole matches by cheat keys. After each round it checks the end state GameEngine reached,
 * the win counters and the score that round produced. start() enables cheats and level select,
 * sends the level key and enters a fight. round() sends a cheat key and runs the game out of state
 * 4 before reading GameEngine.state. Every test shares static fields of GameEngine, GameScreen3
 * and this class, so each one begins with start().
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import main.GameMIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rounds (knock-out, double knock-out, time-up), best-of-five matches, levels and their results. */
@RunWith(RobolectricTestRunner.class)
public class RoundTest {

   /**
    * Set only by start(). The level loop of the third test keeps reading it on later levels, so it
    * relies on the same screen object taking each new enemy.
    */
   static GameScreen3 fight;

   static void start(String levelKey) {
      Harness.startToMenu();
      GameMIDlet.cheatsEnabled = true;
      GameMIDlet.levelSelect = true;
      Harness.key(levelKey);
      fight = Harness.startFight();
   }

   /** A cheat key ends the round (1: enemy down, 3: player down, 7: both); fire starts the next. */
   static void round(String cheat, int endState) {
      Harness.key(cheat);
      Harness.runWhile(4);
      assertEquals(endState, GameEngine.state);
   }

   @Test
   public void roundsEndByKnockOutDoubleKnockOutAndTimeUpAndTheMatchIsBestOfFive() {
      start("1");
      // 14 ends a round the player won. 17 and 20 below end a lost round and a double knock-out.
      round("1", 14);
      // Full health and no coins: clear bonus, 2 x 1000 health, 50 a second left.
      assertEquals(1000 + 2000 + GameScreen3.timer / 17 * 50, GameEngine.levelScore);
      assertEquals(fight.timeBonus + fight.clearBonus + fight.bonusHp + fight.bonusCoins, GameEngine.levelScore);
      Harness.key("DPAD_CENTER");
      round("3", 17);
      Harness.key("DPAD_CENTER");
      // Cheat 7 downs both fighters, and a double knock-out counts as a win for each side, hence
      // 1-1.
      round("7", 20);
      assertEquals(1, GameEngine.playerWins);
      assertEquals(1, GameEngine.enemyWins);
      Harness.key("DPAD_CENTER");
      // The last 30 ticks of the clock (all 1036 take 72 s): within the enemy's reaction delay, so
      // nobody is hurt and time-up is a draw. Two draws at 1-1 lose the match, with points: 18.
      GameScreen3.timer = 30;
      Harness.runWhile(4);
      assertTrue(fight.timeUp);
      assertEquals(CombatTable.maxHealth[0], fight.enemyFighter.hp);
      assertEquals(4, GameEngine.roundIndex);
      assertEquals(18, GameEngine.state);
      long points = GameEngine.levelScore;
      assertTrue(points > 0);
      Harness.key("DPAD_CENTER");
      assertEquals(6, GameEngine.state);
      assertEquals(points, GameEngine.scores.score);
   }

   @Test
   public void lostMatchWithoutPointsOffersRetry() {
      start("1");
      round("3", 17);
      Harness.key("DPAD_CENTER");
      round("3", 17);
      Harness.key("DPAD_CENTER");
      // The third loss ends the match at 0-3 with no points, so the state is 27 rather than 18.
      round("3", 27);
      // SOFT_LEFT retries: play resumes in state 4 with the enemy's wins cleared and the player
      // back at 1000 health.
      Harness.key("SOFT_LEFT");
      assertEquals(4, GameEngine.state);
      assertEquals(0, GameEngine.enemyWins);
      assertEquals(1000, fight.playerFighter.hp);
   }

   @Test
   public void wonMatchGoesToTheNextLevelAndTheLastToTheClosingImageAndNameEntry() {
      start("7");
      for (int level = 2; level < 4; level++) {
         assertEquals(level, GameEngine.level);
         assertEquals(CombatTable.maxHealth[level], fight.enemyFighter.hp);
         round("1", 14);
         Harness.key("DPAD_CENTER");
         round("1", 14);
         Harness.key("DPAD_CENTER");
         // The third win of a level gives 15 instead of 14.
         round("1", 15);
         Harness.key("DPAD_CENTER");
         if (level == 2) {
            assertEquals(23, GameEngine.state);
            Harness.run(3000);
            Harness.key("DPAD_CENTER");
         }
      }
      // After the last level, the score to enter comes from bankedScore, not levelScore.
      assertEquals(16, GameEngine.state);
      long points = GameEngine.bankedScore;
      Harness.key("DPAD_CENTER");
      assertEquals(6, GameEngine.state);
      assertEquals(points, GameEngine.scores.score);
   }
}
