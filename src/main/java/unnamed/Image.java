/*
 * Wraps a decoded Android Bitmap so the game can use it as a J2ME Image. Images come only from
 * encoded bytes, and their size is read from the bitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * A J2ME image: an immutable Android Bitmap that Graphics draws.
 */
public class Image {
   final Bitmap bitmap;

   private Image(Bitmap bitmap) {
      this.bitmap = bitmap;
   }

   /**
    * Decodes encoded image bytes (PNG); throws IllegalArgumentException when they do not decode.
    */
   public static Image createImage(byte[] data, int offset, int length) {
      // BitmapFactory returns null for data it cannot decode; only the offset and length range of
      // the array is read.
      Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length);
      if(bitmap == null) {
         throw new IllegalArgumentException("Image data does not decode");
      }

      return new Image(bitmap);
   }

   public int getWidth() {
      return this.bitmap.getWidth();
   }

   public int getHeight() {
      return this.bitmap.getHeight();
   }
}
