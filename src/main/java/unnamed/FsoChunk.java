/*
 * Reads one file chunk from the pack stream through ChunkReader, then splits its payload into the
 * leading resource id and the resource bytes that Loader keeps by id.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * The resource pack's file chunk: one resource, its int id followed by its bytes.
 */
public class FsoChunk extends ChunkReader {
   final int resourceId;
   final byte[] data;

   public FsoChunk(DataInputStream in) throws IOException {
      super(CHUNK_FSO, in);
      byte[] payload = this.toBytes();
      // The id is read big-endian and each byte is masked so that it adds no sign bits: bytes 00
      // 00 01 02 give 258.
      this.resourceId = (payload[0] & 255) << 24 | (payload[1] & 255) << 16 | (payload[2] & 255) << 8 | payload[3] & 255;
      // The payload is copied, so data holds only the resource's bytes, without the id.
      this.data = Arrays.copyOfRange(payload, 4, payload.length);
   }
}
