/*
 * Plain data with no behaviour: one frame's tiles, its size and its origin.
 */
package unnamed;

/**
 * One frame of a map: its placed tiles, size and origin.
 */
public class MapFrame {
   public short tileCount;
   public short width;
   public short height;
   public short originX;
   public short originY;
   public TileRef[] tiles;
}
