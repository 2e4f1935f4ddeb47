/*
 * Each update either removes a taken or broken object from the field, by clearing its active flag,
 * or steps its current map's animation. It shares only the frame and map state inherited from
 * Actor.
 */
package unnamed;

/**
 * An object on the fight's field, from the level layout: kind 0 breakable, 1 a weapon (variant =
 * weapon 0 to 2), 2 health, 3 a coin, any other kind solid. Its state is its map in
 * Playfield.objectAnim; its hit box is the lower half of its frame.
 */
public class FieldObject extends Actor {
   int kind;
   int variant;
   /** Taken or broken: the object leaves the field at its next update. */
   boolean collected;

   /**
    * A collected object is taken off the field; any other plays its map in a loop.
    */
   void updateAll() {
      if (collected) {
         active = false;
      } else if (++frame >= anim.maps[state].frameCount) {
         frame = 0;
      }
   }
}
