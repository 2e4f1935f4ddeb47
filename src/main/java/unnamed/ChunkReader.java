/*
 * Reads tagged binary chunks from a DataInputStream. readChunk reads a four-byte id and passes the
 * stream to FsoChunk or to this class for the other two known ids. Any other id throws
 * IOException. The constructor reads a length and a version, then exactly length bytes into an
 * in-memory buffer that toBytes returns.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ChunkReader {
	public static final int CHUNK_MAGIC	    = fourCc('%', 'R', 'P', '%');
	public static final int CHUNK_FSO       = fourCc('V', 'F', 'S', 'O');
	public static final int CHUNK_FSL      = fourCc('F', 'S', 'L', 'M');
	public static final int CHUNK_RPHE	    = fourCc('R', 'P', 'H', 'e');
	private final ByteArrayOutputStream byteBuffer;
	private final DataOutputStream dataOut;
	protected int version;
	private final int chunkId;

	public ChunkReader(int chunkId, DataInputStream in) throws IOException {
		this.version = 1;
		this.byteBuffer = new ByteArrayOutputStream();
		this.dataOut = new DataOutputStream(this.byteBuffer);
		this.chunkId = chunkId;
		int length = in.readInt();
		this.version = in.readInt();
		byte[] data = new byte[length];
		// readFully blocks until all length bytes arrive; a stream that ends early throws, and a
		// negative length fails at the array allocation.
		in.readFully(data);
		this.dataOut.write(data);
	}

	public static int fourCc(char c0, char c1, char c2, char c3) {
	    // The first character lands in the high byte, e.g. the first id packs '%' into bits 24 to
	    // 31.
	    return (c0 << 24) | (c1 << 16) | (c2 << 8) | c3;
	}
	public static ChunkReader readChunk(DataInputStream in) throws IOException {
		final int id = in.readInt();
		if (CHUNK_FSO == id) {
			return new FsoChunk(in);
		}
		if (CHUNK_RPHE == id) {
			return new ChunkReader(CHUNK_RPHE, in);
		}
		if (CHUNK_FSL == id) {
			return new ChunkReader(CHUNK_FSL, in);
		}
		throw new IOException("Unknown RP chunk id '" + idToString(id) + "'");
	}
	public static String idToString(int id) {
		byte[] bytes = new byte[4];
		for (int i = 0; i < 4; i++) {
			// Byte 0 of the string takes the lowest byte of id.
			bytes[i] = (byte) ((id >> (i * 8)) & 0xff);
		}
		return new String(bytes);
	}

	public byte[] toBytes() { return byteBuffer.toByteArray(); }
	public boolean isChunk(int id) { return this.chunkId == id; }
}
