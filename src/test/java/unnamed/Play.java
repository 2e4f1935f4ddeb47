/*
 * A single Robolectric test that plays an input script and records each step, starting a
 * LeaderboardServer on loopback and pointing the app's addresses at it. Each step goes to Harness
 * or to Instrumentation lifecycle calls. After every step it prints the layer and states and
 * writes a PNG, and it stops early once the activity is finishing. The server is stopped in a
 * finally block, so it never outlives the run.
 */
package unnamed;

import android.app.Instrumentation;
import android.graphics.Bitmap;

import com.javaground.android.AndroidBridgeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import leaderboard.LeaderboardServer;
import main.GameMIDlet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): runs AndroidBridgeActivity under Robolectric with the leaderboard
 * stand-in on loopback and plays the input script given in -Dscript (or a file with -Dscript=@path).
 * Steps, separated by ';' or new lines: "key NAME" (Android KEYCODE_ name, pressed and released
 * through the view), "tap X Y", "drag X1 Y1 X2 Y2", "wait MS" (in steps of at most 100 ms, each
 * with a moment of real time for the app's threads), "hide" (paused and stopped, as by Home), "show"
 * (started and resumed again) and "restart" (closed, then started as a new process with the same
 * storage). After each step it prints the active layer, GameEngine.state and GameCanvas.currentState and saves the view as a PNG in -Dout
 * (default target/play).
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

   @Test
   public void play() throws Exception {
      // Without -Dscript the app just runs for 10 seconds.
      String script = System.getProperty("script", "wait 10000");
      if (script.startsWith("@")) {
         script = new String(Files.readAllBytes(Paths.get(script.substring(1))));
      }
      File out = new File(System.getProperty("out", "target/play"));
      out.mkdirs();
      LeaderboardServer server = new LeaderboardServer(0);
      server.start();
      try {
         String base = "http://127.0.0.1:" + server.getPort();
         AndroidBridgeActivity activity = pointAt(Harness.start(), base);
         Instrumentation instrumentation = new Instrumentation();
         int step = 0;
         // Blank steps split into one empty word and are skipped below.
         for (String line : script.split("[;\n]")) {
            String[] w = line.trim().split("\\s+");
            if (w[0].isEmpty()) {
               continue;
            }
            if (w[0].equals("key")) {
               Harness.key(w[1]);
            } else if (w[0].equals("tap")) {
               Harness.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
            } else if (w[0].equals("drag")) {
               Harness.drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4]));
            } else if (w[0].equals("hide")) {
               instrumentation.callActivityOnPause(activity);
               instrumentation.callActivityOnStop(activity);
            } else if (w[0].equals("restart")) {
               // The restarted process gets the server addresses again, and later steps use the
               // new activity.
               activity = pointAt(Harness.restart(activity), base);
            } else if (w[0].equals("show")) {
               // The restart, start and resume calls undo the pause and stop made by "hide".
               instrumentation.callActivityOnRestart(activity);
               instrumentation.callActivityOnStart(activity);
               instrumentation.callActivityOnResume(activity);
            } else {
               // Any other first word is read as a wait; e.g. "wait 250" runs 100, 100 and then 50
               // ms, each followed by 20 ms of real time. A missing or non-numeric count throws.
               for (long left = Long.parseLong(w[1]); left > 0; left -= 100) {
                  Harness.run(Math.min(left, 100));
                  Thread.sleep(20);
               }
            }
            step++;
            // Before the app creates its screen, instance is null, and the layer is printed as -1.
            Engine engine = GameScreen.instance == null ? null : GameScreen.instance.engine;
            System.out.println("step " + step + " (" + line.trim() + "): layer " + (engine == null ? -1 : engine.getMode())
                  + ", GameEngine.state " + GameEngine.state + ", GameCanvas.currentState " + GameCanvas.currentState);
            File png = new File(out, "step" + step + ".png");
            try (FileOutputStream file = new FileOutputStream(png)) {
               Harness.snapshot().compress(Bitmap.CompressFormat.PNG, 100, file);
            }
            System.out.println("saved " + png.getPath());
            // Once the app has ended, the later steps are not played.
            if (activity.isFinishing()) {
               System.out.println("the app has ended");
               break;
            }
         }
      } finally {
         server.stop();
      }
   }

   /** Points the started app's leaderboard addresses at the stand-in. */
   private static AndroidBridgeActivity pointAt(AndroidBridgeActivity activity, String base) {
      // Returns the same activity, so the call can wrap start and restart.
      GameMIDlet.settings.put("MIDN-URL", base + "/midn");
      GameMIDlet.settings.put("LEADERBOARD-URL", base + "/leaderboard");
      return activity;
   }
}
