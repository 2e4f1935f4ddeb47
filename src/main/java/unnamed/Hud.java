/*
 * Holds text wrapped to lines and a scroll position that setText and scroll keep within the page.
 * draw shows the visible window and adds arrows that show which way more text lies. The font
 * source is switched to the large set on every call, because the font object is shared with other
 * screens.
 */
package unnamed;

/**
 * A page of text in the large font, visibleLines lines at a time, scrolled a line at a time.
 */
public class Hud {
   /**
    * It starts empty, so draw shows nothing before setText.
    */
   String[] lines = new String[0];
   int visibleLines;
   /** The first line shown. */
   int top;

   /**
    * The screen is not needed: the font and sizes are GameScreen's and GameEngine's statics.
    */
   public Hud(GameScreen screen) {
   }

   /**
    * Wraps the text to the screen width less ScrollMenu.textPad on each side. Without
    * keepPosition the page starts at the first line.
    */
   public void setText(String text, int visibleLines, boolean keepPosition) {
      GameScreen.textFont.setSource(GameScreen.largeSprites);
      // For example, a 240-pixel screen with a pad of 8 wraps at 224 pixels.
      this.lines = SoundManager.layout(GameScreen.textFont, text, GameEngine.screenWidth - (ScrollMenu.textPad << 1));
      this.visibleLines = visibleLines;
      if(!keepPosition) {
         this.top = 0;
      }

      // The clamp keeps the page full: with 10 lines and 4 visible, top stays in 0 to 6, and with
      // fewer lines than visible it is 0.
      this.top = Math.max(0, Math.min(this.top, this.lines.length - visibleLines));
   }

   public void scroll(boolean up) {
      if(up) {
         if(this.top > 0) {
            --this.top;
         }
      } else if(this.top + this.visibleLines < this.lines.length) {
         ++this.top;
      }

   }

   /**
    * Draws the visible lines centred, the first at y. With arrows, the small font's up arrow
    * ('\\') shows above the page when lines are hidden above, and its down arrow ('[') below
    * when lines are hidden below.
    */
   public void draw(Graphics g, int y, boolean arrows) {
      Font font = GameScreen.textFont;
      font.setSource(GameScreen.largeSprites);
      int lineHeight = font.getHeight();
      int centerX = GameEngine.screenWidth >> 1;

      // The loop also stops at the end of the text, so a short last page draws fewer lines.
      for(int i = 0; i < this.visibleLines && this.top + i < this.lines.length; ++i) {
         font.drawString(g, this.lines[this.top + i], centerX, y + i * lineHeight, Graphics.TOP | Graphics.HCENTER);
      }

      if(arrows) {
         font.setSource(GameScreen.smallSprites);
         if(this.top > 0) {
            // The up arrow is anchored at its bottom to y, so it sits just above the first line.
            font.drawString(g, "\\", centerX, y, Graphics.BOTTOM | Graphics.HCENTER);
         }

         if(this.top + this.visibleLines < this.lines.length) {
            // The down arrow sits just below the page's last line slot, even when fewer lines are
            // drawn.
            font.drawString(g, "[", centerX, y + this.visibleLines * lineHeight, Graphics.TOP | Graphics.HCENTER);
         }
      }

   }
}
