/*
 * Holds the enemy fighter's own animation stepping, attack bookkeeping and AI counters on top of
 * Fighter. applyProfile readies it each round and chooseAttack sets attackType. setState,
 * startQueued and endAttack keep attackType, hitLanded and the counters in step with state
 * changes. updateFrame advances one tick, grows idleTicks and aggression while the enemy is not
 * attacking, and moves it by its step.
 */
package unnamed;

/**
 * The computer's fighter. GameScreen3 drives its choices (updateAiAttack, updateEnemy,
 * updateProjectiles) and queues the next state with queueState; this class keeps its own frame
 * step, its AI counters and its missile. States are 0 idle, 1 walk, 2 block, 3 hit, 4 to 6 the
 * attacks of attackType 0 to 2, 7 knocked out and 8 victory; GameScreen3 strips the +9 of the
 * left-facing copies before any of this runs.
 */
public class EnemyFighter extends Fighter {

   /** missiles[0] is the missile of enemy types 2 and 3; it draws from this fighter's animation. */
   Actor[] missiles;
   /** The chosen attack: -1 none, 0 melee (state 4), 1 state 5, 2 state 6. */
   int attackType = -1;
   /** Ticks spent out of an attack since the last one ended. */
   int idleTicks;
   /** Ticks idleTicks must pass before the enemy chases or attacks; set per level. */
   int reactionDelay;
   /** Ticks waited past the reaction delay without an opening; above aggressionLimit it attacks anyway. */
   int aggression;
   int aggressionLimit;
   /** The chosen attack's reach meets the player (updateAiAttack). */
   boolean inRange;
   /** inRange and the player is not already hit. */
   boolean canHit;
   /** Set when the enemy strikes back at a player who walked into it. */
   boolean counterReady;
   /** The current attack has already hurt the player once. */
   boolean hitLanded;
   boolean facingLeft;
   /** True for types drawn mirrored; the others have left-facing copies 9 states further on. */
   boolean flipsSprite;
   /** The HUD portrait: region (portrait + 1) * 32, 90 of the HUD strip. */
   int portrait;
   /** The player's or enemy's hit box top less the missile's top, taken when the missile is placed. */
   int projectileOffset;
   /** Ticks a step set outside walking (a lunge) is kept after its first tick. */
   int speed;
   /** The type's CombatTable.profiles row: portrait, aggression limit, attack 0 and attack 1 percents. */
   private short[] profile;

   /**
    * Readies a new round: full health for the level's enemy type, size and hit box from the
    * current state's first frame (like resetFighter), AI counters cleared. State, mirrored and
    * queuedMirror are left as startRound set them.
    */
   void applyProfile(short[] profile) {
      this.profile = profile;
      // profile[0] and [1] are read once here; chooseAttack reads [2] and [3] each time it runs.
      portrait = profile[0];
      aggressionLimit = profile[1];
      // The enemy type comes from the current level, so GameEngine.level must be set before a
      // round starts.
      maxHp = CombatTable.maxHealth[GameScreen3.enemyTypes[GameEngine.level]];
      hp = maxHp;
      anchorIndex = UiConstants.keyCodes[4];
      // frame is reset first because the size and hit box below are read from frame 0 of the
      // current state.
      frame = 0;
      frameCount = 0;
      pos.width = anim.maps[state].frames[frame].width;
      pos.height = anim.maps[state].frames[frame].height;
      width = pos.width;
      height = pos.height;
      hitBox = anim.findTileOrigin(mirrored, state, frame, anchorIndex, pos.x, pos.y);
      stepX = 0;
      stepY = 0;
      speed = 0;
      attackType = -1;
      idleTicks = 0;
      aggression = 0;
      inRange = false;
      canHit = false;
      counterReady = false;
      hitLanded = false;
   }

   /**
    * Picks attackType from a roll of 0 to 99 against the profile's percents: below the first is
    * melee, below both together attack 1, the rest attack 2. Each level and each round the player
    * has won adds 5 to the roll, towards the later attacks.
    */
   void chooseAttack(int level, int playerWins) {
      // The roll can pass 99: on level 1 with 2 player wins it gains 15. With percents 40 and 30,
      // a raw 20 gives 35 (melee), 50 gives 65 (attack 1), 60 gives 75 (attack 2).
      int roll = GameEngine.randomRange(0, 99) + (level + playerWins) * 5;
      if (roll < profile[2]) {
         attackType = 0;
      } else if (roll < profile[2] + profile[3]) {
         attackType = 1;
      } else {
         attackType = 2;
      }
   }

   /**
    * The player's weapon kind 0, 1 or 2 deals its CombatTable.weaponDamage damage, scaled by
    * applyDamage's health thresholds.
    */
   void applyAttackKind(int kind) {
      applyDamage(CombatTable.weaponDamage[kind], kind);
   }

   /**
    * Going back to idle from an attack ends it (updateProjectiles does this once a missile is
    * gone); starting an attack lets it land a hit again.
    */
   void setState(byte newState, boolean mirror) {
      // The old state is read before super.setState changes it, which is why the checks come
      // first.
      if (newState == 0 && state >= 4 && state <= 6) {
         endAttack();
      } else if (newState >= 4 && newState <= 6) {
         hitLanded = false;
      }
      super.setState(newState, mirror);
   }

   /**
    * The enemy's frame step, without the player's walk flag. A queued state starts at
    * once from idle, and from walk, block or hit when their sequence ends; with none queued those
    * return to idle, except walking, which loops. An attack holds its last frame while its missile
    * flies, then ends and returns to idle. Knocked out and victory hold their last frame. Steps
    * move the enemy except when hit, down or cheering; outside walking they last one tick plus
    * speed ticks.
    */
   void updateFrame() {
      frameCount++;
      // From idle, a queued state starts in this tick without advancing a frame.
      if (state == 0 && queuedState != 0) {
         startQueued();
      } else {
         frame++;
         if (frame >= anim.maps[state].frameCount) {
            // While a missile is active the attack's last frame holds, so the attack can neither
            // end nor be replaced until the missile is gone.
            if (state == 7 || state == 8 || state >= 4 && state <= 6 && missiles[0].active) {
               frame = anim.maps[state].frameCount - 1;
            } else {
               if (state >= 4 && state <= 6) {
                  endAttack();
               }
               frame = 0;
               if (queuedState != 0) {
                  startQueued();
               } else if (state != 1) {
                  // Walking stays in state 1 and restarts at frame 0; block and hit return to
                  // idle.
                  state = 0;
               }
            }
         }
      }
      // States 0 to 3 count as out of an attack. With reactionDelay 10, idle ticks 11 and on each
      // add 1 to aggression while canHit is false.
      if (state <= 3) {
         idleTicks++;
         if (idleTicks > reactionDelay && !canHit) {
            aggression++;
         }
      }
      // Checked after this tick's state change, so a hit begun here stops the enemy at once.
      if ((stepX != 0 || stepY != 0) && state != 3 && state != 7 && state != 8) {
         moveTo(pos.x + stepX, pos.y + stepY);
      }
      // A walking enemy keeps its step every tick; other states use speed as a countdown, and with
      // speed 0 the step moves once and is cleared in the same tick.
      if (state != 1) {
         if (speed > 0) {
            speed--;
         } else {
            stepX = 0;
            stepY = 0;
         }
      }
   }

   /**
    * Takes the state queued by queueState, with the mirroring queued along with it.
    */
   private void startQueued() {
      state = queuedState;
      queuedState = 0;
      frame = 0;
      mirrored = queuedMirror;
      // Attacks started from the queue do not go through setState, so hitLanded is reset here as
      // well.
      if (state >= 4 && state <= 6) {
         hitLanded = false;
      }
   }

   private void endAttack() {
      // Resetting idleTicks and aggression makes the reaction delay run again from zero after each
      // attack.
      attackType = -1;
      hitLanded = false;
      idleTicks = 0;
      aggression = 0;
   }
}
