/*
 * Plain data with no behaviour, one placed tile of a frame.
 */
package unnamed;

/**
 * A tile placed in a frame: its offset in the frame, its region index in image set `set`, and
 * whether it is drawn mirrored.
 */
public class TileRef {
   public short offsetX;
   public short offsetY;
   public short index;
   public boolean mirrored;
   public byte set;
}
