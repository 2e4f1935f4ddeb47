/*
 * Holds the fight's field state, which must be built in order. loadTiles loads the art. loadLevel
 * reads the grid, which sets area, and creates the objects. The caller then gives each object its
 * anim, and reset places the camera and sizes the objects from that anim. After that, scrollTo
 * moves the camera each frame and paint draws the tiles in view and the borders. area is shared by
 * reset, scrollTo, paint and drawBorder. scrollX and scrollY are the field point drawn at the
 * screen's top left, and every draw subtracts them.
 */
package unnamed;

/**
 * The fight's field: the level's tile floor edged by a top and a bottom border, the field objects
 * of the level layout, the camera (scrollX, scrollY), and the HUD art GameScreen3 draws.
 * A level layout (resource 23552 + level) is: short tileSize, short columns, short rows, then
 * columns x rows bytes, row by row, each a tile of the level's sheet (tile i at x = i * tileSize,
 * y = 0); then short objectCount and per object byte kind, byte variant, byte state (its map in
 * objectAnim), short x, short y (its top left on the field).
 */
public class Playfield {
   static final int HUD_STRIP = 20480;
   static final int COMBO_ICON = 20481;
   static final int TOP_BORDER = 20482;
   static final int BOTTOM_BORDER = 20483;
   static final int OBJECT_ANIM = 20484;
   static final int OBJECT_IMAGE = 20485;
   static final int DIGITS = 20486;
   /** The tile sheet of level n is TILES + n. */
   static final int TILES = 20488;

   /**
    * loadLevel reads the layout through this reader straight after Loader.openResource, so the
    * read order must match the layout described above.
    */
   ByteReader reader = new ByteReader();
   /**
    * The camera's top left in field pixels; paint and drawBorder subtract it to turn field
    * positions into screen positions.
    */
   public int scrollX;
   public int scrollY;
   /**
    * This class only ever sets it to 0, in reset.
    */
   public int scrollSpeed;
   /** The whole field: the tile grid's extent, with the borders inside it. */
   public Cursor area = new Cursor();
   public FieldObject[] objects;
   public int objectCount;
   /** The objects' maps; map 12 is the shadow under objects in states 2 to 5. */
   public TileMap objectAnim;
   /**
    * 161 x 123: the left HUD half (157 x 78) at 0, 0; below it the health bar (125 x 8) at 0, 78,
    * the round marker (12 x 12) at 125, 78, and the 32 x 33 portraits at y 90: the player's at
    * x 0, enemy portrait p at x (p + 1) * 32.
    */
   public Image hudImage;
   /** 0 the top border (its height is kept out of the fighters' bounds), 1 the bottom border. */
   public Image[] borderImages;
   public Image comboIcon;
   /** The HUD timer's font (Font glyph order, char c is sprite c - 32). */
   public Sprite[] digitGlyphs;
   Image tileImage;
   /**
    * The side of a square tile in pixels, both on the sheet and on the field.
    */
   int tileSize;
   int columns;
   int rows;
   /**
    * One byte per cell, row by row: cell (column, row) is at row * columns + column. paint reads
    * it as unsigned.
    */
   byte[] tiles;

   /**
    * Loads nothing: the art comes with loadTiles, the layout with loadLevel.
    */
   public Playfield(GameEngine engine) {
   }

   /**
    * Loads the current level's tile sheet, the borders and the object animation, and the HUD art
    * when it is not held (GameScreen3 drops hudImage when it frees the fight).
    */
   public void loadTiles() {
      tileImage = Loader.getImage(TILES + GameEngine.level);
      borderImages = new Image[] {Loader.getImage(TOP_BORDER), Loader.getImage(BOTTOM_BORDER)};
      objectAnim = new TileMap();
      objectAnim.load(OBJECT_ANIM);
      objectAnim.loadImageSet(OBJECT_IMAGE);
      // The HUD art is kept across levels. It is reloaded only after something else has set
      // hudImage to null.
      if (hudImage == null) {
         hudImage = Loader.getImage(HUD_STRIP);
         comboIcon = Loader.getImage(COMBO_ICON);
         digitGlyphs = Loader.loadSprites(DIGITS);
      }
   }

   /**
    * Drops what loadTiles loaded for the level; GameScreen3 may call it twice in a row.
    */
   public void unloadTiles() {
      tileImage = null;
      borderImages = null;
      // The null check lets a second unload in a row do nothing instead of failing.
      if (objectAnim != null) {
         objectAnim.release();
         objectAnim = null;
      }
   }

   /**
    * Reads a level layout: the tile grid, which sets area, and fresh objects in their start
    * states. GameScreen3 then gives the objects objectAnim and calls reset.
    */
   public void loadLevel(int id) {
      Loader.openResource(id);
      tileSize = reader.readShort();
      columns = reader.readShort();
      rows = reader.readShort();
      // Each cell takes one byte, so a 40 x 30 grid reads 1200 bytes before the object count.
      tiles = new byte[columns * rows];
      for (int i = 0; i < tiles.length; ++i) {
         tiles[i] = reader.readByte();
      }
      // The field starts at 0, 0 and spans the grid. For example, 40 columns of 32 px give an area
      // 1280 wide.
      area.set(0, 0, columns * tileSize, rows * tileSize);
      objectCount = reader.readShort();
      objects = new FieldObject[objectCount];
      // Each load creates new objects whose anim is not yet set; reset reads object.anim, so the
      // caller must assign it between the two calls.
      for (int i = 0; i < objectCount; ++i) {
         objects[i] = new FieldObject();
         objects[i].kind = reader.readByte();
         objects[i].variant = reader.readByte();
         objects[i].state = reader.readByte();
         objects[i].pos.x = reader.readShort();
         objects[i].pos.y = reader.readShort();
      }
   }

   /**
    * Starts a round: the camera at the field's origin, and every object shown at its place, sized
    * by the first frame of its map, its hit box the lower half of that frame.
    */
   public void reset() {
      scrollX = area.x;
      scrollY = area.y;
      scrollSpeed = 0;
      for (int i = 0; i < objectCount; ++i) {
         FieldObject object = objects[i];
         object.active = true;
         object.collected = false;
         // An anchor index of -1 and frame 0 are the start values each round begins with, whatever
         // the last round left.
         object.anchorIndex = -1;
         object.frame = 0;
         // The size comes from frame 0 of the map picked by the object's state, the same state
         // byte the layout gave.
         object.pos.width = object.anim.maps[object.state].frames[0].width;
         object.pos.height = object.anim.maps[object.state].frames[0].height;
         object.hitBox.width = object.pos.width;
         // The hit box is as wide as the object and half as tall: a 48 px high frame gives a 24 px
         // hit box.
         object.hitBox.height = object.pos.height >> 1;
         object.moveTo(object.pos.x, object.pos.y);
      }
   }

   /**
    * Moves the camera, kept on the field: at most the field's far edge less the screen, at least
    * the field's origin.
    */
   public void scrollTo(int x, int y) {
      // The camera is clamped to the far edge first, then to the origin. With a 1280 wide field at
      // 0 and a 240 px screen, x = 1100 becomes 1040 and x = -5 becomes 0. On a field narrower
      // than the screen, the origin wins.
      scrollX = Math.max(area.x, Math.min(x, area.x + area.width - GameEngine.screenWidth));
      scrollY = Math.max(area.y, Math.min(y, area.y + area.height - GameEngine.screenHeight));
   }

   /**
    * Draws the tiles in view and the two borders across the field's top and bottom edges; the
    * field covers the screen, so there is nothing to clear (GameScreen3 passes false).
    */
   public void paint(Graphics g, boolean clear) {
      g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
      // Only the cells in view are drawn, up to the last column that exists. With scrollX 40,
      // tileSize 32 and a 240 px screen, columns 1 to 8 are drawn, since 40 / 32 = 1 and 280 / 32
      // = 8.
      int lastColumn = Math.min(columns - 1, (scrollX + GameEngine.screenWidth) / tileSize);
      int lastRow = Math.min(rows - 1, (scrollY + GameEngine.screenHeight) / tileSize);
      for (int row = scrollY / tileSize; row <= lastRow; ++row) {
         for (int column = scrollX / tileSize; column <= lastColumn; ++column) {
            // Masking makes the byte unsigned, so byte -1 draws tile 255 and a sheet can hold 256
            // tiles.
            int tile = tiles[row * columns + column] & 0xFF;
            // The sheet is one row of tiles, so tile t's source is at t * tileSize, 0. It is drawn
            // at its field position less the camera.
            g.drawRegion(tileImage, tile * tileSize, 0, tileSize, tileSize, 0, column * tileSize - scrollX, row * tileSize - scrollY, Graphics.TOP | Graphics.LEFT);
         }
      }
      // Both borders are drawn after the tiles, so they cover them. The bottom border is raised by
      // its own height so that its lower edge meets the field's bottom.
      drawBorder(g, borderImages[0], area.y);
      drawBorder(g, borderImages[1], area.y + area.height - borderImages[1].getHeight());
   }

   /**
    * Repeats the image across the field's width with its top at field y.
    */
   void drawBorder(Graphics g, Image image, int y) {
      // Copies are laid from the field's left edge one image width apart across the whole field,
      // whatever is in view. The last copy may run past the field's edge; the screen clip set in
      // paint crops what lies off screen.
      for (int x = area.x; x < area.x + area.width; x += image.getWidth()) {
         g.drawImage(image, x - scrollX, y - scrollY, Graphics.TOP | Graphics.LEFT);
      }
   }
}
