/*
 * Holds the tile source image, loaded by id and dropped by destroy, together with its height.
 */
package unnamed;

/**
 * The image a TileMap's tiles are cut from.
 */
public class ImageSet {
   public Image image;
   /** The image's height in pixels. */
   public int height;

   public void load(int id, byte[] palette) {
      this.image = Loader.loadImage(id, palette);
      // The height is cached at load time and reset to 0 by destroy.
      this.height = this.image.getHeight();
   }

   public void destroy() {
      this.image = null;
      this.height = 0;
   }
}
