/*
 * Drives the app as a user would, all on the test thread. start resets static singletons and
 * builds AndroidBridgeActivity. run advances the paused main looper, so game time passes only
 * inside run. Keys and touches go through the game view, and each is followed by enough looper
 * time for the game to take it. Helpers then read the game's statics and the engine's layers.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.javaground.android.AndroidBridgeActivity;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Drives the app as a user does: starts AndroidBridgeActivity, moves the main looper's clock, and
 * sends keys and touches through the game view.
 */
class Harness {

   static AndroidBridgeActivity start() {
      // A new process starts without the singletons an earlier run in this JVM left behind.
      GameEngine.scores = null;
      GameEngine.level = 0;
      GameCanvas.currentState = 0;
      GameScreen.selected = 0;
      // Every media source reports 1000 ms and no preparation delay, so sounds load and play
      // without real audio.
      ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
      // setup runs the activity through create, start and resume.
      return Robolectric.buildActivity(AndroidBridgeActivity.class).setup().get();
   }

   /** Closes the activity (paused, stopped, destroyed) and starts the app again as a new process. */
   static AndroidBridgeActivity restart(AndroidBridgeActivity activity) {
      Instrumentation instrumentation = new Instrumentation();
      // Pause, stop, destroy: the order Android uses when an activity is closed.
      instrumentation.callActivityOnPause(activity);
      instrumentation.callActivityOnStop(activity);
      instrumentation.callActivityOnDestroy(activity);
      return start();
   }

   /** Starts the app and runs it through the staged load and the splash to the main menu. */
   static AndroidBridgeActivity startToMenu() {
      AndroidBridgeActivity activity = start();
      toMenu();
      return activity;
   }

   /** Runs the started app until the main menu shows. */
   static void toMenu() {
      // The loop polls for up to 200 steps of 100 ms, 20 s in all, until the engine exists and
      // reports mode 1. engine is null early in the staged load, hence the null check.
      for (int i = 0; i < 200 && (GameScreen.instance.engine == null || GameScreen.instance.engine.getMode() != 1); i++) {
         run(100);
      }
      run(300);
   }

   static void run(long ms) {
      // idleFor moves the main looper's clock forward and runs every task due in that span.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
   }

   static void key(String name) {
      hold(name, 100);
   }

   static void touch(int action, float x, float y) {
      long t = SystemClock.uptimeMillis();
      // The down time and event time are both now; the final 0 is the meta state.
      AndroidHelper.getView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
      // Running 100 ms after each event lets the game take it before the next one is sent.
      run(100);
   }

   static void tap(float x, float y) {
      touch(MotionEvent.ACTION_DOWN, x, y);
      touch(MotionEvent.ACTION_UP, x, y);
   }

   static void drag(float x1, float y1, float x2, float y2) {
      touch(MotionEvent.ACTION_DOWN, x1, y1);
      touch(MotionEvent.ACTION_MOVE, x2, y2);
      touch(MotionEvent.ACTION_UP, x2, y2);
   }

   /** What the game view shows now. */
   static Bitmap snapshot() {
      View view = AndroidHelper.getView();
      // The bitmap matches the view's size, so pixel coordinates are the view's own.
      Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
      view.draw(new Canvas(bitmap));
      return bitmap;
   }

   /** Number of distinct colours in a region; one colour means nothing was drawn there. */
   static int colours(Bitmap bitmap, int x, int y, int w, int h) {
      java.util.Set<Integer> seen = new java.util.HashSet<>();
      for (int j = y; j < y + h; j++) {
         for (int i = x; i < x + w; i++) {
            seen.add(bitmap.getPixel(i, j));
         }
      }
      // A region filled with one colour returns 1.
      return seen.size();
   }

   /** The fight layer (layer 2). */
   static GameScreen3 fight() {
      // The cast fails if layer 2 does not hold the fight.
      return (GameScreen3) GameScreen.instance.engine.layers[2];
   }

   /** From the main menu: New game (the item at GameScreen.selected), loading, fire: the fight. */
   static GameScreen3 startFight() {
      key("DPAD_CENTER");
      // 3 s covers the loading between the two fire presses.
      run(3000);
      key("DPAD_CENTER");
      return fight();
   }

   /** Taps row i of the menu shown. */
   static void tapItem(int i) {
      // Tapping 2 px inside the row's top left lands on the item, not on its edge.
      tap(GameScreen.itemBaseX + 2, GameScreen.itemYs[i] + 2);
   }

   /** Holds a key down for ms. */
   static void hold(String name, long ms) {
      // For example, "DPAD_LEFT" becomes KEYCODE_DPAD_LEFT. An unknown name gives KEYCODE_UNKNOWN.
      int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
      AndroidHelper.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
      run(ms);
      AndroidHelper.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
      // The 100 ms after release lets the game see the key go up before the next input.
      run(100);
   }

   /** Runs until GameEngine.state leaves the given state (at most 10 s), then 300 ms more. */
   static void runWhile(int state) {
      // The loop runs at most 100 steps of 100 ms, so a state that never ends stops the wait after
      // 10 s.
      for (int i = 0; i < 100 && GameEngine.state == state; i++) {
         run(100);
      }
      run(300);
   }
}
