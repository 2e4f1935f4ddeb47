/*
 * A rectangle of a shared image, filled from ten shorts by readFrom and drawn at an offset from a
 * given point, mirrored by the transform bits. copy returns a FadedSprite, while copyTo,
 * copyBounds and copyImage copy the geometry, the source position and the image separately.
 */
package unnamed;

import java.io.DataInputStream;

public class Sprite extends SpriteBase {
   private static int hashSeed = 55524;
   public short height;
   Image image;
   public short width;
   public short offsetX;
   public short offsetY;
   public short originX;
   public short originY;
   public short frame;
   public short duration;
   public byte flip;
   short srcX;
   short srcY;

   Sprite() {
   }

   /**
    * If the first sprite reports isGroup, the array is left unchanged.
    */
   public static void cloneAll(Sprite[] sprites) {
      if (sprites.length > 0 && !sprites[0].isGroup()) {
         for(int i = 0; i < sprites.length; ++i) {
            sprites[i] = sprites[i].copy();
         }
      }

   }

   static void assignImage(Sprite[] sprites, int imageId, byte[] palette, DataInputStream stream) {
      // One image is loaded and shared by every sprite in the array.
      Image sharedImage = Loader.loadImage(imageId, palette);

      for(int i = 0; i < sprites.length; ++i) {
         sprites[i].image = sharedImage;
      }

   }

   public void draw(Graphics g, int x, int y, int transform) {
      // Bit 2 mirrors the offset about x and bit 1 about y: offsetX 3 and width 10 give x - 13,
      // covering the mirror of 3 to 13.
      int vx = x + ((transform & 2) == 0 ? this.offsetX : -(this.offsetX + this.width));
      int vy = y + ((transform & 1) == 0 ? this.offsetY : -(this.offsetY + this.height));
      short sw = this.width;
      short sh = this.height;
      short sx = this.srcX;
      short sy = this.srcY;
      // Empty or negative-size regions are not drawn.
      if (sw > 0 && sh > 0) {
         g.drawRegion(this.image, sx, sy, sw, sh, transform, vx, vy, 20);
      }

   }

   /**
    * The source position and image are left to copyBounds and copyImage.
    */
   void copyTo(Sprite target) {
      target.offsetX = this.offsetX;
      target.offsetY = this.offsetY;
      target.width = this.width;
      target.height = this.height;
      target.originX = this.originX;
      target.originY = this.originY;
      target.frame = this.frame;
      target.duration = this.duration;
      target.flip = this.flip;
   }

   void readFrom(short[] values) {
      this.offsetX = values[0];
      this.offsetY = values[1];
      this.srcX = values[2];
      this.srcY = values[3];
      this.width = values[4];
      this.height = values[5];
      this.originX = values[6];
      this.originY = values[7];
      // The low 15 bits of values[8] are the frame; flip is 0 when its top bit is clear and -1
      // when it is set, since the short is sign-extended before the shift.
      this.frame = (short)(values[8] & 32767);
      this.duration = values[9];
      this.flip = (byte)(values[8] >>> 15);
   }

   public Sprite copy() {
      Loader.prepareSprite();
      return new FadedSprite(this);
   }

   /**
    * Does nothing on a plain Sprite; copyWithAlpha calls it on the copy.
    */
   public void setAlpha(int alpha) {
   }

   public boolean isGroup() {
      return false;
   }

   public int getX(int transform) {
      return (transform & 2) == 0 ? this.offsetX : -(this.offsetX + this.width);
   }

   public int getY(int transform) {
      return (transform & 1) == 0 ? this.offsetY : -(this.offsetY + this.height);
   }

   public int getWidth(int transform) {
      return this.width;
   }

   public int getHeight(int transform) {
      return this.height;
   }

   public Sprite copyWithAlpha(int alpha) {
      Sprite fadedSprite = this.copy();
      fadedSprite.setAlpha(alpha);
      return fadedSprite;
   }

   void copyBounds(Sprite target) {
      target.srcX = this.srcX;
      target.srcY = this.srcY;
   }

   void copyImage(Sprite target) {
      target.image = this.image;
   }
}
