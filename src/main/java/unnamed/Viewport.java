/*
 * Draws part of an ImageSet's image after clamping that part to the image, where right and bottom
 * act as width and height. A failed draw is caught, and its source and screen positions are
 * printed.
 */
package unnamed;

public class Viewport {
   private int originX;
   private int originY;

   public Viewport(int x, int y) {
      this.originX = x;
      this.originY = y;
   }

   public void drawRegion(Graphics g, ImageSet imageSet, int x, int y, int left, int top, int right, int bottom, int scale, int anchor) {
      if(left < 0) {
         left = 0;
      }

      if(top < 0) {
         top = 0;
      }

      // Example: an image 100 wide with left 90 and right 20 gives right 10, so the region ends at
      // the image edge.
      if(left + right > imageSet.image.getWidth()) {
         right = imageSet.image.getWidth() - left;
      }

      if(top + bottom > imageSet.image.getHeight()) {
         bottom = imageSet.image.getHeight() - top;
      }

      try {
         g.drawRegion(imageSet.image, left, top, right, bottom, scale, x, y, 20);
      } catch (Exception e) {
         System.out.println("imgX : " + left + " imgY: " + top + "  screenX  : " + x + "  screenY: " + y);
      }

   }
}
