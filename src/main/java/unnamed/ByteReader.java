/*
 * Reads typed values from Loader's shared stream, turning a read failure into an unchecked
 * exception.
 */
package unnamed;

import java.io.IOException;

/**
 * Big-endian reads from the resource Loader.openResource opened last.
 */
public class ByteReader {

   public byte readByte() {
      try {
         // Every ByteReader reads the same Loader.stream, so reads from any of them advance one
         // shared position.
         return Loader.stream.readByte();
      } catch (IOException e) {
         // Unchecked, so callers need no throws clause; running out of data arrives here as an
         // IOException.
         throw new IllegalStateException("Resource data ends early", e);
      }
   }

   public short readShort() {
      try {
         return Loader.stream.readShort();
      } catch (IOException e) {
         throw new IllegalStateException("Resource data ends early", e);
      }
   }

   public boolean readBoolean() {
      try {
         return Loader.stream.readBoolean();
      } catch (IOException e) {
         throw new IllegalStateException("Resource data ends early", e);
      }
   }
}
