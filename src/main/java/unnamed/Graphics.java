/*
 * Turns J2ME drawing calls into Android Canvas calls. One Paint carries the colour and alpha for
 * shapes and images, and drawString copies that colour into the text font's own Paint. A single
 * saved canvas state holds the clip, and drawRegion saves and restores its own state on top of it,
 * so transforms never leak into later draws. Anchors are worked out here from the J2ME bit
 * constants.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * J2ME Graphics drawing on an Android Canvas. The translation is kept here and added to every
 * coordinate; the clip is set on the Canvas in untranslated coordinates and replaced, not
 * intersected, by each setClip.
 */
public class Graphics {
   public static final int HCENTER = 1;
   public static final int VCENTER = 2;
   public static final int LEFT = 4;
   public static final int RIGHT = 8;
   public static final int TOP = 16;
   public static final int BOTTOM = 32;
   public static final int BASELINE = 64;

   private final Canvas canvas;
   private final Paint paint = new Paint();
   private final Rect srcRect = new Rect();
   private final Rect dstRect = new Rect();
   /** The save count restored before each new clip. */
   private int clipSave;
   private int alpha = 255;
   private int translateX;
   private int translateY;

   public Graphics(Canvas canvas) {
      this.canvas = canvas;
      this.paint.setColor(0xFF000000);
      // This save is the level the first setClip restores to, so every clip is applied to the
      // canvas as it was handed over.
      this.clipSave = canvas.save();
   }

   /**
    * Sets the colour from 0xRRGGBB; the top byte is ignored and the current alpha kept.
    */
   public void setColor(int rgb) {
      // Paint.setColor also sets alpha from the top byte, so the colour is made opaque first and
      // the stored alpha is put back after.
      this.paint.setColor(0xFF000000 | rgb);
      this.paint.setAlpha(this.alpha);
   }

   public void setColor(int red, int green, int blue) {
      // Each component is masked to 8 bits, so (300, 0, 0) gives red 44.
      this.setColor((red & 255) << 16 | (green & 255) << 8 | blue & 255);
   }

   public int getAlpha() {
      return this.alpha;
   }

   /**
    * Alpha 0-255 for everything drawn after, images included.
    */
   public void setAlpha(int alpha) {
      this.alpha = alpha;
      // The same Paint is passed to drawBitmap, so this alpha also fades images and regions.
      this.paint.setAlpha(alpha);
   }

   public void translate(int x, int y) {
      this.translateX += x;
      this.translateY += y;
   }

   public void setClip(int x, int y, int width, int height) {
      // Restoring to the saved count drops the old clip before the new one is set, which is why
      // clips replace rather than narrow each other.
      this.canvas.restoreToCount(this.clipSave);
      this.clipSave = this.canvas.save();
      // The translation in effect now is added once; a later translate does not move a clip that
      // is already set.
      x += this.translateX;
      y += this.translateY;
      this.canvas.clipRect(x, y, x + width, y + height);
   }

   /**
    * A width or height of zero or less draws nothing.
    */
   public void fillRect(int x, int y, int width, int height) {
      if(width > 0 && height > 0) {
         x += this.translateX;
         y += this.translateY;
         this.canvas.drawRect(x, y, x + width, y + height, this.paint);
      }

   }

   /**
    * arcWidth and arcHeight are the corner's diameters, as in J2ME.
    */
   public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
      if(width > 0 && height > 0) {
         x += this.translateX;
         y += this.translateY;
         // J2ME arcs are diameters and Android radii, so an arc of 10 becomes a radius of 5; a new
         // RectF is made on each call.
         this.canvas.drawRoundRect(new RectF(x, y, x + width, y + height), arcWidth / 2f, arcHeight / 2f, this.paint);
      }

   }

   /**
    * A one-pixel line.
    */
   public void drawLine(int x1, int y1, int x2, int y2) {
      // The Paint keeps its default stroke width of 0, which Android draws as a one-pixel
      // hairline.
      this.canvas.drawLine(x1 + this.translateX, y1 + this.translateY, x2 + this.translateX, y2 + this.translateY, this.paint);
   }

   public void drawImage(Image image, int x, int y, int anchor) {
      // With HCENTER, a 40-pixel-wide image at x 100 starts at 80; the translation is added after
      // anchoring.
      int left = anchorX(x, image.getWidth(), anchor) + this.translateX;
      int top = anchorY(y, image.getHeight(), anchor) + this.translateY;
      this.canvas.drawBitmap(image.bitmap, left, top, this.paint);
   }

   /**
    * Draws the width x height area at (srcX, srcY) of the image. Transform bit 2 mirrors it
    * horizontally (J2ME TRANS_MIRROR), bit 1 flips it vertically (TRANS_MIRROR_ROT180), both
    * turn it by 180 degrees (TRANS_ROT180); the anchor places the transformed area.
    */
   public void drawRegion(Image image, int srcX, int srcY, int width, int height, int transform, int x, int y, int anchor) {
      int left = anchorX(x, width, anchor) + this.translateX;
      int top = anchorY(y, height, anchor) + this.translateY;
      this.srcRect.set(srcX, srcY, srcX + width, srcY + height);
      // The destination starts at the origin because the canvas is moved to (left, top) first, and
      // the flips pivot on the area's centre so the mirrored area stays in the same place.
      this.dstRect.set(0, 0, width, height);
      this.canvas.save();
      this.canvas.translate(left, top);
      if((transform & 2) != 0) {
         this.canvas.scale(-1f, 1f, width / 2f, height / 2f);
      }

      if((transform & 1) != 0) {
         this.canvas.scale(1f, -1f, width / 2f, height / 2f);
      }

      this.canvas.drawBitmap(image.bitmap, this.srcRect, this.dstRect, this.paint);
      // This restore pops only the save made above, so the clip state from setClip stays in place.
      this.canvas.restore();
   }

   /**
    * Draws with TextFont.getDefault() in the current colour. Vertically the anchor takes TOP,
    * BASELINE or BOTTOM.
    */
   public void drawString(String text, int x, int y, int anchor) {
      TextFont font = TextFont.getDefault();
      Paint textPaint = font.getPaint();
      textPaint.setColor(this.paint.getColor());
      // The text is anchored horizontally by its measured width; VCENTER is not handled for text
      // and places it as TOP.
      int left = anchorX(x, font.measureText(text.toCharArray(), 0, text.length()), anchor);
      int baseline;
      if((anchor & BASELINE) != 0) {
         baseline = y;
      } else if((anchor & BOTTOM) != 0) {
         // BOTTOM raises the baseline by the descent: with height 16 and ascent 12 the baseline is
         // y - 4.
         baseline = y - (font.getHeight() - font.getAscent());
      } else {
         // With no vertical bit (TOP) the baseline falls one ascent below y.
         baseline = y + font.getAscent();
      }

      this.canvas.drawText(text, left + this.translateX, baseline + this.translateY, textPaint);
   }

   private static int anchorX(int x, int width, int anchor) {
      if((anchor & HCENTER) != 0) {
         // HCENTER wins over RIGHT; integer division puts an odd width of 41 at x - 20.
         return x - width / 2;
      } else {
         return (anchor & RIGHT) != 0 ? x - width : x;
      }
   }

   private static int anchorY(int y, int height, int anchor) {
      if((anchor & VCENTER) != 0) {
         return y - height / 2;
      } else {
         // BASELINE is not tested here, so images anchored with it are placed as TOP.
         return (anchor & BOTTOM) != 0 ? y - height : y;
      }
   }
}
