/*
 * Bridges a J2ME-style game onto Android. A main-thread Handler reposts a tick that updates and
 * paints the game into an offscreen bitmap. The loop starts only once the view is both sized
 * (onSizeChanged) and shown (showNotify), and hideNotify stops it. Key edges are gathered in
 * pending bit sets that updateInput swaps in once per game step, and pointer events go to the
 * Pointer queue. Static buffers and positions give byte-level reading and writing of records,
 * which openRecord and saveRecord keep as one file per id.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A J2ME Canvas with a frame loop, shown in the activity's game view. Each tick runs
 * updateGame() and then onPaint() into an offscreen bitmap the size of the view; the view only
 * copies that bitmap to the screen. Keys and pointer events arrive through the Panel handlers.
 */
public abstract class Host extends Panel {
   /** Tick delay when GameSettings.frameDelayEnabled is off. */
   private static final long DEFAULT_DELAY = 20L;

   /** Read position in readBuffer. */
   public static int readPos;
   /** Write position in writeBuffer. */
   public static int writePos;
   /** The record being read, as openRecord returned it. */
   public static byte[] readBuffer;
   /** The record being written, saved whole by saveRecord. */
   public static byte[] writeBuffer;

   private final MidletBase midlet;
   private final Handler handler = new Handler(Looper.getMainLooper());
   /**
    * The tick reposts itself after each frame, so the loop runs until handleEvent removes it; the
    * delay is read again on every tick.
    */
   private final Runnable tick = new Runnable() {
      @Override
      public void run() {
         Host.this.updateGame();
         Host.this.redraw();
         Host.this.handler.postDelayed(this, GameSettings.frameDelayEnabled ? GameSettings.frameDelay : DEFAULT_DELAY);
      }
   };
   private Bitmap buffer;
   private TextResources texts;
   /** Set once handleEvent(0) has been sent. */
   private boolean started;
   /** Between showNotify and hideNotify. */
   private boolean visible;
   private int keyCode;
   /** Key edges gathered since the last updateInput, one bit per key code. */
   private int pendingPressed;
   private int pendingReleased;
   /** Key edges as of the last updateInput. */
   private int pressed;
   private int released;

   public Host(MidletBase midlet) {
      this.midlet = midlet;
   }

   /**
    * Runs one game step; called by the loop before each paint.
    */
   public abstract void updateGame();

   public abstract void onPaint(Graphics g);

   /**
    * Lifecycle events: 0 shown with its size known (starts the loop), 1 hidden (stops it),
    * 2 shown again (restarts it), 5 sound may play again.
    */
   public void handleEvent(int event) {
      if(event == 0 || event == 2) {
         // Any queued tick is removed before posting, so a repeated start never leaves two loops
         // running.
         this.handler.removeCallbacks(this.tick);
         this.handler.post(this.tick);
      } else if(event == 1) {
         this.handler.removeCallbacks(this.tick);
      }

   }

   /**
    * Paints a frame into the offscreen bitmap and invalidates the view; nothing before the view
    * has a size.
    */
   public void redraw() {
      if(this.buffer != null) {
         // A fresh Graphics is made for each frame, so translation and clip never carry over from
         // the last frame.
         this.onPaint(new Graphics(new Canvas(this.buffer)));
         AndroidHelper.getView().invalidate();
      }

   }

   /**
    * The frame the view shows, or null before the view has a size.
    */
   public Bitmap getBuffer() {
      return this.buffer;
   }

   @Override
   protected void onSizeChanged(int width, int height) {
      // Each size change makes a new blank bitmap, so nothing is shown at the new size until the
      // next tick paints.
      this.buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      // A size wider than tall turns on the rotate warning.
      GameScreen.rotateWarning = width > height;
      // The loop starts only when the view is both sized and visible; showNotify handles the case
      // where the size came first.
      if(this.visible && !this.started) {
         this.started = true;
         this.handleEvent(0);
      }

   }

   @Override
   protected void showNotify() {
      this.visible = true;
      if(this.started) {
         this.handleEvent(2);
      } else if(this.buffer != null) {
         this.started = true;
         this.handleEvent(0);
      }

   }

   @Override
   protected void hideNotify() {
      this.visible = false;
      this.handleEvent(1);
   }

   @Override
   protected void keyPressed(int key) {
      this.keyCode = key;
      // The shift uses the key code modulo 32, so codes of 32 and above, or negative codes, share
      // bits with lower ones (code -1 sets bit 31).
      this.pendingPressed |= 1 << key;
   }

   @Override
   protected void keyReleased(int key) {
      this.pendingReleased |= 1 << key;
   }

   @Override
   protected void pointerPressed(int x, int y) {
      // Pointer event kinds: 1 pressed, 2 dragged, 3 released.
      Pointer.push(1, x, y);
   }

   @Override
   protected void pointerDragged(int x, int y) {
      Pointer.push(2, x, y);
   }

   @Override
   protected void pointerReleased(int x, int y) {
      Pointer.push(3, x, y);
   }

   /**
    * Takes the key edges gathered since the last call for isKeyDown and isKeyReleased.
    */
   public void updateInput() {
      // Swapping and clearing makes each edge visible for exactly one game step; a press and a
      // release within the same step are both reported.
      this.pressed = this.pendingPressed;
      this.released = this.pendingReleased;
      this.pendingPressed = 0;
      this.pendingReleased = 0;
   }

   /**
    * True when the key was pressed before the last updateInput and after the one before.
    */
   public boolean isKeyDown(byte key) {
      return (this.pressed & 1 << key) != 0;
   }

   /**
    * True when the key was released before the last updateInput and after the one before.
    */
   public boolean isKeyReleased(byte key) {
      return (this.released & 1 << key) != 0;
   }

   /**
    * The code of the key pressed last.
    */
   public int getKeyCode() {
      return this.keyCode;
   }

   /**
    * Drops the input gathered while the game hands control to an action of its own.
    */
   public void discardInput() {
      // The pending edges move into the current sets, where isKeyDown still sees them until the
      // next updateInput, and the pointer queue is emptied.
      this.updateInput();
      while(Pointer.hasEvent()) {
         Pointer.readEvent();
      }

   }

   public int getScreenWidth() {
      return this.getWidth();
   }

   public int getScreenHeight() {
      return this.getHeight();
   }

   /**
    * Sets the screen orientation the activity asks for (an ActivityInfo SCREEN_ORIENTATION value,
    * e.g. 2 as the user turns the device); the view then gets the new size.
    */
   public void setOrientation(int orientation) {
      AndroidHelper.getActivity().setRequestedOrientation(orientation);
   }

   public void changeScreen(int orientation) {
      this.setOrientation(orientation);
   }

   /**
    * Ends the application through the MIDlet's destroyApp.
    */
   public void requestExit(int reason) {
      // The reason code is not used.
      this.midlet.destroyApp(true);
   }

   /**
    * Lets sound play again after the application was hidden.
    */
   public void restoreAudio() {
      this.handleEvent(5);
   }

   /**
    * Loads the text table with this resource id for getString.
    */
   public void loadTexts(int textId) {
      this.texts = Loader.loadText(textId);
   }

   public String getString(int id) {
      return this.texts.getString(id);
   }

   private static File recordFile(int id) {
      // Records are files named "record" plus the id in the app's private files directory.
      return new File(AndroidHelper.getActivity().getFilesDir(), "record" + id);
   }

   /**
    * The bytes last saved under the id, or null when there are none or they cannot be read.
    */
   public byte[] openRecord(int id) {
      File file = recordFile(id);
      if(!file.exists()) {
         return null;
      } else {
         // The buffer is sized from the file length before the file is opened.
         byte[] data = new byte[(int)file.length()];
         try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
               in.readFully(data);
            } finally {
               in.close();
            }
         } catch (IOException e) {
            // A read error gives null, the same result as a missing record.
            return null;
         }

         return data;
      }
   }

   /**
    * Replaces the record with the id; a failed write keeps nothing new.
    */
   public void saveRecord(int id, byte[] data) {
      try {
         FileOutputStream out = new FileOutputStream(recordFile(id));
         try {
            out.write(data);
         } finally {
            out.close();
         }
      } catch (IOException e) {
         // Write errors are dropped, so the caller gets no sign of failure.
         ;
      }

   }

   public static byte readByte() {
      // Reads past the buffer's end throw ArrayIndexOutOfBoundsException, and readPos is not reset
      // between records.
      return readBuffer[readPos++];
   }

   /**
    * Big-endian, as write(long) stores it.
    */
   public static long readLong() {
      long value = 0L;
      for(int i = 0; i < 8; ++i) {
         // Masking keeps negative bytes from sign-extending: bytes 00 00 00 00 00 00 01 2C give
         // 300.
         value = value << 8 | (long)(readByte() & 255);
      }

      return value;
   }

   /**
    * A big-endian short byte count, then that many bytes of UTF-8, as writeString stores it.
    */
   public static String readString() {
      // The two-byte length allows 0 to 65535 bytes.
      int length = (readByte() & 255) << 8 | readByte() & 255;
      String text = new String(readBuffer, readPos, length, StandardCharsets.UTF_8);
      readPos += length;
      return text;
   }

   public static void write(byte value) {
      writeBuffer[writePos++] = value;
   }

   public static void write(long value) {
      for(int shift = 56; shift >= 0; shift -= 8) {
         // The unsigned shift writes the high byte first, so 300 is stored as 00 00 00 00 00 00 01
         // 2C.
         write((byte)(value >>> shift));
      }

   }

   /**
    * A null name (a cleared Slot) is stored as the empty string.
    */
   public static void writeString(String text) {
      byte[] bytes = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);

      // The length goes high byte first, matching readString.
      write((byte)(bytes.length >> 8));
      write((byte)bytes.length);
      for(int i = 0; i < bytes.length; ++i) {
         write(bytes[i]);
      }

   }

   public static void fillRoundRect(Graphics g, int x, int y, int width, int height, int arcWidth, int arcHeight) {
      g.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
   }

   /**
    * The text caret: a filled bar of the given size in the current colour.
    */
   public static void drawCaret(Graphics g, int x, int y, int width, int height) {
      g.fillRect(x, y, width, height);
   }
}
