/*
 * main fills one static map from resource id to bytes, builder by builder, each going through
 * put(), which stops the build if two builders claim one id. write() then emits the map in
 * ascending id order, so the call order in main does not shape the file. The font file is loaded
 * into face first, because every text-drawing helper derives its fonts from it. Images and the
 * tables that use them are linked only by id: a sprite table or animation names its sheet, mostly
 * at its own id + 512 or + 1.
 */
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.imageio.ImageIO;

/**
 * Builds the game's resource pack src/main/assets/resources.rp from the text files under data/
 * and from plain placeholder art drawn here. Run from the project folder:
 * <pre>java -Djava.awt.headless=true tools/PackBuilder.java</pre>
 * Pack format (big-endian): "%RP%", then chunks (fourCC id, int length, int version 1, payload):
 * RPHe (resource count), FSLM (the ids), one VFSO per resource (int id, then its bytes).
 */
public class PackBuilder {
   /**
    * The bold TrueType face all labels and bitmap fonts are drawn with; createFont in main fails
    * if the file is absent.
    */
   static final String FACE = "/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf";
   static final Color INK = Color.WHITE;
   static final Color OUTLINE = new Color(0x101010);
   /** The 95 printable ASCII chars, the glyphs of a font in record order. */
   static final String ASCII;
   static {
      StringBuilder sb = new StringBuilder();
      for (char c = 32; c < 127; c++) {
         sb.append(c);
      }
      ASCII = sb.toString();
   }

   /**
    * Null until main loads it; font(), label() and the fighter and keypad art all need it.
    */
   static java.awt.Font face;
   /** Resource id to bytes; written in id order. */
   static final TreeMap<Integer, byte[]> pack = new TreeMap<>();

   public static void main(String[] args) throws Exception {
      face = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, new File(FACE));
      texts();
      // The returned line heights are only printed. The keypad's layout expects the small one to
      // be 14 px.
      int small = font(2048, 11f, true);
      int large = font(3072, 17f, false);
      images();
      animations();
      // Two control sets with different sizes (48-px buttons with a 56-px cursor, 80 with 92) and
      // role orders. A role's sprite index is its place in the array, so fire is sprite 2 in both.
      controls(18432, 48, 56, new String[] {"down", "left", "fire", "right", "cursor", "up", "menu"});
      controls(18433, 80, 92, new String[] {"down", "left", "fire", "menu", "right", "cursor", "up"});
      sounds();
      // type -1 is the player at 9216; enemy types 0-3 take 10240, 11264, 12288 and 13312.
      for (int type = -1; type < 4; type++) {
         fighter(type < 0 ? 9216 : 10240 + 1024 * type, type);
      }
      playfield();
      write(Paths.get("src/main/assets/resources.rp"));
      System.out.println(pack.size() + " resources; font line heights: small " + small + ", large " + large);
   }

   /**
    * A second write to an id throws instead of replacing the first, since put returns the previous
    * value.
    */
   static void put(int id, byte[] bytes) {
      if (pack.put(id, bytes) != null) {
         throw new IllegalStateException("resource " + id + " written twice");
      }
   }

   // ---- pack and binary helpers ----

   /** A DataOutputStream that collects its bytes. */
   static class Out extends DataOutputStream {
      Out() {
         super(new ByteArrayOutputStream());
      }

      byte[] bytes() {
         return ((ByteArrayOutputStream) this.out).toByteArray();
      }
   }

   /**
    * The length counts only the payload, not the 12 bytes of fourCC, length and version.
    * writeBytes keeps the low byte of each char, so ids must be ASCII.
    */
   static void chunk(Out out, String id, byte[] payload) throws IOException {
      out.writeBytes(id);
      out.writeInt(payload.length);
      out.writeInt(1);
      out.write(payload);
   }

   /**
    * Example: a 100-byte resource makes a VFSO chunk whose length field is 104 (its id plus the
    * bytes), 116 bytes in the file with the chunk header.
    */
   static void write(Path path) throws IOException {
      Out out = new Out();
      out.writeBytes("%RP%");
      Out head = new Out();
      head.writeInt(pack.size());
      chunk(out, "RPHe", head.bytes());
      Out list = new Out();
      for (int id : pack.keySet()) {
         list.writeInt(id);
      }
      chunk(out, "FSLM", list.bytes());
      for (Map.Entry<Integer, byte[]> e : pack.entrySet()) {
         Out fso = new Out();
         fso.writeInt(e.getKey());
         fso.write(e.getValue());
         chunk(out, "VFSO", fso.bytes());
      }
      Files.createDirectories(path.getParent());
      Files.write(path, out.bytes());
   }

   /** A sprite table: short count, 10 shorts per record (Sprite.readFrom order), int image id. */
   static byte[] spriteTable(List<short[]> records, int imageId) throws IOException {
      Out out = new Out();
      // Size is 2 + 20 bytes per record + 4, so the 95 records of a font make 1906 bytes.
      out.writeShort(records.size());
      for (short[] r : records) {
         for (short v : r) {
            out.writeShort(v);
         }
      }
      out.writeInt(imageId);
      return out.bytes();
   }

   /** A sprite record showing the sheet cell (x, y, w, h), drawn at offset 0, 0. */
   static short[] cell(int x, int y, int w, int h) {
      // Slots 2-5 hold the cell rectangle; the other six stay 0.
      return new short[] {0, 0, (short) x, (short) y, (short) w, (short) h, 0, 0, 0, 0};
   }

   // ---- animations (TileMap.load format) ----

   record Tile(int x, int y, int index, boolean mirrored, int set) {}

   record Frame(int width, int height, int originX, int originY, List<Tile> tiles) {}

   record Sequence(int width, int height, List<Frame> frames) {}

   /**
    * An animation: per image set its regions {left, top, width, height}, then the maps (TileMap
    * calls them maps, a fighter's states are maps too), each a list of frames of placed tiles.
    */
   static class Anim {
      /**
       * The outer index is the image set a tile's set byte names; the inner index is the tile
       * index region() returns.
       */
      final List<List<int[]>> regions = new ArrayList<>();
      final List<Sequence> maps = new ArrayList<>();

      /** Adds a region to image set `set` and returns its tile index. */
      int region(int set, int left, int top, int width, int height) {
         // Adds empty sets up to set, so a set can be filled before lower ones; an unused set is
         // written with no regions.
         while (this.regions.size() <= set) {
            this.regions.add(new ArrayList<>());
         }
         this.regions.get(set).add(new int[] {left, top, width, height});
         return this.regions.get(set).size() - 1;
      }

      /**
       * Layout: a byte set count, then per set a short byte length and 4 shorts per region. Then a
       * short map count, and per map a short frame count, width and height. Per frame come a short
       * tile count, width, height, origin x and y. Per tile come short x, y and index, then one
       * byte for mirrored and one for set, 8 bytes a tile.
       */
      byte[] bytes() throws IOException {
         Out out = new Out();
         out.writeByte(this.regions.size());
         for (List<int[]> set : this.regions) {
            // A byte count, not a region count: a region is 4 shorts, 8 bytes, so 3 regions write
            // 24.
            out.writeShort(8 * set.size());
            for (int[] r : set) {
               for (int v : r) {
                  out.writeShort(v);
               }
            }
         }
         out.writeShort(this.maps.size());
         for (Sequence m : this.maps) {
            out.writeShort(m.frames().size());
            out.writeShort(m.width());
            out.writeShort(m.height());
            for (Frame f : m.frames()) {
               out.writeShort(f.tiles().size());
               out.writeShort(f.width());
               out.writeShort(f.height());
               out.writeShort(f.originX());
               out.writeShort(f.originY());
               for (Tile t : f.tiles()) {
                  out.writeShort(t.x());
                  out.writeShort(t.y());
                  out.writeShort(t.index());
                  out.writeBoolean(t.mirrored());
                  out.writeByte(t.set());
               }
            }
         }
         return out.bytes();
      }
   }

   // ---- drawing helpers ----

   static BufferedImage image(int w, int h) {
      return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
   }

   static Graphics2D graphics(BufferedImage img) {
      Graphics2D g = img.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
      return g;
   }

   static byte[] png(BufferedImage img) throws IOException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      ImageIO.write(img, "png", out);
      return out.toByteArray();
   }

   /** White text with a dark 1-px outline, left end of the baseline at x, y. */
   static void outlined(Graphics2D g, String s, float x, float y) {
      // Draws eight dark copies at every 1-px offset, diagonals included, then the white text on
      // top. The outline adds 1 px on every side of the ink, which font() allows for with its +1
      // and +2.
      g.setColor(OUTLINE);
      for (int dx = -1; dx <= 1; dx++) {
         for (int dy = -1; dy <= 1; dy++) {
            if (dx != 0 || dy != 0) {
               g.drawString(s, x + dx, y + dy);
            }
         }
      }
      g.setColor(INK);
      g.drawString(s, x, y);
   }

   /** Outlined text of the given size centred on cx, cy. */
   static void label(Graphics2D g, String s, float size, int cx, int cy) {
      g.setFont(face.deriveFont(size));
      FontMetrics fm = g.getFontMetrics();
      // The text starts half the string width left of cx. The baseline sits (ascent - descent) / 2
      // below cy, so ascent 10 and descent 3 put it at cy + 3.5 and the ink's middle lands near
      // cy.
      outlined(g, s, cx - fm.stringWidth(s) / 2f, cy + (fm.getAscent() - fm.getDescent()) / 2f);
   }

   /** A colour from 0xRRGGBB, or 0xAARRGGBB where an alpha byte is given. */
   static Color colour(int argb) {
      // Alpha is honoured only when the top byte is not zero: 0x90FFDC00 keeps alpha 0x90, while
      // any 0x00RRGGBB comes out opaque.
      return new Color(argb, argb >>> 24 != 0);
   }

   /** One solid shape filling box x, y, w, h: an ellipse or a rounded rectangle. */
   static void fill(Graphics2D g, int x, int y, int w, int h, int argb, boolean oval) {
      g.setColor(colour(argb));
      // The corner arc is a quarter of the shorter side, 12.5 for the 50 x 50 keys.
      float r = Math.min(w, h) / 4f;
      g.fill(oval ? new Ellipse2D.Float(x, y, w, h) : new RoundRectangle2D.Float(x, y, w, h, r, r));
   }

   /** A solid triangle pointing up, down, left or right, filling box x, y, s. */
   static void arrow(Graphics2D g, String dir, int x, int y, int s, int rgb) {
      int m = s / 2;
      Polygon p = switch (dir) {
         case "up" -> new Polygon(new int[] {x, x + m, x + s}, new int[] {y + s, y, y + s}, 3);
         case "down" -> new Polygon(new int[] {x, x + m, x + s}, new int[] {y, y + s, y}, 3);
         case "left" -> new Polygon(new int[] {x + s, x, x + s}, new int[] {y, y + m, y + s}, 3);
         default -> new Polygon(new int[] {x, x + s, x}, new int[] {y, y + m, y + s}, 3);
      };
      g.setColor(colour(rgb));
      g.fillPolygon(p);
   }

   /** A placeholder image: one solid rounded rectangle in colour rgb with a centred word. */
   static byte[] plate(int w, int h, int rgb, String word, float size) throws IOException {
      BufferedImage img = image(w, h);
      Graphics2D g = graphics(img);
      fill(g, 0, 0, w, h, rgb, false);
      // With no word the size is ignored and the plate is plain colour.
      if (word != null) {
         label(g, word, size, w / 2, h / 2);
      }
      return png(img);
   }

   /** n flat w x h tiles side by side in colour rgb, each with a 1-px darker edge so scrolling shows. */
   static byte[] tiles(int n, int w, int h, int rgb) throws IOException {
      BufferedImage img = image(n * w, h);
      // Plain createGraphics without the antialiasing hints, so tile edges stay sharp. The border
      // is drawn at w - 1, h - 1 so it stays inside its own tile.
      Graphics2D g = img.createGraphics();
      for (int i = 0; i < n; i++) {
         g.setColor(new Color(rgb));
         g.fillRect(i * w, 0, w, h);
         g.setColor(new Color(rgb).darker());
         g.drawRect(i * w, 0, w - 1, h - 1);
      }
      return png(img);
   }

   // ---- texts ----

   static byte[] ascii(String s) {
      for (char c : s.toCharArray()) {
         // Only newline and codes 32-126 pass; anything else stops the build, naming the whole
         // string.
         if (c != '\n' && (c < 32 || c > 126)) {
            throw new IllegalArgumentException("not plain ASCII: " + s);
         }
      }
      return s.getBytes(StandardCharsets.US_ASCII);
   }

   /** 1025 text table (line i = text i, "-" where unused) and 1024 cheat list, each ended by "$". */
   static void texts() throws IOException {
      TreeMap<Integer, String> table = new TreeMap<>();
      for (String line : Files.readAllLines(Paths.get("data/text_en.txt"))) {
         // Each line is an index, one space, then the text. Blank lines and lines starting with #
         // are skipped. A later duplicate index replaces the earlier one, and a line without a
         // space fails in substring.
         if (!line.isBlank() && !line.startsWith("#")) {
            int space = line.indexOf(' ');
            table.put(Integer.parseInt(line.substring(0, space)), line.substring(space + 1));
         }
      }
      StringBuilder text = new StringBuilder();
      // Gaps become "-" so that line i stays text i: entries 0, 1 and 3 give a, b, -, c. At least
      // one entry is needed, as lastKey throws on an empty map.
      for (int i = 0; i <= table.lastKey(); i++) {
         text.append(table.getOrDefault(i, "-")).append('\n');
      }
      put(1025, ascii(text.append("$\n").toString()));
      StringBuilder cheats = new StringBuilder();
      for (String line : Files.readAllLines(Paths.get("data/cheats.txt"))) {
         // Unlike the text table, # lines are kept here; only blank lines are dropped, and each
         // line is trimmed.
         if (!line.isBlank()) {
            cheats.append(line.trim()).append('\n');
         }
      }
      put(1024, ascii(cheats.append("$\n").toString()));
   }

   // ---- fonts ----

   /**
    * A bitmap font: sprite table `id` over the PNG sheet id + 512. Record i is char 32 + i, its
    * cell is the advance width by the line height. White glyphs with a dark outline. With arrows,
    * '\\' and '[' are an up and a down arrow (the menu arrows). Returns the line height.
    */
   static int font(int id, float size, boolean arrows) throws IOException {
      java.awt.Font f = face.deriveFont(size);
      FontRenderContext frc = new FontRenderContext(null, true, false);
      // The pixel bounds of all 95 glyphs set together give the ink's top y (negative, above the
      // baseline) and its height. baseline and height then add room for the 1-px outline: ink.y
      // -13 and ink.height 16 give baseline 14 and line height 18.
      Rectangle ink = f.createGlyphVector(frc, ASCII).getPixelBounds(frc, 0, 0);
      int baseline = -ink.y + 1;
      int height = ink.height + 2;
      int sheetWidth = 256;
      Graphics2D probe = graphics(image(1, 1));
      probe.setFont(f);
      FontMetrics fm = probe.getFontMetrics();
      int[] x = new int[95], y = new int[95], w = new int[95];
      int cx = 0, cy = 0;
      for (int i = 0; i < 95; i++) {
         char c = ASCII.charAt(i);
         // Each cell is the advance plus 2 for the outline; the two arrow chars get square height
         // x height cells.
         w[i] = arrows && (c == '\\' || c == '[') ? height : fm.charWidth(c) + 2;
         // Cells run left to right and wrap to a new row, height px lower, when the next one would
         // pass 256.
         if (cx + w[i] > sheetWidth) {
            cx = 0;
            cy += height;
         }
         x[i] = cx;
         y[i] = cy;
         cx += w[i];
      }
      // The sheet height covers the last row: its top plus one line.
      BufferedImage sheet = image(sheetWidth, cy + height);
      Graphics2D g = graphics(sheet);
      g.setFont(f);
      List<short[]> records = new ArrayList<>();
      for (int i = 0; i < 95; i++) {
         char c = ASCII.charAt(i);
         if (arrows && (c == '\\' || c == '[')) {
            arrow(g, c == '\\' ? "up" : "down", x[i] + 2, y[i] + 2, height - 4, 0xFFFFFF);
         } else if (c != ' ') {
            g.setClip(x[i], y[i], w[i], height);
            outlined(g, String.valueOf(c), x[i] + 1, y[i] + baseline);
            g.setClip(null);
         }
         records.add(cell(x[i], y[i], w[i], height));
      }
      // The sheet sits at id + 512: 2048 over 2560, 3072 over 3584, and the playfield's 20486 over
      // 20998.
      put(id, spriteTable(records, id + 512));
      put(id + 512, png(sheet));
      return height;
   }

   // ---- images ----

   static void images() throws IOException {
      put(4096, plate(200, 120, 0x6A3FA0, "SPLASH", 24f));       // alternate splash
      put(5120, plate(200, 120, 0x2F5FA8, "LOADING", 24f));      // loading image (splash mode 1)
      put(6144, plate(240, 320, 0x1C2A44, null, 0f));            // splash background
      put(8193, plate(240, 320, 0x163A36, null, 0f));            // menu background
      put(8194, plate(160, 16, 0xC86400, null, 0f));             // menu cursor bar
      put(29696, plate(220, 100, 0xB02020, "FIGHT", 40f));       // logo, screens below 800 px
      put(30720, plate(220, 100, 0x207A30, "FIGHT", 40f));       // alternate logo
      put(31744, plate(440, 200, 0xB02020, "FIGHT", 80f));       // logo, screens of 800 px and more
      put(32768, plate(220, 140, 0xA07810, "THE END", 32f));     // closing image, small screen
      put(33792, plate(440, 280, 0xA07810, "THE END", 64f));     // closing image, large screen
      put(27648, keypad());
      put(27649, plate(50, 50, 0x90FFDC00, null, 0f));           // pressed-key highlight, see-through
   }

   /**
    * The name-entry keypad, 224 x 180, keys 50 x 50. NameEntryScreen draws it centred with its
    * top at height / 2 + Y5 - 145 (Y5 = screenHeight / 2 + smallLineHeight + 12) and the
    * highlight at (buttonX + 21 centred, buttonY + 7), so with the 14-px small font on a 320-px
    * high screen the keys fall under the highlight of GameScreen.initLayout's buttons: rows at
    * y 9, 64, 119; columns at x 4, 59, 114, 169 (row 3: 32, 87, 142). BUTTON_6..16 are the keys
    * 1-9, 0, #; there is no '*' button.
    */
   static byte[] keypad() throws IOException {
      String[][] keys = {{"1", ""}, {"2", "abc"}, {"3", "def"}, {"4", "ghi"}, {"5", "jkl"},
            {"6", "mno"}, {"7", "pqrs"}, {"8", "tuv"}, {"9", "wxyz"}, {"0", ""}, {"#", "del"}};
      BufferedImage img = image(224, 180);
      Graphics2D g = graphics(img);
      for (int i = 0; i < keys.length; i++) {
         // Keys 0-7 fill two rows of four from x 4, and the last three form a third row from x 32,
         // all 55 px apart (a 50-px key and a 5-px gap). So "0", key 9, lands at x 32 + 55 = 87
         // and y 9 + 2 x 55 = 119.
         int kx = i < 8 ? 4 + 55 * (i % 4) : 32 + 55 * (i - 8);
         int ky = 9 + 55 * (i / 4);
         fill(g, kx, ky, 50, 50, 0x44587C, false);
         // The digit sits above the letters, centred 19 and 38 px down the 50-px key.
         label(g, keys[i][0], 20f, kx + 25, ky + 19);
         label(g, keys[i][1], 10f, kx + 25, ky + 38);
      }
      return png(img);
   }

   // ---- animations ----

   static void animations() throws IOException {
      // 15360 over 15361: the loading screen, "LOADING" over a bar that fills one segment a frame.
      BufferedImage img = image(200, 56);
      Graphics2D g = graphics(img);
      label(g, "LOADING", 18f, 100, 12);
      fill(g, 0, 24, 200, 20, 0x303030, false);
      g.setColor(new Color(0x40C040));
      g.fillRect(0, 44, 16, 12);
      // Sheet rows: the word at 0-24, the bar at 24-44, one segment at 44-56. The three regions
      // below index exactly these.
      put(15361, png(img));
      Anim loading = new Anim();
      int word = loading.region(0, 0, 0, 200, 24);
      int bar = loading.region(0, 0, 24, 200, 20);
      int segment = loading.region(0, 0, 44, 16, 12);
      List<Frame> frames = new ArrayList<>();
      // Frame k draws k + 1 segments, 16 px apart from x 4, on the bar placed at y 30. The twelfth
      // segment ends at 4 + 16 x 11 + 16 = 196, inside the 200-px bar.
      for (int k = 0; k < 12; k++) {
         List<Tile> tiles = new ArrayList<>(List.of(new Tile(0, 0, word, false, 0), new Tile(0, 30, bar, false, 0)));
         for (int j = 0; j <= k; j++) {
            tiles.add(new Tile(4 + 16 * j, 34, segment, false, 0));
         }
         frames.add(new Frame(200, 50, 0, 0, tiles));
      }
      loading.maps.add(new Sequence(200, 50, frames));
      put(15360, loading.bytes());

      // 8195 over 8192: the menu pointer, an arrow that slides in once and rests at frame 0.
      img = image(48, 40);
      arrow(graphics(img), "right", 4, 0, 40, 0xF08020);
      put(8192, png(img));
      Anim pointer = new Anim();
      int arrowTile = pointer.region(0, 0, 0, 48, 40);
      frames = new ArrayList<>();
      // The map is 96 wide. Frame 0 at x 48 is the resting place, and frames 1-5 move in from 0 to
      // 44.
      for (int x : new int[] {48, 0, 12, 24, 36, 44}) {
         frames.add(new Frame(96, 40, 0, 0, List.of(new Tile(x, 0, arrowTile, false, 0))));
      }
      pointer.maps.add(new Sequence(96, 40, frames));
      put(8195, pointer.bytes());

      // 24577 over 24576: the highlight bar behind the selected pause-menu item, blinking
      // bright and dim, resting on the bright frame 0.
      img = image(200, 44);
      g = graphics(img);
      fill(g, 0, 0, 200, 22, 0xB84A00, false);
      fill(g, 0, 22, 200, 22, 0x803000, false);
      put(24576, png(img));
      Anim highlight = new Anim();
      int bright = highlight.region(0, 0, 0, 200, 22);
      int dim = highlight.region(0, 0, 22, 200, 22);
      frames = new ArrayList<>();
      for (int i = 0; i < 4; i++) {
         frames.add(new Frame(200, 22, 0, 0, List.of(new Tile(0, 0, i % 2 == 0 ? bright : dim, false, 0))));
      }
      highlight.maps.add(new Sequence(200, 22, frames));
      put(24577, highlight.bytes());
   }

   // ---- on-screen controls ----

   /**
    * A sprite table of on-screen controls over the sheet id + 512, one sprite per role in the
    * order GameScreen3 draws them: buttons size x size, the cursor (a ring drawn around the
    * pressed button) cursor x cursor.
    */
   static void controls(int id, int size, int cursor, String[] roles) throws IOException {
      // Exactly one role is the cursor, so the width is size x (roles - 1) + cursor: 6 x 48 + 56 =
      // 344 for the first set. The sheet is as high as the cursor.
      BufferedImage sheet = image(size * (roles.length - 1) + cursor, cursor);
      Graphics2D g = graphics(sheet);
      List<short[]> records = new ArrayList<>();
      int x = 0;
      for (String role : roles) {
         int s = role.equals("cursor") ? cursor : size;
         switch (role) {
            case "cursor" -> fill(g, x, 0, s, s, 0x90FFD800, false);
            case "fire" -> {
               fill(g, x + 1, 1, s - 2, s - 2, 0xC02828, true);
               // Label sizes scale with the button: FIRE at size 12 on 48-px buttons, 20 on 80-px
               // ones.
               label(g, "FIRE", s / 4f, x + s / 2, s / 2);
            }
            case "menu" -> {
               fill(g, x + 1, 1, s - 2, s - 2, 0x606870, false);
               label(g, "MENU", s / 4.5f, x + s / 2, s / 2);
            }
            default -> arrow(g, role, x + 2, 2, s - 4, 0x4A78C0);
         }
         records.add(cell(x, 0, s, s));
         // Cells touch with no gap, so a record's x is the sum of the sizes before it.
         x += s;
      }
      put(id, spriteTable(records, id + 512));
      put(id + 512, png(sheet));
   }

   // ---- the fight (as GameScreen3 reads it) ----

   /** Marker tiles of image set 0, found by TileMap.findTileOrigin: missile spawn, flail launch, hit box. */
   static final int SPAWN = 16, FLAIL = 28, HIT = 31;
   /** Per fighter state 0-8 (idle, walk, block, hit, attacks 0-2, knocked out, victory): its tag. */
   static final String TAGS = "IWBH123KV";
   /** Weapon colours: sword, hammer, spiked ball (and the ball spun in flight). */
   static final int SWORD = 0xD8DCE4, HAMMER = 0x8A6A4A, BALL = 0x303840, SPUN = 0x505A64;
   /** Body colours: the player, then enemy types 0-3. */
   static final int[] BODIES = {0x2F6FE0, 0xD03030, 0x30A040, 0x9040C0, 0xE0C020};
   static final int[] FLOORS = {0xB8A47C, 0x7F8C6A, 0x8C8C8C, 0x6E5548};
   /** The field objects of every level: kind, variant, state (map of 20484), x, y. */
   static final int[][] OBJECTS = {{0, 0, 0, 520, 300}, {1, 0, 2, 440, 180}, {0, 1, 1, 760, 520}, {0, 2, 8, 1180, 260},
         {1, 1, 3, 900, 700}, {1, 2, 4, 1500, 400}, {2, 0, 5, 1300, 900}, {2, 0, 5, 300, 1000}, {3, 0, 6, 650, 820},
         {3, 0, 6, 1100, 560}, {3, 0, 6, 1700, 800}, {4, 0, 7, 1000, 300}, {4, 0, 7, 1600, 1050}};

   /** One image set's sheet, filled left to right with cells that become regions of the animation. */
   static class Sheet {
      /**
       * A fixed 1600 x 100 canvas; png() crops it to the width used and the tallest cell.
       */
      final BufferedImage img = image(1600, 100);
      final Anim anim;
      final int set;
      int x;
      int height;

      /** With markers, regions 0-31 lie on a blank 32 x 24 cell: 1 x 1, but 16, 28 and 31 box-sized. */
      Sheet(Anim anim, int set, boolean markers) {
         this.anim = anim;
         this.set = set;
         if (markers) {
            for (int i = 0; i < 32; i++) {
               // All 32 marker regions start at 0, 0 inside the blank area that x = 33 then skips.
               // Art regions on a marker sheet therefore begin at 32, which the mirroring in
               // fighter() relies on to tell markers from art.
               int size = i == HIT ? 32 : i == FLAIL ? 24 : i == SPAWN ? 20 : 1;
               anim.region(set, 0, 0, size, i == HIT ? 24 : size);
            }
            this.x = 33;
            this.height = 24;
         }
      }

      /** Fills a w x h cell with one shape, tag (if any) on it, and returns its region index. */
      int add(int w, int h, int argb, boolean oval, String tag) {
         Graphics2D g = graphics(this.img);
         fill(g, this.x, 0, w, h, argb, oval);
         if (tag != null) {
            label(g, tag, 11f, this.x + w / 2, h / 2);
         }
         int region = this.anim.region(this.set, this.x, 0, w, h);
         this.x += w + 1;
         this.height = Math.max(this.height, h);
         return region;
      }

      int[] region(int index) {
         return this.anim.regions.get(this.set).get(index);
      }

      byte[] png() throws IOException {
         return PackBuilder.png(this.img.getSubimage(0, 0, this.x, this.height));
      }
   }

   /** A map of one-tile frames, all w x h: per frame {x, y, region}. */
   static Sequence strip(int w, int h, int set, int[]... frames) {
      List<Frame> list = new ArrayList<>();
      for (int[] f : frames) {
         list.add(new Frame(w, h, 0, 0, List.of(new Tile(f[0], f[1], f[2], false, set))));
      }
      return new Sequence(w, h, list);
   }

   /**
    * A fighter animation over its sheet(s): maps 0-8, frames of one size with origin 0, each a body
    * tile (a rounded rectangle in the fighter's colour with the state's tag), in attacks a weapon tile, and the hit box 31 at the feet. type -1 is
    * the player (9216: set 0 = image 9218, its weapons in set 1 = image 9217, map 9 the flail in
    * flight); enemy type t is 10240 + 1024 t over image + 1, with its extra maps.
    */
   static void fighter(int id, int type) throws IOException {
      boolean player = type < 0;
      // The body is 36 px wide in a 64-px player frame and 40 in a 72-px enemy frame, centred at
      // bx 14 or 16. Its 84-px height ends at the frame's bottom, 96, so by is 12.
      int w = player ? 64 : 72, h = 96, bw = player ? 36 : 40, bx = (w - bw) / 2, by = h - 84;
      Anim a = new Anim();
      Sheet art = new Sheet(a, 0, true);
      // Enemies draw their weapons on the body sheet, set 0; only the player has a second sheet,
      // set 1.
      Sheet arms = player ? new Sheet(a, 1, false) : art;
      int[] pose = new int[9];
      for (int s = 0; s < 9; s++) {
         // State 7 is a w x 30 pose lying along the bottom; the other states are upright bodies,
         // each labelled with its TAGS letter.
         pose[s] = art.add(s == 7 ? w : bw, s == 7 ? 30 : 84, BODIES[type + 1], false, TAGS.substring(s, s + 1));
      }
      int[] weapon = {arms.add(30, 8, SWORD, false, null), arms.add(22, 26, HAMMER, false, null), arms.add(24, 24, BALL, true, null)};
      // Frames per state 0-8; attack 1 has 6 frames for type 3 and 8 otherwise.
      int[] counts = {4, 4, 3, 4, 6, type == 3 ? 6 : 8, 8, 4, 4};
      for (int s = 0; s < 9; s++) {
         int n = counts[s];
         List<Frame> frames = new ArrayList<>();
         for (int f = 0; f < n; f++) {
            // Body shift by state: block slides back 1 px a frame. Hit recoils by -2 - 2 min(f, n
            // - 1 - f), which is -2, -4, -4, -2 over 4 frames. Attacks lean by 0, 1, 2, 3, 2, 1
            // over 6 frames.
            int dx = switch (s) {
               case 2 -> -f;
               case 3 -> -2 - 2 * Math.min(f, n - 1 - f);
               case 4, 5, 6 -> Math.min(f, n - f);
               default -> 0;
            };
            // Idle bobs 0, 1, 2, 1; walk goes 0, 2, 0, 2; victory alternates 0 and -4.
            int dy = switch (s) {
               case 0 -> f == 2 ? 2 : f % 2;
               case 1 -> 2 * (f % 2);
               case 8 -> -4 * (f % 2);
               default -> 0;
            };
            List<Tile> tiles = new ArrayList<>();
            tiles.add(s == 7 ? new Tile(0, h - 30, pose[7], false, 0) : new Tile(bx + dx, by + dy, pose[s], false, 0));
            if (s >= 4 && s <= 6) {
               // the weapon sweeps down past the hand (attacks 0, 1) or circles it (attack 2)
               double angle = s == 6 ? 2 * Math.PI * f / n : Math.toRadians(-80 + 140.0 * f / (n - 1));
               int r = s == 6 ? 16 : 14;
               // The weapon circles a pivot 4 px inside the body's front edge and 27 px below its
               // top, at radius 14 or 16. It is raised by half its own height so its middle meets
               // the pivot. Attack s uses weapon s - 4: sword, hammer, ball.
               tiles.add(new Tile(bx + bw - 4 + dx + (int) (r * Math.cos(angle)), by + 27 + (int) (r * Math.sin(angle)) - arms.region(weapon[s - 4])[3] / 2,
                     weapon[s - 4], false, arms.set));
            }
            // Every frame carries the 32 x 24 hit-box marker centred at the feet, at x 16, y 72
            // for the player.
            tiles.add(new Tile((w - 32) / 2, h - 24, HIT, false, 0));
            // The flail marker appears only in the player's attack 2, frame 6. The spawn marker
            // appears only in type 2's attacks 1 and 2, frame 7, which exists because both have 8
            // frames there.
            if (player && s == 6 && f == 6) {
               tiles.add(new Tile(w - 16, 36, FLAIL, false, 0));
            }
            if (type == 2 && (s == 5 || s == 6) && f == 7) {
               tiles.add(new Tile(w - 16, 36, SPAWN, false, 0));
            }
            frames.add(new Frame(w, h, 0, 0, tiles));
         }
         boolean pound = !player && type != 2 && s == 6; // map size = the ground pound's reach
         // Only the map's size grows to 160 x 80; its frames stay w x h.
         a.maps.add(new Sequence(pound ? 160 : w, pound ? 80 : h, frames));
      }
      if (player) {
         int spun = arms.add(24, 24, SPUN, true, null);
         // The player's map 9 shows the ball and its spun variant in turn, both on set 1.
         a.maps.add(strip(24, 24, 1, new int[] {0, 0, weapon[2]}, new int[] {0, 0, spun}));
      }
      if (type == 1 || type == 3) {
         // maps 9-17: left-facing copies, art mirrored in the frame, markers unchanged
         for (int s = 0; s < 9; s++) {
            List<Frame> frames = new ArrayList<>();
            for (Frame f : a.maps.get(s).frames()) {
               List<Tile> tiles = new ArrayList<>();
               for (Tile t : f.tiles()) {
                  // Art tiles (index 32 and up) are reflected inside the frame, x' = width - x -
                  // tile width, with mirrored flipped: a 22-px tile at x 50 in a 72-px frame moves
                  // to 0. Markers keep their place. Regions are read from art, which for these
                  // enemies also holds the weapons.
                  tiles.add(t.index() < 32 ? t : new Tile(f.width() - t.x() - art.region(t.index())[2], t.y(), t.index(), !t.mirrored(), t.set()));
               }
               frames.add(new Frame(f.width(), f.height(), 0, 0, tiles));
            }
            a.maps.add(new Sequence(a.maps.get(s).width(), a.maps.get(s).height(), frames));
         }
      }
      if (type == 2) {
         // map 9 the missile in flight, map 10 its impact on the player
         int[][] flight = new int[2][];
         for (int f = 0; f < 2; f++) {
            flight[f] = new int[] {0, 0, art.add(24, 24, f == 0 ? 0xFF6010 : 0xFF9020, true, null)};
         }
         a.maps.add(strip(24, 24, 0, flight));
         int[][] impact = new int[4][];
         for (int f = 0; f < 4; f++) {
            int r = new int[] {10, 16, 22, 18}[f];
            // Rings of radius 10, 16, 22 and 18, centred at 24, 24 in a 48-px map: radius 22
            // starts at 2 with a 44-px tile.
            impact[f] = new int[] {24 - r, 24 - r, art.add(2 * r, 2 * r, 0xFFD040, true, null)};
         }
         a.maps.add(strip(48, 48, 0, impact));
      }
      if (type == 3) {
         // map 18: the trap under the player, a harmless ring, then spikes (hurting) from frame 4
         int ring = art.add(48, 16, 0x3A2A1A, true, null), spikes = art.add(48, 40, 0xC8CCD4, false, null);
         int[][] trap = new int[8][];
         for (int f = 0; f < 8; f++) {
            // Frames 0-3 show a 16-px ring lying at the bottom (y 32); frames 4-7 show the 40-px
            // spikes at y 8 and 10 in turn.
            trap[f] = f < 4 ? new int[] {0, 32, ring} : new int[] {0, f % 2 == 0 ? 8 : 10, spikes};
         }
         a.maps.add(strip(48, 48, 0, trap));
      }
      put(id, a.bytes());
      put(player ? 9218 : id + 1, art.png());
      if (player) {
         put(9217, arms.png());
      }
   }

   /** Playfield's art and the four levels (ids 20480-20491, 20998, 23552-23555). */
   static void playfield() throws IOException {
      put(20480, hud());
      BufferedImage img = image(27, 5);
      Graphics2D g = img.createGraphics();
      g.setColor(new Color(0x202020));
      // A 25-px dark bar and a 2-px segment at its right end, 27 x 5 in all.
      g.fillRect(0, 0, 25, 5);
      g.setColor(new Color(0xFFC020));
      g.fillRect(25, 0, 2, 5);
      put(20481, png(img));                                      // combo bar and its segment
      put(20482, tiles(1, 64, 96, 0x5A4A3E));                    // top border
      put(20483, tiles(1, 64, 24, 0x6A6A70));                    // bottom border
      objects();
      font(20486, 24f, false);
      for (int n = 0; n < 4; n++) {
         put(20488 + n, tiles(4, 64, 64, FLOORS[n]));
         Out out = new Out();
         // Level header: tile size 64, 32 columns and 20 rows (2048 x 1280 px, room for every
         // OBJECTS position). One tile byte per cell follows, row by row.
         out.writeShort(64);
         out.writeShort(32);
         out.writeShort(20);
         for (int r = 0; r < 20; r++) {
            for (int c = 0; c < 32; c++) {
               // Writes 2 where (7c + 3r) % 11 is 0, else 3 where (5c + 13r) % 17 is 0, else a 0/1
               // checkerboard; cell 0, 0 is 2.
               out.writeByte((c * 7 + r * 3) % 11 == 0 ? 2 : (c * 5 + r * 13) % 17 == 0 ? 3 : (c + r) % 2);
            }
         }
         // Then comes the object count and 7 bytes per object: kind, variant and state as bytes, x
         // and y as shorts. All four levels get the same grid and objects; only the floor tiles
         // differ.
         out.writeShort(OBJECTS.length);
         for (int[] o : OBJECTS) {
            out.writeByte(o[0]);
            out.writeByte(o[1]);
            out.writeByte(o[2]);
            out.writeShort(o[3]);
            out.writeShort(o[4]);
         }
         put(23552 + n, out.bytes());
      }
   }

   /**
    * The HUD strip, 161 x 123: the left half (157 x 78) a panel rounded on the outer side; below it
    * the bar fill (0, 78), the round marker (125, 78) and the portraits at y 90.
    */
   static byte[] hud() throws IOException {
      BufferedImage img = image(161, 123);
      Graphics2D g = graphics(img);
      g.setClip(0, 0, 157, 78);
      // Drawn 190 wide and clipped at 157, so the right corners are cut off square and only the
      // left side stays rounded.
      fill(g, 0, 0, 190, 78, 0x1E2A40, false);
      g.setClip(null);
      g.setColor(new Color(0x40D040));
      g.fillRect(0, 78, 125, 8);
      fill(g, 125, 78, 11, 11, 0xFFD700, true);
      for (int p = 0; p < 5; p++) {
         // Five 32 x 33 portraits in BODIES order fill x 0-160 and y 90-123.
         fill(g, p * 32, 90, 32, 33, BODIES[p], false);
      }
      return png(img);
   }

   /** The field objects' animation 20484 over 20485, maps as Playfield reads them. */
   static void objects() throws IOException {
      Anim a = new Anim();
      Sheet s = new Sheet(a, 0, false);
      int crate = s.add(48, 48, 0xD08830, false, null), barrel = s.add(40, 48, 0x7A3A18, true, null);
      int[] items = {s.add(30, 8, SWORD, false, null), s.add(22, 26, HAMMER, false, null), s.add(24, 24, BALL, true, null),
            s.add(24, 24, 0xFF70B0, false, null)};                // weapons 0-2, health
      int[] coin = new int[3];
      for (int k = 0; k < 3; k++) {
         coin[k] = s.add(new int[] {24, 16, 6}[k], 24, 0xFFC820, true, null);
      }
      int rock = s.add(64, 56, 0x4A5A6A, false, null), vase = s.add(32, 40, 0x3C7CB8, true, null);
      int shadow = s.add(28, 8, 0x6E000000, true, null);
      // Maps in order: 0 crate, 1 barrel, 2-5 the weapon and health pickups, 6 the coin, 7 rock, 8
      // vase, 9-11 empty frames, 12 shadow. The third column of OBJECTS picks among these.
      a.maps.add(strip(48, 48, 0, new int[] {0, 0, crate}));
      a.maps.add(strip(40, 48, 0, new int[] {0, 0, barrel}));
      for (int item : items) {
         int[] r = s.region(item), bob = {0, 2, 4, 2};
         int[][] frames = new int[4][];
         for (int f = 0; f < 4; f++) {
            // Each pickup is centred in a 32 x 40 map, its bottom at 28 less a bob of 0, 2, 4, 2
            // px.
            frames[f] = new int[] {(32 - r[2]) / 2, 28 - r[3] - bob[f], item};
         }
         a.maps.add(strip(32, 40, 0, frames));
      }
      int[][] spin = new int[4][];
      for (int f = 0; f < 4; f++) {
         int k = new int[] {0, 1, 2, 1}[f];
         // Coin widths run 24, 16, 6, 16, each centred in the 24-px map.
         spin[f] = new int[] {(24 - s.region(coin[k])[2]) / 2, 0, coin[k]};
      }
      a.maps.add(strip(24, 24, 0, spin));
      a.maps.add(strip(64, 56, 0, new int[] {0, 0, rock}));
      a.maps.add(strip(32, 40, 0, new int[] {0, 0, vase}));
      for (int i = 9; i < 12; i++) {
         a.maps.add(new Sequence(16, 16, List.of(new Frame(16, 16, 0, 0, List.of()))));
      }
      a.maps.add(strip(28, 8, 0, new int[] {0, 0, shadow}));
      put(20484, a.bytes());
      put(20485, s.png());
   }

   // ---- sounds ----

   static void sounds() throws IOException {
      for (String line : Files.readAllLines(Paths.get("data/sounds.txt"))) {
         if (!line.isBlank() && !line.startsWith("#")) {
            // A line is an id, then notes as freq:ms separated by whitespace. Blank and # lines
            // are skipped, and a malformed number stops the build.
            String[] parts = line.trim().split("\\s+");
            List<int[]> notes = new ArrayList<>();
            for (int i = 1; i < parts.length; i++) {
               String[] note = parts[i].split(":");
               notes.add(new int[] {Integer.parseInt(note[0]), Integer.parseInt(note[1])});
            }
            put(Integer.parseInt(parts[0]), wav(notes));
         }
      }
   }

   /** A WAV file, PCM 8 kHz mono 16-bit, of notes {hertz, milliseconds} with soft edges. */
   static byte[] wav(List<int[]> notes) {
      int rate = 8000;
      List<Short> samples = new ArrayList<>();
      for (int[] note : notes) {
         // n is ms x 8 samples (100 ms gives 800); edge is 80 samples, 10 ms.
         int n = note[1] * rate / 1000;
         int edge = rate / 100;
         for (int i = 0; i < n; i++) {
            double t = (double) i / rate;
            // A linear fade over the first and last 10 ms. A note under 20 ms never reaches full
            // level: at 10 ms (n 80) it peaks at 39 / 80, about 0.49.
            double envelope = Math.min(1.0, Math.min(i, n - 1 - i) / (double) edge);
            double wave = 0.7 * Math.sin(2 * Math.PI * note[0] * t) + 0.3 * Math.sin(4 * Math.PI * note[0] * t);
            // The fundamental at 0.7 plus the octave at 0.3 peaks at no more than 12000 of 32767;
            // frequency 0 writes silence of that length.
            samples.add((short) (note[0] == 0 ? 0 : Math.round(wave * envelope * 12000)));
         }
      }
      // A 44-byte little-endian header: RIFF size 36 + data, a 16-byte PCM fmt block (format 1, 1
      // channel, 8000 Hz, 16000 bytes a second, block 2, 16 bits), then the data size. One 100-ms
      // note makes 1600 data bytes and a 1644-byte file.
      ByteBuffer b = ByteBuffer.allocate(44 + 2 * samples.size()).order(ByteOrder.LITTLE_ENDIAN);
      b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * samples.size());
      b.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1);
      b.putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
      b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * samples.size());
      for (short s : samples) {
         b.putShort(s);
      }
      return b.array();
   }
}
