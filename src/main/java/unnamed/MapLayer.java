/*
 * Plain data with no behaviour: one map's size and its frames.
 */
package unnamed;

/**
 * One map of a TileMap: an animation sequence of frames, with the map's size.
 */
public class MapLayer {
   public short frameCount;
   public short width;
   public short height;
   public MapFrame[] frames;
}
