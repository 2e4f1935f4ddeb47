/*
 * Static layout values and small tables; the final arrays' elements remain writable.
 */
package unnamed;

public class UiConstants {
   public static int itemHeight = 30;
   public static int spawnBottomY = 220;
   public static int spawnX = 200;
   public static final short[] keyCodes = new short[]{51, 46, 50, 61, 31};
   public static int bufferSize = 458;
   public static final byte[] frameDelays = new byte[]{3, 3, 1, 3};
}
