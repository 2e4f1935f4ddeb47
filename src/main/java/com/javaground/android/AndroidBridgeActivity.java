/*
 * Bridges the Android activity to a J2ME-style MIDlet runtime. onCreate registers the activity and
 * its GameView with AndroidHelper, then builds and starts the GameMIDlet, whose startApp hands a
 * Host back through show. From then on the activity turns lifecycle calls into startApp, pauseApp
 * and destroyApp on the registered MIDlet. The GameView turns size changes, Android keys (through
 * toGameKey) and touches into EventDispatch calls on the shown Host, and draws that Host's buffer.
 */
package com.javaground.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import main.GameMIDlet;
import unnamed.AndroidHelper;
import unnamed.EventDispatch;
import unnamed.Host;

/**
 * The launcher activity: holds the game view, starts the MIDlet and passes the activity's
 * lifecycle, keys, touches and size changes on to the MIDlet and the shown Host.
 */
public class AndroidBridgeActivity extends Activity {
   /**
    * Created in onCreate and kept for the activity's life; show stores the Host in it.
    */
   private GameView view;
   /** Set between onPause and the next onResume. */
   private boolean paused;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.view = new GameView(this);
      this.setContentView(this.view);
      // Focus lets the view's onKeyDown and onKeyUp receive the keys.
      this.view.requestFocus();
      // Must come before the MIDlet is built, because GameMIDlet.startApp reaches the activity
      // through AndroidHelper.getActivity() to call show.
      AndroidHelper.register(this, this.view);
      // The MIDlet is not kept here; the lifecycle methods reach it through
      // AndroidHelper.getMidlet().
      new GameMIDlet().startApp();
   }

   @Override
   protected void onResume() {
      super.onResume();
      // The first onResume after onCreate finds paused false and does nothing, since onCreate has
      // already started the MIDlet; only a return from onPause starts it again.
      if(this.paused) {
         this.paused = false;
         AndroidHelper.getMidlet().startApp();
      }

   }

   @Override
   protected void onPause() {
      super.onPause();
      this.paused = true;
      AndroidHelper.getMidlet().pauseApp();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      AndroidHelper.getMidlet().destroyApp(true);
   }

   /**
    * Shows the Host in the game view; a view that already has its size tells it at once.
    */
   public void show(Host host) {
      this.view.host = host;
      // Before layout both sizes are 0; in that case the view's onSizeChanged reports the size
      // once it is known.
      if(this.view.getWidth() > 0 && this.view.getHeight() > 0) {
         EventDispatch.notifySizeChanged(host, this.view.getWidth(), this.view.getHeight());
      }

   }

   /**
    * Repaints the view now.
    */
   public void redraw() {
      // Nothing to repaint until show has set a Host.
      if(this.view.host != null) {
         this.view.host.redraw();
      }

   }

   /**
    * The MIDlet attributes: the "Name: value" lines of assets/midlet.properties.
    */
   public static Map<String, String> loadAttributes() {
      Map<String, String> attributes = new HashMap<String, String>();
      try {
         BufferedReader reader = new BufferedReader(new InputStreamReader(AndroidHelper.getActivity().getAssets().open("midlet.properties"), StandardCharsets.UTF_8));
         try {
            String line;
            // Only the first colon splits a line, so a value that holds colons keeps them: "Name:
            // a:b" gives Name and a:b. Lines without a colon, or starting with one, are skipped,
            // and a key that repeats keeps its last value.
            while((line = reader.readLine()) != null) {
               int colon = line.indexOf(':');
               if(colon > 0) {
                  attributes.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
               }
            }
         } finally {
            reader.close();
         }
      } catch (IOException e) {
         // A missing or unreadable midlet.properties fails the caller with an unchecked exception
         // instead of returning a partial map.
         throw new RuntimeException(e);
      }

      return attributes;
   }

   /**
    * The game's key code for an Android key, or -1 for keys the game does not take.
    */
   static int toGameKey(int keyCode) {
      // Keys 0 to 9 map to 16 to 25, the range Caret.processKey reads as digits; the other
      // returned codes are passed to the game as they are.
      switch(keyCode) {
      case KeyEvent.KEYCODE_DPAD_UP:
         return 1;
      case KeyEvent.KEYCODE_DPAD_DOWN:
         return 6;
      case KeyEvent.KEYCODE_DPAD_LEFT:
         return 2;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
         return 5;
      case KeyEvent.KEYCODE_DPAD_CENTER:
      case KeyEvent.KEYCODE_ENTER:
         return 8;
      case KeyEvent.KEYCODE_POUND:
         return 3;
      case KeyEvent.KEYCODE_STAR:
      case KeyEvent.KEYCODE_DEL:
         return 4;
      case KeyEvent.KEYCODE_SOFT_LEFT:
      case KeyEvent.KEYCODE_MENU:
         return 27;
      case KeyEvent.KEYCODE_SOFT_RIGHT:
         return 29;
      case KeyEvent.KEYCODE_BACK:
         return 15;
      default:
         if(keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // Android's KEYCODE_0 to KEYCODE_9 are consecutive, so KEYCODE_7 gives 16 + 7 = 23.
            return 16 + keyCode - KeyEvent.KEYCODE_0;
         } else {
            return -1;
         }
      }
   }

   /**
    * The view the Host's frames are copied to; it takes the keys and touches.
    */
   static class GameView extends View {
      Host host;

      GameView(Context context) {
         super(context);
         // Focusable in touch mode so the view keeps key focus after it has been touched.
         this.setFocusable(true);
         this.setFocusableInTouchMode(true);
      }

      @Override
      protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
         // host may still be null here when the view is laid out before show; show sends the size
         // again once a Host arrives.
         EventDispatch.notifySizeChanged(this.host, width, height);
      }

      @Override
      protected void onDraw(Canvas canvas) {
         if(this.host != null) {
            // The frame is drawn at the view's origin at its own size; before a Host or its first
            // buffer exists nothing is drawn.
            Bitmap frame = this.host.getBuffer();
            if(frame != null) {
               canvas.drawBitmap(frame, 0f, 0f, null);
            }
         }

      }

      /**
       * Repeats of a held key are consumed without a new press.
       */
      @Override
      public boolean onKeyDown(int keyCode, KeyEvent event) {
         int key = toGameKey(keyCode);
         if(key == -1) {
            // Unmapped keys, such as volume, go to the default handling.
            return super.onKeyDown(keyCode, event);
         } else {
            if(event.getRepeatCount() == 0) {
               EventDispatch.notifyKeyPressed(this.host, key);
            }

            // Consuming a mapped key keeps it from the default handling, so Back, mapped to 15,
            // reaches the game instead of the activity's default Back action.
            return true;
         }
      }

      @Override
      public boolean onKeyUp(int keyCode, KeyEvent event) {
         int key = toGameKey(keyCode);
         if(key == -1) {
            return super.onKeyUp(keyCode, event);
         } else {
            EventDispatch.notifyKeyReleased(this.host, key);
            return true;
         }
      }

      @Override
      public boolean onTouchEvent(MotionEvent event) {
         // Coordinates are truncated to whole pixels of the view.
         int x = (int)event.getX();
         int y = (int)event.getY();
         // Other actions, such as cancel or extra pointers, are ignored but still consumed.
         switch(event.getActionMasked()) {
         case MotionEvent.ACTION_DOWN:
            EventDispatch.notifyPointerPressed(this.host, x, y);
            break;
         case MotionEvent.ACTION_MOVE:
            EventDispatch.notifyPointerDragged(this.host, x, y);
            break;
         case MotionEvent.ACTION_UP:
            EventDispatch.notifyPointerReleased(this.host, x, y);
            break;
         }

         // Returning true for ACTION_DOWN is what makes Android deliver the gesture's MOVE and UP
         // events to this view.
         return true;
      }
   }
}
