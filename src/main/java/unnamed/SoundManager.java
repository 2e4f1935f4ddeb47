/*
 * Holds a text, font and width set by wrap, and lays them out lazily. lines() calls layout only
 * when font.glyphs is not the glyph array the current lines were built with. getLineCount,
 * getHeight, getMaxLineWidth and draw all go through lines(), so wrap must be called before any of
 * them.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Despite its name: wraps a text to a width and draws the wrapped lines as a block. Callers
 * often pick the font's glyph set after wrap, so the lines are laid out again whenever the font
 * has changed glyphs since the last layout.
 */
public class SoundManager {
   Font font;
   String text;
   int width;
   String[] lines;
   /** The glyphs lines was laid out with; null forces a new layout. */
   Sprite[] laidOutWith;

   /**
    * The screen is not needed: the text and font come with wrap.
    */
   public SoundManager(GameScreen screen) {
   }

   /**
    * Breaks the text at spaces into lines no wider than width ('\n' always breaks); a word wider
    * than width gets a line of its own.
    */
   static String[] layout(Font font, String text, int width) {
      ArrayList<String> lines = new ArrayList<String>();
      // String.split drops trailing empty strings but keeps inner ones, so "a\n\nb" gives an empty
      // middle line.
      String[] paragraphs = text.split("\n");

      for(int p = 0; p < paragraphs.length; ++p) {
         String line = "";
         // Two spaces in a row give an empty word, which adds one extra space when it is joined.
         String[] words = paragraphs[p].split(" ");

         for(int w = 0; w < words.length; ++w) {
            String joined = line.length() == 0 ? words[w] : line + " " + words[w];
            // A word is kept on the line unless joining it makes the line too wide. With 6 px per
            // character and a width of 40, "ab cd" (30 px) fits, but "ab cd ef" (48 px) does not,
            // so "ab cd" is emitted and "ef" starts the next line. The first word of a line is
            // always taken, however wide it is.
            if(line.length() > 0 && font.stringWidth(joined) > width) {
               lines.add(line);
               line = words[w];
            } else {
               line = joined;
            }
         }

         // Each paragraph's last line is added even when empty, so empty text gives one empty
         // line.
         lines.add(line);
      }

      return lines.toArray(new String[lines.size()]);
   }

   public void wrap(Font font, String text, int width) {
      this.font = font;
      this.text = text;
      this.width = width;
      // Clearing this makes the next lines() call lay out again, even if the glyphs have not
      // changed.
      this.laidOutWith = null;
   }

   String[] lines() {
      // This is a reference comparison, cheap enough to run on every call.
      if(this.laidOutWith != this.font.glyphs) {
         this.lines = layout(this.font, this.text, this.width);
         this.laidOutWith = this.font.glyphs;
      }

      return this.lines;
   }

   public int getLineCount() {
      return this.lines().length;
   }

   public int getLineHeight() {
      return this.font.getHeight();
   }

   public int getHeight() {
      return this.getLineCount() * this.getLineHeight();
   }

   public int getMaxLineWidth() {
      String[] lines = this.lines();
      int widest = 0;

      for(int i = 0; i < lines.length; ++i) {
         widest = Math.max(widest, this.font.stringWidth(lines[i]));
      }

      return widest;
   }

   /**
    * (x, y) is the top left of the block, which is as wide as its widest line; the anchor's
    * HCENTER or RIGHT aligns each line within the block.
    */
   public void draw(Graphics g, int x, int y, int anchor) {
      String[] lines = this.lines();
      // The block width measures every line again on each draw.
      int blockWidth = this.getMaxLineWidth();
      int lineHeight = this.getLineHeight();

      for(int i = 0; i < lines.length; ++i) {
         int lineX = x;
         if((anchor & Graphics.HCENTER) != 0) {
            lineX += blockWidth - this.font.stringWidth(lines[i]) >> 1;
         } else if((anchor & Graphics.RIGHT) != 0) {
            // The same block and line move right by 40, so every line ends at x + blockWidth.
            lineX += blockWidth - this.font.stringWidth(lines[i]);
         }

         // The alignment is already in lineX, so each line is drawn from its top left, one line
         // height below the previous one.
         this.font.drawString(g, lines[i], lineX, y + i * lineHeight, Graphics.TOP | Graphics.LEFT);
      }

   }
}
