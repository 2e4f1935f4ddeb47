/*
 * Mutable rectangle whose constructors, setBounds and reset all go through set.
 */
package unnamed;

/**
 * A rectangle: position and size.
 */
public class Cursor {
   public int x;
   public int y;
   public int width;
   public int height;

   public Cursor() {
   }

   public Cursor(Cursor other) {
      // Copies the four values; the two Cursors share no state afterwards.
      this.set(other.x, other.y, other.width, other.height);
   }

   public Cursor(int x, int y, int width, int height) {
      this.set(x, y, width, height);
   }

   public void set(int x, int y, int width, int height) {
      this.x = x;
      this.y = y;
      this.width = width;
      this.height = height;
   }

   public void setBounds(int x, int y, int width, int height) {
      this.set(x, y, width, height);
   }

   public void reset() {
      this.set(0, 0, 0, 0);
   }
}
