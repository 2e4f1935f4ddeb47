/*
 * Lays out, scrolls and draws a vertical menu of text items, with one SlotState per menu entry
 * holding its selection (flag), its label count (kind), its title and its soft-key labels.
 * allocate must run first, since it builds the item, entry, slot and cursor objects that the
 * layout, movement and drawing methods use. setEntryData then packs an entry's labels into items,
 * and setEntryChoices or layoutCursor place them. moveCursorUp and moveCursorDown change flag and
 * slide slotIndex, the window of item indices shown in the visible rows, which the draw methods
 * read. Fonts, sprites and row positions are shared through static fields of GameScreen and
 * GameEngine.
 */
package unnamed;

import main.GameMIDlet;

public class ScrollMenu {
   /**
    * Shared by all menus: textY and textHeight bound the band in which drawFrame and the sound
    * manager text are drawn, and textPad, set to 4 by the constructor, insets it.
    */
   public static int textY = 0;
   public static int textHeight = 0;
   public static int textPad = 0;
   /**
    * Set to true by moveCursorDown when the selection moves; changed is set the same way by
    * moveCursorUp.
    */
   boolean dirty;
   public int itemCount;
   public int entryCount;
   /**
    * Number of rows laid out by setEntryChoices; clearSlots sets it to 0, which leaves the draw
    * loops with nothing to draw.
    */
   public int visibleCount;
   public byte offsetX;
   public byte offsetY;
   /**
    * cursorState 0 plays the pointer animation once, then tickCursorAnim sets 1, which holds frame
    * 0.
    */
   public byte cursorFrame;
   public byte cursorState;
   boolean changed;
   public TileMap cursorAnim;
   public Image cursorImage;
   public TileMap textAnim;
   /**
    * textState 0 plays the highlight animation; after two full loops tickTextAnim sets 1 and holds
    * frame 0.
    */
   public byte textFrame;
   public byte textState;
   public byte textLoops;
   public Cursor cursor;
   int blinkCount = 0;
   GameScreen game;
   GameEngine engine;
   public Item[] items;
   /**
    * flag is an entry's selected item index and kind its number of non-empty labels; subKind and
    * slot are the values that getValue and getSecondary fall back to or return.
    */
   public SlotState[] entries;
   /**
    * slotIndex[i] is the item index drawn in visible row i, or -1 for an empty row; slotPoints[i]
    * holds that row's screen position.
    */
   public int[] slotIndex;
   public Point[] slotPoints;
   public int mode;
   /**
    * At most 10, the length of slotIndex and slotPoints as allocate builds them.
    */
   public int slotCount;
   /**
    * The gap between cursor rows is cursorHeight >> rowShift: a half on screens taller than 220
    * pixels, a quarter otherwise.
    */
   public int rowShift;
   /**
    * Anchor for the selected title label and for the glyphs in drawCursorFrame.
    */
   public Cursor cursorPos;

   public ScrollMenu(GameEngine engine) {
      this.game = GameScreen.instance;
      this.engine = engine;
      this.items = null;
      this.entries = null;
      this.slotIndex = null;
      this.slotPoints = null;
      this.mode = 0;
      this.slotCount = 10;
      if (GameEngine.screenHeight > 220) {
         this.rowShift = 1;
      } else {
         this.rowShift = 2;
      }

      // All arrays are still null here, so reset only zeroes visibleCount.
      this.reset();
      textPad = 4;
      this.cursorPos = new Cursor();
      // The layer that leaves releases smallSprites before the one that comes builds its menu.
      if (GameScreen.smallSprites == null) {
         GameScreen.smallSprites = Loader.loadSprites(2048);
      }

      GameScreen.textFont.setSource(GameScreen.smallSprites);
      // x is UiConstants.itemHeight and y the vertical centre, (screenHeight - font height) >> 1;
      // for example 240 and 16 give 112.
      this.cursorPos.setBounds(UiConstants.itemHeight, GameEngine.screenHeight - GameScreen.textFont.getHeight() >> 1, 0, 0);
   }

   /**
    * Lays out one entry's rows for mode 0. kind first takes the raw count and then loses one for
    * each -1 among the first slotCount labels; for example 5 labels with two -1s leave kind 3 and
    * three rows.
    */
   public void setEntryChoices(int index, int[] labelIds, int rawCount) {
      // Restores the identity mapping, row i showing item i, before the positions are rewritten.
      this.resetSlots();
      this.entries[index].kind = (byte)rawCount;
      // Only the first slotCount labels are laid out, while kind keeps the unclamped count.
      if (rawCount > this.slotCount) {
         rawCount = this.slotCount;
      }

      if (index >= 0 && index < this.entryCount && rawCount > 0 && rawCount <= this.itemCount) {
         // Row height is smallLineHeight rounded up to even, for example 15 to 16, so the halves and
         // quarters below divide exactly.
         int height = GameEngine.smallLineHeight;
         if (height % 2 != 0) {
            ++height;
         }

         int emptySlots = 0;
         if (labelIds != null) {
            for(int i = 0; i < rawCount; ++i) {
               if (labelIds[i] == -1) {
                  ++emptySlots;
               }
            }
         }

         int labelCount = rawCount - emptySlots;
         this.entries[index].kind -= emptySlots;
         // Only mode 0 positions rows; mode 1 leaves items and slotPoints as they were.
         switch(this.mode) {
         case 0: {
            this.visibleCount = labelCount;
            // Every row shares this x, 30 pixels in from the right edge and shifted by cursor.x,
            // so the cursor built by allocate must exist.
            int itemX = GameEngine.screenWidth - 30 + this.cursor.x;
            // Centres the list block. Each row is counted as smallLineHeight plus two quarter heights, and
            // the whole difference is halved because - binds tighter than >>. For example,
            // screenHeight 240, lineHeight 20, smallLineHeight 16 and 3 labels give (240 - 20 - (48 + 24))
            // >> 1 = 74.
            int itemY = GameEngine.screenHeight - GameEngine.lineHeight - (GameEngine.smallLineHeight * labelCount + ((height >> 2) + (height >> 2)) * labelCount) >> 1;

            for(int i = 0; i < labelCount; ++i) {
               this.items[i].x = itemX;
               this.items[i].y = itemY;
               // In phase 1 each recorded row y is cursorPos.y with base x 0; otherwise the
               // recorded y is the row's own y and the base x is a quarter of the screen width.
               if (GameEngine.phase == 1) {
                  GameScreen.itemBaseX = 0;
                  GameScreen.itemYs[i] = this.cursorPos.y;
                  GameScreen.itemHeight = GameEngine.smallLineHeight;
               } else {
                  GameScreen.itemBaseX = GameEngine.screenWidth >> 2;
                  GameScreen.itemYs[i] = this.items[i].y;
               }

               this.slotPoints[i].x = this.items[i].x;
               this.slotPoints[i].y = this.items[i].y;
               // Rows are 1.75 heights apart: height 16 gives 8 + 4 + 16 = 28.
               itemY += (height >> 1) + (height >> 2) + height;
            }
            break;
         }
         default:
            break;
         }
      }
   }

   /**
    * Resets every item and packs the entry's labels into the front of items, skipping -1 values:
    * labels {3, -1, 7} give items[0].textId 3, items[1].textId 7 and kind 2. labelMeta supplies
    * each kept item's value by the label's original position. With no labels every item gets
    * textId -2, which the draw methods treat as an empty list when items[0] has no icon, and kind
    * is 0.
    */
   public void setEntryData(int index, int[] labelValues, int[] labelMeta, int titleText, int stateA, int rawCount, int stateB, int stateC, int leftLabelId, int rightLabelId) {
      if (index >= 0 && index < this.entryCount) {
         // clearSlots empties every row and zeroes visibleCount, so a layout call must follow
         // before the list shows.
         this.clearSlots();

         for(int i = 0; i < this.itemCount; ++i) {
            this.items[i].reset();
         }

         this.entries[index].target = titleText;
         this.entries[index].index = stateA;
         this.entries[index].leftLabelId = leftLabelId;
         this.entries[index].rightLabelId = rightLabelId;
         // A selection outside the new label range goes back to the first item.
         if (this.entries[index].flag < 0 || this.entries[index].flag >= rawCount) {
            this.entries[index].flag = 0;
         }

         int emptySlots = 0;
         if (labelValues != null) {
            int paintIndex = 0;
            for(int count = 0; count < rawCount; ++count) {
               if (labelValues[count] != -1) {
                  this.items[paintIndex].textId = labelValues[count];
                  if (labelMeta != null && count < labelMeta.length) {
                     this.items[paintIndex].value = labelMeta[count];
                  }

                  ++paintIndex;
                  // Once the last item is filled, any further labels overwrite it.
                  if (paintIndex >= this.items.length) {
                     paintIndex = this.items.length - 1;
                  }
               } else {
                  ++emptySlots;
               }
            }
         } else {
            for(int paintIndex = this.itemCount - 1; paintIndex >= 0; --paintIndex) {
               this.items[paintIndex].textId = -2;
            }
         }

         if (labelValues != null) {
            this.entries[index].kind = (byte)(rawCount - emptySlots);
         } else {
            this.entries[index].kind = 0;
         }

         // stateB and stateC become subKind and slot, read by hasSelection, getValue, hasSecondary
         // and getSecondary.
         this.entries[index].subKind = (byte)stateB;
         this.entries[index].slot = stateC;
      }
   }

   /**
    * Sizes a full-width cursor box for up to slotCount rows and centres it vertically; an
    * itemCount above slotCount is clamped.
    */
   public void layoutCursor(int itemCount) {
      this.cursor.reset();
      if (itemCount > this.slotCount) {
         itemCount = this.slotCount;
      }

      int cursorHeight = GameEngine.smallLineHeight;
      if (cursorHeight % 2 != 0) {
         ++cursorHeight;
      }

      // cursorHeight 16 gives a step of 8 with rowShift 1, or 4 with rowShift 2.
      int cursorStep = cursorHeight >> this.rowShift;
      int rowHeight = GameEngine.smallLineHeight;
      // The margin is rowHeight rounded down to even, doubled; rowHeight 15 gives 28.
      int cursorMargin = (rowHeight % 2 != 0 ? rowHeight - 1 : rowHeight) * 2;
      if (cursorMargin % 2 != 0) {
         --cursorMargin;
      }

      this.cursor.x = 0;
      this.cursor.width = GameEngine.screenWidth;
      // Total height is (n - 1) gaps plus one spare row plus n rows. With rowHeight 16, rowShift 2
      // and 3 items this gives 2 * 4 + 16 + 48 = 72.
      this.cursor.height = (itemCount - 1) * cursorStep + (cursorHeight + itemCount * cursorHeight);
      // Keeps at least cursorMargin pixels of the screen outside the box.
      if (this.cursor.height > GameEngine.screenHeight - cursorMargin) {
         this.cursor.height = GameEngine.screenHeight - cursorMargin;
      }

      // An even height lets the centring below split the spare space exactly: screenHeight 240 and
      // height 72 give y 84.
      if (this.cursor.height % 2 != 0) {
         --this.cursor.height;
      }

      this.cursor.y = GameEngine.screenHeight - this.cursor.height >> 1;
   }

   /**
    * Moves the entry's selection one item down, scrolling the rows when it passes the last visible
    * one and wrapping to the first item after the last. Nothing happens outside mode 0.
    */
   public void moveCursorDown(int entryIndex) {
      if (this.mode == 0) {
         if (this.entries[entryIndex].flag < this.entries[entryIndex].kind - 1) {
            ++this.entries[entryIndex].flag;
            // The window shifts so the selection lands in the bottom row: visibleCount 10, kind 14
            // and flag 10 give offset 1, so rows 0 to 9 show items 1 to 10.
            if (this.entries[entryIndex].flag > this.slotIndex[this.visibleCount - 1]) {
               int offset = this.entries[entryIndex].flag - (this.visibleCount - 1);

               for(int i = 0; i < this.slotCount; ++i) {
                  if (offset + i < this.entries[entryIndex].kind) {
                     this.slotIndex[i] = offset + i;
                  } else {
                     // Rows past the last item show nothing.
                     this.slotIndex[i] = -1;
                  }
               }
            }

            this.dirty = true;
         } else {
            // Wrapping to 0 also restores the identity row mapping when the entry has items.
            this.entries[entryIndex].flag = 0;
            if (this.entries[entryIndex].kind > 0) {
               this.resetSlots();
            }
         }
      }

   }

   /**
    * Moves the selection one item up, scrolling when it passes the first visible row, and wraps
    * from the first item to the last when there are at least two. Nothing happens outside mode 0.
    */
   public void moveCursorUp(int entryIndex) {
      if (this.mode == 0) {
         if (this.entries[entryIndex].flag > 0) {
            --this.entries[entryIndex].flag;
            // The window then starts at the selection, so the selection sits in the top row.
            if (this.entries[entryIndex].flag < this.slotIndex[0]) {
               byte offset = this.entries[entryIndex].flag;

               for(int i = 0; i < this.slotCount; ++i) {
                  if (offset + i < this.entries[entryIndex].kind) {
                     this.slotIndex[i] = offset + i;
                  } else {
                     this.slotIndex[i] = -1;
                  }
               }
            }

            this.changed = true;
         } else if (this.entries[entryIndex].kind > 1) {
            this.entries[entryIndex].flag = (byte)(this.entries[entryIndex].kind - 1);
            // When the last item already fits in the visible rows, the row mapping is left as it
            // is.
            if (this.entries[entryIndex].flag > this.visibleCount - 1) {
               // With kind 14 and visibleCount 10, the slots become 4 to 13.
               int value = this.entries[entryIndex].flag;

               // Fill the visible slots backwards so the last entry ends at the bottom.
               for(int i = this.visibleCount - 1; i >= 0; --i) {
                  this.slotIndex[i] = value;
                  --value;
               }
            }
         }
      }

   }

   /**
    * True when the selected item carries a value or the entry has a subKind, that is exactly when
    * getValue would not return -1.
    */
   public boolean hasSelection(int entryIndex) {
      return this.items[this.entries[entryIndex].flag].value != -1 || this.entries[entryIndex].subKind != -1;
   }

   void clearSlots() {
      for(int i = this.slotCount - 1; i >= 0; --i) {
         this.slotIndex[i] = -1;
         this.slotPoints[i].set(-1, -1);
      }

      this.visibleCount = 0;
   }

   public boolean hasSecondary(int entryIndex) {
      return this.entries[entryIndex].slot != -1;
   }

   /**
    * The item's value comes first, then subKind; for example value -1 and subKind 3 give 3.
    */
   public int getValue(int entryIndex) {
      return this.items[this.entries[entryIndex].flag].value != -1 ? this.items[this.entries[entryIndex].flag].value : (this.entries[entryIndex].subKind != -1 ? this.entries[entryIndex].subKind : -1);
   }

   /**
    * Only rows below both slotCount and itemCount are set; any others keep their previous indices.
    */
   void resetSlots() {
      for(int i = 0; i < this.slotCount && i < this.itemCount; ++i) {
         this.slotIndex[i] = i;
      }

   }

   public int getSecondary(int entryIndex) {
      return this.entries[entryIndex].slot != -1 ? this.entries[entryIndex].slot : -1;
   }

   /**
    * Loads lazily, so repeated calls reuse the loaded text animation and sprite set.
    */
   public void loadAssets() {
      if (this.textAnim == null) {
         this.textAnim = new TileMap();
         this.textAnim.load(24577);
         this.textAnim.loadImageSet(24576);
      }

      if (GameScreen.smallSprites == null) {
         GameScreen.smallSprites = Loader.loadSprites(2048);
      }

   }

   public void releaseAssets() {
      if (this.textAnim != null) {
         this.textAnim.release();
         this.textAnim = null;
      }

      // GameScreen.smallSprites is shared, so this also takes the sprites from every other user
      // until something reloads them.
      if (GameScreen.smallSprites != null) {
         GameScreen.smallSprites = null;
      }

   }

   /**
    * Larger counts are ignored because slotIndex and slotPoints hold 10 rows.
    */
   public void setVisibleSlots(int n) {
      if (n <= 10) {
         this.slotCount = n;
      }

   }

   public void initCursorImages() {
      if (this.cursorImage == null) {
         this.cursorImage = Loader.getImage(8194);
      }

      if (GameScreen.smallSprites == null) {
         GameScreen.smallSprites = Loader.loadSprites(2048);
      }

      // Button 17 sits half a small line above the vertical centre and button 18 one and a half
      // lines below it: screenHeight 240, font height 16 and smallLineHeight 16 give 104 and 136.
      GameScreen.buttonX[GameScreen.BUTTON_17] = UiConstants.itemHeight;
      GameScreen.textFont.setSource(GameScreen.smallSprites);
      GameScreen.buttonY[GameScreen.BUTTON_17] = (GameEngine.screenHeight - GameScreen.textFont.getHeight() >> 1) - (GameEngine.smallLineHeight >> 1);
      GameScreen.buttonX[GameScreen.BUTTON_18] = UiConstants.itemHeight;
      GameScreen.buttonY[GameScreen.BUTTON_18] = (GameEngine.screenHeight - GameScreen.textFont.getHeight() >> 1) + (GameEngine.smallLineHeight << 1) - (GameEngine.smallLineHeight >> 1);
   }

   public void setMode(int rawMode) {
      // Only 0 and 1 are accepted; other values keep the current mode.
      if (rawMode < 2 && rawMode >= 0) {
         this.mode = rawMode;
      }

   }

   public void releaseImages() {
      if (this.cursorImage != null) {
         this.cursorImage = null;
      }

      // Drops the shared sprite set, as releaseAssets does.
      GameScreen.smallSprites = null;
   }

   public void loadPointer() {
      if (this.cursorAnim == null) {
         this.cursorAnim = new TileMap();
         this.cursorAnim.load(8195);
         this.cursorAnim.loadImageSet(8192);
      }

   }

   public void releasePointer() {
      if (this.cursorAnim != null) {
         this.cursorAnim.release();
         this.cursorAnim = null;
      }

   }

   /**
    * Frames advance once per call until the first map's frameCount, then state 1 pins frame 0.
    */
   public void tickCursorAnim() {
      switch(this.cursorState) {
      case 0:
         ++this.cursorFrame;
         if (this.cursorFrame == this.cursorAnim.maps[0].frameCount) {
            this.cursorFrame = 0;
            this.cursorState = 1;
         }
         break;
      case 1:
         this.cursorFrame = 0;
      }

   }

   /**
    * From a fresh menu the animation plays through twice: textLoops reaches 2 on the second wrap,
    * after which frame 0 holds.
    */
   public void tickTextAnim() {
      switch(this.textState) {
      case 0:
         ++this.textFrame;
         if (this.textFrame == this.textAnim.maps[0].frameCount) {
            this.textFrame = 0;
            ++this.textLoops;
            if (this.textLoops > 1) {
               this.textState = 1;
            }
         }
         break;
      case 1:
         this.textFrame = 0;
      }

   }

   /**
    * Draws an entry's screen by phase: -1 only sets cursor.y, 2 shows the title and HUD, 3 a
    * framed text block, and any other phase the visible rows with the highlight behind the
    * selection. The soft-key labels follow for every phase except -1.
    */
   public void drawOptionsMenu(Graphics g, int phase) {
      this.cursor.y = 80;
      if (phase != -1) {
         g.setColor(0);
         g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
         g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
         if (phase == 2) {
            if (this.entries[phase].target != -1) {
               GameScreen.textFont.setSource(GameScreen.smallSprites);
               GameScreen.textFont.drawString(g, GameScreen.textResources.getString(this.entries[phase].target), GameEngine.screenWidth >> 1, 8, 17);
            }

            this.game.hud.draw(g, this.cursor.y, true);
            g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
         } else if (phase == 3) {
            GameScreen.textFont.setSource(GameScreen.largeSprites);
            this.engine.drawFrame(g, 0, textY - textPad, GameEngine.screenWidth, textHeight, 0);
            // The text starts a quarter of the band's spare height below textY: textHeight 80,
            // line height 10 and 4 lines give textY + 10.
            GameScreen.soundManager.draw(g, textPad, textY + (textHeight - GameScreen.textFont.stringHeight("A") * GameScreen.soundManager.getLineCount() >> 2), 17);
         } else {
            GameScreen.textFont.setSource(GameScreen.largeSprites);
            g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
            // Publishes the selection for GameScreen3.
            GameScreen3.menuSource = this.entries[phase].flag;
            int count = this.visibleCount;
            // A first item with textId -2 and no icon marks an empty list, which is how
            // setEntryData leaves it when given no labels.
            if (this.items[0].textId == -2 && this.items[0].icon == null) {
               count = 0;
            }

            // Drawing stops at the first empty row or at an item whose textId is -1.
            for(int i = 0; i < count && this.slotIndex[i] != -1 && this.items[this.slotIndex[i]].textId != -1; ++i) {
               int index = this.slotIndex[i];
               GameScreen.textFont.setSource(GameScreen.smallSprites);
               if ((this.items[index].textId != -2 || this.items[index].icon == null) && this.items[index].textId != -1 && this.items[index].textId != -2) {
                  if (this.entries[phase].flag == index) {
                     // The highlight is centred horizontally and on the text line vertically, then
                     // moved 4 pixels lower.
                     this.textAnim.drawMap(g, GameEngine.viewport, false, 0, this.textFrame, GameEngine.screenWidth - this.textAnim.getMapWidth(0) >> 1, this.slotPoints[i].y - (this.textAnim.getMapHeight(0) - GameScreen.textFont.stringHeight("A") >> 1) + 4, 1);
                  }

                  int kSize = GameScreen.textFont.stringWidth("A") >> 2;
                  String str = GameScreen.textResources.getString(this.items[index].textId);
                  // The text x is the screen centre minus three quarters of the width of "A".
                  GameScreen.textFont.drawString(g, str, (GameEngine.screenWidth >> 1) - GameScreen.textFont.stringWidth("A") + kSize, this.slotPoints[i].y, 17);
               }
            }
         }

         if (phase == 2) {
            this.engine.drawLabels(this.entries[phase].leftLabelId, this.entries[phase].rightLabelId, g, true);
         } else {
            this.engine.drawLabels(this.entries[phase].leftLabelId, this.entries[phase].rightLabelId, g, true);
         }

         g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
      }

   }

   /**
    * Draws only the selected label, upper-cased at cursorPos, and only while offsetX and offsetY
    * are both 0. It also stores the selection in GameEngine.menuIndex and GameScreen.defaultSlot
    * and sets GameScreen.itemWidth to one and a half times the label width, so 40 gives 60.
    */
   public void drawTitleLabels(Graphics g, int phase) {
      GameEngine.menuIndex = this.entries[phase].flag;
      int count = this.visibleCount;
      if (this.items[0].textId == -2 && this.items[0].icon == null) {
         count = 0;
      }

      for(int i = 0; i < count && this.slotIndex[i] != -1 && this.items[this.slotIndex[i]].textId != -1; ++i) {
         int index = this.slotIndex[i];
         GameScreen.textFont.setSource(GameScreen.smallSprites);
         if (this.items[index].textId != -1 && this.items[index].textId != -2 && this.entries[phase].flag == index) {
            GameScreen.textResources.getString(this.items[index].textId);
            GameScreen.defaultSlot = (byte)index;
            String str = GameScreen.textResources.getString(this.items[index].textId);
            int width = GameScreen.textFont.stringWidth(str.toUpperCase());
            GameScreen.itemWidth = width + (width >> 1);
            int textX = this.cursorPos.x;
            int textY = this.cursorPos.y;
            if (this.offsetX == 0 && this.offsetY == 0) {
               // A label equal to text resource 19 shows the more-games label in its place.
               if (str.toString().equalsIgnoreCase(GameScreen.textResources.getString(19))) {
                  // The label blinks: hidden for a few frames, then shown.
                  String name = GameMIDlet.moreGamesLabel;
                  // Counting from 0, calls 1 to 3 hide the label, calls 4 and 5 show it, and call
                  // 6 shows it and restarts the count at 0.
                  ++this.blinkCount;
                  if (this.blinkCount > 3) {
                     if (this.blinkCount > 5) {
                        this.blinkCount = 0;
                     }

                     GameScreen.textFont.drawString(g, name.toUpperCase(), textX, textY, 20);
                  }
               } else {
                  GameScreen.textFont.drawString(g, str.toUpperCase(), textX, textY, 20);
               }
            }
         }
      }

   }

   /**
    * The pointer animation sits at a quarter of the free width, 30 pixels above a point that is
    * three eighths of its image-set height over the vertical centre. cursorImage is drawn only
    * while either offset is non-zero.
    */
   public void drawCursorFrame(Graphics graphics) {
      int cursorX = GameEngine.screenWidth - this.cursorAnim.getMapWidth(0) >> 2;
      int cursorY = (GameEngine.screenHeight - this.cursorAnim.getMapHeight(0) >> 1) - ((this.cursorAnim.imageSets[0].height >> 2) + (this.cursorAnim.imageSets[0].height >> 3)) - 30;
      this.cursorAnim.drawMap(graphics, GameEngine.viewport, false, 0, this.cursorFrame, cursorX, cursorY, 0);
      GameScreen.textFont.setSource(GameScreen.smallSprites);
      int baseY = this.cursorPos.y;
      if (this.offsetX != 0 || this.offsetY != 0) {
         graphics.drawImage(this.cursorImage, UiConstants.itemHeight, baseY - this.offsetY + this.offsetX, 20);
      }

      // The two glyphs sit a small line above and half a line below cursorPos.y, moved by offsetX
      // and offsetY respectively.
      GameScreen.textFont.drawString(graphics, "\\", UiConstants.itemHeight, baseY - GameEngine.smallLineHeight + this.offsetX, 20);
      GameScreen.textFont.drawString(graphics, "[", UiConstants.itemHeight, baseY + (GameEngine.smallLineHeight >> 1) + this.offsetY, 20);
   }

   /**
    * Slot -1 draws nothing. Otherwise the title, when set, goes at y 20; slot 2 then draws the HUD
    * at 80 and slot 3 at 120, slots 4, 9 and 10 draw the framed text block, and any other slot a
    * cleared screen with the pointer and the selected label. The soft-key labels come last.
    */
   public void drawEntry(Graphics graphics, int slot) {
      this.cursor.y = 80;
      if (slot != -1 && this.entries[slot].target != -1) {
         graphics.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
         GameScreen.textFont.setSource(GameScreen.smallSprites);
         GameScreen.textFont.drawString(graphics, GameScreen.textResources.getString(this.entries[slot].target), GameEngine.screenWidth >> 1, 20, 17);
      }

      if (slot != -1) {
         if (slot == 2) {
            this.game.hud.draw(graphics, this.cursor.y, true);
            graphics.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
         } else if (slot == 3) {
            this.game.hud.draw(graphics, this.cursor.y + (this.cursor.y >> 1), true);
            graphics.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
         } else if (slot != 4 && slot != 9 && slot != 10) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
            this.drawCursorFrame(graphics);
            graphics.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
            this.drawTitleLabels(graphics, slot);
         } else {
            GameScreen.textFont.setSource(GameScreen.largeSprites);
            this.engine.drawFrame(graphics, 0, textY - textPad, GameEngine.screenWidth, textHeight, 0);
            GameScreen.soundManager.draw(graphics, textPad, textY + (textHeight - GameScreen.textFont.stringHeight("A") * GameScreen.soundManager.getLineCount() >> 2), 17);
         }

         this.engine.drawLabels(this.entries[slot].leftLabelId, this.entries[slot].rightLabelId, graphics, true);
      }

   }

   /**
    * Drops every reference so a new allocate starts from nothing; the loops use the counts of the
    * previous allocation.
    */
   public void destroy() {
      if (this.slotIndex != null) {
         this.slotIndex = null;
      }

      if (this.slotPoints != null) {
         for(int i = this.slotCount - 1; i >= 0; --i) {
            this.slotPoints[i] = null;
         }

         this.slotPoints = null;
      }

      if (this.items != null) {
         for(int i = this.itemCount - 1; i >= 0; --i) {
            if (this.items[i] != null) {
               this.items[i] = null;
            }
         }

         this.items = null;
      }

      if (this.entries != null) {
         for(int i = this.entryCount - 1; i >= 0; --i) {
            if (this.entries[i] != null) {
               this.entries[i] = null;
            }
         }

         this.entries = null;
      }

   }

   /**
    * Zero counts are ignored and keep the current arrays. Otherwise everything is rebuilt with
    * slotCount back at 10, GameScreen.itemYs is replaced by a 10-row array, and reset leaves every
    * row empty.
    */
   public void allocate(int itemCount, int entryCount) {
      if (itemCount != 0 && entryCount != 0) {
         this.destroy();
         this.cursor = new Cursor();
         this.slotCount = 10;
         this.slotIndex = new int[this.slotCount];
         this.slotPoints = new Point[this.slotCount];
         GameScreen.itemYs = new int[this.slotCount];

         int i;
         for(i = this.slotCount - 1; i >= 0; --i) {
            this.slotPoints[i] = new Point();
         }

         this.itemCount = itemCount;
         this.items = new Item[itemCount];

         for(i = this.itemCount - 1; i >= 0; --i) {
            this.items[i] = new Item(this);
         }

         this.entryCount = entryCount;
         this.entries = new SlotState[entryCount];

         for(i = this.entryCount - 1; i >= 0; --i) {
            this.entries[i] = new SlotState(this);
         }

         this.reset();
      }
   }

   /**
    * Also works before allocate, skipping any array that is still null.
    */
   public void reset() {
      if (this.slotIndex != null) {
         this.clearSlots();
      }

      this.visibleCount = 0;
      int i;
      if (this.items != null) {
         for(i = this.itemCount - 1; i >= 0; --i) {
            this.items[i].reset();
         }
      }

      if (this.entries != null) {
         for(i = this.entryCount - 1; i >= 0; --i) {
            this.entries[i].reset();
         }
      }

   }
}
