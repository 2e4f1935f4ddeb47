/*
 * Lays out and draws multi-line text from a swappable array of glyph sprites. stringWidth and
 * stringHeight measure the block from glyph sizes, and drawString uses them to shift the block for
 * its anchor before drawing each line. The glyph set is shared state: callers must call setSource
 * before measuring or drawing, and the widths follow whichever set is active at the time.
 */
package unnamed;

/**
 * Bitmap font whose glyphs are sprites: sprite (c - 32) draws char c, its width is the advance
 * and its height the line height. '\n' starts a new line; chars outside 32..126 draw as '?'.
 */
public class Font {
   /** The glyphs in use, from setSource. */
   Sprite[] glyphs;

   /**
    * Switches to another glyph set (e.g. the small or the large font).
    */
   public void setSource(Sprite[] sprites) {
      this.glyphs = sprites;
   }

   Sprite glyph(char c) {
      // For example 'A' (65) uses sprite 33; a tab (9) or any char above 126 uses sprite 31, the
      // '?' glyph.
      return this.glyphs[c >= 32 && c <= 126 ? c - 32 : '?' - 32];
   }

   /**
    * The line height.
    */
   public int getHeight() {
      // The first glyph (the space) gives the height of every line, so taller glyphs do not widen
      // the line spacing.
      return this.glyphs[0].height;
   }

   public int charHeight(char c) {
      return this.glyph(c).height;
   }

   /**
    * The width of the widest line.
    */
   public int stringWidth(String s) {
      int widest = 0;
      int width = 0;

      for(int i = 0; i < s.length(); ++i) {
         char c = s.charAt(i);
         // A newline resets the running width, so each line is measured on its own and the widest
         // one wins; "ab\nc" is as wide as "ab".
         if(c == '\n') {
            width = 0;
         } else {
            width += this.glyph(c).width;
            widest = Math.max(widest, width);
         }
      }

      return widest;
   }

   /**
    * The line count times the line height.
    */
   public int stringHeight(String s) {
      // Counting starts at 1, so an empty string is one line high and a trailing '\n' adds an
      // empty line.
      int lines = 1;

      for(int i = 0; i < s.length(); ++i) {
         if(s.charAt(i) == '\n') {
            ++lines;
         }
      }

      return lines * this.getHeight();
   }

   /**
    * Draws with a J2ME anchor: HCENTER and RIGHT place each line on x, VCENTER, BOTTOM and
    * BASELINE place the whole block on y (the baseline is taken as the bottom).
    */
   public void drawString(Graphics g, String s, int x, int y, int anchor) {
      // VCENTER is tested first, so it wins over BOTTOM when both bits are set; the shift halves
      // the height, so a 3-line block 8 pixels per line moves up 12.
      if((anchor & Graphics.VCENTER) != 0) {
         y -= this.stringHeight(s) >> 1;
      } else if((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
         y -= this.stringHeight(s);
      }

      int start = 0;
      // The test uses <= so that a string ending in '\n', or an empty string, still draws one last
      // empty line; the loop ends when start passes the length.
      while(start <= s.length()) {
         int end = s.indexOf('\n', start);
         if(end == -1) {
            end = s.length();
         }

         String line = s.substring(start, end);
         int lineX = x;
         if((anchor & Graphics.HCENTER) != 0) {
            // Each line is shifted by its own width, so lines of different lengths all centre on x
            // (or end on x with RIGHT).
            lineX -= this.stringWidth(line) >> 1;
         } else if((anchor & Graphics.RIGHT) != 0) {
            lineX -= this.stringWidth(line);
         }

         for(int i = 0; i < line.length(); ++i) {
            Sprite sprite = this.glyph(line.charAt(i));
            sprite.draw(g, lineX, y, 0);
            lineX += sprite.width;
         }

         // Lines advance by the shared line height whatever the glyphs' own heights.
         y += this.getHeight();
         start = end + 1;
      }

   }
}
