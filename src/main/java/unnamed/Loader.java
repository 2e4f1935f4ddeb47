/*
 * Loads every resource from one asset pack into memory the first time a resource is asked for,
 * then serves them by id as raw bytes, decoded PNG images, sprite tables or text tables.
 * openResource sets the shared stream that sprite loading and ByteReader read in order, and
 * finishLoading clears it. All access goes through getBytes, which makes sure the pack is loaded.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Resources by numeric id from the resource pack (assets/resources.rp), which is read whole on
 * first use.
 */
public class Loader {
   /** The resources' bytes by id; null until initLoader. */
   private static IntHashMap resources;
   /** The resource openResource opened last, which ByteReader reads. */
   static DataInputStream stream;

   /**
    * Reads the pack once: the magic, then chunks until the end, keeping each file chunk's bytes.
    */
   public static void initLoader() {
      if(resources == null) {
         try {
            // The whole asset is copied into memory before any parsing, so chunks are read from a
            // byte array.
            InputStream in = AndroidHelper.getActivity().getAssets().open("resources.rp");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            IoUtils.copyStream(bytes, in);
            in.close();
            DataInputStream pack = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            // The pack must start with the magic int, or loading fails.
            if(pack.readInt() != ChunkReader.CHUNK_MAGIC) {
               throw new IOException("Not a resource pack");
            }

            IntHashMap map = new IntHashMap(64);
            // For a ByteArrayInputStream, available is exactly the number of bytes left, so the
            // loop ends at the pack's end.
            while(pack.available() > 0) {
               // Chunks that are not file chunks are read and dropped.
               ChunkReader chunk = ChunkReader.readChunk(pack);
               if(chunk instanceof FsoChunk) {
                  map.put(((FsoChunk)chunk).resourceId, ((FsoChunk)chunk).data);
               }
            }

            // The map is published only after the whole pack has been read, so after a failure
            // resources stays null and the next call tries again.
            resources = map;
         } catch (IOException e) {
            throw new IllegalStateException("Cannot read resources.rp", e);
         }
      }

   }

   /**
    * Opens the resource for ByteReader, from its first byte.
    */
   public static void openResource(int id) {
      stream = new DataInputStream(new ByteArrayInputStream(getBytes(id)));
   }

   public static byte[] getBytes(int id) {
      initLoader();
      return (byte[])resources.get(id);
   }

   /**
    * Decodes the PNG resource.
    */
   public static Image getImage(int id) {
      byte[] data = getBytes(id);
      return Image.createImage(data, 0, data.length);
   }

   /**
    * The palette is not used: images are PNG with their own colours.
    */
   public static Image loadImage(int id, byte[] palette) {
      return getImage(id);
   }

   /**
    * A sprite table: a short count, count records of ten shorts, then the int id of the sheet
    * image that every sprite draws from.
    */
   public static Sprite[] loadSprites(int id) {
      openResource(id);
      try {
         // The count is a signed short, so at most 32767 sprites.
         Sprite[] sprites = new Sprite[stream.readShort()];
         short[] values = new short[10];

         for(int i = 0; i < sprites.length; ++i) {
            for(int v = 0; v < values.length; ++v) {
               values[v] = stream.readShort();
            }

            sprites[i] = new Sprite();
            sprites[i].readFrom(values);
         }

         // The sheet id follows the last record, so every record must be read first; the stream is
         // handed on for any further reads.
         Sprite.assignImage(sprites, stream.readInt(), null, stream);
         return sprites;
      } catch (IOException e) {
         throw new IllegalStateException("Resource data ends early", e);
      }
   }

   /**
    * A text table: lines split at '\n', '~' standing for a newline inside a line, up to a line
    * "$" or the end.
    */
   public static TextResources loadText(int id) {
      // ISO-8859-1 maps each byte to one char, so the bytes decode one for one.
      String[] all = new String(getBytes(id), StandardCharsets.ISO_8859_1).split("\n");
      ArrayList<String> lines = new ArrayList<String>();

      // A line that is exactly "$" ends the table, and lines after it are ignored.
      for(int i = 0; i < all.length && !all[i].equals("$"); ++i) {
         lines.add(all[i].replace('~', '\n'));
      }

      return new TextResources(lines.toArray(new String[lines.size()]));
   }

   /**
    * Called before a sprite is copied; copies share their sheet image, so nothing needs loading.
    */
   public static void prepareSprite() {
   }

   /**
    * Ends a batch of loads: the resource opened last is let go.
    */
   public static void finishLoading() {
      // After this, ByteReader has no stream until the next openResource.
      stream = null;
   }
}
