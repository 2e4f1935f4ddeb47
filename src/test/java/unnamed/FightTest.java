package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.function.IntSupplier;

import main.GameMIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The player in the fight: walking, the camera, pick-ups, solid objects, weapons and the flail. */
@RunWith(RobolectricTestRunner.class)
public class FightTest {

   static GameScreen3 fight;

   static void start() {
      Harness.startToMenu();
      GameMIDlet.cheatsEnabled = true;
      GameMIDlet.levelSelect = true;
      Harness.key("1");
      fight = Harness.startFight();
      // An enemy that waits: it neither chases nor strikes.
      fight.enemyFighter.reactionDelay = 100000;
   }

   /** Holds a direction until the coordinate passes target or stops changing. */
   static int walk(String key, IntSupplier at, int target) {
      int sign = Integer.signum(target - at.getAsInt());
      for (int i = 0, last = -1; i < 50 && at.getAsInt() != last && Integer.signum(target - at.getAsInt()) == sign; i++) {
         last = at.getAsInt();
         Harness.hold(key, 140);
      }
      return at.getAsInt();
   }

   @Test
   public void walksInsideTheFieldPicksUpAWeaponIsBlockedAndStrikes() {
      start();
      Fighter player = fight.playerFighter;
      Harness.key("DPAD_CENTER");
      assertEquals(63, fight.animCode);
      assertEquals(player.bounds.y, walk("DPAD_UP", () -> player.hitBox.y, 0));
      assertTrue(walk("DPAD_RIGHT", () -> player.hitBox.x, 456) >= 456);
      assertTrue(fight.field.scrollX > 0);
      // Down across weapon 0 (hit box 440-472, 200-220).
      walk("DPAD_DOWN", () -> player.hitBox.y, 250);
      assertEquals(0, player.attackKind);
      assertFalse(fight.field.objects[1].active);
      // The crate (hit box 520-568, 324-348) stops the walk down.
      walk("DPAD_RIGHT", () -> player.hitBox.x, 500);
      assertEquals(324 - player.hitBox.height, walk("DPAD_DOWN", () -> player.hitBox.y, 400));
      Harness.key("DPAD_CENTER");
      Harness.run(1500);
      assertEquals(1, player.comboCount);
      // Cheat key 9 swaps to weapon 1: the picked-up weapon 0 lies on the field again.
      Harness.key("9");
      assertTrue(fight.field.objects[1].active);
   }

   @Test
   public void cheatKeyCyclesWeaponsTheFlailHitsAndEightUsesEndAWeapon() {
      start();
      Fighter player = fight.playerFighter;
      Harness.key("9");
      Harness.key("9");
      assertEquals(1, player.attackKind);
      // Weapon 0's field copy is back, weapon 1's hidden.
      assertTrue(fight.field.objects[1].active);
      assertFalse(fight.field.objects[4].active);
      Harness.key("9");
      Harness.key("DPAD_CENTER");
      Harness.run(420);
      assertTrue(player.helpers[0].active || fight.enemyFighter.hp < CombatTable.frequencies[0]);
      Harness.run(1500);
      assertEquals(CombatTable.frequencies[0] - CombatTable.comboPercents[2], fight.enemyFighter.hp);
      for (int use = 1; use < 8; use++) {
         assertTrue(fight.animCode != 63);
         Harness.key("DPAD_CENTER");
         Harness.run(1500);
      }
      assertEquals(8, player.comboCount);
      Harness.key("DPAD_CENTER");
      assertEquals(63, fight.animCode);
      assertEquals(0, player.state);
   }
}
