/*
 * Empty abstract root for Sprite, with a protected constructor.
 */
package unnamed;

public abstract class SpriteBase {
   protected SpriteBase() {
   }
}
