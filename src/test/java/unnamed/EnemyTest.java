/*
 * Drives the real app through Harness. For each enemy type, it picks the matching level with
 * levelSelect and starts the fight. It then seeds the game's random generator, walks the player
 * away and runs the fight in 70 ms steps. It stops once the first hit has landed and, for types 2
 * and 3, a missile has flown. The hit must equal one of the type's three attack damages before the
 * test quits to the menu for the next type.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import main.GameMIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The enemy of each type (level n has type n with levelSelect): it comes, strikes, and 2 and 3 use missiles. */
@RunWith(RobolectricTestRunner.class)
public class EnemyTest {

   @Test
   public void eachEnemyTypeApproachesAndHitsThePlayer() {
      Harness.startToMenu();
      GameMIDlet.levelSelect = true;
      // Entry t is the key that selects type t's level; the assert on GameEngine.level checks the
      // mapping.
      String[] levelKeys = {"1", "3", "7", "9"};
      for (int type = 0; type < 4; type++) {
         Harness.key(levelKeys[type]);
         // New game: the highlighted first item (a tap, as the pause menu's quit left another selected).
         Harness.tapItem(0);
         Harness.run(3000);
         Harness.key("DPAD_CENTER");
         GameScreen3 fight = Harness.fight();
         assertEquals(type, GameEngine.level);
         // The seed is set once the fight is running, so the enemy's choices repeat on every run.
         GameEngine.rng.setSeed(type + 1);
         Fighter player = fight.playerFighter;
         EnemyFighter enemy = fight.enemyFighter;
         // Walking left opens a gap, which the first hit's check below measures against.
         Harness.hold("DPAD_LEFT", 1500);
         int away = enemy.hitBox.x - player.hitBox.x;
         int firstHit = 0;
         boolean missile = false;
         // The loop runs at most 400 steps of 70 ms, 28 s in all. It keeps going after the first
         // hit only for types 2 and 3 until a missile has flown.
         for (int i = 0; i < 400 && (firstHit == 0 || type >= 2 && !missile); i++) {
            Harness.run(70);
            missile |= enemy.missiles[0].active;
            if (firstHit == 0 && player.hp < 1000) {
               firstHit = 1000 - player.hp;
               // The enemy must have closed some of that gap before it strikes.
               assertTrue(enemy.hitBox.x - player.hitBox.x < away);
            }
            if (GameEngine.state != 4) {
               Harness.key(GameEngine.state == 27 ? "SOFT_LEFT" : "DPAD_CENTER");
            }
         }
         short[] damage = CombatTable.attackDamage[type];
         // The message names the type and the damage, so a failure shows which enemy hit for how
         // much.
         assertTrue(type + ": " + firstHit, firstHit == damage[0] || firstHit == damage[1] || firstHit == damage[2]);
         assertEquals(type >= 2, missile);
         NewGameTest.quitToMenu();
      }
   }
}
