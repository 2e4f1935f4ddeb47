import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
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

   static java.awt.Font face;
   /** Resource id to bytes; written in id order. */
   static final TreeMap<Integer, byte[]> pack = new TreeMap<>();

   public static void main(String[] args) throws Exception {
      face = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT, new File(FACE));
      texts();
      int small = font(2048, 11f, true);
      int large = font(3072, 17f, false);
      images();
      animations();
      controls(18432, 48, 56, new String[] {"down", "left", "fire", "right", "cursor", "up", "menu"});
      controls(18433, 80, 92, new String[] {"down", "left", "fire", "menu", "right", "cursor", "up"});
      sounds();
      // Fighters (9216-9218, 10240-13313), levels (23552-23555) and Playfield art go here: build
      // them with Anim/image and put(id, bytes).
      write(Paths.get("src/main/assets/resources.rp"));
      System.out.println(pack.size() + " resources; font line heights: small " + small + ", large " + large);
   }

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

   static void chunk(Out out, String id, byte[] payload) throws IOException {
      out.writeBytes(id);
      out.writeInt(payload.length);
      out.writeInt(1);
      out.write(payload);
   }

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
      final List<List<int[]>> regions = new ArrayList<>();
      final List<Sequence> maps = new ArrayList<>();

      /** Adds a region to image set `set` and returns its tile index. */
      int region(int set, int left, int top, int width, int height) {
         while (this.regions.size() <= set) {
            this.regions.add(new ArrayList<>());
         }
         this.regions.get(set).add(new int[] {left, top, width, height});
         return this.regions.get(set).size() - 1;
      }

      byte[] bytes() throws IOException {
         Out out = new Out();
         out.writeByte(this.regions.size());
         for (List<int[]> set : this.regions) {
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
      outlined(g, s, cx - fm.stringWidth(s) / 2f, cy + (fm.getAscent() - fm.getDescent()) / 2f);
   }

   /** A filled triangle with a dark outline, pointing up, down, left or right, in box x, y, s. */
   static void arrow(Graphics2D g, String dir, int x, int y, int s, Color color) {
      int m = s / 2;
      Polygon p = switch (dir) {
         case "up" -> new Polygon(new int[] {x, x + m, x + s}, new int[] {y + s - s / 5, y + s / 5, y + s - s / 5}, 3);
         case "down" -> new Polygon(new int[] {x, x + m, x + s}, new int[] {y + s / 5, y + s - s / 5, y + s / 5}, 3);
         case "left" -> new Polygon(new int[] {x + s - s / 5, x + s / 5, x + s - s / 5}, new int[] {y, y + m, y + s}, 3);
         default -> new Polygon(new int[] {x + s / 5, x + s - s / 5, x + s / 5}, new int[] {y, y + m, y + s}, 3);
      };
      g.setColor(OUTLINE);
      g.setStroke(new BasicStroke(2f));
      g.drawPolygon(p);
      g.setColor(color);
      g.fillPolygon(p);
   }

   /** A placeholder image: one solid rounded rectangle in colour rgb with a centred word. */
   static byte[] plate(int w, int h, int rgb, String word, float size) throws IOException {
      BufferedImage img = image(w, h);
      Graphics2D g = graphics(img);
      g.setColor(new Color(rgb));
      g.fillRoundRect(0, 0, w, h, Math.min(w, h) / 5, Math.min(w, h) / 5);
      if (word != null) {
         label(g, word, size, w / 2, h / 2);
      }
      return png(img);
   }

   // ---- texts ----

   static byte[] ascii(String s) {
      for (char c : s.toCharArray()) {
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
         if (!line.isBlank() && !line.startsWith("#")) {
            int space = line.indexOf(' ');
            table.put(Integer.parseInt(line.substring(0, space)), line.substring(space + 1));
         }
      }
      StringBuilder text = new StringBuilder();
      for (int i = 0; i <= table.lastKey(); i++) {
         text.append(table.getOrDefault(i, "-")).append('\n');
      }
      put(1025, ascii(text.append("$\n").toString()));
      StringBuilder cheats = new StringBuilder();
      for (String line : Files.readAllLines(Paths.get("data/cheats.txt"))) {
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
         w[i] = arrows && (c == '\\' || c == '[') ? height : fm.charWidth(c) + 2;
         if (cx + w[i] > sheetWidth) {
            cx = 0;
            cy += height;
         }
         x[i] = cx;
         y[i] = cy;
         cx += w[i];
      }
      BufferedImage sheet = image(sheetWidth, cy + height);
      Graphics2D g = graphics(sheet);
      g.setFont(f);
      List<short[]> records = new ArrayList<>();
      for (int i = 0; i < 95; i++) {
         char c = ASCII.charAt(i);
         if (arrows && (c == '\\' || c == '[')) {
            arrow(g, c == '\\' ? "up" : "down", x[i] + 2, y[i] + 2, height - 4, INK);
         } else if (c != ' ') {
            g.setClip(x[i], y[i], w[i], height);
            outlined(g, String.valueOf(c), x[i] + 1, y[i] + baseline);
            g.setClip(null);
         }
         records.add(cell(x[i], y[i], w[i], height));
      }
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
      BufferedImage hl = image(50, 50);
      Graphics2D g = graphics(hl);
      g.setColor(new Color(255, 220, 0, 110));
      g.fillRoundRect(0, 0, 50, 50, 10, 10);
      g.setColor(new Color(255, 220, 0));
      g.setStroke(new BasicStroke(3f));
      g.drawRoundRect(1, 1, 47, 47, 10, 10);
      put(27649, png(hl));                                       // pressed-key highlight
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
      g.setColor(new Color(0x1E2636));
      g.fillRoundRect(0, 0, 224, 180, 16, 16);
      for (int i = 0; i < keys.length; i++) {
         int kx = i < 8 ? 4 + 55 * (i % 4) : 32 + 55 * (i - 8);
         int ky = 9 + 55 * (i / 4);
         g.setColor(new Color(0x44587C));
         g.fillRoundRect(kx, ky, 50, 50, 10, 10);
         g.setColor(new Color(0xA8B8D8));
         g.setStroke(new BasicStroke(2f));
         g.drawRoundRect(kx + 1, ky + 1, 48, 48, 10, 10);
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
      g.setColor(new Color(0x303030));
      g.fillRoundRect(0, 24, 200, 20, 8, 8);
      g.setColor(new Color(0xC0C0C0));
      g.drawRoundRect(0, 24, 199, 19, 8, 8);
      g.setColor(new Color(0x40C040));
      g.fillRect(0, 44, 16, 12);
      put(15361, png(img));
      Anim loading = new Anim();
      int word = loading.region(0, 0, 0, 200, 24);
      int bar = loading.region(0, 0, 24, 200, 20);
      int segment = loading.region(0, 0, 44, 16, 12);
      List<Frame> frames = new ArrayList<>();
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
      arrow(graphics(img), "right", 4, 0, 40, new Color(0xF08020));
      put(8192, png(img));
      Anim pointer = new Anim();
      int arrowTile = pointer.region(0, 0, 0, 48, 40);
      frames = new ArrayList<>();
      for (int x : new int[] {48, 0, 12, 24, 36, 44}) {
         frames.add(new Frame(96, 40, 0, 0, List.of(new Tile(x, 0, arrowTile, false, 0))));
      }
      pointer.maps.add(new Sequence(96, 40, frames));
      put(8195, pointer.bytes());

      // 24577 over 24576: the highlight bar behind the selected pause-menu item, blinking
      // bright and dim, resting on the bright frame 0.
      img = image(200, 44);
      g = graphics(img);
      g.setColor(new Color(0xB84A00));
      g.fillRoundRect(0, 0, 200, 22, 10, 10);
      g.setColor(new Color(0x803000));
      g.fillRoundRect(0, 22, 200, 22, 10, 10);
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
      BufferedImage sheet = image(size * (roles.length - 1) + cursor, cursor);
      Graphics2D g = graphics(sheet);
      List<short[]> records = new ArrayList<>();
      int x = 0;
      for (String role : roles) {
         int s = role.equals("cursor") ? cursor : size;
         switch (role) {
            case "cursor" -> {
               g.setColor(new Color(0xFFD800));
               g.setStroke(new BasicStroke(4f));
               g.drawRoundRect(x + 2, 2, s - 4, s - 4, s / 4, s / 4);
            }
            case "fire" -> {
               g.setColor(new Color(0xC02828));
               g.fillOval(x + 1, 1, s - 2, s - 2);
               label(g, "FIRE", s / 4f, x + s / 2, s / 2);
            }
            case "menu" -> {
               g.setColor(new Color(0x606870));
               g.fillRoundRect(x + 1, 1, s - 2, s - 2, s / 4, s / 4);
               label(g, "MENU", s / 4.5f, x + s / 2, s / 2);
            }
            default -> {
               g.setColor(new Color(0x34507A));
               g.fillRoundRect(x + 1, 1, s - 2, s - 2, s / 4, s / 4);
               arrow(g, role, x + s / 4, s / 4, s / 2, INK);
            }
         }
         records.add(cell(x, 0, s, s));
         x += s;
      }
      put(id, spriteTable(records, id + 512));
      put(id + 512, png(sheet));
   }

   // ---- sounds ----

   static void sounds() throws IOException {
      for (String line : Files.readAllLines(Paths.get("data/sounds.txt"))) {
         if (!line.isBlank() && !line.startsWith("#")) {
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
         int n = note[1] * rate / 1000;
         int edge = rate / 100;
         for (int i = 0; i < n; i++) {
            double t = (double) i / rate;
            double envelope = Math.min(1.0, Math.min(i, n - 1 - i) / (double) edge);
            double wave = 0.7 * Math.sin(2 * Math.PI * note[0] * t) + 0.3 * Math.sin(4 * Math.PI * note[0] * t);
            samples.add((short) (note[0] == 0 ? 0 : Math.round(wave * envelope * 12000)));
         }
      }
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
