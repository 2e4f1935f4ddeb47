/*
 * Drives fights on real levels through Harness. start makes the enemy wait, so only the player
 * acts, and walk steps the player toward a coordinate until it passes it or is blocked. The
 * asserts check the player's hit box against the object hit boxes noted beside them, and read the
 * weapon, combo and object state that pick-ups, strikes and the cheat key 9 change.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.IntSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The player in the fight: walking, the camera, pick-ups, breaking and solid objects, weapons, the flail, a melee knock-out. */
@RunWith(RobolectricTestRunner.class)
public class FightTest {

   /**
    * This is set by start and shared with the walk lambdas in each test.
    */
   static GameScreen3 fight;

   static void start(String levelKey) {
      RoundTest.start(levelKey);
      fight = RoundTest.fight;
      // An enemy that waits: it never strikes, and only follows a player who leaves the screen.
      fight.enemyFighter.reactionDelay = 100000;
   }

   /** Holds a direction until the coordinate passes target or stops changing. */
   static int walk(String key, IntSupplier at, int target) {
      // The sign records which side of the target the walk began on. The loop ends once the
      // coordinate reaches or passes the target, when a 140 ms hold leaves it unchanged (blocked),
      // or after 50 holds. Walking right from 300 toward 456 ends at the first position of 456 or
      // more.
      int sign = Integer.signum(target - at.getAsInt());
      for (int i = 0, last = -1; i < 50 && at.getAsInt() != last && Integer.signum(target - at.getAsInt()) == sign; i++) {
         last = at.getAsInt();
         Harness.hold(key, 140);
      }
      return at.getAsInt();
   }

   @Test
   public void walksInsideTheFieldPicksUpAWeaponIsBlockedAndStrikes() {
      start("1");
      Fighter player = fight.playerFighter;
      Harness.key("DPAD_CENTER");
      // Fire with no weapon held leaves animCode at 63, the same value the flail test sees once
      // its weapon is used up.
      assertEquals(63, fight.animCode);
      // The walk up stops at the top of the fighter's bounds, so the hit box's y equals bounds.y.
      assertEquals(player.bounds.y, walk("DPAD_UP", () -> player.hitBox.y, 0));
      // The walk right to x = 456 passes the middle of weapon 0's hit box, and the camera follows.
      assertTrue(walk("DPAD_RIGHT", () -> player.hitBox.x, 456) >= 456);
      assertTrue(fight.field.scrollX > 0);
      // Down across weapon 0 (hit box 440-472, 200-220).
      walk("DPAD_DOWN", () -> player.hitBox.y, 250);
      assertEquals(0, player.attackKind);
      // Picking up weapon 0 gives attackKind 0 and hides its field copy, object 1.
      assertFalse(fight.field.objects[1].active);
      // The crate (hit box 520-568, 324-348) stops the walk down.
      walk("DPAD_RIGHT", () -> player.hitBox.x, 500);
      // The crate holds the hit box's bottom on its top edge, 324. A 20 px hit box stops at y 304.
      assertEquals(324 - player.hitBox.height, walk("DPAD_DOWN", () -> player.hitBox.y, 400));
      Harness.key("DPAD_CENTER");
      Harness.run(1500);
      // Each use of a weapon adds one to comboCount.
      assertEquals(1, player.comboCount);
      // Cheat key 9 swaps to weapon 1: the picked-up weapon 0 lies on the field again.
      Harness.key("9");
      assertTrue(fight.field.objects[1].active);
   }

   @Test
   public void cheatKeyCyclesWeaponsTheFlailHitsAndEightUsesEndAWeapon() {
      start("1");
      Fighter player = fight.playerFighter;
      Harness.key("9");
      Harness.key("9");
      // From no weapon, two presses of the cheat key reach attackKind 1; a third press reaches the
      // flail, weapon 2.
      assertEquals(1, player.attackKind);
      // Weapon 0's field copy is back, weapon 1's hidden.
      assertTrue(fight.field.objects[1].active);
      assertFalse(fight.field.objects[4].active);
      Harness.key("9");
      Harness.key("DPAD_CENTER");
      Harness.run(420);
      // 420 ms after fire, either the flail's helper is out or it has already struck.
      assertTrue(player.helpers[0].active || fight.enemyFighter.hp < CombatTable.maxHealth[0]);
      Harness.run(1500);
      // The first flail hit takes exactly weaponDamage[2] off full health, since the enemy starts
      // above every damage threshold.
      assertEquals(CombatTable.maxHealth[0] - CombatTable.weaponDamage[2], fight.enemyFighter.hp);
      // Uses 2 to 8 must each still find the weapon in hand before firing.
      for (int use = 1; use < 8; use++) {
         assertTrue(fight.animCode != 63);
         Harness.key("DPAD_CENTER");
         Harness.run(1500);
      }
      assertEquals(8, player.comboCount);
      Harness.key("DPAD_CENTER");
      // A ninth fire, after eight uses, finds no weapon: animCode 63 and state 0 again.
      assertEquals(63, fight.animCode);
      assertEquals(0, player.state);
   }

   @Test
   public void weapon1BreaksACrateAndARockBlocks() {
      start("1");
      Fighter player = fight.playerFighter;
      Harness.key("9");
      Harness.key("9");
      // Below the crate (hit box 520-568, 324-348), past it, and up level with it.
      walk("DPAD_DOWN", () -> player.hitBox.y, 400);
      walk("DPAD_RIGHT", () -> player.hitBox.x, 580);
      walk("DPAD_UP", () -> player.hitBox.y, 340);
      // Walking back left it stops the player, who faces the enemy behind it; the state-5 slam breaks it.
      assertEquals(568, walk("DPAD_LEFT", () -> player.hitBox.x, 500));
      Harness.key("DPAD_CENTER");
      Harness.run(1000);
      assertEquals(1, player.comboCount);
      // Object 0 is the crate the slam broke.
      assertFalse(fight.field.objects[0].active);
      // On through its place to the rock (kind 4, hit box 1000-1064, 328-356).
      assertEquals(1000 - player.hitBox.width, walk("DPAD_RIGHT", () -> player.hitBox.x, 1100));
   }

   @Test
   public void theEnemyBreaksACrateOnItsWayAndTheNextPickUpsAreACoinAndHealth() {
      start("1");
      Fighter player = fight.playerFighter;
      // Starting below full health lets the health pick-up's gain show: 900 plus 50 is 950.
      player.hp = 900;
      // Off screen, the waiting enemy follows the player straight through the crate.
      walk("DPAD_DOWN", () -> player.hitBox.y, 400);
      walk("DPAD_RIGHT", () -> player.hitBox.x, 1100);
      assertFalse(fight.field.objects[0].active);
      // attackKind -1 shows that no weapon was picked up on the way.
      assertEquals(-1, player.attackKind);
      // Down across a coin (hit box 1100-1124, 572-584), then right across health (1300-1332, 920-940).
      walk("DPAD_DOWN", () -> player.hitBox.y, 925);
      assertFalse(fight.field.objects[9].active);
      // The coin counts in coins when it is collected.
      assertEquals(1, player.coins);
      walk("DPAD_RIGHT", () -> player.hitBox.x, 1310);
      assertFalse(fight.field.objects[6].active);
      assertEquals(950, player.hp);
      // The coin is worth 100 points when the round is won.
      Harness.key("1");
      Harness.runWhile(4);
      assertEquals(100, fight.bonusCoins);
   }

   @Test
   public void meleeWeapons0And1KnockTheEnemyOut() {
      start("7");
      EnemyFighter enemy = fight.enemyFighter;
      Harness.key("9");
      Harness.key("DPAD_CENTER");
      Harness.run(400);
      // The first hit of weapon 0 takes exactly weaponDamage[0] off the enemy's 930.
      assertEquals(930 - CombatTable.weaponDamage[0], enemy.hp);
      for (int use = 1; use < 8; use++) {
         Harness.key("DPAD_CENTER");
         Harness.run(400);
      }
      assertEquals(225, enemy.hp);
      // Weapon 1 at 225 hp: 60 less the 10 % under a quarter of health.
      Harness.key("9");
      Harness.key("DPAD_CENTER");
      Harness.run(400);
      // 225 of 1000 is under 25 % but not under 15 %, so only the 10 % cut applies.
      assertEquals(225 - 54, enemy.hp);
      for (int use = 1; use < 5; use++) {
         Harness.key("DPAD_CENTER");
         Harness.run(400);
      }
      // Four more weapon 1 hits bring the enemy to zero or below.
      assertTrue(enemy.hp <= 0);
      Harness.runWhile(4);
      // Once state 4 ends, state 14 follows with the player's round win counted.
      assertEquals(14, GameEngine.state);
      assertEquals(1, GameEngine.playerWins);
   }
}
