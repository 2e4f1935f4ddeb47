/*
 * Holds one menu entry's label, value, position and icon, tied to the ScrollMenu that owns it so
 * that items can be reused through reset.
 */
package unnamed;

/**
 * One item of a ScrollMenu: its label text id (-1 none, -2 unlabelled), the value selecting it
 * leads to (-1 none), its position and an optional icon.
 */
public class Item {
   public int textId;
   public int value;
   public int x;
   public int y;
   public Image icon;
   final ScrollMenu owner;

   public Item(ScrollMenu owner) {
      this.owner = owner;
      // A new item starts in the same cleared state that reset gives.
      this.reset();
   }

   public void reset() {
      this.textId = -1;
      this.value = -1;
      this.x = 0;
      this.y = 0;
      this.icon = null;
   }
}
