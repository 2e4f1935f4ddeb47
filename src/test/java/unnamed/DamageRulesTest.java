/*
 * Runs with no app: damageAt sets up a bare Fighter, applies a 100-point hit and reports the hp
 * lost.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Fighter.applyDamage: damage shrinks as health falls below 50, 25 and 15 % of 1000; blocking (state 2) cuts it further. */
public class DamageRulesTest {

   static int damageAt(int hp, int state, int attackIndex) {
      Fighter fighter = new Fighter();
      fighter.hp = hp;
      fighter.state = state;
      fighter.applyDamage(100, attackIndex);
      return hp - fighter.hp;
   }

   @Test
   public void damageFollowsTheHealthThresholdsAndBlocking() {
      assertEquals(100, damageAt(1000, 0, 0));
      assertEquals(100, damageAt(600, 0, 0));
      // 400 is 40 %, under half, giving 95. 200 is under a quarter, giving 90. 100 is 10 %, under
      // 15 %, giving 75.
      assertEquals(95, damageAt(400, 0, 0));
      assertEquals(90, damageAt(200, 0, 0));
      assertEquals(75, damageAt(100, 0, 0));
      // Blocking: attack 0 does nothing, attack 1 a fifth, attack 2 all.
      assertEquals(0, damageAt(400, 2, 0));
      // A fifth of the 95 at 400 hp is 19, rounded down.
      assertEquals(19, damageAt(400, 2, 1));
      assertEquals(95, damageAt(400, 2, 2));
   }
}
