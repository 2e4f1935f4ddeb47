/*
 * Loads map frames from a resource and draws them tile by tile. load reads the rectangles for each
 * tile set, then the maps. Each map has frames, and each frame has tiles with an offset, tile
 * index, mirror flag and set number. drawMap draws each tile from the ImageSet that matches its
 * set through Viewport. Image sets are loaded separately by loadImageSet or loadImageSets. release
 * clears both, after which the getters report 0.
 */
package unnamed;

public class TileMap implements Releasable {
   /**
    * load reads every value through this reader after calling Loader.openResource, in the exact
    * order of the resource layout.
    */
   ByteReader reader = new ByteReader();
   /**
    * Single Cursor returned by getMapPosition; each call overwrites the same object.
    */
   Cursor viewPos = new Cursor();
   Cursor tempPos = new Cursor();
   /**
    * Number of tile sets. tileRegions holds one rectangle array per set, indexed by a tile's set
    * byte and then its index.
    */
   byte layerCount;
   /**
    * Equals maps.length after load and 0 after clearMaps; the map getters check indices against
    * it.
    */
   int mapCount;
   ShortRect[][] tileRegions;
   public ImageSet[] imageSets;
   public MapLayer[] maps;

   // Returns the bounds of the last tile with the given index that belongs to the first image set
   public Cursor findTileOrigin(boolean mirror, int mapIndex, int frameIndex, int tileIndex, int x, int y) {
      // With no match, the Cursor is returned as newly created. A region's right and bottom serve
      // as width and height. When mirrored, x is measured from the frame's right edge: frame width
      // 40, offsetX 5, tile width 10 and x 100 give 40-5-10+100 = 125.
      Cursor box = new Cursor();

      for(int t = this.maps[mapIndex].frames[frameIndex].tileCount - 1; t >= 0; --t) {
         if(this.maps[mapIndex].frames[frameIndex].tiles[t].index == tileIndex) {
            byte set = this.maps[mapIndex].frames[frameIndex].tiles[t].set;
            if(set == 0) {
               int frameWidth = this.maps[mapIndex].frames[frameIndex].width;
               int frameHeight = this.maps[mapIndex].frames[frameIndex].height;
               box.width = this.tileRegions[set][tileIndex].right;
               box.height = this.tileRegions[set][tileIndex].bottom;
               if(mirror) {
                  box.x = frameWidth - this.maps[mapIndex].frames[frameIndex].tiles[t].offsetX - box.width + x;
               } else {
                  box.x = this.maps[mapIndex].frames[frameIndex].tiles[t].offsetX + x;
               }

               box.y = this.maps[mapIndex].frames[frameIndex].tiles[t].offsetY + y;
               return box;
            }
         }
      }

      return box;
   }

   public void drawTile(Graphics g, Viewport viewport, ImageSet imageSet, boolean mirror, int x, int y, int left, int top, int right, int bottom, int anchor) {
      // Mirrored tiles pass transform 2, others 0, on to Viewport.drawRegion.
      if(!mirror) {
         viewport.drawRegion(g, imageSet, x, y, left, top, right, bottom, 0, anchor);
      } else if(mirror) {
         viewport.drawRegion(g, imageSet, x, y, left, top, right, bottom, 2, anchor);
      }

   }

   public void drawMap(Graphics g, Viewport viewport, boolean mirror, int mapIndex, int frameIndex, int x, int y, int anchor) {
      // Draws nothing when maps is null, mapIndex is negative or frameIndex is not below the map's
      // frameCount.
      if(this.maps != null && mapIndex >= 0 && frameIndex < this.maps[mapIndex].frameCount) {
         int tileCount = this.maps[mapIndex].frames[frameIndex].tileCount;

         for(int t = 0; t < tileCount; ++t) {
            MapFrame frame = this.maps[mapIndex].frames[frameIndex];
            int offsetX = frame.tiles[t].offsetX;
            int offsetY = frame.tiles[t].offsetY;
            int index = frame.tiles[t].index;
            byte set = frame.tiles[t].set;
            int frameWidth = frame.width;
            short right = this.tileRegions[set][index].right;
            short bottom = this.tileRegions[set][index].bottom;
            short top = this.tileRegions[set][index].top;
            int drawY = offsetY + y;
            short left;
            int drawX;
            // Uses the same right-edge formula as findTileOrigin, with right as the tile width.
            if(mirror) {
               left = this.tileRegions[set][index].left;
               drawX = frameWidth - offsetX - right + x;
            } else {
               left = this.tileRegions[set][index].left;
               drawX = offsetX + x;
            }

            // A mirrored tile flips the direction of the whole frame
            boolean flip = frame.tiles[t].mirrored ? !mirror : mirror;
            // Set numbers index imageSets directly, so loadImageSets must receive the ids in set
            // order.
            int setIndex = set + 0;
            this.drawTile(g, viewport, this.imageSets[setIndex], flip, drawX, drawY, left, top, right, bottom, anchor);
         }
      }

   }

   public void loadImageSets(int[] ids) {
      // One ImageSet per id, loaded in array order.
      this.imageSets = new ImageSet[ids.length];

      for(int i = 0; i < ids.length; ++i) {
         this.imageSets[i] = new ImageSet();
         this.imageSets[i].load(ids[i], null);
      }

   }

   public Cursor getMapPosition(int mapIndex, int frameIndex) {
      // Out-of-range indices leave viewPos holding the last valid result.
      if(mapIndex >= 0 && mapIndex < this.mapCount && frameIndex < this.maps[mapIndex].frameCount && frameIndex >= 0) {
         this.viewPos.x = this.maps[mapIndex].frames[frameIndex].originX;
         this.viewPos.y = this.maps[mapIndex].frames[frameIndex].originY;
         this.viewPos.width = this.maps[mapIndex].frames[frameIndex].width;
         this.viewPos.height = this.maps[mapIndex].frames[frameIndex].height;
      }

      return this.viewPos;
   }

   public void loadImageSet(int id) {
      // Only index 0 exists afterwards, so only tiles of set 0 have an image to draw from.
      this.imageSets = new ImageSet[1];

      for(int i = 0; i < this.imageSets.length; ++i) {
         this.imageSets[i] = new ImageSet();
      }

      this.imageSets[0].load(id, null);
   }

   public int getMapHeight(int mapIndex) {
      // Out of range, including after clearMaps has set mapCount to 0, the height is 0.
      if(mapIndex < this.mapCount && mapIndex >= 0) {
         mapIndex = this.maps[mapIndex].height;
      } else {
         mapIndex = 0;
      }

      return mapIndex;
   }

   public int getMapWidth(int mapIndex) {
      // The index is cut to a byte first. 256 becomes 0 and returns map 0's width; 200 becomes -56
      // and returns 0.
      byte index = (byte)mapIndex;
      if(index < this.mapCount && index >= 0) {
         mapIndex = this.maps[index].width;
      } else {
         mapIndex = 0;
      }

      return mapIndex;
   }

   public void load(int resourceId) {
      Loader.openResource(resourceId);
      // Layout starts with a byte set count. Each set then has a short count and count>>3
      // rectangles of four shorts. For example, a count of 80 reads 10 rectangles (80 bytes) into
      // an array of 80 slots.
      this.layerCount = this.reader.readByte();
      this.tileRegions = new ShortRect[this.layerCount][];

      int count;
      short originY;
      for(count = 0; count < this.layerCount; ++count) {
         originY = this.reader.readShort();
         this.tileRegions[count] = new ShortRect[originY];
         short[] values = new short[4];

         for(int r = 0; r < originY >> 3; ++r) {
            for(int v = 0; v < 4; ++v) {
               values[v] = this.reader.readShort();
            }

            this.tileRegions[count][r] = new ShortRect(values[0], values[1], values[2], values[3]);
         }
      }

      // Next comes a short map count. Each map holds frameCount, width and height, and each frame
      // holds tileCount, width, height, originX and originY, all shorts, followed by its tiles.
      count = this.reader.readShort();
      this.mapCount = count;
      this.maps = new MapLayer[count];

      for(int m = 0; m < count; ++m) {
         short frameCount = this.reader.readShort();
         short width = this.reader.readShort();
         short height = this.reader.readShort();
         this.maps[m] = new MapLayer();
         this.maps[m].frameCount = frameCount;
         this.maps[m].width = width;
         this.maps[m].height = height;
         this.maps[m].frames = new MapFrame[frameCount];

         for(int f = 0; f < frameCount; ++f) {
            short tileCount = this.reader.readShort();
            short frameWidth = this.reader.readShort();
            short frameHeight = this.reader.readShort();
            short originX = this.reader.readShort();
            originY = this.reader.readShort();
            this.maps[m].frames[f] = new MapFrame();
            this.maps[m].frames[f].tileCount = tileCount;
            this.maps[m].frames[f].width = frameWidth;
            this.maps[m].frames[f].height = frameHeight;
            this.maps[m].frames[f].originX = originX;
            this.maps[m].frames[f].originY = originY;
            this.maps[m].frames[f].tiles = new TileRef[tileCount];

            for(int t = 0; t < tileCount; ++t) {
               MapFrame frame = this.maps[m].frames[f];
               TileRef tile = new TileRef();
               // Each tile is offsetX, offsetY and index as shorts, then a boolean mirror flag and
               // a byte set number. Changing this read order shifts every later value.
               tile.offsetX = this.reader.readShort();
               tile.offsetY = this.reader.readShort();
               tile.index = this.reader.readShort();
               tile.mirrored = this.reader.readBoolean();
               tile.set = this.reader.readByte();
               frame.tiles[t] = tile;
            }
         }
      }

   }

   public void releaseImages() {
      // Each set is destroyed before its slot is cleared. With imageSets already null, the loop
      // and the check below do nothing.
      for(byte i = 0; this.imageSets != null && i < this.imageSets.length; ++i) {
         if(this.imageSets[i] != null) {
            this.imageSets[i].destroy();
            this.imageSets[i] = null;
         }
      }

      if(this.imageSets != null) {
         this.imageSets = null;
      }

   }

   public void release() {
      // Maps and regions are cleared first, then images. Both steps skip work that is already
      // done.
      this.clearMaps();
      this.releaseImages();
   }

   public void clearMaps() {
      // The loop bound is mapCount, which load keeps equal to maps.length. The count is reset to 0
      // at the end so the getters return 0.
      int count = this.mapCount;
      int i;
      int frameCount;
      if(this.maps != null) {
         for(i = 0; i < count; ++i) {
            frameCount = this.maps[i].frameCount;

            for(int f = 0; f < frameCount; ++f) {
               if(this.maps[i].frames[f].tiles != null) {
                  this.maps[i].frames[f].tiles = null;
               }
            }

            this.maps[i].frameCount = 0;
            if(this.maps[i].frames != null) {
               this.maps[i].frames = null;
            }
         }

         this.maps = null;
      }

      if(this.tileRegions != null) {
         for(i = 0; i < this.tileRegions.length; ++i) {
            if(this.tileRegions[i] != null) {
               this.tileRegions[i] = null;
            }
         }

         this.tileRegions = null;
      }

      this.mapCount = 0;
   }
}
